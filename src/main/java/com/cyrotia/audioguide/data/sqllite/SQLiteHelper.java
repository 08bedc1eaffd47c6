/*
 * Stores string keys mapped to JSON text in per-database SQLite tables, each with an id primary
 * key column and a json column, and reads them back as raw strings or as objects built by Gson.
 * Every public method with a table name first goes through the two-argument getValidDB, which
 * opens or reuses a cached writable database and creates the table if it is absent. So reading
 * from or counting a table that does not exist yet returns empty results rather than failing.
 * Errors are logged and swallowed, so callers receive an empty map, null, zero or false instead of
 * an exception.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;

import crash.log.AppLog;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLiteHelper {
    private static final String TAG = "SQLiteHelper";

    /**
     * Cache of open handles keyed by database name. It is a ConcurrentHashMap so that lookups and
     * puts from several threads do not corrupt the map; a handle found closed is replaced on its
     * next use.
     */
    private static final Map<String, SQLiteDatabase> databaseMap = new ConcurrentHashMap<>();

    /**
     * Drops the whole table rather than deleting its rows. getValidDB has just created the table
     * if it was missing, so the DROP does not fail on an absent table, and the next call that
     * names this table recreates it empty.
     */
    public static void clearTable(String dbName, String tableName) {
        SQLiteDatabase database = getValidDB(dbName, tableName);
        try {
            database.beginTransaction();
            database.execSQL("DROP TABLE "+tableName);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            // The null check covers getValidDB having failed; endTransaction commits only if
            // setTransactionSuccessful was reached, otherwise the drop is rolled back.
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    /**
     * Returns every row as id to json text with no parsing; an empty or failed read gives an empty
     * map, never null.
     */
    public static Map<String, String> getAllItemsFromAnswerTable(String dbName, String tableName) {
        Map<String, String> items = new HashMap<>();
        SQLiteDatabase database = getValidDB(dbName, tableName);
        // A cursor opened in the resource header is closed automatically, and a failure there,
        // including a null database, still reaches the catch below.
        try (Cursor cursor = database.rawQuery("SELECT id, json FROM " + tableName,null)) {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        items.put(cursor.getString(0), cursor.getString(1));
                    }
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        }
        return items;
    }

    /**
     * Same query and result shape as the answer-table reader; only the caller's choice of
     * tableName differs.
     */
    public static Map<String, String> getAllItemsFromSkipTable(String dbName, String tableName) {
        Map<String, String> items = new HashMap<>();
        SQLiteDatabase database = getValidDB(dbName, tableName);
        try (Cursor cursor = database.rawQuery("SELECT id, json FROM " + tableName,null)) {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        items.put(cursor.getString(0), cursor.getString(1));
                    }
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        }
        return items;
    }

    public static Map<String, String> getAllItemsFromTable(String dbName, String tableName) {
        Map<String, String> items = new HashMap<>();
        SQLiteDatabase database = getValidDB(dbName, tableName);
        try (Cursor cursor = database.rawQuery("SELECT id, json FROM " + tableName,null)) {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        items.put(cursor.getString(0), cursor.getString(1));
                    }
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        }
        return items;
    }

    /**
     * Like the string version, but each json value is turned into an instance of clazz by Gson.
     * One malformed row throws, ends the loop and leaves only the rows read before it in the map.
     */
    public static <T> Map<String, T> getAllItemsFromTable(String dbName, String tableName, Class<T> clazz) {
        Gson gson = new Gson();
        Map<String, T> items = new HashMap<>();
        SQLiteDatabase database = getValidDB(dbName, tableName);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT id,json FROM " + tableName,null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        items.put(cursor.getString(0), gson.fromJson(cursor.getString(1), clazz));
                    }
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Looks up one row by id, passed as a bound argument. Returns null when no row matches, when
     * the stored json is null, or on any error.
     */
    public static <T> T getItemFromTable(String dbName, String tableName, Class<T> clazz, String item) {
        SQLiteDatabase database = getValidDB(dbName, tableName);
        Gson gson = new Gson();
        Cursor cursor = null;
        T object = null;
        try {
            cursor = database.rawQuery("SELECT id,json FROM " + tableName + " WHERE id=?", new String[]{String.valueOf(item)});
            String json = null;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // id is the primary key, so at most one row matches; the loop keeps the last
                    // json it sees.
                    while (cursor.moveToNext()) {
                        json = cursor.getString(1);
                    }
                }
            }
            if(json != null) {
                object = gson.fromJson(json, clazz);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return object;
    }

    /**
     * Counts rows by fetching every id and taking the cursor size, so an empty table, an absent
     * table or an error all give 0.
     */
    public static int getRowCount(String dbName, String tableName) {
        SQLiteDatabase database = getValidDB(dbName, tableName);
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = database.rawQuery("SELECT id FROM " + tableName,null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Opens or reuses a database without creating any table; only listOfTableNames uses it.
     * Returns null if opening fails.
     */
    private static SQLiteDatabase getValidDB(String dbName) {
        SQLiteDatabase db = null;
        try {
            if (databaseMap.containsKey(dbName)) {
                db = databaseMap.get(dbName);
            }
            // A cached handle is reused only while it is still open; otherwise a new helper opens
            // the database and replaces the map entry.
            if (db == null || !db.isOpen()) {
                SQLiteDBHelper helper = new SQLiteDBHelper(AGApplication.getAppContext(), dbName);
                db = helper.getWritableDatabase();
                databaseMap.put(dbName, db);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        }
        return db;
    }

    /**
     * Same opening and caching as the single-argument form, then it makes sure tableName exists
     * with the fixed two-column schema. Because the CREATE runs on every call, callers never have
     * to create tables in advance.
     */
    private static SQLiteDatabase getValidDB(String dbName, String tableName) {
        SQLiteDatabase db = null;
        try {
            if (databaseMap.containsKey(dbName)) {
                db = databaseMap.get(dbName);
            }
            if (db == null || !db.isOpen()) {
                SQLiteDBHelper helper = new SQLiteDBHelper(AGApplication.getAppContext(), dbName);
                db = helper.getWritableDatabase();
                databaseMap.put(dbName, db);
            }
            // The CREATE runs in its own transaction, which is ended in the finally block before
            // the handle is returned, so the caller's own transaction starts cleanly.
            db.beginTransaction();
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(id VARCHAR primary key, json TEXT)");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return db;
    }

    /**
     * Scans every row and compares ids in Java instead of filtering in SQL. For example, rows a
     * and b with nodeId b return true on the second row; an empty table or an error returns false.
     */
    public static boolean isNodeInSkipTableExist(String dbName, String tableName, String nodeId) {
        SQLiteDatabase database = getValidDB(dbName, tableName);
        try (Cursor cursor = database.rawQuery("SELECT id, json FROM " + tableName, null)) {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        if (cursor.getString(0).equals(nodeId)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
            return false;
        }
        return false;
    }

    /**
     * Lists table names in alphabetical order, leaving out android_metadata. An error yields
     * whatever names were collected before it, possibly none.
     */
    public static List<String> listOfTableNames(String dbName) {
        List<String> tables = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getValidDB(dbName);
            cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name!='android_metadata' order by name", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        tables.add(cursor.getString(0));
                    }
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tables;
    }

    /**
     * Deletes the row whose id equals key; a key with no matching row changes nothing and raises
     * no error.
     */
    public static void removeObjectFromTable(String dbName, String tableName, String key) {
        SQLiteDatabase database = getValidDB(dbName, tableName);
        try {
            database.beginTransaction();
            database.delete(tableName, "id=?", new String[]{String.valueOf(key)});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    /**
     * Upserts one row, replacing any row that has the same id. Note the parameter mapping: item
     * becomes the id column and key becomes the json column.
     */
    public static void saveItemToAnswerTable(String dbName, String tableName, String key, String item) {
        SQLiteDatabase database = getValidDB(dbName, tableName);
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            // With CONFLICT_REPLACE, saving twice under the same item value leaves one row holding
            // the later key value.
            values.put("id", item);
            values.put("json", key);
            database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    /**
     * Same body as saveItemToAnswerTable, with item stored as id and key stored as json.
     */
    public static void saveItemToSkipTable(String dbName, String tableName, String key, String item) {
        SQLiteDatabase database = getValidDB(dbName, tableName);
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("id", item);
            values.put("json", key);
            database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    /**
     * Serializes object with Gson and upserts it under key. A String argument picks the String
     * overload below, which is more specific, so plain strings are stored as given and not as
     * quoted JSON.
     */
    public static void saveItemToTable(String dbName, String tableName, Object object, String key) {
        SQLiteDatabase database = getValidDB(dbName, tableName);
        Gson gson = new Gson();
        String json = gson.toJson(object);
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("id", key);
            values.put("json", json);
            database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    /**
     * Stores json as given without parsing it; CONFLICT_REPLACE overwrites any earlier row with
     * the same key.
     */
    public static void saveItemToTable(String dbName, String tableName, String json, String key) {
        SQLiteDatabase database = getValidDB(dbName, tableName);
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("id", key);
            values.put("json", json);
            database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }
}
