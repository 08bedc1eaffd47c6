/*
 * Runs the guide sign-in screen. The user first picks email login, email registration or a
 * Facebook, Twitter or Google sign-in, and the choice ends in an AuthForm posted by one of the
 * nested background tasks. Each entry point clears the cached form values, checks the terms box or
 * the input and checks connectivity (with a mobile-data prompt), then calls executeWithTag;
 * onPostExecute branches on the same tag strings and on the response code. On success it stores
 * the profile in HotelInfoPreferences and the chat database, starts a user-data pull and leaves
 * the screen. The static registerMode and socialToken are read by the nested tasks on their own
 * thread to pick the endpoint, so both must be set before a task starts.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.cache.CacheManager;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolderDelayed;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.BrowserActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.chat.ChatUser;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.cyrotia.mtg.model.hotel.AuthForm;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import crash.log.AppLog;

import org.json.JSONObject;

import java.io.File;

/**
 * Every request made here goes through the executeWithTag and onPostExecute pair from
 * TaskActivity. The view fields below are bound once in onCreate after setContentView and are used
 * by all the click handlers.
 */
public class HotelInfoLoginActivity extends TaskActivity {

    private CardView loginButtonCard;
    private CardView registerConfirmCard;
    private TextView forgotText;
    private LinearLayout termsLayout;
    private CheckBox termsCheckBox;
    private CallbackManager callbackManager;
    private LoginButton facebookButton;
    private LinearLayout twitterButtonLayout;
    private TwitterLoginButton twitterButton;
    private LinearLayout facebookButtonLayout;
    private LinearLayout googleButtonLayout;
    private GoogleSignInClient googleSignInClient;
    /**
     * Static so the static nested tasks can read it in doInBackground. True shows the register
     * form and selects the register endpoint for non-social requests. It also decides whether
     * onPostExecute reports an error reply as an existing user and whether it saves the typed
     * names or the server's profile.
     */
    private static boolean registerMode;
    private LinearLayout enterTypeLayout;
    private LinearLayout hotelInfoLoginLayout;
    private String email;
    private String givenName;
    private String familyName;
    private String password;
    /**
     * Cleared when a password login or form registration is sent and set again in onPostExecute,
     * so repeated taps during a request are ignored and back is blocked; the social paths never
     * clear it.
     */
    private boolean canSubmit = true;
    /**
     * True once the email form has replaced the choice screen; saved in the instance state so a
     * recreated activity reopens the form rather than the choices.
     */
    private boolean guideFormShown;
    /**
     * When true, a successful login only finishes this activity instead of starting the next
     * screen.
     */
    private boolean callbackAfterLogin;
    private TextView titleText;
    private LinearLayout secondTitleLayout;
    private LinearLayout firstNameLayout;
    private LinearLayout lastNameLayout;
    private LinearLayout profileNameLayout;
    private LinearLayout companyNameLayout;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText profileNameEdit;
    private EditText companyNameEdit;
    private String companyName;
    private String nickName;
    /**
     * Non-null marks the pending auth as a social one: DelayedAuthTask then uses the social
     * endpoint, and onPostExecute saves the server's email as the login. Every entry point nulls
     * it first, so a leftover token from an earlier attempt cannot redirect a password login.
     */
    static String socialToken;

    /**
     * Runs after onCreate and again whenever the user comes back to this screen (for example from
     * the terms browser), so whatever was typed into the four name fields is replaced by the
     * stored values.
     */
    @Override
    public void onStart() {
        super.onStart();
        profileNameEdit.setText(HotelInfoPreferences.getProfileName());
        firstNameEdit.setText(HotelInfoPreferences.getFirstName());
        lastNameEdit.setText(HotelInfoPreferences.getLastName());
        companyNameEdit.setText(HotelInfoPreferences.getCompanyName());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get extras
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Missing extras or a missing key leave this false.
            callbackAfterLogin = b.getBoolean("callBackAfterLogin", false);
        }

        // Both SDKs are set up before the layout, which holds their login button widgets, is
        // inflated.
        FacebookSdk.sdkInitialize(getApplicationContext());
        Twitter.initialize(this);

        setContentView(R.layout.activity_hotel_info_login);

        enterTypeLayout = (LinearLayout) findViewById(R.id.enterTypeLL);
        hotelInfoLoginLayout = (LinearLayout) findViewById(R.id.hotelInfoLoginLL);
        titleText = (TextView) findViewById(R.id.titleText);
        firstNameLayout = (LinearLayout) findViewById(R.id.firstNameLL);
        lastNameLayout = (LinearLayout) findViewById(R.id.lastNameLL);
        profileNameLayout = (LinearLayout) findViewById(R.id.profileNameLL);
        companyNameLayout = (LinearLayout) findViewById(R.id.companyNameLL);
        secondTitleLayout = (LinearLayout) findViewById(R.id.secondTitleTextLL);
        firstNameEdit = (EditText) findViewById(R.id.HotelInfoFirstNameEditText);
        lastNameEdit = (EditText) findViewById(R.id.HotelInfoLastNameEditText);
        emailEdit = (EditText) findViewById(R.id.HotelInfoEmailEditText);
        passwordEdit = (EditText) findViewById(R.id.HotelInfoPassEditText);
        profileNameEdit = (EditText) findViewById(R.id.HotelInfoProfileNameEditText);
        companyNameEdit = (EditText) findViewById(R.id.HotelInfoCompanyNameEditText);
        loginButtonCard = (CardView) findViewById(R.id.hotelInfoLoginButton);
        registerConfirmCard = (CardView) findViewById(R.id.hotelInfoRegisterConfirmButton);
        forgotText = (TextView) findViewById(R.id.HotelInfoForgotText);
        termsLayout = (LinearLayout) findViewById(R.id.hotelInfoTermsLayout);
        termsCheckBox = (CheckBox) findViewById(R.id.HotelInfoTermsCheckBox);
        twitterButtonLayout = (LinearLayout) findViewById(R.id.twButtonLL);
        facebookButtonLayout = (LinearLayout) findViewById(R.id.fbButtonLL);
        googleButtonLayout = (LinearLayout) findViewById(R.id.glButtonLL);
        // The Google row starts hidden; tryToLoginViaGoogle still works if something else makes it
        // visible.
        googleButtonLayout.setVisibility(View.GONE);
        LinearLayout tgButtonLayoutRegister = (LinearLayout) findViewById(R.id.tgButtonLLRegister);
        LinearLayout tgButtonLayoutLogin = (LinearLayout) findViewById(R.id.tgButtonLLLogin);
        twitterButton = (TwitterLoginButton) findViewById(R.id.login_button_tw);
        facebookButton = (LoginButton) findViewById(R.id.login_button_fb);

