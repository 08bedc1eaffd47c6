package com.cyrotia.model;

import com.cyrotia.mtg.model.misc.Language;
import java.util.Map;

/**
 * Per-language details of a destination.
 */
public class DestinationInfo {

	private Map<Language, DestinationDetails> details;

	public Map<Language, DestinationDetails> getDetails() {
		return details;
	}
}
