package com.telmezo.custom;

import android.content.Intent;

import com.telmezo.custom.system.SystemNotificationsService;

/**
 * The application: builds the injector, starts the statistics and the system notifications.
 */
public class Application extends android.app.Application {

    private static ApplicationComponent INJECTOR;

    /**
     * @return The injector of the running application
     */
    public static ApplicationComponent injector() {
        return INJECTOR;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        INJECTOR = DaggerApplicationComponent.builder()
            .applicationModule(new ApplicationModule(this))
            .build();

        // The statistics manager subscribes to playback and restores its queue when created
        INJECTOR.statisticsManager();

        startService(new Intent(this, SystemNotificationsService.class));
    }

}
