/*
 * Binds a seek bar to the shared Narrator's text-to-speech playback. The constructor registers a
 * reset listener on the PoiPlayer singleton and a progress listener on the Narrator singleton, and
 * both listeners update the bar. Calling release() unregisters them. When the view becomes
 * visible, it gives the bar a listener that turns a seek into a sentence index and turns play or
 * pause into TextEvents dispatched through the RouteController.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.hardware.speech.Narrator;
import com.cyrotia.audioguide.hardware.speech.ProgressListener;
import com.cyrotia.audioguide.hardware.progress.PoiPlayer;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.audioguide.ui.event.TextEvent;

public class TTSPlayerView extends LinearLayout {

    private AudioSeekBar seekBar;
    Narrator player;
    private AudioSeekBar.PlayPauseListener seekBarListener = new AudioSeekBar.PlayPauseListener() {
        @Override
        public void onSeek(int progress) {
            Narrator narrator = player;
            Narrator.flushSpeech();
            // map the percentage to a segment index
            narrator.index = Math.max(progress * narrator.sentences.size() / 100 - 1, 0);
            narrator.speakNext();
        }

        @Override
        public void onPause() {
            RouteController.getInstance().dispatch(new TextEvent(false));
        }

        @Override
        public void onPlay() {
            RouteController.getInstance().dispatch(new TextEvent(true));
        }
    };

    private PoiPlayer.ResetListener progressListener = new PoiPlayer.ResetListener() {

        @Override
        public void onReset() {
            if (seekBar != null) {
                seekBar.setProgress(0);
                // The integer division happens first. A max of 1000 gives 3*10 = 30, a max of 100
                // gives 3, and any max below 100 gives 0.
                seekBar.setSecondaryProgress(3 * (seekBar.getMax() / 100));
            }
        }
    };

    private ProgressListener positionListener = new ProgressListener() {
        @Override
        public void onProgress(int progress) {
            // Position updates are ignored while the bar reports tracking, so they don't overwrite
            // the user's drag.
            if (!seekBar.tracking) {
                seekBar.setProgress(progress);
            }
        }
    };

    public TTSPlayerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tts_player, this);
        if (isInEditMode())
            return;

        seekBar = findViewById(R.id.ttsSeekBar);
        PoiPlayer.INSTANCE.addResetListener(progressListener);
        Narrator narrator = Narrator.Holder.getInstance();
        // The contains check keeps this listener from being added twice to the narrator's list.
        if (!narrator.progressListeners.contains(positionListener))
            narrator.progressListeners.add(positionListener);
    }

    public final void release() {
        PoiPlayer.INSTANCE.removeResetListener(progressListener);
        Narrator.Holder.getInstance().removeProgressListener(positionListener);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // player is filled lazily here, before the seek listener that reads it is attached.
        if (player == null)
            player = Narrator.Holder.getInstance();
        if (visibility == VISIBLE)
            seekBar.setOnPlayPauseListener(seekBarListener);

        super.onVisibilityChanged(changedView, visibility);
    }
}
