/*
 * Replays one day's recorded journal of trackers for one device as a timed animation over a map.
 * onStart loads trackers and time-keyed comments from the user database, drops located points that
 * lie too close to their predecessor and derives bearings. It also draws the routes and points of
 * interest and wires up a seek bar and a play/pause button. playbackRunnable then steps through
 * the trackers on the handler. At each step it moves a marker, shows a photo for three seconds, or
 * plays video or audio to completion before the next step is posted. currentEvent is the shared
 * cursor that the runnable, the seek bar and the saved instance state all read and write.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.CommentHelper;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.model.ImageSet;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JournalPlaybackActivity extends HotelInfoRouteActivity {

    private RelativeLayout controlsLayout;
    private AudioSeekBar seekBar;
    private ImageButton playPauseButton;
    private TextView startTimeView;
    private TextView currentTimeView;
    private TextView endTimeView;
    ImageView audioImage;
    AspectRatioVideoView videoView;

    /**
     * Created with no looper argument while the activity is constructed, so every posted playback
     * step runs on that thread and may touch views directly.
     */
    Handler handler = new Handler();

    /**
     * One playback step for trackers[currentEvent]. Each step schedules the next one before
     * currentEvent is advanced at its end, so the delayed run sees the new index.
     */
    Runnable playbackRunnable = new Runnable() {
        @Override
        public void run() {
            // Pausing never removes the pending post. The step that was already scheduled still
            // fires and simply ends here, which stops the chain.
            if (paused) {
                return;
            }

            // hide the image shown for the previous event
            poiPicCard.setVisibility(View.GONE);

            LatLng latLng = null;
            currentTracker = trackers.get(currentEvent);
            // A zero latitude or longitude is treated as "no location", so such trackers neither
            // recenter the map nor move the marker.
            if (currentTracker.getLat() != 0 && currentTracker.getLng() != 0) {
                latLng = new LatLng(currentTracker.getLat(), currentTracker.getLng());
            }

            // The first event, and each start-type event, begins a new segment, so the map is
            // recentered once on the segment's first located point.
            if (currentEvent == 0 || currentTracker.getType() == Tracker.TYPE.start) {
                mapCentered = false;
            }
            if (!mapCentered && latLng != null) {
                mapFragment.mapView.setMapCenterAnimate(latLng);
                mapCentered = true;
            }

            boolean waitForCompletion = false;

            if (currentTracker.getType() == Tracker.TYPE.comment) {
                // Comments are matched to trackers by exact timestamp. A missing comment, or a
                // mime type other than the three handled, falls through to the normal 200 ms step.
                Comment comment = commentsByTime.get(currentTracker.getTime());
                if (comment != null) {
                    if (comment.getMimeType() == Comment.CommentMimeType.PHOTO) {
                        final String filename = comment.getId() + "-tablet.jpg";
                        showPicture(filename, CommentHelper.formatDate(comment.getDate()));

                        // The photo stays up for 3000 ms, and this delayed post replaces the
                        // normal 200 ms step.
                        handler.postDelayed(playbackRunnable, 3000);
                        waitForCompletion = true;

                    } else if (comment.getMimeType() == Comment.CommentMimeType.VIDEO) {
                        // set video to expand to fill the map area
                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                videoView.setVisibility(View.GONE);
                                audioImage.setVisibility(View.GONE);

                                mapFragment.mapView.setVisibility(View.VISIBLE);
                                handler.postDelayed(playbackRunnable, 100);
                            }
                        });
                        // The video takes the map's place until it finishes. The completion
                        // listener then restores the map and resumes stepping 100 ms later.
                        videoView.setVideoStream(AppData.getInstance().getVideoResourceInputStream(comment.getId()), null);
                        audioImage.setVisibility(View.GONE);
                        mapFragment.mapView.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setAlpha(1);

                        // videoPosition holds a position restored from saved state; it is consumed
                        // once and then reset, so later clips start from 0.
                        videoView.seekTo(videoPosition);
                        videoPosition = 0;
                        videoView.start();

                        waitForCompletion = true;

                    } else if (comment.getMimeType() == Comment.CommentMimeType.AUDIO) {
                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                videoView.setVisibility(View.GONE);
                                audioImage.setVisibility(View.GONE);

                                handler.postDelayed(playbackRunnable, 100);
                            }
                        });
                        videoView.setVideoStream(AppData.getInstance().getVideoResourceInputStream(comment.getId()), null);
                        audioImage.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.VISIBLE);
                        // Audio is played through the same video view but at alpha 0, with a
                        // static audio image shown over it instead.
                        videoView.setAlpha(0);

                        videoView.seekTo(videoPosition);
                        videoPosition = 0;
                        videoView.start();

                        waitForCompletion = true;
                    }
                }

            } else if (currentTracker.getType() == Tracker.TYPE.poi) {
                if (currentTracker.getObjectId() != null) {
                    AGPoi poi = AppData.getInstance().getPoiById(currentTracker.getObjectId());
                    // Only the first photo of the point of interest is shown, and only when it has
                    // a non-empty tablet variant; otherwise the step is the normal 200 ms one.
                    if (poi != null && poi.buildPhotoList() != null && !poi.buildPhotoList().isEmpty()) {
                        ImageSet imageSet = poi.buildPhotoList().get(0);
                        if (imageSet.tablet != null && !imageSet.tablet.isEmpty()) {
                            final String filename = imageSet.tablet;
                            showLabeledPicture(filename, poi.poi.getTitle(), "poi");

                            handler.postDelayed(playbackRunnable, 3000);
                            waitForCompletion = true;
                        }
                    }
                }
            }

            // Only located events move the marker. Every event posts the next 200 ms step, unless
            // a photo or media completion will post it instead.
            if (latLng != null) {
                updateFollowMeIcon();
            }
            if (!waitForCompletion) {
                handler.postDelayed(playbackRunnable, 200);
            }

            // Advances the cursor, and past the last tracker it wraps to 0. For example, with 10
            // trackers, event 9 leads to showHelpHint(10), which sets currentEvent to 0.
            showHelpHint(currentEvent + 1);

            // currentEvent is 0 here only after a wrap, so playback pauses at the end of the
            // journal, with the first event already selected.
            if (currentEvent == 0) {
                updateRoutesButton();
            }
        }
    };

    private Marker animatedMarker = null;

    boolean paused = false;
    /**
     * Millisecond offset into the current clip, saved in onSaveInstanceState so a recreated
     * activity resumes the clip where it stopped.
     */
    int videoPosition = 0;

    private int videoCount = Integer.MAX_VALUE;

    /**
     * Raw trackers as loaded; trackers holds the filtered list that the seek bar, the runnable and
     * the route drawing all index.
     */
    private List<Tracker> trackersFromDb = null;
    List<Tracker> trackers = null;
    /**
     * Keyed by Tracker object identity, filled during filtering in onStart.
     */
    private Map<Tracker, Float> bearings = null;
    private Map<Long, Comment> commentsByTime = null;

    /**
     * Index into trackers for the event shown next; kept within range by showHelpHint.
     */
    private int currentEvent = 0;
    private boolean mapCentered = false;
    private Tracker currentTracker = null;

    /**
     * Starts or resumes playback from currentEvent: it sets the button icon, shows the marker
     * view, jumps the marker to the current event and schedules a step.
     */
    final void refreshRouteArea() {
        ((VtmMapViewAdapter)mapFragment.mapView).logMapPosition();

        // draw animation
        playPauseButton.setImageResource(paused ? R.drawable.play_28_blue : R.drawable.play_pause_28_blue);

        Drawable drawable = getResources().getDrawable(R.drawable.ic_animated_person);
        mapFragment.animatedMarkerView.setImageDrawable(drawable);
        mapFragment.animatedMarkerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mapFragment.animatedMarkerView.setVisibility(View.VISIBLE);

        updateFollowMeIcon();

        // Removing pending steps first keeps only one chain alive; without this, a second chain
        // would run alongside the first and double the speed.
        handler.removeCallbacks(playbackRunnable);
        handler.postDelayed(playbackRunnable, 200);
    }

    /**
     * Moves the marker to trackers[currentEvent] and syncs the time label and seek bar. trackers
     * must be non-empty and currentEvent in range.
     */
    final void updateFollowMeIcon() {
        currentTracker = trackers.get(currentEvent);

        if (currentTracker.getLat() != 0 && currentTracker.getLng() != 0) {
            mapFragment.mapView.getUserLocationTrackingMode();

            LatLng latLng = new LatLng(currentTracker.getLat(), currentTracker.getLng());

            // center the map
            mapFragment.mapView.animateTo(latLng, null, 400);

            // place marker
            mapFragment.mapView.setMarkerPosition(animatedMarker, latLng);
            mapFragment.mapView.bringToFront(animatedMarker);
        }

        // A tracker with time 0 leaves the previous time label unchanged.
        if (currentTracker.getTime() != 0) {
            currentTimeView.setText(formatTime(currentTracker.getTime()));
        }

        // Programmatic progress changes reach the seek listener with fromUser false, which it
        // ignores, so this does not loop back.
        seekBar.setProgress(currentEvent);
    }

    /**
     * Clears the map overlays, then draws the journal: route segments, the moving marker at the
     * first located point, and markers for point-of-interest and comment events.
     */
    private void hideSearchButton() {
        mapFragment.mapView.clearOverlays();

        if (trackers == null) {
            return;
        }

        List<ArrayList<LatLng>> routes = new ArrayList<>();

        ArrayList<LatLng> latLngs = new ArrayList<>();
        ArrayList<AGPoi> pois = new ArrayList<>();

        LatLng startingLocation = null;
        for (Tracker t : trackers) {
            if (t.getLat() != 0 && t.getLng() != 0) {
                latLngs.add(new LatLng(t.getLat(), t.getLng()));
                if (startingLocation == null) {
                    startingLocation = new LatLng(t.getLat(), t.getLng());
                }
            }

            if (t.getType() == Tracker.TYPE.poi) {
                AGPoi poi = AppData.getInstance().getPoiById(t.getObjectId());
                if (poi != null) {
                    pois.add(poi);
                }
            } else if (t.getType() == Tracker.TYPE.comment) {
                Comment comment = commentsByTime.get(t.getTime());
                if (comment != null) {
                    AGPoi poi = new AGPoi(CommentHelper.convertToPoi(comment));
                    pois.add(poi);
                }
            }

            // A start-type tracker closes the current segment, but only once it holds at least two
            // points. Its own point, already added above, becomes the last point of the closed
            // segment.
            if (t.getType() != null && t.getType() == Tracker.TYPE.start) {
                ArrayList<LatLng> lastRoute = latLngs;
                if (lastRoute.size() > 1) {
                    routes.add(lastRoute);
                    latLngs = new ArrayList<>();
                }
            }
        }
        // The final segment is always added, even if it has zero or one point.
        routes.add(latLngs);

        currentTracker = trackers.get(currentEvent);

        // With no located tracker at all, no marker and no routes are drawn, and animatedMarker
        // stays null.
        if (startingLocation == null) {
            return;
        }

        // draw animation
        animatedMarker = new Marker(startingLocation);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_animated_person);
        animatedMarker.setAnchor(new PointF(0, 0));
        animatedMarker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
        animatedMarker.setMarker(drawable);
        mapFragment.mapView.addMarker(animatedMarker);

        mapFragment.mapView.bringToFront(animatedMarker);

        // draw the routes
        for (ArrayList<LatLng> route : routes) {
            getResources().getColor(R.color.color_gray_route);
            mapFragment.drawRoute(mapFragment.mapView, route.toArray(new LatLng[route.size()]), 4);
        }
        // Routes are drawn in two passes over the same segments, with 4 and then 6 as the last
        // drawRoute argument.
        for (ArrayList<LatLng> route : routes) {
            getResources().getColor(R.color.color_dark_gray);
            mapFragment.drawRoute(mapFragment.mapView, route.toArray(new LatLng[route.size()]), 6);
        }

        // draw POI markers
        mapFragment.showPois(mapFragment.mapView, pois);
    }

    /**
     * Pauses playback and shows the play icon. Any step already posted will still run and stop at
     * the paused check.
     */
    final void updateRoutesButton() {
        paused = true;

        playPauseButton.setImageResource(R.drawable.play_28_blue);
    }

    /**
     * Renders the time as HH:mm in the default time zone, e.g. 14:05. A null time throws when it
     * is unboxed.
     */
    private static String formatTime(Long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time.longValue()));

        return String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":" +
                String.format("%02d", cal.get(Calendar.MINUTE));
    }

    // selects the given event, falling back to the first one when it is out of range
    private void showHelpHint(int event) {
        List<Tracker> trackers = this.trackers;
        // Event 0 and negative events take the fallback path too, which selects the same index 0.
        if (trackers != null && event > 0 && event < trackers.size()) {
            currentEvent = event;
            return;
        }
        currentEvent = 0;
    }

    @Override
    public final boolean isMapDisabled() {
        return true;
    }

    @Override
    public final SlidingUpPanelLayout.PanelState getDefaultPanelState() {
        return SlidingUpPanelLayout.PanelState.HIDDEN;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        standardMode = false;
    }

    @Override
    public void onDestroy() {
        AppData.getInstance().setIsJournalPlaybackMode(false);
        // Drops pending steps and the completion listener so that neither a scheduled step nor a
        // finishing clip touches views after destroy.
        handler.removeCallbacks(playbackRunnable);
        if (videoView != null) {
            videoView.setOnCompletionListener((MediaPlayer.OnCompletionListener) null);
        }

        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // In the platform lifecycle this runs after onStart, so trackers are already loaded and
        // the saved index is clamped against them.
        paused = inState.getBoolean("journal_animation_paused", false);
        showHelpHint(inState.getInt("journal_animation_current_event", 0));
        if (trackers != null && !trackers.isEmpty()) {
            currentTracker = trackers.get(currentEvent);
        }
        // A missing key restores 0 here, not the field's initial MAX_VALUE.
        videoCount = inState.getInt("journal_animation_video_count", 0);
        videoPosition = inState.getInt("journal_animation_video_position", 0);
    }

    @Override
    public void onResume() {
        AppData.getInstance().setIsJournalPlaybackMode(true);

        super.onResume();

        // playPauseButton and the other views are bound only when trackers is non-empty, so
        // restarting playback is guarded the same way.
        if (trackers != null && trackers.size() != 0) {
            refreshRouteArea();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("journal_animation_paused", paused);

        outState.putInt("journal_animation_current_event", currentEvent);
        outState.putInt("journal_animation_video_count", videoCount);

        // Captures the clip position now, so that after recreation the next media step seeks back
        // to it.
        videoPosition = videoView != null ? videoView.getCurrentPosition() : 0;
        outState.putInt("journal_animation_video_position", videoPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
		// Without a user database nothing is loaded, and the activity stays without trackers or
		// controls.
		if (UserDb.getInstance(this) == null) {
			super.onStart();
			return;
		}
        AppData.getInstance().setIsJournalPlaybackMode(true);

        super.onStart();

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);

        Bundle extras = getIntent().getExtras();
        long userPoiDate = extras.getLong("userPoiDate");
        // An extra of 0, or a missing one, falls back to this moment minus one calendar day.
        if (userPoiDate == 0) { // default 24 hours ago
            userPoiDate = cal.getTimeInMillis();
        }
        String deviceId = extras.getString("deviceId");

        // Both queries use the same destination, UTC date and device; comments come back keyed by
        // the time that comment trackers carry.
        trackersFromDb = UserDb.getInstance(this).getTrackers(AppPreferences.getInstance().getDestinationId(),
                UserDb.getDateInUTC(userPoiDate), deviceId);
        commentsByTime = UserDb.getInstance(this).getCommentsMap(AppPreferences.getInstance().getDestinationId(),
                UserDb.getDateInUTC(userPoiDate), deviceId);

        String loadedSummary = "trackersDb : " + (trackersFromDb != null ? "" + trackersFromDb.size() : "null") + " " +
                (commentsByTime != null ? commentsByTime : "null");

        trackers = new ArrayList<>();
        bearings = new HashMap<>();
        // Single pass over the raw trackers that filters out crowded points and assigns bearings
        // from a sliding window of located trackers.
        if (trackersFromDb != null && trackersFromDb.size() > 0) {
            List<Tracker> bearingNeededs = new ArrayList<>();
            Float lastBearing = null;
            Map<Long, LatLng> locations = new HashMap<>();
            List<Tracker> trackersForBearing = new ArrayList<>();
            // iterate in pairs to remove trackers which are too close to one another
            LatLng start = null;
            // start is the previous located point, so each distance is measured from the last
            // located tracker, kept or not.
            for (int i = 0; i < trackersFromDb.size(); i++) {
                Tracker t = trackersFromDb.get(i);
                LatLng latLng = null;
                double distance = -1;
                if (t.getLat() != 0 && t.getLng() != 0) {
                    latLng = new LatLng(t.getLat(), t.getLng());
                    locations.put(t.getTime(), latLng);
                    if (start != null) {
                        // great-circle distance in meters
                        double startLat = start.getLat() * 0.01745329238474369;
                        double startLng = start.getLng() * 0.01745329238474369;
                        double endLat = latLng.getLat() * 0.01745329238474369;
                        double endLng = latLng.getLng() * 0.01745329238474369;
                        double cosStartLat = Math.cos(startLat);
                        double cosEndLat = Math.cos(endLat);
                        // Cast to int, so the distance is truncated to whole meters; a computed
                        // 2.9 becomes 2 and that point is dropped unless it is typed.
                        distance = (int) (Math.acos(Math.cos(startLng) * cosStartLat * cosEndLat * Math.cos(endLng)
                                + cosStartLat * Math.sin(startLng) * cosEndLat * Math.sin(endLng)
                                + Math.sin(startLat) * Math.sin(endLat)) * 6.378137E06);
                    }
                    trackersForBearing.add(t);
                    // bearing
                    if (trackersForBearing.size() > 5) {
                        trackersForBearing.remove(0);
                    }
                    // Once the window holds the last five located trackers, a bearing is taken
                    // from their average position toward the oldest of the five.
                    if (trackersForBearing.size() == 5) {
                        double totalLat = 0.0;
                        double totalLong = 0.0;
                        for (int j = 0; j < trackersForBearing.size(); j++) {
                            totalLat += trackersForBearing.get(j).getLat();
                            totalLong += trackersForBearing.get(j).getLng();
                        }
                        LatLng aveLatLng = new LatLng(
                                totalLat / trackersForBearing.size(),
                                totalLong / trackersForBearing.size());
                        Tracker firstTracker = trackersForBearing.get(0);
                        LatLng firstTrackerLatLng = new LatLng(firstTracker.getLat(), firstTracker.getLng());

                        double lat1 = Math.toRadians(aveLatLng.getLat());
                        double long1 = Math.toRadians(aveLatLng.getLng());
                        double lat2 = Math.toRadians(firstTrackerLatLng.getLat());
                        double long2 = Math.toRadians(firstTrackerLatLng.getLng());
                        double dLon = long2 - long1;
                        double y = Math.sin(dLon) * Math.cos(lat2);
                        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
                        double bearingFloat = Math.toDegrees(Math.atan2(y, x));
                        // atan2 in degrees already lies in [-180, 180], so only exactly 180 takes
                        // the wrap branch and becomes -180.
                        bearingFloat = (bearingFloat >= -180 && bearingFloat < 180) ? bearingFloat : ((bearingFloat - (-180)) % 360 + 360) % 360 + (-180);
                        // Mirrors the angle about 180: an atan2 result of 90 stays 90, -90 becomes
                        // 270 and -180 becomes 0.
                        bearingFloat = (180 - bearingFloat) % 360;
                        lastBearing = new Float(bearingFloat);
                        bearings.put(firstTracker, lastBearing);
                        // Kept trackers still waiting for a bearing receive the one just computed,
                        // and the queue is emptied.
                        if (bearingNeededs.size() > 0) {
                            for (Tracker tt : bearingNeededs) {
                                bearings.put(tt, new Float(lastBearing));
                            }
                            bearingNeededs = new ArrayList<>();
                        }
                    }
                }
                if (latLng != null) {
                    start = latLng;
                }
                // keep located trackers more than 2 m from the previous location, and every typed event
                if ((latLng != null && (distance < 0 || distance > 2)) || t.getType() != null) {
                    trackers.add(t);
                    // The check is by object; a kept tracker without an entry is queued for the
                    // next computed bearing.
                    if (bearings.get(t) == null) {
                        bearingNeededs.add(t);
                    }
                }
            }
            // Trackers kept after the last computation get the final bearing. If no bearing was
            // ever computed, none of them gets one.
            if (lastBearing != null && bearingNeededs.size() > 0) {
                for (Tracker tt : bearingNeededs) {
                    bearings.put(tt, new Float(lastBearing));
                }
            }
        }

        // Map reset happens even when nothing was loaded, so an empty journal shows a bare map
        // with no controls.
        mapFragment.clearMarkers(mapFragment.mapView);
        mapFragment.mapView.refreshMap();
        hideFollowMe();

        mapFragment.zoomControls.setVisibility(View.GONE);

        if (trackers != null && trackers.size() != 0) {
            // Map listener removed so map interaction does not trigger its own callbacks during
            // replay.
            mapFragment.mapView.setMapViewListener(null);

            hideSearchButton();

            controlsLayout = (RelativeLayout)findViewById(R.id.journalControlsLayout);
            seekBar = (AudioSeekBar)findViewById(R.id.journalSeekBar);
            playPauseButton = (ImageButton)findViewById(R.id.journalPlayPauseButton);
            startTimeView = (TextView)findViewById(R.id.journalStartTime);
            currentTimeView = (TextView)findViewById(R.id.journalCurrentTime);
            endTimeView = (TextView)findViewById(R.id.journalEndTime);
            audioImage = (ImageView)findViewById(R.id.journalAudioImage);
            videoView = (AspectRatioVideoView)findViewById(R.id.journalVideo);

            playPauseButton.setImageResource(R.drawable.play_pause_28_blue);

            audioImage.setImageResource(R.drawable.audio_playback);

            startTimeView.setText(formatTime(trackers.get(0).getTime()));
            endTimeView.setText(formatTime(trackers.get(trackers.size() - 1).getTime()));

            controlsLayout.setVisibility(View.VISIBLE);

            // Progress maps one-to-one to event indices: with 10 trackers the bar runs from 0 to
            // 9.
            seekBar.setMax(trackers.size() - 1);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Dragging selects an event and jumps the marker there without pausing; a
                    // running chain continues from the new index.
                    if (fromUser) {
                        showHelpHint(progress);
                        updateFollowMeIcon();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resuming requires loaded trackers. Pausing only sets the flag, and the
                    // pending step ends the chain.
                    if (paused) {
                        if (trackers != null && trackers.size() != 0) {
                            paused = false;
                            refreshRouteArea();
                        }

                    } else {
                        updateRoutesButton();
                    }
                }
            });

            mapFragment.addHotelMarker();
        }
    }
}
