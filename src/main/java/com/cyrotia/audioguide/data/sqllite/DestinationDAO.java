package com.cyrotia.audioguide.data.sqllite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.PoiTagKeys;
import com.cyrotia.audioguide.json.DestinationDocWrapper;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.json.PoiDocWrapper;
import com.cyrotia.audioguide.json.RouteDocWrapper;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.model.RouteEntry;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.mtg.model.json.PoiDoc;
import com.cyrotia.mtg.model.json.RouteDoc2;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.Route;

import crash.log.AppLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The city of a city lite database: the parent nodes and POIs of its document, and the nodes, POIs
 * and routes stored in its "document" table. Hidden nodes and POIs (black sets) are left out.
 */
public class DestinationDAO extends DestinationDocWrapper {

	private static final String TAG = "DestinationDAO";
	private SQLiteDatabase database;
	private String dbFilePass;
	private Set<String> nodesBlackSet = new HashSet<String>();
	private Set<String> poisBlackSet = new HashSet<String>();
	private Set<String> adsBlackSet = new HashSet<String>();
	private Map<String, Node> parentNodes;

	public DestinationDAO(JsonDoc from) {
		super(from);
		database = from.mDatabase;
		dbFilePass = from.dbFilePass;
	}

	public void setNodesBlackSet(Set<String> nodesBlackSet) {
		this.nodesBlackSet = nodesBlackSet;
		parentNodes = null;
	}

	public void setPoisBlackSet(Set<String> poisBlackSet) {
		this.poisBlackSet = poisBlackSet;
	}

	public void setAdsBlackSet(Set<String> adsBlackSet) {
		this.adsBlackSet = adsBlackSet;
	}

	/**
	 * The same map on every call, so entries put into it stay.
	 */
	public Map<String, Node> getParentNodes() {
		if (parentNodes == null) {
			parentNodes = new HashMap<String, Node>();
			if (getNodes() != null) {
				for (Map.Entry<String, Node> entry : getNodes().entrySet()) {
					if (!nodesBlackSet.contains(entry.getKey())) {
						parentNodes.put(entry.getKey(), entry.getValue());
					}
				}
			}
		}
		return parentNodes;
	}

	public SQLiteDatabase getPreparedDatabase() {
		if (database == null || !database.isOpen()) {
			try {
				database = SQLiteDatabase.openDatabase(dbFilePass, null, SQLiteDatabase.OPEN_READONLY);
			} catch (Exception e) {
				AppLog.error(TAG, "Exception!!!", e);
			}
		}
		return database;
	}

	public Node getNodeById(String nodeId) {
		if (nodeId == null || nodesBlackSet.contains(nodeId)) {
			return null;
		}
		List<Node> nodes = queryNodes("select * from document where id = ?", new String[]{nodeId});
		return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
	}

	/**
	 * The nodes of the given ids as the app finds them (AppData.getNodeById): in this city's
	 * database, among its parent nodes, or in the partner's database. Ids found nowhere are left
	 * out.
	 */
	public Map<String, Node> getNodes(List<String> ids) {
		Map<String, Node> nodes = new HashMap<String, Node>();
		for (String id : ids) {
			Node node = AppData.getInstance().getNodeById(id);
			if (node != null) {
				nodes.put(id, node);
			}
		}
		return nodes;
	}

	/**
	 * The first node whose document text contains the value.
	 */
	public Node getNodeByLikeParameter(String value) {
		for (Node node : queryNodes("select * from document where doctype like '%node%' and jsondata like ?", new String[]{"%" + value + "%"})) {
			if (!nodesBlackSet.contains(node.getId())) {
				return node;
			}
		}
		return null;
	}

