/*
 * Subscribes the device to push messages for the currently selected hotel, sending the current
 * device token, the hotel id and the hotel's language. When the server accepts, the hotel moves
 * from the pending push-owner set to the enabled set. The job holds the FirebaseService class
 * lock, so it never overlaps with other code synchronized on that class, such as the other
 * subscribe workers.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.firebase.FirebaseRequest;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.utils.hotels.HttpRequestHelper;

public class SubscribeWorker extends Worker {

    public SubscribeWorker (Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final Result doWork() {
        synchronized (FirebaseService.class){
            String hotelId = AppPreferences.getInstance().getHotelId();
            // With no hotel selected there is nothing to subscribe, which counts as success rather
            // than failure.
            if (hotelId == null) {
                return new Result.Success();
            }

            FirebaseRequest dataHrequestt = new FirebaseRequest();
            dataHrequestt.setDeviceToken(AppPreferences.getInstance().getStringByKey("current_firebase_token"));
            dataHrequestt.setDeviceOS("Android");
            dataHrequestt.setOwnerId(hotelId);
            dataHrequestt.setLanguage(AppPreferences.getInstance().getHotelLanguage());

            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            ResponseHolder responseHolder = HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/subscribe", dataHrequestt, ResponseData.class);

            // A response counts as accepted only when one arrived, it has a body and it carries no
            // response code. Anything else fails the job permanently, with no retry.
            if (responseHolder != null && responseHolder.getResponse() != null && responseHolder.getResponseCode() == null){
                AppPreferences.getInstance().addEnPushOwner(hotelId);
                AppPreferences.getInstance().removeMustBePushOwner(hotelId);
                return new Result.Success();
            } else {
                return new Result.Failure();
            }
        }
    }
}
