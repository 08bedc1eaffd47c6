/*
 * Lets the user report a suspected illness by uploading recorded Bluetooth contacts together with
 * a random eight-letter confirmation code, and afterwards shows the stored reference code and
 * report date. On first entry, onCreate sends the user to an intro screen instead. Otherwise it
 * restores any earlier report from preferences and, if Bluetooth is off, listens for adapter state
 * changes so the on/off latch can follow them. onConfirmClick builds the request and uploads it on
 * a worker thread; success reaches ContactTraceHandler on the main thread as message 2, and
 * failure runs uploadFailedRunnable. onStart separately asks the server for an infection notice on
 * a HandlerThread, whose handler turns messages 3 and 4 into UI updates on the main thread.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.alarm.BleScanner;
import com.cyrotia.audioguide.data.crowds.BTContactData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.services.ContactTracingService;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import crash.log.AppLog;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * displayMetrics, isScrollable, screenSizeClass, gutterPx, chooseFilter and showToast are not
 * declared here and come from the base activity chain.
 */
public class HotelInfoContactTracingActivity extends AGActionBarActivity {


    /**
     * Created lazily in onStart, then quit and set back to null in onDestroy; while it is
     * non-null, onStart does not start another lookup.
     */
    private HandlerThread infectionLookupThread;
    /**
     * Volatile because onConfirmClick writes it on the main thread and uploadRunnable reads it on
     * the worker thread started right after.
     */
    private volatile String userKeysJson;
    /**
     * Filled in onConfirmClick from the unsent rows, then read by ContactTraceHandler after a
     * successful upload to record those contacts as sent.
     */
    private List<BTContactData> contactsToSend;
    /**
     * Bound to infectionLookupThread's looper, so handleMessage runs off the main thread;
     * findInfectedRunnable posts its result back to it as message 3 or 4.
     */
    private Handler infectionLookupHandler;
    /**
     * Kept so the lookup handler's background code can reach runOnUiThread.
     */
    private Activity activity;
    /**
     * Set by message 2 or by a stored report; once true, onConfirmClick and onCancelClick do
     * nothing.
     */
    private boolean alreadyReported = false;
    /**
     * Set when an upload starts and reset only by uploadFailedRunnable, so after success it stays
     * true together with alreadyReported.
     */
    private boolean isSending = false;
    /**
     * Holds "millis|CODE", for example "5000|KXQMBTRA", which is split on the pipe both when
     * restored in onCreate and when shown after upload.
     */
    private String contactTraceCode;

    /**
     * Static so the static setBluetoothEnabled can use it; it is assigned in onCreate from the
     * default adapter.
     */
    private static BluetoothAdapter bluetoothAdapter;
    private TextView bleOnText;
    private TextView bleOffText;
    private ImageView bleToggleIcon;
    private TextView confirmButtonText;
    private TextView cancelButtonText;
    private TextView incomingNotificationsText;
    private View subscribeLayout;
    private TextView infoText;
    private ScrollView scrollView;
    private CardView yesButtonCard;
    private CardView noButtonCard;
    private TextView yesButtonText;
    private TextView noButtonText;

    /**
     * Built during field initialisation, which Android runs on the main thread, so the no-argument
     * Handler binds to the main looper and message 2 may touch views.
     */
    private ContactTraceHandler uiHandler = new ContactTraceHandler();
    /**
     * True only when onCreate registered bluetoothStateReceiver, meaning Bluetooth was off at
     * creation; it also decides whether latchClick does anything and whether onDestroy
     * unregisters.
     */
    private boolean receiverRegistered = false;

    /**
     * Shape the findInfectedContact reply is parsed into; a null infectionNotice and an empty one
     * take different branches in the lookup handler.
     */
    static class InfectedContactResponse {
        public String infectionNotice;

        private InfectedContactResponse() {}
    }

