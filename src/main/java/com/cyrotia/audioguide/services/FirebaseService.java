/*
 * Handles incoming Firebase Cloud Messaging callbacks and provides static helpers that the rest of
 * the app calls to sync partner notifications, partner context values and push statistics.
 * Subscription changes and token registration are passed to WorkManager jobs that wait for a
 * network connection. The network fetches in requestPartnerContextValues and syncNotifications
 * each run on a new HandlerThread that quits itself when done, and they report their end by
 * setting the static status counters to 0 or 3. Notifications that syncNotifications stores are
 * also written to the push history database, which updatePushStatistics later reports to the
 * server and prunes. Shared preference maps and that database are changed under the static lock.
 */
package com.cyrotia.audioguide.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.cache.CacheManager;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.components.hotels.HotelNotificationState;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.audioguide.ui.playback.DataLoader;
import com.cyrotia.audioguide.workers.NotificationsUpdateWorker;
import com.cyrotia.audioguide.workers.RegisterDeviceWorker;
import com.cyrotia.audioguide.workers.SubscribeWorker;
import com.cyrotia.audioguide.workers.SubscribeWorkerBatch;
import com.cyrotia.audioguide.workers.SubscribeWorkerHotelSystemMessages;
import com.cyrotia.audioguide.workers.SubscribeWorkerHotelsSystemMessages;
import com.cyrotia.audioguide.workers.SubscribeWorkerIllnessNotifications;
import com.cyrotia.audioguide.workers.SubscribeWorkerUserMessages;
import com.cyrotia.audioguide.workers.UnsubscribeWorker;
import com.cyrotia.model.Notification;
import com.cyrotia.model.NotificationCriteria;
import com.cyrotia.model.NotificationList;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import crash.log.AppLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Service for processing Firebase messages.
 */
public class FirebaseService extends FirebaseMessagingService {

    private static final String LOG_TAG = "FirebaseService";

    /**
     * Shared monitor held by every block here that reads and then rewrites the partner preference
     * maps, the stored notification list or the push history database, so background threads and
     * message callbacks don't interleave those updates.
     */
    public static final Object lock = new Object();

	/**
	 * syncNotifications sets this to 0 when it is skipped or fails or after it has shown
	 * notifications, and to 3 only when it stored notifications without showing them while the
	 * stored list is not empty.
	 */
	public static volatile AtomicInteger syncStatus = new AtomicInteger(0);
    /**
     * Set to 0 when a context value request is skipped for missing preconditions, and to 3 once a
     * fetch or a pushed update has finished, whatever its outcome.
     */
    public static volatile AtomicInteger contextValuesStatus = new AtomicInteger(0);
	/**
	 * Only ever set to true in this class, after fetched or pushed context values were handled.
	 */
	public static volatile boolean contextValuesReady = false;
    // time of the last partner chat message
    public static volatile long lastChatTimestamp = 0L;

