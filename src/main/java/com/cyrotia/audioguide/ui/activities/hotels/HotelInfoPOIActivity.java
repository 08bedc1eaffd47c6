/*
 * Shows the detail screen for one point of interest, whose id comes from the intent extras, and
 * closes itself when that POI cannot be found. The inner PoiInfoPanel fills the title,
 * descriptions, contact, attachments, board text and an image and video strip. It also switches
 * between the recorded-audio and text-to-speech players in response to RouteController events and
 * PoiPlayer state. The activity adds a row of icons scrolled by press-and-hold arrows, an image
 * strip that scrolls itself on a main-thread timer, favourite toggling, map opening and a
 * services-list fragment. The panel is built in onCreate and torn down in onDestroy, and the
 * listeners it registers on the shared singletons must be removed there. The paused2 flag ties
 * touch handling and the pause/resume lifecycle to the auto-scroll loop.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.progress.PoiPlayer;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.DrawableProvider;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.OnShowMapListener;
import com.cyrotia.audioguide.ui.activities.SlideShowActivity;
import com.cyrotia.audioguide.ui.components.AudioPlayerView;
import com.cyrotia.audioguide.ui.components.ComponentUtils;
import com.cyrotia.audioguide.ui.components.LinkMovementHelper;
import com.cyrotia.audioguide.ui.components.ScrollableScrollView;
import com.cyrotia.audioguide.ui.components.TTSPlayerView;
import com.cyrotia.audioguide.ui.components.hotels.DetailsView;
import com.cyrotia.audioguide.ui.components.hotels.InfoView;
import com.cyrotia.audioguide.ui.components.hotels.LoadPartnerButtonView;
import com.cyrotia.audioguide.ui.components.hotels.PdfAttachmentsView;
import com.cyrotia.audioguide.ui.playback.PlaybackController;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.audioguide.ui.event.ClearEvent;
import com.cyrotia.audioguide.ui.event.EventHandler;
import com.cyrotia.audioguide.ui.event.StopEvent;
import com.cyrotia.audioguide.ui.event.TextEvent;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The three interfaces are served by getDrawable2 for DrawableProvider, by onTouch for the icon
 * panel arrows, and by showOnMap for OnShowMapListener.
 */
