/*
 * Shows a list of labelled images as icon-and-title rows, reusing the filter item layout, and
 * reports a tapped row's id to a ViewStringCallbacks listener. Thumbnails come from AppData by the
 * image name with '-mobile' replaced by '-thumb', except for the id userThisDayComments, which
 * gets a fixed drawable. The constructor records screen density, used for row padding, and sets
 * spanCount to 2 on screens at least 800 dp in both width and height.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.List;

public final class LabelledImageAdapter extends RecyclerView.Adapter {
	
	List<ILabelledImage> images;
	
	/**
	 * Threshold in dp that both screen sides must reach for spanCount 2.
	 */
	private final float minLargeScreenDp = 800.0f;
	
	int viewMode;
	ViewStringCallbacks listener;
	float density;
	int spanCount = 0;
	
	public LabelledImageAdapter(List<ILabelledImage> images, ViewStringCallbacks listener, int viewMode) {
		this.images = images;
		this.listener = listener;
		this.viewMode = viewMode;
		this.density = AGApplication.getAppContext().getResources().getDisplayMetrics().density;
		
		// tablet?
		int width = AGApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
		int height = AGApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;
		// Both sides must qualify: e.g. 1280 by 800 dp gives 2, while 1280 by 720 dp leaves
		// spanCount at 0.
		if (width / density >= minLargeScreenDp && height / density >= minLargeScreenDp) {
			spanCount = 2;
		}
	}
	
	@Override
	public int getItemCount() {
		return images.size();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.map_hotels_filters_full_screen_item, viewGroup, false);
		return new ImageViewHolder(v);
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ImageViewHolder holder = (ImageViewHolder) viewHolder;
		final ILabelledImage image = images.get(position);
		
		// 2 dp of side padding converted with the stored density, e.g. 6 px at density 3.
		holder.itemLayout.setPadding((int)(2 * density), 0, (int)(2 * density), 0);
		
		if (image.getId().equals("userThisDayComments")) {
			holder.imageView.setImageResource(R.drawable.walking_man_128_orange);
		} else {
			// The replace turns a name like 'lake-mobile.jpg' into 'lake-thumb.jpg' before the
			// lookup; the ImageView is passed along with the name.
			holder.imageView.setImageDrawable(AppData.getInstance().getImageByName(image.getImg().replace("-mobile", "-thumb"), holder.imageView));
		}
		
		holder.titleView.setText(image.getName());
		
		// action
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With a null listener the tap does nothing.
				if (listener != null) listener.onViewString(view, image.getId());
			}
		});
	}
	
	final class ImageViewHolder extends RecyclerView.ViewHolder {
		LinearLayout itemLayout;
		ImageView imageView;
		TextView titleView;
		
		public ImageViewHolder(View itemView) {
			super(itemView);
			itemLayout = (LinearLayout) itemView.findViewById(R.id.item);
			imageView = (ImageView) itemView.findViewById(R.id.icon);
			titleView = (TextView) itemView.findViewById(R.id.itemTitle);
		}
	}
	
}
