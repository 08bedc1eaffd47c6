/*
 * Builds download locations for a demo video and for a destination's offline map tiles.
 */
package com.cyrotia.audioguide;

public final class DownloadUrls {
    public static final int appVersion = AGApplication.getVersionCode();
    /**
     * Computed once, when the class loads; for example, version 42 gives main.42. followed by the
     * package name.
     */
    public static final String obbFileName = "main." + appVersion + "." + AGApplication.getInstance().getPackageName();

    public static String getJournalDemoVideoUrl() {
        return "http://tours.example/pub/download/journal-demo/mobile.journal_example_640x360.mp4";
    }

    /**
     * Requires AppPreferences.init to have run. An unset destination id produces an empty path
     * segment and the file name _2.mbtiles.
     */
    public static String getCityMapUrl() {
        String destinationId = AppPreferences.getInstance().getDestinationId();
        String cityMapName = AppPreferences.getInstance().getDestinationId() + "_2.mbtiles";
        return "http://tours.example/pub/city/" + 1 + "/" + "/" + destinationId + "/" + cityMapName;
    }
}
