/*
 * Binds RecyclerView rows that list either one journal's trackers or journals themselves; itemType
 * decides which. onBindViewHolder picks each row's title, icon and map-button state, reading
 * AppData's marker and route display maps. It records each row's views against its item in
 * editTargets and clickTargets, so the shared clickListener can turn a tapped view back into its
 * data. The mode field decides which controls show: view mode reveals the map button and edit mode
 * reveals the edit button.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.model.Journal;
import com.cyrotia.mtg.model.mobile.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JournalRecordAdapter extends RecyclerView.Adapter {

    /**
     * Holds the bound data. While it is empty the adapter reports zero rows.
     */
    private List<?> items = new ArrayList<>();
    private Class itemType = null;
    private Journal journal = null;
    private int mode = ListMode.MODE_VIEW;
    /**
     * Keyed by a row's View. Holders are recycled, so binding a reused holder overwrites the entry
     * its views held for an earlier item.
     */
    private Map<Object, Object> editTargets = new HashMap<>();
    private ManageData dataManager;
    Map<Object, Object> clickTargets = new HashMap<>();
    private View.OnClickListener clickListener;

    public JournalRecordAdapter(ManageData dataManager) {
        this.dataManager = dataManager;

        // One listener is shared by all rows. It resolves the tapped view through clickTargets and
        // stops when the view has no entry.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object target = clickTargets.get(v);
                if (target == null) return;
            }
        };
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        final RecordViewHolder holder = (RecordViewHolder) viewHolder;
        // Only the branches that attach the map listener in view mode set this to true. It decides
        // the button's visibility at the end.
        boolean mapButtonVisible = false;

        // Shown when no branch sets a title, for example a Tracker list with no journal, or a
        // journal whose type is neither plan nor faw.
        String title = " - ";
        // Tracker rows need the owning journal: its type decides whether the map button is
        // offered, and its id forms the marker key.
        if (journal != null && itemType == Tracker.class) {

            Tracker tracker = null;
            // Plan journals take only the tracker's title and set up no map button.
            if (journal.getJtype() == Journal.JTYPE.plan) {
                Object item = items.get(i);
                tracker = (Tracker) item;
                title = tracker.getTitle();
            } else if (journal.getJtype() == Journal.JTYPE.faw) {
                Object item = items.get(i);
                tracker = (Tracker) item;
                title = tracker.getTitle();
                if (mode == ListMode.MODE_VIEW) {
                    holder.mapButton.setOnClickListener(clickListener);
                    // The key joins journal id and tracker time, so id 7 and time 1500 give
                    // "7:1500". A hit shows the check icon; a miss shows the map icon.
                    Object marker = AppData.getInstance().getDisplayMarkerMapData().get(journal.getId() + ":" + tracker.getTime());
                    if (marker != null) {
                        holder.mapButton.setImageResource(R.drawable.ic_check_circle_black_24dp);
                    } else {
                        holder.mapButton.setImageResource(R.drawable.ic_map_black_24dp);
                    }
                    mapButtonVisible = true;
                }
            }
            if (tracker != null) {
                // Icon by tracker type: faw shows a place, route a route, poi a sight, and any
                // other type a note.
                if (tracker.getType() == Tracker.TYPE.faw) {
                    holder.iconView.setImageResource(R.drawable.ic_place_black_128);
                } else if (tracker.getType() == Tracker.TYPE.route) {
                    holder.iconView.setImageResource(R.drawable.ic_route_black_128);
                } else {
                    if (tracker.getType() == Tracker.TYPE.poi)
                        holder.iconView.setImageResource(R.drawable.ic_sight_black_64);
                    else
                        holder.iconView.setImageResource(R.drawable.ic_note_black_128);
                }
                // Only tracker rows write time to the holder.
                holder.time = tracker.getTime();
                editTargets.put(holder.editButton, tracker);
                clickTargets.put(holder.titleView, tracker);
            }
        }
        // Journal rows show "---" when untitled and otherwise the title with two leading spaces.
        // The map icon is set in every mode, but the button only shows in view mode.
        if (itemType == Journal.class) {
            Journal journal = (Journal) items.get(i);
            title = "---";
            if (journal.getTitle() != null) {
                title = "  " + journal.getTitle();
            }
            holder.iconView.setImageResource(R.drawable.ic_route_black_128);

            Object marker = AppData.getInstance().getDisplayRouteMapData().get(journal.getId());
            if (marker != null) {
                holder.mapButton.setImageResource(R.drawable.ic_check_circle_black_24dp);
            } else {
                holder.mapButton.setImageResource(R.drawable.ic_map_black_24dp);
            }

            if (mode == ListMode.MODE_VIEW) {
                holder.mapButton.setOnClickListener(clickListener);
                mapButtonVisible = true;
            }
            editTargets.put(holder.editButton, journal);
            clickTargets.put(holder.titleView, journal);
            // Only journal rows map the map button in clickTargets; tracker rows register just the
            // title view and edit button.
            clickTargets.put(holder.mapButton, journal);
        }
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleView.setText(title);
        // The title is made clickable in view and locked modes, but not here in edit mode.
        if (mode != ListMode.MODE_EDIT) {
            holder.titleView.setOnClickListener(clickListener);
        }
        if (mapButtonVisible) {
            holder.mapButton.setVisibility(View.VISIBLE);
        } else {
            holder.mapButton.setVisibility(View.GONE);
        }
        // The edit button shows only in edit mode, where editTargets maps it to the row's item.
        holder.editButton.setVisibility(mode == ListMode.MODE_EDIT ? View.VISIBLE : View.GONE);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against the parent without attaching, because the RecyclerView attaches the row
        // itself.
        View view = inflater.inflate(R.layout.notebook_record, viewGroup, false);

        return new RecordViewHolder(view);
    }

    /**
     * Caches the four child views of the row layout so binding needs no repeated lookups. Time is
     * filled in only by the tracker branch.
     */
    public static final class RecordViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public ImageButton editButton;
        public ImageButton mapButton;
        public long time;

        public RecordViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.notebook_rec_txt);
            this.iconView = (ImageView) view.findViewById(R.id.notebook_rec_ico);
            this.editButton = (ImageButton) view.findViewById(R.id.notebook_rec_edit);
            this.mapButton = (ImageButton) view.findViewById(R.id.notebook_rec_onmap);
        }
    }

    /**
     * Integer constants 1 to 3 that are compared against the adapter's mode. The protected
     * constructor limits instantiation to subclasses and this package.
     */
    public static final class ListMode {
        public static final int MODE_VIEW = 1;
        public static final int MODE_EDIT = 2;
        public static final int MODE_LOCKED = 3;
        private static final int[] MODES = new int[]{
                MODE_VIEW, MODE_EDIT, MODE_LOCKED
        };

        protected ListMode() {
        }
    }
}
