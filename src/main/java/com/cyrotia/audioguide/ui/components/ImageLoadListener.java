package com.cyrotia.audioguide.ui.components;

/**
 * Tells the caller of an image request whether it got a placeholder (the image still loading in
 * the background) instead of the image.
 */
public class ImageLoadListener {
    public boolean notLoaded;
}
