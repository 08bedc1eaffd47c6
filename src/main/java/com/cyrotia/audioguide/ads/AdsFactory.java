/*
 * Turns ad content documents into AdsEntry objects, skipping any document whose conversion throws.
 * buildAds walks the document map and passes each wrapped doc to buildAd, which copies the fields
 * and derives the display flags and the image paths. It then lifts non-positive weights to 1
 * before collecting the entries.
 */
package com.cyrotia.audioguide.ads;

import com.cyrotia.audioguide.json.AdsBannerContentDocWrapper;
import com.cyrotia.mtg.model.json.AdsBannerContentDoc;

import crash.log.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AdsFactory {
	
	
	private static AdsEntry buildAd(AdsBannerContentDoc doc){
		
		AdsEntry ad = new AdsEntry();

		try{
			// Any exception or error in this outer block, such as a null doc, ends with a null
			// result, and buildAds then skips this document.
			ad.campaignId = doc.campaignId;
			ad.weight = doc.weight;
			ad.maxUserClicks = doc.maxUserClicks;
			ad.start = doc.start;
			ad.end = doc.end;
			ad.landing = doc.landing;
			ad.specialOffer = doc.specialOffer;
			ad.type = doc.type;
		// A null type throws here, so a document without a type yields no ad. Every type other
		// than "BNR" sets flag 8.
		if(!ad.type.equals("BNR")){
			ad.displayFlags = 8;
		}
		ad.title = doc.title;
		ad.tags = doc.tags;
		ad.tagKeys = doc.tagKeys;
		ad.adsNodeId = doc.adsNodeId;
		ad.adsActions = doc.adsActions;
		ad.speType = doc.speType;		
		
		try{
			// If the cast fails, the error is logged, targetIds stays null and
			// AdsEntry.getTargetIds later hands out an empty list instead.
			ad.targetIds = (ArrayList<String>) doc.targetIds;
		}catch(Exception e){
			AppLog.error("AdvertismentHelper", "Exception. Was hidden!", e);
		}
		
		// Only "node" landings read the landing page. Missing title or description leave the ""
		// defaults, and a null landing throws into the outer catch.
		if(ad.landing.equals("node") && doc.landingPage != null){
			if(doc.landingPage.title != null){
				ad.landingTitle = doc.landingPage.title;
			}
			if(doc.landingPage.description != null){
				ad.landingDescription = doc.landingPage.description;
			}
			try{
				ad.landingAttachmentId = doc.landingPage.attachmentId;
				String imgPath = "adslanding/1/"+ad.getAdsNodeId()+"/"+ad.landingAttachmentId;
				ad.landingImagePath = imgPath;
				
			}catch(Exception e){
				AppLog.error("AdvertismentHelper", "Exception ---", e);
			}catch(Error e){
				AppLog.error("AdvertismentHelper", "Error ---", e);
			}
		}
		
		try{
			ad.bannerAttachmentId = doc.bannerImageAttachmentId;
			// Because imagePath is set whenever this point is reached, AdsEntry.getBannerImage
			// uses this path for factory-built ads.
			String bImgPath = "adsnode/1/"+ad.getAdsNodeId()+"/"+ad.bannerAttachmentId;
			ad.imagePath = bImgPath;
		}catch(Exception e){
			AppLog.error("AdvertismentHelper", "Exception !!", e);
			return null;
		}catch(Error e){
			AppLog.error("AdvertismentHelper", "Error !!", e);
			return null;
		}

		}catch(Exception e){
			AppLog.error("AdvertismentHelper", "Exception !", e);
			return null;
		}catch(Error e){
			AppLog.error("AdvertismentHelper", "Error !", e);
			return null;
		}
		return ad;
	}
	
	public static List<AdsEntry> buildAds(Map<String, AdsBannerContentDocWrapper> docs) {

		List<AdsEntry> newAds = new ArrayList<AdsEntry>();

		if (docs == null || docs.size() == 0) {
			return newAds;
		}

		for (AdsBannerContentDocWrapper docWrapper : docs.values()) {

			AdsEntry newAd = buildAd(docWrapper.getDoc());
			if(newAd != null){
				// Non-positive weights become 1, so pickWeightedRandomAdId counts every built ad
				// at least once.
				if (newAd.weight <= 0){
				newAd.weight = 1;
				}
				newAds.add(newAd);
			}
		}

		return newAds;
	}
}
