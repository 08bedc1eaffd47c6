package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.ui.components.VtmMapViewBase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.layers.Layer;
import org.oscim.layers.marker.ItemizedLayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FastMapActivityTest {

    @Test
    public void theMapShowsAMarkerForEachPoiOfTheList() {
        MadeCity.offline();
        MadeCity.load(MadeCity.doc());
        AGApplication.getInstance().initSubsystems();
        Intent intent = new Intent().putStringArrayListExtra("poiList", new ArrayList<>(Arrays.asList("tower", "lake")));

        FastMapActivity activity = Robolectric.buildActivity(FastMapActivity.class, intent).setup().get();

        int markers = -1;
        for (Layer layer : ((VtmMapViewBase) activity.mapView).getMap().layers()) {
            if (layer instanceof ItemizedLayer) markers = ((ItemizedLayer) layer).size();
        }
        assertEquals(2, markers);
    }
}
