package com.cyrotia.audioguide.ui.components.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A help tooltip over the whole screen: the screen dimmed in the background colour, a ring
 * around the target and the title and text beside it. It hides itself after a few seconds
 * (onDismiss with byUser false, and the tour moves on); a tap on the target, anywhere when the
 * builder dismisses on touch, or outside the target when it is cancelable, is a dismissal by the
 * user (byUser true), which ends the tour. Other taps are swallowed.
 */
public class TooltipView extends View {

    public interface TooltipDismissListener {
        void onDismiss(TooltipView view, boolean byUser);
    }

    private final TooltipBuilder builder;
    private final TooltipDismissListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private boolean dismissed;
    private static final long AUTO_HIDE_MS = 5000;
    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            if (!dismissed)
                listener.onDismiss(TooltipView.this, false);
        }
    };

    TooltipView(Context context, TooltipBuilder builder, TooltipDismissListener listener) {
        super(context);
        this.builder = builder;
        this.listener = listener;
        titlePaint.setTextSize(sp(builder.titleSize));
        textPaint.setTextSize(sp(builder.messageSize));
        if (builder.typeface != null) {
            titlePaint.setTypeface(builder.typeface);
            textPaint.setTypeface(builder.typeface);
        }
        titlePaint.setColor(color(TooltipBuilder.first(builder.titleColorRes, builder.titleColor, builder.textColor), Color.WHITE));
        textPaint.setColor(color(TooltipBuilder.first(builder.descriptionColorRes, builder.descriptionColor,
                builder.messageColor, builder.textColor), Color.WHITE));
    }

    /** Puts the tooltip over the activity once the target has its bounds. */
    public static TooltipView show(Activity activity, TooltipBuilder builder, TooltipDismissListener listener) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final TooltipView view = new TooltipView(activity, builder, listener);
        builder.whenLaidOut(new Runnable() {
            @Override
            public void run() {
                if (!view.dismissed) {
                    decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    view.postDelayed(view.autoHide, AUTO_HIDE_MS);
                }
            }
        });
        return view;
    }

    /** Takes the tooltip off the screen. */
    public void dismiss(boolean tappedTarget) {
        dismissed = true;
        removeCallbacks(autoHide);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private float sp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private int color(int res, int fallback) {
        return res != 0 ? getResources().getColor(res) : fallback;
    }

    private float radius() {
        int dp = TooltipBuilder.first(builder.targetRadius, builder.gravity, builder.arrowOffset);
        Rect b = builder.bounds;
        if (dp > 0)
            return dp * getResources().getDisplayMetrics().density;
        return b == null ? 0 : Math.max(b.width(), b.height()) / 2f;
    }

    private boolean onTarget(float x, float y) {
        Rect b = builder.bounds;
        if (b == null)
            return false;
        float dx = x - b.exactCenterX(), dy = y - b.exactCenterY();
        return dx * dx + dy * dy <= radius() * radius();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || dismissed)
            return true;
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        boolean onTarget = onTarget(event.getX() + origin[0], event.getY() + origin[1]);
        boolean outsideCancels = builder.outsideTouchable || builder.closeOnOutside || builder.cancelable;
        if (onTarget || builder.dismissOnTouch || outsideCancels) {
            listener.onDismiss(this, true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        int background = color(TooltipBuilder.first(builder.backgroundColorRes, builder.backgroundColor), Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(background);
        paint.setAlpha((int) (255 * builder.backgroundAlpha));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        Rect b = builder.bounds;
        if (b == null)
            return;
        float cx = b.exactCenterX() - origin[0], cy = b.exactCenterY() - origin[1], r = radius();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(color(TooltipBuilder.first(builder.highlightColorRes, builder.borderColor), Color.WHITE));
        canvas.drawCircle(cx, cy, r, paint);

        int margin = (int) (16 * getResources().getDisplayMetrics().density);
        int width = Math.max(1, getWidth() - 2 * margin);
        StaticLayout title = new StaticLayout(builder.title == null ? "" : builder.title, titlePaint, width,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        StaticLayout text = new StaticLayout(builder.text == null ? "" : builder.text, textPaint, width,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        float top = cy > getHeight() / 2f
                ? cy - r - margin - title.getHeight() - text.getHeight()
                : cy + r + margin;
        canvas.save();
        canvas.translate(margin, top);
        title.draw(canvas);
        canvas.translate(0, title.getHeight());
        text.draw(canvas);
        canvas.restore();
    }
}
