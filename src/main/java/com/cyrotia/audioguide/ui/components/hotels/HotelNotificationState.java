/*
 * Holds one notification with its enabled flag, hotel id and expiry time. Fields are public and
 * also writable through setters; only the notification has a getter.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import com.cyrotia.model.Notification;

public final class HotelNotificationState {
    public Notification notification;
    public Boolean enabled;
    public Long hotelId;
    public Long expiryTime;

    public Notification getNotification() {
        return this.notification;
    }
    public void setNotification(Notification n) {
        this.notification = n;
    }
    public void setEnabled(Boolean e) {
        this.enabled = e;
    }
    public void setHotelId(Long id) {
        this.hotelId = id;
    }
    public void setExpiryTime(Long expiryTime) { this.expiryTime = expiryTime; }


}
