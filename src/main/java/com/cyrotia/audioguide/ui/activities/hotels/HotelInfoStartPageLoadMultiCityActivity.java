package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nidwalden.R;

import java.util.Map;

import crash.log.AppLog;

/**
 * Loads a destination without a partner (cityId), or reloads the current destination and partner
 * in a new language (cityId and newLang), then enters its content through
 * HotelInfoHotelAndCityEnterActivity.
 */
public class HotelInfoStartPageLoadMultiCityActivity extends HotelInfoParentForLoadPartnerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_hotel_and_city_enter);
        Bundle extras = getIntent().getExtras();
        String cityId = extras != null ? extras.getString("cityId") : null;
        String newLang = extras != null ? extras.getString("newLang") : null;
        if (cityId == null || cityId.isEmpty()) {
            finish();
            return;
        }
        applyCity(cityId, newLang);
    }

    /**
     * The destination-only form of applyQrResponse: the destination becomes cityId in the current
     * language. Without newLang the loaded partner is dropped; with it the partner stays and is
     * loaded in the new language too.
     */
    final void applyCity(final String cityId, final String newLang) {
        AppPreferences prefs = AppPreferences.getInstance();
        String language = prefs.getCurrentLanguage();
        City city = AppData.getInstance().getCityInfoById(cityId);

        Map<String, String> cities = prefs.getMap("citiesData");
        String[] stored = cities.get(cityId) != null ? cities.get(cityId).split("@@") : null;
        String name = city != null ? city.getName() : stored != null ? stored[0] : "";
        String password = stored != null && stored.length > 2 ? stored[2] : "";
        String image = city != null && city.getImg() != null ? city.getImg() : stored != null && stored.length > 3 ? stored[3] : "";
        cities.put(cityId, name + "@@" + language + "@@" + password + "@@" + image + "@@" + prefs.getStayId() + "@@" + language);
        prefs.storeMap(cities, "citiesData");

        if (newLang == null) {
            prefs.removeKey("hotelId");
            AppData.getInstance().setHotelInfo(null);
        } else if (prefs.getHotelId() != null) {
            prefs.setHotelLanguage(newLang);
        }
        prefs.clearDestinationId();
        AppData.getInstance().setContainer(null);
        AppData.getInstance().setDestination(null);
        AppData.getInstance().setTimeOfLastCheckOfDbTimestamp(0);
        AppData.getInstance().setCurrentSubdestinationId(null);
        prefs.setLastPageId(null);
        AppData.getInstance().clearAppDataUpdateHandler();
        AppData.getInstance().stopAppDataUpdate();
        prefs.setDestinationId(cityId);
        prefs.setDestinationLanguage(language);
        prefs.setRealDestinationName(name);
        prefs.setDestinationImage(image);
        prefs.setDestinationPassword(password);
        AppData.cachingFinished = false;
        AppData.clearFilter();
        AppData.getInstance().setWasContainerUpdated(false);

        new Thread(() -> {
            try {
                if (JsonRequestHelper.fillAppDataContainer(AppData.getInstance().getContainer(), true, false) != null) {
                    downloadMedia();
                }
            } catch (Exception e) {
                AppLog.error("HotelInfoStartPageLoadMultiCityActivity", "Exception!!!", e);
            }
        }).start();

        Intent intent = new Intent(this, HotelInfoHotelAndCityEnterActivity.class);
        intent.putExtra("startGetFullCouchJson", true);
        intent.putExtra("hotelContentAutoStart", true);
        finishAffinity();
        startActivity(intent);
    }
}
