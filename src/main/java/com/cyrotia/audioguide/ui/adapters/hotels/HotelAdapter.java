/*
 * Adapts a list of Node items into square image cards for a RecyclerView, with an optional WebView
 * header in the first row. onBindViewHolder sizes each card from the viewport width and the chosen
 * layout, then finds the image. It takes the image from the preloaded imagesMap or resolves a file
 * path through AppData, and falls back to a resource id. It then sets the title, a
 * web-reachability icon for link nodes, an unread-news badge and a feedback state icon.
 * HotelViewHolder keeps the bound Node so a card tap can report that node's id to the hosting
 * context.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.ObjectEstimation;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.audioguide.ui.components.ComponentUtils;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.utils.CommonUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HotelAdapter extends RecyclerView.Adapter {
    /**
     * Share of the cell side given to the title strip below the picture; the picture gets the
     * rest.
     */
    private static float imageRatio = 0.3f;
    private Map<String, Drawable> imagesMap;
    private Activity activity;
    private List<Node> nodes;
    private Map<String, Integer> feedbackCounts;
    private Map<String, Integer> feedbackTotals;
    private int layoutId;
    private int backgroundColor;
    private int textColor;
    private int displayMode;
    /**
     * Positions wrapped in colons, checked with contains(":" + position + ":") so position 1 does
     * not match inside ":11:".
     */
    private String expandedPositions;
    private String linkedPositions;
    private int viewportWidth;
    private float padding;
    private int spacing;
    private DisplayMetrics displayMetrics;
    private WebView webView;

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Three view types: 98 for a WebView header at position 0, 100 for an expanded cell in
        // display mode 0, and 99 otherwise. For example, with expandedPositions ":0:3:", position
        // 3 in mode 0 yields 100.
        int itemType = 99;
        if (position == 0 && webView != null) {
            itemType = 98;
        } else if (displayMode == 0 && expandedPositions != null && (expandedPositions.contains(":" + position + ":"))) {
            itemType = 100;
        }
        return itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type argument is not read, so every type inflates the same layout; the mosaic
        // grid item is used when layoutId is 0.
        int layout = layoutId;
        if (layout == 0) {
            layout = R.layout.poi_grid_item_mosaic;
        }
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        return new HotelViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        final HotelViewHolder holder = (HotelViewHolder) h;
        final Node n = nodes.get(position);
        final Context context = this.activity;
        // The holder keeps the node so its click handler can report this node's id later.
        holder.node = n;
        // A header node counts only at position 0; a header anywhere else is bound like a normal
        // card.
        if (n.getType() != null && n.getType().equals("header") && (position == 0)) {
            if (webView != null) {
                if (holder.cardView != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(AGActionBarActivity.margin / 2, AGActionBarActivity.margin / 2, AGActionBarActivity.margin / 2, AGActionBarActivity.margin / 2);
                    holder.cardView.setLayoutParams(params);
                }
                holder.title.setVisibility(View.GONE);
                holder.picture.setVisibility(View.GONE);
                holder.webContainer.setVisibility(View.VISIBLE);
                // The shared WebView is added once; a view can have only one parent, so adding it
                // again on a rebind would make addView throw.
                if (holder.webContainer.getChildCount() == 0) {
                    holder.webContainer.addView(webView);
                }
                // The web container spans the screen width minus spacing, and its height follows
                // the page content.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        displayMetrics.widthPixels - spacing,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(AGActionBarActivity.margin, AGActionBarActivity.margin, AGActionBarActivity.margin, AGActionBarActivity.margin);
                holder.webContainer.setLayoutParams(params);
                // Returning here skips the sizing, image and badge logic, which do not apply to
                // the header.
                return;
            } else {
                // Without a WebView the header row hides every child, so it takes no visible
                // space.
                holder.webContainer.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);
                holder.picture.setVisibility(View.GONE);
                holder.webAvailability.setVisibility(View.GONE);
                holder.newsBadge.setVisibility(View.GONE);
                holder.newsCount.setVisibility(View.GONE);
                holder.feedback.setVisibility(View.GONE);
                return;
            }

        }
        // The padding term is multiplied by 0, so size equals viewportWidth. With viewportWidth
        // 1000, width is 300, the picture is 700 high, the card is 1000 high and the title strip
        // is 300, so picture and title together fill the square.
        int size = viewportWidth - ((int) (padding * 0f)) * 2;
        int width = (int) (((float) size) * imageRatio);
        if (layoutId != R.layout.poi_grid_item_offers_category) {
            holder.picture.getLayoutParams().height = size - width;
            (holder.cardView != null ? holder.cardView.getLayoutParams() : holder.picture.getLayoutParams()).height = size;
            holder.picture.getLayoutParams().width = size;
            holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.title.getLayoutParams().width = size;
            holder.title.getLayoutParams().height = width;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, size);
            // For the default mosaic layout, display mode 0 uses half margins at the sides and a
            // full margin at the bottom; any other mode uses its own value as the pixel margin on
            // every side.
            if (layoutId == 0) {
                if (displayMode == 0) {
                    params.setMargins(AGActionBarActivity.margin / 2, 0, AGActionBarActivity.margin / 2, AGActionBarActivity.margin);
                } else {
                    params.setMargins(displayMode, displayMode, displayMode, displayMode);
                }
            } else {
                params.setMargins(AGActionBarActivity.margin / 2, AGActionBarActivity.margin / 2, AGActionBarActivity.margin / 2, AGActionBarActivity.margin / 2);
            }
            // Layouts without an outer card get the margins on the relative cell instead.
            if (holder.cardView != null) {
                holder.cardView.setLayoutParams(params);
            } else {
                holder.cellRelative.setLayoutParams(params);
            }
            holder.cell.setPadding(((int) (padding * 0f)), ((int) (padding * 0f)), ((int) (padding * 0f)), ((int) (padding * 0f)));
        } else {
            // The offers layout dereferences cardView without a check, so that layout needs the
            // outer card view. Fresh params also reset any bottom margin left on a recycled holder
            // by an earlier last-row binding.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(AGActionBarActivity.margin / 2, AGActionBarActivity.margin / 2, AGActionBarActivity.margin / 2, AGActionBarActivity.margin / 2);
            holder.cardView.setLayoutParams(params);
            int orientation = context.getResources().getConfiguration().orientation;
            float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
            // On narrow portrait screens the picture fills the width minus two margins at an
            // aspect of 2.23. For example, 1080 px with a margin of 40 gives 1000 x 448.
            if ((orientation == Configuration.ORIENTATION_PORTRAIT) && screenWidthDp <= 500.0f) {
                int imageHeight = displayMetrics.widthPixels - AGActionBarActivity.margin * 2;
                FrameLayout.LayoutParams frlp = new FrameLayout.LayoutParams(imageHeight, (int) (imageHeight / 2.23f));
                holder.picture.setLayoutParams(frlp);
            }

            // extra bottom space below the last row
            if (webView == null && position >= nodes.size() - 1) {
                // The last card gets a 120 dp bottom margin, converted to pixels by density, so it
                // can scroll clear of the screen bottom. At density 3 that is 360 px.
                int totalItems = nodes.size();
                if (totalItems % 1 == 0) {
                    ViewGroup.LayoutParams lp = holder.cardView.getLayoutParams();
                    if (lp instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) lp).bottomMargin = (int) (displayMetrics.density * 120);
                        holder.cardView.requestLayout();
                    }
                } else {
                    int lastRowIndex = totalItems / 1;
                    if (position / 1 + 1 > lastRowIndex) {
                        ViewGroup.LayoutParams lp = holder.cardView.getLayoutParams();
                        if (lp instanceof ViewGroup.MarginLayoutParams) {
                            ((ViewGroup.MarginLayoutParams) lp).bottomMargin = (int) (displayMetrics.density * 120);
                            holder.cardView.requestLayout();
                        }
                    }
                }
            }
        }

        new StringBuilder("bindItem(): imagesMap=").append(imagesMap);
        // The placeholder path applies when the node has no image and also lacks either a main
        // image or the preloaded map. In that case its bundled resource id is shown, or the
        // transparent spinner frame if the id is 0.
        if (!AppData.getInstance().checkNodeImage(n) && (!AppData.getInstance().checkNodeMainImage(n) || imagesMap == null)) {
            int imageId = n.getImageId();
            if (imageId == 0) {
                holder.picture.setImageResource(R.drawable.spinner_frame_transparent);
            } else {
                holder.picture.setImageResource(imageId);
            }
        } else {
            String imageName = null;
            Drawable drawable = null;
            // A drawable preloaded under the node id comes first; only when none exists is a file
            // path built.
            if (imagesMap != null && imagesMap.get(n.getId()) != null) {
                drawable = imagesMap.get(n.getId());
            } else {
                String thumbnailFolder = "";
                if (n.getMainImages() != null) {

                    AppDataContainer mAdc = AppData.getInstance().getContainer();
                    if (mAdc != null) {
                        // The file name is element 2 of the main-image array. Its folder comes
                        // from the city media table first and the hotel media table second.
                        if (mAdc.cityMediaUrls != null && mAdc.cityMediaUrls.containsKey(n.getMainImages()[2])) {
                            thumbnailFolder = mAdc.cityMediaUrls.get(n.getMainImages()[2]);
                            imageName = thumbnailFolder + n.getMainImages()[2];
                        }
                        if (imageName == null && mAdc.hotelMediaUrls != null && mAdc.hotelMediaUrls.containsKey(n.getMainImages()[2])) {
                            thumbnailFolder = mAdc.hotelMediaUrls.get(n.getMainImages()[2]);
                            imageName = thumbnailFolder + n.getMainImages()[2];
                        }
                    }
                    if (imageName == null) {
                        imageName = "node/1/" + n.getId() + "/" + n.getMainImages()[2];
                    }
                } else {
                    String id = n.getId();
                    // Gallery images are filed under the extended node id when one is set, but the
                    // media tables are still searched by file name first.
                    if (n.getExtendedNodeId() != null) {
                        id = n.getExtendedNodeId();
                    }
                    AppDataContainer mAdc = AppData.getInstance().getContainer();
                    if (mAdc != null) {
                        if (mAdc.cityMediaUrls != null && mAdc.cityMediaUrls.containsKey(n.getImages().get(0)[2])) {
                            thumbnailFolder = mAdc.cityMediaUrls.get(n.getImages().get(0)[2]);
                            imageName = thumbnailFolder + n.getImages().get(0)[2];
                        }
                        if (imageName == null && mAdc.hotelMediaUrls != null && mAdc.hotelMediaUrls.containsKey(n.getImages().get(0)[2])) {
                            thumbnailFolder = mAdc.hotelMediaUrls.get(n.getImages().get(0)[2]);
                            imageName = thumbnailFolder + n.getImages().get(0)[2];
                        }
                    }
                    if (imageName == null) {
                        imageName = "node/1/" + id + "/" + n.getImages().get(0)[2];
                    }
                }

                // The picture view is passed along with the name, so AppData can work with the
                // target view when it loads the image.
                drawable = AppData.getInstance().getImageByName(imageName, holder.picture);
                new StringBuilder("bindItem(): drawable=").append(drawable);

            }
            final String imageInfoByName = AppData.getInstance().getImageInfoByName(imageName);
            // The info button is shown only when image info exists. Otherwise it is hidden and its
            // listener cleared, because a recycled holder may still carry the previous node's
            // listener.
            if (holder.information != null && imageInfoByName != null) {
                holder.information.setVisibility(View.VISIBLE);
                holder.information.setOnClickListener(new View.OnClickListener() {
                    @Override

                    public void onClick(View view) {
                        ComponentUtils.showImageInfo(context, imageInfoByName);
                    }
                });
            } else if (holder.information != null) {
                holder.information.setVisibility(View.GONE);
                holder.information.setOnClickListener(null);
            }
            if (drawable != null) {
                holder.picture.setImageDrawable(drawable);

                if (layoutId != R.layout.poi_grid_item_offers_category) {
                    // Widening happens only in display mode 0, for nodes present in both feedback
                    // maps and listed in expandedPositions.
                    if (feedbackCounts != null && feedbackCounts.containsKey(n.getId()) && feedbackTotals != null && feedbackTotals.containsKey(n.getId())) {
                        if (displayMode == 0) {
                            if (expandedPositions != null && linkedPositions != null) {
                                if (expandedPositions.contains(":" + position + ":")) {
                                    // An expanded cell spans two cells plus the gap between them.
                                    // For example, a card 1000 high with spacing 20 and a left
                                    // margin of 20 gives 2000 + 20 + 0 + 40 = 2060.
                                    int lw = (holder.picture.getLayoutParams().height * 2) + spacing + ((int) (padding * 0f)) * 2;
                                    if (holder.cardView != null) {
                                        lw = (holder.cardView.getLayoutParams().height * 2) + spacing + ((int) (padding * 0f)) * 2 + ((LinearLayout.LayoutParams) holder.cardView.getLayoutParams()).leftMargin * 2;
                                    }
                                    holder.picture.getLayoutParams().width = lw;
                                    holder.title.getLayoutParams().width = lw;
                                } else if (linkedPositions.contains(":" + position + ":")) {
                                }
                            }

                        }
                    }
                }
            } else {
                // If the image lookup returns nothing, the same resource or spinner fallback as
                // above is used.
                int imageId = n.getImageId();
                if (imageId == 0) {
                    holder.picture.setImageResource(R.drawable.spinner_frame_transparent);
                } else {
                    holder.picture.setImageResource(imageId);
                }
            }
        }
        // Picture and title are made visible again, because a recycled holder may have been hidden
        // by the header branch.
        holder.picture.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(n.getName());
        holder.title.setTextColor(textColor);
        holder.title.setBackgroundColor(backgroundColor);
        if (n.getType() != null && n.getType().equals(IHotelNode.NODE_TYPE.LINK.name())) {
            if (n.getLink() != null && n.getLink().getActivity() != null) {
                // An HREF link shows the reachability icon only when it has an href and the
                // weather flag is absent or "false". The href is stripped of HTML before the
                // scheme check.
                if (n.getLink().getActivity().equals(IHotelNode.ACTION_ACTIVITY_TYPE.HREF.name()) && n.getLink().getParams() != null
                        && n.getLink().getParams().get("href") != null && (n.getLink().getParams().get("weather") == null || n.getLink().getParams().get("weather").equals("false"))) {
                    holder.updateWebAvailability(CommonUtils.stripHtml(n.getLink().getParams().get("href").toString()));
                } else {
                    holder.webAvailability.setVisibility(View.GONE);
                }
            } else {
                // Link nodes without an activity read the href from the node's own href map
                // instead.
                if (n.getHref() != null && n.getHref().get("href") != null) {
                    holder.updateWebAvailability(CommonUtils.stripHtml(n.getHref().get("href").toString()));
                } else {
                    holder.webAvailability.setVisibility(View.GONE);
                }
            }
        } else {
            holder.webAvailability.setVisibility(View.GONE);
        }

        if (n.getType() != null && n.getType().equals(IHotelNode.NODE_TYPE.NEWS.name())) {
            // The badge count is the number of news ids not yet in the last-read set. For example,
            // 5 news items with 3 read show "2".
            Set<String> lastReadNewsIds = AppData.getInstance().getLastReadNews();
            int newsCount = 0;
            for (String newsId : AppData.getInstance().getAllNewsNodesIds()) {
                if (!lastReadNewsIds.contains(newsId)) {
                    newsCount++;
                }
            }
            if (newsCount > 0) {
                holder.newsBadge.setVisibility(View.VISIBLE);
                holder.newsCount.setVisibility(View.VISIBLE);
                holder.newsCount.setText(String.valueOf(newsCount));
            } else {
                holder.newsBadge.setVisibility(View.GONE);
                holder.newsCount.setVisibility(View.GONE);
            }
        } else {
            holder.newsBadge.setVisibility(View.GONE);
            holder.newsCount.setVisibility(View.GONE);
        }

        if (n.getType() != null && n.getType().equals(IHotelNode.NODE_TYPE.FEEDBACK.name())) {
            if (UserDb.getInstance(context) != null) {
                // Estimations are read for the hotel id stored in preferences, not for this node.
                ObjectEstimation oe = UserDb.getInstance(context).getObjectEstimation(AppPreferences.getInstance().getHotelId());
                boolean showQuestionMark = true;
                if (oe != null && oe.getEstimations() != null && !oe.getEstimations().isEmpty()) {
                    for (String key : oe.getEstimations().keySet()) {
                        String value = oe.getEstimations().get(key);
                        // Any non-empty estimate other than "0" counts as given feedback.
                        // {"a":"0","b":""} keeps the question mark, while {"a":"4"} shows the
                        // green check.
                        if (!value.isEmpty() && !value.equals("0")) {
                            showQuestionMark = false;
                            break;
                        }
                    }
                }
                holder.feedback.setImageResource(showQuestionMark ? R.drawable.question3 : R.drawable.check_green_small);
                holder.feedback.setVisibility(View.VISIBLE);
            } else {
                holder.feedback.setVisibility(View.GONE);
            }
        } else {
            holder.feedback.setVisibility(View.GONE);
        }

    }

    /**
     * Holds the views of one inflated cell. Views missing from the chosen layout stay null, which
     * is why cardView, information and cellRelative are checked or chosen between before use.
     */
    final class HotelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final View cardView;
        FrameLayout webContainer;
        RelativeLayout cellRelative;
        View cell;
        TextView title;
        ImageView picture;
        Node node;
        TextView information;
        ImageView webAvailability;
        ImageView newsBadge;
        TextView newsCount;
        ImageView feedback;

        public HotelViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.card_view_outer);
            webContainer = v.findViewById(R.id.web_container);
            cellRelative = v.findViewById(R.id.cellPoiRelative);
            cell = v.findViewById(R.id.cellPoi);
            title = v.findViewById(R.id.title);
            picture = v.findViewById(R.id.picture);
            information = v.findViewById(R.id.information);
            webAvailability = v.findViewById(R.id.webAvailability);
            feedback = v.findViewById(R.id.feedback);
            newsBadge = v.findViewById(R.id.newNbrNews);
            newsCount = v.findViewById(R.id.newNbrNewsText);
            // The whole card is the tap target. The constructor dereferences cardView, so every
            // inflated layout needs a view with that id.
            cardView.setOnClickListener(this);
        }

        void updateWebAvailability(String link) {
            // Only http and https links get an icon, chosen by current network availability; any
            // other scheme hides it.
            if (link.startsWith("https://") || link.startsWith("http://")) {
                DeviceUtils.getInstance();
                if (DeviceUtils.isNetworkAvailable()) {
                    webAvailability.setImageResource(R.drawable.web_available);
                } else {
                    webAvailability.setImageResource(R.drawable.web_not_available);
                }
                webAvailability.setVisibility(View.VISIBLE);
            } else {
                webAvailability.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The view's context must implement ViewStringCallbacks, or this cast throws. The id
            // passed is that of the node from the latest bind.
            ViewStringCallbacks item = (ViewStringCallbacks) v.getContext();
            item.onViewString(v, node.getId());
        }
    }
}
