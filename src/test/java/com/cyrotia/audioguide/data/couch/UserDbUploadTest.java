package com.cyrotia.audioguide.data.couch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.server.StandInServer;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A photo saved into the journal goes up with the journal's sync as a multipart upload: the comment
 * and its picture reach the media service, and the day is marked synced.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDbUploadTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(data.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aJournalPhotoUploadsWithItsPicture() throws Exception {
        TokenHolder user = HttpRequestHelper.sendHttpRequest("https://service.example/rest/auth/registerAnonym",
                new DeviceForm("device-j"), TokenHolder.class).getResponse();
        HotelInfoPreferences.storeToken(user.getToken());
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 7, 7, 7, (byte) 0xFF, (byte) 0xD9};
        File taken = data.newFile("taken.jpg");
        Files.write(taken.toPath(), jpeg);
        String id = CommentHelper.saveMarker(new LatLng(46.95, 8.36), taken, Comment.CommentMimeType.PHOTO, null).getId();

        UserDb.getInstance(AGApplication.getAppContext()).tryOneShotPushPullViaRest();
        for (int i = 0; i < 100 && !CommentDB.getInstance().getHeaderKeys("false").isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(CommentDB.getInstance().getHeaderKeys("false").isEmpty());
        File uploaded = new File(data.getRoot(), "journal/" + user.getUserId() + "/" + id + "-tablet.jpg");
        assertArrayEquals(jpeg, Files.readAllBytes(uploaded.toPath()));
    }
}
