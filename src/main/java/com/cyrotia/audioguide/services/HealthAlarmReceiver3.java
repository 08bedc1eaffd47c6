/*
 * Handles the periodic self-protection alarm broadcast. onReceive re-arms the next alarm through
 * AGApplication and drops broadcasts that arrive within three minutes of the last accepted one. It
 * then reads settings from PushHistoryDB to post pill reminders, up to five interval reminders
 * (one of them a movement-speed check) and a proximity alarm. Each posted notification is written
 * back as a "reminder" row, and later checks read its timestamp to space repeats. A static Handler
 * runs pollRunnable every 10 s while active is set, driving a BleScanner in an eight-poll
 * start/stop cycle. All state is static and shared, and onReceive must assign database before
 * pollRunnable or any helper touches it.
 */
package com.cyrotia.audioguide.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.alarm.BleScanner;
import com.cyrotia.audioguide.data.AppData;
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
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Every field and helper is static, so values persist across receiver instances for the life of
 * the process.
 */
public class HealthAlarmReceiver3 extends BroadcastReceiver {
	private static String TAG="HealthAlarmReceiver3";

	/**
	 * Handler() binds to the Looper of the thread that first initializes this class, and
	 * pollRunnable runs on that thread.
	 */
	private static Handler handler = new Handler();
	/**
	 * Set by onReceive when polling starts and cleared by pollRunnable. A run that finds it false
	 * stops the scanner and does not repost, which ends the poll chain.
	 */
	public static boolean active = false;
	/**
	 * elapsedRealtime of the last accepted broadcast; 0 means none yet, which lets the first
	 * broadcast through.
	 */
	private static long lastReceiveTime = 0;
	
	/**
	 * Assigned in onReceive before the poll loop starts; pollRunnable and the helpers use it
	 * without a null check.
	 */
	private static PushHistoryDB database = null;
	private static NotificationManager notificationManager = null;

	/**
	 * Created on demand while scanning is wanted, and set back to null after stopScan when
	 * scanning stops.
	 */
	private static BleScanner alarmPlayer = null;
	/**
	 * Poll counter running from 0 to 7; see the cycle in pollRunnable.
	 */
	private static int alarmTick = 0;

