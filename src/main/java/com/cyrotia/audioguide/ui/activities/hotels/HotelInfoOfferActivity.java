/*
 * Shows one special offer received in the intent extras under "specialOffer", asks for an amount
 * and a currency, and forwards the offer to the coupon screen. onCreate binds the views only when
 * extras exist, fills them from the offer, and attaches a text watcher that re-checks the claim
 * button after every edit. goToCouponActivity writes the amount, the selected currency and a fixed
 * validity into that same SpecialOffer object and passes it on as a parcelable. Each creation of
 * the activity also saves an Open action log for the offer's shop.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.mobile.ActionLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class HotelInfoOfferActivity extends AGActionBarActivity {

    // Offers Details
    private SpecialOffer specialOffer;

    private TextView titleText;
    private ImageView offerImage;
    private TextView subtitleText;
    private TextView discountPercentText;
    private TextView couponValidText;

    // Special Offer Amount

    private EditText amountEdit;
    /**
     * Filled from a string-array resource in onCreate; goToCouponActivity stores its selected
     * item, as text, as the offer's currency.
     */
    private Spinner currencySpinner;

    // Button
    private Button claimButton;

    // Enables the claim button only for a positive amount
    private void updateClaimButtonEnabled() {
        // Cases: "" or "0" or "-3" disable the button, "12.5" enables it, and text that
        // Float.parseFloat rejects, such as ".", lands in the catch and also disables it.
        try {
            if (amountEdit.getText().toString().isEmpty() ||
                    Float.parseFloat(amountEdit.getText().toString()) <= 0) {
                claimButton.setEnabled(false);
            } else {
                claimButton.setEnabled(true);
            }
        } catch (NumberFormatException e) {
            claimButton.setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_offer);
        chooseFilter(getResources().getString(R.string.special_offers));

        // bundle data receive
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // May be null if the key is missing; the view filling below checks for that before it
            // reads the offer.
            specialOffer = extras.getParcelable("specialOffer");
            titleText = (TextView) findViewById(R.id.hotelInfoOfferDetailsTitleText);
            offerImage = (ImageView) findViewById(R.id.hotelInfoOfferDetailsImage);
            subtitleText = (TextView) findViewById(R.id.hotelInfoOfferDetailsSubtitleText);
            couponValidText = (TextView) findViewById(R.id.hotelInfoOfferDetailsCouponValid);
            discountPercentText = (TextView) findViewById(R.id.hotelInfoOfferDetailsDiscountPercentTextView);
            amountEdit = (EditText) findViewById(R.id.hotelInfoOfferDetailsAmount);
            claimButton = (Button) findViewById(R.id.hotelInfoOfferDetailsGetButton);

            // setFilters replaces the whole array, so the filters already on the field are copied
            // first and a 10-character limit is appended; without the copy, filters set in the
            // layout would be lost. Example: typing an eleventh digit after "1234567890" is
            // dropped.
            ArrayList<InputFilter> inputFilters = new ArrayList<InputFilter>();
            inputFilters.addAll(Arrays.asList(amountEdit.getFilters()));
            inputFilters.add(new InputFilter.LengthFilter(10));
            InputFilter[] newFilterArray = new InputFilter[inputFilters.size()];
            newFilterArray = inputFilters.toArray(newFilterArray);
            amountEdit.setFilters(newFilterArray);

            currencySpinner = (Spinner) findViewById(R.id.hotelInfoOfferDetailsCurrencySpinner);

            // Called once before any edit so the button matches the initial text; otherwise it
            // keeps its layout state until the first keystroke.
            updateClaimButtonEnabled();

            amountEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public final void afterTextChanged(Editable s) {
                    updateClaimButtonEnabled();
                }

                @Override
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            });


            // One layout is used for the closed spinner and a second one, set next, for the
            // dropdown rows.
            ArrayAdapter<CharSequence> currencyAdapter = ArrayAdapter.createFromResource(this, R.array.special_offers_deiails_currency_array, R.layout.currency_spinner_item);
            currencyAdapter.setDropDownViewResource(R.layout.currency_spinner_dropdown_item);

            currencySpinner.setAdapter(currencyAdapter);

            // The image view is only filled and made visible when AppData confirms the offer has
            // an image; otherwise it keeps its layout visibility.
            if (AppData.getInstance().checkSpecialOfferImage(specialOffer)) {
                offerImage.setImageDrawable(AppData.getInstance().getImageByName(specialOffer.getImage()));
                offerImage.setVisibility(View.VISIBLE);
            }

            if (specialOffer != null) {
                titleText.setText(specialOffer.getTitle());
                // The discount is a format argument of the subtitle string resource.
                subtitleText.setText(getString(R.string.special_offers_deiails_information, specialOffer.getDiscout()));
                couponValidText.setText(getString(R.string.special_offers_deiails_coupon_valid, "5"));
                // Example: a discount of 15 shows "-15" followed by the percent string resource.
                discountPercentText.setText("-" + specialOffer.getDiscout() +
                        getString(R.string.special_offers_coupon_percent));
            }

        }

        // Save Action Log
        final ActionLog actionLog = new ActionLog();
        // Time in milliseconds since the epoch.
        actionLog.setDate(new Date().getTime());
        actionLog.setObjecttype(ActionLog.ObjectType.SpecialOffer);
        actionLog.setObjectAction(ActionLog.ObjectAction.Open);
        // The log is keyed by the offer's shop id, not by an offer id.
        actionLog.setObjectId(specialOffer.getShopId());
        UserCacheDb.getInstance(this).saveActionLog(actionLog);
        // END Save Action Log
    }

    public void goToCouponActivity(View view) {

        // Empty text becomes "0" so parseFloat gets a number string: "" gives 0.0, "12.5" gives
        // 12.5.
        String amount = amountEdit.getText().toString().isEmpty() ? "0" : amountEdit.getText().toString();
        specialOffer.setAmount(Float.parseFloat(amount));
        // The empty-string concatenation turns the selected spinner entry into a String.
        specialOffer.setCurrrency("" + currencySpinner.getSelectedItem());

        // Coupon stays valid for 5 minutes
        specialOffer.setValidMillisecond(5 * 1 * 60 * 1000);

        Intent couponIntent = new Intent(this, HotelInfoOfferCouponActivity.class);
        Bundle couponBundle = new Bundle();
        // Uses the same key that HotelInfoOfferCouponActivity reads from its extras.
        couponBundle.putParcelable("specialOffer", specialOffer);
        couponIntent.putExtras(couponBundle);
        startActivity(couponIntent);
        // Slide-in pair; onBackPressed plays the matching move_back pair.
        overridePendingTransition(R.anim.move_in, R.anim.move_out);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }


}
