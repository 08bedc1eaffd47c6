package com.cyrotia.audioguide.data.transport.graphhopper;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A stop of a transit leg: its name and point as [lon, lat].
 */
public class Stop {

    public static class Geometry {
        private List<Double> coordinates;

        public List<Double> getCoordinates() {
            return coordinates;
        }
    }

    @SerializedName("stop_name")
    private String stopName;
    public Geometry geometry;

    public String getStopName() {
        return stopName;
    }
}
