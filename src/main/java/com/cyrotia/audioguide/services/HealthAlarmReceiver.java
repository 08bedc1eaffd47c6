/*
 * Handles each broadcast as one self-protection pass, ignoring deliveries within 20 seconds of the
 * last handled one. A pass first notifies pills scheduled within 90 seconds of now. Then, only
 * inside a configured hour range, it shows up to five interval reminders, one of them gated on
 * movement derived from stored locations. Inside that range, with Bluetooth on and the proximity
 * switch set, alternate passes start and stop a BLE scan, and each stop checks logged contacts for
 * an alarm. Each notification is also stored as a reminder row that later passes read to space out
 * repeats.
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
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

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
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Every field is static, so the throttle time, database handle and scan state carry over between
 * deliveries for as long as the process lives.
 */
public class HealthAlarmReceiver extends BroadcastReceiver {

	private static String logTag = HealthAlarmReceiver.class.getSimpleName();

	/**
	 * Fetched in onReceive before any helper runs; every helper below dereferences it without a
	 * null check, so they must only be called after onReceive has set it.
	 */
	private static PushHistoryDB historyDb;

	// Uptime in milliseconds of the last handled onReceive() call.
	private static long lastReceiveUptime = 0;
	
	/**
	 * True from a startScan until the next stopScan; onReceive flips it on each qualifying pass,
	 * so it decides whether the current pass starts a scan or ends one and evaluates contacts.
	 */
	private static boolean monitoringActive = false;

	/**
	 * Looked up lazily by whichever notification helper runs first, then reused.
	 */
	private static NotificationManager notificationManager;
	
	public static boolean enabled = false;

	/**
	 * Created when the proximity switch is on. It is set back to null, after any running scan is
	 * stopped, whenever a pass falls outside the hour range, finds Bluetooth off or finds the
	 * switch off, so a later pass starts with a new scanner.
	 */
	private static BleScanner bluetoothMonitor;

	/**
	 * Subtracts the millisecond timestamps and converts with TimeUnit, which truncates: 179999 ms
	 * gives 2 minutes, and an end before the start gives a negative value.
	 */
	private static long elapsedTime(Date pStartDate, Date pEndDate, TimeUnit pTargetTimeUnit) {
		return pTargetTimeUnit.convert(pEndDate.getTime() - pStartDate.getTime(), TimeUnit.MILLISECONDS);
	}

