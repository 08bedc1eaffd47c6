/*
 * Plain data holder for an advertising campaign: pricing, budget, schedule, targeting, tags and
 * links to its actions, with getters and setters and no checks between fields. Status is stored as
 * an int, and the STATUS_ constants together with listStatus map the codes 1 to 4 to lower-case
 * labels. Two list getters create an empty list on first access, while the others return whatever
 * was set, possibly null.
 */
package com.cyrotia.model.ads;

import com.cyrotia.model.Currency;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdsCampaign {
	public static final int STATUS_DRAFT = 1;
	public static final int STATUS_ACTIVE = 2;
	public static final int STATUS_INACTIVE = 3;
	public static final int STATUS_PAUSED = 4;

	/**
	 * Filled once by the static block; listStatus hands out this same map, so a change made
	 * through it is seen by every caller.
	 */
	private static Map<Integer, String> _listStatus = new HashMap<>();

	static {
		_listStatus.put(STATUS_DRAFT, "draft");
		_listStatus.put(STATUS_ACTIVE, "active");
		_listStatus.put(STATUS_INACTIVE, "inactive");
		_listStatus.put(STATUS_PAUSED, "paused");
	}

	public static enum CMPTYPE {
		BNR, MRK, ADV, SPE, TFX, LST
	}

	public static final String LANDING_NODE = "node";

	public static Map<Integer, String> listStatus() {
		return _listStatus;
	}

	/**
	 * Reached through a getter that creates it empty on first call, so getAdsActionIds never
	 * returns null, and a null passed to the setter is replaced on the next get.
	 */
	private List<String> adsActionIds;

	private String adsNodeId;
	private BigDecimal clickBase;

	private BigDecimal clickPrice;

	private int clickWeight;

	private Currency currency;

	private BigDecimal dayLimit;

	private String destinationId;

	/**
	 * Start and end are java.sql.Date values; nothing here checks that start precedes end.
	 */
	private Date end;

	private int id;

	private String landing;

	private String name;
	private int partnerContractId;
	private String partnerId;
	/**
	 * Uses the same ACTTYPE enum as AdsAction.actype.
	 */
	private ACTTYPE speType;

	private Date start;

	/**
	 * 0 matches none of the STATUS_ constants, so listStatus().get(getStatus()) returns null until
	 * a status is set.
	 */
	private int status = 0;
	/**
	 * tagKeys and tags are not created lazily; their getters return null until set.
	 */
	private List<String> tagKeys;
	private List<String> tags;
	private List<String> targetIds;
	private CMPTYPE type;
	private boolean multylang = false;
	private boolean special = false;

	public List<String> getAdsActionIds() {
		if (adsActionIds == null) {
			adsActionIds = new ArrayList<>();
		}
		return adsActionIds;
	}

	public String getAdsNodeId() {
		return adsNodeId;
	}

	public BigDecimal getClickBase() {
		return clickBase;
	}

	public BigDecimal getClickPrice() {
		return clickPrice;
	}

	public int getClickWeight() {
		return clickWeight;
	}

	public Currency getCurrency() {
		return currency;
	}

	public BigDecimal getDayLimit() {
		return dayLimit;
	}

	public String getDestinationId() {
		return destinationId;
	}

	public Date getEnd() {
		return end;
	}

	public int getId() {
		return id;
	}

	public String getLanding() {
		return landing;
	}

	public String getName() {
		return name;
	}

	public int getPartnerContractId() {
		return partnerContractId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public ACTTYPE getSpeType() {
		return speType;
	}

	public Date getStart() {
		return start;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Returns the stored list itself, so callers can change it in place; may be null.
	 */
	public List<String> getTagKeys() {
		return tagKeys;
	}

	public List<String> getTags() {
		return tags;
	}

	/**
	 * Same lazy creation as getAdsActionIds; the list returned is the live field.
	 */
	public List<String> getTargetIds() {
		if (targetIds == null) {
			targetIds = new ArrayList<>();
		}
		return targetIds;
	}

	public CMPTYPE getType() {
		return type;
	}

	public boolean isMultylang() {
		return multylang;
	}

	public boolean isSpecial() {
		return special;
	}

	/**
	 * Stores the caller's list by reference, so later changes to it show through getAdsActionIds.
	 */
	public void setAdsActionIds(final List<String> adsActionIds) {
		this.adsActionIds = adsActionIds;
	}

	public void setAdsNodeId(final String adsNodeId) {
		this.adsNodeId = adsNodeId;
	}

	public void setClickBase(final BigDecimal clickBase) {
		this.clickBase = clickBase;
	}

	public void setClickPrice(final BigDecimal clickPrice) {
		this.clickPrice = clickPrice;
	}

	public void setClickWeight(final int clickWeight) {
		this.clickWeight = clickWeight;
	}

	public void setCurrency(final Currency currency) {
		this.currency = currency;
	}

	public void setDayLimit(final BigDecimal dayLimit) {
		this.dayLimit = dayLimit;
	}

	public void setDestinationId(final String destinationId) {
		this.destinationId = destinationId;
	}

	public void setEnd(final Date end) {
		this.end = end;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public void setLanding(final String landing) {
		this.landing = landing;
	}

	public void setMultylang(final boolean multylang) {
		this.multylang = multylang;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setPartnerContractId(final int partnerContractId) {
		this.partnerContractId = partnerContractId;
	}

	public void setPartnerId(final String partnerId) {
		this.partnerId = partnerId;
	}

	public void setSpeType(final ACTTYPE speType) {
		this.speType = speType;
	}

	public void setSpecial(final boolean special) {
		this.special = special;
	}

	public void setStart(final Date start) {
		this.start = start;
	}

	/**
	 * Accepts any int; there is no check against the STATUS_ constants.
	 */
	public void setStatus(final int status) {
		this.status = status;
	}

	public void setTagKeys(final List<String> tagKeys) {
		this.tagKeys = tagKeys;
	}

	public void setTags(final List<String> tags) {
		this.tags = tags;
	}

	public void setTargetIds(final List<String> targetIds) {
		this.targetIds = targetIds;
	}

	public void setType(final CMPTYPE type) {
		this.type = type;
	}

}
