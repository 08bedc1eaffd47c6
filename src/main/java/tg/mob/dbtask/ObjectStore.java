/*
 * Keeps a local SQLite cache of model objects, stored as JSON, together with their sync state on
 * Android. Objects travel in ObjBox wrappers through saveObjects, which writes rows to objwatch in
 * portions. It then sends each type to its side tables (tag keys, trackers, contacts and wifis,
 * user acts, tickets), or clears those tables when a box is deleted. loadObjects and the getObject
 * family read rows back by group, type, id or ukey, decoding them with Gson instances lent from a
 * small static pool. The sync table keeps a stamp per group, which updateSyncStamps advances, and
 * open must run first because it sets the static instance and the session whose auth token marks
 * user-owned rows.
 */
package tg.mob.dbtask;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.cyrotia.adapter.FormDefinition;
import com.cyrotia.adapter.TargetRef;
import com.cyrotia.model.Business;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.Destination;
import com.cyrotia.model.Journal;
import com.cyrotia.model.Journal.JTYPE;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjGr;
import com.cyrotia.model.ObjGr.GROUP;
import com.cyrotia.model.ObjRq;
import com.cyrotia.model.ObjRq.CMD;
import com.cyrotia.model.SPoi;
import com.cyrotia.model.data.Rcond;
import com.cyrotia.model.data.Rparam;
import com.cyrotia.model.data.Rtable;
import com.cyrotia.model.data.Rtfield;
import com.cyrotia.model.user.User;
import com.cyrotia.model.user.UserAct;
import com.cyrotia.model.user.UserAct.UATYPE;
import com.cyrotia.mtg.model.misc.WebMessage;
import com.cyrotia.mtg.model.misc.WebResp;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.Wifi;
import com.cyrotia.utils.CommonUtils;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * SQLiteOpenHelper at schema version 1; callers reach the single instance through getInstance
 * after open, and the first database access runs onCreate.
 */
public final class ObjectStore extends SQLiteOpenHelper {
	
	/**
	 * Zero-length array used only as the type template for List.toArray.
	 */
	private static final String[] EMPTY = {};

	/**
	 * Set by open; getInstance returns null until then.
	 */
	private static ObjectStore instance;
	
	/**
	 * Supplies the auth token used as group id for user-owned rows in putObjectList,
	 * putObjectWithStamp, loadObjects and getUser, so open must have run before any of these is
	 * called.
	 */
	private static HttpConfig session;

	private final static SecureRandom random = new SecureRandom();

	/**
	 * Generic type token for a map from string to WebMessage, needed because Map.class alone would
	 * decode the nested values as plain maps.
	 */
	private static Type webMessageType = new TypeToken<HashMap<String,WebMessage>>(){}.getType();
	
	
	/**
	 * Passing null as the cursor factory selects the default one; version 1 is the only version
	 * onCreate builds.
	 */
	private ObjectStore(Context context, String dbName) {
		super(context, dbName, null, 1);
    }
	
	/**
	 * Builds the Gson configuration shared by every pooled instance: a factory from
	 * app.gson.adapters, Timestamp read and written as epoch milliseconds, and a WebResp reader
	 * that keeps the response as a map but gives the "ferr" entry a proper type.
	 */
	public static GsonBuilder createGsonBuilder() {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapterFactory(new app.gson.adapters.OptimizedTypeAdapterFactory());
		
		builder.registerTypeAdapter(java.sql.Timestamp.class, new JsonDeserializer<Timestamp>() {

			// Reads the JSON value as a long of milliseconds; a value that is not numeric is
			// logged and becomes null instead of failing the whole parse.
			private Timestamp toTimestamp(JsonElement json) throws JsonParseException {
				Timestamp ts;
				try {
					ts = new Timestamp(json.getAsLong());
				} catch (Exception e) {
					logDebug("WRONG java.sql.Timestamp : json " + json.getAsString());
					ts = null;
				}
				return ts;
			}

			@Override
			public final Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
					throws JsonParseException {
				return toTimestamp(json);
			}
		});

		builder.registerTypeAdapter(java.sql.Timestamp.class, new JsonSerializer<Timestamp>() {

			@Override
			public JsonElement serialize(Timestamp src, Type typeOfSrc, JsonSerializationContext context) {

				// Returning null makes Gson treat the field as JSON null.
				if (src == null) {
					return null;
				}
				// Example: a Timestamp at epoch 1000 ms is written as the number 1000, which
				// toTimestamp reads back unchanged.
				return new JsonPrimitive(src.getTime());
			}

		});
		
		builder.registerTypeAdapter(WebResp.class, new JsonDeserializer<WebResp>() {
			@Override
			public WebResp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
				JsonObject jsonObject = json.getAsJsonObject();

				WebResp webResp = new WebResp();
				// Decoding with Map.class first copies every top-level entry; nested objects
				// arrive as LinkedTreeMap instances, which is how Gson represents generic JSON
				// objects.
				webResp.putAll((Map) context.deserialize(json, Map.class));
				// Only when "ferr" is a JSON object is it decoded a second time from the raw
				// element, replacing the generic map with a map of WebMessage values; a missing or
				// non-object "ferr" stays as the first pass left it.
				if (webResp.get("ferr") != null && webResp.get("ferr") instanceof LinkedTreeMap) {
					JsonElement jsonElement = jsonObject.get("ferr");
					Map<String,WebMessage> ferr = context.deserialize(jsonElement, webMessageType);
					webResp.put("ferr", ferr);
				}
				return webResp;
			}
		});

