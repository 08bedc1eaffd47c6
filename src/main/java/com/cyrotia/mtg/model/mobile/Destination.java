/*
 * Gathers everything a destination carries as a mutable bean: points of interest, routes, map
 * areas, a node map and display settings, plus a check that routes and points agree. The list and
 * map getters create an empty collection when the field is null, so addPoint and addPoints can
 * append without setup and those getters never return null. checkDestinationSanity walks the
 * routes and their waypoints and collects every POI id they reference. It then compares that set
 * with the ids of the destination's own points and logs each problem through the shared static
 * logger.
 */
package com.cyrotia.mtg.model.mobile;

import com.cyrotia.mtg.codec.IDaLogger;
import com.cyrotia.mtg.codec.LoggerObtainer;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.StructureNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class Destination {

	/**
	 * Shared by every instance; each log line from the sanity check is tagged with TAG.
	 */
	protected static IDaLogger logger = LoggerObtainer.getLogger();
	private static final String TAG = "Destination";



	private String appPrimaryColor;
	private StructureNode cityRootNode;
	private LatLng destCenter;
	private String language;
	private String[] logo;
	private Map<String, int[]> logoDimensions;
	private List<MapArea> maps;
	private String name;

	private Map<String, Node> nodes;

	private List<Poi> points;
	private boolean pushEnabled;
	private String rootNodeId;
	private List<Route> routes;

	public Destination() {
	}

	public void addPoint(Poi poi) {
		this.getPoints().add(poi);
	}

	public void addPoints(List<Poi> pointsList) {
		this.getPoints().addAll(pointsList);
	}

	/**
	 * Returns false when any problem flag was raised. Each distinct problem sets its own bit in
	 * propBit, so several can be recorded in one pass, though only the true/false result leaves
	 * the method.
	 */
	public boolean checkDestinationSanity(){
		boolean result=true;
		byte propBit = 0;
		Set<String> routePoiIds = new HashSet<String>();

		// Reads the field directly rather than through getRoutes(), so a null list is reported as
		// a problem instead of being quietly replaced by an empty one.
		if(this.routes!=null) {
			for (Route route : this.routes) {
				List<Waypoint> waypoints = route.getWaypoints();
				if(waypoints!=null){
                    for (Waypoint waypoint : waypoints) {
                        routePoiIds.addAll(waypoint.getPois());
                    }
				} else {
					logger.e(TAG,"waypoints list-objetct is null for the route ["+route.getId()+"]!!!");
					propBit |= (1<<2);
				}
			}
		} else {
			logger.e(TAG,"routes list-object is null!!!");
			propBit |= (1<<1);
		}

		Set<String> mainPoiIds = new HashSet<String>();
		for (Poi poi: this.getPoints()){
			mainPoiIds.add(poi.getId());
		}

		// Example: points with ids {a, b} while no waypoint lists any POI, or there are no routes
		// at all, sets bit 0.
		if(routePoiIds.isEmpty()==true && mainPoiIds.isEmpty()==false) {
			logger.e(TAG,"INCONSISTENCY DETECTED: there are some pois in destination header without correspondence in waypoints (waypoints or routes has no pois)!");
			propBit |= (1<<0);
		}

		// After this subtraction, only ids that waypoints reference but no point carries remain.
		// For example, waypoint POIs {a, b, c} minus points {a, b} leaves {c}, which is logged and
		// sets bit 3.
		routePoiIds.removeAll(mainPoiIds);

		if (routePoiIds.isEmpty()==false){
			StringBuilder sb = new StringBuilder(routePoiIds.size()*25);
			for(String s : routePoiIds){
				sb.append("INCONSISTENCY "+s+"\n");
			}
			logger.e(TAG,"INCONSISTENCY DETECTED: there are some pois in waypoints without correspondence in destination header!\n"+sb.toString());
			propBit |= (1<<3);
		}

		if (propBit!=0)
			result = false;

		return result;
	}
	
	public String getAppPrimaryColor() {
		return appPrimaryColor;
	}

	public StructureNode getCityRootNode() {
		return cityRootNode;
	}

	public LatLng getDestCenter() {
		return destCenter;
	}

	public String getLanguage() {
		return language;
	}
	
	public String[] getLogo() {
		return logo;
	}

	public Map<String, int[]> getLogoDimensions() {
		return logoDimensions;
	}

	public List<MapArea> getMaps() {
		if (this.maps == null)
			this.maps = new ArrayList<MapArea>();
		return maps;
	}

	public String getName() {
		return name;
	}

	public Map<String, Node> getNodes() {
		if (this.nodes == null)
			this.nodes = new HashMap<String, Node>();
		return nodes;
	}

	public List<Poi> getPoints() {
		if (this.points == null)
			this.points = new ArrayList<Poi>();
		return points;
	}

	public String getRootNodeId() {
		return rootNodeId;
	}

	public List<Route> getRoutes() {
		if (this.routes == null)
			this.routes = new ArrayList<Route>();
		return routes;
	}


	public boolean isPushEnabled() {
		return this.pushEnabled;
	}


	public void setAppPrimaryColor(String appPrimaryColor) {
		this.appPrimaryColor = appPrimaryColor;
	}

	public void setCityRootNode(StructureNode node) {
		this.cityRootNode = node;
	}
	
	public void setDestCenter(LatLng destCenter) {
		this.destCenter = destCenter;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public void setLogo(String[] logo) {
		this.logo = logo;
	}

	public void setLogoDimensions(Map<String, int[]> logoDimensions) {
		this.logoDimensions = logoDimensions;
	}

	public void setMaps(List<MapArea> maps) {
		this.maps = maps;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNodes(Map<String, Node> nodes) {
		this.nodes = nodes;
	}
	
	public void setPoints(List<Poi> points) {
		this.points = points;
	}

	public void setPushEnabled(boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}

	public void setRootNodeId(String rootNodeId) {
		this.rootNodeId = rootNodeId;
	}

	public void setRoutes(List<Route> routes) {
		this.routes = routes;
	}
}
