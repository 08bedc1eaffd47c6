package com.cyrotia.audioguide.data;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.ui.activities.LinkHandlerActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadMultiCityActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;
import com.cyrotia.server.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The city "Stans" (c1) served by the stand-in as city_c1_en, version 5, and loaded the way the
 * city list loads a chosen city. Its three POIs lie along the route "Old town" (route 1), each a
 * sight with a 40 m area that plays when entered: the text-only "Chapel" (p1), the "Tower" (p2)
 * with one photo, also tagged a view, and the "Bridge" (p3) with three. The link node "Sights" (n2) opens the POI
 * grid of the sights on the map; the map info has the default overzoom 14 and one route-finding
 * area around the city.
 */
public final class ServedCity {

    /** Where the POIs p1, p2 and p3 stand, about 550 m apart from north to south. */
    public static final double[][] AT = {{46.9600, 8.3650}, {46.9550, 8.3650}, {46.9500, 8.3650}};

    /** Serves the city; more rows (objid, json, ...) are added to its database, or replace the row of the same objid. */
    public static StandInServer serve(File root, String... more) throws Exception {
        StringBuilder route = new StringBuilder("{\"name\":\"Old town\",\"photo\":[\"oldtown-mobile.jpg\"],\"waypoints\":[");
        for (int i = 0; i < 3; i++) {
            route.append(i == 0 ? "" : ",").append("{\"lat\":").append(AT[i][0]).append(",\"lng\":").append(AT[i][1])
                    .append(",\"pois\":[\"p").append(i + 1).append("\"]}");
        }
        String[] base = {
                "info-c1", "{\"name\":\"Stans\",\"languages\":[\"en\"]}",
                "node-c1", "{\"type\":\"LIST\",\"name\":\"Stans\",\"childNodeIds\":[\"n2\"]}",
                "node-n2", "{\"type\":\"LINK\",\"name\":\"Sights\",\"parentId\":\"c1\",\"link\":{\"activity\":\"POI_GRID\","
                        + "\"filters\":[\":s:sight\"],\"params\":{\"poiGridDisplay\":\"MAP\"}}}",
                "node-t1", "{\"type\":\"LIST\",\"name\":\"Sights\"}",
                "node-t2", "{\"type\":\"LIST\",\"name\":\"Views\"}",
                "node-n3", "{\"type\":\"LIST\",\"name\":\"Map\",\"key\":\"s\"}",
                "mapinfo", "{\"defaultOverzoom\":14,\"centerLat\":46.955,\"centerLng\":8.365,\"radius\":5,"
                        + "\"north\":46.99,\"south\":46.92,\"east\":8.40,\"west\":8.33,"
                        + "\"routeFindingAreas\":{\"c1a_10-gh\":{\"north\":46.99,\"south\":46.92,\"east\":8.40,\"west\":8.33}}}",
                "filterPoiCache", "{\"poiTagIndex\":{\"childTags\":{\"s\":{\"poiIds\":[\"p1\",\"p2\",\"p3\"],"
                        + "\"childTags\":{\"sight\":{\"dictionaryNodeId\":\"t1\",\"poiIds\":[\"p1\",\"p2\",\"p3\"]},"
                        + "\"view\":{\"dictionaryNodeId\":\"t2\",\"poiIds\":[\"p2\"]}}}}}}",
                "poi-p1", poi("Chapel", 0, "\"body\":\"Built in 1482.\","),
                "poi-p2", poi("Tower", 1, photos(1)).replace("\":s:sight\"", "\":s:sight\",\":s:view\""),
                "poi-p3", poi("Bridge", 2, photos(3)),
                "simpleroute-1", route.append("]}").toString()};
        Map<String, String> rows = new LinkedHashMap<>();
        for (String[] r : new String[][]{base, more}) {
            for (int i = 0; i + 1 < r.length; i += 2) rows.put(r[i], r[i + 1]);
        }
        List<String> all = new ArrayList<>();
        rows.forEach((objid, json) -> { all.add(objid); all.add(json); });
        ServedLiteDb.write(root, "city/1/c1", "city_c1_en", all.toArray(new String[0]));
        return StandInServer.start(root);
    }

