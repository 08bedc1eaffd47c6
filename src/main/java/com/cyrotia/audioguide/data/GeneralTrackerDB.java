package com.cyrotia.audioguide.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.model.Journal;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.utils.CommonUtils;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import crash.log.AppLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GeneralTrackerDB {

    private static final String TAG = "GeneralTrackerDB";

    /**
     * Table keyed by tm, so two rows with the same time cannot coexist.
     */
    static class SQLiteGeneralTrackerHelper extends SQLiteOpenHelper {

        private static final int DATABASE_VERSION = 1;

        private static final String SQL_CREATE_TABLE = "CREATE TABLE `track` ("
                + "`tm` BIGINT(20) NOT NULL PRIMARY KEY, "
                + "`tmend` BIGINT(20) DEFAULT NULL, "
                + "`lat` DOUBLE NOT NULL, "
                + "`lng` DOUBLE NOT NULL, "
                + "`type` VARCHAR(16) DEFAULT NULL, "
                + "`objectId` VARCHAR(255) DEFAULT NULL, "
                + "`title` TEXT DEFAULT NULL) ";

        public SQLiteGeneralTrackerHelper(Context context, String name) {
            super(context, name, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // TODO: update
            new StringBuilder().append("onUpgrade(db,").append(oldVersion).append(",").append(newVersion).append(")");
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // TODO: update
            new StringBuilder().append("onDowngrade(db,").append(oldVersion).append(",").append(newVersion).append(")");
            onUpgrade(db, oldVersion, newVersion);
        }

    }

    private static SQLiteGeneralTrackerHelper mDbHelper;
    private static SQLiteDatabase mDatabase;
    private static PushHistoryDB phDb;

    private final static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        // Runs on class load; only builds the helper, the database opens on first getmDatabase.
        init();
    }

    public static void cleanup() {
        if (isInitialized()) {
            mDatabase.close();
            mDatabase = null;
            mDbHelper.close();
            // Both cleared so the next getmDatabase builds a new helper.
            mDbHelper = null;
        }
    }

    private static void closeMDatabase() {
        if (isInitialized()  && mDatabase != null) {
            // Closes without clearing the field, so isInitialized stays true and
            // getWritableDatabase reopens on next use.
            mDatabase.close();
        }
    }

    private static long getDbSize(SQLiteDatabase db) {
        // -1 means no database; otherwise the row count of track.
        if (db == null)
            return -1;
        long res = -1;
        res = DatabaseUtils.queryNumEntries(db, "track");
        return res;
    }

    private static SQLiteDatabase getmDatabase() {
        if (!isInitialized()) init();
        // Always asks the helper again, which reopens a connection that closeMDatabase closed.
        mDatabase = mDbHelper.getWritableDatabase();
        return mDatabase;
    }

    public static void init() {
        if (isInitialized()) return;
        mDbHelper = new SQLiteGeneralTrackerHelper(AGApplication.getAppContext(), "gtdb.db");
        phDb = PushHistoryDB.getInstance();
    }

    public static boolean isInitialized() {
        // True from the first getmDatabase on, even while the connection is closed.
        return mDatabase != null;
    }

    private static void removeTrackersFromLocalDB(List<Tracker> trackers) {
        new StringBuilder().append(
                "removeTrackersFromLocalDB(): number of trackers to remove:"
        ).append(
                trackers != null ? trackers.size() : "0 (null!!!)"
        );

        final int maxSQLitePlaceholders = 22000;
        List<Long> trackerIds = new ArrayList<Long>();
        for (Tracker t : trackers) {
            trackerIds.add(t.getTime()); // NOTE: Using time instead of real Id
        }

        int nBatches = trackerIds.size() / maxSQLitePlaceholders + trackerIds.size() % maxSQLitePlaceholders > 0 ? 1 : 0;
        SQLiteDatabase db = getmDatabase();
        for (int nb = 0; nb < nBatches; ++nb) {
            String sql = String.format("DELETE FROM track WHERE tm IN (%s);",
                    TextUtils.join(", ", trackerIds.subList(0, Math.min(maxSQLitePlaceholders, trackerIds.size()))));
            db.execSQL(sql);
            new StringBuilder().append("DB size after remove: ").append(getDbSize(db));
        }
        closeMDatabase();
    }

    static void saveTracker(long time, double lat, double lng, String objectId) {
        ContentValues values = new ContentValues();
        values.put("tm", time);
        values.put("lat", lat);
        values.put("lng", lng);
        // Rows from here always have type general; tmend and title stay null.
        values.put("type", Tracker.TYPE.general.name());
        values.put("objectId", objectId);
        SQLiteDatabase db = getmDatabase();
        // Returns -1 if a row with this tm already exists, which also skips the trimming below.
        long rowid = db.insert("track", null, values);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // The location copy is made only on API 21+ and when the checkbox2_4 item has
                // param1 "on".
                SelfProtectionData mainItem = phDb.getSelfProtectionData("checkbox2_4");
                if (mainItem != null && mainItem.getParam1().equals("on")) {
                    SelfProtectionData item = new SelfProtectionData();
                    Date date = new Date();
                    // Id is the time to the second, so two saves in one second share a single
                    // item.
                    item.setId(formatter.format(date));
                    item.setParam5("location");
                    item.setParam1(String.valueOf(lat));
                    item.setParam2(String.valueOf(lng));
                    phDb.insertOrUpdateSelfProtectionItem(item);
                }
            }
            catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            }
        }
        // keep only the latest 200 rows
        Cursor trackerCursor = null;
        // New rowid 250 gives cutoff 50; rows with rowid below 50 are deleted. A rowid of 200 or
        // less deletes nothing.
        rowid -= 200;
        if (rowid > 0) {
            try {
                trackerCursor = getmDatabase().rawQuery("select rowid from 'track'", null);
                if (trackerCursor.getCount() > 200) {
                    db.delete("track", " rowid < ?", new String[]{String.valueOf(rowid)});
                }
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            }
            finally {
                if (trackerCursor != null) {
                    trackerCursor.close();
                }
            }
        }
        closeMDatabase();
    }

    static synchronized void sendLocalDBToServer() {
        // Skips the run if another upload is still marked as running.
        if (AppData.getInstance().isGeneralTrackersRefreshing()) {
            return;
        }

        AppData.getInstance().setGeneralTrackersRefreshing(true);

        try {
            String hotelCode = HotelInfoPreferences.getLogin();
            // Without a hotel login nothing is read or sent; the finally still clears the flag.
            if (hotelCode.isEmpty()) {
                return;
            }

            Tracker tracker;
            List<Tracker> trackersList = new ArrayList<Tracker>();

            Cursor trackerCursor = getmDatabase().rawQuery("select * from 'track'", null);
            int size = trackerCursor.getCount();
            new StringBuilder().append("sendLocalDBToServer(): [GENERAL] SELECTED " ).append(size).append(" trackers to send to server");
            if (size == 0) {
                closeMDatabase();
                return;
            }
            if (trackerCursor.moveToFirst()) {
                while (!trackerCursor.isAfterLast()) {
                    tracker = new Tracker();
                    tracker.setTime(trackerCursor.getLong(trackerCursor.getColumnIndex("tm")));
                    // A null tmend comes back as 0.
                    tracker.setEnd(trackerCursor.getLong(trackerCursor.getColumnIndex("tmend")));
                    tracker.setLat(trackerCursor.getDouble(trackerCursor.getColumnIndex("lat")));
                    tracker.setLng(trackerCursor.getDouble(trackerCursor.getColumnIndex("lng")));
                    tracker.setTitle(trackerCursor.getString(trackerCursor.getColumnIndex("title")));
                    // The stored type must match a Tracker.TYPE name, or valueOf throws.
                    tracker.setType(Tracker.TYPE.valueOf(trackerCursor.getString(trackerCursor.getColumnIndex("type"))));
                    tracker.setObjectId(trackerCursor.getString(trackerCursor.getColumnIndex("objectId")));

                    trackersList.add(tracker);

                    trackerCursor.moveToNext();
                }
            }
            if (trackerCursor != null) {
                trackerCursor.close();
            }
            closeMDatabase();

            new StringBuilder().append("trackers to send: ").append(
                    CommonUtils.listToStringWith(trackersList, new CommonUtils.ObjectStringifier<Tracker>() {
                        @Override
                        public String toStringCmd(Tracker tracker) {
                            return GeneralTrackerDB.trackerToString(tracker);
                        }
                    })
            );

            Journal journal = new Journal();
            // One journal per destination, e.g. "general_" followed by the destination id.
            journal.setId("general_" + AppPreferences.getInstance().getDestinationId());
            journal.setTrackersList(trackersList);

            String url = "https://tracks.example/rest/datapub/savetracks";
            ResponseData responseData = HttpRequestHelper.sendPostRequest(url, UserDb.getDataBox(journal));

            new StringBuilder().append("sendLocalDBToServer(): response data from send general trackers:")
                           .append(responseData.toString());
            boolean success = responseData.getCode() == 200;

            if (success) {
                // Deletes only the rows just sent, by tm; rows saved meanwhile stay. On failure
                // all rows are kept for the next attempt.
                removeTrackersFromLocalDB(trackersList);
            } else {
                AppLog.error(TAG, "Response code from server is not ok.");
            }
        } finally {
            AppData.getInstance().setGeneralTrackersRefreshing(false);
        }
    }

    private static String trackerToString(Tracker t) {
        if (t == null) {
            return "null";
        }
        // Requires a non-null type.
        return "time=" + CommonUtils.formatTimestamp(t.getTime())
                + ", lat=" + t.getLat()
                + ", lng=" + t.getLng()
                + ", type=" + t.getType().name()
                + ", objectId=" + t.getObjectId()
                + ", title=" + t.getTitle()
                + ", end=" + t.getEnd();
    }
}
