/*
 * Binds a list of hotel or city service nodes into RecyclerView cards, each of which shows one of
 * four things: the shared WebView header, a "more info" link, a no-network notice, or a tile with
 * a picture, a title and badges. getItemViewType picks a code from 96 to 99, and
 * onCreateViewHolder passes it to ServiceViewHolder, which sizes the card from it.
 * onBindViewHolder, however, chooses what the card shows from the node's type string. Binding
 * changes adapter state: headerShown and offset are updated when header and no-network items are
 * bound, and they then set the top margin of later tiles, so margins depend on the order of
 * binding. Clicks go from the holder to the hosting context's ViewStringCallbacks, carrying the
 * node id.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.ObjectEstimation;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.audioguide.ui.components.ComponentUtils;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.utils.CommonUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import crash.log.AppLog;

/**
 * A raw Adapter: onCreateViewHolder creates every holder as a ServiceViewHolder, which is why
 * onBindViewHolder can cast without a check.
 */
public final class HotelServicesAdapter extends RecyclerView.Adapter {
    /**
     * maxLines is passed on to ComponentUtils.showImageInfo, and the two colours are applied to
     * each tile's title.
     */
    final int maxLines, backgroundColor, textColor;
    /**
     * Zero means the default layout, which onCreateViewHolder resolves on its first call and then
     * keeps here.
     */
    private int layoutRes;
    /**
     * Outside cityMode, true routes tile pictures through AppData.getImageByName instead of Glide.
     */
    boolean cityViewMode;
    final Activity activity;
    final AGActionBarActivity.ScreenLayoutState dimens;
    /**
     * Drawables keyed by node id, consulted before any load; it may be null, which also disables
     * the main-image-only path.
     */
    final Map<String, Drawable> imageCache;
    /**
     * A single WebView instance, moved into whichever holder binds the "header" node.
     */
    final WebView webView;
    /**
     * When this card is visible, it counts as content above the list, so first-row tiles get no
     * top margin.
     */
    final CardView infoCard;
    final String moreInfoText;
    /**
     * hasFooter moves the WebView view type from the first position to the last.
     */
    final boolean hasFooter, networkUnavailable;
    final boolean cityMode;
    /**
     * In cityMode, true routes tile pictures through AppData.getImageByName instead of Glide.
     */
    boolean hotelsLoadFull;
    private final List<HotelInfoServicesActivity.NodeItem> items;
    /**
     * offset counts the header (without footer) and no-network binds, and it widens the range of
     * positions given a top margin. It is incremented on every such bind, including rebinds.
     */
    int offset;
    /**
     * Once true, no later tile or no-network card receives the extra top margin.
     */
    boolean headerShown;

    public HotelServicesAdapter(Activity activity, List<HotelInfoServicesActivity.NodeItem> items, WebView webView, Map<String, Drawable> imageCache, AGActionBarActivity.ScreenLayoutState dimens, int layoutRes, int maxLines, boolean hasFooter, String moreInfoText, int backgroundColor, int textColor, CardView infoCard, boolean networkUnavailable, boolean cityMode) {
        this.activity = activity;
        this.items = items;
        this.webView = webView;
        this.imageCache = imageCache;
        this.dimens = dimens;
        this.layoutRes = layoutRes;
        this.maxLines = maxLines;
        this.hasFooter = hasFooter;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.infoCard = infoCard;
        this.networkUnavailable = networkUnavailable;
        this.moreInfoText = moreInfoText;
        this.cityMode = cityMode;

        // Becomes true only when the preferences map "hotelsLoad" holds the exact string "100" for
        // the current hotel id; a missing id, a missing entry or any other value leaves it false.
        hotelsLoadFull = false;
        String lastHotelIdStr = AppPreferences.getInstance().getHotelId();
        if (lastHotelIdStr != null) {
            Map<String, String> hotelsLoadMap = AppPreferences.getInstance().getMap("hotelsLoad");
            if (hotelsLoadMap.get(lastHotelIdStr) != null &&
                    hotelsLoadMap.get(lastHotelIdStr).equals("100"))
                hotelsLoadFull = true;
        }
        // Same test as above, on the "citiesViewMode" map keyed by destination id.
        cityViewMode = false;
        String destinationIdStr = AppPreferences.getInstance().getDestinationId();
        Map<String, String> citiesLoadMap = AppPreferences.getInstance().getMap("citiesViewMode");
        if (citiesLoadMap.get(destinationIdStr) != null && citiesLoadMap.get(destinationIdStr).equals("100"))
            cityViewMode = true;
    }

