package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoAdvertisementsGridFilterTest {

    @Test
    public void theFilterItemOpensTheFilterWhoseButtonSwitchesItsView() {
        MadeAds.load(MadeAds.ad("7", "SPE", "Two for one at the Lake Inn", "Dinner"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelInfoAdvertisementsGridActivity.class)
                .putStringArrayListExtra("advList", new ArrayList<>(Collections.singletonList("7"))).putExtra("nodeId", "offers");
        HotelInfoAdvertisementsGridActivity activity = Robolectric.buildActivity(HotelInfoAdvertisementsGridActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_filter)));
        assertTrue(activity.filterPopup.popupWindow.isShowing());

        String shown = AppData.getInstance().getFilterViewPresentation();
        activity.filterPopup.popupWindow.getContentView().findViewById(R.id.switchGridListButton).performClick();
        assertNotEquals(shown, AppData.getInstance().getFilterViewPresentation());
        assertTrue(activity.filterPopup.popupWindow.isShowing());
    }
}
