/*
 * Read-only summary of a listed item: its sort position, title, description and main photo.
 */
package com.cyrotia.audioguide.model;

public interface IPoiSummary {

	int getSortIndex();

	String getTitle();

	String getDescription();

	ImageSet getMainPhoto();

}
