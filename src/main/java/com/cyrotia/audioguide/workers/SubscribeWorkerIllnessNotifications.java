/*
 * Subscribes the device to notifications addressed to the user id kept in HotelInfoPreferences,
 * passing that id as the owner id with no prefix. Unlike the other subscribe workers, it takes no
 * lock and records nothing locally, so every run sends the request again.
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

public class SubscribeWorkerIllnessNotifications extends Worker {

    public SubscribeWorkerIllnessNotifications (Context context, WorkerParameters params) {
        super(context, params);
    }

    // Called on a background thread.
    @Override
    public final Result doWork() {

        FirebaseRequest dataHrequestt = new FirebaseRequest();
        dataHrequestt.setDeviceToken(AppPreferences.getInstance().getStringByKey("current_firebase_token"));
        dataHrequestt.setDeviceOS("Android");
        dataHrequestt.setOwnerId(HotelInfoPreferences.getUserId());
        dataHrequestt.setLanguage(AppPreferences.getInstance().getCurrentLanguage());
        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
        ResponseHolder responseHolder = HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/subscribe", dataHrequestt, Object.class);

        // The only outcomes are success and permanent failure; a rejected request is not retried.
        if (responseHolder != null && responseHolder.getResponse() != null && responseHolder.getResponseCode() == null){
            return new Result.Success();
        }

        return new Result.Failure();
    }
}
