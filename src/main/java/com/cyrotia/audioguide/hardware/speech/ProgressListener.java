/*
 * Receives the playback position in milliseconds, polled while AudioPlayer plays.
 */
package com.cyrotia.audioguide.hardware.speech;

public interface ProgressListener {
    void onProgress(int currentTime);
}
