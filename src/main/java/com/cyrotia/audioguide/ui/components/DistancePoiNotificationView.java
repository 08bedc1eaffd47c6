/*
 * A banner that names the point from which distances or routes are measured, with a button that
 * switches between the base point and GPS. updateView reads the distance POI and the
 * calculate-from-base-point flag from AppData. It hides the banner when there is no POI, and
 * otherwise sets the caption, the button icon and the button text. A click flips the flag in
 * AppData, notifies the registered listener and rebuilds the view from the new state.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;

public class DistancePoiNotificationView
extends LinearLayout {
    private DistancePoiChangeListener distancePoiChangeListener;
    protected TextView captionView;
    public LinearLayout mainLayout;
    private LinearLayout buttonLayout;
    private ImageView buttonImageView;
    private TextView buttonTextView;
    /**
     * Always true, so the inflater null check never throws.
     */
    private static final boolean $assertionsDisabled = true;

    public DistancePoiNotificationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        if (!$assertionsDisabled && inflater == null) {
            throw new AssertionError();
        }
        inflater.inflate(R.layout.distance_poi_notification_layout, this);
        if (this.isInEditMode()) {
            return;
        }
        this.mainLayout = (LinearLayout)this.findViewById(R.id.mainLayout);
        this.captionView = (TextView)this.findViewById(R.id.captionTextView);
        this.buttonLayout = (LinearLayout)this.findViewById(R.id.button_LL);
        this.buttonImageView = (ImageView)this.findViewById(R.id.button_IV);
        this.buttonTextView = (TextView)this.findViewById(R.id.button_TV);
    }

    public final void updateView() {
        AGPoi distancePoi = AppData.getInstance().getDistancePoi();
        final boolean calcFromDistancePoi = AppData.getInstance().isCalcFromDistancePoi();
        if (distancePoi != null) {
            // Inside FastMapActivity the caption uses route wording, elsewhere distance wording.
            // The POI name is formatted into either string.
            if (this.getContext() instanceof FastMapActivity) {
                this.captionView.setText((CharSequence)this.getResources().getString(calcFromDistancePoi ? R.string.route_from_base_point : R.string.route_from_gps, new Object[]{distancePoi.getName()}));
            } else {
                this.captionView.setText((CharSequence)this.getResources().getString(calcFromDistancePoi ? R.string.distance_from_base_point : R.string.distance_from_gps, new Object[]{distancePoi.getName()}));
            }
            // The button offers the other mode: while measuring from the base point it shows the
            // GPS icon and text, and the reverse.
            this.buttonImageView.setImageDrawable(this.getResources().getDrawable(calcFromDistancePoi ? R.drawable.ic_base_point_gps_toolbar_wrapper : R.drawable.ic_base_point_toolbar_wrapper));
            this.buttonTextView.setText(calcFromDistancePoi ? R.string.from_gps : R.string.from_base_point);
            // A new listener replaces the old one on each update. It captures the flag value
            // current at that time, and the refresh after a click binds the next one.
            this.buttonLayout.setOnClickListener(new View.OnClickListener(){

                @Override
                public final void onClick(View view) {
                    AppData.getInstance().setCalcFromDistancePoi(!calcFromDistancePoi);
                    // setDistancePoiChangeListener must be called before a click can happen, since
                    // this call has no null check.
                    DistancePoiNotificationView.this.distancePoiChangeListener.onDistancePoiChanged();
                    DistancePoiNotificationView.this.refresh();
                }
            });
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    public final void refresh() {
        this.updateView();
    }

    public void setDistancePoiChangeListener(DistancePoiChangeListener distancePoiChangeListener) {
        this.distancePoiChangeListener = distancePoiChangeListener;
    }

}
