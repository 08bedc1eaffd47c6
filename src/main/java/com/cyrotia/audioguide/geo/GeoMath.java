/*
 * Converts degree spans to meters on a sphere of the Earth's mean radius, and measures distances
 * either along that sphere (haversine, latitude and longitude in degrees) or on a flat plane.
 */
package com.cyrotia.audioguide.geo;

public final class GeoMath {
    final static double EARTH_RADIUS_IN_METERS = 6371008.8;
    public static double degreesToMetersAtLatitude (double latDeg, double value) {
        // East-west spans shrink by the cosine of latitude; one degree at 60° gives about 55.6 km
        // instead of about 111.2 km.
        return degreesToMeters(value) * Math.cos(Math.toRadians(latDeg));
    }
    public static double degreesToMeters (double value) {
        return Math.toRadians(value) * EARTH_RADIUS_IN_METERS;
    }

    public static double haversineDistance (final double lat1,  final double lon1,  final double lat2,  final double lon2) {
        final double R = EARTH_RADIUS_IN_METERS;
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLon = Math.toRadians(lon2 - lon1);
        final double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLon/2) * Math.sin(dLon/2);
        // c is the central angle in radians; using atan2 keeps it accurate near 0 and π.
        final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        final double d = R * c;
        return d;
    }

    public static double planarDistance (double x1, double y1, double x2, double y2) {
        double term1 = Math.pow(y2 - y1, 2);
        double term2 = Math.pow(x2 - x1, 2);

        return Math.sqrt(term1 + term2);
    }
}
