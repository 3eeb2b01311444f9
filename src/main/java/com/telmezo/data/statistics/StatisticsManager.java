/*
 * Turns playback events for episodes that are being cast into queued statistics jobs. The
 * constructor builds a queue named "statistics" that stays active in the background, registers it
 * with the queues manager, and then subscribes to playback-episode events on the main thread. Each
 * START or STOP event becomes a job carrying the logged user, API token, repository and a
 * TrackingInfo built from the event and the install UUID. The queue's factory rebuilds the same
 * two job types from a stored id and JSON payload. The queue is built and registered before the
 * subscription, so every job the handler adds targets a registered queue.
 */
package com.telmezo.data.statistics;

import android.annotation.SuppressLint;

import com.telmezo.data.api.ApiToken;
import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.events.PlaybackEpisodeEvent;
import com.telmezo.data.managers.PreferencesManager;
import com.telmezo.data.managers.UserManager;
import com.telmezo.data.models.User;
import com.telmezo.data.queues.JobFactory;
import com.telmezo.data.queues.Queue;
import com.telmezo.data.queues.QueuesManager;
import com.telmezo.data.queues.jobs.Job;
import com.telmezo.data.rx.DefaultConsumer;
import com.telmezo.data.rx.RxSchedulers;
import com.telmezo.data.statistics.jobs.EpisodeTrackPlayStart;
import com.telmezo.data.statistics.jobs.EpisodeTrackPlayStop;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The statistics manager.
 *
 */
public class StatisticsManager {

    /**
     * Logging
     */
    private static Logger LOGGER = LoggerFactory.getLogger(StatisticsManager.class);

    /**
     * Manager dependencies
     */
    private final StatisticsRepository _repository;
    private final QueuesManager _queues;
    private final UserManager _userManager;
    private final PreferencesManager _preferences;

    /**
     * Statistics queue
     */
    private final Queue _queue;

    /**
     * Construct a new instance.
     */
    @SuppressLint("CheckResult")
    public StatisticsManager(EventBus bus, UserManager userManager, StatisticsRepository repository, QueuesManager queuesManager, PreferencesManager preferencesManager) {

        //
        // Save services
        //
        _userManager = userManager;
        // The anonymous factory below reads _repository each time it creates a job, so the field
        // must stay set for the life of the queue.
        _repository = repository;
        _queues = queuesManager;
        _preferences = preferencesManager;

        //
        // Initialize statistics queue
        //
        {
            _queue = new Queue.Builder("statistics")
                .backgroundActive(true)
                .factory(new JobFactory() {

                    @Override
                    public Job create(String id, User user, ApiToken token, JSONObject payload) {
                        // Only these two ids can be rebuilt from a payload; any other id makes the
                        // factory return null.
                        if ("episode_track_play_start".equals(id)) {
                            return EpisodeTrackPlayStart.fromPayload(user, token, _repository, payload);
                        } else if ("episode_track_play_stop".equals(id)) {
                            return EpisodeTrackPlayStop.fromPayload(user, token, _repository, payload);
                        } else {
                            return null;
                        }
                    }

                }).build();

            // Registration comes before the event subscription below, so no job is added to a
            // queue the manager does not know.
            _queues.registerQueue(_queue);
        }

        //
        // Subscribe to events
        //
        {
            // Events are handled on the main thread, so the user, token and preferences lookups in
            // the tracking methods run there too.
            bus.queue(EventQueues.PLAYBACK_EPISODE_EVENT)
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new HandlePlaybackEpisodeEvent());
        }
    }

    /**
     * Track episode play start.
     */
    private void _trackEpisodePlayStart(PlaybackEpisodeEvent event) {
        // The user and token are read when the event arrives, so each job carries the login state
        // at that moment. The start job records only the start time and sets no stop time.
        _queues.addJob(_queue,
            new EpisodeTrackPlayStart(
                _userManager.getLoggedUser(),
                _userManager.getApiToken(),
                _repository,
                new TrackingInfo()
                    .setEpisodeId(event.getEpisode().getEpisodeId())
                    .setLive(event.getEpisode().isLive())
                    .setStart(event.getStart())
                    .setClientId(_preferences.getInstallUUID())
            )
        );
    }

    /**
     * Track episode play stop.
     */
    private void _trackEpisodePlayStop(PlaybackEpisodeEvent event) {
        // Unlike the start job, this one also records the stop time, so the tracked span runs from
        // getStart to getStop.
        _queues.addJob(_queue,
            new EpisodeTrackPlayStop(
                _userManager.getLoggedUser(),
                _userManager.getApiToken(),
                _repository,
                new TrackingInfo()
                    .setEpisodeId(event.getEpisode().getEpisodeId())
                    .setLive(event.getEpisode().isLive())
                    .setStart(event.getStart())
                    .setStop(event.getStop())
                    .setClientId(_preferences.getInstallUUID())

            )
        );
    }

    /**
     * Playback episode event consumer
     */
    private class HandlePlaybackEpisodeEvent extends DefaultConsumer<PlaybackEpisodeEvent> {

        @Override
        protected void _accept(PlaybackEpisodeEvent event) {
            // Only casting playback is tracked; events for any other playback are dropped here.
            if (! event.isCasting()) return;

            switch (event.getState()) {

                case START:
                    _trackEpisodePlayStart(event);
                    break;
                case STOP:
                    _trackEpisodePlayStop(event);
                    break;
                // States other than START and STOP produce no job.
                default:
                    // By default there's nothing to do
                    break;

            }
        }

    }

}
