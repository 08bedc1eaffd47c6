package com.cyrotia.mtg.model.hotel;

import java.util.List;
import java.util.Map;

/**
 * A node of a hotel's information tree.
 */
public interface IHotelNode {

	public enum NODE_TYPE {
		STRUCTURE,
		INFO,
		REQUEST,
		LINK,
		LOCATION,
		NEWS,
		FEEDBACK,
		WEBPAGE,
		ACTIVITY
	}

	public enum ACTION_ACTIVITY_TYPE {
		HREF
	}

	String getId();

	String getName();

	String getType();

	List<String[]> getImages();

	int getImageId();

	Link getLink();

	Map<String, Object> getHref();
}
