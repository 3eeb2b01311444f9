package com.telmezo.custom.common;

import android.content.Context;
import android.content.Intent;

import com.telmezo.custom.player.PlayerActivity;

/**
 * Opens the screens of the app.
 */
public abstract class NavigationHelper {

    /**
     * Open the player screen, in a new task when called outside an activity.
     */
    public static void openPlayer(Context context) {
        context.startActivity(new Intent(context, PlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

}
