package com.cyrotia.audioguide.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyrotia.audioguide.data.hotels.PartnerDataHolder;
import com.cyrotia.audioguide.data.hotels.QRData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.server.StandInServer;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A partner is found by a part of its name in its city, loaded by its QR code, and the lite
 * database of its city downloads (gzipped) at the version the server names.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerLoadServerTest {

    private static final String META = "{\"jsonDbTimestamp\":\"5\",\"mediaSize\":0,\"totalRows\":1}";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void start() throws Exception {
        write("partners.json", "[{\"hotelId\":\"h1\",\"hotelName\":\"Hotel Alpenblick\",\"hotelLanguage\":\"de\","
                + "\"hotelDestinationId\":\"c1\",\"destinationId\":\"c1\",\"destinationName\":\"Stans\",\"destinationLanguage\":\"de\","
                + "\"blobIds\":[\"b1\"]},{\"hotelId\":\"h2\",\"hotelName\":\"Alpenhof\",\"destinationId\":\"c2\",\"blobIds\":[\"b2\"]}]");
        write("city/1/c1/city_c1_de_timestamp.json", META);
        File db = data.newFile("made.sqlite");
        db.delete();
        SQLiteDatabase made = SQLiteDatabase.openOrCreateDatabase(db, null);
        made.execSQL("create table document(objid text, id text, doctype text, jsondata text)");
        ContentValues row = new ContentValues();
        row.put("objid", "dbMetaDoc");
        row.put("id", "dbMetaDoc");
        row.put("doctype", "DbMetaDoc");
        row.put("jsondata", META);
        made.insert("document", null, row);
        made.close();
        try (InputStream in = new FileInputStream(db);
             OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(data.getRoot(), "city/1/c1/city_c1_de.sqlitez")))) {
            in.transferTo(out);
        }
        server = StandInServer.start(data.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aPartnerIsFoundLoadedByItsCodeAndItsCityDatabaseDownloads() throws Exception {
        TokenHolder device = HttpRequestHelper.sendHttpRequest("https://service.example/rest/auth/registerAnonym",
                new DeviceForm("device-1"), TokenHolder.class).getResponse();
        HttpRequestHelper.setToken(device.getToken());

        String search = "{\"destinationId\":\"c1\",\"partnerName\":" + new Gson().toJson("alpen") + ",\"language\":\"de\"}";
        PartnerDataHolder[] found = HttpRequestHelper.sendHttpRequest("http://tours.example/rest/datapub/searchpartners",
                search, PartnerDataHolder[].class, true).getResponse();
        assertEquals(1, found.length);
        assertEquals("h1", found[0].getId());

        QRResponseDataHolder partner = HttpRequestHelper.sendHttpRequest("http://tours.example/rest/qrresolver/validateWithConfirmation",
                new QRData("c1", "b1"), QRResponseDataHolder.class).getResponse();
        assertEquals("Hotel Alpenblick", partner.getHotelName());
        assertEquals("Stans", partner.getDestinationName());

        String timestamp = JsonRequestHelper.getJsonDbTimestamp("city_c1_de", 10);
        assertEquals("5", timestamp);
        JsonRequestHelper.loadDBFullLite("city_c1_de", timestamp);
        File loaded = new File(DeviceUtils.getFilesDirPath(), "city_c1_de_5.sqlite");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(loaded.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select jsondata from document where objid = ?", new String[]{"dbMetaDoc"})) {
            assertTrue(c.moveToFirst());
            assertEquals(META, c.getString(0));
        } finally {
            db.close();
        }
    }

    private void write(String name, String text) throws Exception {
        File file = new File(data.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
