/*
 * Shows one day's journal entries (user points of interest with photos, audio or notes) as a grid
 * and lets the user open them in a slideshow, rename them, add a note or delete them. onCreate
 * reads the day, destination, device and title from the intent extras, attaches the services list
 * fragment, prepares the help tour and calls loadDayComments, which queries AppData, drops empty
 * entries and binds the grid adapter. Grid items call back into onViewString to open the slideshow
 * and into itemMenu, which leads to showPanel or deleteComment; both find the entry by reading
 * sibling text views of the tapped view. A successful delete restarts HotelInfoPOIGridActivity
 * with a clear-top flag and finishes this one, while onStart can reload the grid once when the
 * user returns to today's journal.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.OnShowMapListener;
import com.cyrotia.audioguide.ui.adapters.hotels.HotelInfoJournalGridAdapter;
import com.cyrotia.audioguide.ui.components.HelpHighlight;
import com.cyrotia.audioguide.ui.components.hotels.EditPanelLight;
import com.cyrotia.audioguide.ui.components.hotels.FilterIconSpec;
import com.cyrotia.audioguide.ui.components.hotels.FilterItem;
import com.cyrotia.audioguide.ui.components.hotels.ItemPopupMenu;
import com.cyrotia.audioguide.ui.components.tutorial.TooltipBuilder;
import com.cyrotia.audioguide.ui.components.tutorial.TooltipView;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.cyrotia.mtg.model.mobile.ActionLog;
import crash.log.AppLog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also receives grid taps through ViewStringCallbacks and map requests through OnShowMapListener.
 */
public class HotelInfoPOICommentsGridActivity extends AGActionBarActivity implements ViewStringCallbacks, OnShowMapListener {

	/**
	 * Rebuilt on every loadDayComments call, so it always wraps the current pois list.
	 */
	public HotelInfoJournalGridAdapter adapter;
	/**
	 * The filtered list the grid shows; the position number shown on an item indexes into it in
	 * showPanel.
	 */
	public List<AGPoi> pois;
	/**
	 * One-based slideshow index from the "deleteCommentPosition" extra; 0 (the default) and 10000
	 * open no slideshow.
	 */
	private int commentPosition;
	private String activityTitle = null;
	private String journalYear, journalMonth;
	private String destinationId;
	private String deviceId;

	/**
	 * Passed unchanged to FastMapActivity as its "poiList".
	 */
	private ArrayList<String> poiIds;
	private ItemPopupMenu popupMenu;
	private EditPanelLight editPanel;

	private List<HelpHighlight> helpSteps;
	/**
	 * Day key of the journal; 0 means no day was given, and showOnMap then falls back to the plain
	 * map.
	 */
	private long poiDate;
	/**
	 * Opaque ARGB blue handed to the grid adapter and to the edit panel.
	 */
	private int highlightColor = 0xFF0080FF;

