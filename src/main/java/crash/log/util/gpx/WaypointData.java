package crash.log.util.gpx;

/**
 * Position and name of a waypoint as read from a GPX file.
 */
public class WaypointData {
    public final double lat;
    public final double lon;
    public final String name;

    public WaypointData(double lat, double lon, String name) {
        this.lat = lat;
        this.lon = lon;
        this.name = name;
    }
}
