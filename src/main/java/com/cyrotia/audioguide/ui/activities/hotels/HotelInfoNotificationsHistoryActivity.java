/*
 * Shows the notification history kept in PushHistoryDB, grouped either by owner or by month. On a
 * first start with a network, onCreate shows a splash with a progress bar. If no token or user id
 * is stored, it first registers anonymously under the tag "R_A". It then asks for notifications
 * newer than the latest stored timestamp under the tag "G_H". onPostExecute stores a history reply
 * in the database and then redraws the list from it, and every failure also falls back to the
 * stored list. The group mode and whether a history reply arrived are saved with the instance
 * state, and onViewString handles row taps from the adapter.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.cache.CacheManager;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.NotificationHistoryData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.adapters.hotels.HotelInfoNotificationsHistoryAdapter;
import com.cyrotia.audioguide.ui.components.hotels.HotelInfo2;
import com.cyrotia.audioguide.ui.components.hotels.HotelsResponse;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.mtg.model.json.NodeDoc;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.trncic.library.DottedProgressBar;

import crash.log.AppLog;

import java.util.ArrayList;
import java.util.List;

public class HotelInfoNotificationsHistoryActivity extends TaskActivity implements ViewStringCallbacks {
    
    private RecyclerView recyclerView;
    private HotelInfoNotificationsHistoryAdapter adapter;
    /**
     * The same list object is given to the adapter; onViewString changes items in it by index and
     * notifies the adapter at that index, so the list and the adapter must stay paired.
     */
    private List<NotificationHistoryData> notifications;
    private GridLayoutManager layoutManager;
    /**
     * Only set in the constructor, to 1, so the grid shows a single column.
     */
    private int spanCount;
    /**
     * The shown code sets this only to "ownerId" or "month". The value is passed both to the
     * database query and to the adapter, and onViewString branches on it.
     */
    private String groupMode;
    /**
     * Set once a "G_H" reply is handled and restored from saved state, so a recreated activity
     * shows stored data without asking the server again.
     */
    private boolean responseReceived;
    
    public HotelInfoNotificationsHistoryActivity() {
        spanCount = 1;
    }
    
    // Requests the notifications newer than the latest stored one.
    private void requestNewerNotifications() {
        
        // For language "en" and a max timestamp of 1000, the two parts joined below give
        // {"language":"en","timestampFrom": 1000}.
        long maxTimestamp = PushHistoryDB.getInstance().getMaxTimestamp();
        
        String jsonStringEntities = "{\"language\":\"" + AppPreferences.getInstance().getCurrentLanguage() + "\"";
        String locFilter = "\"timestampFrom\": " + maxTimestamp + "}";
        
        // The "G_H" tag tells onPostExecute to store the reply as history.
        executeWithTag(new NotificationsHistoryTask(), jsonStringEntities + "," + locFilter, "G_H");
    }
    
    // Shows the stored notifications grouped by the current mode.
    private void showStoredNotifications() {
        android.widget.FrameLayout frameLayout = (android.widget.FrameLayout) findViewById(R.id.splashFL);
        android.widget.LinearLayout linearLayout = (android.widget.LinearLayout) findViewById(R.id.listLL);
        // The splash is hidden and the list is shown.
        frameLayout.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) findViewById(R.id.notificationsRecyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        // A fresh list, adapter and layout manager are built on every call, so switching the group
        // mode rebuilds the whole view from the database.
        notifications = new ArrayList<>();
        List<NotificationHistoryData> alllist = PushHistoryDB.getInstance().getAllNotifications(groupMode);
        notifications.addAll(alllist);
        adapter = new HotelInfoNotificationsHistoryAdapter(this, notifications, screenSizeClass, groupMode);
        layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSmoothScrollbarEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        TextView textview = (TextView) findViewById(R.id.infoNoResultsTV);
        // With nothing stored, the no-results text is shown over an empty list.
        if (alllist.isEmpty()) {
            textview.setVisibility(View.VISIBLE);
        } else {
            textview.setVisibility(View.GONE);
        }
    }
    
    /**
     * Expects four colon-separated fields: a row type, an owner id, a month and a notification id.
     * Any other count is ignored, and a null or empty string does nothing.
     */
    public final void onViewString(View view, String s) {
        if (s != null && !s.isEmpty()) {
            String as[] = s.split(":");
            if (as.length != 4) {
                return;
            }
            
            try {
                NotificationHistoryData notificationHistoryData;
                // A type field that is not a number throws here; the catch below turns that into a
                // toast.
                if (Integer.valueOf(as[0]).intValue() == 2) {
                    if (groupMode.equals("ownerId")) {
                        for (int i = 0; i < notifications.size(); i++) {
                            notificationHistoryData = notifications.get(i);
                            // In owner mode, every view-type-0 row with a matching owner id has
                            // its expanded flag flipped and is redrawn by index. For example,
                            // "2:h1:0:n1" toggles every such row with owner h1.
                            if (notificationHistoryData.getGuiViewType() == 0 && notificationHistoryData.getOwnerId().equals(as[1])) {
                                if (notificationHistoryData.isExpanded()) {
                                    notificationHistoryData.setExpanded(false);
                                } else {
                                    notificationHistoryData.setExpanded(true);
                                }
                                adapter.notifyItemChanged(i);
                            }
                        }
                        
                        return;
                    }
                    // In month mode, rows are matched by the numeric month field instead. A type-2
                    // tap in any other mode changes nothing.
                    if (groupMode.equals("month")) {
                        for (int j = 0; j < notifications.size(); j++) {
                            notificationHistoryData = notifications.get(j);
                            if (notificationHistoryData.getGuiViewType() == 0 && notificationHistoryData.getMonth() == Long.valueOf(as[2]).longValue()) {
                                if (notificationHistoryData.isExpanded()) {
                                    notificationHistoryData.setExpanded(false);
                                } else {
                                    notificationHistoryData.setExpanded(true);
                                }
                                adapter.notifyItemChanged(j);
                            }
                        }
                        
                        return;
                    }
                } else if (Integer.valueOf(as[0]).intValue() == 0) {
                    // A type-0 tap reloads the notification from the database by its id, not from
                    // the in-memory list. A missing row throws a NullPointerException, which
                    // reaches the catch below.
                    NotificationHistoryData notificationhistorydata1 = PushHistoryDB.getInstance()
                            .getNotificationHistoryData(as[3]);
                    NodeDoc temp = new NodeDoc();
                    temp.name = notificationhistorydata1.getTitle();
                    temp.description = notificationhistorydata1.getDescription();
                    temp.photos = notificationhistorydata1.getImageUrls().toArray();
                    // The notification is wrapped in a NodeDoc carrying its title, description,
                    // photos and id, so that HotelInfoInformationActivity can read it as JSON
                    // under "json_node".
                    NodeDocWrapper wrapper = new NodeDocWrapper(temp);
                    wrapper.setId(notificationhistorydata1.getId());
                    String json = new Gson().toJson(wrapper);
                    Intent intent = new Intent(this, HotelInfoInformationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("json_node", json);
                    bundle.putString("owner_id", notificationhistorydata1.getOwnerId());
                    bundle.putString("activityTitle", notificationhistorydata1.getTitle());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } catch (Exception exception) {
                showToast(ResourceProvider.getStringForCurrentLocale(R.string.something_went_wrong));
                AppLog.error("HotelInfoNotificationsHistoryActivity", "Exception!!!", exception);
                return;
            }
        }
        
    }
    
    /**
     * Each of these two click handlers sets the mode and rebuilds the list from the database
     * without any network request.
     */
    public void groupByHotel(View view) {
        groupMode = "ownerId";
        showStoredNotifications();
    }
    
    public void groupByMonth(View view) {
        groupMode = "month";
        showStoredNotifications();
    }
    
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }
    
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        isFirstStart = false;
        bottomBarVisible = false;
        adsEnabled = false;
        hasTermsItem = false;
        responseReceived = false;
        groupMode = "ownerId";
        // When the activity is recreated, the saved mode and reply flag replace the defaults set
        // just above.
        if (bundle != null) {
            groupMode = bundle.getString("viewMode", "ownerId");
            responseReceived = bundle.getBoolean("responseOkWasGot", false);
        }
        setContentView(R.layout.activity_hotel_info_notification_list);
        chooseFilter(getResources().getString(R.string.notifications_history));
        int i = getResources().getConfiguration().orientation;
        TextView textview = (TextView) findViewById(R.id.buttonGroupByOwnerTV);
        TextView textview1 = (TextView) findViewById(R.id.buttonGroupByMonthTV);
        textview.setText(getResources().getString(R.string.group_by_hotel_1));
        textview1.setText(getResources().getString(R.string.group_by_month_1));
        textview.setPadding((int) (12F * displayMetrics.density), (int) (2F * displayMetrics.density), (int) (12F * displayMetrics.density), (int) (4F * displayMetrics.density));
        textview1.setPadding((int) (12F * displayMetrics.density), (int) (2F * displayMetrics.density), (int) (12F * displayMetrics.density), (int) (4F * displayMetrics.density));
        // The orientation is compared with 1, which is Configuration.ORIENTATION_PORTRAIT.
        if (screenSizeClass == 0 && i == 1) {
            textview.setText(getResources().getString(R.string.group_by_hotel_2));
            textview1.setText(getResources().getString(R.string.group_by_month_2));
            // Width in dp: 640 px at density 2.0 is 320 dp, which is below 340, so the cards get 6
            // dp side margins and 14 sp text.
            if (displayMetrics.widthPixels / displayMetrics.density < 340F) {
                CardView cardview = (CardView) findViewById(R.id.buttonGroupByOwnerCV);
                CardView cardview1 = (CardView) findViewById(R.id.buttonGroupByMonthCV);
                android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutparams.setMargins((int) (6F * displayMetrics.density), (int) (0F * displayMetrics.density), (int) (6F * displayMetrics.density), (int) (0F * displayMetrics.density));
                cardview.setLayoutParams(layoutparams);
                cardview1.setLayoutParams(layoutparams);
                textview.setTextSize(14F);
                textview1.setTextSize(14F);
            }
        }
        if (screenSizeClass == 1) {
            textview.setPadding((int) (16F * displayMetrics.density), (int) (6F * displayMetrics.density), (int) (16F * displayMetrics.density), (int) (8F * displayMetrics.density));
            textview1.setPadding((int) (16F * displayMetrics.density), (int) (6F * displayMetrics.density), (int) (16F * displayMetrics.density), (int) (8F * displayMetrics.density));
        }
        if (screenSizeClass == 2) {
            textview.setPadding((int) (20F * displayMetrics.density), (int) (10F * displayMetrics.density), (int) (20F * displayMetrics.density), (int) (14F * displayMetrics.density));
            textview1.setPadding((int) (20F * displayMetrics.density), (int) (10F * displayMetrics.density), (int) (20F * displayMetrics.density), (int) (14F * displayMetrics.density));
            textview.setTextSize(24F);
            textview1.setTextSize(24F);
        }
        // Only while no history reply has been handled does onCreate go to the network; otherwise
        // the stored list is shown at once.
        if (!responseReceived) {
            DeviceUtils.getInstance();
            // Without a network, the stored list is shown instead of the splash and no request is
            // sent.
            if (!DeviceUtils.isNetworkAvailable()) {
                showToast(getString(R.string.network_unavailable));
                showStoredNotifications();
                return;
            }
            android.widget.FrameLayout frameLayout = (android.widget.FrameLayout) findViewById(R.id.splashFL);
            android.widget.LinearLayout linearLayout = (android.widget.LinearLayout) findViewById(R.id.listLL);
            // Any failure while sizing or loading the splash image is ignored, so loading
            // continues without it.
            try {
                ImageView splashImageIV = (ImageView) findViewById(R.id.splashImage);
                if (i == 1) {
                    // A 1080 px wide portrait screen gives an image 864 px wide and 1226 px high,
                    // using the 0.8 and 1.42 factors.
                    splashImageIV.getLayoutParams().width = (int) ((float) displayMetrics.widthPixels * 0.8F);
                    splashImageIV.getLayoutParams().height = (int) ((float) displayMetrics.widthPixels * 0.8F * 1.42F);
                } else {
                    splashImageIV.getLayoutParams().width = (int) ((float) displayMetrics.heightPixels * 0.8F);
                    splashImageIV.getLayoutParams().height = (int) ((float) displayMetrics.heightPixels * 0.8F * 1.42F);
                    splashImageIV.setPadding(0, 0, 0, (int) (60F * displayMetrics.density));
                    if (screenSizeClass == 1) {
                        splashImageIV.setPadding(0, 0, 0, (int) (80F * displayMetrics.density));
                    }
                    if (screenSizeClass == 2) {
                        splashImageIV.setPadding(0, 0, 0, (int) (100F * displayMetrics.density));
                    }
                }
                Drawable splashDrawable = ResourceProvider.getDrawableLocalizedResourceByName("bg_splash.png");
                if (splashDrawable != null) {
                    splashImageIV.setImageDrawable(splashDrawable);
                }
            } catch (Exception exception) {
            }
            TextView textview3 = (TextView) findViewById(R.id.multi_use_tv_1);
            android.widget.LinearLayout linearlayout1 = (android.widget.LinearLayout) findViewById(R.id.multi_use_LL);
            linearlayout1.setPadding((int) (20F * displayMetrics.density), 0, (int) (20F * displayMetrics.density), (int) (20F * displayMetrics.density));
            if (screenSizeClass == 1) {
                textview3.setTextSize(24F);
            }
            if (screenSizeClass == 2) {
                textview3.setTextSize(36F);
            }
            TextView textview4 = (TextView) findViewById(R.id.multi_use_tv_2);
            if (screenSizeClass == 1) {
                textview4.setTextSize(16F);
            }
            if (screenSizeClass == 2) {
                textview4.setTextSize(22F);
            }
            DottedProgressBar dottedprogressbar = (DottedProgressBar) findViewById(R.id.progress);
            dottedprogressbar.startProgress();
            // The splash stays visible and the list stays hidden until showStoredNotifications
            // swaps them.
            frameLayout.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
            String token = HotelInfoPreferences.getToken();
            String userId = HotelInfoPreferences.getUserId();
            // Without a token or user id, an anonymous registration is sent first. Its "R_A" reply
            // stores the credentials and then starts the history request. The toast is shown
            // only when no device id was found.
            if (token.isEmpty() || userId.isEmpty()) {
                String deviceId = DeviceUtils.getDeviceId();
                if (deviceId != null) {
                    DeviceForm deviceform = new DeviceForm(deviceId);
                    executeWithTag(new RegisterAnonymTask(), deviceform, "R_A");
                } else {
                    showToast(getString(R.string.something_went_wrong));
                }
                return;
            }
        } else {
            showStoredNotifications();
            return;
        }
        // Reached only when both the token and the user id are already stored.
        requestNewerNotifications();
    }
    
    /**
     * The tag s says which request this reply answers. Failure checks come first, so neither tag
     * is handled unless a response body is present.
     */
    public void onPostExecute(Object obj, String s) {
        ResponseHolder responseholder = (ResponseHolder) obj;
        // A null holder, a non-null response code or a missing body all fall back to the stored
        // list; responseReceived stays false, so a later recreation tries again.
        if (responseholder == null || responseholder.getResponseCode() != null) {
            showToast(getString(R.string.wrong_response));
            showStoredNotifications();
        } else if (responseholder.getResponse() == null) {
            showToast(getString(R.string.wrong_response));
            showStoredNotifications();
        } else if (s.equals("R_A")) {
            HotelInfoPreferences.storeToken(((TokenHolder) responseholder.getResponse()).getToken());
            HotelInfoPreferences.storeUserId(((TokenHolder) responseholder.getResponse()).getUserId());
            CacheManager.getInstance();
            CacheManager.clearCache();
            requestNewerNotifications();
        } else if (s.equals("G_H")) {
            // Set even when the reply lists no entries, since an empty but valid reply still means
            // the stored data is current.
            responseReceived = true;
            HotelsResponse hotelResponse = (HotelsResponse) responseholder.getResponse();
            if (hotelResponse != null && hotelResponse.hotels != null && !hotelResponse.hotels.isEmpty()) {
                List<HotelInfo2> hotelsList = hotelResponse.hotels;
                if (hotelsList != null && !hotelsList.isEmpty()) {
                    PushHistoryDB pushHistoryDB = PushHistoryDB.getInstance();
                    // Each returned entry is inserted together with its image URLs before the list
                    // is read back from the database.
                    for (HotelInfo2 hotel : hotelsList) {
                        pushHistoryDB.insertNotificationAndImageUrls(hotel);
                    }
                }
            }
            showStoredNotifications();
            return;
        }
        // An unknown tag with a valid response changes nothing.
        return;
    }
    
    /**
     * These keys must match the ones read back in onCreate.
     */
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putString("viewMode", groupMode);
        bundle.putBoolean("responseOkWasGot", responseReceived);
        super.onSaveInstanceState(bundle);
    }
    
    /**
     * aobj[0] is the DeviceForm built in onCreate; the reply is parsed as a TokenHolder, whose
     * token and user id are then stored.
     */
    final class RegisterAnonymTask extends AGAsyncTask {
        
        public final Object doInBackground(Object aobj[]) {
            return HttpRequestHelper.sendHttpRequest("https://tourapp.example/rest/auth/registerAnonym", aobj[0], TokenHolder.class);
        }
        
        private RegisterAnonymTask() {
        }
    }
    
    final class NotificationsHistoryTask extends AGAsyncTask {
        
        /**
         * aobj[0] is the JSON body built in requestNewerNotifications, and the stored token is set
         * first so the request is authorised.
         */
        public final Object doInBackground(Object aobj[]) {
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            
            // Exceptions and a null holder both return null, which onPostExecute treats as a
            // failed reply and answers by showing stored data.
            try {
                ResponseHolder responseholder1 = HttpRequestHelper.sendHttpRequestForPushHistory("https://tourapp.example/rest/notifications/getall", (String) aobj[0]);
                if (responseholder1 == null) {
                    return null;
                }
                return responseholder1;
            } catch (Exception exception) {
            }
            return null;
        }
        
        private NotificationsHistoryTask() {
        }
    }
}
