package com.cyrotia.audioguide.data.transport;

import java.util.List;

/**
 * One way to make a trip: its legs, start and end (epoch ms) and duration (s).
 */
public class Itinerary {

    private long startTime;
    private long endTime;
    private long duration;
    private List<Leg> legs;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public List<Leg> getLegs() {
        return legs;
    }

    public void setLegs(List<Leg> legs) {
        this.legs = legs;
    }
}
