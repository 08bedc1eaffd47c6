/*
 * Captures List<Long> as a runtime type so Gson can adapt pause starts.
 */
package com.cyrotia.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AudioFilepauseStartsTypeToken extends TypeToken<List<Long>> {
}
