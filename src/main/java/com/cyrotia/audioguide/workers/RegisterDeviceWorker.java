/*
 * Registers this device's push token with the notification server. A stored current token is sent
 * directly. Otherwise the job asks Firebase for an instance ID; its completion listener moves the
 * stored current token into the previous slot, stores the new token and registers it. doWork
 * blocks on that task, so a failure to fetch the ID makes WorkManager retry the job.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.firebase.FirebaseRequest;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.concurrent.ExecutionException;

public class RegisterDeviceWorker extends Worker {

    public RegisterDeviceWorker (Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final Result doWork() {

        String token = AppPreferences.getInstance().getStringByKey("current_firebase_token");
        if (token != null && !token.isEmpty()){
            registerDevice(token);
        } else {
            // Without an instance there is nothing to fetch, so the job ends as success rather
            // than retrying.
            if (FirebaseInstanceId.getInstance() == null){
                return new Result.Success();
            }

            Task<InstanceIdResult> idTask = FirebaseInstanceId.getInstance().getInstanceId();
            idTask.addOnCompleteListener(
                    new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.w("RegisterDeviceWorker", "Fetching the instance ID failed",
                                        task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();

                            String deviceId = task.getResult().getId();
                            // The old current token must be saved as the previous one before it is
                            // overwritten, because registerDevice sends both.
                            AppPreferences.getInstance().setString("previous_firebase_token",
                                    AppPreferences.getInstance().getStringByKey("current_firebase_token"));
                            AppPreferences.getInstance().setString("current_firebase_token", token);

                            registerDevice(token);

                        }
                    });
            try {
                // Tasks.await blocks this background thread until the ID task finishes. A failed
                // task surfaces here as ExecutionException and leads to a retry.
                Tasks.await(idTask);
            } catch (ExecutionException | InterruptedException e) {
                Log.w("RegisterDeviceWorker", "Fetching the instance ID failed", e);
                return new Result.Retry();
            }
        }
        // The listener above may not have run yet, so this result says nothing about the
        // asynchronous registration.
        return new Result.Success();
    }

    /**
     * Reads the previous token, hotel id and language from AppPreferences at call time. It
     * therefore has to run after the listener has stored the tokens. The response is discarded.
     */
    private static void registerDevice(String token){
        FirebaseRequest req = new FirebaseRequest();
        req.setPreviousDeviceToken(AppPreferences.getInstance().getStringByKey("previous_firebase_token"));
        req.setDeviceToken(token);
        req.setDeviceOS("Android");
        String hotelId = AppPreferences.getInstance().getHotelId();
        req.setOwnerId(hotelId);
        req.setLanguage(AppPreferences.getInstance().getCurrentLanguage());
        // setToken is a static call that the other workers make as well, so the token is set again
        // right before each request.
        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
        HttpRequestHelper.sendHttpRequest("https://api.example/rest/notifications/registerdevice", req, String.class);
    }
}
