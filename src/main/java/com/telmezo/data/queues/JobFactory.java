package com.telmezo.data.queues;

import com.telmezo.data.api.ApiToken;
import com.telmezo.data.models.User;
import com.telmezo.data.queues.jobs.Job;

import org.json.JSONObject;

/**
 * Rebuilds a stored job from its id, user, token and payload.
 */
public interface JobFactory {

    /**
     * @return The job or NULL if the id is unknown
     */
    Job create(String id, User user, ApiToken token, JSONObject payload);

}
