/*
 * Lists the trackers of one journal as rows showing an icon, a type label and a title that expands
 * on tap. Route trackers get a tint taken from their end value, place trackers get a place icon,
 * and every other type shows as a note. Each row has a popup menu whose choices pass the journal
 * and that row's tracker to the JournalCallbacks listener. The menu is forced by reflection to
 * show item icons.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.JournalCallbacks;
import com.cyrotia.model.Journal;
import com.cyrotia.mtg.model.mobile.Tracker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public final class PlanningItemAdapter extends RecyclerView.Adapter {
    
    /**
     * Name of the private PopupMenu field that holds the menu helper, looked up by reflection in
     * the menu button handler.
     */
    private static String POPUP_FIELD_NAME = "mPopup";
    /**
     * Method on that helper that is invoked with true to make the popup show its icons.
     */
    private static String FORCE_SHOW_ICON_METHOD = "setForceShowIcon";
    private final JournalCallbacks listener;
    private Journal journal = null;
    private List<Tracker> trackers = null;
    private HashMap<String, Journal> journalMap = null;
    
    public PlanningItemAdapter(final Journal journal, final JournalCallbacks listener) {
        super();
        this.journal = journal;
        // The tracker list is read once here, and getItemCount and every bind use this reference.
        // The journal must therefore return a non-null list.
        this.trackers = journal.getTrackersList();
        this.listener = listener;
    }
    
    @Override
    public int getItemCount() {
        return trackers.size();
    }
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final PlanningItemViewHolder holder = (PlanningItemViewHolder) viewHolder;
        Tracker tracker = trackers.get(position);
        holder.tracker = tracker;
	    String title = null;
	    int type = R.string.planning_note;
	    int icon = R.drawable.ic_note_24dp;
	    // Removes any tint left by a route tracker bound earlier to this recycled holder; only
	    // route trackers set it again.
	    holder.iconView.clearColorFilter();
	    if(tracker.getType().equals(Tracker.TYPE.route)) {
		    type = R.string.planning_route;
		    icon = R.drawable.ic_route_24dp;
		    // The end value, as a decimal integer string, becomes the tint color, and a value that
		    // does not parse throws NumberFormatException. Zero falls back to the violet color
		    // resource.
		    int duration = Integer.valueOf("" + tracker.getEnd());
		    if(duration == 0)
		    	duration = holder.iconView.getResources().getColor(R.color.color_violet);
		    holder.iconView.setColorFilter(duration);
	    } else if(tracker.getType().equals(Tracker.TYPE.faw)) {
		    type = R.string.planning_place;
		    icon = R.drawable.ic_place_24dp;
	    }
	     title = tracker.getTitle();
        holder.titleText.setText(title);
        // Each bind starts collapsed to one line with an ellipsis, matching the expanded flag
        // reset here.
        holder.expanded = false;
        holder.titleText.setMaxLines(1);
        holder.titleText.setEllipsize(TextUtils.TruncateAt.END);
        holder.iconView.setImageResource(icon);
        holder.typeText.setText(type);
        // The placeholder shows only under the last row; for example, with 3 trackers only
        // position 2 shows it.
        holder.placeholder.setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.day_list_item_expanded, viewGroup, false);
        return new PlanningItemViewHolder(view);
    }
    
    public final class PlanningItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
        public TextView titleText;
        public Tracker tracker;
        public boolean expanded = false;
        public ImageView iconView;
        public ImageButton menuButton;
        public TextView typeText;
        public LinearLayout placeholder;
        
        public PlanningItemViewHolder(final View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.planningItemText);
            iconView = itemView.findViewById(R.id.planningItemIcon);
            menuButton = itemView.findViewById(R.id.planningItemMenuButton);
            typeText = itemView.findViewById(R.id.planningItemType);
            placeholder = itemView.findViewById(R.id.placeholder);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Toggles between the full title and one line ending in an ellipsis. The
                    // expanded state belongs to the holder and is reset when the holder is bound.
                    if (!expanded) {
                        expanded = true;
                        titleText.setMaxLines(Integer.MAX_VALUE);
                        titleText.setEllipsize(null);
                    } else {
                        expanded = false;
                        titleText.setMaxLines(1);
                        titleText.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            });
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    PopupMenu popup = new PopupMenu(v.getContext(), menuButton);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.note_popup_menu, popup.getMenu());
                    // The holder receives the menu clicks, so onMenuItemClick sees the tracker
                    // bound at the time of the click.
                    popup.setOnMenuItemClickListener(PlanningItemViewHolder.this);
                    // force the popup to show the menu item icons
                    try {
                        // Only fields declared on the popup's own class are searched. If no field
                        // matches or any step fails, the error is printed and the popup still
                        // shows, without forced icons.
                        Field[] fields = popup.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if (POPUP_FIELD_NAME.equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(popup);
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                        .getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod(
                                        FORCE_SHOW_ICON_METHOD, Boolean.TYPE);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    popup.show();
                }
            });
        }
        
        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            // pmnuDelete calls onJournalTracked and pmnuEdit calls onJournalUntracked, each with
            // the adapter's journal and this holder's tracker. The listener is called without a
            // null check, so it must be set. Returning false reports the click as not consumed.
            switch (item.getItemId()) {
                case R.id.pmnuDelete:
                    listener.onJournalTracked(journal, tracker);
                    break;
                case R.id.pmnuEdit:
                    listener.onJournalUntracked(journal, tracker);
                    break;
            }
            return false;
        }
    }
}
