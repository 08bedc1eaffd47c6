/*
 * Shows a recording card with a running timer and a close button, and turns each finished voice
 * recording into an audio comment placed on the map. A VoiceRecorder drives the flow through its
 * listener. onStart picks a timestamped .mp4 path and starts the timer. onStop resets the card and
 * saves the file as a marker. onDiscard hides the whole view. The hosting context must be an
 * Activity, because it is cast to one for the recorder.
 */
package com.cyrotia.audioguide.ui.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.data.couch.CommentHelper;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.audio.VoiceRecorder;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.hotels.FastMapHolder;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.io.File;
import java.util.Date;

public class SoundRecorder extends LinearLayout {

	CardView cardView;
	private ImageView startImage;
	private ImageView stopImage;

	private Chronometer progress;
	private ImageButton indicator;

	private ImageView closeButton;
	private VoiceRecorder recorder;
	private Context context;

	private boolean recordImagesSet;

	public SoundRecorder(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sound_recorder_layout, this);
		// In the layout editor only the inflated layout is shown, so the view lookups, recorder
		// and listeners are skipped and those fields stay null.
		if (isInEditMode())
			return;

		cardView = this.findViewById(R.id.recorderCardView);
		startImage = findViewById(R.id.recordStartImage);
		stopImage = findViewById(R.id.recordStopImage);
		progress = findViewById(R.id.recordProgress);
		indicator = findViewById(R.id.recordIndicator);

		closeButton = findViewById(R.id.closeSoundRecorder);
		closeButton.setImageResource(R.drawable.ic_cancel_white);

		indicator.setEnabled(false);

		// The cast throws a ClassCastException if the view is inflated with a context that is not
		// an Activity.
		recorder = new VoiceRecorder((Activity) context, startImage, stopImage, null);
		recorder.listener = new VoiceRecorder.RecordingListener() {

			@Override
			public void onStart() {
				long timestamp = new Date().getTime();
				String path =
						DeviceUtils.getInstance().getStoragePath() + File.separator + "comments";
				// Creates the comments folder if it is absent; the false return when it already
				// exists is ignored.
				new File(path).mkdirs();
				String fileName = timestamp + ".mp4";
				String actualPath = path + File.separator + fileName;
				// This field is set again for each recording, and onStop reads it back to find the
				// file to save.
				recorder.outputPath = actualPath;
				// Setting the base to the current time makes the chronometer count up from zero
				// for this recording.
				progress.setBase(SystemClock.elapsedRealtime());
				progress.start();
				indicator.setEnabled(true);
			}

			@Override
			public void onStop() {
				progress.stop();
				indicator.setEnabled(false);
				cardView.setVisibility(GONE);
				// Stopping the chronometer leaves the last elapsed time on screen, so the text is
				// reset for the next recording.
				progress.setText("00:00");
				String filePath = recorder.outputPath;
				if (filePath != null) {
					File file = new File(filePath);
					FastMapHolder holder = FastMapHolder.getInstance();
					BitmapDrawable drawable =
							(BitmapDrawable) getResources().getDrawable(R.drawable.mic_144_blue);
					drawable.getBitmap();
					Comment.CommentMimeType type = Comment.CommentMimeType.AUDIO;

					// The tracking mode is read before saving and is put back only when the save
					// succeeds.
					TrackingMode previousMode = holder.getMap().getUserLocationTrackingMode();
					LatLng mapCenter = holder.getMap().getMapCenter();
					LatLng lastLocation = DeviceUtils.getInstance().getLocation();
					// A device location takes priority, and the map centre is used only when no
					// location is known.
					if (lastLocation != null)
						mapCenter = new LatLng(lastLocation.getLat(), lastLocation.getLng());
					// A null result from saveMarker means the comment was not stored, so the user
					// is shown a toast instead.
					if (CommentHelper.saveMarker(mapCenter, file, type, null) != null)
						holder.getMap().setUserLocationTrackingMode(previousMode);
					else
						FastMapActivity.showToast(holder.mapActivity.getResources()
								.getString(R.string.save_comment_failed));
				}
			}

			@Override
			public void onDiscard() {
				// Unlike onStop, which hides only the card, discarding hides the whole component.
				setVisibility(GONE);
				cardView.setVisibility(GONE);
				progress.stop();
				indicator.setEnabled(false);
				progress.setText("00:00");
			}

		};

		recorder.attach();

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder != null) {
					recorder.discardRecording(true);
				}
			}
		});
	}
	
	private void setRecordImagesSet(boolean isSet){
		recordImagesSet = isSet;		
	}

}