    /**
     * Chooses the city as the city list does and waits until its database is loaded; the entry
     * screen that the load opens next is left unopened.
     */
    public static void load() throws Exception {
        AppPreferences.getInstance().setCurrentLanguage("en");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageLoadMultiCityActivity.class)
                .putExtra("cityId", "c1");
        shadowOf(Robolectric.buildActivity(HotelInfoStartPageLoadMultiCityActivity.class, intent).setup().get()).getNextStartedActivity();
        for (int i = 0; i < 100 && AppData.getInstance().getNodeById("c1") == null; i++) {
            Thread.sleep(100);
        }
    }

    /** Opens the node as a tap on it does and returns the screen that it starts. */
    public static Intent open(String nodeId) {
        LinkHandlerActivity host = Robolectric.buildActivity(LinkHandlerActivity.class).create().get();
        host.openNode(AppData.getInstance().getNodeById(nodeId));
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Serves the city with its partner "Seehof" (h1), whose database holds its root node and the given rows, and
     * the partner "Lindenhof" (h2), whose pool switches it to its second condition when open.
     */
    public static StandInServer servePartner(File root, String... rows) throws Exception {
        String[] all = new String[rows.length + 2];
        all[0] = "info";
        all[1] = "{\"name\":\"Seehof\",\"destinationId\":\"c1\"}";
        System.arraycopy(rows, 0, all, 2, rows.length);
        ServedLiteDb.write(root, "hotel/1/h1", "hotel_h1_en", all);
        ServedLiteDb.write(root, "hotel/1/h2", "hotel_h2_en", "info", "{\"name\":\"Lindenhof\",\"destinationId\":\"c1\","
                + "\"showSecondCondition\":\"pool_open\"}", "node-h2", "{\"type\":\"LIST\",\"name\":\"Lindenhof\",\"ownerType\":\"HTL\"}");
        String partner = "{\"hotelId\":\"h1\",\"hotelName\":\"Seehof\",\"hotelLanguage\":\"en\","
                + "\"hotelDestinationId\":\"c1\",\"destinationId\":\"c1\",\"destinationName\":\"Stans\",\"destinationLanguage\":\"en\"}";
        ServedLiteDb.file(root, "partners.json", "[" + partner + "," + partner.replace("h1", "h2").replace("Seehof", "Lindenhof") + "]");
        return serve(root);
    }

    /**
     * Opens the partner's web link: the app registers the device, validates the partner and loads
     * its content; waits until the load is done and the given node of it is there.
     */
    public static void loadPartner(String nodeId) throws Exception {
        loadPartner("h1", nodeId);
    }

    /** Opens the web link of the given partner, as {@link #loadPartner(String)} does. */
    public static void loadPartner(String partnerId, String nodeId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        AppPreferences.getInstance().setCurrentLanguage("en");
        Robolectric.buildActivity(HotelInfoStartPageLoadPartnerActivity.class, new Intent(app, HotelInfoStartPageLoadPartnerActivity.class)
                .putExtra("destinationIdFromWebLink", "c1").putExtra("partnerIdFromWebLink", partnerId)).setup();
        for (int i = 0; i < 100 && (AppData.getInstance().getNodeById(nodeId) == null || !AppData.getInstance().getWasContainerUpdated()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String poi(String title, int at, String more) {
        return "{\"title\":\"" + title + "\"," + more + "\"lat\":" + AT[at][0] + ",\"lng\":" + AT[at][1]
                + ",\"viewType\":\"standard\",\"showOnMap\":true,\"autoPlay\":true,\"area\":[40.0],\"tagKeys\":[\":s:sight\"]}";
    }

    /** Each photo in its mobile, thumb and tablet size. */
    private static String photos(int count) {
        StringBuilder images = new StringBuilder("\"images\":[");
        for (int i = 1; i <= count; i++) {
            images.append(i == 1 ? "" : ",").append("\"photo").append(i).append("-mobile.jpg\",\"photo").append(i)
                    .append("-thumb.jpg\",\"photo").append(i).append("-tablet.jpg\"");
        }
        return images.append("],\"mainImages\":[\"photo1-mobile.jpg\"],").toString();
    }
}
