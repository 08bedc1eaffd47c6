package com.cyrotia.mtg.model.misc;

/**
 * A coupon issued to a user for an advertised action.
 */
public class UserCoupon {

	private String id;
	private String userId;
	private String destinationId;
	private String adsActionId;
	private String deviceCode;
	private int campaignId;
	private java.sql.Timestamp dt;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public String getAdsActionId() {
		return adsActionId;
	}

	public void setAdsActionId(String adsActionId) {
		this.adsActionId = adsActionId;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public void setCampaignId(int campaignId) {
		this.campaignId = campaignId;
	}

	public void setDt(java.sql.Timestamp dt) {
		this.dt = dt;
	}
}