        // In landscape the widths follow the screen's short side: with heightPixels 1080 the form
        // becomes 1188 px wide and each sign-in row 1080 px. Other size classes keep the layout
        // widths unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (screenSizeClass == 0) {
                LinearLayout loginLayout = (LinearLayout) findViewById(R.id.hotelInfoLoginLL2);
                loginLayout.getLayoutParams().width = (int) (displayMetrics.heightPixels * 1.1f);
                facebookButtonLayout.getLayoutParams().width = (int) (displayMetrics.heightPixels * 1f);
                tgButtonLayoutLogin.getLayoutParams().width = (int) (displayMetrics.heightPixels * 1f);
                tgButtonLayoutRegister.getLayoutParams().width = (int) (displayMetrics.heightPixels * 1f);
                googleButtonLayout.getLayoutParams().width = (int) (displayMetrics.heightPixels * 1f);
                twitterButtonLayout.getLayoutParams().width = (int) (displayMetrics.heightPixels * 1f);
            } else if (screenSizeClass == 1) {
                LinearLayout loginLayout = (LinearLayout) findViewById(R.id.hotelInfoLoginLL2);
                loginLayout.getLayoutParams().width = (int) (displayMetrics.heightPixels * 1.1f);
            }
        }
        // set last email
        emailEdit.setText(HotelInfoPreferences.getLogin());

        // set form mode
        guideFormShown = false;
        hasLoginItem = false;
        // Read from AppData because onSaveInstanceState writes the mode there and onDestroy resets
        // it only when the activity is really finishing, so it carries over a rotation.
        boolean savedRegisterMode = AppData.getInstance().isRegisterMode();

        if (savedInstanceState != null) {
            // On a recreation the form mode is always reapplied, in either direction, before the
            // saved email and form visibility are restored.
            updateFormMode(savedRegisterMode);
            emailEdit.setText(savedInstanceState.getString("loginKey", ""));
            guideFormShown = savedInstanceState.getBoolean("isGuideFormToShow", false);
        } else {
            // On a fresh start only register mode needs applying; the layout's default state is
            // taken as the login form.
            if (savedRegisterMode) {
                updateFormMode(true);
            }
        }

        // The services list fragment is created only on a fresh start. It is retained, so after a
        // recreation it is looked up by its tag instead of being added twice.
        if (savedInstanceState == null) {
            // restore common services
            File cacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
            // The list is added when the cache file exists and has content, or when the network is
            // up; with no cache and no network it is skipped.
            if ((cacheFile.exists() && cacheFile.length() != 0) || DeviceUtils.isNetworkAvailable()) {
                actionBarHelper = new CommonServicesListFragment();
                actionBarHelper.activity = this;
                actionBarHelper.setRetainInstance(true);
                actionBarHelper.cacheFile = cacheFile;
                getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
            } else {
                isSoundOn = false;
            }
        } else {
            // After a recreation the retained fragment is re-pointed at the new activity. A
            // missing fragment or a wrong type throws here and is ignored, leaving actionBarHelper
            // as returned.
            try {
                actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                actionBarHelper.activity = this;
            } catch (Exception e) {
                // do nothing
            }
        }

        // set caption
        if (registerMode) {
            // Runs after any updateFormMode call above, so this caption replaces the one
            // updateFormMode set.
            chooseFilter(getResources().getString(R.string.hotel_info_register_caption_2));
        } else {
            chooseFilter(getResources().getString(R.string.hotel_info_login_caption_3));
        }

        // Local Broadcast receiver
        LocalBroadcastManager
                .getInstance(this).registerReceiver(tokenReceiver,
                        new IntentFilter("custom-event-name"));
        {

            // FB stuff
            facebookButtonLayout.setBackgroundColor(Color.rgb(0, 191, 255));
            // The SDK button is shrunk to 1x1 and hidden. The coloured row calls tryToLoginViaFB,
            // which fires it with callOnClick, so the SDK still runs the login and reports to the
            // callback below.
            facebookButton.getLayoutParams().height = 1;
            facebookButton.getLayoutParams().width = 1;
            facebookButton.setVisibility(View.INVISIBLE);
            facebookButton.setPermissions("email", "public_profile");
            callbackManager = CallbackManager.Factory.create();
            // Results reach this callback only through callbackManager.onActivityResult, which is
            // the fallback branch of onActivityResult.
            facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    socialToken = null;
                    AccessToken accessToken = loginResult.getAccessToken();
                    // A Graph request for the id field only is made. The access token is read back
                    // from the completed request and sent as a social AuthForm; socialToken is set
                    // before the task runs, so DelayedAuthTask picks the social endpoint.
                    GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    try {
                                        socialToken = response.getRequest().getAccessToken().getToken();
                                        AuthForm form = new AuthForm(null, null, null, "facebook", socialToken);
                                        executeWithTag(new DelayedAuthTask(), form, "LOGIN_FB");
                                    } catch (Exception e) {
                                        // Any failure while reading the token, for example a
                                        // response with no request, ends with the network error
                                        // toast and no request.
                                        showToast(getString(R.string.login_via_network_error));
                                    }
                                }
                            });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id");
                    request.setParameters(parameters);
                    request.executeAsync();
                }

                @Override
                public void onCancel() {
                    socialToken = null;
                }

                @Override
                public void onError(FacebookException error) {
                    socialToken = null;
                    showToast(getString(R.string.login_via_network_error));
                }
            });

            // Twitter stuff
            twitterButtonLayout.setBackgroundColor(Color.rgb(30, 144, 255));
            // Same hidden-button setup as Facebook; tryToLoginViaTW fires this button through
            // callOnClick.
            twitterButton.getLayoutParams().height = 1;
            twitterButton.getLayoutParams().width = 1;
            twitterButton.setVisibility(View.INVISIBLE);
            twitterButton.setCallback(new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    // Token and secret are joined with the "@@@" separator (token "t1", secret
                    // "s1" give "t1@@@s1") and broadcast to tokenReceiver, which builds the form
                    // and starts the task.
                    socialToken = null;
                    try {
                        // broadcast to this activity to alter view, post to server and move on
                        String token = result.data.getAuthToken().token + "@@@" + result.data.getAuthToken().secret;
                        Intent intent = new Intent("custom-event-name");
                        intent.putExtra("combinedTokenL", token);
                        LocalBroadcastManager.getInstance(HotelInfoLoginActivity.this).sendBroadcast(intent);
                    } catch (Exception e) {
                        socialToken = null;
                        showToast(getString(R.string.login_via_network_error));
                    }
                }

                @Override
                public void failure(TwitterException exception) {
                    socialToken = null;
                    // A failure whose message contains "canceled" is treated as the user backing
                    // out and shows no toast.
                    if(!exception.getMessage().contains("canceled"))
                    {
                        showToast(getString(R.string.login_via_network_error));
                    }
                }
            });

            // Google Stuff
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();
            // The client is built with email and profile scopes; its sign-in intent is started
            // with request code 1 in tryToLoginViaGoogle and read back in onActivityResult.
            googleSignInClient = GoogleSignIn.getClient(this, gso);

            googleButtonLayout.setBackgroundColor(Color.rgb(65, 105, 225));

            // The threshold is 360 dp in pixels: at density 2.0 it is 720 px, so a phone 700 px
            // wide gets all seven choice labels set to size 14.
            int largerWidth = (int) (360 * displayMetrics.density);
            if (screenSizeClass == 0 && displayMetrics.widthPixels < largerWidth) {
                TextView choiceText1 = findViewById(R.id.choice_fb);
                TextView choiceText2 = findViewById(R.id.choice_gl);
                TextView choiceText3 = findViewById(R.id.choice_guide_login);
                TextView choiceText4 = findViewById(R.id.choice_guide_register);
                TextView choiceText5 = findViewById(R.id.choice_tw);
                TextView choiceText6 = findViewById(R.id.choose_login_type);
                TextView choiceText7 = findViewById(R.id.choose_login_type_sn);

                choiceText1.setTextSize(14);
                choiceText2.setTextSize(14);
                choiceText3.setTextSize(14);
                choiceText4.setTextSize(14);
                choiceText5.setTextSize(14);
                choiceText6.setTextSize(14);
                choiceText7.setTextSize(14);
            }

        }
        // Applied last so a recreated activity with the form open shows the form rather than the
        // choice list.
        if (guideFormShown) {
            enterTypeLayout.setVisibility(View.GONE);
            hotelInfoLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the combined Twitter token. Only a non-empty value containing the separator is
     * sent; a missing or malformed value shows the network error. socialToken is assigned before
     * the task starts, so the social endpoint is used.
     */
    private final BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            socialToken = intent.getStringExtra("combinedTokenL");
            if (socialToken != null && !socialToken.isEmpty() && socialToken.contains("@@@")) {
                AuthForm form = new AuthForm(null, null, null, "twitter", socialToken);
                executeWithTag(new DelayedAuthTask(), form, "LOGIN_TW");
            } else {
                showToast(getString(R.string.login_via_network_error));
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppData.getInstance().setRegisterMode(registerMode);
        outState.putString("loginKey", emailEdit.getText().toString());
        outState.putBoolean("isGuideFormToShow", guideFormShown);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before KitKat the superclass handling is skipped; the dispatch below runs on every
        // release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) // KitKat
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Each branch first restores full opacity on the row that was dimmed to 0.5 when its
        // sign-in started.
        if (requestCode == 140) // Twitter
        {
            twitterButtonLayout.setAlpha(1.0f);

            twitterButton.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1) // Google
        {
            googleButtonLayout.setAlpha(1.0f);

            // getResult throws ApiException for a failed or cancelled Google sign-in, which the
            // catch below turns into the network error toast.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    String fname = account.getGivenName();
                    String lname = account.getFamilyName();
                    String email = account.getEmail();
                    String id = account.getId();

                    // All four account values must be non-null and non-empty, otherwise no request
                    // is sent.
                    if (fname != null && lname != null && email != null && id != null && !fname.isEmpty() && !lname.isEmpty() && !email.isEmpty() && !id.isEmpty()) {
                        givenName = fname;
                        familyName = lname;
                        this.email = email;
                        // The password is the first eight characters of the Google account id, so
                        // the same account produces the same password on later sign-ins. The
                        // fields set here are reused by onPostExecute if the register call has to
                        // fall back to a login.
                        password = account.getId().substring(0, 8);
                        socialToken = null;

                        AuthForm form = new AuthForm(this.email, password, givenName, familyName);
                        // DelayedRegisterTask always uses the register path. Under this tag
                        // onPostExecute retries an error reply as a login and reports success as a
                        // registration.
                        executeWithTag(new DelayedRegisterTask(), form, "REGISTER_GOOGLE");
                    } else {
                        showToast(getString(R.string.login_via_network_error));
                    }
                } else {
                    showToast(getString(R.string.login_via_network_error));
                }
            } catch (ApiException e) {
                AppLog.error("HotelInfoLoginActivity", "Exception!!!", e);
                showToast(getString(R.string.login_via_network_error));
            }
        } else {
            // Every other request code is handed to the Facebook callback manager.
            facebookButtonLayout.setAlpha(1.0f);
            callbackManager.onActivityResult(requestCode, resultCode, data);

            AppLog.wtf("HotelInfoLoginActivity", "onActivityResult: facebook result code:" + resultCode);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super so no Twitter broadcast reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onDestroy();
        // Register mode is reset only when the activity is really finishing; on a configuration
        // change the saved mode must survive for onCreate.
        if (isFinishing()) {
            AppData.getInstance().setRegisterMode(false);
            registerMode = false;
        }
        AppPreferences.getInstance().setLastPageId("class:.hotels.HotelInfoLoginActivity");
    }

    @Override
    public void onTermsPressed(View view) {
        startActivity(new Intent(this, BrowserActivity.class));
    }

    public void onForgetPressed(View view) {
        startActivity(new Intent(this, HotelInfoForgotPasswordActivity.class));
    }

    /**
     * The cached values are cleared so a success cannot save data left over from an earlier social
     * or register attempt.
     */
    public void onLoginPressed(View view) {
        email = null;
        givenName = null;
        familyName = null;
        password = null;
        socialToken = null;
        if (!DeviceUtils.isNetworkAvailable()) {
            if (DeviceUtils.isOnMobileNetwork() && !AppPreferences.getInstance().isMobileConnectionAllowed()) {
                // The Yes button records permission for mobile data and then runs the same
                // validation and login as the online path below; No records the refusal and sends
                // nothing.
                Dialog alertDialog = AlertDialogBuilder.getInstance().createDialog(this, getString(R.string.network_connection_reqired), getString(R.string.text_paused_cellular), getString(android.R.string.yes), getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPreferences.getInstance().setMobileConnectionAllowed(true);
                        if (!isNotEmpty(emailEdit)) {
                            showToast(getString(R.string.hotel_info_login_not_empty));
                            return;
                        }

                        if (!isNotEmpty(passwordEdit)) {
                            showToast(getString(R.string.hotel_info_pass_not_empty));
                            return;
                        }
                        email = emailEdit.getText().toString();
                        loginWithCredentials(email, passwordEdit.getText().toString());
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPreferences.getInstance().setMobileConnectionAllowed(false);

                    }
                }, R.layout.alert_dialog);
                // Tapping outside does not close the dialog, so the user must answer it.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            } else {
                showToast(getString(R.string.network_unavailable));
            }
            // Returns in every offline case, so the checks below run only when the network is
            // available.
            return;
        }


        // Checks run in order and stop at the first failure: a non-empty login, then a non-empty
        // password.
        if (!isNotEmpty(emailEdit)) {
            showToast(getString(R.string.hotel_info_login_not_empty));
            return;
        }

        if (!isNotEmpty(passwordEdit)) {
            showToast(getString(R.string.hotel_info_pass_not_empty));
            return;
        }
        email = emailEdit.getText().toString();
        loginWithCredentials(email, passwordEdit.getText().toString());
    }

    /**
     * Clears every cached value, including companyName and nickName, which onPostExecute saves
     * after a successful registration.
     */
    public void onRegisterConfirmPressed(View view) {
        email = null;
        givenName = null;
        familyName = null;
        password = null;
        companyName = null;
        nickName = null;
        socialToken = null;
        if (!DeviceUtils.isNetworkAvailable()) {
            if (DeviceUtils.isOnMobileNetwork() && !AppPreferences.getInstance().isMobileConnectionAllowed()) {
                Dialog alertDialog = AlertDialogBuilder.getInstance().createDialog(this, getString(R.string.network_connection_reqired), getString(R.string.text_paused_cellular), getString(android.R.string.yes), getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPreferences.getInstance().setMobileConnectionAllowed(true);
                        if (!isNotEmpty(emailEdit)) {
                            showToast(getString(R.string.hotel_info_email_not_empty));
                            return;
                        }
                        if (!matchesPatternIgnoreCase(emailEdit, "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                            showToast(getString(R.string.hotel_info_email_not_valid));
                            return;
                        }

                        if (!isNotEmpty(passwordEdit)) {
                            showToast(getString(R.string.hotel_info_pass_not_empty));
                            return;
                        }
                        // At least three characters of any kind: "ab" fails and "abc" passes.
                        if (!matchesPattern(passwordEdit, ".{3,}")) {
                            showToast(getString(R.string.hotel_info_pass_too_short));
                            return;
                        }

                        // Terms are checked last, after all field checks.
                        if (!termsCheckBox.isChecked()) {
                            showToast(getString(R.string.hotel_info_terms_agree));
                            return;
                        }
                        // Same argument order as the online path below: email, password, first,
                        // last, profile and company name.
                        registerAccount(emailEdit.getText().toString(), passwordEdit.getText().toString(), firstNameEdit.getText().toString(), lastNameEdit.getText().toString(), profileNameEdit.getText().toString(), companyNameEdit.getText().toString());

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPreferences.getInstance().setMobileConnectionAllowed(false);

                    }
                }, R.layout.alert_dialog);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            } else {
                showToast(getString(R.string.network_unavailable));
            }
            return;
        }


        if (!isNotEmpty(emailEdit)) {
            showToast(getString(R.string.hotel_info_email_not_empty));
            return;
        }

        if (!matchesPatternIgnoreCase(emailEdit, "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
            showToast(getString(R.string.hotel_info_email_not_valid));
            return;
        }

        if (!isNotEmpty(passwordEdit)) {
            showToast(getString(R.string.hotel_info_pass_not_empty));
            return;
        }
        if (!matchesPattern(passwordEdit, ".{3,}")) {
            showToast(getString(R.string.hotel_info_pass_too_short));
            return;
        }

        if (!termsCheckBox.isChecked()) {
            showToast(getString(R.string.hotel_info_terms_agree));
            return;
        }
        registerAccount(emailEdit.getText().toString(), passwordEdit.getText().toString(), firstNameEdit.getText().toString(), lastNameEdit.getText().toString(), profileNameEdit.getText().toString(), companyNameEdit.getText().toString());

    }

    /**
     * The email form opens only with the terms box ticked. Register mode is stored both statically
     * and in AppData so a rotation keeps it.
     */
    public void choiceGuideLogin(View view) {
        if (termsCheckBox.isChecked()) {
            registerMode = false;
            AppData.getInstance().setRegisterMode(false);
            guideFormShown = true;
            enterTypeLayout.setVisibility(View.GONE);
            hotelInfoLoginLayout.setVisibility(View.VISIBLE);
            updateFormMode(false);
        } else {
            showToast(getString(R.string.hotel_info_terms_agree));
        }
    }

    /**
     * Same as choiceGuideLogin, but it opens the form in register mode with the extra name fields.
     */
    public void choiceGuideRegister(View view) {
        if (termsCheckBox.isChecked()) {
            registerMode = true;
            AppData.getInstance().setRegisterMode(true);
            guideFormShown = true;
            enterTypeLayout.setVisibility(View.GONE);
            hotelInfoLoginLayout.setVisibility(View.VISIBLE);
            updateFormMode(true);
        } else {
            showToast(getString(R.string.hotel_info_terms_agree));
        }
    }

    /**
     * The row is dimmed to 0.5 while sign-in runs and restored in onActivityResult or on the
     * offline paths.
     */
    public void tryToLoginViaFB(View view) {
        email = null;
        givenName = null;
        familyName = null;
        password = null;
        socialToken = null;
        if (termsCheckBox.isChecked()) {

            facebookButtonLayout.setAlpha(0.5f);
            // A cached, unexpired token is sent directly. This skips the connectivity check and
            // the SDK login, and leaves the row dimmed because no activity result follows.
            AccessToken t = AccessToken.getCurrentAccessToken();
            if (t != null && !t.isExpired()) {
                socialToken = t.getToken();
                AuthForm form = new AuthForm(null, null, null, "facebook", socialToken);
                executeWithTag(new DelayedAuthTask(), form, "LOGIN_FB");
            } else {
                if (!DeviceUtils.isNetworkAvailable()) {
                    if (DeviceUtils.isOnMobileNetwork() && !AppPreferences.getInstance().isMobileConnectionAllowed()) {
                        Dialog alertDialog = AlertDialogBuilder.getInstance().createDialog(this, getString(R.string.network_connection_reqired), getString(R.string.text_paused_cellular), getString(android.R.string.yes), getString(android.R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppPreferences.getInstance().setMobileConnectionAllowed(true);
                                // Register mode is forced off so onPostExecute treats the reply as
                                // a login and saves the server's profile.
                                registerMode = false;
                                AppData.getInstance().setRegisterMode(false);
                                facebookButton.callOnClick();

                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                facebookButtonLayout.setAlpha(1.0f);
                                AppPreferences.getInstance().setMobileConnectionAllowed(false);

                            }
                        }, R.layout.alert_dialog);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    } else {
                        facebookButtonLayout.setAlpha(1.0f);
                        showToast(getString(R.string.network_unavailable));
                    }
                    return;
                } else {
                    registerMode = false;
                    AppData.getInstance().setRegisterMode(false);
                    facebookButton.callOnClick();
                }
            }
        } else {
            showToast(getString(R.string.hotel_info_terms_agree));
        }
    }

    /**
     * Same flow as Facebook without the cached-token shortcut. The token comes back through the
     * button callback and tokenReceiver.
     */
    public void tryToLoginViaTW(View view) {
        email = null;
        givenName = null;
        familyName = null;
        password = null;
        socialToken = null;
        if (termsCheckBox.isChecked()) {
            twitterButtonLayout.setAlpha(0.5f);
            if (!DeviceUtils.isNetworkAvailable()) {
                if (DeviceUtils.isOnMobileNetwork() && !AppPreferences.getInstance().isMobileConnectionAllowed()) {
                    Dialog alertDialog = AlertDialogBuilder.getInstance().createDialog(this, getString(R.string.network_connection_reqired), getString(R.string.text_paused_cellular), getString(android.R.string.yes), getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppPreferences.getInstance().setMobileConnectionAllowed(true);
                            registerMode = false;
                            AppData.getInstance().setRegisterMode(false);
                            twitterButton.callOnClick();

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            twitterButtonLayout.setAlpha(1.0f);
                            AppPreferences.getInstance().setMobileConnectionAllowed(false);

                        }
                    }, R.layout.alert_dialog);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                } else {
                    twitterButtonLayout.setAlpha(1.0f);
                    showToast(getString(R.string.network_unavailable));
                }
                return;
            } else {
                registerMode = false;
                AppData.getInstance().setRegisterMode(false);
                twitterButton.callOnClick();
            }
        } else {
            showToast(getString(R.string.hotel_info_terms_agree));
        }
    }

    /**
     * Same flow again. The account comes back through onActivityResult with request code 1 and is
     * first sent as a registration.
     */
    public void tryToLoginViaGoogle(View view) {
        email = null;
        givenName = null;
        familyName = null;
        password = null;
        socialToken = null;
        if (termsCheckBox.isChecked()) {
            googleButtonLayout.setAlpha(0.5f);
            if (!DeviceUtils.isNetworkAvailable()) {
                if (DeviceUtils.isOnMobileNetwork() && !AppPreferences.getInstance().isMobileConnectionAllowed()) {
                    Dialog alertDialog = AlertDialogBuilder.getInstance().createDialog(this, getString(R.string.network_connection_reqired), getString(R.string.text_paused_cellular), getString(android.R.string.yes), getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppPreferences.getInstance().setMobileConnectionAllowed(true);
                            registerMode = false;
                            AppData.getInstance().setRegisterMode(false);
                            Intent signInIntent = googleSignInClient.getSignInIntent();
                            // Request code 1 must match the Google branch in onActivityResult.
                            startActivityForResult(signInIntent, 1);

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            googleButtonLayout.setAlpha(1.0f);
                            AppPreferences.getInstance().setMobileConnectionAllowed(false);

                        }
                    }, R.layout.alert_dialog);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                } else {
                    googleButtonLayout.setAlpha(1.0f);
                    showToast(getString(R.string.network_unavailable));
                }
                return;
            } else {
                registerMode = false;
                AppData.getInstance().setRegisterMode(false);
                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, 1);
            }
        } else {
            showToast(getString(R.string.hotel_info_terms_agree));
        }

    }

    /**
     * The typed values are kept in fields because in register mode onPostExecute saves these, not
     * the server reply, to preferences and the chat database.
     */
    private void registerAccount(String inputLogin, String inputPass, String inputFirstName, String inputLastName, String inputProfileName, String inputCompanyName) {
        if (!canSubmit) return;

        givenName = inputFirstName;
        familyName = inputLastName;
        email = inputLogin;
        companyName = inputCompanyName;
        nickName = inputProfileName;

        AuthForm form = new AuthForm(inputLogin, inputPass, inputFirstName, inputLastName);
        form.setCompanyName(inputCompanyName);
        form.setNickName(inputProfileName);
        // The guard is closed only after the form is built, and onPostExecute reopens it whatever
        // the reply.
        canSubmit = false;
        executeWithTag(new DelayedAuthTask(), form, "REGISTER");
    }

    /**
     * Login needs only the pair; the endpoint is chosen in DelayedAuthTask from registerMode and
     * socialToken.
     */
    private void loginWithCredentials(String inputLogin, String inputPass) {
        if (!canSubmit) return;

        AuthForm form = new AuthForm(inputLogin, inputPass);
        canSubmit = false;
        executeWithTag(new DelayedAuthTask(), form, "LOGIN");
    }

    @Override
    public void onPostExecute(Object result, String tag) {
        @SuppressWarnings("unchecked")
        ResponseHolder<TokenHolderDelayed> response = (ResponseHolder<TokenHolderDelayed>) result;
        // The user-data pull started below comes back here too. It returns before canSubmit is
        // reset and its result is ignored.
        if (tag.equals("PULL_USER_DATA")) {
            return;
        }

        canSubmit = true;

        // An empty code is checked before the "500" comparison and gives the same server error
        // toast.
        if (response != null && response.getResponseCode() != null && response.getResponseCode().isEmpty()) {
            showToast(getString(R.string.internal_server_error));
        } else if (response != null) {
            if (response.getResponseCode() != null) {
                if (response.getResponseCode().equals("500")) {
                    showToast(getString(R.string.internal_server_error));
                } else {
                    // In register mode any other error code is shown as an existing user. In login
                    // mode only the Google tag gets a second attempt.
                    if (registerMode) {
                        showToast(getString(R.string.such_user_exist));
                    } else {
                        // The Google register call failed, so the same cached email, derived
                        // password and names are sent to the login endpoint under a new tag. That
                        // reply comes back here as a plain login.
                        if (tag.equals("REGISTER_GOOGLE")) {
                            AuthForm form = new AuthForm(email, password, givenName, familyName);
                            executeWithTag(new DelayedLoginTask(), form, "LOGIN_GOOGLE");
                        } else {
                            showToast(getString(R.string.hotel_info_incorrect));
                        }
                    }
                }
            } else if (response.getResponse() != null) {
                try {
                    // email is null for social logins, which store the server's email further
                    // below instead.
                    if (email != null) HotelInfoPreferences.storeLogin(email);
                    ChatUser chatUser;
                    File chatDbFile;
                    // Registration saves the values the user typed, since the stored token, user
                    // id and server profile are handled only in the login branch.
                    if (registerMode) {
                        chatDbFile = new File(DeviceUtils.getStoragePath() + File.separator + "chatdb.sqlite");
                        ChatDB chatDb = null;
                        // The chat database is opened only when its file already exists. Each name
                        // update fetches the chat user again, and a failure is logged so the other
                        // fields are still written.
                        if (chatDbFile.exists()) chatDb = ChatDB.getInstance();

                        if (givenName != null) {
                            HotelInfoPreferences.storeFirstName(givenName);
                            if (chatDb != null) {
                                try {
                                    chatUser = chatDb.getChatUserById(null);
                                    if (chatUser != null) chatDb.changeUserFirstname(chatUser.id, givenName);
                                } catch (Exception ignore) {
                                    AppLog.error("HotelInfoLoginActivity", "Exception!!!", ignore);
                                }
                            }
                        }

                        if (familyName != null) {
                            HotelInfoPreferences.storeLastName(familyName);
                            if (chatDb != null) {
                                try {
                                    chatUser = chatDb.getChatUserById(null);
                                    if (chatUser != null) chatDb.changeUserLastname(chatUser.id, familyName);
                                } catch (Exception ignore) {
                                    AppLog.error("HotelInfoLoginActivity", "Exception!!!", ignore);
                                }
                            }
                        }

                        if (companyName != null) {
                            HotelInfoPreferences.storeCompanyName(companyName);
                            if (chatDb != null) {
                                try {
                                    chatUser = chatDb.getChatUserById(null);
                                    if (chatUser != null) chatDb.changeUserCompany(chatUser.id, companyName);
                                } catch (Exception ignore) {
                                    AppLog.error("HotelInfoLoginActivity", "Exception!!!", ignore);
                                }
                            }
                        }

                        if (nickName != null) {
                            HotelInfoPreferences.storeProfileName(nickName);
                            if (chatDbFile.exists()) {
                                try {
                                    chatUser = chatDb.getChatUserById(null);
                                    if (chatUser != null) chatDb.changeUserNickname(chatUser.id, nickName);
                                } catch (Exception ignore) {
                                    AppLog.error("HotelInfoLoginActivity", "Exception!!!", ignore);
                                }
                            }
                        }

                    } else {
                        // An empty token or user id is not stored, so the values from an earlier
                        // session stay in place.
                        String token = response.getResponse().getToken();
                        if (token != null && !token.isEmpty())
                            HotelInfoPreferences.storeToken(response.getResponse().getToken());

                        String id = response.getResponse().getUserId();
                        // A new user id clears both caches so no content cached for the previous
                        // user is shown.
                        if (id != null && !id.isEmpty()) {
                            HotelInfoPreferences.storeUserId(response.getResponse().getUserId());
                            CacheManager.clearCache();
                            CacheManager.clearImageCache();
                        }
                        HotelInfoPreferences.storeSnUser(response.getResponse().getSnUser());

                        chatDbFile = new File(DeviceUtils.getStoragePath() + File.separator + "chatdb.sqlite");
                        ChatDB chatDb = null;
                        if (chatDbFile.exists()) chatDb = ChatDB.getInstance();

                        if (response.getResponse().getFirstName() != null) {
                            HotelInfoPreferences.storeFirstName(response.getResponse().getFirstName());
                            if (chatDb != null) {
                                try {
                                    chatUser = chatDb.getChatUserById(null);
                                    if (chatUser != null) chatDb.changeUserFirstname(chatUser.id, response.getResponse().getFirstName());
                                } catch (Exception ignore) {
                                    AppLog.error("HotelInfoLoginActivity", "Exception!!!", ignore);
                                }
                            }
                        }

                        if (response.getResponse().getLastName() != null) {
                            HotelInfoPreferences.storeLastName(response.getResponse().getLastName());
                            if (chatDb != null) {
                                try {
                                    chatUser = chatDb.getChatUserById(null);
                                    if (chatUser != null) chatDb.changeUserLastname(chatUser.id, response.getResponse().getLastName());
                                } catch (Exception ignore) {
                                    AppLog.error("HotelInfoLoginActivity", "Exception!!!", ignore);
                                }
                            }
                        }

                        if (response.getResponse().getProfileName() != null) {
                            HotelInfoPreferences.storeProfileName(response.getResponse().getProfileName());
                            if (chatDbFile.exists()) {
                                try {
                                    chatUser = chatDb.getChatUserById(null);
                                    if (chatUser != null) chatDb.changeUserNickname(chatUser.id, response.getResponse().getProfileName());
                                } catch (Exception ignore) {
                                    AppLog.error("HotelInfoLoginActivity", "Exception!!!", ignore);
                                }
                            }
                        }

                        if (response.getResponse().getCompanyName() != null) {
                            HotelInfoPreferences.storeCompanyName(response.getResponse().getCompanyName());
                            if (chatDb != null) {
                                try {
                                    chatUser = chatDb.getChatUserById(null);
                                    if (chatUser != null) chatDb.changeUserCompany(chatUser.id, response.getResponse().getCompanyName());
                                } catch (Exception ignore) {
                                    AppLog.error("HotelInfoLoginActivity", "Exception!!!", ignore);
                                }
                            }
                        }

                        String socialEmail = response.getResponse().getEmail();
						// Only social logins overwrite the stored login with the server's email;
						// an empty email is stored as the placeholder text shown here instead of
						// an empty login.
						if (socialToken != null)
							if (socialEmail != null) HotelInfoPreferences.storeLogin(socialEmail.isEmpty() ? "email_not_available" : socialEmail);

                        // commit writes synchronously, so the flag is in place before the next
                        // screen starts reading preferences.
                        AppPreferences.getInstance().preferences.edit().putBoolean("show_info_after_login", true).commit();
                    }

                    UserDb.getInstance(null);

                    // The Google tag counts as a registration here even though Google sign-in sets
                    // registerMode to false.
                    String resultStr = registerMode || tag.equals("REGISTER_GOOGLE") ? getString(R.string.registering_success) : getString(R.string.login_success);
                    showToast(resultStr);

                    // The pull runs after the profile is stored; it returns to onPostExecute under
                    // its own tag and is ignored.
                    executeWithTag(new PullUserDataTask(), new String(""), "PULL_USER_DATA");

                    if (!callbackAfterLogin) {
                        Intent newIntent;
                        String destinationId = AppPreferences.getInstance().getDestinationIdOrNull();
                        // With no destination id stored, the hotel start page is opened.
                        if (destinationId == null) {
                            newIntent = new Intent(this, HotelInfoStartPageActivity.class);
                        } else {
                            newIntent = new Intent(this, AGApplication.a);
                        }
                        // CLEAR_TOP removes any activities above the target if it is already in
                        // the task, so back does not return to the login screen.
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(newIntent);
                    }

                    AppPreferences.getInstance().setPartnersListUpdated(false);
                    // Finishing also makes onDestroy reset register mode for the next visit.
                    finish();
                } catch (Exception e)
                {
                    AppLog.error("HotelInfoLoginActivity", "Exception!!!", e);
                    showToast(getString(R.string.internal_server_error));
                }
            } else {
                // A reply with neither an error code nor a body counts as a server error.
                showToast(getString(R.string.internal_server_error));
            }
        } else {
            showToast(getString(R.string.no_response));
        }
    }

    /**
     * Sets the static mode as well as the views, so any caller switching forms also changes the
     * endpoint the next DelayedAuthTask uses. Register shows the four name rows and the confirm
     * button; login shows the login button, the forgot link and the second title.
     */
    private void updateFormMode(boolean b) {
        registerMode = b;
        if (b) {
            titleText.setText(getString(R.string.hotel_info_login_greeting_1));
            firstNameLayout.setVisibility(View.VISIBLE);
            lastNameLayout.setVisibility(View.VISIBLE);
            profileNameLayout.setVisibility(View.VISIBLE);
            companyNameLayout.setVisibility(View.VISIBLE);
            loginButtonCard.setVisibility(View.GONE);
            registerConfirmCard.setVisibility(View.VISIBLE);
            forgotText.setVisibility(View.GONE);
            secondTitleLayout.setVisibility(View.GONE);
            chooseFilter(getResources().getString(R.string.hotel_info_register_caption_2));
        } else {
            titleText.setText(getString(R.string.hotel_info_login_greeting_2));
            firstNameLayout.setVisibility(View.GONE);
            lastNameLayout.setVisibility(View.GONE);
            profileNameLayout.setVisibility(View.GONE);
            companyNameLayout.setVisibility(View.GONE);
            loginButtonCard.setVisibility(View.VISIBLE);
            registerConfirmCard.setVisibility(View.GONE);
            forgotText.setVisibility(View.VISIBLE);
            secondTitleLayout.setVisibility(View.VISIBLE);
            chooseFilter(getResources().getString(R.string.hotel_info_login_caption_2));
        }
    }

    @Override
    public void onBackPressed() {
        // A visible services list takes the back press first and is closed instead of leaving the
        // screen.
        FrameLayout view = (FrameLayout) findViewById(R.id.serviceListContainer);
        if (actionBarHelper != null && actionBarHelper.getView() != null) {
            if (actionBarHelper.getView().getVisibility() == View.VISIBLE && view != null) {
                closeServicesList();
                return;
            }
        }

        // While a login or registration request is running, back is ignored.
        if (!canSubmit) return; // ban back touch on login form screen
        super.onBackPressed();
    }

    /**
     * Returns to the choice screen and resets register mode everywhere it is kept. The caption is
     * set after updateFormMode so it replaces the login caption set there.
     */
    public void cancel(View view) {
        registerMode = false;
        AppData.getInstance().setRegisterMode(false);
        guideFormShown = false;
        enterTypeLayout.setVisibility(View.VISIBLE);
        hotelInfoLoginLayout.setVisibility(View.GONE);
        updateFormMode(false);
        chooseFilter(getResources().getString(R.string.hotel_info_login_caption_3));
    }

    /**
     * Only an empty string fails; a field holding just spaces counts as filled.
     */
    private static boolean isNotEmpty(EditText input) {
        return input != null && !input.getText().toString().isEmpty();
    }

    private static boolean matchesPattern(EditText input, String pattern) {
        return input != null && input.getText().toString().matches(pattern);
    }

    /**
     * Lowercases before matching, so only lowercase letters reach the pattern.
     */
    private static boolean matchesPatternIgnoreCase(EditText input, String pattern) {
        return input != null && input.getText().toString().toLowerCase().matches(pattern);
    }

    /**
     * The endpoint is chosen on the background thread from the static fields as they are when the
     * task runs: with a social token the social path is used whatever the mode, otherwise register
     * or login depending on registerMode. The AuthForm is params[0].
     */
    static final class DelayedAuthTask extends AGAsyncTask {

        @Override
        public Object doInBackground(Object... params) {
            ResponseHolder<TokenHolderDelayed> result;

            String socialPath = "";
            // For example, a password login in login mode uses the login path, and a Facebook or
            // Twitter sign-in uses the social path even if register mode were on.
            String regLogPath = registerMode ? "/delayedRegister" : "/delayedLogin";
            if (socialToken != null) {
                socialPath = "/delayedLoginViaSN2";
            } else {
                socialPath = regLogPath;
            }

            String TGAuthUrl = "https://guide-service.example/rest/auth" + socialPath;
            // The stored token is set on the shared helper before each request, so a token saved
            // by an earlier login goes with this one.
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            result = HttpRequestHelper.sendHttpRequest(TGAuthUrl, params[0], TokenHolderDelayed.class);
            return result;
        }
    }

    /**
     * Always uses the login path, whatever the static fields; it is used only for the Google retry
     * in onPostExecute.
     */
    static final class DelayedLoginTask extends AGAsyncTask {

        @Override
        public Object doInBackground(Object... params) {
            ResponseHolder<TokenHolderDelayed> result;

            String regPath = "/delayedLogin";

            String TGAuthUrl = "https://guide-service.example/rest/auth" + regPath;
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            result = HttpRequestHelper.sendHttpRequest(TGAuthUrl, params[0], TokenHolderDelayed.class);
            return result;
        }
    }

    /**
     * Always uses the register path; Google sign-in uses it for the first attempt, so the result
     * does not depend on registerMode.
     */
    static final class DelayedRegisterTask extends AGAsyncTask {

        @Override
        public Object doInBackground(Object... params) {
            ResponseHolder<TokenHolderDelayed> result;

            String regPath = "/delayedRegister";

            String TGAuthUrl = "https://guide-service.example/rest/auth" + regPath;
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            result = HttpRequestHelper.sendHttpRequest(TGAuthUrl, params[0], TokenHolderDelayed.class);
            return result;
        }
    }

    /**
     * Starts one push and pull of the user database through UserDb, using the application context
     * because this static class holds no activity.
     */
    static final class PullUserDataTask extends AGAsyncTask {

        /**
         * Failures are logged and swallowed, and every call returns a holder built from an empty
         * string, so onPostExecute never sees an error from this task.
         */
        private static ResponseHolder<TokenHolderDelayed> pullUserData() {
            ResponseHolder<TokenHolderDelayed> result;
            try {
                Context context = AGApplication.d().getApplicationContext();
                if (UserDb.getInstance(context) != null) {
                    UserDb.getInstance(context).tryOneShotPushPullViaRest();
                }
            } catch (Exception e)
            {
                AppLog.error("HotelInfoLoginActivity", "Exception!!!", e);
            }
            result = new ResponseHolder<>("");
            return result;
        }

        @Override
        public Object doInBackground(Object... objects) {
            return pullUserData();
        }
    }
}
