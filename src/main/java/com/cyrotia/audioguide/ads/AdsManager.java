/*
 * Keeps the loaded ads, the POI-matched market ads and the pending view statistics in static
 * lists, and answers lookups over them by campaign id, ad type ("SPE", "BNR", "MRK") and target
 * POI. getInstance fills the ads list from the ads DAO on its first call, and reset lets the next
 * call load it again; getAds reads the list directly, so it stays empty until that load has run.
 * buildOffersNode groups the child nodes of a given node by the special-offer type of their ads
 * into generated category nodes. createNode registers each generated node with the current
 * destination. Statistics are created on demand by getStatistic and saved and dropped by
 * recordAdDetailsView, whose paid threshold comes from loadTimings.
 */
package com.cyrotia.audioguide.ads;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.AdControlDb;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.AdvertisementStatistic;

import crash.log.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Holds the loaded ads, market ads and pending ad statistics,
 * and builds the generated special offers node.
 */
public final class AdsManager {
	
	
	/**
	 * Ad manager is a singleton. 
	 */
	private static AdsManager instance = null;
	/**
	 * View time when ad should be counted as paid
	 */
	private static long adDetailsViewTime = 5000l;
	/**
	 * Both defaults here are repeated in loadTimings, which replaces them when AppData supplies
	 * positive values.
	 */
	private static long moratorium = 60000l * 60; // 60 min, 3600000l - miliseconds
	private static long frequency = 30000l; //30 sec, 30000l
	/**
	 * Cached result of buildOffersNode; cleared by reset and when building fails.
	 */
	private static Node offersNode = null;
	
	/**
	 * Replaced wholesale on the first getInstance call when the DAO is available, so code holding
	 * the old list reference keeps the old contents.
	 */
	public static List<AdsEntry> ads = new ArrayList<AdsEntry>();
	/**
	 * Pending statistics, one per ad id as kept by getStatistic, removed again once
	 * recordAdDetailsView has saved them.
	 */
	public static List<AdvertisementStatistic> statistics = new ArrayList<AdvertisementStatistic>();
	public static List<AdsEntry> marketAds = new ArrayList<AdsEntry>();


	
	/**
	 * Clips the drawable's bitmap to a trapezoid whose bottom right corner
	 * is moved in by a sixth of the width.
	 */
	public static Drawable clipToTrapezoid(Drawable soruceDraw) {
		
    // copy the source bitmap, to which we draw    
    Bitmap sourceBitmap = ((BitmapDrawable) soruceDraw).getBitmap();
    // The cast above requires a BitmapDrawable. The target is a blank ARGB_8888 bitmap of the same
    // size, so pixels outside the shape stay transparent.
    Bitmap targetBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(targetBitmap);
    Paint paint = new Paint();
    
    //calculate & define the shape
    int width = sourceBitmap.getWidth();
    int height = sourceBitmap.getHeight();
    // Example: a 600-wide bitmap gives a modifier of 100, so the bottom edge runs from x 0 to x
    // 500 and the lower-right triangle is cut away.
    int cornerModifier = width / 6;
    Rect sourceRect = new Rect(0, 0, width, height);
    Point p1 = new Point(0, 0);
    Point p2 = new Point(width, 0);
    Point p3 = new Point(width - cornerModifier, height);
    Point p4 = new Point(0, height);
    Path path = new Path();
    path.moveTo(p1.x, p1.y);
    path.lineTo(p2.x, p2.y);
    path.lineTo(p3.x, p3.y);
    path.lineTo(p4.x, p4.y);
    path.lineTo(p1.x, p1.y);
    path.close();

    // paint defined shape on canvas
    canvas.drawARGB(0, 0, 0, 0);
    // The fill colour only marks coverage. With the SRC_IN mode set below, source pixels are kept
    // only where this path was painted, and the colour itself does not show.
    paint.setColor(Color.parseColor("#BAB399"));
    canvas.drawPath(path, paint);
    
    // draw source bitmaps on the shape
    paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(sourceBitmap, sourceRect, sourceRect, paint);
    
    return new BitmapDrawable(targetBitmap);
}


