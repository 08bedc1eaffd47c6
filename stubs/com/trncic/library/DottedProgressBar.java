/* Stand-in for the DottedProgressBar library (com.trncic.library, not served): a row of dots of which one at a time is lit, the lit dot moving on one place per step. */
package com.trncic.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DottedProgressBar extends View {
    private static final long STEP_MILLIS = 300;
    private static final int ACTIVE_COLOR = 0xFF1E90FF;
    private static final int INACTIVE_COLOR = 0xFFC0C0C0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private final float spacing;
    private int activeDot;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            activeDot = (activeDot + 1) % dotCount();
            invalidate();
            postDelayed(this, STEP_MILLIS);
        }
    };

    public DottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotSize = 8 * density;
        spacing = 6 * density;
    }

    /** Lights the first dot and moves the lit dot on one place per step, from the last back to the first. */
    public void startProgress() {
        removeCallbacks(step);
        activeDot = 0;
        invalidate();
        postDelayed(step, STEP_MILLIS);
    }

    private int dotCount() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(1, (int) ((width + spacing) / (dotSize + spacing)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(dotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = dotCount();
        float radius = dotSize / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == activeDot ? ACTIVE_COLOR : INACTIVE_COLOR);
            canvas.drawCircle(getPaddingLeft() + radius + i * (dotSize + spacing), cy, radius, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
