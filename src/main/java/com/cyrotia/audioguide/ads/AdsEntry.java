package com.cyrotia.audioguide.ads;

import android.graphics.drawable.Drawable;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An ad campaign entry built from an ads banner content document.
 */
public final class AdsEntry implements ILabelledImage {
	
	private Map<String, Object> extras = new HashMap<String, Object>();

	List<AdsAction> adsActions;
	/**
	 * The id of the ad campaign
	 */
	public String campaignId;
	
	/**
	 * Relative weight of the ad when an ad is picked at random.
	 */
	
	int weight;
	
	/**
	 * Ids of the POIs the ad targets.
	 */
	ArrayList<String> targetIds;
	
	/**
	 * POI ID the ad leads to, or "node" for a landing page
	 */
	public String landing;
	

	/**
	 * Description of the landing page
	 */
	public String landingDescription = "";
	
	/**
	 * The title of the ad.
	 */
	public String title = "";
	
	/**
	 * With the default "", AdsManager.getAdTitle falls back to the target POI titles.
	 */
	public String landingTitle = "";
	
	/**
	 * what type of ads are offered: special ads (SPE), banners (BNR) or market offers (MRK)...
	 */
	public String type;

	List<String> tags;
	
	public List <String> tagKeys;

	long start, end;
	
	int maxUserClicks;

	/**
	 * Display flags; 8 is set for every ad that is not a banner.
	 */
	public int displayFlags = 0;
	
	public String imagePath = null;
	
	String bannerAttachmentId;
	
	public String landingAttachmentId;

	String landingImagePath = null;
	
	@Deprecated
	boolean specialOffer;
	
	public String speType;
	
	String adsNodeId = null;

	/**
	 * Never returns null. A missing list is replaced by an empty one kept in the field, so
	 * additions persist.
	 */
	public final ArrayList<String> getTargetIds() {
	 if (targetIds == null){
	    targetIds = new ArrayList<String>();
	   }
	 return targetIds;
	}

	/**
	 * @return the bannerImage
	 */
	public final Drawable getBannerImage() {
			// AdsFactory always sets imagePath, so the attachment-id branch runs only after
			// setImg(null).
			if(imagePath != null){
				return AppData.getInstance().getImageByName(imagePath);
			}else{
				new StringBuilder("getBannerImage(): fullPath==null; bannerImageAttachmentId=").append(bannerAttachmentId);
				String fullPath = bannerAttachmentId;
				return AppData.getInstance().getImageByName(fullPath);
			}
	}

	
	public final String getImageFullPath() {
		new StringBuilder("getImageFullPath():").append(landingImagePath);
		return landingImagePath;
	}
	
	public final String getAdsNodeId(){
		new StringBuilder("getAdsNodeId():").append(adsNodeId);
		return adsNodeId;
	}
	
	// -----------------
	// ILabelledImage
	// -----------------

	@Override
	public final String getId() {
		return campaignId;
	}

	@Override
	public final void setId(String id) {
		this.campaignId = id;
	}
	
	@Override
	public final void setName(String name) {
		this.title = name;
	}
	
	@Override
	public final String getName() {
		 String name = title;
	     // Only a null title triggers the lookup; "" is returned as is. The lookup throws if
	     // campaignId is not a loaded ad.
	     if(title == null){
	     	name = AdsManager.getInstance().getAdTitle(campaignId);
	     }
		return name;
		
	}
	
	@Override
	public final void setImg(String uri) {
		imagePath = uri;
	}
	@Override
	public final String getImg() {
		return imagePath;
	}
}
