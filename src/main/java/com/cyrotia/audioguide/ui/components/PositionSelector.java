package com.cyrotia.audioguide.ui.components;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.mtg.model.misc.PoiTagIndex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Which POIs the map shows: those of the selected tags, or all tagged POIs of the destination
 * when no tag is selected.
 */
public final class PositionSelector {

    private PositionSelector() {
    }

    /** The map's POI set takes the user's own POIs too. */
    public static boolean getActiveFilter() {
        return true;
    }

    /** Ids of the POIs of the selected tags, or of the whole tag index when none is selected. */
    public static Collection<String> getCurrentSelection() {
        Set<String> ids = new HashSet<>();
        Set<PoiTagIndex> selected = AppData.getInstance().getSelectedTags();
        if (selected != null && !selected.isEmpty()) {
            for (PoiTagIndex tag : selected) {
                ids.addAll(tag.getAllPoiIds());
            }
            return ids;
        }
        ids.addAll(AppData.getInstance().getFilterPoiCache().getAllPoiIds());
        return ids;
    }

    /**
     * A copy of the first tag of the destination's POI tag index that carries a dictionary node
     * (the root and a bare path level carry none), which the caller may narrow.
     */
    public static PoiTagIndex getTagIndex() {
        PoiTagIndex index = AppData.getInstance().getFilterPoiCache();
        while (index.getDictionaryNodeId() == null && !index.getChildTags().isEmpty()) {
            index = index.getChildTags().values().iterator().next();
        }
        try {
            return (PoiTagIndex) index.clone();
        } catch (CloneNotSupportedException e) {
            return index;
        }
    }

    /** The hotel's own POI keeps its sign marker instead of a photo marker. */
    public static boolean isSpecialPoi(AGPoi poi) {
        return poi != null && poi.poi != null && "hotel_location".equals(poi.poi.getId());
    }
}