	/**
	 * The ads list is loaded only when the singleton is created, and only if the container and its
	 * ads DAO exist. Otherwise the previous list stays in place until reset forces a new load.
	 */
	public static AdsManager getInstance() {
		if(instance == null) {
			instance = new AdsManager();
			if((AppData.getInstance().getContainer() != null) && (AppData.getInstance().getContainer().adsDAO != null)){
				ads = 	AppData.getInstance().getContainer().adsDAO.getAllAdvertisements();
			}
		}
		return instance;
		
	}
	
	private AdsManager(){};
	
	
	public static List<AdsEntry> getAds(){
		return ads;		
	}
	
	
	/**
	 * Linear search that returns the first ad whose campaign id equals adId, or null when none
	 * matches.
	 */
	public static AdsEntry findAdById(List<AdsEntry> adSources, String adId){
        for (AdsEntry ad : adSources) {
                if (ad.campaignId.equals(adId)){
                        return ad;
                }
        }
        return null;
	}
	
	public static AdsEntry getAdById(String adId){
		return findAdById(getAds(), adId);
	}
	
	/**
	 * Build a generated node for special offers.
	 */
	public static Node buildOffersNode(Node node) {
	
		// The cached node is returned whatever node is passed, so later calls with a different
		// parent still get the first result until reset.
		if (offersNode != null){
			return offersNode;
		}
	
		if (node == null){
			return null;
			}
		
		try{
			// This is cached before the children are built. If a later step throws, the cache
			// is cleared again.
			offersNode = createNode("offers_generated_node", node.getType(), "Special offers",
					R.drawable.city_journal_512, node.getActivityClassName(), node.getParams(), "OFFERS_CATEGORY", null);
			 
			// One params map is reused for every category. Each block clears it and refills it
			// with the parent params plus its own speType, which is safe because createNode copies
			// the map.
			ArrayList<String> offerTypes = new ArrayList<String>();
			Map<String, Object> params = new HashMap<String, Object>();
	
			// Each filter scans every child node, and a child can appear in several categories
			// when its offers have different types.
			List<String> discountChildNodes = filterNodesByOffer(node.getChildNodeIds(), "DISCOUNT");
			List<String> action2For1ChildNodes = filterNodesByOffer(node.getChildNodeIds(), "ACTION2FOR1");
			List<String> giftChildNodes = filterNodesByOffer(node.getChildNodeIds(), "GIFT");
			List<String> action3For2ChildNodes = filterNodesByOffer(node.getChildNodeIds(), "ACTION3FOR2");
			List<String> happyHourChildNodes = filterNodesByOffer(node.getChildNodeIds(), "HAPPYHOUR");
			List<String> newOfferChildNodes = filterNodesByOffer(node.getChildNodeIds(), "NEW_OFFER");
	
			
			//Discount node
			if (!discountChildNodes.isEmpty()){
				params.putAll(node.getParams());
				params.put("speType", "DISCOUNT");
	
				Node discountNode = createNode("offers_discount", node.getType(),
				ResourceProvider.getStringForCurrentLocale(R.string.offers_category_discount), 
				R.drawable.offers_category_discount, 
				node.getActivityClassName(), 
				params, 
				node.getLview(), 
				discountChildNodes);
				offerTypes.add(discountNode.getId());
			}
	
			//Two for one node
			if (!action2For1ChildNodes.isEmpty()){
				params.clear();
				params.putAll(node.getParams());
				params.put("speType", "ACTION2FOR1");
	
				Node action2For1Node = createNode("offers_action2=1", node.getType(), 
				ResourceProvider.getStringForCurrentLocale(R.string.offers_category_two_for_one), 
				R.drawable.offers_category_two_for_one, 
				node.getActivityClassName(), 
				params, 
				node.getLview(), 
				action2For1ChildNodes);
	
				offerTypes.add(action2For1Node.getId());
			}
	
			//Gifts node
			if (!giftChildNodes.isEmpty()){
				params.clear();
				params.putAll(node.getParams());
				params.put("speType", "GIFT");
	
				Node giftNode = createNode("offers_present", node.getType(),
				ResourceProvider.getStringForCurrentLocale(R.string.offers_category_gifts), 
				R.drawable.offers_category_gifts, 
				node.getActivityClassName(), 
				params, 
				node.getLview(), 
				giftChildNodes);
	
				offerTypes.add(giftNode.getId());
			}
			
			//Three for two node
			if (!action3For2ChildNodes.isEmpty()){
				params.clear();
				params.putAll(node.getParams());
				params.put("speType", "ACTION3FOR2");
	
				Node action3For2Node = createNode("offers_action3=2", node.getType(),
				ResourceProvider.getStringForCurrentLocale(R.string.offers_category_three_for_two), 
				R.drawable.offers_category_three_for_two, 
				node.getActivityClassName(), 
				params, 
				node.getLview(), 
				action3For2ChildNodes);
	
				offerTypes.add(action3For2Node.getId());
			}
			
			//Happy hour node
			if (!happyHourChildNodes.isEmpty()){
				params.clear();
				params.putAll(node.getParams());
				params.put("speType", "HAPPYHOUR");
	
				Node happyHourNode = createNode("offers_happy_hour", node.getType(),
				ResourceProvider.getStringForCurrentLocale(R.string.offers_category_happy_hour), 
				R.drawable.offers_category_happy_hour, 
				node.getActivityClassName(), 
				params, 
				node.getLview(), 
				happyHourChildNodes);
	
				offerTypes.add(happyHourNode.getId());
	 
			}
			
			//New offer node
			if (!newOfferChildNodes.isEmpty()){
				params.clear();
				params.putAll(node.getParams());
				params.put("speType", "NEW_OFFER");
	
				Node newOfferNode = createNode("offers_new_offer", node.getType(),
				ResourceProvider.getStringForCurrentLocale(R.string.offers_category_new), 
				R.drawable.offers_category_new, 
				node.getActivityClassName(), 
				params, 
				node.getLview(), 
				newOfferChildNodes);
	
				offerTypes.add(newOfferNode.getId());
	 
			}
	 
			//All offers node
			params.clear();
			params.putAll(node.getParams());
			params.put("speType", "ALL");
	
			Node allNode = createNode("offers_all", node.getType(),
			ResourceProvider.getStringForCurrentLocale(R.string.offers_category_all), 
			R.drawable.offers_category_all, 
			node.getActivityClassName(), 
			params, 
			node.getLview(), 
			node.getChildNodeIds());
			// Categories are added in a fixed order, with "all" always last and holding every
			// child. Example: child A has a DISCOUNT offer and child B a GIFT offer, giving
			// offers_discount, offers_present and offers_all.
			offerTypes.add(allNode.getId());
	
			offersNode.setChildNodeIds(offerTypes);
		
			return offersNode;
		}catch(Exception e){
			AppLog.error("AGAdvertisementManager", "Exception!!!", e);
			// Clearing the cache lets a later call try the whole build again.
			offersNode = null;
			return null;
		}	
	}
	
