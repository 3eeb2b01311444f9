package com.telmezo.data.queues.jobs;

import com.telmezo.data.api.ApiToken;
import com.telmezo.data.models.User;

import org.json.JSONObject;

/**
 * A job of a queue, run on behalf of a user and kept until it has run.
 */
public abstract class Job {

    private final String _id;
    private final User _user;
    private final ApiToken _token;

    protected Job(String id, User user, ApiToken token) {
        _id = id;
        _user = user;
        _token = token;
    }

    /**
     * @return The id that the queue's factory rebuilds the job from
     */
    public String getId() {
        return _id;
    }

    public User getUser() {
        return _user;
    }

    public ApiToken getToken() {
        return _token;
    }

    /**
     * @return The payload that the queue's factory rebuilds the job from
     */
    public abstract JSONObject getPayload() throws Exception;

    /**
     * Run the job; a job that throws stays stored and runs again.
     */
    public abstract void run() throws Exception;

}
