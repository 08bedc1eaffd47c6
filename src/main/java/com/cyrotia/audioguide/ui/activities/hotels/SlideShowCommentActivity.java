/*
 * Pages through the comments whose ids arrive in the "poiList" extra, shows the page number and a
 * title for the current one, and plays the audio or video of the current page through the holder
 * that SlideShowCommentPagerAdapter reports as current. onCreate reads the extras, builds the
 * adapter, selects the start page and, when asked, starts auto-play. A 100 ms progress poll keeps
 * the seek bar and time label in step with the video view. When that poll sees active playback
 * stop during auto-play, it calls the auto-play step again, which scrolls one page on. The
 * currentIndex, autoPlaying, playbackActive and seeking fields are shared between these paths. The
 * user can also share the current comment as an image, audio or video, open it on the map, or
 * delete it after confirming and return to the map or grid screen.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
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

import androidx.viewpager.widget.ViewPager;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.progress.PoiPlayer;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.OnShowMapListener;
import com.cyrotia.audioguide.ui.adapters.SlideShowCommentPagerAdapter;
import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;
import com.cyrotia.audioguide.ui.components.hotels.FilterItem;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.cyrotia.utils.CommonUtils;
import crash.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as the page change listener of its own ViewPager, and answers the map button
 * through showOnMap.
 */
public class SlideShowCommentActivity extends AGActionBarActivity implements ViewPager.OnPageChangeListener, OnShowMapListener {

    private static final String TAG = "SlideShowCommentActivity";

    /**
     * Wait before auto-play moves off a page that has no audio or video: 5000 ms, that is 5 s.
     */
    private static final int AUTOADVANCE_DELAY_MS = 5000;
    /**
     * Created with no looper argument while the activity is built, so it posts to the main thread;
     * both the 1 s retries and the 5 s advance of auto-play run through it.
     */
    private final Handler handler = new Handler();
    /**
     * Checks autoPlaying when it runs, not when it was posted, so a step queued before onPrev,
     * onNext, a drag, delete or back cleared the flag does nothing.
     */
    private final Runnable autoAdvanceTask = new Runnable() {
        public void run() {
            if (autoPlaying) {
                takeAutoPlayStep();
            }
        }
    };
    private ViewPager viewPager;
    /**
     * Page order equals list order; entries are later run through Long.parseLong, and the title
     * falls back to formatting the id as epoch milliseconds, so each id is expected to be a
     * number.
     */
    private List<String> poiIds;
    private TextView pageNumberView;
    /**
     * Its getCurrentHolder can return null, which is why most media code here checks it first.
     */
    SlideShowCommentPagerAdapter pagerAdapter;
    private String journalYear;
    private String journalMonth;
    private String deviceId;
    private String destinationId;
    private String activityTitle;
    private ImageView nextButton;
    private ImageView prevButton;

    /**
     * Set by updatePageControlsAndTitle to the selected page and moved on by takeAutoPlayStep;
     * compared with poiIds.size() - 1 to find the last page.
     */
    private int currentIndex;


    /**
     * Stays true after auto-play stops; onCreate reads it to decide whether the recycle bin is
     * shown.
     */
    private boolean autoPlayRequested = false;
    /**
     * Cleared by every user action that takes over (prev, next, drag, delete, back, destroy),
     * which ends the auto-play chain at its next check.
     */
    private boolean autoPlaying = false;
    /**
     * False until the first step; the first step plays or waits on the start page without
     * scrolling.
     */
    private boolean autoPlayStepTaken = false;
    /**
     * Set by progressTask while a video plays and cleared before each auto-play start; "was active
     * and now stopped" is how the end of a clip is noticed.
     */
    private volatile boolean playbackActive = false;

    /**
     * A handler separate from the one used for auto-play, so onDestroy can drop each kind of
     * callback on its own.
     */
    protected Handler progressHandler = new Handler();


