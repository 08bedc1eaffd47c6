/*
 * Captures List<VideoFile> as a full generic type for Gson adapter lookup.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.VideoFile;

import java.util.List;

public class PoivideoFilesTypeToken extends TypeToken<List<VideoFile>> {

}
