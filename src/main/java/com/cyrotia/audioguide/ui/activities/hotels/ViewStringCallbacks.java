/*
 * Callback that passes a view together with a string.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

public interface ViewStringCallbacks {
    void onViewString(View view, String string);
}
