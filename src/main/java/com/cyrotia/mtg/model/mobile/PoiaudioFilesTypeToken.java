/*
 * Captures List<AudioFile> as a full generic type for Gson adapter lookup.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.model.AudioFile;

import java.util.List;

public class PoiaudioFilesTypeToken extends TypeToken<List<AudioFile>> {

}
