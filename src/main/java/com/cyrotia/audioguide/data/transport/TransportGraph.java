package com.cyrotia.audioguide.data.transport;

/**
 * A public transport trip plan, as shown in the itinerary list.
 */
public class TransportGraph {

    private Plan plan;

    public Plan getPlan() {
        return plan;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }
}