    /**
     * Each of 8 characters comes from nextFloat() in [0,1) times 26, truncated to 0..25 and offset
     * by 97 into 'a'..'z', then the whole string is upper-cased; for example 0.5 gives 13 + 97 =
     * 110, which is 'n' and becomes 'N'. The length of 8 matches the eight boxes filled by
     * showReferenceCode.
     */
    private static String generateConfirmCode() {
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            int positionAscii = (int) (random.nextFloat() * 26) + 97;
            sb.append((char)positionAscii);
        }
        return sb.toString().toUpperCase();
    }

    /** Enables/disables the Bluetooth adapter. */
    private static boolean setBluetoothEnabled(boolean enabled) {
        boolean isEnabled = bluetoothAdapter.isEnabled();
        if (enabled && !isEnabled) {
            return bluetoothAdapter.enable();
        } else if (!enabled && isEnabled) {
            return bluetoothAdapter.disable();
        }
        return true;
    }

    /**
     * Prefixes the contact_trace_4 string and a space to the formatted date.
     */
    private void showReportDate(String dateStr) {

        final String totext = getResources().getString(R.string.contact_trace_4)+ " " + dateStr;

        TextView time_on = (TextView) findViewById(R.id.time_TV);
        time_on.setText(totext);
    }

    /**
     * Puts one character into each box code_1 to code_8. The message must have at least 8
     * characters or substring throws; characters past the eighth are not shown.
     */
    private void showReferenceCode(String msg) {

        TextView codeText1 = (TextView) findViewById(R.id.code_1);
        codeText1.setText(msg.substring(0,1));
        TextView codeText2 = (TextView) findViewById(R.id.code_2);
        codeText2.setText(msg.substring(1,2));
        TextView codeText3 = (TextView) findViewById(R.id.code_3);
        codeText3.setText(msg.substring(2,3));
        TextView codeText4 = (TextView) findViewById(R.id.code_4);
        codeText4.setText(msg.substring(3,4));
        TextView codeText5 = (TextView) findViewById(R.id.code_5);
        codeText5.setText(msg.substring(4,5));
        TextView codeText6 = (TextView) findViewById(R.id.code_6);
        codeText6.setText(msg.substring(5,6));
        TextView codeText7 = (TextView) findViewById(R.id.code_7);
        codeText7.setText(msg.substring(6,7));
        TextView codeText8 = (TextView) findViewById(R.id.code_8);
        codeText8.setText(msg.substring(7,8));
    }


    /**
     * Toggles the adapter only when the receiver is registered, that is, when Bluetooth was off at
     * creation; the latch visuals change later from the broadcast, not here.
     */
    public void latchClick(View target) {

        if (receiverRegistered) {
            if (bluetoothAdapter.isEnabled()) {
                setBluetoothEnabled(false);
            } else {
                setBluetoothEnabled(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Undoes onReportIllness: it hides the confirmation and reference zones and puts the send
     * button back to red with white text and no question mark. It is ignored once a report exists
     * or while sending.
     */
    public void onCancelClick(View target) {


        if (alreadyReported || isSending) return;

        LinearLayout confZ = findViewById(R.id.confirmation_zone_LL);
        if (confZ != null) confZ.setVisibility(View.GONE);
        LinearLayout refZ = findViewById(R.id.reference_code_zone_LL);
        if (refZ != null) refZ.setVisibility(View.GONE);

        final CardView btnCV =  findViewById(R.id.button_send_to_server_CV);
        btnCV.setCardBackgroundColor(getResources().getColor(R.color.color_red));

        final TextView btnTV = findViewById(R.id.button_send_to_server_TV);
        btnTV.setTextColor(getResources().getColor(R.color.color_white_true));
        btnTV.setText(getString(R.string.suspected_illness));

    }

    /**
     * Hides the notification prompt without subscribing.
     */
    public void onClickNotifyNo (final View target) {

        View sl = findViewById(R.id.subscribe_layout);
        if (sl != null) {
            sl.setVisibility(View.GONE);
        }

    }

    /**
     * Hides the prompt and subscribes through FirebaseService.
     */
    public void onClickNotifyYes (final View target) {

        View sl = findViewById(R.id.subscribe_layout);
        if (sl != null) {
            sl.setVisibility(View.GONE);
        }
        FirebaseService.subscribeIllnessNotifications();

    }

    /**
     * Uploads one illness report. It stops if a report is already stored, a send is running or
     * there is no network; otherwise it dims the buttons, builds the JSON body and starts
     * uploadRunnable.
     */
    public void onConfirmClick(View target) {

        // A stored report, possibly from an earlier session, blocks a second upload; both flags
        // are set so later confirm and cancel clicks return at once.
        if (!AppPreferences.getInstance().getContactTracing().isEmpty()) {
            alreadyReported = true;
            isSending = true;
            return;
        }

        if (alreadyReported || isSending) {
            return;
        }

        // Checked before any UI or state change so the user can simply tap again later.
        if (!DeviceUtils.isNetworkAvailable()) {
            this.showToast(getString(R.string.network_unavailable));
            return;
        }

        // Dimming marks the busy state; uploadFailedRunnable restores full alpha on the cancel and
        // confirm texts.
        target.setAlpha(.3f);
        if (cancelButtonText != null) {
            cancelButtonText.setAlpha(.3f);
        }

        // "send to server"
        isSending = true;
        /// build json request as string
        PushHistoryDB dbInstance = PushHistoryDB.getInstance();
        // Prunes old contacts, with 14 as the age limit, before the fetch so pruned rows are not
        // uploaded.
        dbInstance.deleteOldBTContacts(14);
        contactsToSend = dbInstance.fetchAllNotSentToServerContacts();
        // The body is built by hand, with each contact as a one-key object from data1 to time; two
        // contacts A at t1 and B at t2 give {"userKeys": [{"A":"t1"},{"B":"t2"}],
        // "confirmCode":"KXQMBTRA"}, and an empty list gives an empty array.
        StringBuilder sb = new StringBuilder();
        sb.append("{\"userKeys\": [");
        int ind = 0;
        for (BTContactData c : contactsToSend) {
            // Puts a comma before every object except the first.
            if (ind > 0) {
                sb.append(","); // start new object in the array
            }
            sb.append("{");
            sb.append("\"").append(c.getData1()).append("\"");
            sb.append(":");
            sb.append("\"").append(c.getTime()).append("\"");
            sb.append("}");
            ind ++;
        }

        // This timestamp becomes the report date shown after success, formatted as yyyy-MM-dd.
        long time = System.currentTimeMillis();
        String confirmCode = generateConfirmCode();
        // This is kept so message 2 can persist and display it; it is cleared again when the
        // request fails.
        contactTraceCode = time + "|" + confirmCode;

        // Sends the same code the user will see, so the reference code on screen matches the one
        // the server received.
        sb.append("], \"confirmCode\":\"" + confirmCode + "\"}");
        userKeysJson = sb.toString();

        // A new thread per upload; isSending keeps a second one from starting while it runs.
        new Thread(uploadRunnable).start();


    }

    /**
     * Runs on the worker thread. It sets the token, then posts the body; success needs a non-null
     * holder and body and a null response code. Success sends message 2 to uiHandler on the main
     * thread, and any other result or exception runs uploadFailedRunnable on the UI thread. The
     * lock is on this Runnable instance, so overlapping runs would execute one after the other.
     */
    private final Runnable uploadRunnable  = new Runnable() {
        @Override
        public void run() {

            synchronized (this) {
                try {
                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                    ResponseHolder holder = HttpRequestHelper.sendHttpRequestForContact("https://service-host.example/rest/health/saveNearUserKeys", userKeysJson, ResponseData.class, true);
                    if (holder == null || holder.getResponse() == null || holder.getResponseCode() != null) {
                        runOnUiThread(uploadFailedRunnable);
                        return;
                    }

                    uiHandler.sendEmptyMessage(2);
                } catch (Exception e) {
                    AppLog.error("HotelInfoContactTracingActivity", "Exception!!!", e);
                    runOnUiThread(uploadFailedRunnable);
                }
            }
        }
    };

    /**
     * Reverses the state onConfirmClick set so the user can retry: it clears the pending code,
     * clears isSending, restores alpha and shows a failure toast. alreadyReported is left false.
     */
    private final Runnable uploadFailedRunnable = new Runnable() {
        @Override
        public void run() {
            contactTraceCode = null;
            isSending = false;
            if (cancelButtonText != null) {
                cancelButtonText.setAlpha(1.0f);
            }
            if (confirmButtonText != null) {
                confirmButtonText.setAlpha(1.0f);
            }
            showToast(getString(R.string.sent_illness_failed));
        }
    };

    @Override
    public void onCreate(Bundle savedState) {

        super.onCreate(savedState);

        // Needed for the dp-to-pixel conversions here and in the lookup handler.
        displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_hotel_contact_tracing);
        isScrollable = false;

        activity = this;

        // Until this activity's key appears in the intro list, the intro screen is started with
        // this class name and an onboarding URL, and this activity finishes without animation.
        // Because finish() is called in onCreate, Android skips onStart and goes to onDestroy, so
        // the views left unassigned here are not used.
        if (!AppPreferences.getInstance().getIntroHealthFiles().contains(".hotels.HotelInfoContactTracingActivity")) {
            Intent nextIntent = new Intent(this, HotelInfoIntroHealthActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("activityClassName", ".hotels.HotelInfoContactTracingActivity");
            bundle.putString("url", "http://service-host.example/rest/site/onboarding/5ebe78f50c0a36c1df2c609c/");
            nextIntent.putExtras(bundle);
            startActivity(nextIntent);
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        chooseFilter(getResources().getString(R.string.my_trace));

        // A non-empty value means a report was already sent; the screen then shows its code and
        // date instead of the reporting zone.
        String s = AppPreferences.getInstance().getContactTracing();
        if (!s.isEmpty()) {

            LinearLayout zoneToHide = findViewById(R.id.zone_to_hide_if_reported_LL);
            zoneToHide.setVisibility(View.GONE);

            LinearLayout refZoneZ = findViewById(R.id.reference_code_zone_LL);
            refZoneZ.setVisibility(View.VISIBLE);

            // The pipe is escaped because split takes a regex. The stored value must hold a second
            // part of at least 8 characters, or showReferenceCode throws.
            String[] ss = s.split("\\|");
            showReferenceCode(ss[1]);

            // The first part is epoch milliseconds, formatted as yyyy-MM-dd in the device's
            // default time zone.
            long time = Long.parseLong(ss[0]);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date(time);
            showReportDate(sdf.format(date));

        }

        // Cached for the receiver, the lookup handler and uploadFailedRunnable, which run later
        // and need these views without another lookup.
        bleToggleIcon = (ImageView) findViewById(R.id.ble_off_or_on_IV);
        bleOnText = (TextView) findViewById(R.id.ble_on_TV);
        bleOffText = (TextView) findViewById(R.id.ble_off_TV);
        confirmButtonText = (TextView) findViewById(R.id.confirm_button_TV);
        cancelButtonText = (TextView) findViewById(R.id.cancel_button_TV);
        incomingNotificationsText = (TextView) findViewById(R.id.incoming_notifications_TV);
        subscribeLayout = findViewById(R.id.subscribe_layout);
        infoText = (TextView) findViewById((R.id.info_text));
        scrollView = (ScrollView) findViewById(R.id.scroll);
        yesButtonCard = (CardView) findViewById(R.id.yes_buttonCV);
        noButtonCard = (CardView) findViewById(R.id.no_buttonCV);
        yesButtonText = (TextView) findViewById(R.id.yes_buttonTV);
        noButtonText = (TextView) findViewById(R.id.no_buttonTV);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth already on, the latch is hidden and a green "on" text is shown; no
        // receiver is registered, so latchClick stays inert.
        if (bluetoothAdapter.isEnabled()) {

            final RelativeLayout latchRL = (RelativeLayout)findViewById(R.id.latchRL);
            latchRL.setVisibility(View.GONE);

            final TextView bluetoothText = (TextView)findViewById(R.id.bluetooth_TV);
            bluetoothText.setText(getResources().getString(R.string.contact_trace_ble_on_2));
            bluetoothText.setTextColor(Color.parseColor("#00e000"));

            // On screen size class 0 the status text gets 8dp top and 2dp bottom margins converted
            // with density; at density 2.0 these are 16px and 4px. requestLayout applies the
            // edited params.
            if (screenSizeClass == 0) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bluetoothText.getLayoutParams();
                final int topMarginDp = 8;
                final int bottomMarginDp = 2;
                params.topMargin = (int) (topMarginDp * displayMetrics.density); // Convert to pixels
                params.bottomMargin = (int) (bottomMarginDp * displayMetrics.density); // Convert to pixels
                params.leftMargin = 0;
                params.rightMargin = 0;
                bluetoothText.requestLayout();
            }
        } else {
            // The flag is set only after registration succeeds; if it throws, the flag stays
            // false, so latchClick does nothing and onDestroy does not unregister.
            try {
                final IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                registerReceiver(bluetoothStateReceiver, intentFilter);
                receiverRegistered = true;
            } catch (Exception ex) {
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Pending callbacks are removed before the thread quits, and infectionLookupHandler is cleared so a
            // lookup still running skips its sendMessage calls.
            if (infectionLookupHandler != null) {
                infectionLookupHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            AppLog.error("HotelInfoContactTracingActivity", "Exception!!!", e);
        } finally {
            infectionLookupHandler = null;
        }

        // Quitting the looper stops message handling on the lookup thread; the null lets the field
        // reflect that no thread exists.
        try {
            if (infectionLookupThread != null) {
                infectionLookupThread.quit();
            }
        } catch (Exception e) {
            AppLog.error("HotelInfoContactTracingActivity", "Exception!!!", e);
        } finally {
            infectionLookupThread = null;
        }

        // Unregisters only what onCreate registered, since unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (receiverRegistered) {
            try {
                unregisterReceiver(bluetoothStateReceiver);
            } catch(Exception e) {
            }
        }
    }

    /**
     * Shows the confirmation zone and inverts the send button to white with red text plus a
     * question mark; onCancelClick reverses this. A null target is ignored.
     */
    public void onReportIllness(View target) {

        if (target == null) return;
        LinearLayout confZ = (LinearLayout)findViewById(R.id.confirmation_zone_LL);
        if (confZ != null) confZ.setVisibility(View.VISIBLE);

        final CardView btnCV =  findViewById(R.id.button_send_to_server_CV);
        btnCV.setCardBackgroundColor(getResources().getColor(R.color.color_white_true));

        final TextView btnTV = findViewById(R.id.button_send_to_server_TV);
        btnTV.setTextColor(getResources().getColor(R.color.color_red));
        btnTV.setText(getString(R.string.suspected_illness)+ "?");

        // Posted so the scroll runs after the layout pass that includes the newly visible zone;
        // scrolling straight away would stop short of it.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

    }

    /**
     * With no network it only shows a message, and the lookup is tried on a later onStart. Because
     * the thread is created only while the field is null and stays until onDestroy, the lookup
     * runs at most once per activity instance.
     */
    @Override
    public void onStart() {
        super.onStart();

        //get last found infection time
        if (!DeviceUtils.isNetworkAvailable()) {
            final String msg= getResources().getString(R.string.network_unavailable);
            incomingNotificationsText.setText(msg);
            return;
        }

        if (infectionLookupThread == null) {
            infectionLookupThread = new HandlerThread("HotelInfoContactTracingActivity");
            infectionLookupThread.start();
            // Runs on the lookup thread, so each branch moves its view changes to the main thread
            // through activity.runOnUiThread.
            infectionLookupHandler = new Handler(infectionLookupThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {

                    // Message 3 carries infectionNotice. Null is shown like "no notice"
                    // (contact_trace_5) with the prompt, and non-empty text shows contact_trace_7
                    // in red. An empty string matches neither branch nor the what == 4 check, so
                    // the UI is left unchanged.
                    if (msg.what == 3) {
                        if (msg.obj == null) {
                            try {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final String msg = getResources().getString(R.string.contact_trace_5);
                                        incomingNotificationsText.setText(msg);
                                        subscribeLayout.setVisibility(View.VISIBLE);

                                        String infoMsg = getString(R.string.receive_notifications_question) + " app-host.example";
                                        infoText.setText(infoMsg);
                                        infoText.setTextColor(getResources().getColor(R.color.color_dark_gray));
                                        yesButtonCard.setCardBackgroundColor(getResources().getColor(R.color.color_gray_border));
                                        noButtonCard.setCardBackgroundColor(getResources().getColor(R.color.color_gray_border));
                                        yesButtonText.setTextColor(getResources().getColor(R.color.color_gray));
                                        noButtonText.setTextColor(getResources().getColor(R.color.color_gray));

                                        // Size class 2 uses larger text, an 8dp corner radius,
                                        // 180x50dp buttons separated by gutterPx and a 2dp bottom
                                        // margin; at density 3.0 that is 540x150px, radius 24px
                                        // and bottom 6px.
                                        if (screenSizeClass == 2) {
                                            infoText.setTextSize(20);
                                            yesButtonText.setTextSize(22);
                                            noButtonText.setTextSize(22);
                                            yesButtonCard.setRadius(8 * displayMetrics.density);
                                            noButtonCard.setRadius(8 * displayMetrics.density);
                                            int pixelWidth = (int) (180 * displayMetrics.density);
                                            int pixelHeight = (int) (50 * displayMetrics.density);
                                            LinearLayout.LayoutParams yesButtonParams = new LinearLayout.LayoutParams(pixelWidth, pixelHeight);
                                            LinearLayout.LayoutParams noButtonParams = new LinearLayout.LayoutParams(pixelWidth, pixelHeight);
                                            yesButtonParams.setMargins(0,0,gutterPx,(int)(2 * displayMetrics.density));
                                            noButtonParams.setMargins(gutterPx,0,0,(int)(2 * displayMetrics.density));
                                            yesButtonCard.setLayoutParams(yesButtonParams);
                                            noButtonCard.setLayoutParams(noButtonParams);
                                        }

                                    }
                                });
                            } catch (Exception e) {
                                AppLog.error("HotelInfoContactTracingActivity", "Exception!!!", e);
                            }

                            return;
                        }
                        String notice = (String) msg.obj;
                        if (!notice.isEmpty()) {
                            try {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final String msg = getResources().getString(R.string.contact_trace_7);
                                        incomingNotificationsText.setText(msg);
                                        incomingNotificationsText.setTextColor(getResources().getColor(R.color.color_red));
                                        subscribeLayout.setVisibility(View.VISIBLE);

                                        String infoMsg = getString(R.string.receive_notifications_question) + " app-host.example";
                                        infoText.setText(infoMsg);
                                        infoText.setTextColor(getResources().getColor(R.color.color_dark_gray));
                                        yesButtonCard.setCardBackgroundColor(getResources().getColor(R.color.color_gray_border));
                                        noButtonCard.setCardBackgroundColor(getResources().getColor(R.color.color_gray_border));
                                        yesButtonText.setTextColor(getResources().getColor(R.color.color_gray));
                                        noButtonText.setTextColor(getResources().getColor(R.color.color_gray));

                                        if (screenSizeClass == 2) {
                                            infoText.setTextSize(20);
                                            yesButtonText.setTextSize(22);
                                            noButtonText.setTextSize(22);
                                            yesButtonCard.setRadius(8 * displayMetrics.density);
                                            noButtonCard.setRadius(8 * displayMetrics.density);
                                            int pixelWidth = (int) (180 * displayMetrics.density);
                                            int pixelHeight = (int) (50 * displayMetrics.density);
                                            LinearLayout.LayoutParams yesButtonParams = new LinearLayout.LayoutParams(pixelWidth, pixelHeight);
                                            LinearLayout.LayoutParams noButtonParams = new LinearLayout.LayoutParams(pixelWidth, pixelHeight);
                                            yesButtonParams.setMargins(0,0,gutterPx,(int)(2 * displayMetrics.density));
                                            noButtonParams.setMargins(gutterPx,0,0,(int)(2 * displayMetrics.density));
                                            yesButtonCard.setLayoutParams(yesButtonParams);
                                            noButtonCard.setLayoutParams(noButtonParams);
                                        }

                                    }
                                });
                            } catch (Exception e) {
                                AppLog.error("HotelInfoContactTracingActivity", "Exception!!!", e);
                            }

                            return;
                        }
                    }

                    // An error gets the same view as a null notice, so the prompt still appears.
                    if (msg.what == 4) { // notify error => set it 'no'

                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final String msg = getResources().getString(R.string.contact_trace_5);
                                    incomingNotificationsText.setText(msg);
                                    subscribeLayout.setVisibility(View.VISIBLE);

                                    String infoMsg = getString(R.string.receive_notifications_question) + " app-host.example";
                                    infoText.setText(infoMsg);
                                    infoText.setTextColor(getResources().getColor(R.color.color_dark_gray));
                                    yesButtonCard.setCardBackgroundColor(getResources().getColor(R.color.color_gray_border));
                                    noButtonCard.setCardBackgroundColor(getResources().getColor(R.color.color_gray_border));
                                    yesButtonText.setTextColor(getResources().getColor(R.color.color_gray));
                                    noButtonText.setTextColor(getResources().getColor(R.color.color_gray));

                                    if (screenSizeClass == 2) {
                                        infoText.setTextSize(20);
                                        yesButtonText.setTextSize(22);
                                        noButtonText.setTextSize(22);
                                        yesButtonCard.setRadius(8 * displayMetrics.density);
                                        noButtonCard.setRadius(8 * displayMetrics.density);
                                        int pixelWidth = (int) (180 * displayMetrics.density);
                                        int pixelHeight = (int) (50 * displayMetrics.density);
                                        LinearLayout.LayoutParams yesButtonParams = new LinearLayout.LayoutParams(pixelWidth, pixelHeight);
                                        LinearLayout.LayoutParams noButtonParams = new LinearLayout.LayoutParams(pixelWidth, pixelHeight);
                                        yesButtonParams.setMargins(0,0,gutterPx,(int)(2 * displayMetrics.density));
                                        noButtonParams.setMargins(gutterPx,0,0,(int)(2 * displayMetrics.density));
                                        yesButtonCard.setLayoutParams(yesButtonParams);
                                        noButtonCard.setLayoutParams(noButtonParams);
                                    }

                                }
                            });
                        } catch (Exception e) {
                            AppLog.error("HotelInfoContactTracingActivity", "Exception!!!", e);
                        }

                    }
                }
            };
            // The 100 ms delay is the only scheduling; the request itself runs on the lookup
            // thread, never on the main thread.
            infectionLookupHandler.postDelayed(findInfectedRunnable, 100);
        }
    }



    /**
     * Runs on the lookup thread and sends an empty request body; its result goes back to
     * infectionLookupHandler as message 3 with the notice. An exception is only logged and sends
     * no message, so the notification text keeps its layout default.
     */
    private final Runnable findInfectedRunnable = new Runnable() {
        @Override
        public void run() {

            synchronized (this) {
                try {
                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                    ResponseHolder holder = HttpRequestHelper.sendHttpRequest("https://service-host.example/rest/health/findInfectedContact", "", InfectedContactResponse.class, true);
                    // Any missing holder, missing body or set response code is treated as an error
                    // and reported as message 4. The null checks on infectionLookupHandler skip sending once
                    // onDestroy has cleared it.
                    if (holder == null || holder.getResponse() == null || holder.getResponseCode() != null) {
                        if (infectionLookupHandler != null) {
                            infectionLookupHandler.sendEmptyMessage(4);
                        }
                        return;
                    }

                    // The cast relies on the helper having parsed the body into
                    // InfectedContactResponse, the class passed in the request.
                    String notice = ((InfectedContactResponse)holder.getResponse()).infectionNotice;
                    Message message = new Message();
                    message.what = 3;
                    message.obj = notice;
                    if (infectionLookupHandler != null) {
                        infectionLookupHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    AppLog.error("HotelInfoContactTracingActivity", "Exception!!!", e);
                }
            }
        }
    };

    /**
     * For STATE_OFF and STATE_ON it redraws the latch from the adapter's actual isEnabled rather
     * than from the broadcast value. Enabled gives a full "on" text, a dim "off" text and icon
     * rotation 0; disabled reverses the texts and rotates the icon 180 degrees with 0.3 alpha. The
     * turning states change nothing.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        {
                            if (bluetoothAdapter.isEnabled()) {
                                bleOffText.setAlpha(.3f);
                                bleOnText.setAlpha(1.0f);
                                bleToggleIcon.setRotation(0);
                                bleToggleIcon.setAlpha(1.0f);
                            } else {
                                bleOffText.setAlpha(1.0f);
                                bleOnText.setAlpha(.3f);
                                bleToggleIcon.setRotation(180);
                                bleToggleIcon.setAlpha(.3f);
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        {
                            if (bluetoothAdapter.isEnabled()) {
                                bleOffText.setAlpha(.3f);
                                bleOnText.setAlpha(1.0f);
                                bleToggleIcon.setRotation(0);
                                bleToggleIcon.setAlpha(1.0f);
                            } else {
                                bleOffText.setAlpha(1.0f);
                                bleOnText.setAlpha(.3f);
                                bleToggleIcon.setRotation(180);
                                bleToggleIcon.setAlpha(.3f);
                            }

                            // On API 21 and later, once Bluetooth is on, a new BleScanner goes
                            // into the static ContactTracingService.proximityScanner only if it is
                            // still null; an existing scanner is kept.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                if (bluetoothAdapter != null) {
                                    if (bluetoothAdapter.isEnabled()) {
                                        if (ContactTracingService.proximityScanner == null) {
                                            HotelInfoContactTracingActivity.this.getApplicationContext();
                                            ContactTracingService.proximityScanner = new BleScanner();
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                }
            }
        }
    };

    /**
     * Runs on the main looper. Message 2 means the upload succeeded: the report is marked done,
     * the reporting zone is swapped for the reference code and date, the "time|code" value is
     * saved synchronously with commit under contact_tracing, and the sent contacts are recorded.
     */
    private final class ContactTraceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                alreadyReported = true;
                LinearLayout zoneToHide = (LinearLayout)findViewById(R.id.zone_to_hide_if_reported_LL);
                zoneToHide.setVisibility(View.GONE);

                LinearLayout refZoneZ = (LinearLayout)findViewById(R.id.reference_code_zone_LL);
                refZoneZ.setVisibility(View.VISIBLE);

                AppPreferences.getInstance().preferences.edit().putString("contact_tracing", contactTraceCode).commit();

                // Same parsing as in onCreate; contactTraceCode was set in onConfirmClick and is
                // cleared only on failure, so here it holds "millis|CODE".
                String[] ss = contactTraceCode.split("\\|");
                showReferenceCode(ss[1]);

                long time = Long.parseLong(ss[0]);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(time);
                showReportDate(sdf.format(date));

                // Each uploaded contact is inserted as a new row with the same data1, data2 set to
                // "sent" and the current time formatted as yyyy-MM-dd HH:mm:ss; the original rows
                // are not changed here.
                if (contactsToSend != null) {
                    PushHistoryDB dbInstance = PushHistoryDB.getInstance();
                    SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date now = new Date();
                    for (BTContactData c : contactsToSend) {
                        BTContactData clone = new BTContactData();
                        clone.setTime("" + dtf.format(now));
                        clone.setData1(c.getData1());
                        clone.setData2("sent");
                        dbInstance.insertBTContactAsSentToServer(clone);
                    }
                }
            }

        }
    }


    /**
     * Opens the intro screen again with isFromButtonClick set and without finishing, so going back
     * returns to this screen.
     */
    public void showHelp(View view) {
        Intent nextIntent = new Intent(this, HotelInfoIntroHealthActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("activityClassName", ".hotels.HotelInfoContactTracingActivity");
        bundle.putBoolean("isFromButtonClick", true);
        bundle.putString("url", "http://service-host.example/rest/site/onboarding/5ebe78f50c0a36c1df2c609c/");
        nextIntent.putExtras(bundle);
        startActivity(nextIntent);
        overridePendingTransition(0, 0);
    }

}
