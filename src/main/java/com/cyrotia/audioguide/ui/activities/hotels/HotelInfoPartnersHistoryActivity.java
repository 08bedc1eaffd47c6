package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.adapters.hotels.HotelPartnersHistoryAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The partners loaded before, from the "partnersData" preference: a tap loads the partner again,
 * the delete button removes its offline content.
 */
public class HotelInfoPartnersHistoryActivity extends HotelInfoParentForLoadPartnerActivity implements ViewStringCallbacks {

    private RecyclerView recyclerView;
    private final List<PartnerHistoryData> partners = new ArrayList<>();

    /** Newest first: the first download partner before the others, then by load time. */
    static int compareBySortKeyDescending(PartnerHistoryData data1, PartnerHistoryData data2) {
        return data2.sortKey.compareTo(data1.sortKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_partners_history);
        chooseFilter(getString(R.string.coop_partners_history_header));
        recyclerView = (RecyclerView) findViewById(R.id.partnersHistoryRecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        showPartners();
    }

    final void showPartners() {
        partners.clear();
        Map<String, String> stored = AppPreferences.getInstance().getMap("partnersData");
        Map<String, String> liteDbs = AppPreferences.getInstance().getMap("latestLiteDbsTS");
        String firstPartner = AppPreferences.getInstance().getFirstDownloadPartner();
        for (String id : stored.keySet()) {
            String[] fields = stored.get(id).split("@@");
            PartnerHistoryData data = new PartnerHistoryData();
            data.setId(id);
            data.setTitle(fields[0]);
            data.setHotelImage(fields[3]);
            data.setHotelLoadDate(Long.parseLong(fields[4]));
            data.setCityId(fields[5]);
            City city = AppData.getInstance().getCityInfoById(fields[5]);
            if (city != null) {
                data.setCityName(city.getName());
                data.setCountryName(city.getCountryName());
            }
            boolean first = id.equals(firstPartner);
            data.setGuiViewType(first ? 2 : 0);
            for (String db : liteDbs.keySet()) {
                if (db.startsWith("hotel_" + id + "_")) {
                    data.setLoaded(true);
                }
            }
            data.setSortKey((first ? "1" : "0") + String.format("%019d", data.getHotelLoadDate()));
            partners.add(data);
        }
        Collections.sort(partners, PartnerHistoryComparator.INSTANCE);
        PartnerHistoryData header = new PartnerHistoryData();
        header.setGuiViewType(1);
        partners.add(0, header);
        recyclerView.setAdapter(new HotelPartnersHistoryAdapter(this, partners, calculateGridLayout(), 0));
    }

    @Override
    public void onViewString(View view, String partnerId) {
        if (view.getId() == R.id.buttonDeleteOfflineStuff) {
            JsonRequestHelper.removeLiteDbsForCityOrHotel("hotel_" + partnerId + "_");
            showPartners();
            return;
        }
        if (!DeviceUtils.isNetworkAvailable()) {
            showToast(getString(R.string.network_unavailable));
            return;
        }
        String[] fields = AppPreferences.getInstance().getMap("partnersData").get(partnerId).split("@@");
        resolveQrCode(fields[5], partnerId);
    }

    @Override
    public void onPostExecute(ResponseHolder<Object> response, String tag) {
        if (response == null || response.getResponseCode() != null || response.getResponse() == null) {
            showToast(getString(R.string.wrong_response));
            return;
        }
        if (tag.equals("R_A")) {
            TokenHolder token = (TokenHolder) response.getResponse();
            HotelInfoPreferences.storeToken(token.getToken());
            HotelInfoPreferences.storeUserId(token.getUserId());
            String[] data = token.getAuxiliaryData().split("\\|", 2);
            validateQrCode(data[0], data[1]);
        } else if (tag.equals("scan")) {
            applyQrResponse((QRResponseDataHolder) response.getResponse());
        }
    }
}
