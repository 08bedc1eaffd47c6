/*
 * Routes between two coordinates for the current destination, either with a locally loaded
 * GraphHopper public-transit graph or, when none is loaded and the network is up, through a server
 * request. loadGraphStorage loads the graph on a background task and stores the graph and its
 * router in maps keyed by the current destination id, and calcPath, isReady and
 * getGraphHopperResponse read those maps with the same key. calcPath routes on a background task
 * and hands the chosen path's points, distance and time to a listener, while
 * calculateTransportGraph routes on the calling thread and turns every path into an itinerary. One
 * shared instance is reached through getInstance.
 */
package com.cyrotia.audioguide.data.graphhopper;

import android.graphics.Path;
import android.os.AsyncTask;

import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopperConfig;
import com.graphhopper.ResponsePath;
import com.graphhopper.Trip;
import com.graphhopper.gtfs.GraphHopperGtfs;
import com.graphhopper.gtfs.PtRouter;
import com.graphhopper.gtfs.PtRouterImpl;
import com.graphhopper.gtfs.Request;
import com.graphhopper.util.Constants;
import com.graphhopper.util.PointList;
import com.graphhopper.util.StopWatch;
import com.graphhopper.util.TranslationMap;
import com.graphhopper.util.shapes.GHPoint;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.transport.Itinerary;
import com.cyrotia.audioguide.data.transport.Plan;
import com.cyrotia.audioguide.data.transport.TransportGraph;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.ui.components.TransportLegUtils;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

/**
 * Wraps graphhopper operations
 * <p/>
 */
public class GraphHopperHelper {

    private static final String TAG = "GraphHopperHelper";

    private File mapsFolder;
    /**
     * Loaded graphs and their routers, keyed by destination id; both are filled together on
     * loadGraphStorage's background task and read from other threads, hence the concurrent maps.
     */
    private ConcurrentMap<String, GraphHopperGtfs> hoppers = new ConcurrentHashMap<>();
    private ConcurrentMap<String, PtRouter> routers = new ConcurrentHashMap<>();
    /**
     * Per-id flag, set true when a load starts and false when it finishes, fails, or is skipped
     * because routing is already possible.
     */
    private ConcurrentMap<String, Boolean> preparesInProgress = new ConcurrentHashMap<>();
    /**
     * Long-lived listener: it gets load-finished events, path results when calcPath is given no
     * listener of its own, and every failed calculation as a null result.
     */
    private GraphHoperEventListener graphHopperEventListener;

    public static final GraphHopperHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Class initialization of the holder creates the single instance once, on the first
     * getInstance call.
     */
    static class LazyHolder {
        private static final GraphHopperHelper INSTANCE = new GraphHopperHelper();

        private LazyHolder() {
        }
    }

    /**
     * Copies the path's points into LatLng objects in the same order.
     */
    private ArrayList<LatLng> createLatLngList(ResponsePath resp) {
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        PointList nodes = resp.getPoints();
        for (int i = 0; i < nodes.getSize(); i++) {
            points.add(new LatLng(nodes.getLatitude(i), nodes.getLongitude(i)));
        }
        return points;
    }

    private void log(String str) {

    }

    private void log(String str, Throwable t) {

    }

    private void logUser(String str) {
        log(str);
    }

    public void calcPath(double fromLat, double fromLon, double toLat, double toLon) {
        calcPath(fromLat, fromLon, toLat, toLon, null);
    }

