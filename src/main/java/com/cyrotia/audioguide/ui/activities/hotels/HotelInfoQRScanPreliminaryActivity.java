/*
 * Offers two ways in from a preliminary screen: scanning a QR code, or a link to find a partner by
 * name. If a token and user id are already stored, tapping scan opens HotelInfoQRScanActivity
 * directly. Otherwise it sends a DeviceForm with the device id through RegisterAnonymTask under
 * tag R_A. onPostExecute stores the token and user id from the reply, clears both caches and then
 * opens the scanner, so a later tap skips registration. The services list fragment is set up the
 * same way as in HotelInfoProfileActivity.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.cache.CacheManager;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.components.LinkMovementHelper;
import com.cyrotia.mtg.model.hotel.DeviceForm;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.io.File;

public class HotelInfoQRScanPreliminaryActivity extends TaskActivity {

    @Override
    public void onBackPressed() {
       // An open services list is closed before Back is allowed to leave the activity.
       FrameLayout servicesFragmentContainer = (FrameLayout) findViewById(R.id.serviceListContainer);
        if (actionBarHelper != null && actionBarHelper.getView() != null && actionBarHelper.getView().getVisibility() == View.VISIBLE && servicesFragmentContainer != null) {
            closeServicesList();
            return;
        }
      super.onBackPressed();
    }

    public void onClickGoToLoadPartner(View view) {

        // Partner search needs the network, so offline only a toast is shown. The partner page
        // receives isFromMenu set to true.
        if (DeviceUtils.isNetworkAvailable()) {
              Intent intent = new Intent(this, HotelInfoStartPageLoadPartnerActivity.class);

                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromMenu", true);
                intent.putExtras(bundle);

                 startActivity(intent);
        } else {
            showToast(getString(R.string.network_unavailable));
        }
    }

    public void onClickQrCodeScan(View view) {

        int resId = 0;

        if (!DeviceUtils.isNetworkAvailable()) {
            resId = R.string.network_unavailable;
        } else {
            // With both a token and a user id stored, the device counts as registered and the
            // scanner opens without any request.
            if (!HotelInfoPreferences.getToken().isEmpty() && !HotelInfoPreferences.getUserId().isEmpty()) {
                startActivity(new Intent(this, HotelInfoQRScanActivity.class));
                return;
            }

            String deviceId = DeviceUtils.getDeviceId();
            // Without a device id no registration can be sent, so something_went_wrong is shown
            // instead.
            if (deviceId != null) {
                DeviceForm deviceForm = new DeviceForm(deviceId);
                executeWithTag(new RegisterAnonymTask(), deviceForm, "R_A");
                return;
            } else {
                resId = R.string.something_went_wrong;

            }
        }
      showToast(getString(resId));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        isFirstStart = false;
        bottomBarVisible = false;
        cityNodeSelected = false;
        hasTermsItem = false;
        setContentView(R.layout.activity_hotel_info_scan_preliminary);

        // Adds the fragment fresh under tag 777 on first start and looks it up again after
        // recreation. It is skipped when there is neither a cached services file nor network.
        if (bundle == null) {
            final File file = new File((new StringBuilder()).append(DeviceUtils.getStoragePath()).append(File.separator).append("servicesCache.json").toString());
            if ((!file.exists() || file.length() == 0) && !DeviceUtils.isNetworkAvailable()) {
                isSoundOn = false;
            } else {
                actionBarHelper = new CommonServicesListFragment();
                actionBarHelper.activity = this;
                actionBarHelper.setRetainInstance(true);
                actionBarHelper.cacheFile = file;
                getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
            }
        } else {
            try {
                actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                actionBarHelper.activity = this;
            } catch (Exception localException) {
            }
        }

       chooseFilter(ResourceProvider.getStringForCurrentLocale(R.string.scan_qr_code_2));

        final TextView partnerText = (TextView) this.findViewById(R.id.findPartnerByNameTV);
        if (partnerText != null) {

            // The link is the substring linkText inside str. For str Find partner by name and
            // linkText by name, start is 13 and end is 20, and only that range gets the click,
            // colour and bold spans.
            String str = this.getResources().getString(R.string.qr_code_scan_title_3_1);
            String linkText = this.getResources().getString(R.string.qr_code_scan_title_3_2);
            final SpannableString spannableString = new SpannableString(str);
            int start = str.indexOf(linkText);
            final int offset = linkText.length();
            final int end = start + offset;
            spannableString.setSpan(new ClickableSpan() {

                @Override
                public final void onClick(View v) {
                    // On tap the link is recoloured violet and the text is set again so the change
                    // shows. Then the same network-checked path as the partner button runs.
                    spannableString.setSpan(new ForegroundColorSpan(HotelInfoQRScanPreliminaryActivity.this.getResources().getColor(R.color.color_violet)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    partnerText.setText(spannableString);
                    Context context = v.getContext();
                    HotelInfoQRScanPreliminaryActivity.this.onClickGoToLoadPartner(v);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Blue and bold mark the link before it is tapped.
            int cl = this.getResources().getColor(R.color.color_button_blue);
            spannableString.setSpan(new ForegroundColorSpan(cl), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            partnerText.setText((Spannable) spannableString);
            partnerText.setLinksClickable(true);
            // A clickable span only receives taps when the TextView has a movement method, which
            // is set here.
            MovementMethod movementMethod = LinkMovementHelper.getMovementMethod(this);
            partnerText.setMovementMethod(movementMethod);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Records this screen as the last page each time the activity is destroyed.
        AppPreferences.getInstance().setLastPageId("class:.hotels.HotelInfoQRScanPreliminaryActivity");
    }

    @Override
    public void onPostExecute(Object result, String tag) {

        // Failures are checked in order: no reply, then a response code (appended to the message),
        // then a missing body. Each shows wrong_response and stops.
        ResponseHolder response = (ResponseHolder) result;
        if (response == null) {
            showToast(this.getString(R.string.wrong_response));
            return;
        }
        if (response.getResponseCode() != null) {
            showToast(this.getString(R.string.wrong_response) + ", " + response.getResponseCode());
            return;
        }
        if (response.getResponse() == null) {
            showToast(this.getString(R.string.wrong_response));
            return;
        }

        // Only the anonymous registration reply is acted on; replies with other tags do nothing
        // after the checks above.
        if (tag.equals("R_A")) {
            HotelInfoPreferences.storeToken(((TokenHolder) response.getResponse()).getToken());
            HotelInfoPreferences.storeUserId(((TokenHolder) response.getResponse()).getUserId());
            // Both caches are cleared after the new token and user id are stored and before the
            // scanner opens.
            CacheManager.clearCache();
            CacheManager.clearImageCache();
            this.startActivity(new Intent(this, HotelInfoQRScanActivity.class));
        }
    }

    /**
     * Posts the DeviceForm given as the first argument and parses the reply as TokenHolder. Unlike
     * UpdateSelfTask, it sets no token on HttpRequestHelper first.
     */
    final class RegisterAnonymTask extends AGAsyncTask {

        @Override
        public final Object doInBackground(Object[] args) {
            return HttpRequestHelper.sendHttpRequest("https://service.example/rest/auth/registerAnonym", args[0], TokenHolder.class);
        }
    }
}
