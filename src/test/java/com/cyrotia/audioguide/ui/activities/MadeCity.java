package com.cyrotia.audioguide.ui.activities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.json.RouteDoc2;
import com.cyrotia.mtg.model.json.WaypointDoc2;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Poi;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** A small city made in the test: two POIs, and optionally one route in the city's database. */
final class MadeCity {

    static Poi poi(String id, double lat, double lng) {
        Poi p = new Poi();
        p.setId(id);
        p.setTitle(id);
        p.setLocation(new LatLng(lat, lng));
        p.setShowOnMap(true);
        return p;
    }

    static JsonDoc doc() {
        JsonDoc doc = new JsonDoc();
        doc.pois = new HashMap<>();
        doc.nodes = new HashMap<>();
        doc.destinationInfoDoc = new DestinationInfoDoc();
        doc.destinationInfoDoc.name = "Stans";
        doc.pois.put("tower", poi("tower", 46.95, 8.36));
        doc.pois.put("lake", poi("lake", 46.96, 8.37));
        return doc;
    }

    /** Stores the route "Old town" through the tower as the city's only route. */
    static void addRoute(JsonDoc doc) {
        File f = RuntimeEnvironment.getApplication().getDatabasePath("city.db");
        f.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("create table document (objid text, id text, doctype text, jsondata text)");
        RouteDoc2 route = new RouteDoc2();
        route.name = "Old town";
        route.photo = new Object[]{"oldtown-mobile.jpg"};
        WaypointDoc2 w = new WaypointDoc2();
        w.lat = 46.95;
        w.lng = 8.36;
        w.pois = new Object[]{"tower"};
        route.waypoints = new WaypointDoc2[]{w};
        db.execSQL("insert into document values (?, ?, ?, ?)", new Object[]{"simpleroute-1", "r1", "route", new Gson().toJson(route)});
        db.close();
        doc.dbFilePass = f.getPath();
    }

    static void load(JsonDoc doc) {
        AppData.getInstance().setDestinationAndSetFields(new AppDataContainer(new DestinationDAO(doc), null, null, null, null, null,
                new MapArea(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null));
    }

    /** Offline, so the services list makes no server request. */
    static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }
}
