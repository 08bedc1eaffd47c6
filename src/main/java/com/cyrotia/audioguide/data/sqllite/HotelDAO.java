/*
 * Reads hotel content for the audio guide from a read-only SQLite file whose document table holds
 * one JSON body per row, and turns those rows into node, point-of-interest and route models. Each
 * query method first reopens the shared database handle if it is missing or closed, then runs a
 * raw query. Most methods parse the fourth column with Gson into a document class and wrap it.
 * Each closes its cursor in a finally block. Query failures are logged and become empty, null,
 * zero or false results instead of exceptions. The class also writes the handle and the dbFilePass
 * value as numbered JSON fields ahead of the inherited hotel fields, and reads them back the same
 * way.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.audioguide.json.HotelInfoDocWrapper;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.json.PoiDocWrapper;
import com.cyrotia.audioguide.json.RouteDocWrapper;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.model.RouteEntry;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.DbMetaDoc;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.mtg.model.json.PoiDoc;
import com.cyrotia.mtg.model.json.RouteDoc2;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Route;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import crash.log.AppLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inherits the hotel name, image, logo and location accessors from the document wrapper, and adds
 * on-demand lookups against the SQLite file.
 */
public class HotelDAO extends HotelInfoDocWrapper {

	private static final String TAG = "HotelDAO";
	/**
	 * Shared by every query method. It is replaced by a new read-only handle whenever a query
	 * finds it null or closed, and nothing in this class closes it.
	 */
	private SQLiteDatabase database;
	/**
	 * Passed as the path argument to SQLiteDatabase.openDatabase on each reopen; it is also read
	 * from and written to JSON as field 97.
	 */
	private String dbFilePass;
	
	public HotelDAO() {
		super();
	}
	
	/**
	 * Shares the source document's handle and dbFilePass, so queries can use an already open
	 * database before any reopen is needed.
	 */
	public HotelDAO(JsonDoc from) {
		super(from);
		database = from.mDatabase;
		dbFilePass = from.dbFilePass;
	}
	
	@Override
	public String[] getBackground() {
		return super.getBackground();
	}
	public SQLiteDatabase getDatabase() {
		return database;
	}
	@Override
	public String getDescription() {
		return super.getDescription();
	}
	@Override
	public LatLng getHotelLocation() {
		return super.getHotelLocation();
	}
	@Override
	public String[] getImages() {
		return super.getImages();
	}
	@Override
	public String[] getLogo() {
		return super.getLogo();
	}
	@Override
	public Map<String, int[]> getLogoDimensions() {
		return super.getLogoDimensions();
	}
	@Override
	public String getName() {
		return super.getName();
	}
	
