/*
 * Captures Map<FileTarget, TransferFile> as a runtime type for Gson adapter lookups.
 */
package com.cyrotia.model;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class AudioFilefilesTypeToken extends TypeToken<Map<FileTarget, TransferFile>> {
}
