/*
 * Polls a server for new notifications on its own looper thread and shows those whose owner the
 * user has enabled. onCreate starts the thread, binds the handler to its looper and starts
 * polling; from API 26 it also goes into the foreground under a silent channel. pollRunnable calls
 * fetchNewNotifications and then posts itself again 20000 ms later for as long as running is true.
 * fetchNewNotifications reads the language, owner id and last timestamp from AppPreferences, sends
 * them as criteria, then stores, shows and posts each matching notification and moves the saved
 * timestamp forward. onStartCommand restarts the loop, and onDestroy stops it and quits the
 * thread.
 */
package com.cyrotia.audioguide.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.NotificationActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.model.Notification;
import com.cyrotia.model.NotificationCriteria;
import com.cyrotia.model.NotificationList;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.List;
import java.util.Set;

/**
 * Started, sticky service that polls the server for new notifications on a background looper and, from
 * API 26, runs in the foreground.
 */
public class NotificationService extends Service {

    public static int pollIntervalSeconds = 15;

    /**
     * Runs every poll, so the blocking HTTP request stays off the main thread. It is started once
     * in onCreate and quit in onDestroy, and a quit HandlerThread cannot be started again.
     */
    private final HandlerThread pollThread = new HandlerThread("NotificationService");
    /**
     * Bound to pollThread's looper and null until onCreate, so startPolling and stopPolling only
     * work after onCreate has run.
     */
    private Handler handler;
    /**
     * Volatile because onDestroy writes it on the main thread while pollRunnable reads it on
     * pollThread.
     */
    private volatile boolean running = true;