	private static Node createNode(String id, String type, String name, int image, String activityClassName, Map<String, Object> params,
			String lview, List<String> childNodeIds){
		Node node = new Node();
	
		node.setId(id);
		node.setType(type);
		node.setName(name);
		node.setImageId(image);
		node.setActivityClassName(activityClassName);
		// Each node gets its own copy of params, so later changes to the caller's map do not reach
		// it.
		node.setParams(new HashMap<String, Object>(params));
		node.setLview(lview);
		node.setChildNodeIds(childNodeIds);
	
		DestinationDAO destination = AppData.getInstance().getDestination();
		// The node is added to the destination's parent nodes under its id only when a destination
		// and that collection exist; otherwise it is only returned.
		if(destination != null && destination.getParentNodes() != null){
			destination.getParentNodes().put(id, node);
		}
	
		return node;
	}
	
	public static String getDistanceText(AdsEntry ad){
		String distanceText = null;
		// With a null or "node" landing, the distance is the smallest one to the target POIs that
		// can be found. Otherwise landing is used as a POI id, and null is returned when no POI is
		// found.
		if(ad.landing == null || ad.landing.equals("node")){
			ArrayList<AGPoi> pois = new ArrayList<AGPoi>();
			for(String tgtPOIid:ad.getTargetIds()){
				AGPoi poi = AppData.getInstance().getDestinationPoiById(tgtPOIid);
				if(poi != null){
					pois.add(poi);
				}
			}
			if(!pois.isEmpty()) distanceText = AppData.getMinimalDistanceToPoiString(pois);
		}else{
			AGPoi poi = AppData.getInstance().getDestinationPoiById(ad.landing);
			if(poi != null) distanceText = AppData.getDistanceToPoiString(poi);
		}
		return distanceText;
	}
	
