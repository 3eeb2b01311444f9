/*
 * Runs the app end to end under Robolectric as a printed walkthrough with no assertions. The local
 * server has to be listening before the playback calls that lead to posts. Each playback step is
 * followed by looper idling and a print of notification 1. The recorded requests are listed only
 * after a real-time wait.
 */
package com.telmezo;

import static com.telmezo.data.playback.PlaybackManagerTest.episode;
import static com.telmezo.data.playback.PlaybackManagerTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.Uri;

import com.telmezo.custom.Application;
import com.telmezo.custom.prod.app_55573.R;
import com.telmezo.custom.system.SystemNotificationsService;
import com.telmezo.data.api.ApiToken;
import com.telmezo.data.models.User;
import com.telmezo.data.playback.PlaybackManager;
import com.telmezo.stubs.StatisticsApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The start: what the host does for the app. Robolectric has created the Application from the
 * manifest; this starts the statistics API stand-in, creates the service that the Application
 * started, gives playback input and prints what the app shows and sends.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The port comes from the configured base URL, so the app's posts reach this server.
        StatisticsApiStub api = new StatisticsApiStub(Uri.parse(app.getString(R.string.api_base_url)).getPort());
        // Replays the intent the Application started the service with, under start id 1. Without
        // this the service never runs and no notification is posted.
        Robolectric.buildService(SystemNotificationsService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        PlaybackManager playback = Application.injector().playbackManager();
        // A logged-in user with a token makes posts carry "Bearer demo-token".
        Application.injector().userManager().setLoggedUser(new User("listener"), new ApiToken("demo-token"));
        playback.setCasting(true);
        // Index 0 starts on episode 1; both episodes last 30000 ms of shadow media time.
        playback.load(Arrays.asList(episode(1, 30000), episode(2, 30000)), 0);
        playback.play();
        _print("play", app);
        playback.moveNext();
        _print("next", app);
        playback.pause();
        _print("pause", app);

        // Posts are made in real time, not on the idled looper, so this gives them a second before
        // the list is read.
        Thread.sleep(1000);
        System.out.println("Statistics API received:");
        for (String[] request : api.received()) {
            // Each entry is path, Authorization header (null if absent) and body.
            System.out.println("  POST " + request[0] + " [" + request[1] + "] " + request[2]);
        }
        api.stop();
    }

    private static void _print(String step, android.app.Application app) {
        // Moves the main looper 2000 ms of virtual time so playback and notification updates run
        // before reading.
        idle(2000);
        // Notification id 1 is the one the service posts.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        StringBuilder actions = new StringBuilder();
        for (Notification.Action action : notification.actions) actions.append(" [").append(action.title).append("]");
        // The ongoing flag set means the notification can't be swiped away.
        System.out.println("After " + step + ": " + notification.extras.getString(Notification.EXTRA_TITLE) + " / "
            + notification.extras.getString(Notification.EXTRA_TEXT) + actions
            + ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? ", ongoing" : ", swipeable"));
    }

}
