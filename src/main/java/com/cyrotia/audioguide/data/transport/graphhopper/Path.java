package com.cyrotia.audioguide.data.transport.graphhopper;

import java.util.List;

/**
 * One path of a routing reply, made of legs.
 */
public class Path {

    private List<Leg> legs;

    public List<Leg> getLegs() {
        return legs;
    }
}
