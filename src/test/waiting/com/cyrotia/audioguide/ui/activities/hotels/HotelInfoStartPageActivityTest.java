package com.cyrotia.audioguide.ui.activities.hotels;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoStartPageActivityTest {

    @Test
    public void theLauncherListsTheCountriesAndOpensACountryToItsCities() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AGApplication);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        AppPreferences.getInstance().setFirstRun(false);
        try (FileWriter out = new FileWriter(new File(DeviceUtils.getStoragePath(), "placesCache.json"))) {
            out.write("{\"list\":[{\"id\":\"c1\",\"name\":\"Lucerne\",\"countryId\":\"ch\",\"countryName\":\"Switzerland\"},"
                    + "{\"id\":\"c2\",\"name\":\"Stans\",\"countryId\":\"ch\",\"countryName\":\"Switzerland\"}]}");
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.dialog_negativeButton).performClick();
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        assertTrue(texts(root).contains("Switzerland"));
        ((HotelInfoStartPageActivity) activity).selectCountry(null, "0_ch_-1");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String shown = texts(root);
        assertTrue(shown, shown.contains("Lucerne") && shown.contains("Stans"));
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
