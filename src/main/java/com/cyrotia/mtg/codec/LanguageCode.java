package com.cyrotia.mtg.codec;

/**
 * Languages of the instruction texts, by the names of {@link com.cyrotia.mtg.model.misc.Language} in upper case.
 */
public enum LanguageCode {
	EN, DE, FR, IT, RU, ZH, SP, DU, CS, PL, TW, JP, KR, AR, ES
}
