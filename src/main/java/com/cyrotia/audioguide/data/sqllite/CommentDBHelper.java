/*
 * Opens a comments SQLite file under the device storage path at version 1, without creating any
 * tables. When the file is first created, onCreate gets the UserDb singleton and starts
 * PullUserDataTask. That task runs UserDb's one-shot REST push/pull on a background thread. Any
 * exception it hits is logged under TAG and swallowed.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.hardware.DeviceUtils;

import crash.log.AppLog;

import java.io.File;

/**
 * SQLite helper for the comments database; creating it triggers a pull of the user data.
 * 
 */
public class CommentDBHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "myguidecommentsdb";
	
	private static final String DATABASE_FULL_NAME;
	
	private static final String PATH;
	
	static {
		// The DeviceUtils instance is fetched before the storage path is read.
		DeviceUtils.getInstance();
		PATH = DeviceUtils.getStoragePath() + File.separator;
		DATABASE_FULL_NAME = PATH + "myguidecommentsdb.sqlite";
	}
	
	
	private static final String TAG = "HotelInfoLoginActivity";
	
	/**
	 * An inner, non-static class, so each task holds a reference to the helper that created it.
	 */
	class PullUserDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}
		
		public PullUserDataTask(Void gson, Void couch, Void chatDb) {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Context appContext = AGApplication.getInstance().getApplicationContext();
				// A null UserDb makes the task skip the sync and finish without doing anything.
				if(UserDb.getInstance(appContext) != null) UserDb.getInstance(appContext).tryOneShotPushPullViaRest();
			} catch (Exception e) {
				AppLog.error(TAG, "Exception!!!", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
	

	public CommentDBHelper(Context context) {
		super(context, DATABASE_FULL_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// create local database and first pull from Couch
		UserDb.getInstance(AGApplication.getInstance().getApplicationContext());
	    // execute returns at once, so onCreate finishes, and the database opens, before the pull
	    // completes.
	    new PullUserDataTask(null, null, null).execute();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
