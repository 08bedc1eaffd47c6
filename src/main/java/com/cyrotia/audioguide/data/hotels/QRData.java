package com.cyrotia.audioguide.data.hotels;

/**
 * Body of the QR code validation request: the destination and the scanned code.
 */
public class QRData {

    private String destinationId;
    private String blobId;

    public QRData(String destinationId, String blobId) {
        this.destinationId = destinationId;
        this.blobId = blobId;
    }
}
