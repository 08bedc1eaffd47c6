/*
 * Shows an optional block of white, selectable text whose links are clickable and drawn in a blue
 * color from resources. The constructor inflates the layout and sets up the text view once.
 * setInfo then fills in the text and reveals the surrounding layout only when there is text to
 * show.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.components.LinkMovementHelper;

public class InfoView extends LinearLayout {

    private Context context;
    private TextView infoText;
    private LinearLayout infoLayout;

    public InfoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_info_view, this);

        // In the layout editor preview the child lookups and styling are skipped, so these fields
        // are set only when running on a device.
        if(isInEditMode())
            return;

        infoText = findViewById(R.id.infoText);
        infoText.setLinksClickable(true);
        infoText.setTextIsSelectable(true);
        infoText.setFocusable(true);
        infoText.setLongClickable(true);
        infoText.setMovementMethod(LinkMovementHelper.createMovementMethod(getContext()));

        infoLayout = findViewById(R.id.infoLayout);

        infoText.setTextColor(0xFFFFFFFF);
        infoText.setLinkTextColor(getResources().getColor(R.color.color_blue_true));


    }

    public void setInfo(CharSequence infoAsCharSequence){
        // Null or empty text leaves both the text and the layout's visibility unchanged, so a
        // blank value never reveals an empty block.
        if(infoAsCharSequence != null && infoAsCharSequence.length() != 0){
            infoText.setText(infoAsCharSequence);
            infoLayout.setVisibility(VISIBLE);
        }
    }
}
