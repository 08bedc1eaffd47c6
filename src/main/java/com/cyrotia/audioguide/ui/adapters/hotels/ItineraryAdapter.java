/*
 * Binds a list of transit itineraries to RecyclerView rows inflated from one layout. Each row
 * shows the total duration and a start–end clock range in the device's time zone. It also shows a
 * horizontal strip with one mode icon per leg, an optional route label, and an arrow between
 * consecutive legs. The holder stores the bound itinerary, and both click paths read it at tap
 * time: tapping the row reports onItinerarySelected and tapping the map icon reports
 * onItineraryRemoved, each only when a callback was supplied.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.transport.Itinerary;
import com.cyrotia.audioguide.data.transport.Leg;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.animation.ItineraryCallback;
import com.cyrotia.audioguide.ui.components.TransportLegUtils;
import com.cyrotia.utils.CommonUtils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class ItineraryAdapter extends RecyclerView.Adapter {
    ItineraryCallback listener = null;
    /**
     * The caller's list is stored as given; getItemCount and onBindViewHolder read it directly.
     */
    List<Itinerary> itineraries;
    private Context context;

    public ItineraryAdapter(Context context, List<Itinerary> itineraries, ItineraryCallback listener) {
        this.context = context;
        this.itineraries = itineraries;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return itineraries.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItineraryViewHolder holder2 = (ItineraryViewHolder) holder;
        Context context = this.context;
        holder2.itinerary = itineraries.get(position);

        // The listener is set again on every bind and reads holder2.itinerary when tapped, so a
        // recycled row reports the itinerary it currently shows.
        holder2.mapIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItineraryRemoved(holder2.itinerary);
            }
        });

        // getDuration is in seconds and is converted to milliseconds for the formatter; for
        // example, 1500 s becomes 1,500,000 ms.
        holder2.durationText.setText(CommonUtils.formatDurationMillis(TimeUnit.SECONDS.toMillis(holder2.itinerary.getDuration())));
        // Start and end are epoch milliseconds, shown as short localized times in the system
        // default zone.
        ZonedDateTime startTime = Instant.ofEpochMilli(holder2.itinerary.getStartTime()).atZone(ZoneId.systemDefault());
        ZonedDateTime endTime = Instant.ofEpochMilli(holder2.itinerary.getEndTime()).atZone(ZoneId.systemDefault());
        final DateTimeFormatter currentDateFormat = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);
        String timeString = startTime.format(currentDateFormat) + " - " + endTime.format(currentDateFormat);
        holder2.timeText.setText(timeString);

        // Recycled holders still carry the previous itinerary's icons, so the strip is emptied
        // before it is rebuilt.
        holder2.iconsLayout.removeAllViews();
        for (int i = 0; i < holder2.itinerary.getLegs().size(); i++) {
            Leg leg = holder2.itinerary.getLegs().get(i);
            holder2.iconsLayout.addView(TransportLegUtils.createModeIcon(context, leg.getMode()));
            View label = TransportLegUtils.createRouteLabel(context, leg);

            if (label != null)
                holder2.iconsLayout.addView(label);

            // An arrow follows every leg but the last, so three legs give two arrows.
            if (i < holder2.itinerary.getLegs().size() - 1) {
                ImageView imageView = new ImageView(AGApplication.getAppContext());
                imageView.setImageResource(R.drawable.ic_keyboard_arrow_right_black_48dp);

                // Both sides of the arrow use the same dimension resource, truncated from a float
                // pixel value to int.
                holder2.iconsLayout.addView(imageView, new LinearLayout.LayoutParams(
                        (int) context.getResources().getDimension(R.dimen.transport_arrow_icon_size),
                        (int) context.getResources().getDimension(R.dimen.transport_arrow_icon_size)));
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_route_item, parent, false);

        return new ItineraryViewHolder(itemView);
    }

    /**
     * Caches the row's views and registers itself as the click listener of the whole row; its
     * itinerary field is replaced on each bind.
     */
    final class ItineraryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout iconsLayout;
        public TextView durationText;
        public TextView timeText;
        public ImageView mapIcon;
        Itinerary itinerary;

        public ItineraryViewHolder(View view) {
            super(view);

            iconsLayout = view.findViewById(R.id.iconsLayout);
            durationText = view.findViewById(R.id.duration);
            timeText = view.findViewById(R.id.time);
            mapIcon = view.findViewById(R.id.mapIcon);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItinerarySelected(itinerary);
        }
    }
}
