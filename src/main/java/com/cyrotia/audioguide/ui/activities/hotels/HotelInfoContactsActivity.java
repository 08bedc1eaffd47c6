/*
 * Shows a contact screen with WhatsApp, Viber, office phone and mobile phone rows. It attaches a
 * retained services-list fragment when cached services or a network are available. Paddings, icon
 * sizes and text widths are set as percentages of the screen width. Orientation picks one set of
 * factors and screenSizeClass picks the text size. onCallClick matches the clicked view's
 * toString() text and opens the dialer only for the office and mobile rows.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;

import java.io.File;

public class HotelInfoContactsActivity extends AGActionBarActivity {

	private LinearLayout mainLayout;
	private LinearLayout whatsappLayout;
	private LinearLayout viberLayout;
	private LinearLayout officePhoneLayout;
	private LinearLayout mobilePhoneLayout;
	private ImageView whatsappImage;
	private ImageView viberImage;
	private ImageView officePhoneImage;
	private ImageView mobilePhoneImage;
	private TextView whatsappText;
	private TextView viberText;
	private TextView officePhoneText;
	private TextView mobilePhoneText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_hotel_contacts);

		// On first creation the fragment is added under tag "777" when the cache file is non-empty
		// or a network is available; otherwise isSoundOn is cleared. On re-creation the same tag
		// is looked up and the fragment's activity field is pointed at the new instance. If no
		// fragment is found, actionBarHelper stays null and the resulting exception is swallowed.
		if (savedInstanceState == null) {
			final File cacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
			if ((cacheFile.exists() && cacheFile.length() != 0) || DeviceUtils.isNetworkAvailable()) {
				actionBarHelper = new CommonServicesListFragment();
				actionBarHelper.activity = this;
				// Because the fragment is retained across configuration changes, the restore
				// branch only has to rebind its activity reference instead of building a new
				// fragment.
				actionBarHelper.setRetainInstance(true);
				actionBarHelper.cacheFile = cacheFile;
				getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
			} else {
				isSoundOn = false;
			}
		} else {
			try {
				actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
				actionBarHelper.activity = this;
			} catch (Exception e) {
			}
		}

		chooseFilter(getResources().getString(R.string.details_view_title));
		
		mainLayout = (LinearLayout) findViewById(R.id.mainLL);
		whatsappLayout = (LinearLayout) findViewById(R.id.whatsappLL);
		viberLayout = (LinearLayout) findViewById(R.id.viberLL);
		officePhoneLayout = (LinearLayout) findViewById(R.id.officephoneLL);
		mobilePhoneLayout = (LinearLayout) findViewById(R.id.mobilephoneLL);
		whatsappImage = (ImageView) findViewById(R.id.whatsappImg);
		viberImage = (ImageView) findViewById(R.id.viberImg);
		officePhoneImage = (ImageView) findViewById(R.id.officephoneImg);
		mobilePhoneImage = (ImageView) findViewById(R.id.mobilephoneImg);		
	    whatsappText = (TextView) findViewById(R.id.whatsappTxt);
	    viberText = (TextView) findViewById(R.id.viberTxt);
	    officePhoneText = (TextView) findViewById(R.id.officephoneTxt);
	    mobilePhoneText = (TextView) findViewById(R.id.mobilephoneTxt);
	    
	    int textSize = 0;
	    // sizes are given in percent of the screen width
        float width = displayMetrics.widthPixels; 
        width = width / 100;
        
	    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	    	mainLayout.setPadding((int)(width*5), (int)(width*10), (int)(width*5), (int)(width*5));	
	    		    	
	    	whatsappImage.getLayoutParams().height = (int)(width*10);
	    	whatsappImage.getLayoutParams().width = (int)(width*10);
	    	viberImage.getLayoutParams().height = (int)(width*10);
	    	viberImage.getLayoutParams().width = (int)(width*10);
	    	officePhoneImage.getLayoutParams().height = (int)(width*10);
	    	officePhoneImage.getLayoutParams().width = (int)(width*10);
	    	mobilePhoneImage.getLayoutParams().height = (int)(width*10);
	    	mobilePhoneImage.getLayoutParams().width = (int)(width*10);
			
	    	whatsappText.setPadding((int)(width*2), (int)(width*2), (int)(width*1), 0);
	    	viberText.setPadding((int)(width*1), (int)(width*2), (int)(width*1), 0);
	    	officePhoneText.setPadding((int)(width*2), (int)(width*2), (int)(width*1), 0);
	    	mobilePhoneText.setPadding((int)(width*2), (int)(width*2), (int)(width*2), 0);
			
		    // screenSizeClass 2 gives 26, 1 gives 22 and any other value gives 14. The
		    // single-argument setTextSize interprets these as scaled pixels.
		    if (screenSizeClass == 2){
		    textSize = 26;
	    	whatsappText.setTextSize(textSize);
	    	viberText.setTextSize(textSize);
	    	officePhoneText.setTextSize(textSize);
	    	mobilePhoneText.setTextSize(textSize);		    	
		    } else if (screenSizeClass == 1){
		    textSize = 22;
	    	whatsappText.setTextSize(textSize);
	    	viberText.setTextSize(textSize);
	    	officePhoneText.setTextSize(textSize);
	    	mobilePhoneText.setTextSize(textSize);
		    } else {
		    textSize = 14;
	    	whatsappText.setTextSize(textSize);
	    	viberText.setTextSize(textSize);
	    	officePhoneText.setTextSize(textSize);
	    	mobilePhoneText.setTextSize(textSize);
		    }  	
			
	    } else {
	    	// Portrait uses 10% padding on each side, leaving 80% of the width. The 20% icon plus
	    	// the 60% text width fill exactly that 80%. The 13% left text padding sits inside the
	    	// text's own 60%.
	    	mainLayout.setPadding((int)(width*10), (int)(width*10), (int)(width*10), (int)(width*10));    		    	
	    	whatsappLayout.setPadding(0, 0, 0, (int)(width*10));
	    	viberLayout.setPadding(0, 0, 0, (int)(width*10));
	    	officePhoneLayout.setPadding(0, 0, 0, (int)(width*10));
	    	mobilePhoneLayout.setPadding(0, 0, 0, (int)(width*10));		
	    	
	    	whatsappImage.getLayoutParams().height = (int)(width*20);
	    	whatsappImage.getLayoutParams().width = (int)(width*20);
	    	viberImage.getLayoutParams().height = (int)(width*20);
	    	viberImage.getLayoutParams().width = (int)(width*20);
	    	officePhoneImage.getLayoutParams().height = (int)(width*20);
	    	officePhoneImage.getLayoutParams().width = (int)(width*20);
	    	mobilePhoneImage.getLayoutParams().height = (int)(width*20);
	    	mobilePhoneImage.getLayoutParams().width = (int)(width*20);
	        
	    	whatsappText.getLayoutParams().width = (int)(width*60);
	    	viberText.getLayoutParams().width = (int)(width*60);
	    	officePhoneText.getLayoutParams().width = (int)(width*60);
	    	mobilePhoneText.getLayoutParams().width = (int)(width*60);
	        
	    	whatsappText.setPadding((int)(width*13), 0, 0, 0);
	    	viberText.setPadding((int)(width*13), 0, 0, 0);
	    	officePhoneText.setPadding((int)(width*13), 0, 0, 0);
	    	mobilePhoneText.setPadding((int)(width*13), 0, 0, 0);				
			
		    // Portrait text sizes are 28, 24 or 16 for the same screenSizeClass values.
		    if (screenSizeClass == 2) {
		    textSize = 28;
	    	whatsappText.setTextSize(textSize);
	    	viberText.setTextSize(textSize);
	    	officePhoneText.setTextSize(textSize);
	    	mobilePhoneText.setTextSize(textSize);
	    		    	
		    } else if (screenSizeClass == 1){
		    textSize = 24;
	    	whatsappText.setTextSize(textSize);
	    	viberText.setTextSize(textSize);
	    	officePhoneText.setTextSize(textSize);
	    	mobilePhoneText.setTextSize(textSize);
		    } else {
		    textSize = 16;
	    	whatsappText.setTextSize(textSize);
	    	viberText.setTextSize(textSize);
	    	officePhoneText.setTextSize(textSize);
	    	mobilePhoneText.setTextSize(textSize);
		    }

	    }

	}
		  
    @Override
    public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Routing depends on the clicked view's toString() containing a row name. The checks are
	 * independent ifs rather than else-ifs, so a string containing both "office" and "mobile"
	 * starts two dial intents.
	 */
	public void onCallClick(View view) {
		String viewtext = view.toString();
		
		if (viewtext.contains("whatsapp")){
		}
		
		if (viewtext.contains("viber")){        	
        }
        
		if (viewtext.contains("office")){        	
        	// ACTION_DIAL only opens the dialer with the number filled in; the user still places
        	// the call, so no call permission is involved.
        	Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+10005550100", null));
			startActivity(callIntent);
        }
		
		if (viewtext.contains("mobile")){        	                  		
        	Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "80005550101", null));
			startActivity(callIntent);
        }
	}
}
