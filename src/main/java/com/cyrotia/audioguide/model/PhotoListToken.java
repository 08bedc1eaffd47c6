/*
 * Type token for List<ImageSet>, which AGPoi uses to read and write its photo list.
 */
package com.cyrotia.audioguide.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class PhotoListToken extends TypeToken<List<ImageSet>> {
}