    /**
     * Each call enqueues a new one-off request with no unique name, so repeated calls can queue
     * several runs of the same worker; the CONNECTED constraint holds each run until the device
     * has a network.
     */
    private static void enqueueWorker(Class<? extends ListenableWorker> workerClass) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(workerClass)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance(AGApplication.getAppContext()).enqueue(request);
    }

    /**
     * syncNotifications posts each notification under the hashCode of its id, so callers must pass
     * that hash to remove it.
     */
    public static void cancelNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) AGApplication.d().getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;
        notificationManager.cancel(id);
    }

    /**
     * Like the other subscribe and unsubscribe helpers, this only queues its worker; the server
     * call happens inside the worker once a network is available.
     */
    public static void subscribe() {
        enqueueWorker(SubscribeWorker.class);
    }

    public static void subscribeBatch() {
        enqueueWorker(SubscribeWorkerBatch.class);
    }

    public static void subscribeUserMessages() {
        enqueueWorker(SubscribeWorkerUserMessages.class);
    }

    public static void subscribeHotelSystemMessages() {
        enqueueWorker(SubscribeWorkerHotelSystemMessages.class);
    }

    public static void subscribeHotelsSystemMessages() {
        enqueueWorker(SubscribeWorkerHotelsSystemMessages.class);
    }

    public static void subscribeIllnessNotifications() {
        enqueueWorker(SubscribeWorkerIllnessNotifications.class);
    }

    public static void unsubscribe() {
        enqueueWorker(UnsubscribeWorker.class);
    }

    /**
     * After the owner to unsubscribe was stored, the worker unsubscribes it at the server.
     */
    public static void updateSubscriptions() {
        enqueueWorker(UnsubscribeWorker.class);
    }

    @Override
    public void onNewToken(String s) {
        // The current token must be read before it is overwritten; with these two lines swapped,
        // both keys would hold the new token.
        AppPreferences.getInstance().setString("previous_firebase_token", AppPreferences.getInstance().getStringByKey("current_firebase_token"));
        AppPreferences.getInstance().setString("current_firebase_token", s);
        // Registration is queued after both keys are saved, so the worker runs with the new
        // values.
        enqueueWorker(RegisterDeviceWorker.class);
    }

    public static void requestPartnerContextValues() {
        // Without a network, a hotel id or a non-empty token, no thread is started and the status
        // goes back to 0.
        if (!DeviceUtils.isNetworkAvailable() || AppPreferences.getInstance().getHotelId() == null || HotelInfoPreferences.getToken().isEmpty()) {
            contextValuesStatus.set(0);
            return;
        }

        // The random prefix gives each request thread its own name, since a new thread is created
        // on every call.
        String threadName = AppData.getInstance().getRandomString() + "_makeRequestForPartnerContextValues";
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        Handler thHandler = new Handler(thread.getLooper());
        // The fetch runs on the new thread's looper and quits that thread in its finally block, so
        // each thread serves exactly one request.
        thHandler.post(() -> fetchPartnerContextValues(thread));
    }

    private static void fetchPartnerContextValues(HandlerThread thread) {
        try {
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            // Only HTTP 200 with a non-empty body goes further; any other result falls through to
            // the finally block, which still sets the status to 3 without storing anything.
            ResponseData response = HttpRequestHelper.sendGetRequestInOwnThread("https://backend.example/rest/partner/contextvalues/" + AppPreferences.getInstance().getHotelId());
            if (response != null && response.getCode() == 200) {
                Map<String, Object> data = response.getBody();
                if (data != null && !data.isEmpty()) {
                    // The TreeMap sorts the entries by key, so the joined string has the same
                    // order for the same values.
                    Map<String, Object> treemap = new TreeMap<>(data);
                    boolean moveToAlterMode = false;

                    // wait up to 100 seconds for the container to be updated
                    for (int i = 0; i < 100; i++) {

                        // Polls once a second, up to 100 times; if the container never becomes
                        // ready, the loop ends with nothing stored and the finally block still
                        // sets the status to 3.
                        if (AppData.getInstance().getContainer() != null && AppData.getInstance().getWasContainerUpdated()) {
                            String condition = null;
                            synchronized (lock) {
                                // The condition is the context key stored for this hotel; if the
                                // response holds that key with the value "true", the partner is
                                // moved towards alternative mode.
                                Map<String, String> secondsConditionsMap = AppPreferences.getInstance().getMap("secondsConditionsMap");
                                if (secondsConditionsMap.get(AppPreferences.getInstance().getHotelId()) != null) {
                                    condition = secondsConditionsMap.get(AppPreferences.getInstance().getHotelId());
                                }
                                Map<String, String> partners = AppPreferences.getInstance().getMap("partnersInAlterMode");
                                StringBuilder contextValues = new StringBuilder();

                                for (Entry<String, Object> entry : treemap.entrySet()) {
                                    if (entry.getKey() != null && entry.getValue() != null) {
                                        String value = entry.getValue().toString();
                                        if (!contextValues.toString().isEmpty()) {
                                            contextValues.append("@@");
                                        }
                                        // Values are turned into text with toString. For example,
                                        // body {zone: "b", open: true} with condition "open" gives
                                        // "open:true@@zone:b" and sets moveToAlterMode.
                                        contextValues.append(entry.getKey()).append(":").append(value);
                                        if (condition != null && entry.getKey().equals(condition) && value.equals("true")) {
                                            moveToAlterMode = true;
                                        }
                                    }
                                }
                                // Only two transitions happen: state_0 becomes state_1 when the
                                // condition holds, and state_2 becomes state_3 when it does not;
                                // other states and missing entries stay as they are.
                                String partnerHasAlternativePlayback = partners.get(AppPreferences.getInstance().getHotelId());
                                if (moveToAlterMode) {
                                    if (partnerHasAlternativePlayback != null && partnerHasAlternativePlayback.equals("state_0")) {
                                        partners.put(AppPreferences.getInstance().getHotelId(), "state_1");
                                    }
                                } else {
                                    if (partnerHasAlternativePlayback != null && partnerHasAlternativePlayback.equals("state_2")) {
                                        partners.put(AppPreferences.getInstance().getHotelId(), "state_3");
                                    }
                                }
                                // The joined values go into the same map under "<hotelId>_cv", so
                                // the new state and the values are saved by one storeMap call.
                                partners.put(AppPreferences.getInstance().getHotelId() + "_cv", contextValues.toString());
                                AppPreferences.getInstance().storeMap(partners, "partnersInAlterMode");
                            }
                            // The return leaves the polling loop; the finally block still sets the
                            // status and quits the thread.
                            contextValuesReady = true;
                            return;
                        }

                        try {
                            // An interrupt is ignored and polling simply goes on with the next
                            // try.
                            Thread.sleep(1000);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLog.error(LOG_TAG, "Exception!!!", e);
        } finally {
            contextValuesStatus.set(3);
            thread.quit();
        }
    }

    /**
     * Handles context values pushed in a message rather than fetched. It checks the container once
     * without waiting, skips the "system_message" key that carries the message type, and tells the
     * DataLoader listener about a mode change.
     */
    public static void processPartnerContextValues(Map<String, String> data) {
        if (AppPreferences.getInstance().getHotelId() == null) {
            contextValuesStatus.set(0);
            return;
        }

        try {
            if (!data.isEmpty()) {
                Map<String, String> treemap = new TreeMap<>(data);
                boolean moveToAlterMode = false;
                boolean switchToAlterMode = false;
                boolean moveToBaseMode = false;
                // If the container is not ready, nothing is stored and no listener is told, but
                // contextValuesReady is still set below.
                if (AppData.getInstance().getContainer() != null && AppData.getInstance().getWasContainerUpdated()) {
                    String condition = null;
                    synchronized (lock) {
                        Map<String, String> secondsConditionsMap = AppPreferences.getInstance().getMap("secondsConditionsMap");
                        if (secondsConditionsMap.get(AppPreferences.getInstance().getHotelId()) != null) {
                            condition = secondsConditionsMap.get(AppPreferences.getInstance().getHotelId());
                        }
                        Map<String, String> partners = AppPreferences.getInstance().getMap("partnersInAlterMode");
                        StringBuilder contextValues = new StringBuilder();

                        for (Entry<String, String> entry : treemap.entrySet()) {
                            // Leaving out "system_message" keeps the message type out of the
                            // stored context string.
                            if (entry.getKey() != null && entry.getValue() != null && !entry.getKey().equals("system_message")) {
                                String value = entry.getValue();
                                if (!contextValues.toString().isEmpty()) {
                                    contextValues.append("@@");
                                }
                                contextValues.append(entry.getKey()).append(":").append(value);
                                if (condition != null && entry.getKey().equals(condition) && value.equals("true")) {
                                    moveToAlterMode = true;
                                }
                            }
                        }
                        String partnerHasAlternativePlayback = partners.get(AppPreferences.getInstance().getHotelId());
                        if (moveToAlterMode) {
                            if (partnerHasAlternativePlayback != null && partnerHasAlternativePlayback.equals("state_0")) {
                                partners.put(AppPreferences.getInstance().getHotelId(), "state_1");
                                // These flags are set inside the lock but acted on after it is
                                // released, so the listener callback runs without holding the
                                // lock.
                                switchToAlterMode = true;
                            }
                        } else {
                            if (partnerHasAlternativePlayback != null && partnerHasAlternativePlayback.equals("state_2")) {
                                partners.put(AppPreferences.getInstance().getHotelId(), "state_3");
                                moveToBaseMode = true;
                            }
                        }
                        partners.put(AppPreferences.getInstance().getHotelId() + "_cv", contextValues.toString());
                        AppPreferences.getInstance().storeMap(partners, "partnersInAlterMode");
                    }
                }
                if (switchToAlterMode) {
                    DataLoader loader = DataLoader.getInstance();
                    if (loader != null && loader.listener != null) {
                        // Only a change into state_1 or state_3 makes a callback; a run that
                        // changes no state stays silent.
                        loader.listener.onLoad("setPartnerInAlterMode");
                    }
                } else if (moveToBaseMode) {
                    DataLoader loader = DataLoader.getInstance();
                    if (loader != null && loader.listener != null) {
                        loader.listener.onLoad("setPartnerInBaseMode");
                    }
                }
                contextValuesReady = true;
            }
        } catch (Exception e) {
            AppLog.error(LOG_TAG, "Exception!!!", e);
        } finally {
            contextValuesStatus.set(3);
        }
    }

	@Override
	public void onMessageReceived(RemoteMessage message) {
		// Notifications whose title is one of three fixed health titles, or "test", are ignored
		// completely.
		if ((message.getNotification() != null && message.getNotification().getTitle() != null
				&& (message.getNotification().getTitle().equals("Schutz Ihrer Gesundheit")
					|| message.getNotification().getTitle().equals("Protect your health")
					|| message.getNotification().getTitle().equals("Забота о Вашем здоровье")))
						|| (message.getNotification() != null && "test".equals(message.getNotification().getTitle()))) {
            // health and test notifications are not processed
		} else if (!message.getData().isEmpty()) {
			// Only the partner_context_values and partner_chat message types are handled; any
			// other data message leads to no action.
			if (message.getData().get("system_message") != null) {
				if (message.getData().get("system_message").equals("partner_context_values")) {
					// Values are taken only when the sender string contains the current hotel id,
					// so messages for other partners are dropped; the cache is cleared before the
					// new message is handled.
					if (AppPreferences.getInstance().getHotelId() != null && message.getFrom() != null && message.getFrom().contains(AppPreferences.getInstance().getHotelId())) {
						CacheManager.clear();
						CacheManager.handleMessage(message);
					}
					return;
				} else if (message.getData().get("system_message").equals("partner_chat")) {
                    lastChatTimestamp = System.currentTimeMillis();
					return;
				}
			}
		} else {
            // A message with no data and no ignored title starts a notification refresh in the
            // background.
            enqueueWorker(NotificationsUpdateWorker.class);
		}

	}

	/**
	 * Fetches notifications newer than the last sync time for the enabled push owners. With
	 * hasContent true, each one is shown as a system notification; otherwise it is only stored.
	 * Either way it is recorded in the push history.
	 */
	public static void syncNotifications(boolean hasContent) {
		if (AppPreferences.getInstance().getEnPushOwners().isEmpty() || !DeviceUtils.isNetworkAvailable() || HotelInfoPreferences.getToken().isEmpty()) {
			syncStatus.set(0);
			return;
		}

		HandlerThread thread = new HandlerThread("synchronizedNotificationsUpdate");
		thread.start();
		Handler thHandler = new Handler(thread.getLooper());
		thHandler.post(() -> {
			NotificationCriteria request = new NotificationCriteria();
			// The old timestamp is kept so that any failure branch can restore it and the same
			// time window is asked for again.
			long oldTS = AppPreferences.getInstance().getLastNotificationTimeStamp();
			request.setTimestampFrom(oldTS);
			request.setLanguage(AppPreferences.getInstance().getDestinationLanguage());
            for (String id : AppPreferences.getInstance().getEnPushOwners()) {
                request.getOwnerIds().add(id);
            }
			if (AppPreferences.getInstance().getHotelId() != null) {
				// When both the hotel city id and the destination id equal this fixed id, the
				// hotel language is used instead of the destination language.
				if (AppPreferences.getInstance().getHotelCityId().equals("6013cb190c0ab3a3829adfdc") &&
						AppPreferences.getInstance().getDestinationId().equals("6013cb190c0ab3a3829adfdc")) {
					request.setLanguage(AppPreferences.getInstance().getHotelLanguage());
				}
			}
			// The sync time moves to now before the request, so the next sync starts from this
			// moment; all three failure branches below put oldTS back.
			AppPreferences.getInstance().setLastNotificationTimeStamp(System.currentTimeMillis());
			HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
			ResponseHolder result = HttpRequestHelper.sendHttpRequest("https://backend.example/rest/notifications/getnew", request, NotificationList.class);
			// A null response code marks success; a non-null code is treated as an error.
			if (result != null && result.getResponseCode() == null) {
				synchronized (lock) {
					boolean hotelWasUpdated = false;
					try {
						List<Notification> notifications = ((NotificationList) result.getResponse()).getNotifications();
						if (notifications != null) {
							for (Notification notification : notifications) {
								// Notifications from owners that are no longer enabled are
								// skipped.
								if (AppPreferences.getInstance().getEnPushOwners().contains(notification.getOwnerId())) {
									try {
										if (AppPreferences.getInstance().getHotelId() != null && AppPreferences.getInstance().getHotelId().equals(notification.getOwnerId())) {
											hotelWasUpdated = true;
										}
										// The shown path ends with continue, so the store-only
										// steps below run only when hasContent is false; both
										// paths store the JSON and write a history row.
										if (hasContent) {
											NodeDoc nodeDoc = new NodeDoc();
											nodeDoc.name = notification.getTitle();
											nodeDoc.description = notification.getDescription();
											if (notification.getImageUrls() != null) {
												nodeDoc.photos = notification.getImageUrls().toArray();
											}
											RemoteViews contentView = new RemoteViews(AGApplication.e().getPackageName(), R.layout.custom_push);
											String notificationsOwnerName = AGApplication.e().getString(R.string.unknown_partner);
											if (notification.getOwnerInfo() != null) {
												notificationsOwnerName = notification.getOwnerInfo();
											}
											contentView.setTextViewText(R.id.hotelName, notificationsOwnerName);
											contentView.setTextViewText(R.id.title, notification.getTitle());
											// The description is rendered as HTML, using the mode
											// flag on API 24 and above and the one-argument form
											// on older releases.
											contentView.setTextViewText(R.id.text, android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
													? Html.fromHtml(notification.getDescription(), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(notification.getDescription()));
											// The time shown is the moment of display, in the
											// day.month.year hours:minutes pattern.
											SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN);
											String date = format.format(new Date());
											contentView.setTextViewText(R.id.date, date);
											NodeDocWrapper nodeDocWrapper = new NodeDocWrapper(nodeDoc);
											nodeDocWrapper.setId(notification.getId());
											Bundle dataBundle = new Bundle();
											String docJson = new Gson().toJson(nodeDocWrapper);
											// An identical JSON string is not stored twice; any
											// change in title, text or photos makes a new entry.
											if (!AppPreferences.getInstance().getNotifications().contains(docJson)) {
												AppPreferences.getInstance().addNotification(docJson);
											}
											Intent intent = new Intent(AGApplication.e(), HotelInfoInformationActivity.class);
											intent.setAction(Intent.ACTION_MAIN);
											dataBundle.putString("json_node", docJson);
											dataBundle.putString("owner_id", notification.getOwnerId());
											dataBundle.putString("activityTitle", notification.getTitle());
											intent.putExtras(dataBundle);
											intent.addCategory(Intent.CATEGORY_LAUNCHER);
											if (AppPreferences.getInstance().getNotifications().isEmpty()) {
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											} else {
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
											}
											// Both the request code and the notification id are
											// the hashCode of the notification id, so a
											// notification with the same id replaces the one
											// already shown.
											PendingIntent pi = PendingIntent.getActivity(AGApplication.d(), notification.getId().hashCode(),
													intent, PendingIntent.FLAG_ONE_SHOT);
											String channelID = AGApplication.d().getString(R.string.app_name_any);
											Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
											NotificationCompat.Builder b = new NotificationCompat.Builder(AGApplication.d(), channelID)
													.setAutoCancel(true)
													.setSound(sound);
											b.setContentIntent(pi);
											b.setContent(contentView);
											b.setSmallIcon(R.drawable.ic_launcher_any);
											NotificationManager mNotificationManager = (NotificationManager) AGApplication.d().getSystemService(Context.NOTIFICATION_SERVICE);
											// Channels exist only on API 26 and above; the channel
											// is created under the app name id and takes this
											// notification's title as its name.
											if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
												NotificationChannel notificationChannel = new NotificationChannel(channelID, notification.getTitle(), NotificationManager.IMPORTANCE_HIGH);
												assert mNotificationManager != null;
												mNotificationManager.createNotificationChannel(notificationChannel);
											}
											assert mNotificationManager != null;
											mNotificationManager.notify(notification.getId().hashCode(), b.build());
											saveNotificationHistory(notification);
											continue;
										}
										NodeDoc nodeDoc = new NodeDoc();
										nodeDoc.name = notification.getTitle();
										nodeDoc.description = notification.getDescription();
										if (notification.getImageUrls() != null) {
											nodeDoc.photos = notification.getImageUrls().toArray();
										}
										NodeDocWrapper nodeDocWrapper = new NodeDocWrapper(nodeDoc);
										nodeDocWrapper.setId(notification.getId());
										String docJson = new Gson().toJson(nodeDocWrapper);
										if (!AppPreferences.getInstance().getNotifications().contains(docJson)) {
											AppPreferences.getInstance().addNotification(docJson);
										}
										saveNotificationHistory(notification);
									} catch (Exception e) {
                                        // A failure on one notification is logged and the loop
                                        // goes on with the next.
                                        AppLog.error(LOG_TAG, "Exception!!!", e);
									}
								}
							}
							// App data is refreshed only when a notification from the current
							// hotel was shown and a network is still available.
							if (hotelWasUpdated && hasContent && DeviceUtils.isNetworkAvailable()) {
								AppData.getInstance().synchronizedAppDataUpdate();
							}
							// Example: hasContent false with two stored notifications gives 3;
							// hasContent true always gives 0.
							if (hasContent || AppPreferences.getInstance().getNotifications().isEmpty()) {
								syncStatus.set(0);
							} else {
								syncStatus.set(3);
							}
						} else {
							if (hasContent || AppPreferences.getInstance().getNotifications().isEmpty()) {
								syncStatus.set(0);
							} else {
								syncStatus.set(3);
							}
						}
					} catch (Exception e) {
						// A failure while handling the response restores the old sync time so the
						// same notifications are fetched again.
						AppPreferences.getInstance().setLastNotificationTimeStamp(oldTS);
						syncStatus.set(0);
                        AppLog.error(LOG_TAG, "Exception!!!", e);
					}
				}
			} else if (result != null && result.getResponseCode() != null) {
				AppPreferences.getInstance().setLastNotificationTimeStamp(oldTS);
				syncStatus.set(0);
                AppLog.wtf(LOG_TAG, "Exception!!!, result.getResponseCode() = " + result.getResponseCode());
			} else if (result == null) {
				AppPreferences.getInstance().setLastNotificationTimeStamp(oldTS);
				syncStatus.set(0);
                AppLog.wtf(LOG_TAG, "Exception!!!, result = null");
			}
			// quitSafely lets already queued work finish before the looper stops; older releases
			// only have quit.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				thread.quitSafely();
			} else {
				thread.quit();
			}
		});
	}

	/**
	 * The hotelId field holds the delivery time in milliseconds here, and enabled false marks the
	 * row as not yet reported to the server.
	 */
	private static void saveNotificationHistory(Notification notification) {
		HotelNotificationState newPushNotification = new HotelNotificationState();
		newPushNotification.hotelId = new Date().getTime();
		newPushNotification.enabled = false;
		newPushNotification.notification = notification;
		PushHistoryDB.getInstance().insertOrUpdateHotelNotificationAndImageUrls(newPushNotification);
	}

	/**
	 * Sends delivery and read data for every unreported history row in one batch, marks those rows
	 * as reported on success, and deletes reported rows that were read or are older than 14 days.
	 */
	public static void updatePushStatistics() {
        if (HotelInfoPreferences.getToken().isEmpty()) {
			return;
		}

		final PushHistoryDB pushHistoryDB = PushHistoryDB.getInstance();
		List<HotelNotificationState> daos;
		synchronized (lock) {
			daos = pushHistoryDB.getAllHotelNotifications();
		}
		if (daos.isEmpty()) {
			return;
		}
		Set<String> toBeRemoved = new HashSet<>();
		Set<String> viewed = new HashSet<>();
		StringBuilder batchRequestJson = new StringBuilder();
		batchRequestJson.append("[");
		int count = 0;
		for (HotelNotificationState dao : daos) {
			if (dao.enabled) {
				// sent entries are removed once read or older than 14 days
				if (dao.expiryTime != null || System.currentTimeMillis() > 14*24*60*60*1000 + dao.hotelId) {
					toBeRemoved.add(dao.notification.getId());
				}
			} else {
				viewed.add(dao.notification.getId());
				if (count > 0) {
					batchRequestJson.append(",");
				}
				batchRequestJson.append("{");
				batchRequestJson.append("\"pushId\":\"").append(dao.notification.getId()).append("\"");
				// One unread entry gives, for example,
				// {"pushId":"a1","dateDelivered":1000,"delivered":true}; a read entry also gets
				// dateRead and read.
				batchRequestJson.append(",\"dateDelivered\":").append(dao.hotelId);
				batchRequestJson.append(",\"delivered\":").append(true);
				if (dao.expiryTime != null) {
					batchRequestJson.append(",\"dateRead\":").append(dao.expiryTime);
					batchRequestJson.append(",\"read\":").append(true);
				}
				batchRequestJson.append("}");
				count++;
			}
		}
		batchRequestJson.append("]");
		// No request is sent when every row has already been reported.
		if (!viewed.isEmpty()) {
			try {
				HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
				ResponseHolder result = HttpRequestHelper.sendHttpRequestForContact("https://backend.example/rest/notifications/updatePushStats", batchRequestJson.toString(), ResponseData.class, false);
				if (result != null && result.getResponseCode() == null) {
					synchronized (lock) {
						for (String id : viewed) {
							Notification notification = new Notification();
							notification.setId(id);
							HotelNotificationState dao = new HotelNotificationState();
							dao.enabled = true;
							dao.notification = notification;
							// Rewriting each sent id with enabled true marks it as reported, so a
							// later run can prune it instead of sending it again.
							pushHistoryDB.insertOrUpdateHotelNotificationAndImageUrls(dao);
						}
					}
				} else if (result != null) {
                    // On failure the rows stay unreported and are sent again on the next run.
                    AppLog.wtf(LOG_TAG, "Exception!!! failed to send notification statistic, result.getResponseCode() = " + result.getResponseCode());
				} else {
                    AppLog.wtf(LOG_TAG, "Exception!!! failed to send notification statistic, result = null");
				}
			} catch (Exception e) {
                AppLog.error(LOG_TAG, "Exception!!!", e);
			}
		}
		// Pruning uses only rows that were already reported before this run, and happens whether
		// or not the post succeeded.
		if (!toBeRemoved.isEmpty()) {
			synchronized (lock) {
				for (String id : toBeRemoved) {
					pushHistoryDB.deleteHistoryHotelNotificationItem(id);
				}
			}
		}
	}

}
