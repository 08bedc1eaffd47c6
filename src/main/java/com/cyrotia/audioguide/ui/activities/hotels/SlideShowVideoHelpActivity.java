/*
 * Shows one help video on a single-page ViewPager, with a custom seek bar, an elapsed-time label
 * and a play button, and lets the user share the video file or its URL. onCreate builds one
 * SlideHolder from the "videoPath" extra, or the local help video path, and every playback method
 * reaches it through currentSlide(). startVideo, resumeVideo and pauseVideo keep the holder's
 * playing flag and button icon in step with the VideoView. progressRunnable, posted on
 * progressHandler, refreshes the seek bar and time every 500 ms while the video plays. Sharing
 * first asks for storage permissions, then sends either the URL as text or a copied local file.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.hardware.progress.PoiPlayer;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.DrawableProvider;
import com.cyrotia.audioguide.ui.adapters.ViewListPagerAdapter;
import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;

import crash.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Listens to its own ViewPager for page and scroll events and supplies an extra background through
 * getDrawable2.
 */
public class SlideShowVideoHelpActivity extends AGActionBarActivity implements ViewPager.OnPageChangeListener, DrawableProvider {
    /**
     * Set in onCreate. A value starting with "http" is streamed and shared as a link, and any
     * other value is read as a local resource or file.
     */
    private String videoPath;
    private LayoutInflater inflater;
    ViewListPagerAdapter pagerAdapter;
    protected Handler progressHandler = new Handler();
    private String activityTitle = "";
    /**
     * Holds exactly one holder, added in onCreate, at index 0 to match the single page in the
     * ViewPager.
     */
    private List<SlideHolder> slides;
    private ViewPager viewPager;
    /**
     * Kept across configuration changes by setRetainInstance. onCreate adds it under the tag
     * "images" when it is not already present.
     */
    public static class RetainFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }
    /**
     * Set in onCreate to the fragment found or added under the tag "images".
     */
    RetainFragment retainFragment;
    /**
     * Starts the current slide only when it is not already playing, and hides the play button at
     * once without the fade that startVideo uses. The progress loop is posted in either case, so a
     * seek made during playback refreshes the display straight away.
     */
    final void resumeVideo() {
        if (!currentSlide().videoView.isPlaying()) {
            currentSlide().videoView.start();
            currentSlide().playing = true;
            // Playback starts toggle PoiPlayer, but the pause path in pauseVideo never
            // does.
            PoiPlayer.INSTANCE.togglePauseOrPlay();
            currentSlide().playButton.setImageResource(R.drawable.invisible);
        }
        progressHandler.post(progressRunnable);
    }

    /**
     * Reschedules itself every 500 ms only while the video is playing. Once the video pauses or
     * ends the loop stops, and startVideo, resumeVideo or onPageSelected must post it again.
     */
    private final Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if (currentSlide().videoView == null) {
                return;
            }
            if (currentSlide().videoView.isPlaying()) {
                int currentTime = currentSlide().videoView.getCurrentPosition();
                int duration = currentSlide().videoView.getDuration();
                // The max is reset from getDuration whenever it differs, so the seek bar range
                // follows the loaded video.
                if (currentSlide().seekBar.getMax() != duration)
                    currentSlide().seekBar.setMax(duration);
                currentSlide().seekBar.setProgress(currentTime);
                // Example: 125000 ms gives 2 minutes and 125 % 60 = 5 seconds, shown as "02:05".
                // Minutes wrap at 60, so 3725000 ms also shows "02:05".
                currentSlide().timeText.setText(String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(currentTime) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(currentTime) % TimeUnit.MINUTES.toSeconds(1)));
                progressHandler.postDelayed(this, 500);
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the title chosen in onCreate, so a title passed in the extras survives the
        // change.
        chooseFilter(activityTitle);
        if(headerView != null)
            headerView.popupWindow.dismiss();

    }

    /**
     * Every step runs inside one try block, and any exception is logged and finishes the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_slide_show);

            Resources res = getResources();
            activityTitle = res.getString(R.string.video_help_title);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                videoPath = extras.getString("videoPath");
                activityTitle = extras.getString("activityTitle", activityTitle);
            }
            // With no extras or no "videoPath", the built-in local help video is used.
            if (videoPath == null)
                videoPath = ResourceProvider.getlocalVideoHelpPath();

            isScrollable = false;

            chooseFilter(activityTitle);

            // The page number and the previous and next arrows are hidden, since the pager holds
            // only one slide.
            TextView textView = (TextView) findViewById(R.id.page_number);
            textView.setVisibility(View.GONE);
            ImageView imageView = (ImageView) findViewById(R.id.page_prev);
            imageView.setVisibility(View.GONE);
            imageView = (ImageView) findViewById(R.id.page_next);
            imageView.setVisibility(View.GONE);

            inflater = LayoutInflater.from(this);

            List<View> list = new ArrayList<View>();

            slides = new ArrayList<SlideHolder>();
            final FragmentManager fragmentManager = getSupportFragmentManager();
            // The fragment tagged "images" is added only when none exists yet; the slide is built
            // on every creation.
            if ((retainFragment = (RetainFragment) fragmentManager.findFragmentByTag("images")) == null) {
                retainFragment = new RetainFragment();
                fragmentManager.beginTransaction()
                        .add(retainFragment, "images")
                        .commit();
            }
            {
                // Builds the single slide. Callbacks read it back through currentSlide() rather
                // than through this local holder.
                String path = videoPath;

                SlideHolder holder = new SlideHolder();
                holder.videoPath = path;

                // AppData opens a stream only for non-http paths, and http paths get null here.
                final InputStream videoInputStream = path.startsWith("http") ? null : AppData.getInstance().getVideoResourceInputStream(holder.videoPath);
                final View slideView = inflater.inflate(R.layout.slideshow_layout, null);
                holder.videoView = slideView.findViewById(R.id.slideshow_videoview);
                holder.videoView.setOverscaleDisable(true);
                holder.videoPanel = slideView.findViewById(R.id.slideshow_videopanel);

                holder.seekBarPanel = slideView.findViewById(R.id.seek_bar_panel);
                holder.seekBar = slideView.findViewById(R.id.seek_bar);
                holder.timeText = slideView.findViewById(R.id.video_time);

                // Paths starting with "http" stream by URL. Anything else plays from the stream
                // opened above, which is opened only for such paths.
                if (path.startsWith("http"))
                    holder.videoView.setVideoSource(null, path);
                else
                    holder.videoView.setVideoSource(videoInputStream, null);

                // Only the local journal video shows the login button. It also starts on its own
                // below and gets the journal background in getDrawable2.
                if(videoPath.equals(ResourceProvider.getlocalJournalVideoPath()))
                    ((TextView) slideView.findViewById(R.id.loginButton)).setVisibility(View.VISIBLE);

                holder.seekBarPanel.setVisibility(View.VISIBLE);
                // Only onSeek acts here. Play and pause go through the play button instead.
                holder.seekBar.setOnPlayPauseListener(new AudioSeekBar.PlayPauseListener() {
                    @Override
                    public void onPlay() {
                    }

                    @Override
                    public void onPause() {
                    }

                    // Seeking keeps the previous play state. It resumes through resumeVideo if
                    // playing, otherwise it shows the play icon.
                    @Override
                    public void onSeek(int progress) {
                        if (currentSlide().videoView != null) {
                            currentSlide().videoView.seekTo(progress);
                            if (currentSlide().playing)
                                resumeVideo();
                            else
                                currentSlide().playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
                        }
                        // The label is set from the seek position even when videoView is null, so
                        // it changes before the next progress tick.
                        currentSlide().timeText.setText(String.format("%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(progress) % TimeUnit.HOURS.toMinutes(1),
                                TimeUnit.MILLISECONDS.toSeconds(progress) % TimeUnit.MINUTES.toSeconds(1)));
                    }
                });

                holder.videoPanel.setVisibility(View.VISIBLE);
                holder.playButton = (ImageButton) slideView.findViewById(R.id.media_play);
                // Both the icon and the playing flag are taken from the view's state right after
                // its source is set.
                if (holder.videoView.isPlaying())
                    holder.playButton.setImageResource(R.drawable.invisible);
                else
                    holder.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);

                holder.playing = holder.videoView.isPlaying();

                // Toggles on the VideoView's real playing state, not on the holder's playing flag.
                holder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentSlide().videoView.isPlaying())
                            pauseVideo();
                        else
                            startVideo();
                    }
                });

                slides.add(holder);
                list.add(slideView);
            }
            pagerAdapter = new ViewListPagerAdapter(list);

            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
            // Drags on the pager pause the video, and selecting a page re-arms the progress loop.
            viewPager.setOnPageChangeListener(this);
            // Only the journal video starts without a tap on the play button.
            if(videoPath.equals(ResourceProvider.getlocalJournalVideoPath())) {
                startVideo();
            }
        }catch (Exception e){
            AppLog.error("SlideShowVideoHelpActivity","Exception!!!",e);
            finish();
        }
    }

    /**
     * Returns the holder for the pager's current page, which is index 0 with the single slide.
     * This needs slides and viewPager to have been set by onCreate.
     */
    public final SlideHolder currentSlide() {
        return slides.get(viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag pauses playback, and lifting the finger does not resume it.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            pauseVideo();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        // Resets the icon to play without pausing the video, then re-arms the progress loop after
        // 100 ms.
        SlideHolder holder = currentSlide();
        if (holder != null && holder.playButton != null)
            holder.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
        progressHandler.postDelayed(progressRunnable, 100);
    }

    /**
     * Views and state for one slide. playing records whether this slide was last started or
     * paused, and onSeek uses it to decide whether to resume.
     */
    static final class SlideHolder {
        String videoPath;
        FrameLayout videoPanel;
        protected boolean playing;
        ImageButton playButton;
        AspectRatioVideoView videoView;
        AudioSeekBar seekBar;
        public TextView timeText;
        public LinearLayout seekBarPanel;
    }

    /**
     * Runs after onCreate has rebuilt the slide. It seeks to the saved position and resumes if the
     * video was playing, and the defaults 0 and false mean the start of the video, paused.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (currentSlide().videoView != null) {
            currentSlide().videoView.seekTo(savedInstanceState.getInt("videoPos", 0));
            if (savedInstanceState.getBoolean("isVideoPlaying", false))
                resumeVideo();
            else
                currentSlide().playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
        }
    }

    /**
     * Stores whether the current video was playing and its position in milliseconds under
     * "isVideoPlaying" and "videoPos", which onRestoreInstanceState reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentSlide().videoView != null) {
            outState.putBoolean("isVideoPlaying", currentSlide().videoView.isPlaying());
            outState.putInt("videoPos", currentSlide().videoView.getCurrentPosition());
        }
    }

    /**
     * Bound to the cancel button of the large-file dialog, and takes no action.
     */
    private static void onShareCancelled(DialogInterface dialog, int which) {
    }

    /**
     * Runs when the user agrees to share a file over 100 MB, and shares it the same way as the
     * direct path.
     */
    private void onShareConfirmed(DialogInterface dialog, int which) {
        shareMediaFile(videoPath, "video");
    }

    private void shareMediaFile(String videoPath, String type) {
        InputStream in = null;
        OutputStream out = null;
        try {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }

            //get file name
            String fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
            in = new FileInputStream(videoPath);
            // fileName is the text after the last "/", so "/a/b/help.mp4" gives "help.mp4". path
            // records the directory actually written to, so the URI points at the copy.
            String path = "";
            // Tries the external storage root, then the public DCIM folder, then the app's own
            // DCIM folder. An exception from the last one reaches the outer catch.
            try {
                out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), fileName));
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            } catch (Exception e1) {
                try {
                    out = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM), fileName));
                    path = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM).getAbsolutePath();
                } catch (Exception e2) {
                    out = new FileOutputStream(new File(getExternalFilesDir(
                            Environment.DIRECTORY_DCIM), fileName));
                    path = getExternalFilesDir(
                            Environment.DIRECTORY_DCIM).getAbsolutePath();
                }
            }

            // Transfer bytes from in to out
            byte[] buf = new byte[4096];
            int len;
            // Copies in blocks of up to 4096 bytes until read returns -1 at the end of the file.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path + "/" + fileName));
            share.putExtra(Intent.EXTRA_SUBJECT,
                    type.equals("video") ?
                            getString(R.string.share_video_title)
                            :
                            getString(R.string.share_audio_title));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setType(type.equals("video") ? "video/mp4" : "audio/mp4");
            startActivity(Intent.createChooser(share, getString(R.string.share_with_others)));
        } catch (Exception e) {
            AppLog.error("SlideShowVideoHelpActivity", "Exception!!!", e);
            showToast(getString(R.string.something_went_wrong));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Plays the share animation only below Android M, and returns without sharing when videoPath
     * is null or empty. Otherwise it requests both storage permissions before sharing, and a
     * denial ends silently.
     */
    public void shareItem(final View v) {
        try {
            if (v != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                v.startAnimation(shareAnimation);

            if (videoPath == null || videoPath.isEmpty())
                return;

            requestPermissionsWithListener(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    new PermissionRequestListener() {
                        @Override
                        public void onPermissionsDenied() {
                        }

                        @Override
                        public void onPermissionsGranted() {
                            try {
                                // An http path is shared as plain text, so the link is sent rather
                                // than the video bytes.
                                if (videoPath.startsWith("http")) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                        StrictMode.setVmPolicy(builder.build());
                                    }
                                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                    sharingIntent.setType("text/plain");
                                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, videoPath);
                                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_video_title));
                                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_with_others)));
                                } else {
                                    File file = new File(videoPath);
                                    // A missing local file ends the flow with nothing shared and
                                    // no message.
                                    if (file != null && file.exists()) {
                                        long fileSize = file.length();
                                        // Integer division floors to whole megabytes. 104857600
                                        // bytes is exactly 100 and is shared directly, while
                                        // 106954752 bytes gives 102 and asks for confirmation
                                        // first.
                                        long mb = fileSize / 1024 / 1024;
                                        if (mb > 100) {
                                            Dialog confirmDialog = AlertDialogBuilder.InstanceHolder.getInstance().createTwoButtonDialog(SlideShowVideoHelpActivity.this,
                                                    getString(R.string.share_video), getString(R.string.file_size_is, String.valueOf(mb)),
                                                    getString(R.string.going_on), getString(android.R.string.cancel),
                                                    (dialog, which) -> onShareConfirmed(dialog, which),
                                                    (dialog, which) -> onShareCancelled(dialog, which),
                                                    R.layout.alert_dialog_3);
                                            // Taps outside the dialog do not close it.
                                            confirmDialog.setCanceledOnTouchOutside(false);
                                            confirmDialog.show();
                                        } else
                                            shareMediaFile(videoPath, "video");
                                    }
                                }
                            } catch (Exception e) {
                                AppLog.error("SlideShowVideoHelpActivity", "Exception!!!", e);
                                showToast(getString(R.string.something_went_wrong));
                            }
                        }
                    });
        } catch (Exception e) {
            AppLog.error("SlideShowVideoHelpActivity", "Exception!!!", e);
            showToast(getString(R.string.something_went_wrong));
        }
    }

    /**
     * Opens the hotel login screen with register mode off and finishes this activity, so back does
     * not return here.
     */
    public void login(View view) {
        AppData.getInstance().setRegisterMode(false);
        Intent intent = new Intent(this, HotelInfoLoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Does nothing when the view is missing or already playing. Otherwise it starts playback, sets
     * the playing flag, makes any view background fully transparent and toggles PoiPlayer. It then
     * re-arms the progress loop after 100 ms and fades the play button before hiding it.
     */
    public final void startVideo() {

        if (currentSlide().videoView == null)
            return;
        if (currentSlide().videoView.isPlaying()) {
            return;
        } else {
            currentSlide().videoView.start();
            currentSlide().playing = true;
            if (currentSlide().videoView.getBackground() != null)
                currentSlide().videoView.getBackground().setAlpha(0);
            PoiPlayer.INSTANCE.togglePauseOrPlay();
            progressHandler.postDelayed(progressRunnable, 100);
            final Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade);
            currentSlide().playButton.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Reads the holder again when the fade ends instead of keeping the earlier
                    // one, and logs when it has no button.
                    SlideHolder holder = currentSlide();
                    if (holder == null || holder.playButton == null) {
                        AppLog.wtf("SlideShowVideoHelpActivity", "holder=[" + holder + "] ==null OR holder.playBtn==null");
                        return;
                    }
                    holder.playButton.setImageResource(R.drawable.invisible);
                }
            });
        }
    }

    /**
     * Acts only while playing: it pauses, clears the playing flag and shows the play icon after
     * the fade. It leaves PoiPlayer alone, and progressRunnable stops on its next tick because the
     * video is no longer playing.
     */
    public final void pauseVideo() {
        if (currentSlide().videoView == null) {
            return;
        }
        if (currentSlide().videoView.isPlaying()) {
            currentSlide().videoView.pause();
            currentSlide().playing = false;
            final Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade);
            currentSlide().playButton.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    SlideHolder holder = currentSlide();
                    if (holder == null || holder.playButton == null) {
                        return;
                    }
                    holder.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
                }
            });
        }
    }

    /**
     * Returns the journal background only for the local journal video and null for any other path.
     * videoPath must be set, since equals is called on it.
     */
    @Override
    public final Drawable getDrawable2() {
        Drawable background = null;
        if(videoPath.equals(ResourceProvider.getlocalJournalVideoPath()))
            background = getResources().getDrawable(R.drawable.journal_background);
        return background;
    }
}
