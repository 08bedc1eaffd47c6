package com.cyrotia.audioguide.data.sqllite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.data.Comment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The user's comments, grouped under day headers "<destinationId>_<day>". Headers and items carry
 * a synced flag ("true"/"false") for the upload.
 */
public class CommentDB {

	private static final String TABLE_HEADER = "comment_header";
	private static final String TABLE_ITEM = "comment_item";

	private static CommentDB instance;
	private final SQLiteDatabase db;
	private final Gson gson = new Gson();

	private CommentDB() {
		db = new CommentDBHelper(AGApplication.getAppContext()).getWritableDatabase();
		db.execSQL("create table if not exists " + TABLE_HEADER + " (id TEXT primary key, synced TEXT)");
		db.execSQL("create table if not exists " + TABLE_ITEM + " (id TEXT primary key, header_id TEXT, synced TEXT, json TEXT)");
	}

	public static synchronized CommentDB getInstance() {
		if (instance == null) {
			instance = new CommentDB();
		}
		return instance;
	}

	public synchronized void saveComment(String headerKey, Comment comment) {
		ContentValues header = new ContentValues();
		header.put("id", headerKey);
		header.put("synced", "false");
		db.insertWithOnConflict(TABLE_HEADER, null, header, SQLiteDatabase.CONFLICT_REPLACE);
		ContentValues item = new ContentValues();
		item.put("id", comment.getId());
		item.put("header_id", headerKey);
		item.put("synced", "false");
		item.put("json", gson.toJson(comment));
		db.insertWithOnConflict(TABLE_ITEM, null, item, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized Comment getComment(String id) {
		List<Comment> comments = query("select json from " + TABLE_ITEM + " where id = ?", new String[]{id});
		return comments.isEmpty() ? null : comments.get(0);
	}

	public synchronized String getHeaderKey(String id) {
		Cursor c = db.rawQuery("select header_id from " + TABLE_ITEM + " where id = ?", new String[]{id});
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public synchronized List<Comment> getAllCommentsForHeader(String headerKey) {
		return query("select json from " + TABLE_ITEM + " where header_id = ?", new String[]{headerKey});
	}

	/**
	 * Comments of all headers starting with the prefix, e.g. "<destinationId>_".
	 */
	public synchronized List<Comment> getAllCommentsForHeaderPrefix(String prefix) {
		return query("select json from " + TABLE_ITEM + " where substr(header_id, 1, length(?)) = ?", new String[]{prefix, prefix});
	}

	public synchronized List<String> getHeaderKeys(String synced) {
		List<String> keys = new ArrayList<String>();
		Cursor c = db.rawQuery("select id from " + TABLE_HEADER + " where synced = ?", new String[]{synced});
		try {
			while (c.moveToNext()) {
				keys.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return keys;
	}

	public synchronized long getItemsNbrForHeader(String headerKey) {
		Cursor c = db.rawQuery("select count(*) from " + TABLE_ITEM + " where header_id = ?", new String[]{headerKey});
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	public synchronized void updateComment(Comment comment) {
		ContentValues item = new ContentValues();
		item.put("json", gson.toJson(comment));
		item.put("synced", "false");
		db.update(TABLE_ITEM, item, "id = ?", new String[]{comment.getId()});
		String headerKey = getHeaderKey(comment.getId());
		if (headerKey != null) {
			syncCommentHeader(headerKey, "false");
		}
	}

	public synchronized void deleteCommentHeaderAndAllItsItems(String headerKey) {
		db.delete(TABLE_ITEM, "header_id = ?", new String[]{headerKey});
		db.delete(TABLE_HEADER, "id = ?", new String[]{headerKey});
	}

	public synchronized void deleteCommentItems(Collection<String> ids) {
		for (String id : ids) {
			db.delete(TABLE_ITEM, "id = ?", new String[]{id});
		}
	}

	public synchronized void syncCommentItems(Collection<String> ids, String synced) {
		ContentValues values = new ContentValues();
		values.put("synced", synced);
		for (String id : ids) {
			db.update(TABLE_ITEM, values, "id = ?", new String[]{id});
		}
	}

	public synchronized void syncCommentHeader(String headerKey, String synced) {
		ContentValues values = new ContentValues();
		values.put("synced", synced);
		db.update(TABLE_HEADER, values, "id = ?", new String[]{headerKey});
	}

	private List<Comment> query(String sql, String[] args) {
		List<Comment> comments = new ArrayList<Comment>();
		Cursor c = db.rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				comments.add(gson.fromJson(c.getString(0), Comment.class));
			}
		} finally {
			c.close();
		}
		return comments;
	}
}
