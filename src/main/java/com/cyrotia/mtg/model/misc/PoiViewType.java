package com.cyrotia.mtg.model.misc;

/**
 * How a POI is shown.
 */
public enum PoiViewType {
	picture,
	web,
	node,
	audio,
	standard,
	business,
}
