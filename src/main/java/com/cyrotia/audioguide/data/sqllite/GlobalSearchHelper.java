/*
 * Loads node and POI documents from read-only SQLite databases and searches them. Each database
 * has a document table whose rows carry an id, a type and a JSON payload, and each row is turned
 * into a wrapper object. The list of databases comes from a preference map of database names to
 * timestamps. Each entry becomes a file name of the form name_timestamp.sqlite, whose handle is
 * taken from the AppData map or opened on demand by getPreparedDatabase, and getDatabaseInfo then
 * classifies it as a city or hotel database. The static dbInfos list is shared state: search,
 * searchHotelsFirst and getUpdatedDbInfo clear and refill it, and the id lookups walk it right
 * after getUpdatedDbInfo has refilled it.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.PoiTagKeys;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.GlobalSearchHeader;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.json.PoiDocWrapper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.json.HotelInfoDoc;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.mtg.model.json.PoiDoc;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import crash.log.AppLog;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GlobalSearchHelper {
	
	private static final String TAG = "GlobalSearchHelper";
	
	// Document Table Definition
	public static final int ID_COLUMN = 1;
	/**
	 * Zero-based cursor indexes read after "select *". Together with ID_COLUMN they treat the
	 * table's second, third and fourth columns as id, type and JSON; column 0 is read by no method
	 * here.
	 */
	public static final int TYPE_COLUMN = 2;
	public static final int JSON_COLUMN = 3;
	
	// Document types
	public static final String TYPE_NODE = "node";
	/**
	 * Only searchInDbByIds accepts this type, and it parses such rows exactly like plain nodes.
	 */
	public static final String TYPE_DICTIONARY_NODE = "dictionarynode";
	public static final String TYPE_POI = "poi";
	public static final String TYPE_HEADER = "header";
	
	/**
	 * Holds the DatabaseInfo of every database known to the last rebuild. search keeps only city
	 * and hotel databases, searchHotelsFirst may cut the list down to one entry, and
	 * getUpdatedDbInfo keeps every entry unfiltered.
	 */
	private static List<DatabaseInfo> dbInfos = new ArrayList<DatabaseInfo>();
	
	/**
	 * Returns every row whose doctype equals type, wrapped as NodeDocWrapper or PoiDocWrapper; any
	 * other type gives an empty list. On an exception, the items built so far are returned.
	 */
	public static ArrayList<ILabelledImage> getAllFromDbByType(SQLiteDatabase db, String type) {
		ArrayList<ILabelledImage> items = new ArrayList<>();

		String dbName = db.getPath();
		// Keeps the text from the last separator on, leading separator included:
		// "/files/city_a_42.sqlite" becomes "/city_a_42.sqlite". This string is stored on each
		// wrapper as its database name.
		dbName = dbName.substring(dbName.lastIndexOf(File.separator));

		if(db != null && db.isOpen()) {
			Cursor cur = null;

			try {
				Gson gson = new Gson();
				cur = db.rawQuery("select * from document where doctype=?", new String[]{type});
				if(cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
					do {
						String docId = cur.getString(ID_COLUMN);
						String jsonData = cur.getString(JSON_COLUMN);

						// The branch tests the type argument rather than the row's doctype column,
						// since the query already limits the rows to that one type.
						if (type.equals(TYPE_NODE)) {
							NodeDoc nDoc = gson.fromJson(jsonData, NodeDoc.class);
							NodeDocWrapper nodeDocWrapper = new NodeDocWrapper(nDoc);
							nodeDocWrapper.setId(docId);
							nodeDocWrapper.setDatabaseName(dbName);
							items.add(nodeDocWrapper);
						} else if (type.equals(TYPE_POI)) {
							PoiDoc pd = gson.fromJson(jsonData, PoiDoc.class);
							PoiDocWrapper poiDocWrapper = new PoiDocWrapper(pd, docId);
							poiDocWrapper.setDatabaseName(dbName);
							items.add(poiDocWrapper);
						}
					} while (cur.moveToNext());
				}
			}
			catch (Exception e) {
				AppLog.error(TAG, "Exception!!!", e);
			}
			finally {
				if(cur != null && !cur.isClosed())
					cur.close();
			}
		}

		return items;
	}
	
	/**
	 * Refreshes dbInfos, then looks only in databases whose path contains the current destination
	 * id from preferences. columnName is passed to searchInDb as its text query, so a row must
	 * have an id in ids and JSON containing that text. The search is ungrouped and non-hotel, so
	 * both POIs and nodes are kept.
	 */
	public static ArrayList<ILabelledImage> getFromCurrentDbByIds(List<String> ids, String columnName) {
		Set<ILabelledImage> labelledImages = new HashSet<>();
		SQLiteDatabase db;
		String dbPath;
		ConcurrentHashMap<String, SQLiteDatabase> dbs = getUpdatedDbInfo();
		
		for (DatabaseInfo dbInfo : dbInfos) {
			if (dbInfo.getDbPath().contains(AppPreferences.getInstance().getDestinationId())) {
				dbPath = dbInfo.getDbPath();
				db = getPreparedDatabase(dbPath, dbs.get(dbPath));
				// Results go into a HashSet, so whether the same document from two databases
				// collapses into one entry depends on the wrappers' equals and hashCode. The
				// returned list follows set order, not the order of ids.
				labelledImages.addAll(searchInDb(columnName, db, ids, false, false));
				
				// Stops once as many items as ids have been gathered. For example, 3 ids and 3
				// items after the first matching database ends the loop there.
				if (labelledImages.size() == ids.size())
					return new ArrayList<>(labelledImages);
			}
		}
		return new ArrayList<>(labelledImages);
	}
	/**
	 * Same walk as above, but each database is queried by exact id through searchInDbByIds, with
	 * no text filter.
	 */
	public static ArrayList<ILabelledImage> getFromCurrentDbByIds(List<String> ids) {
		Set<ILabelledImage> labelledImages = new HashSet<>();
		SQLiteDatabase db;
		String dbPath;
		ConcurrentHashMap<String, SQLiteDatabase> dbs = getUpdatedDbInfo();
		
		for (DatabaseInfo dbInfo : dbInfos) {
			if (dbInfo.getDbPath().contains(AppPreferences.getInstance().getDestinationId())) {
				dbPath = dbInfo.getDbPath();
				db = getPreparedDatabase(dbPath, dbs.get(dbPath));
				labelledImages.addAll(searchInDbByIds(ids, db));
				if (labelledImages.size() == ids.size())
					return new ArrayList<>(labelledImages);
			}
		}
		return new ArrayList<>(labelledImages);
	}
	/**
	 * Same as the destination-limited version, but every database from the preference map is
	 * queried.
	 */
	public static ArrayList<ILabelledImage> getFromDbsByIds(List<String> ids, String columnName) {
		Set<ILabelledImage> labelledImages = new HashSet<>();
		SQLiteDatabase db;
		String dbPath;
		ConcurrentHashMap<String, SQLiteDatabase> dbs = getUpdatedDbInfo();
		
		for (DatabaseInfo dbInfo : dbInfos) {
			dbPath = dbInfo.getDbPath();
			db = getPreparedDatabase(dbPath, dbs.get(dbPath));
			labelledImages.addAll(searchInDb(columnName, db, ids, false, false));
			if (labelledImages.size() == ids.size())
				return new ArrayList<>(labelledImages);
		}
		return new ArrayList<>(labelledImages);
	}
	/**
	 * Every database is queried by exact id, stopping once the item count reaches the id count.
	 */
	public static ArrayList<ILabelledImage> getFromDbsByIds(List<String> ids) {
		Set<ILabelledImage> labelledImages = new HashSet<>();
		SQLiteDatabase db;
		String dbPath;
		ConcurrentHashMap<String, SQLiteDatabase> dbs = getUpdatedDbInfo();
		
		for (DatabaseInfo dbInfo : dbInfos) {
			dbPath = dbInfo.getDbPath();
			db = getPreparedDatabase(dbPath, dbs.get(dbPath));
			labelledImages.addAll(searchInDbByIds(ids, db));
			if (labelledImages.size() == ids.size())
				return new ArrayList<>(labelledImages);
		}
		return new ArrayList<>(labelledImages);
	}
	
	/**
	 * Text search over city databases, each followed by the hotel databases of the same
	 * destination. When destinationId names a node in AppData, matches are limited to that node's
	 * child nodes and POIs. Each city with matches becomes a collapsed type-1 header that holds
	 * its items as children. Matching hotels are added flat: a plain header, then the items.
	 */
	public static ArrayList<ILabelledImage> search(String query,  String destinationId) {
		
		ArrayList<ILabelledImage> results = new ArrayList<ILabelledImage>();
		
		ConcurrentHashMap<String, SQLiteDatabase> dbs = AppData.getInstance().getLiteDbs();
		// Keys are database names and values are timestamps. Together they produce the file names
		// used as keys in the AppData handle map.
		Map<String, ?> timestamps = AppPreferences.getInstance().getMap("latestLiteDbsTS");
		
		List<DatabaseInfo> cityInfos = new ArrayList<DatabaseInfo>();
		List<DatabaseInfo> hotelInfos = new ArrayList<DatabaseInfo>();
		
		// Cleared first so that databases from an earlier call do not pile up.
		dbInfos.clear();
		
		Set<String> dbSet = timestamps.keySet();
		String dbPath = "";
		SQLiteDatabase db;
		DatabaseInfo dbInfo;
		
		for (String dbName : dbSet) {
			// For example, name "city_abc" with timestamp 42 gives "city_abc_42.sqlite".
			dbPath = dbName + "_" + timestamps.get(dbName) + ".sqlite";
			db = getPreparedDatabase(dbPath, dbs.get(dbPath));
			dbInfo = getDatabaseInfo(dbPath, db);
			// getDatabaseInfo sets these flags only after reading the database's info row, so a
			// database that could not be opened or read is skipped here.
			if(dbInfo.isCityDb())
				cityInfos.add(dbInfo);
			else if(dbInfo.isHotelDb())
				hotelInfos.add(dbInfo);
			else
				continue;

			dbInfos.add(dbInfo);
		}
		
		List<String> ids = new ArrayList<String>();
		// With no such node, ids stays empty and prepareInStatement adds no id filter.
		Node curNode = AppData.getInstance().getNodeById(destinationId);
		
		if(curNode != null) {
			ids.addAll(curNode.getChildNodeIds());
			ids.addAll(curNode.getPoiIds());
		}
		
		// Puts any database whose destination id equals the current destination from preferences
		// first, and sorts the rest by name. If either name is null the pair compares as equal.
		// For example, with current destination d1, A (d1, "Zurich") sorts before B (d2, "Bern")
		// even though "Bern" comes first by name.
		class DestinationFirstComparator implements Comparator<DatabaseInfo> {

		    @Override
		    public int compare(DatabaseInfo o1, DatabaseInfo o2) {
                if(o1.getName() != null && o2.getName() != null) {
					if(o1.getDestinationId() != null && o1.getDestinationId().equals(AppPreferences.getInstance().getDestinationId()))
						return -1;
					else if(o2.getDestinationId() != null && o2.getDestinationId().equals(AppPreferences.getInstance().getDestinationId()))
						return 1;
					else
						return o1.getName().compareTo(o2.getName());
				}
                else return 0;
		    }
		    
		}
		
		Collections.sort(cityInfos, new DestinationFirstComparator());
		
		for (DatabaseInfo cityInfo : cityInfos) {
			dbPath = cityInfo.getDbPath();
			db = getPreparedDatabase(dbPath, dbs.get(dbPath));
			
			// Uses the grouped form, so POIs and nodes come back under their own section headers.
			ArrayList<ILabelledImage> cityItems = searchInDb(query, db, ids, false);
			if(!cityItems.isEmpty()) {

				GlobalSearchHeader dbHeader = new GlobalSearchHeader(cityInfo.getName(), dbPath);
				dbHeader.setExpanded(false);
				// Type 1 marks a collapsible header. The city's items are attached only as its
				// children and are not added to results themselves, unlike hotel items.
				dbHeader.setHeaderType(1);
				results.add(dbHeader);
				ArrayList<ILabelledImage> rest = cityItems;
				dbHeader.setChildItems(rest);
			}
			
			// every hotel database is checked against this city
			Iterator<DatabaseInfo> hotelIterator = hotelInfos.iterator();
			// Every hotel list entry is compared with every city, and none is removed. A hotel
			// therefore appears once under each city list entry whose destination id matches its
			// own.
			while (hotelIterator.hasNext()) {
				DatabaseInfo hotelInfo = hotelIterator.next();
				if(hotelInfo.getDestinationId().equals(cityInfo.getDestinationId())) {
					dbPath = hotelInfo.getDbPath();
					db = getPreparedDatabase(dbPath, dbs.get(dbPath));
					
					ArrayList<ILabelledImage> hotelItems = searchInDb(query, db, ids, true);
					
					if(!hotelItems.isEmpty()) {
						// The label takes the form "Hotel (City)". The hotel search returns nodes
						// only, so no POIs appear here.
						results.add(new GlobalSearchHeader(hotelInfo.getName() + " (" + cityInfo.getName() + ")", dbPath));
						results.addAll(hotelItems);
					}
				}
			}
		}
		// Builds an id map from the top-level results, headers included; a later entry with the
		// same id replaces an earlier one. City items held only as header children are not in this
		// map.
		Map<String, ILabelledImage> images = new HashMap<>();
		for (ILabelledImage image : results) {
			images.put(image.getId(), image);
		}
		AppData.getInstance().setGlobalSearchResult(images);
		return results;
	}

	/**
	 * Like search, but returns hotel sections first under a partners header, then destination
	 * sections under a destinations header. Each section header is labelled with a localized match
	 * count.
	 */
	public static ArrayList<ILabelledImage> searchHotelsFirst(String query, String destinationId) {

		ArrayList<ILabelledImage> results = new ArrayList<ILabelledImage>();

		ConcurrentHashMap<String, SQLiteDatabase> dbs = AppData.getInstance().getLiteDbs();
		Map<String, ?> timestamps = AppPreferences.getInstance().getMap("latestLiteDbsTS");

		List<DatabaseInfo> cityInfos = new ArrayList<DatabaseInfo>();
		List<DatabaseInfo> hotelInfos = new ArrayList<DatabaseInfo>();

		boolean destinationFound = false;

		dbInfos.clear();

		Set<String> dbSet = timestamps.keySet();
		String dbPath = "";
		SQLiteDatabase db;
		DatabaseInfo dbInfo;

		for (String dbName : dbSet) {
			dbPath = dbName + "_" + timestamps.get(dbName) + ".sqlite";
			db = getPreparedDatabase(dbPath, dbs.get(dbPath));
			dbInfo = getDatabaseInfo(dbPath, db);
			// Once a database name contains destinationId, dbInfos is emptied. The loop then
			// breaks after the first city or hotel database added from that point on. cityInfos
			// and hotelInfos are not cleared, so they keep any entries added before the match.
			if(destinationId != null) {
				if(dbName.contains(destinationId)) {
					destinationFound = true;
					dbInfos.clear();
				}
			}
			if (dbInfo.isCityDb()) {
				cityInfos.add(dbInfo);
				dbInfos.add(dbInfo);
			}
			else if (dbInfo.isHotelDb()) {
				hotelInfos.add(dbInfo);
				dbInfos.add(dbInfo);
			}
			if(destinationFound && !dbInfos.isEmpty())
				break;
		}

		List<String> ids = new ArrayList<String>();
		Node curNode = AppData.getInstance().getNodeById(destinationId);

		// The id restriction applies only when no database name matched destinationId.
		if(!destinationFound && curNode != null) {
			ids.addAll(curNode.getChildNodeIds());
			ids.addAll(curNode.getPoiIds());
		}

		// Sorts by name alone; if either name is null the pair compares as equal.
		class NameComparator implements Comparator<DatabaseInfo> {

			@Override
			public int compare(DatabaseInfo o1, DatabaseInfo o2) {
				if(o1.getName() != null && o2.getName() != null) {
					return o1.getName().compareTo(o2.getName());
					}
				else return 0;
			}

		}

		Collections.sort(hotelInfos, new NameComparator());

		// Ranks the current destination from preferences first, then sorts by name, just as in
		// search.
		class DestinationFirstComparator implements Comparator<DatabaseInfo> {

			@Override
			public int compare(DatabaseInfo o1, DatabaseInfo o2) {
				if(o1.getName() != null && o2.getName() != null) {
					if(o1.getDestinationId() != null && o1.getDestinationId().equals(AppPreferences.getInstance().getDestinationId()))
						return -1;
					else if(o2.getDestinationId() != null && o2.getDestinationId().equals(AppPreferences.getInstance().getDestinationId()))
						return 1;
					else
						return o1.getName().compareTo(o2.getName());
				}
				else return 0;
			}

		}

		Collections.sort(cityInfos, new DestinationFirstComparator());

		for (DatabaseInfo hotelInfo : hotelInfos) {
			dbPath = hotelInfo.getDbPath();
			db = getPreparedDatabase(dbPath, dbs.get(dbPath));

			// hotelSearch is true, so POI rows are dropped and nodes come back without a section
			// header.
			ArrayList<ILabelledImage> hotelItems = searchInDb(query, db, ids, true);
			if(!hotelItems.isEmpty()) {

				// Produces a label such as "Hotel A (3 matches)", with the word taken from
				// localized resources.
				GlobalSearchHeader dbHeader = new GlobalSearchHeader(hotelInfo.getName() + " (" + hotelItems.size() + " " + AGApplication.getAppContext().getString(R.string.matches) + ")", dbPath);
				dbHeader.setExpanded(false);
				dbHeader.setHeaderType(1);
				results.add(dbHeader);
				ArrayList<ILabelledImage> rest = hotelItems;
				dbHeader.setChildItems(rest);
			}
		}
		// The type-3 section header goes in at index 0, and only when at least one hotel header
		// was added.
		if(!results.isEmpty()) {
			GlobalSearchHeader dbHeader = new GlobalSearchHeader(AGApplication.getAppContext().getString(R.string.cooperation_partners), "");
			dbHeader.setHeaderType(3);
			results.add(0, dbHeader);
		}
		// Captured after the partners header was inserted, so the destinations header lands right
		// before the first city header. For example, one partners header plus two hotel headers
		// gives 3.
		int positionOfDestinations = results.size();
		boolean nothingToAdd = true;
		for (DatabaseInfo cityInfo : cityInfos) {
			dbPath = cityInfo.getDbPath();
			db = getPreparedDatabase(dbPath, dbs.get(dbPath));

			ArrayList<ILabelledImage> cityItems = searchInDb(query, db, ids, false);

			if(!cityItems.isEmpty()) {
				GlobalSearchHeader dbHeader = new GlobalSearchHeader(cityInfo.getName() + " (" + cityItems.size() + " " + AGApplication.getAppContext().getString(R.string.matches) + ")", dbPath);
				dbHeader.setExpanded(false);
				dbHeader.setHeaderType(1);
				results.add(dbHeader);
				dbHeader.setChildItems(cityItems);
				nothingToAdd = false;
			}
		}
		// The destinations header is inserted only when at least one city produced matches.
		if(!nothingToAdd) {
			GlobalSearchHeader dbHeader = new GlobalSearchHeader(AGApplication.getAppContext().getString(R.string.destinations), "");
			dbHeader.setHeaderType(3);
			results.add(positionOfDestinations, dbHeader);
		}
		// Same id map as in search: top-level entries only, with later duplicates replacing
		// earlier ones.
		Map<String, ILabelledImage> images = new HashMap<>();
		for (ILabelledImage image : results) {
			images.put(image.getId(), image);
		}
		AppData.getInstance().setGlobalSearchResult(images);
		return results;
	}

	/**
	 * Returns db unchanged if it is open. Otherwise it opens dbPath read-only under the app files
	 * directory. On failure it returns the original null or closed handle, so callers must handle
	 * both. A newly opened handle is returned but not put into the AppData map.
	 */
	public static SQLiteDatabase getPreparedDatabase(String dbPath, SQLiteDatabase db) {

		if(db == null || !db.isOpen()) {
			try {
				db = SQLiteDatabase.openDatabase(DeviceUtils.getFilesDirPath() + File.separator + dbPath, null, SQLiteDatabase.OPEN_READONLY);
			} catch (Exception ex) {
				// the database stays unavailable
			}
		}

		return db;
	}

	/**
	 * Rebuilds dbInfos with every entry in the preference map, unclassified ones included. It
	 * returns the AppData handle map so callers can look up handles by path.
	 */
	private static ConcurrentHashMap<String, SQLiteDatabase> getUpdatedDbInfo() {
		ConcurrentHashMap<String, SQLiteDatabase> dbs = AppData.getInstance().getLiteDbs();
		dbInfos.clear();
		Map<String, ?> timestamps = AppPreferences.getInstance().getMap("latestLiteDbsTS");
		DatabaseInfo dbInfo;
		SQLiteDatabase db;
		String dbPath;

		Set<String> dbSet = timestamps.keySet();

		for (String dbName : dbSet) {
			dbPath = dbName + "_" + timestamps.get(dbName) + ".sqlite";
			db = getPreparedDatabase(dbPath, dbs.get(dbPath));
			dbInfo = getDatabaseInfo(dbPath, db);

			dbInfos.add(dbInfo);
		}
		return dbs;
	}

	/**
	 * Grouped form, used by both search methods.
	 */
	private static ArrayList<ILabelledImage> searchInDb(String query, SQLiteDatabase db, List<String> ids, boolean hotelSearch) {
		return searchInDb(query, db, ids, hotelSearch, true);
	}

	/**
	 * Runs a LIKE substring match on the lowercased JSON, optionally limited to ids. Node rows are
	 * always kept; POI rows are kept only when hotelSearch is false. When grouped, non-hotel
	 * results are a city-objects header with the POIs, then an information-categories header with
	 * the nodes. Hotel results are just the nodes. When not grouped, the POIs come first, then the
	 * nodes.
	 */
	private static ArrayList<ILabelledImage> searchInDb(String query, SQLiteDatabase db, List<String> ids, boolean hotelSearch, boolean grouped) {
		
		ArrayList<ILabelledImage> items = new ArrayList<ILabelledImage>();
		ArrayList<ILabelledImage> pois = new ArrayList<>();
		List<ILabelledImage> nodes = new ArrayList<>();

		if(db == null)
			return items;
		String dbName = db.getPath();
		dbName = dbName.substring(dbName.lastIndexOf(File.separator));
		// The condition starts with a space, so it can follow "where" directly. With ids it reads,
		// for example, "where id in ('a') and  lower(jsondata) like ?"; without ids it reads
		// "where lower(jsondata) like ?".
		String condition = prepareInStatement(ids);

		if(!condition.isEmpty())
			condition += " and ";

		if(db != null && db.isOpen()) {
			
			Cursor cur = null;
			
			try {
				
				Gson gson = new Gson();
				
				// The query text is bound as a parameter and wrapped in %, so it matches anywhere
				// in the JSON.
				cur = db.rawQuery("select * from document where" + condition + " lower(jsondata) like ?", new String[]{"%" + query + "%"});

					if(cur != null && cur.getCount() > 0 && cur.moveToFirst()) {

						do {
							String docId = cur.getString(ID_COLUMN);
							String docType = cur.getString(TYPE_COLUMN);
							String jsonData = cur.getString(JSON_COLUMN);

							if (docType.equals(TYPE_NODE)) {
								NodeDoc nDoc = gson.fromJson(jsonData, NodeDoc.class);
								NodeDocWrapper nodeDocWrapper = new NodeDocWrapper(nDoc);
								nodeDocWrapper.setId(docId);
								nodeDocWrapper.setDatabaseName(dbName);
								nodes.add(nodeDocWrapper);
							} else if (!hotelSearch && docType.equals(TYPE_POI)) {
								PoiDoc pd = gson.fromJson(jsonData, PoiDoc.class);
								PoiDocWrapper poiDocWrapper = new PoiDocWrapper(pd, docId);
								poiDocWrapper.setDatabaseName(dbName);
								pois.add(poiDocWrapper);
							}

						} while (cur.moveToNext());


						if (grouped) {
							if (!hotelSearch && !pois.isEmpty()) {
								// This header is given the POI list as well, and the same POIs
								// follow it in the flat list.
								items.add(new GlobalSearchHeader(AGApplication.getAppContext().getString(R.string.city_objects), pois, dbName));
								items.addAll(pois);
							}
							if (!nodes.isEmpty()) {
								if (!hotelSearch)
									items.add(new GlobalSearchHeader(AGApplication.getAppContext().getString(R.string.information_categories), dbName));
								items.addAll(nodes);
							}
						} else {
							items.addAll(pois);
							items.addAll(nodes);
						}
					}
				}
				catch (Exception e) {
					AppLog.error(TAG, "Exception!!!", e);
				}
				finally {
					if(cur != null && !cur.isClosed())
						cur.close();
				}
			}
			
		return items;
	}
	
	/**
	 * Marks the path as a city or hotel database by its "city_" or "hotel_" prefix. It then reads
	 * the first row whose id starts with "info-" to fill in the name and destination id. A path
	 * with neither prefix, or a database with no readable info row, yields an info object with
	 * only the path set.
	 */
	public static DatabaseInfo getDatabaseInfo(String dbPath, SQLiteDatabase db) {
		DatabaseInfo dbInfo = new DatabaseInfo();
		boolean cityDb = false;
		boolean hotelDb = false;
		dbInfo.setDbPath(dbPath);
		cityDb = dbPath.startsWith("city_");
		hotelDb = dbPath.startsWith("hotel_");
		
		
		if(db != null && db.isOpen()) {
			
			Cursor cur = null;

			try {
				
				Gson gson = new Gson();
				
				cur = db.rawQuery("select * from document where id like 'info-%'", null);
				
				if(cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
					String docId = cur.getString(ID_COLUMN);
					String docType = cur.getString(TYPE_COLUMN);
					String jsonData = cur.getString(JSON_COLUMN);
					if(cityDb) {
						DestinationInfoDoc destinationHotelInfoDoc = gson.fromJson(jsonData, DestinationInfoDoc.class);
						dbInfo.setName(destinationHotelInfoDoc.name);
						dbInfo.setCityDb(true);
						// Drops the five-character "info-" prefix, so "info-luzern" gives
						// destination id "luzern".
						dbInfo.setDestinationId(docId.substring(5));
					}
					else if(hotelDb) {
						HotelInfoDoc hotelInfoDoc = gson.fromJson(jsonData, HotelInfoDoc.class);
						dbInfo.setName(hotelInfoDoc.name);
						// A hotel takes its destination id from its info document, which is how
						// search matches hotels to cities.
						dbInfo.setDestinationId(hotelInfoDoc.destinationId);
						dbInfo.setHotelDb(true);
					}
				}
			}
			catch (Exception e) {
				AppLog.error(TAG, "Exception!!!", e);
			}
			finally {
				if(cur != null && !cur.isClosed())
					cur.close();
			}
			
		}
		
		return dbInfo;
	}
	
	/**
	 * Builds an SQL id filter with a leading space; null or empty input gives "". One id gives "
	 * id in ('a')". For two ids the loop yields " id in ('a','b','", and dropping the last two
	 * characters and adding ")" gives " id in ('a','b')".
	 */
	public static String prepareInStatement(List<String> ids) {
		
		String condition = "";
		
		if(ids != null && !ids.isEmpty()) {
			condition = " id in (\'";
			
			if(ids.size() == 1)
				condition += ids.get(0) + "\')";
			else {
				StringBuilder builder = new StringBuilder(condition);
				for (String id : ids) {
					builder.append(id).append("\',\'");
				}
				condition = builder.toString();
				condition = condition.substring(0, condition.length() - 2) + ")";
			}
		}
		
		return condition;
	}

	/**
	 * True if any city database holds a node or POI row with this id. A match found in a non-city
	 * database does not stop the loop.
	 */
	public static boolean isCityItem(String itemId) {
		ILabelledImage labelledImage;
		String dbPath;
		SQLiteDatabase db;
		ConcurrentHashMap<String, SQLiteDatabase> dbs = getUpdatedDbInfo();
		for (DatabaseInfo dbInfo : dbInfos) {
			dbPath = dbInfo.getDbPath();
			db = getPreparedDatabase(dbPath, dbs.get(dbPath));
			labelledImage = searchInDbById(itemId, db);
			if (labelledImage != null && dbInfo.isCityDb()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Mirror of isCityItem: true only when a hotel database holds the row.
	 */
	public static boolean isHotelItem(String itemId) {
		ILabelledImage labelledImage;
		String dbPath;
		SQLiteDatabase db;
		ConcurrentHashMap<String, SQLiteDatabase> dbs = getUpdatedDbInfo();
		for (DatabaseInfo dbInfo : dbInfos) {
			dbPath = dbInfo.getDbPath();
			db = getPreparedDatabase(dbPath, dbs.get(dbPath));
			labelledImage = searchInDbById(itemId, db);
			if (labelledImage != null && dbInfo.isHotelDb()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Exact id lookup in one database, with no text filter. It accepts node, dictionary-node and
	 * POI rows, in the order the database returns them.
	 */
	public static ArrayList<ILabelledImage> searchInDbByIds(List<String> ids, SQLiteDatabase db) {

		ArrayList<ILabelledImage> items = new ArrayList<>();
		if(db == null)
			return items;

		String dbName = db.getPath();
		dbName = dbName.substring(dbName.lastIndexOf(File.separator));

		if(db != null && db.isOpen()) {

			Cursor cur = null;

			try {

				Gson gson = new Gson();

				// turns "[a, b]" into "a','b"
				String listNoBraces = ids.toString().substring(1, ids.toString().length() - 1);
				String result = listNoBraces.replace(", ", "','");

				cur = db.rawQuery("select * from document where id in ('" + result + "')", null);

				if(cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
					do {
						String docId = cur.getString(ID_COLUMN);
						String docType = cur.getString(TYPE_COLUMN);
						String jsonData = cur.getString(JSON_COLUMN);

						if (docType.equals(TYPE_NODE) || docType.equals(TYPE_DICTIONARY_NODE)) {
							NodeDoc nDoc = gson.fromJson(jsonData, NodeDoc.class);
							NodeDocWrapper nodeDocWrapper = new NodeDocWrapper(nDoc);
							nodeDocWrapper.setId(docId);
							nodeDocWrapper.setDatabaseName(dbName);
							items.add(nodeDocWrapper);
						} else if (docType.equals(TYPE_POI)) {
							PoiDoc pd = gson.fromJson(jsonData, PoiDoc.class);
							PoiDocWrapper poiDocWrapper = new PoiDocWrapper(pd, docId);
							poiDocWrapper.setDatabaseName(dbName);
							items.add(poiDocWrapper);
						}

					} while (cur.moveToNext());
				}
			}
			catch (Exception e) {
				AppLog.error(TAG, "Exception!!!", e);
			}
			finally {
				if(cur != null && !cur.isClosed())
					cur.close();
			}
		}

		return items;
	}

	/**
	 * Returns the first node or POI with this id, taken in dbInfos order. Unlike the other
	 * lookups, it skips any database with no handle in the AppData map, so it never opens a file
	 * that was not opened before.
	 */
	public static ILabelledImage searchInLocalDbsById(String itemId) {
		ILabelledImage labelledImage = null;
		ConcurrentHashMap<String, SQLiteDatabase> dbs = getUpdatedDbInfo();
		String dbPath;
		SQLiteDatabase db;
		for (DatabaseInfo dbInfo : dbInfos) {
			dbPath = dbInfo.getDbPath();
			db = dbs.get(dbPath);
			if (db == null)
				continue;
			// Still needed, because a handle in the map may have been closed and is then reopened.
			db = getPreparedDatabase(dbPath, db);
			labelledImage = searchInDbById(itemId, db);
			if (labelledImage != null) {
				break;
			}
		}
		return labelledImage;
	}

	/**
	 * Reads only the first row with this exact id, using a bound parameter. Dictionary nodes and
	 * any other types give null, as do a null database and a closed handle that stays closed.
	 */
	public static ILabelledImage searchInDbById(String itemId, SQLiteDatabase db) {
		ILabelledImage item = null;
		if(db == null)
			return item;

		String dbName = db.getPath();
		dbName = dbName.substring(dbName.lastIndexOf(File.separator));

		if(db != null && db.isOpen()) {
			Cursor cur = null;

			try {
				Gson gson = new Gson();
				cur = db.rawQuery("select * from document where id =?", new String[]{itemId});
				if(cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
					String docId = cur.getString(ID_COLUMN);
					String docType = cur.getString(TYPE_COLUMN);
					String jsonData = cur.getString(JSON_COLUMN);

					if (docType.equals(TYPE_NODE)) {
						NodeDoc nDoc = gson.fromJson(jsonData, NodeDoc.class);
						NodeDocWrapper nodeDocWrapper = new NodeDocWrapper(nDoc);
						nodeDocWrapper.setId(docId);
						nodeDocWrapper.setDatabaseName(dbName);
						item = nodeDocWrapper;
					} else if (docType.equals(TYPE_POI)) {
						PoiDoc pd = gson.fromJson(jsonData, PoiDoc.class);
						PoiDocWrapper poiDocWrapper = new PoiDocWrapper(pd, docId);
						poiDocWrapper.setDatabaseName(dbName);
						item = poiDocWrapper;
					}
				}
			}
			catch (Exception e) {
				AppLog.error(TAG, "Exception!!!", e);
			}
			finally {
				if(cur != null && !cur.isClosed())
					cur.close();
			}
		}

		return item;
	}

	/**
	 * Collects the id and tag keys of every POI row in one database. It returns an empty list for
	 * a null or closed database, and a partial list if parsing fails part-way.
	 */
	public static List<PoiTagKeys> getPoiTagKeysFromDb(SQLiteDatabase db) {
		List<PoiTagKeys> poiKeys = new ArrayList<>();

		if(db != null && db.isOpen()) {
			Cursor cur = null;

			try {
				Gson gson = new Gson();
				String query = "select * from document where doctype = 'poi'";
				cur = db.rawQuery(query, null);
				if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
					do {
						String docId = cur.getString(GlobalSearchHelper.ID_COLUMN);
						String jsonData = cur.getString(JSON_COLUMN);

						PoiDoc pd = gson.fromJson(jsonData, PoiDoc.class);
						PoiDocWrapper poiDocWrapper = new PoiDocWrapper(pd, docId);
						poiKeys.add(new PoiTagKeys(poiDocWrapper.getId(), poiDocWrapper.getTagKeys()));
					} while (cur.moveToNext());
				}
			} catch (Exception e) {
				AppLog.error(TAG, "Exception!!!", e);
			}
				finally {
					if(cur != null && !cur.isClosed())
						cur.close();
				}
		}

		return poiKeys;
	}

}
