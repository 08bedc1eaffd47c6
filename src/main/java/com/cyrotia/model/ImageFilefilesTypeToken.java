/*
 * Fixes the generic type Map<FileTarget, TransferFile> for Gson adapter lookup.
 */
package com.cyrotia.model;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class ImageFilefilesTypeToken extends TypeToken<Map<FileTarget, TransferFile>> {
}
