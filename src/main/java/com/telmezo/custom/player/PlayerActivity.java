/*
 * Shows the title and subtitle of the episode that the shared PlaybackManager holds, read once
 * when the screen is created.
 */
package com.telmezo.custom.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.telmezo.custom.Application;
import com.telmezo.custom.prod.app_55573.R;
import com.telmezo.data.playback.PlaybackManager;

/**
 * The player screen: the current content's title and subtitle.
 */
public class PlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // The values are read only in onCreate, so the screen keeps them while playback moves to
        // another episode; both are null when no episode is loaded.
        PlaybackManager playbackManager = Application.injector().playbackManager();
        ((TextView) findViewById(R.id.player_title)).setText(playbackManager.getCurrentContentTitle());
        ((TextView) findViewById(R.id.player_subtitle)).setText(playbackManager.getCurrentContentSubtitle());
    }

}
