package com.cyrotia.mtg.model.mobile;

/**
 * A single step of a leg. It holds its instructions, distance, duration, end points and the path
 * between them.
 */
public class DirectionsStep {

    private HtmlInstructions htmlInstructions;

    private Distance distance;
    private Duration duration;

    private LatLng startLocation;
    private LatLng endLocation;

    private LatLng[] path;

    public DirectionsStep() {}

    /**
     * The path array is stored by reference. Nothing checks that it starts at startLocation or
     * ends at endLocation.
     */
    public DirectionsStep(HtmlInstructions htmlInstructions,
                          Distance distance, Duration duration,
                          LatLng startLocation, LatLng endLocation, LatLng[] path) {
        this.htmlInstructions = htmlInstructions;

        this.distance = distance;
        this.duration = duration;

        this.startLocation = startLocation;
        this.endLocation = endLocation;

        this.path = path;
    }

    public Distance getDistance() {
        return distance;
    }

    public Duration getDuration() {
        return duration;
    }

    public LatLng getEndLocation() {
        return endLocation;
    }

    public HtmlInstructions getHtmlInstructions() {
        // Creates and keeps an empty HtmlInstructions when none is set, so callers never get null
        // and edits to the returned object persist.
        if (htmlInstructions == null)
            htmlInstructions = new HtmlInstructions();
        return htmlInstructions;
    }

    public LatLng[] getPath() {
        return path;
    }

    public LatLng getStartLocation() {
        return startLocation;
    }

    public void setDistance(Distance distance) {
        this.distance = distance;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public void setEndLocation(LatLng endLocation) {
        this.endLocation = endLocation;
    }

    public void setHtmlInstructions(HtmlInstructions htmlInstructions) {
        this.htmlInstructions = htmlInstructions;
    }

    public void setPath(LatLng[] path) {
        this.path = path;
    }

    public void setStartLocation(LatLng startLocation) {
        this.startLocation = startLocation;
    }
}
