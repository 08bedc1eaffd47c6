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
 * Puts a lite database of the schema document(objid, id, doctype, jsondata) into a data folder
 * the way the media host serves it: FOLDER/NAME.sqlitez (gzipped) beside FOLDER/NAME_timestamp.json,
 * at version 5, with the dbMetaDoc row and the given rows (objid, json, objid, json, ...); a row's id is its
 * objid less a "node-" or "poi-" prefix.
 */
public final class ServedLiteDb {

    static final String META = "{\"jsonDbTimestamp\":\"5\",\"mediaSize\":0,\"totalRows\":3}";

    public static void write(File root, String folder, String name, String... rows) throws Exception {
        File dir = new File(root, folder);
        dir.mkdirs();
        Files.write(new File(dir, name + "_timestamp.json").toPath(), META.getBytes(StandardCharsets.UTF_8));
        File db = new File(root, name + ".made");
        SQLiteDatabase made = SQLiteDatabase.openOrCreateDatabase(db, null);
        made.execSQL("create table document(objid text, id text, doctype text, jsondata text)");
        row(made, "dbMetaDoc", META);
        for (int i = 0; i + 1 < rows.length; i += 2) row(made, rows[i], rows[i + 1]);
        made.close();
        try (InputStream in = new FileInputStream(db); OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(dir, name + ".sqlitez")))) {
            in.transferTo(out);
        }
        db.delete();
    }

    /** A file of the data folder, with its folders. */
    public static void file(File root, String path, String text) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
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
