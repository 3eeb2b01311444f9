package com.telmezo.data.events;

/**
 * A change of the playback session state.
 */
public class PlaybackSessionStateChangeEvent {

    public enum State { PLAYING, PAUSED, STOPPED, UPDATED }

    private final State _state;

    public PlaybackSessionStateChangeEvent(State state) {
        _state = state;
    }

    public State getState() {
        return _state;
    }

}
