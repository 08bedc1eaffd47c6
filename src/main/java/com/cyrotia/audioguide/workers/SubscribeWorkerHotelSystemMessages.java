/*
 * Subscribes the device to the current hotel's system messages, using the owner id "sm_" followed
 * by the hotel id. Hotels already in the stored partnersSubscribedOnSystemMessages map are
 * skipped. An accepted request adds the hotel to that map and stores the map again, so later runs
 * do nothing. The job runs under the FirebaseService class lock shared with the other subscribe
 * workers.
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

public class SubscribeWorkerHotelSystemMessages extends Worker {

    public SubscribeWorkerHotelSystemMessages (Context context, WorkerParameters params) {
        super(context, params);
    }

    // Called on a background thread.
    @Override
    public final Result doWork() {
        synchronized (FirebaseService.class) {
            if (AppPreferences.getInstance().getHotelId() == null){
                return new Result.Success();
            }

            Map<String, String> subscribedMap = AppPreferences.getInstance().getMap("partnersSubscribedOnSystemMessages");

            // The map's value is only a marker; the presence of the key is what means subscribed.
            if (subscribedMap.containsKey(AppPreferences.getInstance().getHotelId())){
                return new Result.Success();
            }

            FirebaseRequest dataHrequestt = new FirebaseRequest();
            dataHrequestt.setDeviceToken(AppPreferences.getInstance().getStringByKey("current_firebase_token"));
            dataHrequestt.setDeviceOS("Android");
            dataHrequestt.setOwnerId("sm_"+AppPreferences.getInstance().getHotelId());
            // This sends the app's current language, not the hotel language that SubscribeWorker
            // sends.
            dataHrequestt.setLanguage(AppPreferences.getInstance().getCurrentLanguage());
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            ResponseHolder responseHolder = HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/subscribe", dataHrequestt, Object.class);

            if (responseHolder != null && responseHolder.getResponse() != null && responseHolder.getResponseCode() == null){
                subscribedMap.put(AppPreferences.getInstance().getHotelId(), "subscribed");
                AppPreferences.getInstance().storeMap(subscribedMap, "partnersSubscribedOnSystemMessages");
                return new Result.Success();
            }

            // A rejected request fails permanently. The hotel stays out of the map, so a new run
            // of this job sends the request again.
            return new Result.Failure();
        }
    }
}
