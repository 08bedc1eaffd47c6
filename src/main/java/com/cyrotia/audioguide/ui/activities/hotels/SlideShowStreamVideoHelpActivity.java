/*
 * Plays one video from the "videoPath" extra in a VideoView with a MediaController, under a header
 * titled from the "activityTitle" extra or the video help string. All setup runs in onCreate
 * inside one try block, and any exception is logged and ends the activity. On a configuration
 * change the header is re-titled and its popup is closed.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import crash.log.AppLog;

public class SlideShowStreamVideoHelpActivity extends AGActionBarActivity {

    private String activityTitle = "";
    private String videoPath;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Resources res = getResources();
        // Uses the resource title, not any "activityTitle" extra, so a title passed in the extras
        // is replaced after a configuration change.
        chooseFilter(res.getString(R.string.video_help_title));
        if(headerView != null)
            headerView.popupWindow.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_slide_show_stream);

        Resources res = getResources();
        activityTitle = res.getString(R.string.video_help_title);

        Bundle extras = getIntent().getExtras();
        // With no extras, videoPath stays null and the resource title is used.
        if (extras != null) {
            videoPath = extras.getString("videoPath");
            // If the extras lack "activityTitle", the resource title is kept.
            activityTitle = extras.getString("activityTitle", activityTitle);
        }
        isScrollable = false;
        chooseFilter(activityTitle);

        VideoView videoView = (VideoView) findViewById(R.id.myVideo);
        videoView.setVideoURI(Uri.parse(videoPath));
        // MediaController.show() with no argument passes its 3000 ms default. Here that becomes
        // 2000000 ms, about 33 minutes, and any other timeout passes through unchanged.
        MediaController mc = new MediaController(this) {
            @Override
            public void show(final int timeout) {
                // replace the default timeout so the controls stay visible much longer
                super.show(timeout==3000?2000000:timeout);
            }
        };
        mc.setAnchorView(videoView);
        videoView.setMediaController(mc);
        videoView.start();
        mc.bringToFront();
        }catch (Exception e){
            AppLog.error("SlideShowVideoHelpActivity.onCreate", "exception in onCreate catched", e);
            finish();
        }
    }
}
