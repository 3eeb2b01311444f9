/*
 * Checks the playback notification built by SystemNotificationsService. Each test starts the
 * service from the intent the Application queued. It then drives the injected PlaybackManager and
 * idles the main looper before reading notification 1 from the NotificationManager shadow. Button,
 * content and delete intents are fed back into the service as the system would, and artwork that
 * loads off the main thread is awaited by polling real time.
 */
package com.telmezo.custom.system;

import static com.telmezo.data.playback.PlaybackManagerTest.episode;
import static com.telmezo.data.playback.PlaybackManagerTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.telmezo.custom.Application;
import com.telmezo.custom.models.UserApplication;
import com.telmezo.custom.player.PlayerActivity;
import com.telmezo.custom.prod.app_55573.R;
import com.telmezo.data.models.Episode;
import com.telmezo.data.playback.PlaybackManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemNotificationsServiceTest {

    private ServiceController<SystemNotificationsService> _service;
    private NotificationManager _notifications;
    private PlaybackManager _playback;

    @Before
    public void startTheServiceAsTheApplicationDoes() {
        // The intent the Application passed when it started the service; building the service from
        // it matches a system start.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Start id 1 for the first command; later commands in _send use 2.
        _service = Robolectric.buildService(SystemNotificationsService.class, started).create().startCommand(0, 1);
        _notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        _playback = Application.injector().playbackManager();
    }

    private Notification _shown() {
        // Null once id 1 has been cancelled.
        return shadowOf(_notifications).getNotification(1);
    }

    private List<String> _actions() {
        List<String> titles = new ArrayList<>();
        // Titles in the order shown, for example [Pause, Next] while episode 1 of 2 plays.
        for (Notification.Action action : _shown().actions) titles.add(action.title.toString());
        return titles;
    }

    private void _send(PendingIntent intent) {
        // Delivers the PendingIntent's saved intent to onStartCommand, as a tap would, then idles
        // so playback reacts.
        _service.withIntent(shadowOf(intent).getSavedIntent()).startCommand(0, 2);
        idle(100);
    }

    private void _loadAndPlay(Episode... episodes) {
        // Index 0 makes the first episode current.
        _playback.load(Arrays.asList(episodes), 0);
        _playback.play();
        idle(100);
    }

    @Test
    public void playingIsAForegroundOngoingMediaNotification() {
        _loadAndPlay(episode(1, 60000), episode(2, 60000));

        // The notification given to startForeground, which shows the service went foreground while
        // playing.
        Notification notification = shadowOf(_service.get()).getLastForegroundNotification();
        assertEquals("Episode 1", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Show 1", notification.extras.getString(Notification.EXTRA_TEXT));
        // Episode 1 of 2 has no previous episode, so only Pause and Next are shown.
        assertEquals(Arrays.asList("Pause", "Next"), _actions());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // With no application colour set through the data manager, the app's primary colour is
        // expected.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.primary), notification.color);
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        assertEquals("playback", notification.getChannelId());
    }

    @Test
    public void titleAndColourFallBackUntilKnown() {
        // A red application colour must replace the primary colour.
        Application.injector().dataManager().setApplication(new UserApplication(Color.RED));
        // Null title, show and image but registered media, so the title must fall back to the
        // loading text.
        _loadAndPlay(new Episode(3, true, null, null, null, episode(3, 60000).getMediaUrl()));

        assertEquals("Loading…", _shown().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Color.RED, _shown().color);
    }

    @Test
    public void pausedLeavesTheForegroundAndCanBeSwiped() {
        _loadAndPlay(episode(1, 60000));
        _playback.pause();
        idle(100);

        // Pausing must leave the foreground while keeping the notification posted.
        assertTrue(shadowOf(_service.get()).isForegroundStopped());
        assertEquals(Arrays.asList("Play"), _actions());
        // Zero means the ongoing flag is cleared, so a swipe can dismiss it.
        assertEquals(0, _shown().flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void stoppedRemovesTheNotification() {
        // A 1000 ms episode; idling 2000 ms runs it past its end, which stops playback.
        _loadAndPlay(episode(1, 1000));
        idle(2000);

        assertEquals(0, shadowOf(_notifications).size());
    }

    @Test
    public void updatedRebuildsOnlyAVisibleNotification() {
        // Loading alone changes the episode but shows nothing, so no notification may be created.
        _playback.load(Arrays.asList(episode(1, 60000), episode(2, 60000)), 0);
        idle(100);
        assertEquals(0, shadowOf(_notifications).size());

        _playback.play();
        idle(100);
        _playback.moveNext();
        idle(100);
        assertEquals("Episode 2", _shown().extras.getString(Notification.EXTRA_TITLE));
        // On the last of two episodes Previous appears and Next goes.
        assertEquals(Arrays.asList("Previous", "Pause"), _actions());
    }

    @Test
    public void buttonsReachThePlaybackAndTheNotificationOpensThePlayer() {
        _loadAndPlay(episode(1, 60000), episode(2, 60000));
        // actions[1] is Next while episode 1 plays.
        _send(_shown().actions[1].actionIntent);
        assertEquals("Episode 2", _playback.getCurrentContentTitle());
        // On episode 2 the actions are [Previous, Pause], so index 0 is Previous.
        _send(_shown().actions[0].actionIntent);
        assertEquals("Episode 1", _playback.getCurrentContentTitle());
        // Back on episode 1, index 0 is Pause; after pausing, it becomes Play.
        _send(_shown().actions[0].actionIntent);
        assertFalse(_playback.isPlaying());
        _send(_shown().actions[0].actionIntent);
        assertTrue(_playback.isPlaying());

        // The content intent must start PlayerActivity, whose title view shows the current
        // episode.
        _send(_shown().contentIntent);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, opened).setup().get();
        assertEquals("Episode 1", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
    }

    @Test
    public void artworkReplacesThePlaceholderUnlessItFails() throws Exception {
        // A 24-pixel drawable used as artwork that does load.
        File image = new File("src/main/res/drawable/ic_play_arrow_white_24dp.png");
        _loadAndPlay(new Episode(4, false, "Art", null, image.toURI().toString(), episode(4, 60000).getMediaUrl()),
            new Episode(5, false, "None", null, "file:///missing.png", episode(5, 60000).getMediaUrl()));
        // Right after play the 48-pixel placeholder is shown while the artwork loads.
        assertEquals(48, _largeIcon().getWidth());
        _awaitLargeIconWidth(24);

        // Episode 5's image file doesn't exist, so the 48-pixel placeholder must come back.
        _playback.moveNext();
        _awaitLargeIconWidth(48);
    }

    @Test
    public void artworkCancelledBeforeItLoadsLoadsOnTheNextPlay() throws Exception {
        // Not registered with the MediaPlayer shadow yet, so the first play stops on a media error
        // and no notification remains.
        String media = "http://127.0.0.1/media/late.mp3";
        Episode late = new Episode(6, false, "Late", null, new File("src/main/res/drawable/ic_pause_white_24dp.png").toURI().toString(), media);
        _loadAndPlay(late);
        assertEquals(0, shadowOf(_notifications).size());

        // Registering the media lets the second play start. The artwork load dropped by the first
        // attempt must then run again.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(60000, 10));
        _playback.play();
        idle(100);
        _awaitLargeIconWidth(24);
    }

    private void _awaitLargeIconWidth(int width) throws InterruptedException {
        // Polls up to 10 s of real time, idling the looper so results posted back to the main
        // thread get delivered.
        long deadline = System.currentTimeMillis() + 10000;
        while (_largeIcon().getWidth() != width && System.currentTimeMillis() < deadline) {
            idle(10);
            Thread.sleep(10);
        }
        assertEquals(width, _largeIcon().getWidth());
    }

    private Bitmap _largeIcon() {
        return _shown().getLargeIcon().getBitmap();
    }

    @Test
    public void aSwipedNotificationIsNoLongerRefreshed() {
        _loadAndPlay(episode(1, 60000), episode(2, 60000));
        _playback.pause();
        // Paused, so the notification is no longer foreground and can be dismissed.
        idle(100);

        // A dismiss of another notification changes nothing
        _service.withIntent(new Intent(shadowOf(_shown().deleteIntent).getSavedIntent()).putExtra("notification_id", 2)).startCommand(0, 2);
        // Cancelling id 1 by hand matches a swipe. The delete for id 2 was ignored, so the next
        // update must post id 1 again.
        _notifications.cancel(1);
        _playback.moveNext();
        idle(100);
        assertNotNull(_shown());

        // The delete intent for id 1 marks the notification as dismissed, so after this cancel the
        // move back must not post it again.
        _send(_shown().deleteIntent);
        _notifications.cancel(1);
        _playback.movePrev();
        idle(100);
        assertNull(_shown());
    }

}
