package com.cyrotia.audioguide.data.transport;

import java.util.List;

/**
 * The itineraries found for one trip.
 */
public class Plan {

    private List<Itinerary> itineraries;

    public List<Itinerary> getItineraries() {
        return itineraries;
    }

    public void setItineraries(List<Itinerary> itineraries) {
        this.itineraries = itineraries;
    }
}
