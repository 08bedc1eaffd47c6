/*
 * Subscribes the device to system messages for each partner in the stored partnersData map, using
 * the owner id "sm_" plus the partner id. Partners already in the
 * partnersSubscribedOnSystemMessages map are skipped. Each accepted partner is recorded and the
 * map is written back right away. Any rejected request makes the job retry, and with no partners
 * it succeeds at once. The job holds the FirebaseService class lock.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.firebase.FirebaseRequest;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.Map;

public class SubscribeWorkerHotelsSystemMessages extends Worker {

    public SubscribeWorkerHotelsSystemMessages (Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final Result doWork() {
        synchronized (FirebaseService.class) {

            Map<String, String> subscribedMap;
            Map<String, String> partnersData = AppPreferences.getInstance().getMap("partnersData");

            // An empty partner map is success, not a retry, since there is nothing to subscribe.
            if (partnersData.isEmpty()){
                return new Result.Success();
            }

            subscribedMap = AppPreferences.getInstance().getMap("partnersSubscribedOnSystemMessages");

            boolean shouldRetry = false;
            for (String ownerId : partnersData.keySet()){
                if (subscribedMap.containsKey(ownerId))
                    continue;

                FirebaseRequest dataHrequestt = new FirebaseRequest();
                dataHrequestt.setDeviceToken(AppPreferences.getInstance().getStringByKey("current_firebase_token"));
                dataHrequestt.setDeviceOS("Android");
                dataHrequestt.setLanguage(AppPreferences.getInstance().getCurrentLanguage());
                dataHrequestt.setOwnerId("sm_" + ownerId);
                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                ResponseHolder responseHolder = HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/subscribe", dataHrequestt, Object.class);

                if (responseHolder != null && responseHolder.getResponse() != null && responseHolder.getResponseCode() == null){
                    subscribedMap.put(ownerId, "subscribed");
                    // Storing after each success, rather than once at the end, keeps earlier
                    // subscriptions recorded when a later request fails. A retried run then sends
                    // requests only for the partners still missing.
                    AppPreferences.getInstance().storeMap(subscribedMap, "partnersSubscribedOnSystemMessages");
                } else {
                    // The remaining partners are still tried, and the run is retried at the end.
                    shouldRetry = true;
                }
            }

            if (shouldRetry){
                return new Result.Retry();
            }
            return new Result.Success();
        }
    }
}
