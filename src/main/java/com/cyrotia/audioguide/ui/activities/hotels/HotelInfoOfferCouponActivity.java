/*
 * Shows the coupon for an offer received under "specialOffer" and counts its validity down in
 * one-second ticks, switching to the not-valid layout when time runs out. The inner timer records
 * the remaining time in remainingMillis on every tick, and onSaveInstanceState writes that value
 * back into the offer, so a recreated activity restarts the countdown from the time left instead
 * of the full duration. The camera button opens the camera screen only while the coupon is still
 * valid and the device has a camera. The timer is cancelled in onDestroy.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.concurrent.TimeUnit;

public class HotelInfoOfferCouponActivity extends AGActionBarActivity {

    // Offer list
    private SpecialOffer specialOffer;
    private TextView titleText;
    private TextView discountText;
    private TextView amountText;
    private TextView currencyText;
    private TextView timeText;
    private LinearLayout countdownLayout;
    private LinearLayout notValidLayout;
    private TextView notValidInstructionText;
    /**
     * Last value reported by onTick; onSaveInstanceState stores it as the offer's validity.
     */
    private long remainingMillis;


    // Counter
    private CouponCountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_offer_coupon);
        chooseFilter(getResources().getString(R.string.special_offers));

        // bundle data receive
        Bundle extras = getIntent().getExtras();
        titleText = (TextView) findViewById(R.id.hotelInfoOfferCouponTitleText);
        discountText = (TextView) findViewById(R.id.hotelInfoOfferCouponDiscountPercent);
        amountText = (TextView) findViewById(R.id.hotelInfoOfferCouponAmount);
        currencyText = (TextView) findViewById(R.id.hotelInfoOfferCouponCurrency);
        timeText = (TextView) findViewById(R.id.hotelInfoOfferCouponTimeText);
        countdownLayout = (LinearLayout) findViewById(R.id.hotelInfoOfferCouponCountdownLayout);
        notValidLayout = (LinearLayout) findViewById(R.id.hotelInfoOfferCouponNotValidLayout);
        notValidInstructionText = (TextView) findViewById(R.id.hotelInfoOfferCouponNotValidInstructionText);
        // The platform's localized OK label is a format argument of the instruction text.
        notValidInstructionText.setText(getString(R.string.special_offers_coupon_not_valid_instruction, getString(android.R.string.ok)));

        if (extras != null) {
            specialOffer = extras.getParcelable("specialOffer");
        }
        // Checked after the extras so that saved state wins: it carries the reduced validity
        // written in onSaveInstanceState, while the extras still hold the original duration.
        if(savedInstanceState != null){
            specialOffer = savedInstanceState.getParcelable("specialOffer");
        }
        if (specialOffer != null) {

            titleText.setText(specialOffer.getTitle());
            discountText.setText("" + specialOffer.getDiscout());
            // The float is shown through string concatenation, so 12.5f shows "12.5" and 10f shows
            // "10.0".
            amountText.setText("" + specialOffer.getAmount());
            currencyText.setText(specialOffer.getCurrrency());

        }

        // Coupon begin
        countDownTimer = new CouponCountDownTimer(specialOffer.getValidMilliseconds());
        countDownTimer.start();

    }

    public void goBack(View view) {
        onBackPressed();
    }

    public void goToCamera(View view) {

        // The visibility of the not-valid layout serves as the expired flag; only the timer's
        // onFinish makes it visible.
        if(notValidLayout.getVisibility() == View.VISIBLE){
            Toast.makeText(getBaseContext(), getString(R.string.special_offers_coupon_not_valid), Toast.LENGTH_LONG).show();
        } else {
            if (DeviceUtils.getInstance().hasCamera()) {          //checking if the device is capable to use the camera
                Intent cameraIntent = new Intent(this, HotelInfoCameraActivity.class);
                // With CLEAR_TOP, an existing camera activity in the task is reused and the
                // activities above it are closed.
                cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle cameraBundle = new Bundle();
                cameraBundle.putParcelable("specialOffer", specialOffer);
                cameraIntent.putExtras(cameraBundle);
                startActivity(cameraIntent);
            } else {
                Toast.makeText(this, R.string.camera_unavaliable, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks and onFinish from touching the views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Replaces the offer's validity with the time left, e.g. a rotation at 123000 ms left
        // restarts the countdown at 123000 ms.
        specialOffer.setValidMillisecond(remainingMillis);
        outState.putParcelable("specialOffer", specialOffer);
        super.onSaveInstanceState(outState);
    }

    /**
     * Coupon countdown timer
     */
    public final class CouponCountDownTimer extends CountDownTimer {
        public CouponCountDownTimer(long millisInFuture) {
            // 1000 ms tick interval, which matches the seconds shown in the countdown text.
            super(millisInFuture, 1000);
        }

        @Override
        public final void onFinish() {
            countdownLayout.setVisibility(View.GONE);
            notValidLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public final void onTick(long millisUntilFinished) {

            remainingMillis = millisUntilFinished;

            // Splits the remaining time by subtracting the larger units: 3725000 ms gives 1 hour,
            // then 62 - 60 = 2 minutes, then 3725 - 3720 = 5 seconds.
            long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));


            // Hours and minutes are left out when zero and seconds always appear, so 59000 ms
            // shows only the seconds part.
            String timeString = (hours > 0 ? getString(R.string.special_offers_coupon_hours, hours): "") +
                    (minutes > 0 ? getString(R.string.special_offers_coupon_minutes, minutes): "") +
                    getString(R.string.special_offers_coupon_seconds, seconds);

            timeText.setText(timeString);

        }
    }

}
