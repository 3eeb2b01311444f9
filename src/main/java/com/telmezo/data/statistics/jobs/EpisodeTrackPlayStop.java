package com.telmezo.data.statistics.jobs;

import com.telmezo.data.api.ApiToken;
import com.telmezo.data.models.User;
import com.telmezo.data.statistics.StatisticsRepository;
import com.telmezo.data.statistics.TrackingInfo;

import org.json.JSONObject;

/**
 * Tells the statistics API that an episode stopped playing; the info holds start and stop.
 */
public class EpisodeTrackPlayStop extends EpisodeTrackPlayStart {

    public EpisodeTrackPlayStop(User user, ApiToken token, StatisticsRepository repository, TrackingInfo info) {
        super("episode_track_play_stop", user, token, repository, info);
    }

    /**
     * Rebuild the job from its stored payload.
     */
    public static EpisodeTrackPlayStop fromPayload(User user, ApiToken token, StatisticsRepository repository, JSONObject payload) {
        return new EpisodeTrackPlayStop(user, token, repository, TrackingInfo.fromPayload(payload));
    }

}
