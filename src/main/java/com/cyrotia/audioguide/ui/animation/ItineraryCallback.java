/*
 * Receives notifications that a given itinerary was removed or was selected.
 */
package com.cyrotia.audioguide.ui.animation;

import com.cyrotia.audioguide.data.transport.Itinerary;

public interface ItineraryCallback {
    public void onItineraryRemoved(Itinerary itinerary);

    public void onItinerarySelected(Itinerary itinerary);
}
