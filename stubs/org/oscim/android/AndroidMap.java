/*
 * Stand-in for the map of vtm-android's MapView (whose view needs the native vtm-jni). The map
 * model, its layers, events and tile loading are VTM's own; a frame here runs VTM's frame
 * preparation on the main looper (animations, position events, layer updates) and draws nothing,
 * as there is no OpenGL renderer.
 */
package org.oscim.android;

import android.os.Handler;
import android.os.Looper;

import org.oscim.map.Map;
import org.oscim.renderer.MapRenderer;
import org.oscim.utils.ThreadUtils;

public class AndroidMap extends Map {

    private final MapView mMapView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mPaused;
    private boolean mFramePending;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            mFramePending = false;
            if (mPaused)
                return;
            MapRenderer.frametime = System.currentTimeMillis();
            prepareFrame();
            if (animator().isActive())
                updateMap(false);
        }
    };

    public AndroidMap(MapView mapView) {
        super();
        ThreadUtils.init();
        mMapView = mapView;
    }

    public void setPaused(boolean paused) {
        mPaused = paused;
        if (!paused)
            updateMap(true);
    }

    @Override
    public void updateMap() {
        updateMap(true);
    }

    @Override
    public void updateMap(boolean redraw) {
        if (mFramePending || mPaused)
            return;
        mFramePending = true;
        mHandler.post(mFrame);
    }

    @Override
    public void render() {
        updateMap(true);
    }

    @Override
    public boolean post(Runnable action) {
        return mHandler.post(action);
    }

    @Override
    public boolean postDelayed(Runnable action, long delay) {
        return mHandler.postDelayed(action, delay);
    }

    @Override
    public int getWidth() {
        return mMapView.getWidth();
    }

    @Override
    public int getHeight() {
        return mMapView.getHeight();
    }

    @Override
    public int getScreenWidth() {
        return mMapView.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getScreenHeight() {
        return mMapView.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void beginFrame() {
    }

    @Override
    public void doneFrame(boolean needsRedraw) {
    }
}
