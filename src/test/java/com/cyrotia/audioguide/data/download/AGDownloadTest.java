package com.cyrotia.audioguide.data.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AGDownloadTest {

    @Test
    public void aFinishedDownloadReadsOneHundredPercentInItsRecord() {
        AGDownload dl = new AGDownload(7, "/dl/c_2.mbtiles", "http://citydata.example/pub/city/1/c/c_2.mbtiles",
                IDownloadInfo.DownloadStatus.INPROGRESS, 1000, 250, IDownload.DOWTYPE.TYPE_DM_DOWNLOAD);
        assertEquals(25, dl.getProgress());
        assertFalse(dl.isFinished());

        // the downloader no longer lists it: the poller marks it FINISHED
        dl.setStatus(IDownloadInfo.DownloadStatus.FINISHED);
        assertTrue(dl.isFinished());
        assertEquals(100, dl.getMaximumProgress());

        // the record the app-data check and the help progress parse: downloaded::total::progress::...
        String[] fields = dl.toString().split("::");
        assertEquals("1000", fields[0]);
        assertEquals("1000", fields[1]);
        assertEquals("100", fields[2]);
        assertTrue(dl.toString().contains("TYPE_DM") && dl.toString().contains(".mbtiles"));
    }
}
