/*
 * Hosts a VoiceRecorder that is given the start and stop buttons and a fixed output path under the
 * app's external data folder. A listener set before attach() shows and runs a chronometer while
 * recording. When the recorder reports stop, the listener returns RESULT_OK with the path; when it
 * reports discard, it returns RESULT_CANCELED. Both cases then finish the activity.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;

import com.cyrotia.audioguide.hardware.audio.VoiceRecorder;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.io.File;

/**
 * Records a spoken comment and reports to the caller: RESULT_OK with the file path as "filename"
 * when the recording stops, RESULT_CANCELED when it is discarded. Portrait is locked.
 */
public class HotelInfoCommentRecordActivity extends AGActionBarActivity {
	
	/**
	 * Null until onCreate runs, which is why onBackPressed checks for null before reading its
	 * recording flag.
	 */
	private VoiceRecorder recorder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_comment_record);
        chooseFilter(getResources().getString(R.string.hotel_info_comment_title));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
        View recordButton = findViewById(R.id.recordStartButton);
        View stopButton = findViewById(R.id.recordStopButton);
        final Chronometer chronometer = (Chronometer) findViewById(R.id.chronometer);
        
        // The comments folder and any missing parent folders are created before the recorder is
        // given a path inside it.
        String folderName = Environment.getExternalStorageDirectory().toString() + File.separator + "Android" + File.separator + "data" 
				+ File.separator + this.getPackageName() + File.separator + "comments";
        new File(folderName).mkdirs();
        
        // Every recording made on this screen uses the same file name, and onStop returns this
        // same string to the caller.
        String file = folderName + File.separator + "Audio.mp4";
		
		recorder = new VoiceRecorder(this, recordButton, stopButton, file);
		// The listener is assigned before attach(), the last setup step in onCreate.
		recorder.listener = new VoiceRecorder.RecordingListener() {
			
			@Override
			public void onStop() {
				chronometer.stop();
				chronometer.setVisibility(View.GONE);
				Intent returnIntent = new Intent();
				returnIntent.putExtra("filename", file);
				setResult(Activity.RESULT_OK, returnIntent);     
				finish();
			}
			
			@Override
			public void onStart() {
				chronometer.setVisibility(View.VISIBLE);
				chronometer.start();
				
			}
			
			@Override
			public void onDiscard() {
				chronometer.stop();
				chronometer.setVisibility(View.GONE);
				Intent returnIntent = new Intent();
				setResult(Activity.RESULT_CANCELED, returnIntent);     
				finish();
			}
		};
		recorder.attach();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        
	        case android.R.id.home:
	        	onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onBackPressed() {
		// While recording, back stops the recorder instead of finishing directly.
		// super.onBackPressed() still runs after either branch.
		if (recorder != null && recorder.recording) {
			recorder.stopRecording();
		} else {
			finish();
		}
		super.onBackPressed();
	}
}
