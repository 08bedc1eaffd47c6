/*
 * Binds a list of named attachment entries to clickable cards that each show a title and a preview
 * image. For each entry the binder looks up a base location in the shared app data container,
 * using the hotel or the city maps according to isHotel, and asks AppData for the drawable named
 * by that base plus a file name. Three lookups are tried in turn: the first file name, then the
 * file shortcut, then, only when the network is up, a key derived from the file name in the
 * language map. A card click reports the bound position as a string to the callback passed in.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.mtg.model.misc.NamedList;

import crash.log.AppLog;

import java.util.List;

public final class HotelInfoImagesAdapter extends RecyclerView.Adapter<HotelInfoImagesAdapter.AttachmentViewHolder> {
    /**
     * Receives each card click; the holders call it with the clicked view and the bound adapter
     * position.
     */
    final ViewStringCallbacks listener;
    private final String prefix;

    public final class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public TextView titleView;
        /**
         * Written on every bind so a recycled holder reports its current entry, not the one it was
         * created for.
         */
        int position;
        private CardView cardView;

        public AttachmentViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.hotelInfoAttachmentsCard);
            imageView = view.findViewById(R.id.hotelInfoAttachmentsItemImage);
            titleView = view.findViewById(R.id.hotelInfoAttachmentsItemTitleText);
            cardView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // Sends the position as a decimal string, e.g. position 3 becomes "3".
            listener.onViewString(v, "" + position);
        }
    }

    /**
     * When true the hotel maps (hotelMediaUrls, hotelLangMediaUrls) are used, otherwise the city
     * maps; read on each bind.
     */
    boolean isHotel;
    /**
     * Held by reference and must be non-null, since getItemCount calls size on it.
     */
    private List<NamedList> items;

    public HotelInfoImagesAdapter(final ViewStringCallbacks listener, List<NamedList> items, String prefix, boolean isHotel) {
        this.items = items;
        this.prefix = prefix;
        this.isHotel = isHotel;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(AttachmentViewHolder attachmentViewHolder, int position) {
        AttachmentViewHolder holder = attachmentViewHolder;
        NamedList nl = items.get(position);
        holder.position = position;

        // Cleared first so a recycled holder does not keep the previous entry's title and picture.
        if (holder.imageView != null) {
            holder.titleView.setText(null);
            holder.imageView.setImageDrawable(null);
        }

        // Entries that are null or have an empty list are skipped. When no lookup below matches,
        // the holder's title and image stay cleared.
        if ((nl != null)
                && (nl.getList() != null)
                && !nl.getList().isEmpty()
                && (holder.imageView != null)) {
            // Without a loaded container nothing is looked up and the card stays empty.
            AppDataContainer container = AppData.getInstance().getContainer();

            if (container != null) {
                if (isHotel) {
                    // First try: the first file name is the key, and the image name is the mapped
                    // base followed by that same file name.
                    if ((container.hotelMediaUrls != null)
                            && container.hotelMediaUrls.containsKey(nl.getList().get(0))) {
                        Drawable base = AppData.getInstance().getImageByName(container.hotelMediaUrls.get(nl.getList().get(0)) + nl.getList().get(0), holder.imageView);
                        holder.titleView.setText(nl.getName());
                        holder.imageView.setImageDrawable(base);
                    } else if ((container.hotelMediaUrls != null)
                            && container.hotelMediaUrls.containsKey(nl.getFileShortcut())) {
                        // Second try uses the entry's file shortcut as both key and name suffix.
                        Drawable base = AppData.getInstance().getImageByName(container.hotelMediaUrls.get(nl.getFileShortcut()) + nl.getFileShortcut(), holder.imageView);
                        holder.titleView.setText(nl.getName());
                        holder.imageView.setImageDrawable(base);
                    } else if (DeviceUtils.isNetworkAvailable()) {
                        try {
                            String title = nl.getList().get(0);
                            // Only the text before the first hyphen is kept; a name made only of
                            // hyphens yields an empty array, so parts[0] throws and the catch logs
                            // it.
                            String[] parts = title.split("-");

                            // Drops the last four characters when the segment contains ".jpg",
                            // which strips the extension when it ends the segment.
                            if (parts[0].contains(".jpg")) {
                                StringBuilder temp = new StringBuilder(parts[0]);
                                title = temp.substring(0, parts[0].length() - 4).toString();
                            } else {
                                title = parts[0];
                            }

                            title = title + ".pdf";

                            if ((container.hotelLangMediaUrls != null)
                                    && container.hotelLangMediaUrls.containsKey(title)) {
                                // The key carries ".pdf", but the image name is built from the
                                // mapped base and the original first file name.
                                Drawable base = AppData.getInstance().getImageByName(container.hotelLangMediaUrls.get(title) + nl.getList().get(0), holder.imageView);
                                holder.titleView.setText(nl.getName());
                                holder.imageView.setImageDrawable(base);
                            }
                        } catch (Exception e) {
                            // A failure during derivation or lookup is only logged; the card keeps
                            // its cleared title and image.
                            AppLog.error("HotelInfoImagesRecyclerListAdapter", "Exception!!!", e);
                        }
                    }
                } else {
                    // City branch mirrors the hotel branch with cityMediaUrls and
                    // cityLangMediaUrls.
                    if ((container.cityMediaUrls != null)
                            && container.cityMediaUrls.containsKey(nl.getList().get(0))) {
                        Drawable base = AppData.getInstance().getImageByName(container.cityMediaUrls.get(nl.getList().get(0)) + nl.getList().get(0), holder.imageView);
                        holder.titleView.setText(nl.getName());
                        holder.imageView.setImageDrawable(base);
                    } else if ((container.cityMediaUrls != null)
                            && container.cityMediaUrls.containsKey(nl.getFileShortcut())) {
                        Drawable base = AppData.getInstance().getImageByName(container.cityMediaUrls.get(nl.getFileShortcut()) + nl.getFileShortcut(), holder.imageView);
                        holder.titleView.setText(nl.getName());
                        holder.imageView.setImageDrawable(base);
                    } else if (DeviceUtils.isNetworkAvailable()) {
                        try {
                            String title = nl.getList().get(0);
                            String[] parts = title.split("-");

                            if (parts[0].contains(".jpg")) {
                                StringBuilder temp = new StringBuilder(parts[0]);
                                title = temp.substring(0, parts[0].length() - 4).toString();
                            } else {
                                title = parts[0];
                            }

                            title = title + ".pdf";

                            if ((container.cityLangMediaUrls != null)
                                    && container.cityLangMediaUrls.containsKey(title)) {
                                Drawable base = AppData.getInstance().getImageByName(container.cityLangMediaUrls.get(title) + nl.getList().get(0), holder.imageView);
                                holder.titleView.setText(nl.getName());
                                holder.imageView.setImageDrawable(base);
                            }
                        } catch (Exception e) {
                            AppLog.error("HotelInfoImagesRecyclerListAdapter", "Exception!!!", e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final AttachmentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hotel_info_attachments_list_item, viewGroup, false);
        return new AttachmentViewHolder(view);
    }
}
