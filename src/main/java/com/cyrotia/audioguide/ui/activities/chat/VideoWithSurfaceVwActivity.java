package com.cyrotia.audioguide.ui.activities.chat;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceView;

import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.utils.CommonUtils;

import java.io.File;

import crash.log.AppLog;

/**
 * Records a video from the camera, previewed on the surface, into the chat directory as the
 * "justGeneratedRandomString" extra plus ".mp4". Stop ends with RESULT_OK; leaving the screen
 * while recording discards the recording.
 */
public class VideoWithSurfaceVwActivity extends AGActionBarActivity {

    private static final String TAG = "VideoWithSurfaceVwActivity";
    private static final int MAX_DURATION_MS = 180000;

    private SurfaceView surfaceView;
    private MediaRecorder recorder;
    private String outputPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_with_surface);
        Bundle extras = getIntent().getExtras();
        String name = extras == null ? null : extras.getString("justGeneratedRandomString");
        if (name == null) {
            finish();
            return;
        }
        CommonUtils.ensureDirectory(BaseChatActivity.chatDirectory);
        outputPath = BaseChatActivity.chatDirectory + File.separator + name + ".mp4";
        surfaceView = findViewById(R.id.videoSurface);
        findViewById(R.id.recordStartImage).setOnClickListener(v -> startRecording());
        findViewById(R.id.recordStopImage).setOnClickListener(v -> stopRecording());
    }

    private void startRecording() {
        if (recorder != null) return;
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setMaxDuration(MAX_DURATION_MS);
            recorder.setOutputFile(outputPath);
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
            releaseRecorder();
            showToast(getString(R.string.something_went_wrong));
        }
    }

    private void stopRecording() {
        if (recorder == null) return;
        try {
            recorder.stop();
            setResult(RESULT_OK);
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
            new File(outputPath).delete();
            setResult(RESULT_CANCELED);
        }
        releaseRecorder();
        finish();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recorder != null) {
            releaseRecorder();
            new File(outputPath).delete();
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
