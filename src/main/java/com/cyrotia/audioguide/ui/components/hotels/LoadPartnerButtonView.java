/*
 * Shows a button that opens a partner's start page, driven by the social-network map of a contact.
 * setInfo reads the "mgc" link and the "mgc_title" label from that map. It makes the view visible
 * with the title as its text, wires a click handler, then calls updateButtonAlpha so the button
 * looks disabled while offline. The click handler checks connectivity again at tap time, so a
 * dimmed button also does nothing when tapped.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.utils.CommonUtils;

import java.util.Map;

public class LoadPartnerButtonView extends LinearLayout {

    private Context context;
    private TextView buttonText;
    private LinearLayout buttonLayout;



    public LoadPartnerButtonView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_load_partner_view, this);

        // The child views are looked up only outside the layout editor preview.
        if(isInEditMode())
            return;

        buttonText = findViewById(R.id.buttonText);
        buttonLayout = findViewById(R.id.buttonLayout);

    }

    // Dims the button while the network is unavailable
    public final void updateButtonAlpha() {
        if (!DeviceUtils.isNetworkAvailable()) {
            buttonLayout.setAlpha(0.5f);
        } else {
            buttonLayout.setAlpha(1.0f);
        }
    }

    public void setInfo(Contact contactInfo) {

        // A null contact changes nothing, not even the alpha.
        if (contactInfo != null) {


            Map socialNetworks = contactInfo.getSocialNetworks();
            if (socialNetworks != null) {
                // Both keys must be non-null for the button to be shown. With a link but no title,
                // or with no map at all, the visibility and click handler stay as they were,
                // though the alpha is still updated.
                if (socialNetworks.get("mgc") != null) {
                    if (socialNetworks.get("mgc_title") != null) {
                        setVisibility(VISIBLE);
                        buttonText.setText("" + (String) socialNetworks.get("mgc_title"));
                        buttonLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Taps while offline are ignored with no message.
                                if (DeviceUtils.isNetworkAvailable()) {
                                    buttonLayout.startAnimation(AGActionBarActivity.clickAnimation);
                                    // The link string goes through CommonUtils.parseUri into the
                                    // intent's data. Any exception from parsing it or starting the
                                    // activity is caught and shown as a short invalid-link toast
                                    // instead of crashing.
                                    try {
                                        Intent intent = new Intent(context, HotelInfoStartPageActivity.class);
                                        intent.setData(CommonUtils.parseUri((String) socialNetworks.get("mgc")));
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        Toast.makeText(context, context.getString(R.string.invalid_link), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                }
            }
            updateButtonAlpha();
        }
    }
}
