package com.cyrotia.mtg.model.hotel;

import com.cyrotia.mtg.model.misc.Language;

import java.util.Map;

/**
 * An object with downloadable media, sized in total and per language.
 */
public interface HasMedia {

	String getId();

	Map<Language, Long> getLangMediaSizes();

	void setLangMediaSizes(Map<Language, Long> langMediaSizes);

	long getMediaSize();

	void setMediaSize(long mediaSize);

	boolean isHotel();
}
