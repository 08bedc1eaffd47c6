package com.cyrotia.audioguide.ads;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.mtg.model.misc.UserCoupon;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import crash.log.AppLog;
import tg.mob.dbtask.ObjectStore;

/**
 * Issues user coupons for ad actions and looks up the actions that are still unused.
 */
public final class CouponManager {

	private static CouponManager instance = null;

	/* Use a singleton instance of SecureRandom */
	private static final SecureRandom random = new SecureRandom();
	
	/**
	 * Each of the size characters is drawn independently from rndSeq with the shared SecureRandom.
	 */
	private static String randomString(int size) {

		StringBuffer sb = new StringBuffer();
		String rndSeq = "0123456789abcdefghiklmnopqrstuvwxyz";
		int seqLen = rndSeq.length();

		for (int i = 0; i < size; i++) {
			sb.append(rndSeq.charAt(random.nextInt(seqLen)));
		}
		return sb.toString();
	}

	private CouponManager() {

	}

	public static CouponManager getInstance() {
		if (instance == null) {
			instance = new CouponManager();
		}
		return instance;
	}
	
	/**
	 * Returns the actions of all ads for which the current user holds no coupon yet.
	 */
	private static List<AdsAction> getUnusedActions() {
		List<AdsAction> availableActions = new ArrayList<AdsAction>();
		List<UserCoupon> availableUserCoupons = ObjectStore.getInstance().getObjects2(UserCoupon.class);
		List<String> coupons = new ArrayList<String>();
		for(UserCoupon coupon: availableUserCoupons){
			if(coupon.getUserId().equals(HotelInfoPreferences.getUserId())){			
				coupons.add(coupon.getAdsActionId());
			}
		}

		for(AdsEntry ad: AdsManager.getInstance().getAds()){
			for(AdsAction action: ad.adsActions){
				if (!coupons.contains(action.getId())) {
					availableActions.add(action);
				}
			}
		}

		return availableActions;
	}
	
	/**
	 * Checks the action ids of all loaded ads, whether used or not.
	 */
	public static boolean hasAction(String couponId) {
		List<String> couponIds = new ArrayList<String>();
		for(AdsEntry ad: AdsManager.getInstance().getAds()){
			for(AdsAction action: ad.adsActions){
				couponIds.add(action.getId());
			}
		}
		return couponIds.contains(couponId);
	}

	/**
	 * Returns null both for unknown ids and for actions the user already holds a coupon for.
	 */
	public static AdsAction getActionById(String actionId) {
		List<AdsAction> localAvailableActions = getUnusedActions();

		for (AdsAction action : localAvailableActions) {
			if (action.getId().equals(actionId)) {
				return action;
			}
		}
		return null;
	}

	/**
	 * Stores a new coupon of the current user for the given action in the local object store.
	 * @param action the action the coupon is issued for; nothing happens when null
	 */
	public static void issueCoupon(AdsAction action) {
		if(action == null) return;
		UserCoupon coupon = new UserCoupon();
		// Generate coupon id according to user id			
		String longerId = randomString(40)+"_"+System.currentTimeMillis()+"."+randomString(16);
		String promoCodeSeed = HotelInfoPreferences.getUserId()+"_"+longerId;
		coupon.setId(md5WithSalt(promoCodeSeed));
		coupon.setUserId(HotelInfoPreferences.getUserId());
		//set device information
		DeviceUtils.getInstance();
	    coupon.setDeviceCode(DeviceUtils.getDeviceId());
	    
	    coupon.setDestinationId(AppPreferences.getInstance().getDestinationId());
	   
		coupon.setAdsActionId(action.getId());
		coupon.setCampaignId(action.getCampaignId());
		
		java.sql.Timestamp date= new java.sql.Timestamp(System.currentTimeMillis());
		coupon.setDt(date);

		
		ObjectStore.getInstance().putObjectWithStamp(coupon, 0L);
	}

	/**
	 * Returns the ad's actions that are still unused.
	 */
	public static List<AdsAction> getAvailableActions(AdsEntry ad) {
		// Copied so retainAll leaves ad.adsActions unchanged. Matching uses AdsAction.equals.
		List<AdsAction> actions = new ArrayList<AdsAction>(ad.adsActions);

		// remove already-used actions
		actions.retainAll(getUnusedActions());

		return actions;
	}

	/**
	 * campaignId must name a loaded ad; otherwise getAvailableActions receives null and throws.
	 */
	public static List<AdsAction> getAvailableActionsForAd(String campaignId) {
		AdsEntry ad = AdsManager.getInstance().findAdById(AdsManager.ads, campaignId);
		return getAvailableActions(ad);
	}

	private static String md5WithSalt(String toEncrypt){
		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception ex) {
			AppLog.error("AGCouponManager", "getRandomStrUsuallyBasedOnMD5Hash: MD5 probably not available", ex);
		}

		if (md == null) {
			// Without MD5 the id is 32 random chars, the same length as the hex digest.
			return randomString(32); // 32 is the hash length.
		} else {
			// A fresh random salt makes the result differ on every call, even for the same input.
			String salted = toEncrypt + randomString(16);
			md.update(salted.getBytes(), 0, salted.length());
			String sig = new BigInteger(1, md.digest()).toString(16);

			// toString(16) drops leading zeros. A digest starting with byte 0x0a gives 31 digits,
			// so one "0" is prepended.
			while (sig.length() < 32) {
				sig = "0" + sig;
			}

			return sig;
		}
	}
}