	public static String getAdTitle(String id){
		String name = null;
		AdsEntry ad = getAdById(id);
		// Only POI landings use a landing title. AdsFactory leaves landingTitle as "" for them, so
		// name becomes "" and the target fallback below runs; AdsEntry.getName reaches this method
		// when an ad's title is null.
		if(ad.landing != null && !ad.landing.equals("node")){
			if(ad.landingTitle == null){
				AGPoi poi = AppData.getInstance().getDestinationPoiById(ad.landing);
				if(poi != null) name = poi.poi.getTitle();
			}else{
				name = ad.landingTitle;
			}
			
		}
		if(name == null || name.isEmpty()){
			// fall back to the titles of all target POIs, joined by "::"
			List<String> ids = ad.getTargetIds();
			int num = 0;
			StringBuffer sb = new StringBuffer();
			for(String tgtPOIid:ids){
				AGPoi poi = AppData.getInstance().getDestinationPoiById(tgtPOIid);
				if(poi != null && poi.poi.getTitle() != null){
					String possibleName = poi.poi.getTitle();
					if(num > 0){
						sb.append("::");
					}
					sb.append(possibleName);
					num++;
					
				}
			}
			// Example: target POIs titled "Museum" and "Lake" give "Museum::Lake". If no target
			// POI has a title, name stays null or "".
			if(!sb.toString().isEmpty()){
				name = sb.toString();
			}
		}
		return name;
	}
	
	public static Map<String, String> getTitlesById(List<String> offersIds){
		// Only special offers are searched, and the local list hides the static ads field. A null
		// id list gives an empty map, and titles are the raw title field, not getName.
		List<AdsEntry> ads = getSpecialOffers();
		Map<String, String> result = new HashMap<String, String>();
		if(offersIds != null){
			for(AdsEntry ad: ads){
				if(offersIds.contains(ad.campaignId)){
					result.put(ad.campaignId, ad.title);
				}
			}
		}
		
		return result;
		
	}
	
	public static AdvertisementStatistic getStatistic(String adId){
		AdvertisementStatistic stat = null;
		for(AdvertisementStatistic s:statistics){
			if(s.getAdId().equals(adId)){
				stat = s;
				break;
			}
		}
		
	
		// A new statistic gets the stay type and id only when preferences hold a stay id. Any
		// exception while reading them is ignored, and the statistic is still added.
		if(stat == null){
			stat = new AdvertisementStatistic(adId);
			try{
				if(AppPreferences.getInstance().getStayId() != null){
					stat.setStayType(1);
					stat.setStayId(AppPreferences.getInstance().getStayId());
				}
			}catch(Exception e){
				
			}
			statistics.add(stat);
		}
			
		return stat;		
	}
	
	public static void recordAdDetailsView(String adId, boolean paid) {
	
		AdvertisementStatistic stat = getStatistic(adId);
		
		stat.setDate((new Date()).getTime());
		// The time since the details were last shown is added to the running total. Example: a
		// total of 3000 plus 2500 elapsed gives 5500, which reaches the 5000 default and counts as
		// paid.
		stat.addTotalAdDetailsTime(stat.getDate() - stat.getLastTimeAdDetailsShown());
		
		paid = (stat.getTotalAdDetailsTime() >= adDetailsViewTime) || paid;
		
		AdControlDb.getInstance().getAdControl(stat.getAdId());
		AdControlDb.getInstance().saveAdControl(stat);
		stat.setStayId(AppPreferences.getInstance().getStayId());
		stat.setPaid(paid);
		UserCacheDb.getInstance(AGApplication.getContext()).saveAdStatistic(stat);
		// Removing the saved statistic means the next getStatistic for this id starts a new one.
		statistics.remove(stat);
	
	}
	
	/**
	 * Matches SPE and BNR ads that land on or target the given id. A null landing matches only
	 * by target.
	 */
	public static List<AdsEntry> getBannersForNode(String id){
		// Only ads of the loaded list are checked. getTargetIds never returns null, so the target
		// test cannot fail on ads without targets.
		List<AdsEntry> banners = new ArrayList<AdsEntry>();
		for(AdsEntry ad:ads){
			if(ad.type != null && 
					(ad.type.equals("SPE") ||
							ad.type.equals("BNR")) 
					&& ((ad.landing != null && ad.landing.equals(id)) || ad.getTargetIds().contains(id)  )){
				banners.add(ad);
			}
		}
		return banners;
	}
	
