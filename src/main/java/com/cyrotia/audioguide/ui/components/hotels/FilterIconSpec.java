/*
 * Plain mutable holder for a filter icon's label, drawable, position index, size and start, top
 * and end padding.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.graphics.drawable.Drawable;

public final class FilterIconSpec {
    public String label;
    public Drawable icon;
    public int index;
    public int width;
    public int height;
    public int paddingStart;
    public int paddingTop;
    public int paddingEnd;
}