	/**
	 * Looks up one document by its id column and wraps its JSON body as a node. Returns null when
	 * the id is absent, the database cannot be opened or parsing fails. If several rows share the
	 * id, the last one read wins.
	 */
	public Node getNodeById(String nodeId) {
		
		Node nodeModel = null;
		Cursor c = null;
		try {
			
			// The handle is reopened lazily, read-only, whenever it is missing or closed. An open
			// failure is logged, and the method then returns its empty result.
			if (database == null || !database.isOpen()) {
				try {
			    	database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
			    } catch (Exception e) {
			    	AppLog.error(TAG, "Could not open database", e);
			    }
			}
			
			if (database != null && database.isOpen()) {
				
				Gson gson = new Gson();
				// The id is quoted as an SQL string literal, so for nodeId abc the clause reads
				// where id = 'abc'; a null id becomes the text null and is looked up as 'null'.
				String query = "select * from document where id = " + DatabaseUtils.sqlEscapeString(String.valueOf(nodeId));
				c = database.rawQuery(query, null);
			     
			    if (c != null && c.getCount() > 0) {
			         if (c.moveToFirst()) {
		                 do { 

		                	 c.getString(0);

		                	 // Column index 3 holds the JSON body; because the query uses select
		                	 // *, this index depends on the table's column order.
		                	 NodeDoc data = gson.fromJson(c.getString(3), NodeDoc.class);
		                	 NodeDocWrapper node = new NodeDocWrapper(data);
		                	 nodeModel = node;
		                	 // The wrapper is given the requested id, not a value read from the
		                	 // row.
		                	 node.setId(nodeId);
		                	 
		                 } while (c.moveToNext());
			         }
			    }
			
			}
		    
		} catch (Exception e) {
			AppLog.error(TAG, "Exception!!!", e);
		} finally { 
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return nodeModel;
		
	}
	
	@Override
	public Map<String, Node> getNodes() {
		
		Map<String, Node> nodes = new HashMap<String, Node>();

		Cursor c = null;
		try {

			// Unlike getNodeById, a failure to open here is swallowed without logging, and the
			// method falls through to its empty result.
			if (database == null || !database.isOpen()) {
				try {
					database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
				} catch (Exception e) {
				}
			}

			if (database != null && database.isOpen()) {
				Gson gson = new Gson();
				c = database.rawQuery("select * from document where doctype like '%node%'", null);

				if (c != null && c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							
							String id = c.getString(1);
							NodeDoc data = gson.fromJson(c.getString(3), NodeDoc.class);
							NodeDocWrapper current = new NodeDocWrapper(data);
							current.setId(id);
							// A repeated id overwrites the earlier entry, so the map holds one
							// node per id.
							nodes.put(id, current);
							
						} while (c.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			AppLog.error(TAG, "Exception!!!", e);
		} finally { 
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return nodes;
		
	}
	
	/**
	 * Same lookup as getNodeById, but the body is parsed as a POI document and wrapped in an
	 * AGPoi. Doctype is not checked, so any document with this id is parsed as a POI.
	 */
	public AGPoi getPoiById(String poiId) {
		
		AGPoi poiModel = null;
		Cursor c = null;
		try {
			
			if (database == null || !database.isOpen()) {
				try {
			    	database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
			    } catch (Exception e) {}
			}
			
			if (database != null && database.isOpen()) {
				
				Gson gson = new Gson();
				String query = "select * from document where id = " + DatabaseUtils.sqlEscapeString(String.valueOf(poiId));
				c = database.rawQuery(query, null);
			     
			    if (c != null && c.getCount() > 0) {
			         if (c.moveToFirst()) {
		                 do { 

		                	 c.getString(0);

		                	 PoiDoc poiDoc = gson.fromJson(c.getString(3), PoiDoc.class);
		                	 // The requested id is handed to the wrapper along with the parsed
		                	 // document.
		                	 PoiDocWrapper poi = new PoiDocWrapper(poiDoc, poiId);
		                	 poiModel = new AGPoi(poi);
		                	 
		                 } while (c.moveToNext());
			         }
			    }
			
			}
		    
		} catch (Exception e) {
			AppLog.error(TAG, "Exception!!!", e);
		} finally { 
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return poiModel;
		
	}
	
	/**
	 * Returns the shared handle after trying to reopen it. If the reopen fails, the result is null
	 * or the earlier closed handle, so callers must check isOpen.
	 */
	public SQLiteDatabase getPreparedDatabase() {
		
		if (database == null || !database.isOpen()) {
			try {
		    	database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
		    } catch (Exception e) {}
		}
		
		return database;
	}
	
	@Override
	public String getRootNodeId() {
		return super.getRootNodeId();
	}
	
	/**
	 * Loads all documents whose objid starts with simpleroute- in ascending id order, which is the
	 * same order getRoute counts positions in.
	 */
	public List<Route> getRoutes() {
		
		List<Route> routesList = new ArrayList<Route>();
		Cursor c = null;
		try {

			if (database == null || !database.isOpen()) {
				try {
					database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
				} catch (Exception e) {
				}
			}
			
			if (database != null && database.isOpen()) {
				
			     Gson gson = new Gson();
			     // The % wildcard matches any suffix, so objids simpleroute-1 and simpleroute-abc
			     // both match.
			     String query = "select * from document where objid like 'simpleroute-%' order by id";
			     c = database.rawQuery(query, null);
			     
			     if (c != null && c.getCount() > 0) {
			         if (c.moveToFirst()) {
		                 do { 
		                	 
		                	String id = c.getString(1);
		                	RouteDoc2 data = gson.fromJson(c.getString(3), RouteDoc2.class);
		                	RouteDocWrapper p = new RouteDocWrapper(data);
		                	p.setId(id);
		                	
		            		routesList.add(p);
		                	 
		                 } while (c.moveToNext());
			         }
			    }
				
			}
		} catch (Exception e) {
			AppLog.error(TAG, "Exception!!!", e);
		} finally { 
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return routesList;
	}
	
	/**
	 * Fetches only the node documents whose ids are in the given list, using a single query. Ids
	 * that are not found are simply absent from the map.
	 */
	public Map<String, Node> getNodes(List<String> ids) {
		
		Map<String, Node> nodes = new HashMap<String, Node>();

		Cursor c = null;
		try {

			if (database == null || !database.isOpen()) {
				try {
					database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
				} catch (Exception e) {
				}
			}

			if (database != null && database.isOpen()) {
				
				// Builds a comma-separated list of quoted literals. For ids a and b it yields 'a',
				// 'b', because the separator is left off after the last element.
				StringBuilder params = new StringBuilder();
				int i=0;
				for (String id : ids) {
					
					params.append(DatabaseUtils.sqlEscapeString(String.valueOf(id)));
					if (i < ids.size() - 1) {
						params.append(", ");
					}
					i++;
				}

				Gson gson = new Gson();
				String query = "select * from document where doctype like '%node%' and id in (" + params.toString() + ")";
				c = database.rawQuery(query, null);

				if (c != null && c.getCount() > 0) {
					if (c.moveToFirst()) {
						
						do {
							
							String id = c.getString(1);
							NodeDoc data = gson.fromJson(c.getString(3), NodeDoc.class);
							NodeDocWrapper current = new NodeDocWrapper(data);
							current.setId(id);
							nodes.put(id, current);
							
						} while (c.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			AppLog.error(TAG, "Exception!!!", e);
		} finally { 
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return nodes;
		
	}
	
	/**
	 * Returns only the ids of the route documents, in the same id order as getRoutes, without
	 * parsing any JSON.
	 */
	public List<String> getRoutesIds() {
		
		List<String> ids = new ArrayList<String>();
		
		Cursor c = null;
		try {

			if (database == null || !database.isOpen()) {
				try {
					database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
				} catch (Exception e) {
				}
			}
			
			if (database != null && database.isOpen()) {
				
			     String query = "select * from document where objid like 'simpleroute-%' order by id";
			     c = database.rawQuery(query, null);
			     
			     if (c != null && c.getCount() > 0) {
			         if (c.moveToFirst()) {
		                 do { 
		                	 
		            		ids.add(c.getString(1));
		                	 
		                 } while (c.moveToNext());
			         }
			    }
				
			}
		} catch (Exception e) {
			AppLog.error(TAG, "Exception!!!", e);
		} finally { 
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		
		return ids;
		
	}
	
	/**
	 * True when any document row has this id, whatever its doctype. A failure during the query
	 * resets the result to false.
	 */
	public boolean isNodeExists(String nodeId) {
		
		boolean result = false;

		Cursor c = null;
		try {

			if (database == null || !database.isOpen()) {
				try {
					database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
				} catch (Exception e) {
				}
			}

			if (database != null && database.isOpen()) {
				
				Gson gson = new Gson();
			    String query = "select id from document where id = " + DatabaseUtils.sqlEscapeString(String.valueOf(nodeId));
			    c = database.rawQuery(query, null);
			    
			    if (c != null && c.getCount() > 0) {
			         if (c.moveToFirst()) {
		                 do { 
		                	 
		                	 result = true;
		                	 
		                 } while (c.moveToNext());
			         }
			    }
				
			}
		} catch (Exception e) {
			AppLog.error(TAG, "Exception!!!", e);
			result = false;
		} finally { 
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return result;
		
	}
	
	/**
	 * Reads mediaSize from the dbMetaDoc document. Returns 0 when no such row exists or any step
	 * fails.
	 */
	public long getMediaSize() {
		
		long size = 0;
		Cursor c = null;
		try {

			if (database == null || !database.isOpen()) {
				try {
					database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
				} catch (Exception e) {
				}
			}
			
			if (database != null && database.isOpen()) {

				Gson gson = new Gson();
			     
			     String query = "select * from document where objid = 'dbMetaDoc'";
			     c = database.rawQuery(query, null);
			     
			     if (c != null && c.getCount() > 0) {
			         if (c.moveToFirst()) {
			        	 // the size is only taken once all rows were read
			        	 long mediaSize;
		                 do {
		            			DbMetaDoc node = gson.fromJson(c.getString(3), DbMetaDoc.class);
		            			mediaSize = node.mediaSize;
		                 } while (c.moveToNext());
		                 // With several dbMetaDoc rows, the value from the last row read is the
		                 // one returned.
		                 size = mediaSize;
			         }
			    }
				
			}
		} catch (Exception e) {
			AppLog.error(TAG, "Exception!!!", e);
		} finally { 
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		
		return size;
	}
	
	/**
	 * Scans node documents as raw JSON text, without parsing them. Returns true as soon as one
	 * contains the substring userProfile anywhere, in a key or in a value.
	 */
	public boolean hasQuestionnaire() {
		
		boolean result = false;
		Cursor c = null;
		
		try {

			if (database == null || !database.isOpen()) {
				try {
					database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
				} catch (Exception e) {
				}
			}
				
			if (database != null && database.isOpen()) {
				
				Gson gson = new Gson();
				String query = "select * from document where doctype like '%node%'";
				c = database.rawQuery(query, null);
				
			     if (c != null && c.getCount() > 0) {
			         if (c.moveToFirst()) {
		                 do { 
		                	 
		                	 String raw = c.getString(3);
		                	 if (raw.contains("userProfile")) {
		                		 result = true;
		                		 // Leaves the do-while at the first match, so the remaining rows
		                		 // are not read.
		                		 break;
		                	 }
		                          	 
		                 } while (c.moveToNext());
			         }
			    }
	
			}

		} catch (Exception e) {
			AppLog.error(TAG, "Exception!!!", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Walks all route documents in id order to find routeId and record its position. Returns null
	 * when the id is not among them.
	 */
	public RouteEntry getRoute(String routeId) {
		
		RouteEntry routeModel = null;
		Cursor c = null;
		try {
			
			if (database == null || !database.isOpen()) {
				try {
			    	database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
			    } catch (Exception e) {}
			}
			
			if (database != null && database.isOpen()) {
				
				Gson gson = new Gson();
				c = database.rawQuery("select * from document where objid like 'simpleroute-%' order by id", null);
			     
			    if (c != null && c.getCount() > 0) {
			         if (c.moveToFirst()) {
			        	 // 1-based position of the row in the id order
			        	 int i=1;
		                 do {
		                	 
		                	String id = c.getString(1);
		                	// Counting continues past the match. For rows with ids r1, r2, r3 and
		                	// routeId r2, the position becomes 2.
		                	if (id.equals(routeId)) {
			                	 
			                	 RouteDoc2 routeData = gson.fromJson(c.getString(3), RouteDoc2.class);
			                	 RouteDocWrapper route = new RouteDocWrapper(routeData);
			                	 route.setId(routeId);
			                	 routeModel = new RouteEntry();
			                	 routeModel.position = i;
			                	 routeModel.route = route;
		                	}
		                	i++;
		                	
		                 } while (c.moveToNext());
			         }
			    }
			
			}
		    
		} catch (Exception e) {
			AppLog.error(TAG, "Exception!!!", e);
		} finally { 
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return routeModel;
	}
	
	/**
	 * Reads one JSON object field by field; the reader must be positioned before the opening
	 * brace. The FieldIdReader turns each name into a numeric id, and readJsonField dispatches on
	 * that id.
	 */
	public void readJson(Gson gson, JsonReader reader, FieldIdReader fieldIdReader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			readJsonField(gson, reader, fieldIdReader.selectName(reader));
		}
		reader.endObject();
	}

	protected void readJsonField(Gson gson, JsonReader reader, int fieldId) throws IOException {
		  // Peeked before dispatch so each case can recognise a JSON null, which must still be
		  // consumed with nextNull to keep the reader aligned with the next field.
		  boolean isNotNull = reader.peek()!= JsonToken.NULL;
		  // field id 547 carries no data for this type: its value is skipped
		  if ( fieldId == 547 ) {
		    reader.skipValue();
		    return;
		  }
		  switch ( fieldId ) {
		    case 604 :
		    { if ( isNotNull ) {
		        // Delegates to whatever Gson adapter is found for SQLiteDatabase; the cast only
		        // checks the returned type.
		        database = SQLiteDatabase.class.cast(gson.getAdapter(SQLiteDatabase.class).read(reader));
		      } else {
		        database = null;
		        reader.nextNull();
		      }
		    }
		    break;
		    case 97 :
		    { if ( isNotNull ) {
		    	  // Accepts either a string or a boolean token; a boolean true is stored as the
		    	  // text true.
		    	  if (reader.peek() != JsonToken.BOOLEAN) { 
		    	        dbFilePass = reader.nextString();
		    	  }
		    	  else {  
		    		dbFilePass = Boolean.toString(reader.nextBoolean());
		    	  }
		      } else {
			dbFilePass = null;
		        reader.nextNull();
		      }
		    }
		    break;
		    default :
		      // Any other id is handed to the inherited reader for the hotel fields.
		      fromJsonField(gson, reader, fieldId);
		  }
	}
	
	/**
	 * Writes field 604, then field 97, then the inherited hotel fields, all inside one object.
	 * readJson dispatches per field name, so it can read them back in any order.
	 */
	public void writeJson(Gson gson, JsonWriter writer, IndexWriter indexWriter)
			throws IOException {
		writer.beginObject();
		writeJsonBody(gson, writer, indexWriter);
		writer.endObject();
	}

	protected void writeJsonBody(Gson gson, JsonWriter writer,
			IndexWriter indexWriter) throws IOException {
		{
			// This object is never the same reference as the database handle or the dbFilePass
			// string. The check therefore never blocks, and both names are always written.
			if ( (Object) this != database ) {
			  indexWriter.writeName(writer, 604);
			  AdapterLookup.<SQLiteDatabase>adapterFor(gson, SQLiteDatabase.class, database).write(writer, database);
			}
		}
		{
			if ( (Object) this != dbFilePass ) {
			  indexWriter.writeName(writer, 97);
			  // A null dbFilePass is written as a JSON null by JsonWriter.value.
			  writer.value(dbFilePass);
			}
		}
		toJsonBody(gson, writer,indexWriter);
	}
}
