/*
 * Posts one tracking event to the statistics API with HttpURLConnection. The URL is the configured
 * base URL plus "statistics/" and the event name, and the body is the TrackingInfo payload as
 * UTF-8 JSON. A Bearer header is added only when a token is given, and any status outside 200–299
 * is thrown as an IOException so the caller sees the call fail.
 */
package com.telmezo.data.statistics;

import android.content.Context;

import com.telmezo.data.R;
import com.telmezo.data.api.ApiToken;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Sends the tracking info to the statistics API.
 */
@Singleton
public class StatisticsRepository {

    private final String _baseUrl;

    @Inject
    public StatisticsRepository(Context context) {
        // Read once here and concatenated directly with "statistics/", so the base URL must end
        // with a slash for the path to come out right.
        _baseUrl = context.getString(R.string.api_base_url);
    }

    /**
     * POST the info to the statistics API's path for the given event.
     *
     * @throws IOException if the request fails or the answer is not 2xx
     */
    public void track(String event, ApiToken token, TrackingInfo info) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(_baseUrl + "statistics/" + event).openConnection();

        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");

            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token.getToken());
            }

            try (OutputStream out = connection.getOutputStream()) {
                out.write(info.toPayload().toString().getBytes(StandardCharsets.UTF_8));
            }

            // Closing the stream above sends the body; this call then waits for the answer.
            int code = connection.getResponseCode();

            // A 201 passes, while a 404 or 500 throws.
            if (code < 200 || code >= 300) {
                throw new IOException("Statistics API answered " + code + " to " + event);
            }
        } finally {
            // Runs both after success and after the status error.
            connection.disconnect();
        }
    }

}
