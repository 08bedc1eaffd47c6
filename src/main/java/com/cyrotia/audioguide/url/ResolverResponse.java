/*
 * Carries a hotel id, a destination id and a confirm state; UrlResolver hands only the two ids to
 * its listener.
 */
package com.cyrotia.audioguide.url;

class ResolverResponse {

    private String hotelId;
    private String destinationId;
    private int confirmState;

    public Integer getConfirmState() {
        return confirmState;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public String getHotelId() {
        return hotelId;
    }

    /**
     * The field is an int, so the argument is unboxed and passing null throws
     * NullPointerException.
     */
    public void setConfirmState(Integer confirmState) {
        this.confirmState = confirmState;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }
}
