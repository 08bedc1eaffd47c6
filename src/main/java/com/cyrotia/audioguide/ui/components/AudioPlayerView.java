/*
 * A compound view with a seek bar, an elapsed-time label and a list button for audio playback. The
 * constructor syncs the bar with MediaPlayback's current duration and position. It also registers
 * three listeners on shared singletons: a sensor listener on RouteController, a progress listener
 * on MediaPlayback's dispatcher, and a reset listener on PoiPlayer. unregisterListeners removes
 * those same three, so it must be called when the view is discarded. Visibility changes separately
 * attach and detach the AudioPlayer state listener and this view's queue entry. The listeners and
 * the bar share the bar's paused and tracking flags.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotia.audioguide.hardware.player.PlaybackItem;
import com.cyrotia.audioguide.hardware.player.Playable;
import com.cyrotia.audioguide.hardware.progress.MediaPlayback;
import com.cyrotia.audioguide.hardware.progress.PlayerEventDispatcher;
import com.cyrotia.audioguide.hardware.progress.PoiPlayer;
import com.cyrotia.audioguide.hardware.speech.AudioPlayer;
import com.cyrotia.audioguide.hardware.speech.PlayerListener;
import com.cyrotia.audioguide.hardware.speech.PlayerListener.PlayerState;
import com.cyrotia.audioguide.hardware.speech.QueueItem;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.event.EventHandler;
import com.cyrotia.audioguide.ui.event.SensorEvent;
import com.cyrotia.audioguide.ui.event.TextEvent;
import com.cyrotia.audioguide.ui.event.UiEvent;
import com.cyrotia.audioguide.ui.playback.RouteController;

import java.util.concurrent.TimeUnit;

public class AudioPlayerView extends LinearLayout {

    private AudioPlayer player;
    private TextView timeText;
    private AudioSeekBar seekBar;
    private ImageButton listButton;
    private ListView songListView;

    /**
     * Added to AudioPlayer only while this view is visible. The Preparing, Prepared and Complete
     * states also reset the bar and time label to zero.
     */
    PlayerListener playerListener = new PlayerListener() {

        @Override
        public void onStateChanged(Playable playable, PlayerState state) {
            // seekBar.paused is set true while preparing, paused or complete, and false on
            // Playing and on progress ticks.
            if (state == PlayerState.Preparing || state == PlayerState.Prepared) {
                seekBar.setProgress(0);
                seekBar.paused = true;
                timeText.setText(formatTime(0));

            } else if (state == PlayerState.Playing) {
                seekBar.paused = false;
                seekBar.setMax(player.getDuration());
            } else if (state == PlayerState.Paused) {
                seekBar.setMax(player.getDuration());
                seekBar.paused = true;
            } else if (state == PlayerState.Complete) {
                seekBar.paused = true;
                seekBar.setProgress(0);
                timeText.setText(formatTime(0));
            }
        }
    };

    /**
     * An empty QueueItem whose single instance marks this view in the player's queue. Keeping one
     * instance lets contains and remove match it.
     */
    private QueueItem playlistListener = new QueueItem() {

    };
    /**
     * A raw handler registered for SensorEvent, so the event is cast back before its reading is
     * passed on.
     */
    private EventHandler<SensorEvent> songsListener = new EventHandler() {
        @Override
        public void handle(UiEvent event) {
            checkSongs(((SensorEvent)event).reading);
        }
    };

    private PlayerEventDispatcher.ProgressListener progressListener = new PlayerEventDispatcher.ProgressListener() {

        @Override
        public void onProgress(int progress, int duration) {
            // While the user is dragging the bar, progress ticks are ignored so the thumb is not
            // pulled away from the finger.
            if (!seekBar.tracking) {
                seekBar.setMax(duration);
                seekBar.setProgress(progress);
                timeText.setText(formatTime(progress));

                seekBar.paused = false;
            }
        }
    };
    private PoiPlayer.ResetListener completionListener = new PoiPlayer.ResetListener() {

        @Override
        public void onReset() {
            // A reset returns bar and label to zero and sets the paused flag as the Complete
            // state does.
            if (null != seekBar) {
                seekBar.setProgress(0);
                timeText.setText(formatTime(0));
                seekBar.paused = true;
            }
        }
    };

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.audio_player, this);

        // In the layout editor the constructor stops here, leaving the views unset and no
        // listeners registered.
        if (isInEditMode()) {
            return;
        }

        seekBar = (AudioSeekBar)findViewById(R.id.audioSeekBar);
        timeText = (TextView)findViewById(R.id.time);
        listButton = (ImageButton)findViewById(R.id.listButton);

        // The bar starts at the current playback state rather than at zero.
        seekBar.setMax(MediaPlayback.instance.getDuration());
        setProgress(MediaPlayback.instance.getPosition());

        RouteController.getInstance().addListener(SensorEvent.class, songsListener);
        MediaPlayback.getDispatcher().getProgressListeners().add(progressListener);
        PoiPlayer.INSTANCE.addResetListener(completionListener);
    }

    public static void checkSongs(PlaybackItem reading) {
        if ((reading != null) && (reading.getAudioFiles() != null)) {
            reading.getAudioFiles().size();
        }
    }

    /**
     * Minutes and seconds are each taken modulo 60, so hours are dropped. For example, 3725000 ms
     * formats as "02:05".
     */
    private static String formatTime(long millis) {
        return (
                String.format(
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1))
        );
    }

    /**
     * Removes exactly the three listeners that the constructor registered.
     */
    public final void unregisterListeners() {

        RouteController.getInstance().removeListener(SensorEvent.class, songsListener);
        MediaPlayback.getDispatcher().removeProgressListener(progressListener);
        PoiPlayer.INSTANCE.removeResetListener(completionListener);
    }

    public int getMax() {
        return seekBar.getMax();
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public int getTouchIndent() {
        return seekBar.getTouchIndent();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int v) {

        // The player singleton is fetched lazily on the first visibility change.
        if (player == null) {
            player = AudioPlayer.getInstance();
        }

        AudioPlayer p = player;

        if (v == View.VISIBLE) {
            checkSongs(p.progressListener);
            p.addListener(playerListener);

            QueueItem item = playlistListener;
            // This check keeps repeated show events from adding the marker to the queue twice.
            if (!p.queue.contains(item)) {
                p.queue.add(item);
            }

            // A new play/pause listener replaces the previous one each time the view becomes
            // visible.
            seekBar.setOnPlayPauseListener(new SeekBarListener());
        } else {

            p.removeListener(playerListener);//when player hidden we remove listeners

            QueueItem item = playlistListener;

            if (null != p.queue && p.queue.contains(item)) {
                p.queue.remove(item);
            }
        }

        // The superclass is notified after the listeners have been updated.
        super.onVisibilityChanged(changedView, v);
    }

    public void setListListener(OnClickListener onClickListener) {
        listButton.setOnClickListener(onClickListener);
    }

    /**
     * Updates the bar and the label together so that they always show the same position.
     */
    public void setProgress(int value) {
        seekBar.setProgress(value);
        timeText.setText(formatTime(value));
    }

    public void setSongListView(ListView songListView) {
        this.songListView = songListView;
    }

    /**
     * Translates play and pause from the bar into TextEvent dispatches, true for play and false
     * for pause.
     */
    final class SeekBarListener implements AudioSeekBar.PlayPauseListener {

        @Override
        public final void onPause() {
            RouteController.getInstance().dispatch(new TextEvent(false));
        }

        @Override
        public final void onPlay() {
            RouteController.getInstance().dispatch(new TextEvent(true));
        }

        @Override
        public final void onSeek(final int value) {
            // Seeks only when playback is allowed. It pauses before moving position and
            // resumes only if audio was playing, so a paused track stays paused after the seek.
            if (MediaPlayback.playbackAllowed) {
                final boolean isPlaying = MediaPlayback.instance.isPlaying();
                MediaPlayback.instance.pause();
                MediaPlayback.position = value;
                if (isPlaying) {
                    MediaPlayback.instance.resume();
                }
            }
        }
    }
}
