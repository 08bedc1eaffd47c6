package com.cyrotia.audioguide.data.sqllite;

import com.cyrotia.audioguide.ads.AdsEntry;
import com.cyrotia.audioguide.ads.AdsFactory;
import com.cyrotia.audioguide.json.JsonDoc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The ads of a city ads database, without the hidden ones.
 */
public class AdvertisementDAO {

	private JsonDoc adsDoc;
	private Set<String> adsBlackSet = new HashSet<String>();

	public AdvertisementDAO(JsonDoc from) {
		adsDoc = from;
	}

	public void setAdsBlackSet(Set<String> adsBlackSet) {
		this.adsBlackSet = adsBlackSet;
	}

	public List<AdsEntry> getAllAdvertisements() {
		if (adsDoc.adsBannerContentObjects == null) {
			return new ArrayList<AdsEntry>();
		}
		List<AdsEntry> ads = AdsFactory.buildAds(adsDoc.adsBannerContentObjects);
		Iterator<AdsEntry> iterator = ads.iterator();
		while (iterator.hasNext()) {
			if (adsBlackSet.contains(iterator.next().getId())) {
				iterator.remove();
			}
		}
		return ads;
	}
}
