/*
 * Creates one media session tagged "playback" and marks it active at construction, so its token
 * can be handed out at once. As a singleton, every caller shares that session.
 */
package com.telmezo.custom.playback;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the active media session of the playback.
 */
@Singleton
public class PlaybackMediaSessionManager {

    private final MediaSessionCompat _session;

    @Inject
    public PlaybackMediaSessionManager(Context context) {
        _session = new MediaSessionCompat(context, "playback");
        _session.setActive(true);
    }

    public MediaSessionCompat.Token getSessionToken() {
        return _session.getSessionToken();
    }

}