	/**
	 * While active, each run drives the scanner, re-checks whether polling should continue and
	 * reposts itself 10 s later. Once active is false, the next run only stops and releases the
	 * scanner.
	 */
	private static Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			if (active) {
				SelfProtectionData data1 = database.getSelfProtectionData("item1");
				
				// Scanning is wanted only when the item1 row exists with param1 "on" and a
				// Bluetooth adapter is present and enabled. Otherwise the counter resets and any
				// scanner is stopped and released.
				if ((data1 != null) && (data1.getParam1().equals("on"))) {

					BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

					if ((bluetoothAdapter != null) && bluetoothAdapter.isEnabled()) {
						if (alarmPlayer == null) {
							AGApplication.getAppContext();
							alarmPlayer = new BleScanner();
						}

						// One cycle is eight polls, about 80 s. The poll that finds tick 4 starts
						// the scan, ticks 5 and 6 advance, and the poll that finds tick 7 stops it
						// and resets to 0, so scanning covers about 30 s of each cycle.
						if (alarmTick == 4)
							alarmPlayer.startScan();

						if (alarmTick >= 7) {
							alarmPlayer.stopScan();
							alarmTick = 0;
						} else
							alarmTick++;
					} else {
						alarmTick = 0;

						if (alarmPlayer != null) {
							alarmPlayer.stopScan();
							alarmPlayer = null;
						}
					}
				} else {
					alarmTick = 0;

					if (alarmPlayer != null) {
						alarmPlayer.stopScan();
						alarmPlayer = null;
					}
				}
				// Clearing active here does not end this run: the runnable is still reposted
				// below, and the following run takes the else branch that stops the scanner.
				if (!AGApplication.isAppActive())
					active = false;

				// The window defaults come from item3Det1Values[0] and item3Det2Values[2]. A
				// stored item3_det1 or item3_det2 row replaces them with the array entry at the
				// index held in its param1.
				String self_protection_intervalStart = String.valueOf(HotelInfoSelfProtectionActivity.item3Det1Values[0]);
				String self_protection_intervalEnd = String.valueOf(HotelInfoSelfProtectionActivity.item3Det2Values[2]);

				SelfProtectionData data3_det1 = database.getSelfProtectionData("item3_det1");
				SelfProtectionData data3_det2 = database.getSelfProtectionData("item3_det2");

				if (data3_det1 != null)
					self_protection_intervalStart = String.valueOf(HotelInfoSelfProtectionActivity.item3Det1Values[Integer.parseInt(data3_det1.getParam1())]);

				if (data3_det2 != null)
					self_protection_intervalEnd = String.valueOf(HotelInfoSelfProtectionActivity.item3Det2Values[Integer.parseInt(data3_det2.getParam1())]);

				int startInterval = Integer.parseInt(self_protection_intervalStart);
				int endInterval = Integer.parseInt(self_protection_intervalEnd);

				Date now1 = new Date();
				Calendar cal = GregorianCalendar.getInstance();
				cal.setTime(now1);
				int hour = cal.get(Calendar.HOUR_OF_DAY);

				// Here the window is hour in [start, end): with 8 and 20, 19:59 keeps polling and
				// 20:00 clears active. onReceive and checkProximityAlarm instead allow up to
				// end:04.
				if (!(hour < endInterval && hour >= startInterval)) {
					active = false;
				}

				handler.postDelayed(this, 10000);
			} else {
				alarmTick = 0;

				if (alarmPlayer != null) {
					alarmPlayer.stopScan();
					alarmPlayer = null;
				}
			}
		}
	};
	
	/**
	 * Returns the next half-hour mark with seconds fixed at 30, optionally looking 4 minutes
	 * ahead. With before=true at 10:27, the shifted 10:31 has minute ≥ 30, so the result is
	 * 11:00:30; with before=false it is 10:30:30. In hour 23, a minute below 30 gives 23:30:30;
	 * otherwise a fresh calendar is set to 00:00:30 of the next day. The two same-day branches
	 * store the current uptimeMillis in AppData, not the computed time; the midnight branch does
	 * not store it.
	 */
	public static Date nextAlarmTime(boolean before) {
 	   	Date preNow = new Date();

	   	Calendar calendar = new GregorianCalendar();
	   	calendar.setTime(preNow);

		if (before)
	   		calendar.add(Calendar.MINUTE, 4);

	   	// With before=true the 4 minutes are added first. So 22:58 becomes 23:02, takes the
	   	// hour-23 branch and yields 23:30:30, while 23:58 becomes 00:02 of the next day and yields
	   	// 00:30:30 of that day.
	   	if (calendar.get(Calendar.HOUR_OF_DAY) < 23) {
	   		if (calendar.get(Calendar.MINUTE) >= 30) {
	   			calendar.add(Calendar.HOUR_OF_DAY, 1);
	   			calendar.set(Calendar.MINUTE, 0);
	   		} else
	   			calendar.set(Calendar.MINUTE, 30);
	   		calendar.set(Calendar.SECOND, 30);
	   	   	calendar.set(Calendar.MILLISECOND, 0);

			AppData.getInstance().setNextHealthAlarm(SystemClock.uptimeMillis());
		} 
	   	else {
	   		if (calendar.get(Calendar.MINUTE) >= 30) { 
	   			// The fresh calendar discards the 4-minute shift; only today's date matters,
	   			// because the day is advanced right after.
	   			calendar = new GregorianCalendar();
	   			calendar.set(Calendar.HOUR_OF_DAY, 0);
	   			calendar.set(Calendar.MINUTE, 0);
	   			calendar.set(Calendar.SECOND, 30);
	   	   		calendar.set(Calendar.MILLISECOND, 0);
	   			calendar.add(Calendar.DAY_OF_MONTH, 1);
	   		}
	   		else {
	   			calendar.set(Calendar.MINUTE, 30);
	   			calendar.set(Calendar.SECOND, 30);
	   	   		calendar.set(Calendar.MILLISECOND, 0);

				AppData.getInstance().setNextHealthAlarm(SystemClock.uptimeMillis());
			}
	   	}

		return calendar.getTime();
	}
	
    /**
     * The next alarm is scheduled before the throttle check, so even ignored broadcasts keep the
     * chain going. An accepted broadcast then handles pills, interval reminders inside the daily
     * window, history pruning and, last, the proximity check.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each alarm sets the next one; cancelReminders ends the chain.
        AGApplication.scheduleReminders(true);
        long currentTime = SystemClock.elapsedRealtime();

        // Broadcasts arriving within 180000 ms (3 min) of the last accepted one are ignored
        // entirely, including the processed flag at the end. elapsedRealtime keeps advancing
        // during deep sleep.
        if ((lastReceiveTime > 0) && (currentTime < (lastReceiveTime + (3 * 60 * 1000))))
            return;

        // Only accepted broadcasts move the throttle reference: with the last accepted at t, a
        // broadcast at t+179 s is dropped and one at t+180 s is accepted.
        lastReceiveTime = currentTime;

        if (database == null)
			database = PushHistoryDB.getInstance();

        // The loop starts only from the inactive state, and its first poll runs 10 s later.
        if (!active) {
            active = true;
            handler.postDelayed(pollRunnable, 10000);
        }
		
		try {
			if (database == null)
				database = PushHistoryDB.getInstance();

			long MILLIS_PER_MINUTE = 60 * 1000;
			// A pill time is due when it lies less than timeSpan minutes either side of now: for
			// 08:00 at 07:57:10 the difference is 170 s, under the 240 s limit.
			int timeSpan = 4;
	
			Calendar calendar = new GregorianCalendar();

			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			long currentTimeInMillis = calendar.getTimeInMillis();
			
			// A set, so each pill item is notified at most once per broadcast.
			Set<String> pillReminderDate = new HashSet<String>();
			
			// Each "pillsetting" row counts as enabled unless param1 is null or "off". Its param3
			// lists times as hour:minute entries joined by "|", for example "8:00|20:30".
			List<SelfProtectionData> itemList = database.getAllSelfProtectionItems("pillsetting");
			
			for (SelfProtectionData item: itemList) {
				if ((item.getParam1() != null) && !item.getParam1().equals("off")) {
					if (((item.getParam3() != null) && !item.getParam3().isEmpty())) {
						String[] timeArr = item.getParam3().split( "\\|" );

						for (String time: timeArr) {
							try {
								String[] tm = time.split(":");

								// Times are placed on today's date only: at 23:58 an entry of 0:01
								// lands almost a day earlier and is not matched.
								Calendar reminderTime = new GregorianCalendar(year, month, day);
								reminderTime.set(Calendar.HOUR, Integer.parseInt(tm[0]));
								reminderTime.set(Calendar.MINUTE, Integer.parseInt(tm[1]));
								reminderTime.set(Calendar.SECOND, 0);

								long actualDate = reminderTime.getTimeInMillis();
								
								long millisDiff = actualDate - currentTimeInMillis;
								
								if (Math.abs(millisDiff) < (timeSpan * MILLIS_PER_MINUTE)) {
									// Items already recorded recently are skipped. The break below
									// runs either way, so later times of the same item are not
									// checked.
									if (!database.wasStoredPillReminderJustNow(item.getId()))
										pillReminderDate.add(item.getId());
									break;
								}
							} catch (Exception e) {
								// A malformed entry, such as one without ":" or with non-numeric
								// parts, is logged and the next entry is tried.
								AppLog.error(TAG, "Exception!!!", e);
							}
						}
					}
				}
			}
			
			// Pill reminders are sent regardless of the daily window checked next.
			sendPillReminders(pillReminderDate);
			
			String self_protection_intervalStart = String.valueOf(HotelInfoSelfProtectionActivity.item3Det1Values[0]);
			String self_protection_intervalEnd = String.valueOf(HotelInfoSelfProtectionActivity.item3Det2Values[2]);

			SelfProtectionData data3_det1 = database.getSelfProtectionData("item3_det1");
			SelfProtectionData data3_det2 = database.getSelfProtectionData("item3_det2");

			if (data3_det1 != null)
				self_protection_intervalStart = String.valueOf(HotelInfoSelfProtectionActivity.item3Det1Values[Integer.parseInt(data3_det1.getParam1())]);

			if (data3_det2 != null)
				self_protection_intervalEnd = String.valueOf(HotelInfoSelfProtectionActivity.item3Det2Values[Integer.parseInt(data3_det2.getParam1())]);

			int startInterval = Integer.parseInt(self_protection_intervalStart);
			int endInterval = Integer.parseInt(self_protection_intervalEnd);

			Date now1 = new Date();
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(now1);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);

			// Interval reminders run from start:00 through end:04. With start 8 and end 20, 07:59
			// is skipped, 08:00 and 20:04 pass, and 20:05 and 21:10 are skipped.
			if (!(hour == endInterval && minute > 4) && !(hour > endInterval) && !(hour < startInterval)) {
				// 1. ...
				SelfProtectionData data2_1 = database.getSelfProtectionData("checkbox2_1");

				// Reminder 1 is due unless its last reminder is less than the interval minus 4
				// minutes old. With an interval of 60 and the last at 10:00, 10:55 gives 55 < 56
				// and is suppressed, while 10:56 sends. The interval is item2Det1Values at the
				// stored item2_det1 index, else at index 1.
				if ((data2_1 != null) && (data2_1.getParam1().equals("on"))) {
					// alle xy hours...
					int minutesInterval = HotelInfoSelfProtectionActivity.item2Det1Values[1];
					SelfProtectionData data2_det1 = database.getSelfProtectionData("item2_det1");

					if (data2_det1 != null)
						minutesInterval = HotelInfoSelfProtectionActivity.item2Det1Values[Integer.parseInt(data2_det1.getParam1())];

					Date lastReminderDate = lastReminderDate(data2_1);
					boolean show = true;

					// elapsedTime truncates to whole minutes, so 55 min 59 s counts as 55. A null
					// date means no earlier reminder, so it sends at once.
					if ((lastReminderDate != null) && (elapsedTime(lastReminderDate, new Date(), TimeUnit.MINUTES) < (minutesInterval - 4)))
						show = false;

					if (show)
						sendReminder("checkbox2_1", 1);
				}

				// 2. ...
				SelfProtectionData data2_2 = database.getSelfProtectionData("checkbox2_2");

				// Same rule as reminder 1, with item2Det2Values and item2_det2.
				if ((data2_2 != null) && (data2_2.getParam1().equals("on"))) {
					// alle xy hours...
					int minutesInterval = HotelInfoSelfProtectionActivity.item2Det2Values[1];
					SelfProtectionData data2_det2 = database.getSelfProtectionData("item2_det2");

					if (data2_det2 != null)
						minutesInterval = HotelInfoSelfProtectionActivity.item2Det2Values[Integer.parseInt(data2_det2.getParam1())];

					Date lastReminderDate = lastReminderDate(data2_2);
					boolean show = true;

					if ((lastReminderDate != null) && (elapsedTime(lastReminderDate, new Date(), TimeUnit.MINUTES) < (minutesInterval - 4)))
						show = false;

					if (show)
						sendReminder("checkbox2_2", 2);
				}

				// 3. ...
				SelfProtectionData data2_3 = database.getSelfProtectionData("checkbox2_3");

				// Same rule as reminder 1, with item2Det3Values and item2_det3.
				if ((data2_3 != null) && (data2_3.getParam1().equals("on"))) {
					// alle xy hours...
					int minutesInterval = HotelInfoSelfProtectionActivity.item2Det3Values[1];
					SelfProtectionData data2_det3 = database.getSelfProtectionData("item2_det3");

					if (data2_det3 != null)
						minutesInterval = HotelInfoSelfProtectionActivity.item2Det3Values[Integer.parseInt(data2_det3.getParam1())];

					Date lastReminderDate = lastReminderDate(data2_3);
					boolean show = true;

					if ((lastReminderDate != null) && (elapsedTime(lastReminderDate, new Date(), TimeUnit.MINUTES) < (minutesInterval - 4)))
						show = false;

					if (show)
						sendReminder("checkbox2_3", 3);
				}

				// 4. ...
				SelfProtectionData data2_4 = database.getSelfProtectionData("checkbox2_4");
				// The GPS interval is read before the checkbox test because old locations are
				// pruned with it even when reminder 4 is off.
				int minutesIntervalGPS = HotelInfoSelfProtectionActivity.item2Det4Values[1];
				SelfProtectionData data2_det4 = database.getSelfProtectionData("item2_det4");

				if (data2_det4 != null)
					minutesIntervalGPS = HotelInfoSelfProtectionActivity.item2Det4Values[Integer.parseInt(data2_det4.getParam1())];

				database.deleteOldLocations(minutesIntervalGPS);

				if ((data2_4 != null) && (data2_4.getParam1().equals("on"))) {
					// alle xy hours...
					Date lastReminderDate = lastReminderDate(data2_4);
					boolean show = true;

					if ((lastReminderDate != null) && (elapsedTime(lastReminderDate, new Date(), TimeUnit.MINUTES) < (minutesIntervalGPS - 4)))
						show = false;

					if (show) {
						// Reminder 4 needs both the spacing rule and a positive speed check over
						// the stored locations.
						if (isMovingTooFast())
							sendReminder("checkbox2_4", 4);
					}
				}

				// 5. ...
				SelfProtectionData data2_5 = database.getSelfProtectionData("checkbox2_5");
				SelfProtectionData data2_5_text = database.getSelfProtectionData("item2_det5_text");

				// Reminder 5 also needs non-blank text in item2_det5_text, since sendReminder uses
				// that text as the body for number 5.
				if ((data2_5 != null) && (data2_5.getParam1().equals("on")) && (data2_5_text != null) && (data2_5_text.getParam1() != null) && !data2_5_text.getParam1().trim().isEmpty()) {
					// alle xy hours...
					int minutesInterval = HotelInfoSelfProtectionActivity.item2Det5Values[1];
					SelfProtectionData data2_det5 = database.getSelfProtectionData("item2_det5");

					if (data2_det5 != null)
						minutesInterval = HotelInfoSelfProtectionActivity.item2Det5Values[Integer.parseInt(data2_det5.getParam1())];

					Date lastReminderDate = lastReminderDate(data2_5);
					boolean show = true;

					if ((lastReminderDate != null) && (elapsedTime(lastReminderDate, new Date(), TimeUnit.MINUTES) < (minutesInterval - 4)))
						show = false;

					if (show)
						sendReminder("checkbox2_5", 5);
				}
			}

			// Pruning runs on every accepted broadcast, inside or outside the window.
			database.deleteOldReminders(3);

			// Proximity...
			SelfProtectionData data1 = database.getSelfProtectionData("item1");

			// The proximity check is reached outside the window too; checkProximityAlarm applies
			// the window itself.
			if ((data1 != null) && (data1.getParam1().equals("on")))
				checkProximityAlarm(data1);
		} catch (Exception e) {
			// Any exception here skips the remaining steps but still reaches the processed flag
			// below.
			AppLog.error(TAG, "Exception!!!", e);
		}
        
        AGApplication.setHealthAlarmProcessed(true);
    }
    
	/**
	 * TimeUnit.convert truncates toward zero: 119,999 ms gives 1 minute, and a start after the end
	 * gives a negative value.
	 */
	private static long elapsedTime(Date startDate, Date endDate, TimeUnit unit) {
	    long diff = endDate.getTime() - startDate.getTime();
	    return unit.convert(diff, TimeUnit.MILLISECONDS);
	}
	
    /**
     * Returns the later of two times, both parsed as "yyyy-MM-dd HH:mm", the pattern sendReminder
     * writes: param3 of the given checkbox row and param3 of the newest history reminder for the
     * same checkbox. Returns null when neither parses, and an unparsable param3 on the checkbox
     * row is ignored silently.
     */
    private static Date lastReminderDate(SelfProtectionData data) {	   	 
    	// Checkbox...
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");		    	 
    	String prevDateStr = data.getParam3();
    	 
    	Date prevDate1 = null;
    	Date prevDate2 = null;

    	try {
    		if (prevDateStr != null)
    			prevDate1 = sdf.parse(prevDateStr);
    	} catch (Exception e) {				    	
    	}

    	// Last reminder stored in the history for the same checkbox
    	try {
        	// The number is the second "_"-separated part: "checkbox2_3" yields 3 and looks up
        	// "checkbox2_3". An id without "_" throws, is logged, and leaves only the checkbox
        	// date.
        	int num = Integer.parseInt(data.getId().split("_")[1]);

			data = database.getLastReminder("checkbox2_" + num);
	    	prevDateStr = (data != null) ? data.getParam3() : null;

	    	if (prevDateStr != null)
	    		prevDate2 = sdf.parse(prevDateStr);
    	} catch (Exception e) {
    		AppLog.error(TAG, "Exception!!!", e);
    	}

    	return latestDate(prevDate1, prevDate2);
    }
    
    /**
     * Null-tolerant maximum: returns the non-null date if only one is set, b when both are equal,
     * and null when both are null.
     */
    private static Date latestDate( Date a, Date b) {
	    if (a != null && b != null) {
	        if (a.after(b))
	            return a;
	        else
	            return b;
	    }

	    return (a != null) ? a : b;
	}      
    
    /**
     * Posts reminder number 1 to 5: numbers 1 to 4 use fixed string resources and 5 uses the
     * stored item2_det5_text. All reminders share notification id 5468 without a tag, so a new one
     * replaces any still showing. A history row then stores the checkbox id in param6, the key
     * lastReminderDate later passes to getLastReminder. A number outside 1 to 5 throws inside the
     * try, is logged and posts nothing.
     */
    private static void sendReminder(String id, int number) {
    	try {
			String[] REMINDER_TEXT = {
					AGApplication.getAppContext().getResources().getString(R.string.reminder_text_1),
					AGApplication.getAppContext().getResources().getString(R.string.reminder_text_2),
					AGApplication.getAppContext().getResources().getString(R.string.reminder_text_3),
					AGApplication.getAppContext().getResources().getString(R.string.reminder_text_4),
					""
			};

			SelfProtectionData data2_5_text = database.getSelfProtectionData("item2_det5_text");

			if ((data2_5_text != null) && (data2_5_text.getParam1() != null))
			REMINDER_TEXT[4] = data2_5_text.getParam1();

    		// Below Android O the builder gets "notify_002" and no channel is created. From O on,
    		// "my_channel_id_2" is registered on every call, which the platform accepts for an
    		// existing id.
    		String CHANNEL_ID = "notify_002";
    		
    		if (notificationManager == null)
    			notificationManager = (NotificationManager)(AGApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE));

    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    			CHANNEL_ID = "my_channel_id_2";
	    	    NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
	    	            "Self protection alarm",
	    	            NotificationManager.IMPORTANCE_HIGH);
		    	notificationManager.createNotificationChannel(channel);
    		}
	    	        
	    	NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AGApplication.getAppContext(), CHANNEL_ID);
	    	          
	    	Intent intent= null;
			
			// Tapping opens the self-protection screen when the app is running, clearing
			// activities above it. Otherwise it opens the start page with the
			// wasSelfProtectionWarningArrived extra set.
			if (AGApplication.isAppRunning()) {
				intent = new Intent(AGApplication.getAppContext(), HotelInfoSelfProtectionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				intent = new Intent(AGApplication.getAppContext(), HotelInfoStartPageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("wasSelfProtectionWarningArrived", true);
				intent.putExtras(bundle);
			}
	    	
	    	// Request code 0 with FLAG_UPDATE_CURRENT makes a pending intent for the same target
	    	// be reused with its extras replaced, here and in the other two senders.
	    	PendingIntent pendingIntent = PendingIntent.getActivity(AGApplication.getAppContext(),0, intent,
	    															PendingIntent.FLAG_UPDATE_CURRENT);
	
	        String alarmTitle = "Reminder";
	    	 
	        String bodyText = REMINDER_TEXT[number - 1];

	    	Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	      
	      	NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
	    	bigTextStyle.bigText(bodyText);
	    	bigTextStyle.setBigContentTitle(alarmTitle);
	    	bigTextStyle.setSummaryText(AGApplication.getAppContext().getResources().getString(R.string.self_protection));
	    	
	    	notificationBuilder.setOngoing(true);
	    	notificationBuilder.setContentIntent(pendingIntent);
	    	notificationBuilder.setSmallIcon(R.drawable.check_mark_48);
			notificationBuilder.setContentTitle(alarmTitle);
	    	notificationBuilder.setContentText(AGApplication.getAppContext().getResources().getString(R.string.proximity_alarm_title_2));
	    	notificationBuilder.setPriority(Notification.PRIORITY_MAX);
	    	notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
			notificationBuilder.setStyle(bigTextStyle);
			notificationBuilder.setSound(alarmSound);
			notificationBuilder.setAutoCancel(true);
			
			int notId = 5468;
			Notification notification = notificationBuilder.build();        
			notificationManager.notify(notId, notification);        
			
			// Write to reminders history...
			SelfProtectionData data = new SelfProtectionData();

			Date now = new Date();
			String reminderTmpId = CommonUtils.randomString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			data.setId(reminderTmpId);
	    	// Stored with minute resolution in the pattern lastReminderDate parses, so spacing
	    	// checks work in whole minutes.
	    	data.setParam3(sdf.format(now));		
	    	data.setParam5("reminder");
	    	data.setParam6(id);
	    	 
	    	database.insertOrUpdateSelfProtectionItem(data);

            database.insertOrUpdateEventNotification();
    	} catch (Exception e) {
    		AppLog.error(TAG, "Exception!!!", e);
    	}
    }
    
    /**
     * Posts one notification per pill item id in the set, using the item's param2 as the body or a
     * fallback string when it is null. It records a history row with param6 "pills" and param7
     * holding the item id. Each id has its own try, so a failure on one, such as a missing row, is
     * logged and the rest still go out; an empty set posts nothing.
     */
    private static void sendPillReminders(Set<String> reminderTmpId) {
    	// A fixed locale keeps the stored timestamp pattern independent of the device locale.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMAN);

		for (String id: reminderTmpId) {
			try {
				SelfProtectionData pillData = database.getSelfProtectionData(id);
				
				String CHANNEL_ID = "notify_0010";
	    		
	    		if (notificationManager == null)
	    			notificationManager = (NotificationManager)(AGApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE));

	    		// Same per-API channel choice as sendReminder, with "notify_0010" or
	    		// "my_channel_id0".
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	    			CHANNEL_ID = "my_channel_id0";
		    	    NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
		    	            "Self protection alarm",
		    	            NotificationManager.IMPORTANCE_HIGH);
			    	notificationManager.createNotificationChannel(channel);
	    		}
		    	        
		    	NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AGApplication.getAppContext(), CHANNEL_ID);
		    	          
		    	Intent intent= null;
				
				if (AGApplication.isAppRunning()) {
					intent = new Intent(AGApplication.getAppContext(), HotelInfoSelfProtectionActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					intent = new Intent(AGApplication.getAppContext(), HotelInfoStartPageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("wasSelfProtectionWarningArrived", true);
					intent.putExtras(bundle);
				}
		    	
		    	PendingIntent pendingIntent = PendingIntent.getActivity(AGApplication.getAppContext(),0, intent,
		    															PendingIntent.FLAG_UPDATE_CURRENT);
		
		        String alarmTitle = AGApplication.getAppContext().getResources().getString(R.string.take_medication);
		        String bodyText = (pillData.getParam2() == null) ? AGApplication.getAppContext().getResources().getString(R.string.pills_not_named) : pillData.getParam2(); 

		    	Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		      
		      	NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		    	bigTextStyle.bigText(bodyText);
		    	bigTextStyle.setBigContentTitle(alarmTitle);
		    	bigTextStyle.setSummaryText(AGApplication.getAppContext().getResources().getString(R.string.self_protection));
		    	
		    	notificationBuilder.setOngoing(true);
		    	notificationBuilder.setContentIntent(pendingIntent);
		    	notificationBuilder.setSmallIcon(R.drawable.pill_2_48);
				notificationBuilder.setContentTitle(alarmTitle);
		    	notificationBuilder.setContentText(AGApplication.getAppContext().getResources().getString(R.string.proximity_alarm_title_2));
		    	notificationBuilder.setPriority(Notification.PRIORITY_MAX);
		    	notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
				notificationBuilder.setStyle(bigTextStyle);
				notificationBuilder.setSound(alarmSound);
				notificationBuilder.setAutoCancel(true);
				
				// Tagged with the pill id, so pills due together each remain visible.
				int notId = 5469;
				Notification notification = notificationBuilder.build();
				notificationManager.notify(id, notId, notification);
				
				// Write to reminders history...
				SelfProtectionData data = new SelfProtectionData();

				Date now = new Date();
				String reminderTmpId1 = CommonUtils.randomString();

				data.setId(reminderTmpId1);
		    	data.setParam3(sdf.format(now));
		    	data.setParam5("reminder");
		    	data.setParam6("pills");
		    	data.setParam7(id);
		    	 
		    	database.insertOrUpdateSelfProtectionItem(data);

                database.insertOrUpdateEventNotification();
	    	} catch (Exception e) {
	    		AppLog.error(TAG, "Exception!!!", e);
	    	}
		}
    }
    
    /**
     * Raises the proximity alarm from stored contact rows. It returns early outside start:00 to
     * end:04 and reads four settings by stored index, defaulting to item1Det1Values[0],
     * item1Det2Values[0], item1Det3Values[0] and item1Det4Values[1]. It then scans only contacts
     * started after the later of item1's param3 and the last "proximity" history entry. Parse
     * errors in the settings propagate to onReceive's catch, which also skips the pruning at the
     * end.
     */
    private static void checkProximityAlarm(SelfProtectionData data1) {
    	String self_protection_intervalStart = String.valueOf(HotelInfoSelfProtectionActivity.item3Det1Values[0]);
		String self_protection_intervalEnd = String.valueOf(HotelInfoSelfProtectionActivity.item3Det2Values[2]);

		SelfProtectionData data3_det1 = database.getSelfProtectionData("item3_det1");
		SelfProtectionData data3_det2 = database.getSelfProtectionData("item3_det2");

		if (data3_det1 != null)
			self_protection_intervalStart = String.valueOf(HotelInfoSelfProtectionActivity.item3Det1Values[Integer.parseInt(data3_det1.getParam1())]);

		if (data3_det2 != null)
			self_protection_intervalEnd = String.valueOf(HotelInfoSelfProtectionActivity.item3Det2Values[Integer.parseInt(data3_det2.getParam1())]);

		int startInterval = Integer.parseInt(self_protection_intervalStart);
    	int endInterval = Integer.parseInt(self_protection_intervalEnd);
    	
    	Date now1 = new Date();
    	Calendar cal = GregorianCalendar.getInstance();
    	cal.setTime(now1);
    	int hour = cal.get(Calendar.HOUR_OF_DAY);
    	int minute = cal.get(Calendar.MINUTE);
    	
    	// Same window as onReceive: with start 8 and end 20, checks run from 08:00 through 20:04.
    	if ((hour == endInterval && minute > 4) || (hour > endInterval) || (hour < startInterval))
    		return;
    	
    	int duration1 = HotelInfoSelfProtectionActivity.item1Det1Values[0];
    	int time2 = HotelInfoSelfProtectionActivity.item1Det2Values[0];
    	int distance3 = HotelInfoSelfProtectionActivity.item1Det3Values[0];
    	int interval4 = HotelInfoSelfProtectionActivity.item1Det4Values[1];
    	
    	SelfProtectionData data1_det1 = database.getSelfProtectionData("item1_det1");
    	SelfProtectionData data1_det2 = database.getSelfProtectionData("item1_det2");
    	SelfProtectionData data1_det3 = database.getSelfProtectionData("item1_det3");
    	SelfProtectionData data1_det4 = database.getSelfProtectionData("item1_det4");
    	
    	if (data1_det1 != null)
    		duration1 = HotelInfoSelfProtectionActivity.item1Det1Values[Integer.parseInt(data1_det1.getParam1())];
    	
    	if (data1_det2 != null)
    		time2 = HotelInfoSelfProtectionActivity.item1Det2Values[Integer.parseInt(data1_det2.getParam1())];
    	
    	if (data1_det3 != null)
    		distance3 = HotelInfoSelfProtectionActivity.item1Det3Values[Integer.parseInt(data1_det3.getParam1())];
    	
    	if (data1_det4 != null)
    		interval4 = HotelInfoSelfProtectionActivity.item1Det4Values[Integer.parseInt(data1_det4.getParam1())];
    	
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");		    	 
    	String prevDateStr = (data1 != null) ? data1.getParam3() : null;
    	 
    	Date prevDate1 = null;	    	
    	Date prevDate2 = null;
    	
    	try {
    		if (prevDateStr != null)
    			prevDate1 = sdf.parse(prevDateStr);
    	} catch (Exception e) {				    	
    	}
  	     
    	data1 = database.getLastReminder("proximity");							    		
    	prevDateStr = (data1 != null) ? data1.getParam3() : null;
    	 
    	try {
    		if (prevDateStr != null)
    			prevDate2 = sdf.parse(prevDateStr);
    	} catch (Exception e) {				    	
    	}

    	Date startDate = latestDate(prevDate1, prevDate2);
    	boolean showProximityAlarm = false;
    	
    	// The spacing test uses only the history entry, while the contact cutoff above also
    	// considers item1's param3. With interval4 at 30, an entry 25 minutes old is suppressed
    	// (25 < 26), and one 26 minutes old lets the scan run.
    	if ((prevDate2 == null) || (elapsedTime(prevDate2, new Date(), TimeUnit.MINUTES) >= (interval4 - 4))) {		    	   
	    	List<SelfProtectionData> encounterList = database.getContactsStartedAfterDate(startDate);
	    	int count1 = 0;
	    	
	    	for (SelfProtectionData encounterData: encounterList) {
	    		try {
	    			int avgRSSI = -1;
	    			
	    			try {
	    				// param6 is read as an averaged RSSI; a row where it does not parse is
	    				// logged and skipped.
	    				avgRSSI = Integer.parseInt(encounterData.getParam6());
	    			} catch (Exception e) {
	    				AppLog.error(TAG, "Exception!!!", e);
	    				continue;
	    			}
	    			
	    			int txPower = -69; // calibrate
	    			// A log-distance estimate with path-loss exponent 2, d = 10^((txPower −
	    			// rssi)/20), compared with distance3. An RSSI of −69 gives 1, −79 gives about
	    			// 3.16 and −89 gives 10.
	    			double distance = Math.pow(10, (double)(txPower - avgRSSI) /  (10 * 2.0));

	        		if (distance <= distance3) {
	    				// diffTime is (param4 − 1) × 80 and is compared with settings multiplied
	    				// by 60. With duration1 at 15 and time2 at 5, param4 13 gives 960 ≥ 900
	    				// and alarms at once. Param4 5 gives 320, which is counted because 320 ≥
	    				// 300, and a second such contact alarms; param4 4 gives 240 and is not
	    				// counted.
	    				int diffTime = (Integer.parseInt(encounterData.getParam4()) - 1) * 80;
	        			
	    				// a contact lasting at least duration1 raises the alarm at once, shorter ones must be repeated
	        			if (diffTime < (duration1 * 60)) {
	        				if (diffTime >= (time2 * 60))
	        					count1++;
	        				
	        				if (count1 < 2)
	        					continue;
	        			}

	        			showProximityAlarm = true;
	        			// The first qualifying contact ends the scan, and one notification covers
	        			// all contacts.
	        			break;
	        		}
	    		} catch (Exception e) {
	    			AppLog.error(TAG, "Exception!!!", e);
	    		}
	    	}
    	}
    	
    	// Follows the channel, intent and history pattern of sendReminder, with id 5467 and
    	// history param6 "proximity", the key getLastReminder is queried with above.
    	if (showProximityAlarm) {
	    	try {	    		
	    		String CHANNEL_ID = "notify_001";	    		
	    		
	    		if (notificationManager == null)
	    			notificationManager = (NotificationManager)(AGApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE));

	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	    			CHANNEL_ID = "my_channel_id";
		    	    NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
		    	            "Self protection alarm",
		    	            NotificationManager.IMPORTANCE_HIGH);
			    	notificationManager.createNotificationChannel(channel);
	    		}
		    	        
		    	NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AGApplication.getAppContext(), CHANNEL_ID);
		    	          
		    	Intent intent= null;
				
				if (AGApplication.isAppRunning()) {
					intent = new Intent(AGApplication.getAppContext(), HotelInfoSelfProtectionActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					intent = new Intent(AGApplication.getAppContext(), HotelInfoStartPageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("wasSelfProtectionWarningArrived", true);
					intent.putExtras(bundle);
				}
		    	
		    	PendingIntent pendingIntent = PendingIntent.getActivity(AGApplication.getAppContext(),0, intent,
		    															PendingIntent.FLAG_UPDATE_CURRENT);
		
		        String alarmTitle = AGApplication.getAppContext().getResources().getString(R.string.proximity_alarm_title);
		        String bodyText = AGApplication.getAppContext().getResources().getString(R.string.proximity_alarm_text); 

		    	Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    	
		    	NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		    	bigTextStyle.bigText(bodyText);
		    	bigTextStyle.setBigContentTitle(alarmTitle);
		    	bigTextStyle.setSummaryText(AGApplication.getAppContext().getResources().getString(R.string.self_protection));
		    	
		    	notificationBuilder.setOngoing(true);
		    	notificationBuilder.setContentIntent(pendingIntent);
		    	notificationBuilder.setSmallIcon(R.drawable.group_48);
				notificationBuilder.setContentTitle(alarmTitle);
		    	notificationBuilder.setContentText(AGApplication.getAppContext().getResources().getString(R.string.proximity_alarm_title_2));
		    	notificationBuilder.setPriority(Notification.PRIORITY_MAX);
		    	notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
				notificationBuilder.setStyle(bigTextStyle);
				notificationBuilder.setSound(alarmSound);
				notificationBuilder.setAutoCancel(true);
				
				int notId = 5467;
				Notification notification = notificationBuilder.build();
				notificationManager.notify(notId, notification);
				
				// Write to reminders history...
				SelfProtectionData data = new SelfProtectionData();

				Date now = new Date();
				String reminderTmpId = CommonUtils.randomString();

				data.setId(reminderTmpId);
		    	data.setParam3(sdf.format(now));		
		    	data.setParam5("reminder");
		    	data.setParam6("proximity");
		    	 
		    	database.insertOrUpdateSelfProtectionItem(data);

                database.insertOrUpdateEventNotification();
	    	} catch (Exception e) {
	    		AppLog.error(TAG, "Exception!!!", e);
	    	}
    	}
    	
    	// Passes 1.2 times interval4, truncated (60 gives 72, 25 gives 30). It runs whether or not
    	// an alarm was shown, but not after the early window return.
    	database.deleteOldContacts((int)(interval4 * 1.2f));
    }
    
    /**
     * Decides from stored locations whether the device moved faster than 1000 m per hour. Rows, in
     * the order getLocations returns them, are grouped, and each group's averaged coordinates
     * become one Location paired with the minutes it spans. Any consecutive pair of groups whose
     * distance divided by the mean of their two spans exceeds 1000/60 m per minute returns true.
     * Fewer than two complete groups give false, and trailing rows that do not complete a group
     * are ignored.
     */
    private static boolean isMovingTooFast() {
    	SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	
    	// Each row's id is parsed as a "yyyy-MM-dd HH:mm:ss" timestamp, and param1/param2 as
    	// latitude and longitude.
    	List<SelfProtectionData> locationList = database.getLocations();
    	List<Location> listOfLocation = new ArrayList<Location>();
    	List<Long> listOfTimeDiffs = new ArrayList<Long>();
    	
    	int count = 0;
    	double sumLatitude = 0;
    	double sumLongitude = 0;
    	Date prevDate = null;
    	long sumDiff = 0;
    	
    	// Grouping...
    	for (SelfProtectionData locationData: locationList) {
    		count++;
    		
    		// sumDiff resets at the first row of each group, and that row's gap to the previous
    		// group's last row is still added. So a group's span runs from the previous group's
    		// last row to its own last row.
    		if (count == 1)
    			sumDiff = 0;
    		
    		try {
    			String dateStr = locationData.getId();
	    		Date currentDate = null;
	    		
	    		try {
	    			if (dateStr != null)
	    				currentDate = dateFormatter.parse(dateStr);
	    		} catch (Exception e) {
	    		}
	    		
	    		// A row without a parsable time, or the first timed row, uses a gap of 2 minutes,
	    		// which keeps the 10-sample rule.
	    		long diff = 2;
	    		
	    		if (currentDate != null) {
	    			if (prevDate != null) {
	    				diff = elapsedTime(prevDate, currentDate, TimeUnit.MINUTES);
	    				sumDiff += diff;	    				
	    			}

	    			prevDate = currentDate;
	    		}
	    		
	    		double currentLatitude = Double.parseDouble(locationData.getParam1());
	    		double currentLongitude = Double.parseDouble(locationData.getParam2());
	    				    		
	    		sumLatitude += currentLatitude;
	    		sumLongitude += currentLongitude;
	    		
	    		// The group size depends only on the current row's gap: over 4 minutes closes the
	    		// group at 4 rows, over 8 at 2, otherwise at 10. Rows 1 minute apart close every
	    		// tenth row, while a 9-minute gap at the third row closes the group there.
	    		int minMeasurements = 10; // number of measurements...
	    		
	    		// Situation 1
	    		if (diff > 4) // if too much time elapsed, lower the number of samples...
	    			minMeasurements = 4;
	    		
	    		// Situation 2
	    		if (diff > 8) // if really too much time elapsed, be more tolerant on very old data...
	    			minMeasurements = 2;
	    		
	    		if (count < minMeasurements)
	    			continue;	    		
	    		
	    		double averageLatitude = sumLatitude / (double)count;
	    		double averageLongitude = sumLongitude / (double)count;
	    		
	    		Location location1 = new Location(LocationManager.GPS_PROVIDER);
	    		location1.setLatitude(averageLatitude);
	    		location1.setLongitude(averageLongitude);

	    		listOfLocation.add(location1);
	    		listOfTimeDiffs.add(sumDiff); // time in minutes!	    		
	    		
	    		// start the next group
	    		count = 0;
	    		sumLatitude = 0;
	    		sumLongitude = 0;
    		} catch (Exception e) {
    			AppLog.error(TAG, "Exception!!!", e);
    		}
    	}
    	
    	if (listOfLocation.size() < 2)
    		return false;
    	
    	for (int i = 0; i < (listOfLocation.size() - 1); i++) {
    		try {
    			Location location1 = listOfLocation.get(i);
	    		Location location2 = listOfLocation.get(i + 1);
	    		
	    		double distance = location1.distanceTo(location2);
	    		// The time for a pair is the mean of the two groups' spans. Groups 200 m apart
	    		// with spans of 10 and 10 minutes give 20 m per minute, above about 16.67, so
	    		// true; 100 m gives 10 and does not. Two zero spans make the division yield
	    		// Infinity for any nonzero distance, which counts as too fast.
	    		double timeSpanMin = (double)listOfTimeDiffs.get(i) + (double)listOfTimeDiffs.get(i + 1);
	    		double averageTime = timeSpanMin / 2.0; // time in minutes!
	    		double averageSpeed = distance / averageTime; // metres per minute

	    		if (averageSpeed > 1000.0 / 60.0)
	    			return true;
    		} catch (Exception e) {
    			AppLog.error(TAG, "Exception!!!", e);
    		}
    	}
		
		return false;
    }
}
