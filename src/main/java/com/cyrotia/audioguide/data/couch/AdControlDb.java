package com.cyrotia.audioguide.data.couch;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.sqllite.SQLiteDBHelper;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.mtg.model.mobile.AdvertisementStatistic;

import java.io.File;

/**
 * The latest statistic of each ad shown, by ad id.
 */
public class AdControlDb {

    private static final String DB_NAME = "adcontroldb.sqlite";
    private static final String TABLE = "adcontrol";

    private static AdControlDb instance;
    private final SQLiteDatabase db;
    private final Gson gson = new Gson();

    private AdControlDb() {
        db = new SQLiteDBHelper(AGApplication.getAppContext(), DeviceUtils.getStoragePath() + File.separator + DB_NAME).getWritableDatabase();
        db.execSQL("create table if not exists " + TABLE + " (id TEXT primary key, json TEXT)");
    }

    public static synchronized AdControlDb getInstance() {
        if (instance == null) {
            instance = new AdControlDb();
        }
        return instance;
    }

    public synchronized AdvertisementStatistic getAdControl(String adId) {
        Cursor c = db.rawQuery("select json from " + TABLE + " where id = ?", new String[]{adId});
        try {
            return c.moveToFirst() ? gson.fromJson(c.getString(0), AdvertisementStatistic.class) : null;
        } finally {
            c.close();
        }
    }

    public synchronized void saveAdControl(AdvertisementStatistic statistic) {
        ContentValues values = new ContentValues();
        values.put("id", statistic.getAdId());
        values.put("json", gson.toJson(statistic));
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
