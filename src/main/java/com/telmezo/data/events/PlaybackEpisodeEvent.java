package com.telmezo.data.events;

import com.telmezo.data.models.Episode;

import java.util.Date;

/**
 * The start or the stop of a stretch of real playback of an episode.
 */
public class PlaybackEpisodeEvent {

    public enum State { START, STOP }

    private final State _state;
    private final Episode _episode;
    private final boolean _casting;
    private final Date _start;
    private final Date _stop;

    public PlaybackEpisodeEvent(State state, Episode episode, boolean casting, Date start, Date stop) {
        _state = state;
        _episode = episode;
        _casting = casting;
        _start = start;
        _stop = stop;
    }

    public State getState() {
        return _state;
    }

    public Episode getEpisode() {
        return _episode;
    }

    public boolean isCasting() {
        return _casting;
    }

    public Date getStart() {
        return _start;
    }

    /**
     * @return The stop time, NULL for a START event
     */
    public Date getStop() {
        return _stop;
    }

}
