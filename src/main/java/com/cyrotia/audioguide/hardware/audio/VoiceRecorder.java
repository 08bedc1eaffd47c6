/*
 * Records microphone audio to a fixed file path and drives a start/stop button pair for it. attach
 * shows the start button and wires both clicks. A start click configures and starts a
 * MediaRecorder, and a stop click or the three-minute limit ends the take through stopRecording.
 * discardRecording tears a take down and can delete the file. The recorder, the recording flag and
 * the listener are shared by these paths, and each path that ends a take shows the start button
 * again on the UI thread and reports to the listener.
 */
package com.cyrotia.audioguide.hardware.audio;

import android.app.Activity;
import android.media.MediaRecorder;
import android.view.View;

import crash.log.AppLog;

import java.io.File;

public final class VoiceRecorder {
    MediaRecorder recorder;
    View startButton;
    View stopButton;
    Activity activity;
    /**
     * Volatile so a write on one thread is seen by reads on another; it is set true before
     * prepare, so it is briefly true even when prepare then fails.
     */
    public volatile boolean recording = false;
    public String outputPath = null;

    public RecordingListener listener;

    View.OnClickListener startListener = new View.OnClickListener() {
        public final void onClick(View view) {
        // The listener hears onStart before the recorder exists, so a later prepare failure
        // reaches it as onDiscard.
        recording = true;
        if (listener != null) {
            listener.onStart();
        }

        // Change button to Stop.
        VoiceRecorder voiceRecorder = VoiceRecorder.this;
        voiceRecorder.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                voiceRecorder.startButton.setVisibility(View.GONE);
                voiceRecorder.stopButton.setVisibility(View.VISIBLE);
            }
        });

        recorder = new MediaRecorder();
        // MediaRecorder needs the audio source set before the output format, and the format before
        // the encoder and prepare; reordering these calls makes it throw IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(outputPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 180 seconds in milliseconds: 1000 * 180 = 180000, so a take stops itself after three
        // minutes through the info listener below.
        recorder.setMaxDuration(1000 * 180);
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder r, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording();
                }
            }
        });

        try {
            recorder.prepare();
        } catch (Exception e) {
            AppLog.wtf("Recording", "prepare() failed");
            // The recorder is released and cleared first, so discardRecording finds it null and
            // skips its own stop; false keeps whatever is at the output path.
            recorder.release();
            recorder = null;
            recording = false;
            discardRecording(false);
            return;
        }

        recorder.start();
        }
    };

    View.OnClickListener stopListener = new View.OnClickListener() {
        public final void onClick(View v) {
            stopRecording();
        }
    };

    public VoiceRecorder(Activity act, View startButton, View stopButton, String tmpPath) {
        outputPath = tmpPath;

        activity = act;
        this.startButton = startButton;
        this.stopButton = stopButton;
    }

    public final void attach() {
        startButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
        startButton.setOnClickListener(startListener);
        stopButton.setOnClickListener(stopListener);
    }

    public final void discardRecording(boolean shouldDelete) {
        activity.runOnUiThread(new Runnable() {
            public final void run() {
                startButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
            }
        });

        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
            recording = false;
        }

        if (outputPath != null && shouldDelete) {
            File out = new File(outputPath);

            if (out.exists()) {
                out.delete();
            }
        }

        if (listener != null) {
            listener.onDiscard();
        }
    }

    public final void stopRecording() {

        activity.runOnUiThread(new Runnable() {
            public final void run() {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            }
        });

        if (recorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // for example when stop follows start almost at once; the recorder is cleared
                // before discardRecording(true), so only the file deletion and onDiscard run
                // there, and onStop is not sent.
                recorder.stop();
            } catch (RuntimeException e) {
                // Nothing was captured: the file is not valid and the take is discarded.
                AppLog.wtf("Recording", "stop() failed");
                recorder.release();
                recorder = null;
                recording = false;
                discardRecording(true);
                return;
            }
            recorder.release();
            recorder = null;
            recording = false;
        }

        if (listener != null) {
            listener.onStop();
        }
    }

    public interface RecordingListener {
        void onStart();
        void onStop();
        void onDiscard();
    }
}
