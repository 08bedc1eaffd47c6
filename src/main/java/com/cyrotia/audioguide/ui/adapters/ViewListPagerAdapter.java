/*
 * Pages through a fixed list of prebuilt views: each page is the list element at its position,
 * added to the pager at child index 0 when instantiated and removed when destroyed, with the view
 * itself serving as the page object.
 */
package com.cyrotia.audioguide.ui.adapters;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public final class ViewListPagerAdapter extends PagerAdapter {
    List<View> views = null;

    /**
     * The list is kept as given, not copied, so later changes to it change getCount.
     */
    public ViewListPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public final void destroyItem(View container, int position, Object view) {
        ((ViewPager) container).removeView((View) view);
    }

    @Override
    public final int getCount() {
        return this.views.size();
    }

    @Override
    public final Object instantiateItem(View collection, int position) {
        View view = views.get(position);
        ((ViewPager) collection).addView(view, 0);
        return view;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
