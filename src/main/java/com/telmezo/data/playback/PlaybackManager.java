/*
 * Drives one MediaPlayer per episode. load and every move release the old player, play creates one
 * and prepares it asynchronously, and onPrepared starts it when _playing is still set. Each real
 * start posts a START episode event timed by the stopwatch. Every path that halts the sound
 * (pause, move, load, stop) first calls _stopEpisode, which posts the matching STOP. Session
 * changes go to the state queue: PLAYING, PAUSED, UPDATED on each move, and STOPPED at the end of
 * the list or on error.
 */
package com.telmezo.data.playback;

import android.media.MediaPlayer;
import android.os.SystemClock;

import com.telmezo.data.bus.EventBus;
import com.telmezo.data.events.EventQueues;
import com.telmezo.data.events.PlaybackEpisodeEvent;
import com.telmezo.data.events.PlaybackSessionStateChangeEvent;
import com.telmezo.data.models.Episode;
import com.telmezo.data.time.Stopwatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Plays a list of episodes one after the other through the MediaPlayer, and posts the session
 * state and the start and stop of each stretch of real playback on the event bus.
 */
@Singleton
public class PlaybackManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Logging
     */
    private static Logger LOGGER = LoggerFactory.getLogger(PlaybackManager.class);

    private final EventBus _bus;
    /**
     * Times each stretch of real playback; its start and stop become the dates in the episode
     * events.
     */
    private final Stopwatch _stopwatch = new ElapsedRealtimeStopwatch();

    private List<Episode> _episodes = new ArrayList<>();
    /**
     * The index is not checked against the list. It can fall outside _episodes, for example after
     * loading an empty list, so reads of the current episode go through isLoaded.
     */
    private int _index;
    /**
     * This is the requested state. It turns true on play even while the player is still preparing,
     * which is how onPrepared knows to start.
     */
    private boolean _playing;
    /**
     * The flag is read again at each post. If it changes in the middle of a stretch, that
     * stretch's START and STOP events carry different values.
     */
    private boolean _casting;

    /**
     * The player of the current episode, NULL until it is played; _prepared once it can start.
     */
    private MediaPlayer _player;
    private boolean _prepared;

    @Inject
    public PlaybackManager(EventBus bus) {
        _bus = bus;
    }

    //------------------------------------------------------------------------------------
    // Public Methods
    //------------------------------------------------------------------------------------

    /**
     * Load the episodes, the one at the given index first, in place of the current ones.
     */
    public void load(List<Episode> episodes, int index) {
        _stopEpisode();
        // _stopEpisode ran before this replacement, so its STOP event names the old episode. The
        // copy keeps later changes to the caller's list from shifting the indexes.
        _episodes = new ArrayList<>(episodes);
        _moveTo(index);
    }

    /**
     * Play the current episode.
     */
    public void play() {
        // Returns early if already playing, so a second play posts nothing. It also returns early
        // if _index is out of range.
        if (_playing || ! isLoaded()) return;

        _playing = true;
        _postState(PlaybackSessionStateChangeEvent.State.PLAYING);

        // There are three cases. With no player, prepare now and let onPrepared start it. A
        // prepared player starts at once. A player that is still preparing needs nothing here,
        // because onPrepared will see _playing.
        if (_player == null) {
            _prepare();
        } else if (_prepared) {
            _startEpisode();
        }
    }

    /**
     * Pause the current episode.
     */
    public void pause() {
        if (! _playing) return;

        _playing = false;

        // A player that is still preparing has not started, so there is nothing to pause or time.
        // onPrepared will then see _playing as false and leave the player idle.
        if (_prepared) {
            _player.pause();
            _stopEpisode();
        }

        _postState(PlaybackSessionStateChangeEvent.State.PAUSED);
    }

    public void moveNext() {
        if (canMoveNext()) {
            _moveTo(_index + 1);
        }
    }

    public void movePrev() {
        if (canMovePrev()) {
            _moveTo(_index - 1);
        }
    }

    /**
     * Set whether playback goes to a cast device, as a cast session does (there is no cast device
     * here).
     */
    public void setCasting(boolean casting) {
        _casting = casting;
    }

    public boolean isPlaying() {
        return _playing;
    }

    public boolean isLoaded() {
        return _index >= 0 && _index < _episodes.size();
    }

    /**
     * Example: with three episodes, index 1 gives 2 < 3, which is true; index 2 gives 3 < 3, which
     * is false.
     */
    public boolean canMoveNext() {
        return _index + 1 < _episodes.size();
    }

    public boolean canMovePrev() {
        // The isLoaded check stops an index past the end from allowing a move back. For example,
        // index 5 with three episodes gives false.
        return _index > 0 && isLoaded();
    }

    public String getCurrentContentTitle() {
        return isLoaded() ? _episodes.get(_index).getTitle() : null;
    }

    public String getCurrentContentSubtitle() {
        return isLoaded() ? _episodes.get(_index).getSubtitle() : null;
    }

    public String getCurrentContentImageUrl() {
        return isLoaded() ? _episodes.get(_index).getImageUrl() : null;
    }

    //------------------------------------------------------------------------------------
    // MediaPlayer listeners
    //------------------------------------------------------------------------------------

    @Override
    public void onPrepared(MediaPlayer player) {
        // If play was undone by a pause during preparation, the player stays prepared, and the
        // next play starts it directly.
        _prepared = true;

        if (_playing) {
            _startEpisode();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // The next episode plays on, the last one ends the playback
        if (canMoveNext()) {
            // _playing is still true here, so _moveTo posts STOP for the finished episode,
            // prepares the next one, and onPrepared starts it.
            _moveTo(_index + 1);
        } else {
            _stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Reads the episode at _index; whenever a player exists, that episode was loaded to create
        // it.
        LOGGER.warn("Playback error " + what + "/" + extra + " on " + _episodes.get(_index).getMediaUrl());
        _stop();

        // Returning true tells MediaPlayer the error is handled, so it does not also call
        // onCompletion.
        return true;
    }

    //------------------------------------------------------------------------------------
    // Private Methods
    //------------------------------------------------------------------------------------

    private void _moveTo(int index) {
        // The STOP event is posted before _index changes, so it names the episode that was
        // playing.
        _stopEpisode();
        _release();
        _index = index;

        // UPDATED is posted on every move, whether or not playback is running.
        _postState(PlaybackSessionStateChangeEvent.State.UPDATED);

        if (_playing) {
            _prepare();
        }
    }

    private void _prepare() {
        // Each episode gets a new player. The listeners are set before prepareAsync so that the
        // prepared, completion and error callbacks reach this object.
        _player = new MediaPlayer();
        _player.setOnPreparedListener(this);
        _player.setOnCompletionListener(this);
        _player.setOnErrorListener(this);

        try {
            _player.setDataSource(_episodes.get(_index).getMediaUrl());
            _player.prepareAsync();
        } catch (Exception e) {
            // A synchronous failure of setDataSource or prepareAsync takes the same path as an
            // asynchronous error: it is logged, then _stop releases the player and posts STOPPED.
            onError(_player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    private void _release() {
        // _prepared is reset along with the player, so a pause before the next player is prepared
        // does not call pause on an unprepared player.
        if (_player != null) {
            _player.release();
            _player = null;
            _prepared = false;
        }
    }

    private void _stop() {
        _stopEpisode();
        _release();
        // With _playing cleared, a later play starts over by preparing a fresh player for the same
        // index.
        _playing = false;

        _postState(PlaybackSessionStateChangeEvent.State.STOPPED);
    }

    private void _startEpisode() {
        _player.start();

        _stopwatch.reset();
        _stopwatch.start();
        _bus.post(EventQueues.PLAYBACK_EPISODE_EVENT, new PlaybackEpisodeEvent(PlaybackEpisodeEvent.State.START, _episodes.get(_index), _casting, _stopwatch.getStart(), null));
    }

    private void _stopEpisode() {
        // Posts nothing unless the stopwatch reports a running stretch, as is the case after a
        // pause made while the player was still preparing.
        if (! _stopwatch.isStarted()) return;

        _stopwatch.stop();
        _bus.post(EventQueues.PLAYBACK_EPISODE_EVENT, new PlaybackEpisodeEvent(PlaybackEpisodeEvent.State.STOP, _episodes.get(_index), _casting, _stopwatch.getStart(), _stopwatch.getStop()));
    }

    private void _postState(PlaybackSessionStateChangeEvent.State state) {
        _bus.post(EventQueues.PLAYBACK_SESSION_STATE_CHANGE, new PlaybackSessionStateChangeEvent(state));
    }

    /**
     * Stopwatch on the time since boot, that goes on in deep sleep and ignores clock changes.
     */
    private static class ElapsedRealtimeStopwatch extends Stopwatch {

        @Override
        protected long now() {
            // elapsedRealtime counts milliseconds since boot.
            return SystemClock.elapsedRealtime();
        }

    }

}
