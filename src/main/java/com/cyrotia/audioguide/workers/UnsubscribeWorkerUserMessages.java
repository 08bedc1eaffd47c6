/*
 * WorkManager job that unsubscribes the device token from the owner id built by prefixing the
 * stored user id with "user_". It does nothing when no user id is stored; otherwise the reply is
 * discarded and success is returned either way.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.firebase.FirebaseRequest;
import com.cyrotia.utils.hotels.HttpRequestHelper;

public class UnsubscribeWorkerUserMessages extends Worker {

    public UnsubscribeWorkerUserMessages(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public final Result doWork() {
        String userId = HotelInfoPreferences.getUserId();
        if (userId == null) {
            return Result.success();
        }

        FirebaseRequest request = new FirebaseRequest();
        request.setDeviceToken(AppPreferences.getInstance().getStringByKey(
                "current_firebase_token"
        ));
        request.setDeviceOS("Android");
        // getUserId is read a second time here; for a stored user id of 7 the owner id becomes
        // "user_7".
        request.setOwnerId("user_" + HotelInfoPreferences.getUserId());

        HttpRequestHelper.sendHttpRequest(
                "http://tours.example/rest/notifications/unsubscribe",
                request, String.class);
        return Result.success();
    }
}