	/**
	 * Returns the ids of the given nodes that carry a special offer of the given type.
	 */
	private static List<String> filterNodesByOffer(List<String> predecessors, String offerType) {
		
		ArrayList<String> result = new ArrayList<String>();
	
		// A node id is added at most once, even when several of its offers have the requested
		// type. Results keep the order of the given ids.
		for(String nodeId: predecessors){
			Node node = AppData.getInstance().getNodeById(nodeId);
			if(node.getSpeIds() != null){
				for(String id:node.getSpeIds()){
					AdsEntry ad = getAdById(id);
					if(ad != null && ad.speType != null
							&& offerType.equals(ad.speType)
							&& !result.contains(nodeId)){
						result.add(nodeId);
					}
				}
			}		
		}
		
		return result;
	}


	/**
	* Clears the singleton instance and the cached offers node.
	*/
	public static void reset(){
		instance = null;
		offersNode = null;
	}

	/**
	* Keeps as market ads those MRK ads that target one of the given POIs.
	*/
	public static void updateMarketAds(List<AGPoi> poiList){
		List<AdsEntry> allAds = ads;
		List<AdsEntry> poiAds = new ArrayList<AdsEntry>();

		// The outer loop runs over POIs, so an ad that targets two listed POIs is added twice, and
		// the order follows the POI list.
		for (AGPoi poi : poiList) {
			for (AdsEntry ad : allAds) {
				if (ad.type != null && ad.type.equals("MRK")
				&& poi.getId() != null && ad.getTargetIds().contains(poi.getId())) {
					poiAds.add(ad);
				}
			}
		}

		marketAds = poiAds;
	}

	public static List<AdsEntry> getMarketAds(){
		return marketAds;
	}

    public static String pickWeightedRandomAdId(List<AdsEntry> adList){
		// Null or empty input yields "", while a total weight of zero or less yields null.
		if(adList == null || adList.isEmpty()){
			return "";
		}
		Random r = new Random();
		int totalWeight = totalWeight(adList);
		if(totalWeight <= 0) return null;
		// Each ad fills as many slots as its weight, so one random slot picks ads in proportion to
		// weight. Example: A with weight 2 and B with weight 1 give [A, A, B], and A wins two
		// times in three.
		String[] idMapping = new String[totalWeight];

		int index = 0;
		// prepare a map
		for(AdsEntry ad : adList) {
			Arrays.fill(idMapping, index, ad.weight + index, ad.campaignId);
			index += ad.weight;
		}

		return idMapping[r.nextInt(totalWeight)];
	}

	public static void loadTimings() {
		long frequencyMin = AppData.getInstance().getAdsFrequency();
		long newMoratorium = AppData.getInstance().getAdsMoratorium();
		long adDetailsViewTimeSec = AppData.getInstance().getAdsViewTime();

		// Values of zero or less keep the defaults; positive values are taken as they are, without
		// unit conversion.
		moratorium = (newMoratorium > 0) ? newMoratorium : 60000l * 60; // 60 min, 3600000l - miliseconds
		adDetailsViewTime = (adDetailsViewTimeSec > 0) ? adDetailsViewTimeSec : 5000l;
		frequency = (frequencyMin > 0) ? frequencyMin : 30000l; //30 sec, 30000l
	}
	
	private static int totalWeight(List<AdsEntry> allAds) {
		int total = 0;
		for(AdsEntry ad : allAds) {
			total += ad.weight;
		}
		return total;
	}
	
	/**
	 * Rebuilt on each call from the loaded ads, keeping only those typed "SPE".
	 */
	public static List<AdsEntry> getSpecialOffers(){
		List<AdsEntry> result = new ArrayList<AdsEntry>();
		for(AdsEntry ad : getAds()){
			if(ad.type != null && ad.type.equals("SPE")){
				result.add(ad);
			}
		}
		return result;
	}

	public static long getFrequency() {
		return frequency;
	}

}
