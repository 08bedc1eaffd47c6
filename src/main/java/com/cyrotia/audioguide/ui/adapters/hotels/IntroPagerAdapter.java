/*
 * Builds ViewPager intro pages from ScreenItems. When an item's HTML contains an href ending in
 * "mp4", a 16:9 placeholder image is shown above the text, and a tap on the web container loads
 * that URL into a WebView, once, provided the network is up at tap time. The page image is set as
 * the image view's background. It is fetched in one of two ways, chosen at construction from a
 * per-destination setting in AppPreferences: by name, with "tablet" replaced by "mobile" on small
 * devices, or by URL. The video container, WebView and loaded flag are adapter fields shared by
 * all pages.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.adapters.BasePagerAdapter;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IntroPagerAdapter extends BasePagerAdapter {

    Context context;
    List<ScreenItem> screens;
    /**
     * Shared by all pages: each page with a video resets videoLoaded and replaces videoContainer,
     * and every page's tap handler reads these fields rather than per-page copies.
     */
    RelativeLayout videoContainer;
    WebView videoWebView;
    boolean videoLoaded;
    float contentWidth;
    int screenWidth;
    int margin;
    boolean networkAvailable;
    /**
     * True only when a destination id is set and the "citiesViewMode" map holds "100" for it.
     */
    private boolean useMobileImages;

    public IntroPagerAdapter(Context ctx, List<ScreenItem> screens,
                             int screenWidth, float contentWidth, int margin) {
        context = ctx;
        this.screens = screens;
        this.screenWidth = screenWidth;
        this.contentWidth = contentWidth;
        this.margin = margin;
        this.networkAvailable = DeviceUtils.isNetworkAvailable();
        this.useMobileImages = false;
        String destId = AppPreferences.getInstance().getDestinationId();
        // An empty destination id skips the map lookup, so useMobileImages stays false.
        if(!destId.isEmpty()) {
            Map<String, String> map = AppPreferences.getInstance().getMap("citiesViewMode");
            if(map.get(destId) != null &&
                    map.get(destId).equals("100"))
                this.useMobileImages = true;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutResId = R.layout.layout_intro_screen;
        View view = layoutInflater.inflate(layoutResId, null);

        LinearLayout linearLayout = view.findViewById(R.id.intro_LL);
        ImageView img = view.findViewById(R.id.intro_img);
        TextView title = (TextView) view.findViewById(R.id.intro_title);
        title.setText(screens.get(position).title);

        LinearLayout webContainer = view.findViewById(R.id.web_container);
        final TextView description = new TextView(this.context);
        Resources res = this.context.getResources();
        final int cL = res.getColor(R.color.color_blue_popup_menu);
        description.setTextColor(cL);

        String html = screens.get(position).text;
        description.setTextSize(14);
        if (screenWidth >= 340)
            description.setTextSize(16);
        if (screenWidth >= 500)
            description.setTextSize(22);
        if (screenWidth >= 800)
            description.setTextSize(26);
        // A link to an mp4 file in the text is shown as a tap-to-play video
        String videoUrl = null;
        // The non-greedy group takes everything from href=" up to the first mp4", and DOTALL lets
        // it span line breaks; href="clips/intro.mp4" gives "clips/intro." and the suffix is added
        // back.
        Pattern p = Pattern.compile("href=\"(.*?)mp4\"", Pattern.DOTALL);
        Matcher m = p.matcher(html);
        if (m.find())
            videoUrl = m.group(1) + "mp4";

        if (videoUrl != null) {
            videoLoaded = false;
            final int width = (int) contentWidth ;
            // Division happens before multiplication on ints: contentWidth 1000 gives 1000/16 =
            // 62, then 62*9 = 558.
            final int height = (int) contentWidth / 16 * 9;
            videoContainer = new RelativeLayout(context);
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(width, height);
            // The bottom margin of four times margin separates the video box from the text below
            // it.
            containerParams.setMargins(0, 0, 0, this.margin * 4);
            videoContainer.setLayoutParams(containerParams);

            Resources r = this.context.getResources();
            float density = r.getDisplayMetrics().density;

            ImageView imgWebView = new ImageView(this.context);
            // The placeholder image fills the 16:9 box until the user taps.
            imgWebView.setImageResource(R.drawable.help_intro_2);
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(width,
                    height);
            imgWebView.setLayoutParams(rlParams);
            videoContainer.addView(imgWebView);

            webContainer.addView(videoContainer);
            final String data = videoUrl;

            // The listener is set on the whole web container, which also holds the description, so
            // a tap on the text starts the video too.
            webContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The videoLoaded guard stops repeated taps from stacking WebViews; the
                    // network is checked at tap time, not with the constructor's field.
                    if (!videoLoaded) {
                        boolean networkAvailable = DeviceUtils.isNetworkAvailable();
                        if (networkAvailable) {
                            videoWebView = new WebView(context);
                            videoWebView.setBackgroundColor(Color.BLACK);
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
                            videoWebView.setLayoutParams(params);
                            // The WebView is added after the placeholder in the RelativeLayout, so
                            // it is drawn on top of it.
                            videoContainer.addView(videoWebView);
                            videoWebView.loadUrl(data);
                            videoLoaded = true;
                        } else {
                            AGActionBarActivity.showToast(context.getResources().getString(R.string.network_unavailable));
                        }
                    }
                }
            });
        }

        // The description is added after any video container, so the text appears below the video.
        webContainer.addView(description);
        html = "<html><body>" + html + "</body></html>";

        Spanned html_text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            html_text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        else
            html_text = Html.fromHtml(html);
        description.setText(html_text);

        // View.setBackground is only available from API 16, so images are skipped on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String imageUrl = screens.get(position).image;
            if (imageUrl != null && !imageUrl.isEmpty()) {
                Drawable imgb = null;
                if (this.useMobileImages) {
                    String mobileUrl = imageUrl;
                    if (AppData.getInstance().isSmallDevice()) {
                        // replaceAll treats "tablet" as a regex and replaces every occurrence in
                        // the URL.
                        mobileUrl = imageUrl.replaceAll("tablet", "mobile");
                    }
                    imgb = AppData.getInstance().getImageByName(mobileUrl);
                } else {
                    imgb = AppData.getInstance().getBackgroundImageByUrlAsIs(imageUrl, img);
                }

                if (imgb != null) {
                    img.setBackground(imgb);
                    // For a 600 px high, 1200 px wide image the factor is 0.5, so a contentWidth
                    // of 800 gives a 400 px tall image.
                    float factor = (float) imgb.getIntrinsicHeight() / (float) imgb.getIntrinsicWidth();
                    float height = factor * contentWidth;
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) height);
                    // Pins the image to the bottom of its RelativeLayout parent, under the text.
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    img.setLayoutParams(lp);
                }
            }
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (videoUrl != null) {
            layoutParams.setMargins(0, this.margin, 0, 0);
            // This is the title's own params object, so setting the 4×margin side margins changes
            // the title as well, and the description reuses the same object.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title.getLayoutParams();
            lp.setMargins(this.margin * 4, 0, this.margin * 4, 0);
            description.setLayoutParams(lp);
        } else {
            // Without a video, the side margins go on the whole content block instead of on the
            // title and description.
            layoutParams.setMargins(this.margin * 4, this.margin, this.margin * 4, 0);
            if (screens.size() == 1) {
                layoutParams.setMargins(this.margin * 4, this.margin, this.margin * 4, 0);
            }
        }
        linearLayout.setLayoutParams(layoutParams);

        title.setTextSize(22);
        if (screenWidth > 500)
            title.setTextSize(32);
        if (screenWidth > 800)
            title.setTextSize(36);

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
