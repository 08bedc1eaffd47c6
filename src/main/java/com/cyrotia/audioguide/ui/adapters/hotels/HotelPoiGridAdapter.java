/*
 * Binds a list of AGPoi items to grid cards in a RecyclerView, choosing a layout per item from its
 * effective view type and from whether the network or locally stored images are available.
 * onCreateViewHolder picks the layout, and the PoiViewHolder constructor sizes the card from the
 * screen layout state and wires click handling. onBindViewHolder then fills in the title,
 * distance, poi id, video icon and picture, or shows the info, no-network or footer rows. Network
 * state and the local-image mode are read once in the constructor and shared by every holder
 * through the adapter reference. Card clicks go to the hosting activity, and footer clicks open
 * the node's more-info link.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIStaticGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.utils.CommonUtils;

import crash.log.AppLog;

import java.util.List;
import java.util.Map;

/**
 * Grid adapter for poi cards, including info, no-network and footer items.
 */
public final class HotelPoiGridAdapter extends RecyclerView.Adapter  {

	/**
	 * Read only once, in the constructor, so the layout choice does not follow later network
	 * changes until a new adapter is created.
	 */
	boolean hasConnection;
	/**
	 * True only when the stored view mode for the current destination equals "100"; images then
	 * come from AppData instead of being downloaded.
	 */
	boolean useLocalImages;

	public int layoutId;

	private List<AGPoi> items;
	private AGActionBarActivity.ScreenLayoutState screenLayoutState;

	/**
	 * Distance captions keyed by item id; may be null, in which case no distance is shown.
	 */
	public Map<String, String> distancesByPoiId;
	Activity activity;
	int backgroundColor;
	int textColor;
	boolean hasFooter;
	String viewMode;
	/**
	 * One builder shared by all binds; it is cleared before each use, so binds must not overlap.
	 */
	StringBuilder addressBuilder;
	/**
	 * Used by holder constructors to work out the width of each card in dp.
	 */
	DisplayMetrics displayMetrics;


	public HotelPoiGridAdapter(Activity activity, List<AGPoi> items,
							   AGActionBarActivity.ScreenLayoutState screenLayoutState, Map<String, String> distancesByPoiId,
							   int backgroundColor, int textColor, boolean hasFooter, String viewMode) {
		this.items = items;
		this.screenLayoutState = screenLayoutState;

		this.layoutId = R.layout.grid_item_nd;
		this.distancesByPoiId = distancesByPoiId; 
		this.activity = activity;
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		this.hasFooter = hasFooter;
		this.viewMode = viewMode;
		hasConnection = DeviceUtils.isNetworkAvailable(); 
		useLocalImages = false;
		String destinationId = AppPreferences.getInstance().getDestinationId();
		Map<String, String> viewModes = AppPreferences.getInstance().getMap("citiesViewMode");
		if(viewModes.get(destinationId) != null && viewModes.get(destinationId).equals("100")) {
			useLocalImages = true;
		}
		addressBuilder = new StringBuilder();
		displayMetrics = activity.getResources().getDisplayMetrics();
	}

