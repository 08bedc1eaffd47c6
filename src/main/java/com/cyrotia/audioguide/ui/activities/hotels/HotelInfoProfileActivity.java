/*
 * Lets the user view and edit their first, last, profile and company name, then sends the changes
 * to the server. onCreate fills the fields from HotelInfoPreferences and attaches the services
 * list fragment. onSaveClick builds an AuthForm from the fields and runs UpdateSelfTask through
 * executeWithTag, and onPostExecute handles the reply. The field values are written back to
 * HotelInfoPreferences and copied into the local chat database only after a successful reply, so a
 * failed save leaves the stored values unchanged. The saveEnabled flag links the two halves and
 * blocks a second save until the first reply arrives.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolderDelayed;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.chat.ChatUser;
import com.cyrotia.mtg.model.hotel.AuthForm;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import crash.log.AppLog;

import java.io.File;

public class HotelInfoProfileActivity extends TaskActivity {

    /**
     * onSaveClick reads these again to build the request and onPostExecute reads them to store the
     * saved values, so they must stay bound to the layout views set in onCreate.
     */
    EditText firstNameEdit;
    EditText lastNameEdit;
    EditText profileNameEdit;
    EditText companyNameEdit;

    /**
     * Cleared just before a save request starts and set back at the top of onPostExecute, so taps
     * on Save are ignored while a request is pending.
     */
    private boolean saveEnabled = true;

    /**
     * While the services list fragment's view is showing, Back closes that list; only otherwise
     * does it leave the activity.
     */
    @Override
    public void onBackPressed() {
       FrameLayout servicesFragmentContainer = (FrameLayout) findViewById(R.id.serviceListContainer);
        if (actionBarHelper != null && actionBarHelper.getView() != null && actionBarHelper.getView().getVisibility() == View.VISIBLE && servicesFragmentContainer != null) {
            closeServicesList();
            return;
        }
      super.onBackPressed();
    }

    public void onChangePassPressed(View view) {
        startActivity(new Intent(this, HotelInfoNewPasswordActivity.class));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_hotel_info_profile);
        isScrollable = false;
        hasLoginItem = false;

        // A null bundle means a fresh start, so the services list fragment is created here. On
        // recreation the retained instance is looked up by its tag instead, so no second copy is
        // added.
        if (bundle == null) {
            final File file = new File((new StringBuilder()).append(DeviceUtils.getStoragePath()).append(File.separator).append("servicesCache.json").toString());
            // With no non-empty cached services file and no network there is nothing to list, so
            // no fragment is added and actionBarHelper stays unset.
            if ((!file.exists() || file.length() == 0) && !DeviceUtils.isNetworkAvailable()) {
                isSoundOn = false;
            } else {
                actionBarHelper = new CommonServicesListFragment();
                actionBarHelper.activity = this;
                // Retaining the instance keeps the same fragment alive across recreation, and the
                // tag lookup in the else branch depends on that.
                actionBarHelper.setRetainInstance(true);
                actionBarHelper.cacheFile = file;
                getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
            }
        } else {
            try {
                // If no fragment with tag 777 exists, the lookup returns null and the field
                // assignment throws. The catch swallows this and the screen continues without the
                // list.
                actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                actionBarHelper.activity = this;
            } catch (Exception localException) {
            }
        }
        chooseFilter(getResources().getString(R.string.my_profile));
        firstNameEdit = (EditText) findViewById(R.id.HotelInfoFirstNameEditText);
        lastNameEdit = (EditText) findViewById(R.id.HotelInfoLastNameEditText);
        final EditText emailEdit = (EditText) findViewById(R.id.HotelInfoEmailEditText);
        final Button changePassButton = (Button) findViewById(R.id.HotelInfoChangePassText);
        profileNameEdit = (EditText) findViewById(R.id.HotelInfoProfileNameEditText);
        companyNameEdit = (EditText) findViewById(R.id.HotelInfoCompanyNameEditText);
        firstNameEdit.setText(HotelInfoPreferences.getFirstName());
        lastNameEdit.setText(HotelInfoPreferences.getLastName());
        profileNameEdit.setText(HotelInfoPreferences.getProfileName());
        companyNameEdit.setText(HotelInfoPreferences.getCompanyName());

        HotelInfoPreferences.getUserId();
        String login = HotelInfoPreferences.getLogin();
        // Logins containing dummy.dm are not shown, which leaves the email field at its layout
        // default.
        if (login != null && !login.contains("dummy.dm")) {
            emailEdit.setText(login);
        }

        String socUser = HotelInfoPreferences.getSnUser();
        // The change-password button is made visible only when getSnUser is null or blank;
        // otherwise it keeps the visibility set in the layout.
        if (socUser == null || socUser.trim().isEmpty())
            changePassButton.setVisibility(View.VISIBLE);

        // In landscape the content column's layout params get a fixed width in dp times density.
        // Size classes below 2 get 480 dp and others get 800 dp, which at density 2.0 is 960 or
        // 1600 pixels.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.hotelInfoProfileLL);
            int sizeClass = HotelInfoProfileActivity.screenSizeClass;

            ViewGroup.LayoutParams params = linearLayout.getLayoutParams();

            if (sizeClass < 2) {
                params.width = (int) (480 * displayMetrics.density);
            } else {
                params.width = (int) (800 * displayMetrics.density);
            }
        }
    }

    @Override
    public void onPostExecute(Object result, String tag) {

        // Every reply re-enables Save first. A null reply shows no_response, and a response code
        // with text shows something_went_wrong. An empty response code, or no code with no body,
        // shows internal_server_error.
        ResponseHolder response = (ResponseHolder) result;
        int resId = 0;
        saveEnabled = true;

        if (response == null || response.getResponseCode() != null) {
            resId = response == null ? R.string.no_response : !response.getResponseCode().isEmpty() ? R.string.something_went_wrong : R.string.internal_server_error;
        } else {
            if (response.getResponse() != null) {
                try {
                    // The stored values are the fields' text at reply time, read again from the
                    // views rather than taken from the AuthForm that was sent.
                    HotelInfoPreferences.storeFirstName(firstNameEdit.getText().toString());
                    HotelInfoPreferences.storeLastName(lastNameEdit.getText().toString());
                    HotelInfoPreferences.storeProfileName(profileNameEdit.getText().toString());
                    HotelInfoPreferences.storeCompanyName(companyNameEdit.getText().toString());

                    ChatDB instance = null;
                    // The chat database is opened only if its file already exists under the
                    // storage path; otherwise the chat copy is skipped.
                    if ((new File((new StringBuilder()).append(DeviceUtils.getStoragePath()).append(File.separator).append("chatdb.sqlite").toString())).exists())
                        instance = ChatDB.getInstance();

                    ChatUser chatMessage = null;
                    // Each of the four values just stored is read back from HotelInfoPreferences
                    // and copied onto the chat user returned by getChatUserById(null), each behind
                    // the same null checks.
                    if (instance != null)
                        chatMessage = instance.getChatUserById(null);
                    if (instance != null && chatMessage != null)
                        instance.changeUserFirstname(chatMessage.id, HotelInfoPreferences.getFirstName());
                    if (instance != null && chatMessage != null)
                        instance.changeUserLastname(chatMessage.id, HotelInfoPreferences.getLastName());
                    if (instance != null && chatMessage != null)
                        instance.changeUserNickname(chatMessage.id, HotelInfoPreferences.getProfileName());
                    if (instance != null && chatMessage != null)
                        instance.changeUserCompany(chatMessage.id, HotelInfoPreferences.getCompanyName());

                    // Returning here skips the error toast at the end. An exception anywhere above
                    // falls through to something_went_wrong.
                    showToast(getResources().getString(R.string.profile_saved));
                    return;
                } catch (Exception localException) {
                    AppLog.error("HotelInfoProfileActivity", "Exception!!!", localException);
                }
                resId = R.string.something_went_wrong;
            } else {
                resId = R.string.internal_server_error;
            }
        }
        showToast(getString(resId));

    }

    public void onSaveClick(View view) {

        // Ignored while an earlier save is still waiting for its reply.
        if (!saveEnabled) {
            return;
        }

        int resId = 0;

        if (!DeviceUtils.isNetworkAvailable()) {
            resId = R.string.network_unavailable;
        } else {
            try {
                // Only the four name fields go into the form; its first two constructor arguments
                // are passed as null.
                AuthForm auth = new AuthForm(null, null, firstNameEdit.getText().toString(), lastNameEdit.getText().toString());
                auth.setCompanyName(companyNameEdit.getText().toString());
                auth.setNickName(profileNameEdit.getText().toString());
                // Save is disabled only after the form is built, so an exception while building it
                // leaves Save usable and shows an error toast.
                saveEnabled = false;
                executeWithTag(new UpdateSelfTask(), auth, "SAVE_PROFILE");
                return;
            } catch (Exception localException) {
                AppLog.error("HotelInfoProfileActivity", "Exception!!!", localException);
            }
            resId = R.string.something_went_wrong;
        }

        showToast(getString(resId));
    }

    /**
     * doInBackground sets the stored auth token on HttpRequestHelper, posts the AuthForm passed as
     * the first argument and parses the reply as TokenHolderDelayed. onPostExecute then casts what
     * it returns to ResponseHolder.
     */
    static final class UpdateSelfTask extends AGAsyncTask {

        @Override
        public final Object doInBackground(Object aobj[]) {

            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            return HttpRequestHelper.sendHttpRequest("https://service.example/rest/user/updateSelf", aobj[0], TokenHolderDelayed.class);
        }
    }
}
