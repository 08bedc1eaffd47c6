/*
 * Lists services as collapsible cards: a header with icon and title, and, when expanded, a
 * picture, the description as plain text and a card that opens the service. A list of expanded
 * flags, sized to the service list at construction, tracks each position; tapping the
 * question-mark area flips that position's flag and rebinds all rows. Images are loaded either by
 * name or from their url as is, chosen once from a stored per-destination view mode. Taps on the
 * main layout or the go-to card are passed to the fragment's openService.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.ServiceData;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ServiceListAdapter extends RecyclerView.Adapter {
	private final List<ServiceData> services;
	final Activity activity;
	/**
	 * One third of services_list_width, e.g. 900 px gives 300 px; applied only to rows whose
	 * service has an image url.
	 */
	final int imageHeight;
	final CommonServicesListFragment listener;
	/**
	 * One flag per position, all false at start; its size is fixed at construction, so get(i)
	 * needs the service list to keep that size.
	 */
	final List<Boolean> expanded;
	/**
	 * True only when the stored view mode for the current destination is exactly the string "100".
	 */
	boolean highResImages;
	
	public ServiceListAdapter(List<ServiceData> serviceData, Activity activity, CommonServicesListFragment listener) {
		this.services = serviceData;
		this.listener = listener;
		this.activity = activity;
		
		// image size
		imageHeight = (int) (activity.getResources().getDimension(R.dimen.services_list_width) / 3.0f);
		
		// every item starts collapsed
		expanded = new ArrayList<>();
		for (int i = 0; i < serviceData.size(); i++) {
			expanded.add(false);
		}
		
		// view mode
		highResImages = false;
		String destId = AppPreferences.getInstance().getDestinationId();
		// An empty destination id skips the lookup and keeps loading from urls as is.
		if (!destId.isEmpty()) {
			Map<String, String> viewModes = AppPreferences.getInstance().getMap("citiesViewMode");
			if (viewModes.get(destId) != null) {
				if (viewModes.get(destId).equals("100")) highResImages = true;
			}
		}
	}
	
	@Override
	public int getItemCount() {
		return services.size();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_service_list_item_layout, viewGroup, false);
		return new ServiceViewHolder(v);
	}
	
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
		ServiceViewHolder holder = (ServiceViewHolder) viewHolder;
		final ServiceData data = services.get(i);
		
		holder.goToServiceCard.setTag(String.valueOf(i));
		holder.headerLayout.setTag(String.valueOf(i));
		
		// margins
		ViewGroup.LayoutParams lp = holder.rootView.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) lp).leftMargin = AGActionBarActivity.margin / 2;
			((ViewGroup.MarginLayoutParams) lp).topMargin = 0;
			((ViewGroup.MarginLayoutParams) lp).rightMargin = AGActionBarActivity.margin / 2;
			((ViewGroup.MarginLayoutParams) lp).bottomMargin = AGActionBarActivity.margin;
			// Only the first row gets a top margin, so gaps between rows come from bottom margins
			// alone; e.g. margin 20 gives 10 px at each side.
			if (i == 0) {
				((ViewGroup.MarginLayoutParams) lp).topMargin = AGActionBarActivity.margin;
			}
			holder.rootView.requestLayout();
		}

		holder.service = data;
		// fromHtml parses the markup and toString then drops the styling, so the description shows
		// as plain text.
		Spanned spans = Html.fromHtml(data.getDescription());

		holder.descriptionView.setText(spans.toString());
		// The spinner and zero height reset a recycled row; the height returns to imageHeight only
		// when this service has an image url, so rows without one keep no picture space.
		holder.serviceImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.spinner_frame_transparent));
		holder.serviceImageView.getLayoutParams().height = 0;

		String serviceImageUrl = data.getImageUrl();
		if (serviceImageUrl != null && !serviceImageUrl.isEmpty()) {
			Drawable serviceImage = null;
			if (highResImages) {
				// load the image by name
				serviceImage = AppData.getInstance().getImageByName(serviceImageUrl, holder.serviceImageView, activity, activity.getResources().getDrawable(R.drawable.empty), false);
			} else {
				// load the image from its url as is
				serviceImage = AppData.getInstance().getImageByUrlAsIsNotBackground(serviceImageUrl, holder.serviceImageView);
			}
			// Height is set before any drawable arrives, so the row reserves picture space even
			// while the image is still null.
			holder.serviceImageView.getLayoutParams().height = imageHeight;

			if (serviceImage != null) {
				holder.serviceImageView.setImageDrawable(serviceImage);
			}
		}

		// Cleared first so a recycled row does not keep the previous service's icon when this one
		// has no icon url.
		holder.iconView.setImageDrawable(null);
		String serviceIconUrl = data.getShortcutImageUrl();
		if (serviceIconUrl != null && !serviceIconUrl.isEmpty()) {
			Drawable serviceImage = null;
			if (highResImages) {
				// load the icon by name
				serviceImage = AppData.getInstance().getImageByName(serviceIconUrl, holder.iconView, activity, activity.getResources().getDrawable(R.drawable.empty), false);
			} else {
				// load the icon from its url as is
				serviceImage = AppData.getInstance().getImageByUrlAsIsNotBackground(serviceIconUrl, holder.iconView);
			}

			if (serviceImage != null) {
				holder.iconView.setImageDrawable(serviceImage);
			}
		}
		// Tints the icon with the service's gallery gradient colour; Color.parseColor throws
		// IllegalArgumentException on a string it cannot parse.
		holder.iconView.setColorFilter(Color.parseColor(data.getGalleryGradientBGColor()));
		
		holder.titleView.setText(data.getTitle());
		
		// show/hide
		if (expanded.get(i)) {
			holder.questionIcon.setImageResource(R.drawable.question_close);
			holder.serviceImageView.setVisibility(View.VISIBLE);
			holder.descriptionView.setVisibility(View.VISIBLE);
			holder.goToServiceCard.setVisibility(View.VISIBLE);
		} else {
			holder.questionIcon.setImageResource(R.drawable.question_7);
			holder.serviceImageView.setVisibility(View.GONE);
			holder.descriptionView.setVisibility(View.GONE);
			holder.goToServiceCard.setVisibility(View.GONE);
		}
		
		// The toggle appears only for a description with non-blank text; INVISIBLE keeps its space
		// so the header layout stays the same either way.
		holder.questionMarkLayout.setVisibility(View.INVISIBLE);
		if (holder.descriptionView.getText() != null && !holder.descriptionView.getText().toString().trim().isEmpty()) {
			holder.questionMarkLayout.setVisibility(View.VISIBLE);
			holder.questionMarkLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the flag at the bound position i; notifyDataSetChanged rebinds every
					// row so the icon and sections follow the new state.
					if (expanded.get(i)) {
						expanded.set(i, false);
					} else {
						expanded.set(i, true);
					}
					
					notifyDataSetChanged();
				}
			});
		}
		
		holder.mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Below Android M the tap plays the shared click animation before opening the
				// service.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					holder.mainLayout.startAnimation(AGActionBarActivity.clickAnimation);
				}
				listener.openService(data);
			}
		});
		holder.goToServiceCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.openService(data);
			}
		});
	}
	
	/**
	 * Holds the row's views plus the service last bound to it.
	 */
	public final class ServiceViewHolder extends RecyclerView.ViewHolder {
		public View rootView;
		public ServiceData service;
		LinearLayout mainLayout;
		LinearLayout headerLayout;
		FrameLayout questionMarkLayout;
		TextView titleView;
		TextView descriptionView;
		ImageView iconView;
		ImageView chevronIcon;
		ImageView serviceImageView;
		ImageView questionIcon;
		CardView goToServiceCard;
		
		
		public ServiceViewHolder( View itemView) {
			super(itemView);
			this.rootView = itemView;
			mainLayout = (LinearLayout) itemView.findViewById(R.id.main_LL);
			headerLayout = (LinearLayout) itemView.findViewById(R.id.header_LL);
			questionMarkLayout = (FrameLayout) itemView.findViewById(R.id.question_mark_FL);
			titleView = (TextView) itemView.findViewById(R.id.serviceTitleText);
			descriptionView = (TextView) itemView.findViewById(R.id.serviceDescription);
			iconView = (ImageView) itemView.findViewById(R.id.icon);
			serviceImageView = (ImageView) itemView.findViewById(R.id.serviceImage);
			questionIcon = (ImageView) itemView.findViewById(R.id.questionIcon);
			chevronIcon = (ImageView) itemView.findViewById(R.id.chevronIcon);
			chevronIcon = (ImageView) itemView.findViewById(R.id.chevronIcon);
			goToServiceCard = (CardView) itemView.findViewById(R.id.go_to_service_CV);
		}
		
	}
	
}
