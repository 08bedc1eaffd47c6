/*
 * Describes one destination as a list entry. Its identity, country and location are fixed at
 * construction, and optional links, logo, colour, media size, radius and grouping fields are set
 * afterwards. Instances sort by a case-insensitive comparison of country name and destination
 * name, and toString gives a one-line summary for logs.
 */
package com.cyrotia.mtg.model.mobile;

import com.cyrotia.mtg.model.misc.Location;

public class DestinationDescriptor implements Comparable<DestinationDescriptor> {

	private String androidLink;
	private String appPrimaryColor;
	private Location countryLocation;
	private String countryName;
	private int countryZoom;
	private String description;
	/**
	 * id, countryId and location are final, so they can only be supplied through the constructor
	 * and have no setters.
	 */
	private final String id;
	private String iosLink;
	private String logo;
	private long mediaSize;
	private String name;
	/**
	 * Defaults to 50 when no setRadiusKm call overrides it.
	 */
	private long radiusKm = 50;
	private final String countryId;
	private final Location location;
	private String slug;
	private String unionId;
	private String unionName;
	
	/**
	 * countryName stays null until setCountryName is called, so descriptors built only by this
	 * constructor sort by the text "null_" followed by their name.
	 */
	public DestinationDescriptor(String id, String name, String countryId, Location location) {
		
		this.id = id;
		this.name = name;
		this.countryId = countryId;
		this.location = location;
		
	}

	/**
	 * Sort by country name and then by destination name (both ASC)
	 */
	@Override
	public int compareTo(DestinationDescriptor another) {

		// Both sides are built as countryName + "_" + name and compared ignoring case. For
		// example, "Spain_Madrid" against "spain_Barcelona" compares "m" with "b" after the equal
		// prefix and returns a positive number, placing Madrid after Barcelona. A null countryName
		// or name becomes the text "null" rather than failing.
		String thisValue = countryName + "_" + name;
		String anotherValue = another.getCountryName() + "_" + another.getName();
		return thisValue.compareToIgnoreCase(anotherValue);
		
	}
	
	public String getAndroidLink() {
		return androidLink;
	}

	public String getAppPrimaryColor() {
		return appPrimaryColor;
	}

	public String getCountryId() {
		return countryId;
	}

	public Location getCountryLocation() {
		return countryLocation;
	}

	public String getCountryName() {
		return countryName;
	}

	public int getCountryZoom() {
		return countryZoom;
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}
	
	public String getIosLink() {
		return iosLink;
	}

	public Location getLocation() {
		return location;
	}

	public String getLogo() {
		return logo;
	}

	public long getMediaSize() {
		return mediaSize;
	}
	
	public String getName() {
		return name;
	}
	
	public long getRadiusKm() {
		return radiusKm;
	}

	public String getSlug() {
		return slug;
	}
	
	public String getUnionId() {
		return unionId;
	}

	public String getUnionName() {
		return unionName;
	}

	public void setAndroidLink(String androidLink) {
		this.androidLink = androidLink;
	}

	public void setAppPrimaryColor(String appPrimaryColor) {
		this.appPrimaryColor = appPrimaryColor;
	}

	public void setCountryLocation(Location countryLocation) {
		this.countryLocation = countryLocation;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setCountryZoom(int countryZoom) {
		this.countryZoom = countryZoom;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setIosLink(String iosLink) {
		this.iosLink = iosLink;
	}
	
	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setMediaSize(long mediaSize) {
		this.mediaSize = mediaSize;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setRadiusKm(long radiusKm) {
		this.radiusKm = radiusKm;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}
	
	public void setUnionName(String unionName) {
		this.unionName = unionName;
	}
	
	@Override
	public String toString() {
		
		// Lists only id, name, countryId, location, logo, appPrimaryColor, countryName, slug and
		// mediaSize; the links, description, zoom, radius and union fields are left out.
		StringBuilder buffer = new StringBuilder();
		buffer.append("id = ");
		buffer.append(this.id);
		buffer.append(", name = ");
		buffer.append(this.name);
		buffer.append(", countryId = ");
		buffer.append(this.countryId);
		buffer.append(", location = ");
		buffer.append(this.location);
		buffer.append(", logo = ");
		buffer.append(this.logo);
		buffer.append(", appPrimaryColor = ");
		buffer.append(this.appPrimaryColor);
		buffer.append(", countryName = ");
		buffer.append(this.countryName);
		buffer.append(", slug = ");
		buffer.append(this.slug);
		buffer.append(", mediaSize = ");
		buffer.append(this.mediaSize);
		
		return buffer.toString();
		
	}
	
}
