/*
 * Persists jobs as JSON strings in a private preferences file, keyed by queue name, a bar and a
 * random UUID, and runs them on one background thread. addJob stores a job and then runs it. An
 * entry is removed only after run returns, so a failed job stays stored. registerQueue replays a
 * queue's stored entries through its factory, so stored jobs resume only once their queue is
 * registered.
 */
package com.telmezo.data.queues;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmezo.data.api.ApiToken;
import com.telmezo.data.models.User;
import com.telmezo.data.queues.jobs.Job;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Stores each added job until it has run, and runs the jobs one at a time in the background.
 */
@Singleton
public class QueuesManager {

    /**
     * Logging
     */
    private static Logger LOGGER = LoggerFactory.getLogger(QueuesManager.class);

    private final SharedPreferences _jobs;
    /**
     * A single thread runs the jobs one after another in submission order, so no two jobs ever run
     * at once.
     */
    private final ExecutorService _executor = Executors.newSingleThreadExecutor();

    @Inject
    public QueuesManager(Context context) {
        _jobs = context.getSharedPreferences("queues", Context.MODE_PRIVATE);
    }

    /**
     * Register a queue: its stored jobs are rebuilt with its factory and run again.
     */
    public void registerQueue(Queue queue) {
        // The bar ends the prefix, so registering queue "a" does not pick up the jobs of queue
        // "ab".
        String prefix = queue.getName() + "|";

        for (Map.Entry<String, ?> entry : _jobs.getAll().entrySet()) {
            if (! entry.getKey().startsWith(prefix)) continue;

            try {
                // A value that is not a string, or is not valid JSON, throws and is logged below;
                // its entry stays stored.
                JSONObject json = new JSONObject((String) entry.getValue());
                // addJob's put of a null user or token leaves that key out, so has() is false and
                // the job is rebuilt with null in that place.
                Job job = queue.getFactory().create(
                    json.getString("id"),
                    json.has("user") ? new User(json.getString("user")) : null,
                    json.has("token") ? new ApiToken(json.getString("token")) : null,
                    json.getJSONObject("payload")
                );

                // If the factory returns null for an unknown id, the job is skipped, but its entry
                // stays stored.
                if (job != null) {
                    _run(entry.getKey(), job);
                }
            } catch (Exception e) {
                LOGGER.warn("Unable to restore job " + entry.getKey() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Store a job on the given queue and run it.
     */
    public void addJob(Queue queue, Job job) {
        // The random UUID keeps the entries distinct, even for two jobs with the same id.
        String key = queue.getName() + "|" + UUID.randomUUID();

        try {
            JSONObject json = new JSONObject()
                .put("id", job.getId())
                .put("user", job.getUser() != null ? job.getUser().getUserId() : null)
                .put("token", job.getToken() != null ? job.getToken().getToken() : null)
                .put("payload", job.getPayload());

            // commit writes synchronously, before the job is handed to the executor, so the entry
            // exists before run can remove it.
            _jobs.edit().putString(key, json.toString()).commit();
        } catch (Exception e) {
            LOGGER.warn("Unable to store job " + job.getId() + ": " + e.getMessage());
        }

        // The job runs even if storing failed; in that case it is not kept if it then fails.
        _run(key, job);
    }

    private void _run(String key, Job job) {
        _executor.execute(() -> {
            try {
                job.run();
                // If the job ran but its removal never happened, for example because the process
                // ended between the two steps, it runs again on the next registerQueue.
                _jobs.edit().remove(key).commit();
            } catch (Exception e) {
                LOGGER.warn("Job " + job.getId() + " failed, kept for a later run: " + e.getMessage());
            }
        });
    }

}
