/*
 * Shows the journals of a plan as numbered day rows, each showing its 1-based position and the
 * journal title. Each holder keeps a reference to the journal it was last bound to. Its click
 * handlers forward that journal to the JournalCallbacks listener, which may be null.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.JournalCallbacks;
import com.cyrotia.model.Journal;

import java.util.HashMap;
import java.util.List;

public final class PlanningDayAdapter extends RecyclerView.Adapter {
    
    private List<Journal> journals = null;
    private HashMap<String, Journal> journalMap = null;
    /**
     * May be null; every click handler checks it before calling.
     */
    final JournalCallbacks listener;
    
    public PlanningDayAdapter(final List<Journal> journals, final JournalCallbacks listener) {
        super();
        this.journals = journals;
        this.listener = listener;
    }
    
    @Override
    public int getItemCount() {
        return journals.size();
    }
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final PlanningDayViewHolder holder = (PlanningDayViewHolder) viewHolder;
        Journal journal = journals.get(position);
        holder.journal = journal;
        // Day numbers come from the list position, so position 0 shows "1", and removing a journal
        // renumbers every row after it.
        holder.dayNumberText.setText("" + (position + 1));
        holder.titleText.setText(journal.getTitle());
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.planning_day_item_layout_notebook, viewGroup, false);
        return new PlanningDayViewHolder(view);
    }
    
    public final class PlanningDayViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageButton deleteButton;
        /**
         * Set on each bind. The click handlers read it at click time, so they report the journal
         * currently shown, not the one present when the holder was built.
         */
        public Journal journal;
        TextView dayNumberText;
        
        public PlanningDayViewHolder(final View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.planningDayTitleText);
            deleteButton = itemView.findViewById(R.id.planningDayDeleteButton);
            dayNumberText = itemView.findViewById(R.id.dayNumber);
            // The delete button reports the journal through onJournalOpened, while the title and
            // the day number both call onJournalClosed.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if(listener != null) {
                        listener.onJournalOpened(journal);
                    }
                }
            });
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if(listener != null) {
                        listener.onJournalClosed(journal);
                    }
                }
            });
            dayNumberText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if(listener != null) {
                        listener.onJournalClosed(journal);
                    }
                }
            });
        }
    }
}
