/*
 * List<String> token for field id 483, the time strings that MeteoHoursData parses on request.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MeteoHoursDatatimeTypeToken extends TypeToken<List<String>> {}
