/*
 * Lists a user's hotel partner history in a RecyclerView, with a header row and partner cards
 * showing an image, location, title, offline state and a reminder marker. Each item's guiViewType
 * picks both the row layout and how the row is bound. Partner images are loaded first from a local
 * cache directory. If that fails and downloads are allowed, the image is fetched from a remote
 * address built from the partner's image name, shown, and written back into the cache. Card and
 * delete-button clicks reach the hosting HotelInfoPartnersHistoryActivity with the partner id,
 * throttled by one click time shared by every row.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity;
import com.cyrotia.utils.CommonUtils;

import crash.log.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public final class HotelPartnersHistoryAdapter extends RecyclerView.Adapter {
	
	/**
	 * Time in ms of the last accepted click. It lives on the adapter, so it is shared by all
	 * holders and the 2-second throttle in onClick spans every row, not each row on its own.
	 */
	long lastClickTime;
	final List<PartnerHistoryData> partners;
	private final Integer layoutId;
	private final AGActionBarActivity.ScreenLayoutState screenLayoutState;
	final int viewType;
	final Activity activity;
	
	/**
	 * Directory that holds downloaded partner images, each named by the last path segment of its
	 * image address.
	 */
	final String imageCacheDir;
	/**
	 * Read once in the constructor. When false, a cache miss leaves the picture empty instead of
	 * downloading it.
	 */
	final boolean cacheEnabled;
	
	public HotelPartnersHistoryAdapter(final Activity activity, final List<PartnerHistoryData> partners, 
			final AGActionBarActivity.ScreenLayoutState screenLayoutState, final int viewType) {
		super();
		this.activity = activity;
		this.partners = partners;
		this.layoutId = R.layout.item_history_partner;
		this.screenLayoutState = screenLayoutState;
		this.viewType = viewType;
		// Builds the cache path under device storage and creates it before any bind tries to read
		// from it or write into it.
		this.imageCacheDir = DeviceUtils.getStoragePath() + File.separator +
				"RESTImageCache";
		CommonUtils.ensureDirectory(imageCacheDir);
		this.cacheEnabled = DeviceUtils.isDownloadAllowed();
	}
	
	@Override
	public int getItemCount() {
		return partners.size();
	}
	
	@Override
	public int getItemViewType(final int position) {
		// Type 1 is the header and type 2 the alternate card layout. onCreateViewHolder and the
		// holder constructor branch on the same values.
		return partners.get(position).getGuiViewType();
	}
	
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
		final PartnerViewHolder holder = (PartnerViewHolder) viewHolder;
		try {
			PartnerHistoryData nextPartner = partners.get(position);
			// A null entry returns early and leaves whatever the recycled holder showed before.
			if(nextPartner == null)
				return;
			// Header holders have only headerText looked up, so the rest of this method would
			// reach null views.
			if(nextPartner.getGuiViewType() == 1) {
				holder.headerText.setText(activity.getResources().getString(R.string.coop_partners_history_header));
				return;
			}
			// Clears the picture before loading, so a recycled holder does not show the previous
			// partner's image while the new one loads.
			holder.pictureView.setImageResource(0);
			holder.pictureView.setImageDrawable(null);
			holder.pictureView.setImageURI(null);
			String imageFileUrl = "https://media.example/pub" + File.separator + nextPartner.getHotelImage();
			// The name after the last slash keys both the cache file and the view tag. For
			// example, a hotel image of "a/b.jpg" gives "b.jpg" and the cache file
			// imageCacheDir/b.jpg.
			final String fileName = imageFileUrl.substring(imageFileUrl.lastIndexOf("/") + 1);
			// Callbacks below compare against this tag and drop results that arrive after the
			// holder has been rebound to another partner.
			holder.pictureView.setTag(fileName);
			final String partnerImageFileUrl = imageFileUrl;
			Uri uri = Uri.fromFile(new File(this.imageCacheDir + File.separator + fileName));
			// try the cached file first; on failure download the image and store it in the cache
			Glide.with(activity).load(uri).listener(new RequestListener() {
				// Posts the drawable to the UI thread and returns false, so Glide still hands the
				// result to its own target.
				private boolean postDrawable(final Drawable d) {
					try {
						activity.runOnUiThread(() -> {
							showDrawable(d);
						});
					} catch(Exception t) {
						AppLog.error("BeaconActivity", "Exception!!!", t);
					}
					return false;
				}
				private void showDrawable(final Drawable drawable) {
					if(fileName.equals(holder.pictureView.getTag()))
						holder.pictureView.setImageDrawable(drawable);
				}
				@Override
				public boolean onLoadFailed(final GlideException e, Object model, Target target, boolean isFirstResource) {
					// Downloads only when allowed; otherwise a cache miss leaves the picture
					// empty.
					if(cacheEnabled) {
						Glide.with(activity).asBitmap()
								.load(partnerImageFileUrl).listener(new RequestListener() {
							// Shows the downloaded bitmap on the UI thread, then writes it as a
							// JPEG at quality 100 to the cache file so the next bind finds it
							// locally. Write errors are logged and the image still shows.
							private boolean saveBitmapToFile(final Bitmap bitmap) {
								FileOutputStream out = null;
								try {
									activity.runOnUiThread(() -> {
										showBitmap(bitmap);
									});
									File cacheImage = new File(imageCacheDir, fileName);
									try {
										out = new FileOutputStream(cacheImage);
										bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
									} catch (Exception ex) {
										AppLog.error("BeaconActivity", "Exception!!!", ex);
									} finally {
										try {
											if (out != null) {
												out.flush();
												out.close();
											}
										} catch (Exception ex) {}
									}
								} catch(Exception e) {
									AppLog.error("BeaconActivity", "Exception!!!", e);
								}
								return false;
							}
							@Override
							public boolean onLoadFailed(final GlideException e, Object model, Target target, boolean isFirstResource) {
								return false;
							}
							private void showBitmap(final Bitmap bitmap)
							{
								BitmapDrawable bd = new BitmapDrawable(activity.getResources(), bitmap);
								if(fileName.equals(holder.pictureView.getTag()))
									holder.pictureView.setImageDrawable(bd);
							}
							@Override
							public boolean onResourceReady(final Object bitmap, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
								return saveBitmapToFile((Bitmap) bitmap);
							}
						}).submit();
					}
					return false;
				}
				@Override
				public boolean onResourceReady(final Object drawable, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
					return postDrawable((Drawable) drawable);
				}
			}).submit();
			// The card carries the partner id as its tag; onClick passes it on and ignores views
			// without a tag. Only one of cellCard or cardView exists for a given layout, hence the
			// null checks.
			if (holder.cellCard != null)
				holder.cellCard.setTag(nextPartner.getId());
			if (holder.cardView != null)
				holder.cardView.setTag(nextPartner.getId());
			String countryName = nextPartner.getCountryName();
			String cityName = nextPartner.getCityName();
			// With both names set, this shows "Country, City". With only the city set, it shows
			// the city alone. When the city is missing, the text is cleared.
			if (countryName != null && cityName != null) {
				holder.countryCityText.setText(String.format("%s, %s", countryName, cityName));
			} else if (cityName != null) {
				holder.countryCityText.setText(cityName);
			} else {
				holder.countryCityText.setText("");
			}
			holder.titleText.setText(nextPartner.getTitle().trim());
			
			// Resets both views before the isLoaded check, because a recycled holder may still
			// have them visible from an earlier partner.
			holder.offlineLayout.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
			if(nextPartner.isLoaded()) {
				holder.offlineLayout.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
				// The delete button also gets the id, so its click reaches the activity the same
				// way a card click does.
				holder.deleteButton.setTag(nextPartner.getId());
			}
			holder.reminderText.setVisibility(View.GONE);
			// The reminder shows only for partners whose id is in the stored push-owner set.
			if(AppPreferences.getInstance().getEnPushOwners().contains(nextPartner.getId()))
				holder.reminderText.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			// Any exception while binding is logged, so a failure partway through leaves the row
			// only partly updated.
			AppLog.error("HotelInfoPartnersHistoryRecyclerAdapter", "Exception!", e);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
		View view;
		// Case values match getItemViewType. Anything other than 1 or 2 uses the default layout
		// set in the constructor.
		switch(viewType) {
			case 1:
				view = LayoutInflater.from(viewGroup.getContext())
						.inflate(R.layout.item_city_load_partner_header, viewGroup, false);
				break;
			case 2:
				view = LayoutInflater.from(viewGroup.getContext())
						.inflate(R.layout.item_history_partner_fdp, viewGroup, false);
				break;
			default:
				view = LayoutInflater.from(viewGroup.getContext())
						.inflate(layoutId, viewGroup, false);
				break;
		}
		return new PartnerViewHolder(view, viewType, screenLayoutState);
	}
	
	/**
	 * Looks up the views for its layout type. Header holders set only headerText, and the other
	 * fields stay null.
	 */
	public final class PartnerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		
		   public CardView cellCard;
		   TextView titleText;
		   TextView countryCityText;
		   ImageView pictureView;
		   CardView cardView;
		   Button deleteButton;
		   LinearLayout offlineLayout;
		TextView headerText;
		   TextView reminderText;
		   
		public PartnerViewHolder(final View itemView, final int viewType, final AGActionBarActivity.ScreenLayoutState screenLayoutState) {
			
			super(itemView);
			// Header rows need no click handling or sizing.
			if(viewType == 1) {
				headerText = itemView.findViewById(R.id.pleaseSelectText);
				return;
			}
			if(viewType == 2) {
				cardView = itemView.findViewById(R.id.cell2);
				deleteButton = itemView.findViewById(R.id.buttonDeleteOfflineStuff);
				offlineLayout = itemView.findViewById(R.id.makePartnerOfflineLL);
				countryCityText = itemView.findViewById(R.id.countryAndCityTitles);
				titleText = itemView.findViewById(R.id.partnerTitle);
				cardView.setOnClickListener(this);
				deleteButton.setOnClickListener(this);
				reminderText = itemView.findViewById(R.id.subscribeForNewsReminder);
				pictureView = itemView.findViewById(R.id.picture);
				cardView.setOnClickListener(this);
				cardView.setClickable(true);
                // This tests the adapter's viewType, not the row's. Every card is 0.7 of
                // baseHeight when the adapter was built with type 2 and 0.6 otherwise; for
                // example, a baseHeight of 400 gives 280 or 240. In this branch only cardView is
                // set.
                if(HotelPartnersHistoryAdapter.this.viewType == 2) {
                    if(this.cellCard != null)
                        this.cellCard.getLayoutParams().height = (int) ((float) screenLayoutState.baseHeight * 0.7f);
                    if(this.cardView != null)
                        this.cardView.getLayoutParams().height = (int) ((float) screenLayoutState.baseHeight * 0.7f);
                } else {
                    if(this.cellCard != null)
                        this.cellCard.getLayoutParams().height = (int) ((float) screenLayoutState.baseHeight * 0.6f);
                    if(this.cardView != null)
                        this.cardView.getLayoutParams().height = (int) ((float) screenLayoutState.baseHeight * 0.6f);
                }
				cardView.setForeground(activity.getResources().getDrawable(R.drawable.ripple_effect_4));
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					cardView.setRadius(0);
				}
			} else {
				// The default layout uses cellCard while cardView stays null, so only cellCard is
				// resized below.
				cellCard = itemView.findViewById(R.id.cell);
				deleteButton = itemView.findViewById(R.id.buttonDeleteOfflineStuff);
				offlineLayout = itemView.findViewById(R.id.makePartnerOfflineLL);
				countryCityText = itemView.findViewById(R.id.countryAndCityTitles);
				titleText = itemView.findViewById(R.id.partnerTitle);
				cellCard.setOnClickListener(this);
				deleteButton.setOnClickListener(this);
				reminderText = itemView.findViewById(R.id.subscribeForNewsReminder);
				pictureView = itemView.findViewById(R.id.picture);
				cellCard.setOnClickListener(this);
				cellCard.setClickable(true);
                if(HotelPartnersHistoryAdapter.this.viewType == 2) {
                    if(this.cellCard != null)
                        this.cellCard.getLayoutParams().height = (int) ((float) screenLayoutState.baseHeight * 0.7f);
                    if(this.cardView != null)
                        this.cardView.getLayoutParams().height = (int) ((float) screenLayoutState.baseHeight * 0.7f);
                } else {
                    if(this.cellCard != null)
                        this.cellCard.getLayoutParams().height = (int) ((float) screenLayoutState.baseHeight * 0.6f);
                    if(this.cardView != null)
                        this.cardView.getLayoutParams().height = (int) ((float) screenLayoutState.baseHeight * 0.6f);
                }
				cellCard.setForeground(activity.getResources().getDrawable(R.drawable.ripple_effect_4));
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					cellCard.setRadius(0);
				}
			}
		}
		
		@Override
		public void onClick(final View v) {
			   // Only tagged views act, which are the cards and the delete button bound with a
			   // partner id. The tag is cast to String.
			   if(v != null && v.getTag() != null) {
				   long currentTime = System.currentTimeMillis();
				   if (currentTime - lastClickTime < 2000)// 2 seconds...
					   return;
				   lastClickTime = currentTime;
				   final Context context = v.getContext();
				   // Clicks are dropped unless the view's context is a
				   // HotelInfoPartnersHistoryActivity.
				   if(context instanceof HotelInfoPartnersHistoryActivity) {
					   HotelInfoPartnersHistoryActivity activity =
							   (HotelInfoPartnersHistoryActivity) context;
					   activity.onViewString(v, (String) v.getTag());
				   }
			   }
		}
	}
}
