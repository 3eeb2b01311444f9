package com.telmezo.data.statistics;

import com.telmezo.data.util.FormatUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * What the statistics API is told of a stretch of playback.
 */
public class TrackingInfo {

    private long _episodeId;
    private boolean _live;
    private Date _start;
    private Date _stop;
    private String _clientId;

    public TrackingInfo setEpisodeId(long episodeId) {
        _episodeId = episodeId;
        return this;
    }

    public TrackingInfo setLive(boolean live) {
        _live = live;
        return this;
    }

    public TrackingInfo setStart(Date start) {
        _start = start;
        return this;
    }

    public TrackingInfo setStop(Date stop) {
        _stop = stop;
        return this;
    }

    public TrackingInfo setClientId(String clientId) {
        _clientId = clientId;
        return this;
    }

    /**
     * @return The JSON payload, dates as ISO UTC date times; a missing date is left out
     */
    public JSONObject toPayload() throws JSONException {
        return new JSONObject()
            .put("episode_id", _episodeId)
            .put("live", _live)
            .put("start", FormatUtil.formatISODateTimeUTC(_start))
            .put("stop", FormatUtil.formatISODateTimeUTC(_stop))
            .put("client_id", _clientId);
    }

    /**
     * @return The info read from a payload made by toPayload()
     */
    public static TrackingInfo fromPayload(JSONObject payload) {
        return new TrackingInfo()
            .setEpisodeId(payload.optLong("episode_id"))
            .setLive(payload.optBoolean("live"))
            .setStart(FormatUtil.parseISODateTimeUTC(payload.optString("start", null)))
            .setStop(FormatUtil.parseISODateTimeUTC(payload.optString("stop", null)))
            .setClientId(payload.optString("client_id", null));
    }

}
