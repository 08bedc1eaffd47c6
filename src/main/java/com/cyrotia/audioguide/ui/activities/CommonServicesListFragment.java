/*
 * Fragment that shows a filtered, sorted list of services read from a JSON cache file in device
 * storage and refreshed over HTTP. The parsed list and the language of the last successful
 * download are static, so all instances share them. onCreateView decides whether to show the file,
 * download first, or both. fetchServices writes the file through saveServicesCache, and
 * loadServices parses and filters it, stores the result and binds the RecyclerView. The activity
 * field is not assigned here; it must be set before openService or a fetch that reloads on the UI
 * thread uses it.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.ServiceData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.adapters.hotels.ServiceListAdapter;
import com.cyrotia.utils.hotels.HttpClientProvider;

import crash.log.AppLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Lists the common services, cached in a local file and refreshed from the server.
 */
public class CommonServicesListFragment extends Fragment {
    private static final String TAG = "CommonServicesListFragment";
    private static final String SERVICES_CACHE_NAME = "servicesCache.json";
    // two hours
    private static final long rebuildCacheTTL = 7200000L;
    public LinearLayout closeButton;
    public Activity activity;
    private RecyclerView servicesList;
    ScrollView helpLayout;
    private TextView helpTitle;
    private TextView helpText;
    private ImageView helpImage;
    private CardView goToServiceButton;
    private TextView backButton;
    private GridLayoutManager layoutManager;
    /**
     * Replaced after every successful response by saveServicesCache's result, so it becomes null
     * when a response is empty or the write fails.
     */
    public File cacheFile;
    public String selectedSlug;
    /**
     * Null until a download is saved in this process, so the first onCreateView in a process
     * always treats the file as out of date.
     */
    private static String cachedLanguage;
    /**
     * Filtered list kept across instances; loadServices parses the file again only when this is
     * null or empty, which is why every path that expects new data clears it.
     */
    private static List<ServiceData> cachedServices;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_common_services_list, null);

        servicesList = (RecyclerView) view.findViewById(R.id.recyclerView);
        helpLayout = (ScrollView) view.findViewById(R.id.helpLayout);
        helpTitle = (TextView) view.findViewById(R.id.helpTitle);
        helpText = (TextView) view.findViewById(R.id.helpText);

        helpImage = (ImageView) view.findViewById(R.id.helpImage);
        goToServiceButton = (CardView) view.findViewById(R.id.goToServiceButton);
        backButton = (TextView) view.findViewById(R.id.backButton);

        closeButton = (LinearLayout) view.findViewById(R.id.closeButton);
        // The host must be an AGActionBarActivity, which toggles the list panel.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((AGActionBarActivity) getActivity()).toggleServiceList();
                }
            }
        });

        // Age of the cache in uptime milliseconds, for example 10,000,000 now minus 2,000,000 at
        // load gives 8,000,000, which is over the two-hour limit of 7,200,000. Uptime restarts at
        // boot.
        Long relativeTimeServiceList = SystemClock.uptimeMillis();
        Long servicesLoadedRelativeTimeOnList = AppData.getInstance().getServicesLoaded();
        final long forceLoad = rebuildCacheTTL;
        final long ttl = relativeTimeServiceList-servicesLoadedRelativeTimeOnList;
        boolean callback = false;
        if(cacheFile==null){
            cacheFile = new File(DeviceUtils.getStoragePath()
                    + File.separator + SERVICES_CACHE_NAME);
        }

        // The file counts as out of date if it is missing or empty, if no language has been
        // recorded, or if the app language has changed since the last download.
        if (!cacheFile.exists() || cacheFile.length() <= 0 || cachedLanguage==null || !AppPreferences.getInstance().getCurrentLanguage().equals(cachedLanguage)){
            cachedServices = null;
            if((DeviceUtils.isNetworkAvailable())){
                callback = true;
            }else if(cacheFile.exists() && cacheFile.length() > 0){
                loadServices(cacheFile);
                return view;
            }else{
                AGActionBarActivity.showToast(getResources().getString(R.string.network_unavailable));
                return view;
            }
        }else{ 
            // A valid file is shown at once; a download follows only if the cache is older than
            // the limit and the network is up.
            loadServices(cacheFile);
            if((ttl > forceLoad) && DeviceUtils.isNetworkAvailable()){
                // Here the download only rewrites the file and clears the shared list; this view
                // keeps the older list, and the next onCreateView parses the new file.
                callback = false;
                cachedServices = null;
            }else{
                return view;
            }
        }

        fetchServices(callback);



        return view;
    }

    /**
     * Serializes the response to JSON and overwrites the cache file on the OkHttp callback thread.
     * It returns null for a null or empty response or a failed write, and records the load time
     * only after a successful write.
     */
    private static File saveServicesCache(ResponseHolder<ServiceData[]> serviceHolder) {
        ServiceData[] rawData = serviceHolder.getResponse();
        File cacheFile = null;
        if(rawData!=null && rawData.length>0){
            Gson gson = new Gson();

            String responseString = gson.toJson(rawData);

            cacheFile = new File(DeviceUtils.getStoragePath() + File.separator + SERVICES_CACHE_NAME);

            try {
                BufferedWriter writer =  new BufferedWriter(new FileWriter(cacheFile));
                writer.write(responseString);
                writer.close();
                Long servicesLoadedRelativeTime = SystemClock.uptimeMillis();
                AppData.getInstance().setServicesLoaded(servicesLoadedRelativeTime);
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
                cacheFile = null;
            }
        }
        return cacheFile;
    }

    /**
     * goToService returns false when the slug does not resolve, and then a toast is shown instead.
     */
    public final void openService(ServiceData service) {
        boolean serviceOpen = ((LinkHandlerActivity) activity).goToService(service.getSlug(), activity);

        if(!serviceOpen)
            AGActionBarActivity.showToast(activity.getResources().getString(R.string.no_objects_found));
    }

    /**
     * download services from internet and write/rewrite cache
     */
    private void fetchServices(final boolean runOnUi) {
        OkHttpClient client = HttpClientProvider.getInstance().client;
        Request.Builder requestBuilder = new Request.Builder();
        String language = AppPreferences.getInstance().getCurrentLanguage();
        String token = HotelInfoPreferences.getToken();
        String servicesApi = "https://api.example/rest/site/services/";
        Request.Builder builder;
        if (token.isEmpty()) {
            builder = requestBuilder.header("Content-Type", "application/json; charset=UTF-8");
        } else {
            builder = requestBuilder.header("Content-Type", "application/json; charset=UTF-8")
                    .header("Authorization", "Bearer "+ HotelInfoPreferences.getToken());
        }
        Request request = builder.url(servicesApi + language).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // A failed status leaves the existing file and shared state untouched.
                if (!response.isSuccessful()) {
                    AppLog.error(TAG, "Exception!!! " + response.message());
                    response.close();
                    return;
                }
                InputStream inputStream = null;
                if (response.body() != null) {
                    try {
                        inputStream = response.body().byteStream();
                        ResponseHolder<ServiceData[]> serviceHolder = new ResponseHolder<>(ResourceProvider.getInstance()
                                .parseJson(inputStream, ServiceData[].class));
                        // The cacheFile field is updated from the background thread that the
                        // UI-thread reload below reads.
                        cacheFile = saveServicesCache(serviceHolder);
                        // Recorded after a successful save, so later view creations treat the file as
                        // matching this language.
                        if (cacheFile != null) {
                            cachedLanguage = AppPreferences.getInstance().getCurrentLanguage();
                        }
                        if (runOnUi) {
                            try {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // getActivity() is null once the fragment has detached,
                                        // and then no reload is done.
                                        if (getActivity() != null && cacheFile != null && cacheFile.exists() && cacheFile.length() > 0L) {
                                            loadServices(cacheFile);
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                AppLog.error(TAG, "Exception!!!", ex);
                            }
                        }
                    } catch (Exception ex) {
                        AppLog.error(TAG, "Exception!!!", ex);
                        return;
                    } finally {
                        // The response stream is closed whether parsing and saving succeeded or
                        // threw.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException ex) {
                                AppLog.error(TAG, "Exception!!!", ex);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException ex) {
                // Network failures are only logged; the view keeps whatever list it already shows.
                AppLog.error(TAG, "Exception!!!", ex);
            }
        });
    }

    /**
     * Parses, filters and caches the list only when no list is stored, then binds the adapter; a
     * missing file is logged and nothing is bound.
     */
    private void loadServices(File servicesCacheFile) {
        try {
            if (cachedServices == null || cachedServices.isEmpty()) {
                FileInputStream inputStream = new FileInputStream(servicesCacheFile);
                ResourceProvider provider = ResourceProvider.getInstance();
                List<ServiceData> list;
                try {
                    list = Arrays.asList(provider.parseJson(inputStream, ServiceData[].class));
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        AppLog.error(TAG, "Exception!!!", ex);
                    }
                }
                List<ServiceData> listClone = new ArrayList<>(list);//clone list to avoid changes in cache
                // The order comes from ServiceData's natural ordering.
                Collections.sort(listClone);

                // With no current destination, the destinationIds filter below is skipped and
                // every allowed slug is kept.
                String currentLocationId = AppPreferences.getInstance().getDestinationIdOrNull();
                ListIterator<ServiceData> iterator = listClone.listIterator();
                while (iterator.hasNext()) {
                    try {
                        ServiceData currentItem = iterator.next();
                        // Only the 13 slugs in this semicolon-separated list are kept; any other
                        // slug is removed.
                        boolean containsService = Arrays.asList("currencyconverter;translator;travellog;neartoilets;neargasolinestation;nearatm;nearpharmacies;neardrinkingwater;neardefibrillators;contacttracing;weather;userplanning;emergency"
                                .split(";")).contains(currentItem.getSlug());
                        // Contact tracing is also dropped on devices without a Bluetooth adapter
                        // or below API level 21.
                        if(!containsService || (currentItem.getSlug().equals("contacttracing") && (BluetoothAdapter
                                .getDefaultAdapter() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP))) {
                            iterator.remove();
                        } else {
                            if (currentItem.getData() != null) {
                                for (Map.Entry<String, Object> entry : currentItem.getData().entrySet()) {
                                    // destinationIds is a semicolon-separated list: with current
                                    // id "12", the value "7;12" keeps the item and "7;9" removes
                                    // it. Only the first such key is checked.
                                    if (entry.getKey().equals("destinationIds") && currentLocationId != null) {
                                        boolean found = false;
                                        String destIdsStr = (String) entry.getValue();
                                        String[] allowedDestListArray = destIdsStr.split(";");
                                        for (String alDestId : allowedDestListArray) {
                                            if (currentLocationId.equals(alDestId)) {
                                                found = true;
                                                break;
                                            }
                                        }
                                        if (!found) {
                                            iterator.remove();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                cachedServices = listClone;
            }

            ((AGActionBarActivity) getActivity()).calculateGridLayout();

            // The padding uses AGActionBarActivity.margin, which is read after the host's
            // calculateGridLayout call above.
            layoutManager = new GridLayoutManager(getActivity(), 1);
            ServiceListAdapter serviceListAdapter = new ServiceListAdapter(cachedServices, getActivity(), this);

            servicesList.setAdapter(serviceListAdapter);
            servicesList.setPadding(AGActionBarActivity.margin / 2, 0, AGActionBarActivity.margin / 2, 0);
            servicesList.setLayoutManager(layoutManager);
        } catch (FileNotFoundException e) {
        	AppLog.error(TAG, "Exception!!!", e);
		}
    }

}
