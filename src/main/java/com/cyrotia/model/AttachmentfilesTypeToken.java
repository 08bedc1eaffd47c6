/*
 * Concrete token capturing Map<Language, AttFile> for Gson adapter lookups.
 */
package com.cyrotia.model;

import com.google.gson.reflect.TypeToken;
import com.cyrotia.mtg.model.misc.Language;

import java.util.Map;

public class AttachmentfilesTypeToken extends TypeToken<Map<Language, AttFile>> {
}
