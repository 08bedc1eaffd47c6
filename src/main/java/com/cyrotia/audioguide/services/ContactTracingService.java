/*
 * Runs a foreground Android service whose one repeating task, posted on a static Handler every 10
 * seconds, drives self-protection features from settings rows read through PushHistoryDB. Each
 * tick moves a BLE proximity scan through its on/off cycle. Every tenth tick evaluates proximity
 * contacts and the five checkbox reminders, and every eighth tick matches pill times against the
 * clock. Alarms are posted as notifications and also stored as 'reminder' rows, whose
 * minute-precision times later checks parse to keep minimum intervals. start() sets a static flag
 * that onCreate turns into the running loop; once the application stops requesting tracing, the
 * next tick stops the scanner and the service.
 */
package com.cyrotia.audioguide.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.alarm.BleScanner;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSelfProtectionActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.utils.CommonUtils;

import crash.log.AppLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * All state is static, so it is shared with the static helpers and outlives a single service
 * instance. onDestroy resets the flags, the scan counter and the scanner so that the next start
 * begins from scratch.
 */
public class ContactTracingService extends Service {

    /**
     * Assigned in onCreate and cleared in onDestroy. The poll task and every static helper
     * dereference it, so they may only run between those two calls.
     */
    static PushHistoryDB historyDb = null;

    private static String logTag = "ContactTracingService";

    /**
     * Handshake with onCreate: start() sets startRequested, and onCreate consumes it by setting
     * running and scheduling the first tick. Clearing running makes the next tick shut everything
     * down instead of reposting.
     */
    public static boolean startRequested = false;
    public static boolean running = false;

    /**
     * Tick counters for the three cadences. scanCount walks 0 to 7 for the BLE cycle.
     * reminderCheckCount and pillCheckCount run their checks when they reach 10 and 8, then reset.
     */
    private static int scanCount = 0;
    private static int reminderCheckCount = 0;
    private static int pillCheckCount = 0;
    /**
     * Created when the class is first loaded, so it is bound to that thread's Looper. Every tick,
     * and the callback removal in onDestroy, goes through this one Handler.
     */
    private static Handler handler = new Handler();
    /**
     * Created lazily on a tick where proximity is on and Bluetooth is enabled. It is stopped and
     * nulled whenever either condition fails, on the final tick, and in onDestroy.
     */
    public static BleScanner proximityScanner = null;
    /**
     * Fetched lazily by whichever alarm is posted first, then reused by all three alarm kinds.
     */
    private static NotificationManager notificationManager = null;

    private static Map<Integer, Map<String, String>> cache = new HashMap<Integer, Map<String, String>>();


