/*
 * An indeterminate spinner: a 270° arc drawn with a sweep gradient that fades in from transparent,
 * and a two-layer dot at the centre. An ObjectAnimator spins the whole view through its rotation
 * property, one full turn every 1.2 s without end. The animator starts on the first draw and is
 * cancelled on detach. onSizeChanged builds the gradients and the arc's start angle, so a size
 * must be set before drawing looks right.
 */
package com.cyrotia.audioguide.ui.components;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cyrotia.audioguide.nidwalden.R;

public class GradientCircularProgressBar
extends View {
    private int[] arcColors;
    private int[] glowColors;
    private float[] gradientPositions;
    private SweepGradient arcGradient;
    private SweepGradient glowGradient;
    private ObjectAnimator rotationAnimator;
    private int startAngle = 0;
    private float rotation = 0.0f;
    private float arcStrokeWidth;
    private float arcInset;
    private float glowStrokeWidth;
    private float innerDotWidth;
    private float outerDotWidth;
    private RectF arcBounds;
    private Paint arcPaint;
    private Paint outerDotPaint;
    private Paint innerDotPaint;
    private Paint glowPaint;

    public GradientCircularProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // BlurMaskFilter has no effect under hardware acceleration.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        int bodyColor = androidx.core.content.res.ResourcesCompat.getColor(this.getResources(), R.color.neon_body, null);
        int glowColor = androidx.core.content.res.ResourcesCompat.getColor(this.getResources(), R.color.neon_glow, null);
        int whiteColor = androidx.core.content.res.ResourcesCompat.getColor(this.getResources(), R.color.color_white, null);
        int borderColor = androidx.core.content.res.ResourcesCompat.getColor(this.getResources(), R.color.route_point_border, null);
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        // Sizes are given in dp and converted to pixels, e.g. 12 dp becomes 24 px at density 2.
        this.arcStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, displayMetrics);
        // The arc's bounds are shrunk by this amount on every side, so the stroke and glow stay
        // inside the view.
        this.arcInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, displayMetrics);
        this.glowStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36.0f, displayMetrics);
        this.innerDotWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, displayMetrics);
        this.outerDotWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, displayMetrics);
        this.arcBounds = new RectF();
        this.arcPaint = new Paint();
        this.arcPaint.setAntiAlias(true);
        this.arcPaint.setColor(bodyColor);
        this.arcPaint.setStrokeWidth(this.arcStrokeWidth);
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setStrokeJoin(Paint.Join.ROUND);
        this.arcPaint.setStrokeCap(Paint.Cap.ROUND);
        this.outerDotPaint = new Paint();
        this.outerDotPaint.setAntiAlias(true);
        this.outerDotPaint.setColor(borderColor);
        this.outerDotPaint.setStrokeWidth(this.outerDotWidth);
        this.outerDotPaint.setStyle(Paint.Style.STROKE);
        this.outerDotPaint.setStrokeJoin(Paint.Join.ROUND);
        this.outerDotPaint.setStrokeCap(Paint.Cap.ROUND);
        this.innerDotPaint = new Paint();
        this.innerDotPaint.setAntiAlias(true);
        this.innerDotPaint.setColor(whiteColor);
        this.innerDotPaint.setStrokeWidth(this.innerDotWidth);
        this.innerDotPaint.setStyle(Paint.Style.STROKE);
        this.innerDotPaint.setStrokeJoin(Paint.Join.ROUND);
        this.innerDotPaint.setStrokeCap(Paint.Cap.ROUND);
        this.glowPaint = new Paint();
        // Copies the arc paint's anti-aliasing, stroke style, joins and caps, then replaces
        // colour, width and mask filter.
        this.glowPaint.set(this.arcPaint);
        this.glowPaint.setColor(glowColor);
        this.glowPaint.setStrokeWidth(this.glowStrokeWidth);
        // The blur radius equals the arc's stroke width.
        this.glowPaint.setMaskFilter(new BlurMaskFilter(this.arcStrokeWidth, BlurMaskFilter.Blur.NORMAL));
        // Used with gradientPositions: fully transparent at 0°, full colour at 0.375 of the sweep
        // (135°), and solid from there round to 360°.
        this.arcColors = new int[]{0, bodyColor};
        this.glowColors = new int[]{0, glowColor};
        this.gradientPositions = new float[]{0.0f, 0.375f};
        ObjectAnimator animator = ObjectAnimator.ofFloat((Object)this, "rotation", new float[]{0.0f, 360.0f});
        animator.setDuration(1200L);
        animator.setInterpolator(new LinearInterpolator());
        // 1 is restart mode and -1 is an endless repeat count. With the linear interpolator the
        // spin speed is constant.
        animator.setRepeatMode(1);
        animator.setRepeatCount(-1);
        this.rotationAnimator = animator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The isStarted check keeps the animator from restarting on every frame. After a detach
        // cancels it, the next draw starts it again.
        if (!this.rotationAnimator.isStarted()) {
            this.rotationAnimator.start();
        }
        canvas.rotate(this.rotation, (float)(this.getWidth() / 2), (float)(this.getHeight() / 2));
        float left = this.arcInset;
        float top = left;
        float right = (float)this.getWidth() - this.arcInset;
        float bottom = (float)this.getHeight() - this.arcInset;
        this.arcBounds.set(left, top, right, bottom);
        // Sweeps 270° clockwise from startAngle, leaving a 90° gap.
        canvas.drawArc(this.arcBounds, startAngle, 270.0f, false, this.arcPaint);
        // A round-capped stroke point draws a filled circle as wide as the stroke. The 24 dp
        // border disc is drawn first and the 16 dp white disc on top, leaving a 4 dp rim.
        canvas.drawPoint((float)(this.getWidth() / 2), (float)(this.getHeight() / 2), this.outerDotPaint);
        canvas.drawPoint((float)(this.getWidth() / 2), (float)(this.getHeight() / 2), this.innerDotPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before the superclass detach, so the endless animator stops running once the
        // view is off screen.
        this.rotationAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // w / 2 is integer division, so odd sizes are rounded down before the value becomes a
        // float.
        float centerX = w / 2;
        float centerY = h / 2;
        this.arcGradient = new SweepGradient(centerX, centerY, this.arcColors, this.gradientPositions);
        this.glowGradient = new SweepGradient(centerX, centerY, this.glowColors, this.gradientPositions);
        this.arcPaint.setShader(this.arcGradient);
        this.glowPaint.setShader(this.glowGradient);
        // Angle whose sine is the inset divided by (half the width minus the inset), rounded up to
        // whole degrees. With w = 300 and an inset of 60 px: 60/90 = 0.667, asin gives 41.8°, and
        // ceil gives 42. If half the width is not more than twice the inset, the ratio exceeds 1
        // or is infinite, asin gives NaN, and the int cast turns it into 0.
        this.startAngle = (int)Math.ceil(Math.toDegrees(Math.asin(this.arcInset / ((float)w / 2.0f - this.arcInset))));
    }
}
