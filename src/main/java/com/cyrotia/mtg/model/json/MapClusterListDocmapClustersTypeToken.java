/*
 * Captures the generic List of MapCluster type for Gson adapter lookup at runtime.
 */
package com.cyrotia.mtg.model.json;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.mobile.MapCluster;

import java.util.List;

public class MapClusterListDocmapClustersTypeToken extends TypeToken<List<MapCluster>> {}
