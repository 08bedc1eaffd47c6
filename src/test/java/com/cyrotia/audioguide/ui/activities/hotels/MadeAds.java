package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.AdvertisementDAO;
import com.cyrotia.audioguide.data.sqllite.DestinationDAO;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.AdsBannerContentDocWrapper;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.JsonDoc;
import com.cyrotia.mtg.model.json.AdsBannerContentDoc;
import com.cyrotia.mtg.model.json.DestinationInfoDoc;
import com.cyrotia.mtg.model.mobile.MapArea;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The ads of a city ads document made in the test, loaded with a small city, offline. */
final class MadeAds {

    static AdsBannerContentDoc ad(String campaignId, String type, String title, String description) {
        AdsBannerContentDoc doc = new AdsBannerContentDoc();
        doc.campaignId = campaignId;
        doc.type = type;
        doc.title = title;
        doc.landing = "node";
        doc.landingPage.title = title;
        doc.landingPage.description = description;
        return doc;
    }

    static void load(AdsBannerContentDoc... ads) {
        JsonDoc city = new JsonDoc();
        city.pois = new HashMap<>();
        city.nodes = new HashMap<>();
        city.destinationInfoDoc = new DestinationInfoDoc();
        city.destinationInfoDoc.name = "Stans";
        JsonDoc cityAds = new JsonDoc();
        cityAds.adsBannerContentObjects = new HashMap<>();
        for (AdsBannerContentDoc ad : ads) {
            cityAds.adsBannerContentObjects.put(ad.campaignId, new AdsBannerContentDocWrapper(ad));
        }
        AppData.getInstance().setDestinationAndSetFields(new AppDataContainer(new DestinationDAO(city), null, new AdvertisementDAO(cityAds),
                null, null, null, new MapArea(), null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null));
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** The JSON rows of a table of the app's quick local store. */
    static List<String> cached(String table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DeviceUtils.getStoragePath() + File.separator + "usercachedb.sqlite", null,
                SQLiteDatabase.OPEN_READONLY);
        List<String> rows = new ArrayList<>();
        Cursor c = db.rawQuery("select json from " + table, null);
        while (c.moveToNext()) {
            rows.add(c.getString(0));
        }
        c.close();
        db.close();
        return rows;
    }
}