    /**
     * One poll tick. While running is true it does its work and reposts itself; once running is
     * false it takes the else branch, stops scanning and calls stopSelf without reposting.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                // The proximity row 'item1' with param1 'on' gates both this scan cycle and the
                // contact evaluation in the 100-second check below.
                SelfProtectionData itemProximity = historyDb.getSelfProtectionData("item1");
                if (itemProximity != null && itemProximity.getParam1().equals("on")) {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // A missing adapter or a disabled one is treated like proximity being off. The
                    // cycle restarts from 0 and the scanner is dropped, so a fresh one is created
                    // when Bluetooth is back.
                    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                        scanCount = 0;
                        if (proximityScanner != null) {
                            proximityScanner.stopScan();
                            proximityScanner = null;
                        }
                    } else {
                        if (proximityScanner == null) {
                            AGApplication.getAppContext();
                            proximityScanner = new BleScanner();
                        }
                        // Scan cycle over 10-second ticks: count 0 only advances, count 1 starts
                        // the scan, counts 2 to 6 let it run, and count 7 stops it and resets to
                        // 0. The scanner therefore runs for about 60 of every 80 seconds.
                        if (scanCount == 1) {
                            proximityScanner.startScan();
                        }
                        if (scanCount >= 7) {
                            proximityScanner.stopScan();
                            scanCount = 0;
                        } else {
                            scanCount++;
                        }
                    }
                } else {
                    // Proximity switched off or never set: same reset as for a missing adapter.
                    scanCount = 0;
                    if (proximityScanner != null) {
                        proximityScanner.stopScan();
                        proximityScanner = null;
                    }
                }


                // Fires on the tick where the counter has reached 10. Because it is reset to 0 and
                // then incremented below, later checks come every 10 ticks, about every 100
                // seconds.
                if (reminderCheckCount >= 10) {
                    if (itemProximity != null && itemProximity.getParam1().equals("on")) {

                        // Active-hours window. The defaults are the first 'from' option and the
                        // third 'until' option. Stored rows hold an index into the same option
                        // arrays in param1, which must be numeric and in range because nothing
                        // here catches a bad value.
                        int from = HotelInfoSelfProtectionActivity.item3Det1Values[0];
                        int until = HotelInfoSelfProtectionActivity.item3Det2Values[2];
                        SelfProtectionData item3_det1 = historyDb.getSelfProtectionData("item3_det1");
                        SelfProtectionData item3_det2 = historyDb.getSelfProtectionData("item3_det2");
                        if (item3_det1 != null) {
                            from = HotelInfoSelfProtectionActivity.item3Det1Values[Integer.parseInt(item3_det1.getParam1())];
                        }
                        if (item3_det2 != null) {
                            until = HotelInfoSelfProtectionActivity.item3Det2Values[Integer.parseInt(item3_det2.getParam1())];
                        }
                        Date date = new Date();
                        Calendar c = GregorianCalendar.getInstance();
                        c.setTime(date);
                        int currentHour = c.get(Calendar.HOUR_OF_DAY);
                        // Proceeds only when from <= hour < until; with from 8 and until 22, hour
                        // 21 passes and hour 22 does not. The window does not wrap past midnight:
                        // if from >= until, no hour passes.
                        if (!(currentHour >= until || currentHour < from)) {

                            //show proximity alarm notification
                            int[] reminderIntervals1 = HotelInfoSelfProtectionActivity.item1Det1Values;
                            int[] reminderIntervals2 = HotelInfoSelfProtectionActivity.item1Det2Values;
                            int[] reminderIntervals3 = HotelInfoSelfProtectionActivity.item1Det3Values;
                            int[] reminderIntervals4 = HotelInfoSelfProtectionActivity.item1Det4Values;

                            // Each setting starts from a default option and is replaced below by
                            // the index stored in its row's param1. The four settings are: a
                            // contact-duration limit, a limit for counting contacts toward the
                            // two-contact rule, a distance threshold, and the minimum minutes
                            // between proximity alarms.
                            int durationLimit = reminderIntervals1[0];
                            int mobilityLimit = reminderIntervals2[0];
                            int distance = reminderIntervals3[0];
                            int reminderInterval = reminderIntervals4[1];

                            SelfProtectionData item1_det1 = historyDb.getSelfProtectionData("item1_det1");
                            SelfProtectionData item1_det2 = historyDb.getSelfProtectionData("item1_det2");
                            SelfProtectionData item1_det3 = historyDb.getSelfProtectionData("item1_det3");
                            SelfProtectionData item1_det4 = historyDb.getSelfProtectionData("item1_det4");

                            if (item1_det1 != null) {
                                durationLimit = reminderIntervals1[Integer.parseInt(item1_det1.getParam1())];
                            }
                            if (item1_det2 != null) {
                                mobilityLimit = reminderIntervals2[Integer.parseInt(item1_det2.getParam1())];
                            }
                            if (item1_det3 != null) {
                                distance = reminderIntervals3[Integer.parseInt(item1_det3.getParam1())];
                            }
                            if (item1_det4 != null) {
                                reminderInterval = reminderIntervals4[Integer.parseInt(item1_det4.getParam1())];
                            }


                            Date itemTimeProximity = null;
                            Date alarmTimeProximity = null;
                            // Minute-precision format shared by the timestamps parsed and written
                            // in this check. Seconds are dropped, so a stored time can be up to 59
                            // seconds earlier than the real event.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                            String itemParam3Proximity = null;
                            if (itemProximity != null) {
                                itemParam3Proximity = itemProximity.getParam3();
                            }
                            // The proximity row's param3 is parsed as a time; text that does not
                            // parse is treated as absent.
                            if (itemParam3Proximity != null) {
                                try {
                                    itemTimeProximity = sdf.parse(itemParam3Proximity);
                                } catch (Exception e) {
                                    itemTimeProximity = null;
                                }
                            }

                            // The latest stored proximity alarm. Its time serves both as the
                            // interval gate and, together with the row time above, as the lower
                            // bound for which contacts count.
                            SelfProtectionData reminderProximity = historyDb.getLastReminder("proximity");
                            String alarmParam3Proximity = null;
                            if (reminderProximity != null) {
                                alarmParam3Proximity = reminderProximity.getParam3();
                            }
                            if (alarmParam3Proximity != null) {
                                try {
                                    alarmTimeProximity = sdf.parse(alarmParam3Proximity);
                                } catch (Exception e) {
                                }
                            }
                            // Only contacts started after the later of the two times are counted,
                            // so contacts that began before the last alarm cannot trigger a new
                            // one. With both times absent, null is passed to the query.
                            Date itemTimeProximity2 = latestDate(itemTimeProximity, alarmTimeProximity);


                            // create becomes true only if the interval gate passes and at least
                            // one contact qualifies. The gate uses elapsedTime, which truncates,
                            // so 9 min 59 s since the last alarm counts as 9 minutes.
                            boolean create = false;
                            //check if too soon
                            if (alarmTimeProximity == null || (elapsedTime(alarmTimeProximity, new Date(), TimeUnit.MINUTES) >= reminderInterval)) {
                                //compile qualified contacts
                                List<SelfProtectionData> contacts = historyDb.getContactsStartedAfterDate(itemTimeProximity2);
                                // Counts near contacts that reached mobilityLimit without reaching
                                // durationLimit. Two such contacts raise the alarm just as one
                                // long contact does.
                                int mobility = 0;
                                for (SelfProtectionData contact : contacts) {
                                    try {
                                        // param6 is read as signal strength, and the estimated
                                        // distance is 10^((-69 - rssi) / 20). An rssi of -69 gives
                                        // 1, -89 gives 10 and -49 gives 0.1; the result is
                                        // compared directly with the chosen distance option.
                                        int rssi = Integer.parseInt(contact.getParam6());
                                        double distanceCurrent = Math.pow(10d, ((double) (-69 - rssi)) / (10 * 2));
                                        if (distanceCurrent <= distance) {
                                            // param4 is a count converted into a duration of
                                            // (count - 1) * 80, then compared with limit * 60. For
                                            // example, count 10 gives 720, which meets a limit of
                                            // 10 (600), so the loop stops with create set.
                                            int durationCurrent = (Integer.parseInt(contact.getParam4()) - 1) * 80;
                                            if (durationCurrent >= durationLimit * 60) {
                                                create = true;
                                                break;
                                            }
                                            if (durationCurrent >= mobilityLimit * 60) {
                                                mobility++;
                                            }
                                            if (mobility >= 2) {
                                                create = true;
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A contact with non-numeric param4 or param6 is logged
                                        // and skipped, and the remaining contacts are still
                                        // checked.
                                        AppLog.error(logTag, "Exception!!!", e);
                                    }
                                }
                            }
                            if (create) {
                                try {
                                    // Below Android O the builder uses the 'notify_001' id. From O
                                    // on, channel 'my_channel_id' is created with high importance
                                    // on every alarm, which the platform accepts for an id that
                                    // already exists.
                                    String NOTIFICATION_CHANNEL_ID = "notify_001";
                                    if (notificationManager == null) {
                                        notificationManager = (NotificationManager) AGApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                    }
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        NOTIFICATION_CHANNEL_ID = "my_channel_id";
                                        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Self protection alarm", NotificationManager.IMPORTANCE_HIGH);
                                        // Configure the notification channel.
                                        notificationManager.createNotificationChannel(notificationChannel);
                                    }

                                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AGApplication.getAppContext(), NOTIFICATION_CHANNEL_ID);


                                    Intent selfProtectionIntent = new Intent(AGApplication.getAppContext(), HotelInfoSelfProtectionActivity.class);
                                    // Tapping the alarm opens the self-protection screen.
                                    PendingIntent pIntent = PendingIntent.getActivity(AGApplication.getAppContext(), 0, selfProtectionIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    String title = AGApplication.getAppContext().getResources().getString(R.string.proximity_alarm_title);
                                    String msg = AGApplication.getAppContext().getResources().getString(R.string.proximity_alarm_text);
                                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                                    style.bigText(msg);
                                    style.setBigContentTitle(title);
                                    style.setSummaryText(AGApplication.getAppContext().getResources().getString(R.string.self_protection));

                                    notificationBuilder.setOngoing(true);
                                    notificationBuilder.setContentIntent(pIntent);
                                    notificationBuilder.setSmallIcon(R.drawable.group_48);
                                    notificationBuilder.setContentTitle(title);
                                    notificationBuilder.setContentText(AGApplication.getAppContext().getResources().getString(R.string.proximity_alarm_title_2));
                                    notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                                    notificationBuilder.setCategory("service");
                                    notificationBuilder.setStyle(style);
                                    notificationBuilder.setAutoCancel(true);
                                    // A fixed id of 5467 means a new proximity alarm replaces one
                                    // still on screen instead of stacking.
                                    notificationManager.notify(5467, notificationBuilder.build());

                                    // Stores the alarm as a 'reminder' row of type 'proximity',
                                    // with its minute-precision time in param3. This is the same
                                    // format parsed back from getLastReminder above, so the
                                    // interval gate can measure from it.
                                    SelfProtectionData reminderItem = new SelfProtectionData();
                                    reminderItem.setId(CommonUtils.randomString());
                                    Date reminderDate = new Date();
                                    reminderItem.setParam3(sdf.format(reminderDate));
                                    reminderItem.setParam5("reminder");
                                    reminderItem.setParam6("proximity");
                                    historyDb.insertOrUpdateSelfProtectionItem(reminderItem);

                                    historyDb.insertOrUpdateEventNotification(); //add notification to the event pool
                                } catch (Exception e) {
                                    // If posting or storing fails, only a log entry is made.
                                    AppLog.error(logTag, "Exception!!!", e);
                                }
                            }
                            // Runs whenever the active-hours window is open, whether or not an
                            // alarm was raised. The argument is 1.2 times the interval, truncated
                            // to int: 10 gives 12 and 30 gives 36.
                            historyDb.deleteOldContacts((int) (reminderInterval * 1.2f));
                        }
                    }

                    // Movement reminders
                    {
                        // Checkbox reminders are evaluated on every 100-second check, whatever the
                        // proximity setting or the active-hours window.
                        int[] hourOptions1 = HotelInfoSelfProtectionActivity.item3Det1Values;
                        int[] hourOptions2 = HotelInfoSelfProtectionActivity.item3Det2Values;
                        int from3 = 0;
                        int until3 = 0;
                        SelfProtectionData item3_det1 = historyDb.getSelfProtectionData("item3_det1");
                        SelfProtectionData item3_det2 = historyDb.getSelfProtectionData("item3_det2");
                        if (item3_det1 != null) {
                            from3 = HotelInfoSelfProtectionActivity.item3Det1Values[Integer.parseInt(item3_det1.getParam1())];
                        }
                        if (item3_det2 != null) {
                            until3 = HotelInfoSelfProtectionActivity.item3Det2Values[Integer.parseInt(item3_det2.getParam1())];
                        }
                        Date date = new Date();
                        Calendar c = GregorianCalendar.getInstance();
                        c.setTime(date);
                        int currentHour = c.get(Calendar.HOUR_OF_DAY);
                        //check checkbox2_1
                        SelfProtectionData itemCheckbox1 = historyDb.getSelfProtectionData("checkbox2_1");
                        // checkbox2_1 to checkbox2_5 follow one pattern. The row must be 'on'; its
                        // interval defaults to option index 1 unless item2_detN stores another
                        // index; and a reminder is shown when latestReminderDate gives null or a
                        // time at least that many minutes ago.
                        if (itemCheckbox1 != null && itemCheckbox1.getParam1().equals("on")) {
                            int movementInterval1 = HotelInfoSelfProtectionActivity.item2Det1Values[1];
                            SelfProtectionData item2_det1 = historyDb.getSelfProtectionData("item2_det1");
                            if (item2_det1 != null) {
                                movementInterval1 = HotelInfoSelfProtectionActivity.item2Det1Values[Integer.parseInt(item2_det1.getParam1())];
                            }

                            boolean create = false;
                            // Measured from the later of the row's own time and its last reminder,
                            // so switching a checkbox on also restarts its interval.
                            Date prevPushDate = latestReminderDate(itemCheckbox1);
                            if (prevPushDate == null || (elapsedTime(prevPushDate, new Date(), TimeUnit.MINUTES) >= movementInterval1)) {
                                create = true;
                            }
                            if (create) {
                                showCheckboxReminder("checkbox2_1", 1);
                            }
                        }
                        //check checkbox2_2
                        SelfProtectionData itemCheckbox2 = historyDb.getSelfProtectionData("checkbox2_2");
                        if (itemCheckbox2 != null && itemCheckbox2.getParam1().equals("on")) {
                            int movementInterval2 = HotelInfoSelfProtectionActivity.item2Det2Values[1];
                            SelfProtectionData item2_det2 = historyDb.getSelfProtectionData("item2_det2");
                            if (item2_det2 != null) {
                                movementInterval2 = HotelInfoSelfProtectionActivity.item2Det2Values[Integer.parseInt(item2_det2.getParam1())];
                            }

                            boolean create = false;
                            Date prevPushDate = latestReminderDate(itemCheckbox2);
                            if (prevPushDate == null || (elapsedTime(prevPushDate, new Date(), TimeUnit.MINUTES) >= movementInterval2)) {
                                create = true;
                            }
                            if (create) {
                                showCheckboxReminder("checkbox2_2", 2);
                            }
                        }
                        //check checkbox2_3
                        SelfProtectionData itemCheckbox3 = historyDb.getSelfProtectionData("checkbox2_3");
                        if (itemCheckbox3 != null && itemCheckbox3.getParam1().equals("on")) {
                            int movementInterval3 = HotelInfoSelfProtectionActivity.item2Det3Values[1];
                            SelfProtectionData item2_det3 = historyDb.getSelfProtectionData("item2_det3");
                            if (item2_det3 != null) {
                                movementInterval3 = HotelInfoSelfProtectionActivity.item2Det3Values[Integer.parseInt(item2_det3.getParam1())];
                            }

                            boolean create = false;
                            Date prevPushDate = latestReminderDate(itemCheckbox3);
                            if (prevPushDate == null || (elapsedTime(prevPushDate, new Date(), TimeUnit.MINUTES) >= movementInterval3)) {
                                create = true;
                            }
                            if (create) {
                                showCheckboxReminder("checkbox2_3", 3);
                            }
                        }
                        //check checkbox2_4
                        SelfProtectionData itemCheckbox4 = historyDb.getSelfProtectionData("checkbox2_4");
                        // The fourth interval is resolved before the 'on' check because it also
                        // bounds how long stored locations are kept, even while this reminder is
                        // off.
                        int movementInterval4 = HotelInfoSelfProtectionActivity.item2Det4Values[1];
                        {
                            SelfProtectionData item2_det4 = historyDb.getSelfProtectionData("item2_det4");
                            if (item2_det4 != null) {
                                movementInterval4 = HotelInfoSelfProtectionActivity.item2Det4Values[Integer.parseInt(item2_det4.getParam1())];
                            }
                        }
                        //delete old locations
                        historyDb.deleteOldLocations(movementInterval4); //delete locations older than this
                        if (itemCheckbox4 != null && itemCheckbox4.getParam1().equals("on")) {
                            boolean create = false;
                            Date prevPushDate = latestReminderDate(itemCheckbox4);
                            if (prevPushDate == null || (elapsedTime(prevPushDate, new Date(), TimeUnit.MINUTES) >= movementInterval4)) {
                                // This reminder additionally requires isMovingFast to find
                                // movement in the stored locations. When the interval has passed
                                // but no movement is found, nothing is stored and the check
                                // repeats on the next 100-second pass.
                                if (isMovingFast()) {
                                    create = true;
                                }
                            }
                            if (create) {
                                showCheckboxReminder("checkbox2_4", 4);
                            }
                        }
                        //check checkbox2_5
                        SelfProtectionData itemCheckbox5 = historyDb.getSelfProtectionData("checkbox2_5");
                        SelfProtectionData itemCheckbox5text = historyDb.getSelfProtectionData("item2_det5_text");
                        // The custom-text reminder runs only if a non-blank text is stored in
                        // item2_det5_text, which showCheckboxReminder then uses as its message.
                        if (itemCheckbox5 != null && itemCheckbox5.getParam1().equals("on") && itemCheckbox5text != null && itemCheckbox5text.getParam1() != null && !itemCheckbox5text.getParam1().trim().isEmpty()) {
                            int movementInterval5 = HotelInfoSelfProtectionActivity.item2Det5Values[1];
                            SelfProtectionData item2_det5 = historyDb.getSelfProtectionData("item2_det5");
                            if (item2_det5 != null) {
                                movementInterval5 = HotelInfoSelfProtectionActivity.item2Det5Values[Integer.parseInt(item2_det5.getParam1())];
                            }

                            boolean create = false;
                            Date prevPushDate = latestReminderDate(itemCheckbox5);
                            if (prevPushDate == null || (elapsedTime(prevPushDate, new Date(), TimeUnit.MINUTES) >= movementInterval5)) {
                                create = true;
                            }
                            if (create) {
                                showCheckboxReminder("checkbox2_5", 5);
                            }
                        }
                    }

                    // Runs on every 100-second check, after all reminder kinds have read their
                    // stored rows.
                    historyDb.deleteOldReminders(3);

                    reminderCheckCount = 0;
                }
                reminderCheckCount++;


                // Pill check on every eighth tick, about every 80 seconds. Each dose time matches
                // within plus or minus 60 seconds, a 120-second window, so with 80-second spacing
                // at least one check normally falls inside it.
                if (pillCheckCount >= 8) {
                    //evaluate pill reminders
                    {

                        // Each pill time is placed on today's date taken from this calendar, and
                        // compared with the calendar's current time.
                        Calendar c = new GregorianCalendar();
                        int y = c.get(Calendar.YEAR);
                        int m = c.get(Calendar.MONTH);
                        int d = c.get(Calendar.DAY_OF_MONTH);
                        long currentTime = c.getTimeInMillis();
                        Set<String> pillsParamSet = new HashSet<>();
                        List<SelfProtectionData> pillsItems = historyDb.getAllSelfProtectionItems("pillsetting");
                        for (SelfProtectionData pillItem : pillsItems) {
                            // Only settings not switched 'off' and with a non-empty schedule
                            // count. param3 holds hour:minute times separated by '|', for example
                            // '08:00|20:30'.
                            if (pillItem.getParam1() != null && !pillItem.getParam1().equals("off") && pillItem.getParam3() != null && !pillItem.getParam3().isEmpty()) {
                                String[] pills = pillItem.getParam3().split("\\|");
                                for (String pill : pills) {
                                    try {
                                        // A time more than 60 seconds away in either direction is
                                        // ignored; 08:00 matches a check at 07:59:20 or at
                                        // 08:00:50. An entry that does not split into two numbers
                                        // is logged and the next one is tried.
                                        String[] time = pill.split(":");
                                        Calendar pillTime = new GregorianCalendar(y, m, d);
                                        pillTime.set(Calendar.HOUR, Integer.parseInt(time[0]));
                                        pillTime.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                                        pillTime.set(Calendar.SECOND, 0);
                                        long diff = Math.abs(pillTime.getTimeInMillis() - currentTime);
                                        if (diff < 60000) {
                                            //check we did not make a reminder in last minute
                                            if (!historyDb.wasStoredPillReminderJustNow(pillItem.getId())) {
                                                // Prevents a second reminder when two checks fall
                                                // within the same window. The set also keeps each
                                                // setting id only once.
                                                pillsParamSet.add(pillItem.getId());
                                            }
                                            // Stops at the first matching time of this setting,
                                            // whether or not it was added.
                                            break; //no need to evaluate future hours
                                        }
                                    } catch (Exception e) {
                                        AppLog.error(logTag, "Exception!!!", e);
                                    }
                                }
                            }
                        }
                        // An empty set posts nothing.
                        notifyPillReminders(pillsParamSet);
                    }

                    pillCheckCount = 0;
                }
                pillCheckCount++;

                //stop if not requested
                if (!AGApplication.isContactTracingRequested()) {
                    // Stopping takes effect on the next tick: the task reposts itself once more,
                    // and that tick stops the scanner and the service.
                    ContactTracingService.running = false;
                }
                // Posted 10 seconds after this tick finishes, so the real period is 10 seconds
                // plus the time the tick's work takes.
                handler.postDelayed(this, 10000);
            } else {
                // Final tick: releases the scanner before stopSelf, which leads to onDestroy
                // resetting the remaining state.
                scanCount = 0;
                if (proximityScanner != null) {
                    proximityScanner.stopScan();
                    proximityScanner = null;
                }
                stopSelf();
            }
        }
    };


    /**
     * Starts the service in the foreground and lets its poll loop begin on create.
     */
    public static void start(Context context) {
        // Must be set before the service is created, because onCreate begins polling only when it
        // sees this flag.
        startRequested = true;
        Intent intent = new Intent(context, ContactTracingService.class);
        // This extra becomes the text of the foreground notification built in onStartCommand.
        intent.putExtra("inputExtra", context.getString(R.string.self_protection));
        // On Android O and later the service must call startForeground soon after this, which
        // onStartCommand does.
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        historyDb = PushHistoryDB.getInstance();
        // Only a creation that follows start() while not running schedules a tick, so a repeated
        // creation does not start a second chain of ticks.
        if (startRequested && !running) {
            startRequested = false;
            running = true;
            // The first tick comes after 10 seconds, not immediately.
            handler.postDelayed(pollTask, 10000);
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Removing the pending tick before historyDb is nulled prevents a queued tick from running
        // without a database.
        handler.removeCallbacks(pollTask);
        scanCount = 0;
        if (proximityScanner != null) {
            proximityScanner.stopScan();
            proximityScanner = null;
        }
        historyDb = null;
        // Clearing both flags lets a later start() begin a fresh chain of ticks.
        startRequested = false;
        running = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Builds the required foreground notification under id 1 on a default-importance
            // channel. Any failure here is only logged.
            String input = intent.getStringExtra("inputExtra");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel serviceChannel = new NotificationChannel("ForegroundServiceChannel", "Foreground Service Channel",
                        NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(serviceChannel);
            }
            Intent notificationIntent = new Intent(this, HotelInfoStartPageActivity.class);
            // Tapping the ongoing notification opens the start page.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "ForegroundServiceChannel")
                    .setContentTitle((CharSequence) getResources().getString(R.string.self_protection_service_runs))
                    .setContentText(input)
                    .setSmallIcon(R.drawable.heart_58_48);
            notificationBuilder.setContentIntent(pendingIntent);
            startForeground(1, notificationBuilder.build());
        } catch (Exception e) {
            AppLog.error(logTag, "Exception!!!", e);
        }
        // The system does not recreate the service after killing it; start() has to be called
        // again.
        return Service.START_NOT_STICKY;
    }

