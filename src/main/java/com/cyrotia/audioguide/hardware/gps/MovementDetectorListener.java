/*
 * Receives activity-recognition results as an IntentService, so onHandleIntent runs on a worker
 * thread, one intent at a time. It adds up the confidence of the moving activities and broadcasts
 * that total, together with the full activity list, as a local "tg.BROADCAST_ACTION" intent that
 * only receivers in the same app can get.
 */
package com.cyrotia.audioguide.hardware.gps;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;

public class MovementDetectorListener extends IntentService {
    public MovementDetectorListener() {
        super("MovementDetectorListener");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Sum of confidences, not a percentage: each activity reports up to 100, so the total can
        // go above 100.
        int everMotion = 0;
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        Intent broadintent = new Intent("tg.BROADCAST_ACTION");
        ArrayList<DetectedActivity> detectedActivities = (ArrayList<DetectedActivity>) result.getProbableActivities();
        int index = 0;
        for(DetectedActivity detectedActivity : detectedActivities) {
            // ON_FOOT is left out so it doesn't count twice with WALKING or RUNNING. For example
            // WALKING 70, ON_FOOT 75 and IN_VEHICLE 20 give 90.
            if (detectedActivity.getType() != DetectedActivity.ON_FOOT) {
                // sum the confidence of all moving activities
                if (detectedActivity.getType() == DetectedActivity.IN_VEHICLE || detectedActivity.getType() == DetectedActivity.ON_BICYCLE || detectedActivity.getType() == DetectedActivity.RUNNING || detectedActivity.getType() == DetectedActivity.WALKING) {
                    everMotion+=detectedActivity.getConfidence();
                }
                index++;
            }
        }
        // The list is sent unchanged, including ON_FOOT and the activities that add no motion.
        broadintent.putExtra("tg.ACTIVITY_EXTRA", detectedActivities);
        broadintent.putExtra("tg.ACTIVITY_MOVING", everMotion);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadintent);
    }
}