    /**
     * Set by SeekBarListener.onSeek so the next poll refreshes the bar once even when the video is
     * paused.
     */
    public boolean seeking = false;
    /**
     * From the "slideOpenedFromMap" extra; picks the delete path and the screen returned to
     * afterwards.
     */
    private boolean openedFromMap = false;
    /**
     * Last title shown; onConfigurationChanged passes it to chooseFilter again.
     */
    String pageTitle = "";
    /**
     * Runs every 100 ms while the current video plays and stops reposting itself as soon as it
     * finds nothing playing.
     */
    private final Runnable progressTask = new Runnable() {

        @Override
        public void run() {
            // The run goes on when a seek just happened or a video is playing; otherwise it ends
            // here, and if auto-play is on and the last poll saw playback, the clip counts as
            // finished and the next step is taken.
            if (!seeking && (pagerAdapter.getCurrentHolder() == null || pagerAdapter.getCurrentHolder().videoView == null || !pagerAdapter.getCurrentHolder().videoView.isPlaying())) {
                if (autoPlaying && playbackActive) {
                    playbackActive = false;
                    takeAutoPlayStep();
                }
                return;
            }
            // Both values are in milliseconds; the duration is copied into the bar's max only when
            // it differs, so a bar sized for another clip is corrected on the first poll.
            int mediaPos = pagerAdapter.getCurrentHolder().videoView.getCurrentPosition();
            int mediaMax = pagerAdapter.getCurrentHolder().videoView.getDuration();
            if (pagerAdapter.getCurrentHolder().seekBar.getMax() != mediaMax) {
                pagerAdapter.getCurrentHolder().seekBar.setMax(mediaMax);
            }
            pagerAdapter.getCurrentHolder().seekBar.setProgress(mediaPos);
            // The label shows minutes and seconds within the hour: 125000 ms gives 2 min and 125
            // s, so "02:05"; 3725000 ms is 62 min and prints "02:05" as well, because minutes wrap
            // at 60.
            pagerAdapter.getCurrentHolder().timeView
                    .setText(Long.valueOf(mediaPos) == null ? "--:--" : String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(mediaPos) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(mediaPos) % TimeUnit.MINUTES.toSeconds(1)));
            // After a seek has been drawn once, later runs again depend on the video actually
            // playing.
            seeking = false;
            // Marks playback as seen, so the next poll that finds the video stopped can treat it
            // as the end of the clip.
            playbackActive = true;
            progressHandler.postDelayed(progressTask, 100);
        }
    };

    /**
     * Starts the current page's video only if it is not already playing, starts the progress poll,
     * records the holder as playing, calls PoiPlayer.INSTANCE.togglePauseOrPlay and fades the play
     * button out.
     */
    private void startPlayback() {
        if (pagerAdapter.getCurrentHolder() == null) {
            return;
        }
        if (pagerAdapter.getCurrentHolder() != null && pagerAdapter.getCurrentHolder().videoView != null && !pagerAdapter.getCurrentHolder().videoView.isPlaying()) {
            pagerAdapter.getCurrentHolder().videoView.start();
            progressHandler.postDelayed(progressTask, 100);
            pagerAdapter.getCurrentHolder().playing = true;
            // Makes the video view's background drawable fully transparent when it has one.
            if (pagerAdapter.getCurrentHolder().videoView.getBackground() != null) {
                pagerAdapter.getCurrentHolder().videoView.getBackground().setAlpha(0);
            }
            PoiPlayer.INSTANCE.togglePauseOrPlay();

            // The end callback looks the holder up again rather than capturing it, because the
            // page may change during the fade; if there is then no holder or button, it logs and
            // leaves the icon alone.
            Animation fade = AnimationUtils.loadAnimation(SlideShowCommentActivity.this, R.anim.fade);
            pagerAdapter.getCurrentHolder().playButton.startAnimation(fade);
            fade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    SlideShowCommentActivity.CommentViewHolder sfhCurrent = pagerAdapter.getCurrentHolder();
                    if (sfhCurrent == null || sfhCurrent.playButton == null) {
                        AppLog.wtf("SlideShowCommentActivity", "holder=[" + sfhCurrent + "] ==null OR holder.playBtn==null");
                        return;
                    }
                    sfhCurrent.playButton.setImageResource(R.drawable.invisible);
                }
            });
        }
    }

    /**
     * One auto-play step: optionally scroll right, stop at or after the last page, then either
     * start playback of an audio or video comment or wait AUTOADVANCE_DELAY_MS before the next
     * step. A media step is followed up by progressTask when playback ends, not by a timer. With 3
     * pages and an audio comment at index 0: the first call plays page 0 and sets currentIndex to
     * 1; when the clip ends the next call scrolls to page 1.
     */
    private void takeAutoPlayStep() {
        if (!autoPlaying)
            return;
        try {
            // The first step stays on the start page. At index 0 it then bumps currentIndex to 1,
            // and later steps scroll.
            if (autoPlayStepTaken) {
                if (pagerAdapter.viewPager != null) {
                    viewPager.arrowScroll(View.FOCUS_RIGHT);
                }
            }
            // On the last page auto-play is switched off but that page is still played or shown,
            // so nothing follows it; an index past the end stops without touching any page.
            if (currentIndex == poiIds.size() - 1) {
                autoPlaying = false;
            } else if (currentIndex > poiIds.size() - 1) {
                autoPlaying = false;
                return;
            }
            // A missing comment or any other failure in the step ends up in the catch below, which
            // logs and leaves the screen through onBackPressed.
            Comment comment = CommentDB.getInstance().getComment(poiIds.get(currentIndex));
            // Audio and video start now and move on when playback ends; any other type stays on
            // screen for the fixed delay.
            if (comment.getMimeType() == Comment.CommentMimeType.AUDIO || comment.getMimeType() == Comment.CommentMimeType.VIDEO) {
                if (pagerAdapter.viewPager != null) {
                    if (currentIndex == 0) {
                        currentIndex += 1;
                    }
                    autoPlayStepTaken = true;
                    playbackActive = false;
                    startPlayback();
                } else {
                    // pages not ready yet, retry shortly
                    autoPlaying = true;
                    handler.postDelayed(autoAdvanceTask, 1000);
                }
            } else if (pagerAdapter.viewPager != null) {
                // After 5 s the next step scrolls, since autoPlayStepTaken is set by then.
                handler.postDelayed(autoAdvanceTask, AUTOADVANCE_DELAY_MS);
                if (currentIndex == 0) {
                    currentIndex += 1;
                }
                autoPlayStepTaken = true;
            } else {
                autoPlaying = true;
                handler.postDelayed(autoAdvanceTask, 1000);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
            onBackPressed();
        }
    }

    /**
     * Any exception during setup, including missing extras, is logged and the activity finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_slide_show);
            hasJournalItem = false;
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            // Extras: "KEY_IMAGEINDEX" is the start page (0 if absent) and "autoPlay" switches
            // auto-play on; the year key is read as "jurnal_year" and is passed on under the same
            // name when a comment is deleted.
            int startIndex = extras.getInt("KEY_IMAGEINDEX");
            poiIds = extras.getStringArrayList("poiList");
            autoPlaying = extras.getBoolean("autoPlay", false);
            if (autoPlaying) {
                autoPlayRequested = true;
            }
            journalYear = extras.getString("jurnal_year");
            journalMonth = extras.getString("journal_month");
            deviceId = extras.getString("deviceId");
            destinationId = extras.getString("destinationId");
            activityTitle = extras.getString("activityTitle");
            openedFromMap = extras.getBoolean("slideOpenedFromMap");

            // On first creation the services fragment is added under tag "777" only if the
            // services cache file has content or the network is up; it is retained, so after
            // recreation the same instance is found by that tag and pointed at the new activity,
            // and a failed lookup is swallowed.
            if (savedInstanceState == null) {
                File cacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
                if ((cacheFile.exists() && cacheFile.length() != 0) || DeviceUtils.isNetworkAvailable()) {
                    actionBarHelper = new CommonServicesListFragment();
                    actionBarHelper.activity = SlideShowCommentActivity.this;
                    actionBarHelper.setRetainInstance(true);
                    actionBarHelper.cacheFile = cacheFile;
                    actionBarHelper.selectedSlug = "travellog";
                    getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
                } else {
                    // With no cache and no network, isSoundOn is switched off instead of adding
                    // the fragment.
                    isSoundOn = false;
                }
            } else {
                try {
                    actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                    actionBarHelper.activity = SlideShowCommentActivity.this;
                } catch (Exception e) {
                }
            }
            // beaconVisible is set only when the extra names the destination stored in
            // AppPreferences; a null extra leaves it unchanged.
            if (destinationId != null && AppPreferences.getInstance().getDestinationId().equals(destinationId)) {
                beaconVisible = true;
            }
            // The header starts with the current time, for example "Mon, Mar 4, 2024 14:05" in an
            // English locale. updatePageControlsAndTitle replaces it below.
            chooseFilter(pageTitle = new SimpleDateFormat("E, MMM d, yyyy HH:mm", Locale.getDefault()).format(new Date()));

            pageNumberView = findViewById(R.id.page_number);
            // Sizes are turned into dp: 1080x1920 px at density 3 is 360x640 dp and keeps the
            // layout size; 1600x2560 px at density 2 is 800x1280 dp, which fails "> 800" on width
            // and gets 22.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float dpHeight = metrics.heightPixels / metrics.density;
            float dpWidth = metrics.widthPixels / metrics.density;
            if (dpWidth > 800 && dpHeight > 800) {
                pageNumberView.setTextSize(24);
            } else if (dpWidth > 500 && dpHeight > 500) {
                pageNumberView.setTextSize(22);
            }
            // The recycle bin is made visible only when auto-play was not requested; otherwise it
            // keeps the visibility from the layout.
            ImageView imageView = findViewById(R.id.recycle_bin);
            if (!autoPlayRequested) {
                imageView.setVisibility(View.VISIBLE);
            }

            // With bigSize 48 and density 2, the bin becomes a right-aligned 96 px square with a
            // 144 px top margin, and the page number sits 144 px plus smallSize * 2 px from the
            // top.
            if (bigSize > 45) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (bigSize * metrics.density), (int) (bigSize * metrics.density));
                params.setMargins(0, (int) (bigSize * 1.5f * metrics.density), 0, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                imageView.setLayoutParams(params);

                imageView.setPadding((int) (smallSize * metrics.density), (int) (smallSize * metrics.density), (int) (smallSize * metrics.density), (int) (smallSize * metrics.density));

                RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                btnParams.setMargins((int) (smallSize * metrics.density), (int) (bigSize * 1.5f * metrics.density) + (int) (smallSize * metrics.density), 0, 0);
                pageNumberView.setLayoutParams(btnParams);
            }
            LayoutInflater inflater = LayoutInflater.from(this);

            new StringBuilder("onCreate - memory info before data fragment: ").append(CommonUtils.getMemoryInfo());

            // Both listeners are inner classes that work on whichever holder pagerAdapter reports
            // as current, not on a fixed page.
            SlideShowCommentActivity.PlayClickListener playListener = new SlideShowCommentActivity.PlayClickListener();
            SlideShowCommentActivity.SeekBarListener seekBarListener = new SlideShowCommentActivity.SeekBarListener();
            pagerAdapter = new SlideShowCommentPagerAdapter(this, poiIds, inflater, playListener, seekBarListener);
            viewPager = findViewById(R.id.viewpager);
            viewPager.setAdapter(pagerAdapter);
            // The page is selected before the change listener is attached, so no onPageSelected
            // fires for the start page. updatePageControlsAndTitle below fills the title and arrows for it.
            viewPager.setCurrentItem(startIndex);
            viewPager.setOnPageChangeListener(this);
            prevButton = findViewById(R.id.page_prev);
            nextButton = findViewById(R.id.page_next);
            // The arrows are hidden for a screen opened from the map.
            if (openedFromMap) {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            }
            // The spinner starts hidden; shareItem shows it while an image is being written.
            RelativeLayout spinnerRL = findViewById(R.id.spinnerRL);
            if (spinnerRL != null) {
                spinnerRL.setVisibility(View.GONE);
            }

            // Fills the page number, arrows, title and currentIndex for the start page;
            // takeAutoPlayStep below relies on currentIndex already being set.
            updatePageControlsAndTitle(startIndex);
            if (autoPlaying) {
                currentIndex = startIndex;

                takeAutoPlayStep();
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates R.menu.slide_show; returning true shows it.
        getMenuInflater().inflate(R.menu.slide_show, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops auto-play and removes queued callbacks from both handlers, so no step or poll runs
     * against a destroyed screen, then records the grid screen's class string as the last page in
     * AppPreferences.
     */
    @Override
    public void onDestroy() {
        autoPlaying = false;
        handler.removeCallbacks(autoAdvanceTask);
        progressHandler.removeCallbacks(progressTask);
        super.onDestroy();
        AppPreferences.getInstance().setLastPageId("class:.hotels.HotelInfoPOIGridActivity");
    }

    /**
     * Called with the clicked view; below API 23 it plays the fade on that view. After the storage
     * permissions are granted it shares an image when the holder has a commentId, otherwise audio
     * or video from mediaPath, and shows a toast when it has neither. Denial does nothing.
     */
    public void shareItem(View v) {
        try {
            if (v != null && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                v.startAnimation(fadeAnimation);
            }
            requestPermissionsWithListener(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionRequestListener() {
                @Override
                public void onPermissionsDenied() {
                }

                @Override
                public void onPermissionsGranted() {
                    try {
                        SlideShowCommentActivity.CommentViewHolder sfhCurrent = pagerAdapter.getCurrentHolder();

                        // The image case runs on its own thread; the spinner is shown first and
                        // hidden in the finally block on every outcome.
                        if (sfhCurrent.commentId != null) {
                            final String commentId = sfhCurrent.commentId;
                            final RelativeLayout spinnerRL = findViewById(R.id.spinnerRL);
                            if (spinnerRL != null) {
                                spinnerRL.setVisibility(View.VISIBLE);
                            }
                            Thread sharingThread = new Thread() {
                                @Override
                                public void run() {
                                    OutputStream out = null;
                                    try {
                                        // Loads the comment as an AGPoi and passes its drawable
                                        // through HotelInfoInformationActivity.recycleDrawable to
                                        // get the Bitmap to write.
                                        AGPoi poi = UserDb.getCommentAsAGPoiById(commentId);
                                        Bitmap image = HotelInfoInformationActivity.recycleDrawable(AppData.getInstance().getDrawableForUserComments(poi, true));
                                        ContentValues values = new ContentValues();
                                        // The random suffix gives each shared image its own title
                                        // in the media store.
                                        values.put(MediaStore.Images.Media.TITLE, "shared_image_" + CommonUtils.randomString());
                                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                        // Inserts a new image row and writes the bitmap into it as
                                        // JPEG at quality 100; the returned content Uri is what
                                        // the chooser receives.
                                        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                        out = getContentResolver().openOutputStream(uri);
                                        image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                        emailIntent.setType("image/jpeg");
                                        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                                getString(R.string.share_image_title));
                                        // Lets the receiving app read the content Uri.
                                        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(Intent.createChooser(emailIntent, getString(R.string.share_with_others)));
                                    } catch (final Exception e) {
                                        AppLog.error(TAG, "Exception!!!", e);
                                        // Toasts must be shown on the UI thread, so the error
                                        // message is posted back to it.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                showToast(getString(R.string.something_went_wrong));
                                            }
                                        });
                                    } finally {
                                        if (out != null) {
                                            try {
                                                out.close();
                                            } catch (IOException e) {
                                            }
                                        }


                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (spinnerRL != null) {
                                                    spinnerRL.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }
                                }
                            };
                            sharingThread.start();
                        } else if (sfhCurrent.mediaPath != null) {
                            // alpha 0 means the item is audio only, alpha 1 a visible video
                            if ((int) sfhCurrent.videoView.getAlpha() == 0) {
                                // Alpha is cast to int before the checks, so 0.5 truncates to 0
                                // and is shared as audio; only an alpha of exactly 1.0 takes the
                                // video branch below.
                                shareMediaFile(sfhCurrent.mediaPath, "audio");
                            } else if ((int) sfhCurrent.videoView.getAlpha() == 1) {
                                final String linkToOpen = sfhCurrent.mediaPath;

                                // Whole mebibytes by integer division: 150000000 bytes give 143
                                // and ask first; exactly 104857600 bytes give 100, which is not
                                // above 100, so it shares at once.
                                long sizeLimit = sfhCurrent.mediaSize / 1024L / 1024L;
                                if (sizeLimit > 100) {
                                    String body = getString(R.string.file_size_is, String.valueOf(sizeLimit));

                                    // The confirm button calls openStartPageForLink, which shares
                                    // the video; cancel does nothing, and a touch outside cannot
                                    // close the dialog.
                                    Dialog alertDialog = AlertDialogBuilder.getInstance().createTwoButtonDialog(SlideShowCommentActivity.this,
                                            getString(R.string.share_video), body, getString(R.string.going_on), getString(android.R.string.cancel),
                                            (dialog, which) -> openStartPageForLink(linkToOpen, dialog, which),
                                            (dialog, which) -> ignoreCancelClick(dialog, which), R.layout.alert_dialog_3);

                                    alertDialog.setCanceledOnTouchOutside(false);
                                    alertDialog.show();
                                } else {
                                    shareVideo(linkToOpen);
                                }

                            }
                        } else {
                            showToast(getString(R.string.object_not_found));
                        }

                    } catch (Exception e) {
                        AppLog.error(TAG, "Exception!!!", e);
                        showToast(getString(R.string.something_went_wrong));
                    }
                }
            });
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
            showToast(getString(R.string.something_went_wrong));
        }
    }

    /**
     * Empty handler with the click listener's parameters, used as the cancel action.
     */
    private static void ignoreCancelClick(DialogInterface dialog, int whichButton) {

    }

    /**
     * Ignores the dialog and button and only shares the link.
     */
    private void openStartPageForLink(String link, DialogInterface dialog, int whichButton) {
        shareVideo(link);
    }

    private void shareMediaFile(String media, String subject) {
        InputStream in = null;
        OutputStream out = null;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }

            // "/a/b/clip.m4a" gives "clip.m4a"; a path with no slash is used whole, since
            // lastIndexOf returns -1.
            String fileName = media.substring(media.lastIndexOf("/") + 1);

            in = new FileInputStream(media);
            String path = "";
            // copy to the first writable location
            try {
                // Each target also sets path to its own directory, so the Uri built below points
                // at the copy actually written; if the third target also fails, the outer catch
                // shows the error toast.
                out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), fileName));
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            } catch (Exception e) {
                try {
                    out = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName));
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                } catch (Exception e1) {
                    out = new FileOutputStream(new File(getExternalFilesDir(Environment.DIRECTORY_DCIM), fileName));
                    path = getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath();
                }
            }
            // Copies in 4 KiB chunks until read returns -1.
            byte[] b = new byte[4 * 1024];
            int read;
            while ((read = in.read(b)) != -1) {
                out.write(b, 0, read);
            }

            out.flush();

            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path + "/" + fileName));
            // The subject "video" selects the video title and video/mp4; any other subject gets
            // the audio title and audio/mp4.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject.equals("video") ? getString(R.string.share_video_title) : getString(R.string.share_audio_title));
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.setType(subject.equals("video") ? "video/mp4" : "audio/mp4");
            startActivity(Intent.createChooser(emailIntent, getString(R.string.share_with_others)));
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
            showToast(getString(R.string.something_went_wrong));
        } finally {
            // Both streams are closed here on success and on failure, with close errors ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * True only when the value equals what UserDb.getDateInUTC returns for the current time.
     */
    private static boolean isToday(long currentTime) {
        long longDate = UserDb.getDateInUTC(new Date().getTime());
        return longDate == currentTime;
    }

    /**
     * Stops auto-play, then asks for confirmation. Yes marks the current comment as deleted by the
     * user, updates the map filter and the stored day documents, and returns to the map or the
     * grid; if the returned array is not 3 entries with a day in entry 0, a failure toast is shown
     * and the screen stays. No does nothing.
     */
    public void deleteComment(View v) {
        autoPlaying = false;
        Dialog alertDialog = AlertDialogBuilder.getInstance().createTwoButtonDialog(SlideShowCommentActivity.this, getString(R.string.about_comment_delete), getString(R.string.are_you_sure),
                getString(R.string.answer_yes), getString(R.string.answer_no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // From the map, the destination comes from AppPreferences and the user
                        // returns to FastMapActivity; otherwise the destination from the extras is
                        // used and the grid is opened.
                        if (openedFromMap) {
                            // Round-tripping through long turns an id such as "007" into "7"
                            // before it is passed on.
                            long currentValue = Long.parseLong(poiIds.get(viewPager.getCurrentItem()));
                            String[] uuidAndDayAndCommentId = UserDb.getInstance(null).setCommentAsUserDeleted(String.valueOf(currentValue), AppPreferences.getInstance().getDestinationId());
                            if (uuidAndDayAndCommentId != null && uuidAndDayAndCommentId.length == 3) {
                                if (uuidAndDayAndCommentId[0] != null && !uuidAndDayAndCommentId[0].isEmpty()) {
                                    // Entry 0 is parsed as the day value used for the today check,
                                    // the map filter, the day header key and the day documents.
                                    long time = Long.parseLong(uuidAndDayAndCommentId[0]);
                                    if (AppData.getInstance().getMapFilter() != null) {
                                        if (isToday(time)) {
                                            // A fresh FilterItem carrying only the key is the
                                            // probe for contains, remove and indexOf on the filter
                                            // list.
                                            FilterItem userComments = new FilterItem();
                                            userComments.key = "userThisDayComments";
                                            // When the day has no comments left, the
                                            // "userThisDayComments" filter item is removed.
                                            // Otherwise only this id is dropped from the tags of
                                            // that filter item.
                                            if (AppData.getInstance().getMapFilter().contains(userComments)) {
                                                if (UserDb.getInstance(null).getCommentIdsByDate(time).isEmpty()) {
                                                    AppData.getInstance().getMapFilter().remove(userComments);
                                                } else {
                                                    AppData.getInstance().getMapFilter().get(AppData.getInstance().getMapFilter().indexOf(userComments)).tags.remove(String.valueOf(currentValue));
                                                }
                                            }
                                        }
                                    }

                                    if (uuidAndDayAndCommentId[2] != null) {
                                        // drop the day documents when no user comment of this device is left
                                        boolean isOnlySystemComments = true;
                                        // The header key is the destination id, "_" and the day
                                        // value, for example "abc_1700000000000".
                                        List<Comment> dayComments = CommentDB.getInstance().getAllCommentsForHeader(AppPreferences.getInstance().getDestinationId() + "_" + time);
                                        for (Comment currentComment : dayComments) {
                                            // A comment of the same device that is not deleted and
                                            // has a MIME type keeps the day documents; one such
                                            // comment is enough to stop the scan.
                                            if (currentComment.getDeviceId().equals(uuidAndDayAndCommentId[2]) && !currentComment.isDeletedByUser() && currentComment.getMimeType() != null) {
                                                isOnlySystemComments = false;
                                                break;
                                            }
                                        }
                                        if (isOnlySystemComments) {
                                            UserDb.getInstance(null).deleteDayDocuments(time, uuidAndDayAndCommentId[2], AppPreferences.getInstance().getDestinationId());
                                        }
                                    }
                                    showToast(getResources().getString(R.string.complete_delete_comment));
                                    // CLEAR_TOP returns to an existing map screen if one is on the
                                    // stack, with an empty bundle.
                                    Intent intent = new Intent(SlideShowCommentActivity.this, FastMapActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    Bundle bundle = new Bundle();
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                    return;
                                }
                            }
                            // Reached when the deletion returned no usable result.
                            showToast(getString(R.string.failed_delete_comment));

                        } else {
                            long currentValue = Long.parseLong(poiIds.get(viewPager.getCurrentItem()));
                            String[] uuidAndDayAndCommentId = UserDb.getInstance(AGApplication.getAppContext()).setCommentAsUserDeleted(String.valueOf(currentValue), destinationId);
                            if (uuidAndDayAndCommentId != null && uuidAndDayAndCommentId.length == 3) {
                                if (uuidAndDayAndCommentId[0] != null && !uuidAndDayAndCommentId[0].isEmpty()) {
                                    String poiId = String.valueOf(currentValue);
                                    // The id is added to getUserPOIsMinusTemporal only if it is
                                    // not already there, so the list holds no duplicates.
                                    if (!AppData.getInstance().getUserPOIsMinusTemporal().contains(poiId)) {
                                        AppData.getInstance().getUserPOIsMinusTemporal().add(poiId);
                                    }
                                    long time = Long.parseLong(uuidAndDayAndCommentId[0]);
                                    if (AppData.getInstance().getMapFilter() != null) {
                                        if (isToday(time)) {
                                            FilterItem userComments = new FilterItem();
                                            userComments.key = "userThisDayComments";
                                            if (AppData.getInstance().getMapFilter().contains(userComments)) {
                                                if (UserDb.getInstance(null).getCommentIdsByDate(time).isEmpty()) {
                                                    AppData.getInstance().getMapFilter().remove(userComments);
                                                } else {
                                                    AppData.getInstance().getMapFilter().get(AppData.getInstance().getMapFilter().indexOf(userComments)).tags.remove(poiId);
                                                }
                                            }
                                        }
                                    }

                                    if (uuidAndDayAndCommentId[2] != null) {
                                        boolean isOnlySystemComments = true;
                                        List<Comment> dayComments = CommentDB.getInstance().getAllCommentsForHeader(destinationId + "_" + time);
                                        for (Comment currentComment : dayComments) {
                                            if (currentComment.getDeviceId().equals(uuidAndDayAndCommentId[2]) && !currentComment.isDeletedByUser() && currentComment.getMimeType() != null) {
                                                isOnlySystemComments = false;
                                                break;
                                            }
                                        }
                                        if (isOnlySystemComments) {
                                            UserDb.getInstance(null).deleteDayDocuments(time, uuidAndDayAndCommentId[2], destinationId);
                                        }
                                    }
                                    showToast(getResources().getString(R.string.complete_delete_comment));
                                    // The grid is told which item went: position is 1-based, so
                                    // page 0 becomes 1, along with the day, the journal year and
                                    // month, the destination, and deviceId and activityTitle under
                                    // "d1" and "t1".
                                    Intent intent = new Intent(SlideShowCommentActivity.this, HotelInfoPOIGridActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("deleteCommentPosition", viewPager.getCurrentItem() + 1);
                                    bundle.putLong("userPoiDate", time);
                                    bundle.putString("jurnal_year", journalYear);
                                    bundle.putString("journal_month", journalMonth);
                                    bundle.putString("destinationId", destinationId);
                                    bundle.putString("d1", deviceId);
                                    bundle.putString("t1", activityTitle);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                    return;
                                }

                            }
                            // Same failure toast as on the map path.
                            showToast(getResources().getString(R.string.failed_delete_comment));
                        }
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, R.layout.alert_dialog_3);
        // The dialog cannot be closed by a touch outside it; only yes or no end it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Turning a page by hand ends auto-play and pauses the page being left before scrolling, then
     * resets the play icon on the holder that is current after the scroll.
     */
    public void onPrev(View v) {
        autoPlaying = false;
        pausePlayback();
        viewPager.arrowScroll(View.FOCUS_LEFT);
        SlideShowCommentActivity.CommentViewHolder sfhCurrent = pagerAdapter.getCurrentHolder();
        if (sfhCurrent != null && sfhCurrent.playButton != null)
            sfhCurrent.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
    }

    public void onNext(View v) {
        autoPlaying = false;
        pausePlayback();
        viewPager.arrowScroll(View.FOCUS_RIGHT);
        SlideShowCommentActivity.CommentViewHolder sfhCurrent = pagerAdapter.getCurrentHolder();
        if (sfhCurrent != null && sfhCurrent.playButton != null)
            sfhCurrent.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
    }

    /**
     * With 5 pages at position 2 the label reads "3/5" and both arrows show; at position 4 it
     * reads "5/5" and next is disabled and invisible. The title is the comment's title, or the id
     * formatted as a date when the title is null.
     */
    private void updatePageControlsAndTitle(int position) {
        pageNumberView.setText((position + 1) + "/" + pagerAdapter.getCount());
        currentIndex = position;
        nextButton.setEnabled(pagerAdapter.getCount() > position + 1);
        prevButton.setEnabled(position > 0);
        if (position + 1 < pagerAdapter.getCount()) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }

        if (position > 0) {
            prevButton.setVisibility(View.VISIBLE);
        } else {
            prevButton.setVisibility(View.INVISIBLE);
        }

        // Reads the pager's current item rather than position; in onCreate both are the start
        // page, because setCurrentItem ran first.
        long currentPOIId = Long.parseLong(poiIds.get(viewPager.getCurrentItem()));
        Comment currentComment = CommentDB.getInstance().getComment(String.valueOf(currentPOIId));
        pageTitle = currentComment.getTitle() != null ? currentComment.getTitle() : new SimpleDateFormat("E, MMM d, yyyy HH:mm", Locale.getDefault()).format(new Date(currentPOIId));
        titleView.setText(pageTitle);
        // Called after the title text changes so the header can lay itself out again.
        updateTitleLayout();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * Besides updating the controls, it resets the play icon and posts one poll; the poll keeps
     * running only if the new page's video is playing.
     */
    @Override
    public void onPageSelected(int position) {
        updatePageControlsAndTitle(position);

        SlideShowCommentActivity.CommentViewHolder sfhCurrent = pagerAdapter.getCurrentHolder();
        if (sfhCurrent != null && sfhCurrent.playButton != null) {
            sfhCurrent.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
        }

        progressHandler.postDelayed(progressTask, 100);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any drag ends auto-play and pauses, even if the drag returns to the same page.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            autoPlaying = false;
            pausePlayback();
        }
    }

    /**
     * Pauses only a video that is playing, marks the holder as not playing and fades the play icon
     * back in. The progress poll is not removed; it stops on its next run. If auto-play is still
     * on, as after a tap on the play button, that run sees playback stopped after being active and
     * takes the next step.
     */
    public final void pausePlayback() {
        if (pagerAdapter.getCurrentHolder() == null) {
            return;
        }
        if (pagerAdapter.getCurrentHolder() != null && pagerAdapter.getCurrentHolder().videoView != null && pagerAdapter.getCurrentHolder().videoView.isPlaying()) {
            pagerAdapter.getCurrentHolder().videoView.pause();
            pagerAdapter.getCurrentHolder().playing = false;

            Animation fade = AnimationUtils.loadAnimation(SlideShowCommentActivity.this, R.anim.fade);
            pagerAdapter.getCurrentHolder().playButton.startAnimation(fade);
            fade.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    SlideShowCommentActivity.CommentViewHolder sfhCurrent = pagerAdapter.getCurrentHolder();
                    if (sfhCurrent != null && sfhCurrent.playButton != null)
                        sfhCurrent.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
                }
            });
        }
    }

    /**
     * Ends auto-play and resets currentIndex before leaving, with a custom back transition.
     */
    @Override
    public void onBackPressed() {
        autoPlaying = false;
        currentIndex = 0;
        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    /**
     * Rebuilds the header with the current page title and closes the header popup if one exists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        chooseFilter(pageTitle);

        if (headerView != null) {
            headerView.popupWindow.dismiss();
        }
    }

    /**
     * Restores the position and play state saved under "videoPos" and "isVideoPlaying" (defaults 0
     * and false); if no current holder exists yet at this point, nothing is restored.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (pagerAdapter.getCurrentHolder() == null) {
            return;
        }

        if (pagerAdapter.getCurrentHolder().videoView != null) {
            pagerAdapter.getCurrentHolder().videoView.seekTo(savedInstanceState.getInt("videoPos", 0));
            // When resumed, the poll is posted even if the video was already playing, so the bar
            // catches up.
            if (savedInstanceState.getBoolean("isVideoPlaying", false)) {
                if (!pagerAdapter.getCurrentHolder().videoView.isPlaying()) {
                    pagerAdapter.getCurrentHolder().videoView.start();
                    pagerAdapter.getCurrentHolder().playing = true;
                    PoiPlayer.INSTANCE.togglePauseOrPlay();
                    pagerAdapter.getCurrentHolder().playButton.setImageResource(R.drawable.invisible);
                }
                progressHandler.postDelayed(progressTask, 100);
            } else {
                pagerAdapter.getCurrentHolder().playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
            }
        }
    }

    /**
     * Saves the current video's play state and position only when a holder with a video view
     * exists; onRestoreInstanceState reads the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pagerAdapter.getCurrentHolder() == null) {
            return;
        }

        if (pagerAdapter.getCurrentHolder().videoView != null) {
            outState.putBoolean("isVideoPlaying", pagerAdapter.getCurrentHolder().videoView.isPlaying());
            outState.putInt("videoPos", pagerAdapter.getCurrentHolder().videoView.getCurrentPosition());
        }
    }

    /**
     * Views and data of one page, read by the activity through pagerAdapter.getCurrentHolder().
     */
    public static final class CommentViewHolder {
        public ImageView audioIcon;
        public FrameLayout videoPanel;
        public AspectRatioVideoView videoView;
        public ImageButton playButton;
        public AudioSeekBar seekBar;
        public TextView timeView;
        public LinearLayout seekBarPanel;
        public String url;
        /**
         * Used for audio and video sharing when commentId is null.
         */
        public String mediaPath;
        /**
         * The intended play state; onSeek resumes playback after a seek when it is true.
         */
        public boolean playing;
        /**
         * When set, sharing takes the image path and ignores mediaPath.
         */
        public String commentId;
        /**
         * Bytes; shareItem divides by 1024 twice to compare against 100 MiB.
         */
        public long mediaSize;
    }

    /**
     * Toggles the current page between playing and paused; it expects a current holder with a
     * video view.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (pagerAdapter.getCurrentHolder().videoView.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    /**
     * Only seeks are handled; the pause and play callbacks are empty.
     */
    final class SeekBarListener implements AudioSeekBar.PlayPauseListener {

        @Override
        public void onPause() {
        }

        @Override
        public void onPlay() {

        }

        /**
         * Seeks, restarts the video if the holder was playing and it stopped, otherwise shows the
         * play icon, then updates the label and asks the poll to draw once.
         */
        @Override
        public void onSeek(int videoPosition) {
            if (pagerAdapter.getCurrentHolder() != null && pagerAdapter.getCurrentHolder().videoView != null) {
                pagerAdapter.getCurrentHolder().videoView.seekTo(videoPosition);
                if (pagerAdapter.getCurrentHolder().playing) {
                    if (!pagerAdapter.getCurrentHolder().videoView.isPlaying()) {
                        pagerAdapter.getCurrentHolder().videoView.start();
                        pagerAdapter.getCurrentHolder().playing = true;
                        PoiPlayer.INSTANCE.togglePauseOrPlay();
                        pagerAdapter.getCurrentHolder().playButton.setImageResource(R.drawable.invisible);
                    }
                } else {
                    pagerAdapter.getCurrentHolder().playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
                }
            }

            // For -1 the time is formatted from -1 ms, which TimeUnit truncates to 0 minutes and 0
            // seconds, so the label reads "00:00".
            pagerAdapter.getCurrentHolder().timeView
                    .setText(Long.valueOf(videoPosition == -1 ? 0 : videoPosition) == null ? "--:--"
                            : String.format(
                            "%02d:%02d",
                            TimeUnit.MILLISECONDS
                                    .toMinutes(videoPosition)
                                    % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS
                                    .toSeconds(videoPosition)
                                    % TimeUnit.MINUTES.toSeconds(1)));
            // With seeking set, the poll posted next runs its update even if the video is paused.
            seeking = true;
            progressHandler.post(progressTask);
        }
    }


    private void shareVideo(String selectedRoute) {
        if (selectedRoute != null && !selectedRoute.isEmpty()) {
            if (selectedRoute.contains("comments")) {
                shareMediaFile(selectedRoute, "video");
            } else {
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                    }
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType(selectedRoute.contains(".mp4") ? "video/mp4" : selectedRoute.contains(".3gp") ? "video/3gp" : "video/*");

                    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + selectedRoute));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_video_title));
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.share_with_others)));
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                    showToast(getString(R.string.something_went_wrong));
                }
            }
        }
    }

    /**
     * Opens FastMapActivity on the current page's id with route id 0. When offline it is refused
     * with a toast only if a destination is stored and its "citiesViewMode" entry is missing or
     * not "100"; offline with no destination, or with mode "100", it still opens.
     */
    @Override
    public void showOnMap(View view) {
        if (!DeviceUtils.isNetworkAvailable()) {
            String destId = AppPreferences.getInstance().getDestinationIdOrNull();
            Map<String, String> map = AppPreferences.getInstance().getMap("citiesViewMode");
            if (destId != null && (map.get(destId) == null || !map.get(destId).equals("100"))) {
                showToast(getResources().getString(R.string.network_unavailable));
                return;
            }
        }

        Intent intent = new Intent(SlideShowCommentActivity.this, FastMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("key_route_id", 0);
        String currentItempoiId = poiIds.get(viewPager.getCurrentItem());
        bundle.putString("poiId", currentItempoiId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
