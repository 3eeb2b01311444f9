/*
 * Gives each notification module its channel, a fixed notification id and a shared posting
 * routine. show posts the notification with the last loaded image and a delete intent, marks it
 * visible, then hands the builder to the image loader for the new URL. _visible is set by show and
 * cleared by a dismissal intent or by exitForeground(true). On Android O and later, onCreate must
 * run before the first show, because posting needs the channel to exist.
 */
package com.telmezo.custom.system.modules;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.telmezo.custom.image.ImageLoader;
import com.telmezo.custom.system.SystemNotificationHelper;
import com.telmezo.custom.system.SystemNotificationImageLoader;
import com.telmezo.custom.system.SystemNotificationsService;

/**
 * A module of the system notifications service: one notification, on its channel, with its
 * large icon loaded from a URL.
 */
public abstract class BaseSystemNotificationModule {

    private final SystemNotificationsService _service;
    private final String _channelId;
    private final int _notificationId;
    private final NotificationManagerCompat _manager;
    private final SystemNotificationImageLoader _imageLoader;

    /**
     * True from show until the notification is removed by a dismissal or by exitForeground(true).
     */
    private boolean _visible;

    public BaseSystemNotificationModule(SystemNotificationsService service, String channelId, int notificationId, ImageLoader imageLoader, int defaultImageResId) {
        _service = service;
        _channelId = channelId;
        _notificationId = notificationId;
        _manager = NotificationManagerCompat.from(service);
        // The default bitmap is decoded once here, from the subclass's resource id. The loader
        // gets the manager and the id, which ties it to this module's notification.
        _imageLoader = new SystemNotificationImageLoader(service, imageLoader, _manager, notificationId, BitmapFactory.decodeResource(service.getResources(), defaultImageResId));
    }

    //------------------------------------------------------------------------------------
    // Lifecycle
    //------------------------------------------------------------------------------------

    public void onCreate() {
        // Notification channels exist only from Android O (API 26) on; earlier versions take no
        // channel, so the call is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            _service.getSystemService(NotificationManager.class).createNotificationChannel(getNotificationChannel());
        }
    }

    public void onIntent(Intent intent, int flags, int startId) {
        // A notification swiped away is no longer refreshed
        if (SystemNotificationHelper.hasBeenDismissed(intent, _notificationId)) {
            _visible = false;
        }
    }

    public void onDestroy() {
        // Keeps a pending image load from outliving the service.
        _imageLoader.cancel();
    }

    //------------------------------------------------------------------------------------
    // Protected Methods
    //------------------------------------------------------------------------------------

    /**
     * Post the notification with the last image, then load the image at the URL into it.
     */
    protected void show(NotificationCompat.Builder builder, String imageUrl) {
        // A refresh keeps whatever image the loader last held until the new URL has loaded. The
        // delete intent is how onIntent learns that the user swiped the notification away.
        builder.setLargeIcon(_imageLoader.getLastImage())
            .setDeleteIntent(SystemNotificationHelper.createDismissIntent(_service, _notificationId));

        _manager.notify(_notificationId, builder.build());
        _visible = true;

        // After notify, since a cached image answers at once
        _imageLoader.load(imageUrl, builder);
    }

    protected void enterForeground(NotificationCompat.Builder builder, String imageUrl) {
        // show runs first, so the notification is posted and its image load is under way.
        // startForeground then posts the same id again from the same builder, which binds the
        // notification to the foreground service.
        show(builder, imageUrl);
        _service.startForeground(_notificationId, builder.build());
    }

    /**
     * Leave the foreground, removing the notification when remove is true.
     */
    protected void exitForeground(boolean remove) {
        // When remove is false, the notification stays posted and still counts as visible; it is
        // just no longer bound to the service's foreground state.
        _service.stopForeground(remove);

        if (remove) {
            // The image load is stopped along with the cancel, so the load does not keep working
            // on a notification that has been removed.
            _manager.cancel(_notificationId);
            _visible = false;
            _imageLoader.cancel();
        }
    }

    protected boolean isVisible() {
        return _visible;
    }

    protected SystemNotificationsService getService() {
        return _service;
    }

    /**
     * Returns the runtime class, which is a subclass when a subclass of the service is running.
     */
    protected Class<? extends SystemNotificationsService> getServiceClass() {
        return _service.getClass();
    }

    protected Resources getResources() {
        return _service.getResources();
    }

    protected String getNotificationChannelId() {
        return _channelId;
    }

    /**
     * onCreate calls this only on Android O and later, so implementations can build an API 26
     * NotificationChannel without a version check.
     */
    protected abstract NotificationChannel getNotificationChannel();

}
