/*
 * Stand-in for vtm-android's org.oscim.android.MapView (the served one is an OpenGL surface
 * that loads the native vtm-jni library, which cannot load on the JVM). A plain View that sizes the map's viewport
 * and turns touches into VTM input and gestures (tap, long press, double tap), so the map's layers
 * (markers, paths, the event layer that moves and zooms) react as on a device. It draws nothing.
 */
package org.oscim.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;

import org.oscim.event.Gesture;
import org.oscim.event.MotionEvent;
import org.oscim.map.Map;

public class MapView extends View {

    private final AndroidMap mMap;
    private final GestureDetector mGestureDetector;
    private final AndroidMotionEvent mMotionEvent = new AndroidMotionEvent();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mMap = new AndroidMap(this);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(android.view.MotionEvent e) {
                return mMap.handleGesture(Gesture.TAP, mMotionEvent.wrap(e));
            }

            @Override
            public void onLongPress(android.view.MotionEvent e) {
                mMap.handleGesture(Gesture.LONG_PRESS, mMotionEvent.wrap(e));
            }

            @Override
            public boolean onDoubleTap(android.view.MotionEvent e) {
                return mMap.handleGesture(Gesture.DOUBLE_TAP, mMotionEvent.wrap(e));
            }
        });
    }

    public Map map() {
        return mMap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            mMap.viewport().setViewSize(w, h);
            mMap.updateMap(true);
        }
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (!isClickable())
            return false;
        mGestureDetector.onTouchEvent(event);
        mMap.input.fire(null, mMotionEvent.wrap(event));
        return true;
    }

    public void onResume() {
        mMap.setPaused(false);
    }

    public void onPause() {
        mMap.setPaused(true);
    }

    public void onDestroy() {
        mMap.destroy();
    }

    static class AndroidMotionEvent extends MotionEvent {
        android.view.MotionEvent mEvent;

        AndroidMotionEvent wrap(android.view.MotionEvent event) {
            mEvent = event;
            return this;
        }

        @Override
        public long getTime() {
            return mEvent.getEventTime();
        }

        @Override
        public int getAction() {
            return mEvent.getAction();
        }

        @Override
        public float getX() {
            return mEvent.getX();
        }

        @Override
        public float getY() {
            return mEvent.getY();
        }

        @Override
        public float getX(int idx) {
            return mEvent.getX(idx);
        }

        @Override
        public float getY(int idx) {
            return mEvent.getY(idx);
        }

        @Override
        public int getPointerCount() {
            return mEvent.getPointerCount();
        }

        @Override
        public MotionEvent copy() {
            return new AndroidMotionEvent().wrap(android.view.MotionEvent.obtain(mEvent));
        }

        @Override
        public void recycle() {
            mEvent.recycle();
        }
    }
}
