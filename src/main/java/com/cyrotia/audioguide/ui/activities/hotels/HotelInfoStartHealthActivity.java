/*
 * Builds a one-column health menu in a RecyclerView: a header row followed by cards for site, my
 * safety, my footprint and COVID-19. When a services cache file or a network exists, it also adds
 * a retained services-list fragment in a container. Each card carries its key as a view tag, and
 * the holder's click handler passes that tag to onViewString, which opens a browser page or
 * another screen. Back calls closeServicesList while the fragment's view is visible.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.utils.CommonUtils;

import crash.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelInfoStartHealthActivity extends AGActionBarActivity implements ViewStringCallbacks
{
	/**
	 * Plain row model: viewType 1 selects the header layout and any other value the card layout,
	 * key becomes the card's tag for click dispatch, and emphasized switches a card to the flat
	 * bold style.
	 */
	public static final class HealthItem
	{
		String key;
		int viewType = 0;
		String title;
		String date;
		String description;
		boolean emphasized;
	}
	
	/**
	 * Adapter with two row kinds. spacingMode picks bottom margins and text sizes, and totalWidth
	 * and cardPadding, in dp, size the arrow image.
	 */
	public static final class HealthAdapter extends RecyclerView.Adapter {
		
		public final class HealthViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
		{
			public CardView cell;
			public ImageView arrow;
			public TextView title;
			public TextView date;
			TextView pleaseSelectText;
			TextView description;
			LinearLayout arrowLayout;
			LinearLayout cellLayout;
			LinearLayout leftLayout;

			/**
			 * Header holders look up only pleaseSelectText, and card holders look up everything
			 * else, so binding must branch on the same viewType.
			 */
			public HealthViewHolder(View paramView, int viewType)
			{
				super(paramView);
				if (viewType == 1) {
					pleaseSelectText = ((TextView)paramView.findViewById(R.id.pleaseSelectText));
				} else {
					pleaseSelectText = null;
					cell = ((CardView)paramView.findViewById(R.id.cell));
					arrow = ((ImageView)paramView.findViewById(R.id.arrow));
					title = ((TextView)paramView.findViewById(R.id.itemTitle));
					date = (TextView)paramView.findViewById(R.id.itemDate);
					description = (TextView)paramView.findViewById(R.id.itemDescription);
					arrowLayout = (LinearLayout)paramView.findViewById(R.id.arrow_LL);
					leftLayout = (LinearLayout)paramView.findViewById(R.id.left_LL);
					cellLayout = (LinearLayout)paramView.findViewById(R.id.cell_LL);
				}
			}
			
			/**
			 * lastClickTime belongs to the enclosing adapter, so the two-second window covers all
			 * cards: a tap at 1000 ms blocks another card tapped at 2500 ms. Taps whose context is
			 * not this activity are dropped.
			 */
			@Override
			public final void onClick(View paramView)
			{
				if ((paramView != null) && (paramView.getTag() != null)) {
					long l = System.currentTimeMillis();
					// Ignore repeated taps within two seconds
					if (l - lastClickTime < 2000L) return;
					lastClickTime = l;
					Context localContext = paramView.getContext();
					if ((localContext instanceof HotelInfoStartHealthActivity)) {
						((HotelInfoStartHealthActivity)localContext).onViewString(paramView, (String)paramView.getTag());
					}
				}
			}
		}
		
		Activity activity;
		List<HotelInfoStartHealthActivity.HealthItem> list;
		private Integer items;
		int spacingMode;
		DisplayMetrics theDisplayMetrics;
		float screenWidth;
		float totalWidth;
		float cardPadding;
		long lastClickTime;
		
		/**
		 * screenWidth is the width in dp, so 1080 px at density 2.625 gives about 411.
		 */
		HealthAdapter(Activity activity, List<HotelInfoStartHealthActivity.HealthItem> localList, int spacingMode, float totalWidth, float cardPadding)
		{
			this.activity = activity;
			this.list = localList;
			this.items = R.layout.item_self_protection;
			theDisplayMetrics = activity.getResources().getDisplayMetrics();
			screenWidth = (theDisplayMetrics.widthPixels / theDisplayMetrics.density);
			this.spacingMode = spacingMode;
			this.totalWidth = totalWidth;
			this.cardPadding = cardPadding;
		}
		
		@Override
		public final int getItemCount()
		{
			return list.size();
		}
		
		@Override
		public final int getItemViewType(int i)
		{
			return list.get(i).viewType;
		}
		
		/**
		 * Header rows return early after setting or hiding the prompt. Card rows get their key
		 * tag, a bottom margin, title, optional date and description, and arrow size. Any
		 * exception is logged, and the row keeps what the holder last showed.
		 */
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder ww, int position)
		{
			HealthViewHolder holder = (HealthViewHolder)ww;
			try {
				HotelInfoStartHealthActivity.HealthItem item = list.get(position);
				if (item.viewType == 1) {
					ViewGroup.LayoutParams layoutParams = ((LinearLayout)holder.itemView.findViewById(R.id.pleaseSelectText_LL)).getLayoutParams();
					// With no description, the header text is hidden and its top margin zeroed;
					// the header built in onCreate has none, so it takes this path.
					if (item.description == null)
					{
						holder.pleaseSelectText.setVisibility(View.GONE);
						((ViewGroup.MarginLayoutParams)layoutParams).topMargin = 0;
						return;
					}
					else
					{
						holder.pleaseSelectText.setText(item.description);
						if (item.emphasized)
						{
							((ViewGroup.MarginLayoutParams)layoutParams).leftMargin = 0;
							((ViewGroup.MarginLayoutParams)layoutParams).rightMargin = 0;
							holder.pleaseSelectText.setTextColor(activity.getResources().getColor(R.color.color_dark_gray));
						}
					}
					return;
				} else {
					holder.cell.setTag(item.key);
				}
				ViewGroup.LayoutParams layoutParams = holder.cell.getLayoutParams();
				
				((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin = 0;
				// Position 0 keeps zero margin. Later rows get 18 dp for spacingMode 0, 28 for 1,
				// 34 for 2 and 0 otherwise, times density, so mode 1 at density 3 gives 84 px.
				if (position <= 0) {
					holder.cell.requestLayout();
				} else {
					boolean bigSize = false;
					if (spacingMode == 0)
					{
						bigSize = true;
					}
					int bottomMargin;
					if (bigSize) bottomMargin = (int)(theDisplayMetrics.density * 18.0F);
					else if (spacingMode == 1) {
						bottomMargin = (int)(theDisplayMetrics.density * 28.0F);
					} else if (spacingMode == 2) {
						bottomMargin = (int)(theDisplayMetrics.density * 34.0F);
					} else {
						bottomMargin = 0;
					}
					((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin = bottomMargin;
					holder.cell.requestLayout();
				}
				holder.title.setText(item.title);
				// Emphasized cards hide the arrow, give the left column full weight, drop margins
				// and elevation, use dark grey bold text and get no click listener.
				if (item.emphasized)
				{
					holder.arrowLayout.setVisibility(View.GONE);
					LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)holder.leftLayout.getLayoutParams();
					layoutParams2.weight = 1.0F;
					holder.leftLayout.setLayoutParams(layoutParams2);
					layoutParams = holder.cellLayout.getLayoutParams();
					
					((ViewGroup.MarginLayoutParams)layoutParams).topMargin = 0;
					((ViewGroup.MarginLayoutParams)layoutParams).bottomMargin = 0;
					((ViewGroup.MarginLayoutParams)layoutParams).leftMargin = 0;
					((ViewGroup.MarginLayoutParams)layoutParams).rightMargin = 0;
					holder.cell.setBackgroundColor(Color.WHITE);
					holder.cell.setCardElevation(0.0F);
					holder.title.setTextColor(activity.getResources().getColor(R.color.color_dark_gray));
					holder.date.setTextColor(activity.getResources().getColor(R.color.color_dark_gray));
					holder.description.setTextColor(activity.getResources().getColor(R.color.color_dark_gray));
					holder.title.setTypeface(null, Typeface.BOLD);
					// The title is 16 by default and 18 in spacingMode 1; spacingMode 2 sets
					// title, date and description all to 22.
					holder.title.setTextSize(16.0F);
					if (spacingMode == 1)
					{
						holder.title.setTextSize(18.0F);
					}
					if (spacingMode == 2)
					{
						holder.date.setTextSize(22.0F);
						holder.description.setTextSize(22.0F);
						holder.title.setTextSize(22.0F);
					}
				} else {
					holder.arrowLayout.setVisibility(View.VISIBLE);
					holder.cell.setOnClickListener(holder);
				}
				// Date and description are hidden first and shown only when non-null, so a reused
				// holder shows no stale text.
				holder.date.setVisibility(View.GONE);
				if  (item.date != null)
				{
					holder.date.setText(item.date);
					holder.date.setVisibility(View.VISIBLE);
				}
				holder.description.setVisibility(View.GONE);
				if (item.description != null)
				{
					holder.description.setText(item.description);
					holder.description.setVisibility(View.VISIBLE);
				}
				if (spacingMode > 0)
				{
					// The arrow is (totalWidth − 2·cardPadding) dp tall in px and that divided by
					// 1.75 wide, truncated: 100, 10 and density 2 give 160 by 91 px.
					int cardHeight = (int)((totalWidth - cardPadding * 2.0F) * theDisplayMetrics.density);
					int cardWidth = (int)((totalWidth - cardPadding * 2.0F) * theDisplayMetrics.density / 1.75F);
					LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(cardWidth, cardHeight);
					holder.arrow.setLayoutParams(imgLayoutParams);
				}
			} catch (Exception e) {
				AppLog.error("HotelInfoStartHealthActivity", "Exception!!!", e);
			}
		}
		
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
		{
			View view = null;
			// viewType 1 inflates the header layout, and every other value inflates the card
			// layout in items, matching the holder constructor's branch.
			if (viewType == 1) {
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_city_load_partner_header, viewGroup, false);
			} else {
				view = LayoutInflater.from(viewGroup.getContext()).inflate(items, viewGroup, false);
			}
			return new HealthViewHolder(view, viewType);
		}
	}
	
	@Override
	public final void onViewString(View view, String str)
	{
		// Null arguments and mytrace do nothing; site opens the health page with the current
		// language code appended; mysafety and myfootprint start their screens; covid opens an
		// article chosen by language; unknown keys are ignored.
		if ((view != null) && (str != null) && (!str.equals("mytrace")))
		{
			if (str.equals("site"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, CommonUtils.parseUri("https://www.health-partner.example/"+ AppPreferences.getInstance().getCurrentLanguage()));
				startActivity(intent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
			} else {
				if (str.equals("mysafety")) {
					startActivity(new Intent(this, HotelInfoSelfProtectionMainActivity.class));
				} else if (str.equals("myfootprint")) {
					startActivity(new Intent(this, MyFootprintActivity.class));
				} else if (str.equals("covid")) {
					String text = "https://www.mittellaendische.ch/covid-19-analysen-von-prof-dr-med-dr-h-c-paul-robert-vogt/covid-19-englische-version";
					// Every language except ru and de keeps the default address.
					if (AppPreferences.getInstance().getCurrentLanguage().equals("ru")) {
						text = "https://newtimes.ru/articles/detail/193555";
					}
					if (AppPreferences.getInstance().getCurrentLanguage().equals("de")) {
						text = "https://www.mittellaendische.ch/covid-19-analysen-von-prof-dr-med-dr-h-c-paul-robert-vogt/covid-19-update-von-prof-paul-r-vogt/";
					}
					Intent text1 = new Intent(Intent.ACTION_VIEW, CommonUtils.parseUri(text));
					startActivity(text1);
					overridePendingTransition(R.anim.move_in, R.anim.move_out);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		FrameLayout frameLayout = (FrameLayout)findViewById(R.id.serviceListContainer);
		// While the fragment's view is visible inside the container, Back goes to closeServicesList
		// instead of closing the screen.
		if ((this.actionBarHelper != null) && (this.actionBarHelper.getView() != null) && (this.actionBarHelper.getView().getVisibility() == View.VISIBLE) && (frameLayout != null))
		{
			closeServicesList();
		}
		else {
			// The back animation pair is applied after the default handling has finished the
			// screen.
			super.onBackPressed();
			overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.displayMetrics = getResources().getDisplayMetrics();
		setContentView(R.layout.activity_hotel_start_health);
		this.isScrollable = false;
		// The fragment is created only on a fresh start. It is added when the cache file is
		// non-empty or the network is available.
		if ((savedInstanceState == null)) {
			File cache = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
			// An empty cache file counts as missing, so without network no fragment is created.
			if ((cache.exists() && cache.length() != 0L) || DeviceUtils.isNetworkAvailable()) {
				this.actionBarHelper = new CommonServicesListFragment();
				this.actionBarHelper.activity = this;
				// The fragment is retained across configuration changes; on recreation the else
				// branch finds it by tag 777 and points its activity field at the new instance.
				this.actionBarHelper.setRetainInstance(true);
				this.actionBarHelper.cacheFile = cache;
				this.actionBarHelper.selectedSlug = "contacttracing";
				this.getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, this.actionBarHelper, "777").commit();
			} else {
				this.isSoundOn = false;
			}
		} else {
			try {
				// If no fragment has tag 777, the field write throws, and the empty catch leaves
				// actionBarHelper null, which onBackPressed checks.
				this.actionBarHelper = ((CommonServicesListFragment)getSupportFragmentManager().findFragmentByTag("777"));
				this.actionBarHelper.activity = this;
			} catch (Exception e) {
			}
		}
		chooseFilter(getResources().getString(R.string.protect_your_health));
		// List order is display order: header, site, mysafety, myfootprint, covid. mytrace goes
		// only into itemsByKey, so it gets no card.
		List<HotelInfoStartHealthActivity.HealthItem> items = new ArrayList();
		HotelInfoStartHealthActivity.HealthItem header = new HotelInfoStartHealthActivity.HealthItem();
		header.viewType = 1;
		this.itemsByKey.put("header", header);
		items.add(header);
		
		HotelInfoStartHealthActivity.HealthItem site = new HotelInfoStartHealthActivity.HealthItem();
		site.key = "site";
		site.title = getResources().getString(R.string.your_body);
		this.itemsByKey.put("site", site);
		items.add(site);
		
		HotelInfoStartHealthActivity.HealthItem mytrace = new HotelInfoStartHealthActivity.HealthItem();
		mytrace.key = "mytrace";
		mytrace.title = getResources().getString(R.string.my_trace);
		this.itemsByKey.put("mytrace", mytrace);
		
		HotelInfoStartHealthActivity.HealthItem mysafety = new HotelInfoStartHealthActivity.HealthItem();
		mysafety.key = "mysafety";
		mysafety.title = getResources().getString(R.string.my_safety);
		this.itemsByKey.put("mysafety", mysafety);
		items.add(mysafety);
		
		HotelInfoStartHealthActivity.HealthItem myfootprint = new HotelInfoStartHealthActivity.HealthItem();
		myfootprint.key = "myfootprint";
		myfootprint.title = getResources().getString(R.string.my_footprint);
		this.itemsByKey.put("myfootprint", myfootprint);
		items.add(myfootprint);
		
		HotelInfoStartHealthActivity.HealthItem covid = new HotelInfoStartHealthActivity.HealthItem();
		covid.key = "covid";
		covid.title = "COVID-19";
		this.itemsByKey.put("covid", covid);
		items.add(covid);
		
		// The inherited screenSizeClass becomes spacingMode, and bigSize and smallSize become
		// totalWidth and cardPadding in dp.
		RecyclerView.Adapter fox_rootAdapter = new HotelInfoStartHealthActivity.HealthAdapter(this, items, this.screenSizeClass, this.bigSize, this.smallSize);
		// A span count of 1 gives one card per row.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
		layoutManager.setSmoothScrollbarEnabled(false);
		RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(fox_rootAdapter);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stores this screen's identifier as the last page id in preferences.
		AppPreferences.getInstance().setLastPageId("class:.hotels.HotelInfoStartHealthActivity");
	}
	
	/**
	 * Holds every item built in onCreate, keyed by its tag string, including header and mytrace.
	 */
	Map<String, HotelInfoStartHealthActivity.HealthItem> itemsByKey = new HashMap();
}
