package com.cyrotia.audioguide.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

/**
 * Puts a lite database (document(objid, id, doctype, jsondata)) into a data folder of StandInServer
 * where the app downloads it: &lt;type&gt;/1/&lt;id&gt;/&lt;type&gt;_&lt;id&gt;_&lt;lang&gt;.sqlitez (gzipped) with its
 * &lt;name&gt;_timestamp.json. Rows come as objid, JSON pairs; a row's id is its objid less a "node-"
 * or "poi-" prefix.
 */
public final class ServedLiteDb {

    public static void write(File dataDir, String type, String id, String lang, String... rows) throws Exception {
        String name = type + "_" + id + "_" + lang;
        String meta = "{\"jsonDbTimestamp\":\"5\",\"mediaSize\":0}";
        File folder = new File(dataDir, type + "/1/" + id);
        folder.mkdirs();
        Files.write(new File(folder, name + "_timestamp.json").toPath(), meta.getBytes(StandardCharsets.UTF_8));
        File made = File.createTempFile(name, ".sqlite");
        made.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(made, null);
        db.execSQL("create table document(objid text, id text, doctype text, jsondata text)");
        row(db, "dbMetaDoc", meta);
        for (int i = 0; i + 1 < rows.length; i += 2) {
            row(db, rows[i], rows[i + 1]);
        }
        db.close();
        try (InputStream in = new FileInputStream(made); OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(folder, name + ".sqlitez")))) {
            in.transferTo(out);
        }
        made.delete();
    }

    private static void row(SQLiteDatabase db, String objid, String json) {
        ContentValues values = new ContentValues();
        values.put("objid", objid);
        values.put("id", objid.startsWith("node-") || objid.startsWith("poi-") ? objid.substring(objid.indexOf('-') + 1) : objid);
        values.put("doctype", objid.contains("-") ? objid.substring(0, objid.indexOf('-')) : objid);
        values.put("jsondata", json);
        db.insert("document", null, values);
    }
}
