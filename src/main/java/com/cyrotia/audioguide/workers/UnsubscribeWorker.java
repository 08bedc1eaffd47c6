/*
 * Background WorkManager job that asks the notification server to drop this device's push
 * subscription for one owner id, holding the lock on the FirebaseService class for the whole run.
 * A pending owner id stored in preferences under "owner_id_to_unsubscribe" takes priority and is
 * cleared once the server accepts it. Only when none is pending does it unsubscribe the stored
 * hotel id, which is never cleared here. A reply counts as success only when it has a body and no
 * response code; anything else yields failure.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.firebase.FirebaseRequest;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.utils.hotels.HttpRequestHelper;

public class UnsubscribeWorker extends Worker {

    public UnsubscribeWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public final Result doWork() {
        // Any other code that locks the same class object cannot run alongside this job, so the
        // pending id cannot change between being read and being cleared.
        synchronized (FirebaseService.class) {
            String ownerIdToUnsubscribe = AppPreferences.getInstance().preferences.getString("owner_id_to_unsubscribe", null);
            if (ownerIdToUnsubscribe != null) {
                FirebaseRequest request = new FirebaseRequest();
                request.setDeviceToken(AppPreferences.getInstance().getStringByKey(
                        "current_firebase_token"
                ));
                request.setDeviceOS("Android");
                request.setOwnerId(ownerIdToUnsubscribe);

                ResponseHolder<String> response = HttpRequestHelper.sendHttpRequest(
                        "http://tours.example/rest/notifications/unsubscribe",
                        request, String.class);
                if ((response == null) || (response.getResponse() == null)) {
                    return Result.failure();
                } else {
                    if (response.getResponseCode() == null) {
                        // Clearing only after success keeps the id stored when a call fails, so a
                        // later run can try it again.
                        AppPreferences.getInstance().setOwnerIdToUnsubscribe(null);
                        return Result.success();
                    } else {
                        return Result.failure();
                    }
                }
            }
            // Reached only when no pending id is stored, because every path of the branch above
            // returns.
            String clientId = AppPreferences.getInstance().getHotelId();
            if (clientId != null) {
                FirebaseRequest request = new FirebaseRequest();
                request.setDeviceToken(AppPreferences.getInstance().getStringByKey(
                        "current_firebase_token"
                ));
                request.setDeviceOS("Android");
                request.setOwnerId(clientId);

                ResponseHolder<String> response = HttpRequestHelper.sendHttpRequest(
                        "http://tours.example/rest/notifications/unsubscribe",
                        request, String.class);
                if ((response == null) || (response.getResponse() == null)) {
                    return Result.failure();
                } else {
                    if (response.getResponseCode() == null) {
                        return Result.success();
                    } else {
                        return Result.failure();
                    }
                }
            }

            return Result.success();
        }
    }
}
