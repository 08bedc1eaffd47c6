package com.cyrotia.audioguide.ui.components;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cyrotia.mtg.model.mobile.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VtmMapViewAdapterTest {

    @Test
    public void aMapScreenRestoresTheCameraTheLastOneSaved() {
        Context context = RuntimeEnvironment.getApplication();
        VtmMapViewAdapter first = new VtmMapViewAdapter(context, null);
        first.setMapCenter(new LatLng(46.9577, 8.3664));
        first.setZoom(15);
        first.setMapRotation(30);
        first.saveState();

        VtmMapViewAdapter next = new VtmMapViewAdapter(context, null);
        next.restoreState();

        assertEquals(46.9577, next.getMapCenter().getLat(), 1e-6);
        assertEquals(8.3664, next.getMapCenter().getLng(), 1e-6);
        assertEquals(15f, next.getZoomLevel(), 1e-3);
        assertEquals(30f, next.getMapRotation(), 1e-3);
    }
}
