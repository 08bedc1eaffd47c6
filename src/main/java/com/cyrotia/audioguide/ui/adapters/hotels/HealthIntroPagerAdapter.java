/*
 * Builds one ViewPager page per ScreenItem for a health intro. Each page inflates a fixed layout,
 * sets the item's title, renders its HTML text into a TextView placed in the web container, and
 * loads the item's image through AppData. When the text is blank, the image fills the page in the
 * background and the scroll view is hidden. Otherwise the image sits inline, with its height
 * scaled to contentWidth by the image's aspect ratio. Pages are added to the container when
 * instantiated and removed in destroyItem, and isViewFromObject matches a page by the returned
 * view itself.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Context;
import android.content.res.Resources;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.adapters.BasePagerAdapter;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;

import java.util.List;

public final class HealthIntroPagerAdapter extends BasePagerAdapter {
    Context context;
    List<ScreenItem> screens;
    /**
     * Width that inline images are scaled to; their height is derived from it and the image's
     * aspect ratio.
     */
    float contentWidth;
    int screenWidth;
    int margin;
	boolean networkAvailable;

    public HealthIntroPagerAdapter(Context ctx, List<ScreenItem> screens,
                                   int screenWidth, float contentWidth, int margin) {
        context = ctx;
        this.screens = screens;
        this.screenWidth = screenWidth;
        this.contentWidth = contentWidth;
        this.margin = margin;
		// Sampled once here, so later changes in connectivity are not reflected in this field.
		this.networkAvailable = DeviceUtils.isNetworkAvailable();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so the key and the view are compared
        // directly.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final int layoutResId = R.layout.layout_intro_health_screen;
        // Inflated without a parent, so the page is attached to the pager container only at the
        // end of instantiateItem.
        final View view = layoutInflater.inflate(layoutResId, null);
		final ScrollView scroll = view.findViewById(R.id.scroll);

        final LinearLayout linearLayout = view.findViewById(R.id.intro_LL);
        final ImageView img = view.findViewById(R.id.intro_img);
		final TouchImageView2 bgImg = view.findViewById(R.id.intro_img_in_background);
		TextView title = view.findViewById(R.id.intro_title);
        title.setText(screens.get(position).title);

        FrameLayout webContainer = view.findViewById(R.id.web_container);
        final TextView description = new TextView(this.context);
        webContainer.addView(description);

        Resources res = this.context.getResources();
        final int cL = res.getColor(R.color.color_blue_popup_menu);
        description.setTextColor(cL);

        final String html = screens.get(position).text;
        final RelativeLayout.LayoutParams layoutParams;
        // The thresholds apply in turn, so the last one reached wins: screenWidth 600 sets 14,
        // then 16, then 22, and ends at 22.
        description.setTextSize(14);
        if (screenWidth >= 340)
            description.setTextSize(16);
        if (screenWidth >= 500)
            description.setTextSize(22);
        if (screenWidth >= 800)
            description.setTextSize(26);

        String htmlText = "<html><body>" + html + "</body></html>";
        Spanned html_text;
        // The flags overload of Html.fromHtml exists only from API 24; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            html_text = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
        else
            html_text = Html.fromHtml(htmlText);
        description.setText(html_text);

        // Image handling runs only on API 16 and up; below that no image is loaded and the views
        // keep their layout visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Both images are hidden first so that exactly one of them is made visible by the
			// blank-text check below.
			bgImg.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
            // Without text the image fills the page in the background
            if (html == null || html.trim().isEmpty()) {
                bgImg.setVisibility(View.VISIBLE);
				scroll.setVisibility(View.GONE);
			} else {
				img.setVisibility(View.VISIBLE);
				scroll.setVisibility(View.VISIBLE);
            }
            if(html == null || html.trim().isEmpty()) {
                // The drawable goes to the background image only when there is no text; a null
                // result leaves the view empty.
                Drawable drawable = AppData.getInstance().getImageByUrlAsIsNotBackground(screens.get(position).image, bgImg);
                if (drawable != null) {
                    bgImg.setImageDrawable(drawable);
                }
            } else {
                Drawable drawable = AppData.getInstance().getImageByUrlAsIsNotBackground(screens.get(position).image, img);
                if (drawable != null) {
                    img.setImageDrawable(drawable);
                    // Aspect factor is height over width: an 800×400 (h×w) image gives 2.0, so
                    // with contentWidth 300 the image is 600 px tall.
                    float factor = (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth();
                    float height = factor * contentWidth;

                    // The params type has to match the image's parent in the inflated layout,
                    // which is a LinearLayout.
                    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, (int) height);
                    img.setLayoutParams(parms);
                }
            }

        }

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With margin 10 this gives 40 px on each side, 20 px on top and none at the bottom.
        layoutParams.setMargins(this.margin*4, this.margin*2, this.margin*4, 0);
        if(screens.size() == 1) {
            layoutParams.setMargins(this.margin*4, this.margin*2, this.margin*4, 0);
        }
        linearLayout.setLayoutParams(layoutParams);

        // Title thresholds are strict, unlike the description's: at screenWidth 500 the title
        // stays 22 while the description also becomes 22.
        title.setTextSize(22);
        if(screenWidth > 500) title.setTextSize(32);
        if(screenWidth > 800) title.setTextSize(36);
        title.setPadding(0, 0, 0, this.margin);

        // PagerAdapter requires instantiateItem to add the page to the container itself.
        container.addView(view);

        return view;
    }

    @Override
    public int getCount() {
        // An empty list yields a pager with no pages.
        return screens.size();
    }

    /**
     * Undoes the addView from instantiateItem, using the item key, which is the page view.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
