/*
 * Binds notebook records to RecyclerView rows, where each row has an icon, a title, an edit button
 * and a map button. setData stores the element class, the owning journal and the list, resets both
 * lookup maps and requests a full rebind. onBindViewHolder then chooses each row's title, icon and
 * visible buttons from the element class, the journal type and the mode field. It also fills
 * editItemMap and viewItemMap so that views can be traced back to their records. Map button icons
 * show whether the record is already present in AppData's displayed marker or route maps.
 */
package com.cyrotia.audioguide.ui.components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.MarkerMapData;
import com.cyrotia.audioguide.data.RouteMapData;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.model.Journal;
import com.cyrotia.mtg.model.mobile.Tracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**Display a list of notebook's items*/
public final class NotebookAdapter extends RecyclerView.Adapter {
    private View.OnClickListener mapClickListener;
    private View.OnClickListener editClickListener;
    private List<?> items;
    private int mode;
    private Class itemClass;
    private Journal journal;
    /**
     * Like editItemMap, it is keyed by view objects rather than positions, so a recycled holder's
     * views overwrite their old entries and always point to the record they last showed.
     */
    private Map<Object, Object> editItemMap;
    private Map<Object, Object> viewItemMap;

    /**
     * Set a list of items to be displayed
     * */
    public final void setData(Class cl, Journal j, List<?> it) {
        itemClass = cl;
        journal = j;
        items = it;
        // New maps on every setData keep entries from the previous list from surviving the swap.
        editItemMap = new HashMap<>();
        viewItemMap = new HashMap<>();
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // setData must run before the adapter is queried, since items is null until then.
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        NotebookViewHolder holder = (NotebookViewHolder) viewHolder;
        boolean showMap;
        // This stays the title when no branch below sets one, for example a Tracker list whose
        // journal is null or whose type is neither plan nor faw.
        String curTitle = " - ";
        showMap = false;
        if (journal != null) {
            // tracker items
            if (itemClass == Tracker.class) {
                Tracker trk = null;
                if (journal.getJtype() == Journal.JTYPE.plan) {
                    // plan : no map button
                    trk = (Tracker)items.get(position);
                    curTitle = trk.getTitle();
                    showMap = false;
                } else if (journal.getJtype() == Journal.JTYPE.faw) {
                    trk = (Tracker)items.get(position);
                    curTitle = trk.getTitle();
                    if (mode == ViewMode.MODE_SELECT) {
                        holder.mapButton.setOnClickListener(mapClickListener);
                        // The key joins the journal id and the tracker time with a colon, so
                        // journal "j7" and time 1500 look up "j7:1500". A non-null entry means the
                        // marker is displayed, shown by the check icon.
                        MarkerMapData dispMark = AppData.getInstance().getDisplayMarkerMapData().get(
                                journal.getId() + ":" + trk.getTime());
                        if (dispMark != null) {
                            // tracker item is checked
                            holder.mapButton.setImageResource(R.drawable.ic_check_circle_black_24dp);
                        } else {
                            // tracker item is unchecked
                            holder.mapButton.setImageResource(R.drawable.ic_map_black_24dp);
                        }
                        showMap = true;
                    } else {
                        showMap = false;
                    }
                }
                // trk is still null for journal types other than plan and faw, so the icon, time
                // and map entries are not touched for those rows.
                if (trk != null) {
                    // set icon based on tracker type
                    if (trk.getType() == Tracker.TYPE.faw) {
                        holder.icon.setImageResource(R.drawable.ic_place_black_128);
                    } else if (trk.getType() == Tracker.TYPE.route) {
                        holder.icon.setImageResource(R.drawable.ic_route_black_128);
                    } else if (trk.getType() == Tracker.TYPE.poi) {
                        holder.icon.setImageResource(R.drawable.ic_sight_black_64);
                    } else {
                        holder.icon.setImageResource(R.drawable.ic_note_black_128);
                    }
                    // assign some data to view holder
                    holder.time = trk.getTime();
                    // assign related tracker data to view elements
                    editItemMap.put(holder.editButton, trk);
                    viewItemMap.put(holder.title, trk);
                }
            }
        }

        // journal items
        if (itemClass == Journal.class) {
            Journal jrnl = (Journal)items.get(position);
            // A null title becomes "---", and any other title gets two leading spaces.
            curTitle = (jrnl.getTitle() == null ? "---" : "  " + jrnl.getTitle());
            holder.icon.setImageResource(R.drawable.ic_route_black_128);
            // set icon based on journal state: displayed / not displayed
            Map<String, RouteMapData> dispMapRoutes = AppData.getInstance().getDisplayRouteMapData();
            // Route display state is keyed by the journal id alone, unlike tracker markers, which
            // also use the time.
            if (dispMapRoutes.get(jrnl.getId()) != null) {
                holder.mapButton.setImageResource(R.drawable.ic_check_circle_black_24dp);
            } else {
                holder.mapButton.setImageResource(R.drawable.ic_map_black_24dp);
            }
            if (mode == ViewMode.MODE_SELECT) {
                holder.mapButton.setOnClickListener(mapClickListener);
                showMap = true;
            }
            // assign related journal data to view elements
            editItemMap.put(holder.editButton, jrnl);
            viewItemMap.put(holder.title, jrnl);
            // Only journal rows register their map button in viewItemMap.
            viewItemMap.put(holder.mapButton, jrnl);
        }
        holder.icon.setVisibility(View.VISIBLE);
        holder.title.setText(curTitle);
        // In select and edit modes, tapping the title goes to the map listener, while browse mode
        // relies on the edit button instead.
        if (mode != ViewMode.MODE_BROWSE) {
            holder.title.setOnClickListener(mapClickListener);
        }
        if (showMap) {
            holder.mapButton.setVisibility(View.VISIBLE);
        } else {
            holder.mapButton.setVisibility(View.GONE);
        }
        // The edit button is visible only in browse mode, whatever the element class.
        holder.editButton.setVisibility((mode == ViewMode.MODE_BROWSE ? View.VISIBLE : View.GONE));
        holder.editButton.setOnClickListener(editClickListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = layoutInflater.inflate(R.layout.notebook_record, parent, false);
        NotebookViewHolder holder = new NotebookViewHolder(itemView);
        return holder;
    }

    /**
     * Allowed view modes for interface elements
     * */
    public static final class ViewMode {
        /**
         * These are the values compared against the adapter's mode field when binding.
         */
        public static final int MODE_SELECT = 1;
        public static final int MODE_BROWSE = 2;
        public static final int MODE_EDIT = 3;

        private static final int[] modeValues = new int[]{MODE_SELECT, MODE_BROWSE, MODE_EDIT};
    }

    /**
     * View holder for creating set of notebook item's elements
     * */
    public static final class NotebookViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public ImageButton editButton;
        public ImageButton mapButton;
        /**
         * This is filled only when a tracker row is bound.
         */
        public long time;

        public NotebookViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.notebook_rec_txt);
            icon = (ImageView)v.findViewById(R.id.notebook_rec_ico);
            editButton = (ImageButton)v.findViewById(R.id.notebook_rec_edit);
            mapButton = (ImageButton)v.findViewById(R.id.notebook_rec_onmap);
        }
    }
}
