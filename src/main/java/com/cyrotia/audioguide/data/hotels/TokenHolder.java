package com.cyrotia.audioguide.data.hotels;

/**
 * Reply of the anonymous registration: the access token, the user id and the partners to download.
 */
public class TokenHolder {

    private String token;
    private String userId;
    private QRResponseDataHolder downloadPartners;
    private String auxiliaryData;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public QRResponseDataHolder getDownloadPartners() {
        return downloadPartners;
    }

    public String getAuxiliaryData() {
        return auxiliaryData;
    }

    public void setAuxiliaryData(String auxiliaryData) {
        this.auxiliaryData = auxiliaryData;
    }
}
