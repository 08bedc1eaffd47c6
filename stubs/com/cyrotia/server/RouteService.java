/* Stand-in for the app's servers (the "*.example" hosts), served on loopback: see the class comment below. */
package com.cyrotia.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's routing services: ".../rest/datapub/calculateRoute" and the transit
 * router's "/route?point=..&point=..". Both walk the straight segment between the points, at
 * 5 km/h.
 */
final class RouteService {

    private static final double WALK_METRES_PER_SECOND = 5000 / 3600.0;

    private final StandInServer server;

    RouteService(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.on("POST", "/rest/datapub/calculateRoute", this::calculateRoute);
        server.on("GET", "/route", this::transitRoute);
    }

    /** {destinationId, startPoint{lat,lng}, endPoint{lat,lng}} → {time, distance, wayPoints}. */
    private void calculateRoute(StandInServer.Call call) throws IOException {
        JsonObject request = call.object();
        JsonObject start = request.getAsJsonObject("startPoint");
        JsonObject end = request.getAsJsonObject("endPoint");
        double[] a = {start.get("lat").getAsDouble(), start.get("lng").getAsDouble()};
        double[] b = {end.get("lat").getAsDouble(), end.get("lng").getAsDouble()};
        double distance = distance(a, b);
        List<Map<String, Double>> wayPoints = new ArrayList<>();
        for (double[] p : new double[][]{a, b}) {
            Map<String, Double> point = new LinkedHashMap<>();
            point.put("lat", p[0]);
            point.put("lng", p[1]);
            wayPoints.add(point);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("time", (int) Math.round(distance / WALK_METRES_PER_SECOND * 1000));
        reply.put("distance", distance);
        reply.put("wayPoints", wayPoints);
        call.reply(200, reply);
    }

    /** GraphHopper's reply: one path of one walk leg from the first point to the last. */
    private void transitRoute(StandInServer.Call call) throws IOException {
        List<double[]> points = new ArrayList<>();
        String departure = null;
        for (String pair : call.query() == null ? new String[0] : call.query().split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq);
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (key.equals("point")) {
                String[] ll = value.split(",");
                points.add(new double[]{Double.parseDouble(ll[0]), Double.parseDouble(ll[1])});
            } else if (key.equals("pt.earliest_departure_time")) {
                departure = value;
            }
        }
        if (points.size() < 2) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("code", "400");
            error.put("message", "two points are needed");
            call.reply(400, error);
            return;
        }
        double[] a = points.get(0);
        double[] b = points.get(points.size() - 1);
        double distance = distance(a, b);
        Instant from = departure == null ? Instant.now() : Instant.parse(departure);
        Instant to = from.plusMillis(Math.round(distance / WALK_METRES_PER_SECOND * 1000));

        Map<String, Object> geometry = new LinkedHashMap<>();
        geometry.put("type", "LineString");
        geometry.put("coordinates", Arrays.asList(Arrays.asList(a[1], a[0]), Arrays.asList(b[1], b[0])));
        Map<String, Object> leg = new LinkedHashMap<>();
        leg.put("type", "walk");
        leg.put("departure_time", from.toString());
        leg.put("arrival_time", to.toString());
        leg.put("distance", distance);
        leg.put("geometry", geometry);
        Map<String, Object> path = new LinkedHashMap<>();
        path.put("distance", distance);
        path.put("time", to.toEpochMilli() - from.toEpochMilli());
        path.put("legs", Arrays.asList(leg));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("paths", Arrays.asList(path));
        call.reply(200, reply);
    }

    /** Great-circle distance in metres between two {lat, lng} points. */
    static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
