package com.telmezo.data.events;

/**
 * The event bus queues, each typed with the events it carries.
 */
public final class EventQueues<T> {

    public static final EventQueues<PlaybackSessionStateChangeEvent> PLAYBACK_SESSION_STATE_CHANGE = new EventQueues<>();
    public static final EventQueues<PlaybackEpisodeEvent> PLAYBACK_EPISODE_EVENT = new EventQueues<>();

    private EventQueues() {
    }

}
