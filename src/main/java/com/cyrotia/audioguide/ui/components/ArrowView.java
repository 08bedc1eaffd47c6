package com.cyrotia.audioguide.ui.components;

import android.view.ViewGroup.MarginLayoutParams;

/**
 * A view that shows the guidance arrow in one of the ArrowPanel directions.
 */
public interface ArrowView {
    MarginLayoutParams getLayoutParams();

    ArrowPanel.ArrowDirection getState();

    void setState(ArrowPanel.ArrowDirection state);
}
