/*
 * A seek bar that turns a short touch into play/pause and a drag into a seek. The public
 * setOnSeekBarChangeListener only stores the caller's listener, while the constructor registers an
 * internal SeekBarListener with the superclass. That internal listener forwards every event to the
 * stored listener, then applies the tap-or-seek rule on release. The paused flag starts true, so
 * the first tap calls onPlay. touchIndent is recomputed whenever the size or the maximum changes.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class AudioSeekBar
extends SeekBar {
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    /**
     * Progress at touch-down. It is the centre of the tap window checked in onStopTrackingTouch.
     */
    private int trackingStartProgress = 0;
    // Tolerance in progress units within which a release counts as a tap
    private int touchIndent = 0;
    private AudioSeekBar.PlayPauseListener playPauseListener;
    /**
     * True from touch-down until release.
     */
    boolean tracking;
    boolean paused;

    public AudioSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.setMax(100);
        this.setProgress(0);
        this.paused = true;
        // Goes to the superclass directly, because this class's own setter only stores a listener
        // and never registers one.
        super.setOnSeekBarChangeListener(new SeekBarListener());
    }

    private void updateTouchIndent() {
        // Gives the number of progress units that 15 pixels of width cover, using integer
        // division. With max 100 and a width of 500 this is 100*30/1000 = 3. A width over 3000
        // gives 0, so only a release at exactly the start progress counts as a tap. A width of 0
        // gives 0 to avoid dividing by zero.
        this.touchIndent = this.getWidth() > 0 ? this.getMax() * 30 / (this.getWidth() * 2) : 0;
    }

    public int getTouchIndent() {
        return this.touchIndent;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.updateTouchIndent();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public void setMax(int max) {
        super.setMax(max);
        this.updateTouchIndent();
    }

    public void setOnPlayPauseListener(AudioSeekBar.PlayPauseListener playPauseListener) {
        this.playPauseListener = playPauseListener;
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        // Keeps the internal listener installed, and the stored listener receives forwarded events
        // instead. Passing null stops the forwarding.
        this.seekBarChangeListener = onSeekBarChangeListener;
    }

    public static interface PlayPauseListener {
        void onPause();

        void onPlay();

        void onSeek(int progress);
    }

    final class SeekBarListener
    implements SeekBar.OnSeekBarChangeListener {
        private SeekBarListener() {
        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (AudioSeekBar.this.seekBarChangeListener != null) {
                AudioSeekBar.this.seekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
            AudioSeekBar.this.tracking = true;
            if (AudioSeekBar.this.seekBarChangeListener != null) {
                AudioSeekBar.this.seekBarChangeListener.onStartTrackingTouch(seekBar);
            }
            // Read after the stored listener has run, as the base for the tap test on release.
            AudioSeekBar.this.trackingStartProgress = seekBar.getProgress();
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            AudioSeekBar.this.tracking = false;
            if (AudioSeekBar.this.seekBarChangeListener != null) {
                AudioSeekBar.this.seekBarChangeListener.onStopTrackingTouch(seekBar);
            }
            // A release close to the start position toggles play/pause, otherwise it seeks
            if (AudioSeekBar.this.getProgress() >= AudioSeekBar.this.trackingStartProgress - AudioSeekBar.this.getTouchIndent() && AudioSeekBar.this.getProgress() <= AudioSeekBar.this.trackingStartProgress + AudioSeekBar.this.getTouchIndent()) {
                // When playing, onPause runs while paused is still false. When paused, the flag is
                // cleared before onPlay runs.
                if (!AudioSeekBar.this.paused) {
                    if (AudioSeekBar.this.playPauseListener != null) {
                        AudioSeekBar.this.playPauseListener.onPause();
                    }
                    AudioSeekBar.this.paused = true;
                } else {
                    AudioSeekBar.this.paused = false;
                    if (AudioSeekBar.this.playPauseListener != null) {
                        AudioSeekBar.this.playPauseListener.onPlay();
                    }
                }
            } else if (AudioSeekBar.this.playPauseListener != null) {
                // A seek reports the final progress and leaves the paused flag unchanged.
                AudioSeekBar.this.playPauseListener.onSeek(seekBar.getProgress());
            }
        }
    }

}
