package com.cyrotia.audioguide;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.work.Configuration;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.GeneralTrackerDB;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.gps.LocationTracker;
import com.cyrotia.audioguide.hardware.speech.AudioFocusManager;
import com.cyrotia.audioguide.hardware.speech.AudioPlayer;
import com.cyrotia.audioguide.hardware.speech.ChunkedSpeaker;
import com.cyrotia.audioguide.hardware.speech.NotificationSoundPlayer;
import com.cyrotia.audioguide.hardware.speech.TtsEngine;
import com.cyrotia.audioguide.hardware.vibration.VibrationManager;
import com.cyrotia.audioguide.services.ContactTracingService;
import com.cyrotia.audioguide.services.HealthAlarmReceiver3;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.playback.NotificationVibrator;
import com.cyrotia.audioguide.ui.playback.PlaybackController;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.goterl.lazysodium.LazySodiumJava;
import com.goterl.lazysodium.SodiumJava;

import crash.log.AppLog;
import tg.mob.dbtask.DbTasks;

/**
 * The application: holds the application context for the rest of the app, counts the running and
 * visible activities, and starts the subsystems once the start page has its permissions.
 */
public class AGApplication extends Application implements Configuration.Provider {

    private static AGApplication instance;

    /** The page a finished login opens when it has no other destination. */
    public static Class<?> a = HotelInfoStartPageActivity.class;

    public static boolean debug;

    public static LazySodiumJava sodium;

    /** Settings pages where the user lets the app work in the background, in order of preference. */
    public static Intent[] autostartIntents = {
            new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
            new Intent(Settings.ACTION_APPLICATION_SETTINGS)
    };
    public static Intent[] backgroundServiceIntents = autostartIntents;

    private static boolean initialized;
    private static int createdActivities;
    private static int startedActivities;
    private static boolean notificationsEnabled = true;
    private static boolean healthAlarmProcessed;
    private static boolean updatePending;

    public static AGApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context e() {
        return instance;
    }

    public static Context d() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AppPreferences.init(this);
        AppLog.setFileLogging(this, true);
        AppLog.installCrashHandler();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                createdActivities++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                createdActivities--;
            }
        });
    }

    /**
     * Creates the players, trackers and stores and starts the location and data updates. Runs
     * once; later calls return at once.
     */
    public synchronized void initSubsystems() {
        if (initialized) return;
        DbTasks.init(this, new ServerHttpConfig(this));
        if (sodium == null) sodium = new LazySodiumJava(new SodiumJava());
        GeneralTrackerDB.init();
        AudioFocusManager.init(this);
        AudioPlayer.init(this);
        // Speech starts here with the Google engine; without it, the route screens offer that engine from the store.
        if (DeviceUtils.getInstance().isPackageInstalled("com.google.android.tts")) TtsEngine.init(this);
        ChunkedSpeaker.init(this);
        NotificationSoundPlayer.init(this);
        VibrationManager.init(this);
        PlaybackController.init(NotificationSoundPlayer.getInstance(), AudioFocusManager.getInstance(), this);
        NotificationVibrator.init(VibrationManager.getInstance());
        LocationTracker.init();
        LocationTracker.getInstance().addLocationListener(RouteController.getInstance());
        AppData.getInstance().subscribeOnLocationUpdates();
        LocationTracker.getInstance().restartLocationUpdates2(DeviceUtils.getInstance().powerSaving ? 5000L : 60000L);
        AppData.getInstance().startAppDataUpdate();
        AppData.getInstance().startChatDataUpdate();
        if (isContactTracingRequested()) ContactTracingService.start(this);
        initialized = true;
    }

    /** WorkManager starts on demand with this configuration, the first time a worker is enqueued. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** True while any activity of the app exists. */
    public static boolean isAppRunning() {
        return createdActivities > 0;
    }

    /** True while any activity of the app is visible. */
    public static boolean isAppActive() {
        return startedActivities > 0;
    }

    public static int getVersionCode() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return 0;
        }
    }

    /** The expansion file carries the version code of the app it was published with. */
    public static int getExpansionVersion() {
        return getVersionCode();
    }

    public static void setNotificationsEnabled(boolean enabled) {
        notificationsEnabled = enabled;
    }

    /** True when the system does not hold back the app's work in the background. */
    public static boolean isBackgroundAllowed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        PowerManager pm = (PowerManager) instance.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(instance.getPackageName());
    }

    /** Drops the answer to the background question, so it is asked again. */
    public static void resetBackgroundState() {
        notificationsEnabled = true;
    }

    public static void setHealthAlarmProcessed(boolean processed) {
        healthAlarmProcessed = processed;
    }

    public static boolean isUpdatePending() {
        return updatePending;
    }

    public static void markUpdatePending() {
        updatePending = true;
    }

    /** True while the contact tracing switch ("item1" of self protection) is on. */
    public static boolean isContactTracingRequested() {
        SelfProtectionData item = PushHistoryDB.getInstance().getSelfProtectionData("item1");
        return item != null && "on".equals(item.getParam1());
    }

    private static PendingIntent reminderIntent(int flags) {
        Intent intent = new Intent(instance, HealthAlarmReceiver3.class);
        return PendingIntent.getBroadcast(instance, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Sets the alarm of the next reminder check (see HealthAlarmReceiver3.nextAlarmTime). */
    public static void scheduleReminders(boolean before) {
        AlarmManager am = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);
        healthAlarmProcessed = false;
        am.set(AlarmManager.RTC_WAKEUP, HealthAlarmReceiver3.nextAlarmTime(before).getTime(),
                reminderIntent(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void cancelReminders() {
        AlarmManager am = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);
        am.cancel(reminderIntent(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** True while pill reminders are stored. */
    public static boolean hasActiveReminders() {
        return !PushHistoryDB.getInstance().getAllSelfProtectionItems("pillsetting").isEmpty();
    }
}