	/**
	 * Created in onStart and cancelled and cleared after its first run.
	 */
	Timer timer;
	/**
	 * Public so other code can ask for a delayed reload; onStart reads it and always resets it.
	 */
	public boolean resumeRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_journal_recycle_grid);

		// All setup, including loading the grid, happens only when the intent carries extras.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt and getLong return 0 when the key is absent.
			commentPosition = extras.getInt("deleteCommentPosition");
			poiDate = extras.getLong("userPoiDate");
			activityTitle = extras.getString("activityTitle");
			journalYear = extras.getString("jurnal_year");
			journalMonth = extras.getString("journal_month");
			destinationId = extras.getString("destinationId");
			deviceId = extras.getString("deviceId");
			String nodeId = extras.getString("nodeId");

			if (nodeId != null) {
				// A node id overrides any title from the extras and records an Open action for
				// that node in the user cache.
				activityTitle = AppData.getInstance().getNodeById(nodeId).getName();
				ActionLog al = new ActionLog();
				al.setDate(new Date().getTime());
				al.setObjecttype(ActionLog.ObjectType.Node);
				al.setObjectAction(ActionLog.ObjectAction.Open);
				al.setObjectId(nodeId);
				UserCacheDb.getInstance(this).saveActionLog(al);
			}
			poiIds = extras.getStringArrayList("poiList");

			// The date title is used only when no title came from the extras or the node; the
			// pattern gives weekday, abbreviated month, day and year in the device locale.
			if (poiDate != 0l && activityTitle == null) {
				DateFormat format = new SimpleDateFormat("E, MMM d, yyyy", Locale.getDefault());
				activityTitle = format.format(new Date(poiDate));
			}

			isLocked = true;
			beaconVisible = true;
			hasJournalItem = false;

			// Attach the city services list, from the cache file or when online
			if (savedInstanceState == null) {
				File servicesFile = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
				// The services list is attached only if its cache file exists and is non-empty, or
				// the network is up.
				if ((servicesFile.exists() && servicesFile.length() != 0l) || DeviceUtils.isNetworkAvailable()) {
					actionBarHelper = new CommonServicesListFragment();
					actionBarHelper.activity = this;
					actionBarHelper.setRetainInstance(true);
					actionBarHelper.cacheFile = servicesFile;
					actionBarHelper.selectedSlug = "travellog";
					// Tag "777" is how the retained fragment is found again after the activity is
					// recreated.
					getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
				} else {
					isSoundOn = false;
				}
			} else {
				// If the fragment was never added, the lookup yields null and the resulting
				// exception is swallowed, leaving actionBarHelper null.
				try {
					actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
					actionBarHelper.activity = this;
				} catch (Exception x) {
					// Silent
				}
			}

			String t = activityTitle != null ? activityTitle : getResources().getString(R.string.city_services_jourlal);

			chooseFilter(t);

			// Show FAB
			FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.rightBottomButtonFAB);
			if (floatingActionButton != null) {
				floatingActionButton.setVisibility(View.VISIBLE);
				floatingActionButton.setIcon(R.drawable.play_128_grey);
			}

			// Hide the FAB when this journal is not of the current destination
			if (!AppPreferences.getInstance().getDestinationId().equals(destinationId)) {
				beaconVisible = false;
				FloatingActionButton locationFloatingActionButton = (FloatingActionButton) findViewById(R.id.rightBottomButtonFAB);
				if (locationFloatingActionButton != null) {
					locationFloatingActionButton.setVisibility(View.GONE);
				}
			}

			// One highlight for each of the photo, video and audio buttons; showHelpStep picks the
			// int row for screenSizeClass, using its first value as the arrow offset and the other
			// two as dp values multiplied by density.
			if (helpSteps == null || helpSteps.isEmpty()) {
				helpSteps = new ArrayList<>();
				helpSteps.add(new HelpHighlight(R.id.comment_photo_button, 26, 22, 32, new int[][] { { 0, -3 }, { 0, -5 }, { 0, -3 } }, R.string.geo_map_photo_help_title, R.string.geo_map_photo_help_text));
				helpSteps.add(new HelpHighlight(R.id.comment_video_button, 26, 22, 32, new int[][] { { 0, -3 }, { 0, -6 }, { 0, -3 } }, R.string.geo_map_video_help_title, R.string.geo_map_video_help_text));
				helpSteps.add(new HelpHighlight(R.id.comment_audio_button, 26, 22, 32, new int[][] { { 0, -3 }, { 0, -2 }, { 0, 0 } }, R.string.geo_map_audio_help_title, R.string.geo_map_audio_help_text));
			}

			if (!AppPreferences.getInstance().isJournalHelpShown()) {
				// Marked before the first step is shown, so the automatic tour runs once;
				// runJournalHelp can replay it.
				AppPreferences.getInstance().markJournalHelpShown();
				showHelpStep(0);
			}

			loadDayComments();
		}
	}

	final void loadDayComments() {
		if (deviceId == null) {
			// Without a device id every device's entries for the day are loaded; with one, only
			// that device's.
			pois = AppData.getInstance().getUserPOIByDate(poiDate, destinationId);
		} else {
			pois = AppData.getInstance().getUserPOIByDateAndDeviceId(poiDate, deviceId, destinationId);
		}

		String temporalCommentsDir = DeviceUtils.getStoragePath() + File.separator + "comments";

		// Drop comments without photos unless they have a non-empty audio file
		ListIterator<AGPoi> it = pois.listIterator();
		while (it.hasNext()) {
			AGPoi poi = it.next();
			if (poi.getId().endsWith("000") && poi.buildPhotoList().isEmpty()) {
				String audioFile = poi.getId() + ".mp4";
				String audioFullPath = temporalCommentsDir + File.separator + audioFile;

				File f = new File(audioFullPath);
				if (f.exists() && f.length() != 0l) {
					continue;
				}

				it.remove();
			}
		}

		int position = commentPosition;
		// Position is one-based: with 5 entries a value of 3 opens index 2, while with 2 entries
		// it becomes index 2, which is out of range and is reset to 0.
		if (position > 0 && position != 10000) {
			if (--position >= pois.size()) {
				position = 0;
			}

			// Removed from the intent so later reads of that extra yield the default 0.
			getIntent().removeExtra("deleteCommentPosition");
			Intent myIntent = new Intent(this, SlideShowCommentActivity.class);
			Bundle bundle = new Bundle();

			bundle.putInt("KEY_IMAGEINDEX", position);

			ArrayList<String> pl = new ArrayList<>();
			for (AGPoi p : pois) {
				pl.add(p.getId());
			}

			bundle.putStringArrayList("poiList", pl);
			bundle.putString("jurnal_year", journalYear);
			bundle.putString("journal_month", journalMonth);
			bundle.putString("deviceId", deviceId);
			bundle.putString("destinationId", this.destinationId);
			bundle.putString("activityTitle", activityTitle);

			myIntent.putExtras(bundle);

			this.startActivity(myIntent);
		}

		// calculateItemLayout supplies the column count; half the gutter on each side of the list
		// pads the outer columns.
		ScreenLayoutState s = calculateItemLayout();
		int columnCount = s.count;

		RecyclerView recyclerView = findViewById(R.id.journalGridRecyclerView);
		recyclerView.setVisibility(View.VISIBLE);
		recyclerView.setNestedScrollingEnabled(false);

		recyclerView.setPadding(gutterPx / 2, 0, gutterPx / 2, 0);

		recyclerView.setLayoutManager(new GridLayoutManager(this, columnCount));

		editPanel = (EditPanelLight) findViewById(R.id.editPanelLight);
		adapter = new HotelInfoJournalGridAdapter(this, pois, false, displayMetrics.density, highlightColor, s, destinationId, screenSizeClass);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * True only when the UTC day key of the current time equals the given key; false whenever
	 * UserDb is not available.
	 */
	private static boolean isToday(long date) {
		if (UserDb.getInstance(AGApplication.e()) == null) {
			return false;
		}

		if (UserDb.getDateInUTC(new Date().getTime()) == date) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppPreferences.getInstance().setLastPageId("class:.hotels.HotelInfoPOIGridActivity");
	}

	@Override
	public void onStart() {
		super.onStart();
		// The click guard is cleared each time the activity becomes visible again.
		clickGuard = false;

		// Reload the grid once, a few seconds after returning to today's journal
		if (resumeRefresh && isToday(poiDate)) {
			if (timer == null) {
				timer = new Timer();
			}

			timer.schedule(new TimerTask() {

				public void run() {
					synchronized (this) {
						runOnUiThread(new Runnable() {

							public void run() {
								loadDayComments();
								timer.cancel();
								timer = null;
							}
						});
					}
				}
			}, 3000, 3000);
		}
		resumeRefresh = false;
	}

	// Shows the help tooltip of the given step, skipping steps whose view is not shown
	private void showHelpStep(final int helpHighlightId) {
		// An index outside the list ends the tour.
		if (helpSteps == null || helpHighlightId < 0 || helpHighlightId >= helpSteps.size()) {
			return;
		}

		try {
			View headerTitle = findViewById(helpSteps.get(helpHighlightId).viewId);

			// A step whose view is missing, gone or invisible is skipped and the next one is
			// tried, and an exception likewise moves on to the next step.
			if (headerTitle != null && headerTitle.getVisibility() != View.GONE && headerTitle.getVisibility() != View.INVISIBLE) {
				final int nextIndex = helpHighlightId;

				int titleSize = 24;
				int descrSize = 20;

				// Text sizes: 24/20 by default, 22/18 for screen class 1, 20/16 for class 0.
				if (screenSizeClass == 1) {
					titleSize = 22;
					descrSize = 18;
				} else if (screenSizeClass == 0) {
					titleSize = 20;
					descrSize = 16;
				}

				float density = displayMetrics.density;

				TooltipBuilder tooltipBuilder = TooltipBuilder.create(headerTitle, getString(helpSteps.get(helpHighlightId).titleRes), getString(helpSteps.get(helpHighlightId).textRes),
						(int) (helpSteps.get(helpHighlightId).sizeOffsets.get(screenSizeClass)[1] * density), (int) (density * helpSteps.get(helpHighlightId).sizeOffsets.get(screenSizeClass)[2]));
				tooltipBuilder.backgroundColor = R.color.color_blue_true;
				tooltipBuilder.backgroundAlpha = 0.96f;
				tooltipBuilder.textColor = R.color.color_white_true;
				TooltipBuilder titledBuilder = tooltipBuilder.setTitleSize(titleSize);
				titledBuilder.titleColor = R.color.color_white_true;
				TooltipBuilder styledBuilder = titledBuilder.setTypeface(Typeface.SANS_SERIF).setDescriptionSize(descrSize);
				styledBuilder.descriptionColor = R.color.color_white_true;
				styledBuilder.dismissOnTouch = true;
				styledBuilder.showArrow = false;
				styledBuilder.roundedCorners = true;
				styledBuilder.shadow = true;
				styledBuilder.arrowOffset = helpSteps.get(helpHighlightId).sizeOffsets.get(screenSizeClass)[0];

				TooltipView.show(this, styledBuilder, new TooltipView.TooltipDismissListener() {
					@Override
					public void onDismiss(TooltipView toolTipView, boolean dismissByTouch) {
						toolTipView.dismiss(true);

						// If help cancelled just return;
						if (dismissByTouch) {
							return;
						}

						showHelpStep(nextIndex + 1);
					}
				});
			} else {
				showHelpStep(helpHighlightId + 1);
			}
		} catch (Exception x) {
			AppLog.error("HotelInfoPOICommentsGridActivity", "Exception!!!", x);
			showHelpStep(helpHighlightId + 1);
		}
	}

	@Override
	public void onViewString(View view, String tag) {
		long now = SystemClock.elapsedRealtime();

		// Taps less than 1000 ms after the last accepted one are ignored; the time is updated even
		// when there are no entries.
		if (now - lastCheckTime > 1000) {
			lastCheckTime = now;
		} else {
			return;
		}

		if (pois == null || pois.isEmpty()) {
			return;
		}

		// Stays -1 when no entry id equals the tag, and the slideshow is started with that index
		// anyway.
		int position = -1;

		ArrayList<String> poi = new ArrayList<>();
		for (int i = 0; i < pois.size(); i++) {
			AGPoi p = pois.get(i);
			poi.add(p.getId());

			if (tag.equals(p.getId())) {
				position = i;
			}
		}

		Intent myIntent = new Intent(this, SlideShowCommentActivity.class);
		Bundle bundle = new Bundle();

		bundle.putInt("KEY_IMAGEINDEX", position);
		bundle.putStringArrayList("poiList", poi);
		bundle.putString("jurnal_year", journalYear);
		bundle.putString("journal_month", journalMonth);
		bundle.putString("deviceId", deviceId);
		bundle.putString("destinationId", this.destinationId);
		bundle.putString("activityTitle", activityTitle);

		myIntent.putExtras(bundle);

		this.startActivity(myIntent);
		overridePendingTransition(R.anim.move_in, R.anim.move_out);

	}

	public void cancel(View view) {
		editPanel.setVisibility(View.GONE);
	}

	public void deleteComment(final View view) {
		Dialog alertDialog = AlertDialogBuilder.getInstance().createTwoButtonDialog(this,

				getString(R.string.about_comment_delete),

				getString(R.string.are_you_sure),

				getString(R.string.answer_yes),

				getString(R.string.answer_no),

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// With no user database the deletion is abandoned silently.
						if (UserDb.getInstance(null) == null) {
							return;
						}

						long poi = 0;
						try {
							// The entry id is read from a sibling TextView, found under the
							// grandparent of the tapped view, whose toString contains "poiId".
							ViewGroup parenttView = (ViewGroup) view.getParent().getParent();
							TextView v = null;
							for (int i = 0; i < parenttView.getChildCount(); i++) {
								View vv = parenttView.getChildAt(i);
								if (vv instanceof TextView && vv.toString().contains("poiId")) {
									v = (TextView) vv;
									break;
								}
							}

							if (v != null && v.getText() != null) {
								String poiId = null;
								// The text is either "<id>" or "<id> - <title>"; for "12 - Lake"
								// the id is "12", and any other number of dashes leaves poi at 0.
								if (v.getText().toString().contains("-")) {
									String sp[] = v.getText().toString().split("-");
									if (sp.length != 2) {
										poi = 0;
									} else {
										poiId = sp[0].trim();
									}
								} else {
									poiId = v.getText().toString();
								}

								if (poiId != null) {
									poi = Long.parseLong(poiId);
								}
							}

						} catch (Exception x) {
							AppLog.error("HotelInfoPOICommentsGridActivity", "Exception!!!", x);
							showToast(getResources().getString(R.string.failed_delete_comment));
							return;
						}

						// Success needs three elements and a non-empty first one, which is the
						// comment's day key; the third is the device id used for the header check
						// below.
						String commentInfo[] = UserDb.getInstance(null).setCommentAsUserDeleted(String.valueOf(poi), destinationId);
						if (commentInfo != null && commentInfo.length == 3 && commentInfo[0] != null && !commentInfo[0].isEmpty()) {

							String commentId = String.valueOf(poi);

							// The id is recorded once in the shared minus list.
							if (!AppData.getInstance().getUserPOIsMinusTemporal().contains(commentId)) {
								AppData.getInstance().getUserPOIsMinusTemporal().add(commentId);
							}

							long commentDate = Long.parseLong(commentInfo[0]);

							// Only today's comment filter on the map is adjusted: it is dropped
							// when the day has no comments left, otherwise just this id is removed
							// from its tags.
							if (AppData.getInstance().getMapFilter() != null && isToday(commentDate)) {
								FilterItem fi = new FilterItem();
								fi.key = "userThisDayComments";

								if (AppData.getInstance().getMapFilter().contains(fi)) {
									if (UserDb.getInstance(null).getCommentIdsByDate(commentDate).isEmpty()) {
										AppData.getInstance().getMapFilter().remove(fi);
									} else {
										// This edits the tags of the entry in the map filter
										// that is equal to fi.
										fi = AppData.getInstance().getMapFilter().get(AppData.getInstance().getMapFilter().indexOf(fi));
										fi.tags.remove(commentId);
									}
								}
							}

							// Now check to delete the header document.
							if (commentInfo[2] != null) {

								List<Comment> commentList = CommentDB.getInstance().getAllCommentsForHeader(destinationId + "_" + commentDate);
								boolean canDeleteHeader = true;
								for (Comment comment : commentList) {
									if (comment.getDeviceId().equals(commentInfo[2]) && !comment.isDeletedByUser() && comment.getMimeType() != null) {
										canDeleteHeader = false;
										break;
									}
								}

								if (canDeleteHeader) {
									UserDb.getInstance(null).deleteDayDocuments(commentDate, commentInfo[2], destinationId);
								}
							}

							showToast(getResources().getString(R.string.complete_delete_comment));
							Intent myIntent = new Intent(HotelInfoPOICommentsGridActivity.this, HotelInfoPOIGridActivity.class);
							myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle bundle = new Bundle();
							// 10000 is the position value that loadDayComments in this class
							// skips, so it opens no slideshow. The title and device go under "t1"
							// and "d1", not the keys this activity reads.
							bundle.putInt("deleteCommentPosition", 10000);
							bundle.putLong("userPoiDate", commentDate);
							bundle.putString("jurnal_year", journalYear);
							bundle.putString("journal_month", journalMonth);
							bundle.putString("destinationId", destinationId);
							bundle.putString("t1", activityTitle);
							bundle.putString("d1", deviceId);
							myIntent.putExtras(bundle);
							HotelInfoPOICommentsGridActivity.this.startActivity(myIntent);
							HotelInfoPOICommentsGridActivity.this.finish();
						} else {
							showToast(getResources().getString(R.string.failed_delete_comment));
						}
					}
				},

				new DialogInterface.OnClickListener() {
					// Choosing No does nothing beyond the dialog's own handling.
					public void onClick(DialogInterface dialog, int which) {
					}
				}, R.layout.alert_dialog_3);

		// Keep the dialog open on touches outside of it
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	public void itemMenu(final View view) {
		popupMenu = new ItemPopupMenu(this, screenSizeClass, true, R.layout.layout_toolbar_grey_popup_menu, null);
		// Margin grows 10 dp per screen class, e.g. 70 dp for class 2.
		int dpMargin = 50 + screenSizeClass * 10;

		popupMenu.addItem(2, R.string.delete, R.drawable.delete2, dpMargin, dpMargin, 0);
		popupMenu.addItem(7, R.string.rename, R.drawable.pencil_red, dpMargin, dpMargin, 0);
		popupMenu.addItem(8, R.string.comment, R.drawable.speech_bubble_128, dpMargin, dpMargin, 0);

		// Menu indices map to actions: 2 deletes, 7 opens the title panel, 8 opens the note panel;
		// each dismisses the popup first.
		popupMenu.itemClickListener = new ItemPopupMenu.ItemClickListener() {
			@Override
			public boolean onMenuItemClick(FilterIconSpec item, View clickedView) {
				switch (item.index) {
				case 7: // rename
					popupMenu.popupWindow.dismiss();
					showPanel(0, view);
					break;
				case 2: // delete user comment
					popupMenu.popupWindow.dismiss();
					deleteComment(view);
					break;
				case 8:
					popupMenu.popupWindow.dismiss();
					showPanel(1, view);
					break;
				}

				return true;
			}
		};

		popupMenu.showAtCenter(view, screenSizeClass, getResources().getConfiguration().orientation, R.color.color_white_true);
	}

	public void linkToWeb(View view) {
		if (DeviceUtils.isNetworkAvailable()) {

		} else {
			return;
		}
	}

	/**
	 * Panel 0 edits the title and panel 1 the note; both need the user database.
	 */
	private void showPanel(int panel, View view) {
		if (UserDb.getInstance(null) == null) {
			return;
		}

		String title = null, poi = null;
		int pos = -1;

		try {
			ViewGroup parenttView = (ViewGroup) view.getParent().getParent();
			TextView t1 = null, v = null;

			// Reads two siblings of the tapped view: the one whose toString contains "poiId" (id
			// and title text) and the one containing "positionNbr" (grid position).
			for (int i = 0; i < parenttView.getChildCount(); i++) {
				View vv = parenttView.getChildAt(i);
				if (vv instanceof TextView && vv.toString().contains("poiId")) {
					t1 = (TextView) vv;
				} else if (vv instanceof TextView && vv.toString().contains("positionNbr")) {
					v = (TextView) vv;
				}
			}

			// Plain text without a dash serves as both title and id; text with more than one dash
			// clears the title, which makes the request fail below.
			if (t1 != null && t1.getText() != null) {
				title = t1.getText().toString();
				if (title.contains("-")) {
					String sp[] = t1.getText().toString().split("-");
					if (sp.length != 2) {
						title = null;
					} else {
						poi = sp[0].trim();
					}
				} else {
					poi = t1.getText().toString();
				}
			}

			if (v != null && v.getText() != null) {
				pos = Integer.parseInt(v.getText().toString());
			}
		} catch (Exception x) {
			AppLog.error("HotelInfoPOICommentsGridActivity", "Exception!!!", x);
			showToast(getResources().getString(R.string.failed_delete_comment));
			return;
		}

		// Both a title and a position are required; the position indexes pois directly, and
		// failures show the delete-failure message.
		if (title != null && pos >= 0) {

			if (panel == 0) {
				editPanel.setVisibility(View.VISIBLE);
				editPanel.showTitlePanel(highlightColor);
				editPanel.bind(pois.get(pos), 0, poi, pos);
			}

			if (panel == 1) {
				editPanel.setVisibility(View.VISIBLE);
				editPanel.showNotePanel(highlightColor);
				editPanel.bind(pois.get(pos), 1, poi, pos);
			}

		} else {
			showToast(getResources().getString(R.string.failed_delete_comment));
		}
	}

	@Override
	public void showOnMap(View v) {
		// A day key opens journal playback for that day and device; otherwise the points are shown
		// on the map.
		if (poiDate != 0l) {
			Intent myIntent = new Intent(this, JournalPlaybackActivity.class);
			Bundle bundle = new Bundle();

			bundle.putLong("userPoiDate", poiDate);
			bundle.putString("deviceId", deviceId);
			myIntent.putExtras(bundle);
			this.startActivity(myIntent);
		} else {
			showOnMapWithoutAnimation(v);
		}
	}

	public void showOnMapWithoutAnimation(final View v) {
		// When offline, the map opens only if no destination is stored or that destination's view
		// mode in "citiesViewMode" is "100". This local destinationId comes from preferences and
		// shadows the field.
		if (!DeviceUtils.isNetworkAvailable()) {
			String destinationId = AppPreferences.getInstance().getDestinationIdOrNull();
			Map<String, String> viewModes = AppPreferences.getInstance().getMap("citiesViewMode");
			// no network mode
			if (destinationId != null && (viewModes.get(destinationId) == null || !viewModes.get(destinationId).equals("100"))) {
				showToast(getResources().getString(R.string.network_unavailable));
				return;
			}
		}

		Intent myIntent = new Intent(this, FastMapActivity.class);
		Bundle bundle = new Bundle();

		bundle.putBoolean("zoomToPoi", true);
		bundle.putInt("key_route_id", 0);
		bundle.putStringArrayList("poiList", poiIds);

		myIntent.putExtras(bundle);
		this.startActivity(myIntent);

	}

	@Override
	public void onBackPressed() {
		// Back first closes a visible services list, then a visible edit panel, and only then
		// leaves the activity with the back animation.
		FrameLayout serviceListContainer = (FrameLayout) findViewById(R.id.serviceListContainer);

		if (actionBarHelper != null && actionBarHelper.getView() != null && actionBarHelper.getView().getVisibility() == View.VISIBLE && serviceListContainer != null) {
			closeServicesList();
			return;
		}

		if (editPanel != null && editPanel.getVisibility() == View.VISIBLE) {
			cancel(null);
			return;
		}

		super.onBackPressed();
		this.overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
	}

	/**
	 * Replays the help tour from the first step regardless of the shown flag.
	 */
	public void runJournalHelp(View v) {
		showHelpStep(0);
	}
}
