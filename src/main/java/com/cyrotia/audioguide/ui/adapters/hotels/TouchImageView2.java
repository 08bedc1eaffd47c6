package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that fits its image and lets the user zoom it with two fingers (between minScale
 * and maxScale) and move it with one, never past the image's edges. noRotation keeps the image
 * as it is when the device turns.
 */
public class TouchImageView2 extends AppCompatImageView {

    public Matrix matrix = new Matrix();
    public float currentScale = 1f;
    public float minScale = 1f;
    public float maxScale = 3f;
    public int viewWidth, viewHeight;
    private float origWidth, origHeight;
    private boolean noRotation;
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView2(Context context) {
        this(context, null);
    }

    public TouchImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float orig = currentScale;
                currentScale *= factor;
                if (currentScale > maxScale) {
                    currentScale = maxScale;
                    factor = maxScale / orig;
                } else if (currentScale < minScale) {
                    currentScale = minScale;
                    factor = minScale / orig;
                }
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
    }

    public void setNoRotation(boolean noRotation) {
        this.noRotation = noRotation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        PointF curr = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(curr);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(curr.x - last.x, curr.y - last.y);
                    fixTranslation();
                }
                last.set(curr);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Moves the image back so that it covers the view where it can, and is centred where not. */
    public void fixTranslation() {
        float[] m = new float[9];
        matrix.getValues(m);
        float transX = m[Matrix.MTRANS_X], transY = m[Matrix.MTRANS_Y];
        float fixX = fix(transX, viewWidth, origWidth * currentScale);
        float fixY = fix(transY, viewHeight, origHeight * currentScale);
        if (fixX != 0 || fixY != 0)
            matrix.postTranslate(fixX, fixY);
        setImageMatrix(matrix);
    }

    private static float fix(float trans, float viewSize, float contentSize) {
        float min, max;
        if (contentSize <= viewSize) {
            min = 0;
            max = viewSize - contentSize;
        } else {
            min = viewSize - contentSize;
            max = 0;
        }
        if (trans < min)
            return -trans + min;
        if (trans > max)
            return -trans + max;
        return 0;
    }

    /** Fits the image into width x height px, centred, at scale 1. */
    public void fitToSize(int width, int height) {
        Drawable drawable = getDrawable();
        viewWidth = width;
        viewHeight = height;
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || width == 0 || height == 0)
            return;
        float scale = Math.min((float) width / drawable.getIntrinsicWidth(), (float) height / drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        origWidth = scale * drawable.getIntrinsicWidth();
        origHeight = scale * drawable.getIntrinsicHeight();
        matrix.postTranslate((width - origWidth) / 2f, (height - origHeight) / 2f);
        currentScale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (noRotation && oldw != 0 && oldh != 0 && currentScale != 1f) {
            viewWidth = w;
            viewHeight = h;
            fixTranslation();
            return;
        }
        fitToSize(w, h);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (viewWidth > 0 && viewHeight > 0)
            fitToSize(viewWidth, viewHeight);
    }
}
