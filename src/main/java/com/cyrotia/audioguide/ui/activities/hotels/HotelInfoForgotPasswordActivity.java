/*
 * Lets a user request a new password for an email address. The field is prefilled from the stored
 * login, or from saved state after re-creation. onGetPassPressed checks for a network and
 * non-empty input, disables further requests, and runs ForgotPasswordTask through execute2.
 * onPostExecute treats its argument as a ResponseHolder, re-enables requests and shows a success
 * or failure toast. The services-list fragment is created or rebound under tag "777" the same way
 * as on the contacts screen.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.hotels.TokenHolder;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.mtg.model.hotel.AuthForm;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.io.File;

public class HotelInfoForgotPasswordActivity extends TaskActivity {
	
	private EditText emailField; 
	private boolean requestEnabled = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		
		setContentView(R.layout.activity_hotel_info_forgot_password);
		
		isScrollable = false;
		
		if (savedInstanceState == null){				        		
			final File cacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
			if ((cacheFile.exists() && cacheFile.length() != 0) || DeviceUtils.isNetworkAvailable()){
				actionBarHelper = new CommonServicesListFragment();
				actionBarHelper.activity = this; 
				actionBarHelper.setRetainInstance(true);
				actionBarHelper.cacheFile = cacheFile;
		        getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
			} else {
				isSoundOn = false;
				}
		} 	else {
			try{
				actionBarHelper = (CommonServicesListFragment)getSupportFragmentManager().findFragmentByTag("777");
				actionBarHelper.activity = this;			
			} catch (Exception e){
			}
		}
		
		chooseFilter(getResources().getString(R.string.hotel_info_login_forgot));
    			
		CardView pasPlankButton = (CardView)findViewById(R.id.hotelInfoForgetButton);
		
    	emailField = (EditText)findViewById(R.id.HotelInfoEmailEditText);
    	
    	// After re-creation, the saved "loginKey" value below replaces this stored login.
    	emailField.setText(HotelInfoPreferences.getLogin());

    	if (savedInstanceState != null) {
			String email = savedInstanceState.getString("loginKey", "");
			emailField.setText(email);
		}
    	
		// Landscape only. With screenSizeClass 0 the text container is 1.1 × heightPixels wide.
		// The button is heightPixels wide when the height is under 360 dp, otherwise 0.7 ×
		// heightPixels. For example, at density 3 with a 1080 px height, 1080 is not below 1080,
		// so the button is 756 px. Class 1 sets only the container width.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
		    if(screenSizeClass == 0){		    
		    	LinearLayout text1 = (LinearLayout)findViewById(R.id.hotelInfoForgetLL2);
		    	text1.getLayoutParams().width = (int) ((float)displaymetrics.heightPixels * 1.1f);	    	
		    	if (displaymetrics.heightPixels < (int) (360 * displaymetrics.density)){
		    		pasPlankButton.getLayoutParams().width = (int) ((float)displaymetrics.heightPixels * 1.0f);
		    	} else {
		    		pasPlankButton.getLayoutParams().width = (int) ((float)displaymetrics.heightPixels * 0.7f);
		    	}			    
	        } else if (screenSizeClass == 1){
		    	LinearLayout text1 = (LinearLayout)findViewById(R.id.hotelInfoForgetLL2);
		    	text1.getLayoutParams().width = (int) ((float)displaymetrics.heightPixels * 1.1f);
	        } 		    			
		} 							
	}
	
	@Override
	public void onBackPressed() {
		FrameLayout fragmentLayout = (FrameLayout)findViewById(R.id.serviceListContainer);
		// a visible services list is closed first
		if (actionBarHelper != null && actionBarHelper.getView() != null && actionBarHelper.getView().getVisibility() == View.VISIBLE && fragmentLayout != null) {
			closeServicesList();
		} else {
			// While a request is in flight requestEnabled is false, so back does nothing.
			if (requestEnabled){
				super.onBackPressed();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Records this screen's identifier string as the last page each time the activity is
		// destroyed.
		AppPreferences.getInstance().setLastPageId("class:.hotels.HotelInfoForgotPasswordActivity");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "loginKey", the key onCreate reads back so typed text survives re-creation.
		String email = emailField.getText().toString();
		outState.putString("loginKey", email);
	}
	
	public void onGetPassPressed(View v) {
		if (!requestEnabled) {
			return;
		}
		if (!DeviceUtils.isNetworkAvailable()){
			AGActionBarActivity.showToast(getString(R.string.hotel_info_network_unavaliable));
			return;
		}
		
		boolean isEmailNotEmpty = emailField != null && !emailField.getText().toString().isEmpty();
		if (!isEmailNotEmpty) {			
			AGActionBarActivity.showToast(getString(R.string.hotel_info_email_not_empty));
			return;
		}
		String userName = emailField.getText().toString();
		
		AuthForm form = new AuthForm(userName, "0000000000");
		// Cleared before the task starts so that repeated taps and back presses are ignored until
		// onPostExecute sets it again.
		requestEnabled = false;
		execute2(new ForgotPasswordTask(), form);
	}

	@Override
	public void onPostExecute(Object result) {
		ResponseHolder holder = (ResponseHolder) result;
        requestEnabled = true;
        // A null holder or any non-null response code counts as failure; only a holder with a null
        // code reports success.
        if (holder == null || holder.getResponseCode() != null) {
        	AGActionBarActivity.showToast(getString(R.string.hotel_info_generate_password_fail));
		} else {
			AGActionBarActivity.showToast(getString(R.string.hotel_info_generate_password_success));
		}
	}
	
	/**
	 * Static nested task, so it holds no reference to the activity. It returns whatever the HTTP
	 * helper yields.
	 */
	static final class ForgotPasswordTask extends AGAsyncTask {
		
		@Override
		public final Object doInBackground(Object[] params) {
			// params[0] is the AuthForm passed to execute2. TokenHolder.class is the type handed
			// to the helper for the response.
			return HttpRequestHelper.sendHttpRequest("https://api.example/rest/auth/forgotFromMobile", params[0], TokenHolder.class);  
        }
	}	
}
