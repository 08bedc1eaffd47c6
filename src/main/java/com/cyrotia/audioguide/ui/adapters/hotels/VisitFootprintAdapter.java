/*
 * Lists VisitInfo entries as cards, each showing the visit's date and time, its event name and its
 * visitors' full names one per line. Each holder records its cell's bottom margin from the
 * inflated layout when it is created. onBindViewHolder gives the last position a larger bottom
 * margin and puts the recorded margin back on every other position.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.audioguide.ui.animation.VisitorCallback;
import com.cyrotia.model.VisitInfo;
import com.cyrotia.model.Visitor;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

public final class VisitFootprintAdapter extends RecyclerView.Adapter {
    /**
     * The items shown; its size is the item count, and every bind reads from it by position.
     */
    List<VisitInfo> visits;
    private Context context;
    private boolean selectable = false;
    private VisitorCallback visitorListener;
    private ViewStringCallbacks visitListener = null;
    private Integer layoutId = null;

    public VisitFootprintAdapter(Context context, List<VisitInfo> visits) {
        this.context = context;
        this.visits = visits;
        this.visitListener = null;
        this.visitorListener = visitorListener;
        this.selectable = false;
    }

    public final int getItemCount() {
        return this.visits.size();
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final VisitViewHolder visitViewHolder = (VisitViewHolder) viewHolder;
        visitViewHolder.visit = this.visits.get(i);
        // Medium date and short time in the default locale. The timestamp is read as epoch
        // milliseconds.
        DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        visitViewHolder.dateText.setText(dateTimeInstance.format(Long.valueOf(visitViewHolder.visit.getTimestamp())));
        visitViewHolder.restaurantNameText.setText(visitViewHolder.visit.getEventName());
        // Builds "Name Surname" for each visitor joined by newlines, with no leading break for the
        // first; for example, visitors A B and C D give "A B\nC D", and an empty visitor list
        // leaves the text empty.
        int visitorIndex = 0;
        String str = "";
        for (Visitor visitor : visitViewHolder.visit.getVisitors()) {
            if (visitorIndex == 0) {
                str = visitor.getName() + " " + visitor.getSurname();
            } else {
                str = str + "\n" + visitor.getName() + " " + visitor.getSurname();
            }
            visitorIndex++;
        }
        visitViewHolder.visitorsText.setText(str);
        // Extra bottom margin for the last item
        ViewGroup.LayoutParams layoutParams = visitViewHolder.cellView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            // Restoring the recorded margin on other positions is needed because holders are
            // recycled, and a holder last used for the final row would otherwise keep the 150 px
            // margin.
            marginLayoutParams.bottomMargin = (i == getItemCount() - 1) ? 150 : visitViewHolder.defaultBottomMargin;
            // Changing the layout params alone does not trigger a new layout, so requestLayout
            // makes the new margin take effect.
            visitViewHolder.cellView.requestLayout();
        }
    }

    /**
     * Every row uses the same layout, so the view type argument is not used.
     */
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VisitViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_footprint_visit_item, viewGroup, false));
    }

    final class VisitViewHolder extends RecyclerView.ViewHolder {
        public View cellView;
        public TextView dateText;
        public VisitInfo visit;
        public TextView restaurantNameText;
        public TextView visitorsText;
        /**
         * Taken from the inflated layout before any bind changes it; it stays 0 when the params
         * are not margin params.
         */
        public int defaultBottomMargin;

        public VisitViewHolder(View view) {
            super(view);
            this.cellView = view.findViewById(R.id.cell);
            ViewGroup.LayoutParams layoutParams = this.cellView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                this.defaultBottomMargin = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
            }
            this.dateText = (TextView) view.findViewById(R.id.date);
            this.restaurantNameText = (TextView) view.findViewById(R.id.restaurantName);
            this.visitorsText = (TextView) view.findViewById(R.id.visitors);
        }
    }
}
