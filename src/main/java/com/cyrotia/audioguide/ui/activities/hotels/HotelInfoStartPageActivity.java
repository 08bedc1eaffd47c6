package com.cyrotia.audioguide.ui.activities.hotels;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.PermissionInitActivity;
import com.cyrotia.audioguide.ui.adapters.hotels.CountryCitiesAdapter;
import com.cyrotia.audioguide.ui.components.CityDrawableCallback;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.cyrotia.utils.CommonUtils;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.gson.Gson;

import crash.log.AppLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The launcher: lists the countries of the destinations, each opening to its cities; a city tap
 * loads that destination. Also takes the deep links of other screens and checks for app updates.
 */
public class HotelInfoStartPageActivity extends PermissionInitActivity<Object, Object, Object> {

    private static final String TAG = "HotelInfoStartPageActivity";
    private static final String CITIES_URL = "http://tours.example/rest/datapub/mobdestinations/";

    AppUpdateManager appUpdateManager;
    InstallStateUpdatedListener installListener = new AppUpdateInstallListener(this);
    volatile int updateType;
    ObjectAnimator scrollAnimator;
    public LinkedHashMap<String, CityDrawableCallback> cityList = new LinkedHashMap<>();
    int wideSpanSize;
    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    public AtomicBoolean citiesLayoutPending = new AtomicBoolean(true);
    public AtomicBoolean cityListRefreshPending = new AtomicBoolean(true);
    public boolean skipCityPreselection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isSoundOn = false;
        homeVisible = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPermissionsReady(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        boolean fromIntro = extras != null && extras.containsKey("dataStringStoredInIntro");
        Uri link = getIntent().getData();
        if (link == null && fromIntro && extras.getString("dataStringStoredInIntro") != null) {
            link = Uri.parse(extras.getString("dataStringStoredInIntro"));
        }
        // The first start shows the intro, which comes back here with the link kept meanwhile.
        if (AppPreferences.getInstance().isFirstRun() && !fromIntro && (extras == null || !extras.getBoolean("isFromMenu"))) {
            AppPreferences.getInstance().setFirstRun(false);
            Intent intro = new Intent(this, HotelInfoIntroActivity.class);
            intro.putExtra("isFromMenu", false);
            intro.putExtra("dataStringStoredInIntro", link == null ? null : link.toString());
            startActivity(intro);
            finish();
            return;
        }

        setContentView(R.layout.activity_hotel_info_start_page);
        chooseFilter(getString(R.string.app_name));
        recyclerView = (RecyclerView) findViewById(R.id.startPageRecyclerView);
        wideSpanSize = calculateItemLayout().count;
        GridLayoutManager layoutManager = new GridLayoutManager(this, wideSpanSize);
        layoutManager.setSpanSizeLookup(new StartPageSpanSizeLookup(this));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CountryCitiesAdapter(this, cityList, wideSpanSize,
                AppPreferences.getInstance().getDestinationIdOrNull());
        recyclerView.setAdapter(adapter);

        if (AppData.getInstance().getCitiesInfo().isEmpty()) {
            loadCitiesFromCache();
        }
        if (AppData.getInstance().getCitiesInfo().isEmpty() && DeviceUtils.isNetworkAvailable()) {
            new Thread(() -> {
                fetchCities();
                runOnUiThread(this::showCities);
            }).start();
        } else {
            showCities();
        }
        AppData.getInstance().resumeCurrentCityDownloadIfLoading();

        if (extras != null && extras.getBoolean("wasSelfProtectionWarningArrived")) {
            startActivity(new Intent(this, HotelInfoSelfProtectionActivity.class));
        } else if (!handleLink(link)) {
            if (extras == null || !extras.getBoolean("isFromMenu")) {
                openLastPage();
            }
            checkForUpdate();
        }
    }

    @Override
    public void onDestroy() {
        stopScrollAnimation(this);
        resetUpdateState();
        super.onDestroy();
    }

