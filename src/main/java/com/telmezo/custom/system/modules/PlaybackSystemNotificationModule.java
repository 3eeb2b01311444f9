/*
 * Keeps a media notification in step with playback. onCreate injects dependencies and builds one
 * PendingIntent per transport action, each aimed back at the service. If something is already
 * playing, it shows the notification in the foreground, then subscribes to playback session
 * events. Those events move the notification into or out of the foreground or rebuild it, while
 * onIntent turns button taps into PlaybackManager calls. Each rebuild reads the manager's current
 * state, so the buttons, title and ongoing flag match playback at that moment.
 */
package com.telmezo.custom.system.modules;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.telmezo.custom.Application;
import com.telmezo.custom.common.NavigationHelper;
import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.image.ImageLoader;
import com.telmezo.custom.models.UserApplication;
import com.telmezo.custom.playback.PlaybackMediaSessionManager;
import com.telmezo.custom.prod.app_55573.R;
import com.telmezo.custom.system.SystemNotificationsService;
import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.events.PlaybackSessionStateChangeEvent;
import com.telmezo.data.playback.PlaybackManager;
import com.telmezo.data.rx.DefaultConsumer;
import com.telmezo.data.rx.RxSchedulers;

import javax.inject.Inject;

import io.reactivex.disposables.Disposable;

public class PlaybackSystemNotificationModule extends BaseSystemNotificationModule {

    @Inject
    EventBus _bus;

    @Inject
    DataManager _dataManager;

    @Inject
    ImageLoader _imageLoader;

    @Inject
    PlaybackManager _playbackManager;

    @Inject
    PlaybackMediaSessionManager _playbackMediaSessionManager;

    /**
     * Created in onCreate; disposed and cleared in onDestroy.
     */
    private Disposable _subscription;

    private PendingIntent _playIntent;
    private PendingIntent _pauseIntent;
    private PendingIntent _previousIntent;
    private PendingIntent _nextIntent;
    private PendingIntent _openIntent;

    public PlaybackSystemNotificationModule(SystemNotificationsService service, String channelId, int notificationId, ImageLoader imageLoader) {
        super(service, channelId, notificationId, imageLoader, R.drawable.player_mini_placeholder_48dp);
    }

    //------------------------------------------------------------------------------------
    // Lifecycle
    //------------------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();

        // Injection has to run before any @Inject field is read below, or _playbackManager and
        // _bus would still be null.
        Application.injector().inject(this);

        // All five intents share request code 0 but carry different actions, so Android keeps them
        // as separate PendingIntents; FLAG_UPDATE_CURRENT reuses an existing one with the same
        // action.
        _pauseIntent = PendingIntent.getService(
            getService(),
            0,
            new Intent("com.telmezo.custom.prod.app_55573.PlaybackNotificationModule.PLAYBACK_ACTION_PAUSE", null, getService(), getServiceClass()),
            PendingIntent.FLAG_UPDATE_CURRENT
        );

        _playIntent = PendingIntent.getService(
            getService(),
            0,
            new Intent("com.telmezo.custom.prod.app_55573.PlaybackNotificationModule.PLAYBACK_ACTION_PLAY", null, getService(), getServiceClass()),
            PendingIntent.FLAG_UPDATE_CURRENT
        );

        _previousIntent = PendingIntent.getService(
            getService(),
            0,
            new Intent("com.telmezo.custom.prod.app_55573.PlaybackNotificationModule.PLAYBACK_ACTION_PREV", null, getService(), getServiceClass()),
            PendingIntent.FLAG_UPDATE_CURRENT
        );

        _nextIntent = PendingIntent.getService(
            getService(),
            0,
            new Intent("com.telmezo.custom.prod.app_55573.PlaybackNotificationModule.PLAYBACK_ACTION_NEXT", null, getService(), getServiceClass()),
            PendingIntent.FLAG_UPDATE_CURRENT
        );

        _openIntent = PendingIntent.getService(
            getService(),
            0,
            new Intent("com.telmezo.custom.prod.app_55573.PlaybackNotificationModule.PLAYBACK_ACTION_OPEN", null, getService(), getServiceClass()),
            PendingIntent.FLAG_UPDATE_CURRENT
        );

        // Matches the state at creation time: playing enters the foreground with the current
        // image, anything else takes the same path as a STOPPED event.
        if (_playbackManager.isPlaying()) {
            enterForeground(_createNotificationBuilder(), _playbackManager.getCurrentContentImageUrl());
        } else {
            exitForeground(true);
        }

