/*
 * Shows the detail screen for a point of interest, an advertisement or a hotel node, all chosen in
 * onCreate from the intent extras. The title and the HTML description come from the first source
 * found, in this order: the POI, then the advertisement, then the node. The beaconVisible flag
 * decides whether the show-on-map button appears. showOnMap passes either poiId2 or poiList to
 * FastMapActivity. onResume reloads the coupons for the advertisement's campaign, and onViewString
 * opens the coupon activation screen with the given string as couponId. onTouch animates the icon
 * strip while an arrow view is held down.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.ads.AdsEntry;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.ads.CouponManager;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.MediaPathHelper;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.DrawableProvider;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.OnShowMapListener;
import com.cyrotia.audioguide.ui.components.hotels.CouponView;
import com.cyrotia.audioguide.ui.components.LinkMovementHelper;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.ActionLog;

import crash.log.AppLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HotelInfoAdvertisementActivity extends AGActionBarActivity implements View.OnTouchListener, DrawableProvider, ViewStringCallbacks, OnShowMapListener {

    /**
     * Looked up from the "nodeId" extra. It is the content source only when there is neither a POI
     * nor an advertisement, but any non-null node is logged as opened.
     */
    private Node node;
    private FrameLayout webContainer;
    private TextView descriptionView;
    /**
     * Resolved from the "adId" extra through AdsManager. Its campaignId selects the coupons shown
     * in onResume.
     */
    private AdsEntry advertisement;
    /**
     * Taken from the "poiId" extra. When it is non-null, showOnMap sends it and ignores poiList.
     */
    private String poiId2;
    /**
     * Can end up null, because a Bundle returns null for a missing "poiList" key. For
     * advertisements it is replaced by the ad's target ids.
     */
    private ArrayList<String> poiList;
    public LinearLayout iconsPanel;
    /**
     * Created on ACTION_DOWN over an arrow, then cancelled and cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    ObjectAnimator scrollAnimator;
    /**
     * Stops a repeated ACTION_DOWN from starting a second animator before the gesture ends.
     */
    private boolean scrolling;
    CouponView couponsView;

    /**
     * Returns a background only when the activityBackground view exists and isAnimating is set,
     * otherwise null. It also makes that view fully opaque as a side effect. It tries the city
     * logo first, then a destination image, and finally a translucent gray.
     */
    @Override
    public final Drawable getDrawable2() {

        ImageView iv = findViewById(R.id.activityBackground);

        if (iv != null && isAnimating) {
            iv.setAlpha(1f);
            Drawable d2 = loadCityLogo();
            if (d2 != null)
                return d2;

            Drawable d;
            String imgName;
            // When the destination has a logo array, the saved destination image preference is not
            // consulted, even if the array is empty. An empty array leaves imgName null, so the
            // gray fallback is used.
            if (AppData.getInstance().getDestination() != null && AppData.getInstance().getDestination().getLogo() != null) {
                String[] logos = AppData.getInstance().getDestination().getLogo();
                if (logos != null && logos.length > 0) {
                    imgName = logos[0];
                } else {
                    imgName = null;
                }
            } else {
                imgName = AppPreferences.getInstance().getDestinationImage();
            }
            d = null;
            // The literal text "null" is treated the same as a missing name.
            if (imgName != null && !imgName.isEmpty() && !imgName.equals("null")) {
                // Every "mobile" in the name becomes "tablet", so "city_mobile.jpg" is looked up
                // as "city_tablet.jpg".
                String imgName2 = imgName.replace("mobile","tablet");
                d = AppData.getInstance().getBackgroundImageByName(imgName2, null, null, true, true, true, false);
            }
            d2 = d;
            if (d2 != null) {
                return d2;
            }
            // Alpha 0xBB is 187 of 255, about 73% opaque gray.
            return new ColorDrawable(0xBB606060);
        }

        return null;
    }

    /**
     * Passes the received string unchanged as the "couponId" parameter of the activation screen.
     */
    @Override
    public void onViewString(View v, String s) {
        Map<String, Object> activityParameters = new HashMap<>();
        activityParameters.put("couponId", s);
        openActivity(".hotels.HotelInfoCouponActivationActivity", activityParameters);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide animation when the screen is left with Back.
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotel_info_advertisement);
        isScrollable = false;

        String nodeName = "";
        String nodeDescription = "";

        webContainer = findViewById(R.id.web_container);
        // The description TextView is built in code and placed in webContainer. onDestroy removes
        // it again.
        descriptionView = new TextView(this);
        // The padding values are raw pixels, not dp.
        descriptionView.setPadding(20, 20, 20, 20);
        descriptionView.setTextColor(getResources().getColor(R.color.color_white_true));
        descriptionView.setLinkTextColor(getResources().getColor(R.color.color_blue_true));
        descriptionView.setTextIsSelectable(true);
        descriptionView.setFocusable(true);
        descriptionView.setLongClickable(true);

        webContainer.addView(descriptionView);
        AGPoi poi = null;

        iconsPanel = findViewById(R.id.iconsLLPanel);

        ImageView advertisementImage = findViewById(R.id.hotelInfoAdsImage);

        couponsView = findViewById(R.id.couponsView);



        final CardView buttonShowOnMap = findViewById(R.id.buttonShowOnMapCV);

        Bundle b = getIntent().getExtras();
        // Starts empty, but the extras lookup below may replace it with null.
        poiList = new ArrayList<>();

        if (b != null) {
            currentNodeId = b.getString("nodeId");
            String adId = b.getString("adId");
            poiList = b.getStringArrayList("poiList");
            poiId2 = b.getString("poiId");
            node = AppData.getInstance().getNodeById(currentNodeId);
            this.advertisement = AdsManager.getInstance().getAdById(adId);
            setPoiId(poiId2);

            poi = AppData.getInstance().getPoiById(poiId2);

        }
        // For "SPE" ads, each known speType maps to a category node image and a localized label.
        // An unknown speType leaves imageId at 0, so the card stays hidden.
        if (advertisement != null && advertisement.type != null && advertisement.type.equals("SPE") && advertisement.speType!=null) {
            try {
                View speCard = findViewById(R.id.card_view_spe_type);
                ImageView speImage = findViewById(R.id.speTypeImage);
                TextView textView = findViewById(R.id.title);
                int imageId = 0;
                switch (advertisement.speType) {
                    case "ACTION2FOR1":
                        imageId = AppData.getInstance().getNodeById("offers_action2=1").getImageId();
                        textView.setText(ResourceProvider.getStringForCurrentLocale(R.string.offers_category_two_for_one));
                        break;
                    case "ACTION3FOR2":
                        imageId = AppData.getInstance().getNodeById("offers_action3=2").getImageId();
                        textView.setText(ResourceProvider.getStringForCurrentLocale(R.string.offers_category_three_for_two));
                        break;
                    case "DISCOUNT":
                        imageId = AppData.getInstance().getNodeById("offers_discount").getImageId();
                        textView.setText(ResourceProvider.getStringForCurrentLocale(R.string.offers_category_discount));
                        break;
                    case "GIFT":
                        imageId = AppData.getInstance().getNodeById("offers_present").getImageId();
                        textView.setText(ResourceProvider.getStringForCurrentLocale(R.string.offers_category_gifts));
                        break;
                    case "HAPPYHOUR":
                        imageId = AppData.getInstance().getNodeById("offers_happy_hour").getImageId();
                        textView.setText(ResourceProvider.getStringForCurrentLocale(R.string.offers_category_happy_hour));
                        break;
                    case "NEW_OFFER":
                        imageId = AppData.getInstance().getNodeById("offers_new_offer").getImageId();
                        textView.setText(ResourceProvider.getStringForCurrentLocale(R.string.offers_category_new));
                        break;
                }

                if (imageId != 0) {
                    speImage.setImageResource(imageId);
                    // The image takes half the screen width and the title at most a quarter; on a
                    // 1080 px wide screen that is 540 px and 270 px.
                    speImage.getLayoutParams().width = displayMetrics.widthPixels / 2;
                    textView.setMaxWidth(displayMetrics.widthPixels / 4);
                    speCard.setVisibility(View.VISIBLE);

                    ViewGroup.LayoutParams params0 = speCard.getLayoutParams();
                    if (params0 instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) params0).leftMargin = 0;
                        ((ViewGroup.MarginLayoutParams) params0).topMargin = gutterPx;
                        ((ViewGroup.MarginLayoutParams) params0).rightMargin = 0;
                        ((ViewGroup.MarginLayoutParams) params0).bottomMargin = 0;
                    }


                    // The multiplied margins are truncated to int; a gutter of 10 px gives 15 px.
                    ViewGroup.LayoutParams params = textView.getLayoutParams();
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) params).leftMargin = 0;
                        ((ViewGroup.MarginLayoutParams) params).topMargin = (int) (1.5 * gutterPx);
                        ((ViewGroup.MarginLayoutParams) params).rightMargin = (int) (1.5 * gutterPx);
                        ((ViewGroup.MarginLayoutParams) params).bottomMargin = 0;
                    }

                }
            } catch (Exception e) {
                // Any exception during the card setup is logged, and onCreate continues without
                // the card.
                AppLog.error(HotelInfoAdvertisementActivity.class.getSimpleName(), "Exception!!!", e);
            }
        }

        // A POI always shows the map button and hides the icons panel. Its banner comes from the
        // advertisement when one was also given.
        if (poi != null) {
            nodeName = poi.poi.getTitle();
            nodeDescription = poi.poi.getBody();
            if (advertisement != null) {
                advertisementImage.setImageDrawable(advertisement.getBannerImage());
                advertisementImage.setVisibility(View.VISIBLE);
            } else {
                advertisementImage.setVisibility(View.GONE);
            }
            beaconVisible = true;
            setupToolbar();
            iconsPanel.setVisibility(View.GONE);

        } else
        if (advertisement != null || node != null) {

            if (advertisement != null) {
                nodeName = advertisement.landingTitle;
                // An empty landing title falls back to the advertisement's plain title.
                if (nodeName.isEmpty()) {
                    nodeName = advertisement.title;
                }
                nodeDescription = advertisement.landingDescription;
                // Uses the full image path when it is non-empty, and imagePath otherwise.
                advertisementImage.setImageDrawable(AppData.getInstance().getImageByName(MediaPathHelper.getFullImagePath((advertisement.getImageFullPath() == null || advertisement.getImageFullPath().isEmpty()) ? advertisement.imagePath : advertisement.getImageFullPath()), advertisementImage));

                // The ad's target ids replace any poiList from the extras, so showOnMap uses them.
                poiList = advertisement.getTargetIds();

            } else {

                nodeName = node.getName();
                nodeDescription = node.getDescription();

                // A LOCATION node, or any non-null poiList (even an empty one), shows the map
                // button.
                if (node.getType().equals(IHotelNode.NODE_TYPE.LOCATION.name()) || poiList != null) {
                    beaconVisible = true;
                }

                if (AppData.getInstance().checkNodeImage(node))
                    advertisementImage.setImageDrawable(AppData.getInstance().getImageByName(node.getImages().get(0)[2], advertisementImage));

            }
            advertisementImage.setVisibility(View.VISIBLE);


            // A non-empty list shows the map button and hides the icons panel.
            if (poiList != null && !poiList.isEmpty()) {
                beaconVisible = true;
                iconsPanel.setVisibility(View.GONE);
            }
        }

        // Records an Open action for the node, timestamped with the current time in milliseconds.
        if (node != null) {
            ActionLog l = new ActionLog();
            l.setDate(new Date().getTime());
            l.setObjecttype(ActionLog.ObjectType.Node);
            l.setObjectAction(ActionLog.ObjectAction.Open);
            l.setObjectId(node.getId());
            UserCacheDb.getInstance(this).saveActionLog(l);
        }


        // Text is 20 sp only when the screen is over 500 dp in both dimensions; a 1080x1920 px
        // screen at density 3 is 360x640 dp, so it gets 16 sp.
        if (nodeDescription != null && !nodeDescription.isEmpty()) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float density = metrics.density;
            float dpWidth = metrics.widthPixels / density;
            float dpHeight = metrics.heightPixels / density;
            if (dpWidth > 500 && dpHeight > 500) {
                descriptionView.setTextSize(20);
            } else {
                descriptionView.setTextSize(16);
            }
            String html = "<html><body style=\'margin:0;padding:0\'  bgcolor=#F1F1F1>" + nodeDescription + "</body></html>";
            Spanned spannedHtml;
            // Android N and later require the mode flag; older versions use the one-argument
            // overload.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                spannedHtml = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
            } else {
                spannedHtml = Html.fromHtml(html);
            }
            descriptionView.setLinksClickable(true);
            // Link taps in the description are handled by the movement method from
            // LinkMovementHelper.
            descriptionView.setMovementMethod(LinkMovementHelper.createMovementMethod(this));
            descriptionView.setText(spannedHtml);
        }

        // nodeName stays an empty string when no source was found.
        chooseFilter(nodeName);

        setupToolbar();

        buttonShowOnMap.setVisibility(beaconVisible ? View.VISIBLE : View.GONE);

        LinearLayout main = findViewById(R.id.main_LL);
        ViewGroup.LayoutParams params = main.getLayoutParams();
        // The top margin is dropped when the map button is shown above the content.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = gutterPx;
            ((ViewGroup.MarginLayoutParams) params).topMargin = beaconVisible ? 0 : gutterPx;
            ((ViewGroup.MarginLayoutParams) params).rightMargin = gutterPx;
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = gutterPx;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webContainer != null && descriptionView != null) {
            // Detaches the description view that onCreate added to the container.
            webContainer.removeAllViews();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the coupon list is rebuilt each time the screen comes back into
        // view.
        if (this.advertisement !=null && couponsView != null) {
            couponsView.setCoupons(CouponManager.getInstance().getAvailableActionsForAd(this.advertisement.campaignId));
        }

    }

    /**
     * Consumes every event. ACTION_DOWN on a view tagged "ipla" or "ipra" starts a 3-second scroll
     * toward a target beyond the content, and lifting or cancelling stops it where it is. Untagged
     * views still set scrolling until release.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        HorizontalScrollView hsv = findViewById(R.id.iconsHorScrollView);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // arrows tagged "ipla"/"ipra" scroll the icon strip while held
                if (!scrolling)
                    if (v.getTag() != null && v.getTag().equals("ipla")) {
                        scrollAnimator = ObjectAnimator.ofInt(hsv, "scrollX", -3000);
                        scrollAnimator.setDuration(3000);
                        scrollAnimator.start();
                    } else if (v.getTag() != null && v.getTag().equals("ipra")) {
                        try {
                            // Aims 3000 px past the width of the first child. If reading that
                            // child fails, it aims at 3000 px instead.
                            scrollAnimator = ObjectAnimator.ofInt(hsv, "scrollX", hsv.getChildAt(0).getWidth() + 3000);
                        } catch (Exception e) {
                            scrollAnimator = ObjectAnimator.ofInt(hsv, "scrollX", 3000);
                        }
                        scrollAnimator.setDuration(3000);
                        scrollAnimator.start();
                    }
                scrolling = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollAnimator != null) {
                    scrollAnimator.cancel();
                    scrollAnimator = null;
                }
                v.invalidate();
                scrolling = false;
                break;
        }
        return true;
    }

    /**
     * Plays the fade animation on the tapped view, then opens the map.
     */
    public void showOnMapOrAnimation(View view) {
        view.startAnimation(fadeAnimation);
        showOnMap(view);
    }

    /**
     * Always asks the map to zoom to the POI, with route id 0. A single POI id wins over a list,
     * and a list also sets "no_filter". When both are null, only the flags are sent.
     */
    @Override
    public void showOnMap(View view) {
        prepareAnimation();
        Intent intent = new Intent(this, FastMapActivity.class);
        Bundle b = new Bundle();

        if (isSearchItem) {
            b.putBoolean("search_item", isSearchItem);
        }
        b.putBoolean("zoomToPoi",true);

        b.putInt("key_route_id", 0);
        if (poiId2!=null) {
            b.putString("poiId", poiId2);
        } else
        if (poiList != null) {
            b.putStringArrayList("poiList", poiList);
            b.putBoolean("no_filter", true);
        }

        intent.putExtras(b);
        startActivity(intent);
    }

}
