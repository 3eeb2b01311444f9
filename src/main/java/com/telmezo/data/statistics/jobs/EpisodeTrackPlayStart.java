/*
 * A queued job that reports a play start. It holds a TrackingInfo, stores the info's JSON as its
 * payload, and fromPayload rebuilds an equal job from that JSON. The protected constructor lets a
 * subclass reuse the same flow under another id.
 */
package com.telmezo.data.statistics.jobs;

import com.telmezo.data.api.ApiToken;
import com.telmezo.data.models.User;
import com.telmezo.data.queues.jobs.Job;
import com.telmezo.data.statistics.StatisticsRepository;
import com.telmezo.data.statistics.TrackingInfo;

import org.json.JSONObject;

/**
 * Tells the statistics API that an episode started playing.
 */
public class EpisodeTrackPlayStart extends Job {

    private final StatisticsRepository _repository;
    private final TrackingInfo _info;

    public EpisodeTrackPlayStart(User user, ApiToken token, StatisticsRepository repository, TrackingInfo info) {
        this("episode_track_play_start", user, token, repository, info);
    }

    protected EpisodeTrackPlayStart(String id, User user, ApiToken token, StatisticsRepository repository, TrackingInfo info) {
        super(id, user, token);

        _repository = repository;
        _info = info;
    }

    /**
     * Rebuild the job from its stored payload.
     */
    public static EpisodeTrackPlayStart fromPayload(User user, ApiToken token, StatisticsRepository repository, JSONObject payload) {
        return new EpisodeTrackPlayStart(user, token, repository, TrackingInfo.fromPayload(payload));
    }

    @Override
    public JSONObject getPayload() throws Exception {
        return _info.toPayload();
    }

    @Override
    public void run() throws Exception {
        // The job id doubles as the API event, so the default id posts to
        // statistics/episode_track_play_start; an error status makes run throw.
        _repository.track(getId(), getToken(), _info);
    }

}