	@Override
	public final int getItemViewType(int position) {
		return items.get(position).getEffectiveViewType();
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		// Types 5 and 7 have fixed layouts, and type 8 always gets layoutId; other types get the
		// image layout only with a connection or local images, otherwise the web layout. For
		// example, a type-3 item with no network and no local images gets the web layout.
		if (viewType == 5) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_grid_item_mosaic_no_money_2, parent, false);
		} else if (viewType == 7) {
			// WEB_ITEM (without the background image)
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_grid_item_mosaic_web, parent, false);
		} else if (viewType == 8 || hasConnection || useLocalImages) {
			// NORMAL ITEM (with image)
			v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		} else {
			// WEB_ITEM (without the background image)
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_grid_item_mosaic_web, parent, false);
		}
		return new PoiViewHolder(v, viewType, screenLayoutState);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever creates PoiViewHolder.
		PoiViewHolder vh = (PoiViewHolder) holder;
		AGPoi item = items.get(position);
		try {
			// Recycled holders still carry the previous card's picture, so it is cleared before
			// anything else is bound.
			if (vh.pictureView != null) {
				vh.pictureView.setImageResource(0);
				vh.pictureView.setImageDrawable(null);
				vh.pictureView.setImageURI(null);
			}
			// Half margins left and right add up to one full margin between neighbouring cards;
			// the bottom gets a full margin.
			ViewGroup.LayoutParams params = vh.cardView.getLayoutParams();
			if (params instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) params).leftMargin = AGActionBarActivity.margin / 2;
				((ViewGroup.MarginLayoutParams) params).topMargin = 0;
				((ViewGroup.MarginLayoutParams) params).rightMargin = AGActionBarActivity.margin / 2;
				((ViewGroup.MarginLayoutParams) params).bottomMargin = AGActionBarActivity.margin;
				vh.cardView.requestLayout();
			}
			vh.item = item;
			// Info rows show only the poi title and skip the rest of the binding.
			if(item.getEffectiveViewType() == 1) {
				vh.infoItemView.setText(item.poi.getTitle());
				return;
			}
			if(item.getEffectiveViewType() == 8) {
				if (params instanceof ViewGroup.MarginLayoutParams) {
					((ViewGroup.MarginLayoutParams) params).leftMargin = AGActionBarActivity.margin / 2;
					((ViewGroup.MarginLayoutParams) params).topMargin = 0;
					((ViewGroup.MarginLayoutParams) params).rightMargin = AGActionBarActivity.margin / 2;
				}
				// The no-network card appears only at position 0, and only when there is neither a
				// connection nor local images; everywhere else it collapses to GONE with a height
				// of 1 and no bottom margin.
				if (position == 0 && !vh.adapter.hasConnection && !vh.adapter.useLocalImages) {
					vh.cardView.setVisibility(View.VISIBLE);
					vh.noNetworkLayout.setVisibility(View.VISIBLE);
					vh.noNetworkView.setText(vh.adapter.activity.getResources().getString(R.string.no_internet));
					vh.cardView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					if (params instanceof ViewGroup.MarginLayoutParams) {
						((ViewGroup.MarginLayoutParams) params).bottomMargin = AGActionBarActivity.margin;
					}
				} else {
					vh.cardView.setVisibility(View.GONE);
					vh.noNetworkLayout.setVisibility(View.GONE);
					vh.cardView.getLayoutParams().height = 1;
					if (params instanceof ViewGroup.MarginLayoutParams) {
						((ViewGroup.MarginLayoutParams) params).bottomMargin = 0;
					}
				}
				vh.cardView.requestLayout();
				return;
			}

			// When hasFooter is false, a type-6 item is not treated as a footer and falls through
			// to normal card binding.
			if(item.getEffectiveViewType() == 6 && vh.adapter.hasFooter) {
				SpannableString spanString = new SpannableString(item.poi.getTitle());
				spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
				vh.footerView.setText(spanString);
				return;
			}
			boolean hasDistances = false;
			if(vh.adapter.distancesByPoiId != null) {
				String distance = vh.adapter.distancesByPoiId.get(item.getId());
				// The distance is hidden for type 5, for a missing or empty distance, and when the
				// layout has no distance view.
				if(vh.item.getEffectiveViewType() == 5 || distance == null || distance.isEmpty()
						|| vh.distanceView == null) {
					if(vh.distanceView != null) vh.distanceView.setVisibility(View.GONE);
				} else {
					vh.distanceView.setVisibility(View.VISIBLE);
					vh.distanceView.setText(vh.adapter.activity.getString(R.string.distance_caption) + " " + distance.trim());
					hasDistances = true;
					// On clickable cards with text size mode 1 or 2, a two-word distance is split
					// across two lines, e.g. "1.2 km" becomes "1.2" and "km" on separate lines;
					// other word counts are left as they are.
					if((AGActionBarActivity.textSizeMode == 1 || AGActionBarActivity.textSizeMode == 2) && vh.clickable) {
						String[] distanceSplit = distance.trim().split(" ");
						if(distanceSplit.length == 2) {
							String distanceLines = distanceSplit[0] + "\n" + distanceSplit[1];
							vh.distanceView.setText(vh.adapter.activity.getString(R.string.distance_caption) + " " + distanceLines);
						}
					}
				}
			}
			String title = item.poi.getTitle();
			// In MAPONLY mode, clickable cards show "city, street" instead of the title. A null
			// city or street is appended as "null", so the contains check keeps the poi title. Any
			// exception also leaves the title unchanged.
			if(vh.clickable && vh.adapter.viewMode != null && vh.adapter.viewMode.equals("MAPONLY")) {
				try{
					vh.adapter.addressBuilder.delete(0, vh.adapter.addressBuilder.length());
					vh.adapter.addressBuilder.append(item.poi.getContact().getCity());
					vh.adapter.addressBuilder.append(", ");
					vh.adapter.addressBuilder.append(item.poi.getContact().getStreet());
					if(!vh.adapter.addressBuilder.toString().trim().isEmpty() && !vh.adapter.addressBuilder.toString().trim().contains("null")) {
						title = vh.adapter.addressBuilder.toString();
					} 
				} catch(Exception ignored) {}
			}
			vh.titleView.setText(title.trim());
			vh.titleView.setBackgroundColor(vh.adapter.backgroundColor);
			vh.titleView.setTextColor(vh.adapter.textColor);
			// Clickable cards without a distance get the services start padding; all others get
			// back the padding captured when the holder was created.
			if(!hasDistances && vh.clickable) {
				int padding = vh.adapter.activity.getResources().getDimensionPixelSize(R.dimen.services_pad_start);
				vh.titleView.setPadding(padding, 0, padding, 0);
			} else {
				vh.titleView.setPadding(vh.titlePadLeft, vh.titlePadTop, vh.titlePadRight, vh.titlePadBottom);
			}
			// Runs on every bind because the icon's visibility and listener depend on the item
			// bound to this recycled holder; the icon is tinted with the adapter's text color.
			if(vh.videoIconView != null) {
				// VIDEO ICON: shown only if the poi has a video URL
				vh.videoIconView.setVisibility(item.poi != null && item.poi.getVideoUrl() != null && !item.poi.getVideoUrl().isEmpty()
						? View.VISIBLE : View.GONE);
				vh.videoIconView.setOnClickListener(new VideoClickListener(vh, item));
				Drawable videoImage = vh.adapter.activity.getResources().getDrawable(R.drawable.ic_videocam_wrapper);
				videoImage = DrawableCompat.wrap(videoImage);
				DrawableCompat.setTint(videoImage, vh.adapter.textColor);
				vh.videoIconView.setImageDrawable(videoImage);
			}
			// The id label appends the device id when there is one, e.g. id "12" and device id
			// "A3" give "12-A3"; otherwise it is the bare id.
			String poiid = item.getId() + "-" + item.poi.getDeviceId();
			if (item.poi.getDeviceId() != null && !item.poi.getDeviceId().isEmpty()) {
				vh.poiIdView.setText(poiid);
			} else {
				vh.poiIdView.setText(item.getId());
			}
			// The tag is "Pos" followed by the id, e.g. "Pos12".
			vh.poiIdView.setTag("Pos" + item.getId());

			AppDataContainer container = AppData.getInstance().getContainer();
			String url = null;
			if (container != null && item.poi != null) {
				String[] poiPhotos = item.poi.getMainPhotos();
				// Only a three-entry photo array is used: its third entry is looked up in
				// cityMediaUrls, and the found prefix plus that entry forms the URL.
				if (poiPhotos != null && poiPhotos.length == 3) {
					if (container.cityMediaUrls != null && container.cityMediaUrls.containsKey(poiPhotos[2])) {
						url = container.cityMediaUrls.get(poiPhotos[2]) + poiPhotos[2];
					}
				}
			}
			// Falls back to the item's primary image URL when no media URL was built.
			if(url == null) url = item.getPrimaryImageUrl();
			if (url != null) {
				// keep only the part starting at "city"
				if (url.contains("city")) {
					// Keeps the URL from its first "city" onward, e.g. "/x/city/7/a.jpg" becomes
					// "city/7/a.jpg"; this part is the key for local image lookup and the path
					// appended to the remote base.
					url = url.substring(url.indexOf("city"));
				}
			}
			//Try to load picture
			if(url != null) {
				if (vh.pictureView != null) {
					// Local images take precedence over downloads; with neither, a gray background
					// and an empty drawable are shown.
					if (vh.adapter.useLocalImages){
						Drawable empty = vh.adapter.activity.getResources().getDrawable(R.drawable.empty);
						Drawable image = AppData.getInstance().getImageByName(url, vh.pictureView, vh.adapter.activity, empty, false);
						if(image != null) vh.pictureView.setImageDrawable(image);
					} else if (vh.adapter.hasConnection) {
						Glide.with(vh.adapter.activity)
								.load("https://audioguide.example/pub" + url)
								.centerCrop()
								.placeholder(R.drawable.spinner_frame_transparent)
								.into(vh.pictureView);
					} else { // has no connection and no image
						vh.pictureView.setBackgroundColor(vh.adapter.activity.getResources().getColor(R.color.color_light_gray_transparent));
						vh.pictureView.setImageResource(R.drawable.empty);
					}
				} // END vh.pictureView != null
				if (vh.infoView != null) {
					vh.infoView.setVisibility(View.GONE);

					// The info button is shown only when AppData holds image info for this URL,
					// and its listener gets that text.
					String imageInfo = AppData.getInstance().getImageInfoByName(url);

					if (imageInfo != null) {
						vh.infoView.setVisibility(View.VISIBLE);
						vh.infoView.setOnClickListener(new ImageInfoClickListener(vh, imageInfo));
					}
				}
			} else { // url==null
				if (vh.pictureView != null) {
					vh.pictureView.setImageResource(R.drawable.spinner_frame_transparent);
				}
				if (vh.infoView != null) {
					vh.infoView.setVisibility(View.GONE);
				}
			}
		} catch(Exception e) {
			// Any exception is logged and stops the bind, so the card may be left partly filled.
			AppLog.error("HotelInfoPoiStaticGridAdapter2", "Exception in bindPoi()", e);
		}
	}

	@Override
	public final int getItemCount() { return items.size(); }

	/**
	 * Provide a reference to the views for each data item
	 * Complex data items may need more than one view per item, and
	 * you provide access to all the views for a data item in a view holder
	 */
	final class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		// the adapter that created this holder
		final HotelPoiGridAdapter adapter = HotelPoiGridAdapter.this;

		/**
		 * Set only for type 7 and for the no-network fallback layout; it controls title padding,
		 * the distance line split and the MAPONLY address.
		 */
		boolean clickable = false;

		public ImageView pictureView;
		CardView cardView;
		TextView titleView;
		TextView infoView;
		TextView infoItemView;
		TextView poiIdView;
		TextView distanceView;
		ImageView videoIconView;
		LinearLayout footerLayout;
		TextView footerView;
		AGPoi item;
		RelativeLayout noNetworkLayout;
		TextView noNetworkView;
		int titlePadLeft;
		int titlePadTop;
		int titlePadRight;
		int titlePadBottom;

		/**
		 * The title's starting padding is saved so that onBindViewHolder can restore it on
		 * recycled holders.
		 */
		public PoiViewHolder(final View view, int viewType, AGActionBarActivity.ScreenLayoutState screenLayoutState) {
			super(view);
			cardView = view.findViewById(R.id.card_view_outer);
			titleView = view.findViewById(R.id.title);
			titlePadLeft = titleView.getPaddingLeft();
			titlePadTop = titleView.getPaddingTop();
			titlePadRight = titleView.getPaddingRight();
			titlePadBottom = titleView.getPaddingBottom();
			distanceView = view.findViewById(R.id.distanceToPoi);
			poiIdView = view.findViewById(R.id.poiId);
			pictureView = view.findViewById(R.id.picture);
			infoView = view.findViewById(R.id.information);
			videoIconView = view.findViewById(R.id.videoIcon);

			// The scale, cut to an int, is the card width in pixels and the base for the heights
			// below. For example, a scale of 400 gives heights of 280 (0.7), 120 (0.30) or 92
			// (0.23).
			int currentScale = (int) screenLayoutState.scale;
			if (viewType == 1) {
				infoItemView = view.findViewById(R.id.infoItem);
				infoItemView.setVisibility(View.VISIBLE);
				pictureView.setVisibility(View.GONE);
				titleView.setVisibility(View.GONE);
				cardView.setCardElevation(0);
				cardView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				cardView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
			} else if (viewType == 8) {
				noNetworkLayout = view.findViewById(R.id.noNetworkItem_RL);
				noNetworkLayout.setVisibility(View.VISIBLE);
				noNetworkView = view.findViewById(R.id.noNetworkItem);
				pictureView.setVisibility(View.GONE);
				titleView.setVisibility(View.GONE);
				cardView.setCardElevation(0);
				cardView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				cardView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
			} else if (viewType == 6 && hasFooter) {
				footerLayout = view.findViewById(R.id.footerLL);
				footerLayout.setVisibility(View.VISIBLE);
				footerView = view.findViewById(R.id.footer);
				pictureView.setVisibility(View.GONE);
				titleView.setVisibility(View.GONE);
				cardView.setCardElevation(0);
				cardView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				cardView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
				footerLayout.setOnClickListener(this);
			} else {
				cardView.getLayoutParams().width = currentScale;
				cardView.setOnClickListener(this);
				cardView.setClickable(true);
				// Type 5 keeps the height from its layout and gets no ripple foreground.
				if (viewType != 5) {
					if (viewType == 7) {
						clickable = true;
						int textSize = AGActionBarActivity.textSizeMode;
						if (textSize == 0) {
							view.getLayoutParams().height = (int) ((float) currentScale * 0.23f);
						} else {
							view.getLayoutParams().height = (int) ((float) currentScale * 0.30f);
						}
					} else if (!hasConnection && !useLocalImages) { // no connection and no local images
						clickable = true;
						if (AGActionBarActivity.textSizeMode == 0) { // small text
							cardView.getLayoutParams().height = (int) (screenLayoutState.scale * 0.23f);
						} else {
							cardView.getLayoutParams().height = (int) (screenLayoutState.scale * 0.3f);
						}
					} else {
						cardView.getLayoutParams().height = (int) (screenLayoutState.scale * 0.7f);
					}
					cardView.setForeground(activity.getResources().getDrawable(R.drawable.ripple_effect_4));
				}
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // pre-Lollipop
				cardView.setRadius(0);
			}

			// width per card in dp; narrow cards get a smaller title text
			int views = (int) (displayMetrics.widthPixels / displayMetrics.density) / screenLayoutState.count;
			if (views < 270) {
				titleView.setTextSize(14);
			}
		}

		/**
		 * Footer clicks are recognized by the view's string form containing "footer" and require a
		 * HotelInfoPOIStaticGridActivity host. Every other click requires the host to implement
		 * ViewStringCallbacks.
		 */
		@Override
		public void onClick(View view) {
			Context context = view.getContext();
			if (view.toString().contains("footer") && footerView != null) {
				footerView.setTextColor(activity.getResources().getColor(R.color.color_violet));
				HotelInfoPOIStaticGridActivity hotelGridActivity = (HotelInfoPOIStaticGridActivity) context;
				if (DeviceUtils.isNetworkAvailable()) {
					Intent intent;
					if (AppData.useEmbededBrowser(hotelGridActivity.node.getMoreInfoLink())) {
						intent = new Intent(hotelGridActivity, WebActivity.class);
						intent.putExtra("key_url", hotelGridActivity.node.getMoreInfoLink());
					} else {
						intent = new Intent(Intent.ACTION_VIEW, CommonUtils.parseUri(hotelGridActivity.node.getMoreInfoLink()));
					}
					hotelGridActivity.startActivity(intent);
					hotelGridActivity.overridePendingTransition(R.anim.move_in, R.anim.move_out);
				} else {
					HotelInfoPOIStaticGridActivity.showToast(hotelGridActivity.getResources().getString(R.string.network_unavailable));
				}
			} else {
				((ViewStringCallbacks) context).onViewString(view, item.getId());
			}
		}
	}
}
