package com.cyrotia.mtg.model.mobile;

/**
 * One leg of a route. It holds its ordered steps plus the leg's total distance, duration, end
 * points and addresses.
 */
public class DirectionsLeg {

    private DirectionsStep[] steps;
    private Distance distance;
    private Duration duration;

    private LatLng startLocation;
    private LatLng endLocation;

    private String startAddress;
    private String endAddress;

    public DirectionsLeg(){}

    /**
     * Nothing is checked and any argument may be null. The steps array is stored by reference, so
     * later changes to it show through getSteps().
     */
    public DirectionsLeg(DirectionsStep[] steps, Distance distance, Duration duration,
                         LatLng startLocation, LatLng endLocation,
                         String startAddress, String endAddress) {
        this.steps = steps;
        this.distance = distance;
        this.duration = duration;

        this.startLocation = startLocation;
        this.endLocation = endLocation;

        this.startAddress = startAddress;
        this.endAddress = endAddress;
    }

    public Distance getDistance() {
        return distance;
    }

    public Duration getDuration() {
        return duration;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public LatLng getEndLocation() {
        return endLocation;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public LatLng getStartLocation() {
        return startLocation;
    }

    /**
     * Returns null when no steps were set. This differs from DirectionsStep, which fills in a
     * default.
     */
    public DirectionsStep[] getSteps() {
        return steps;
    }

    public void setDistance(Distance distance) {
        this.distance = distance;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setEndLocation(LatLng endLocation) {
        this.endLocation = endLocation;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setStartLocation(LatLng startLocation) {
        this.startLocation = startLocation;
    }

    public void setSteps(DirectionsStep[] steps) {
        this.steps = steps;
    }
}
