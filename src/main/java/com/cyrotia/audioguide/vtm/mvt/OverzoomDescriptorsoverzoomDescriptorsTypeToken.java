/*
 * Carries Map<Integer, OverzoomDescriptor> so Gson can supply a zoom-keyed map adapter.
 */
package com.cyrotia.audioguide.vtm.mvt;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class OverzoomDescriptorsoverzoomDescriptorsTypeToken
        extends TypeToken<Map<Integer, OverzoomDescriptor>> {

}
