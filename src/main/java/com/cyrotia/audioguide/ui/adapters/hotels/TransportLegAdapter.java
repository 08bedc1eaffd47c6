/*
 * Binds the legs of one itinerary to RecyclerView rows, choosing a layout by position so the
 * first, last, middle and lone legs can be drawn differently. Each row gets a colour bar for the
 * leg's mode, its duration and clock range, and an icon strip with the mode icon, an optional
 * route label and an optional headsign. Legs whose mode is not WALK also show the from and to stop
 * names and the number of stops between them. The holder stores its leg, so a row tap hands that
 * leg to onLegSelected when a callback exists.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.transport.Leg;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.animation.LegCallback;
import com.cyrotia.audioguide.ui.components.TransportLegUtils;
import com.cyrotia.utils.CommonUtils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class TransportLegAdapter extends RecyclerView.Adapter {
    LegCallback listener = null;
    List<Leg> legs;
    private Context context;

    public TransportLegAdapter(Context context, List<Leg> legs, LegCallback listener) {
        this.context = context;
        this.legs = legs;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return legs.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // View types are 3 for a single leg, 1 for the first, 2 for the last and 0 for the middle.
        // With four legs, positions 0 to 3 get 1, 0, 0, 2. The single-leg check must come first
        // because position 0 is then also the last.
        if (getItemCount() == 1)
            return 3;
        else if (position == 0)
            return 1;
        else if (position == getItemCount() - 1)
            return 2;
        else
            return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TransportLegAdapter.LegViewHolder holder2 = (TransportLegAdapter.LegViewHolder) holder;
        Context context = this.context;
        holder2.leg = legs.get(position);

        holder2.routeColorLayout.setBackgroundColor(TransportLegUtils.getModeColor(context, holder2.leg));
        // The seconds value is narrowed to int before being converted to milliseconds for
        // formatting.
        holder2.durationText.setText(CommonUtils.formatDurationMillis(TimeUnit.SECONDS.toMillis((int) holder2.leg.getDuration())));
        // Start and end are epoch milliseconds, shown as short localized times in the system
        // default zone.
        ZonedDateTime startTime = Instant.ofEpochMilli(holder2.leg.getStartTime()).atZone(ZoneId.systemDefault());
        ZonedDateTime endTime = Instant.ofEpochMilli(holder2.leg.getEndTime()).atZone(ZoneId.systemDefault());
        final DateTimeFormatter currentDateFormat = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);
        String timeString = startTime.format(currentDateFormat) + " - " + endTime.format(currentDateFormat);
        holder2.timeText.setText(timeString);

        //mode icons
        holder2.iconsLayout.removeAllViews();
        // The strip is cleared above because recycled rows keep their old children, and it always
        // starts with the mode icon. A null route label leaves only the icon.
        holder2.iconsLayout.addView(TransportLegUtils.createModeIcon(context, holder2.leg.getMode()));
        View routeLabel = TransportLegUtils.createRouteLabel(context, holder2.leg);

        if (routeLabel != null)
            holder2.iconsLayout.addView(routeLabel);

        //headsign text
        TextView headsignText = null;
        // A headsign view is built only when the leg has a headsign. Its margins are 8 raw pixels
        // on each side, because setMargins takes pixel values.
        if (holder2.leg != null && holder2.leg.getHeadsign() != null) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.setMargins(8, 8, 8, 8);
            headsignText = new TextView(AGApplication.getAppContext());
            headsignText.setText(holder2.leg.getHeadsign());
            headsignText.setLayoutParams(param);
            headsignText.setTextColor(context.getResources().getColor(R.color.color_black));
        }

        if (headsignText != null)
            holder2.iconsLayout.addView(headsignText);

        //stops
        holder2.fromStopText.setText("");
        holder2.toStopText.setText("");
        holder2.stopsCountText.setText("");
        // The three stop texts were cleared above, so walking legs and missing stops show nothing
        // left over from a recycled row; only legs whose mode is not WALK fill them.
        if (!holder2.leg.getMode().equals("WALK")) {
            if (holder2.leg.getFrom() != null && holder2.leg.getFrom().getName() != null)
                holder2.fromStopText.setText(holder2.leg.getFrom().getName() + "    >");

            // The stop count is the absolute difference of the stop sequences; for example, from 4
            // to 9 shows the stops string followed by 5.
            if (holder2.leg.getFrom() != null && holder2.leg.getTo() != null)
                holder2.stopsCountText.setText(context.getResources().getString(R.string.stops) + " " + Math.abs(holder2.leg.getTo().getStopSequence() - holder2.leg.getFrom().getStopSequence()));

            if (holder2.leg.getTo() != null && holder2.leg.getTo().getName() != null)
                holder2.toStopText.setText(holder2.leg.getTo().getName());
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // Each view type inflates its own layout variant, and type 0 falls through to the plain
        // middle-leg layout.
        if (viewType == 3) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_route_leg_item_single, parent, false);
        } else if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_route_leg_item_first, parent, false);
        } else if (viewType == 2) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_route_leg_item_last, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_route_leg_item, parent, false);
        }


        return new TransportLegAdapter.LegViewHolder(itemView);
    }

    /**
     * Caches the row's views and makes the whole row clickable; its leg field is replaced on each
     * bind, so a tap reports the leg currently shown.
     */
    final class LegViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout iconsLayout;
        public TextView durationText;
        public TextView timeText;
        public ImageView mapIcon;
        public RelativeLayout routeColorLayout;
        public TextView fromStopText;
        public TextView stopsCountText;
        public TextView toStopText;
        Leg leg;

        public LegViewHolder(View view) {
            super(view);
            iconsLayout = view.findViewById(R.id.iconsLayout);
            durationText = view.findViewById(R.id.duration);
            timeText = view.findViewById(R.id.time);
            mapIcon = view.findViewById(R.id.mapIcon);
            routeColorLayout = view.findViewById(R.id.routeColorLayout);
            fromStopText = view.findViewById(R.id.fromStop);
            stopsCountText = view.findViewById(R.id.stopsCount);
            toStopText = view.findViewById(R.id.toStop);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onLegSelected(leg);
        }
    }
}
