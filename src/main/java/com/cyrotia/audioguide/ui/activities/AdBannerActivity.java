/*
 * Base activity that rotates ad images in a banner, a frame or a cell banner on a timer, records
 * how long frame ads were shown and how often ads are clicked, and records views of an ad's
 * details screen. onStart binds whichever ad views the layout has, attaches click listeners and
 * reads the "adId" extra. onResume counts a details view, schedules refreshRunnable and shows the
 * first ad. While not paused, the runnable tracks and replaces the ad every AdsManager frequency
 * period. onPause reports the details view with the dismissal flag, and onDestroy stops the timer.
 */
package com.cyrotia.audioguide.ui.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.ads.AdsEntry;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.AdvertisementStatistic;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdBannerActivity extends LinkHandlerActivity{
	protected LinearLayout appAdsBanner;
	protected LinearLayout appAdsFrame;
	private ImageView adsBannerImageView;
	private ImageView adsFrameImageView;
	private RelativeLayout cellAdvLayout;
	private ImageView advPicture;
	private ImageView advBackground;
	private TextView advTitle;
	private String poiId;
	private String adId;
	/**
	 * Id of the ad drawn last by showNextAd; every click listener passes it to onAdClicked, and it
	 * stays null until an ad is picked.
	 */
	protected String currentAdId;
	/**
	 * Starts true, is cleared in onResume and set again in onPause; the runnable keeps
	 * rescheduling while paused but skips tracking and rotating.
	 */
	private boolean paused = true;
	/**
	 * Both flags are read in onStart and onResume, so they must be set before those run to change
	 * which views are bound and whether the timer starts.
	 */
	protected boolean adsEnabled= true;
	protected boolean adsOnCellBanner= false;
	
	/* Whether leaving the screen counts as a dismissal of the shown ad details */
	private boolean adNotDismissed = true;
	
	/**
	 * Records that the user acted on the ad, so pausing the screen does not count as a dismissal.
	 */
	public final void markAdInteracted() {
		adNotDismissed = false;
	}
	
	/**
	 * Created with the no-argument constructor during activity construction, so it uses the main
	 * thread's looper and the runnable can touch views.
	 */
	private Handler handler = new Handler();
	private Runnable refreshRunnable = new Runnable() {
	    @Override
	    public void run() {
	    	// Tracking comes before showNextAd so the statistic is saved under the outgoing ad's
	    	// id before currentAdId is replaced.
	    	if (paused==false){
				trackAdView();
				showNextAd();
	    	}
	        
	        if(adsEnabled){
	        	// Reposts itself, so one post from onResume starts a chain that runs until
	        	// adsEnabled is false or onDestroy removes it.
	        	handler.postDelayed(this, AdsManager.getInstance().getFrequency());
	        }
	    }
	};
	
	
	
	/**
	 * Picks a weighted random ad and shows it either in the cell banner or in the banner and frame views.
	 */
	private  void showNextAd(){
		//Advertisements
		if(this.adsOnCellBanner && !AdsManager.getMarketAds().isEmpty()){
			if(cellAdvLayout!=null){
				// A null or empty id returns at once and leaves the previous ad on screen.
				currentAdId =  AdsManager.getInstance().pickWeightedRandomAdId(AdsManager.marketAds);
				
				if (currentAdId == null || currentAdId.isEmpty())
					return;
				
				Drawable cellBackground = AppData.getInstance().getBannerAdById(currentAdId);
				
				// When no drawable is cached for the id, nothing on screen changes, but
				// currentAdId already points at the new ad.
				if (cellBackground != null){
					
					if(appAdsBanner!=null)
						appAdsBanner.setVisibility(View.GONE);
					
					// The picture view gets a trapezoid-clipped copy of the same drawable that
					// fills the background.
					advPicture.setImageDrawable(AdsManager.clipToTrapezoid(cellBackground));
					advBackground.setImageDrawable(cellBackground);
					cellAdvLayout.setVisibility(View.VISIBLE);
					
					// The title is looked up in ads, not in the market list the id was picked
					// from.
					advTitle.setText(AdsManager.getInstance().findAdById(AdsManager.ads, currentAdId).title);
				}
			}
		}else{
			if(adsBannerImageView!=null){
				// Only entries whose type is "BNR" take part in the weighted pick; entries with a
				// null type are skipped.
				List<AdsEntry> advsList = new ArrayList<AdsEntry>();
				for (AdsEntry adsEntry : AdsManager.getInstance().getAds()) {
					if(adsEntry.type!=null && adsEntry.type.equals("BNR"))
						advsList.add(adsEntry);
				}
				
				currentAdId =  AdsManager.pickWeightedRandomAdId(advsList);
				
				if (currentAdId == null || currentAdId.isEmpty())
					return;
				
				Drawable banner = AppData.getInstance().getBannerAdById(currentAdId);
				
				if (banner != null){
					adsBannerImageView.setVisibility(View.VISIBLE);
					if(cellAdvLayout!=null) 
						cellAdvLayout.setVisibility(View.GONE);
					adsBannerImageView.setImageDrawable(banner);
					appAdsBanner.setVisibility(View.VISIBLE);
				}
			}
			
			// If there is no banner view, currentAdId is not updated here, so the frame shows the
			// ad chosen earlier.
			if(adsFrameImageView!=null){
				adsFrameImageView.setImageDrawable(AppData.getInstance().getFrameAdById(currentAdId,adsFrameImageView));
				appAdsFrame.setVisibility(View.VISIBLE);
			}
		}
	}
	
	    /**
	     * Only a visible frame ad is recorded: elapsed time is now minus getLastTimeAdShown, so
	     * 10500 and 10000 add 500 ms. The statistic is then saved and dropped from
	     * AdsManager.statistics.
	     */
	    private void trackAdView(){
			if(adsBannerImageView != null && adsBannerImageView.getVisibility()==View.VISIBLE){
			}

			if(adsFrameImageView != null && adsFrameImageView.getVisibility()==View.VISIBLE){
				AdvertisementStatistic currentStatisticFrame = AdsManager.getInstance().getStatistic(currentAdId);
				currentStatisticFrame.setDate(new Date().getTime());
				currentStatisticFrame.addTotalAdTime(currentStatisticFrame.getDate() - currentStatisticFrame.getLastTimeAdShown());
				// destroy
				UserCacheDb.getInstance(AGApplication.getAppContext()).saveAdStatistic(currentStatisticFrame);
				AdsManager.statistics.remove(currentStatisticFrame);
			}
			
	    }
	    
	/**
	 * Opens the screen for a clicked ad, choosing the target activity from the ad type.
	 */
	public final void onAdClicked(String selectedAdId){
		
		Map<String, Object> values = new HashMap<String, Object>();
		AdsEntry ad = AdsManager.getInstance().getAdById(selectedAdId);
		if(ad==null)return;

		AGPoi currentAdPoi = null;
		PoiViewType currentAdPoiType = null;
		
		// The click is counted before the MRK branch can still return, so a click on an ad whose
		// POI is missing is counted but opens nothing.
		AdvertisementStatistic currentStatistic = AdsManager.getInstance().getStatistic(selectedAdId);
		currentStatistic.incrementClickAdNumber();
		
		values.put("adId", selectedAdId);
		String link = ad.landing;
		// A landing of "node" means no POI id is passed.
		if(link!=null && !link.equals("node")){
			values.put("poiId", link);
		}
		
		if(ad.getTargetIds()!=null && !ad.getTargetIds().isEmpty()){
			values.put("poiList", ad.getTargetIds());
		}

		
		String className = null;
		// For "MRK", the landing value is used as a destination POI id, and adId becomes the ad id
		// plus "_" plus that POI's id, for example "A1" and "P9" give "A1_P9".
		if("MRK".equals(ad.type)){
			currentAdPoi = AppData.getInstance().getDestinationPoiById(link);
			if(currentAdPoi==null){
				return;
			}
			currentAdPoiType = currentAdPoi.poi.getViewType();
			
			values.remove("adId");
			values.put("adId", selectedAdId+"_"+currentAdPoi.getId());
				
			values.put("special", true);
			
			// Business POIs open the business screen titled with the ad name; every other view
			// type opens the plain POI screen.
			if (!currentAdPoiType.equals(PoiViewType.business)) {
				className = ".hotels.HotelInfoPOIActivity";
			} else {
				String advName = ad.getName();
				if(advName!=null){
					values.put("activityTitle", advName);
				}
				className = ".hotels.HotelInfoPOIBusinessActivity";
			}
		}else{
			 className = ".hotels.HotelInfoAdvertisementActivity";
		}
		openActivity(className, values);
	}

	public final void setPoiId(String poiId){
		this.poiId = poiId;
	}
	
	
	@Override
	public void onBackPressed() {
		// Resetting the flag here makes the onPause that follows pass false, even after
		// markAdInteracted.
		adNotDismissed = true;
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{
			// The banner stays hidden until showNextAd has a drawable to show.
			if(findViewById(R.id.appAdsBanner)!=null)
				findViewById(R.id.appAdsBanner).setVisibility(View.GONE);
		}catch(Exception e){
			
		}
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the pending refresh so the runnable does not run against a destroyed activity.
		handler.removeCallbacks(refreshRunnable);
		}
	
	@Override
	public void onPause() {
		paused = true;
		// The second argument is true only if markAdInteracted ran since onStart without a later
		// back press.
		if(adId!=null){
			AdsManager.getInstance().recordAdDetailsView(adId, !adNotDismissed);
		}
		

		// Partner statistics are keyed by poiId followed by the partner id, for example "P9" and
		// "X2" give "P9X2"; this is the same key onResume uses. Unlike onResume, this step also
		// needs a current destination.
		if (poiId != null && AppData.getInstance().getDestination()!=null )
		{
			AGPoi poi = AppData.getInstance().getPoiById(poiId);
			// check partner
			if (adId == null && poi!=null && poi.poi.getPartnerId() != null && !poi.poi.getPartnerId().isEmpty()){
				AdsManager.getInstance().recordAdDetailsView(poiId+poi.poi.getPartnerId(), !adNotDismissed);
			}
		}
		
		if(adsEnabled){
			trackAdView();
		}
		super.onPause();
		}
	
	@Override
	public void onResume() {
		// Each resume counts as a new showing of the details screen and stamps its start time.
		paused = false;
		if(adId!=null){
			AdvertisementStatistic currentStatistic = AdsManager.getInstance().getStatistic(adId);
			currentStatistic.incrementShowAdDetailsNumber();
			currentStatistic.setLastTimeAdDetailsShown(new Date().getTime());
		}
		
		if (poiId != null)
		{
			AGPoi poi = AppData.getInstance().getPoiById(poiId);
			// check partner
			if (adId == null && poi!=null && poi.poi.getPartnerId() != null && !poi.poi.getPartnerId().isEmpty()){
				AdvertisementStatistic currentStatistic = AdsManager.getInstance().getStatistic(poiId+poi.poi.getPartnerId());
				currentStatistic.incrementShowAdDetailsNumber();
				currentStatistic.setLastTimeAdDetailsShown(new Date().getTime());
				currentStatistic.setPoiId(poiId);
				currentStatistic.setPartnerId(poi.poi.getPartnerId());
			}
		}
		
		if(adsEnabled){
			// Removing first keeps repeated resumes from starting a second refresh chain.
			handler.removeCallbacks(refreshRunnable);
			handler.postDelayed(refreshRunnable, AdsManager.getInstance().getFrequency());
		}
		
		// Shows an ad at once instead of waiting one full period.
		if(adsEnabled) 
			showNextAd();
		
		
		
		super.onResume();

		}
	
	@Override
	public void onStart() {
		super.onStart();
		// The flag is reset on every start, so only an interaction during this visible period
		// counts.
		adNotDismissed = true;
		if(getIntent() != null && getIntent().getExtras() != null)
			adId = getIntent().getExtras().getString("adId");
		if(adsEnabled){
			// Listeners read currentAdId when clicked, so each click opens whatever ad is on
			// screen at that moment.
			if(findViewById(R.id.appAdsBanner)!=null && findViewById(R.id.adsBannerImageView)!=null){
				// init ad bar
				appAdsBanner= (LinearLayout) findViewById(R.id.appAdsBanner);
				adsBannerImageView = (ImageView) findViewById(R.id.adsBannerImageView);
				if(adsOnCellBanner){
					// register event
					adsBannerImageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onAdClicked(currentAdId);
						}
					});
				}else{
					// register event
					adsBannerImageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onAdClicked(currentAdId);
						}
					});
				}
			}
			
			// The cell banner is bound only when the layout also has appAdsBanner.
			if(findViewById(R.id.appAdsBanner)!=null && findViewById(R.id.cellAdvRelative)!=null){
				cellAdvLayout= (RelativeLayout) findViewById(R.id.cellAdvRelative);
				cellAdvLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The cell stays hidden until showNextAd draws another cell ad.
						onAdClicked(currentAdId);
						// hide cell
						cellAdvLayout.setVisibility(View.GONE);
					}
				});
				
				advPicture= (ImageView) findViewById(R.id.advPicture);
				advBackground= (ImageView) findViewById(R.id.advBackground);
				advTitle= (TextView) findViewById(R.id.advTitle);
			}
			
			if(findViewById(R.id.appAdsFrame)!=null && findViewById(R.id.adsFrameImageView)!=null){
				// init ad frame
				appAdsFrame= (LinearLayout) findViewById(R.id.appAdsFrame);
				adsFrameImageView = (ImageView) findViewById(R.id.adsFrameImageView);
				// register event
				adsFrameImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onAdClicked(currentAdId);
					}
				});
			}
		}
	}


	
	
}