	private List<Node> queryNodes(String query, String[] args) {
		List<Node> nodes = new ArrayList<Node>();
		Cursor c = null;
		try {
			SQLiteDatabase db = getPreparedDatabase();
			if (db != null && db.isOpen()) {
				Gson gson = new Gson();
				c = db.rawQuery(query, args);
				while (c.moveToNext()) {
					NodeDocWrapper node = new NodeDocWrapper(gson.fromJson(c.getString(3), NodeDoc.class));
					node.setId(c.getString(1));
					nodes.add(node);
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
	 * The document's POIs, then the POIs stored in the database.
	 */
	private List<Poi> getVisiblePois() {
		List<Poi> pois = new ArrayList<Poi>();
		for (Poi poi : getPoints()) {
			if (!poisBlackSet.contains(poi.getId())) {
				pois.add(poi);
			}
		}
		SQLiteDatabase db = getPreparedDatabase();
		if (db != null && db.isOpen()) {
			for (ILabelledImage poi : GlobalSearchHelper.getAllFromDbByType(db, GlobalSearchHelper.TYPE_POI)) {
				if (!poisBlackSet.contains(poi.getId())) {
					pois.add((Poi) poi);
				}
			}
		}
		return pois;
	}

	public List<AGPoi> getAGPOIs() {
		List<AGPoi> result = new ArrayList<AGPoi>();
		for (Poi poi : getVisiblePois()) {
			result.add(new AGPoi(poi));
		}
		return result;
	}

	public List<AGPoi> getAGPOIs(Collection<String> ids) {
		List<AGPoi> result = new ArrayList<AGPoi>();
		for (Poi poi : getVisiblePois()) {
			if (ids.contains(poi.getId())) {
				result.add(new AGPoi(poi));
			}
		}
		return result;
	}

	/**
	 * Looks in the document's POIs first, then in the database.
	 */
	public AGPoi getPoiById(String poiId) {
		if (poiId == null || poisBlackSet.contains(poiId)) {
			return null;
		}
		for (Poi poi : getPoints()) {
			if (poiId.equals(poi.getId())) {
				return new AGPoi(poi);
			}
		}
		AGPoi poiModel = null;
		Cursor c = null;
		try {
			SQLiteDatabase db = getPreparedDatabase();
			if (db != null && db.isOpen()) {
				c = db.rawQuery("select * from document where id = ?", new String[]{poiId});
				while (c.moveToNext()) {
					poiModel = new AGPoi(new PoiDocWrapper(new Gson().fromJson(c.getString(3), PoiDoc.class), poiId));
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

	public List<PoiTagKeys> getPOITagKeys() {
		List<PoiTagKeys> result = new ArrayList<PoiTagKeys>();
		for (Poi poi : getVisiblePois()) {
			result.add(new PoiTagKeys(poi.getId(), poi.getTagKeys()));
		}
		return result;
	}

	/**
	 * How many of the POIs with the given ids have the needle in their title or text, ignoring
	 * case.
	 */
	public int howManyMatch(String needle, Collection<String> ids) {
		String lowerNeedle = needle.toLowerCase(Locale.getDefault());
		int count = 0;
		for (Poi poi : getVisiblePois()) {
			if (ids.contains(poi.getId())
					&& ((poi.getTitle() != null && poi.getTitle().toLowerCase(Locale.getDefault()).contains(lowerNeedle))
					|| (poi.getBody() != null && poi.getBody().toLowerCase(Locale.getDefault()).contains(lowerNeedle)))) {
				count++;
			}
		}
		return count;
	}

	private List<RouteDocWrapper> queryRoutes() {
		List<RouteDocWrapper> routes = new ArrayList<RouteDocWrapper>();
		Cursor c = null;
		try {
			SQLiteDatabase db = getPreparedDatabase();
			if (db != null && db.isOpen()) {
				Gson gson = new Gson();
				c = db.rawQuery("select * from document where objid like 'simpleroute-%' order by id", null);
				while (c.moveToNext()) {
					RouteDocWrapper route = new RouteDocWrapper(gson.fromJson(c.getString(3), RouteDoc2.class));
					route.setId(c.getString(1));
					routes.add(route);
				}
			}
		} catch (Exception e) {
			AppLog.error(TAG, "Exception!!!", e);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return routes;
	}

	public List<Route> getRoutes() {
		return new ArrayList<Route>(queryRoutes());
	}

	public List<String> getRoutesIds() {
		List<String> ids = new ArrayList<String>();
		for (RouteDocWrapper route : queryRoutes()) {
			ids.add(route.getId());
		}
		return ids;
	}

	/**
	 * The route with its 1-based position in id order, or null.
	 */
	public RouteEntry getRoute(String routeId) {
		List<RouteDocWrapper> routes = queryRoutes();
		for (int i = 0; i < routes.size(); i++) {
			if (routes.get(i).getId().equals(routeId)) {
				RouteEntry routeModel = new RouteEntry();
				routeModel.position = i + 1;
				routeModel.route = routes.get(i);
				return routeModel;
			}
		}
		return null;
	}
}
