package com.cyrotia.mtg.model.mobile;

/**
 * Counters of one advertisement: how long it and its details were shown, how often it was clicked
 * and its details opened, and whether the view counts as paid. The ad counts as shown from the
 * moment the statistic is created.
 */
public class AdvertisementStatistic {

	private String adId;
	private String poiId;
	private String partnerId;
	private String stayId;
	private int stayType;
	private long date;
	private long lastTimeAdShown;
	private long lastTimeAdDetailsShown;
	private long totalAdTime;
	private long totalAdDetailsTime;
	private int clickAdNumber;
	private int showAdDetailsNumber;
	private boolean paid;

	public AdvertisementStatistic(String adId) {
		this.adId = adId;
		this.lastTimeAdShown = System.currentTimeMillis();
	}

	public String getAdId() {
		return adId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public void setStayId(String stayId) {
		this.stayId = stayId;
	}

	public void setStayType(int stayType) {
		this.stayType = stayType;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getLastTimeAdShown() {
		return lastTimeAdShown;
	}

	public long getLastTimeAdDetailsShown() {
		return lastTimeAdDetailsShown;
	}

	public void setLastTimeAdDetailsShown(long lastTimeAdDetailsShown) {
		this.lastTimeAdDetailsShown = lastTimeAdDetailsShown;
	}

	public void addTotalAdTime(long time) {
		this.totalAdTime += time;
	}

	public long getTotalAdDetailsTime() {
		return totalAdDetailsTime;
	}

	public void addTotalAdDetailsTime(long time) {
		this.totalAdDetailsTime += time;
	}

	public void incrementClickAdNumber() {
		this.clickAdNumber++;
	}

	public void incrementShowAdDetailsNumber() {
		this.showAdDetailsNumber++;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}
}
