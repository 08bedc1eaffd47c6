/*
 * Converts routing results into the app's transport model and builds the small views and colours
 * used to show them. Two input shapes are handled: GraphHopper Trip legs go through toLegs and
 * buildLegGeometry, while the app's graphhopper Graph goes through toTransportGraph,
 * toItineraries, toGraphLegs and buildGraphLegGeometry. Both paths name each leg's mode by looking
 * up its GTFS route type, and store leg geometry as a "POINTS" string that decodePolyline later
 * turns back into LatLng lists. Mode strings such as "BUS" or "FERRY" are the shared key between
 * the converters, the icon and colour lookups, and the flag checks in isModeAllowed and
 * flagsToModeBits.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.conveyal.gtfs.GTFSFeed;
import com.graphhopper.Trip;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper;
import com.cyrotia.audioguide.data.transport.From;
import com.cyrotia.audioguide.data.transport.Itinerary;
import com.cyrotia.audioguide.data.transport.Leg;
import com.cyrotia.audioguide.data.transport.LegGeometry;
import com.cyrotia.audioguide.data.transport.Plan;
import com.cyrotia.audioguide.data.transport.To;
import com.cyrotia.audioguide.data.transport.TransportGraph;
import com.cyrotia.audioguide.data.transport.graphhopper.Graph;
import com.cyrotia.audioguide.data.transport.graphhopper.Path;
import com.cyrotia.audioguide.data.transport.graphhopper.Stop;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.locationtech.jts.geom.Coordinate;

public final class TransportLegUtils {

    /**
     * A query with exactly two legs gets 255, with every low eight bits set; any other count
     * derives the mask from the user's transport flags stored in AppData.
     */
    public static int getModeMask(int totalLeg) {
        return totalLeg == 2
                ? 255
                : flagsToModeBits(AppData.getInstance().getTransportFlags());
    }

    /**
     * Resolves a GTFS route_type in two steps: a route id like "type3" yields 3 directly, then, if
     * a router is loaded and the feed holds that route, the feed's route_type replaces it. Returns
     * -1 when neither step gives a value.
     */
    private static int getRouteType(String feedId, String gtfsRouteId) {
        int type = -1;
        if (gtfsRouteId.startsWith("type")) {
            try {
                type = Integer.valueOf(gtfsRouteId.substring(4));
            } catch (NumberFormatException nfe) {
                // ignore
            }
        }
        // With no router loaded, only the "type" prefix parse can supply the result.
        if (GraphHopperHelper.getInstance().getCurrentHopper() == null) {
            return type;
        }
        GTFSFeed gtfsFeed = GraphHopperHelper.getInstance().getCurrentHopper().getGtfsStorage().getGtfsFeeds().get(feedId);
        if (gtfsFeed != null) {
            try {
                // A missing route makes get return null, so reading route_type throws; the catch
                // keeps the earlier value.
                type = gtfsFeed.routes.get(gtfsRouteId).route_type;
            } catch (Exception e) {
                // route not found
            }
        }
        return type;
    }

    /**
     * Returns null when there is no leg or the leg has no route text, so callers must check before
     * adding the result to a layout.
     */
    public static View createRouteLabel(Context context, Leg dashboardLeg) {
        if (dashboardLeg != null && dashboardLeg.getRoute() != null) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so this is 8 px on each side whatever the screen density.
            layoutParams.setMargins(8, 8, 8, 8);

            // The view is built on the application context; the passed context is used only to
            // read resources.
            TextView textView = new TextView(AGApplication.e());
            textView.setText(dashboardLeg.getRoute());
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(context.getResources().getColor(R.color.color_black));

            return textView;
        }
        return null;
    }

    /**
     * The icon is a square whose side is transport_arrow_icon_size, truncated from the float pixel
     * value getDimension returns.
     */
    public static View createModeIcon(Context context, String mode) {
        int modeIconResourceId = getModeIconRes(mode);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (int) (context.getResources()
                        .getDimension(R.dimen.transport_arrow_icon_size)),
                (int) (context.getResources()
                        .getDimension(R.dimen.transport_arrow_icon_size)));
        ImageView icon = new ImageView(AGApplication.e());
        icon.setImageDrawable(context.getResources().getDrawable(modeIconResourceId));
        icon.setLayoutParams(layoutParams);
        return icon;
    }

    /**
     * Wraps the itineraries built from each Graph path in a Plan, and that Plan in a new
     * TransportGraph.
     */
    public static TransportGraph toTransportGraph(Graph graph) {
        TransportGraph transportGraph = new TransportGraph();
        Plan plan = new Plan();
        plan.setItineraries(toItineraries(graph.getPaths()));
        transportGraph.setPlan(plan);
        return transportGraph;
    }

    /**
     * Any leg that is not a PtLeg is WALK; transit legs map GTFS route_type values to mode names,
     * with types 5 to 7 all shown as FUNICULAR, 11 as BUS and 12 as RAIL.
     */
    public static String getModeName(Trip.Leg leg) {
        if (!(leg instanceof Trip.PtLeg)) {
            return "WALK";
        }
        Trip.PtLeg ptLeg = (Trip.PtLeg) leg;
        switch(getRouteType(ptLeg.feed_id, ptLeg.route_id)) {
            case 0: return "TRAM";
            case 1: return "SUBWAY";
            case 2: return "RAIL";
            case 3: return "BUS";
            case 4: return "FERRY";
            case 5: return "FUNICULAR";
            case 6: return "FUNICULAR";
            case 7: return "FUNICULAR";
            case 11: return "BUS";
            case 12: return "RAIL";
            // Unresolved routes (type -1) and unlisted types give an empty string, which
            // isModeAllowed treats as allowed and getModeIconRes shows as an empty circle.
            default: return "";
        }
    }

    /**
     * Same mapping as the Trip.Leg overload, but transit is decided by the leg's type string
     * rather than its class.
     */
    public static String getModeName(com.cyrotia.audioguide.data.transport.graphhopper.Leg leg) {
        if(!isPublicTransit(leg)) {
            return "WALK";
        }
        switch (getRouteType(leg.getFeedId(), leg.getRouteId())) {
            case 0:
                return "TRAM";
            case 1:
                return "SUBWAY";
            case 2:
                return "RAIL";
            case 3:
                return "BUS";
            case 4:
                return "FERRY";
            case 5:
                return "FUNICULAR";
            case 6:
                return "FUNICULAR";
            case 7:
                return "FUNICULAR";
            case 11:
                return "BUS";
            case 12:
                return "RAIL";
            default:
                return "";
        }
    }

    /**
     * Null or empty input gives an empty list; strings starting with "POINTS" are handed to
     * parsePoints, and anything else is read as a packed character stream.
     */
    public static List<LatLng> decodePolyline(String poly) {
        if (poly == null || poly.isEmpty()) {
            return new ArrayList<>();
        }
        if (poly.startsWith("POINTS")) {
            return parsePoints(poly.substring(6));
        }
        int len = poly.length();
        int index = 0;
        List<LatLng> decoded = new ArrayList<>();
        int lat = 0;
        int lng = 0;
        // Each point takes two variable-length values, latitude then longitude; each value is read
        // in 5-bit groups until a group below 0x1f ends it.
        while (index < len) {
            int b;
            int shift = 0;
            int result = 1;
            do {
                b = poly.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            // The low bit selects the sign: when set, the rest is bitwise inverted. The decoded
            // value is a delta added to the running total, so every point depends on all the
            // earlier ones.
            lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            shift = 0;
            result = 1;
            do {
                b = poly.charAt(index++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            // Totals are integers in units of 1e-5 degrees, so a running latitude of 4695000
            // becomes 46.95.
            decoded.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return decoded;
    }

    /**
     * Maps each Trip.Leg to a Leg in input order. Times are taken from the departure and arrival
     * Dates as epoch milliseconds.
     */
    public static List<Leg> toLegs(List<Trip.Leg> gvhLegs) {
        List<Leg> legs = new ArrayList<>();

        for (Trip.Leg gvhLeg : gvhLegs) {
            Leg leg = new Leg();
            leg.setStartTime(gvhLeg.getDepartureTime().getTime());
            leg.setEndTime(gvhLeg.getArrivalTime().getTime());
            leg.setDistance(gvhLeg.getDistance());
            leg.setMode(getModeName(gvhLeg));

            if (gvhLeg instanceof Trip.PtLeg) {
                // The headsign must contain a space: "12 Stans" gives route "12" and headsign
                // "Stans", split at the first space only.
                String route = ((Trip.PtLeg)gvhLeg).trip_headsign;
                int index = route.indexOf(" ");
                leg.setRoute(route.substring(0, index));
                leg.setHeadsign(route.substring(index + 1));
            }

            From from = new From();

            if (gvhLeg.geometry != null && gvhLeg.geometry.getCoordinates().length > 0) {
                // JTS coordinates store longitude in x and latitude in y, so the first point gives
                // the origin and the last point gives the destination.
                from.setLat(gvhLeg.geometry.getCoordinates()[0].y);
                from.setLon(gvhLeg.geometry.getCoordinates()[0].x);
            }
            // The origin is always stop 0; for transit legs the destination index is the stop
            // count minus one, so an empty stop list gives -1.
            from.setStopSequence(0L);
            if (gvhLeg instanceof Trip.PtLeg) {
                List<Trip.Stop> stops = ((Trip.PtLeg) gvhLeg).stops;
                if (!stops.isEmpty()) {
                    from.setName(stops.get(0).stop_name);
                }
            }
            leg.setFrom(from);

            To to = new To();
            if (gvhLeg.geometry != null && gvhLeg.geometry.getCoordinates().length > 0) {
                to.setLat(gvhLeg.geometry.getCoordinates()[gvhLeg.geometry.getCoordinates().length-1].y);
                to.setLon(gvhLeg.geometry.getCoordinates()[gvhLeg.geometry.getCoordinates().length-1].x);
            }
            if (gvhLeg instanceof Trip.PtLeg) {
                List<Trip.Stop> stops = ((Trip.PtLeg) gvhLeg).stops;
                to.setStopSequence(stops.size() - 1);
                if (!stops.isEmpty()) {
                    to.setName(stops.get(stops.size() - 1).stop_name);
                }
            }
            leg.setTo(to);

            // Duration is whole seconds, truncated: 90500 ms of travel gives 90.
            leg.setDuration(TimeUnit.MILLISECONDS.toSeconds(gvhLeg.getArrivalTime().getTime() - gvhLeg.getDepartureTime().getTime()));

            leg.setLegGeometry(buildLegGeometry(gvhLeg));
            legs.add(leg);
        }

        return legs;
    }

    /**
     * WALK and any mode not listed below are always allowed; each other mode needs its own bit:
     * BUS 0x4, TRAM 0x8, RAIL 0x10, SUBWAY 0x20, FUNICULAR 0x40, FERRY 0x80. For example, flags
     * 0x14 allow BUS and RAIL but not TRAM.
     */
    public static boolean isModeAllowed(int transportFlags, String mode) {
        if ("WALK".equals(mode)) {
            return true; // this is always allowed
        }
        if ("BUS".equals(mode)) {
            return (transportFlags & 4) == 4;
        }
        if ("TRAM".equals(mode)) {
            return (transportFlags & 8) == 8;
        }
        if ("SUBWAY".equals(mode)) {
            return (transportFlags & 0x20) == 32;
        }
        if ("RAIL".equals(mode)) {
            return (transportFlags & 0x10) == 16;
        }
        if ("FERRY".equals(mode)) {
            return (transportFlags & 0x80) == 128;
        }
        if ("FUNICULAR".equals(mode)) {
            return (transportFlags & 0x40) == 64;
        }
        return true;
    }

    // maps the app's transport flags onto the router's mode bits
    private static int flagsToModeBits(int transportFlags) {
        // A set bit in the result marks a mode that is switched off. Bus off sets 8, tram off 1,
        // rail off 4, funicular off 0x40 and ferry off 0x10; the subway flag is not read. For
        // example, flags 0x0C (bus and tram on) give 4|0x40|0x10 = 84, and 0xDC gives 0.
        int modeBits;
        if ((transportFlags & 4) != 4) {
            modeBits = 8;
        } else {
            modeBits = 0;
        }
        if ((transportFlags & 8) != 8) {
            // XOR acts as a plain bit set here because each toggled bit is still clear at this
            // point.
            modeBits ^= 1;
        }
        if ((transportFlags & 0x10) != 16) {
            modeBits ^= 4;
        }
        if ((transportFlags & 0x40) != 64) {
            modeBits ^= 0x40;
        }
        return (transportFlags & 0x80) != 128 ? modeBits ^ 0x10 : modeBits;
    }

    /**
     * A null leg or an unlisted mode gets indigo. The mode strings match those produced by
     * getModeName, plus BIKE and CAR.
     */
    public static int getModeColor(Context context, Leg leg) {
        int resourceId;
        if (leg == null) {
            resourceId = R.color.route_indigo;
        } else {
            switch (leg.getMode()) {
                case "WALK":
                    resourceId = R.color.color_light_blue;
                    break;
                case "BUS":
                    resourceId = R.color.route_green;
                    break;
                case "TRAM":
                    resourceId = R.color.route_yellow;
                    break;
                case "RAIL":
                    resourceId = R.color.route_red;
                    break;
                case "SUBWAY":
                    resourceId = R.color.route_amber;
                    break;
                case "BIKE":
                    resourceId = R.color.route_blue_grey;
                    break;
                case "CAR":
                    resourceId = R.color.route_orange;
                    break;
                case "FERRY":
                    resourceId = R.color.route_lime;
                    break;
                case "FUNICULAR":
                    resourceId = R.color.route_brown;
                    break;
                default:
                    resourceId = R.color.route_indigo;
            }
        }

        return context.getResources().getColor(resourceId);
    }

    /**
     * A null mode gives a blank drawable, while an unknown or empty mode gives an empty-circle
     * icon, so the two cases look different.
     */
    private static int getModeIconRes(String mode) {
        int res;
        if (mode != null) {
            switch (mode) {
                case "WALK":
                    res = R.drawable.ic_directions_walk_black_wrapper;
                    break;
                case "BUS":
                    res = R.drawable.ic_directions_bus_black_wrapper;
                    break;
                case "SUBWAY":
                    res = R.drawable.ic_transport_subway_black_wrapper;
                    break;
                case "TRAM":
                    res = R.drawable.ic_transport_tram_black_wrapper;
                    break;
                case "RAIL":
                    res = R.drawable.ic_transport_train_black_wrapper;
                    break;
                case "BIKE":
                    res = R.drawable.ic_transport_bike_black_wrapper;
                    break;
                case "CAR":
                    res = R.drawable.ic_transport_car_black_wrapper;
                    break;
                case "FERRY":
                    res = R.drawable.ic_transport_boat_black_wrapper;
                    break;
                case "FUNICULAR":
                    res = R.drawable.ic_transport_cablecar_black_wrapper;
                    break;
                default:
                    res = R.drawable.ic_empty_circle_24px;
                    break;
            }
        } else {
            res = R.drawable.empty;
        }
        return res;
    }

    /**
     * Builds "POINTS" followed by "x y;" pairs (longitude then latitude), the format parsePoints
     * reads back. Transit legs list only their stop positions, and other legs list every geometry
     * vertex.
     */
    private static LegGeometry buildLegGeometry(Trip.Leg leg) {
        LegGeometry legGeometry = new LegGeometry();
        String points = "POINTS";
        if (leg instanceof Trip.PtLeg) {
            for (Trip.Stop eachStop : ((Trip.PtLeg) leg).stops) {
                points += eachStop.geometry.getCoordinate().x + " " + eachStop.geometry.getCoordinate().y + ";";
            }
        } else {
            for (Coordinate c : leg.geometry.getCoordinates()) {
                points += c.x + " " + c.y + ";";
            }
        }

        legGeometry.setPoints(points);
        // The length is always the vertex count of the leg geometry, even for transit legs, where
        // the points string holds stops instead.
        legGeometry.setLength(leg.geometry.getCoordinates().length);
        return legGeometry;
    }

    /**
     * Itinerary start and end come from the first leg's departure and the last leg's arrival; a
     * path with no legs leaves both unset before the duration is computed.
     */
    private static List<Itinerary> toItineraries(List<Path> paths) {
        List<Itinerary> itineraries = new ArrayList<>();
        for (Path path : paths) {
            Itinerary itinerary = new Itinerary();
            if (!path.getLegs().isEmpty()) {
                itinerary.setStartTime(parseTimestamp(path.getLegs().get(0).getDepartureTime()));
                itinerary.setEndTime(parseTimestamp(path.getLegs().get(path.getLegs().size() - 1).getArrivalTime()));
            }

            // Epoch milliseconds from parseTimestamp, turned into seconds; if either time failed
            // to parse it counts as 0, which skews the duration.
            itinerary.setDuration(TimeUnit.MILLISECONDS.toSeconds(itinerary.getEndTime() - itinerary.getStartTime()));

            itinerary.setLegs(toGraphLegs(path.getLegs()));

            itineraries.add(itinerary);
        }
        return itineraries;
    }

    private static boolean isPublicTransit(com.cyrotia.audioguide.data.transport.graphhopper.Leg leg) {
        // Only the exact type "walk" counts as walking; every other type is treated as transit.
        return !leg.getType().equals("walk");
    }

    private static LegGeometry buildGraphLegGeometry(com.cyrotia.audioguide.data.transport.graphhopper.Leg leg) {
        LegGeometry legGeometry = new LegGeometry();
        String points = "POINTS";
        if (isPublicTransit(leg)) {
            for (Stop eachStop : leg.stops) {
                // Each coordinate list holds longitude at index 0 and latitude at index 1, written
                // in that order to match the Trip-based format.
                points += String.valueOf(eachStop.geometry.getCoordinates().get(0)) + " " + String.valueOf(eachStop.geometry.getCoordinates().get(1)) + ";";
            }
        } else {
            for (List c : leg.geometry.getCoordinates()) {
                points += c.get(0) + " " + c.get(1) + ";";
            }
        }

        legGeometry.setPoints(points);
        // As in buildLegGeometry, the length counts geometry vertices, not stops.
        legGeometry.setLength(leg.geometry.getCoordinates().size());
        return legGeometry;
    }

    private static List<LatLng> parsePoints(String encoded) {
        List<LatLng> decoded = new ArrayList<>();
        // String.split drops trailing empty strings, so the final ";" produces no extra entry.
        for (String eachPoint : encoded.split(";")) {
            try {
                final String[] latlon = eachPoint.split(" ");
                // Each entry is "lon lat", so the two values are swapped into LatLng(lat, lon):
                // "8.36 46.95" becomes LatLng(46.95, 8.36).
                LatLng p = new LatLng(Double.parseDouble(latlon[1]), Double.parseDouble(latlon[0]));
                decoded.add(p);
            } catch (Exception e) {
                // points that can't be parsed are skipped
                new StringBuilder("decodePoints: Could not decode: ").append(eachPoint).append(" ").append(e);
            }
        }

        return decoded;
    }

    /**
     * Same mapping as toLegs for the app's graphhopper legs, except times are ISO text parsed by
     * parseTimestamp and coordinates are untyped lists.
     */
    private static List<Leg> toGraphLegs(List<com.cyrotia.audioguide.data.transport.graphhopper.Leg> gvhLegs) {
        List<Leg> legs = new ArrayList<>();

        for (com.cyrotia.audioguide.data.transport.graphhopper.Leg gvhLeg : gvhLegs) {
            Leg leg = new Leg();
            leg.setStartTime(parseTimestamp(gvhLeg.getDepartureTime()));
            leg.setEndTime(parseTimestamp(gvhLeg.getArrivalTime()));
            leg.setDistance(gvhLeg.getDistance());
            leg.setMode(getModeName(gvhLeg));

            if (isPublicTransit(gvhLeg)) {
                String route = gvhLeg.getTripHeadsign();
                int index = route.indexOf(" ");
                // Like toLegs, this needs a space in the trip headsign; the part before the first
                // space becomes the route.
                leg.setRoute(route.substring(0, index));
                leg.setHeadsign(route.substring(index + 1));
            }

            From from = new From();

            if (gvhLeg.geometry != null && gvhLeg.geometry.getCoordinates().size() > 0) {
                // Coordinates are [lon, lat] lists, so index 1 gives latitude; the casts expect
                // Double elements.
                from.setLat((Double) ((List) gvhLeg.geometry.getCoordinates().get(0)).get(1));
                from.setLon((Double) ((List) gvhLeg.geometry.getCoordinates().get(0)).get(0));
            }
            from.setStopSequence(0L);
            if (isPublicTransit(gvhLeg)) {
                List<Stop> stops = gvhLeg.stops;
                if (!stops.isEmpty()) {
                    from.setName(stops.get(0).getStopName());
                }
            }
            leg.setFrom(from);

            To to = new To();
            if (gvhLeg.geometry != null && gvhLeg.geometry.getCoordinates().size() > 0) {
                to.setLat((Double) ((List) gvhLeg.geometry.getCoordinates().get(gvhLeg.geometry.getCoordinates().size()-1)).get(1));
                to.setLon((Double) ((List) gvhLeg.geometry.getCoordinates().get(gvhLeg.geometry.getCoordinates().size()-1)).get(0));
            }
            if (isPublicTransit(gvhLeg)) {
                List<Stop> stops = gvhLeg.stops;
                // An empty stop list leaves the destination unnamed and sets its stop index to -1.
                to.setStopSequence(stops.size() - 1);
                if (!stops.isEmpty()) {
                    to.setName(stops.get(stops.size() - 1).getStopName());
                }
            }
            leg.setTo(to);

            // Each timestamp is parsed again rather than reusing the start and end times set
            // above; the result is whole seconds.
            leg.setDuration(TimeUnit.MILLISECONDS.toSeconds(parseTimestamp(gvhLeg.getArrivalTime()) - parseTimestamp(gvhLeg.getDepartureTime())));

            leg.setLegGeometry(buildGraphLegGeometry(gvhLeg));
            legs.add(leg);
        }

        return legs;
    }

    /**
     * Reads only the text before the first '.', with pattern yyyy-MM-dd'T'HH:mm:ss, as UTC.
     * Fractional seconds and any offset after the dot are dropped, so a time written with +02:00
     * comes out two hours late.
     */
    private static long parseTimestamp(String time) {
        long result = 0L;
        try {
            // A string with no '.' makes indexOf return -1 and substring throw; that case, a null
            // string, or a bad format all return 0.
            LocalDateTime ld = LocalDateTime.parse(time.substring(0, time.indexOf(".")), DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
            ZonedDateTime utcZdt = ld.atZone(ZoneId.of("UTC"));
            result = utcZdt.toInstant().toEpochMilli();
        } catch (Exception e) {
            // unparseable times yield 0
        }

        return result;
    }
}
