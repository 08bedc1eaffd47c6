/*
 * Shows ad actions as coupons in a single-column RecyclerView, kept hidden until setCoupons
 * receives a non-empty list. Each AdsAction is wrapped in an ActionWrapper and handed to a
 * PoiListAdapter that shares this view's actions list.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.json.ActionWrapper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.adapters.hotels.PoiListAdapter;
import com.cyrotia.model.ads.AdsAction;

import java.util.ArrayList;
import java.util.List;

public class CouponView extends LinearLayout {

	private RecyclerView gridView;
	private TextView title;
	private GridLayoutManager layoutManager;
	List<ActionWrapper> actions = new ArrayList<>();
	private PoiListAdapter adapter;
	private LinearLayout layout;
	
	public CouponView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_coupon_view, this);

		if (isInEditMode())
			return;
		
		layout = (LinearLayout) findViewById(R.id.couponLayout);
		title = (TextView) findViewById(R.id.couponTitle);
		gridView = (RecyclerView) findViewById(R.id.couponGridView);
		this.layoutManager = new GridLayoutManager(getContext(), 1);
		// The context is cast to Activity, so the view must be inflated from an activity.
		this.adapter = new PoiListAdapter((Activity)this.getContext(), actions);
		gridView.setAdapter(adapter);
		gridView.setLayoutManager(layoutManager);

	}
	
	public void setCoupons(List<AdsAction> coupons) {
		
		// A null or empty list changes nothing, so earlier coupons and the current visibility stay
		// as they were.
		if(coupons == null || coupons.isEmpty()){
			return;
		}

		this.actions.clear();

		for (AdsAction eAction : coupons) {
			actions.add(new ActionWrapper(eAction));
		}

		// A fresh adapter and layout manager are attached on each call instead of notifying the
		// old adapter of the changed list.
		this.gridView = (RecyclerView) findViewById(R.id.couponGridView);
		this.layoutManager = new GridLayoutManager(getContext(), 1);
		this.adapter = new PoiListAdapter((Activity)this.getContext(), actions);
		this.gridView.setAdapter(adapter);
		this.gridView.setLayoutManager(layoutManager);
		this.layout.setVisibility(View.VISIBLE);

	}

}
