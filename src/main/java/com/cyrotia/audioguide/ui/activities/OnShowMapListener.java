/*
 * Single callback handed the View that asked to show something on a map.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

public interface OnShowMapListener {
    void showOnMap(View view);
}
