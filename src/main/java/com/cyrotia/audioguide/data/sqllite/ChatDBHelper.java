/*
 * Opens a chat SQLite database stored as a file under the device storage path, holding hotels,
 * users, chat rooms, room membership and messages. The constructor hands SQLiteOpenHelper an
 * absolute file path, so the file lives outside the app's default database folder. On every
 * connection, onConfigure turns on foreign-key checks before the framework calls onCreate or
 * onUpgrade. onCreate builds all five tables on a fresh file. onUpgrade moves a version 1 file to
 * version 2 by adding profile columns to the user table.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrotia.audioguide.hardware.DeviceUtils;

import java.io.File;

/**
 * Stores and retrieves chat messages from underlying facility
 * 
 */
public class ChatDBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes the framework call onUpgrade on existing files that are at a lower
	 * version.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "chatdb";
	
	private static final String TABLE_CHAT_ROOM = "chatroom";
	private static final String TABLE_CHAT_ROOM_USER = "chatroom_user";
	private static final String TABLE_MESSAGE = "message";
	private static final String TABLE_USER = "user";
	private static final String TABLE_CHAT_HOTELS = "chat_hotels";
	
	/**
	 * Absolute path built from the storage path plus "chatdb.sqlite"; the constructor passes it to
	 * SQLiteOpenHelper as the database name.
	 */
	public static final String DATABASE_FULL_NAME;
	
	private static final String PATH;
	
	static {
		// Computed once, when the class loads, from whatever DeviceUtils.getStoragePath returns at
		// that moment.
		PATH = DeviceUtils.getStoragePath() + File.separator;
		DATABASE_FULL_NAME = PATH + "chatdb.sqlite";
	}
	
	/**
	 * first_name, last_name and company are in the fresh schema and are also added by onUpgrade,
	 * so new and upgraded files end with the same user columns.
	 */
	private static final String CREATE_TABLE_USER = 
		"CREATE TABLE IF NOT EXISTS " + TABLE_USER + " (id VARCHAR primary key"
			+ ", nickname VARCHAR, customnickname VARCHAR, datecreated Long"
			+ ", me VARCHAR, public_key VARCHAR" 
			+ ", sent VARCHAR, first_name VARCHAR"+", last_name"+" VARCHAR"+", company VARCHAR"
			+ ");";
	/**
	 * With foreign keys on, a non-null hotel_id must already exist in chat_hotels, or the insert
	 * fails.
	 */
	private static final String CREATE_TABLE_CHAT_ROOM = 
		"CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_ROOM + " (id VARCHAR primary key"
			+ ", name VARCHAR, customname VARCHAR"
			+ ", general VARCHAR, datecreated Long" 
			+ ", owner_id VARCHAR, hotel_id VARCHAR, sent VARCHAR, public_key VARCHAR" 
			+ ", " + "FOREIGN KEY (hotel_id) REFERENCES " + TABLE_CHAT_HOTELS + " (id)" 
			+ ");"; 	
	/**
	 * This table has no primary key, so the schema allows duplicate rows for the same chatroom_id
	 * and user_id.
	 */
	private static final String CREATE_TABLE_CHAT_ROOM_USER = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_ROOM_USER + " (chatroom_id VARCHAR"
			+ ", user_id VARCHAR, datetime Long, hotel_id VARCHAR, sent VARCHAR, private_chatroom_key VARCHAR" 
			+ ", " + "FOREIGN KEY (chatroom_id) REFERENCES " + TABLE_CHAT_ROOM + " (id)" 
			+ ", " + "FOREIGN KEY (user_id) REFERENCES " + TABLE_USER + " (id)" 
			+ ", " + "FOREIGN KEY (hotel_id) REFERENCES " + TABLE_CHAT_HOTELS + " (id)" 
			+ ");"; 
			
	/**
	 * Each message must point at an existing user, chat room and hotel whenever those columns are
	 * non-null.
	 */
	private static final String CREATE_TABLE_MESSAGE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE + " (id VARCHAR primary key"
			+ ", datecreated Long, datereceived Long, datereceivedlocal Long, content VARCHAR, type VARCHAR, duration VARCHAR" 
			+ ", chatroom_id VARCHAR, sender_id VARCHAR, hotel_id VARCHAR, sent VARCHAR, sent_media VARCHAR" 
			+ ", read VARCHAR, decrypted VARCHAR" 
			+ ", " + "FOREIGN KEY (sender_id) REFERENCES " + TABLE_USER + " (id)" 
			+ ", " + "FOREIGN KEY (chatroom_id) REFERENCES " + TABLE_CHAT_ROOM + " (id)" 
			+ ", " + "FOREIGN KEY (hotel_id) REFERENCES " + TABLE_CHAT_HOTELS + " (id)" 
			+ ");"; 

	private static final String CREATE_TABLE_CHAT_HOTELS = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_HOTELS + " (id VARCHAR primary key"
				+ ", name VARCHAR, allowed VARCHAR, last_message Long"
				+ ");"; 
	

	public ChatDBHelper(Context context) {
		super(context, DATABASE_FULL_NAME, null, DATABASE_VERSION);
	}
	
    @Override
    public void onConfigure(SQLiteDatabase db) {
    	super.onConfigure(db);
    	// SQLite leaves foreign keys off on each new connection, so they are enabled here, before
    	// any create, upgrade or open work runs.
    	db.setForeignKeyConstraintsEnabled(true);
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are created in dependency order, with chat_hotels first, so each referenced table
		// exists before the tables that point to it.
		db.execSQL(CREATE_TABLE_CHAT_HOTELS);
		db.execSQL(CREATE_TABLE_USER);
		db.execSQL(CREATE_TABLE_CHAT_ROOM);
		db.execSQL(CREATE_TABLE_CHAT_ROOM_USER);
		db.execSQL(CREATE_TABLE_MESSAGE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the exact step from 1 to 2 is handled; any other pair of versions leaves the schema
		// unchanged while the stored version still moves forward.
		if (oldVersion == 1 && newVersion == 2) {
			// v1 -> v2, add profile fields to the user table
			db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN first_name VARCHAR");
			db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN last_name VARCHAR");
			db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN company VARCHAR");
		}
	}
}
