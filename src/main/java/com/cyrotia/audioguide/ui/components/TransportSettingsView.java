package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.transport.Itinerary;
import com.cyrotia.audioguide.data.transport.Leg;
import com.cyrotia.audioguide.data.transport.Plan;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.adapters.hotels.ItineraryAdapter;
import com.cyrotia.audioguide.ui.adapters.hotels.TransportLegAdapter;
import com.cyrotia.audioguide.ui.animation.ItineraryCallback;
import com.cyrotia.audioguide.ui.animation.LegCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Public transport panel of the map: the itineraries of the last plan, or the legs of one
 * itinerary. Choosing an itinerary or a leg makes it the current one and redraws it on the map.
 */
public class TransportSettingsView extends LinearLayout implements ItineraryCallback, LegCallback {

    private final RecyclerView list;
    private final List<Itinerary> itineraries = new ArrayList<>();

    public TransportSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.transport_settings_view, this);
        list = findViewById(R.id.transportList);
        list.setLayoutManager(new LinearLayoutManager(context));
    }

    /** Lists the plan's itineraries; null (no route found) empties the list and hides the panel. */
    public void setPlan(Plan plan) {
        itineraries.clear();
        if (plan != null && plan.getItineraries() != null)
            itineraries.addAll(plan.getItineraries());
        if (plan != null)
            reset();
        else
            hide();
    }

    /** Back to the list of itineraries. */
    public void reset() {
        AppData.getInstance().setTransportRouteOpen(false);
        AppData.getInstance().setTransportDetailsOpen(false);
        list.setAdapter(new ItineraryAdapter(getContext(), itineraries, this));
        setVisibility(VISIBLE);
    }

    /** Lists the legs of the itinerary. */
    public void showItinerary(Itinerary itinerary) {
        if (itinerary == null)
            return;
        AppData.getInstance().setTransportRouteOpen(true);
        list.setAdapter(new TransportLegAdapter(getContext(), itinerary.getLegs(), this));
        setVisibility(VISIBLE);
    }

    public void hide() {
        AppData.getInstance().setTransportRouteOpen(false);
        AppData.getInstance().setTransportDetailsOpen(false);
        setVisibility(GONE);
    }

    @Override
    public void onItinerarySelected(Itinerary itinerary) {
        AppData.getInstance().setCurrentItinerary(itinerary);
        AppData.getInstance().setCurrentLeg(null);
        showItinerary(itinerary);
        ((FastMapActivity) getContext()).drawTransportItinerary();
    }

    @Override
    public void onItineraryRemoved(Itinerary itinerary) {
        itineraries.remove(itinerary);
        list.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onLegSelected(Leg leg) {
        AppData.getInstance().setCurrentLeg(leg);
        AppData.getInstance().setTransportDetailsOpen(true);
        ((FastMapActivity) getContext()).drawTransportItinerary();
    }
}
