package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Video view that plays a file path or a stream (copied to a file in the cache folder first) and
 * tells subclasses the video's size once it is known.
 */
public class VideoViewBase extends VideoView {

    public VideoViewBase(Context context, AttributeSet attrs, byte unused) {
        super(context, attrs);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            }
        });
    }

    /** Called with the video's width and height in pixels when it is prepared. */
    protected void onVideoSize(int width, int height) {
    }

    /** Plays the path, or, without a path, the stream. */
    public void setVideoSource(InputStream stream, String path) {
        if (path != null) {
            setVideoPath(path);
            return;
        }
        if (stream == null)
            return;
        File file = new File(getContext().getCacheDir(), "video_" + System.identityHashCode(stream) + ".mp4");
        try (InputStream in = stream; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        } catch (IOException e) {
            // No partial file is left. The missing file then fails to open, which the video view
            // reports as a playback error (to its error listener, else in its error dialog).
            file.delete();
        }
        setVideoPath(file.getAbsolutePath());
    }

    public void setVideoStream(InputStream stream, String path) {
        setVideoSource(stream, path);
    }

    public void setVideoInputStream(InputStream stream, String path) {
        setVideoSource(stream, path);
    }
}
