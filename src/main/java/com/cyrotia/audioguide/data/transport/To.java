package com.cyrotia.audioguide.data.transport;

/**
 * End of a leg: position, stop name and stop index.
 */
public class To {

    private double lat;
    private double lon;
    private String name;
    private long stopSequence;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStopSequence() {
        return stopSequence;
    }

    public void setStopSequence(long stopSequence) {
        this.stopSequence = stopSequence;
    }
}
