/*
 * Displays a list of ad entries, choosing one of four row layouts from each entry's displayFlags:
 * 1 is a text row, 8 a titled banner, 9 a picture card sized to a grid column, and any other value
 * a plain banner image. The constructor derives a column count from the screen width in dp, which
 * later sizes the type 9 cards and picks their title text size. Because getItemViewType returns
 * displayFlags, onCreateViewHolder, the holder constructor and onBindViewHolder must branch on the
 * same values to find the views each uses. Taps on clickable rows reach the hosting context as a
 * ViewStringCallbacks call carrying the entry's campaignId.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.ads.AdsEntry;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;

import java.util.List;

public final class HotelInfoAdapter extends RecyclerView.Adapter {
	
	private List<AdsEntry> items;
	int columnCount = 2;
	DisplayMetrics displayMetrics;
	/**
	 * Screen width in dp, computed once here and reused at bind time to choose the title size.
	 */
	float screenWidthDp;

	public HotelInfoAdapter(List<AdsEntry> models) {
		items = models;
		displayMetrics = AGApplication.getAppContext().getResources().getDisplayMetrics();
		screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
		
		// Columns: 2 up to 500 dp, 3 above 500, 4 above 900, 5 above 1300; e.g. a 411 dp screen
		// keeps 2, a 960 dp screen gets 4.
		if(screenWidthDp > 500) columnCount = 3;
		if(screenWidthDp > 900) columnCount = 4;
		if(screenWidthDp > 1300) columnCount = 5;

		
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

		View v;
		if (viewType == 1) {
			v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.banner_grid_item_info, viewGroup, false);
		} else if (viewType == 8) {
			v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.poi_grid_item, viewGroup, false);
		} else if (viewType == 9) {
			v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_item_nd, viewGroup, false);
		} else {
			v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hotel_info_banners_list_item, viewGroup, false);
		}
		return new HotelInfoViewHolder(v, viewType);
	}

	@Override
	public int getItemViewType(int position) {
		// The flags double as view type, so only entries with equal flags share recycled holders.
		return items.get(position).displayFlags;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		HotelInfoViewHolder holder = (HotelInfoViewHolder) viewHolder;
		holder.item = items.get(position);

		if (holder.item.displayFlags == 1) {
			holder.infoText.setText(holder.item.title);
		} else if (holder.item.displayFlags == 8) {
			holder.infoText.setText(holder.item.title);

			// Banner looked up by campaignId; when none is returned, a recycled image view keeps
			// whatever it showed before.
			Drawable adImg = AppData.getInstance().getBannerAdById(holder.item.campaignId);
			if (adImg != null) {
				holder.bannerImage.setImageDrawable(adImg);
			}
		} else if (holder.item.displayFlags == 9) {

			// margins
			ViewGroup.LayoutParams lp = holder.outerCard.getLayoutParams();
			// Only margin-capable params are changed: cards get no side or bottom margin and the
			// shared activity margin on top, and requestLayout applies the change.
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) lp).leftMargin = 0;
				((ViewGroup.MarginLayoutParams) lp).topMargin = AGActionBarActivity.margin;
				((ViewGroup.MarginLayoutParams) lp).rightMargin = 0;
				((ViewGroup.MarginLayoutParams) lp).bottomMargin = 0;
				holder.outerCard.requestLayout();
			}
			
			// the title, then the image
			String title = holder.item.title;
			// An entry without its own title falls back to the title the ads manager holds for its
			// campaign.
			if (title == null) {
				title = AdsManager.getInstance().getAdTitle(holder.item.campaignId);
			}

			// Glide loads the picture from the entry's imagePath under a fixed base address,
			// center-cropped, showing the spinner drawable until it arrives.
			Glide.with(AGApplication.getAppContext())
					.load("https://images.example/pub/" + holder.item.imagePath)
					.centerCrop()
					.placeholder(R.drawable.spinner_frame_transparent)
					.into(holder.pictureView)
			;
			
			holder.titleText.setTextColor(Color.WHITE);
			holder.titleText.setBackgroundColor(AGApplication.getAppContext().getResources().getColor(R.color.color_blue_poi_top));
			// Starts at two lines; lowered to one only when a title is actually shown below.
			holder.titleText.setMaxLines(2);
			// 8 dp in pixels, e.g. 24 px at density 3.
			int padding = (int)(8 * displayMetrics.density);
			holder.titleText.setPadding(padding, 0, padding, 0);

			// A null, empty or '::'-containing title hides the label with INVISIBLE, which keeps
			// its space in the card layout.
			if (title == null || title.contains("::") || title.isEmpty()) {
				holder.titleText.setVisibility(View.INVISIBLE);
			} else {
				holder.titleText.setVisibility(View.VISIBLE);
				holder.titleText.setText(title);
				holder.titleText.setMaxLines(1);
				
				// Narrow columns get 14 sp text: e.g. 600 dp over 3 columns is 200 dp, below 270,
				// while 1300 dp over 4 columns is 325 dp and keeps the layout's size.
				if (screenWidthDp / (float) columnCount < 270.0f) {
					holder.titleText.setTextSize(14.0f);
				}

			}
			holder.poiIdText.setText(holder.item.campaignId);
			holder.poiIdText.setTag("Pos" + holder.item.campaignId);
		} else {
			Drawable adImg = AppData.getInstance().getBannerAdById(holder.item.campaignId);
			if (adImg != null) {
				holder.bannerImage.setImageDrawable(adImg);
			}
		}

	}

	/**
	 * Looks up only the views its own view type's layout contains; fields for other types stay
	 * null, so binding must branch on the same flag values.
	 */
	public final class HotelInfoViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener {
		public AdsEntry item;
		public TextView infoText;
		public ImageView bannerImage;
		public ImageView pictureView;
		TextView titleText;
		TextView poiIdText;
		CardView outerCard;

		public HotelInfoViewHolder(View itemView, int itemViewType) {
			super(itemView);

			if (itemViewType == 1) {
				infoText = (TextView) itemView.findViewById(R.id.infoItem);
			} else if (itemViewType == 8) {
				infoText = (TextView) itemView.findViewById(R.id.title);
				bannerImage = (ImageView) itemView.findViewById(R.id.picture);
				itemView.setOnClickListener(this);
			} else if (itemViewType == 9) {
				outerCard = (CardView) itemView.findViewById(R.id.card_view_outer);
				titleText = (TextView) itemView.findViewById(R.id.title);
				
				if (outerCard != null) {
					outerCard.setOnClickListener(this);
				}

				poiIdText = (TextView) itemView.findViewById(R.id.poiId);
				pictureView = (ImageView) itemView.findViewById(R.id.picture);
				
				// set the layout aspect ratio
				int width = (int)(((float) displayMetrics.widthPixels - AGActionBarActivity.margin) / columnCount) - AGActionBarActivity.margin;
				if (outerCard != null) {
					outerCard.getLayoutParams().width = width;
					outerCard.getLayoutParams().height = (int) ((float) width * 0.7f);
					outerCard.setForeground(outerCard.getContext().getResources().getDrawable (R.drawable.ripple_effect_4));
					outerCard.setClickable(true);
					outerCard.setOnClickListener(this);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						outerCard.setRadius(0);
					}
				}

			} else {
				bannerImage = (ImageView) itemView.findViewById(R.id.picture);
				itemView.setOnClickListener(this);
			}

		}

		/**
		 * item is reassigned on every bind, so the click reports the entry currently shown; the
		 * view's context is cast to ViewStringCallbacks, so a host that does not implement it
		 * makes the cast throw ClassCastException.
		 */
		@Override
		public void onClick(View view) {
			// the hosting activity handles the click
			((ViewStringCallbacks)view.getContext()).onViewString(view, item.campaignId);
		}

	}

}