    @Override
    public int getItemCount() {
        // The header, no-network and more-info entries are ordinary list items, so they are
        // included in this count.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The WebView slot gets 98: position 0 without a footer, or the last position with one.
        // For example, with 5 items and hasFooter true, position 4 returns 98. This check runs
        // first, so it wins over the more-info test at the same position.
        if (position == 0 && webView != null && !hasFooter)
            return 98;
        if (position == items.size() - 1 && webView != null && hasFooter)
            return 98;

        // Returns 96 only for the last item, only when its type is "hotelNewsMoreInfoLink" and
        // moreInfoText is non-empty.
        if (position == items.size() - 1 && moreInfoText != null && !moreInfoText.isEmpty() &&
                items.get(items.size() - 1).node.getType() != null &&
                items.get(items.size() - 1).node.getType().equals("hotelNewsMoreInfoLink")) {
            return 96;
        }

        // No-network nodes get 97 at any position; every other item falls through to the regular
        // tile type 99.
        if ("noNetworkItem".equals(items.get(position).node.getType()))
            return 97;

        return 99;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int p) {
        // p indexes the same list used by getItemViewType, so the holder's sizing and the node's
        // content come from the same item.
        ServiceViewHolder holder = (ServiceViewHolder) h;
        HotelInfoServicesActivity.NodeItem nodeItem = items.get(p);
        holder.node = nodeItem.node;
        // A recycled holder may still have a pending Glide request or an earlier picture; clearing
        // both keeps a late load or a stale image from showing on the new node.
        Glide.with(activity).clear(holder.pictureView);
        holder.pictureView.setImageResource(0);
        holder.pictureView.setImageDrawable(null);
        holder.pictureView.setImageURI(null);

        // lp is the card's live LayoutParams object, so changing its fields takes effect at the
        // next layout pass; each branch below overwrites the default margins set here.
        ViewGroup.LayoutParams lp = holder.cardView.getLayoutParams();
        // set default margin
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
            margin.leftMargin = AGActionBarActivity.margin / 2;
            margin.topMargin = 0;
            margin.rightMargin = AGActionBarActivity.margin / 2;
            margin.bottomMargin = AGActionBarActivity.margin;
        }

        // web view
        if (holder.node.getType() != null && holder.node.getType().equals("header")) {
            holder.mainContentFrame.setVisibility(View.GONE);
            holder.noNetworkLayout.setVisibility(View.GONE);
            holder.moreInfoView.setVisibility(View.GONE);

            if (webView != null) {
                holder.webContainer.setVisibility(View.VISIBLE);
                // A WebView can have only one parent, so it is detached from any other parent
                // before it is added here.
                if (webView.getParent() != holder.webContainer) {
                    if (webView.getParent() instanceof ViewGroup)
                        ((ViewGroup) webView.getParent()).removeView(webView);
                    holder.webContainer.addView(webView);
                }
            } else
                holder.webContainer.setVisibility(View.GONE);

            // Without a footer, the header sits at the top, so it gets the top margin itself and
            // sets headerShown so that the tiles after it start flush.
            if (!hasFooter) {
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
                    margin.leftMargin = AGActionBarActivity.margin / 2;
                    margin.topMargin = AGActionBarActivity.margin;
                    margin.rightMargin = AGActionBarActivity.margin / 2;
                    margin.bottomMargin = AGActionBarActivity.margin;
                    headerShown = true;
                }
                offset++;
            }

