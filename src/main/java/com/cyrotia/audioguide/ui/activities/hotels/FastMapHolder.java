package com.cyrotia.audioguide.ui.activities.hotels;

import androidx.annotation.Nullable;

import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.MapView;

/**
 * Process-wide holder for the current FastMapActivity. mapActivity is null until it is assigned.
 */
public final class FastMapHolder {

    public FastMapActivity mapActivity;

    private static final FastMapHolder instance = new FastMapHolder();

    private FastMapHolder() {
    }

    public static FastMapHolder getInstance() {
        return instance;
    }

    /** Provides MapView used by FastMapHolder's activity or null, if activity is not available */
    @Nullable
    public final MapView getMap() {
        return mapActivity == null ? null : mapActivity.mapView;
    }

}
