/*
 * Checks that playback stretches reach the statistics API through the injected managers. A local
 * server on port 8089 records each post. Playback is driven in virtual time, but posts arrive in
 * real time, so the test polls the server's list. The second test plays with no server listening,
 * then builds a new StatisticsManager to show that a failed job is kept and sent later.
 */
package com.telmezo.data.statistics;

import static com.telmezo.data.playback.PlaybackManagerTest.episode;
import static com.telmezo.data.playback.PlaybackManagerTest.idle;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telmezo.custom.Application;
import com.telmezo.data.api.ApiToken;
import com.telmezo.data.bus.EventBus;
import com.telmezo.data.managers.PreferencesManager;
import com.telmezo.data.models.User;
import com.telmezo.data.playback.PlaybackManager;
import com.telmezo.data.queues.QueuesManager;
import com.telmezo.data.util.FormatUtil;
import com.telmezo.stubs.StatisticsApiStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {

    private final Context _context = RuntimeEnvironment.getApplication();
    /**
     * The injected PlaybackManager, whose stretches the application's StatisticsManager reports.
     */
    private final PlaybackManager _playback = Application.injector().playbackManager();
    private StatisticsApiStub _api;

    @After
    public void stopTheApi() {
        if (_api != null) _api.stop();
    }

    private void _playOneSecond(boolean casting) {
        _playback.setCasting(casting);
        _playback.play();
        // 1010 ms so that, after the 10 ms preparation delay, the stretch lasts 1000 ms as
        // asserted.
        idle(1010);
        _playback.pause();
        idle(10);
    }

    private void _awaitReceived(int count) throws InterruptedException {
        // Waits up to 10 s for the count. The extra 100 ms catches a late surplus post, so more
        // than count also fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (_api.received().size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        assertEquals(count, _api.received().size());
    }

    @Test
    public void castingStartAndStopReachTheApiWithTokenAndClientId() throws Exception {
        // Must match the port in api_base_url, or the posts miss this server.
        _api = new StatisticsApiStub(8089);
        Application.injector().userManager().setLoggedUser(new User("u1"), new ApiToken("t0k3n"));
        _playback.load(Arrays.asList(episode(7, 60000)), 0);
        _playOneSecond(false);
        // A non-casting then a casting second must produce exactly two posts, start then stop.
        _playOneSecond(true);
        _awaitReceived(2);

        assertEquals("/statistics/episode_track_play_start", _api.received().get(0)[0]);
        assertEquals("/statistics/episode_track_play_stop", _api.received().get(1)[0]);
        assertEquals("Bearer t0k3n", _api.received().get(1)[1]);
        JSONObject stop = new JSONObject(_api.received().get(1)[2]);
        assertEquals(7, stop.getLong("episode_id"));
        // client_id is the install UUID kept in preferences.
        assertEquals(new PreferencesManager(_context).getInstallUUID(), stop.getString("client_id"));
        // Dates are sent with whole seconds, so the 1000 ms stretch comes back as exactly 1000.
        assertEquals(1000, FormatUtil.parseISODateTimeUTC(stop.getString("stop")).getTime() - FormatUtil.parseISODateTimeUTC(stop.getString("start")).getTime());
    }

    @Test
    public void aFailedJobIsKeptAndSentAfterARestart() throws Exception {
        _playback.load(Arrays.asList(episode(8, 60000)), 0);
        _playOneSecond(true);
        // No server listens yet, so the post fails; this gives the failure time to happen.
        Thread.sleep(500);

        _api = new StatisticsApiStub(8089);
        // A new manager over queue storage from the same context must find the kept jobs and send
        // them once the server is up.
        new StatisticsManager(new EventBus(), Application.injector().userManager(), new StatisticsRepository(_context), new QueuesManager(_context), new PreferencesManager(_context));
        _awaitReceived(2);
        // No user was logged in here, so no Authorization header was sent.
        assertEquals(null, _api.received().get(0)[1]);
    }

}
