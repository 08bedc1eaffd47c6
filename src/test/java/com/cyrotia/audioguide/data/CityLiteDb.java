package com.cyrotia.audioguide.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.hardware.DeviceUtils;

import java.io.File;
import java.util.Map;

/**
 * Writes a small city database of the lite schema, document(objid, id, doctype, jsondata), as
 * city_&lt;destination&gt;_en_&lt;ts&gt;.sqlite into the app's lite folder, with the destination's root
 * node, a child node "n1" and a POI "p42" in it, and makes that destination the current one.
 */
public final class CityLiteDb {

    public static void write(String destinationId) {
        String ts = "1700000000";
        File file = new File(DeviceUtils.getFilesDirPath(), "city_" + destinationId + "_en_" + ts + ".sqlite");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table document(objid text primary key, id text, doctype text, jsondata text)");
        row(db, "dbMetaDoc", "dbMetaDoc", "{\"jsonDbTimestamp\":\"" + ts + "\"}");
        row(db, "info", "info-" + destinationId, "{\"name\":\"Nidwalden\",\"languages\":[\"en\"]}");
        row(db, "node-" + destinationId, destinationId, "{\"type\":\"LIST\",\"name\":\"Nidwalden\",\"childNodeIds\":[\"n1\"]}");
        row(db, "node-n1", "n1", "{\"type\":\"LIST\",\"name\":\"Old town\",\"parentId\":\"" + destinationId + "\",\"poiIds\":[\"p42\"]}");
        row(db, "poi-p42", "p42", "{\"title\":\"Winkelried monument\",\"lat\":46.957,\"lng\":8.366,\"viewType\":\"standard\",\"tagKeys\":[\":s:sights\"]}");
        db.close();

        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setDestinationId(destinationId);
        prefs.setDestinationLanguage("en");
        Map<String, String> stamps = prefs.getMap("latestLiteDbsTS");
        stamps.put("city_" + destinationId + "_en", ts);
        prefs.storeMap(stamps, "latestLiteDbsTS");
    }

    private static void row(SQLiteDatabase db, String objid, String id, String json) {
        ContentValues values = new ContentValues();
        values.put("objid", objid);
        values.put("id", id);
        values.put("doctype", objid.contains("-") ? objid.substring(0, objid.indexOf('-')) : objid);
        values.put("jsondata", json);
        db.insertOrThrow("document", null, values);
    }
}
