package com.cyrotia.audioguide.data.sqllite;

/**
 * What a lite database holds: its file, name and destination, and whether it is a city or a
 * hotel database.
 */
public class DatabaseInfo {

	private String dbPath;
	private String name;
	private String destinationId;
	private boolean cityDb;
	private boolean hotelDb;

	public String getDbPath() {
		return dbPath;
	}

	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public boolean isCityDb() {
		return cityDb;
	}

	public void setCityDb(boolean cityDb) {
		this.cityDb = cityDb;
	}

	public boolean isHotelDb() {
		return hotelDb;
	}

	public void setHotelDb(boolean hotelDb) {
		this.hotelDb = hotelDb;
	}
}
