package com.cyrotia.audioguide.data;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadMultiCityActivity;
import com.cyrotia.server.StandInServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    private static final String META = "{\"jsonDbTimestamp\":\"5\",\"mediaSize\":0,\"totalRows\":9}";

    public static StandInServer serve(File root) throws Exception {
        File dir = new File(root, "city/1/c1");
        dir.mkdirs();
        Files.write(new File(dir, "city_c1_en_timestamp.json").toPath(), META.getBytes(StandardCharsets.UTF_8));
        File made = new File(root, "made.sqlite");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(made, null);
        db.execSQL("create table document(objid text, id text, doctype text, jsondata text)");
        row(db, "dbMetaDoc", "dbMetaDoc", META);
        row(db, "info-c1", "info-c1", "{\"name\":\"Stans\",\"languages\":[\"en\"]}");
        row(db, "node-c1", "c1", "{\"type\":\"LIST\",\"name\":\"Stans\",\"childNodeIds\":[\"n2\"]}");
        row(db, "node-n2", "n2", "{\"type\":\"LINK\",\"name\":\"Sights\",\"parentId\":\"c1\",\"link\":{\"activity\":\"POI_GRID\","
                + "\"filters\":[\":s:sight\"],\"params\":{\"poiGridDisplay\":\"MAP\"}}}");
        row(db, "node-t1", "t1", "{\"type\":\"LIST\",\"name\":\"Sights\"}");
        row(db, "node-t2", "t2", "{\"type\":\"LIST\",\"name\":\"Views\"}");
        row(db, "node-n3", "n3", "{\"type\":\"LIST\",\"name\":\"Map\",\"key\":\"s\"}");
        row(db, "mapinfo", "mapinfo", "{\"defaultOverzoom\":14,\"centerLat\":46.955,\"centerLng\":8.365,\"radius\":5,"
                + "\"routeFindingAreas\":{\"c1a_10-gh\":{\"north\":46.99,\"south\":46.92,\"east\":8.40,\"west\":8.33}}}");
        row(db, "filterPoiCache", "filterPoiCache", "{\"poiTagIndex\":{\"childTags\":{\"s\":{\"poiIds\":[\"p1\",\"p2\",\"p3\"],"
                + "\"childTags\":{\"sight\":{\"dictionaryNodeId\":\"t1\",\"poiIds\":[\"p1\",\"p2\",\"p3\"]},"
                + "\"view\":{\"dictionaryNodeId\":\"t2\",\"poiIds\":[\"p2\"]}}}}}}");
        row(db, "poi-p1", "p1", poi("Chapel", 0, "\"body\":\"Built in 1482.\","));
        row(db, "poi-p2", "p2", poi("Tower", 1, photos(1)).replace("\":s:sight\"", "\":s:sight\",\":s:view\""));
        row(db, "poi-p3", "p3", poi("Bridge", 2, photos(3)));
        StringBuilder route = new StringBuilder("{\"name\":\"Old town\",\"photo\":[\"oldtown-mobile.jpg\"],\"waypoints\":[");
        for (int i = 0; i < 3; i++) {
            route.append(i == 0 ? "" : ",").append("{\"lat\":").append(AT[i][0]).append(",\"lng\":").append(AT[i][1])
                    .append(",\"pois\":[\"p").append(i + 1).append("\"]}");
        }
        row(db, "simpleroute-1", "r1", route.append("]}").toString());
        db.close();
        try (InputStream in = new FileInputStream(made);
             OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(dir, "city_c1_en.sqlitez")))) {
            in.transferTo(out);
        }
        made.delete();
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

    private static void row(SQLiteDatabase db, String objid, String id, String json) {
        ContentValues values = new ContentValues();
        values.put("objid", objid);
        values.put("id", id);
        values.put("doctype", objid.contains("-") ? objid.substring(0, objid.indexOf('-')) : objid);
        values.put("jsondata", json);
        db.insert("document", null, values);
    }
}