        // Events are observed on the main thread, so notification rebuilds and PlaybackManager
        // reads happen there.
        _subscription = _bus.queue(EventQueues.PLAYBACK_SESSION_STATE_CHANGE)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(new HandlePlaybackSessionChange());
    }

    @Override
    public void onIntent(Intent intent, int flags, int startId) {
        super.onIntent(intent, flags, startId);

        // A null intent gives a null action, which matches no branch below.
        String action = intent != null ? intent.getAction() : null;

        if ("com.telmezo.custom.prod.app_55573.PlaybackNotificationModule.PLAYBACK_ACTION_NEXT".equals(action)) {
            _playbackManager.moveNext();
        } else if ("com.telmezo.custom.prod.app_55573.PlaybackNotificationModule.PLAYBACK_ACTION_PREV".equals(action)) {
            _playbackManager.movePrev();
        } else if ("com.telmezo.custom.prod.app_55573.PlaybackNotificationModule.PLAYBACK_ACTION_PLAY".equals(action)) {
            _playbackManager.play();
        } else if ("com.telmezo.custom.prod.app_55573.PlaybackNotificationModule.PLAYBACK_ACTION_PAUSE".equals(action)) {
            _playbackManager.pause();
        } else if ("com.telmezo.custom.prod.app_55573.PlaybackNotificationModule.PLAYBACK_ACTION_OPEN".equals(action)) {
            NavigationHelper.openPlayer(getService());
        }
    }

    @Override
    public void onDestroy() {
        // The null check lets onDestroy run when no subscription exists, and clearing the field
        // prevents a second dispose.
        if (_subscription != null) {
            _subscription.dispose();
            _subscription = null;
        }

        super.onDestroy();
    }

    //------------------------------------------------------------------------------------
    // Protected Methods
    //------------------------------------------------------------------------------------

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    protected NotificationChannel getNotificationChannel() {
        String channelId = getNotificationChannelId();
        String name = getResources().getString(R.string.notification_category_playback_name);
        String description = getResources().getString(R.string.notification_category_playback_description);

        // IMPORTANCE_LOW posts without sound, which suits an updating playback notification.
        NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(description);

        return channel;
    }

    //------------------------------------------------------------------------------------
    // Private Methods
    //------------------------------------------------------------------------------------

    private NotificationCompat.Builder _createNotificationBuilder() {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getService(), getNotificationChannelId());
        Resources resources = getService().getResources();

        // Actions are added in the order previous, play/pause, next, so play/pause sits at index 1
        // when previous is present and at 0 otherwise.
        if (_playbackManager.canMovePrev()) {
            notificationBuilder.addAction(R.drawable.ic_skip_previous_white_24dp, resources.getString(R.string.action_playback_prev_episode), _previousIntent);
        }

        // Only one of pause or play is added, chosen by isPlaying at build time, so the
        // notification must be rebuilt whenever that state flips.
        if (_playbackManager.isPlaying()) {
            notificationBuilder.addAction(R.drawable.ic_pause_white_24dp, resources.getString(R.string.action_pause), _pauseIntent);
        } else {
            notificationBuilder.addAction(R.drawable.ic_play_arrow_white_24dp, resources.getString(R.string.action_play), _playIntent);
        }

        if (_playbackManager.canMoveNext()) {
            notificationBuilder.addAction(R.drawable.ic_skip_next_white_24dp, resources.getString(R.string.action_playback_next_episode), _nextIntent);
        }

        String currentContentTitle = _playbackManager.getCurrentContentTitle();
        String currentContentSubtitle = _playbackManager.getCurrentContentSubtitle();
        String loadingText = getResources().getString(R.string.common_loading);
        UserApplication application = _dataManager.getApplication();

        // With no application loaded, the accent colour falls back to R.color.primary, and a null
        // title shows the loading text instead.
        notificationBuilder.setSmallIcon(R.drawable.ic_headset_white_24dp)
            .setColor(application != null ? application.getPrimaryColor() : ContextCompat.getColor(getService(), R.color.primary))
            .setContentIntent(_openIntent)
            .setContentTitle(currentContentTitle == null ? loadingText : currentContentTitle)
            .setContentText(currentContentSubtitle)
            .setWhen(0)
            .setOngoing(_playbackManager.isPlaying());

        // Media style bound to the playback session, showing the play / pause action in compact view
        MediaSessionCompat.Token token = _playbackMediaSessionManager.getSessionToken();

        // Without a session token the notification keeps the default style and gets no
        // compact-view actions or public visibility.
        if (token != null) {
            notificationBuilder
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setStyle(
                    new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(_playbackManager.canMovePrev() ? 1 : 0)
                        .setMediaSession(token)
                );
        }

        return notificationBuilder;
    }

    private void _showNotification() {
        show(_createNotificationBuilder(), _playbackManager.getCurrentContentImageUrl());
    }

    private void _updateNotification() {
        // Rebuilds only while the notification is visible and content is loaded, so UPDATED or
        // PAUSED events never bring back a notification that is not showing.
        if (isVisible() && _playbackManager.isLoaded()) {
            _showNotification();
        }
    }

    //------------------------------------------------------------------------------------
    // Consumers
    //------------------------------------------------------------------------------------

    private class HandlePlaybackSessionChange extends DefaultConsumer<PlaybackSessionStateChangeEvent> {

        @Override
        protected void _accept(PlaybackSessionStateChangeEvent event) {
            switch (event.getState()) {
                case PLAYING:
                    // Rebuilds before entering the foreground, so the pause action replaces play
                    // and the ongoing flag is set.
                    enterForeground(_createNotificationBuilder(), _playbackManager.getCurrentContentImageUrl());
                    break;

                case PAUSED:
                    exitForeground(false);

                    // Restore the 'non foreground' notification to allow the user to swipe it away
                    _updateNotification();
                    break;

                case STOPPED:
                    // Passes true where PAUSED passes false, the same call made in onCreate when
                    // nothing is playing.
                    exitForeground(true);
                    break;

                case UPDATED:
                    _updateNotification();
                    break;

                // Any other state leaves the notification unchanged.
                default:
                    break;
            }
        }

    }

}
