/*
 * Lets the user set a new password. onSetPassPressed checks for a network and a non-empty field,
 * then builds an AuthForm from the stored login and the typed text. It clears submitEnabled and
 * hands the form to ChangePasswordTask through execute2. The task sends the form with the stored
 * token and expects a TokenHolder reply. onPostExecute re-enables submission, shows a success or
 * failure toast, and closes the screen on success.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.hotel.AuthForm;
import com.cyrotia.utils.hotels.HttpRequestHelper;

public class HotelInfoNewPasswordActivity extends TaskActivity {
    private EditText passwordField;
    /**
     * Cleared while a change request is running; onBackPressed and onSetPassPressed do nothing
     * until onPostExecute sets it back to true.
     */
    private boolean submitEnabled;
    
    public HotelInfoNewPasswordActivity() {
        submitEnabled = true;
    }
    
    /**
     * Back is swallowed while a request is pending, so the screen stays open to receive its
     * result.
     */
    public void onBackPressed() {
        if (submitEnabled) {
            super.onBackPressed();
        }
    }
    
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_hotel_info_new_password);
        isSoundOn = false;
        isScrollable = false;
        chooseFilter(getResources().getString(R.string.hotel_change_password));
        passwordField = (EditText) findViewById(R.id.HotelInfoPassEditText);
        // Only in landscape does the form get a fixed width.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.hotelInfoNewPassLL);
            ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
            // With density 2.0 the form is 960 px wide when screenSizeClass is below 2, and 1600
            // px otherwise.
            if (screenSizeClass < 2) {
                layoutParams.width = (int) (480F * displayMetrics.density);
            } else {
                layoutParams.width = (int) (800F * displayMetrics.density);
            }
        }
    }
    
    public void onPostExecute(Object obj) {
        ResponseHolder responseholder = (ResponseHolder) obj;
        submitEnabled = true;
        // A null holder or any non-null response code counts as failure; only a holder with no
        // code is treated as success.
        if (responseholder == null || responseholder.getResponseCode() != null) {
            AGActionBarActivity.showToast(getString(R.string.hotel_info_change_password_fail));
        } else {
            AGActionBarActivity.showToast(getString(R.string.hotel_info_change_password_success));
            // submitEnabled is already true at this point, so going straight to the superclass
            // closes the screen just as the override would.
            super.onBackPressed();
        }
    }
    
    public void onSetPassPressed(View view) {
        if (submitEnabled) {
            if (!DeviceUtils.getInstance().isNetworkAvailable()) {
                AGActionBarActivity.showToast(getString(R.string.hotel_info_network_unavaliable));
                return;
            }
            boolean flag;
            // A missing field or empty text is rejected before anything is sent; text of only
            // spaces is not empty and passes.
            if (passwordField != null && !passwordField.getText().toString().isEmpty()) {
                flag = true;
            } else {
                flag = false;
            }
            if (!flag) {
                AGActionBarActivity.showToast(getString(R.string.hotel_info_pass_not_empty));
                return;
            } else {
                String s = passwordField.getText().toString();
                AuthForm hotelinfoauthform = new AuthForm(HotelInfoPreferences.getLogin(), s);
                // Cleared before execute2 so that a second tap cannot start a parallel request.
                submitEnabled = false;
                execute2(new ChangePasswordTask(), hotelinfoauthform);
                return;
            }
        }
    }
    
    /**
     * Static nested class, so it keeps no reference to the activity; aobj[0] is the AuthForm
     * passed to execute2.
     */
    static final class ChangePasswordTask extends AGAsyncTask {
        
        public final Object doInBackground(Object aobj[]) {
            // The current stored token is set on HttpRequestHelper just before the request, so a
            // token refreshed elsewhere is picked up.
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            return HttpRequestHelper.sendHttpRequest("https://tourapp.example/rest/auth/changePasswordFromMobile", aobj[0], TokenHolder.class);
        }
        
        private ChangePasswordTask() {
        }
    }
}
