package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoStartPageLoadMultiCityActivityTest {

    private static final String META = "{\"jsonDbTimestamp\":\"5\",\"mediaSize\":0,\"totalRows\":3}";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void aCityLoadsWithoutThePartnerFromTheServerAndIsEntered() throws Exception {
        File city = new File(data.getRoot(), "city/1/c1");
        city.mkdirs();
        Files.write(new File(city, "city_c1_en_timestamp.json").toPath(), META.getBytes(StandardCharsets.UTF_8));
        File db = data.newFile("made.sqlite");
        db.delete();
        SQLiteDatabase made = SQLiteDatabase.openOrCreateDatabase(db, null);
        made.execSQL("create table document(objid text, id text, doctype text, jsondata text)");
        row(made, "dbMetaDoc", "dbMetaDoc", META);
        row(made, "info-c1", "info-c1", "{\"name\":\"Stans\",\"languages\":[\"en\"]}");
        row(made, "node-c1", "c1", "{\"type\":\"LIST\",\"name\":\"Stans\",\"childNodeIds\":[]}");
        made.close();
        try (InputStream in = new FileInputStream(db); OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(city, "city_c1_en.sqlitez")))) {
            in.transferTo(out);
        }
        server = StandInServer.start(data.getRoot());
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setCurrentLanguage("en");
        prefs.setDestinationId("c9");
        prefs.setHotelId("h1");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageLoadMultiCityActivity.class).putExtra("cityId", "c1");
        HotelInfoStartPageLoadMultiCityActivity activity = Robolectric.buildActivity(HotelInfoStartPageLoadMultiCityActivity.class, intent).setup().get();

        Intent enter = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), enter.getComponent().getClassName());
        assertTrue(enter.getBooleanExtra("startGetFullCouchJson", false));
        assertEquals("c1", prefs.getDestinationId());
        assertNull(prefs.getHotelId());
        for (int i = 0; i < 100 && AppData.getInstance().getNodeById("c1") == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("Stans", AppData.getInstance().getNodeById("c1").getName());
        assertTrue(new File(DeviceUtils.getFilesDirPath(), "city_c1_en_5.sqlite").exists());
    }

    @Test
    public void aLanguageChangeKeepsThePartnerInTheNewLanguage() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setCurrentLanguage("de");
        prefs.setDestinationId("c1");
        prefs.setHotelId("h1");
        prefs.setHotelLanguage("en");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoStartPageLoadMultiCityActivity.class)
                .putExtra("cityId", "c1").putExtra("newLang", "de");
        HotelInfoStartPageLoadMultiCityActivity activity = Robolectric.buildActivity(HotelInfoStartPageLoadMultiCityActivity.class, intent).setup().get();

        assertEquals(HotelInfoHotelAndCityEnterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("h1", prefs.getHotelId());
        assertEquals("de", prefs.getHotelLanguage());
        assertEquals("de", prefs.getDestinationLanguage());
    }

    private static void row(SQLiteDatabase db, String objid, String id, String json) {
        ContentValues values = new ContentValues();
        values.put("objid", objid);
        values.put("id", id);
        values.put("doctype", objid.contains("-") ? objid.substring(0, objid.indexOf('-')) : objid);
        values.put("jsondata", json);
        db.insert("document", null, values);
    }
}
