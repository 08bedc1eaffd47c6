package com.cyrotia.audioguide.data.sqllite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.crowds.BTContactData;
import com.cyrotia.audioguide.data.hotels.HelpData;
import com.cyrotia.audioguide.data.hotels.NotificationHistoryData;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.ui.components.hotels.HotelInfo2;
import com.cyrotia.audioguide.ui.components.hotels.HotelNotificationState;
import com.cyrotia.model.Notification;

import crash.log.AppLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PushHistoryDB {

    private static final String PATH = DeviceUtils.getStoragePath() + File.separator;
    private static final String DATABASE_NAME = "pushhistorydb";

    /**
     * Primary-key column in every table. In btdevices and imageurl it is an autoincrement integer.
     * In the other tables it is text supplied by the caller, for example a title, a composed
     * title_status key or a timestamp.
     */
    private static final String KEY_PK_ID = "id";
    /**
     * Column in imageurl that holds the id of the notification row the URL belongs to;
     * getNotificationHistoryData joins on it by hand.
     */
    private static final String KEY_FK_NOTIFICATION_ID = "notificationId";

    /**
     * btdevices columns: time is the sighting time as text, and data1 is the device key used for
     * duplicate checks. The value 'sent' in data2 marks a device as already reported, and NULL
     * marks a pending sighting.
     */
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_DATA_1 = "data1";
    private static final String COLUMN_DATA_2 = "data2";
    private static final String COLUMN_DATA_3 = "data3";

    /**
     * Owner columns shared by the notification and hotel_notification tables.
     */
    private static final String COLUMN_OWNER_ID = "ownerId";
    private static final String COLUMN_OWNER_INFO = "ownerInfo";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_DESCRIPTION = "description";
    private static final String COLUMN_IMAGE_URL = "imageUrl";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_SHORTCUT_URL = "shortcutImageUrl";
    /**
     * Holds a long written as text by String.valueOf and read back with Long.parseLong; a row
     * whose text does not parse is skipped by the readers.
     */
    private static final String COLUMN_UPDATED = "updated";
    private static final String COLUMN_INSERTED = "inserted";
    /**
     * In hotel_notification these two columns carry HotelNotificationState.expiryTime and enabled
     * (see updateHotelNotification and getAllHotelNotifications), stored as text.
     */
    private static final String COLUMN_DATE_READ = "dateRead";
    private static final String COLUMN_WAS_STATISTIC_SENT = "wasStatisticSent";
    /**
     * Long written as text in the notification table; getAllNotifications groups by its text value
     * when asked to order by month.
     */
    private static final String COLUMN_MONTH = "month";
    
    /**
     * Generic selfprotection columns whose meaning depends on the row kind in param5. As used
     * here, param1 is a contact's first-seen time, param3 is a reminder or event time, and param4
     * is a contact's sighting count. param6 is a reminder category or a contact's averaged number,
     * and param7 is matched against a medication name.
     */
    private static final String COLUMN_PARAM_1 = "param1";
    private static final String COLUMN_PARAM_2 = "param2";
    private static final String COLUMN_PARAM_3 = "param3";
    private static final String COLUMN_PARAM_4 = "param4";
    private static final String COLUMN_PARAM_5 = "param5";
    private static final String COLUMN_PARAM_6 = "param6";
    private static final String COLUMN_PARAM_7 = "param7";
    private static final String COLUMN_PARAM_8 = "param8";

    /**
     * Each table name is also spelled out literally inside its CREATE statement below, so renaming
     * a table means changing both places.
     */
    private static final String TABLE_CONTACTED_BT_DEVICES = "btdevices";
    private static final String TABLE_NOTIFICATION = "notification";
    private static final String TABLE_HOTEL_NOTIFICATION = "hotel_notification";
    private static final String TABLE_IMAGE_URL = "imageurl";
    private static final String TABLE_INTRO_HELP = "introhelp";
    private static final String TABLE_INTRO_HEALTH_HELP = "introhealthhelp";
    private static final String TABLE_SELF_PROTECTION = "selfprotection";

    /**
     * Column positions used by the readers: 0 id, 1 time, 2 data1, 3 data2, 4 data3.
     */
    private static final String CREATE_TABLE_CONTACTED_BT_DEVICES = "CREATE TABLE IF NOT EXISTS btdevices (id INTEGER primary key autoincrement, "
            + COLUMN_TIME + " VARCHAR, "
            + COLUMN_DATA_1 + " VARCHAR, "
            + COLUMN_DATA_2 + " VARCHAR, "
            + COLUMN_DATA_3 + " VARCHAR);";

    /**
     * Column positions: 0 id, 1 ownerId, 2 ownerInfo, 3 title, 4 description, 5 updated, 6 month.
     * getMaxTimestamp reads position 5 and getAllNotifications reads all seven in this order.
     */
    private static final String CREATE_TABLE_NOTIFICATION = "CREATE TABLE IF NOT EXISTS notification (id VARCHAR primary key, "
            + COLUMN_OWNER_ID + " VARCHAR, "
            + COLUMN_OWNER_INFO + " VARCHAR, "
            + COLUMN_TITLE + " VARCHAR, "
            + COLUMN_DESCRIPTION + " VARCHAR, "
            + COLUMN_UPDATED + " VARCHAR, "
            + COLUMN_MONTH + " VARCHAR);";
    
    /**
     * Column positions: 0 id, 1 ownerId, 2 ownerInfo, 3 updated, 4 inserted, 5 dateRead, 6
     * wasStatisticSent. getAllHotelNotifications reads them in exactly this order.
     */
    private static final String CREATE_TABLE_HOTEL_NOTIFICATION = "CREATE TABLE IF NOT EXISTS hotel_notification (id VARCHAR primary key, "
            + COLUMN_OWNER_ID + " VARCHAR, "
            + COLUMN_OWNER_INFO + " VARCHAR, "
            + COLUMN_UPDATED + " VARCHAR, "
            + COLUMN_INSERTED + " VARCHAR, "
            + COLUMN_DATE_READ + " VARCHAR, "
            + COLUMN_WAS_STATISTIC_SENT + " VARCHAR);";

    /**
     * The id of an introhelp row is the help title itself (see insertOrUpdateIntroHelp), so two
     * items with the same title share one row.
     */
    private static final String CREATE_TABLE_INTRO_HELP = "CREATE TABLE IF NOT EXISTS introhelp (id VARCHAR primary key, "
            + COLUMN_TITLE + " VARCHAR, "
            + COLUMN_DESCRIPTION + " VARCHAR, "
            + COLUMN_SHORTCUT_URL + " VARCHAR, "
            + COLUMN_IMAGE_URL + " VARCHAR);";

    /**
     * The id is the title joined to a status by '_', which lets queries select one status with the
     * expression title || '_' || ?.
     */
    private static final String CREATE_TABLE_INTRO_HEALTH_HELP = "CREATE TABLE IF NOT EXISTS introhealthhelp (id VARCHAR primary key, "
            + COLUMN_TITLE + " VARCHAR, "
            + COLUMN_DESCRIPTION + " VARCHAR, "
            + COLUMN_SHORTCUT_URL + " VARCHAR, "
            + COLUMN_IMAGE_URL + " VARCHAR);";

    /**
     * Column positions: 0 id, 1 notificationId, 2 url; getNotificationHistoryData reads the URL
     * from position 2.
     */
    private static final String CREATE_TABLE_IMAGE_URL = "CREATE TABLE IF NOT EXISTS imageurl (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_FK_NOTIFICATION_ID + " VARCHAR, "
            + COLUMN_URL + " VARCHAR);";

    /**
     * Column positions: 0 id, then param1 to param8 at 1 to 8, which every selfprotection reader
     * reads by index.
     */
    private static final String CREATE_TABLE_SELF_PROTECTION = "CREATE TABLE IF NOT EXISTS selfprotection (id VARCHAR primary key, "
            + COLUMN_PARAM_1 + " VARCHAR, "
            + COLUMN_PARAM_2 + " VARCHAR, "
            + COLUMN_PARAM_3 + " VARCHAR, "
            + COLUMN_PARAM_4 + " VARCHAR, "
            + COLUMN_PARAM_5 + " VARCHAR, "
            + COLUMN_PARAM_6 + " VARCHAR, "
            + COLUMN_PARAM_7 + " VARCHAR, "
            + COLUMN_PARAM_8 + " VARCHAR);";

    /**
     * The one database handle used by every method. It is opened in the constructor and reopened
     * on demand by most public methods when it is null or closed.
     */
    private SQLiteDatabase _db;
    private PushHistoryDBHelper dbHelper;
    private static String TAG = "PushHistoryDB";

    /**
     * Lazily created by getInstance; every caller shares this object and its _db.
     */
    private static PushHistoryDB instance;

    /**
     * Opening errors are only printed, so _db can stay null after construction. Methods that run
     * the reopen check retry opening; the insertOrUpdate methods that skip the check would then
     * fail on first use.
     */
    private PushHistoryDB() {
        try {
            dbHelper = new PushHistoryDBHelper(AGApplication.getContext());
            _db = dbHelper.getWritableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only instance creation is synchronized; the other methods share the single _db field.
     */
    public static synchronized PushHistoryDB getInstance() {
        if (instance == null) {
            instance = new PushHistoryDB();
        }
        return instance;
    }

    /**
     * ContentValues for table btdevices
     */
    private ContentValues createContentValuesForBTContacts(String time, String data1, String data2, String data3) {
        // id is left out, so btdevices assigns the next autoincrement key on every insert.
        ContentValues values = new ContentValues();
        values.put(COLUMN_TIME, time);
        values.put(COLUMN_DATA_1, data1);
        values.put(COLUMN_DATA_2, data2);
        values.put(COLUMN_DATA_3, data3);
        return values;
    }
    
    /**
     * ContentValues for table hotel_notification
     */
    private ContentValues createContentValuesForHotelNotification(String id, String ownerId, String ownerInfo,
            String updated, String inserted, String dateRead, String wasStatisticSent) {
        // Sets all seven columns, including id, so it suits only the first insert of a row; later
        // changes go through createContentValuesForHotelNotification2.
        ContentValues values = new ContentValues();
        values.put(KEY_PK_ID, id);
        values.put(COLUMN_OWNER_ID, ownerId);
        values.put(COLUMN_OWNER_INFO, ownerInfo);
        values.put(COLUMN_UPDATED, updated);
        values.put(COLUMN_INSERTED, inserted);
        values.put(COLUMN_DATE_READ, dateRead);
        values.put(COLUMN_WAS_STATISTIC_SENT, wasStatisticSent);
        return values;
    }

    /**
     * Builds values for a partial update: dateRead and wasStatisticSent are added only when
     * non-null, so a null argument leaves that column as stored. id is always put, but because the
     * update selects rows by the same id, the key keeps its value.
     */
    private ContentValues createContentValuesForHotelNotification2(String id, String dateRead, String wasStatisticSent) {
        ContentValues values = new ContentValues();
        values.put(KEY_PK_ID, id);
        if(dateRead != null) {
            values.put(COLUMN_DATE_READ, dateRead);
        }
        if(wasStatisticSent != null) {
            values.put(COLUMN_WAS_STATISTIC_SENT, wasStatisticSent);
        }
        return values;
    }

    /**
     * ContentValues for table imageurl
     */
    private ContentValues createContentValuesForImageUrl(String notificationId, String url) {
        ContentValues values = new ContentValues();
        values.put(KEY_FK_NOTIFICATION_ID,notificationId);
        values.put(COLUMN_URL,url);
        return values;
    }

    /**
     * With insert false the id is omitted, so an update never rewrites the primary key. Every
     * other column is put even when null, so an update overwrites it with NULL.
     */
    private ContentValues createContentValuesForIntroHealthHelp(String id, String title, String description,
            String shortcutImageUrl, String imageUrl, boolean insert) {
        ContentValues values = new ContentValues();
        if(insert)
            values.put(KEY_PK_ID,id);
        values.put(COLUMN_TITLE,title);
        values.put(COLUMN_DESCRIPTION,description);
        values.put(COLUMN_SHORTCUT_URL,shortcutImageUrl);
        values.put(COLUMN_IMAGE_URL,imageUrl);
        return values;
    }

    /**
     * Same layout and the same insert flag rule as the health-help builder, for the introhelp
     * table.
     */
    private ContentValues createContentValuesForIntroHelp(String id, String title, String description,
            String shortcutImageUrl, String imageUrl, boolean insert) {
        ContentValues values = new ContentValues();
        if(insert)
            values.put(KEY_PK_ID,id);
        values.put(COLUMN_TITLE,title);
        values.put(COLUMN_DESCRIPTION,description);
        values.put(COLUMN_SHORTCUT_URL,shortcutImageUrl);
        values.put(COLUMN_IMAGE_URL,imageUrl);
        return values;
    }

    /**
     * Puts every notification column; notification rows are only inserted here and never updated.
     */
    private ContentValues createContentValuesForNotification(String id, String ownerId, String ownerInfo, String title,
            String description, String updated, String month) {
        ContentValues values = new ContentValues();
        values.put(KEY_PK_ID,id);
        values.put(COLUMN_OWNER_ID,ownerId);
        values.put(COLUMN_OWNER_INFO,ownerInfo);
        values.put(COLUMN_TITLE,title);
        values.put(COLUMN_DESCRIPTION,description);
        values.put(COLUMN_UPDATED,updated);
        values.put(COLUMN_MONTH,month);
        return values;
    }

    /**
     * id is put only when inserting, and the eight params always. A null param therefore becomes
     * NULL on update: the event-notification update, which passes only param3, clears the other
     * seven columns.
     */
    private ContentValues createContentValuesForSelfProtection(String id, String param1, String param2,
            String param3, String param4, String param5, String param6, String param7, String param8, boolean insert) {
        ContentValues values = new ContentValues();
        if(insert)
            values.put(KEY_PK_ID,id);
        values.put(COLUMN_PARAM_1,param1);
        values.put(COLUMN_PARAM_2,param2);
        values.put(COLUMN_PARAM_3,param3);
        values.put(COLUMN_PARAM_4,param4);
        values.put(COLUMN_PARAM_5,param5);
        values.put(COLUMN_PARAM_6,param6);
        values.put(COLUMN_PARAM_7,param7);
        values.put(COLUMN_PARAM_8,param8);
        return values;
    }

    /**
     * insertOrThrow raises SQLException rather than returning -1, so a failed insert reaches the
     * caller's catch block.
     */
    private void insertBTContacts(String time, String data1, String data2, String data3) throws SQLException {
        ContentValues values = createContentValuesForBTContacts(time, data1, data2, data3);
        _db.insertOrThrow(TABLE_CONTACTED_BT_DEVICES, null, values);
    }
    
    /**
     * Fails with SQLException if the id is already present, because id is the primary key; callers
     * check for the row first.
     */
    private void insertHotelNotification(String id, String ownerId, String ownerInfo, String updated, String inserted,
            String dateRead, String wasStatisticSent) throws SQLException {
        ContentValues values = createContentValuesForHotelNotification(id, ownerId, ownerInfo, updated, inserted, dateRead, wasStatisticSent);
        _db.insertOrThrow(TABLE_HOTEL_NOTIFICATION, null, values);
    }

    /**
     * Runs the imageurl CREATE statement before each insert, because the only caller ensures just
     * the notification table.
     */
    private void insertImageUrl(String notificationId, String url) throws SQLException {
        _db.execSQL(CREATE_TABLE_IMAGE_URL);
        ContentValues values = createContentValuesForImageUrl(notificationId, url);
        _db.insertOrThrow(TABLE_IMAGE_URL,null, values);
    }

    /**
     * The id passed in is the composed title_status key built by insertOrUpdateIntroHealthHelp.
     */
    private void insertIntroHealthHelp(String id, String title, String description,
            String shortcutImageUrl, String imageUrl) throws SQLException {
        ContentValues values = createContentValuesForIntroHealthHelp(id, title, description, shortcutImageUrl, imageUrl, true);
        _db.insertOrThrow(TABLE_INTRO_HEALTH_HELP, null, values);
    }

    /**
     * The id passed in equals the title.
     */
    private void insertIntroHelp(String id, String title, String description,
            String shortcutImageUrl, String imageUrl) throws SQLException {
        ContentValues values = createContentValuesForIntroHelp(id, title, description, shortcutImageUrl, imageUrl, true);
        _db.insertOrThrow(TABLE_INTRO_HELP, null, values);
    }

    /**
     * Throws on a duplicate id, which insertNotificationAndImageUrls avoids by counting first.
     */
    private void insertNotification(String id, String ownerId, String ownerInfo, String title, String description,
            String updated, String month) throws SQLException {
        ContentValues values = createContentValuesForNotification(id, ownerId, ownerInfo, title, description, updated, month);
        _db.insertOrThrow(TABLE_NOTIFICATION, null, values);
    }

    /**
     * Throws on a duplicate id; the upsert callers select by id before choosing this path.
     */
    private void insertSelfProtection(String id, String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8) throws SQLException {
        ContentValues values = createContentValuesForSelfProtection(id, param1, param2, param3, param4, param5, param6, param7, param8, true);
        _db.insertOrThrow(TABLE_SELF_PROTECTION, null, values);
    }

    /**
     * expiryTime goes to the dateRead column and enabled to wasStatisticSent, both as text, and a
     * null argument leaves its column unchanged. Example: expiryTime 5000 with enabled null writes
     * dateRead '5000' and keeps the stored wasStatisticSent.
     */
    private void updateHotelNotification(String id, Long expiryTime, Boolean enabled) throws SQLException {
        String wasStatisticSent = null;
        if(enabled != null) {
            wasStatisticSent = String.valueOf(enabled);
        }
        String dateRead = null;
        if(expiryTime != null) {
            dateRead = String.valueOf(expiryTime);
        }
        ContentValues values = createContentValuesForHotelNotification2(id, dateRead, wasStatisticSent);
        String where = KEY_PK_ID + " = ?";
        //UPDATE table SET values WHERE where
        _db.update(TABLE_HOTEL_NOTIFICATION, values, where, new String[] { String.valueOf(id) });
    }

    /**
     * Returns the number of updated rows, which is 0 or 1 because the filter is the primary key;
     * insertOrUpdateIntroHealthHelp treats 0 as failure.
     */
    private long updateIntroHealthHelp(String id, String title, String description,
            String shortcutImageUrl, String imageUrl) {
        ContentValues values = createContentValuesForIntroHealthHelp(id, title, description, shortcutImageUrl, imageUrl, false);
        String where = KEY_PK_ID + " = ?";
        return _db.update(TABLE_INTRO_HEALTH_HELP, values, where, new String[] { String.valueOf(id) });
    }

    /**
     * Returns 0 or 1 updated rows; insertOrUpdateIntroHelp throws when it gets 0.
     */
    private long updateIntroHelp(String id, String title, String description,
            String shortcutImageUrl, String imageUrl) {
        ContentValues values = createContentValuesForIntroHelp(id, title, description, shortcutImageUrl, imageUrl, false);
        String where = KEY_PK_ID + " = ?";
        return _db.update(TABLE_INTRO_HELP, values, where, new String[] { String.valueOf(id) });
    }

    /**
     * Returns 0 or 1 updated rows; both self-protection upserts throw when it returns 0.
     */
    private long updateSelfProtection(String id, String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8) {
        ContentValues values = createContentValuesForSelfProtection(id, param1, param2, param3, param4, param5, param6, param7, param8, false);
        String where = KEY_PK_ID + " = ?";
        return _db.update(TABLE_SELF_PROTECTION, values, where, new String[] { String.valueOf(id) });
    }

    /**
     * Deletes the rows stored for status (see insertOrUpdateIntroHealthHelp). Errors propagate to
     * the caller instead of being logged.
     */
    public void deleteAllRowsInIntroHealthHelp(String status) {
        // A null or closed handle is replaced by a fresh writable database from dbHelper; the same
        // check opens most public methods below. Here it runs outside any try, so an opening error
        // propagates too.
        if(_db == null || (_db != null && !_db.isOpen())) {
            _db = dbHelper.getWritableDatabase();
        }
        try {
            _db.execSQL(CREATE_TABLE_INTRO_HEALTH_HELP);
            // Each row's id is compared with its own title followed by '_' and status. Example:
            // status 'ill' removes the row with id 'Masks_ill' and title 'Masks', but keeps
            // 'Masks_well'.
            _db.execSQL("delete from " + TABLE_INTRO_HEALTH_HELP + " where " + KEY_PK_ID + " = " + COLUMN_TITLE + " || '_' || ?", new Object[] { status });
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Clears every introhelp row; opening and SQL errors reach the caller, as in
     * deleteAllRowsInIntroHealthHelp.
     */
    public void deleteAllRowsInIntroHelp() {
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
        }catch (SQLiteException e) {
            throw e;
        }
        try {
            _db.execSQL(CREATE_TABLE_INTRO_HELP);
            _db.execSQL("delete from " + TABLE_INTRO_HELP);
        } catch (Exception ex) {
            throw ex;
        }
    }
    
    /**
     * Deletes at most one row, since id is the key. A missing id is a no-op, and errors are only
     * logged.
     */
    public void deleteHistoryHotelNotificationItem(String id) {
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_HOTEL_NOTIFICATION);
            _db.delete(TABLE_HOTEL_NOTIFICATION, " " + KEY_PK_ID + " = ?", new String[] { id });
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        }                
    }

    /**
     * Removes every btdevices row, pending or marked 'sent', whose time is earlier than
     * numberOfDays before now.
     */
    public void deleteOldBTContacts(int numberOfDays) {
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_CONTACTED_BT_DEVICES);
            SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
            // 24L makes the product a long, so large day counts do not overflow int. Example: 30
            // days is 2 592 000 000 ms, beyond the int range. The formatter uses the device's
            // default time zone.
            Date date = new Date(System.currentTimeMillis() - numberOfDays*24L*60*60*1000);
            String strDate = dateFormatGmt.format(date);
            // Datetime() normalises the stored text to 'yyyy-MM-dd HH:mm:ss', so the test is a
            // text comparison against a cutoff in the same shape. A time that Datetime() cannot
            // parse gives NULL, and that row is never deleted.
            _db.delete(TABLE_CONTACTED_BT_DEVICES, "Datetime(" + COLUMN_TIME + ") < ?", new String[] { strDate });
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        }                
    }

    /**
     * Ages out 'contact' rows by param1, the first-seen time that insertOrUpdateSelfProtectionItem
     * sets when a contact is first stored.
     */
    public void deleteOldContacts(int numberOfMinutes) {
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
            SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMAN);
            // The product is computed in int, so it is exact only up to 35791 minutes (about 24.8
            // days); larger values wrap around.
            Date date = new Date(System.currentTimeMillis() - numberOfMinutes*60*1000);
            String strDate = dateFormatGmt.format(date);
            // The cutoff has minute precision, while Datetime(param1) has seconds. A value on the
            // cutoff minute compares greater as text: cutoff '… 10:05' keeps '… 10:05:00' and
            // deletes '… 10:04:59'.
            _db.delete(TABLE_SELF_PROTECTION, " " + COLUMN_PARAM_5 + " = 'contact' and Datetime(" + COLUMN_PARAM_1 +") < ?", new String[] { strDate });
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        }                
    }

    /**
     * Location rows are dated by their id, which the query parses as a datetime, not by a param
     * column.
     */
    public void deleteOldLocations(int numberOfMinutes) {
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
            SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMAN);
            // Same int range as in deleteOldContacts: exact only up to 35791 minutes.
            Date date = new Date(System.currentTimeMillis() - numberOfMinutes*60*1000);
            String strDate = dateFormatGmt.format(date);
            _db.delete(TABLE_SELF_PROTECTION, " " + COLUMN_PARAM_5 + " = 'location' and Datetime(" + KEY_PK_ID +") < ?", new String[] { strDate });
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        }                
    }

    /**
     * Reminder rows are aged by param3, the column the reminder queries also sort by.
     */
    public void deleteOldReminders(int numberOfDays) {
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
            SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMAN);
            Date date = new Date(System.currentTimeMillis() - numberOfDays*24L*60*60*1000);
            String strDate = dateFormatGmt.format(date);
            //DELETE FROM selfprotection WHERE param5 = 'reminder' and Datetime(param3) < ?
            _db.delete(TABLE_SELF_PROTECTION, " " + COLUMN_PARAM_5 + " = 'reminder' and Datetime(" + COLUMN_PARAM_3 +") < ?", new String[] { strDate });
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        }                
    }

    /**
     * Returns the number of rows deleted: 1 when the id existed, 0 when it did not or when an
     * error was logged.
     */
    public int deleteSelfProtectionData(String id) {
        int result = 0;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
            result = _db.delete(TABLE_SELF_PROTECTION, " " + KEY_PK_ID + " = ?", new String[] { id });
        } catch (Exception ex) {
            result = 0;
            AppLog.error(TAG, "Exception!!!", ex);
        }
        return result;
    }

    /**
     * Works in two passes over btdevices. The first collects the data1 of rows marked 'sent'. The
     * second returns the pending rows (data2 NULL), in insertion order, whose data1 is not in that
     * set. An error in the first pass is logged, and the second pass then runs with whatever was
     * collected.
     */
    public List<BTContactData> fetchAllNotSentToServerContacts() {
        List<BTContactData> result = new ArrayList<BTContactData>();

        List<String> sentToServerContacts = new ArrayList<String>();

        Cursor cursor = null;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_CONTACTED_BT_DEVICES);
            // Position 2 is the data1 column (see the btdevices layout), the device key.
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_CONTACTED_BT_DEVICES + " WHERE data2 = 'sent'", null);

            if (cursor != null && cursor.getCount()>0) {
                while (cursor.moveToNext()) {
                    String data1 = cursor.getString(2);
                    sentToServerContacts.add(data1);
                }
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Resets cursor so the finally block of the second pass closes only the second cursor.
        cursor = null;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_CONTACTED_BT_DEVICES);
            // ORDER BY id returns pending rows in insertion order, because id autoincrements.
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_CONTACTED_BT_DEVICES + " WHERE data2 IS NULL ORDER BY id", null);
            if (cursor != null && cursor.getCount()>0) {
                while (cursor.moveToNext()) {
                    int index = 1;
                    String time = cursor.getString(index++);
                    String data1 = cursor.getString(index++);
                    boolean addContact = false;
                    // Example: with 'sent' rows for A and pending rows for A and B, only B is
                    // returned. Two pending rows for B both come back, since pending rows are not
                    // deduplicated against each other.
                    if(!sentToServerContacts.contains(data1)) {
                        addContact = true;
                    }else {
                        // a device id (data1) already sent to the server is skipped
                    }
                    if(addContact) {
                        BTContactData data = new BTContactData();
                        data.setTime(time);
                        data.setData1(data1);
                        result.add(data);
                    }
                }
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Reads every hotel_notification row, newest updated first, into HotelNotificationState
     * objects wrapping a Notification with id, owner and updated time.
     */
    public List<HotelNotificationState> getAllHotelNotifications() {
        List<HotelNotificationState> result = new ArrayList<HotelNotificationState>();
        Cursor cursor = null;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_HOTEL_NOTIFICATION);
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_HOTEL_NOTIFICATION + " ORDER BY " + COLUMN_UPDATED + " DESC" , null);
            if (cursor != null && cursor.getCount()>0) {
                while (cursor.moveToNext()) {
                    // Errors are handled per row: one unparsable row is logged and skipped while
                    // the rest are still returned.
                    try {
                        int index = 0;
                        String id = cursor.getString(index++);
                        String ownerId = cursor.getString(index++);
                        String ownerInfo = cursor.getString(index++);
                        String updated = cursor.getString(index++);
                        String inserted = cursor.getString(index++);
                        String dateRead = cursor.getString(index++);
                        String wasStatisticSent = cursor.getString(index++);
                        
                        HotelNotificationState hotelNotificationState = new HotelNotificationState();
                        // The inserted column carries hotelId (see
                        // insertOrUpdateHotelNotificationAndImageUrls), so a non-numeric value
                        // drops the row.
                        hotelNotificationState.hotelId = Long.parseLong(inserted);
                        // String.valueOf turns a null expiry into the text "null" on insert, so
                        // that text, like SQL NULL, leaves expiryTime unset.
                        if(dateRead != null && !dateRead.equals("null")) {
                            hotelNotificationState.expiryTime = Long.parseLong(dateRead);
                        }
                        // parseBoolean yields true only for "true", ignoring case, so "null" or
                        // NULL reads as false.
                        hotelNotificationState.enabled = Boolean.parseBoolean(wasStatisticSent);
                        
                        Notification notification = new Notification();
                        notification.setId(id);
                        notification.setOwnerId(ownerId);
                        notification.setOwnerInfo(ownerInfo);
                        notification.setUpdated(Long.parseLong(updated));
                        
                        hotelNotificationState.notification = notification;
                        
                        result.add(hotelNotificationState);
                    } catch (Exception ex) {
                        AppLog.error(TAG, "Exception!!!", ex);
                    }
                }
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * Returns the rows stored for one status, using the same self-referencing id match as
     * deleteAllRowsInIntroHealthHelp; an unknown status gives an empty list.
     */
    public List<HelpData> getAllIntroHealthHelpRows(String status){
        List<HelpData> result = new ArrayList<HelpData>();
        Cursor cursor = null;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_INTRO_HEALTH_HELP);
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_INTRO_HEALTH_HELP + " WHERE " + KEY_PK_ID + " = " + COLUMN_TITLE + " || '_' || ?", new String[] { status });
            if (cursor != null && cursor.getCount()>0) {
                while (cursor.moveToNext()) {
                    // Starts at position 1 to skip the composed id, which HelpData does not carry.
                    int index = 1;
                    String title = cursor.getString(index++);
                    String description = cursor.getString(index++);
                    String shortcutImageUrl = cursor.getString(index++);
                    String imageUrl = cursor.getString(index++);
                    HelpData helpData = new HelpData();
                    helpData.setTitle(title);
                    helpData.setDescription(description);
                    helpData.setShortcutImageUrl(shortcutImageUrl);
                    helpData.setImageUrl(imageUrl);
                    result.add(helpData);
                }
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns every introhelp row in table order, as HelpData with title, description and both
     * image URLs.
     */
    public List<HelpData> getAllIntroHelpRows(){
        List<HelpData> result = new ArrayList<HelpData>();
        Cursor cursor = null;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_INTRO_HELP);
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_INTRO_HELP, null);
            if (cursor != null && cursor.getCount()>0) {
                while (cursor.moveToNext()) {
                    int index = 1;
                    String id = cursor.getString(0);
                    String title = cursor.getString(index++);
                    String description = cursor.getString(index++);
                    String shortcutImageUrl = cursor.getString(index++);
                    String imageUrl = cursor.getString(index++);
                    HelpData helpData = new HelpData();
                    helpData.setTitle(title);
                    helpData.setDescription(description);
                    helpData.setShortcutImageUrl(shortcutImageUrl);
                    helpData.setImageUrl(imageUrl);
                    result.add(helpData);
                }
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns notification history sorted for display. With orderBy equal to ownerId or month, a
     * header entry (gui view type 2, expanded) is inserted before each run of rows sharing that
     * value. A null orderBy throws inside the try, is logged, and gives an empty list.
     */
    public List<NotificationHistoryData> getAllNotifications(String orderBy) {
        List<NotificationHistoryData> result = new ArrayList<NotificationHistoryData>();
        Cursor cursor = null;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_NOTIFICATION);
            // Only ownerId gets its own sort (owner, then updated descending); month and any other
            // value sort by updated descending only.
            if(orderBy.equals(COLUMN_OWNER_ID)) {
                cursor = _db.rawQuery("SELECT * FROM " + TABLE_NOTIFICATION + " ORDER BY " + COLUMN_OWNER_ID + ", " + COLUMN_UPDATED + " DESC" , null);
            }else {
                cursor = _db.rawQuery("SELECT * FROM " + TABLE_NOTIFICATION + " ORDER BY " + COLUMN_UPDATED + " DESC" , null);
            }
            if (cursor != null && cursor.getCount()>0) {
                // Remembers the ownerId or month of the previous row. It starts empty, so the
                // first row always opens a group.
                String temp = "";
                while (cursor.moveToNext()) {
                    try {
                        int index = 0;
                        String id = cursor.getString(index++);
                        String ownerId = cursor.getString(index++);
                        String ownerInfo = cursor.getString(index++);
                        String title = cursor.getString(index++);
                        String description = cursor.getString(index++);
                        String updated = cursor.getString(index++);
                        String month = cursor.getString(index++);
    
                        NotificationHistoryData notificationHistoryData = new NotificationHistoryData();
    
                        notificationHistoryData.setId(id);
                        notificationHistoryData.setOwnerId(ownerId);
                        notificationHistoryData.setOwnerInfo(ownerInfo);
                        notificationHistoryData.setTitle(title);
                        notificationHistoryData.setDescription(description);
                        notificationHistoryData.setUpdated(Long.parseLong(updated));
                        notificationHistoryData.setMonth(Long.parseLong(month));
    
                        // Example for ownerId mode: rows owned by X, X, Y yield header X, row,
                        // row, header Y, row. A null ownerId throws here, and the per-row catch
                        // skips that row.
                        if(orderBy.equals(COLUMN_OWNER_ID) && !ownerId.equals(temp)) {
                            temp = ownerId;
                            NotificationHistoryData extra = new NotificationHistoryData();
                            extra.setGuiViewType(2);
                            extra.setId(id);
                            extra.setOwnerId(ownerId);
                            extra.setOwnerInfo(ownerInfo);
                            extra.setMonth(Long.parseLong(month));
                            extra.setExpanded(true);
                            result.add(extra);
                        }
                        // Month headers follow updated order, so a header appears wherever two
                        // consecutive rows differ in month text.
                        if(orderBy.equals(COLUMN_MONTH) && !month.equals(temp)) {
                            temp = month;
                            NotificationHistoryData extra = new NotificationHistoryData();
                            extra.setGuiViewType(2);
                            extra.setId(id);
                            extra.setOwnerId(ownerId);
                            extra.setMonth(Long.parseLong(month));
                            extra.setExpanded(true);
                            result.add(extra);
                        }
    
                        // Data rows are collapsed and headers expanded; the adapter receives both
                        // kinds in one flat list.
                        notificationHistoryData.setExpanded(false);
    
                        result.add(notificationHistoryData);
                    } catch (Exception ex) {
                        AppLog.error(TAG, "Exception!!!", ex);
                    }
                }
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns every selfprotection row of every kind, unsorted, with all nine columns copied.
     */
    public List<SelfProtectionData> getAllSelfProtectionItems() {
        List<SelfProtectionData> result = new ArrayList<SelfProtectionData>();
        Cursor cursor = null;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION, null);
            if (cursor != null && cursor.getCount()>0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String param1 = cursor.getString(1);
                    String param2 = cursor.getString(2);
                    String param3 = cursor.getString(3);
                    String param4 = cursor.getString(4);
                    String param5 = cursor.getString(5);
                    String param6 = cursor.getString(6);
                    String param7 = cursor.getString(7);
                    String param8 = cursor.getString(8);

                    SelfProtectionData selfProtectionData = new SelfProtectionData();

                    selfProtectionData.setId(id);
                    selfProtectionData.setParam1(param1);
                    selfProtectionData.setParam2(param2);
                    selfProtectionData.setParam3(param3);
                    selfProtectionData.setParam4(param4);
                    selfProtectionData.setParam5(param5);
                    selfProtectionData.setParam6(param6);
                    selfProtectionData.setParam7(param7);
                    selfProtectionData.setParam8(param8);

                    result.add(selfProtectionData);
                }
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Filters on param5, the row kind. String.valueOf turns a null argument into the text "null",
     * so that call matches only rows whose param5 is that text.
     */
    public List<SelfProtectionData> getAllSelfProtectionItems(String param5Value) {
        List<SelfProtectionData> result = new ArrayList<SelfProtectionData>();
        Cursor cursor = null;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " + COLUMN_PARAM_5 + " = ?", new String[] { String.valueOf(param5Value) });
            if (cursor != null && cursor.getCount()>0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String param1 = cursor.getString(1);
                    String param2 = cursor.getString(2);
                    String param3 = cursor.getString(3);
                    String param4 = cursor.getString(4);
                    String param5 = cursor.getString(5);
                    String param6 = cursor.getString(6);
                    String param7 = cursor.getString(7);
                    String param8 = cursor.getString(8);

                    SelfProtectionData selfProtectionData = new SelfProtectionData();

                    selfProtectionData.setId(id);
                    selfProtectionData.setParam1(param1);
                    selfProtectionData.setParam2(param2);
                    selfProtectionData.setParam3(param3);
                    selfProtectionData.setParam4(param4);
                    selfProtectionData.setParam5(param5);
                    selfProtectionData.setParam6(param6);
                    selfProtectionData.setParam7(param7);
                    selfProtectionData.setParam8(param8);

                    result.add(selfProtectionData);
                }
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns 'contact' rows. When date is given, only those whose param1 time, the first-seen
     * time, is strictly later than it are returned.
     */
    public List<SelfProtectionData> getContactsStartedAfterDate(Date date) {
        List<SelfProtectionData> result = new ArrayList<SelfProtectionData>();
        Cursor cursor = null;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
            SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
            String strDate = null;
            if(date == null) {
                // no date given: all contacts are returned
            }else {
                strDate = dateFormatGmt.format(date);
            }
            // The cutoff is formatted with seconds in the device's default time zone and compared
            // as text with Datetime(param1). Example: a cutoff of '… 09:00:00' excludes a contact
            // first seen exactly then.
            if(strDate == null) {
                //SELECT * FROM selfprotection WHERE param5 = 'contact'
                cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " + COLUMN_PARAM_5 + " = 'contact'", null);
            }else {
                //SELECT * FROM selfprotection WHERE param5 = 'contact' AND Datetime(param1) > date
                cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " + COLUMN_PARAM_5 + " = 'contact' AND Datetime(" + COLUMN_PARAM_1 + ") > '" + strDate + "'", null);
            }
            if (cursor != null && cursor.getCount()>0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String param1 = cursor.getString(1);
                    String param2 = cursor.getString(2);
                    String param3 = cursor.getString(3);
                    String param4 = cursor.getString(4);
                    String param5 = cursor.getString(5);
                    String param6 = cursor.getString(6);
                    String param7 = cursor.getString(7);
                    String param8 = cursor.getString(8);

                    SelfProtectionData selfProtectionData = new SelfProtectionData();

                    selfProtectionData.setId(id);
                    selfProtectionData.setParam1(param1);
                    selfProtectionData.setParam2(param2);
                    selfProtectionData.setParam3(param3);
                    selfProtectionData.setParam4(param4);
                    selfProtectionData.setParam5(param5);
                    selfProtectionData.setParam6(param6);
                    selfProtectionData.setParam7(param7);
                    selfProtectionData.setParam8(param8);

                    result.add(selfProtectionData);
                }
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * Returns the row with this id holding only id, ownerId and ownerInfo, or null when it is
     * absent or an error was logged.
     */
    public HotelNotificationState getHistoryHotelNotificationItem(String id) {
        Cursor cursor = null;
        HotelNotificationState result = null;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_HOTEL_NOTIFICATION);
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_HOTEL_NOTIFICATION + " WHERE " + KEY_PK_ID + " = ?", new String[] { String.valueOf(id) });
            // The getCount check means anything other than exactly one row leaves the result null;
            // the primary key allows at most one.
            if (cursor != null && cursor.getCount()==1) {
                cursor.moveToFirst();
                id = cursor.getString(0);
                String ownerId = cursor.getString(1);
                String ownerInfo = cursor.getString(2);
                HotelNotificationState hotelNotificationState = new HotelNotificationState();
                Notification n = new Notification();
                n.setId(id);
                n.setOwnerId(ownerId);
                n.setOwnerInfo(ownerInfo);
                hotelNotificationState.notification = n;
                result = hotelNotificationState;
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the reminder with the latest param3 time, optionally limited to one param6 category,
     * or null when none exists.
     */
    public SelfProtectionData getLastReminder(String param6value) {
        Cursor cursor = null;
        SelfProtectionData selfProtectionData = null;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);

            if(param6value == null) {
                //SELECT * FROM selfprotection WHERE param5 = 'reminder' ORDER BY Datetime(param3) DESC
                cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " + COLUMN_PARAM_5 + " = 'reminder' ORDER BY Datetime(" + COLUMN_PARAM_3 + ") DESC" , null);
            }else {
                //SELECT * FROM selfprotection WHERE param5 = 'reminder' and param6 = ? ORDER BY Datetime(param3) DESC
                cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " + COLUMN_PARAM_5 + " = 'reminder' and " + COLUMN_PARAM_6 + " = ? ORDER BY Datetime(" + COLUMN_PARAM_3 + ") DESC" , new String[] { param6value });
            }

            if (cursor != null && cursor.getCount()>0) {
                // Only the first row of the descending sort is read, which gives the newest
                // reminder.
                if (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String param1 = cursor.getString(1);
                    String param2 = cursor.getString(2);
                    String param3 = cursor.getString(3);
                    String param4 = cursor.getString(4);
                    String param5 = cursor.getString(5);
                    String param6 = cursor.getString(6);
                    String param7 = cursor.getString(7);
                    String param8 = cursor.getString(8);

                    selfProtectionData = new SelfProtectionData();

                    selfProtectionData.setId(id);
                    selfProtectionData.setParam1(param1);
                    selfProtectionData.setParam2(param2);
                    selfProtectionData.setParam3(param3);
                    selfProtectionData.setParam4(param4);
                    selfProtectionData.setParam5(param5);
                    selfProtectionData.setParam6(param6);
                    selfProtectionData.setParam7(param7);
                    selfProtectionData.setParam8(param8);

                }
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return selfProtectionData;
    }

    /**
     * Returns all 'location' rows, oldest first, ordered by their id parsed as a datetime.
     */
    public List<SelfProtectionData> getLocations() {
        List<SelfProtectionData> result = new ArrayList<SelfProtectionData>();
        Cursor cursor = null;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
        	//SELECT * FROM selfprotection WHERE param5 = 'location' ORDER BY Datetime(id)
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " + COLUMN_PARAM_5 + " = 'location' ORDER BY Datetime(" + KEY_PK_ID + ")" , null);

            if (cursor != null && cursor.getCount()>0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String param1 = cursor.getString(1);
                    String param2 = cursor.getString(2);
                    String param3 = cursor.getString(3);
                    String param4 = cursor.getString(4);
                    String param5 = cursor.getString(5);
                    String param6 = cursor.getString(6);
                    String param7 = cursor.getString(7);
                    String param8 = cursor.getString(8);

                    SelfProtectionData selfProtectionData = new SelfProtectionData();

                    selfProtectionData.setId(id);
                    selfProtectionData.setParam1(param1);
                    selfProtectionData.setParam2(param2);
                    selfProtectionData.setParam3(param3);
                    selfProtectionData.setParam4(param4);
                    selfProtectionData.setParam5(param5);
                    selfProtectionData.setParam6(param6);
                    selfProtectionData.setParam7(param7);
                    selfProtectionData.setParam8(param8);

                    result.add(selfProtectionData);
                }
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the largest updated value among notifications, reading position 5 of the first row.
     * It gives 0 when the table is empty or the value does not parse.
     */
    public long getMaxTimestamp() {
        Cursor cursor = null;
        long result = 0;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_NOTIFICATION);

            String orderBy = " Order by " + COLUMN_UPDATED + " DESC Limit 1";
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_NOTIFICATION + orderBy, null);
            if (cursor != null && cursor.getCount()== 1) {
                cursor.moveToFirst();
                int index = 5;
                String tempValue = cursor.getString(index++);
                // A non-numeric or NULL updated text throws here; the catch logs it and the method
                // returns 0.
                long temp = Long.valueOf(tempValue);
                result = temp;
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Loads one notification and its image URLs from imageurl. It returns null unless exactly one
     * row matches and its updated and month values parse as longs.
     */
    public NotificationHistoryData getNotificationHistoryData(String id) {
        Cursor cursor = null, cursor1 = null;
        List<String> imageUrls = null;
        String notification_id = null;
        NotificationHistoryData notiHistoryData = null;
        String ownerId, ownerInfo, title, description, updated;
        String month;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_NOTIFICATION);
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_NOTIFICATION + " WHERE " + KEY_PK_ID + " = ?", new String[] { String.valueOf(id) });
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                notification_id = cursor.getString(0);
                ownerId = cursor.getString(1);
                ownerInfo = cursor.getString(2);
                title = cursor.getString(3);
                description = cursor.getString(4);
                updated = cursor.getString(5);
                month = cursor.getString(6);
                imageUrls = new ArrayList<String>();
                //Get image urls.
                _db.execSQL(CREATE_TABLE_IMAGE_URL);
                // URLs are matched by the notification's id as stored, which
                // insertNotificationAndImageUrls also writes into notificationId.
                cursor1 = _db.rawQuery("SELECT * FROM " + TABLE_IMAGE_URL + " WHERE " + KEY_FK_NOTIFICATION_ID + " = ?", new String[] { String.valueOf(notification_id) });
                if (cursor1 != null && cursor1.getCount() > 0) {
                    while (cursor1.moveToNext()) {
                        // Position 2 is the url column; the URLs come back in table order.
                        String imageUrl = cursor1.getString(2);
                        imageUrls.add(imageUrl);
                    }
                }
                // the result is only returned once it is completely filled
                NotificationHistoryData historyData = new NotificationHistoryData();
                historyData.setId(notification_id);
                historyData.setOwnerId(ownerId);
                historyData.setOwnerInfo(ownerInfo);
                historyData.setTitle(title);
                historyData.setDescription(description);
                historyData.setUpdated(Long.parseLong(updated));
                historyData.setMonth(Long.parseLong(month));
                historyData.setImageUrls(imageUrls);
                notiHistoryData = historyData;
            }

        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor1 != null) {
                cursor1.close();
            }
        }
        return notiHistoryData;
    }

    /**
     * Returns all reminders, newest param3 first, optionally limited to one param6 category; null
     * means every category.
     */
    public List<SelfProtectionData> getReminders(String param6value) {
        List<SelfProtectionData> result = new ArrayList<SelfProtectionData>();
        Cursor cursor = null;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
            
            if(param6value == null) {
                //SELECT * FROM selfprotection WHERE param5 = 'reminder' ORDER BY Datetime(param3) DESC
                cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " + COLUMN_PARAM_5 + " = 'reminder' ORDER BY Datetime(" + COLUMN_PARAM_3 + ") DESC" , null);
            }else {
                //SELECT * FROM selfprotection WHERE param5 = 'reminder' and param6 = ? ORDER BY Datetime(param3) DESC
                cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " + COLUMN_PARAM_5 + " = 'reminder' and " + COLUMN_PARAM_6 + " = ? ORDER BY Datetime(" + COLUMN_PARAM_3 + ") DESC" , new String[] { param6value });
            }

            if (cursor != null && cursor.getCount()>0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String param1 = cursor.getString(1);
                    String param2 = cursor.getString(2);
                    String param3 = cursor.getString(3);
                    String param4 = cursor.getString(4);
                    String param5 = cursor.getString(5);
                    String param6 = cursor.getString(6);
                    String param7 = cursor.getString(7);
                    String param8 = cursor.getString(8);

                    SelfProtectionData selfProtectionData = new SelfProtectionData();

                    selfProtectionData.setId(id);
                    selfProtectionData.setParam1(param1);
                    selfProtectionData.setParam2(param2);
                    selfProtectionData.setParam3(param3);
                    selfProtectionData.setParam4(param4);
                    selfProtectionData.setParam5(param5);
                    selfProtectionData.setParam6(param6);
                    selfProtectionData.setParam7(param7);
                    selfProtectionData.setParam8(param8);

                    result.add(selfProtectionData);
                }
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the row for id with all eight params, or null when it is absent or an error was
     * logged.
     */
    public SelfProtectionData getSelfProtectionData(String id) {
        Cursor cursor = null;
        SelfProtectionData selfProtectionData = null;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " + KEY_PK_ID + " = ?", new String[] { String.valueOf(id) });
            if (cursor != null && cursor.getCount()==1) {
                cursor.moveToFirst();
                String param1 = cursor.getString(1);
                String param2 = cursor.getString(2);
                String param3 = cursor.getString(3);
                String param4 = cursor.getString(4);
                String param5 = cursor.getString(5);
                String param6 = cursor.getString(6);
                String param7 = cursor.getString(7);
                String param8 = cursor.getString(8);

                selfProtectionData = new SelfProtectionData();

                // The id is taken from the argument rather than the cursor; both are equal because
                // the query matched on it.
                selfProtectionData.setId(id);
                selfProtectionData.setParam1(param1);
                selfProtectionData.setParam2(param2);
                selfProtectionData.setParam3(param3);
                selfProtectionData.setParam4(param4);
                selfProtectionData.setParam5(param5);
                selfProtectionData.setParam6(param6);
                selfProtectionData.setParam7(param7);
                selfProtectionData.setParam8(param8);
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return selfProtectionData;
    }

    /**
     * Records a sighting only when no pending row (data2 NULL) for the same data1 is newer than
     * numberOfDays before now. This keeps at most one pending sighting per device within the
     * window.
     */
    public void insertBTContact(BTContactData btContactData, int numberOfDays) {
        Cursor cursor = null;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_CONTACTED_BT_DEVICES);
            String time = btContactData.getTime();
            String data1 = btContactData.getData1();
            String data2 = btContactData.getData2();
            String data3 = btContactData.getData3();
            SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
            // Same long arithmetic as deleteOldBTContacts, so the window can span many days
            // without int overflow.
            Date date = new Date(System.currentTimeMillis() - numberOfDays*24L*60*60*1000);
            String strDate = dateFormatGmt.format(date);
            // Example with numberOfDays 1: a pending row for device A recorded 3 hours ago blocks
            // a new A sighting. One recorded 2 days ago, or a row for A marked 'sent', does not.
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_CONTACTED_BT_DEVICES + " where " + COLUMN_DATA_1 + " = ?" + " and " + COLUMN_DATA_2 + " is null and Datetime(" + COLUMN_TIME + ") > '" + strDate + "'", new String[] { String.valueOf(data1) });
            boolean bInsert = true;
            if(cursor != null && cursor.getCount()>0) {
                // an unsent entry for this device already exists within the period
                bInsert = false;
            }else {
                // no unsent entry for this device within the period yet
            }
            if(bInsert) {
                insertBTContacts(time, data1, data2, data3);
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts unconditionally, writing data2 exactly as given; fetchAllNotSentToServerContacts
     * treats rows whose data2 is 'sent' as already reported.
     */
    public void insertBTContactAsSentToServer(BTContactData btContactData) {
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_CONTACTED_BT_DEVICES);
            String time = btContactData.getTime();
            String data1 = btContactData.getData1();
            String data2 = btContactData.getData2();
            String data3 = btContactData.getData3();
            insertBTContacts(time, data1, data2, data3);
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        }
    }

    /**
     * Stores a HotelInfo2 as a notification row plus one imageurl row per tag, inside one
     * transaction. An existing id is left untouched, and its image URLs are not added again.
     */
    public void insertNotificationAndImageUrls(HotelInfo2 aGNotificationData) {
        Cursor cursor = null;
        boolean transactionBegun = false;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }

            // Any exception skips setTransactionSuccessful, so endTransaction rolls back. The
            // notification and its image URLs are stored together or not at all; for example, a
            // null tags list aborts both.
            _db.beginTransaction();
            transactionBegun = true;

            _db.execSQL(CREATE_TABLE_NOTIFICATION);
            // COUNT(*) always returns exactly one row, so the getCount check passes whenever the
            // query runs.
            cursor = _db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NOTIFICATION + " WHERE " + KEY_PK_ID + " = ?", new String[] { String.valueOf(aGNotificationData.title) });

            if(cursor != null && cursor.getCount()==1) {
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                if (count == 0) {
                    // Fields land in columns by position: title becomes id, description ownerId,
                    // address ownerInfo, phone title and website description. createdAt becomes
                    // updated and updatedAt month. The readers parse updated and month as longs,
                    // so both must print as whole numbers.
                    insertNotification(aGNotificationData.title, aGNotificationData.description,
                            aGNotificationData.address, aGNotificationData.phone, aGNotificationData.website,
                            String.valueOf(aGNotificationData.createdAt), String.valueOf(aGNotificationData.updatedAt));
                    // Each tag is stored as an image URL keyed by the title, which is also the
                    // notification id.
                    for(String imageUrl : aGNotificationData.tags ) {
                        insertImageUrl(aGNotificationData.title, imageUrl); 
                    }
                }
            }

            _db.setTransactionSuccessful();

        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The flag keeps endTransaction from running when opening the database failed before
            // beginTransaction was reached.
            if (transactionBegun) {
                _db.endTransaction();
            }
        }
    }

    /**
     * Keeps a single selfprotection row with id 'event_notification' whose param3 is the current
     * time. It inserts the row the first time and updates it afterwards, and errors propagate to
     * the caller.
     */
    public void insertOrUpdateEventNotification() throws Exception {
        Cursor cursor = null;
        try {
            // Unlike most public methods, this one does not reopen _db, so it needs the handle
            // opened by the constructor or an earlier call.
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
            SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
            String date = dateFormatGmt.format(new Date());
            String id = "event_notification";
            //SELECT * FROM selfprotection WHERE id = 'event_notification'
            String query = "select * from " + TABLE_SELF_PROTECTION + " where " + KEY_PK_ID + " = '" + id + "'";
            cursor = _db.rawQuery(query, null);
            if(cursor != null && cursor.getCount() != 0) {
                if(cursor.getCount() == 1) {
                    while(cursor.moveToNext()) {
                        // Passing null for all but param3 sets the other seven params of this row
                        // to NULL on every call; a zero update count throws.
                        if(updateSelfProtection(id, null, null, date, null, null, null, null, null)==0) {
                            throw new Exception("Failed update self-protection settings: " + id);
                        }
                    }
                }
            }else {
                insertSelfProtection(id, null, null, date, null, null, null, null, null); 
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Inserts a hotel notification state, or for an existing id updates only dateRead and
     * wasStatisticSent from expiryTime and enabled. Owner, updated and hotelId stay as first
     * stored; errors are logged.
     */
    public void insertOrUpdateHotelNotificationAndImageUrls(HotelNotificationState hotelNotification) {
        Cursor cursor = null;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_HOTEL_NOTIFICATION);
            // A null notification throws here and is only logged, so nothing is stored.
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_HOTEL_NOTIFICATION + " WHERE " + KEY_PK_ID + " = ?", new String[] { String.valueOf(hotelNotification.notification.getId()) });
            
            if(cursor != null && cursor.getCount()!=0) {
                if(cursor.getCount()==1) {
                    updateHotelNotification(hotelNotification.notification.getId(), hotelNotification.expiryTime, hotelNotification.enabled);
                }
            }else{
                // String.valueOf writes every value as text, so a null expiryTime or enabled
                // becomes the text "null", which the readers treat as unset or false.
                insertHotelNotification(hotelNotification.notification.getId(), hotelNotification.notification.getOwnerId(), 
                        hotelNotification.notification.getOwnerInfo(), String.valueOf(hotelNotification.notification.getUpdated()), 
                        String.valueOf(hotelNotification.hotelId), String.valueOf(hotelNotification.expiryTime),  String.valueOf(hotelNotification.enabled));
            }
            
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }        
    }

    /**
     * Upserts a health help item under the id title + '_' + status. The same title can therefore
     * be stored once per status, and a title-only change creates a new row. Errors, including a
     * zero update count, propagate.
     */
    public void insertOrUpdateIntroHealthHelp(HelpData healthHelpData, String status) throws Exception {
        Cursor cursor = null;
        try {
            // Does not reopen _db, so it relies on the handle already being open.
            _db.execSQL(CREATE_TABLE_INTRO_HEALTH_HELP);
            String id = healthHelpData.getTitle() + "_" + status;
            String title = healthHelpData.getTitle();
            String description = healthHelpData.getDescription();
            String shortcutImageUrl = healthHelpData.getShortcutImageUrl();
            String imageUrl = healthHelpData.getImageUrl();
            String query = "select * from " + TABLE_INTRO_HEALTH_HELP + " where " + KEY_PK_ID + " = ?";
            cursor = _db.rawQuery(query, new String[] { id });
            // The primary key allows at most one match, so a non-zero count always means exactly
            // one row to update.
            if(cursor != null && cursor.getCount() != 0) {
                if(cursor.getCount() == 1) {
                    if(updateIntroHealthHelp(id, title, description, shortcutImageUrl, imageUrl)==0) {
                        throw new Exception("Failed update intro help: " + id);
                    }
                }
            }else {
                insertIntroHealthHelp(id, title, description, shortcutImageUrl, imageUrl); 
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Upserts an intro help item keyed by its title. Storing an item whose title already exists
     * replaces that row's description and image URLs, and errors propagate.
     */
    public void insertOrUpdateIntroHelp(HelpData helpData) throws Exception {
        Cursor cursor = null;
        try {
            // Does not reopen _db, so it relies on the handle already being open.
            _db.execSQL(CREATE_TABLE_INTRO_HELP);
            String id = helpData.getTitle();
            String title = helpData.getTitle();
            String description = helpData.getDescription();
            String shortcutImageUrl = helpData.getShortcutImageUrl();
            String imageUrl = helpData.getImageUrl();
            //SELECT * FROM introhelp where id = title
            String query = "select * from " + TABLE_INTRO_HELP + " where " + KEY_PK_ID + " = ?";
            cursor = _db.rawQuery(query, new String[] { String.valueOf(id) });
            if(cursor != null && cursor.getCount() != 0) {
                if(cursor.getCount() == 1) {
                    if(updateIntroHelp(id, title, description, shortcutImageUrl, imageUrl)==0) {
                        throw new Exception("Failed update intro help: " + id);
                    }
                }
            }else {
                insertIntroHelp(id, title, description, shortcutImageUrl, imageUrl); 
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Upserts a selfprotection row by id. For 'contact' rows on update it keeps the stored
     * first-seen time, increments the sighting count in param4 and may average param6. Every other
     * row kind replaces all eight params, nulls included. Errors propagate, and the method does
     * not reopen _db.
     */
    public void insertOrUpdateSelfProtectionItem(SelfProtectionData item) throws Exception {
        Cursor cursor = null;
        try {
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
            String id = item.getId();
            String param1 = item.getParam1();
            String param2 = item.getParam2();
            String param3 = item.getParam3();
            String param4 = item.getParam4();
            String param5 = item.getParam5();
            String param6 = item.getParam6();
            String param7 = item.getParam7();
            String param8 = item.getParam8();
            //SELECT * FROM selfprotection where id = ?
            String query = "select * from " + TABLE_SELF_PROTECTION + " where " + KEY_PK_ID + " = ?";

            cursor = _db.rawQuery(query, new String[] { String.valueOf(id) });
            if(cursor != null && cursor.getCount() != 0) {
                if(cursor.getCount() == 1) {
                    while(cursor.moveToNext()) {
                        // The merging applies only when the incoming item is a contact; the stored
                        // row's kind is not checked.
                        if(param5!=null && param5.equals("contact")) {
                            String paramCount4 = cursor.getString(4);
                            if(paramCount4 != null) {
                                // -1 marks an unparsable stored count, which leads to the reset
                                // branch and a count of "1".
                                int _countEncounteredDevicesValue = -1;
                                try{
                                    _countEncounteredDevicesValue = Integer.parseInt(paramCount4);
                                }catch (NumberFormatException ex) {
                                    AppLog.error(TAG, "Exception!!!", ex);
                                }
                                // A positive stored count means earlier sightings exist, so the
                                // count is incremented and param6 may be averaged.
                                if(_countEncounteredDevicesValue > 0) {
                                    String paramMinSignalLevel6val = cursor.getString(6);
                                    if(paramMinSignalLevel6val!=null) {
                                        try{
                                            // The first value is the incoming param6 and the
                                            // second is the stored one. If either fails to parse,
                                            // the catch logs it and the incoming param6 is written
                                            // unchanged.
                                            int _paramMinSignalLevel6val = Integer.parseInt(param6);
                                            int _paramMinSignalStrength6Value = Integer.parseInt(paramMinSignalLevel6val);
                                            // Averaging happens only while the stored value is
                                            // above -84. At -84 or lower the incoming param6
                                            // replaces it without averaging, though the count
                                            // still increments.
                                            if(_paramMinSignalStrength6Value > -84) {
                                                // running average of the stored value and the new one
                                                float _averageMinSignalStrength = ((float) (_paramMinSignalStrength6Value * _countEncounteredDevicesValue) + _paramMinSignalLevel6val) / (_countEncounteredDevicesValue + 1);
                                                // Example: stored -70 over 3 sightings with incoming
                                                // -80 gives (-210 - 80) / 4 = -72.5, and the int
                                                // cast truncates toward zero to -72.
                                                int averageMinSignalStrength = (int) _averageMinSignalStrength;
                                                String averageMinSignalStrengthStr = String.valueOf(averageMinSignalStrength);
                                                param6 = averageMinSignalStrengthStr;
                                            }
                                        }catch (Exception ex) {
                                            AppLog.error(TAG, "Exception!!!", ex);
                                        }
                                    }
                                    // Example: a stored count of "3" becomes "4", whether or not
                                    // param6 was averaged.
                                    param4 = String.valueOf(_countEncounteredDevicesValue + 1);
                                }else {
                                    // A stored count of zero or less, or an unparsable one, starts
                                    // counting again at one.
                                    param4 = "1";
                                }
                            }else {
                                // A missing stored count also starts at one.
                                param4 = "1";
                            }
                            // keep the originally stored time
                            param1 = cursor.getString(1);
                        }
                        // Runs for every row kind. For non-contacts all eight params are written
                        // as given, so a null param clears its column.
                        if(updateSelfProtection(id, param1, param2, param3, param4, param5, param6, param7, param8)==0) {
                            throw new Exception("Failed update self-protection settings: " + id);
                        }
                    }
                }
            }else {
                // A new contact always starts with count "1" and the current time in param1,
                // whatever the item carried. This formatter takes a fixed locale and the device's
                // time zone.
                if(param5!=null && param5.equals("contact")) {
                    param4 = "1";
                    SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);                    
                    param1 = dateFormatGmt.format(new Date());
                }
                // A duplicate id cannot occur here because the select just found none, so
                // insertOrThrow fails only on database errors.
                insertSelfProtection(id, param1, param2, param3, param4, param5, param6, param7, param8);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns true only when exactly one row has this id; a missing row or a logged error gives
     * false.
     */
    public boolean isHotelNotificationExistInDB(String id) {
        Cursor cursor = null;
        try {
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_HOTEL_NOTIFICATION);
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_HOTEL_NOTIFICATION + " WHERE " + KEY_PK_ID + " = ?", new String[] { String.valueOf(id) });
            if(cursor != null && cursor.getCount()==1) {
                return true;
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Reports whether a 'pills' reminder for this medication name has a param3 time inside roughly
     * the last four to five minutes.
     */
    public boolean wasStoredPillReminderJustNow(String medicationName) {
        Cursor cursor = null;
        try {
            SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMAN);
            // The cutoff is truncated to the minute. Example: at 10:07:40 the cutoff is '… 10:03',
            // so a reminder stored at 10:03:00 still counts, because '… 10:03:00' is greater as
            // text.
            Date date = new Date(System.currentTimeMillis() - 4 * 60 * 1000);
            String strDate = dateFormatGmt.format(date);
            if(_db == null || (_db != null && !_db.isOpen())) {
                _db = dbHelper.getWritableDatabase();
            }
            _db.execSQL(CREATE_TABLE_SELF_PROTECTION);
        	//SELECT * FROM selfprotection WHERE param5 = 'reminder' and param6 = 'pills' and param7 = ? AND Datetime(param3) > date
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_SELF_PROTECTION + " WHERE " + COLUMN_PARAM_5 + " = 'reminder' and " + COLUMN_PARAM_6 + " = 'pills' and " + COLUMN_PARAM_7 + " = ? AND Datetime(" + COLUMN_PARAM_3 + ") > '" + strDate + "'" , new String[] { String.valueOf(medicationName) });
                            
            // Any matching row is enough, and the finally block still closes the cursor on this
            // early return.
            if (cursor != null && cursor.getCount()>0) {
            	return true;
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;        
    }
    
}