    private void loadCitiesFromCache() {
        File cacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "placesCache.json");
        if (!cacheFile.exists() || cacheFile.length() == 0) return;
        try (InputStream is = new FileInputStream(cacheFile)) {
            AppData.getInstance().setCitiesInfo(ResourceProvider.getInstance().parseJson(is, CitiesContainer.class));
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        }
    }

    /** Gets the destinations of the current language from the server and keeps them in placesCache.json. */
    private void fetchCities() {
        StringBuilder body = new StringBuilder("{\"withDestinationIds\": [");
        int counter = 0;
        for (String id : AppPreferences.getInstance().getMap("scannedCities").keySet()) {
            if (counter++ > 0) body.append(",");
            body.append("\"").append(id).append("\"");
        }
        body.append("], \"getActive\":\"true\"}");
        try {
            ResponseHolder<CitiesContainer> result = HttpRequestHelper.sendHttpRequestForCities(
                    CITIES_URL + AppPreferences.getInstance().getCurrentLanguage(), body.toString());
            if (result == null || result.getResponse() == null) return;
            AppData.getInstance().setCitiesInfo(result.getResponse());
            File cacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "placesCache.json");
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(cacheFile))) {
                writer.write(new Gson().toJson(result.getResponse()));
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        }
    }

    /** Groups the destinations by country into the list the adapter shows. */
    public void showCities() {
        cityList.clear();
        for (City city : AppData.getInstance().getCitiesInfo()) {
            CityDrawableCallback country = cityList.get(city.getCountryId());
            if (country == null) {
                country = new CityDrawableCallback();
                country.id = city.getCountryId();
                country.name = city.getCountryName();
                country.location = city.getLocation();
                cityList.put(country.id, country);
            }
            country.cities.add(city);
        }
        findViewById(R.id.noCitiesTV).setVisibility(cityList.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /** Shows the list of countries with none opened. */
    public void showCountries() {
        cityList.remove(expandedKey());
        for (CityDrawableCallback country : cityList.values()) country.expanded = false;
        adapter.notifyDataSetChanged();
    }

    private String expandedKey() {
        for (Map.Entry<String, CityDrawableCallback> entry : cityList.entrySet()) {
            if (entry.getValue().viewType == 4) return entry.getKey();
        }
        return null;
    }

    /**
     * Opens the cities of the country named in the selection "position_countryId_previousIndex"
     * below it, or closes them when they are open.
     */
    public void selectCountry(View view, String selection) {
        String[] parts = selection.split("_");
        String countryId = parts[1];
        CityDrawableCallback country = cityList.get(countryId);
        if (country == null) return;
        boolean open = !country.expanded;
        // Called from a row's binding (no view), it only opens the country, after the layout under way.
        if (view == null) {
            if (open) recyclerView.post(() -> { if (!country.expanded) selectCountry(recyclerView, selection); });
            return;
        }
        showCountries();
        if (open) {
            country.expanded = true;
            CityDrawableCallback citiesRow = new CityDrawableCallback();
            citiesRow.id = countryId + "_cities";
            citiesRow.viewType = 4;
            citiesRow.expanded = true;
            citiesRow.linkedCountryId = countryId;
            LinkedHashMap<String, CityDrawableCallback> list = new LinkedHashMap<>();
            for (Map.Entry<String, CityDrawableCallback> entry : cityList.entrySet()) {
                list.put(entry.getKey(), entry.getValue());
                if (entry.getKey().equals(countryId)) list.put(citiesRow.id, citiesRow);
            }
            cityList.clear();
            cityList.putAll(list);
        }
        citiesLayoutPending.set(true);
        runOnUiThread(new ScrollToCountryRunnable(this, Integer.parseInt(parts[0])));
    }

    public void onCountryClick(View view, String tag) {
        selectCountry(view, tag);
    }

    /** Opens the city whose id is the view's tag: its services when loaded, else its download. */
    public void goToCity(View view) {
        openCity((String) view.getTag());
    }

    private void openCity(String cityId) {
        if (cityId == null) return;
        if (cityId.equals(AppPreferences.getInstance().getDestinationIdOrNull()) && AppData.getInstance().getDestination() != null) {
            Intent intent = new Intent(this, HotelInfoServicesActivity.class);
            intent.putExtra("nodeId", cityId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, HotelInfoStartPageLoadMultiCityActivity.class);
            intent.putExtra("cityId", cityId);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.move_in, R.anim.move_out);
    }

    /**
     * A link "…?destination_X_poi_Y" or "…?destination_X_node_Y" opens the POI or node when X is
     * the loaded destination, else loads X first. Returns true when the link named a destination.
     */
    private boolean handleLink(Uri data) {
        if (data == null || data.toString().indexOf('?') < 0) return false;
        String[] pieces = data.toString().split("\\?");
        if (pieces.length < 2) return false;
        String query = pieces[1].replace("dash", "-");
        Map<String, String> params = CommonUtils.splitToMap(query, "_");
        if (params == null || params.get("destination") == null) return false;
        String destination = params.get("destination");
        if (destination.equals(AppPreferences.getInstance().getDestinationIdOrNull()) && AppData.getInstance().getDestination() != null) {
            if (params.get("poi") != null) {
                AGPoi poi = AppData.getInstance().getPoiById(params.get("poi"));
                if (poi != null) {
                    openPoi(poi);
                    return true;
                }
            } else if (params.get("node") != null && openNode(AppData.getInstance().getNodeById(params.get("node")))) {
                return true;
            }
        }
        AppData.getInstance().setPoiIdFromLink(params.get("poi"));
        openCity(destination);
        return true;
    }

    /**
     * Reopens the page the loaded destination was left on, as stored by the screens:
     * "class:.Name[:key:value…]", "node:id", "poi:id" or "poionmap:id".
     */
    private void openLastPage() {
        String last = AppPreferences.getInstance().getLastPageId();
        if (last == null || AppData.getInstance().getDestination() == null) return;
        String[] parts = last.split(":");
        if (parts.length < 2) return;
        switch (parts[0]) {
            case "class":
                Map<String, Object> params = new HashMap<>();
                for (int i = 2; i + 1 < parts.length; i += 2) {
                    params.put(parts[i], "true".equals(parts[i + 1]) || "false".equals(parts[i + 1])
                            ? (Object) Boolean.valueOf(parts[i + 1]) : parts[i + 1]);
                }
                openActivity(parts[1], params);
                break;
            case "node":
                openNode(AppData.getInstance().getNodeById(parts[1]));
                break;
            case "poi":
                openPoiById(parts[1]);
                break;
            case "poionmap":
                Map<String, Object> mapParams = new HashMap<>();
                mapParams.put("poiId", parts[1]);
                mapParams.put("zoomToPoi", true);
                openActivity(".FastMapActivity", mapParams);
                break;
        }
    }

    private void checkForUpdate() {
        try {
            appUpdateManager = AppUpdateManagerFactory.create(this);
            appUpdateManager.getAppUpdateInfo()
                    .addOnSuccessListener(new AppUpdateInfoListener(this))
                    .addOnFailureListener(new AppUpdateFailureListener(this));
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        }
    }

    /** Stops listening to the download of an update. */
    void resetUpdateState() {
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installListener);
        }
    }

    /** Shows the city's logo, scrolling across it when wider than the screen. */
    public void setCityLogo(String logo) {
        ImageView imageView = (ImageView) findViewById(R.id.cityLogoIV);
        HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.cityLogoHSV);
        if (imageView == null || scrollView == null || logo == null) return;
        Drawable drawable = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(logo);
        if (drawable == null) return;
        imageView.setImageDrawable(drawable);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new LogoScrollLayoutListener(this, imageView, scrollView));
    }

    static Object getItemAt(LinkedHashMap<String, CityDrawableCallback> map, int index) {
        return map.get(map.keySet().toArray()[index]);
    }

    static float scaleForDensity(int px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    static void stopScrollAnimation(HotelInfoStartPageActivity activity) {
        if (activity.scrollAnimator != null) {
            activity.scrollAnimator.cancel();
            activity.scrollAnimator = null;
        }
    }

    /** Offers to restart into the downloaded update. */
    static void restartAfterDownload(HotelInfoStartPageActivity activity) {
        Dialog dialog = AlertDialogBuilder.getInstance().createSingleButtonDialog(activity, null,
                activity.getString(R.string.update_just_download), activity.getString(R.string.restart),
                new AppUpdateCompleteClickListener(activity));
        dialog.setCancelable(false);
        dialog.show();
    }

    /** Starts the flexible update flow. */
    static void startFlexibleUpdate(HotelInfoStartPageActivity activity, AppUpdateInfo info) {
        try {
            activity.appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, 1001);
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        }
    }

    /** Newest partner first. */
    static int compareBySortKeyDescending(PartnerHistoryData data1, PartnerHistoryData data2) {
        return data2.sortKey.compareTo(data1.sortKey);
    }
}
