/*
 * Plays one video, named by the videoUrl intent extra, in a one-page ViewPager with a play button,
 * seek bar and mm:ss time label. onCreate builds a single VideoHolder and stores it in holders, so
 * getCurrentHolder, which indexes holders by the pager's current item, returns that holder.
 * playVideo and pauseVideo toggle playback and the holder's isPlaying flag. progressUpdater polls
 * the video on the shared handler while that flag is true. Position and play state are saved and
 * restored across recreation, and onDestroy removes pending updater runs.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.adapters.ViewListPagerAdapter;
import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import crash.log.AppLog;

public class SlideShowChatActivity extends AGActionBarActivity {
    private ViewPager viewPager;
    String videoUrl = "";
    /**
     * Created on the thread that constructs the activity, so progressUpdater runs on the main
     * thread, where the views may be touched.
     */
    protected Handler handler = new Handler();
    private List<VideoHolder> holders;
    private LayoutInflater inflater;
    ViewListPagerAdapter pagerAdapter;
    RetainFragment retainFragment;
    /**
     * Starts a stopped video and hides the play icon at once, without the fade used by playVideo.
     * It posts progressUpdater immediately even when the video was already playing; it is used
     * after a seek and after restoring a playing state.
     */
    final void resumeVideo() {
        if (!getCurrentHolder().videoView.isPlaying()) {
            getCurrentHolder().videoView.start();
            getCurrentHolder().isPlaying = true;
            getCurrentHolder().playBtn.setImageResource(R.drawable.invisible);
        }
        handler.post(progressUpdater);
    }
    /**
     * The holder built in onCreate; onStart taps its play button.
     */
    VideoHolder currentHolder;

    @Override
    public void onStart() {
        super.onStart();
        // The simulated tap toggles playback, so a stopped video starts. Android calls
        // onRestoreInstanceState after onStart, so after recreation the saved play state is
        // applied on top of this toggle.
        currentHolder.playBtn.callOnClick();
    }

    /**
     * With a single page the current item is 0. This throws if holders has not been filled yet.
     */
    public final VideoHolder getCurrentHolder() {
        return holders.get(viewPager.getCurrentItem());
    }

    // Refreshes the seek bar and the time label every 500 ms while the video plays
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The loop ends once isPlaying is false: pauseVideo clears it, and the next run then
            // neither updates nor reposts.
            if (getCurrentHolder().videoView != null && getCurrentHolder().isPlaying == true) {
                int currentDuration = getCurrentHolder().videoView.getCurrentPosition();
                int totalDuration = getCurrentHolder().videoView.getDuration();

                // The duration is read on every tick, and the max is reset only when it differs,
                // so the bar's scale follows a changed duration.
                if (getCurrentHolder().seekBar.getMax() != totalDuration) {
                    getCurrentHolder().seekBar.setMax(totalDuration);
                }
                getCurrentHolder().seekBar.setProgress(currentDuration);
                Long now = new Long(currentDuration);
                // Formats milliseconds as mm:ss with minutes wrapped at 60. For example, 125000 ms
                // gives 2 minutes and 125 % 60 = 5 seconds, so "02:05"; 3725000 ms (1 h 2 min 5 s)
                // also shows "02:05".
                getCurrentHolder().videoTime.setText(now == null ? "--:--" : String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(now) %
                                TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(now) %
                                TimeUnit.MINUTES.toSeconds(1)));
                // Reschedules itself while playing; onDestroy removes any queued run.
                handler.postDelayed(progressUpdater, 500);
            }
        }
    };

    /**
     * Acts only on a stopped video. It starts playback, schedules the first progress tick after
     * 100 ms and fades the play button. The icon becomes the invisible drawable only when the fade
     * ends.
     */
    public final void playVideo() {
        if (getCurrentHolder().videoView == null) {
            return;
        }
        if (!getCurrentHolder().videoView.isPlaying()) {
            getCurrentHolder().videoView.start();
            getCurrentHolder().isPlaying = true;
            if (getCurrentHolder().videoView.getBackground() != null) {
                // Any background drawable is made fully transparent once playback starts.
                getCurrentHolder().videoView.getBackground().setAlpha(0);
            }
            handler.postDelayed(progressUpdater, 100);
            Animation anim = AnimationUtils.loadAnimation( this, R.anim.fade);
            getCurrentHolder().playBtn.startAnimation(anim);
            anim.setAnimationListener( new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The holder is fetched again when the fade ends; a missing holder or button
                    // is logged rather than dereferenced.
                    VideoHolder holder = getCurrentHolder();
                    if(holder == null || holder.playBtn == null) {
                        AppLog.wtf("SlideShowActivity", "holder=["+holder+"] ==null OR holder.playBtn==null");
                    } else {
                        holder.playBtn.setImageResource(R.drawable.invisible);
                    }
                }
            });
        }
    }

    /**
     * Acts only on a playing video. Clearing isPlaying makes the next progressUpdater run stop
     * polling, and the play icon comes back when the fade ends.
     */
    public final void pauseVideo() {
        if (getCurrentHolder().videoView != null && getCurrentHolder().videoView.isPlaying()) {
            getCurrentHolder().videoView.pause();
            getCurrentHolder().isPlaying = false;
            Animation anim = AnimationUtils.loadAnimation( this, R.anim.fade);
            getCurrentHolder().playBtn.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    VideoHolder holder = getCurrentHolder();
                    if(holder != null)
                        if(holder.playBtn != null)
                            holder.playBtn.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
                }
            });
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        // Seeks to the position saved under videoPos (default 0). It then either resumes or forces
        // the paused state with the play icon, which overrides the toggle done in onStart.
        super.onRestoreInstanceState(inState);
        if (getCurrentHolder().videoView != null) {
            int pos = inState.getInt("videoPos",0);
            getCurrentHolder().videoView.seekTo(pos);
            if (inState.getBoolean("isVideoPlaying", false)) {
                resumeVideo();
            }
            else {
                getCurrentHolder().videoView.pause();
                getCurrentHolder().isPlaying = false;
                getCurrentHolder().playBtn.clearAnimation();
                getCurrentHolder().playBtn.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops queued updater runs so the handler stops touching this activity's views once it is
        // destroyed.
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    /**
     * Views and state for one pager page. isPlaying is tracked apart from the video view;
     * progressUpdater and the seek listener read it to decide whether to keep polling or to
     * resume.
     */
    static final class VideoHolder {
        FrameLayout videoPanel;
        ImageButton playBtn;
        AspectRatioVideoView videoView;
        AudioSeekBar seekBar;
        public TextView videoTime;
        public LinearLayout seekBarPanel;
        String url;
        protected boolean isPlaying;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged and the activity finishes. For example, getExtras()
        // returns null when the intent carries no extras.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_slide_show_for_chat);
            this.videoUrl = getIntent().getExtras().getString("videoUrl");

            isSoundOn = false;
            inflater = LayoutInflater.from(this);
            List<View> views = new ArrayList<>();

            holders = new ArrayList<>();

            // Exactly one holder and one page are built here, so holders and views each end up
            // with a single entry.
            VideoHolder holder = new VideoHolder();
            String url = videoUrl;
            holder.url = url;
            InputStream stream = AppData.getInstance().getVideoResourceInputStream(url);
            View view = inflater.inflate(R.layout.slideshow_layout, null);
            holder.videoView = (AspectRatioVideoView)view.findViewById(R.id.slideshow_videoview);
            holder.videoPanel = (FrameLayout)view.findViewById(R.id.slideshow_videopanel);

            holder.seekBarPanel = (LinearLayout)view.findViewById(R.id.seek_bar_panel);
            holder.seekBar = (AudioSeekBar)view.findViewById(R.id.seek_bar);
            holder.videoTime = (TextView) view.findViewById(R.id.video_time);

            holder.videoView.setVideoSource(stream, url);
            holder.seekBarPanel.setVisibility(View.VISIBLE);
            holder.seekBar.setOnPlayPauseListener(new AudioSeekBar.PlayPauseListener() {
                @Override
                public void onPlay() {
                }

                @Override
                public void onPause() {
                }
                @Override
                public void onSeek(int position) {
                    // After a seek, a playing video is resumed, which reposts the progress loop,
                    // while a paused one keeps the play icon.
                    if (getCurrentHolder().videoView != null) {
                        getCurrentHolder().videoView.seekTo(position);
                        if (getCurrentHolder().isPlaying)
                            resumeVideo();
                        else {
                            getCurrentHolder().playBtn.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
                        }
                    }
                    Long now = new Long(position);
                    // The label updates at once in the same mm:ss form; a seek to 65000 ms shows
                    // "01:05".
                    getCurrentHolder().videoTime.setText(now == null ? "--:--" : String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(now) %
                                    TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(now) %
                                    TimeUnit.MINUTES.toSeconds(1)));
                }
            });
            holder.videoPanel.setVisibility(View.VISIBLE);
            holder.playBtn = (ImageButton)view.findViewById(R.id.media_play);
            // The icon and the isPlaying flag both come from the view's state right after the
            // source is set.
            if (holder.videoView.isPlaying())
                holder.playBtn.setImageResource(R.drawable.invisible);
            else
                holder.playBtn.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
            holder.isPlaying = holder.videoView.isPlaying();
            holder.playBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The toggle checks the video view's own playing state, not the holder flag.
                    if (getCurrentHolder().videoView.isPlaying()) {
                        pauseVideo();
                    }
                    else {
                        playVideo();
                    }
                }
            });
            holders.add(holder);
            currentHolder = holder;
            views.add(view);
            // A new RetainFragment is created only when none exists yet.
            if (retainFragment == null) {
                retainFragment = new RetainFragment();
            }
            pagerAdapter = new ViewListPagerAdapter(views);
            viewPager = (ViewPager)findViewById(R.id.viewpager);
            viewPager.setAdapter(pagerAdapter);
        }
        catch (Exception ex) {
            AppLog.error("SlideShowActivity", "Exception!!!", ex);
            finish();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the inherited filter with savedTitle, then dismisses the header's popup
        // window if a header view exists.
        chooseFilter(savedTitle);
        if (headerView != null) {
            headerView.popupWindow.dismiss();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys that onRestoreInstanceState reads.
        if (getCurrentHolder().videoView != null) {
            outState.putBoolean("isVideoPlaying", getCurrentHolder().videoView.isPlaying());
            outState.putInt("videoPos", getCurrentHolder().videoView.getCurrentPosition());
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.slide_show, menu);
        return true;
    }
    /**
     * Starts empty; onConfigurationChanged passes it to chooseFilter.
     */
    String savedTitle = "";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * A fragment that asks the framework to keep its instance across configuration changes.
     */
    static public final class RetainFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // retain this fragment
            setRetainInstance(true);
        }
        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }
}
