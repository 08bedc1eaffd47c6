/*
 * Binds a list of AGPoi journal entries into RecyclerView grid cells. onCreateViewHolder inflates
 * one layout for every view type, and JournalViewHolder builds it in one of two forms: a bare info
 * line when the view type is 2 and showInfoItems is set, or a full card whose picture and title
 * are sized from gridConfig.scale. onBindViewHolder resets the card margins, adds a top margin to
 * the first row and a larger bottom margin to the last row, and fills the title, id, position and
 * group texts. It then picks an image through AppData, falling back to media or placeholder icons.
 * A card click passes the bound item's id to the view's context, which must implement
 * ViewStringCallbacks.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOICommentsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;

import crash.log.AppLog;

import java.io.File;
import java.util.List;

/**
 * Grid adapter showing journal entries as cards.
 */
public final class HotelInfoJournalGridAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list object is stored as given, so changes to it must be reported through the
     * adapter's notify methods.
     */
    List<AGPoi> items;
    int titleBackgroundColor;
    int titleTextColor;
    Activity activity;
    boolean hideMenu;
    String hotelId;
    DisplayMetrics displayMetrics;
    /**
     * count is used as the number of columns per row in the margin logic, and scale as the card
     * image width in pixels.
     */
    AGActionBarActivity.ScreenLayoutState gridConfig;
    /**
     * Inflated for every view type; the holder decides which parts of the layout are used.
     */
    public int layoutId;

    /**
     * False after construction; it must already be set when holders are created, because the
     * holder's form is chosen then.
     */
    boolean showInfoItems;
    private int columnCount;

    float cellPadding;

    public HotelInfoJournalGridAdapter(Activity activity, List<AGPoi> items,
                                       boolean hideMenuButton, float padding, int backgroundColor, AGActionBarActivity.ScreenLayoutState gridConfig,
                                       String hotelId, int columnCount) {
        this.items = items;
        hideMenu = hideMenuButton;
        this.activity = activity;
        cellPadding = padding;
        this.titleBackgroundColor = backgroundColor;
        titleTextColor = Color.WHITE;
        this.gridConfig = gridConfig;
        layoutId = R.layout.journal_grid_item;
        this.hotelId = hotelId;
        this.columnCount = columnCount;
        displayMetrics = activity.getResources().getDisplayMetrics();

        showInfoItems = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value 2 selects the info-line form, but only while showInfoItems is true.
        return items.get(position).getEffectiveViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever creates JournalViewHolder instances.
        JournalViewHolder localViewHolder = (JournalViewHolder) holder;
        AGPoi poi = items.get(position);
        Activity activity = this.activity;

        try {
            localViewHolder.item = poi;

            // INIT NORMAL MARGINS
            ViewGroup.LayoutParams cardViewLayoutParams = localViewHolder.card.getLayoutParams();
            // Margins are reset on every bind because holders are recycled; otherwise a first-row
            // top margin or a last-row bottom margin would stay on a card reused elsewhere. Half
            // margins on the sides add up to one full margin between neighbouring cards.
            if (cardViewLayoutParams instanceof MarginLayoutParams) {
                ((MarginLayoutParams) cardViewLayoutParams).leftMargin = AGActionBarActivity.margin / 2;
                ((MarginLayoutParams) cardViewLayoutParams).topMargin = 0;
                ((MarginLayoutParams) cardViewLayoutParams).rightMargin = AGActionBarActivity.margin / 2;
                ((MarginLayoutParams) cardViewLayoutParams).bottomMargin = AGActionBarActivity.margin;
                localViewHolder.card.requestLayout();
            }

            // hotel info item without card
            if (poi.getEffectiveViewType() == 2 && showInfoItems) {
                if (null!=localViewHolder.infoText) {
                    localViewHolder.infoText.setText(poi.poi.getTitle());
                }
                if (cardViewLayoutParams instanceof MarginLayoutParams) {
                    ((MarginLayoutParams) cardViewLayoutParams).leftMargin = AGActionBarActivity.margin / 2;
                    ((MarginLayoutParams) cardViewLayoutParams).topMargin = AGActionBarActivity.margin;
                    ((MarginLayoutParams) cardViewLayoutParams).rightMargin = AGActionBarActivity.margin / 2;
                    ((MarginLayoutParams) cardViewLayoutParams).bottomMargin = AGActionBarActivity.margin;
                    localViewHolder.card.requestLayout();
                }
                return; // do not set rest of fields
            }

            // Positions below count form the first row, which gets a 74 dp top margin; with
            // density 2 that is 148 px.
            if(position< gridConfig.count) {

                if (activity instanceof HotelInfoPOICommentsGridActivity
                        || !showInfoItems) {
                    authors_info_card_ll_margins:
                    {
                        cardViewLayoutParams = localViewHolder.card.getLayoutParams();
                        if (cardViewLayoutParams instanceof MarginLayoutParams) {
                            ((MarginLayoutParams) cardViewLayoutParams).leftMargin = AGActionBarActivity.margin / 2;
                            ((MarginLayoutParams) cardViewLayoutParams).topMargin = (int) (74 * displayMetrics.density);
                            ((MarginLayoutParams) cardViewLayoutParams).rightMargin = AGActionBarActivity.margin / 2;
                            ((MarginLayoutParams) cardViewLayoutParams).bottomMargin = AGActionBarActivity.margin;
                            localViewHolder.card.requestLayout();
                        }
                    }
                }

            }

            // Here index 0 is counted apart from the rows. With 7 items and 3 columns, (7-1)%3 is
            // 0, so positions 4, 5 and 6 all get the extra bottom margin.
            if (activity instanceof HotelInfoPOIGridActivity && showInfoItems) { // spaces for info items
                if (position >= (items.size() - gridConfig.count)) { // last row
                    if ((items.size() - 1) % gridConfig.count == 0) {
                        cardViewLayoutParams = localViewHolder.card.getLayoutParams();
                        if (cardViewLayoutParams instanceof MarginLayoutParams) {
                            ((MarginLayoutParams) cardViewLayoutParams).bottomMargin =
                                    (int) (AGActionBarActivity.maxPercent * displayMetrics.density);
                            localViewHolder.card.requestLayout();
                        }
                    } else {

                        // With 8 items and 3 columns, rowBottom is 7/3 = 2; position 7 gives 6/3+1
                        // = 3 and gets the margin, while positions 5 and 6 give 2 and do not.
                        int rowBottom = (items.size() - 1) / gridConfig.count;
                        int thisRow = (position - 1) / gridConfig.count + 1;

                        if (thisRow > rowBottom) {
                            cardViewLayoutParams = localViewHolder.card.getLayoutParams();
                            if (cardViewLayoutParams instanceof MarginLayoutParams) {
                                ((MarginLayoutParams) cardViewLayoutParams).bottomMargin =
                                        (int) (AGActionBarActivity.maxPercent * displayMetrics.density);
                                localViewHolder.card.requestLayout();
                            }
                        }
                    }
                }
            }
            else if((activity instanceof HotelInfoPOICommentsGridActivity|| !showInfoItems)&& position >= (items.size() - gridConfig.count)) { // spaces for info items

                // When size divides evenly by count, the whole final row of count items gets the
                // bottom margin; with 6 items and 3 columns that is positions 3, 4 and 5.
                if ((items.size()) % gridConfig.count == 0) {
                    cardViewLayoutParams = localViewHolder.card.getLayoutParams();
                    if (cardViewLayoutParams instanceof MarginLayoutParams) {
                        ((MarginLayoutParams) cardViewLayoutParams).bottomMargin =
                                (int) (AGActionBarActivity.maxPercent * displayMetrics.density);
                        localViewHolder.card.requestLayout();
                    }
                } else {

                    // With 7 items and 3 columns, rowBottom is 2, and only position 6 (6/3+1 = 3)
                    // lies in the partial last row and gets the margin.
                    int rowBottom = (items.size()) / gridConfig.count;
                    int thisRow = (position) / gridConfig.count + 1;

                    if (thisRow > rowBottom) {
                        cardViewLayoutParams = localViewHolder.card.getLayoutParams();
                        if (cardViewLayoutParams instanceof MarginLayoutParams) {
                            ((MarginLayoutParams) cardViewLayoutParams).bottomMargin =
                                    (int) (AGActionBarActivity.maxPercent * displayMetrics.density);
                            localViewHolder.card.requestLayout();
                        }
                    }
                }
            }

            // Load title
            localViewHolder.titleText.setText(poi.poi.getTitle());

            // A non-empty device id is appended after a hyphen, so id "ab12" with device "dev"
            // shows "ab12-dev".
            if(poi.poi.getDeviceId()!=null && !poi.poi.getDeviceId().isEmpty()) {
                String id = poi.getId()+"-"+poi.poi.getDeviceId();
                localViewHolder.idText.setText(id);
            }
            else {
                localViewHolder.idText.setText(poi.getId());
            }
            localViewHolder.idText.setTag("Pos" + poi.getId());

            String pos = String.valueOf(position);
            localViewHolder.positionText.setText(pos);
            // A null date or device id is concatenated as the text "null".
            String group = "journal_" + hotelId + "_" + poi.poi.getDate()+"_"+poi.poi.getDeviceId();
            localViewHolder.groupText.setText(group);

            // image
            Drawable img = null;
            String url = poi.getPrimaryImageUrl();
            boolean posterCity = false;
            // A URL containing "city" is cut to start at that substring and handled later as a
            // city poster.
            if (null != url && url.contains("city")) {
                url = url.substring(url.indexOf("city"));
                posterCity = true;
            }

            final List<String> imageUrls = poi.getPhotoUrls();
            // Falls back to the first photo URL only when there is no primary URL; getPhotoUrls
            // must not return null, or the exception is caught below and binding stops.
            if (null == url && !imageUrls.isEmpty()) {
                url = imageUrls.get(0);
            }

            // Running this again on a primary URL that was already cut leaves it unchanged, since
            // indexOf then returns 0.
            if (null != url && url.contains("city")) {
                posterCity = true;
                url = url.substring(url.indexOf("city"));
            }

            if (url != null) {
                // City URLs are switched from "mobile" to "tablet" and loaded through the REST
                // lookup first; if that gives null, the tablet URL is tried again by
                // getImageByName below.
                if (posterCity) {
                    url = url.replace("mobile", "tablet");
                    img = AppData.getInstance().getImageByNameFromREST(url);
                }

                if (img == null) {
                    // For user-defined entries only the file name after the last slash is kept and
                    // looked up in the storage comments folder, so "a/b/photo.jpg" becomes the
                    // storage path, then "comments", then "photo.jpg". With no slash, or a slash
                    // only at index 0, the URL is used unchanged.
                    if (poi.poi.isUserDefined() && !posterCity) {
                        int startPos = url.lastIndexOf("/");
                        if (startPos > 0) {
                            String fileName = url.substring(startPos + 1);
                            // use photos in the application's folder for device built comments
                            url = DeviceUtils.getStoragePath() + File.separator
                                    + "comments" + File.separator + fileName;
                        }

                        img = AppData.getInstance().getImageByName(url, localViewHolder.picture);
                    } else {
                        img = AppData.getInstance().getImageByName(
                                url, localViewHolder.picture);
                    }
                }
            }

            // Fallback order: a loaded image is cropped to fill; otherwise a video icon, then an
            // audio icon, then a walking-man icon are centred without cropping.
            if (img != null) {
                localViewHolder.picture.setScaleType(ScaleType.CENTER_CROP);
            } else if (!poi.poi.getVideoFiles().isEmpty()) {
                img = activity.getResources().getDrawable(R.drawable.videocam_128_blue);
                localViewHolder.picture.setScaleType(ScaleType.CENTER_INSIDE);
            } else if (!poi.poi.getAudioFiles().isEmpty()) {
                img = activity.getResources().getDrawable(R.drawable.mic_128_blue);
                localViewHolder.picture.setScaleType(ScaleType.CENTER_INSIDE);
            } else {
                // Only the id equal to this literal gets the unknown_place drawable, and it is
                // cropped to fill.
                if (!poi.getId().equals("000000000000")) {
                    img = activity.getResources().getDrawable(R.drawable.walking_man_128_orange);
                    localViewHolder.picture.setScaleType(ScaleType.CENTER_INSIDE);
                } else { // unknown
                    img = activity.getResources().getDrawable(R.drawable.unknown_place);
                    localViewHolder.picture.setScaleType(ScaleType.CENTER_CROP);
                }
            }

            localViewHolder.picture.setImageDrawable(img);
            localViewHolder.picture.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Any failure stops binding at that step, so the views not yet set keep the values
            // from the holder's previous item.
            AppLog.error("HotelInfoJournalGridAdapter", "Exception in bindPoi()!", e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        // attachToRoot must be false; RecyclerView attaches the item view itself.
        View currentView = li.inflate(layoutId, parent, false);
        JournalViewHolder holder = new JournalViewHolder(currentView, viewType);
        return holder;
    }


    /**
     * Keeps the view lookups and the bound item so clicks can report which entry was tapped.
     */
    final class JournalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView card;
        TextView titleText;
        TextView idText;
        TextView positionText;
        TextView groupText;
        public ImageView picture;
        public ImageView menuButton;

        public TextView infoText;

        /**
         * Set on each bind and read by onClick.
         */
        AGPoi item;

        public JournalViewHolder(View itemView, int viewType) {
            super(itemView);
            card = itemView.findViewById(R.id.card_view_outer);

            // The info form looks up only infoText, hides the normal cell content and turns the
            // card into a full-width, flat, transparent row.
            if(viewType==2 && HotelInfoJournalGridAdapter.this.showInfoItems) {
                infoText = itemView.findViewById(R.id.infoItem);
                infoText.setVisibility(View.VISIBLE);

                RelativeLayout cellPoiRelative=itemView.findViewById(R.id.cellPoiRelative);
                if(null!=cellPoiRelative) {
                    cellPoiRelative.setVisibility(View.GONE);
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                card.setLayoutParams(layoutParams);
                card.setCardBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                card.setRadius(0);
                card.setCardElevation(0);
                return;
            }
            else {
                titleText = itemView.findViewById(R.id.title);
                idText = itemView.findViewById(R.id.poiId);
                positionText = itemView.findViewById(R.id.positionNbr);
                groupText = itemView.findViewById(R.id.groupId);
                picture = itemView.findViewById(R.id.picture);

                menuButton = itemView.findViewById(R.id.poi_grid_item_menu);
                if (menuButton != null) {
                    menuButton.setImageResource(R.drawable.menu_grid_128_blue);

                    // Visibility is set both ways because the value comes from the adapter's
                    // hideMenu flag.
                    if (hideMenu) {
                        menuButton.setVisibility(View.GONE);
                    } else {
                        menuButton.setVisibility(View.VISIBLE);
                    }
                }
                // The normal card wraps its content, so its size follows the picture and title
                // widths set below.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                card.setLayoutParams(layoutParams);

                card.setOnClickListener(this);

                View poiRelative = itemView.findViewById(R.id.cellPoi);
                poiRelative.setPadding((int) (0 * cellPadding),
                        (int) (0 * cellPadding),
                        (int) (0 * cellPadding),
                        (int) (0 * cellPadding));

				// Picture height is half the width and title height 18 % of it; a scale of 300
				// gives a 300×150 picture and a 300×54 title.
				int imageWidth = (int) gridConfig.scale;
                picture.getLayoutParams().width = imageWidth;
                titleText.getLayoutParams().width = imageWidth;
                picture.getLayoutParams().height = (int) (imageWidth * 0.5);
                titleText.getLayoutParams().height = (int) (imageWidth * 0.18);

                titleText.setBackgroundColor(titleBackgroundColor);
                titleText.setTextColor(titleTextColor);

                // On API levels below Lollipop the card is drawn without rounded corners or
                // shadow.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    card.setRadius(0);
                    card.setCardElevation(0);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The click view's context must implement ViewStringCallbacks, otherwise the cast
            // throws ClassCastException.
            ViewStringCallbacks callbacks = (ViewStringCallbacks) v.getContext();
            callbacks.onViewString(v, item.getId());
        }
    }

}
