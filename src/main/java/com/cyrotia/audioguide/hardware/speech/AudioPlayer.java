/*
 * Singleton MediaPlayer wrapper that plays one track at a time and reports through the
 * AbstractPlayer listeners. Commands given while preparing or complete are stored in
 * requestedState and replayed by onPrepared. Every real state change goes through setState, which
 * notifies listeners with progressListener as the item. While playing, a 100 ms polling loop feeds
 * ProgressListener callbacks. seekToNextMark uses the current track's mark list to pause at the
 * next mark and announce it with an IndexFlagEvent.
 */
package com.cyrotia.audioguide.hardware.speech;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.hardware.player.PlaybackItem;
import com.cyrotia.audioguide.hardware.speech.PlayerListener.PlayerState;
import com.cyrotia.audioguide.model.IdListHolder;
import com.cyrotia.audioguide.ui.event.EventHandler;
import com.cyrotia.audioguide.ui.event.FlagEvent;
import com.cyrotia.audioguide.ui.event.HardwareBindingEvent;
import com.cyrotia.audioguide.ui.event.IdleEvent;
import com.cyrotia.audioguide.ui.event.IndexFlagEvent;
import com.cyrotia.audioguide.ui.playback.RouteController;

import java.util.ArrayList;
import java.util.List;

import crash.log.AppLog;

