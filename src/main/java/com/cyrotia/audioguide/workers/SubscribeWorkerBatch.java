/*
 * Works through the owners waiting for a push subscription, sending one subscribe request per
 * owner. Each accepted owner moves from the pending set to the enabled set. Owners already enabled
 * or disabled are skipped without a request. Each owner's language comes from the stored partner
 * data, falling back to English. The job runs under the FirebaseService class lock, like the other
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
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.Map;
import java.util.Set;

public class SubscribeWorkerBatch extends Worker {

    public SubscribeWorkerBatch (Context context, WorkerParameters params) {
        super(context, params);
    }

    // Called on a background thread.
    @Override
    public final Result doWork() {
        synchronized (FirebaseService.class){
            Set<String> mustBePushOwners = AppPreferences.getInstance().getMustBePushOwners();
            if (mustBePushOwners.isEmpty()){
                return new Result.Success();
            }

            Map<String,String> allPartners = AppPreferences.getInstance().getMap("partnersData");

            boolean shouldRetry = false;

            for (String ownerId : mustBePushOwners){
                // An owner found in either the enabled or the disabled set stays in the pending
                // set; only an accepted request removes it.
                if (AppPreferences.getInstance().getEnPushOwners().contains(ownerId) ||
                        AppPreferences.getInstance().getDisPushOwners().contains(ownerId)){
                    continue;
                }

                FirebaseRequest dataHrequestt = new FirebaseRequest();
                dataHrequestt.setDeviceToken(AppPreferences.getInstance().getStringByKey("current_firebase_token"));
                dataHrequestt.setDeviceOS("Android");
                dataHrequestt.setOwnerId(ownerId);

                // Partner data holds fields joined by "@@", and the second field is taken as the
                // language: "abc@@fr" gives "fr". A missing entry, or a value with no second
                // field, keeps the English default because the exception is swallowed.
                String hotelLanguage = Language.en.toString();
                try {
                    String partnerData = allPartners.get(ownerId);
                    if (partnerData != null) {
                        hotelLanguage = partnerData.split("@@")[1];
                    }
                } catch (Exception ignored) {

                }

                dataHrequestt.setLanguage(hotelLanguage);

                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                ResponseHolder responseHolder = HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/subscribe", dataHrequestt, ResponseData.class);

                if (responseHolder != null && responseHolder.getResponse() != null && responseHolder.getResponseCode() == null){
                    AppPreferences.getInstance().removeMustBePushOwner(ownerId);
                    AppPreferences.getInstance().addEnPushOwner(ownerId);
                } else {
                    // The other owners are still tried. Owners that succeeded have already left
                    // the pending set, but one failure makes the whole run retry.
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
