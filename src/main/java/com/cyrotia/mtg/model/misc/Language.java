/*
 * Language constants, each mapped by name to a LanguageCode.
 */
package com.cyrotia.mtg.model.misc;

import com.cyrotia.mtg.codec.LanguageCode;
import java.util.Locale;

public enum Language {
	en, de, fr, it, ru, zh, sp, du, cs, pl, tw, jp, kr, ar, es;

	public final LanguageCode getLanguageCode() {
		// Locale.ROOT keeps the casing locale-independent, so it becomes IT; an unknown name
		// throws IllegalArgumentException.
		return LanguageCode.valueOf(name().toUpperCase(Locale.ROOT));
	}
}
