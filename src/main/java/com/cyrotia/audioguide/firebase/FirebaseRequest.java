/*
 * Mutable data holder for a device registration: an owner id, the device's current token and the
 * token it replaces, a language and an operating-system name. Each field is read and written
 * through plain getters and setters with no validation, so it stays null until set.
 */
package com.cyrotia.audioguide.firebase;

public class FirebaseRequest {

    /**
     * Name of the Android platform, for callers to pass to setDeviceOS.
     */
    public static final String ANDROID = "Android";
    private String ownerId;
    private String deviceToken;
    private String previousDeviceToken;
    private String language;
    private String deviceOS;

    public String getDeviceOS() {
        return deviceOS;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getLanguage() {
        return language;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getPreviousDeviceToken() {
        return previousDeviceToken;
    }

    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setPreviousDeviceToken(String previousDeviceToken) {
        this.previousDeviceToken = previousDeviceToken;
    }
}