    /**
     * Submit to GraphHopper via asynchronous query.
     */
    public void calcPath(final double fromLat, final double fromLon, final double toLat, final double toLon, GraphHoperEventListener graphHoperEventListener) {
        log("calculating path ...");

        // Routing runs off the UI thread, and its result is delivered in onPostExecute.
        new AsyncTask<Void, Void, ResponsePath>() {
            // Seconds spent in local routing; stays 0 when the server computes the route.
            float time;

            @Override
            protected ResponsePath doInBackground(Void... v) {
                try {

                    // Server routing is used only when no local graph is loaded and the network is
                    // available; with neither, control falls through to local routing, which then
                    // finds no router and yields null.
                    if (hoppers.get(AppPreferences.getInstance().getDestinationId()) == null) {
                        DeviceUtils.getInstance();
                        if (DeviceUtils.isNetworkAvailable()) {
                            // no local graph loaded: let the server calculate the route
                            Map<String, Object> requestParams = new HashMap<>();
                            requestParams.put("destinationId", getSubdestinationIdByUserPosition());
                            Map<String, Object> startPoint = new HashMap<>();
                            startPoint.put("lat", fromLat);
                            startPoint.put("lng", fromLon);
                            requestParams.put("startPoint", startPoint);
                            Map<String, Object> endPoint = new HashMap<>();
                            endPoint.put("lat", toLat);
                            endPoint.put("lng", toLon);
                            requestParams.put("endPoint", endPoint);

                            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                            Map<String, Object> response = HttpRequestHelper.sendPostRequest("https://guide-service.example/rest/datapub/calculateRoute", requestParams).getBody();

                            // The response must carry time as an Integer, distance as a Double and
                            // wayPoints as a list of lat/lng maps; a missing key or another type
                            // throws, and the catch below turns that into a null result.
                            int timeInMillis = (Integer) response.get("time");
                            double distance = (Double) response.get("distance");

                            ArrayList<Map> wayPointsArr = (ArrayList<Map>) response.get("wayPoints");
                            // Builds a 2D point list sized to the waypoint count and wraps it,
                            // with time and distance, in a ResponsePath so both branches return
                            // the same type.
                            PointList points = new PointList(wayPointsArr.size(), false);
                            for (Map o : wayPointsArr) {
                                double latitude = (Double) o.get("lat");
                                double longitude = (Double) o.get("lng");
                                points.add(new GHPoint(latitude, longitude));
                            }

                            ResponsePath rp = new ResponsePath();
                            rp.setTime(timeInMillis);
                            rp.setDistance(distance);
                            rp.setPoints(points);
                            return rp;
                        }
                    }

                    StopWatch sw = new StopWatch().start();
                    // Departs now in the device time zone, not arrive-by, with English instructions.
                    GHResponse resp = getGraphHopperResponse(fromLat, fromLon, toLat, toLon, ZonedDateTime.of(LocalDateTime.now(), ZoneId.systemDefault()), 2, false, "en");
                    // Null means no router is loaded or, after the retry in
                    // getGraphHopperResponse, no single-leg path was found; the 2 passed above
                    // reaches getModeMask as maxWalkDistancePerLeg.
                    if (resp == null)
                        return null;
                    time = sw.stop().getSeconds();

                    if (resp.getAll().isEmpty()) return null;

                    // Prefers the first path made of exactly one leg; only if none has one leg is
                    // the response's best path returned.
                    for (ResponsePath responsePath : resp.getAll()) {
                        if (responsePath.getLegs().size() == 1) {
                            return responsePath;
                        }
                    }
                    return resp.getBest();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ResponsePath resp) {
                // A failed calculation goes only to the long-lived listener, as no points with
                // distance and time 0; the per-call listener is not called.
                if (resp == null) {
                    if (GraphHopperHelper.this.graphHopperEventListener != null) {
                        GraphHopperHelper.this.graphHopperEventListener.onPathCalculated(null, 0, 0);
                    }
                    return;
                }
                log("from:" + fromLat + "," + fromLon + " to:" + toLat + ","
                        + toLon + " found path with distance:" + resp.getDistance() / 1000.0
                        + ", nodes:" + resp.getPoints().getSize() + ", time:" + time + " " + resp.getDebugInfo());
                logUser("the route is " + (int) (resp.getDistance() / 100) / 10f
                        + "km long, time:" + resp.getTime() / 60000f + "min, debug:" + time);

                // A per-call listener takes precedence, and the long-lived one is used only when
                // none was passed, so at most one of them receives the path.
                if (graphHoperEventListener != null) {
                    graphHoperEventListener.onPathCalculated(createLatLngList(resp), resp.getDistance(), resp.getTime());
                } else if (GraphHopperHelper.this.graphHopperEventListener != null) {
                    GraphHopperHelper.this.graphHopperEventListener.onPathCalculated(createLatLngList(resp), resp.getDistance(), resp.getTime());
                }

                if (resp.hasErrors())
                    logUser("Errors:" + resp.getErrors());
            }
        }.execute();
    }

    public void calcPath(LatLng startPoint, LatLng endPoint) {
        calcPath(startPoint.getLat(), startPoint.getLng(), endPoint.getLat(), endPoint.getLng());
    }

    /**
     * Routes synchronously on the calling thread and turns each remaining path into an itinerary;
     * returns null when no router is loaded or no acceptable path is found.
     */
    public TransportGraph calculateTransportGraph(double fromLat, double fromLon, double toLat, double toLon, ZonedDateTime departureDateTime, int maxWalkDistancePerLeg,
                                                  boolean arriveBy, String
                                                          language) {
        GHResponse resp = getGraphHopperResponse(fromLat, fromLon, toLat, toLon, departureDateTime, maxWalkDistancePerLeg, arriveBy, language);
        if (resp == null)
            return null;

        TransportGraph transportGraph = new TransportGraph();
        Plan plan = new Plan();

        List<ResponsePath> paths = resp.getAll();
        List<Itinerary> itineraries = new ArrayList<>();
        for (ResponsePath path : paths) {
            Itinerary itinerary = new Itinerary();

            // A path with no legs keeps the itinerary's default start and end times, and its
            // duration is computed from those.
            if (!path.getLegs().isEmpty()) {
                itinerary.setStartTime(path.getLegs().get(0).getDepartureTime().getTime());
                itinerary.setEndTime(path.getLegs().get(path.getLegs().size() - 1).getArrivalTime().getTime());
            }
            // Leg times are in milliseconds; for example, a departure at 1000000 and an arrival at
            // 1900000 give a duration of 900 seconds.
            itinerary.setDuration(TimeUnit.MILLISECONDS.toSeconds(itinerary.getEndTime() - itinerary.getStartTime()));
            itinerary.setLegs(TransportLegUtils.toLegs(path.getLegs()));
            itineraries.add(itinerary);
        }

        plan.setItineraries(itineraries);
        transportGraph.setPlan(plan);

        return transportGraph;
    }

    /**
     * Builds a public-transit request for the current destination's router, departing at the given
     * instant, drops unwanted paths, and falls back to a second request when no path is left.
     */
    private GHResponse getGraphHopperResponse(double fromLat, double fromLon, double toLat, double toLon, ZonedDateTime departureDateTime,
                                              int maxWalkDistancePerLeg, boolean arriveBy, String language) {
        PtRouter router = routers.get(AppPreferences.getInstance().getDestinationId());

        // No graph has been loaded for the current destination.
        if (router == null)
            return null;

        Request request = new Request(fromLat, fromLon, toLat, toLon);
        request.setEarliestDepartureTime(departureDateTime.toInstant());
        request.setProfileQuery(true);

        request.setIgnoreTransfers(Boolean.FALSE);

        // getModeMask turns maxWalkDistancePerLeg into the mask of blocked route types.
        request.setBlockedRouteTypes(TransportLegUtils.getModeMask(maxWalkDistancePerLeg));
        GHResponse response = router.route(request);

        // Removes, through the iterator, every path that is a single walk leg and every path with
        // a leg whose mode the app's transport flags do not allow; the emptiness check below then
        // sees only the kept paths.
        Iterator<ResponsePath> iterator = response.getAll().iterator();
        while (iterator.hasNext()) {
            ResponsePath next = iterator.next();
            if (next.getLegs().size() == 1 && "walk".equals(next.getLegs().get(0).type)) {
                iterator.remove();
                continue;
            }

            for (Trip.Leg legEntry : next.getLegs()) {
                String type = TransportLegUtils.getModeName(legEntry);
                if (!TransportLegUtils.isModeAllowed(AppData.getInstance().getTransportFlags(), type)) {
                    iterator.remove();
                    // One disallowed leg is enough to drop the path; without the break, a second
                    // disallowed leg would call remove twice on the same element and throw
                    // IllegalStateException.
                    break;
                }
            }
        }

        if (response.getAll().isEmpty()) {
            // retry with all route types blocked and accept only a single-leg path
            request.setBlockedRouteTypes(255);
            GHResponse responseWithoutTransfers = router.route(request);
            // The retry response is returned whole, without the walk and mode filtering, as soon
            // as any path in it has exactly one leg, and calcPath then picks that path; if none
            // has one leg, null is returned.
            for (ResponsePath p : responseWithoutTransfers.getAll()) {
                if (p.getLegs().size() == 1) {
                    return responseWithoutTransfers;
                }
            }
            return null;
        }
        return response;
    }

    public GraphHopperGtfs getCurrentHopper() {
        return hoppers.get(AppPreferences.getInstance().getDestinationId());
    }

    /**
     * Finds the route-finding area whose bounds contain the user's distance location and returns
     * its key up to "_10-gh", so "city_10-gh" gives "city". With no location or no matching area,
     * the first key is used; an empty area map, or a key without that marker, makes this throw.
     */
    public String getSubdestinationIdByUserPosition() {

        for (String s : AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().keySet()) {
            BoundingBox boundingBox = AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().get(s);

            // Wraps the model box in the map-package BoundingBox, which supplies the contains
            // test.
            com.cyrotia.audioguide.data.map.BoundingBox bounds = new com.cyrotia.audioguide.data.map.BoundingBox(boundingBox);

            if (AppData.getInstance().getDistanceLocation() != null && bounds.contains(AppData.getInstance().getDistanceLocation())) {
                return s.substring(0, s.indexOf("_10-gh"));
            }
        }

        String next = (String) AppData.getInstance().getContainer().mapArea.getRouteFindingAreas().keySet().toArray()[0];
        return next.substring(0, next.indexOf("_10-gh"));
    }

    /**
     * Routing is possible when a local graph is loaded for the current destination or, without
     * one, when the network allows server routing.
     */
    public boolean isReady() {
        if (hoppers.get(AppPreferences.getInstance().getDestinationId()) != null) return true;

        DeviceUtils.getInstance();
        if (DeviceUtils.isNetworkAvailable()) return true;
        return false;
    }

    /**
     * A null id means the current destination; the id chooses the folder the graph is read from.
     */
    public void loadGraphStorage(final GraphHoperDataLoadedListener listener, String internalSubdestinationId) {
        if (internalSubdestinationId == null) {
            internalSubdestinationId = AppPreferences.getInstance().getDestinationId();
        }

        final String localCityId = internalSubdestinationId;
        final String ghPath = ResourceProvider.getLocalGraphHopperPath(localCityId);

        // When routing is already possible, including by network alone, no graph is loaded and
        // both listeners are told at once that loading finished.
        if (isReady()) {
            preparesInProgress.put(localCityId, false);
            if (this.graphHopperEventListener != null)
                graphHopperEventListener.onDataLoadingFinished();

            if (listener != null) {
                listener.onDataLoaded();
            }
            return;
        }

        preparesInProgress.put(localCityId, true);

        DeviceUtils.getInstance();
        // The external maps folder is created if it is absent; the graph itself is read from
        // ghPath.
        String locStr = DeviceUtils.getExternalPath();
        mapsFolder = new File(locStr);

        if (!mapsFolder.exists())
            mapsFolder.mkdirs();

        logUser("loading graph (" + Constants.VERSION + ") ... ");

        new GHAsyncTask<Void, Void, Path>() {
            @Override
            protected Path saveDoInBackground(Void... params) {
                try {
                    GraphHopperConfig ghConfig = new GraphHopperConfig();
                    // Foot encoder and memory-mapped storage, with the graph located at ghPath.
                    ghConfig.putObject("graph.flag_encoders", "foot");
                    ghConfig.putObject("graph.location", ghPath);
                    ghConfig.putObject("graph.dataaccess", "MMAP");

                    File folder = new File(ghPath);
                    if (!folder.exists())
                        folder.mkdirs();

                    GraphHopperGtfs gtfs = new GraphHopperGtfs(ghConfig);
                    gtfs.init(ghConfig);
                    gtfs.load(ghPath);

                    TranslationMap translationMap = new TranslationMap().doImport();

                    // The router is built without a realtime feed, from the graph's location index
                    // and GTFS storage.
                    PtRouter router = PtRouterImpl.createFactory(translationMap, gtfs, gtfs.getLocationIndex(), gtfs.getGtfsStorage()).createWithoutRealtimeFeed();

                    log("found graph " + gtfs.getGraphHopperStorage().toString() + ", nodes:" + gtfs.getGraphHopperStorage().getNodes());

                    // Stored under the current destination id rather than localCityId; every
                    // lookup in this class reads that same key.
                    hoppers.put(AppPreferences.getInstance().getDestinationId(), gtfs);
                    routers.put(AppPreferences.getInstance().getDestinationId(), router);

                } catch (Exception e) {
                    // A failed load leaves both maps without an entry, so isReady and routing go
                    // on reporting that no local graph is loaded.
                    e.printStackTrace();
                    preparesInProgress.put(localCityId, false);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Path o) {
                if (hasError())
                    logUser("An error happened while creating graph:" + getErrorMessage());
                else
                    logUser("Finished loading graph. Long press to define where to start and end the route.");

                // Runs after success and failure alike: the flag is cleared and both listeners are
                // told loading finished, whether or not a graph was stored.
                preparesInProgress.put(localCityId, false);
                if (GraphHopperHelper.this.graphHopperEventListener != null)
                    graphHopperEventListener.onDataLoadingFinished();
                if (listener != null)
                    listener.onDataLoaded();
            }
        }.execute();
    }

    /**
     * A listener set after routing is already possible gets onDataLoadingFinished right away,
     * instead of only on the next load.
     */
    public void setGraphHopperEventListener(GraphHoperEventListener graphHopperEventListener) {
        this.graphHopperEventListener = graphHopperEventListener;
        if (graphHopperEventListener != null && isReady())
            graphHopperEventListener.onDataLoadingFinished();
    }
}
