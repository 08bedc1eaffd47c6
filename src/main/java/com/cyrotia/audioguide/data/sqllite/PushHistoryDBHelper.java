/*
 * Opens a push history SQLite file under the device storage path at version 1. onCreate and
 * onUpgrade are both empty, so this helper creates no tables and runs no migration.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrotia.audioguide.hardware.DeviceUtils;

import java.io.File;

/**
 * SQLite helper for the push history database.
 * 
 */
public class PushHistoryDBHelper extends SQLiteOpenHelper {
	/**
	 * Bumping this calls the empty onUpgrade, so the schema would stay unchanged.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "pushhistorydb";
	
	private static final String DATABASE_FULL_NAME;
	
	private static final String PATH;
	
	static {
		PATH = DeviceUtils.getStoragePath() + File.separator;
		DATABASE_FULL_NAME = PATH + "pushhistorydb.sqlite";
	}
	
	

	public PushHistoryDBHelper(Context context) {
		super(context, DATABASE_FULL_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * A fresh file ends up with no tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
