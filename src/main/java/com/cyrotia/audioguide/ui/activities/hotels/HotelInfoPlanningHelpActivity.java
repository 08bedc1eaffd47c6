/*
 * Help screen shown before the planning screen. Its button opens HotelInfoPlanningActivity and,
 * when the checkbox is ticked, stores a "doNotShow" preference. Any stored value for that key
 * makes later launches open planning at once and finish this screen. Padding scales with screen
 * width, and larger screen classes get bigger text.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.Map;

public class HotelInfoPlanningHelpActivity extends AGActionBarActivity {

    private String activityTitle;
    private CheckBox dontShowCheckBox;

    public void goToPlanning(View view) {
        // Only "yes" is written, but the check in onCreate treats any non-null value as opting
        // out.
        if(dontShowCheckBox.isChecked()){
            AppPreferences.getInstance().setString("doNotShow", "yes");
        }
        openActivity(".hotels.HotelInfoPlanningActivity", (Map) null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_planning_help);

        dontShowCheckBox = findViewById(R.id.dontShowCheckBox);
        displayMetrics = getResources().getDisplayMetrics();

        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            activityTitle = extras.getString("activityTitle");
        }

        chooseFilter(activityTitle == null ? getResources().getString(R.string.plans) : activityTitle);
        beaconVisible = true;

        // finish does not return, so the layout code below still runs on this skipped screen.
        if(AppPreferences.getInstance().getStringByKey("doNotShow") != null){
            goToPlanning(null);
            finish();
        }

        int orientation = getResources().getConfiguration().orientation;
        ScrollView emptyJournalSV = findViewById(R.id.emptyJournalSV);

        emptyJournalSV.setVisibility(View.VISIBLE);

        // Padding is 5% of the screen width, e.g. 1080 px gives 54 px, with half of that on top of
        // the layout.
        int padding = (int) (displayMetrics.widthPixels * 0.05);
        LinearLayout emptyNotesLayout = findViewById(R.id.emptyJournalLayout);
        emptyNotesLayout.setPadding(padding, padding / 2, padding, padding);

        ImageView cyroTiaLogo = findViewById(R.id.cyroTiaLogo);
        cyroTiaLogo.setPadding(0, 0, padding / 2, padding / 2);

        TextView helpText = findViewById(R.id.emptyNotebookText);
        helpText.setText(Html.fromHtml(getString(R.string.planning_help_text)));

        helpText.setPadding(0, 0, 0, padding);

        TextView loginButton = findViewById(R.id.loginButton);

        // Any screen class above 0 gets fixed larger text sizes for the logo text, help text and
        // button.
        if (screenSizeClass > 0) {
            ((TextView) findViewById(R.id.cyroTiaLogoText)).setTextSize(32f);
            helpText.setTextSize(20f);
            loginButton.setTextSize(28f);
        }
    }
}
