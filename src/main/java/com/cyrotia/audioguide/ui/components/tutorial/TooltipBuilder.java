package com.cyrotia.audioguide.ui.components.tutorial;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

/**
 * What a help tooltip shows and how: the target's bounds, title and text, colours (colour
 * resource ids), text sizes (sp), the highlight radius (dp) and how it is dismissed. The map,
 * grid, comments and route screens name the same settings in their own words; each group below
 * lists the names of one setting.
 */
public abstract class TooltipBuilder {

    final CharSequence title;
    final CharSequence text;
    protected Rect bounds;

    // background colour and alpha
    public int backgroundColor, backgroundColorRes;
    public float backgroundAlpha = 0.96f;
    // colour of the highlight ring around the target
    public int borderColor, highlightColorRes;
    // text colours
    public int textColor;
    public int titleColor, titleColorRes;
    public int messageColor, descriptionColor, descriptionColorRes;
    // text sizes and typeface
    int titleSize = 20;
    int messageSize = 16;
    Typeface typeface;
    // highlight radius in dp (0: half the target's larger side)
    public int gravity, arrowOffset, targetRadius;
    // a tap outside the highlight ends the tour
    public boolean outsideTouchable, closeOnOutside, cancelable;
    // the tooltip hides itself after a while (it always does)
    public boolean autoDismiss, autoHide;
    // any tap ends the tour
    public boolean dismissOnTouch;
    // drawing details
    public boolean arrowVisible, showArrow, blockTouches, roundedCorners, shadow, drawShadow, tintTarget, transparentTarget;

    protected TooltipBuilder(CharSequence title, CharSequence text) {
        this.title = title;
        this.text = text;
    }

    /** Targets a view; the offsets (px) shift the highlighted area. */
    public static TooltipBuilder create(View view, String title, String text, int offsetX, int offsetY) {
        return new ViewTarget(view, title, text, offsetX, offsetY);
    }

    public static TooltipBuilder forView(View view, String title, String text, int offsetX, int offsetY) {
        return create(view, title, text, offsetX, offsetY);
    }

    /** Runs the action once the target's bounds are known. */
    public abstract void whenLaidOut(Runnable action);

    public TooltipBuilder setTitleSize(int sp) {
        titleSize = sp;
        return this;
    }

    public TooltipBuilder titleTextSize(int sp) {
        return setTitleSize(sp);
    }

    public TooltipBuilder setMessageSize(int sp) {
        messageSize = sp;
        return this;
    }

    public TooltipBuilder setDescriptionSize(int sp) {
        return setMessageSize(sp);
    }

    public TooltipBuilder descriptionTextSize(int sp) {
        return setMessageSize(sp);
    }

    public TooltipBuilder setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public TooltipBuilder typeface(Typeface typeface) {
        return setTypeface(typeface);
    }

    static int first(int... values) {
        for (int v : values) {
            if (v != 0)
                return v;
        }
        return 0;
    }
}
