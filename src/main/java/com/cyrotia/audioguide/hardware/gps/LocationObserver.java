/*
 * Callback contract through which LocationTracker hands each new location fix to its registered
 * observers; the tracker passes isRapid as true on every call.
 */
package com.cyrotia.audioguide.hardware.gps;

import android.location.Location;

public interface LocationObserver {
    void onLocation(Location location, boolean isRapid);
}
