/*
 * RecyclerView adapter for a partner list that may start with an intro row. Items of type 1
 * inflate the intro layout; when the device is online and the item's HTML links an mp4, they show
 * a 16:9 placeholder that a tap replaces with a WebView loading that video. Other items inflate a
 * partner card showing the title, and a tap on the card forwards the item id to
 * HotelInfoIntroFromMenuActivity. The item's type field is the view type, and both
 * onCreateViewHolder and the holder constructor choose the layout and view lookups from it. The
 * showHeader flag records whether the intro row kept its video, and the card at position 1 reads
 * it to decide its top margin.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoIntroFromMenuActivity;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import crash.log.AppLog;

public final class PartnersHistoryAdapter extends RecyclerView.Adapter<PartnersHistoryAdapter.PartnersViewHolder> {

    List<ScreenItem> screens;
    Activity activity;
    /**
     * Layout used for every row whose type is not 1.
     */
    private Integer layoutResId;
    RelativeLayout videoContainer;
    /**
     * Single WebView for the whole adapter; once it exists, later binds of an intro row return
     * early.
     */
    WebView videoView;
    boolean videoLoaded;
    /**
     * Starts true and is only ever set to false here, when the intro row has no video or there is
     * no network.
     */
    boolean showHeader;
    /**
     * A value of 0 selects the smaller 12 dp padding instead of 18 dp; values above 0 also resize
     * the card's arrow image.
     */
    int viewMode;
    /**
     * Both this and sidePadding are multiplied by density when sizing the arrow, so they are given
     * in dp.
     */
    float screenWidth;
    float sidePadding;
    DisplayMetrics displayMetrics;

    public PartnersHistoryAdapter(Activity ctx, List<ScreenItem> screens,
                                  int viewMode, float screenWidth, float sidePadding) {
        this.activity = ctx;
        this.screens = screens;
        this.layoutResId = R.layout.item_history_partner;
        this.displayMetrics = this.activity.getResources().getDisplayMetrics();
        this.viewMode = viewMode;
        this.screenWidth = screenWidth;
        this.sidePadding = sidePadding;
        this.showHeader = true;
    }

    @Override
    public void onBindViewHolder(PartnersViewHolder holder, final int position) {
        try {
            holder.item = screens.get(position);
            if (holder.item.type == 1) {
                // Keeps an already loaded video from being rebuilt when the intro row is rebound;
                // the holder is then left as it was.
                if (this.videoView != null) {
                    return;
                }

                boolean networkAvailable = DeviceUtils.isNetworkAvailable();
                if (networkAvailable) {
                    // The int cast truncates: at density 2.625, 18 dp gives 47 px and 12 dp gives
                    // 31 px.
                    int sidePadding = (int) (this.displayMetrics.density * 18);
                    if (this.viewMode == 0) {
                        sidePadding = (int) (this.displayMetrics.density * 12);
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(sidePadding, sidePadding, sidePadding, sidePadding);
                    holder.introLayout.setLayoutParams(layoutParams);

                    String html = holder.item.text;
                    String videoUrl = null;
                    // Same pattern as the intro pager: the group ends at the first mp4", and the
                    // suffix is added back to form the URL.
                    Pattern p = Pattern.compile("href=\"(.*?)mp4\"", Pattern.DOTALL);
                    Matcher m = p.matcher(html);
                    if (m.find())
                        videoUrl = m.group(1) + "mp4";

                    if (videoUrl != null) {
                        videoLoaded = false;
                        holder.introImage.getLayoutParams().width = this.displayMetrics.widthPixels;
                        // Integer division comes first: a width of 1080 px gives 1080/16 = 67,
                        // then 67*9 = 603 px high.
                        holder.introImage.getLayoutParams().height = this.displayMetrics.widthPixels / 16 * 9;
                        holder.introImage.setImageResource(R.drawable.help_intro_2);
                        holder.webContainer.getLayoutParams().width = this.displayMetrics.widthPixels;
                        holder.webContainer.getLayoutParams().height = this.displayMetrics.widthPixels / 16 * 9;
                        // An empty container is added to hold the video box until the user taps.
                        videoContainer = new RelativeLayout(this.activity);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.displayMetrics.widthPixels / 16 * 9);
                        videoContainer.setLayoutParams(params);
                        holder.webContainer.addView(videoContainer);
                        final String data = videoUrl;

                        holder.webContainer.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (!videoLoaded) {
                                    boolean networkAvailable = DeviceUtils.isNetworkAvailable();
                                    if (networkAvailable) {
                                        // On tap, the placeholder container is hidden and the web
                                        // container is cleared, so the WebView is its only child.
                                        videoContainer.setVisibility(View.GONE);
                                        holder.webContainer.removeAllViews();
                                        videoView = new WebView(activity);
                                        videoView.setBackgroundColor(Color.BLACK);
                                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels / 16 * 9);
                                        videoView.setLayoutParams(params);
                                        holder.webContainer.addView(videoView);
                                        videoView.loadUrl(data);
                                        videoLoaded = true;
                                    } else {
                                        AGActionBarActivity.showToast(activity.getResources().getString(R.string.network_unavailable));
                                    }
                                }
                            }
                        });
                    } else {
                        // Hiding the container and clearing showHeader makes the card at position
                        // 1 take a top margin, but only if that card is bound after this row.
                        holder.webContainer.setVisibility(View.GONE);
                        this.showHeader = false;
                    }
                } else {
                    holder.webContainer.setVisibility(View.GONE);
                    this.showHeader = false;
                }
            } else {
                int sidePadding = (int) (this.displayMetrics.density * 18);
                if (this.viewMode == 0) {
                    sidePadding = (int) (this.displayMetrics.density * 12);
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Cards get margins at the sides and bottom but none on top, so stacked cards are
                // separated by one margin, not two.
                layoutParams.setMargins(sidePadding, 0, sidePadding, sidePadding);
                if (this.showHeader == false && position == 1) {
                    layoutParams.setMargins(sidePadding, sidePadding, sidePadding, sidePadding);
                }
                holder.cell.setLayoutParams(layoutParams);
                if (this.viewMode > 0) {
                    float f = 1.75F;
                    // Height is the content width in px and the width is that divided by 1.75:
                    // with screenWidth 360, sidePadding 20 and density 2, the height is 640 and
                    // the width is 365.
                    int height = (int) ((this.screenWidth - this.sidePadding * 2.0f) * this.displayMetrics.density);
                    int width = (int) ((this.screenWidth - this.sidePadding * 2.0f) * this.displayMetrics.density / f);

                    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                            width, height);
                    holder.arrow.setLayoutParams(parms);
                }
                holder.partnerTitle.setText(holder.item.title);
            }
        } catch (Exception e) {
            // Any failure while binding is only logged, so the row stays partly bound.
            AppLog.error("HotelInfoPartnersHistoryRecyclerAdapter", "Exception!", e);
        }
    }

    @Override
    public PartnersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 1 gets the intro layout; every other type gets the card layout.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_intro_screen, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        }
        return new PartnersViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        return this.screens.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type field drives both the layout choice and the holder's view lookups.
        return this.screens.get(position).type;
    }

    public final class PartnersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CardView cell;
        TextView countryCityTitle;
        TextView partnerTitle;
        TextView pleaseSelectText;
        public ImageView arrow;
        LinearLayout webContainer;
        ImageView introImage;
        RelativeLayout introLayout;
        ScreenItem item;

        public PartnersViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 1) {
                this.introLayout = itemView.findViewById(R.id.intro_RL);
                // Forces the intro block to take the full width and only the height of its
                // content.
                this.introLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                this.introLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                this.introImage = itemView.findViewById(R.id.intro_img);
                TextView introTitle = (TextView) itemView.findViewById(R.id.intro_title);

                this.webContainer = itemView.findViewById(R.id.web_container);
                // The intro title is hidden because the partner list shows no title on its intro
                // row.
                introTitle.setVisibility(View.GONE);
            } else {
                this.cell = (CardView) itemView.findViewById(R.id.cell);
                this.countryCityTitle =  itemView.findViewById(R.id.countryAndCityTitles);
                this.partnerTitle = itemView.findViewById(R.id.partnerTitle);
                this.arrow = itemView.findViewById(R.id.arrow);
                // Card taps are handled by this holder's onClick using the item bound last.
                this.cell.setOnClickListener(this);
                this.pleaseSelectText = itemView.findViewById(R.id.pleaseSelectText);
                // These views may be missing from the card layout, so they are null-checked before
                // being hidden.
                if (this.pleaseSelectText != null)
                    this.pleaseSelectText.setVisibility(View.GONE);
                if (this.countryCityTitle != null)
                    this.countryCityTitle.setVisibility(View.GONE);
            }
        }

        public void onClick(View v) {
            // Items with id 0 do not react to taps.
            if (this.item.id == 0) {
                return;
            }
            Context context = v.getContext();
            // The id is forwarded as a string, and only when the card sits inside that activity;
            // in any other context the tap is ignored.
            if(context instanceof HotelInfoIntroFromMenuActivity) {
                ((HotelInfoIntroFromMenuActivity)context).onViewString(v, "" + this.item.id);
            }
        }
    }
}
