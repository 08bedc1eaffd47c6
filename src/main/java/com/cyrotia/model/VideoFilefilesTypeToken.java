/*
 * Captures Map<FileTarget, TransferFile> as a Gson type token for the files map.
 */
package com.cyrotia.model;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class VideoFilefilesTypeToken extends TypeToken<Map<FileTarget, TransferFile>> {
}
