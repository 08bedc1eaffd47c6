/*
 * Declares a string-keyed POI map and a POI list, both final and created empty.
 */
package com.cyrotia.audioguide.ui.navigation;

import com.cyrotia.audioguide.model.AGPoi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Представление хранилища POI
 */
public class PoiCache {

    private final HashMap<String, AGPoi> poisByKey = new HashMap<String, AGPoi>();
    private final List<AGPoi> poiList = new ArrayList<AGPoi>();

}
