/*
 * Shows a POI's first photo in a card, with a title and up to ten tag icons. bindPoi does one of
 * two things. A user-defined POI with video or audio opens SlideShowCommentActivity instead of
 * being shown here. Any other POI has its first photo loaded through ResourceProvider; if there is
 * no photo or loading fails, the method returns and leaves the view as it was. The picture is
 * sized to 75% of the shorter screen side. The icons go beside the title, beside a narrowed title,
 * or on a second row, depending on the widths.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.model.ImageSet;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowCommentActivity;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PoiPictureView
extends LinearLayout {
    CardView cardView;
    protected TextView titleView;
    protected ImageView pictureView;
    protected LinearLayout firstIconPanel;
    protected LinearLayout secondIconPanel;
    /**
     * The title width from the inflated layout, restored on every bind because one layout branch
     * narrows the title.
     */
    private int titleDefaultWidth;

    public PoiPictureView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.poi_picture_layout, this);
        if (this.isInEditMode()) {
            return;
        }
        this.cardView = (CardView)this.findViewById(R.id.poiPicCardView);
        this.pictureView = (ImageView)this.findViewById(R.id.poiPicImageView);
        this.titleView = (TextView)this.findViewById(R.id.poiPicTextView);
        this.titleDefaultWidth = this.titleView.getLayoutParams().width;
        this.firstIconPanel = (LinearLayout)this.findViewById(R.id.iconsLLPanel1);
        this.secondIconPanel = (LinearLayout)this.findViewById(R.id.iconsLLPanel2);
    }

    public final void bindPoi(AGPoi agPoi) {
        if (agPoi == null) {
            return;
        }
        if (agPoi.poi.isUserDefined() && (!agPoi.poi.getVideoFiles().isEmpty() || !agPoi.poi.getAudioFiles().isEmpty())) {
            Intent intent = new Intent(this.getContext(), SlideShowCommentActivity.class);
            Bundle bundle = new Bundle();
            // The slideshow opens at image 0, is marked as opened from the map, and gets a list
            // holding only this POI's id.
            bundle.putInt("KEY_IMAGEINDEX", 0);
            bundle.putBoolean("slideOpenedFromMap", true);
            ArrayList<String> poiIds = new ArrayList<String>();
            poiIds.add(agPoi.getId());
            bundle.putStringArrayList("poiList", poiIds);
            intent.putExtras(bundle);
            this.getContext().startActivity(intent);
            return;
        }
        List<ImageSet> photoList = agPoi.buildPhotoList();
        // No photos means no change, not even to visibility.
        if (photoList.isEmpty()) {
            return;
        }
        ImageSet imageSet = photoList.get(0);
        Drawable drawable = null;
        // A null drawable or any exception ends the bind quietly, leaving the previous content
        // visible.
        try {
            drawable = ResourceProvider.getInstance().getDrawableResourceByNameFromMedia(imageSet.tablet);
            if (drawable == null) {
                return;
            }
        }
        catch (Exception exception) {
            return;
        }
        this.cardView.setCardBackgroundColor(this.getResources().getColor(R.color.color_blue));
        this.setVisibility(View.VISIBLE);
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        float screenWidth = (float)displayMetrics.widthPixels;
        float screenHeight = (float)displayMetrics.heightPixels;
        float density = displayMetrics.density;
        // 75% of the shorter screen side, e.g. 1080x1920 gives 810 in either orientation.
        int pictureWidth = screenHeight > screenWidth ? (int)(screenWidth * 0.75f) : (int)(screenHeight * 0.75f);
        this.pictureView.getLayoutParams().width = pictureWidth;
        this.pictureView.setImageDrawable(drawable);
        String poiTitle = agPoi.poi.getTitle();
        String title = poiTitle == null ? "" : poiTitle;
        if (agPoi.poi.isUserDefined()) {
            // A user-defined POI's id is read as epoch milliseconds and shown as a date; a
            // non-numeric id makes Long.valueOf throw.
            long timestamp = Long.valueOf(agPoi.getId());
            title = new SimpleDateFormat("E, MMM d, yyyy HH:mm", Locale.getDefault()).format(new Date(timestamp));
        }
        // Undoes any narrowing left from an earlier bind.
        this.titleView.getLayoutParams().width = this.titleDefaultWidth;
        this.titleView.setText((CharSequence)title);
        this.titleView.setTextSize(15.0f);
        // Both panels start hidden. User-defined POIs end here with no icons.
        this.firstIconPanel.setVisibility(View.GONE);
        this.secondIconPanel.setVisibility(View.GONE);
        if (agPoi.poi.isUserDefined()) {
            return;
        }
        Paint paint = new Paint();
        // Estimates the title's pixel width at 15 using screen density only.
        paint.setTextSize(density * 15.0f);
        int titleWidth = (int)paint.measureText(title);
        // Clears the icons from a previous bind before new ones are added.
        this.firstIconPanel.removeAllViews();
        this.firstIconPanel.removeAllViewsInLayout();
        this.secondIconPanel.removeAllViews();
        this.secondIconPanel.removeAllViewsInLayout();
        this.firstIconPanel.setVisibility(View.VISIBLE);
        // With an 810 px picture the icons are 67 px with an 11 px margin.
        int iconSize = pictureWidth / 12;
        int iconMargin = iconSize / 6;
        ArrayList<ILabelledImage> labelledImages = GlobalSearchHelper.getFromDbsByIds(agPoi.poi.getTags());
        // Holds at most ten icons; the loop stops once ten are built.
        ImageView[] iconViews = new ImageView[10];
        // One LayoutParams instance is shared by every icon.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        layoutParams.leftMargin = iconMargin;
        layoutParams.bottomMargin = iconMargin;
        layoutParams.topMargin = iconMargin / 2;
        int iconCount = 0;
        for (ILabelledImage labelledImage : labelledImages) {
            if (iconCount > 9) break;
            iconViews[iconCount] = new ImageView(this.getContext());
            // Uses the thumbnail variant of each tag image by replacing "-mobile." with "-thumb."
            // in its name.
            iconViews[iconCount].setImageDrawable(AppData.getInstance().getImageByName(labelledImage.getImg().replace("-mobile.", "-thumb."), iconViews[iconCount]));
            iconViews[iconCount].setTag(labelledImage.getName());
            iconViews[iconCount].setLayoutParams(layoutParams);
            iconViews[iconCount].setOnClickListener(new View.OnClickListener(){

                @Override
                public final void onClick(View view) {
                }
            });
            ++iconCount;
        }
        // Each icon takes its size plus its left margin, e.g. 5 icons * (67 + 11) = 390.
        int iconsWidth = iconCount * (iconSize + iconMargin);
        // Icons go next to the title if they fit, otherwise on a separate row
        if (titleWidth + iconsWidth + 30 < pictureWidth) {
            for (int index = 0; index < iconCount; ++index) {
                this.firstIconPanel.addView((View)iconViews[index]);
            }
        } else {
            double d = pictureWidth;
            Double.isNaN(d);
            // Icons under 60% of the picture (486 of 810) stay on the first row, and the title
            // shrinks to make room, e.g. 810 - 390 - 30 = 390.
            if ((double)iconsWidth < d * 0.6) {
                this.titleView.getLayoutParams().width = pictureWidth - iconsWidth - 30;
                for (int index = 0; index < iconCount; ++index) {
                    this.firstIconPanel.addView((View)iconViews[index]);
                }
            } else {
                // Icons that are too wide move to the second row, and the title keeps its full
                // width.
                this.firstIconPanel.setVisibility(View.GONE);
                this.secondIconPanel.setVisibility(View.VISIBLE);
                for (int index = 0; index < iconCount; ++index) {
                    this.secondIconPanel.addView((View)iconViews[index]);
                }
            }
        }
    }

}
