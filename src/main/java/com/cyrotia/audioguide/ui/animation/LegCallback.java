/*
 * Receives a notification carrying the transport leg that was selected.
 */
package com.cyrotia.audioguide.ui.animation;

import com.cyrotia.audioguide.data.transport.Leg;

public interface LegCallback {
    public void onLegSelected(Leg leg);
}
