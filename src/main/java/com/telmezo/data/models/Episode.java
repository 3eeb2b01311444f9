/*
 * Immutable description of one playable item: its id, whether it is live, the text and image shown
 * for it, and the media URL that PlaybackManager passes to MediaPlayer. Values are stored as
 * given, without checks, so any of the strings may be null.
 */
package com.telmezo.data.models;

/**
 * A podcast episode, or a live radio stream when live.
 */
public class Episode {

    private final long _episodeId;
    /**
     * This is carried as data only; the playback code treats live and recorded items alike.
     */
    private final boolean _live;
    private final String _title;
    private final String _subtitle;
    private final String _imageUrl;
    private final String _mediaUrl;

    public Episode(long episodeId, boolean live, String title, String subtitle, String imageUrl, String mediaUrl) {
        _episodeId = episodeId;
        _live = live;
        _title = title;
        _subtitle = subtitle;
        _imageUrl = imageUrl;
        _mediaUrl = mediaUrl;
    }

    public long getEpisodeId() {
        return _episodeId;
    }

    public boolean isLive() {
        return _live;
    }

    public String getTitle() {
        return _title;
    }

    public String getSubtitle() {
        return _subtitle;
    }

    public String getImageUrl() {
        return _imageUrl;
    }

    public String getMediaUrl() {
        return _mediaUrl;
    }

}
