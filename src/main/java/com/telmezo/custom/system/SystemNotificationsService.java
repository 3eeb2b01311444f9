/*
 * Runs the system notification modules inside one started service. Each module is created with the
 * service, receives every start intent, and is torn down with it. The module list is built once in
 * onCreate and only read afterwards.
 */
package com.telmezo.custom.system;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telmezo.custom.Application;
import com.telmezo.custom.system.modules.BaseSystemNotificationModule;
import com.telmezo.custom.system.modules.PlaybackSystemNotificationModule;

import java.util.Collections;
import java.util.List;

/**
 * Hosts the system notification modules and hands each start intent to them.
 */
public class SystemNotificationsService extends Service {

    private List<BaseSystemNotificationModule> _modules;

    @Override
    public void onCreate() {
        super.onCreate();

        // Notification ids start at 1: 0 means "none" to SystemNotificationHelper
        _modules = Collections.singletonList(
            new PlaybackSystemNotificationModule(this, "playback", 1, Application.injector().imageLoader())
        );

        for (BaseSystemNotificationModule module : _modules) {
            module.onCreate();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every module sees every intent, so each must ignore what is not meant for it, as the
        // base class does by matching a dismissal against its own notification id.
        for (BaseSystemNotificationModule module : _modules) {
            module.onIntent(intent, flags, startId);
        }

        // START_STICKY asks the system to recreate the service after it is killed; in that case
        // onStartCommand can receive a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The modules are torn down first, which cancels their pending image loads.
        for (BaseSystemNotificationModule module : _modules) {
            module.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
