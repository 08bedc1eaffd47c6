/*
 * A video view that measures itself to the video's aspect ratio within the available space. The
 * base class reports the frame size through onVideoSize, which stores it and requests a new
 * layout. Until both dimensions are positive, measuring falls back to the base class. Scaling can
 * optionally be capped at the native size.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AspectRatioVideoView extends VideoViewBase {

    private int videoWidth = 0;
    private int videoHeight = 0;
    private boolean overscaleDisable;

    public AspectRatioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, (byte) 0);
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {

        if (videoWidth <= 0 || videoHeight <= 0) {
            super.onMeasure(wSpec, hSpec);
            return;
        }

        // The current size is preferred over the measure spec, so a view that is already laid out
        // keeps its box.
        float viewHeight = getHeight() > 0 ? getHeight() : View.MeasureSpec.getSize(hSpec);
        float viewWidth = getWidth() > 0 ? getWidth() : View.MeasureSpec.getSize(wSpec);
        if (viewHeight <= 0 || viewWidth <= 0) {
            super.onMeasure(wSpec, hSpec);
            return;
        }
        // Each ratio is video size over view size. Dividing both video sides by the larger ratio
        // fits the frame inside the view.
        float framePropotion = (float)videoHeight / viewHeight;
        float screenPropotion = (float)videoWidth / viewWidth;

        int y, x;

        // For example, a 1920x1080 video in a 1000x1000 view gives ratios 1.08 and 1.92, so it
        // divides by 1.92 and measures 1000 by 563.
        if (framePropotion > screenPropotion) {
            y = (int)Math.ceil((float)videoHeight / framePropotion);
            x = (int)Math.ceil((float)videoWidth / framePropotion);
        } else {
            y = (int)Math.ceil((float)videoHeight / screenPropotion);
            x = (int)Math.ceil((float)videoWidth / screenPropotion);
        }

        // With the cap on, any upscale resets the size to the video's native resolution.
        if (overscaleDisable && (x > videoWidth || y > videoHeight)) {
            x = videoWidth;
            y = videoHeight;
        }

        setMeasuredDimension(x, y);
    }

    @Override
    protected void onVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    /**
     * Disable overscaling video when x or y larger than video actual size
     */
    public void setOverscaleDisable(boolean b) {
        overscaleDisable = b;
    }
}