		return builder;
	}
	
	/**
	 * Draws len characters uniformly from a 35-symbol alphabet using the shared SecureRandom; len
	 * 0 gives an empty string.
	 */
	private static String randomString(int len) {
		final String alphabet = "0123456789abcdefghiklmnopqrstuvwxyz";
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; i++) {
			final int ix = random.nextInt(alphabet.length());
			sb.append(alphabet.charAt(ix));
		}
		return sb.toString();
	}

	/**
	 * Produces a 32-character lowercase hex key: the MD5 digest of 255 random characters, printed
	 * as a positive BigInteger in base 16.
	 */
	public static String generateKey() {
		String key = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			String txt = randomString(255);
			md.update(txt.getBytes(), 0, txt.length());

			// BigInteger drops leading zeros, so a digest whose first byte is 0x0a prints only 31
			// hex digits; the loop below pads the result back to 32.
			key = new BigInteger(1, md.digest()).toString(16);
			while (key.length() < 32) {
				key = "0" + key;
			}
		} catch (Exception ex) {
		}
		// If MD5 is unavailable or anything else throws, the key falls back to 32 raw random
		// characters from the same alphabet, so the result is never null.
		if (key == null) {
			key = ObjectStore.randomString(32);
		}
		return key;
	}
	
	/**
	 * Turns any value into a quoted SQL string literal via String.valueOf, doubling embedded
	 * single quotes; null becomes the literal 'null'. Used wherever values are concatenated into
	 * SQL instead of bound.
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Returns the inner map for a type name, creating and storing an empty one on first use so
	 * callers can put into it directly.
	 */
	private static Map<String, Object> getOrCreateMap(Map<String, Map<String, Object>> mapForRelation, String clsName) {
		Map<String, Object> mapByDrop = mapForRelation.get(clsName);
		if (mapByDrop == null) {
			mapByDrop = new HashMap<String, Object>();
			mapForRelation.put(clsName, mapByDrop);
		}
		return mapByDrop;
	}

	/**
	 * Replaces the static session and instance on each call; the database file itself is opened
	 * lazily on the first getReadableDatabase or getWritableDatabase.
	 */
	public static void open(final Context context, final HttpConfig session) {
		
		ObjectStore.session  = session;
		String dbName = "TGDB_test.db";
		instance = new ObjectStore(context, dbName);
		
	}
	
	/**
	 * Copies the objwatch columns of the current cursor row into the box; the JSON data column is
	 * not read here and callers decode it themselves. A null ogroup leaves the group unset, while
	 * an unknown name makes GROUP.valueOf throw.
	 */
	private static void readObjBox(final Cursor cursor, final ObjBox objBox) {
		objBox.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
		objBox.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
		String group = cursor.getString(cursor.getColumnIndexOrThrow("ogroup"));
		if(group!=null) objBox.setGroup(GROUP.valueOf(group));
		objBox.setGroupId(cursor.getString(cursor.getColumnIndexOrThrow("oid")));
		objBox.setPrnType(cursor.getString(cursor.getColumnIndexOrThrow("prntype")));
		objBox.setPrnId(cursor.getString(cursor.getColumnIndexOrThrow("prnid")));
		objBox.setExtId(cursor.getString(cursor.getColumnIndexOrThrow("extid")));
		objBox.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
		objBox.setStamp(cursor.getLong(cursor.getColumnIndexOrThrow("stamp")));
	}
	
	/**
	 * Maps one sync row onto an HttpRequest: ogroup into url, oid into followRedirects, stamp into
	 * startTime, stupdate into endTime and title into contentType.
	 */
	private static void readSyncEntry(final Cursor cursor, final HttpRequest re) {
		re.url = cursor.getString(cursor.getColumnIndexOrThrow("ogroup"));
		re.followRedirects = cursor.getString(cursor.getColumnIndexOrThrow("oid"));
		re.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
		re.startTime = cursor.getLong(cursor.getColumnIndexOrThrow("stamp"));
		re.endTime = cursor.getLong(cursor.getColumnIndexOrThrow("stupdate"));
		re.contentType = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		String json = cursor.getString(cursor.getColumnIndexOrThrow("data"));
		// The data column is decoded only for the DST, HTL and USR groups, into Destination,
		// Business or User; for any other group body stays unset. The Gson instance returns to the
		// pool in finally even if parsing throws.
		if(json!=null && json.length()>0){
			Class<?> cls = null;
			Gson gson = ObjectStore.acquireGson();
			
			try{
				if (re.url.equals(GROUP.DST.name())) {
					cls = Destination.class;
				} else if (re.url.equals(GROUP.HTL.name())) {
					cls = Business.class;
				} else if(re.url.equals(GROUP.USR.name())){
					cls = User.class;
				}
				if(cls!=null) {
					re.body = gson.fromJson(json, cls);
				}
			} 
			finally {
				ObjectStore.releaseGson(gson);
			}
			
		}
	}
	
	/**
	 * Pool of Gson instances: idle ones can be lent out, busy ones are on loan. Each acquireGson
	 * must be paired with a releaseGson, usually in finally.
	 */
	private static List<Gson> idleGsons = new ArrayList<Gson>(); 
	private static List<Gson> busyGsons = new ArrayList<Gson>();
	
	/**
	 * Creates a new instance only when none is idle, then moves the first idle instance to the
	 * busy list. The busy list has no cap; going past 50 only writes a debug log.
	 */
	public static Gson acquireGson() {
		if(idleGsons.size()==0) {
			Gson gson = ObjectStore.createGsonBuilder().create();
			idleGsons.add(gson);
			if(busyGsons.size()>50*1) logDebug("Too namy GSONs" + busyGsons.size());
		}
		Gson out = idleGsons.remove(0);
		busyGsons.add(out);
		return out;
	}
	
	/**
	 * Only an instance found in the busy list returns to idle, so releasing the same Gson twice,
	 * or releasing one that came from elsewhere, has no effect.
	 */
	public static void releaseGson(Gson gson) {
		if(busyGsons.remove(gson)) {
			idleGsons.add(gson);
		}
	}
	

	
	/**
	 * Keyed by table name; loadObjects looks up "objwatch" here before building its field
	 * description.
	 */
	private static HashMap<String, Rtable> tableCache = new HashMap<String, Rtable>();
	
	
	/**
	 * Turns the numbered parameters collected while building filter conditions into positional SQL
	 * arguments, reading keys 1..size in order, so the keys must run without gaps from 1. An empty
	 * map yields null, which rawQuery accepts as no arguments.
	 */
	private static String[] buildRelArgs(HashMap<Integer, Rparam> hmS) {
		if(hmS.size()==0) return null;
		List<String> list = new ArrayList<String>();
		for(int i=1; i<=hmS.size(); i++) {
			String val;
			Rparam prm = hmS.get(i);
			if(prm.getType() == Rtfield.DBTYPES.stri) {
				// For a like operation on a string field the value is wrapped in percent signs, so
				// "inn" becomes "%inn%" and matches anywhere in the column; every other value is
				// passed as its string form.
				val = (prm.getOperation() == Rcond.OPERATIONS.like)
						? "%" + (String) hmS.get(i).getValue() +"%" : (String) hmS.get(i).getValue();
			} else if(prm.getType() == Rtfield.DBTYPES.intg){
				val = (String) hmS.get(i).getValue();
			} else {
				val = (String) hmS.get(i).getValue();
			}
			
			list.add(val);
		}
		return list.toArray(EMPTY);
	}
	
	/**
	 * Replaces the stored tag keys of each SPoi in the map. All old rows for the listed ukeys are
	 * deleted first, then tag rows are inserted for the SPoi objects that have at least one tag
	 * key.
	 */
	private void putSPoiTags(Map<String, Object> mapForSave){
		logDebug("putObjParamsSPoi()");
		if(mapForSave==null || mapForSave.size()==0) return;
		logDebug("putObjParamsSPoi : " + mapForSave.size());
		StringBuffer sbUkeys = new StringBuffer();
		Map<String, SPoi> mapWithTags = new HashMap<String, SPoi>();
		SQLiteDatabase db = getWritableDatabase();
		for(String ukey : mapForSave.keySet()){
			SPoi spoi = (SPoi)mapForSave.get(ukey);
			// Null entries are skipped, so they neither lose their old tags nor gain new ones.
			if(spoi==null) {
				logDebug("spoi is NULL2 : " + ukey);
				continue;
			}
			if(sbUkeys.length()>0) sbUkeys.append(",");
			sbUkeys.append(sqlLiteral(ukey));
			if(spoi.getTagKeys()!=null && spoi.getTagKeys().size()>0) mapWithTags.put(ukey, spoi);
		}
		if(sbUkeys.length()>0){
			// The delete runs outside the insert transaction, so an object whose tag list is now
			// empty ends up with no rows.
			String sql = "delete from lst_SPoi_tagKeys where ukey in (" + sbUkeys + ")";
			db.execSQL(sql);
		}
		if(mapWithTags.size()>0){
			// The inserts share one transaction and one compiled statement; clearBindings resets
			// both parameters before each row.
			db.beginTransaction();
			try{
				SQLiteStatement stment = 
						db.compileStatement("insert into lst_SPoi_tagKeys (ukey,tkey) values(?,?)");
				for(String ukey : mapWithTags.keySet()){
					SPoi spoi = mapWithTags.get(ukey);
					for(String key : spoi.getTagKeys()){
						stment.clearBindings();
						stment.bindString(1, ukey);
						stment.bindString(2, key);
						stment.execute();
					}
				}
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Rewrites the tracker rows of each Journal in the map and, for journals of type faw, works
	 * out which trackers were dropped since the last save. Those dropped trackers can then be
	 * removed from the same user's other journals, which are saved again through putObjectList.
	 */
	private void putJournalTrackers(Map<String, Object> mapForSave, boolean removeUnlistedFawTrackers){
		logDebug("putObjParamsJournal()");
		if(mapForSave==null || mapForSave.size()==0) return;
		logDebug("putObjParamsJournal : " + mapForSave.size());
		Map<String, Journal> mapWithTracks = new HashMap<String, Journal>();
		StringBuffer sbUkeys = new StringBuffer();
		StringBuffer sbUkeysFaw = new StringBuffer();
		SQLiteDatabase db = getReadableDatabase();
		for(String ukey : mapForSave.keySet()){
			Journal journal = (Journal)mapForSave.get(ukey);
			if(journal==null) {
				logDebug("journal is NULL : " + ukey);
				continue;
			}
			if(sbUkeys.length()>0) sbUkeys.append(",");
			sbUkeys.append(sqlLiteral(ukey));
			// Only faw journals take part in the dropped-tracker check.
			if(journal.getJtype()==JTYPE.faw){
				if(sbUkeysFaw.length()>0) sbUkeysFaw.append(",");
				sbUkeysFaw.append(sqlLiteral(ukey));
			}
		}
		Map<String,Long> trackerListFaw = new HashMap<String,Long>();
		if(sbUkeysFaw.length()>0){
			logDebug("sbUkeysFaw : " + sbUkeysFaw);
			// Loads the tracker rows currently stored for faw journals, keyed as ukey + "_" +
			// time; for example, a journal key J-7 with a tracker at time 1500 gives "J-7_1500".
			String sql = "select ukey,time from lst_Journal_trackersList where ukey in (" + sbUkeysFaw + ")";
			Cursor cursor = db.rawQuery(sql, null);
			try {
				while (cursor.moveToNext()) {
					String ukey = cursor.getString(0);
					long time = cursor.getLong(1);
					trackerListFaw.put(ukey+"_"+time,time);
				}
			} finally {
				cursor.close();
			}
			logDebug("selected trackerListFaw : " + trackerListFaw);
		}
		Map<String, Journal> mapOfFaws = new HashMap<String, Journal>();
		SQLiteDatabase db2 = getWritableDatabase();
		for(String ukey : mapForSave.keySet()){
			Journal journal = (Journal)mapForSave.get(ukey);
			if(journal==null) {
				logDebug("journal is NULL2 : " + ukey);
				continue;
			}
			// Each tracker still present in the new list is removed from trackerListFaw, so what
			// remains are the trackers that were stored before but are absent now.
			if(journal.getTrackersList()!=null && journal.getTrackersList().size()>0) {
				mapWithTracks.put(ukey, journal);
				if(journal.getJtype()==JTYPE.faw){
					for(Tracker tr : journal.getTrackersList()){
						trackerListFaw.remove(ukey + "_" + tr.getTime());
					}
				}
			}
			if(journal.getJtype()==JTYPE.faw){
				mapOfFaws.put(ukey, journal);
			}
		}
		
		
		logDebug("sbUkeys:" + sbUkeys);
		logDebug("trackerListFaw:" + trackerListFaw);
		if(sbUkeys.length()>0){
			// Old tracker rows are deleted for every journal in the map, including journals with
			// no trackers, before any new row is inserted. The earlier select must run first,
			// because it reads the rows deleted here.
			String sql = "delete from lst_Journal_trackersList where ukey in (" + sbUkeys + ")";
			db2.execSQL(sql);
		}
		if(mapWithTracks.size()>0){
			db2.beginTransaction();
			try{
				SQLiteStatement stment = 
						db2.compileStatement("insert into lst_Journal_trackersList (ukey,time,objectId,title) values(?,?,?,?)");
				for(String ukey : mapWithTracks.keySet()){
					Journal journal = mapWithTracks.get(ukey);
					for(Tracker tr : journal.getTrackersList()){
						stment.clearBindings();
						stment.bindString(1, ukey);
						stment.bindLong(2, tr.getTime());
						// objectId and title are bound only when present; clearBindings leaves any
						// unbound parameter as NULL.
						if(tr.getObjectId()!=null) stment.bindString(3, tr.getObjectId());
						if(tr.getTitle()!=null) stment.bindString(4, tr.getTitle());
						stment.execute();
					}
				}
				db2.setTransactionSuccessful();
			}finally{
				db2.endTransaction();
			}
		}
		
		// trackers that left a FAW list are also removed from the other journals of the same user
		if(removeUnlistedFawTrackers && trackerListFaw.size()>0){
			logDebug("some trackers where removed from FAW list " + trackerListFaw.size());
			List<String> listUkeys = new ArrayList<String>();
			String sql1 = "";				
			// Splits each leftover key at "_" into a ukey part and a second part. It builds one OR
			// clause per key that matches that second part against objectId in rows of other
			// journals, excluding the journal the key came from.
			for(String key : trackerListFaw.keySet()){
				String[] arr = key.split("_");
				if(sql1.length()>0) sql1 += " or ";
				sql1 += "(objectId=" + sqlLiteral(arr[1]) + " and ukey!=" + sqlLiteral(arr[0]) + ")";
			}
			sql1 = "select distinct ukey from lst_Journal_trackersList where (" + sql1 + ")";
			Cursor cursor = db.rawQuery(sql1, null);
			try {
				while (cursor.moveToNext()) {
					String ukey = cursor.getString(0);
					listUkeys.add(ukey);
				}
			} finally {
				cursor.close();
			}
			if(listUkeys.size()>0){
				// The matching journals are loaded as objects and filtered to those of the same
				// user as the faw journal the tracker left. They are stripped of the matching
				// trackers and stored again.
				List<Journal> listJournal = this.<Journal>getObjectsByUkeys2(listUkeys);
				for(Journal jn : listJournal){
					for(String key : trackerListFaw.keySet()){
						String[] arr = key.split("_");
						Journal objectToUpdate = mapOfFaws.get(arr[0]);
						if(objectToUpdate==null) continue;
						if(jn.getUserId().equals(objectToUpdate.getUserId())){ // same user only
							List<Tracker> listToDelete = Journal.getTrackersByObjectId(jn,arr[1]);
							if(listToDelete!=null && listToDelete.size()>0){
								for(Tracker tr : listToDelete){
									Journal.removeTracker(jn,tr.getTime());
								}
							}
						}
					}
				}
				// putObjectList goes through saveObjects with removeUnlistedFawTrackers set to
				// true, so these journals' tracker rows are rewritten; if any of them is itself a
				// faw journal, its own check runs in turn.
				putObjectList(listJournal);
			}
		}
	}
	
	/**
	 * Upserts one prm_Contact row per contact, then replaces its wifi rows: old rows for all
	 * listed ukeys are deleted, and one row is inserted for each wifi of the contacts that have
	 * any.
	 */
	private void putContacts(Map<String, Object> mapForSave){
		logDebug("putObjParamsContact()");
		if(mapForSave==null || mapForSave.size()==0) return;
		logDebug("putObjParamsContact : " + mapForSave.size());
		Map<String, Contact> mapWithWifis = new HashMap<String, Contact>();
		StringBuffer sbUkeys = new StringBuffer();
		SQLiteDatabase db = getWritableDatabase();
		
		db.beginTransaction();
		try{
			SQLiteStatement stment = 
					db.compileStatement("insert or replace into prm_Contact (ukey,destinationId,street,postCode," +
							"email,web,parentId,parentType) values(?,?,?,?,?,?,?,?)"); 
			for(String ukey : mapForSave.keySet()){
				Contact contact = (Contact)mapForSave.get(ukey);
				if(contact==null) {
					logDebug("Contact is NULL2 : " + ukey);
					continue;
				}
				if(sbUkeys.length()>0) sbUkeys.append(",");
				sbUkeys.append(sqlLiteral(ukey));
				if(contact.getWifis()!=null && contact.getWifis().size()>0) mapWithWifis.put(ukey, contact);
			
				stment.clearBindings();
				stment.bindString(1, ukey);
				// destinationId is bound without a null check, and bindString throws
				// IllegalArgumentException on null, so every contact here needs a destination id.
				stment.bindString(2, contact.getDestinationId());
				if(contact.getStreet()!=null) stment.bindString(3, contact.getStreet());
				if(contact.getPostCode()!=null) stment.bindString(4, contact.getPostCode());
				if(contact.getEmail()!=null) stment.bindString(5, contact.getEmail());
				if(contact.getWeb()!=null) stment.bindString(6, contact.getWeb());
				if(contact.getParentId()!=null) stment.bindString(7, contact.getParentId());
				// Enum values such as the parent type are stored by name().
				if(contact.getParentType()!=null) stment.bindString(8, contact.getParentType().name());
				stment.execute();
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
		
		// Runs after the contact transaction has committed; contacts with no wifis are left with
		// none.
		if(sbUkeys.length()>0){
			String sql = "delete from lst_Contact_wifis where ukey in (" + sbUkeys + ")";
			db.execSQL(sql);
		}
		if(mapWithWifis.size()>0){
			db.beginTransaction();
			try{
				SQLiteStatement stment = 
						db.compileStatement("insert into lst_Contact_wifis (ukey,destinationId,parentId," +
								"parentType,conftype,wifiConn,name,wkey,providerId) values(?,?,?,?,?,?,?,?,?)");
				for(String ukey : mapWithWifis.keySet()){
					Contact contact = mapWithWifis.get(ukey);
					for(Wifi wfy : contact.getWifis()){
						stment.clearBindings();
						stment.bindString(1, ukey);
						// Each wifi row repeats the contact's destination, parent id and parent
						// type, which loadDestinationRelations and findNearestContact join on.
						stment.bindString(2, contact.getDestinationId());
						if(contact.getParentId()!=null) stment.bindString(3, contact.getParentId());
						if(contact.getParentType()!=null) stment.bindString(4, contact.getParentType().name());
						if(wfy.getConftype()!=null) stment.bindString(5, wfy.getConftype().name());	
						if(wfy.getConfwifi()!=null) stment.bindString(6, wfy.getConfwifi().name());
						if(wfy.getName()!=null) stment.bindString(7, wfy.getName());
						if(wfy.getWkey()!=null) stment.bindString(8, wfy.getWkey());
						if(wfy.getProviderId()!=null) stment.bindString(9, wfy.getProviderId());
						stment.execute();
					}
				}
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
		}
	}

	/**
	 * Returns null until open has run.
	 */
	public static ObjectStore getInstance() {
		return instance;
	}
	
	/**
	 * All debug output goes to the Android log under the tag SQLI.
	 */
	public static void logDebug(String msg) {
		Log.d("SQLI", msg);
	}

	/**
	 * Splits a message into chunks of at most 200 characters and logs each on its own line; for
	 * example, a 450-character string gives chunks of 200, 200 and 50 characters, and an empty
	 * message logs nothing.
	 */
	private static void logLong(String msg) {
		List<String> parts = new ArrayList<String>();
		int len = msg.length();
		for (int pos = 0, to = 0; pos < len; pos = to) {
			int s = pos;
			int e = (pos + 200);
			to = Math.min(len, e);
			parts.add(msg.substring(s, to));
		}
		String[] ary = parts.toArray(new String[0]);
		for (int i = 0; i < ary.length; i++) {
			logDebug("####  [" + ary[i] + "]");
		}
	}

	/**
	 * Writes one portion of boxes into objwatch inside a single transaction, each as a full row
	 * with the object serialized to JSON in data. Because ukey is the primary key, insert or
	 * replace overwrites any existing row for the same type and id.
	 */
	private static void putObjectsPortion(Map<String, ObjBox> mapForInsert, SQLiteDatabase db) {
		logDebug("putObjectsPortion " + (mapForInsert==null ? "NULL" : mapForInsert.size()));
		if (mapForInsert==null || mapForInsert.size()==0) return;
		
		Gson gson = ObjectStore.acquireGson();
		db.beginTransaction();
		try {
			SQLiteStatement stmtCacheInsert = db.compileStatement(
					"insert or replace into objwatch (type,id,ogroup,oid,prntype,prnid,"
					+ "extid,status,stamp,data,ukey,destination_id,title,lat,lng" + ") " + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			for (ObjBox objBox : mapForInsert.values()) {
				// Boxes without a wrapped object are logged and skipped, so no row is written for
				// them.
				Object obj = ObjBox.getObject(objBox);
				if(obj==null) {
					logDebug("object =null " + objBox.getType() + " : " + objBox.getId());
					continue;
				}
				stmtCacheInsert.clearBindings();
				
				String type = objBox.getType();
				String id = objBox.getId();
				String ogroup = objBox.getGroup().name();
				String oid = objBox.getGroupId();
				String prntype = objBox.getPrnType();
				String prnid = objBox.getPrnId();
				String extid = objBox.getExtId();
				int status = objBox.getStatus();
				Long stamp = objBox.getStamp();
				String destination_id = ObjBox.getDestinationId(obj);
				String title = ObjBox.getTitle(obj);
				// ukey is built from type and id; getObjectsByUkeys2, deleteLocalObject and the
				// side tables all look rows up by this same key.
				String ukey = CommonUtils.joinWithDash(type, id);
				
				stmtCacheInsert.bindString(1, type);
				stmtCacheInsert.bindString(2, id);
				
				if(ogroup!=null) stmtCacheInsert.bindString(3, ogroup);
				if(oid!=null) stmtCacheInsert.bindString(4, oid);
				if(prntype!=null) stmtCacheInsert.bindString(5, prntype);
				if(prnid!=null) stmtCacheInsert.bindString(6, prnid);
				if(extid!=null) stmtCacheInsert.bindString(7, extid);
				
				stmtCacheInsert.bindLong(8, status);
				stmtCacheInsert.bindLong(9, stamp);
				stmtCacheInsert.bindString(10, gson.toJson(obj));
				stmtCacheInsert.bindString(11, ukey);
				if(destination_id!=null) stmtCacheInsert.bindString(12, destination_id);
				if(title!=null) stmtCacheInsert.bindString(13, title);
				// Coordinates are filled only for SPoi objects whose latitude and longitude are
				// both non-zero; otherwise lat and lng stay NULL, and findNearestContact ignores
				// such points.
				if (obj.getClass() == SPoi.class) {
					SPoi spoi = (SPoi) obj;
					if (spoi.getLng() != 0d && spoi.getLat() != 0d) {
						stmtCacheInsert.bindDouble(14, spoi.getLat());
						stmtCacheInsert.bindDouble(15, spoi.getLng());
					}
				}
				stmtCacheInsert.execute();
			}
			
			db.setTransactionSuccessful();
			
		} finally {
			// The Gson returns to the pool and the transaction ends whether or not a row failed;
			// without setTransactionSuccessful the whole portion rolls back.
			ObjectStore.releaseGson(gson);
			db.endTransaction();
		}
	}
	

	
	/**
	 * Stores one box through the same path as a batch, with the faw tracker check enabled.
	 */
	private void putObject(ObjBox objBox) {
		saveObjects(new ArrayList<ObjBox>(Arrays.asList(objBox)), true);
	}
	
	/**
	 * Wraps each object as a USR-group box owned by the current auth token, with status 2 and
	 * stamp 0, then saves them together. A stamp of 0 makes getPushObjects2 pick them up for
	 * sending, and the type is the object's simple class name.
	 */
	public final <K> void putObjectList(List<K> objects) {
		if(objects==null || objects.size()==0) return;
		List<ObjBox> listBox = new ArrayList<ObjBox>();
		for(K obj : objects){			
			ObjBox box = new ObjBox();
			box.setType(obj.getClass().getSimpleName());
			box.setId(ObjBox.getIdAsStr(obj));
			box.setGroup(GROUP.USR);
			box.setGroupId(session.getAuthToken());
			box.setStatus(2);
			box.setStamp(0l);
			ObjBox.setObject(box,obj);
			listBox.add(box);
		}
		saveObjects(listBox, true);
	}

	/**
	 * Advances the stored stamp of each sync entry named in the request to the newest stamp among
	 * the returned objects, and sets its status to 2. Nothing happens if the box, its request, its
	 * groups, its command or its objects are missing or empty.
	 */
	public final void updateSyncStamps(final DataBox dataBox) {
		
		if(dataBox==null 
				|| dataBox.getObjRequest()==null 
				|| dataBox.getObjects()==null
				|| dataBox.getObjects().size()==0) return;
		
		ObjRq objRq = dataBox.getObjRequest();
		
		if(objRq.getGroups()==null || objRq.getGroups().size()==0 || objRq.getCmd()==null) return;
		
		Iterator<ObjGr> groups = objRq.getGroups().iterator();
		int cnt = 0;
		String sql = "SELECT * FROM sync WHERE (";
		while(groups.hasNext()){
			ObjGr grp = groups.next();
			if(cnt>0) sql += " or ";
			// Each group adds an ogroup test, plus an oid test when the group has a non-empty id;
			// for example, groups DST/12 and CMN give "(( ogroup='DST' and oid='12') or (
			// ogroup='CMN' ))".
			sql += "( ogroup=" + sqlLiteral(grp.getGroup()) + " "
					+ ((grp.getId()==null || grp.getId().length()==0) ? "" : "and oid=" + sqlLiteral(grp.getId())) + ")";
			cnt++;
		}
		sql += ")";
		// read the sync entries of the requested groups with their stamps
		SQLiteDatabase db = getReadableDatabase(); // DB for read

		Cursor rs = db.rawQuery(sql, null);
		Map<String, HttpRequest> mapSync = new HashMap<String, HttpRequest>();
		try {
			while (rs.moveToNext()) {
				HttpRequest re = new HttpRequest();
				readSyncEntry(rs, re);
				// Entries are keyed group + ":" + id, with an empty id for a null oid, matching
				// the key built for each object below.
				mapSync.put(re.url + ":" + (re.followRedirects==null ? "" : re.followRedirects), re);
			}
		} finally {
			rs.close();
		}
		
		
		Map<HttpRequest,String> syncToUpdate = new HashMap<HttpRequest,String>();
		String key;
		for(ObjBox obox : dataBox.getObjects()){
			// Objects with no positive stamp cannot advance a sync entry.
			if(obox.getStamp()<=0l) continue;
			// key = group name + ":" + group id; PRV and CMN groups have no id part
			key = obox.getGroup().name() + ":";
			if(obox.getGroupId()!=null && obox.getGroup()!=GROUP.PRV && obox.getGroup()!=GROUP.CMN){
				key += obox.getGroupId();
			}
			HttpRequest hr = mapSync.get(key);
			// An entry changes only when it has no stamp yet or an older one; for example, a
			// stored 100 with objects stamped 90 and 150 ends at 150. The map records each changed
			// entry once, however many objects touched it.
			if(hr!=null && (hr.startTime==0 || hr.startTime < obox.getStamp()) ) {
				hr.startTime = obox.getStamp();
				syncToUpdate.put(hr, "");
			}
		}
		if(syncToUpdate.size()>0){
			getWritableDatabase();
			for(HttpRequest hr: syncToUpdate.keySet()){
				// The new stamp is concatenated into the SQL as a number, while group and id are
				// bound; an empty string is used for a missing id, as insertSync stores it.
				sql = "update sync set stamp=" + hr.startTime +", status=2 where ogroup=? and oid=?";
				db.execSQL(sql, new String[]{hr.url, (hr.followRedirects==null) ? "" : hr.followRedirects});
			}
		}
	}

	

	/**
	 * Removes the rows held for the given objects in their type's parameter table, then clears
	 * their list tables. Journal and Business have no parameter table, Contact uses prm_Contact
	 * and TargetRef uses prm_WiTicket; any other type name selects no table.
	 */
	private void deleteParams(String clsName , Map<String, Object> mapForDelete) {
		if(mapForDelete==null || mapForDelete.size()==0) return;
		String table = null;
		
		if(clsName.equals(Journal.class.getSimpleName()) || clsName.equals(Business.class.getSimpleName())) {
			// no parameter table for these types
		} else if(clsName.equals(Contact.class.getSimpleName())){
			table = "prm_Contact"; 
		} else if(clsName.equals(TargetRef.class.getSimpleName())){
			table = "prm_WiTicket";
		}
		if(table!=null){
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				// One compiled delete with a bound ukey runs per object, all in one transaction.
				String sql = "delete from " + table + " where ukey=?";
				SQLiteStatement stmt = db.compileStatement(sql);
				for(String ukey: mapForDelete.keySet()){
					stmt.clearBindings();
					stmt.bindString(1, ukey);
					stmt.execute();
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		// Journals also lose their tracker rows, and contacts their wifi rows.
		if(clsName.equals(Journal.class.getSimpleName())){
			deleteJournalTrackers(mapForDelete);
		} else if(clsName.equals(Contact.class.getSimpleName())){
			deleteContactWifis(mapForDelete);
		}
	}
	
	/**
	 * Deletes every wifi row belonging to the listed contact ukeys in a single statement.
	 */
	private void deleteContactWifis(Map<String, Object> mapForDelete){
		logDebug("delObjParamsContact");
		if(mapForDelete==null || mapForDelete.size()==0) return;// skip

		StringBuffer sTable = new StringBuffer();
		for(String ukey: mapForDelete.keySet()){
			if(sTable.length()>0) sTable.append(",");
			sTable.append(sqlLiteral(ukey));
		}
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from lst_Contact_wifis where ukey in (" + sTable + ")";
		db.execSQL(sql);
	}
	
	/**
	 * Deletes the tracker rows of the listed journals. For journals of type route it then finds
	 * trackers in other journals whose objectId is that route's id, removes them from those
	 * journal objects by time, and saves the journals again.
	 */
	private void deleteJournalTrackers(Map<String, Object> mapForDelete){
		logDebug("delObjParamsJournal");
		if(mapForDelete==null || mapForDelete.size()==0) return;// skip
		StringBuffer sTable = new StringBuffer();
		int cnt = 0;
		StringBuffer routeIds = new StringBuffer();
		for(String ukey: mapForDelete.keySet()){
			// Each value must be a Journal: the cast fails on any other type, and a null value
			// throws on getJtype.
			Journal journal = (Journal)mapForDelete.get(ukey);
			// trackers of a route may be listed in other journals -> collect the route ids
			if(journal.getJtype()==JTYPE.route){
				if(routeIds.length()>0) routeIds.append(",");
				routeIds.append(sqlLiteral(journal.getId()));
			}
			if(cnt>0) sTable.append(",");
			sTable.append(sqlLiteral(ukey));
			cnt++;
		}
		SQLiteDatabase db = getWritableDatabase();
		// The journals' own tracker rows are deleted first, so the route lookup below finds only
		// trackers held by other journals.
		String sql = "delete from lst_Journal_trackersList where ukey in (" + sTable + ")";
		db.execSQL(sql);
		if(routeIds.length()>0){				
			SQLiteDatabase dbUpRead = getReadableDatabase(); // DB for read to update journal objects
			sql = "SELECT ukey,time FROM lst_Journal_trackersList where objectId in (" + routeIds + ")";
			Cursor rs = dbUpRead.rawQuery(sql, null);
			// Groups the matching tracker times by journal ukey; for example, rows (J-2,100),
			// (J-2,200) and (J-5,100) give J-2 -> [100, 200] and J-5 -> [100].
			Map<String,List<Long>> toRemove = new HashMap<String,List<Long>>();
			while (rs.moveToNext()) {
				String ukey = rs.getString(0);
				Long timekey = rs.getLong(1);
				List<Long> timeList = toRemove.get(ukey);
				if(timeList==null){
					timeList = new ArrayList<Long>();
					toRemove.put(ukey, timeList);
				}
				timeList.add(timekey);
			}
			if(toRemove.size()>0){
				logDebug(" toRemove : " + toRemove.size());
				List<String> listUkeys = new ArrayList<String>(toRemove.keySet());
				List<Journal> listToUpdate = this.<Journal>getObjectsByUkeys2(listUkeys);
				if(listToUpdate!=null){
					logDebug(" listToUpdate : " + listToUpdate.size());
					for(Journal journal : listToUpdate){
						// The ukey is rebuilt from the loaded object to find its time list, so it
						// must match the key stored in lst_Journal_trackersList for the lookup to
						// succeed.
						String ukey = CommonUtils.keyForClass(journal.getClass(), ObjBox.getIdAsStr(journal));
						List<Long> timeList = toRemove.get(ukey);
						for(Long timeItem : timeList){
							Journal.removeTracker(journal,timeItem);
						}
					}
					// Saving the edited journals rewrites both their objwatch rows and their
					// tracker rows through saveObjects.
					putObjectList(listToUpdate);
				}
				
			}
		}
	}
	
	/**
	 * Upserts one prm_WiTicket row per TargetRef inside one transaction. destinationId, partnerId,
	 * wifiId, wifiConnId and providerId are bound without a null check, so each must be non-null,
	 * while businessId may be missing.
	 */
	private void putWiTickets(Map<String, Object> mapForSave){
		logDebug("putObjParamsWiTicket()");
		if(mapForSave==null || mapForSave.size()==0) return;
		logDebug("putObjParamsWiTicket : " + mapForSave.size());

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			String sql = "insert or replace into prm_WiTicket (ukey,destinationId,partnerId,businessId,wifiId,wifiConnId,providerId)" +
					" values(?,?,?,?,?,?,?)";
			SQLiteStatement stmtCacheInsert = db.compileStatement(sql);
			for(String ukey : mapForSave.keySet()){
				TargetRef wiTicket = (TargetRef)mapForSave.get(ukey);
				if(wiTicket==null) {
					logDebug("wiTicket is NULL2 : " + ukey);
					continue;
				}
				stmtCacheInsert.clearBindings();
				stmtCacheInsert.bindString(1, ukey);
				stmtCacheInsert.bindString(2, wiTicket.destinationId);
				stmtCacheInsert.bindString(3, wiTicket.partnerId);
				if(wiTicket.businessId!=null) stmtCacheInsert.bindString(4, wiTicket.businessId);
				stmtCacheInsert.bindString(5, wiTicket.wifiId);
				stmtCacheInsert.bindString(6, wiTicket.wifiConnId);
				stmtCacheInsert.bindString(7, wiTicket.providerId);
				stmtCacheInsert.execute();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Upserts one prm_UserAct row per UserAct in one transaction; type, name and value are stored
	 * only when present, and NULL otherwise.
	 */
	private void putUserActs(Map<String, Object> mapForSave){
		logDebug("putObjParamsUserAct()");
		if(mapForSave==null || mapForSave.size()==0) return;
		logDebug("putObjParamsUserAct : " + mapForSave.size());

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			String sql = "insert or replace into prm_UserAct (ukey,uatype,name,value)" +
					" values(?,?,?,?)";
			SQLiteStatement stmtCacheInsert = db.compileStatement(sql);
			for(String ukey : mapForSave.keySet()){
				UserAct userAct = (UserAct)mapForSave.get(ukey);
				if(userAct==null) {
					logDebug("userAct is NULL2 : " + ukey);
					continue;
				}
				logDebug(">>> : " + ukey + " , " + userAct.getName());
				stmtCacheInsert.clearBindings();
				stmtCacheInsert.bindString(1, ukey);
				if(userAct.getUatype()!=null) stmtCacheInsert.bindString(2, userAct.getUatype().name());
				if(userAct.getName()!=null) stmtCacheInsert.bindString(3, userAct.getName());
				if(userAct.getValue()!=null) stmtCacheInsert.bindString(4, userAct.getValue());
				stmtCacheInsert.execute();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	
	/**
	 * Finds the ukeys of user acts with the given type whose name is one of the aliases, using one
	 * bound placeholder per alias, then loads those objects from objwatch. Returns null when the
	 * type is null, when the list is empty, or when no row matches.
	 */
	public final List<UserAct> getUserActs2(UATYPE uatype, List<String> aliases) {
		logDebug("getUserActs(");
		if(uatype==null || aliases.size()==0) return null;
		StringBuffer sbUkeys = new StringBuffer();
		String[] args = new String[aliases.size()];
		int idx = 0;
		for(String alias : aliases){
			if(sbUkeys.length()>0) sbUkeys.append(",");
			sbUkeys.append("?");
			args[idx++] = String.valueOf(alias);
		}
		logDebug("getUserActs = " + aliases);
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT ukey FROM prm_UserAct where uatype=\'" + uatype.name() + "\' and name in (" + sbUkeys + ")";
		Cursor rs = db.rawQuery(sql, args);
		if (rs == null) return null;
		List<String> listUkeys = new ArrayList<String>();
		Gson gson = ObjectStore.acquireGson();
		try {
			while (rs.moveToNext()) {
				String ukey = rs.getString(rs.getColumnIndexOrThrow("ukey"));
				listUkeys.add(ukey);
			}
			logDebug(">>> listUkeys: " + listUkeys);
			return getObjectsByUkeys2(listUkeys);
		} finally {
			ObjectStore.releaseGson(gson);
		}
	}
	
	
	/**
	 * Loads objects by ukey and picks each row's class from its type column, so one call can
	 * return mixed types; the caller's K is an unchecked cast. Returns null for an empty list,
	 * keys with no row are simply absent, and the results come in database order rather than the
	 * order of listUkeys.
	 */
	private <K> List<K> getObjectsByUkeys2(List<String> listUkeys) {
		logDebug("getObjectsByUkeys(");
		boolean skip = false;
		if(skip |= (listUkeys.size()==0)) return null;
		StringBuffer sbUkeys = new StringBuffer();
		for(String ukey : listUkeys){
			if(sbUkeys.length()>0) sbUkeys.append(",");
			sbUkeys.append(sqlLiteral(ukey));
		}
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM objwatch where ukey in (" + sbUkeys + ")";
		Cursor rs = db.rawQuery(sql, null);
		if (rs == null) return null;
		List<K> res = new ArrayList<K>();
		Gson gson = ObjectStore.acquireGson();
		try {
			while (rs.moveToNext()) {
				String clsName = rs.getString(rs.getColumnIndexOrThrow("type"));
				res.add((K) gson.fromJson(rs.getString(rs.getColumnIndexOrThrow("data")),
						ObjBox.classByType(clsName)));
			}
		} finally {
			rs.close();
		}
		ObjectStore.releaseGson(gson);
		return res;
	}
	
	/**
	 * Passes a portion of up to 100 objects to the writer for its type name; Business only logs,
	 * and any other name is ignored.
	 */
	private void putParamsPortion(String objType , Map<String, Object> mapForSave, boolean removeUnlistedFawTrackers) {
		if(mapForSave==null || mapForSave.size()==0) return;
		logDebug("putObjParamsPortion " + objType + ", " + mapForSave.size());
		if(objType.equals(Business.class.getSimpleName())) {
			logDebug("putObjParamsBusiness()");
		} else if(objType.equals(SPoi.class.getSimpleName())){
			putSPoiTags(mapForSave);
		} else if(objType.equals(Contact.class.getSimpleName())){
			putContacts(mapForSave);
		} else if(objType.equals(Journal.class.getSimpleName())){
			putJournalTrackers(mapForSave , removeUnlistedFawTrackers);
		} else if(objType.equals(UserAct.class.getSimpleName())){
			putUserActs(mapForSave);
		} else if(objType.equals(TargetRef.class.getSimpleName())){
			putWiTickets(mapForSave);
		}
	}
	
	/**
	 * Groups objects into maps of up to 100 entries keyed by ukey and hands each full map to
	 * putParamsPortion, with the remainder passed at the end. An ObjBox is unwrapped to its object
	 * and keyed by its type and id; a plain object is keyed through CommonUtils.keyForClass.
	 */
	private void putObjParams(String clsName , List<Object> params , boolean removeUnlistedFawTrackers) {
			Map<String, Object> mapForPortion = null;
			for (Object param : params) {
				if (mapForPortion == null) mapForPortion = new HashMap<String, Object>();
				String ukey;
				
				if(param.getClass()==ObjBox.class){
					ObjBox objbox = (ObjBox)param;
					param = ObjBox.getObject(objbox);
					ukey = CommonUtils.joinWithDash(objbox.getType(), objbox.getId());
				} else{
					ukey = CommonUtils.keyForClass(param.getClass(), ObjBox.getIdAsStr(param));
				}
				
				mapForPortion.put(ukey, param);
				// For example, 250 objects become portions of 100, 100 and 50; with exactly 100
				// objects the last call gets null and returns at once.
				if(mapForPortion.size()==100){
					putParamsPortion(clsName , mapForPortion,removeUnlistedFawTrackers);
					mapForPortion = null;
				}
			}
			putParamsPortion(clsName , mapForPortion,removeUnlistedFawTrackers);
	}

	// deletes the parameter rows of the given objects, type by type
	private void putParamsByType(Map<String, Map<String, Object>> mapForRelation) {
		// Each type whose map holds entries is passed to putTypedObjects.
		for (String clsName : mapForRelation.keySet()) {
			List<Object> listByDrop = new ArrayList<Object>(mapForRelation.get(clsName).values());
			if (listByDrop.size() != 0) putTypedObjects(clsName , listByDrop);
		}
	}

	/**
	 * Runs after the objwatch rows are written, sending each type's saved objects to its
	 * side-table writer.
	 */
	private void putParamsAll(Map<String, Map<String, Object>> mapForRelation , boolean removeUnlistedFawTrackers) {
		if(mapForRelation.size()==0) return;
		for (String clsName : mapForRelation.keySet()) {
			List<Object> listByDrop = new ArrayList<Object>(mapForRelation.get(clsName).values());
			if (listByDrop.size() != 0) putObjParams(clsName , listByDrop , removeUnlistedFawTrackers);
		}
	}

	// removes the parameter rows of the given objects in portions of 100
	public final void putTypedObjects(String objType, List<Object> objects) {
		// Uses the same portioning and key rules as putObjParams, but each portion goes to
		// deleteParams. The final call may get a null map, which deleteParams ignores.
		Iterator<Object> iterator = objects.iterator();
		Map<String, Object> mForSave = null;
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			if (mForSave == null) { // init for 100 items
				mForSave = new HashMap<String,Object>();
			}
			String ukey;
			if(obj.getClass()==ObjBox.class){
				ObjBox objbox = (ObjBox)obj;
				obj = ObjBox.getObject(objbox);
				ukey = CommonUtils.joinWithDash(objbox.getType(), objbox.getId());
			} else{
				ukey = CommonUtils.keyForClass(obj.getClass(), ObjBox.getIdAsStr(obj));
			}
			mForSave.put(ukey, obj);
			if(mForSave.size()==100){
				deleteParams(objType, mForSave);
				mForSave = null;
			}
		}
		deleteParams(objType, mForSave);
		
	}

	/**
	 * Main write path. Each box ends in one of four outcomes: a stamp-only update, a skip, a
	 * delete, or a full write to objwatch plus its side tables. Writes run first, then stamp
	 * updates, then deletes.
	 */
	public final void saveObjects(final List<ObjBox> objBoxes, final boolean removeUnlistedFawTrackers) {
		
		logDebug("putObjects " + (objBoxes==null ? "NULL" : objBoxes.size()));
		if(objBoxes==null || objBoxes.size()==0) return;

		SQLiteDatabase db = getWritableDatabase();
		int forSave = 0;
		long maxStampForUpdate = 0;
		Map<String, Map<String, Object>> mapForRelations = new HashMap<String, Map<String, Object>>();
		List<ObjBox> listToUpdate = new ArrayList<ObjBox>();
		Map<String, Map<String, Object>> mapForReverseRel = new HashMap<String, Map<String, Object>>();
		String key;
		Map<String, ObjBox> mapForInsert = null;
		for (ObjBox objBox : objBoxes) {
			logDebug(forSave + "> " + objBox.getType() + " / " + objBox.getId());
			key = CommonUtils.joinWithDash(objBox.getType(), objBox.getId());
			// A push box without content only acknowledges an earlier upload: its row keeps its
			// data and later receives the newest stamp and status 2.
			if(objBox.getCmd()==CMD.push) {
				if(!CommonUtils.hasContent(objBox)) {
					logDebug(": add for update " + objBox.getType() + " , " + objBox.getId());
					listToUpdate.add(objBox);
					maxStampForUpdate = DbTasks.newerStamp(maxStampForUpdate, objBox.getStamp());
					continue;
				}
			} else if(objBox.getCmd()==CMD.pull){
				// A pull box without content has nothing to store and is dropped.
				if(!CommonUtils.hasContent(objBox)) {
					logDebug("pull has no DATA " + objBox.getType() + " , " + objBox.getId());
					continue;
				} // else pull CONTENT
			}
			// a delete command or status 3/4 removes the object
			if (objBox.getCmd() == CMD.del || objBox.getStatus() == 3 || objBox.getStatus() == 4) {
				getOrCreateMap(mapForReverseRel, objBox.getType()).put(key, objBox);
				continue;
			}
			
			// Boxes kept for writing are also grouped by type for the side tables, keyed by ukey,
			// so a repeated type and id keeps only the last box.
			getOrCreateMap(mapForRelations, objBox.getType()).put(key, objBox);

			// --- insert into objwatch table in portions --- //
			if (mapForInsert == null) mapForInsert = new HashMap<String, ObjBox>();
			
			mapForInsert.put(key, objBox);
			// forSave counts the boxes written so far, so the first box is flushed alone (0 % 100
			// == 0) and later flushes hold 100 boxes each, at counts 100, 200 and so on; whatever
			// remains is flushed after the loop.
			if (forSave % 100 == 0) {
				putObjectsPortion(mapForInsert, db);
				mapForInsert = null;
			}
			forSave++;
		}
		// --- insert the rest into objwatch table --- //
		if(mapForInsert!=null && mapForInsert.size()>0){
			putObjectsPortion(mapForInsert, db);
		}
		putParamsAll(mapForRelations, removeUnlistedFawTrackers);
		
		// All acknowledged boxes get the same stamp, the newest one chosen by DbTasks.newerStamp;
		// if none has a stamp above 0, no update runs.
		if(listToUpdate.size()>0 && maxStampForUpdate>0){
			String sqlUpdate = "update objwatch set stamp=" + maxStampForUpdate + ", status=2 where ukey in (";
			int cnt = 0;
			for (ObjBox objItem : listToUpdate) {
				if(cnt>0) sqlUpdate += ",";
				sqlUpdate += sqlLiteral(CommonUtils.joinWithDash(objItem.getType(), objItem.getId()));
				cnt++;
			}
			sqlUpdate += ")";
			SQLiteDatabase dbUp = getWritableDatabase();
			dbUp.execSQL(sqlUpdate);
		}

		// --- remove deleted objects --- //
		if (mapForReverseRel.size() > 0) {
			// Deletes every box marked for removal in one statement keyed by ukey, then removes
			// their parameter and list rows through putParamsByType.
			String sqlUpdate = "delete from objwatch where ukey in (";
			int cnt = 0;
			for (Map<String, Object> mapForDeleteItems : mapForReverseRel.values()) {
				if(mapForDeleteItems.size()==0) continue;
				for (Object objItem : mapForDeleteItems.values()) {
					ObjBox objbox = (ObjBox) objItem;
					if(cnt>0) sqlUpdate += ",";
					sqlUpdate += sqlLiteral(CommonUtils.joinWithDash(objbox.getType(), objbox.getId()));
					cnt++;
				}
			}
			sqlUpdate += ")";
			logLong("sqlUpdate=" + sqlUpdate);
			// cnt stays 0 only when every type map was empty, and in that case the statement is
			// not run.
			if(cnt>0) {
				getWritableDatabase().execSQL(sqlUpdate);
				putParamsByType(mapForReverseRel); // remove all params
			}
		}
	}
	
	/**
	 * Answers a request with the objwatch rows of its groups. It clears the box's objects, counts
	 * and selects the matching ukeys with group filters, ordering and paging, then loads the full
	 * rows. Paging and ordering come from the first group only, and that group's list receives the
	 * total count; any exception is printed and leaves the objects unset.
	 */
	public final void loadObjects(final DataBox dataBox) {
		if(dataBox==null){
			return;
		}
		
		dataBox.setObjects(null);
		
		ObjRq objRq = dataBox.getObjRequest();
		if(objRq==null || objRq.getGroups()==null || objRq.getGroups().size()==0){
			return;
		}
		
		// The table description names the columns type, destination_id and title, which filter and
		// order expressions can refer to.
		Rtable tbl = tableCache.get("objwatch");
		if (tbl == null) {
			tbl = new Rtable();
			tbl.setName("objwatch");
			Rtfield fld = new Rtfield();
			fld.setName("type");
			fld.setTitle("type");
			fld.setFtype(Rtfield.FTYPES.stri);
			fld.setDbtype(Rtfield.DBTYPES.stri);
			fld.setDbfield("type");
			tbl.getFields().add(fld);
			fld = new Rtfield();
			fld.setName("destinationId");
			fld.setTitle("destinationId");
			fld.setFtype(Rtfield.FTYPES.stri);
			fld.setDbtype(Rtfield.DBTYPES.stri);
			fld.setDbfield("destination_id");
			tbl.getFields().add(fld);
			fld = new Rtfield();
			fld.setName("title");
			fld.setTitle("title");
			fld.setFtype(Rtfield.FTYPES.stri);
			fld.setDbtype(Rtfield.DBTYPES.stri);
			fld.setDbfield("title");
			tbl.getFields().add(fld);
		}

		Map<String, String> mapRelations = new HashMap<String, String>();
		String sqlSelect = null;
		String sqlCountTotal = null;
		String usrId = session.getAuthToken();
		Gson gson = ObjectStore.acquireGson();
		try {
			// Only rows with status 1 or 2 are returned, so rows marked 3 or 4 stay hidden.
			String sql = " where o.ukey is not null and status in (1,2) and ";
			String sqlTmp = " ( ";
			String sqlRel = "";
			int cntGroups=0;
			HashMap<Integer,Rparam> hmS = new HashMap<Integer,Rparam>();
			HashMap<Integer,ObjGr> hmGroups = new HashMap<Integer,ObjGr>();
			HashMap<String,ObjGr> hmObjects = new HashMap<String,ObjGr>();
			
			Iterator<ObjGr> ogItr = objRq.getGroups().iterator();
			ObjGr og = null;
			while(ogItr.hasNext()){
				ObjGr nextOg = ogItr.next();
				if(cntGroups>0)  sqlTmp += " or ";
				if(og==null) og = nextOg;
				sqlTmp += " (";
				boolean skip = false;
				// USR matches the current auth token as oid rather than the group's own id; DST
				// and HTL match the group id; CMN and PRV match on the group name alone.
				if(nextOg.getGroup()==GROUP.USR){
					sqlTmp += " oid=" + sqlLiteral(usrId) + " and ogroup=\'" + GROUP.USR.name() + "\' and x.id=" + cntGroups + " ";
					skip |= true;
				} else if(nextOg.getGroup()==GROUP.DST){
					sqlTmp += " oid=" + sqlLiteral(nextOg.getId()) + " and ogroup=\'" + GROUP.DST.name() + "\' and x.id=" + cntGroups + " ";
					skip |= true;
				} else if(nextOg.getGroup()==GROUP.HTL){
					sqlTmp += " oid=" + sqlLiteral(nextOg.getId()) + " and ogroup=\'" + GROUP.HTL.name() + "\' and x.id=" + cntGroups + " ";
					skip |= true;
				} else if(nextOg.getGroup()==GROUP.CMN){
					sqlTmp += " ogroup=\'" + GROUP.CMN.name() + "\' and x.id=" + cntGroups + " ";
					skip |= true;
				} else if(nextOg.getGroup()==GROUP.PRV){
					sqlTmp += " ogroup=\'" + GROUP.PRV.name() + "\' and x.id=" + cntGroups + " ";
					skip |= true;
				}
				
				// A group's filter is turned into conditions with placeholders numbered into hmS,
				// and any tables it needs are collected in mapRelations. The condition is ANDed
				// onto the group test when there was one.
				if(nextOg.getRlist()!=null) {
					if(nextOg.getRlist().getFilter()!=null){
						StringBuffer sb = Rtable.makeRelConds(
								nextOg.getRlist().getFilter(), tbl, hmS , hmS.size() , mapRelations);
						if(sb!=null && sb.length()>0) {
							sqlTmp += (skip ? " and " : "") + "((" + sb + ") and x.id=" + cntGroups + ") ";
						}
					}
				}
				
				sqlTmp += ") ";
				hmGroups.put(cntGroups, nextOg);
				cntGroups++;
			}

			sqlTmp += " ) ";
			// obj_x numbers the requested groups; x.id tells which group a row was selected for
			sqlSelect = " from objwatch o left join obj_x x on x.id>=0 ";
			// Tables named by the filters are appended after the join exactly as given.
			if (mapRelations.size() > 0) {
				for (String tableName : mapRelations.keySet()) {
					sqlSelect += " " + tableName + " ";
				}
			}
			sqlRel = sql + sqlTmp;
			sqlSelect += sqlRel;
			
			// Without an order from the first group, rows are sorted by ukey.
			StringBuffer sbOrder = (og.getRlist()==null) ? null : Rtable.makeRelOrder(og.getRlist().getOrder(), tbl);
			sqlSelect += (sbOrder!=null && sbOrder.length()>0 ? " order by " + sbOrder : " order by o.ukey");
			// The count uses the same from and where text as the ukey query, so the total and the
			// page agree. Limit and offset are applied only to the ukey query and only when the
			// limit is positive; for example, limit 20 offset 40 returns the third page of 20.
			sqlCountTotal = "select count(distinct o.ukey) cnt " + sqlSelect;
			sqlSelect = "select distinct o.ukey, x.id xid " + sqlSelect;
			if(og.getRlist()!=null){
				if(og.getRlist().getLimit()>0) {
					sqlSelect += " limit " + og.getRlist().getLimit() + " offset " + og.getRlist().getOffset();
				}
				og.getRlist().setTotal(0);
			}
			String[] args = buildRelArgs(hmS);
			logDebug("sqlCount " + sqlCountTotal);
			logDebug("sqlUkeys " + sqlSelect);
			Cursor rs, root;
			int countTotal=0;
			SQLiteDatabase db = getReadableDatabase();
			rs = db.rawQuery(sqlCountTotal, args);
			try {
				if (rs.moveToNext()) countTotal = rs.getInt(0);
			} finally {
				rs.close();
			}
			if(og.getRlist()!=null) og.getRlist().setTotal(countTotal);
			logDebug("countTotal " + countTotal);
			// With no matches the method returns here, leaving objects null and the total at 0.
			if(countTotal==0) return;
			root = db.rawQuery(sqlSelect, args);
				
			List<String> ukeys = new ArrayList<String>();
			List<ObjBox> objects = new ArrayList<ObjBox>();
			
			try {
				while (root.moveToNext()) {
					String ukey = root.getString(0);
					ukeys.add(ukey);
					// x.id in the second column maps each ukey back to the group it was selected
					// for.
					hmObjects.put(ukey, hmGroups.get(root.getInt(1)));
				}
			} finally {
				root.close();
			}
			logDebug("rs.selected " + ukeys.size());
			if(ukeys.size()>0){
				
				Map<String, Contact> mapRes = new HashMap<String,Contact>();  

				StringBuffer whereSelect = new StringBuffer("(");
				int i=0;
				for(String ukey : ukeys) {
					if(i>0) whereSelect.append(",");
					whereSelect.append(sqlLiteral(ukey));
					i++;
				}
				
				String sqlSelect2 = "select * from objwatch where ukey in " + whereSelect.append(")");
				logDebug("select2 " + sqlSelect2);
				rs = db.rawQuery(sqlSelect2, null);
				try {
					while (rs.moveToNext()) {
						String ukey = rs.getString(rs.getColumnIndexOrThrow("ukey"));
						ObjBox objectRes = new ObjBox();
						readObjBox(rs,objectRes);
						objects.add(objectRes);
						// Each row's JSON is decoded into the class named by its type and attached
						// to the box.
						ObjBox.setObject(objectRes, gson.fromJson(rs.getString(rs.getColumnIndexOrThrow("data")), ObjBox.classByType(objectRes.getType())));
						ObjGr objectGr = hmObjects.get(ukey);
					}
				} finally {
					rs.close();
				}
				
				logDebug("select2.objects " + objects.size() + " , countRelations=0");
			}
			logDebug("objects get data " + objects.size());
			if(objects.size()>0) dataBox.setObjects(objects);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ObjectStore.releaseGson(gson);
		}
	}

	/**
	 * Fills the given collections with data tied to one destination. Contacts are added when their
	 * wifis belong to the destination and the wifi parent matches an SPoi's prnid; those SPoi
	 * objects are keyed by parentId, form definitions for the wifis' provider ids by form name,
	 * and tickets by wifiConnId. contacts, spois and forms may be null to skip them, wiConnect
	 * must not be null, and a null destination id returns at once.
	 */
	public final void loadDestinationRelations(final String DestinationId, 
			final List<Contact> contacts , final Map<String,SPoi> spois , final Map<String,TargetRef> wiConnect,
			final Map<String, FormDefinition> forms ) {
		if(DestinationId==null) return;
		List<String> ukeysPois = new ArrayList<String>();
		Map<String,String> poiByProvider = new HashMap<String,String>();
		SQLiteDatabase db = getReadableDatabase();
		// A contact appears once per matching wifi and SPoi pair, so a contact with two matching
		// wifis is added twice.
		String sql = "select o.data data, poi.ukey poiukey, cwf.providerId providerId from objwatch o " +
				"left join lst_Contact_wifis cwf on o.ukey=cwf.ukey " +
				"left join objwatch poi on poi.prnid=cwf.parentId "	+
				"where cwf.destinationId=? and poi.prnid is not null and poi.type='SPoi' and o.type='Contact' and o.id is not null";
		
		Cursor cursor = db.rawQuery(sql, new String[]{DestinationId});
		Gson gson = ObjectStore.acquireGson();
		try {
			while (cursor.moveToNext()) {
				String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
				String poiukey = cursor.getString(cursor.getColumnIndexOrThrow("poiukey"));
				String providerId = cursor.getString(cursor.getColumnIndexOrThrow("providerId"));
				ukeysPois.add(poiukey);
				// Provider ids are collected as FormDefinition ukeys in a map used as a set, so
				// each provider is looked up once.
				if(providerId!=null) poiByProvider.put(CommonUtils.keyForClass(FormDefinition.class, providerId), "");
				if(contacts!=null) {
					Contact contact = gson.fromJson(data, Contact.class);
					contacts.add(contact);
				}
			}
		}finally {
			cursor.close();
			ObjectStore.releaseGson(gson);
		}
		if(spois!=null){
			List<SPoi> lists = this.<SPoi>getObjectsByUkeys2(ukeysPois);
			if(lists!=null && lists.size()>0){
				for(SPoi spoi: lists){
					spois.put(spoi.getParentId(), spoi);
				}
			}
		}
		if(forms!=null && poiByProvider.size()>0){
			List<FormDefinition> lists = this.<FormDefinition>getObjectsByUkeys2(new ArrayList<String>(poiByProvider.keySet()));
			if(lists!=null && lists.size()>0){
				for(FormDefinition def: lists){
					forms.put(def.formName, def);
				}
			}
		}

		// Ticket rows are found through prm_WiTicket's destinationId and decoded from the objwatch
		// data.
		sql = "select o.data data from objwatch o "
			+ "left join prm_WiTicket pwt on o.ukey=pwt.ukey where pwt.destinationId=?";
		cursor = db.rawQuery(sql, new String[]{DestinationId});
		gson = ObjectStore.acquireGson();
		try {
			while (cursor.moveToNext()) {
				String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
				TargetRef wifiTicket = gson.fromJson(data, TargetRef.class);
				wiConnect.put(wifiTicket.wifiConnId,wifiTicket);
			}
		}finally {
			cursor.close();
			ObjectStore.releaseGson(gson);
		}
	}
	
	/**
	 * Finds the User row whose oid is the current auth token and loads it by id through
	 * getObject2; returns null when there is none. If several rows match, only the first is used.
	 */
	public final User getUser() {
		logDebug("getUser");
		String id;
		User user = null;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT " + "id " + "FROM objwatch where type=? and oid=?";
		Cursor rs = db.rawQuery(sql, new String[]{User.class.getSimpleName(),session.getAuthToken()});
		if (rs == null)
			return null;
		try {
			if (rs.moveToNext()) {
				id = rs.getString(rs.getColumnIndexOrThrow("id"));
				logDebug("getUser has ID : " + id);
				user = getObject2(id, User.class);
			}
		} finally {
			rs.close();
		}
		return user;
	}

	/**
	 * Collects the owner's USR rows with stamp 0, which are objects written locally and not yet
	 * sent. A row with status 3 becomes a delete command and any other a push, and each carries
	 * its decoded object.
	 */
	public final List<ObjBox> getPushObjects2(String ownerToken) {
		logDebug("getPushObjects(" + ownerToken);
		List<ObjBox> res = null;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM objwatch where ogroup='" + GROUP.USR.name() + "' and oid=? and stamp=0";
		Cursor rs = db.rawQuery(sql, new String[]{String.valueOf(ownerToken)});
		logDebug(" sql : " + sql);
		if (rs == null) return res;
		res = new ArrayList<ObjBox>();
		Gson gson = ObjectStore.acquireGson();
		try {
			while (rs.moveToNext()) {
				ObjBox objectRes = new ObjBox();
				readObjBox(rs,objectRes);
				objectRes.setCmd(objectRes.getStatus()==3 ? CMD.del : CMD.push);
				ObjBox.setObject(objectRes, gson.fromJson(rs.getString(rs.getColumnIndexOrThrow("data")), ObjBox.classByType(objectRes.getType())));
				res.add(objectRes);
			}

		} finally {
			rs.close();
			ObjectStore.releaseGson(gson);
		}
		return res;
	}

	/**
	 * Saves one object as a USR box owned by the current auth token with status 2. A stamp of 0
	 * queues it for getPushObjects2, while a positive stamp records it as already synced.
	 */
	public final void putObjectWithStamp(Object object, long stamp) {
		ObjBox box = new ObjBox();
		box.setType(object.getClass().getSimpleName());
		box.setId(ObjBox.getIdAsStr(object));
		box.setGroup(GROUP.USR);
		box.setGroupId(session.getAuthToken());
		box.setStatus(2);
		box.setStamp(stamp);
		ObjBox.setObject(box,object);
		putObject(box);
	}

	/**
	 * Marks the stored object deleted (status 3) with stamp 0, so getPushObjects2 sends its delete.
	 */
	public final void deleteLocalObject(Object object) {
		// The row stays in objwatch with its data intact; loadObjects hides it because it reads
		// only statuses 1 and 2.
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("update objwatch set status=3, stamp=0 where ukey=?",
				new Object[]{CommonUtils.joinWithDash(object.getClass().getSimpleName(), ObjBox.getIdAsStr(object))});
	}

	/**
	 * Reads every sync row into a map keyed group + ":" + id. oid is NOT NULL in the schema and
	 * insertSync stores "" for a missing id, so a group without an id gives a key such as "CMN:".
	 */
	public final Map<String, HttpRequest> getSyncMap() {
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM sync";
		Cursor rs = db.rawQuery(sql, null);
		if (rs == null) return null;
		Map<String, HttpRequest> sync = new HashMap<String, HttpRequest>();
		while (rs.moveToNext()) {
			HttpRequest re = new HttpRequest();
			readSyncEntry(rs, re);
			sync.put(re.url + ":" + re.followRedirects, re);
		}
		return sync;
	}

	/**
	 * Registers a group for syncing with status 5 and both stamps at 0. Because of the unique
	 * (ogroup, oid) constraint, a second call for the same pair fails, and SQLiteDatabase.insert
	 * reports this by returning -1 rather than throwing.
	 */
	public final void insertSync(String oGroup, String oid) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues val = new ContentValues();
		val.put("ogroup", oGroup);
		val.put("oid", (oid==null ? "" : oid));
		val.put("status", 5);
		val.put("status", 5);
		val.put("stamp", 0);
		val.put("stupdate", 0);
		db.insert("sync", null, val);
	}

	/**
	 * Returns the contact that has a wifi with the given name and is linked to an SPoi with
	 * coordinates, preferring the point closest to the position.
	 */
	public final Contact findNearestContact(String name, LatLng position) {
		String sql="select o.data" +
				" from objwatch o left join lst_Contact_wifis cwf on o.ukey=cwf.ukey " +
				"left join objwatch poi on poi.prnid=cwf.parentId " +
				"where cwf.name=? and poi.prnid is not null and poi.type=\'SPoi\' and o.type=\'Contact\' " +
				"and o.id is not null and poi.lat is not null ";
		boolean skip = false;
		// Without a usable position, including one with a latitude or longitude of exactly zero,
		// no ordering is added and the first matching row is returned.
		skip |= (position==null || position.getLat()==0 || position.getLng()==0);
		// nearest first by squared distance to the given position
		sql += (skip ? "" : "order by ((poi.lat-" + position.getLat() + ")*(poi.lat-" + position.getLat() + ")+" +
				"(poi.lng-" + position.getLng() + ")*(poi.lng-" + position.getLng() + ")) ");
		sql += " limit 1";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql,new String[]{name});
		if (cursor.moveToNext()) {
			String cntData = cursor.getString(cursor.getColumnIndexOrThrow("data"));
			Gson gson = ObjectStore.acquireGson();
			try {
				return gson.fromJson(cntData, Contact.class);
			} finally {
				ObjectStore.releaseGson(gson);
			}
		}
		return null;
	}

	/**
	 * Decodes every objwatch row with the class's simple name, whatever its status or group, and
	 * returns an empty list when none match.
	 */
	public final <K> List<K> getObjects2(Class<K> cls) {
		logDebug("getObjects(" + cls.getSimpleName());
		List<K> res = null;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM objwatch where type=?";
		Cursor rs = db.rawQuery(sql, new String[]{cls.getSimpleName()});
		if (rs == null) return res;
		res = new ArrayList<K>();
		Gson gson = ObjectStore.acquireGson();
		try {
			while (rs.moveToNext()) {
				res.add(gson.fromJson(rs.getString(rs.getColumnIndexOrThrow("data")), cls));
			}
		} finally {
			rs.close();
		}
		ObjectStore.releaseGson(gson);
		return res;
	}

	/**
	 * Looks up one row by simple class name and id; a null id or no matching row gives null.
	 */
	public final <K> K getObject2(String id, Class<K> cls) {
		logDebug("getObject(" + id + " , " + cls.getSimpleName());
		if (id == null) return null;
		K obj = null;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM objwatch where type=? and id=?";
		Cursor rs = db.rawQuery(sql, new String[] { cls.getSimpleName(), id });
		if (rs == null) return obj;
		try {
			if (rs.moveToNext()) {
				String json = rs.getString(rs.getColumnIndexOrThrow("data"));
				Gson gson = ObjectStore.acquireGson();
				try {
					obj = gson.fromJson(json, cls);
				} finally {
					ObjectStore.releaseGson(gson);
				}
			}
		} finally {
			rs.close();
		}
		return obj;
	}

	/**
	 * Reads a JSON value from the cache table by key and decodes it as cls; a null key or no
	 * matching row gives null.
	 */
	public final <K> K getCache(String cacheKey, Class<K> cls) {
		if (cacheKey == null) return null;
		K obj = null;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM cache where object_key=?";
		Cursor rs = db.rawQuery(sql, new String[]{cacheKey});
		if (rs == null) return obj;
		if (rs.moveToNext()) {
			String json = rs.getString(rs.getColumnIndexOrThrow("json"));
			Gson gson = ObjectStore.acquireGson();
			try {
				obj = gson.fromJson(json, cls);
			} finally {
				ObjectStore.releaseGson(gson);
			}
		}
		return obj;
	}

	/**
	 * Replaces the cache entry for the key: the old row is deleted first, so passing a null object
	 * just removes the entry.
	 */
	public final void putCacheObject2(String cacheKey, Object obj) {
		logDebug("putCacheObject() " + cacheKey);
		SQLiteDatabase db = getWritableDatabase();
		String sqlCacheDelete = "delete from cache where object_key=?";
		db.execSQL(sqlCacheDelete, new String[]{cacheKey});

		if(obj==null) return;
		String json;
		Gson gson = ObjectStore.acquireGson();
		try {
			json = gson.toJson(obj);
		} finally {
			ObjectStore.releaseGson(gson);
		}
		ContentValues val = new ContentValues();
		val.put("object_key", cacheKey);
		val.put("json", json);
		db.insert("cache", null, val);
	}
	
	
	/**
	 * One row per synced group and id, with ogroup and oid unique together; readSyncEntry reads
	 * these columns.
	 */
	private static final String createSync = "CREATE TABLE `sync` ( "
			+ "`ogroup` varchar(32) NOT NULL, "
			+ "`oid` varchar(32) NOT NULL, "
			+ "`status` tynyint NOT NULL, "
			+ "`stamp` integer NOT NULL, "
			+ "`stupdate` integer NOT NULL, "
			+ "`title` varchar(128), "
			+ "`data` text, " +
			" unique (ogroup,oid)" + ");";

	/**
	 * Main table: one row per object, keyed by ukey, with the object's JSON in data and copies of
	 * group, parent, status, stamp, destination, title and coordinates kept as columns for
	 * querying.
	 */
	private static final String createObjWatch = "CREATE TABLE `objwatch` ( "
			+ "`type` varchar(32) NOT NULL, "
			+ "`id` varchar(64) NOT NULL, "
			+ "`ogroup` varchar(32), "
			+ "`oid` varchar(32), " 
			+ "`prntype` varchar(32), " 
			+ "`prnid` varchar(32), " 
			+ "`extid` varchar(64), " 
			+ "`status` tynyint NOT NULL, " 
			+ "`stamp` integer, " 
			+ "`data` text, " 
			+ "`ukey` varchar(128) NOT NULL, " 
			+ "`destination_id` varchar(32), " 
			+ "`title` text, " 
			+ "`description` text, " 
			+ "`lat` double, " 
			+ "`lng` double, " 
			+ "`lat_ix` integer, "
			+ "`lng_ix` integer, " 
			+ " PRIMARY KEY (ukey)"
			+ ");";

	private static final String createtypeObjwatch = "CREATE INDEX objwatch_type ON objwatch(type);";

	private static final String createogroupObjwatch = "CREATE INDEX objwatch_ogroup ON objwatch(ogroup);";

	private static final String createoidObjwatch = "CREATE INDEX objwatch_oid ON objwatch(oid);";

	private static final String createstampObjwatch = "CREATE INDEX objwatch_stamp ON objwatch(stamp);";

	private static final String createdestinationIdObjwatch = "CREATE INDEX objwatch_destination_id ON objwatch(destination_id);";

	private static final String createtitleObjwatch = "CREATE INDEX objwatch_title ON objwatch(title);";

	/**
	 * Table of numbers that loadObjects joins to tag each selected row with the index of the group
	 * that matched.
	 */
	private static final String createObjX = "create table obj_x ( id int(11) not null);";

	/**
	 * Holds 0 to 15, so loadObjects can match groups only at those indexes, and a request's
	 * seventeenth group finds no row.
	 */
	private static final String insertObjX = "insert into obj_x values (0),(1),(2),(3),(4),(5),(6),(7),(8),(9),(10),(11),(12),(13),(14),(15);";

	/**
	 * Key-value store for getCache and putCacheObject2; SQLite fills time on insert.
	 */
	private static final String createCache = "CREATE TABLE `cache` ( " 
			+ " `object_key` varchar(255) NOT NULL, "
			+ "`json` text NOT NULL, " 
			+ "`time` TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " 
			+ "PRIMARY KEY (object_key) );";
	
	/**
	 * One row per contact, upserted by putContacts and removed by deleteParams.
	 */
	private static final String createPrmContact="create table prm_Contact("+
			"ukey varchar(64) NOT NULL,"+
			"destinationId varchar(32),"+
			"street varchar(255),"+
			"postCode varchar(16),"+
			"email varchar(64),"+
			"web varchar(128),"+
			"parentId varchar(32),"+
			"parentType varchar(16),"+
			"PRIMARY KEY (ukey)"+
			")";
	
	/**
	 * Several rows per contact ukey, one per wifi, rebuilt whole each time the contact is saved.
	 */
	private static final String createLstContactWifis="CREATE TABLE lst_Contact_wifis ("+
			"ukey varchar(64) NOT NULL,"+
			"destinationId varchar(32),"+
			"parentId varchar(32),"+
			"parentType varchar(16),"+
			"conftype varchar(16),"+
			"wifiConn varchar(16),"+
			"name varchar(64),"+
			"wkey varchar(64),"+
			"providerId varchar(32) "+
			");";
	
	private static final String createObjWatchContactUkey="CREATE INDEX lst_Contact_wifis_ukey ON lst_Contact_wifis(ukey);";
	
	/**
	 * Several rows per SPoi ukey, one per tag key, indexed on both columns for lookup either way.
	 */
	private static final String createLstSPoiTags="CREATE TABLE lst_SPoi_tagKeys ("+
            "ukey varchar(64) NOT NULL,"+
            "tkey varchar(255) NOT NULL "+
            ");";
	
	private static final String createIdxLstSPoiTukey="CREATE INDEX lst_SPoi_tagKeys_ukey ON lst_SPoi_tagKeys(ukey);";
	private static final String createIdxLstSPoiTkey="CREATE INDEX lst_SPoi_tagKeys_tkey ON lst_SPoi_tagKeys(tkey);";
	
	/**
	 * Several rows per journal ukey, one per tracker, keyed by time; objectId links a tracker to
	 * another object, such as a route id in deleteJournalTrackers.
	 */
	private static final String createLstJournalTrackers="CREATE TABLE lst_Journal_trackersList ( "+
			  " `ukey` varchar(64) NOT NULL, "+
			  " `time` integer NOT NULL, "+
			  " `objectId` varchar(128), "+
			  " `title` varchar(255) "+
			");";
	
	private static final String createLstJournalTrackersUkey="CREATE INDEX lst_Journal_trackersList_ukey ON lst_Journal_trackersList(ukey);";

	/**
	 * Rows per user act, looked up by type and name in getUserActs2.
	 */
	private static final String createPrmUserAct="CREATE TABLE prm_UserAct ("+
			  "ukey varchar(64) NOT NULL, "+
			  "uatype varchar(16) NOT NULL, "+
			  "name varchar(128) NOT NULL, "+
			  "value varchar(128)"+
			")";
	
	private static final String createPrmUserActUkey="CREATE INDEX prm_UserAct_ukey ON prm_UserAct(ukey);";
	
	/**
	 * One row per ticket, upserted by putWiTickets; loadDestinationRelations filters it by
	 * destinationId.
	 */
	private static final String createPrmWiTicket="create table prm_WiTicket("+
			"ukey varchar(64) NOT NULL,"+
			"destinationId varchar(32),"+
			"partnerId varchar(32),"+
			"businessId varchar(32),"+
			"wifiId varchar(64),"+
			"wifiConnId varchar(64),"+
			"providerId varchar(64),"+
			"PRIMARY KEY (ukey)"+
			")";
	
	/**
	 * Builds the whole schema the first time a new database is accessed: the tables, their indexes
	 * and the 16 obj_x rows. SQLiteOpenHelper runs this inside a transaction, so a failing
	 * statement rolls back the whole creation.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {

		db.execSQL(createSync);
		db.execSQL(createObjWatch);
		db.execSQL(createtypeObjwatch);
		db.execSQL(createogroupObjwatch);
		db.execSQL(createoidObjwatch);
		db.execSQL(createstampObjwatch);
		db.execSQL(createdestinationIdObjwatch);
		db.execSQL(createtitleObjwatch);
		db.execSQL(createObjX);
		String inserObjX = insertObjX;
		db.execSQL(inserObjX);
		db.execSQL(createCache);
		db.execSQL(createPrmContact);
		db.execSQL(createLstContactWifis);
		db.execSQL(createObjWatchContactUkey);
		db.execSQL(createLstSPoiTags);
		db.execSQL(createIdxLstSPoiTukey);
		db.execSQL(createIdxLstSPoiTkey);
		db.execSQL(createLstJournalTrackers);
		db.execSQL(createLstJournalTrackersUkey);
		db.execSQL(createPrmUserAct);
		db.execSQL(createPrmUserActUkey);
		db.execSQL(createPrmWiTicket);
		
	}

	/**
	 * Empty, so nothing runs on a version change; since the version passed to the constructor is
	 * fixed at 1, it is not reached for this database.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
}