    /**
     * Whole units from date1 to date2, truncated toward zero and negative when date2 is earlier.
     * For example, 9 min 59 s gives 9 minutes.
     */
    private static long elapsedTime(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillisec = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillisec, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the later of two dates, where null means absent. Two nulls give null, and equal
     * dates return date2.
     */
    private static Date latestDate(Date date1, Date date2) {
        if (date1 == null) {
            return date2;
        }
        if (date2 == null) {
            return date1;
        }
        if (date1.after(date2)) {
            return date1;
        } else {
            return date2;
        }
    }

    /**
     * Posts the reminder for checkbox number 1 to 5. It then stores a 'reminder' row tagged with
     * reminderId, the same id latestReminderDate queries for its last reminder.
     */
    private void showCheckboxReminder(String reminderId, int checkbox) {
        try {
            // Index checkbox - 1 picks the message. Entries 0 to 3 are fixed strings; entry 4 is
            // replaced by the user's item2_det5_text when one is stored, and otherwise stays
            // empty.
            String[] reminderTexts = {
                    AGApplication.getAppContext().getResources().getString(R.string.reminder_text_1),
                    AGApplication.getAppContext().getResources().getString(R.string.reminder_text_2),
                    AGApplication.getAppContext().getResources().getString(R.string.reminder_text_3),
                    AGApplication.getAppContext().getResources().getString(R.string.reminder_text_4),
                    "",
            };
            SelfProtectionData item2_det5_text = historyDb.getSelfProtectionData("item2_det5_text");
            if (item2_det5_text != null && item2_det5_text.getParam1() != null) {
                reminderTexts[reminderTexts.length - 1] = item2_det5_text.getParam1();
            }

            // Uses channel ids separate from the proximity alarm, chosen the same way by Android
            // version.
            String NOTIFICATION_CHANNEL_ID = "notify_002";
            if (notificationManager == null) {
                notificationManager = (NotificationManager) AGApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NOTIFICATION_CHANNEL_ID = "my_channel_id_2";
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Self protection alarm", NotificationManager.IMPORTANCE_HIGH);
                // Configure the notification channel.
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AGApplication.getAppContext(), NOTIFICATION_CHANNEL_ID);

            Intent selfProtectionIntent = new Intent(AGApplication.getAppContext(), HotelInfoSelfProtectionActivity.class);
            PendingIntent pIntent = PendingIntent.getActivity(AGApplication.getAppContext(), 0, selfProtectionIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String title = "Reminder";
            String msg = reminderTexts[checkbox - 1];
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(msg);
            style.setBigContentTitle(title);
            style.setSummaryText(AGApplication.getAppContext().getResources().getString(R.string.self_protection));

            notificationBuilder.setOngoing(true);
            notificationBuilder.setContentIntent(pIntent);
            notificationBuilder.setSmallIcon(R.drawable.check_mark_48);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(AGApplication.getAppContext().getResources().getString(R.string.proximity_alarm_title_2));
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
            notificationBuilder.setCategory("service");
            notificationBuilder.setStyle(style);
            notificationBuilder.setAutoCancel(true);
            // Posted through startForeground rather than notify, so this reminder, under id 5468,
            // becomes the service's foreground notification. Each new checkbox reminder replaces
            // the previous one.
            startForeground(5468, notificationBuilder.build());

            SelfProtectionData reminderItem = new SelfProtectionData();
            reminderItem.setId(CommonUtils.randomString());
            Date reminderDate = new Date();
            // Writes the reminder time in the minute format that latestReminderDate parses.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            reminderItem.setParam3(sdf.format(reminderDate));
            reminderItem.setParam5("reminder");
            reminderItem.setParam6(reminderId);
            historyDb.insertOrUpdateSelfProtectionItem(reminderItem);

            historyDb.insertOrUpdateEventNotification(); //add notification to the event pool
        } catch (Exception e) {
            AppLog.error(logTag, "Exception!!!", e);
        }
    }

    /**
     * Posts one notification per pill setting id, all under id 5469, so with several ids only the
     * last one stays visible. It stores one 'pills' reminder row per id, with the setting id in
     * param7.
     */
    private static void notifyPillReminders(Set<String> pillSettingIds) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMAN);
        for (String pillSettingId : pillSettingIds) {
            try {
                SelfProtectionData pillItem = historyDb.getSelfProtectionData(pillSettingId);
                String NOTIFICATION_CHANNEL_ID = "notify_0010";
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) AGApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NOTIFICATION_CHANNEL_ID = "my_channel_id0";
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Self protection alarm", NotificationManager.IMPORTANCE_HIGH);
                    // Configure the notification channel.
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AGApplication.getAppContext(), NOTIFICATION_CHANNEL_ID);

                Intent selfProtectionIntent = new Intent(AGApplication.getAppContext(), HotelInfoSelfProtectionActivity.class);
                PendingIntent pIntent = PendingIntent.getActivity(AGApplication.getAppContext(), 0, selfProtectionIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                String title = AGApplication.getAppContext().getResources().getString(R.string.take_medication);
                // A setting whose param2 name is null falls back to a generic text.
                String msg = (pillItem.getParam2() == null) ? AGApplication.getAppContext().getResources().getString(R.string.pills_not_named) : pillItem.getParam2();
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(msg);
                style.setBigContentTitle(title);
                style.setSummaryText(AGApplication.getAppContext().getResources().getString(R.string.self_protection));

                notificationBuilder.setOngoing(true);
                notificationBuilder.setContentIntent(pIntent);
                notificationBuilder.setSmallIcon(R.drawable.pill_2_48);
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(AGApplication.getAppContext().getResources().getString(R.string.proximity_alarm_title_2));
                notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                notificationBuilder.setCategory("service");
                notificationBuilder.setStyle(style);
                notificationBuilder.setAutoCancel(true);
                notificationManager.notify(5469, notificationBuilder.build());

                SelfProtectionData reminderItem = new SelfProtectionData();
                reminderItem.setId(CommonUtils.randomString());
                Date reminderDate = new Date();
                reminderItem.setParam3(sdf.format(reminderDate));
                reminderItem.setParam5("reminder");
                reminderItem.setParam6("pills");
                reminderItem.setParam7(pillSettingId);
                historyDb.insertOrUpdateSelfProtectionItem(reminderItem);

                historyDb.insertOrUpdateEventNotification(); //add notification to the event pool
            } catch (Exception e) {
                AppLog.error(logTag, "Exception!!!", e);
            }
        }
    }

    /**
     * Returns the later of the checkbox row's own param3 time and the last stored reminder for
     * that checkbox; either may be absent.
     */
    private static Date latestReminderDate(SelfProtectionData item) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date checkboxParam3Time = null;
        String checkboxParam3 = item.getParam3();
        if (checkboxParam3 != null) {
            try {
                checkboxParam3Time = sdf.parse(checkboxParam3);
            } catch (Exception e) {
                checkboxParam3Time = null;
            }
        }
        Date lastReminderTime = null;
        try {
            // Rebuilds the reminder id from the number after the first underscore, so
            // 'checkbox2_03' becomes 'checkbox2_3'. An id without such a number is logged, and
            // only the row's own time is used.
            String[] idParts = item.getId().split("_");
            String id = "checkbox2_" + Integer.parseInt(idParts[1]);
            SelfProtectionData lastReminder = historyDb.getLastReminder(id);
            String lastReminderParam3 = null;
            if (lastReminder != null) {
                lastReminderParam3 = lastReminder.getParam3();
            }
            if (lastReminderParam3 != null) {
                lastReminderTime = sdf.parse(lastReminderParam3);
            }
        } catch (Exception e) {
            AppLog.error(logTag, "Exception!!!", e);
        }
        return latestDate(checkboxParam3Time, lastReminderTime);
    }


    /**
     * Decides from stored locations whether the user moved faster than a threshold. Rows are
     * grouped into buckets, and each bucket is reduced to an average position and the minutes
     * spanned by it. Consecutive bucket centres are then compared.
     */
    private static boolean isMovingFast() {
        boolean res = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<SelfProtectionData> items = historyDb.getLocations();
        List<Location> locs = new ArrayList<>();
        List<Long> minLists = new ArrayList<>();
        int count = 0;
        double lat = 0;
        double lng = 0;
        Date itemTime = null;
        long dayMin = 0;
        // Rows are taken in the order getLocations returns them. The id is parsed as the
        // timestamp, and param1 and param2 as latitude and longitude.
        for (SelfProtectionData item : items) {
            count++;
            // dayMin restarts at each bucket's first row. It therefore sums the gaps into that
            // bucket's rows, including the gap from the previous bucket's last row.
            if (count == 1) {
                dayMin = 0;
            }
            try {
                Date dateNew = null;
                String dateStr = item.getId();
                if (dateStr != null) {
                    try {
                        dateNew = sdf.parse(dateStr);
                    } catch (Exception e) {
                        dateNew = null;
                    }
                }
                // The first timed row, or a row whose time does not parse, counts as a 2-minute
                // gap for bucket sizing only and adds nothing to dayMin.
                long minutes = 2;
                if (dateNew != null) {
                    if (itemTime != null) {
                        minutes = elapsedTime(itemTime, dateNew, TimeUnit.MINUTES);
                        dayMin += minutes;
                    }
                    itemTime = dateNew;
                }
                double itemLat = Double.parseDouble(item.getParam1());
                double itemLng = Double.parseDouble(item.getParam2());
                lat += itemLat;
                lng += itemLng;
                // Bucket size adapts to the gap before the current row: 10 rows normally, 4 when
                // the gap exceeds 4 minutes, and 2 when it exceeds 8. With a 10-minute gap, a
                // bucket closes as soon as it holds 2 rows.
                int maxCount = 10;
                if (minutes > 4) {
                    maxCount = 4;
                }
                if (minutes > 8) {
                    maxCount = 2;
                }
                if (count < maxCount) {
                    continue;
                }
                // Closes the bucket: its average position and minutes are stored at the same
                // index, and the sums are reset.
                lat = lat / count;
                lng = lng / count;
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(lat);
                location.setLongitude(lng);
                locs.add(location);
                minLists.add(dayMin);
                count = 0;
                lat = 0;
                lng = 0;
            } catch (Exception e) {
                AppLog.error(logTag, "Exception!!!", e);
            }
        }
        // At least two buckets are needed for one comparison.
        if (locs.size() < 2) {
            return false;
        }
        for (int k = 0; k < locs.size() - 1; k++) {
            try {
                // distanceTo returns metres, so the ratio is metres per minute over the mean span
                // of the two buckets. For example, 200 m between buckets spanning 9 and 10 minutes
                // gives 200 / 9.5 ≈ 21, which is above the limit. Two zero spans make any movement
                // infinite, and no movement gives NaN, which fails the test.
                double km = locs.get(k).distanceTo(locs.get(k + 1));
                double min = (minLists.get(k) + minLists.get(k + 1)) / 2d;//in min
                if (km / min > 16.666666666666668) {//in m/min, i.e. faster than 1 km/h
                    res = true;
                    break;
                }
            } catch (Exception e) {
                AppLog.error(logTag, "Exception!!!", e);
            }
        }
        return res;
    }


}
