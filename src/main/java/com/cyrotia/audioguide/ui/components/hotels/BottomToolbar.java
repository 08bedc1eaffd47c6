/*
 * Inflates the bottom_toolbar layout into this LinearLayout; it has no behaviour of its own.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.nidwalden.R;

public class BottomToolbar extends LinearLayout  {

    private static final boolean assertionsOff = true;

    public BottomToolbar(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The null check on the inflater only throws when assertionsOff is false.
        if (!assertionsOff && null == inflater) throw new AssertionError();
        inflater.inflate(R.layout.bottom_toolbar, this);
    }
}
