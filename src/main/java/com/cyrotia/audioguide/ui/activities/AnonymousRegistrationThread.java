/*
 * Registers the device anonymously on a background thread. It first checks the network, gets the
 * device id from the activity's trackAdView, and posts a DeviceForm. It then stores the returned
 * token and user id and clears both caches. When the server also returns a partner download
 * history, it syncs that history into a map of partner id to "@@"-joined fields, persists the
 * first hotel under "partnersData", picks a partner and destination, and sends the intro activity
 * to the partner load screen. Any exception is printed and the thread ends without navigating
 * further.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.cache.CacheManager;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AnonymousRegistrationThread extends Thread {

    /**
     * Supplies the device id, the Context for the next Intent, and the navigation and finish
     * calls.
     */
    final AnimatedIntroActivity activity;

    /**
     * Orders ascending by load time: 100 against 200 gives a negative result, so the 100 entry
     * sorts first.
     */
    private static int compareByLoadDate(PartnerHistoryData m1, PartnerHistoryData m2) {
        return Long.valueOf(m1.getHotelLoadDate()).compareTo(m2.getHotelLoadDate());
    }

    @Override
    public void run() {
        try {
            // When offline nothing is sent and no state changes.
            if (DeviceUtils.isNetworkAvailable()) {

                String uuid = this.activity.trackAdView();

                if (uuid != null) {

                    DeviceForm form = new DeviceForm(uuid);
                    // The stored user id set here is what lets view2Click and view3Click in the
                    // intro proceed.
                    ResponseHolder<TokenHolder> response =
                            HttpRequestHelper.sendHttpRequest("https://service.example/rest/auth/registerAnonym", form, TokenHolder.class);
                    HotelInfoPreferences.storeToken(response.getResponse().getToken());
                    HotelInfoPreferences.storeUserId(response.getResponse().getUserId());
                    // Caches are cleared only after the new token and user id are stored.
                    CacheManager.clearCache();
                    CacheManager.clearImageCache();
                    QRResponseDataHolder dataHolder = response.getResponse().getDownloadPartners();

                    // Without a non-empty partner history, the thread ends after storing
                    // credentials and clearing caches.
                    if (dataHolder != null && dataHolder.getDownloadPartnerHistory() != null  && !dataHolder.getDownloadPartnerHistory().isEmpty()) {
                        try {
                            Map<String, String> partnerMap = AGActionBarActivity.syncPartners(dataHolder);
                            String hotelId = dataHolder.getFirstHotelId();
                            String hotelName = dataHolder.getFirstHotelName();
                            // This value comes from getFirstHotelImage and is written as field
                            // index 3 of the partner entry.
                            String hotelDescription = dataHolder.getFirstHotelImage();
                            String hotelCity = dataHolder.getFirstHotelDestinationId();
                            String hotelLanguage = dataHolder.getFirstHotelLanguage();
                            String firstStartPageViewType = dataHolder.getFirstHotelStartpageViewType();

                            // The first hotel is recorded only when its id, name, image, language
                            // and destination id are all non-empty; if any is missing, the stored
                            // first partner from an earlier run (if any) is used below.
                            if(hotelId != null && !hotelId.isEmpty() && hotelName != null && !hotelName.isEmpty()) {
                                if (hotelDescription != null && !hotelDescription.isEmpty() && hotelLanguage != null && !hotelLanguage.isEmpty()) {
                                    if (hotelCity != null && !hotelCity.isEmpty()) {
                                        // An existing entry is left untouched, so it keeps its
                                        // earlier load time at index 4.
                                        if(partnerMap.get(hotelId) == null) {
                                            // Field order: 0 name, 1 language, 2 fixed text, 3
                                            // image, 4 load time in milliseconds, 5 destination
                                            // id, 6 current app language, 7 start page view type.
                                            partnerMap.put(hotelId, hotelName + "@@" + hotelLanguage + "@@0123456789@@" + hotelDescription + "@@" + System.currentTimeMillis() + "@@" + hotelCity + "@@" + AppPreferences.getInstance().getCurrentLanguage() + "@@" + firstStartPageViewType);
                                            AppPreferences.getInstance().storeMap(partnerMap, "partnersData");
                                        }
                                        // Set even when the entry already existed, so the
                                        // first-download partner always follows the latest
                                        // response that passes the checks above.
                                        AppPreferences.getInstance().setFirstDownloadPartner(hotelId);
                                        String firstPartnerColor = dataHolder.getFirstHotelGalleryFontColor();
                                        if(firstPartnerColor != null) {
                                            AppPreferences.getInstance().setFirstDownloadPartnerFontColor(firstPartnerColor);
                                        }
                                        String firstPartnerBGColor = dataHolder.getFirstHotelGradientBGColor();
                                        if(firstPartnerBGColor != null) {
                                            AppPreferences.getInstance().setFirstDownloadPartnerBgColor(firstPartnerBGColor);
                                        }
                                    }
                                }
                            }
                            // Partner entries are "@@"-separated; index 4 is the load time, index 5 the destination id
                            String partnerId = AppPreferences.getInstance().getFirstDownloadPartner();
                            String cityId = null;
                            // The destination is read from index 5 of the stored entry; if the map
                            // has no entry for this id, cityId stays null and the else branch at
                            // the end runs.
                            if(partnerId != null) {
                                String hotelInfo = partnerMap.get(partnerId);
                                if(hotelInfo != null) {
                                    String[] info = hotelInfo.split("@@");
                                    cityId = info[5];
                                }
                            } else {
                                // Fall back to the most recently loaded partner
                                List<PartnerHistoryData> partnerList = new ArrayList<>();
                                Set<String> keys = partnerMap.keySet();
                                // Every entry is parsed, and index 4 must be a long or parseLong
                                // throws into the catch below.
                                for(String partnerIdKey : keys) {
                                    String value = partnerMap.get(partnerIdKey);
                                    if (value != null) {
                                        String[] partnerData = value.split("@@");
                                        PartnerHistoryData data = new PartnerHistoryData();
                                        data.setId(partnerIdKey);
                                        data.setHotelLoadDate(Long.parseLong(partnerData[4]));
                                        data.setCityId(partnerData[5]);
                                        partnerList.add(data);
                                    }
                                }
                                // Sorting ascending and then reversing puts the newest first: load
                                // times 100, 300, 200 sort to 100, 200, 300 and reverse to 300,
                                // 200, 100, so index 0 is the entry loaded at 300.
                                Collections.sort(partnerList, (m1, m2) -> AnonymousRegistrationThread.compareByLoadDate(m1, m2));
                                Collections.reverse(partnerList);
                                // An empty map makes get(0) throw IndexOutOfBoundsException, which
                                // the inner catch prints.
                                partnerId = partnerList.get(0).getId();
                                cityId = partnerList.get(0).getCityId();
                            }
                            // Both ids are needed for the load screen. The intro is finished with
                            // no transition so the partner page replaces it directly.
                            if (partnerId != null && cityId != null) {
                                Intent intent = new Intent(this.activity.activity, HotelInfoStartPageLoadPartnerActivity.class);
                                Bundle b = new Bundle();
                                b.putInt("heightOfWelcomeLL",0);
                                b.putString("destinationIdFromWebLink", cityId);
                                b.putString("partnerIdFromWebLink", partnerId);
                                intent.putExtras(b);
                                this.activity.startActivity(intent);
                                this.activity.finish();
                                this.activity.overridePendingTransition(0, 0);
                            } else {
                                // Without both ids, the intro is reopened through openActivity and
                                // the current instance is finished after its fade-out transition
                                // is set.
                                this.activity.openActivity(".AnimatedIntroActivity", null);
                                this.activity.overridePendingTransition(0, R.anim.alpha_disappear);
                                this.activity.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AnonymousRegistrationThread(final AnimatedIntroActivity activity) {
        this.activity = activity;
    }
}
