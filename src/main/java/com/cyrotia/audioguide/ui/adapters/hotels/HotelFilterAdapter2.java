/*
 * Shows labelled image items as toggleable filter rows, each with a thumbnail, a name and a
 * checkbox image whose background reflects whether the item's id is in selectedIds. Binding reads
 * selectedIds to draw the checkbox. A tap on a row flips the id's membership, redraws the checkbox
 * and then passes the row view and id to the listener, if one was given. The constructor keeps the
 * caller's selection list itself rather than a copy, so the caller sees every toggle.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;
import java.util.List;

public final class HotelFilterAdapter2 extends RecyclerView.Adapter<HotelFilterAdapter2.FilterViewHolder> {

    ViewStringCallbacks listener;
    List<ILabelledImage> items;
    /**
     * The empty initial list is always replaced by the list passed to the constructor.
     */
    public ArrayList<String> selectedIds = new ArrayList<>();

    public HotelFilterAdapter2(List<ILabelledImage> filterElements, ViewStringCallbacks listener, ArrayList<String> selectedElements) {
        this.items = filterElements;
        this.listener = listener;
        this.selectedIds = selectedElements;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single view type is enough.
        return 0;
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, int position) {
        final ILabelledImage filterElement = items.get(position);
        // Swaps each "-mobile" for "-thumb" to ask for the smaller image, e.g. "lake-mobile.jpg"
        // becomes "lake-thumb.jpg".
        String uri = filterElement.getImg().replace("-mobile", "-thumb");
        Drawable drawable = AppData.getInstance().getImageByName(uri, holder.icon);
        holder.icon.setImageDrawable(drawable);
        holder.title.setText(filterElement.getName());

        // Set on every bind because holders are recycled; without it a reused row would keep the
        // checkbox state of the item it showed before.
        holder.checkbox.setBackgroundResource(selectedIds.contains(filterElement.getId()) ? R.drawable.ic_background_square_2 : R.drawable.ic_background_square);
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contains check means a tap never adds a duplicate id. The listener is called
                // after both adding and removing, with the same id either way, so it must read
                // selectedIds to learn the new state.
                if (selectedIds.contains(filterElement.getId())) {
                    holder.checkbox.setBackgroundResource(R.drawable.ic_background_square);
                    selectedIds.remove(filterElement.getId());
                } else {
                    holder.checkbox.setBackgroundResource(R.drawable.ic_background_square_2);
                    selectedIds.add(filterElement.getId());
                }
                if (listener != null) {
                    listener.onViewString(v, filterElement.getId());
                }
            }
        });
    }

    @Override
    public FilterViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.map_hotels_filters_full_screen_sub_item, parent, false);
        return new FilterViewHolder(v);
    }

    final class FilterViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemRoot;
        ImageView icon;
        TextView title;
        ImageView checkbox;

        public FilterViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.item);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }
}
