package com.cyrotia.audioguide.hardware.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MovementDetectorListenerTest {

    @Test
    public void broadcastsTheSummedConfidenceOfTheMovingActivities() {
        MovementDetectorListener service = Robolectric.buildService(MovementDetectorListener.class).create().get();
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("tg.BROADCAST_ACTION"));

        Intent intent = new Intent();
        intent.putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", new ActivityRecognitionResult(Arrays.asList(
                new DetectedActivity(DetectedActivity.IN_VEHICLE, 40),
                new DetectedActivity(DetectedActivity.WALKING, 30),
                new DetectedActivity(DetectedActivity.ON_FOOT, 50),
                new DetectedActivity(3, 10))));
        service.onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(70, received.get(0).getIntExtra("tg.ACTIVITY_MOVING", -1));
    }
}
