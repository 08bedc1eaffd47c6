/*
 * Carries List<OverzoomDescriptorBox> so Gson can supply a list adapter.
 */
package com.cyrotia.audioguide.vtm.mvt;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class OverzoomDescriptorboxesTypeToken
        extends TypeToken<List<OverzoomDescriptorBox>> {

}
