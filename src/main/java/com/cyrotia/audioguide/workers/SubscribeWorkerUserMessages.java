/*
 * Subscribes the device to the user's own messages under the owner id "user_" followed by the user
 * id from HotelInfoPreferences. With no user id the job succeeds at once. Otherwise the result
 * follows the server response, and a rejection is a permanent failure. No lock is taken and no
 * local record is kept.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.firebase.FirebaseRequest;
import com.cyrotia.utils.hotels.HttpRequestHelper;

public class SubscribeWorkerUserMessages extends Worker {

    public SubscribeWorkerUserMessages (Context context, WorkerParameters params) {
        super(context, params);
    }

    // Called on a background thread.
    @Override
    public final Result doWork() {
        if (HotelInfoPreferences.getUserId() == null) {
            return new Result.Success();
        } else {

            FirebaseRequest dataHrequestt = new FirebaseRequest();
            dataHrequestt.setDeviceToken(AppPreferences.getInstance().getStringByKey("current_firebase_token"));
            dataHrequestt.setDeviceOS("Android");
            // For user id 42 the owner id sent is user_42, which keeps it apart from the
            // unprefixed id that SubscribeWorkerIllnessNotifications sends.
            dataHrequestt.setOwnerId("user_"+HotelInfoPreferences.getUserId());
            dataHrequestt.setLanguage(AppPreferences.getInstance().getCurrentLanguage());
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            ResponseHolder responseHolder = HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/subscribe", dataHrequestt, Object.class);

            if (responseHolder != null && responseHolder.getResponse() != null && responseHolder.getResponseCode() == null){
                return new Result.Success();
            }
            return new Result.Failure();
        }
    }
}
