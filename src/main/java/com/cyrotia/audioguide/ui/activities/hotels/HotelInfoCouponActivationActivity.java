/*
 * Reads a "couponId" extra, looks up the matching ads action through CouponManager, and shows its
 * name and image, with the name also used as the screen title. Tapping activate issues that action
 * as a coupon and closes the screen.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotia.audioguide.ads.CouponManager;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.ActionWrapper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.model.ads.AdsAction;

public class HotelInfoCouponActivationActivity extends AGActionBarActivity {
	private String couponId;	
	private ActionWrapper actionWrapper;
	
	ImageView couponImage; 
	TextView titleText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_activation);
        
        couponImage = (ImageView) findViewById(R.id.couponActivationImage);
        titleText = (TextView) findViewById(R.id.couponActivationTitle);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null){
        	couponId = extras.getString("couponId");
        }
        
        // Without extras or an id, actionWrapper stays null. The title is then empty and
        // activateCoupon only finishes.
        if (couponId != null){
        	AdsAction action = CouponManager.getInstance().getActionById(couponId); 
        	actionWrapper = new ActionWrapper(action);
        }
        
        String name = "";
        if (actionWrapper != null){
        	name = actionWrapper.getName();
        	titleText.setText(name);
        	couponImage.setImageDrawable(AppData.getInstance().getImageByName(actionWrapper.getImg(), couponImage));
        }
        
        chooseFilter(name);
	}

	/**
	 * Issues the coupon only when an action was loaded, and finishes the activity in every case.
	 */
	public void activateCoupon(View v){
		if (actionWrapper != null){
			CouponManager.getInstance().issueCoupon(actionWrapper.getAction());
		}
		finish();
	}
}
