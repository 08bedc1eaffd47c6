/*
 * Turns route events into haptic feedback. init builds the single instance, and its constructor
 * subscribes handlers on the RouteController singleton, so no vibration happens before init has
 * run. Route state and step changes play the TripleShort pattern. Waypoint events, and POI list
 * updates that add at least one POI, play Long. Each pattern goes through vibrateIfAllowed, which
 * can suppress it.
 */
package com.cyrotia.audioguide.ui.playback;

import android.telephony.TelephonyManager;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.vibration.VibrationListener;
import com.cyrotia.audioguide.hardware.vibration.VibrationPattern;
import com.cyrotia.audioguide.ui.event.EventHandler;
import com.cyrotia.audioguide.ui.event.ModelEvent;
import com.cyrotia.audioguide.ui.event.PoiListUpdateEvent;
import com.cyrotia.audioguide.ui.event.RouteStateEvent;
import com.cyrotia.audioguide.ui.event.StepChangeEvent;
import com.cyrotia.audioguide.ui.event.VisibilityEvent;
import com.cyrotia.audioguide.ui.event.WaypointEvent;

public class NotificationVibrator {

	/**
	 * Volatile so that the double-checked locking in init publishes a fully built instance to
	 * other threads.
	 */
	private static volatile NotificationVibrator instance;
	
	/**
	 * Public and read again on every event, so it can be replaced after init; null turns vibration
	 * off.
	 */
	public VibrationListener vibrator;
	
	/**
	 * Only the first call builds the instance; later calls keep the first listener and ignore
	 * their argument.
	 */
	public static void init(VibrationListener v) {
		if (instance == null) {
			synchronized (NotificationVibrator.class) {
				if (instance == null) {
					instance = new NotificationVibrator(v);
				}
			}
		}
	}

	private NotificationVibrator(VibrationListener v) {
		this.vibrator = v;
		
		RouteController.getInstance().addListener(VisibilityEvent.class, new EventHandler<VisibilityEvent>() {
			@Override
			public void handle(VisibilityEvent event) {
			}
		});
		
		RouteController.getInstance().addListener(ModelEvent.class, new EventHandler<ModelEvent>() {
			@Override
			public void handle(ModelEvent event) {
			}
		});
		
		RouteController.getInstance().addListener(RouteStateEvent.class, new EventHandler<RouteStateEvent>() {
			@Override
			public void handle(RouteStateEvent event) {
				vibrateIfAllowed(VibrationPattern.TripleShort);
			}
		});

		
		RouteController.getInstance().addListener(StepChangeEvent.class, new EventHandler<StepChangeEvent>() {
			@Override
			public void handle(StepChangeEvent event) {
				vibrateIfAllowed(VibrationPattern.TripleShort);
			}
		});
		
		RouteController.getInstance().addListener(WaypointEvent.class, new EventHandler<WaypointEvent>() {
			@Override
			public void handle(WaypointEvent event) {
				vibrateIfAllowed(VibrationPattern.Long);
			}
		});
		
		
		RouteController.getInstance().addListener(PoiListUpdateEvent.class, new EventHandler<PoiListUpdateEvent>() {
			@Override
			public void handle(PoiListUpdateEvent event) {
				// An update whose added list is empty stays silent, even if it removes POIs.
				if (event.added.size() > 0) {
					vibrateIfAllowed(VibrationPattern.Long);
				}
			}
		});
	}

	// vibrates only while no call is ringing and the speech-always setting is off
	private void vibrateIfAllowed(VibrationPattern pattern) {
		DeviceUtils utils = DeviceUtils.getInstance();
		// A missing telephony manager counts as no ringing call, and a null vibrator skips the
		// call without error.
		if ((utils.telephonyManager == null || utils.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING) &&
				!AppPreferences.getInstance().isSpeechAlways() && vibrator != null) {
			vibrator.vibrate(pattern);
		}
	}
}
