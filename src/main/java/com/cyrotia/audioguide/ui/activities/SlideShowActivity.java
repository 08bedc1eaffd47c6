/*
 * Builds a swipeable slideshow of image, video and audio pages from intent extras and plays the
 * media inside the pages. onCreate reads one point id or a list of point ids, collects drawables
 * and media files through AppData, and turns each item into an inflated page with createImagePage
 * or createVideoPage, both of which append a PageHolder; the collected views then feed a
 * ViewListPagerAdapter. Audio files also become video pages, just without a thumbnail. playVideo,
 * pauseVideo and resumeVideo act on getCurrentPageHolder(). While the current video plays,
 * progressUpdater reposts itself on the shared handler to refresh that page's seek bar and time
 * text. The first start of playback toggles PoiPlayer once, which poiPlayerToggled records.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.progress.PoiPlayer;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.adapters.ViewListPagerAdapter;
import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.VideoFile;
import com.cyrotia.utils.CommonUtils;
import crash.log.AppLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Shows one point's images and videos, or the pages of every point in poiList, in a ViewPager.
 * pageHolders must stay in the same order as the pager's views, because getCurrentPageHolder() looks
 * up the current page by pager index.
 */
public class SlideShowActivity extends AGActionBarActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    /**
     * Its getCount() gives the total shown in the page number text and decides whether the next
     * button is enabled.
     */
    ViewListPagerAdapter pagerAdapter;

    /**
     * Retained across recreation, so a single point's drawables need not be loaded again.
     */
    ImagesFragment imagesFragment;

    private TextView pageNumberView;

    private ImageView prevButton;
    private ImageView nextButton;
    private List<PageHolder> pageHolders;

    /**
     * Assigned in onCreate before any page is built, because createImagePage and createVideoPage
     * inflate with it.
     */
    private LayoutInflater inflater;

    // Handler for updating UI from timer
    protected Handler handler = new Handler();

    /**
     * Passed to chooseFilter both in onCreate and again in onConfigurationChanged.
     */
    String title = "";

    // Set once the background player has been toggled for video playback in this activity.
    private boolean poiPlayerToggled;

    /**
     * Headless fragment added under the tag "images", which holds the drawables loaded for the
     * slideshow.
     */
    public static class ImagesFragment extends Fragment {

        /**
         * Each entry is an array of drawables for one image; createImagePage shows only the
         * element at index 2.
         */
        List<Drawable[]> images;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this instance, and so the images list, when the activity is recreated;
            // onCreate finds it again by its tag.
            setRetainInstance(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

    }

    /**
     * References into one inflated page. Image pages set only imageView, while video and audio
     * pages set every other field, so a null videoView marks an image page.
     */
    static final class PageHolder {
        String url;
        ImageView imageView;
        FrameLayout frame;
        AudioSeekBar seekBar;
        public LinearLayout controlsPanel;
        public TextView timeText;
        AspectRatioVideoView videoView;
        ImageButton playButton;
        /**
         * Set true by playVideo and resumeVideo and false by pauseVideo; onSeek reads it to decide
         * whether to resume after seeking.
         */
        protected boolean playing;

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Any Exception in the setup is logged and the activity finishes, so a bad extra never
        // leaves a half-built pager.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_slide_show);

            CardView shareView = findViewById(R.id.shareItem_CV);
            if (shareView != null) {
                shareView.setVisibility(View.GONE);
            }


            //get intent data
            Intent i = getIntent();
            Bundle b = i.getExtras();
            // The page to open first. It indexes the combined list of views, so it can land on a
            // video or audio page as well as an image.
            int imageIndex = b.getInt("KEY_IMAGEINDEX", 0);
            String poiId = b.getString("KEY_POI_ID");

            AGPoi poi = null;
            if (poiId != null && !poiId.isEmpty()) {
                poi = AppData.getInstance().getPoiById(poiId);
            }
            // When this list is present, pages come from every listed point, and the single
            // point's media is not used.
            List<String> poiList = b.getStringArrayList("poiList");

            title = b.getString("title");
            if (title == null) {
                title = poi != null ? poi.poi.getTitle() : getString(R.string.photo);
            }

            //set sound off
            isSoundOn = false;
            //initialize filter
            chooseFilter(title);

            //initialize textview of page number
            pageNumberView = (TextView) findViewById(R.id.page_number);
            //resize pageNumberView
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            // Both values are in dp. For example, 1600x2560 px at density 2 gives 800x1280 dp; 800
            // is not above 800, so the second branch sets a text size of 22.
            float pxWidth = ((float) displaymetrics.widthPixels) / displaymetrics.density;
            float pxHeight = ((float) displaymetrics.heightPixels) / displaymetrics.density;
            if (pxWidth > 800 && pxHeight > 800) {
                pageNumberView.setTextSize(24);
            } else if (pxWidth > 500 && pxHeight > 500) {
                pageNumberView.setTextSize(22);
            }

            //offset the page number when the title size exceeds 45
            if (bigSize > 45) {
                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // The margins are converted from dp to pixels. For example, with bigSize 50,
                // smallSize 10 and density 2, the left margin is 20 px and the top margin is 150 +
                // 20 = 170 px.
                layoutParams.setMargins((int) (smallSize * displaymetrics.density), (int) (bigSize * 1.5f * displaymetrics.density) + (int) (smallSize * displaymetrics.density), 0, 0);
                pageNumberView.setLayoutParams(layoutParams);
            }

            //initialize view pager
            inflater = LayoutInflater.from(this);
            final List<View> views = new ArrayList<>();

            pageHolders = new ArrayList<>();

            new StringBuilder("onCreate - memory info before data fragment: ").append(CommonUtils.getMemoryInfo());
            final FragmentManager fm = getSupportFragmentManager();
            // Finding the fragment by tag means this is a recreation. Its images list is reused
            // for a single point, while listed points are loaded again.
            imagesFragment = (ImagesFragment) fm.findFragmentByTag("images");
            // A single point's video and audio lists are gathered on every creation, even when the
            // retained fragment already holds its images.
            List<VideoFile> videos = new ArrayList<>();
            List<AudioFile> audios = new ArrayList<>();
            if (poiList == null && poi != null) {
                videos.addAll(poi.poi.getVideoFiles());
                audios.addAll(poi.poi.getAudioFiles());
            }
            // Entered on first creation, or whenever a list of points is shown; otherwise the
            // retained images are reused as they are.
            if (imagesFragment == null || poiList != null) {
                if (imagesFragment == null) {
                    imagesFragment = new ImagesFragment();
                    // commit() only schedules the add, but the local reference is used straight
                    // away, so the images list can be filled at once.
                    fm.beginTransaction().add(imagesFragment, "images").commit();
                }

                final List<Drawable[]> images = new ArrayList<>();

                // without a poilist the pages come from the single poi
                if (poiList == null && poi != null) {
                    //add image pages
                    final List<Drawable[]> imgs = AppData.getInstance().getImages(poi, AppData.ImageFilter.TABLET);
                    images.addAll(imgs);

                    imagesFragment.images = images;
                } else {
                    // In the list case, pages are built right away, point by point: its images,
                    // then its videos, then its audio files. Unlike the single-point loops, a page
                    // that throws here reaches the outer catch and ends the activity.
                    imagesFragment.images = new ArrayList();
                    for (String poiId2 : poiList) {
                        final List<Drawable[]> tmpImages = AppData.getInstance().getImages(
                                AppData.getInstance().getPoiById(poiId2), AppData.ImageFilter.TABLET);
                        for (Drawable[] image : tmpImages) {
                            final View newPage = createImagePage(image);
                            views.add(newPage);

                            imagesFragment.images.add(image);
                        }
                        List<VideoFile> tmpVideos = AppData.getInstance().getPoiById(poiId2).poi.getVideoFiles();
                        for (VideoFile video : tmpVideos) {
                            final View newPage = createVideoPage(video.getUrl(), video.getThumbnail());
                            views.add(newPage);
                        }
                        List<AudioFile> tmpAudios = AppData.getInstance().getPoiById(poiId2).poi.getAudioFiles();
                        // Audio files reuse the video page layout and pass a null thumbnail, so
                        // they get no background image.
                        for (AudioFile video : tmpAudios) {
                            final View newPage = createVideoPage(video.getUrl(),null);
                            views.add(newPage);
                        }
                    }
                }
            }

            // Either the list just filled or the one retained from an earlier instance.
            final List<Drawable[]> images = imagesFragment.images;

            new StringBuilder("onCreate - memory info after data fragment: ").append(CommonUtils.getMemoryInfo());

            // Finishes when no images, no media files and no pages were found.
            if ((images == null || images.size() == 0) && videos.isEmpty() && audios.isEmpty() && views.isEmpty()) {
                finish();
            }

            // Builds the single point's pages: images first, then videos, then audio files. A page that throws is
            // dropped before its holder is added, so views and pageHolders keep matching indexes.
            if (poiList == null) {
                // In the list case these pages were already built above, so this block only runs
                // for a single point.
                for (Drawable[] image : images) {
                    try {
                        final View newPage = createImagePage(image);
                        views.add(newPage);
                    } catch (Throwable t) {
                        // NOOP
                    }
                }
                if (!videos.isEmpty()) {
                    for (VideoFile video : videos) {
                        try {
                            final View newPage = createVideoPage(video.getUrl(), video.getThumbnail());
                            views.add(newPage);
                        } catch (Throwable t) {
                            // NOOP
                        }
                    }
                }
                for (AudioFile audio : audios) {
                    try {
                        final View newPage = createVideoPage(audio.getUrl(), null);
                        views.add(newPage);
                    } catch (Throwable t) {
                        // NOOP
                    }
                }
            }

            //add adapter to view pager
            pagerAdapter = new ViewListPagerAdapter(views);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setAdapter(pagerAdapter);

            //set page image
            viewPager.setCurrentItem(imageIndex);
            // The listener is attached after setCurrentItem, so onPageSelected does not fire for
            // the first page. updatePageNumberAndButtons is called by hand instead.
            viewPager.setOnPageChangeListener(this);

            prevButton = (ImageView) findViewById(R.id.page_prev);
            nextButton = (ImageView) findViewById(R.id.page_next);
            // This must run after both buttons are found, because updatePageNumberAndButtons uses them.
            updatePageNumberAndButtons(imageIndex);

        } catch (final Exception e) {
            // Reached for any failure during setup, including a missing extras bundle.
            AppLog.error("SlideShowActivity.onCreate", "exception in onCreate catched", e);
            finish();
        }
    }

    /**
     * Builds one media page. It opens the stream for the url through AppData, binds the inflated
     * controls into a new PageHolder, and wires the seek bar and the play button. The holder is
     * appended last, so a throw earlier in the method adds no holder.
     */
    private View createVideoPage(String url, String thumb) {
        final PageHolder holder = new PageHolder();

        // add video to video view
        holder.url = url;

        final String createPageUrl = holder.url;
        InputStream videoResourceInputStream = AppData.getInstance().getVideoResourceInputStream(createPageUrl);


        // The layout is inflated without a parent; the pager adapter attaches it later.
        final View newView = inflater.inflate(R.layout.slideshow_layout, null);

        holder.videoView = (AspectRatioVideoView) newView.findViewById(R.id.slideshow_videoview);
        holder.frame = (FrameLayout) newView.findViewById(R.id.slideshow_videopanel);
        holder.controlsPanel = newView.findViewById(R.id.seek_bar_panel);
        holder.seekBar = (AudioSeekBar) newView.findViewById(R.id.seek_bar);
        holder.timeText = (TextView) newView.findViewById(R.id.video_time);

        holder.videoView.setVideoSource(videoResourceInputStream, createPageUrl);
        Drawable av = null;
        // A thumbnail becomes the video view's background. playVideo sets its alpha
        // to 0 once playback starts.
        if (thumb != null) {
            av = AppData.getInstance().getVideoThumbnail(thumb);
        }
        if (av != null) {
            holder.videoView.setBackgroundDrawable(av);
        }
        holder.controlsPanel.setVisibility(View.VISIBLE);
        // The callbacks act on getCurrentPageHolder(), not on the holder captured here, so they
        // assume this page is the one on screen.
        holder.seekBar.setOnPlayPauseListener(new AudioSeekBar.PlayPauseListener() {
            @Override
            public void onPlay() {
            }

            @Override
            public void onPause() {
            }

            // Seeks, then resumes if the page was playing or shows the play icon again, and
            // finally updates the time text.
            @Override
            public void onSeek(int time) {
                if (getCurrentPageHolder().videoView != null) {
                    getCurrentPageHolder().videoView.seekTo(time);
                    if (getCurrentPageHolder().playing) {
                        resumeVideo();
                    } else {
                        getCurrentPageHolder().playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
                    }


                }

                    // The minutes are taken modulo 60, so hours are dropped. For example, 125000
                    // ms shows "02:05", and 3725000 ms (62 min 5 s) also shows "02:05".
                    getCurrentPageHolder().timeText.setText(String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1)));


            }
        });
        holder.frame.setVisibility(View.VISIBLE);
        holder.playButton = (ImageButton) newView.findViewById(R.id.media_play);

        // The icon and the playing flag copy the view's playing state at the moment the page is
        // built.
        if (holder.videoView.isPlaying()) {
            holder.playButton.setImageResource(R.drawable.invisible);
        } else {
            holder.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
        }

        holder.playing = holder.videoView.isPlaying();
        // Toggles the current page: pauses through pauseVideo if it is playing,
        // otherwise starts through playVideo.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentPageHolder().videoView.isPlaying()){
                    pauseVideo();
                } else {
                    playVideo();
                }
            }
        });



        // Appended in build order, which keeps pageHolders aligned with the views list.
        pageHolders.add(holder);
        return newView;
    }

    /**
     * Builds one image page from image[2]. The casts to BitmapDrawable sit outside the try, so a
     * different drawable type throws to the caller, and in the single-point loop that page is then
     * skipped.
     */
    private View createImagePage(Drawable[] image) {
        final PageHolder holder = new PageHolder();

        final View newView = inflater.inflate(R.layout.slideshow_layout, null);

        holder.imageView = (ImageView) newView.findViewById(R.id.slideshow_imageview);
        //set optimized max size of image
        final int imageSizeWidth = (((BitmapDrawable) image[2]).getBitmap().getWidth());
        final int imageSizeHeight = (((BitmapDrawable) image[2]).getBitmap().getHeight());
        final float screenImageMaxSize = getResources().getDimension(
                R.dimen.slideshow_images_max_dimension);
        try {
            int width = (imageSizeWidth > screenImageMaxSize) ? imageSizeWidth
                    : (int) screenImageMaxSize;
            //add width to imageview
            holder.imageView.setMaxWidth(width);
            int height = (imageSizeHeight > screenImageMaxSize) ? imageSizeHeight
                    : (int) screenImageMaxSize;
            //add height to imageview
            holder.imageView.setMaxHeight(height);
            holder.imageView.setImageDrawable(image[2]);
            holder.imageView.invalidate();
        } catch (Exception e) {
            // Any failure while setting the image falls back to the no_image drawable, and the
            // page is kept.
            holder.imageView.setImageResource(R.drawable.no_image);
        }
        holder.imageView.setVisibility(View.VISIBLE);

        pageHolders.add(holder);
        return newView;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.slide_show, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    /**
     * Pauses the current video before scrolling. After the scroll, getCurrentPageHolder() returns the
     * newly selected page, and that page's play icon is reset.
     */
    public void onNext(View me) {
        pauseVideo();
        viewPager.arrowScroll(View.FOCUS_RIGHT);
        PageHolder holder = getCurrentPageHolder();
        if (holder != null && holder.playButton != null) {
            holder.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);

        }
    }

    /**
     * Same as onNext, but scrolls one page to the left.
     */
    public void onPrev(View me) {
        pauseVideo();
        viewPager.arrowScroll(View.FOCUS_LEFT);
        PageHolder holder = getCurrentPageHolder();
        if (holder != null && holder.playButton != null) {
            holder.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);

        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Consumed with no action.
            case R.id.action_settings:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int arg0) {
        // Starting a drag pauses the video on the page being left, before the current item
        // changes.
        if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
          pauseVideo();
        }


    }

    @Override
    public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
        // left empty
    }

    @Override
    public void onPageSelected(final int arg0) {
        // Resets the new page's icon, then schedules progressUpdater; the runnable does nothing
        // unless the new page's video is playing.
        updatePageNumberAndButtons(arg0);
        PageHolder holder = getCurrentPageHolder();
        if (holder != null && holder.playButton != null) {
            holder.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);

        }
        handler.postDelayed(progressUpdater, 100);
    }


    /**
     * Updates the page number and the state of the previous and next
     * navigation buttons
     *
     */
    private void updatePageNumberAndButtons(final int position) {

        //update page number
        pageNumberView.setText((position + 1) + "/" + pagerAdapter.getCount());

        //update navigation state
        nextButton.setEnabled(pagerAdapter.getCount() > (position + 1));
        prevButton.setEnabled(position > 0);
        if (position + 1 <pagerAdapter.getCount()) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }

        if (position > 0) {
            prevButton.setVisibility(View.VISIBLE);
        } else {
            prevButton.setVisibility(View.INVISIBLE);
        }
    }


    public PageHolder getCurrentPageHolder() {
        // Throws if pageHolders has fewer entries than the pager, for example when it is called
        // before any page has been built.
        return pageHolders.get(viewPager.getCurrentItem());
    }


    /*
     * Starts the video of the current page and fades out its play button
     */
    public void playVideo() {

        // Image pages have no video, so the call returns without doing anything.
        if (getCurrentPageHolder().videoView == null) {
            return;
        }
        if (!getCurrentPageHolder().videoView.isPlaying()) {
            getCurrentPageHolder().videoView.start();
            getCurrentPageHolder().playing = true;
            // Hides the thumbnail background so it no longer covers the video frames.
            if (getCurrentPageHolder().videoView.getBackground() != null)
                getCurrentPageHolder().videoView.getBackground().setAlpha(0);

            // PoiPlayer is toggled only once per activity instance, however often playback starts.
            if (!poiPlayerToggled) {
                PoiPlayer.INSTANCE.togglePauseOrPlay();
                poiPlayerToggled = true;
            }
            handler.postDelayed(progressUpdater, 100);
            // The fade runs on the button; only when it ends is the icon swapped for the invisible
            // drawable.
            Animation a = AnimationUtils.loadAnimation(this, R.anim.fade);
            getCurrentPageHolder().playButton.startAnimation(a);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {

                    // The holder is looked up again when the animation ends, so if the page
                    // changed meanwhile, the new page's button is updated.
                    PageHolder holder = getCurrentPageHolder();

                    if (holder != null && holder.playButton != null) {
                        holder.playButton.setImageResource(R.drawable.invisible);

                    } else {

                        AppLog.wtf("SlideShowActivity","holder=["+holder+"] ==null OR holder.playBtn==null");

                    }


                }
            });

        }


    }


    /*
     * Pauses the video of the current page and shows its play button again
     */
    public void pauseVideo() {

        // Does nothing on image pages or when the video is not playing.
        if (getCurrentPageHolder().videoView != null && getCurrentPageHolder().videoView.isPlaying()) {
            getCurrentPageHolder().videoView.pause();
            getCurrentPageHolder().playing = false;

            Animation a = AnimationUtils.loadAnimation(this, R.anim.fade);
            getCurrentPageHolder().playButton.startAnimation(a);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {

                    // Looked up again at the end of the animation, as in playVideo.
                    PageHolder holder = getCurrentPageHolder();
                    if (holder != null) {
                        if (holder.playButton != null)
                            holder.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
                    }

                }
            });

        }

    }

    /**
     * Resumes the current page's video and hides its icon. Unlike playVideo, it does
     * not check videoView, so callers must make sure the page is a video page.
     */
    private void resumeVideo() {

        // Unlike playVideo, no fade runs and the background alpha is left alone; the icon is
        // hidden at once.
        if (!getCurrentPageHolder().videoView.isPlaying()) {
            getCurrentPageHolder().videoView.start();
            getCurrentPageHolder().playing = true;
            if (!poiPlayerToggled) {
                PoiPlayer.INSTANCE.togglePauseOrPlay();
                poiPlayerToggled = true;
            }
            getCurrentPageHolder().playButton.setImageResource(R.drawable.invisible);
        }
        // Posted without delay, and posted even when the video was already playing.
        handler.post(progressUpdater);

    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Uses the keys written by onSaveInstanceState, and applies them to whichever page is
        // current when this runs after onCreate.
        if (getCurrentPageHolder().videoView != null) {

            getCurrentPageHolder().videoView.seekTo(savedInstanceState.getInt("videoPos", 0));
            if (savedInstanceState.getBoolean("isVideoPlaying", false)) {
                //start play
                resumeVideo();


            } else {
                //just deal with play button
                getCurrentPageHolder().playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);

            }

        }

    }


    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //update the filter in case of change in orientation
        chooseFilter(title);


        if (headerView != null) {
            // Closes the header popup so it is not left open across the configuration change.
            headerView.popupWindow.dismiss();
        }

    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saves state only when the current page is a video page, so the restore falls back to
        // position 0 and not playing.
        if (getCurrentPageHolder().videoView != null) {
            savedInstanceState.putBoolean("isVideoPlaying", getCurrentPageHolder().videoView.isPlaying());
            savedInstanceState.putInt("videoPos", getCurrentPageHolder().videoView.getCurrentPosition());
        }
    }

    /**
     * Refreshes the current page's seek bar and time every 500 ms. It stops reposting once the
     * current page is an image page or its video is not playing, and playVideo, resumeVideo and
     * onPageSelected start it again.
     */
    private final Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {

            if ((getCurrentPageHolder().videoView != null) && (getCurrentPageHolder().videoView.isPlaying())) {

                final int currentPos = getCurrentPageHolder().videoView.getCurrentPosition();
                final int dur = getCurrentPageHolder().videoView.getDuration();

                // The duration is applied lazily, because it may only be known once playback has
                // begun.
                if (getCurrentPageHolder().seekBar.getMax() != dur) {
                    getCurrentPageHolder().seekBar.setMax(dur);
                }

                getCurrentPageHolder().seekBar.setProgress(currentPos);
                getCurrentPageHolder().timeText.setText(String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(currentPos) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(currentPos) % TimeUnit.MINUTES.toSeconds(1)));
                handler.postDelayed(this, 500);


            }

        }
    };

}
