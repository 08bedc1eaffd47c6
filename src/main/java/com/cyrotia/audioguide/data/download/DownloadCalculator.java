/*
 * Integer percentage math over download progress: progressFromBytes turns a byte count into 0 to
 * 100, and the two averaging methods divide the summed progress by the entry count or by pdfCount,
 * whichever is larger.
 */
package com.cyrotia.audioguide.data.download;

import java.util.Map;

public class DownloadCalculator {
    static int getDMProgress(Map<String, IDownload> downloads, int pdfCount) {
        int downloadedCount = 0;
        int mapProgress = 0;
        for (IDownload download : downloads.values()) {

            
            // An entry with downloaded 0 and total -1 gets 100 from progressFromBytes, since 0 >=
            // -1. Its text starts "0::-1::100", so it is matched here and adds nothing, but it
            // still counts in the divisor.
            if (download.toString().contains("0::-1::100")) {
                // invalid download, adds no progress
            } else {
                mapProgress = mapProgress + download.getProgress();
            }
            
            downloadedCount++;

        }

        if (downloadedCount <= pdfCount) {
            // This reduces to downloadedCount = pdfCount. An empty map with pdfCount 0 gives
            // progress 0.
            downloadedCount = downloadedCount + pdfCount - downloadedCount;
        }

        // For entries at 100 and 50 with pdfCount 4, the result is 150 / 4 = 37 after integer
        // division.
        return downloadedCount == 0 ? 0 : (mapProgress / downloadedCount) ;
    }


    /**
     * Same averaging as getDMProgress, but every entry's progress is summed with no skip.
     */
    static int getOverallProgress(Map<String, IDownload> downloads, int pdfCount) {

        int downloadedCount = 0;
        int mapProgress = 0;
        for (IDownload download : downloads.values()) {
            mapProgress = mapProgress + download.getProgress();
            downloadedCount++;
        }

        if (downloadedCount <= pdfCount) {
            downloadedCount = downloadedCount + pdfCount - downloadedCount;
        }
        int overallProgress = downloadedCount == 0 ? 0 : (mapProgress / downloadedCount);
        
        return overallProgress;
    }
                
                
    /**
     * For total 2000 and downloaded 500, this gives 500*100/2000 = 25. Any downloaded count at or
     * above total is capped at 100.
     */
    public static int progressFromBytes(long total, long downloaded) {
        if (total == 0) {
            return 0;
        }
        if (downloaded >= total) {
            return 100;
        }
        return (int) (downloaded * 100 / total);
    }
}
