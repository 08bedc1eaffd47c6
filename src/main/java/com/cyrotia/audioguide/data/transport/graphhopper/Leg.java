package com.cyrotia.audioguide.data.transport.graphhopper;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One leg of a routing reply: "walk" or a transit ride with its feed, route, trip headsign and
 * stops; times are ISO texts, the geometry a list of [lon, lat] pairs.
 */
public class Leg {

    public static class Geometry {
        private List<List<Double>> coordinates;

        public List<List<Double>> getCoordinates() {
            return coordinates;
        }
    }

    private String type;
    @SerializedName("feed_id")
    private String feedId;
    @SerializedName("route_id")
    private String routeId;
    @SerializedName("trip_headsign")
    private String tripHeadsign;
    @SerializedName("departure_time")
    private String departureTime;
    @SerializedName("arrival_time")
    private String arrivalTime;
    private double distance;
    public Geometry geometry;
    public List<Stop> stops;

    public String getType() {
        return type;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getTripHeadsign() {
        return tripHeadsign;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public double getDistance() {
        return distance;
    }
}
