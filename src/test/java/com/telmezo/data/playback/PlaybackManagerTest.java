/*
 * Tests PlaybackManager on its own EventBus with media served by Robolectric's MediaPlayer shadow,
 * and supplies the episode and idle helpers the other tests import. Each test subscribes to the
 * session-state and episode-event queues and logs both into one ordered list. It then advances
 * virtual time and compares the list, so the relative order of the two queues matters.
 */
package com.telmezo.data.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.events.PlaybackEpisodeEvent;
import com.telmezo.data.models.Episode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackManagerTest {

    /**
     * @return An episode whose media, lasting the given time, is registered with the MediaPlayer shadow
     */
    public static Episode episode(long id, int durationMs) {
        // Only URLs registered through addMediaInfo play; the unregistered URL in
        // aMediaErrorStopsThePlayback is expected to stop playback instead.
        String url = "http://127.0.0.1/media/" + id + ".mp3";
        // MediaInfo(duration, 10) adds a 10 ms preparation delay before the media plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 10));
        // Titles "Episode n" and "Show n" are what the notification tests assert.
        return new Episode(id, false, "Episode " + id, "Show " + id, "http://127.0.0.1/image/" + id + ".png", url);
    }

    public static void idle(long ms) {
        // Runs main-looper tasks due within ms of virtual time; playback time moves only through
        // this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private final List<String> _events = new ArrayList<>();
    private final List<PlaybackEpisodeEvent> _stretches = new ArrayList<>();

    private PlaybackManager _playback() {
        EventBus bus = new EventBus();
        bus.queue(EventQueues.PLAYBACK_SESSION_STATE_CHANGE).subscribe(e -> _events.add(e.getState().name()));
        bus.queue(EventQueues.PLAYBACK_EPISODE_EVENT).subscribe(e -> {
            _stretches.add(e);
            _events.add(e.getState() + " " + e.getEpisode().getEpisodeId());
        });
        // A fresh manager on a private bus, so only this test's events are logged.
        return new PlaybackManager(bus);
    }

    @Test
    public void playsPausesMovesOnAndStopsAfterTheLastEpisode() {
        PlaybackManager playback = _playback();
        playback.load(Arrays.asList(episode(1, 5000), episode(2, 3000)), 0);
        playback.play();
        idle(1000);
        playback.pause();
        playback.play();
        idle(500);
        playback.moveNext();
        idle(5000);

        // Load gives UPDATED, play gives PLAYING and START 1, and pause gives STOP 1 and PAUSED.
        // Play again gives PLAYING and START 1, and moveNext gives STOP 1, UPDATED and START 2.
        // Episode 2 ending gives STOP 2 and STOPPED.
        assertEquals(Arrays.asList("UPDATED", "PLAYING", "START 1", "STOP 1", "PAUSED", "PLAYING", "START 1",
            "STOP 1", "UPDATED", "START 2", "STOP 2", "STOPPED"), _events);
        // Stretch 1 is the first STOP 1: the 1000 ms idled less the 10 ms preparation delay gives
        // 990.
        assertEquals(990, _stretches.get(1).getStop().getTime() - _stretches.get(1).getStart().getTime());
        // Stretch 5 is STOP 2: episode 2's full 3000 ms fits in the 5000 ms idled.
        assertEquals(3000, _stretches.get(5).getStop().getTime() - _stretches.get(5).getStart().getTime());
        // A START event carries no stop date.
        assertNull(_stretches.get(0).getStop());
        assertFalse(playback.isPlaying());
    }

    @Test
    public void aMediaErrorStopsThePlayback() {
        PlaybackManager playback = _playback();
        playback.load(Arrays.asList(new Episode(3, true, "Live", null, null, "http://127.0.0.1/unknown.mp3")), 0);
        playback.play();
        idle(100);

        // An episode that never plays logs no START or STOP.
        assertEquals(Arrays.asList("UPDATED", "PLAYING", "STOPPED"), _events);
        assertFalse(playback.isPlaying());
    }

}
