package com.cyrotia.audioguide.ui.activities;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.HashMap;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** A small city made in the test: two POIs. */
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
