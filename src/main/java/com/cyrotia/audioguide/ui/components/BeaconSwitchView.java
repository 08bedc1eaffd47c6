/*
 * A compound view whose Switch turns the beacon search service on and off. Its checked state is
 * taken from BeaconSearchController.isServiceRunning() when the view is built. Checking the switch
 * starts the search at once if a Bluetooth adapter exists and is enabled. Otherwise a dialog
 * appears: its confirm button starts the search anyway, and its cancel button puts the switch back
 * to the real service state. Unchecking stops a running service and asks the hosting
 * AGActionBarActivity to refresh its beacon items.
 */
package com.cyrotia.audioguide.ui.components;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.beacon.BeaconSearchController;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;

public class BeaconSwitchView
extends LinearLayout {
    private Context context;
    private Switch beaconSwitch;

    public BeaconSwitchView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.layout_beacon_switch_view, this);
        // Layout previews stop here, so beaconSwitch stays null in edit mode.
        if (this.isInEditMode()) {
            return;
        }
        this.beaconSwitch = (Switch)this.findViewById(R.id.beaconSwitch);
        this.beaconSwitch.setTextIsSelectable(true);
        this.beaconSwitch.setFocusable(true);
        this.beaconSwitch.setLongClickable(true);
        this.beaconSwitch.setLinksClickable(true);
        // Lets links in the text set through setInfo respond to taps.
        this.beaconSwitch.setMovementMethod(LinkMovementHelper.getInstance(this.getContext()));
        this.beaconSwitch.setTextColor(this.getResources().getColor(R.color.color_white_true));
        this.beaconSwitch.setLinkTextColor(this.getResources().getColor(R.color.color_blue_true));
        // Base size is 16. textSizeMode 1 raises it to 18 and 2 raises it to 22; any other value
        // keeps 16.
        this.beaconSwitch.setTextSize(16.0f);
        if (AGActionBarActivity.textSizeMode == 1) {
            this.beaconSwitch.setTextSize(18.0f);
        } else if (AGActionBarActivity.textSizeMode == 2) {
            this.beaconSwitch.setTextSize(22.0f);
        }
        // Set before the listener is attached, so this initial sync starts or stops nothing.
        this.beaconSwitch.setChecked(BeaconSearchController.isServiceRunning());
        this.beaconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // getDefaultAdapter returns null on a device without Bluetooth. Both that case
                    // and a disabled adapter lead to the dialog.
                    if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        // Stores "window" as the notification type before every start made from
                        // this switch.
                        AppPreferences.getInstance().setString("beacon_notification_type", "window");
                        BeaconSearchController.start();
                    } else {
                        AlertDialogBuilder.InstanceHolder.getInstance().createTwoButtonDialog(BeaconSwitchView.this.context, "", BeaconSwitchView.this.context.getString(R.string.contact_trace_ble_enable), BeaconSwitchView.this.context.getString(R.string.enable_bluetooth), BeaconSwitchView.this.context.getString(R.string.cancel), new DialogInterface.OnClickListener(){

                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                // Stores the same preference and starts the search, just as the
                                // direct path does.
                                AppPreferences.getInstance().setString("beacon_notification_type", "window");
                                BeaconSearchController.start();
                            }
                        }, new DialogInterface.OnClickListener(){

                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                // The service is not running here, so this unchecks the switch.
                                // The listener then fires with false and reaches the stop branch,
                                // which does nothing because the service is not running.
                                BeaconSwitchView.this.beaconSwitch.setChecked(BeaconSearchController.isServiceRunning());
                            }
                        }, R.layout.alert_dialog_vertical_2).show();
                    }
                } else if (BeaconSearchController.isServiceRunning()) {
                    BeaconSearchController.stop();
                    ((AGActionBarActivity)BeaconSwitchView.this.context).checkBeaconItems();
                }
            }
        });
    }

    /**
     * Needs a view built outside edit mode, since the switch is looked up only there.
     */
    public void setInfo(CharSequence charSequence) {
        this.beaconSwitch.setText(charSequence);
    }

}