    /**
     * Gets the new notifications from server and shows those of the enabled owners
     */
    public static void fetchNewNotifications() {

        // do not check if language or owner is not set or the network is not reachable
        if ((AppPreferences.getInstance().getCurrentLanguage() == null) ||
                (AppPreferences.getInstance().getHotelId() == null) || !isNetworkReachable()) {
            // Returning here leaves the stored timestamp untouched, so the next poll asks again
            // from the same point.
            return;
        }

        NotificationCriteria notificationRequest = new NotificationCriteria();

        // The request asks only for notifications updated after this value, and the loop below
        // raises it as it goes.
        long lastNotificationTimeStamp = AppPreferences.getInstance().getLastNotificationTimeStamp();

        //make a request to notifications/getnew
        notificationRequest.setTimestampFrom(lastNotificationTimeStamp);
        notificationRequest.setLanguage(AppPreferences.getInstance().getCurrentLanguage());
        notificationRequest.setOwnerId(AppPreferences.getInstance().getHotelId());

        ResponseHolder responseHolder = HttpRequestHelper.sendHttpRequest("https://server.example/rest/notifications/getnew", notificationRequest,
                NotificationList.class);
        // A null response code counts as success. A null holder or any non-null code drops this
        // poll, and the next tick retries with the same timestamp.
        if ((responseHolder != null) && (responseHolder.getResponseCode() == null)) {
            NotificationList newNotifications = (NotificationList) responseHolder.getResponse();
            List<Notification> notificationsList = newNotifications.getNotifications();

            if (notificationsList != null) {
                for (Notification notification : notificationsList) {
                    // The set is read again for each notification. A notification whose owner id
                    // is not in the set is not shown, but it still moves the timestamp forward
                    // below.
                    Set<String> pushHotelIds = AppPreferences.getInstance().getEnPushOwners();
                    if (pushHotelIds.contains(notification.getOwnerId())) {
                        NodeDoc nodeDoc = new NodeDoc();
                        nodeDoc.name = notification.getTitle();
                        nodeDoc.description = notification.getDescription();
                        Object[] objectArray = notification.getImageUrls().toArray();
                        nodeDoc.photos = objectArray;

                        String title = null;

                        NodeDocWrapper nodeDocWrapper = new NodeDocWrapper(nodeDoc);
                        // The id's hashCode is both the PendingIntent request code and the
                        // notification id. A notification sent again with the same id therefore
                        // replaces the earlier one, and FLAG_UPDATE_CURRENT refreshes its extras.
                        nodeDocWrapper.setId(notification.getId());

                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
                        // the application context rather than from an activity. It is launched
                        // once for each shown notification.
                        AGApplication.getAppContext().startActivity(new Intent(AGApplication.getAppContext(), NotificationActivity.class)
                                .setAction(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                        {
                            title = nodeDocWrapper.getName();

                            Bundle bundle = new Bundle();
                            // The same JSON serves as the duplicate key in stored notifications
                            // and as the json_node payload for the detail activity, so two
                            // notifications that serialize alike are stored once.
                            String json = new Gson().toJson(nodeDocWrapper);
                            // Store the notification unless it is already stored
                            if (!AppPreferences.getInstance().getNotifications().contains(json)) {
                                AppPreferences.getInstance().addNotification(json);
                            }
                            Intent activity = new Intent(AGApplication.getInstance(), HotelInfoInformationActivity.class);
                            bundle.putString("json_node", json);
                            bundle.putString("owner_id", notification.getOwnerId());
                            bundle.putString("activityTitle", title);
                            activity.putExtras(bundle);
                            activity.addCategory(Intent.CATEGORY_LAUNCHER);
                            // With SINGLE_TOP and CLEAR_TOP, a tap reuses an existing
                            // HotelInfoInformationActivity instead of stacking a new one.
                            activity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PendingIntent contentIntent = PendingIntent.getActivity(AGApplication.getAppContext(),
                                    nodeDocWrapper.getId().hashCode(), activity, PendingIntent.FLAG_UPDATE_CURRENT);

                            // The channel id is the app name string, and on API 26+ the channel is
                            // created again on every notification with the current title as its
                            // name.
                            String channelId = AGApplication.getAppContext().getString(R.string.app_name_any);
                            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            NotificationCompat.Builder mBuilder =
                                    new NotificationCompat.Builder(AGApplication.getAppContext(), channelId)
                                            .setSmallIcon(R.drawable.ic_launcher_any)
                                            .setContentTitle(title)
                                            .setContentText(Html.fromHtml(nodeDocWrapper.getDescription()))
                                            .setAutoCancel(true)
                                            .setSound(soundUri);
                            mBuilder.setContentIntent(contentIntent);
                            // From Lollipop the small icon set above is replaced by the _tr
                            // variant and given a gray accent.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                mBuilder.setSmallIcon(R.drawable.ic_launcher_any_tr);
                                mBuilder.setColor(Color.GRAY);
                            }

                            NotificationManager mNotificationManager =
                                    (NotificationManager) AGApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            String NOTIFICATION_CHANNEL_ID = channelId;
                            // On API 26+ the channel must exist before notify, or the notification
                            // is not shown.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                int importance = NotificationManager.IMPORTANCE_HIGH;
                                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, title, importance);
                                mNotificationManager.createNotificationChannel(mChannel);
                            }

                            android.app.Notification buildNotification = mBuilder.build();
                            mNotificationManager.notify(nodeDocWrapper.getId().hashCode(), buildNotification);

                        }
                    }

                    //! Always update the timestamp, also for notifications that are not shown
                    if (notification.getUpdated() > lastNotificationTimeStamp) {
                        // Example: stored 80 and updates 100, 90, 120 save 100 and then 120, and
                        // 90 changes nothing. Each new maximum is saved at once, so progress made
                        // before a failure partway through the list is kept.
                        lastNotificationTimeStamp = notification.getUpdated();
                        AppPreferences.getInstance().setLastNotificationTimeStamp(lastNotificationTimeStamp);
                    }
                }
            }
        }
    }

    private static boolean isNetworkReachable() {
        return DeviceUtils.isNetworkAvailable();
    }

    // Polls periodically while running
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Once running is false the runnable does not post itself again, which ends the loop
            // even if a run was already queued.
            if (running) {


                // return new notifications from server
                fetchNewNotifications();

                // call again in 20 seconds
                handler.postDelayed(this, 20000L);

            }

        }
    };

    @Override
    public void onCreate() {
        // From API 26 a started service is expected to call startForeground, and the
        // IMPORTANCE_NONE channel keeps that ongoing notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "1874639816923457816349578";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "1874639816923457816349578 Background Service",
                    NotificationManager.IMPORTANCE_NONE);

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            android.app.Notification notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.drawable.ic_launcher_any)
                    .build();

            // Notification id 1 marks the service as foreground, and the ongoing flag stops the
            // user from swiping it away.
            startForeground(1, notification);

        }

        // The thread must be started before getLooper, which waits until the looper exists.
        pollThread.start();
        handler = new Handler(pollThread.getLooper());
        startPolling();
        super.onCreate();
    }

    private void startPolling() {
        Log.d("NotificationService", "startNotificationsUpdate()");
        // cancel if already existed
        stopPolling();
        running = true;

        // The first poll runs 10 ms later on pollThread.
        handler.postDelayed(pollRunnable, 10);
    }

    private void stopPolling() {
        // This removes only queued runs. A run that is already executing finishes and posts itself
        // again unless running is false.
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    public void onDestroy() {
        Log.i("EXIT", "ondestroy!");
        // Cleared before the callbacks are removed, so a poll still running does not post another.
        running = false;
        stopPolling();
        // quit drops any queued run, and a fetch already in progress still completes.
        pollThread.quit();
        Intent broadcastIntent = new Intent("RestartSensor");
        sendBroadcast(broadcastIntent);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command cancels the queued run and posts a fresh one, so repeated
        // startService calls don't create parallel loops.
        startPolling();
        // START_STICKY has the system recreate the service after it is killed and call this again
        // with a null intent, which is not read here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
