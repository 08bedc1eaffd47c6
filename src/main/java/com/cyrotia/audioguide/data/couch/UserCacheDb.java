package com.cyrotia.audioguide.data.couch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.cyrotia.audioguide.data.sqllite.SQLiteDBHelper;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.mtg.model.mobile.ActionLog;
import com.cyrotia.mtg.model.mobile.AdvertisementStatistic;
import com.cyrotia.mtg.model.mobile.Tracker;

import java.io.File;

/**
 * Quick local store for what the app records while it runs: action logs, ad statistics, and
 * tracker points waiting to be moved into the UserDb journals.
 */
public class UserCacheDb {

    private static final String DB_NAME = "usercachedb.sqlite";
    private static final String TABLE_ACTION_LOG = "actionlog";
    private static final String TABLE_AD_STATISTIC = "adstatistic";
    private static final String TABLE_TRACKER = "tracker";

    private static UserCacheDb instance;
    private final Context context;
    private final SQLiteDatabase db;
    private final Gson gson = new Gson();

    private UserCacheDb(Context context) {
        this.context = context;
        db = new SQLiteDBHelper(context, DeviceUtils.getStoragePath() + File.separator + DB_NAME).getWritableDatabase();
        db.execSQL("create table if not exists " + TABLE_ACTION_LOG + " (id INTEGER primary key autoincrement, json TEXT)");
        db.execSQL("create table if not exists " + TABLE_AD_STATISTIC + " (id INTEGER primary key autoincrement, json TEXT)");
        db.execSQL("create table if not exists " + TABLE_TRACKER + " (id INTEGER primary key autoincrement, destinationId TEXT, json TEXT)");
    }

    public static synchronized UserCacheDb getInstance(Context context) {
        if (instance == null) {
            instance = new UserCacheDb(context.getApplicationContext());
        }
        return instance;
    }

    private void insert(String table, Object value) {
        ContentValues values = new ContentValues();
        values.put("json", gson.toJson(value));
        db.insert(table, null, values);
    }

    public synchronized void saveActionLog(ActionLog actionLog) {
        insert(TABLE_ACTION_LOG, actionLog);
    }

    public synchronized void saveAdStatistic(AdvertisementStatistic statistic) {
        insert(TABLE_AD_STATISTIC, statistic);
    }

    synchronized void saveTracker(String destinationId, Tracker tracker) {
        ContentValues values = new ContentValues();
        values.put("destinationId", destinationId);
        values.put("json", gson.toJson(tracker));
        db.insert(TABLE_TRACKER, null, values);
    }

    synchronized void clearTrackers() {
        db.delete(TABLE_TRACKER, null, null);
    }

    /**
     * Adds the waiting tracker points to the journals of their days and drops them here.
     */
    public synchronized void moveTrackerDataToUserDb() {
        UserDb userDb = UserDb.getInstance(context);
        Cursor c = db.rawQuery("select destinationId, json from " + TABLE_TRACKER + " order by id", null);
        try {
            while (c.moveToNext()) {
                userDb.addTracker(c.getString(0), gson.fromJson(c.getString(1), Tracker.class));
            }
        } finally {
            c.close();
        }
        clearTrackers();
    }
}