public final class AudioPlayer extends AbstractPlayer implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    /**
     * Holder class creates the instance when getInstance or init first touches it.
     */
    static final class InstanceHolder {
        private static volatile AudioPlayer instance = new AudioPlayer();
    }

    public static final AudioPlayer getInstance() {
        return InstanceHolder.instance;
    }

    private MediaPlayer mediaPlayer;
    private Context context;
    public ArrayList<QueueItem> queue = new ArrayList<>();
    public PlaybackItem progressListener;
    private PlayerState requestedState;
    private int seekPosition;
    private Handler progressHandler = new Handler();
    private List<IdListHolder> trackList;
    /**
     * Reposts itself every 100 ms only while the player reports playing, so a pause or completion
     * ends the loop until startPlayback schedules it again. The catch covers isPlaying throwing
     * IllegalStateException in an invalid player state.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if(progressCallbacks != null){
                    for(ProgressListener listener : progressCallbacks) {
                        listener.onProgress(getCurrentPosition());
                    }
                }
                progressHandler.postDelayed(this, 100);
                }
            } catch (IllegalStateException e) {
                AppLog.error("AudioPlayerConsumer", "EXCEPTION THAT SHOULDN'T BE! DEVELOPERS, PLEASE FIX THE CODE!!! (look at shutdown() method's code, please.)", e);
            }


        }
    };
    private Handler seekHandler = new Handler();
    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs after the delay set by seekToNextMark: pauses, then reports the reached
            // position with isPlaying, normally false after the pause.
            pausePlayback();
            RouteController.getInstance().dispatch(new IndexFlagEvent(mediaPlayer.getCurrentPosition(), isPlaying()));
        }
    };
    private int seekCount = 0;

    public static void init(final Context context) {
        final AudioPlayer player = InstanceHolder.instance;
        player.context = context;
        // The MediaPlayer is created once and reused on later init calls.
        if (player.mediaPlayer == null) {
            player.mediaPlayer = new MediaPlayer();
        }
        // State starts as Preparing, so this call and the matching one at the end notify listeners
        // only if init runs after some other state.
        player.setState(PlayerState.Preparing);
        player.mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        player.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setVolumeLevel(AppPreferences.getInstance().isMute() ? 0 : AppPreferences.getInstance().getAudioVolume());

        player.mediaPlayer.setOnPreparedListener(player);
        player.mediaPlayer.setOnCompletionListener(player);
        player.mediaPlayer.setOnErrorListener(player);
        RouteController.getInstance().addListener(IdleEvent.class, new EventHandler<IdleEvent>() {
            @Override
            public void handle(IdleEvent event) {
                 // Restores the preferred volume, or 0 while the mute preference is set.
                 player.setVolumeLevel(AppPreferences.getInstance().isMute() ? 0 : AppPreferences.getInstance().getAudioVolume());
            }
        });
        // A set flag silences playback; a cleared one restores the stored volume without checking
        // the mute preference.
        RouteController.getInstance().addListener(FlagEvent.class, new EventHandler<FlagEvent>() {
            @Override
            public void handle(FlagEvent event) {
                player.setVolumeLevel(event.enabled? 0 : AppPreferences.getInstance().getAudioVolume());
            }
        });
        player.setState(PlayerState.Preparing);
    }

    private ArrayList<ProgressListener> progressCallbacks = new ArrayList<>();

    private void setState(PlayerState state) {
        // Repeated states are dropped, so listeners hear each change once.
        if (state == this.state) {
            return;
        }
        this.state = state;
        Message msg = new Message();
        msg.obj = progressListener;
        handler.sendMessage(msg);
    }


    private void startPlayback() {
        if (mediaPlayer.isPlaying()) {
            return;
        }
        // Playback cannot start yet, so the request is stored and onPrepared calls back here.
        if (state == PlayerState.Preparing || state == PlayerState.Complete) {
            requestedState = PlayerState.Playing;
        } else {
            mediaPlayer.start();
            setState(PlayerState.Playing);
            // Restarts the progress loop that stopped when playback last paused.
            progressHandler.postDelayed(progressRunnable, 100);
        }
    }

    /**
     * Returns the milliseconds until the first mark after the current position in the current
     * track's list, or 0 when none is ahead or no track list is set. Example: position 12000 with
     * marks [5000, 15000, 30000] gives 3000. A set trackList needs progressListener set too.
     */
    private int computeSeekDelay() {
        Long currentPos = (long) this.getCurrentPosition();
        Long seekDelay = 0L;
        if (trackList == null) {
            return 0;
        }

        List<Long> list = trackList.get(progressListener.index).ids;
        for (Long item : list) {
            if (item > currentPos) {
                seekDelay = item - currentPos;
                break;
            }
        }
        return seekDelay.intValue();
    }

    private boolean hasPlayer() {
        return mediaPlayer != null;
    }

    @Override
    public final boolean isPlaying() {
        // State is checked first so MediaPlayer.isPlaying is not queried while preparing.
        return hasPlayer()
                && state != PlayerState.Preparing
                && mediaPlayer.isPlaying();
    }

    public final int getCurrentPosition() {
        // Returns 0 while preparing or without a player; getDuration works the same way.
        if (state != PlayerState.Preparing && hasPlayer()) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public final int getDuration() {
        if (state != PlayerState.Preparing && hasPlayer()) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public final void pause() {
        pausePlayback();
    }

    public final void pausePlayback() {
        // Once prepared and not playing, there is nothing to do. While preparing, the pause is
        // only recorded.
        if (state != PlayerState.Preparing && !isPlaying()) {
            return;
        }
        if (state == PlayerState.Preparing) {
            requestedState = PlayerState.Paused;
        } else {
            mediaPlayer.pause();
            setState(PlayerState.Paused);
        }
        // Recorded on every path that pauses, so a later onPrepared also leaves the player paused.
        requestedState = PlayerState.Paused;
    }

    @Override
    public final void resume() {
        startPlayback();
    }

    @Override
    public final void seekToNextMark() {
        // When paused, the current position is announced at once with a false flag. When playing,
        // the announcement waits for seekRunnable at the next mark. A delay of 0 means no mark
        // lies ahead or no track list is set, so nothing is scheduled. Example: at position 12000
        // with next mark 15000, seekRunnable is posted 3000 ms later.
        if (isPaused()) {
            IndexFlagEvent event = new IndexFlagEvent(mediaPlayer.getCurrentPosition(), false);
            RouteController.getInstance().dispatch(event);
        } else {
            if (computeSeekDelay() != 0) {
                seekHandler.postDelayed(seekRunnable, computeSeekDelay());
            }
        }
    }

    @Override
    public final void markComplete() {
        setState(PlayerState.Complete);
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Only a completion reached while playing marks the track complete and sends a
        // HardwareBindingEvent carrying this player and the current item.
        if (state == PlayerState.Playing) {
            setState(PlayerState.Complete);
            RouteController.getInstance().dispatch(new HardwareBindingEvent(this, progressListener));
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // Reset returns the player to its idle state. Returning false makes MediaPlayer call
        // onCompletion next, which the Playing check there ignores because the state is now Error.
        mp.reset();
        setState(PlayerState.Error);
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // Prepared is set before the stored request is replayed, since startPlayback and
        // pausePlayback would otherwise only record it again.
        setState(PlayerState.Prepared);
        if (requestedState == null) {
            return;
        }
        switch (requestedState) {
            case Playing:
                startPlayback();
                break;
            case Paused:
                pausePlayback();
                break;
            case Seeking:
                int offset = seekPosition;
                if (state == PlayerState.Preparing) {
                    seekPosition = offset;
                    requestedState = PlayerState.Seeking;
                } else {
                    // Seeks to the stored offset, takes the state from whether the player is
                    // actually running, then clears the offset.
                    mediaPlayer.seekTo(offset);
                    setState(mediaPlayer.isPlaying() ? PlayerState.Playing : PlayerState.Paused);
                }
                seekPosition = 0;
                break;
        }
    }

    private void setVolumeLevel(int volumeLevel){
        // Maps a 0 to 100 level onto a logarithmic gain. 0 gives 1 - log 100/log 100 = 0, and 90
        // gives 1 - log 10/log 100 = 0.5. At 100, log 0 is negative infinity, which makes the
        // result positive infinity, and the clamp turns that into 1.0.
        double log = (1 - (Math.log(100 - volumeLevel)/ Math.log(100)));
        if (log > 1.0) {
            log = 1.0d;
        }
        float converted = (float)log;
        mediaPlayer.setVolume(converted, converted);
    }
}
