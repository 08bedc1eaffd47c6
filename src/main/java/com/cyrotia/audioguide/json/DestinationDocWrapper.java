/*
 * Presents a JsonDoc as a Destination without copying its data: getters and setters read and write
 * the document's own fields, so changes made here land in the shared JsonDoc. Name, colour, logo,
 * logo dimensions and the push flag come from its destinationInfoDoc, while pois, nodes and the
 * single map area sit on the document itself. Root node id, city root node, centre and the
 * language setter use the Destination superclass state instead. getLanguage reads app preferences.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.StructureNode;
import com.cyrotia.mtg.model.mobile.Destination;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link JsonDoc} wrapper class extending {@link Destination}.
 * It's main purpose is to wrap data fields from {@link JsonDoc} in order to retrieve them using Destination
 * methods. It doesn't duplicate the data, but most method calls simply delegate the method call to a {@link JsonDoc} field
 * (or to the destinationInfoDoc field contained in {@link JsonDoc}).
 * 
 */
public class DestinationDocWrapper extends Destination {
    /**
     * Backing document shared with the caller; the delegating accessors dereference it, and most
     * of them its destinationInfoDoc, without null checks.
     */
    JsonDoc destDoc;

    public DestinationDocWrapper(JsonDoc destDoc) {
        this.destDoc = destDoc;
    }

    /**
     * destDoc holds a map of poi where the key is the id and value the poi itself
     */
    @Override
    public void addPoint(Poi poi) {
        // Pois are keyed by id, so adding a poi whose id is already present replaces the earlier
        // entry.
        destDoc.pois.put(poi.getId(), poi);
    }

    @Override
    public void addPoints(List<Poi> pois) {
        // Collected into a temporary map and then merged; with duplicate ids in the list the last
        // one wins, and existing entries with the same ids are replaced.
        Map<String, Poi> poisMap = new HashMap<String, Poi>();
        for (Poi poi : pois) {
            poisMap.put(poi.getId(), poi);
        }
        destDoc.pois.putAll(poisMap);
    }

    @Override
    public String getAppPrimaryColor() {
        return destDoc.destinationInfoDoc.appPrimarycolor;
    }

    @Override
    public StructureNode getCityRootNode() {
        return super.getCityRootNode();
    }

    @Override
    public LatLng getDestCenter() {
        return super.getDestCenter();
    }

    @Override
    public String getLanguage() {
        // The language comes from app preferences, not from this destination's stored state.
        return AppPreferences.getInstance().getDestinationLanguage();
    }

    /**
     * returns the logo cached urls or the original url if there was no caching 
     */
    @Override
    public String[] getLogo() {
        // A missing logo array gives null rather than an array of three nulls.
        if (destDoc.destinationInfoDoc.logo == null) {
            return null;
        }
        // Slots are 0 mobile, 1 thumb, 2 tablet; a url with none of the three suffixes goes to
        // slot 0, and a later url overwrites an earlier one in the same slot.
        String[] logo = new String[3];
        int len = destDoc.destinationInfoDoc.logo.length;
        for (int i = 0; i < len; i++) {
            if (destDoc.destinationInfoDoc.logo[i].toString().contains("-mobile")) {
                logo[0] = destDoc.destinationInfoDoc.logo[i].toString();
            } else if (destDoc.destinationInfoDoc.logo[i].toString().contains("-tablet")) {
                logo[2] = destDoc.destinationInfoDoc.logo[i].toString();
            } else if (destDoc.destinationInfoDoc.logo[i].toString().contains("-thumb")) {
                logo[1] = destDoc.destinationInfoDoc.logo[i].toString();
            } else {
                logo[0] = destDoc.destinationInfoDoc.logo[i].toString();
            }
            // Any url containing tablet, with or without the dash, then fills all three slots. For
            // example, ["x-mobile.png", "x-tablet.png"] ends with x-tablet.png in every slot.
            if (destDoc.destinationInfoDoc.logo[i].toString().contains("tablet")) {
                logo[0] = destDoc.destinationInfoDoc.logo[i].toString();
                logo[1] = destDoc.destinationInfoDoc.logo[i].toString();
                logo[2] = destDoc.destinationInfoDoc.logo[i].toString();
            }
        }

        // A slot whose url has an entry in mediaUrls is rebuilt from the value mapped to its last
        // path segment. For example, a/b/x.png gives relPath /x.png and the result is
        // mediaUrls.get("/x.png") + "/x.png". A url whose only slash is at index 0, or which has
        // none, is used whole.
        for (int i = 0; i < 3; ++i) {
            String cachedPath = destDoc.mediaUrls.get(logo[i]);
            if (cachedPath != null) {
                int i_lastTokenIndex = logo[i].lastIndexOf("/");
                String relPath = logo[i];
                if (i_lastTokenIndex > 0) {
                    relPath = logo[i].substring(i_lastTokenIndex);
                }
                logo[i] = destDoc.mediaUrls.get(relPath) + relPath;
            }
        }
        return logo;
    }

    @Override
    public Map<String, int[]> getLogoDimensions() {
        if (destDoc.destinationInfoDoc != null)
            return destDoc.destinationInfoDoc.logoDimensions;
        else
            return null;
    }

    @Override
    public List<MapArea> getMaps() {
        // The document holds one map area, so the list always has exactly one element, which may
        // be null.
        List<MapArea> list = new ArrayList<MapArea>();
        list.add(destDoc.mapArea);
        return list;
    }

    @Override
    public String getName() {
        return destDoc.destinationInfoDoc.name;
    }

    @Override
    public Map<String, Node> getNodes() {
        return destDoc.nodes;
    }

    @Override
    public List<Poi> getPoints() {
        // Returns a new list of the map's values in map iteration order; adding to or removing
        // from it does not change the document.
        return new ArrayList<Poi>(destDoc.pois.values());
    }

    @Override
    public String getRootNodeId() {
        return super.getRootNodeId();
    }

    @Override
    public boolean isPushEnabled() {
        return destDoc.destinationInfoDoc.pushEnabled;
    }

    @Override
    public void setAppPrimaryColor(String appPrimarycolor) {
        destDoc.destinationInfoDoc.appPrimarycolor = appPrimarycolor;
    }

    @Override
    public void setCityRootNode(StructureNode cityRootNode) {
        super.setCityRootNode(cityRootNode);
    }

    @Override
    public void setDestCenter(LatLng latLng) {
        super.setDestCenter(latLng);
    }

    @Override
    public void setLanguage(String language) {
        super.setLanguage(language);
    }

    @Override
    public void setLogo(String[] logo) {
        destDoc.destinationInfoDoc.logo = logo;
    }

    @Override
    public void setMaps(List<MapArea> maps) {
        // Only the first map area is kept; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        destDoc.mapArea = maps.get(0);
    }

    @Override
    public void setName(String name) {
        destDoc.destinationInfoDoc.name = name;
    }

    @Override
    public void setNodes(Map<String, Node> nodes) {
        destDoc.nodes = nodes;
    }

    @Override
    public void setPoints(List<Poi> points) {
        // Unlike addPoints, this replaces the whole poi map instead of merging into it; duplicate
        // ids keep the last poi.
        HashMap<String, Poi> map = new HashMap<String, Poi>();
        for (Poi poi : points) {
            map.put(poi.getId(), poi);
        }
        destDoc.pois = map;
    }

    @Override
    public void setRootNodeId(String rootNodeId) {
        super.setRootNodeId(rootNodeId);
    }

}