	/**
	 * Returns the later of two times: the checkbox row's own param3, and the param3 of the last
	 * reminder logged under the item id rebuilt from the checkbox id, e.g. "checkbox2_3" splits to
	 * count 3 and looks up "checkbox2_3". Both strings have minute precision. A bad first string
	 * is ignored silently; any failure in the second lookup (no underscore, non-numeric count, bad
	 * date) is logged and leaves only the first time. Null when neither exists, which callers
	 * treat as never reminded.
	 */
	private static Date getLastReminderTime(SelfProtectionData pCheckbox) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String lastReminderTimeS1 = pCheckbox.getParam3();
		Date lastReminderTimeDate1 = null;
		if (lastReminderTimeS1 != null) {
				try {
				lastReminderTimeDate1 = sdf.parse(lastReminderTimeS1);
			} catch (Exception e) {
			}
		}
		Date lastReminderTimeDate2 = null;
		try {
			String[] idParts = pCheckbox.getId().split("_");
			int count = Integer.parseInt(idParts[1]);
			// Reminders are stored under the checkbox id rebuilt from its number
			String itemId = "checkbox2_" + count;
			SelfProtectionData reminder = historyDb.getLastReminder(itemId);
			String lastReminderTimeS2 = reminder != null ? reminder.getParam3() : null;
			if (lastReminderTimeS2 != null) {
				lastReminderTimeDate2 = sdf.parse(lastReminderTimeS2);
			}
		} catch (Exception e) {
			AppLog.error(logTag, "Exception!!!", e);
		}
		// Return latest of two dates
		return latestDate(lastReminderTimeDate1, lastReminderTimeDate2);
	}

	/**
	 * Null-tolerant maximum: null only when both are null, and equal times return the second
	 * argument.
	 */
	private static Date latestDate(Date lastReminderTimeDate1, Date lastReminderTimeDate2) {
		if (lastReminderTimeDate1 == null)
			return lastReminderTimeDate2;
		else if (lastReminderTimeDate2 == null)
			return lastReminderTimeDate1;
		else if (lastReminderTimeDate1.after(lastReminderTimeDate2)) {
			return lastReminderTimeDate1;
		} else {
			return lastReminderTimeDate2;
		}
	}
	
	/**
	 * Posts reminder number nbr (1 to 5) under fixed id 5468, so a newer reminder replaces a
	 * visible one. It then stores a reminder row whose param6 is itemId, the same string
	 * getLastReminderTime passes to getLastReminder. Any exception, including nbr outside 1 to 5,
	 * is logged and skips both the notification and the row, leaving the stored last-reminder time
	 * unchanged.
	 */
	private static void showReminder(String itemId, int nbr) {
		try {
			// Index nbr - 1 selects the text: slots 0 to 3 are fixed resource strings, and slot 4
			// stays empty unless a custom text is stored.
			String texts[] = { 
					AGApplication.getAppContext().getResources().getString(R.string.reminder_text_1),
					AGApplication.getAppContext().getResources().getString(R.string.reminder_text_2),
					AGApplication.getAppContext().getResources().getString(R.string.reminder_text_3),
					AGApplication.getAppContext().getResources().getString(R.string.reminder_text_4),
					""
					};
				
			// Fills slot 4 from the stored custom text; onReceive only passes nbr 5 when that text
			// is non-blank.
			SelfProtectionData customText = historyDb.getSelfProtectionData("item2_det5_text");
			if (customText != null && customText.getParam1() != null) {
				texts[4] = customText.getParam1();
			}
			
			String channelId = "notify_002";
			if (notificationManager == null) {
				notificationManager = (NotificationManager) AGApplication.getAppContext()
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}
	
			// From Android O on, notifications need a channel; creating a channel whose id already
			// exists keeps its user-changed settings, so this can run on every call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				channelId = "my_channel_id_2";
				CharSequence channelName = "Self protection alarm";
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);				
				notificationManager.createNotificationChannel(mChannel);	
			}
	
		      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
			          AGApplication.getAppContext(),
			          channelId);
			 	
				Intent intent;
				// With the app running, a tap returns to the self-protection screen and clears
				// activities above it; otherwise it opens the start page with an extra saying a
				// warning arrived.
				if (AGApplication.isAppRunning() == true) { 
					intent = new Intent(AGApplication.getAppContext(), HotelInfoSelfProtectionActivity.class);		
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
				} else {
					intent = new Intent(AGApplication.getAppContext(), HotelInfoStartPageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("wasSelfProtectionWarningArrived", true);
					intent.putExtras(bundle);
				}
		      
					            // Request code 0 with FLAG_UPDATE_CURRENT: PendingIntents match on
					            // the intent's target, not its extras, so all three notification
					            // kinds share one PendingIntent per target activity and the newest
					            // extras replace older ones.
					            PendingIntent pIntent = PendingIntent.getActivity(
					                    AGApplication.getAppContext(),
					                    0,
					                    intent,
					                    PendingIntent.FLAG_UPDATE_CURRENT);
	
					
					String contentText = texts[nbr - 1];
					
					Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					
				            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
				            bigTextStyle.bigText(contentText);
				            bigTextStyle.setBigContentTitle("Reminder");
				            bigTextStyle.setSummaryText(AGApplication.getAppContext().getResources().getString(R.string.self_protection));
	
				            // Ongoing keeps the notification from being swiped away, while
				            // auto-cancel still removes it when tapped.
				            mBuilder.setOngoing(true);
				            mBuilder.setContentIntent(pIntent);
				            mBuilder.setSmallIcon(R.drawable.check_mark_48);
				            mBuilder.setContentTitle((CharSequence) "Reminder");
				            mBuilder.setContentText(AGApplication.getAppContext().getResources().getString(R.string.proximity_alarm_title_2));
				            // PRIORITY_MAX only matters before Android O; from O the channel
				            // importance applies.
				            mBuilder.setPriority(Notification.PRIORITY_MAX);
				            mBuilder.setCategory("service");
				            mBuilder.setStyle(bigTextStyle);
				            mBuilder.setSound(defaultSoundUri);
				            mBuilder.setAutoCancel(true);
	
				            notificationManager.notify(5468, mBuilder.build());
	
							// Rows from showReminder, notifyPillReminders and checkProximityAlarm
							// share the "reminder" tag in param5 and differ in param6: the item id
							// here, "pills", or "proximity".
							SelfProtectionData reminder = new SelfProtectionData();
							Date now = new Date();
							reminder.setId(CommonUtils.randomString());
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							reminder.setParam3(sdf.format(now));
							reminder.setParam5("reminder");
							reminder.setParam6(itemId);
							historyDb.insertOrUpdateSelfProtectionItem(reminder);
							historyDb.insertOrUpdateEventNotification();
	
		} catch (Exception e) {
			AppLog.error(logTag, "Exception!!!", e);
		}

	}

	/**
	 * Posts one notification per pill id, each in its own try block so a failing id does not stop
	 * the rest. All share id 5469 but carry the pill id as tag. Each success stores a reminder row
	 * with param6 "pills" and param7 set to the pill id, the same id onReceive passes to
	 * wasStoredPillReminderJustNow.
	 */
	private static void notifyPillReminders(Set<String> pPillIds) {
		SimpleDateFormat sdfReminder = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMAN);
		for (String pillId : pPillIds) {
			try {
				// A missing row leaves pillEntry null; the exception at getParam2 is caught below,
				// and that pill gets neither notification nor row.
				SelfProtectionData pillEntry = historyDb.getSelfProtectionData(pillId);
				
				String channelId = "notify_0010";
				if (notificationManager == null) {
					notificationManager = (NotificationManager) AGApplication.getAppContext()
							.getSystemService(Context.NOTIFICATION_SERVICE);
				}
		
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					channelId = "my_channel_id0";
					CharSequence channelName = "Self protection alarm";
					int importance = NotificationManager.IMPORTANCE_HIGH;
					NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);				
					notificationManager.createNotificationChannel(mChannel);	
				}
		
			      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				          AGApplication.getAppContext(),
				          channelId);
				 	
					Intent intent;
					if (AGApplication.isAppRunning() == true) { 
						intent = new Intent(AGApplication.getAppContext(), HotelInfoSelfProtectionActivity.class);		
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
					} else {
						intent = new Intent(AGApplication.getAppContext(), HotelInfoStartPageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("wasSelfProtectionWarningArrived", true);
						intent.putExtras(bundle);
					}
		      
								            PendingIntent pIntent = PendingIntent.getActivity(
										                    AGApplication.getAppContext(),
										                    0,
										                    intent,
										                    PendingIntent.FLAG_UPDATE_CURRENT);
		
						
						String title = AGApplication.getAppContext().getResources().getString(R.string.take_medication);
						// param2 holds the label shown; without one a generic resource text is
						// used.
						String text  = pillEntry.getParam2() == null
								? AGApplication.getAppContext().getResources().getString(R.string.pills_not_named)
								: pillEntry.getParam2();
						
						Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						
				            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
				            bigTextStyle.bigText(text);
				            bigTextStyle.setBigContentTitle(title);
				            bigTextStyle.setSummaryText(AGApplication.getAppContext().getResources().getString(R.string.self_protection));
		
				            mBuilder.setOngoing(true);
				            mBuilder.setContentIntent(pIntent);
				            mBuilder.setSmallIcon(R.drawable.pill_2_48);
				            mBuilder.setContentTitle((CharSequence) title);
				            mBuilder.setContentText(AGApplication.getAppContext().getResources().getString(R.string.proximity_alarm_title_2));
				            mBuilder.setPriority(Notification.PRIORITY_MAX);
				            mBuilder.setCategory("service");
				            mBuilder.setStyle(bigTextStyle);
				            mBuilder.setSound(defaultSoundUri);
				            mBuilder.setAutoCancel(true);
		
				            // Tagged with the pill id, so pills due in the same delivery each
				            // remain visible.
				            notificationManager.notify(pillId, 5469, mBuilder.build());
		
							SelfProtectionData reminder = new SelfProtectionData();
							Date now = new Date();
							reminder.setId(CommonUtils.randomString());
							reminder.setParam3(sdfReminder.format(now));
							reminder.setParam5("reminder");
							reminder.setParam6("pills");
							reminder.setParam7(pillId);
							historyDb.insertOrUpdateSelfProtectionItem(reminder);
							historyDb.insertOrUpdateEventNotification();
		
			} catch (Exception e) {
				AppLog.error(logTag, "Exception!!!", e);
			}
		}

	}

	/**
	 * Decides whether stored locations show movement faster than 1 km/h. Records, in the order
	 * getLocations returns them (id = timestamp with seconds, param1/param2 = latitude/longitude),
	 * are grouped, and each group is averaged into one point with the total minutes between each
	 * of its records and the one before. A group closes when its count reaches a size picked from
	 * the latest gap: over 8 minutes gives 2, over 4 gives 4, otherwise 10. Trailing records that
	 * do not fill a group are dropped.
	 */
	private static boolean isMovingFast() {
	   	final int REQIRED_LOCS_PER_GROUP = 10;
	   	final int REQIRED_LOCS_PER_GROUP_2 = 4;
	   	final int REQIRED_LOCS_PER_GROUP_3 = 2;
	   	
	   	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<SelfProtectionData> locations = historyDb.getLocations();
		int requiredLocationsPerGroup = REQIRED_LOCS_PER_GROUP;
		
		// Convert locations into list of averaged locations and time deltas
		int i = 0; 
		double sumLat = 0;
		double sumLong = 0;
		long deltaD = 0;
		List<Location> singleLocations = new ArrayList<Location>();
		List<Long> timeDeltas = new ArrayList<Long>();
		Date deltaTime1 = null;
		Date deltaTime2;
		for (SelfProtectionData location : locations) {
			i ++;
			if (i == 1) {
				// Resetting at a group's first record still lets that record add its gap from the
				// previous group's last record.
				deltaD = 0;
			}
			// Gap used for sizing when there is no earlier or parseable time; such a record adds
			// nothing to the minute total.
			long deltaM = 2;
			try {
				Date date = null;
				String dateS = location.getId();
				if (dateS != null) {
					try {
						date = sdf.parse(dateS);
					} catch (Exception e) {
					}
				}
				if (date != null) {
					if (deltaTime1 != null) {
						deltaTime2 = date;
						deltaM = elapsedTime(deltaTime1, deltaTime2, TimeUnit.MINUTES);
						deltaD = deltaD + deltaM; // Add time delta in minutes
					}
					deltaTime1 = date;
				}
				double lat = Double.parseDouble(location.getParam1());
				double longi = Double.parseDouble(location.getParam2());
				sumLat += lat;
				sumLong += longi;
				// Size is re-evaluated per record, so one long gap can close a group early: three
				// records a minute apart, then a fourth 6 minutes later, sets the size to 4 and
				// closes the group at i = 4.
				if (deltaM > 8) {
					requiredLocationsPerGroup = REQIRED_LOCS_PER_GROUP_3;
				} else if (deltaM > 4) {
					requiredLocationsPerGroup = REQIRED_LOCS_PER_GROUP_2;
				} else {
					requiredLocationsPerGroup = REQIRED_LOCS_PER_GROUP;
				}
				if (i < requiredLocationsPerGroup) {
					continue;
				}
			} catch (Exception e) {
				AppLog.error(logTag, "Exception!!!", e);
				continue;
			}
		    // i equals the group's record count here, so these are plain means of the coordinates.
		    sumLat = sumLat / i;
		    sumLong = sumLong / i;
			try{
	        // The provider name only labels the synthetic point; distanceTo uses just its
	        // coordinates.
	        Location resultLocation = new Location(LocationManager.GPS_PROVIDER);
	        resultLocation.setLatitude(sumLat);
	        resultLocation.setLongitude(sumLong);
	        singleLocations.add(resultLocation);
	        timeDeltas.add(deltaD);
		
		    i = 0;
		    sumLat = 0;
		    sumLong = 0;
			} catch (Exception e) {
				AppLog.error(logTag, "Exception!!!", e);
			}
		}
		
		// At least two averaged points are needed to compute a speed.
		if (singleLocations.size() < 2)
			return false;
		
		for (int j = 0; j < singleLocations.size() - 1; j ++) {
			try{
				Location singleLocation1 = singleLocations.get(j);
				Location singleLocation2 = singleLocations.get(j + 1);
				double distance = singleLocation1.distanceTo(singleLocation2); // Meters
			    // Elapsed time is the mean of the two groups' minute totals. Example: points 500 m
			    // apart with totals 10 and 20 give 500 / 15 ≈ 33 m/min, above the 16.67 m/min
			    // threshold, so true. A zero total with positive distance divides to infinity and
			    // also counts as moving.
			    long deltaTime = timeDeltas.get(j) + timeDeltas.get(j + 1);
			    double distancePerTime = distance / (deltaTime / 2.0); // deltatime in minutes, distance in meters
			    double dThresHoldKPH = 1d;   			// 1 km/h
			    double dThresHoldMPM = dThresHoldKPH * 1000f / 60f; // Speed in meters per minute
			    if (distancePerTime > dThresHoldMPM) {
			    	return true;
			    }
			} catch (Exception e) {
				AppLog.error(logTag, "Exception!!!", e);
			}
		}
		return false;
	}

	/**
	 * Evaluates BLE contacts started after the later of the last encounter time (the switch row's
	 * param3) and the last proximity reminder, but only once at least minutes4 minutes have passed
	 * since that reminder. The four settings are stored as indexes into the activity's value
	 * tables, defaulting to indexes 0, 0, 0 and 1. It ends by calling deleteOldContacts with
	 * minutes4 × 1.2 truncated to int, e.g. 30 gives 36, whether or not an alarm fired.
	 */
	private static void checkProximityAlarm(SelfProtectionData prSwitch1) {
		boolean fireAlarm = false;
		int days1 = HotelInfoSelfProtectionActivity.item1Det1Values[0];
		int hours2 = HotelInfoSelfProtectionActivity.item1Det2Values[0];
		int dbm3 = HotelInfoSelfProtectionActivity.item1Det3Values[0];
		int minutes4 = HotelInfoSelfProtectionActivity.item1Det4Values[1];
		
		SelfProtectionData det1qds = historyDb.getSelfProtectionData("item1_det1");
		SelfProtectionData det2qds = historyDb.getSelfProtectionData("item1_det2");
		SelfProtectionData det3qds = historyDb.getSelfProtectionData("item1_det3");
		SelfProtectionData det4qds = historyDb.getSelfProtectionData("item1_det4");
		// A stored row's param1 is an index into the table, not the value itself.
		days1 = det1qds != null 
				? HotelInfoSelfProtectionActivity.item1Det1Values[Integer.parseInt(det1qds.getParam1())] 
				: days1;
		hours2 = det2qds != null 
				? HotelInfoSelfProtectionActivity.item1Det2Values[Integer.parseInt(det2qds.getParam1())] 
				: hours2;
		dbm3 = det3qds != null 
				? HotelInfoSelfProtectionActivity.item1Det3Values[Integer.parseInt(det3qds.getParam1())] 
				: dbm3;
		minutes4 = det4qds != null 
				? HotelInfoSelfProtectionActivity.item1Det4Values[Integer.parseInt(det4qds.getParam1())] 
				: minutes4;
		
		// Does last bluetooth ecounter lay in frame?
		SimpleDateFormat sdfReminder = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String lastEncounterTimeS = prSwitch1 != null ? prSwitch1.getParam3() : null;
		Date lastEncounterTime = null;
		if (lastEncounterTimeS != null) {
			try {
			lastEncounterTime = sdfReminder.parse(lastEncounterTimeS);
			} catch (Exception e) {
			}
		}
	
		SelfProtectionData reminder1 = historyDb.getLastReminder("proximity");
		String lastReminderTimeS = reminder1 != null ? reminder1.getParam3() : null;
		Date lastReminderTime = null;
		if (lastReminderTimeS != null) {
			try{
			lastReminderTime = sdfReminder.parse(lastReminderTimeS);
			} catch (Exception e) {
			}
		}
		
		Date reportTime = latestDate(lastEncounterTime, lastReminderTime);
		// No previous proximity reminder means no wait; otherwise the elapsed whole minutes must
		// reach minutes4.
		boolean timeDiffValid = lastReminderTime == null || elapsedTime(lastReminderTime, new Date(), TimeUnit.MINUTES) >= minutes4;
		if (timeDiffValid) {
			List<SelfProtectionData> contacts = historyDb.getContactsStartedAfterDate(reportTime);
			int happenings = 0;
			for (SelfProtectionData contact : contacts) {
				try {
					// param6 is read as a signal strength in dBm and param4 as an integer; a
					// non-numeric value is logged, and only that contact is skipped.
					int dbm = Integer.parseInt(contact.getParam6());
					// Estimate distance in meters from the signal strength
					double m = -69;
					// Log-distance estimate with -69 dBm at one meter and exponent 2: -89 dBm
					// gives (-69 + 89) / 20 = 1, so 10 meters, and -69 dBm gives 1 meter. Only
					// contacts within dbm3 meters count.
					double d = (m - dbm) / 20d;
					double meters = Math.pow(10d, d);
					if (meters <= dbm3) {
						int days = Integer.parseInt(contact.getParam4());
						// Each unit of param4 beyond the first counts as 120 seconds, so 6 gives
						// 600. days1 and hours2 are multiplied by 60 to compare in seconds: with
						// days1 = 10 that contact alone fires, and with hours2 = 5 two contacts of
						// at least 300 seconds fire.
						int seconds = (days - 1) * 120;
						// One long contact fires at once, shorter ones only when repeated
						if (seconds >= days1 * 60) {
							fireAlarm = true;
							break;
						}
						if (seconds >= hours2 * 60) {
							happenings ++;
							if (happenings >= 2) {
								fireAlarm = true;
								break;
							}
						}
					}
				} catch (Exception e) {
					AppLog.error(logTag, "Exception!!!", e);
				}

			}
		
		}

		// Mirrors the reminder path with its own channel and id 5467, so it does not replace
		// reminders (5468) or tagged pill notifications.
		if (fireAlarm) {
		
		try {
			
			String channelId = "notify_001";
			if (notificationManager == null) {
				notificationManager = (NotificationManager) AGApplication.getAppContext()
						.getSystemService(Context.NOTIFICATION_SERVICE);
			}
	
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				channelId = "my_channel_id";
				CharSequence channelName = "Self protection alarm";
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);				
				notificationManager.createNotificationChannel(mChannel);	
			}
	
		      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
			          AGApplication.getAppContext(),
			          channelId);
			 	
				Intent intent;
				if (AGApplication.isAppRunning() == true) { 
					intent = new Intent(AGApplication.getAppContext(), HotelInfoSelfProtectionActivity.class);		
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
				} else {
					intent = new Intent(AGApplication.getAppContext(), HotelInfoStartPageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("wasSelfProtectionWarningArrived", true);
					intent.putExtras(bundle);
				}
		      
					            PendingIntent pIntent = PendingIntent.getActivity(
					                    AGApplication.getAppContext(),
					                    0,
					                    intent,
					                    PendingIntent.FLAG_UPDATE_CURRENT);
	
					
					String title = AGApplication.getAppContext().getResources().getString(R.string.proximity_alarm_title);
					String contentText = AGApplication.getAppContext().getResources().getString(R.string.proximity_alarm_text);
					
					Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					
				            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
				            bigTextStyle.bigText(contentText);
				            bigTextStyle.setBigContentTitle(title);
				            bigTextStyle.setSummaryText(AGApplication.getAppContext().getResources().getString(R.string.self_protection));
	
				            mBuilder.setOngoing(true);
				            mBuilder.setContentIntent(pIntent);
				            mBuilder.setSmallIcon(R.drawable.group_48);
				            mBuilder.setContentTitle((CharSequence) title);
				            mBuilder.setContentText(AGApplication.getAppContext().getResources().getString(R.string.proximity_alarm_title_2));
				            mBuilder.setPriority(Notification.PRIORITY_MAX);
				            mBuilder.setCategory("service");
				            mBuilder.setStyle(bigTextStyle);
				            mBuilder.setSound(defaultSoundUri);
				            mBuilder.setAutoCancel(true);
	
				            notificationManager.notify(5467, mBuilder.build());
	
							// Stored with param6 "proximity", the value this method passes to
							// getLastReminder when it starts.
							SelfProtectionData reminder = new SelfProtectionData();
							Date now = new Date();
							reminder.setId(CommonUtils.randomString());
							reminder.setParam3(sdfReminder.format(now));
							reminder.setParam5("reminder");
							reminder.setParam6("proximity");
							historyDb.insertOrUpdateSelfProtectionItem(reminder);
							historyDb.insertOrUpdateEventNotification();
	
		} catch (Exception e) {
			AppLog.error(logTag, "Exception!!!", e);
		}
	}
	
	// Delete old bluetooth data
	historyDb.deleteOldContacts((int) ((float) minutes4 * 1.2f));

}

	/**
	 * Order matters: the throttle comes first, the database handle is set before any helper runs,
	 * pill reminders run at any hour, and everything after the hour-range check is skipped outside
	 * that range.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Ignore deliveries that arrive within 20 seconds of the previous one.
		long nowUptime = android.os.SystemClock.elapsedRealtime();
		// The first delivery after process start always passes because lastReceiveUptime is 0.
		// elapsedRealtime keeps advancing in deep sleep.
		if (lastReceiveUptime > 0 && nowUptime < lastReceiveUptime + 20000) {
			return;
		}
		lastReceiveUptime = nowUptime;
		
		if (historyDb == null) {
			historyDb = PushHistoryDB.getInstance();
		}
		
		// Pill reminders: collect every active pill with a scheduled time
		// within 90 seconds of the current time.
		Calendar nowCal = new GregorianCalendar();
		int curYear = nowCal.get(Calendar.YEAR);
		int curMonth = nowCal.get(Calendar.MONTH);
		int curDay = nowCal.get(Calendar.DATE);
		long nowMillis = nowCal.getTimeInMillis();
		Set<String> pillsToRemind = new HashSet<String>();
		List<SelfProtectionData> pillItems = historyDb.getAllSelfProtectionItems("pillsetting");
		// A pill is skipped when param1 is null or "off"; param3 lists times such as
		// "08:00|20:00", each split at the colon into hour and minute on today's date at second 0.
		for (SelfProtectionData pill : pillItems) {
			if (pill.getParam1() == null || pill.getParam1().equals("off"))
				continue;
			String times = pill.getParam3();
			if (times == null || times.isEmpty())
				continue;
			for (String timeS : times.split("\\|")) {
				try {
					String[] hm = timeS.split(":");
					Calendar c = new GregorianCalendar(curYear, curMonth, curDay);
					c.set(Calendar.HOUR, Integer.parseInt(hm[0]));
					c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
					c.set(Calendar.SECOND, 0);
					// The window is symmetric: 08:00 matches from just after 07:58:30 to just
					// before 08:01:30, so with the 20-second throttle several passes can fall
					// inside it. wasStoredPillReminderJustNow is consulted to hold back repeats,
					// and the set collapses duplicate ids.
					long diff = Math.abs(c.getTimeInMillis() - nowMillis);
					if (diff < 90000) {
						// Avoid double-notifying if we already showed a reminder for this pill just recently
						if (!historyDb.wasStoredPillReminderJustNow(pill.getId())) {
							pillsToRemind.add(pill.getId());
						}
						// After the first matching time, that pill's other times are not checked.
						break;
					}
				} catch (Exception e) {
					AppLog.error(logTag, "Exception!!!", e);
				}
			}
		}
		// Runs for an empty set too, which posts nothing.
		notifyPillReminders(pillsToRemind);
		
		SelfProtectionData prSwitch = null;
		
		// Reminders
		
		int nightStart = HotelInfoSelfProtectionActivity.item3Det1Values[0];
		// Defaults use index 0 for the start and index 2 for the end; stored rows hold indexes.
		int nightEnd = HotelInfoSelfProtectionActivity.item3Det2Values[2];
		
		SelfProtectionData item3det11qds = historyDb.getSelfProtectionData("item3_det1");
		SelfProtectionData itemdet3det2qds = historyDb.getSelfProtectionData("item3_det2");
		nightStart = item3det11qds != null 
				? HotelInfoSelfProtectionActivity.item3Det1Values[Integer.parseInt(item3det11qds.getParam1())] 
				: nightStart;
	
		nightEnd = itemdet3det2qds != null 
				? HotelInfoSelfProtectionActivity.item3Det2Values[Integer.parseInt(itemdet3det2qds.getParam1())] 
				: nightEnd;
		
		// Reminders and monitoring only run while the current hour lies in the configured range
		Date date = new Date();
		Calendar c = GregorianCalendar.getInstance();
		c.setTime(date);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// Start is inclusive and end exclusive, in whole hours of HOUR_OF_DAY: with 6 and 22 the
		// pass continues from 06:00 through 21:59.
		boolean nightTime = (hour < nightEnd && hour >= nightStart);
		
		// Outside the range any running scan is stopped and the scanner dropped, so a later pass
		// inside the range starts a fresh scan cycle.
		if (!nightTime) {
			if (monitoringActive) {
				monitoringActive = false;
				if (bluetoothMonitor != null)
					bluetoothMonitor.stopScan();
			}
			bluetoothMonitor = null;
			return;
		}
		
		SelfProtectionData checkbox12qds = historyDb.getSelfProtectionData("checkbox2_1");
		// Each reminder block follows one pattern: the item row must be "on", and its interval,
		// from a stored index (default index 1), is compared with elapsed minutes since
		// getLastReminderTime. With interval 60 and the last reminder at 10:15, 11:14 gives 59 and
		// skips, while 11:15 fires.
		if (checkbox12qds != null && checkbox12qds.getParam1().equals("on")) {
			
			int reminder1_hours = HotelInfoSelfProtectionActivity.item2Det1Values[1];
			SelfProtectionData item2det1qds = historyDb.getSelfProtectionData("item2_det1");
			reminder1_hours = item2det1qds != null 
					? HotelInfoSelfProtectionActivity.item2Det1Values[Integer.parseInt(item2det1qds.getParam1())] 
					: reminder1_hours;
			
			Date lastReminderTime = getLastReminderTime(checkbox12qds);
			// With no last time the reminder fires at once.
			boolean timeDiffValid = !(lastReminderTime != null && elapsedTime(lastReminderTime, new Date(), TimeUnit.MINUTES) < reminder1_hours);
	
			if (timeDiffValid) {
				showReminder("checkbox2_1", 1);
			}
		}
		
		SelfProtectionData checkbox22qds = historyDb.getSelfProtectionData("checkbox2_2");
		if (checkbox22qds != null && checkbox22qds.getParam1().equals("on")) {
			
			int reminder2_hours = HotelInfoSelfProtectionActivity.item2Det2Values[1];
			SelfProtectionData item2det2qds = historyDb.getSelfProtectionData("item2_det2");	
			reminder2_hours = item2det2qds != null 
					? HotelInfoSelfProtectionActivity.item2Det2Values[Integer.parseInt(item2det2qds.getParam1())] 
					: reminder2_hours;
			
			Date lastReminderTime = getLastReminderTime(checkbox22qds);
			boolean timeDiffValid = !(lastReminderTime != null && elapsedTime(lastReminderTime, new Date(), TimeUnit.MINUTES) < reminder2_hours);
	
			if (timeDiffValid) {
					showReminder("checkbox2_2", 2);
				}
	
		}
	
		SelfProtectionData checkbox32qds = historyDb.getSelfProtectionData("checkbox2_3");
		if (checkbox32qds != null && checkbox32qds.getParam1().equals("on")) {
			
			int reminder3_hours = HotelInfoSelfProtectionActivity.item2Det3Values[1];
			SelfProtectionData item2det3qds = historyDb.getSelfProtectionData("item2_det3");
			reminder3_hours = item2det3qds != null 
					? HotelInfoSelfProtectionActivity.item2Det3Values[Integer.parseInt(item2det3qds.getParam1())] 
					: reminder3_hours;
			
			Date lastReminderTime = getLastReminderTime(checkbox32qds);
			boolean timeDiffValid = !(lastReminderTime != null && elapsedTime(lastReminderTime, new Date(), TimeUnit.MINUTES) < reminder3_hours);
	
			if (timeDiffValid) {
					showReminder("checkbox2_3", 3);
				}
	
		}
	
		SelfProtectionData checkbox42qds = historyDb.getSelfProtectionData("checkbox2_4");
	
			// Unlike the other blocks, the interval is read and deleteOldLocations runs even when
			// the checkbox is off, so location pruning happens on every pass inside the range.
			int reminder4_hours = HotelInfoSelfProtectionActivity.item2Det4Values[1];
			SelfProtectionData item2det4qds = historyDb.getSelfProtectionData("item2_det4");
			reminder4_hours = item2det4qds != null 
					? HotelInfoSelfProtectionActivity.item2Det4Values[Integer.parseInt(item2det4qds.getParam1())] 
					: reminder4_hours;
			
			historyDb.deleteOldLocations(reminder4_hours);
			if (checkbox42qds != null && checkbox42qds.getParam1().equals("on")) {		
				Date lastReminderTime = getLastReminderTime(checkbox42qds);
				boolean timeDiffValid = !(lastReminderTime != null && elapsedTime(lastReminderTime, new Date(), TimeUnit.MINUTES) < reminder4_hours);
	
				if (timeDiffValid) {
					// Movement is evaluated only after the interval test passes.
					if (isMovingFast()) {
						showReminder("checkbox2_4", 4);
					}
				}
					}
	
		SelfProtectionData checkbox52qds = historyDb.getSelfProtectionData("checkbox2_5");
		SelfProtectionData text52qds = historyDb.getSelfProtectionData("item2_det5_text");
		// Needs a non-blank custom text because showReminder shows it as text 5.
		if (checkbox52qds != null && checkbox52qds.getParam1().equals("on")
				&& text52qds != null && text52qds.getParam1() != null && (!text52qds.getParam1().trim().isEmpty())) {
			
			int reminder5_hours = HotelInfoSelfProtectionActivity.item2Det5Values[1];
			SelfProtectionData item2det5qds = historyDb.getSelfProtectionData("item2_det5");
			reminder5_hours = item2det5qds != null 
					? HotelInfoSelfProtectionActivity.item2Det5Values[Integer.parseInt(item2det5qds.getParam1())] 
					: reminder5_hours;
			
			Date lastReminderTime = getLastReminderTime(checkbox52qds);
			boolean timeDiffValid = !(lastReminderTime != null && elapsedTime(lastReminderTime, new Date(), TimeUnit.MINUTES) < reminder5_hours);
	
			if (timeDiffValid) {
				showReminder("checkbox2_5", 5);
				}
		
		}
		historyDb.deleteOldReminders(3);
			
		// getDefaultAdapter returns null on devices without Bluetooth, handled the same as
		// Bluetooth turned off.
		BluetoothAdapter blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean bleOn = blueToothAdapter != null && blueToothAdapter.isEnabled();
		if (!bleOn) {
			if (monitoringActive) {
				monitoringActive = false;
				if (bluetoothMonitor != null)
					bluetoothMonitor.stopScan();
			}
			bluetoothMonitor = null;
			return;
		}

		boolean alarmOn1 = false;
		prSwitch = historyDb.getSelfProtectionData("item1");
		if (prSwitch != null && prSwitch.getParam1().equals("on"))
			alarmOn1 = true;
		
		if (alarmOn1) {
			if (bluetoothMonitor == null ) {
				AGApplication.getAppContext();
	            bluetoothMonitor = new BleScanner();
			}
			// Scans alternate: one call starts a scan, the next stops it and evaluates the contacts
			if (monitoringActive) {
				monitoringActive = false;
				bluetoothMonitor.stopScan();
				// Because of the 20-second throttle, each scan runs at least 20 seconds between
				// its start pass and this stop pass; prSwitch supplies the last encounter time in
				// param3.
				checkProximityAlarm(prSwitch);
			} else {
				monitoringActive = true;
				bluetoothMonitor.startScan();
			}
		} else {
			// Switch off: stop any scan and drop the scanner, as when Bluetooth is off.
			if (monitoringActive) {
				monitoringActive = false;
				if (bluetoothMonitor != null)
					bluetoothMonitor.stopScan();
			}
			bluetoothMonitor = null;
		}
	}
}