public class HotelInfoPOIActivity extends AGActionBarActivity
                                    implements DrawableProvider, View.OnTouchListener, OnShowMapListener {

    /**
     * Filled in onCreate from AppData or, failing that, from the global search databases. If
     * neither lookup finds the POI, the activity finishes before any view is bound.
     */
    AGPoi poi;
    public LinearLayout iconsPanel;
    ObjectAnimator scrollAnimator;
    ImageView playButton;
    TextView headerText;
    /**
     * Created in onCreate and set to null in onDestroy. autoScrollImageStrip checks it for null
     * because its delayed runnables can still fire after destruction.
     */
    public PoiInfoPanel panel;

    /**
     * Set when an image or video opens a child screen, cleared in onRestart, and read in onPause
     * to skip the playback event while the child screen is shown.
     */
    private boolean returningFromChild;
    /**
     * POI id taken from the "poiId" extra. onDestroy saves it as the last page, in the form
     * "poi:<id>".
     */
    private String poiId3;
    /**
     * Width of one icon in the icon panel, including its left and right margins. It is computed in
     * onCreate from the slider image height.
     */
    private int iconSlotSize;
    private final int maxIconSlots = 30;
    /**
     * Multiplied by iconSlotSize to give the content width that updateIconArrowsVisibility
     * compares with the screen width.
     */
    private int scrollOffset = 0;
    private String activityTitle = "";
    private boolean isMyPoints = false;
    private boolean touchScrolling;
    /**
     * Stops the image auto-scroll loop when true. Touches on the image strip or the arrows set it,
     * as does onPause, and onResume clears it before starting the loop again.
     */
    private boolean paused2 = false;
    /**
     * Index of the next image strip child to scroll to. It returns to 0 once it passes the last
     * child, and 0 also selects the short first delay and animation.
     */
    private int scrollStep = 0;
    /**
     * Decided once in onCreate, by the same network and view-mode rule the panel uses for images.
     */
    private boolean iconsPanelHidden;


    ///////////////////////////////////////////////////////////////////////
    //                        HELPERS
    ///////////////////////////////////////////////////////////////////////

    public final class PoiInfoPanel {

        /**
         * ClearEvent switches to the recorded-audio player with the human icon, and StopEvent
         * switches to the TTS player with the robot icon. Both handlers are registered on the
         * RouteController singleton in the constructor.
         */
        EventHandler<ClearEvent> humanListener = e -> {
            this.ttsPlayer.setVisibility(View.GONE);
            this.audioPlayer.setVisibility(View.VISIBLE);

            this.toggleTtsButton.setImageResource(R.drawable.ic_human);
        };

        EventHandler<StopEvent> robotListener = e -> {
            this.audioPlayer.setVisibility(View.GONE);
            this.ttsPlayer.setVisibility(View.VISIBLE);

            this.toggleTtsButton.setImageResource(R.drawable.ic_robot);
        };

        /**
         * Called on PoiPlayer state changes so that the audio panel appears once playback starts.
         * onDestroy removes this listener by keeping a reference to this same instance.
         */
        PoiPlayer.StateChangeListener playbackListener = PoiInfoPanel.this::showAudioPanel;

        /**
         * The same AGPoi the activity holds, passed in by onCreate.
         */
        AGPoi poi;

        private LinearLayout container;
        private String poiId;
        private LayoutInflater inflater;
        private TextView shortDescription, longDescription;
        private ScrollableScrollView descriptionScroll;
        private DetailsView detailsView;
        private LoadPartnerButtonView partnerButtonView;
        private PdfAttachmentsView pdfView;
        private InfoView boardInfoView;
        private LinearLayout audioPanel;
        AudioPlayerView audioPlayer;
        TTSPlayerView ttsPlayer;
        ImageButton toggleTtsButton;
        ImageButton favoriteButton;
        public HorizontalScrollView imagesScroll;
        public LinearLayout imagesList;
        /**
         * When true, bindPoi loads no images or video thumbnails and the strip stays empty and
         * hidden.
         */
        private boolean imagesHidden;


        /**
         * Takes its views from the inflated POI layout. The order of the steps matters: player
         * visibility is set after the listeners are registered, and bindPoi must be called
         * separately to fill in the content.
         */
        private PoiInfoPanel(FragmentActivity activity, LinearLayout container, String poiId, AGPoi poi) {
            this.container = container;
            inflater = LayoutInflater.from(activity);

            this.poiId = poiId;
            this.poi = poi;

            // The star is hidden entirely for POIs that FavoritesHelper reports as user
            // favourites. Otherwise it shows a filled or empty star according to the current
            // favourite state.
            favoriteButton = this.container.findViewById(R.id.favoriteButton);
            if (FavoritesHelper.isUserFavorite(this.poiId)){
                favoriteButton.setVisibility(View.GONE);
            }
            favoriteButton.setImageResource(FavoritesHelper.isFavorite(this.poiId)
                    ? R.drawable.ic_star_24px_wrapper : R.drawable.ic_star_border_24px_wrapper);

            // The link movement method and web-URL linkify are applied here, and bindPoi sets the
            // movement method again each time it binds.
            shortDescription = this.container.findViewById(R.id.htmlDescription);
            shortDescription.setMovementMethod(LinkMovementHelper.create(HotelInfoPOIActivity.this));
            Linkify.addLinks(shortDescription, Linkify.WEB_URLS);

            longDescription = this.container.findViewById(R.id.htmlLongDescription);

            imagesScroll = this.container.findViewById(R.id.imageslScrollView);
            imagesList = this.container.findViewById(R.id.imagesList);


            shortDescription.setBackgroundColor(Color.TRANSPARENT);
            longDescription.setBackgroundColor(Color.TRANSPARENT);

            descriptionScroll = this.container.findViewById(R.id.descriptionScrollView);
            detailsView = this.container.findViewById(R.id.details);
            // These two views are looked up in the whole activity layout, not inside the container
            // like the other views.
            partnerButtonView = findViewById(R.id.loadPartner);
            pdfView = findViewById(R.id.pdfView);
            boardInfoView = this.container.findViewById(R.id.info);

            audioPanel = this.container.findViewById(R.id.audioPanel);
            audioPlayer = this.container.findViewById(R.id.audioPlayer);
            ttsPlayer = this.container.findViewById(R.id.ttsPlayer);
            toggleTtsButton = this.container.findViewById(R.id.toggleTts);
            // The toggle button stops current playback while the audio player is shown, or asks
            // for the next item while the TTS player is shown. The resulting route events then
            // flip the panels through the two listeners above.
            toggleTtsButton.setOnClickListener(v -> {
                if (audioPlayer.isShown()) {
                    PlaybackController.getInstance().stopCurrent();
                } else if (ttsPlayer.isShown()) {
                    PlaybackController.getInstance().playNext();
                }
            });

            // Any touch on the image strip sets paused2, which ends the auto-scroll cycle in
            // autoScrollImageStrip. Returning false still lets the scroll view handle the drag.
            imagesScroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    paused2 = true;
                    return false;
                }
            });

            // These registrations are on process-wide singletons, so onDestroy must remove them.
            // Without that, the singletons would keep the panel and the activity reachable and
            // would call into destroyed views.
            RouteController.getInstance().addListener(ClearEvent.class, humanListener);
            RouteController.getInstance().addListener(StopEvent.class, robotListener);
            PoiPlayer.INSTANCE.addStateListener(playbackListener);

            // Images are shown while the network is available. Without it, a destination with no view-mode entry or
            // with "online" counts as online and hides them.
            Map<String, String> cityViewMode = AppPreferences.getInstance().getMap("citiesViewMode");

            DeviceUtils.getInstance();
            if (DeviceUtils.isNetworkAvailable()) {
                imagesHidden = false;
            } else {
                // Example with the device offline and destination "d1": no entry for "d1" hides
                // the images, "online" hides them, and "100" or any other value shows them.
                imagesHidden = (cityViewMode.get(AppPreferences.getInstance().getDestinationId()) == null ||
                        cityViewMode.get(AppPreferences.getInstance().getDestinationId()).equals("online"));
            }

            if (imagesHidden) {
                imagesScroll.setVisibility(View.GONE);
            } else {
                imagesScroll.setVisibility(View.VISIBLE);
            }
            // Only makes the audio panel visible, and only if playback is already running. It
            // never hides it.
            showAudioPanel();

            final AudioPlayerView audio = audioPlayer;
            final TTSPlayerView tts = ttsPlayer;
            // With no audio files the TTS player is shown; otherwise the recorded-audio player is
            // shown and the human icon is set. The toggle button is hidden in both branches.
            if (poi.poi.getAudioFiles() == null || poi.poi.getAudioFiles().size() == 0) {
                tts.setVisibility(View.VISIBLE);
                audio.setVisibility(View.GONE);
                hideTtsButton();
            } else {
                audio.setVisibility(View.VISIBLE);
                tts.setVisibility(View.GONE);
                hideTtsButton();
                toggleTtsButton.setImageResource(R.drawable.ic_human);
            }

            shortDescription.setTextIsSelectable(true);
            shortDescription.setFocusable(true);
            shortDescription.setLongClickable(true);
            longDescription.setTextIsSelectable(true);
            longDescription.setFocusable(true);
            longDescription.setLongClickable(true);
        }

        /**
         * Hides the button that switches between the audio and TTS players.
         */
        private void hideTtsButton() {
            toggleTtsButton.setVisibility(View.GONE);
        }

        /**
         * Player state is read right after the dispatch, which sets it before returning. If the
         * player is neither playing, free nor paused, the header icon and play button are left
         * unchanged.
         */
        public void playOrPause() {
            RouteController.getInstance().dispatch(new TextEvent(poiId));
            if (PoiPlayer.INSTANCE.isPlaying()) {
                if (headerView != null) {
                    // Item 2 of the header grid shows the play or pause state. The adapter is set
                    // again after the change notice so the grid redraws its cells.
                    headerView.setItemIcon(2, R.drawable.pause_128_grey);
                    headerView.adapter.notifyDataSetChanged();
                    headerView.gridView.setAdapter(headerView.adapter);
                }
                playButton.setImageResource(R.drawable.ic_pause_24px_wrapper);
            } else if (PoiPlayer.INSTANCE.isFree() || PoiPlayer.INSTANCE.isPaused()) {
                if (headerView != null) {
                    headerView.setItemIcon(2, R.drawable.play_128_grey);
                    headerView.adapter.notifyDataSetChanged();
                    headerView.gridView.setAdapter(headerView.adapter);
                }
                playButton.setImageResource(R.drawable.ic_play_arrow_24px_wrapper);
            }
        }

        /**
         * Called from onCreate and onConfigurationChanged. It rebuilds the header, texts, contact,
         * attachments, image strip and board from scratch, so repeated calls replace the earlier
         * content instead of adding to it.
         */
        final void bindPoi(AGPoi poi) {

            displayMetrics = getResources().getDisplayMetrics();
            titleView.setText(activityTitle);

            // The padding values are in dp, converted with the screen density. At density 2.0 the
            // default is 24 px on the left, top and bottom and 0 on the right. textSizeMode 2
            // gives 44, 44, 16 and 52 px with 26 sp text, and mode 1 gives 28, 28, 12 and 28 px
            // with 24 sp text.
            headerText.setPadding((int) (12 * displayMetrics.density), (int) (12 * displayMetrics.density), 0, (int) (12 * displayMetrics.density));

            int sz = 22;
            if (textSizeMode == 2) {
                sz = 26;
                headerText.setPadding((int) (22 * displayMetrics.density), (int) (22 * displayMetrics.density), (int) (8
                        * displayMetrics.density), (int) (26 * displayMetrics.density));
            } else if (textSizeMode == 1) {
                sz = 24;
                headerText.setPadding((int) (14 * displayMetrics.density), (int) (14 * displayMetrics.density), (int) (6
                        * displayMetrics.density), (int) (14 * displayMetrics.density));
            }

            headerText.setTextSize(sz);
            headerText.setText(poi.poi.getTitle());
            updateTitleLayout();

            CharSequence shortBody = poi.getBodyText();
            // An empty body hides the view and also clears its text, so content from an earlier
            // binding does not remain behind the hidden view.
            if (shortBody == null || shortBody.toString().isEmpty()) {
                shortDescription.setVisibility(View.GONE);
                shortDescription.setText("");
            } else {
                // Only modes 1 and 2 change the size and padding. Mode 0 keeps whatever the layout
                // or an earlier binding set.
                if (textSizeMode == 2) {
                    shortDescription.setTextSize(22);
                    shortDescription.setPadding((int) (24 * displayMetrics.density), (int) (20 * displayMetrics.density), (int) (24 * displayMetrics.density), 0);
                } else if (textSizeMode == 1) {
                    shortDescription.setTextSize(20);
                    shortDescription.setPadding((int) (20 * displayMetrics.density), (int) (20 * displayMetrics.density), (int) (20 * displayMetrics.density), 0);
                }
                shortDescription.setVisibility(View.VISIBLE);
                shortDescription.setLinksClickable(true);
                shortDescription.setMovementMethod(LinkMovementHelper.create(HotelInfoPOIActivity.this));
                shortDescription.setText(shortBody);
                shortDescription.setTextColor(Color.WHITE);
                shortDescription.setLinkTextColor(getResources().getColor(R.color.color_blue_true));
            }

            // Same handling as the short text, except that the padding is left unchanged in the
            // larger text modes.
            CharSequence longBody = poi.getLongBodyText();
            if (longBody == null || longBody.toString().isEmpty()) {
                longDescription.setVisibility(View.GONE);
                longDescription.setText("");
            } else {
                if (textSizeMode == 2) {
                    longDescription.setTextSize(22);
                } else if (textSizeMode == 1) {
                    longDescription.setTextSize(20);
                }
                longDescription.setVisibility(View.VISIBLE);
                longDescription.setLinksClickable(true);
                longDescription.setMovementMethod(LinkMovementHelper.create(HotelInfoPOIActivity.this));
                longDescription.setText(longBody);
                longDescription.setTextColor(Color.WHITE);
                longDescription.setLinkTextColor(getResources().getColor(R.color.color_blue_true));
            }

            Contact contact = poi.poi.getContact();
            bindContact(contact);
            List<NamedList> attachments = poi.poi.getAttachments();
            bindAttachments(attachments);

            final AGPoi poi2 = poi;
            List<Drawable[]> images = new ArrayList<>();
            LinkedList<Drawable> videoPreviews = new LinkedList<>();
            List<String> imageInfoList = new ArrayList<>();
            // While images are hidden, the three lists stay empty, so the loops below add nothing
            // to the strip.
            if (!imagesHidden) {
                images = AppData.getInstance().getImages(poi, AppData.ImageFilter.MOBILE, Integer.MAX_VALUE);
                imageInfoList = AppData.getInstance().getImageInfos(poi);
                for (VideoFile video : poi.poi.getVideoFiles()) {
                    videoPreviews.add(AppData.getInstance().getVideoThumbnail(video.getThumbnail()));
                }
            }

            // Shared by every video thumbnail. It opens SlideShowActivity at the index stored in
            // the tapped view's tag, and the result comes back to this activity.
            final View.OnClickListener goToVideoClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    returningFromChild = true;
                    // tag is "<poiId>:<position>"
                    String tag = poi2.getId() + ":" + v.getTag();
                    String title = poi2.poi.getTitle();
                    if (tag != null && !tag.isEmpty()) {
                        String[] args = tag.split(":");
                        if (args.length >= 2) {
                            String poiId = args[0];
                            int pos = 0;
                            try {
                                pos = Integer.parseInt(args[1]);
                            } catch (NumberFormatException e) {}
                            Intent intent = new Intent(getOuterActivity(), SlideShowActivity.class);
                            intent.putExtra("KEY_IMAGEINDEX", pos);
                            intent.putExtra("KEY_POI_ID", poiId);
                            intent.putExtra("title", title);
                            getOuterActivity().startActivityForResult(intent, 0);
                        }
                    }
                }
            };

            // Removes the thumbnails from an earlier binding and resets the strip to the start
            // before new items are added.
            clearImages();
            imagesScroll.scrollTo(0, 0);
            int j = 0;
            if (images != null) {
                for (Drawable[] vList : images) {
                    View imageView = inflater.inflate(R.layout.poi_image_list_item, null);
                    TextView info = imageView.findViewById(R.id.information);
                    // imageInfoList is read at the same index as images, so it must have at least
                    // as many entries. A null entry leaves that image without a tappable info
                    // label.
                    String imageInfo = imageInfoList.get(j);
                    if (info != null && imageInfo != null) {
                        info.setVisibility(View.VISIBLE);
                        info.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ComponentUtils.showInfo(HotelInfoPOIActivity.this, imageInfo);
                            }
                        });
                    }
                    final ImageView imageItem = imageView.findViewById(R.id.picture);
                    // With standard text size, exactly one image, no videos and portrait
                    // orientation, the strip, the list, the frame and the image are all set to the
                    // full screen width, and the image is centre-cropped.
                    if (textSizeMode == 0 && images.size() == 1 && videoPreviews.isEmpty() &&
                            getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imagesScroll.setLayoutParams(layoutParams);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imagesList.setLayoutParams(lp);
                        LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                        FrameLayout fl = imageView.findViewById(R.id.pictureFL);
                        fl.setPadding(0, 0, 0, 0);
                        fl.setLayoutParams(marginParams);
                        FrameLayout.LayoutParams imageFr = new FrameLayout.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imageItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageItem.setLayoutParams(imageFr);
                    }
                    // Each entry in images is an array indexed by ImageFilter ordinal, and only
                    // the MOBILE variant is shown here.
                    imageItem.setImageDrawable(vList[AppData.ImageFilter.MOBILE.ordinal()]);
                    // View.setForeground exists only from API 23, so the ripple is added only on
                    // Marshmallow and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        imageItem.setClickable(true);
                        imageItem.setFocusable(true);
                        Drawable ripple = getResources().getDrawable(R.drawable.ripple_effect_4, null);
                        imageItem.setForeground(ripple);
                    }
                    // Images get tags 0, 1, 2 and so on in order. position captures the same
                    // number for use in the click handler.
                    imageItem.setTag(j++);
                    imageView.findViewById(R.id.videoIcon).setVisibility(View.GONE);
                    final int position = j - 1;

                    imageItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens HotelInfoInformationActivity at the tapped image index, with
                            // the fixed documentNumber "images_from_poi" and the POI's name as the
                            // title.
                            returningFromChild = true;
                            Intent intent = new Intent(HotelInfoPOIActivity.this, HotelInfoInformationActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString("poiId", HotelInfoPOIActivity.this.poi.getId());
                            extras.putInt("node_image_index", position);
                            extras.putString("documentNumber", "images_from_poi");
                            extras.putString("activityTitle", HotelInfoPOIActivity.this.poi.getName());
                            intent.putExtras(extras);
                            startActivity(intent);
                        }
                    });
                    imagesList.addView(imageView);
                }
                images.clear();
            }

            // Video thumbnails come after the images, and their tags continue the same count. With
            // 3 images, the videos get tags 3, 4 and so on, and those numbers go to the slideshow
            // as its index.
            for (Drawable icon : videoPreviews) {
                View imageView = inflater.inflate(R.layout.poi_image_list_item, null);
                ImageView imageItem = imageView.findViewById(R.id.picture);
                imageItem.setImageDrawable(icon);
                imageItem.setTag(j++);
                imageItem.setOnClickListener(goToVideoClickListener);
                View videoIcon = imageView.findViewById(R.id.videoIcon);
                videoIcon.setVisibility(View.VISIBLE);
                imagesList.addView(imageView);
            }
            videoPreviews.clear();

            boolean hasBoard = poi.poi.getBoard() != null;
            if (hasBoard && !poi.poi.getBoard().isEmpty()) {
                boardInfoView.setVisibility(View.VISIBLE);
                CharSequence board;
                // The pattern looks for an opening tag, some text and a closing tag. "<b>Open</b>"
                // is therefore parsed as HTML, while "Open 9-17" is shown as plain text.
                // Html.fromHtml with flags exists only from API 24, and older devices use the
                // single-argument form.
                if (Pattern.compile("<\\s*.+[^>]*>(.*?)<\\s*/\\s*.+>").matcher(poi.poi.getBoard()).find()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        board = Html.fromHtml(poi.poi.getBoard(), Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        board = Html.fromHtml(poi.poi.getBoard());
                    }
                } else {
                    board = poi.poi.getBoard();
                }
                boardInfoView.setInfo(board);
            } else {
                boardInfoView.setVisibility(View.GONE);
                boardInfoView.setInfo("");
            }

            // Puts the description scroll back at the top so a rebinding starts from the title.
            this.descriptionScroll.scrollTo(0, 0);
        }

        /**
         * Called from bindPoi and again on every onResume. The details view shows the contact when
         * one exists, and the partner button receives it.
         */
        public void bindContact(Contact contact) {
            if (contact == null || detailsView == null) {
                detailsView.setVisibility(View.GONE);
            } else {
                detailsView.setVisibility(View.VISIBLE);
                detailsView.setInfo(contact);
            }
            if (contact == null || partnerButtonView == null) {
                partnerButtonView.setVisibility(View.GONE);
            } else {
                partnerButtonView.setInfo(contact);
            }
        }

        /**
         * Runs on every bind and resume. Attachments are shown against the activity's POI id, and
         * a null or empty list hides the PDF view.
         */
        public void bindAttachments(List<NamedList> attachments) {
            if (attachments == null || attachments.isEmpty()) {
                pdfView.setVisibility(View.GONE);
            } else {
                pdfView.setVisibility(View.VISIBLE);
                pdfView.showAttachments(attachments, getOuterActivity().poi.getId());
            }
        }

        /**
         * Also serves as the PoiPlayer state callback. It only makes the panel visible and leaves
         * it unchanged when nothing is playing.
         */
        final void showAudioPanel() {
            if (PoiPlayer.INSTANCE.isPlaying()) {
                audioPanel.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Offline, the map opens only when no destination is set or the destination's view mode is
         * "100". Any other case shows a network toast and returns without opening the map.
         */
        public void openMap() {
            if (!DeviceUtils.isNetworkAvailable()) {
                String destId = AppPreferences.getInstance().getDestinationIdOrNull();
                Map<String, String> cityViewMode = AppPreferences.getInstance().getMap("citiesViewMode");
                // Example: offline with destination "d1" mapped to "online", or with no entry,
                // shows the toast. With "d1" mapped to "100", FastMapActivity opens with route id
                // 0 and this POI.
                if (destId != null && (cityViewMode.get(destId) == null || !cityViewMode.get(destId).equals("100"))) {
                    AGActionBarActivity.showToast(getResources().getString(R.string.network_unavailable));
                    return;
                }
            }
            Intent intent = new Intent(HotelInfoPOIActivity.this, FastMapActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("key_route_id", 0);
            if (isSearchItem) {
                extras.putBoolean("search_item", true);
            }
            extras.putString("poiId", poiId);
            intent.putExtras(extras);
            startActivity(intent);
        }

        /**
         * Each picture's drawable is cleared before its child is removed, so the removed rows no
         * longer reference the images. onDestroy relies on this too.
         */
        final void clearImages() {
            for (int i=0; i<imagesList.getChildCount(); i++) {
                ImageView item = imagesList.getChildAt(i).findViewById(R.id.picture);
                item.setImageDrawable(null);
                item.destroyDrawingCache();
            }
            imagesList.removeAllViews();
        }

        /**
         * Gives code inside the panel and its anonymous listeners a way to reach the enclosing
         * activity.
         */
        final HotelInfoPOIActivity getOuterActivity() {
            return HotelInfoPOIActivity.this;
        }
    }


    ///////////////////////////////////////////////////////////////////////
    //                        SELF
    ///////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isLocked = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_poi);

        // Below Lollipop the map button's card is given a radius of 0.
        CardView imageCV = findViewById(R.id.buttonShowOnMapCV);
        if (imageCV != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            imageCV.setRadius(0);
        }

        // When there are no extras, none of the setup below runs and panel stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            poiId3 = extras.getString("poiId");
            activityTitle = extras.getString("activityTitle");
            isMyPoints = extras.getBoolean("my_points_key");

            setPoiId(poiId3);

            // AppData is asked first. Otherwise the id is looked up across the search databases,
            // and the first result, cast to Poi, is wrapped.
            poi = AppData.getInstance().getPoiById(poiId3);
            if (poi == null) {
                List<ILabelledImage> items = GlobalSearchHelper.getFromDbsByIds(Collections.singletonList(poiId3));
                if (!items.isEmpty()) {
                    poi = new AGPoi((Poi) items.get(0));
                }
            }
            // A POI found in neither leaves nothing to show, so the screen closes.
            if (poi == null) {
                finish();
                return;
            }

            if (imageCV != null) {
                // The map button is hidden for POIs not marked for display on the map.
                if (poi != null && !poi.poi.isShowOnMap()) {
                    imageCV.setVisibility(View.GONE);
                }
            }

            LinearLayout infoPanel = findViewById(R.id.poi_layout);
            // The panel is built before playButton and headerText are looked up. bindPoi, which
            // uses headerText, is called only further down, after both are assigned.
            panel = new PoiInfoPanel(this, infoPanel, poiId3, poi);

            playButton = (ImageView)findViewById(R.id.audioPlay);
            headerText = (TextView)findViewById(R.id.textHeader);

            beaconVisible = true;
            PoiViewType viewType = poi.poi.getViewType();
            // The play button stays only for POIs whose view type is audio. It is always removed
            // when the destination language is "ar".
            if (viewType != null && viewType.equals(PoiViewType.audio)) {
                hasAudioItem = true;
            } else {
                hasAudioItem = false;
            }
            if (AppPreferences.getInstance().getDestinationLanguage().equals("ar")) {
                hasAudioItem = false;
            }
            if(playButton != null && !hasAudioItem){
                playButton.setVisibility(View.GONE);
            }

            isDebugShown = AppData.getInstance().isShowPlay();

            // The services fragment is created only on a first start, and only when
            // servicesCache.json exists with content or the network is up. Otherwise isSoundOn is
            // cleared.
            if (savedInstanceState == null) {
                File serviceCacheInfo = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
                // Reads as (cache file exists and is non-empty) or network available.
                if (serviceCacheInfo.exists() && serviceCacheInfo.length() != 0 || DeviceUtils.isNetworkAvailable()) {
                    actionBarHelper = new CommonServicesListFragment();
                    actionBarHelper.activity = this;
                    // The retained fragment survives activity recreation. That is why the
                    // recreation branch finds it by tag "777" and points its activity field at the
                    // new instance instead of the destroyed one.
                    actionBarHelper.setRetainInstance(true);
                    actionBarHelper.cacheFile = serviceCacheInfo;
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.serviceListContainer, actionBarHelper, "777")
                            .commit();
                } else {
                    isSoundOn = false;
                }
            } else {
                try {
                    actionBarHelper = (CommonServicesListFragment)getSupportFragmentManager().findFragmentByTag("777");
                    if (actionBarHelper != null) {
                        actionBarHelper.activity = this;
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }

            // hostActivity and the filter are set up before bindPoi, which fills the title view
            // with activityTitle.
            hostActivity = this;
            chooseFilter(activityTitle);
            panel.bindPoi(poi);

            // Same rule as the image strip: network shows the icon panel, online mode without it hides it.
            Map<String, String> cityViewMode = AppPreferences.getInstance().getMap("citiesViewMode");
            if (DeviceUtils.isNetworkAvailable()) {
                iconsPanelHidden = false;
            } else if (cityViewMode.get(AppPreferences.getInstance().getDestinationId()) == null ||
                    cityViewMode.get(AppPreferences.getInstance().getDestinationId()).equals("online")) {
                iconsPanelHidden = true;
            } else {
                iconsPanelHidden = false;
            }

            RelativeLayout lWrapper = findViewById(R.id.iconsLLPanelWrapper);
            if (iconsPanelHidden) {
                lWrapper.setVisibility(View.GONE);
            } else {
                lWrapper.setVisibility(View.VISIBLE);
                this.iconsPanel = findViewById(R.id.iconsLLPanel);
                this.iconsPanel.removeAllViews();

                LinearLayout.LayoutParams lp;
                int nSize;
                int margin;
                // Example with a slider_image_height of 300 px: text mode 0 gives 100 px icons
                // with 12 px side margins and a 124 px slot. Other modes give 150 px icons with 12
                // px side margins and a 175 px slot. The wrapper's top margin is twice the margin,
                // 24 or 50 px.
                if (textSizeMode == 0) {
                    nSize = (int)(AGApplication.e().getResources().getDimension(R.dimen.slider_image_height)/3.0f);
                    margin = nSize / 8;
                    lp = new LinearLayout.LayoutParams(nSize, nSize);
                    lp.leftMargin = margin;
                    lp.rightMargin = margin;
                    iconSlotSize = nSize + 2*margin;
                } else {
                    nSize = (int)(AGApplication.e().getResources().getDimension(R.dimen.slider_image_height)/2.0f);
                    margin = nSize / 6;
                    lp = new LinearLayout.LayoutParams(nSize, nSize);
                    lp.leftMargin = margin/2;
                    lp.rightMargin = margin/2;
                    iconSlotSize = nSize + margin;
                }

                lWrapper = findViewById(R.id.iconsLLPanelWrapper);
                LinearLayout.LayoutParams wrapperLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                wrapperLp.topMargin = margin * 2;
                lWrapper.setLayoutParams(wrapperLp);

                // All icons share the same layout params object, so they all get the same size and
                // margins.
                List<ImageView> iconViews = createImageViews(poi, lp);
                for (int i=0; i<iconViews.size(); i++) {
                    this.iconsPanel.addView(iconViews.get(i));
                }

                updateIconArrowsVisibility();

                ImageView leftArrow = findViewById(R.id.iconsLLPanelLeftArrow);
                ImageView rightArrow = findViewById(R.id.iconsLLPanelRightArrow);
                // Touches on both arrows go to onTouch, which uses each arrow's tag to choose the
                // direction.
                leftArrow.setOnTouchListener(this);
                rightArrow.setOnTouchListener(this);
            }

            // Brings the header icon and the play button into line with the player state, which
            // may already be playing when the screen opens.
            updatePlayIcon();
            updatePlayButtonIcon();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning from a child screen is complete, so later pauses are treated as leaving this
        // screen again.
        returningFromChild = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Contact and attachments are bound again on every resume, not only when the activity is
        // created.
        panel.bindContact(poi.poi.getContact());
        panel.bindAttachments(poi.poi.getAttachments());
        // paused2 is cleared first, so the loop posted below is not stopped at once.
        paused2 = false;

        // Posting runs the first scroll step after the current main-thread message has finished,
        // instead of inside onResume.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            public void run() {
                startImageAutoScroll();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String title = null;
        // A null title is passed to chooseFilter, and then bindPoi rebuilds the sizes and the
        // image strip for the new configuration.
        chooseFilter(title);
        if (poi != null) {
            panel.bindPoi(poi);
        }
        if (headerView != null) {
            // Any header popup that is open is dismissed when the configuration changes.
            headerView.popupWindow.dismiss();
        }
        updateIconArrowsVisibility();
        updatePlayButtonIcon();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (iconsPanel != null) {
            iconsPanel.removeAllViews();
        }
        // Listeners are removed from the singletons and the players are released before panel is
        // set to null. After that, pending auto-scroll runnables see null and stop touching the
        // views.
        if (this.panel != null) {
            RouteController.getInstance().removeListener(StopEvent.class, this.panel.robotListener);
            RouteController.getInstance().removeListener(ClearEvent.class, this.panel.humanListener);
            PoiPlayer.INSTANCE.removeStateListener(this.panel.playbackListener);
            this.panel.audioPlayer.unregisterListeners();
            this.panel.ttsPlayer.release();
            this.panel.clearImages();
            this.panel = null;
        }
        // Playback is stopped whenever this screen is destroyed, and the POI is saved as the last
        // page viewed.
        PoiPlayer.INSTANCE.stopPlayback();
        if (poiId3 != null) {
            AppPreferences.getInstance().setLastPageId("poi:" + poiId3);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The text event is sent only when audio is playing, the pause was not caused by opening a
        // child screen from this activity, and the screen is still on.
        if (PoiPlayer.INSTANCE.isPlaying() && !this.returningFromChild && DeviceUtils.getInstance().powerManager.isScreenOn()) {
            RouteController.getInstance().dispatch(new TextEvent(true));
        }
        // Stops the auto-scroll loop until the next onResume.
        paused2 = true;
    }

    @Override
    public final Drawable getDrawable2() {
        // Returns null when there is no background view or no animation is running. Otherwise the
        // city logo is tried first, then the destination's first logo or the stored destination
        // image, and finally a fixed colour.
        ImageView imageView = findViewById(R.id.activityBackground);
        if (imageView == null || !isAnimating) {
            return null;
        }
        imageView.setAlpha(1.0f);
        Drawable d = loadCityLogo();
        if (d != null) {
            return d;
        }
        String imageName;
        if (AppData.getInstance().getDestination() != null && AppData.getInstance().getDestination().getLogo() != null) {
            String[] logo = AppData.getInstance().getDestination().getLogo();
            if (logo != null && logo.length > 0) {
                imageName = logo[0];
            } else {
                imageName = null;
            }
        } else {
            imageName = AppPreferences.getInstance().getDestinationImage();
        }
        // Empty names and the literal string "null" are skipped.
        if (imageName != null && !imageName.isEmpty() && !imageName.equals("null")) {
            // Example: "img/mobile/city.jpg" becomes "img/tablet/city.jpg" before the background
            // image is loaded.
            String fullPath = imageName.replace("mobile", "tablet");
            d = AppData.getInstance().getBackgroundImageByName(fullPath, null, null, true, true, true, false);
        }
        return d != null ? d : new ColorDrawable(0xBB606060);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Holding an arrow animates the icon scroll for 3 seconds, and lifting the finger or a
        // cancelled gesture stops it. Any touch also stops the image auto-scroll.
        int action = event.getAction();
        HorizontalScrollView scrollview = findViewById(R.id.iconsHorScrollView);
        paused2 = true;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // touchScrolling stops repeated down events from restarting the animation while the
            // arrow is still held.
            if (!touchScrolling) {
                if (v.getTag().equals("ipla")) {
                    // A target of -3000 is clamped by the scroll view, so in effect this scrolls
                    // to the left edge.
                    scrollAnimator = ObjectAnimator.ofInt(scrollview, "scrollX", -3000);
                    scrollAnimator.setDuration(3000);
                    scrollAnimator.start();
                } else if (v.getTag().equals("ipra")) {
                    try {
                        // Aims past the far end of the content so it scrolls to the right edge. If
                        // the scroll view has no child, the target is just 3000.
                        scrollAnimator = ObjectAnimator.ofInt(scrollview, "scrollX", 3000 + scrollview.getChildAt(0).getWidth());
                    } catch (Exception e) {
                        scrollAnimator = ObjectAnimator.ofInt(scrollview, "scrollX", 3000);
                    }
                    scrollAnimator.setDuration(3000);
                    scrollAnimator.start();
                }
                touchScrolling = true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Cancelling leaves the icon row wherever the animation had reached.
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
                scrollAnimator = null;
            }
            v.invalidate();
            touchScrolling = false;
            break;
        }
        // Returning true consumes every touch on the arrows.
        return true;
    }

    /**
     * Called from onResume to start the image auto-scroll loop.
     */
    private void startImageAutoScroll() {

        autoScrollImageStrip();
    }

    /**
     * Same action as play2: both toggle playback through the panel.
     */
    public void play1(View view) {
        this.panel.playOrPause();
    }

    public void play2(View view) {
        this.panel.playOrPause();
    }

    // Shows the icon panel arrows only when the icons do not fit on screen
    private int updateIconArrowsVisibility() {
        // Example: width 1080 px at density 3 gives a usable width of 1080 - 120 = 960 px. The
        // arrows are hidden when 960 is greater than scrollOffset times iconSlotSize, and shown
        // otherwise.
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int width = this.scrollOffset * this.iconSlotSize;
        int scrollWidth = dm.widthPixels - (int)(40*dm.density);
        int visibility = scrollWidth > width ? View.GONE : View.VISIBLE;
        ImageView left = findViewById(R.id.iconsLLPanelLeftArrow);
        ImageView right = findViewById(R.id.iconsLLPanelRightArrow);
        left.setVisibility(visibility);
        right.setVisibility(visibility);
        // Returns the usable width, and the calls here ignore it.
        return scrollWidth;
    }

    /**
     * Sets the play or pause icon from the current player state, without dispatching any event.
     */
    private void updatePlayButtonIcon() {
        if (PoiPlayer.INSTANCE.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_pause_24px_wrapper);
        } else {
            playButton.setImageResource(R.drawable.ic_play_arrow_24px_wrapper);
        }
    }

    /**
     * Entry point for the delayed runnable, so each step of the loop goes through
     * autoScrollImageStrip.
     */
    private void continueImageAutoScroll() {
        autoScrollImageStrip();
    }

    // Scrolls the image strip one item further and reschedules itself until paused
    private void autoScrollImageStrip() {
        if (paused2) {
            return;
        }
        // The next step is scheduled before the null checks. The loop keeps polling even while the
        // panel or strip is missing, and stops only through paused2.
        Handler handler = new Handler(Looper.getMainLooper());
        boolean firstScroll = scrollStep == 0;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This call runs autoScrollImageStrip again, which forms the auto-scroll loop.
                continueImageAutoScroll();
            }
        }, firstScroll ? 300 : 7000);
        if (panel == null) {
            return;
        }

        HorizontalScrollView scrollView = panel.imagesScroll;
        if (scrollView == null) {
            return;
        }
        LinearLayout itemsView = panel.imagesList;
        if (itemsView == null) {
            return;
        }
        // Example with 3 children: steps 0, 1 and 2 scroll to each child's left edge. Step 3
        // scrolls back to 0 and resets scrollStep, which then becomes 1.
        int width = itemsView.getChildCount();
        if (scrollStep >= width) {
            scrollAnimator = ObjectAnimator.ofInt(scrollView, "scrollX", 0);
            scrollStep = 0;
        } else {
            int offset = itemsView.getChildAt(scrollStep).getLeft();
            scrollAnimator = ObjectAnimator.ofInt(scrollView, "scrollX", offset);
        }
        // Scrolling to the start takes 200 ms and other moves take 5 s. The first step is posted
        // after 300 ms and later steps every 7 s.
        scrollAnimator.setDuration(scrollStep == 0 ? 200 : 5000);
        scrollAnimator.start();
        ++scrollStep;
    }

    /**
     * Does nothing for a null view. Otherwise it fades the tapped view and then opens the map
     * under the same offline rules as openMap.
     */
    public void showOnMapOrAnimation(View v) {
        if (v == null)  {
            return;
        }
        prepareAnimation();
        v.startAnimation(fadeAnimation);
        panel.openMap();
    }

    @Override
    public void onBackPressed() {
        FrameLayout sc = findViewById(R.id.serviceListContainer);
        // While the services list is visible, back is consumed by closeServicesList instead of leaving
        // the screen.
        if (actionBarHelper != null && actionBarHelper.getView() != null &&
                actionBarHelper.getView().getVisibility() == View.VISIBLE && sc != null) {
            closeServicesList();
            return;
        }
        super.onBackPressed();
        // The back transition animations are applied only when the screen is actually left.
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    @Override
    public void showOnMap(View view) {
        // Opens the map through the panel, so the offline check in openMap applies here too.
        this.panel.openMap();
    }

    /**
     * Flips the favourite state of the panel's POI, swaps the star icon to match, and shows a long
     * toast with the POI name and the added or removed text.
     */
    public void toggleFavorite(View v) {
        PoiInfoPanel panel = this.panel;
        String favBase;
        if (FavoritesHelper.isFavorite(panel.poi.getId())) {
            FavoritesHelper.removeFavorite(panel.poi.getId());
            panel.favoriteButton.setImageResource(R.drawable.ic_star_border_24px_wrapper);
            favBase = panel.getOuterActivity().poi.getName() + " "
                    + panel.getOuterActivity().getString(R.string.favorites_toast_text_removed);
        } else {
            FavoritesHelper.addFavorite(panel.poi.getId());
            panel.favoriteButton.setImageResource(R.drawable.ic_star_24px_wrapper);
            favBase = panel.getOuterActivity().poi.getName() + " "
                    + panel.getOuterActivity().getString(R.string.favorites_toast_text);
        }
        Toast.makeText(panel.getOuterActivity(), favBase, Toast.LENGTH_LONG).show();
    }
}
