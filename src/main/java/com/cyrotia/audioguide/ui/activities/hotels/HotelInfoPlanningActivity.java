/*
 * Screen that shows a PlanningView as soon as it is created. The back key, cancel button and tick
 * button all go through handleBackPress, which lets the view consume the press first and falls
 * back to the default back action only when it does not. On destroy, "service:usernotes" is
 * recorded as the last page.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Bundle;
import android.view.View;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.components.hotels.PlanningView;

public class HotelInfoPlanningActivity extends AGActionBarActivity {

    PlanningView planningView;
    /** Back arrow size and padding in dp for the planning toolbar; 45 dp or less keeps the layout's. */
    public float backArrowSize;
    public float backArrowPadding;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_planning_notes);

        planningView = findViewById(R.id.planningView);


        showPlanningView();
	}

    private void showPlanningView() {
        planningView.setActive(true);
        planningView.setVisibility(View.VISIBLE);
    }

    private void handleBackPress() {
        // The view reports whether it used the press; the activity closes only on false.
        boolean handled = planningView.handleBackPress();
        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    public void onCancelButtonPressed(View view) {
        handleBackPress();
    }

    public void onTickPressed(View view) {
        handleBackPress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppPreferences.getInstance().setLastPageId("service:usernotes");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a restore, the view's active state is set again if it is still visible.
        if(planningView.getVisibility() == View.VISIBLE) {
            showPlanningView();
        }
    }

}
