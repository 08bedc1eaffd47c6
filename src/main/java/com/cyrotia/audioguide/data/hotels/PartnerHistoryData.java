package com.cyrotia.audioguide.data.hotels;

/**
 * One partner loaded before, as shown in the partner history.
 */
public class PartnerHistoryData {

    private String id;
    private String title;
    private String hotelImage;
    private long hotelLoadDate;
    private String cityId;
    private String cityName;
    private String countryName;
    private int guiViewType;
    private boolean loaded;
    public String sortKey;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHotelImage() {
        return hotelImage;
    }

    public void setHotelImage(String hotelImage) {
        this.hotelImage = hotelImage;
    }

    public long getHotelLoadDate() {
        return hotelLoadDate;
    }

    public void setHotelLoadDate(long hotelLoadDate) {
        this.hotelLoadDate = hotelLoadDate;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getGuiViewType() {
        return guiViewType;
    }

    public void setGuiViewType(int guiViewType) {
        this.guiViewType = guiViewType;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }
}
