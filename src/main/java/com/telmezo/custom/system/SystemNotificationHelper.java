/*
 * Builds and reads the service PendingIntents that tag a notification action with its notification
 * id. createDismissIntent aims a dismiss action at SystemNotificationsService, and the two
 * hasBeenDismissed methods let that service recognise the dismissal and match it to an id.
 */
package com.telmezo.custom.system;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public abstract class SystemNotificationHelper {
    
    public static PendingIntent createDismissIntent(Context context, int notificationId) {
        Intent dismissIntent = new Intent("com.telmezo.custom.prod.app_55573.SystemNotificationsService.ACTION_DISMISS", null, context, SystemNotificationsService.class);
        return createPendingIntent(context, notificationId, dismissIntent);
    }

    public static PendingIntent createPendingIntent(Context context, int notificationId, Intent intent) {
        intent.putExtra("notification_id", notificationId);
        // The notification id doubles as the request code, so each id gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing one with the same id and
        // intent.
        return PendingIntent.getService(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static int getSystemNotificationId(Intent intent) {
        // A null intent and a missing extra both give 0, so 0 cannot be told apart from a real id
        // of 0.
        return intent != null ? intent.getIntExtra("notification_id", 0) : 0;
    }

    public static boolean hasBeenDismissed(Intent intent) {
        String action = intent != null ? intent.getAction() : null;

        return "com.telmezo.custom.prod.app_55573.SystemNotificationsService.ACTION_DISMISS".equals(action);
    }

    public static boolean hasBeenDismissed(Intent intent, int notificationId) {
        return hasBeenDismissed(intent) && getSystemNotificationId(intent) == notificationId;
    }

}
