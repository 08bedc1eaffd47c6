package com.cyrotia.audioguide.data.graphhopper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.ServedCity;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.server.StandInServer;
import com.graphhopper.GraphHopperConfig;
import com.graphhopper.gtfs.GraphHopperGtfs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Offline, the destination's routing graph is loaded from its folder and a walking route between
 * two points of a small footway is calculated on it; online without a graph, the route service
 * calculates it.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphHopperHelperTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void aWalkingRouteIsCalculatedOnTheLoadedGraph() throws Exception {
        AppPreferences.getInstance().setDestinationId("c2");
        importGraph(ResourceProvider.getLocalGraphHopperPath("c2"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        GraphHopperHelper helper = GraphHopperHelper.getInstance();
        AtomicBoolean loaded = new AtomicBoolean();
        helper.loadGraphStorage(() -> loaded.set(true), null);
        waitFor(loaded::get);
        assertNotNull(helper.getCurrentHopper());

        List<LatLng> route = new ArrayList<>();
        double[] distanceAndTime = new double[2];
        AtomicBoolean calculated = new AtomicBoolean();
        helper.calcPath(46.950, 8.360, 46.953, 8.363, new GraphHoperEventListener() {
            @Override
            public void onPathCalculated(ArrayList<LatLng> points, double distance, long time) {
                route.addAll(points);
                distanceAndTime[0] = distance;
                distanceAndTime[1] = time;
                calculated.set(true);
            }

            @Override
            public void onDataLoadingFinished() {
            }
        });
        waitFor(calculated::get);

        assertTrue(route.size() >= 2);
        assertEquals(46.950, route.get(0).getLat(), 1e-4);
        assertEquals(8.363, route.get(route.size() - 1).getLng(), 1e-4);
        // along the way 1-2-3-4: about 400 m on foot
        assertTrue(String.valueOf(distanceAndTime[0]), distanceAndTime[0] > 350 && distanceAndTime[0] < 450);
        assertTrue(distanceAndTime[1] > 0);
    }

    @Test
    public void withoutAGraphTheRouteServiceCalculatesTheRoute() throws Exception {
        StandInServer server = ServedCity.serve(data.newFolder("server"));
        try {
            ServedCity.load();

            List<LatLng> route = new ArrayList<>();
            double[] distance = new double[1];
            AtomicBoolean calculated = new AtomicBoolean();
            GraphHopperHelper.getInstance().calcPath(46.950, 8.360, 46.953, 8.363, new GraphHoperEventListener() {
                @Override
                public void onPathCalculated(ArrayList<LatLng> points, double d, long time) {
                    route.addAll(points);
                    distance[0] = d;
                    calculated.set(true);
                }

                @Override
                public void onDataLoadingFinished() {
                }
            });
            waitFor(calculated::get);

            assertEquals(2, route.size());
            assertEquals(46.953, route.get(1).getLat(), 1e-9);
            assertEquals(8.363, route.get(1).getLng(), 1e-9);
            assertTrue(String.valueOf(distance[0]), distance[0] > 350 && distance[0] < 450);
        } finally {
            server.stop();
        }
    }

    /** Imports a footway of four nodes and a one-trip transit feed into the graph folder. */
    private void importGraph(String location) throws Exception {
        File osm = data.newFile("tiny.osm");
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<osm version=\"0.6\">\n");
        for (int i = 1; i <= 4; i++) {
            xml.append(" <node id=\"").append(i).append("\" lat=\"46.95").append(i - 1).append("\" lon=\"8.36").append(i - 1).append("\" version=\"1\"/>\n");
        }
        xml.append(" <way id=\"10\" version=\"1\"><nd ref=\"1\"/><nd ref=\"2\"/><nd ref=\"3\"/><nd ref=\"4\"/><tag k=\"highway\" v=\"footway\"/></way>\n</osm>\n");
        Files.write(osm.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));

        File feed = data.newFile("feed.zip");
        String[][] files = {
                {"agency.txt", "agency_id,agency_name,agency_url,agency_timezone\nA,Agency,http://agency.example,UTC\n"},
                {"calendar.txt", "service_id,monday,tuesday,wednesday,thursday,friday,saturday,sunday,start_date,end_date\nC1,1,1,1,1,1,1,1,20200101,20301231\n"},
                {"routes.txt", "route_id,agency_id,route_short_name,route_long_name,route_type\nR1,A,1,Line,3\n"},
                {"stops.txt", "stop_id,stop_name,stop_lat,stop_lon\nS1,One,46.950,8.360\nS2,Two,46.953,8.363\n"},
                {"trips.txt", "route_id,service_id,trip_id\nR1,C1,T1\n"},
                {"stop_times.txt", "trip_id,arrival_time,departure_time,stop_id,stop_sequence\nT1,08:00:00,08:00:00,S1,1\nT1,08:10:00,08:10:00,S2,2\n"}};
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(feed))) {
            for (String[] f : files) {
                zip.putNextEntry(new ZipEntry(f[0]));
                zip.write(f[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }

        GraphHopperConfig config = new GraphHopperConfig();
        config.putObject("graph.flag_encoders", "foot");
        config.putObject("graph.location", location);
        config.putObject("datareader.file", osm.getPath());
        config.putObject("gtfs.file", feed.getPath());
        config.putObject("import.osm.ignored_highways", "");
        GraphHopperGtfs gtfs = new GraphHopperGtfs(config);
        gtfs.init(config);
        gtfs.importOrLoad();
        gtfs.close();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
