package com.cyrotia.audioguide.data.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper that opens the database at the given path. Tables are made by their users.
 */
public class SQLiteDBHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;

	public SQLiteDBHelper(Context context, String dbPath) {
		super(context, dbPath, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
