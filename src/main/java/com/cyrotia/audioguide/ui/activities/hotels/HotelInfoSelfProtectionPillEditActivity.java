/*
 * Edits one pill reminder: it loads a stored self-protection row named by the "pillId" extra, lets
 * the user switch it on, name it, pick up to 12 half-hour times on a circular dial for either the
 * 00:00–11:30 or the 12:00–23:30 half, and attach a camera photo. The chosen times live in
 * pillState.times as "HH:mm" strings. Dial clicks change that list, then updateTimeChips redraws
 * the sorted chips, while selectPeriod and updateTimeMarkers redraw the dial markers for the
 * current half. Saving goes through showSpinnerOverlay, which writes the row with the times joined
 * by "|" and then schedules or cancels reminders. A photo capture first saves the row with a null
 * view so an id exists, then writes the file path into it in onActivityResult.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.utils.CommonUtils;

import crash.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class HotelInfoSelfProtectionPillEditActivity extends AGActionBarActivity {
    private static final String TAG = "HotelInfoSelfProtectionPillEditActivity";

    /**
     * One shared database handle, used both to load the row in onCreate and to write it in
     * showSpinnerOverlay and deletePhoto.
     */
    private static final PushHistoryDB pushHistoryDb = PushHistoryDB.getInstance();

    /**
     * In-memory copy of the pill being edited, filled from the database row in onCreate. The UI
     * changes it directly and showSpinnerOverlay turns it back into a row.
     */
    public static final class PillEditState {
        public String pillId;
        public boolean enabled;
        public String text;
        /**
         * Selected slots as "HH:mm" strings taken from amTimes or pmTimes. updateTimeChips sorts
         * this list in place, so the saved order is sorted too.
         */
        public List<String> times = new ArrayList<>();
        public String photoPath;
    }

    private PillEditState pillState;
    /**
     * 1 shows the 00:00–11:30 half of the dial, 2 the 12:00–23:30 half. It is read at click time
     * by the dial listeners and by updateTimeMarkers.
     */
    private int period = 1;
    /**
     * Both maps are keyed by the slot's angle on the dial in degrees, 0 to 345 in steps of 15.
     * Each step is 30 minutes, so 24 slots cover 12 hours. For example, key 90 is "03:00" in
     * amTimes and "15:00" in pmTimes.
     */
    private final Map<Integer, String> amTimes = new HashMap<>();
    private final Map<Integer, String> pmTimes = new HashMap<>();
    /**
     * Holds "item1" exactly while the enable checkbox is drawn checked. onClickSet1 uses it to
     * decide which way to toggle.
     */
    private final ArrayList<String> selectedItems = new ArrayList<>();
    private ImageView checkboxImage;
    public Activity activity;
    private RelativeLayout photoLayout;
    private ImageView photoImage;
    private EditText nameEdit;
    /**
     * Maximum chips per row in updateTimeChips. onCreate overrides it by screen size class and
     * orientation, to 6, 8 or 10.
     */
    private int timesPerColumn = 4;
    /**
     * Id of the pill after showSpinnerOverlay has saved it. onActivityResult reads it to find the
     * row to attach the photo to. onCreate uses a local variable of the same name instead.
     */
    private String pillId;
    /**
     * Random base name of the photo file handed to the camera. onActivityResult rebuilds the same
     * path from it.
     */
    private String photoName;

    /**
     * Directory for captured photos. startCameraCapture writes here, and deletePhoto looks up
     * files by name here.
     */
    String photoCacheDir = DeviceUtils.getStoragePath() + File.separator + "RESTImageCache";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_self_protection_pill_edit);
        activity = this;

        RelativeLayout item1= (RelativeLayout) findViewById(R.id.item1);
        checkboxImage = (ImageView) findViewById(R.id.checkbox1);
        photoLayout = (RelativeLayout) findViewById(R.id.photo_RL);
        photoLayout.setVisibility(View.GONE);
        photoImage = (ImageView) findViewById(R.id.photo);
        nameEdit = (EditText) findViewById(R.id.name);

        //get pillId from activity intent
        String pillId = null;
        // An editor opened without a "pillId" extra starts from an empty PillEditState, and
        // showSpinnerOverlay then generates a fresh id on first save.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pillId = extras.getString("pillId", null);
        }

        pillState = new PillEditState();

        if (pillId != null) {
            SelfProtectionData dbData = pushHistoryDb.getSelfProtectionData(pillId);

            if (dbData != null) {
                // Only the exact string "on" counts as enabled. A null or any other value leaves
                // the pill off. Adding "item1" keeps the next onClickSet1 toggle consistent with
                // the checkbox just drawn.
                if (dbData.getParam1() != null && dbData.getParam1().equals("on")) {
                    pillState.enabled = true;
                    checkboxImage.setBackgroundResource(R.drawable.ic_background_square_2);
                    selectedItems.add("item1");
                } else {
                    pillState.enabled = false;
                }

                pillState.pillId = pillId;

                if (dbData.getParam2() != null) {
                    pillState.text = dbData.getParam2();
                    nameEdit.setText(pillState.text);
                }

                // The times are stored as one "|"-joined string. The pipe is escaped because split
                // takes a regex. For example, "08:00|20:00" becomes a two-element list. An empty
                // or null value keeps the default empty list.
                if (dbData.getParam3() != null && !dbData.getParam3().isEmpty()) {
                    String[] tmp = dbData.getParam3().split("\\|");
                    pillState.times = new ArrayList<>(Arrays.asList(tmp));
                }

                if (dbData.getParam4() != null) {
                    pillState.photoPath = dbData.getParam4();
                    showPhoto(dbData.getParam4());
                }
            }
        }

        // On first creation the services list fragment is added under tag "777" only if a
        // non-empty cache file exists or the network is up. After recreation the retained fragment
        // is looked up by that tag and re-pointed at this activity. Any exception there is
        // swallowed, so the screen still opens without it.
        if (savedInstanceState == null) {
            File f = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
            if ((f.exists() && f.length() != 0) || DeviceUtils.isNetworkAvailable()) {
                actionBarHelper = new CommonServicesListFragment();
                actionBarHelper.activity = this;
                actionBarHelper.setRetainInstance(true);
                actionBarHelper.cacheFile = f;
                actionBarHelper.selectedSlug = "contacttracing";
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.serviceListContainer, actionBarHelper, "777").commit();
            } else {
                isSoundOn = false;
            }
        } else {
            try {
                actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                assert actionBarHelper != null;
                actionBarHelper.activity = this;
            } catch (Exception ignore) {}
        }

        int titleResId = R.string.pills_settings;
        chooseFilter(getResources().getString(titleResId));

        // The dial slots, keyed by angle: 0 degrees is 00:00 and each further 15 degrees adds half
        // an hour, up to 345 for 11:30. pmTimes repeats the same angles for 12:00 to 23:30.
        amTimes.put(0, "00:00");
        amTimes.put(15, "00:30");
        amTimes.put(30, "01:00");
        amTimes.put(45, "01:30");

        amTimes.put(60, "02:00");
        amTimes.put(75, "02:30");
        amTimes.put(90, "03:00");
        amTimes.put(105, "03:30");

        amTimes.put(120, "04:00");
        amTimes.put(135, "04:30");
        amTimes.put(150, "05:00");
        amTimes.put(165, "05:30");

        amTimes.put(180, "06:00");
        amTimes.put(195, "06:30");
        amTimes.put(210, "07:00");
        amTimes.put(225, "07:30");

        amTimes.put(240, "08:00");
        amTimes.put(255, "08:30");
        amTimes.put(270, "09:00");
        amTimes.put(285, "09:30");

        amTimes.put(300, "10:00");
        amTimes.put(315, "10:30");
        amTimes.put(330, "11:00");
        amTimes.put(345, "11:30");

        pmTimes.put(0, "12:00");
        pmTimes.put(15, "12:30");
        pmTimes.put(30, "13:00");
        pmTimes.put(45, "13:30");

        pmTimes.put(60, "14:00");
        pmTimes.put(75, "14:30");
        pmTimes.put(90, "15:00");
        pmTimes.put(105, "15:30");

        pmTimes.put(120, "16:00");
        pmTimes.put(135, "16:30");
        pmTimes.put(150, "17:00");
        pmTimes.put(165, "17:30");

        pmTimes.put(180, "18:00");
        pmTimes.put(195, "18:30");
        pmTimes.put(210, "19:00");
        pmTimes.put(225, "19:30");

        pmTimes.put(240, "20:00");
        pmTimes.put(255, "20:30");
        pmTimes.put(270, "21:00");
        pmTimes.put(285, "21:30");

        pmTimes.put(300, "22:00");
        pmTimes.put(315, "22:30");
        pmTimes.put(330, "23:00");
        pmTimes.put(345, "23:30");

        // sizeDP is the screen width in dp. For example, 1080 px at density 2.625 gives about
        // 411.4 dp. The maxWidth chosen below is subtracted from it to get the value handed to
        // layoutTimeDial.
        final int availableWidth = displayMetrics.widthPixels;
        final float sizeDP = availableWidth / displayMetrics.density;
        float maxWidth = 120.0f;

        int orientation = this.getResources().getConfiguration().orientation;

        // timesPerColumn and maxWidth depend on screenSizeClass and orientation, and they decide the
        // chip columns and the dial size below.
        if (screenSizeClass == 0) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                maxWidth = 460.0f;
                timesPerColumn = 8;
                CardView loadPhotoCV = (CardView) findViewById(R.id.loadPhoto_CV);
                // The same LayoutParams object is given to both the load-photo and save cards, so
                // both come out 340 dp wide, horizontally centred, with an 18 dp bottom margin.
                LinearLayout.LayoutParams loadPhotoCVLayout = new LinearLayout.LayoutParams((int) (340 * displayMetrics.density), ViewGroup.LayoutParams.WRAP_CONTENT);
                loadPhotoCVLayout.gravity = Gravity.CENTER_HORIZONTAL;
                loadPhotoCVLayout.setMargins(0, 0, 0, (int) (18 * displayMetrics.density));
                loadPhotoCV.setLayoutParams(loadPhotoCVLayout);

                CardView saveCV = (CardView) findViewById(R.id.save_CV);
                saveCV.setLayoutParams(loadPhotoCVLayout);
            }
        }

        if (screenSizeClass == 1) {
            maxWidth = 300.0f;
            timesPerColumn = 6;

            // On size class 1 the enable row is raised to 100 dp in every orientation.
            item1.getLayoutParams().height = (int) (100 * displayMetrics.density);

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                maxWidth = 600.0f;
                timesPerColumn = 8;
                CardView loadPhotoCV = (CardView) findViewById(R.id.loadPhoto_CV);
                LinearLayout.LayoutParams loadPhotoCVLayout = new LinearLayout.LayoutParams((int) (340 * displayMetrics.density), ViewGroup.LayoutParams.WRAP_CONTENT);
                loadPhotoCVLayout.gravity = Gravity.CENTER_HORIZONTAL;
                loadPhotoCVLayout.setMargins(0, 0, 0, (int) (18 * displayMetrics.density));
                loadPhotoCV.setLayoutParams(loadPhotoCVLayout);

                CardView saveCV = (CardView) findViewById(R.id.save_CV);
                saveCV.setLayoutParams(loadPhotoCVLayout);
            }
        }

        // Size class 2 always uses 440 dp cards with a 24 dp margin. Only the chip count and
        // maxWidth depend on orientation.
        if (screenSizeClass == 2) {
            timesPerColumn = 6;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                timesPerColumn = 10;
                maxWidth = 900.0f;
            } else {
                maxWidth = 400.0f;
            }

            CardView loadPhotoCV = (CardView) findViewById(R.id.loadPhoto_CV);
            LinearLayout.LayoutParams loadPhotoCVLayout = new LinearLayout.LayoutParams((int) (440 * displayMetrics.density), ViewGroup.LayoutParams.WRAP_CONTENT);
            loadPhotoCVLayout.gravity = Gravity.CENTER_HORIZONTAL;
            loadPhotoCVLayout.setMargins(0, 0, 0, (int) (24 * displayMetrics.density));
            loadPhotoCV.setLayoutParams(loadPhotoCVLayout);

            CardView saveCV = (CardView) findViewById(R.id.save_CV);
            saveCV.setLayoutParams(loadPhotoCVLayout);
        }

        // For example, 411.4 dp of width with maxWidth 120 gives (411.4 - 120) / 2 = 145.7. This
        // value becomes the maxWidth parameter of layoutTimeDial, where it sets the dial radius in
        // dp. The chips are built before the dial so the "remind at" rows match the loaded times.
        final float sidePaddingDP = (sizeDP - maxWidth) / 2.0f;
        updateTimeChips();
        layoutTimeDial(sidePaddingDP, period);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 4 is the one used by startPhoto when asking for the camera permission. On a grant
        // the capture starts right away. A denial or a cancelled request shows a toast.
        if (requestCode == 4) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraCapture();

            } else {
                showToast(getResources().getString(R.string.no_permission));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Rebuilds the chip rows from pillState.times on each call, clearing all three rows first so
     * no chips are duplicated. With no times, the label and all rows are hidden.
     */
    private void updateTimeChips() {
        TextView test = (TextView) findViewById(R.id.remindAt);
        LinearLayout times_LL_1 = (LinearLayout) findViewById(R.id.times_LL_1);
        LinearLayout times_LL_2 = (LinearLayout) findViewById(R.id.times_LL_2);
        LinearLayout times_LL_3 = (LinearLayout) findViewById(R.id.times_LL_3);

        times_LL_1.removeAllViews();
        times_LL_2.removeAllViews();
        times_LL_3.removeAllViews();

        if (pillState.times.isEmpty()) {
            test.setVisibility(View.GONE);
            times_LL_1.setVisibility(View.GONE);
            times_LL_2.setVisibility(View.GONE);
            times_LL_3.setVisibility(View.GONE);
        } else {
            test.setVisibility(View.VISIBLE);

            // The strings are zero-padded "HH:mm", so sorting them as text gives time order. For
            // example, "01:30" sorts before "13:00".
            Collections.sort(pillState.times);

            int j = 0;

            for (final String item : pillState.times) {
                j++;

                CardView cv = new CardView(this);
                cv.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                TextView tv;

                // Size classes 0 and 1 get small chips (4 dp radius, 16 sp text, 6 dp margins).
                // Any other class gets large ones (8 dp, 20 sp, 12 dp).
                if (screenSizeClass == 0 || screenSizeClass == 1) {
                    cv.setRadius(4f * displayMetrics.density);
                    cv.setCardBackgroundColor(getResources().getColor(R.color.color_light_gray));
                    cv.setCardElevation(1f);
                    ViewGroup.LayoutParams layoutParams = cv.getLayoutParams();
                    // The params set just above are LinearLayout.LayoutParams, which extend
                    // MarginLayoutParams, so the margins are applied.
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.rightMargin = (int) (6f * displayMetrics.density);
                        marginLayoutParams.topMargin = (int) (6f * displayMetrics.density);
                        cv.requestLayout();
                    }

                    tv = new TextView(this);
                    tv.setTextColor(getResources().getColor(R.color.color_white_true));
                    tv.setTextSize(16.0f);
                    tv.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
                    tv.setText(item);
                    tv.setPadding((int) (12f * displayMetrics.density), (int) (6f * displayMetrics.density),
                            (int) (12f * displayMetrics.density), (int) (6f * displayMetrics.density));
                    tv.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    cv.setRadius(8f * displayMetrics.density);
                    cv.setCardBackgroundColor(getResources().getColor(R.color.color_light_gray));
                    cv.setCardElevation(1f);
                    ViewGroup.LayoutParams layoutParams = cv.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.rightMargin = (int) (12f * displayMetrics.density);
                        marginLayoutParams.topMargin = (int) (12f * displayMetrics.density);
                        cv.requestLayout();
                    }

                    tv = new TextView(this);
                    tv.setTextColor(getResources().getColor(R.color.color_white_true));
                    tv.setTextSize(20.0f);
                    tv.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
                    tv.setText(item);
                    tv.setPadding((int) (20f * displayMetrics.density), (int) (10f * displayMetrics.density),
                            (int) (20f * displayMetrics.density), (int) (10f * displayMetrics.density));
                    tv.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                cv.addView(tv);
                // j is the 1-based chip number. With timesPerColumn 4 and six times, chips 1–4 go
                // to the first row and 5–6 to the second. At the smallest timesPerColumn of 4, the
                // three rows hold 12 chips, which is the cap enforced by the dial click handler.
                if (j <= timesPerColumn) times_LL_1.addView(cv);
                if (j > timesPerColumn && j <= timesPerColumn * 2) times_LL_2.addView(cv);
                if (j > timesPerColumn * 2 && j <= timesPerColumn * 3) times_LL_3.addView(cv);
            }

            // Only the rows that got chips are shown. For the six-chip example, this shows rows 1
            // and 2 and hides row 3.
            if (j <= timesPerColumn) {
                times_LL_1.setVisibility(View.VISIBLE);
                times_LL_2.setVisibility(View.GONE);
                times_LL_3.setVisibility(View.GONE);
            }

            if (j > timesPerColumn && j <= timesPerColumn * 2) {
                times_LL_1.setVisibility(View.VISIBLE);
                times_LL_2.setVisibility(View.VISIBLE);
                times_LL_3.setVisibility(View.GONE);
            }

            if (j > timesPerColumn * 2 && j <= timesPerColumn * 3) {
                times_LL_1.setVisibility(View.VISIBLE);
                times_LL_2.setVisibility(View.VISIBLE);
                times_LL_3.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Shows the marker of each dial slot whose time for the current period is in pillState.times,
     * and hides every other one. It needs views with ids "time_0" through "time_345" in the
     * layout, since findViewById would otherwise return null.
     */
    private void updateTimeMarkers() {
        for (int i = 0; i <= 345; i += 15) {
            final int resId = getResources().getIdentifier("time_" + i, "id", getPackageName());
            final ImageView timeView = (ImageView) findViewById(resId);

            timeView.setVisibility(View.GONE);

            String timeName = period == 1 ? amTimes.get(i) : pmTimes.get(i);
            if (pillState.times.contains(timeName)) {
                timeView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Places the 24 slot views on a circle around center_point and wires their clicks. With
     * maxWidth 100 dp at density 2, radius is 200 px, bigRadius (int)(200 / 4.7) = 42 px for each
     * slot square, and dialSize 400 - 42 = 358 px for the container. It ends with selectPeriod,
     * which sets the labels and the final markers.
     */
    private void layoutTimeDial(final float maxWidth, final int period) {
        final int radius = (int) (maxWidth * displayMetrics.density);
        final int bigRadius = (int) (maxWidth * displayMetrics.density / 4.7f);
        final int dialSize = (int) (maxWidth * displayMetrics.density * 2.0f) - bigRadius;

        final ConstraintLayout cl = (ConstraintLayout) findViewById(R.id.constraint_layout_CL);
        final ConstraintSet set = new ConstraintSet();

        // Fills the set from the current children so the circle constraints added below start from
        // the existing layout.
        set.clone(cl);

        RelativeLayout constraint_layout_container_RL = (RelativeLayout) findViewById(R.id.constraint_layout_container_RL_2);
        // The container is resized to dialSize square and centred in its parent before the slots
        // are constrained inside it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dialSize, dialSize);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        constraint_layout_container_RL.setLayoutParams(layoutParams);

        final GradientDrawable dotDrawable = new GradientDrawable();
        dotDrawable.setColor(getResources().getColor(R.color.color_light_gray_3));
        dotDrawable.setShape(GradientDrawable.OVAL);
        // One shared oval, one fifth of a slot wide, drawn as the dot of every slot except the
        // four quarter-hour ticks below.
        dotDrawable.setSize(bigRadius / 5, bigRadius / 5);

        for (int i = 0; i <= 345; i += 15) {
            final int degree = i;

            // Each slot needs three views named by its angle: the clickable "time_<i>_RL", the dot
            // "time_<i>_b" and the selection marker "time_<i>".
            final int resId = getResources().getIdentifier("time_" + i + "_RL", "id", getPackageName());
            final int resId2 = getResources().getIdentifier("time_" + i + "_b", "id", getPackageName());
            final int resId3 = getResources().getIdentifier("time_" + i, "id", getPackageName());

            final RelativeLayout view = (RelativeLayout) findViewById(resId);
            // ConstraintLayout measures circle angles clockwise from the top, so slot 0 sits above
            // the centre and slot 90 to its right. applyTo runs each iteration with all
            // constraints gathered so far.
            set.constrainCircle(view.getId(), R.id.center_point, radius, i);
            set.constrainWidth(view.getId(), bigRadius);
            set.constrainHeight(view.getId(), bigRadius);
            set.applyTo(cl);

            final ImageView point = (ImageView) findViewById(resId2);
            final ImageView timeView = (ImageView) findViewById(resId3);
            timeView.setVisibility(View.GONE);
            final HotelInfoSelfProtectionPillEditActivity contextActivityCopy = this;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The marker's visibility doubles as the selected state of this slot. It has
                    // to agree with pillState.times, which updateTimeMarkers and the end of
                    // this loop keep in step.
                    if (timeView.getVisibility() == View.GONE) {
                        // The check runs only when a slot is being added, so a 13th time is
                        // refused with a toast and the marker stays hidden. Removing a time always
                        // works.
                        if (pillState.times.size() + 1 > 12) {
                            contextActivityCopy.showToast("Too many time points");
                            return;
                        }
                        timeView.setVisibility(View.VISIBLE);
                    } else {
                        timeView.setVisibility(View.GONE);
                    }

                    // The slot's time is looked up by the period at click time, so the same slot
                    // adds "03:00" in period 1 and "15:00" in period 2.
                    String timeStr = amTimes.get(degree);
                    if (contextActivityCopy.period == 2) {
                        timeStr = pmTimes.get(degree);
                    }

                    // Removes the first equal entry if present, otherwise appends it. This makes a
                    // second click on a selected slot undo the first.
                    boolean greatFound = false;
                    ListIterator<String> iterator = pillState.times.listIterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().equals(timeStr)) {
                            iterator.remove();
                            greatFound = true;
                            break;
                        }
                    }

                    if (!greatFound) {
                        pillState.times.add(timeStr);
                    }

                    updateTimeChips();
                }
            });

            if ((String.valueOf(i)).contains("5")) {
                if (String.valueOf(i).equals("150")) {
                }
            }

            point.setScaleType(ImageView.ScaleType.CENTER);
            point.setImageDrawable(dotDrawable);

            // darkWidth is the tick thickness. For the 42 px slot above it is 7 px, with ticks 21
            // px long.
            final int darkWidth = bigRadius / 6;

            // At 0, 90, 180 and 270 degrees the dot is replaced by a bar. Padding of half a slot
            // on the side facing the centre pushes the bar into the outer half of the slot. The
            // other two paddings centre it across its thickness. For example, at 0 the bottom
            // padding is bigRadius / 2.
            if (i == 0) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(getResources().getColor(R.color.color_light_gray_3));
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setSize(darkWidth, bigRadius / 2);
                point.setPadding((bigRadius / 2 - darkWidth / 2), 0,
                        bigRadius / 2 - darkWidth / 2, bigRadius / 2);
                point.setImageDrawable(drawable);
            }

            if (i == 90) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(getResources().getColor(R.color.color_light_gray_3));
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setSize(bigRadius / 2, darkWidth);
                point.setPadding((bigRadius / 2), bigRadius / 2 - darkWidth / 2,
                        0, bigRadius / 2 - darkWidth / 2);
                point.setImageDrawable(drawable);
            }

            if (i == 180) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(getResources().getColor(R.color.color_light_gray_3));
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setSize(darkWidth, bigRadius / 2);
                point.setPadding((bigRadius / 2 - darkWidth / 2), (bigRadius / 2),
                        bigRadius / 2 - darkWidth / 2, 0);
                point.setImageDrawable(drawable);
            }

            if (i == 270) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(getResources().getColor(R.color.color_light_gray_3));
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setSize(bigRadius / 2, darkWidth);
                point.setPadding(0, bigRadius / 2 - darkWidth / 2,
                        bigRadius / 2, bigRadius / 2 - darkWidth / 2);
                point.setImageDrawable(drawable);
            }

            String time = null;

            if (period == 1) {
                time = amTimes.get(i);
            } else {
                pmTimes.get(i);
            }


            // The markers end up set by updateTimeMarkers, which selectPeriod runs after this loop
            // for the chosen period.
            if (pillState.times.contains(time)) {
                timeView.setVisibility(View.VISIBLE);
            }
        }

        selectPeriod(period);
    }

    /**
     * Stores the period, relabels the four dial labels for that half of the day, and refreshes
     * every marker. Type 2 gives 12:00, 15:00, 18:00 and 21:00, and any other value the
     * 00:00–09:00 set. The card of the chosen period is drawn at half alpha and the other at full.
     */
    private void selectPeriod(final int type) {
        period = type;

        CardView period1CV = (CardView) findViewById(R.id.period_1);
        CardView period2CV = (CardView) findViewById(R.id.period_2);

        TextView point_21_tv = (TextView) findViewById(R.id.point_21);
        TextView point_24_tv = (TextView) findViewById(R.id.point_24);
        TextView point_15_tv = (TextView) findViewById(R.id.point_15);
        TextView point_18_tv = (TextView) findViewById(R.id.point_18);

        if (type == 2) {
            point_21_tv.setText("21:00");
            point_24_tv.setText("12:00");

            point_15_tv.setText("15:00");
            point_18_tv.setText("18:00");

            period1CV.setAlpha(1.0f);
            period2CV.setAlpha(0.5f);
        } else {
            point_21_tv.setText("09:00");
            point_24_tv.setText("00:00");

            point_15_tv.setText("03:00");
            point_18_tv.setText("06:00");

            period1CV.setAlpha(0.5f);
            period2CV.setAlpha(1.0f);
        }

        updateTimeMarkers();
    }

    /**
     * Click handlers referenced from the layout by name. Each switches the dial to one half of the
     * day.
     */
    public void period1(final View view) {
        selectPeriod(1);
    }

    public void period2(final View view) {
        selectPeriod(2);
    }

    /**
     * Writes pillState to the database and returns 1 on success or 0 if anything throws. A pill
     * without an id gets a random one, which is stored in both pillState and the pillId field.
     * With a null view (the photo path) it returns right after the write. It then skips the
     * reminder update and onBackPressed, so the screen stays open for the photo.
     */
    private int showSpinnerOverlay(final View view) {
        try {
            SelfProtectionData data = new SelfProtectionData();

            String pillId = null;
            if (pillState.pillId != null) {
                pillId = pillState.pillId;
                data.setId(pillId);

                if (view == null) {
                    this.pillId = pillId;
                }
            } else {
                pillId = AppData.getInstance().getRandomString();
                data.setId(pillId);
                pillState.pillId = pillId;
                this.pillId = pillId;
            }

            data.setParam1(pillState.enabled ? "on" : "off");
            // The name is read from the edit field at save time, not from pillState.text.
            data.setParam2(nameEdit.getText().toString());

            String timeStr = "";
            // Joins the times with "|", which matches the split in onCreate. For example,
            // ["08:00", "20:00"] becomes "08:00|20:00", and an empty list becomes "".
            for (String item : pillState.times) {
                if (timeStr.isEmpty()) {
                    timeStr = item;
                } else {
                    timeStr += "|" + item;
                }
            }

            data.setParam3(timeStr);
            if (pillState.photoPath != null) {
                data.setParam4(pillState.photoPath);
            }

            data.setParam5("pillsetting");
            pushHistoryDb.insertOrUpdateSelfProtectionItem(data);

            // An enabled pill reschedules reminders. A disabled one cancels them only when no
            // other active reminders remain, so turning off one pill does not stop the others.
            if (pillState.enabled) {
                if (view == null)
                    return 1;
                AGApplication.scheduleReminders(false);
            } else {
                if (view == null)
                    return 1;
                if (!AGApplication.hasActiveReminders()) AGApplication.cancelReminders();
            }

            onBackPressed();
        } catch (final Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
            return 0;
        }

        return 1;
    }

    /**
     * Entry point of the save button. A pill with no times is refused with a toast and nothing is
     * written.
     */
    public void save(final View view) {
        if (pillState.times.isEmpty()) {
            showToast(getResources().getString(R.string.pills_no_times));
            return;
        }

        showSpinnerOverlay(view);
    }

    @Override
    public void onBackPressed() {
        FrameLayout serviceListContainer = (FrameLayout) findViewById(R.id.serviceListContainer);
        // While the service list fragment's view is showing, back goes to closeServicesList instead of
        // leaving the screen.
        if (actionBarHelper != null && actionBarHelper.getView() != null &&
                actionBarHelper.getView().getVisibility() == View.VISIBLE && serviceListContainer != null) {
            closeServicesList();
        } else {
            // The reverse slide animation is applied after leaving, matching the back navigation
            // of the other screens.
            super.onBackPressed();
            this.overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // On close, the stored last page is pointed at the pills list activity rather than this
        // editor.
        AppPreferences.getInstance().setLastPageId("class:.hotels.HotelInfoSelfProtectionPillsActivity");
    }

    /**
     * Toggles the enabled flag together with the checkbox drawable. The "item1" entry in
     * selectedItems marks the checked state. Nothing is saved until showSpinnerOverlay runs.
     */
    public void onClickSet1(final View view) {
        try {
            if (selectedItems.contains("item1")) {
                checkboxImage.setBackgroundResource(R.drawable.ic_background_square);
                selectedItems.remove("item1");
                pillState.enabled = false;
                return;
            }

            pillState.enabled = true;

            checkboxImage.setBackgroundResource(R.drawable.ic_background_square_2);
            selectedItems.add("item1");
        } catch (final Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Needs a camera. It creates the photo directory first so the capture has somewhere to write.
     * On Android M and later it asks for the camera permission with code 4, and
     * onRequestPermissionsResult resumes the capture after a grant.
     */
    public void startPhoto(View view) {
        if (DeviceUtils.getInstance().hasCamera()) {
            CommonUtils.ensureDirectory(photoCacheDir);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[] {Manifest.permission.CAMERA},
                            4);
                } else {
                    startCameraCapture();
                }

            } else {
                startCameraCapture();
            }
        } else {
            showToast(getResources().getString(R.string.camera_unavaliable));
        }
    }

    private void startCameraCapture() {
        // A new random name is drawn per capture and kept in photoName so onActivityResult can
        // find the file. The authority package name plus ".fileprovider" has to match a provider
        // declared for the app, or getUriForFile throws.
        photoName = AppData.getInstance().getRandomString();
        Uri imageUri = FileProvider.getUriForFile(activity,
                AGApplication.getContext().getPackageName() + ".fileprovider",
                new File(photoCacheDir + File.separator +
                        photoName + ".jpg"));

        final Intent callCameraApplicationIntent =
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        callCameraApplicationIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Code 5 ties the result to the photo branch of onActivityResult.
        startActivityForResult(callCameraApplicationIntent, 5);
    }

    /**
     * Glide loads the path asynchronously and centre-crops it into the preview, and the preview
     * area is then shown. Failures are only logged.
     */
    private void showPhoto(final String uri) {
        try {
            Glide.with(activity).load(uri).centerCrop().into(photoImage);
            photoLayout.setVisibility(View.VISIBLE);
        } catch (final Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Works only on a pill already in the database. A new pill with no row changes nothing. The
     * file name is the last path segment of the stored path, for example "<dir>/x.jpg" gives
     * "x.jpg", and it is deleted from photoCacheDir. The photo path is then cleared both in memory
     * and in the row.
     */
    public void deletePhoto(final View view) {
        SelfProtectionData item = null;

        if (pillState != null && pillState.pillId != null) {
            item = pushHistoryDb.getSelfProtectionData(pillState.pillId);
        }

        if (item != null) {
            if (item.getParam4() != null) {
                try {
                    String[] cache = item.getParam4().split(File.separator);
                    String photoId = cache[cache.length - 1];

                    final File f = new File(photoCacheDir +
                            File.separator + photoId);

                    if (f.exists()) {
                        f.delete();
                    }

                    photoLayout.setVisibility(View.GONE);
                } catch (final Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }

            pillState.photoPath = null;
            item.setParam4(null);

            try {
                pushHistoryDb.insertOrUpdateSelfProtectionItem(item);
            } catch (final Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            }
        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 5 is the request code from startCameraCapture. The pill is saved first so a row with
        // an id exists before its photo path is written into it.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            final int result = showSpinnerOverlay(null);

            // A result of 1 means the row exists and the pillId field holds its id. A 0 means the
            // save threw and the photo is not attached.
            if (result == 1) {
                if (pillId != null) {
                    try {
                        PushHistoryDB pushHistoryDB = PushHistoryDB.getInstance();
                        SelfProtectionData item = pushHistoryDB.getSelfProtectionData(pillId);
                        // The path rebuilt here must match the file handed to the camera in
                        // startCameraCapture. photoName is the link between the two.
                        item.setParam4(photoCacheDir + File.separator + photoName + ".jpg");
                        pillState.photoPath = item.getParam4();
                        pushHistoryDB.insertOrUpdateSelfProtectionItem(item);
                        showPhoto(photoCacheDir + File.separator + photoName + ".jpg");
                    } catch (final Exception e) {
                    }
                }
            } else {
                showToast(activity.getResources().getString(R.string.something_went_wrong));
            }
        } else if (resultCode != 0) {
            showToast(getResources().getString(R.string.something_went_wrong));
        }
    }
}