            return;
        } else if (holder.node.getType() != null && holder.node.getType().equals("hotelNewsMoreInfoLink") &&
                moreInfoText != null && !moreInfoText.isEmpty()) {
            holder.mainContentFrame.setVisibility(View.GONE);
            holder.noNetworkLayout.setVisibility(View.GONE);
            holder.webContainer.setVisibility(View.GONE);
            holder.moreInfoView.setVisibility(View.VISIBLE);

            // With moreInfoText "More", the card reads "More...".
            String moreInfoString = moreInfoText + "...";
            holder.moreInfoView.setText(moreInfoString);

            return;
        } else if (holder.node.getType() != null && holder.node.getType().equals("noNetworkItem")) {
            holder.noNetworkLayout.setVisibility(View.VISIBLE);
            holder.mainContentFrame.setVisibility(View.GONE);
            holder.webContainer.setVisibility(View.GONE);
            holder.moreInfoView.setVisibility(View.GONE);

            // set Margin
            if (!headerShown &&
                    (infoCard == null || infoCard.getVisibility() != View.VISIBLE)) {
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
                    margin.leftMargin = AGActionBarActivity.margin / 2;
                    margin.topMargin = AGActionBarActivity.margin;
                    margin.rightMargin = AGActionBarActivity.margin / 2;
                    margin.bottomMargin = AGActionBarActivity.margin;
                }
            }

            // Defaults to the no_internet text; the networkUnavailable flag swaps in the
            // network_unavailable text instead.
            String internetTxt = activity.getResources().getString(R.string.no_internet);
            holder.noNetworkView.setText(internetTxt);
            if (networkUnavailable) {
                String networkUnavailable = activity.getResources().getString(R.string.network_unavailable);
                holder.noNetworkView.setText(networkUnavailable);
            }

            // Marks content as shown, so the tiles below this notice get no top margin.
            headerShown = true;
            offset++;

            return;
        } else {
            // Regular tile: only the main content frame stays visible.
            holder.mainContentFrame.setVisibility(View.VISIBLE);
            holder.noNetworkLayout.setVisibility(View.GONE);
            holder.webContainer.setVisibility(View.GONE);
            holder.moreInfoView.setVisibility(View.GONE);
        }

        // correction margin
        if (p < dimens.count + offset && !headerShown &&
                (infoCard == null || infoCard.getVisibility() != View.VISIBLE)) {
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
                margin.leftMargin = AGActionBarActivity.margin / 2;
                margin.topMargin = AGActionBarActivity.margin;
                margin.rightMargin = AGActionBarActivity.margin / 2;
                margin.bottomMargin = AGActionBarActivity.margin;
            }
        } else {
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
                margin.leftMargin = AGActionBarActivity.margin / 2;
                margin.topMargin = 0;
                margin.rightMargin = AGActionBarActivity.margin / 2;
                margin.bottomMargin = AGActionBarActivity.margin;
            }
        }

        // A locked item is made unclickable here. Any listener left from an earlier bind stays
        // attached, so onClick checks this flag again.
        holder.disabled = nodeItem.locked;
        // The shadow views are looked up on every bind and may be missing from the layout, hence
        // the null checks.
        LinearLayout shadowLayout = (LinearLayout) holder.itemView.findViewById(R.id.shadow_LL);
        ImageView shadowImageView = (ImageView) holder.itemView.findViewById(R.id.shadow_IV);
        if (holder.disabled) {
            holder.cardView.setClickable(false);
            holder.cardView.setFocusable(false);
        } else {
            holder.cardView.setForeground(activity.getResources().getDrawable(R.drawable.ripple_effect_4));
            holder.cardView.setClickable(true);
            holder.cardView.setFocusable(true);
            holder.cardView.setOnClickListener(holder);
        }

        if (holder.disabled) {
            if (shadowLayout != null)
                shadowLayout.setVisibility(View.VISIBLE);
            if (shadowImageView != null)
                shadowImageView.setVisibility(View.VISIBLE);
        } else {
            if (shadowLayout != null)
                shadowLayout.setVisibility(View.GONE);
            if (shadowImageView != null)
                shadowImageView.setVisibility(View.GONE);
        }
        // Needed so that the margin fields changed above on lp are applied.
        holder.cardView.requestLayout();

        // picture

        String image = null;
        // The picture is chosen in this order: the configured map image for the "show_on_map"
        // node, then the cached or loaded main image, then the node's resource image.
        AppDataContainer container = AppData.getInstance().getContainer();
        String nodeId = null;
        // Only the "show_on_map" node takes its image id from the hotel info document, and only
        // when the container exists.
        if (container != null && holder.node.getId() != null &&
                holder.node.getId().equals("show_on_map")) {
            nodeId = container.hotelInfoDoc.mapNodeImage;
        }
        if (nodeId != null && !nodeId.isEmpty() &&
                container.hotelMediaUrls != null && container.hotelMediaUrls.containsKey(nodeId)) {
            // The path is the prefix mapped to the id followed by the id itself. For example, id
            // "a.jpg" mapped to "/m/" gives "/m/a.jpg".
            image = container.hotelMediaUrls.get(nodeId) + nodeId;
        }
        if (image != null) {
            Drawable placeholder = activity.getResources().getDrawable(R.drawable.empty);
            Drawable uriImageDrawable =
                    AppData.getInstance().getImageByName(image, holder.pictureView, activity, placeholder, false);
            // If AppData returns no drawable, the node's resource image is used, or the empty
            // drawable when its id is 0.
            if (uriImageDrawable != null) {
                holder.pictureView.setImageDrawable(uriImageDrawable);
            } else {
                int imageId = holder.node.getImageId();
                if (imageId == 0) {
                    holder.pictureView.setImageResource(R.drawable.empty);
                } else {
                    holder.pictureView.setImageResource(imageId);
                }
            }
            // set main images
        } else if (AppData.getInstance().checkNodeImage(holder.node) ||
                (AppData.getInstance().checkNodeMainImage(holder.node) && imageCache != null)) {
            Drawable drawable = null;
            // A cache hit sets the picture directly and skips every lookup below.
            if (imageCache != null && (imageCache.get(holder.node.getId()) != null)) {
                drawable = imageCache.get(holder.node.getId());
                if (drawable != null)
                    holder.pictureView.setImageDrawable(drawable);
            }
            // if no cached image, get this image
            if (drawable == null) {
                if (container != null) {
                    try {
                        // Uses the third element of the main image entry, or of the first image
                        // entry when there are no main images. A null list, an empty list or a
                        // short array throws here; the exception is logged and image stays null.
                        String mainImage;
                        if (holder.node.getMainImages() != null)
                            mainImage = holder.node.getMainImages()[2];
                        else
                            mainImage = holder.node.getImages().get(0)[2];
                        // cityMode resolves the name through hotelMediaUrls, and other modes
                        // through cityMediaUrls; with no entry, image stays null.
                        if (cityMode) {
                            if (container.hotelMediaUrls != null &&
                                    container.hotelMediaUrls.containsKey(mainImage)) {
                                image = container.hotelMediaUrls.get(mainImage) + mainImage;
                            }
                        } else {
                            if (container.cityMediaUrls != null &&
                                    container.cityMediaUrls.containsKey(mainImage)) {
                                image = container.cityMediaUrls.get(mainImage) + mainImage;
                            }
                        }
                    } catch (Exception e) {
                        AppLog.error("HotelInfoRecyclerServicesAdapterFirstPage", "Exception!!!", e);
                    }
                }
                if (image != null) {
                    if (cityMode) {
                        // In cityMode, a hotelsLoadFull flag means the picture comes from AppData;
                        // when that returns null, the picture stays cleared.
                        if (hotelsLoadFull) {
                            Drawable placeholder = activity.getResources().getDrawable(R.drawable.empty);
                            Drawable uriImageDrawable =
                                    AppData.getInstance().getImageByName(image, holder.pictureView, activity, placeholder, false);
                            if (uriImageDrawable != null) {
                                holder.pictureView.setImageDrawable(uriImageDrawable);
                            }
                        } else {
                            // Compact holders never start a network load; they get a grey
                            // background and the empty drawable instead.
                            if (!holder.compact) {
                                Glide
                                        .with(activity)
                                        .load("https://media.example/pub" + image)
                                        .centerCrop()
                                        .placeholder(R.drawable.spinner_frame_transparent)
                                        .into(holder.pictureView);
                            } else {
                                holder.pictureView.setBackgroundColor(activity.getResources().getColor(R.color.color_light_gray_transparent));
                                holder.pictureView.setImageResource(R.drawable.empty);
                            }
                        }
                    } else {
                        // Outside cityMode, the cityViewMode flag chooses between a Glide load and
                        // the AppData lookup.
                        if (!cityViewMode) {
                            if (!holder.compact) {
                                Glide
                                        .with(activity)
                                        .load("https://media.example/pub" + image)
                                        .centerCrop()
                                        .placeholder(R.drawable.spinner_frame_transparent)
                                        .into(holder.pictureView);
                            } else {
                                holder.pictureView.setBackgroundColor(activity.getResources().getColor(R.color.color_light_gray_transparent));
                                holder.pictureView.setImageResource(R.drawable.empty);
                            }
                        } else {
                            Drawable placeholder = activity.getResources().getDrawable(R.drawable.empty);
                            Drawable uriImageDrawable =
                                    AppData.getInstance().getImageByName(image, holder.pictureView, activity, placeholder, false);
                            if (uriImageDrawable != null) {
                                holder.pictureView.setImageDrawable(uriImageDrawable);
                            }
                        }
                    }
                } else {
                    // With no resolvable path, the spinner drawable is left in place.
                    holder.pictureView.setImageResource(R.drawable.spinner_frame_transparent);
                }
            }
            // image info
            if (holder.infoView != null) {
                holder.infoView.setVisibility(View.GONE);
                final String imageInfo = AppData.getInstance().getImageInfoByName(image);
                if (imageInfo != null) {
                    holder.infoView.setVisibility(View.VISIBLE);
                    // The lambda captures the final imageInfo value, so each tile opens its own
                    // text.
                    holder.infoView.setOnClickListener(v -> ComponentUtils.showImageInfo(imageInfo, maxLines));
                }
            }
            // set resource image
        } else {
            // Nodes without image data fall back to their resource id; 0 gives the empty drawable.
            int imageId = holder.node.getImageId();
            if (imageId == 0) {
                holder.pictureView.setImageResource(R.drawable.empty);
            } else {
                holder.pictureView.setImageResource(imageId);
            }
        }
        holder.pictureView.setVisibility(View.VISIBLE);

        // title
        holder.titleView.setText(holder.node.getName());
        // The name set above is replaced for the map node by the where_we_are string.
        if (holder.node.getId() != null &&
                holder.node.getId().equals("show_on_map")) {
            String changeTitle = activity.getResources().getString(R.string.where_we_are);
            holder.titleView.setText(changeTitle);
        }
        holder.titleView.setTextColor(textColor);
        holder.titleView.setBackgroundColor(backgroundColor);

        // info
        if (holder.node.getType() != null && holder.node.getType().equals(IHotelNode.NODE_TYPE.LINK.name())) {
            if (holder.node.getLink() != null && holder.node.getLink().getActivity() != null) {
                if (holder.node.getLink().getActivity().equals("HREF") &&
                        holder.node.getLink().getParams() != null &&
                        holder.node.getLink().getParams().get("href") != null &&
                        holder.node.getLink().getParams().get("mgc_href") == null) {
                    if (holder.node.getLink().getParams().get("weather") == null || holder.node.getLink().getParams().get("weather").equals("false")) {
                        try {
                            // Any exception while stripping HTML or updating the badge hides the
                            // badge instead of failing the bind.
                            holder.updateWebAvailability(CommonUtils.stripHtml(holder.node.getLink().getParams().get("href").toString()));
                        } catch (Exception e) {
                            holder.webAvailabilityView.setVisibility(View.GONE);
                        }
                    } else {
                        holder.webAvailabilityView.setVisibility(View.GONE);
                    }
                } else {
                    holder.webAvailabilityView.setVisibility(View.GONE);
                }
            } else {
                // LINK nodes with no link, or with no link activity, fall back to the node's own
                // href map.
                Map<String, Object> nodeHref = holder.node.getHref();
                if (nodeHref == null || nodeHref.get("href") == null) {
                    holder.webAvailabilityView.setVisibility(View.GONE);
                } else {
                    holder.updateWebAvailability(CommonUtils.stripHtml(nodeHref.get("href").toString()));
                }
            }
        } else {
            holder.webAvailabilityView.setVisibility(View.GONE);
        }

        // News Flag
        if (holder.node.getType() != null && holder.node.getType().equals(IHotelNode.NODE_TYPE.NEWS.name())) {
            Set<String> lastReadNews = AppData.getInstance().getLastReadNews();
            Set<String> allNewsNodeIds = AppData.getInstance().getAllNewsNodesIds();
            int newsCount = 0;
            for (String id : allNewsNodeIds) {
                if (!lastReadNews.contains(id))
                    newsCount++;
            }
            if (newsCount > 0) {
                holder.newsFrame.setVisibility(View.VISIBLE);
                String newsCountStr = String.valueOf(newsCount);
                holder.newsCountView.setText(newsCountStr);
            } else {
                holder.newsFrame.setVisibility(View.GONE);
            }
        } else {
            holder.newsFrame.setVisibility(View.GONE);
        }

        // Feedback Flag
        if (holder.node.getType() != null && holder.node.getType().equals(IHotelNode.NODE_TYPE.FEEDBACK.name())
                && UserDb.getInstance(activity) != null) {
            boolean isNew = true;
            ObjectEstimation objectEstimation =
                    UserDb.getInstance(activity).getObjectEstimation(AppPreferences.getInstance().getHotelId());
            if (objectEstimation != null && objectEstimation.getEstimations() != null &&
                    !objectEstimation.getEstimations().isEmpty()) {
                for (String objectTypeId : objectEstimation.getEstimations().keySet()) {
                    String value = objectEstimation.getEstimations().get(objectTypeId);
                    if (value != null && !value.isEmpty() && !value.equals("0")) {
                        isNew = false;
                        break;
                    }
                }
            }
            holder.feedbackView.setImageResource(isNew ? R.drawable.question3 : R.drawable.check_green_small);
            holder.feedbackView.setVisibility(View.VISIBLE);
        } else {
            holder.feedbackView.setVisibility(View.GONE);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All view types inflate the same layout; the type only changes how ServiceViewHolder
        // sizes the card.
        if (layoutRes == 0)
            layoutRes = R.layout.poi_grid_item_mosaic;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);
        return new ServiceViewHolder(view, viewType);
    }

    /**
     * Holds the views of one card, found once at creation, and forwards card clicks for the node
     * last bound to it.
     */
    final class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final FrameLayout mainContentFrame, newsFrame, webContainer;
        CardView cardView;
        final TextView titleView;
        final ImageView pictureView, webAvailabilityView, feedbackView;
        final TextView infoView, moreInfoView, newsCountView;
        final RelativeLayout noNetworkLayout;
        final TextView noNetworkView;
        /**
         * Set on every bind and read by onClick, so a click always refers to the current node.
         */
        Node node;
        boolean disabled;
        /**
         * Set to true only for view type 97. Binding reads it to skip Glide loads, and
         * updateWebAvailability reads it to choose the small network_off badge.
         */
        boolean compact;

        public ServiceViewHolder(View itemView, int viewType) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view_outer);
            webContainer = itemView.findViewById(R.id.web_container);
            titleView = itemView.findViewById(R.id.title);
            pictureView = itemView.findViewById(R.id.picture);
            infoView = itemView.findViewById(R.id.information);
            webAvailabilityView = itemView.findViewById(R.id.webAvailability);
            feedbackView = itemView.findViewById(R.id.feedback);
            newsFrame = itemView.findViewById(R.id.newsFL);
            newsCountView = itemView.findViewById(R.id.newNbrNewsText);
            mainContentFrame = itemView.findViewById(R.id.mainContent);
            noNetworkView = itemView.findViewById(R.id.noNetworkItem);
            noNetworkLayout = itemView.findViewById(R.id.noNetworkItem_RL);
            moreInfoView = itemView.findViewById(R.id.hotelNewsMoreInfoLink_TV);

            // A regular tile is dimens.scale wide and 0.6 of that high, or 0.4 of it when compact.
            // For example, scale 300 gives 300 × 180.
            if (viewType == 99) {
                cardView.getLayoutParams().width = (int) dimens.scale;
                if(!compact){
                    cardView.getLayoutParams().height = (int) (0.6f * dimens.scale);
                }else{
                    cardView.getLayoutParams().height = (int) (0.4f * dimens.scale);
                }
            } else if (viewType == 98) {
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels - 2 * AGActionBarActivity.margin,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                cardView.setLayoutParams(fl);
            } else if (viewType == 97) {
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(activity.getResources().getDisplayMetrics().widthPixels - 2 * AGActionBarActivity.margin,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                cardView.setLayoutParams(fl);
                compact = true;
            } else if (viewType == 96) {
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                cardView.setLayoutParams(fl);
                cardView.setClickable(true);
                cardView.setFocusable(true);
                cardView.setOnClickListener(this);
            }

            // compatibility to versions before API 21
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                cardView.setRadius(0);
        }

        void updateWebAvailability(String webHost) {
            if (webHost.startsWith("https://") || webHost.startsWith("http://")) {
                // Dynamic resizing
                if (!compact) {
                    webAvailabilityView.setImageResource(R.drawable.web_available);
                } else {
                    final int WA_HEIGHT = activity.getResources().getDimensionPixelSize(R.dimen.wa_height);
                    webAvailabilityView.setImageResource(R.drawable.network_off);
                    int scale = AGActionBarActivity.textSizeMode == 1 ? 3 : 4;
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) ((WA_HEIGHT * scale) * 1.5f), WA_HEIGHT * scale);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    webAvailabilityView.setLayoutParams(layoutParams);
                }
                webAvailabilityView.setVisibility(View.VISIBLE);
            } else {
                webAvailabilityView.setVisibility(View.GONE);
            }
        }

        /**
         * Clicks on disabled cards are ignored. The more-info node, matched by id here, has its
         * text turned violet. The view's context must implement ViewStringCallbacks, or the cast
         * throws ClassCastException.
         */
        @Override
        public void onClick(View v) {
            if (disabled)
                return;
            if (node != null && node.getId() != null &&
                    node.getId().equals("hotelNewsMoreInfoLink") && moreInfoView != null) {
                moreInfoView.setTextColor(activity.getResources().getColor(R.color.color_violet));
                moreInfoView.invalidate();
            }
            ((ViewStringCallbacks) v.getContext()).onViewString(v, node.getId());
        }

    }

}
