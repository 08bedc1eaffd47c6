/*
 * Lists editable pill entries in a RecyclerView. Each bound row shows the pill's name or a
 * placeholder, a marker for disabled pills, an optional photo read from a local cache directory,
 * and its times joined with commas. The delete button gets a fresh PillDeleteListener with the row
 * position, and a tap on the cell hands the pill id to the callback given to the constructor. The
 * list is held by reference, so the delete listener shrinks the same list the adapter counts.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSelfProtectionPillEditActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.utils.CommonUtils;
import crash.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class PillsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by every adapter instance; PillDeleteListener reaches it through this class.
     */
    static PushHistoryDB historyDb = PushHistoryDB.getInstance();
	List<HotelInfoSelfProtectionPillEditActivity.PillEditState> pills;

    /**
     * Nothing is downloaded here; only the last segment of photoPath is looked up as a file inside
     * this directory.
     */
    String imageCacheDir = DeviceUtils.getStoragePath() + File.separator + "RESTImageCache";

    private Context context;
    private ViewStringCallbacks listener = null;

    public PillsRecyclerAdapter(Context context, List<HotelInfoSelfProtectionPillEditActivity.PillEditState> pills, ViewStringCallbacks listener) {
        this.context = context;
        this.pills = pills;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return pills.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pill_item, parent, false);
        return new PillViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Context context = this.context;
        final PillViewHolder mHolder = (PillViewHolder) holder;
        mHolder.pill = pills.get(position);

        // Reset before the check because a recycled holder keeps the visibility of its last row;
        // the label appears only for disabled pills.
        mHolder.activeLabel.setVisibility(View.GONE);
        if (!mHolder.pill.enabled) {
            mHolder.activeLabel.setVisibility(View.VISIBLE);
        }

        // The last row gets a bottom margin of 200 raw pixels. Other rows restore the margin read
        // when the holder was created, so a recycled former last row loses the extra space.
        if (position == pills.size() - 1) {
            ViewGroup.LayoutParams layoutParams = mHolder.cell.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin = 200;
                mHolder.cell.requestLayout();
            }
        } else {
            ViewGroup.LayoutParams layoutParams = mHolder.cell.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin = mHolder.defaultBottomMargin;
                mHolder.cell.requestLayout();
            }
        }

        // Null or empty text shows an italic placeholder; both branches set the typeface so
        // recycled rows never keep the wrong style.
        if (mHolder.pill.text != null && !mHolder.pill.text.isEmpty()) {
            mHolder.name.setTextColor(context.getResources().getColor(R.color.color_grey));
            mHolder.name.setTypeface(null, Typeface.NORMAL);
            mHolder.name.setText(mHolder.pill.text);
        } else {
            mHolder.name.setTextColor(context.getResources().getColor(R.color.color_grey));
            mHolder.name.setTypeface(null, Typeface.ITALIC);
            mHolder.name.setText(context.getResources().getString(R.string.pills_not_named));
        }

        // Hidden first and shown only after a drawable is set, so a missing or unreadable file
        // leaves the photo hidden instead of showing a recycled row's image.
        mHolder.photo.setVisibility(View.GONE);
        if (mHolder.pill.photoPath != null) {
            InputStream is = null;
            try {

                // Parse url
                String[] urlPieces = mHolder.pill.photoPath.split("/");
                // For photoPath "images/pill.png" the file name is "pill.png"; a path without
                // slashes is used whole.
                String fileName = urlPieces[urlPieces.length - 1];

                // Open input stream
                is = new FileInputStream( mHolder.adapter.imageCacheDir + "/" + fileName );

                // Get and set Drawable
                Drawable d = CommonUtils.loadDrawableSized(mHolder.pill.photoPath, is, 0, 0);
                mHolder.photo.setImageDrawable(d);
                mHolder.photo.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                // Any failure, such as a missing cache file, is logged and the row simply has no
                // photo.
                AppLog.error("PillsRecyclerAdapter", "Exception!!!", e);
            } finally {
                // Closed whether or not decoding worked; a failure to close is ignored.
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        if (!mHolder.pill.times.isEmpty()) {
            String total = "";
            int i = 0;
            for (String time : mHolder.pill.times) {
                i++;
                // The counter reaches the list size only at the last time, so ["a", "b", "c"]
                // becomes "a, b, c" with no trailing separator.
                total = (i == mHolder.pill.times.size()) ? total + time : total + time + ", ";
            }

            mHolder.times.setText(total);
        } else {
            // Cleared explicitly so a recycled row does not keep another pill's times.
            mHolder.times.setText("");
        }

        //On delete item
        mHolder.deleteButton.setOnClickListener(new PillDeleteListener(mHolder, position));
        //On edit item
        mHolder.cell.setOnClickListener(mHolder);
    }

    /**
     * Holds one row's views and the pill last bound to it. As an inner class it reaches the
     * adapter's list and callback through the enclosing instance.
     */
    final class PillViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        PillsRecyclerAdapter adapter = PillsRecyclerAdapter.this;
        HotelInfoSelfProtectionPillEditActivity.PillEditState pill;
        public View cell;
        public TextView name;
        public TextView times;
        public ImageView photo;
        public ImageView deleteButton;
        public TextView activeLabel;
        /**
         * Bottom margin from the inflated layout, kept so binding can undo the last-row margin;
         * stays 0 if the cell has no margin params.
         */
        int defaultBottomMargin;

        public PillViewHolder(View itemView) {
            super(itemView);
            cell = itemView.findViewById(R.id.cell);
            ViewGroup.LayoutParams cellParams = cell.getLayoutParams();
            if (cellParams instanceof ViewGroup.MarginLayoutParams) {
                defaultBottomMargin = ((ViewGroup.MarginLayoutParams) cellParams).bottomMargin;
            }
            name = (TextView) itemView.findViewById(R.id.name);
            times = (TextView) itemView.findViewById(R.id.times);
            photo = (ImageView) itemView.findViewById(R.id.photo);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
            activeLabel = (TextView) itemView.findViewById(R.id.active);
        }

        @Override
        public void onClick(View v) {
            // Sends the id of the pill bound most recently, so a recycled holder reports its
            // current pill.
            if (adapter.listener != null) {
                adapter.listener.onViewString(v, pill.pillId);
            }
        }
    }
}
