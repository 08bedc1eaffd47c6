/*
 * Mutable holder that pairs a primary drawable with a secondary one.
 */
package com.cyrotia.audioguide.model;

import android.graphics.drawable.Drawable;

public final class DrawablePair {
    public Drawable primary;
    public Drawable secondary;

    public DrawablePair(Drawable primary, Drawable secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}
