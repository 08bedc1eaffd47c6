package com.cyrotia.audioguide.ui.components;

/**
 * Called when the marker images of the current POIs have been prepared.
 */
public interface CachingFinishedListener {
    void onCachingFinished();
}
