/*
 * Shows one of two screens chosen by the "topic" extra: a settings panel of checkboxes and
 * spinners, or a list of stored reminders. In settings mode, onCreate reads every record tagged
 * "settings" from PushHistoryDB, paints the widgets from them, and then writes each later tap or
 * spinner change straight back under a fixed key. The in-memory checkedItems list decides whether
 * a tap turns a box on or off. Turning on the first box needs Bluetooth, so it may go through a
 * system request whose answer arrives in onActivityResult. In reminders mode, stored reminder
 * records become ReminderItem rows shown by the inner ReminderAdapter, and tapping a row opens
 * either the pill editor or this activity again in settings mode.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.cyrotia.utils.CommonUtils;
import crash.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The topic chosen once in onCreate decides which half of the layout is built. The checkbox fields
 * only exist in settings mode and the reminder adapter only in reminders mode, so handlers meant
 * for the other mode find them null and either return early or fall back to recreate().
 */
public class HotelInfoSelfProtectionActivity extends AGActionBarActivity{

    /**
     * After onCreate this is never null: a missing extra becomes "reminders". onStop and onDestroy
     * compare it with "settings". Any value other than the two known ones leaves both panels
     * hidden.
     */
    private String topic;
    /**
     * Row data for the reminders list. The same list object is handed to ReminderAdapter, so
     * clearReminders can empty the adapter's data by clearing this list in place and then
     * notifying the adapter.
     */
    List<HotelInfoSelfProtectionMainActivity.ReminderItem> reminders;
    /**
     * Keys of the settings boxes that are currently on: "item1" and "checkbox2_1" to
     * "checkbox2_5". It is filled in onCreate from stored records and kept in step with every
     * toggle. onClickSet1 and toggleCheckbox use contains() on it to decide whether a tap switches
     * a box off or on.
     */
    private ArrayList<String> checkedItems = new ArrayList<>();
    /**
     * Looked up only when topic is "settings". In reminders mode this stays null, and onClickSet1
     * returns at its null check.
     */
    private ImageView item1Checkbox;
    private ImageView item2Checkbox1;
    private ImageView item2Checkbox2;
    private ImageView item2Checkbox3;
    private ImageView item2Checkbox4;
    private ImageView item2Checkbox5;
    /**
     * Shared store from PushHistoryDB.getInstance(). Every settings record is written with param5
     * "settings", which is how getAllSelfProtectionItems("settings") finds them again on the next
     * onCreate.
     */
    private PushHistoryDB pushHistoryDB;
    /**
     * Makes AGApplication.setNotificationsEnabled(false) run at most once per activity instance,
     * on the first box switched on. onCreate resets it, so a recreated activity can make that call
     * again.
     */
    private boolean notificationsRequested = false;

    /**
     * Folder in which ReminderAdapter looks for pill images. The file name it uses is the last
     * path segment of the image URL stored on the pill record.
     */
    static String imageCacheDir = DeviceUtils.getStoragePath() + File.separator + "RESTImageCache";

    /**
     * Passed with ACTION_REQUEST_ENABLE in onClickSet1 and matched in onActivityResult. Both sides
     * read this same static field, so the request and its answer always use the same value.
     */
    public static int                   enableBluetoothRequestCode = 15;

    // Values behind the options of the settings spinners, in the same order as the options
    public static final int[] item1Det1Values = {15, 20, 30, 60};
    /**
     * spinner1_2 shows the four labels of param1 (min_5 to min_20). A stored position of 1
     * therefore lines up with the value 10 in this array.
     */
    public static final int[] item1Det2Values = {5, 10, 15, 20};
    /**
     * spinner1_3 has two options, from param2, so the positions it can store are 0 and 1, matching
     * the two entries here.
     */
    public static final int[] item1Det3Values = {3, 5};
    public static final int[] item1Det4Values = {30, 60, 120, 240};
    /**
     * All five item2 spinners share the three labels of param5. The default position 1 that
     * onCreate uses for them lines up with 240 in each of these arrays.
     */
    public static final int[] item2Det1Values = {120, 240, 360};
    public static final int[] item2Det2Values = {120, 240, 360};
    public static final int[] item2Det3Values = {120, 240, 360};
    public static final int[] item2Det4Values = {120, 240, 360};
    public static final int[] item2Det5Values = {120, 240, 360};
    /**
     * spinner3_1 shows the hour labels of param7. Its default position 0 lines up with 7 here.
     * spinner3_2's default position 2 lines up with 22 in item3Det2Values.
     */
    public static final int[] item3Det1Values = {7, 8, 9, 10};
    public static final int[] item3Det2Values = {20, 21, 22, 23};

    /**
     * Created only in reminders mode. When it is null, clearReminders rebuilds the screen with
     * recreate() instead of updating a list.
     */
    ReminderAdapter reminderAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        displayMetrics = getResources().getDisplayMetrics();

        setContentView(R.layout.activity_hotel_self_protection);
        isScrollable = false;

        notificationsRequested = false;

        // The "topic" extra picks the panel. Falling back to "reminders" keeps the string non-null
        // for every later equals() call in this class.
        topic = getIntent().getStringExtra("topic");
        if (topic == null) {
            topic = "reminders";
        }

        // With no "title" extra, the self_protection string is used. The result is handed to
        // chooseFilter further down.
        String title = getIntent().getStringExtra("title");
        if (title == null){
            title = getResources().getString(R.string.self_protection);
        }

        // Option labels for the spinners. The arrays built from them are not numbered in the same
        // order as these locals: param1 holds the min_5 to min_20 labels and param2 the met
        // labels. The setAdapter calls below show which array goes with which spinner.
        String param1_1 = getResources().getString(R.string.met_2);
        String param1_2 = getResources().getString(R.string.met_4);

        String param2_1 = getResources().getString(R.string.min_5);
        String param2_2 = getResources().getString(R.string.min_10);
        String param2_3 = getResources().getString(R.string.min_15);
        String param2_4 = getResources().getString(R.string.min_20);

        String param3_1 = getResources().getString(R.string.min_15);
        String param3_2 = getResources().getString(R.string.min_20);
        String param3_3 = getResources().getString(R.string.min_30);
        String param3_4 = getResources().getString(R.string.min_60);

        String param4_1 = getResources().getString(R.string.min_30);
        String param4_2 = getResources().getString(R.string.min_60);
        String param4_3 = getResources().getString(R.string.min_120);
        String param4_4 = getResources().getString(R.string.min_240);

        String param5_1 = getResources().getString(R.string.min_120);
        String param5_2 = getResources().getString(R.string.min_240);
        String param5_3 = getResources().getString(R.string.min_360);

        String param7_1 = getResources().getString(R.string.hour_7);
        String param7_2 = getResources().getString(R.string.hour_8);
        String param7_3 = getResources().getString(R.string.hour_9);
        String param7_4 = getResources().getString(R.string.hour_10);

        String param8_1 = getResources().getString(R.string.hour_20);
        String param8_2 = getResources().getString(R.string.hour_21);
        String param8_3 = getResources().getString(R.string.hour_22);
        String param8_4 = getResources().getString(R.string.hour_23);

        // Labels for spinner1_2; positions 0 to 3.
        String[] param1 = new String[] {
                param2_1,
                param2_2,
                param2_3,
                param2_4
        };

        // Labels for spinner1_3; positions 0 and 1.
        String[] param2 = new String[] {
                param1_1,
                param1_2
        };

        // Labels for spinner1_1; positions 0 to 3, lining up with item1Det1Values.
        String[] param3 = new String[] {
                param3_1,
                param3_2,
                param3_3,
                param3_4
        };

        // Labels for spinner1_4; positions 0 to 3, lining up with item1Det4Values.
        String[] param4 = new String[] {
                param4_1,
                param4_2,
                param4_3,
                param4_4
        };

        // Shared by spinner2_1 to spinner2_5; positions 0 to 2.
        String[] param5 = new String[] {
                param5_1,
                param5_2,
                param5_3
        };

        // Labels for spinner3_1; the four hour options line up with item3Det1Values.
        String[] param7 = new String[] {
                param7_1,
                param7_2,
                param7_3,
                param7_4
        };

        // Labels for spinner3_2; the four hour options line up with item3Det2Values.
        String[] param8 = new String[] {
                param8_1,
                param8_2,
                param8_3,
                param8_4
        };

        // The services-list fragment is only added on a fresh start. It is retained across
        // configuration changes, so after a restore it already exists and is looked up again by
        // the tag "777" instead of being added a second time.
        if (savedInstanceState == null) {
            // The cached services list is a file under the device storage path. The fragment
            // receives this file through cacheFile.
            final File serviceListCacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
            // && binds tighter than ||. The fragment is created when the cache file exists and is
            // non-empty, or whenever the network is available, regardless of the file.
            if (serviceListCacheFile.exists() && serviceListCacheFile.length() != 0 || DeviceUtils.isNetworkAvailable()) {
                // The fragment's fields are set before the transaction is committed, so they are
                // already in place when the fragment is attached to R.id.serviceListContainer.
                actionBarHelper = new CommonServicesListFragment();
                actionBarHelper.activity = this;
                actionBarHelper.setRetainInstance(true);
                actionBarHelper.cacheFile = serviceListCacheFile;
                actionBarHelper.selectedSlug = "contacttracing";
                getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
            } else {
                // No fragment is created on this path, and isSoundOn is switched off.
                isSoundOn = false;
            }
        } else {
            // After a restore, the retained fragment is re-pointed at this new activity instance.
            // If the lookup returns null, the assignment to .activity throws, the exception is
            // swallowed, and actionBarHelper stays null, which onBackPressed checks for.
            try {
                actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                actionBarHelper.activity = this;
            } catch (Exception ignored) {
            }
        }
        chooseFilter(title);

        // Both panels start hidden. The topic branches below reveal at most one of them.
        ScrollView settingsScrollView = (ScrollView)findViewById(R.id.settings_SV);
        LinearLayout listLayout = (LinearLayout)findViewById(R.id.list_LL);
        settingsScrollView.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);

        pushHistoryDB = PushHistoryDB.getInstance();

        if (topic.equals("settings")) {

            settingsScrollView.setVisibility(View.VISIBLE);

            item1Checkbox = (ImageView)findViewById(R.id.checkbox1);
            item2Checkbox1 = (ImageView)findViewById(R.id.checkbox2_1);
            item2Checkbox2 = (ImageView)findViewById(R.id.checkbox2_2);
            item2Checkbox3 = (ImageView)findViewById(R.id.checkbox2_3);
            item2Checkbox4 = (ImageView)findViewById(R.id.checkbox2_4);
            item2Checkbox5 = (ImageView)findViewById(R.id.checkbox2_5);

            // The in-memory list and all six boxes are reset to unchecked before stored values are
            // applied, so the adds that follow are the only source of checked state.
            checkedItems.clear();
            item1Checkbox.setBackgroundResource(R.drawable.ic_background_square);
            item2Checkbox1.setBackgroundResource(R.drawable.ic_background_square);
            item2Checkbox2.setBackgroundResource(R.drawable.ic_background_square);
            item2Checkbox3.setBackgroundResource(R.drawable.ic_background_square);
            item2Checkbox4.setBackgroundResource(R.drawable.ic_background_square);
            item2Checkbox5.setBackgroundResource(R.drawable.ic_background_square);

            // Defaults used when no stored record exists: every box off and spinners at the listed
            // positions. For example, det4 = 1 selects the second option of spinner1_4, and det3_2
            // = 2 the third option of spinner3_2.
            String checkbox1 = "off";
            String checkbox2_1 = "off";
            String checkbox2_2 = "off";
            String checkbox2_3 = "off";
            String checkbox2_4 = "off";
            String checkbox2_5 = "off";
            int det1 = 0;
            int det2 = 0;
            int det3 = 0;
            int det4 = 1;
            int det2_1 = 1;
            int det2_2 = 1;
            int det2_3 = 1;
            int det2_4 = 1;
            int det2_5 = 1;
            int det3_1 = 0;
            int det3_2 = 2;
            // One pass over every stored settings record. Each record's id chooses which local
            // receives its param1. Records whose param1 is null are skipped, and if an id appears
            // twice the later record wins. The numeric values are spinner positions, written as
            // strings by the listeners below.
            List<SelfProtectionData> data = pushHistoryDB.getAllSelfProtectionItems("settings");
            for (SelfProtectionData item : data) {
                // The first box is stored under the id "item1", the same key that onClickSet1 and
                // onActivityResult write.
                if (item.getId().equals("item1") && item.getParam1() != null) {
                    checkbox1 = item.getParam1();
                }
                if (item.getId().equals("item1_det1") && item.getParam1() != null) {
                    det1 = Integer.parseInt(item.getParam1());
                }
                if (item.getId().equals("item1_det2") && item.getParam1() != null) {
                    det2 = Integer.parseInt(item.getParam1());
                }
                if (item.getId().equals("item1_det3") && item.getParam1() != null) {
                    det3 = Integer.parseInt(item.getParam1());
                }
                if (item.getId().equals("item1_det4") && item.getParam1() != null) {
                    det4 = Integer.parseInt(item.getParam1());
                }

                // These ids match the keys built by toggleCheckbox as "checkbox2_" plus the box
                // number.
                if (item.getId().equals("checkbox2_1") && item.getParam1() != null) {
                    checkbox2_1 = item.getParam1();
                }
                if (item.getId().equals("checkbox2_2") && item.getParam1() != null) {
                    checkbox2_2 = item.getParam1();
                }
                if (item.getId().equals("checkbox2_3") && item.getParam1() != null) {
                    checkbox2_3 = item.getParam1();
                }
                if (item.getId().equals("checkbox2_4") && item.getParam1() != null) {
                    checkbox2_4 = item.getParam1();
                }
                if (item.getId().equals("checkbox2_5") && item.getParam1() != null) {
                    checkbox2_5 = item.getParam1();
                }

                // Positions for the five item2 spinners, under the keys item2_det1 to item2_det5
                // that their listeners write.
                if (item.getId().equals("item2_det1") && item.getParam1() != null) {
                    det2_1 = Integer.parseInt(item.getParam1());
                }
                if (item.getId().equals("item2_det2") && item.getParam1() != null) {
                    det2_2 = Integer.parseInt(item.getParam1());
                }
                if (item.getId().equals("item2_det3") && item.getParam1() != null) {
                    det2_3 = Integer.parseInt(item.getParam1());
                }
                if (item.getId().equals("item2_det4") && item.getParam1() != null) {
                    det2_4 = Integer.parseInt(item.getParam1());
                }
                if (item.getId().equals("item2_det5") && item.getParam1() != null) {
                    det2_5 = Integer.parseInt(item.getParam1());
                }

                // Positions for the two item3 spinners. Their defaults, 0 and 2, stay in place
                // when nothing is stored.
                if (item.getId().equals("item3_det1") && item.getParam1() != null) {
                    det3_1 = Integer.parseInt(item.getParam1());
                }
                if (item.getId().equals("item3_det2") && item.getParam1() != null) {
                    det3_2 = Integer.parseInt(item.getParam1());
                }
            }

            // For each box, a stored "on" draws the checked square, adds the box's key to
            // checkedItems and shows its detail rows at full alpha. Any other value, "off"
            // included, leaves the box unchecked and dims its rows to 0.4.
            float alpha;

            if (checkbox1.equals("on")) {
                item1Checkbox.setBackgroundResource(R.drawable.ic_background_square_2);
                checkedItems.add("item1");
                alpha = 1.0f;
            } else {
                alpha = 0.4f;
            }
            // Group 1 is the four item1 detail rows together with their description texts.
            setItemAlpha(alpha, 1);

            if (checkbox2_1.equals("on")) {
                item2Checkbox1.setBackgroundResource(R.drawable.ic_background_square_2);
                checkedItems.add("checkbox2_1");
                alpha = 1.0f;
            } else {
                alpha = 0.4f;
            }
            // Groups 21 to 25 belong to checkbox2_1 to checkbox2_5. This is the same id + 20 rule
            // that toggleCheckbox applies, so box 1 maps to group 21.
            setItemAlpha(alpha, 21);

            if (checkbox2_2.equals("on")) {
                item2Checkbox2.setBackgroundResource(R.drawable.ic_background_square_2);
                checkedItems.add("checkbox2_2");
                alpha = 1.0f;
            } else {
                alpha = 0.4f;
            }
            setItemAlpha(alpha, 22);

            if (checkbox2_3.equals("on")) {
                item2Checkbox3.setBackgroundResource(R.drawable.ic_background_square_2);
                checkedItems.add("checkbox2_3");
                alpha = 1.0f;
            } else {
                alpha = 0.4f;
            }
            setItemAlpha(alpha, 23);

            if (checkbox2_4.equals("on")) {
                item2Checkbox4.setBackgroundResource(R.drawable.ic_background_square_2);
                checkedItems.add("checkbox2_4");
                alpha = 1.0f;
            } else {
                alpha = 0.4f;
            }
            setItemAlpha(alpha, 24);

            if (checkbox2_5.equals("on")) {
                item2Checkbox5.setBackgroundResource(R.drawable.ic_background_square_2);
                checkedItems.add("checkbox2_5");
                alpha = 1.0f;
            } else {
                alpha = 0.4f;
            }
            setItemAlpha(alpha, 25);

            // The custom text for the fifth reminder is restored into its EditText. onStop is what
            // writes it back.
            SelfProtectionData selfProtectionData = pushHistoryDB.getSelfProtectionData("item2_det5_text");
            if (selfProtectionData != null && selfProtectionData.getParam1() != null){
                EditText det5_text = (EditText)findViewById(R.id.item2_det5_text);
                det5_text.setText(selfProtectionData.getParam1());
            }

            // Each spinner follows the same pattern: an adapter over its label array, a listener
            // that stores the selected position as a string under a fixed key with param5
            // "settings", then setSelection with the loaded position. Because the listener is
            // attached before setSelection, the restore can itself fire onItemSelected and write
            // the same position again.
            Spinner spinner1_1 = (Spinner)findViewById(R.id.spinner1_1);
            ArrayAdapter adapter = new ArrayAdapter(this,
                    R.layout.spinner_item_2, param3);
            spinner1_1.setAdapter(adapter);
            spinner1_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                    // The store is set before this listener is attached, so the null check only
                    // matters if that ever changes.
                    if (pushHistoryDB == null){
                        return;
                    }
                    try {
                        // A fresh record is built on every selection and handed to
                        // insertOrUpdateSelfProtectionItem keyed by its id. No timestamp is set on
                        // spinner records.
                        SelfProtectionData data = new SelfProtectionData();
                        data.setId("item1_det1");
                        // The position is stored, not the number it stands for. Choosing the third
                        // option writes "2", and item1Det1Values[2] gives 30.
                        data.setParam1(String.valueOf(i));
                        data.setParam5("settings");
                        pushHistoryDB.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception e) {
                        // If the write fails, the error is logged and the new choice stays on
                        // screen without being stored, so the old position comes back on the next
                        // onCreate.
                        AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Restores the loaded position, or position 0 when nothing was stored.
            spinner1_1.setSelection(det1);

            // spinner1_2 uses param1's four labels and stores under item1_det2.
            Spinner spinner1_2 = (Spinner)findViewById(R.id.spinner1_2);
            adapter = new ArrayAdapter(this,
                    R.layout.spinner_item_2, param1);
            spinner1_2.setAdapter(adapter);
            spinner1_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                    if (pushHistoryDB == null) {
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        data.setId("item1_det2");
                        data.setParam1(String.valueOf(i));
                        data.setParam5("settings");
                        pushHistoryDB.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception e) {
                        AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spinner1_2.setSelection(det2);

            // spinner1_3 has only two options, so its stored position is 0 or 1.
            Spinner spinner1_3 = (Spinner)findViewById(R.id.spinner1_3);
            adapter = new ArrayAdapter(this,
                    R.layout.spinner_item_2, param2);
            spinner1_3.setAdapter(adapter);
            spinner1_3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                    if (pushHistoryDB == null){
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        data.setId("item1_det3");
                        data.setParam1(String.valueOf(i));
                        data.setParam5("settings");
                        pushHistoryDB.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception e) {
                        AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spinner1_3.setSelection(det3);

            // spinner1_4 stores under item1_det4. Its default position 1 is the second label,
            // min_60.
            Spinner spinner1_4 = (Spinner)findViewById(R.id.spinner1_4);
            adapter = new ArrayAdapter(this,
                    R.layout.spinner_item_2, param4);
            spinner1_4.setAdapter(adapter);
            spinner1_4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                    if (pushHistoryDB == null){
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        data.setId("item1_det4");
                        data.setParam1(String.valueOf(i));
                        data.setParam5("settings");
                        pushHistoryDB.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception e) {
                        AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spinner1_4.setSelection(det4);


            // The five item2 spinners share param5's labels but each stores under its own key,
            // item2_det1 to item2_det5. A change to one never affects the others.
            Spinner spinner2_1 = (Spinner)findViewById(R.id.spinner2_1);
            adapter = new ArrayAdapter(this,
                    R.layout.spinner_item_2, param5);
            spinner2_1.setAdapter(adapter);
            spinner2_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                    if (pushHistoryDB == null){
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        data.setId("item2_det1");
                        data.setParam1(String.valueOf(i));
                        data.setParam5("settings");
                        pushHistoryDB.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception e) {
                        AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spinner2_1.setSelection(det2_1);

            // Same pattern as spinner2_1, stored under item2_det2.
            Spinner spinner2_2 = (Spinner)findViewById(R.id.spinner2_2);
            adapter = new ArrayAdapter(this,
                    R.layout.spinner_item_2, param5);
            spinner2_2.setAdapter(adapter);
            spinner2_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                    if (pushHistoryDB == null){
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        data.setId("item2_det2");
                        data.setParam1(String.valueOf(i));
                        data.setParam5("settings");
                        pushHistoryDB.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception e) {
                        AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spinner2_2.setSelection(det2_2);

            // Same pattern, stored under item2_det3.
            Spinner spinner2_3 = (Spinner)findViewById(R.id.spinner2_3);
            adapter = new ArrayAdapter(this,
                    R.layout.spinner_item_2, param5);
            spinner2_3.setAdapter(adapter);
            spinner2_3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                    if (pushHistoryDB == null){
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        data.setId("item2_det3");
                        data.setParam1(String.valueOf(i));
                        data.setParam5("settings");
                        pushHistoryDB.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception e) {
                        AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spinner2_3.setSelection(det2_3);

            // Same pattern, stored under item2_det4.
            Spinner spinner2_4 = (Spinner)findViewById(R.id.spinner2_4);
            adapter = new ArrayAdapter(this,
                    R.layout.spinner_item_2, param5);
            spinner2_4.setAdapter(adapter);
            spinner2_4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                    if (pushHistoryDB == null){
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        data.setId("item2_det4");
                        data.setParam1(String.valueOf(i));
                        data.setParam5("settings");
                        pushHistoryDB.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception e) {
                        AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spinner2_4.setSelection(det2_4);

            // Same pattern, stored under item2_det5. This is separate from the item2_det5_text
            // record that holds the custom reminder text.
            Spinner spinner2_5 = (Spinner)findViewById(R.id.spinner2_5);
            adapter = new ArrayAdapter(this,
                    R.layout.spinner_item_2, param5);
            spinner2_5.setAdapter(adapter);
            spinner2_5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                    if (pushHistoryDB == null){
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        data.setId("item2_det5");
                        data.setParam1(String.valueOf(i));
                        data.setParam5("settings");
                        pushHistoryDB.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception e) {
                        AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spinner2_5.setSelection(det2_5);


            // Hour spinner stored under item3_det1. Its label array param7 has four entries.
            Spinner spinner3_1 = (Spinner)findViewById(R.id.spinner3_1);
            adapter = new ArrayAdapter(this,
                    R.layout.spinner_item_2, param7);
            spinner3_1.setAdapter(adapter);
            spinner3_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                    if (pushHistoryDB == null){
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        data.setId("item3_det1");
                        data.setParam1(String.valueOf(i));
                        data.setParam5("settings");
                        pushHistoryDB.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception e) {
                        AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spinner3_1.setSelection(det3_1);


            // Hour spinner stored under item3_det2. It defaults to position 2 when nothing is
            // stored.
            Spinner spinner3_2 = (Spinner)findViewById(R.id.spinner3_2);
            adapter = new ArrayAdapter(this,
                    R.layout.spinner_item_2, param8);
            spinner3_2.setAdapter(adapter);
            spinner3_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                    if (pushHistoryDB == null){
                        return;
                    }
                    try {
                        SelfProtectionData data = new SelfProtectionData();
                        data.setId("item3_det2");
                        data.setParam1(String.valueOf(i));
                        data.setParam5("settings");
                        pushHistoryDB.insertOrUpdateSelfProtectionItem(data);
                    } catch (Exception e) {
                        AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spinner3_2.setSelection(det3_2);
        }

        // Reminders mode builds one row per stored reminder, then shows either the list or the
        // empty-state text.
        if (topic.equals("reminders")) {

            listLayout.setVisibility(View.VISIBLE);

            // Texts are indexed by box number minus one: checkbox2_1 gives reminder_text_1, up to
            // checkbox2_4. The fifth slot starts as "" and is replaced below by the user's custom
            // text when one is stored.
            List<String> reminderTextsList = new ArrayList<>();
            reminderTextsList.add(getResources().getString(R.string.reminder_text_1));
            reminderTextsList.add(getResources().getString(R.string.reminder_text_2));
            reminderTextsList.add(getResources().getString(R.string.reminder_text_3));
            reminderTextsList.add(getResources().getString(R.string.reminder_text_4));
            reminderTextsList.add("");

            SelfProtectionData selfProtectionData = pushHistoryDB.getSelfProtectionData("item2_det5_text");
            if (selfProtectionData != null && selfProtectionData.getParam1() != null){
                reminderTextsList.set(4, selfProtectionData.getParam1());
            }

            reminders = new ArrayList<>();

            // Each returned record becomes one row, in the order the store returns them.
            List<SelfProtectionData> list = pushHistoryDB.getReminders(null);

            for(SelfProtectionData data : list) {
                // Every row starts with the proximity alarm title and text. The source stored in
                // param6 may replace them.
                String titleGlobal = getResources().getString(R.string.proximity_alarm_title);
                String descriptionGlobal = getResources().getString(R.string.proximity_alarm_text);
                String source = data.getParam6();
                // A source such as "checkbox2_3" splits into "checkbox2" and "3", which selects
                // index 2, reminder_text_3. "checkbox2_5" selects the custom text. If the part
                // after "_" is missing or not a number, the title has already become reminder but
                // the description keeps the proximity alarm text, and the error is logged.
                if (source != null && source.contains("checkbox2")) {
                    try {
                        String[] splittedSource = source.split("_");
                        titleGlobal = getResources().getString(R.string.reminder);
                        descriptionGlobal = reminderTextsList.get(Integer.parseInt(splittedSource[1]) - 1);
                    } catch (Exception e) {
                        AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
                    }
                } else if ("pills".equals(source)) {
                    titleGlobal = getResources().getString(R.string.take_medication);
                }

                HotelInfoSelfProtectionMainActivity.ReminderItem item = new HotelInfoSelfProtectionMainActivity.ReminderItem();
                item.source = source;
                item.title = titleGlobal;
                item.description = descriptionGlobal;

                // pillId comes from param7 and is set only for pill rows.
                // ReminderViewHolder.onClick uses it to choose between the pill editor and the
                // settings screen.
                if ("pills".equals(source)) {
                    item.pillId = data.getParam7();
                }

                // param3 holds a "yyyy-MM-dd HH:mm" timestamp, the same pattern the settings
                // handlers write. It is reformatted as day, short month, weekday and time in the
                // default locale. If it is null or cannot be parsed, item.date stays unset and the
                // adapter hides the date.
                String msgDate = data.getParam3();
                if (msgDate != null) {
                    String datestr = data.getParam3();
                    try {
                        if (datestr != null) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            SimpleDateFormat sdfTextFormat = new SimpleDateFormat("d MMM, E, HH:mm", Locale.getDefault());
                            item.date = String.valueOf(sdfTextFormat.format(sdf.parse(datestr)));
                        }
                    } catch (Exception e) {
                        AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
                    }
                }
                // Set to true for every row. The adapter decides divider visibility from the row
                // position, not from this flag.
                item.lineVisible = true;
                reminders.add(item);
            }

            // The empty-state text and the Clear all card are always switched as a pair.
            // clearReminders sets the same pair once the list has been emptied.
            TextView noNotificationText = (TextView)findViewById(R.id.no_notification_TV);
            if (reminders.isEmpty()) {
                noNotificationText.setVisibility(View.VISIBLE);
            } else {
                noNotificationText.setVisibility(View.GONE);
            }

            CardView clearAllCardView = (CardView)findViewById(R.id.clear_all_CV);
            if (reminders.isEmpty()) {
                clearAllCardView.setVisibility(View.GONE);
            } else {
                clearAllCardView.setVisibility(View.VISIBLE);
            }

            // screenSizeClass becomes the adapter's sizeLevel, which picks the padding and pill
            // image sizes for levels 0, 1 and 2.
            reminderAdapter = new ReminderAdapter(this, reminders, screenSizeClass);

            // A grid with a span count of 1 lays the reminders out as a single column.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
            layoutManager.setSmoothScrollbarEnabled(false);

            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(reminderAdapter);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The last page id marks which panel was open. In settings mode the id gains
        // ":topic:settings", giving "class:.hotels.HotelInfoSelfProtectionActivity:topic:settings"
        // instead of the same id without the suffix.
        if (topic.equals("settings")) {
            AppPreferences.getInstance().setLastPageId("class:"+".hotels."+HotelInfoSelfProtectionActivity.class.getSimpleName()+":topic:settings");
        } else {
            AppPreferences.getInstance().setLastPageId("class:"+".hotels."+HotelInfoSelfProtectionActivity.class.getSimpleName());
        }
    }

    /**
     * Matches the clicked view by the text of view.toString(), so it relies on that text
     * containing the view's id name, such as questionIcon1_1 or item1_det1_title. Each matching
     * icon or title toggles one description text. Only GONE becomes VISIBLE; a description that is
     * VISIBLE or INVISIBLE becomes GONE. A view that matches no pair changes nothing.
     */
    public void showOrHideDesc(View view) {
        if (view.toString().contains("questionIcon1_1") || view.toString().contains("item1_det1_title")) {
            TextView item = (TextView)findViewById(R.id.item1_det1_TV);
            if (item.getVisibility() == View.GONE) {
                item.setVisibility(View.VISIBLE);
            } else {
                item.setVisibility(View.GONE);
            }
        }
        if (view.toString().contains("questionIcon1_2") || view.toString().contains("item1_det2_title")) {
            TextView item = (TextView)findViewById(R.id.item1_det2_TV);
            if (item.getVisibility() == View.GONE) {
                item.setVisibility(View.VISIBLE);
            } else {
                item.setVisibility(View.GONE);
            }
        }
        if (view.toString().contains("questionIcon1_3") || view.toString().contains("item1_det3_title")) {
            TextView item = (TextView)findViewById(R.id.item1_det3_TV);
            if (item.getVisibility() == View.GONE) {
                item.setVisibility(View.VISIBLE);
            } else {
                item.setVisibility(View.GONE);
            }
        }
        if (view.toString().contains("questionIcon1_4") || view.toString().contains("item1_det4_title")) {
            TextView item = (TextView)findViewById(R.id.item1_det4_TV);
            if (item.getVisibility() == View.GONE) {
                item.setVisibility(View.VISIBLE);
            } else {
                item.setVisibility(View.GONE);
            }
        }
        // The item3 descriptions follow the same icon-or-title rule as the item1 ones above.
        if (view.toString().contains("questionIcon3_1") || view.toString().contains("item3_det1_title")) {
            TextView item = (TextView) findViewById(R.id.item3_det1_TV);
            if (item.getVisibility() == View.GONE) {
                item.setVisibility(View.VISIBLE);
            } else {
                item.setVisibility(View.GONE);
            }
        }
        if (view.toString().contains("questionIcon3_2") || view.toString().contains("item3_det2_title")) {
            TextView item = (TextView)findViewById(R.id.item3_det2_TV);
            if (item.getVisibility() == View.GONE) {
                item.setVisibility(View.VISIBLE);
            } else {
                item.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // In settings mode the custom reminder text is saved trimmed each time the activity stops.
        // An empty field stores "", which the reminders list then shows as an empty fifth
        // description.
        if (topic.equals("settings")) {
            try {
                EditText det5_text = (EditText)findViewById(R.id.item2_det5_text);
                SelfProtectionData data = new SelfProtectionData();
                data.setId("item2_det5_text");
                data.setParam5("settings");
                data.setParam1(det5_text.getText().toString().trim());
                pushHistoryDB.insertOrUpdateSelfProtectionItem(data);
            } catch (Exception e) {
                // If the EditText or the store call fails, the error is logged and the previously
                // stored text stays in place.
                AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
            }
        }
    }

    // Back Action
    @Override
    public void onBackPressed() {
        FrameLayout serviceListLayout = (FrameLayout)findViewById(R.id.serviceListContainer);
        // While the service list fragment's view is visible, back goes to closeServicesList() and the
        // activity stays open.
        if (actionBarHelper != null && actionBarHelper.getView() != null) {
            if (actionBarHelper.getView().getVisibility() == View.VISIBLE
                    && serviceListLayout != null) {
                closeServicesList();
                return;
            }
        }
        // With no services list open, back closes the activity and plays the reverse slide
        // animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful answer to the Bluetooth enable request carries on, and only on API 21
        // and above, the same levels on which onClickSet1 sends that request. If the user
        // declines, nothing is stored and the box stays off.
        if (requestCode == enableBluetoothRequestCode && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    SelfProtectionData selfProtectionData = new SelfProtectionData();
                    selfProtectionData.setId("item1");
                    selfProtectionData.setParam5("settings");
                    // The change time goes into param3 in the "yyyy-MM-dd HH:mm" pattern that the
                    // reminders list parses.
                    selfProtectionData.setParam3((new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(new Date()));

                    // These steps repeat onClickSet1's Bluetooth-already-on path: check the box,
                    // record "on", show group 1 at full alpha and store it. item1Checkbox is only
                    // set in settings mode, and any exception is logged.
                    item1Checkbox.setBackgroundResource(R.drawable.ic_background_square_2);
                    checkedItems.add("item1");
                    selfProtectionData.setParam1("on");
                    setItemAlpha(1.0f, 1);
                    pushHistoryDB.insertOrUpdateSelfProtectionItem(selfProtectionData);
                    // The contact tracing service is only started once Bluetooth is on, here or in
                    // onClickSet1.
                    com.cyrotia.audioguide.services.ContactTracingService.start(this);
                    if (!notificationsRequested) {
                        notificationsRequested = true;
                        AGApplication.setNotificationsEnabled(false);
                    }
                    // May show the background-services dialog, at most once across runs because of
                    // the preference flag.
                    askForBackgroundServicesIfNeeded();
                } catch (Exception e) {
                    AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
                }
            }
        }
    }

    /**
     * Opens the intro activity in help mode. activityClassName uses the same ".hotels." + class
     * name form as the last page id written in onDestroy. The zero animations make the switch
     * happen without a transition.
     */
    public void showHelp(View view) {
        Intent intent = new Intent(this, HotelInfoIntroHealthActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("activityClassName", ".hotels."+HotelInfoSelfProtectionActivity.class.getSimpleName());

        bundle.putBoolean("isFromButtonClick", true);

        String url = "http://app.example/rest/site/onboarding/5ed0c3290c0af6a300f3d4ff/";

        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Toggles the first box. Turning it off is immediate. Turning it on needs a Bluetooth adapter,
     * and if Bluetooth is off the change waits for onActivityResult.
     */
    public void onClickSet1(View v) {
        ImageView imageView = item1Checkbox;

        // In reminders mode item1Checkbox is null, so the tap is ignored here.
        if (pushHistoryDB == null || imageView == null){
            return;
        }
        try {
            SelfProtectionData selfProtectionData = new SelfProtectionData();
            selfProtectionData.setId("item1");
            selfProtectionData.setParam5("settings");
            // The change time goes into param3 in the "yyyy-MM-dd HH:mm" pattern that the
            // reminders list parses.
            selfProtectionData.setParam3((new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(new Date()));

            // The box is switched off when its key is in checkedItems. The record is stored as
            // "off" and group 1 is dimmed to 0.4. The background state is also reset when
            // AGApplication.isBackgroundAllowed() reports false.
            if (checkedItems.contains("item1")) {
                imageView.setBackgroundResource(R.drawable.ic_background_square);
                checkedItems.remove("item1");
                selfProtectionData.setParam1("off");
                setItemAlpha(0.4f, 1);
                pushHistoryDB.insertOrUpdateSelfProtectionItem(selfProtectionData);
                if (!(AGApplication.isBackgroundAllowed())) {
                    AGApplication.resetBackgroundState();
                }
            } else {

                // On a device without a Bluetooth adapter, getDefaultAdapter returns null and the
                // tap does nothing: nothing is stored and the box stays unchecked.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    // se adapterul bluetooth e enabled
                    if (adapter.isEnabled()){
                        imageView.setBackgroundResource(R.drawable.ic_background_square_2);
                        checkedItems.add("item1");
                        selfProtectionData.setParam1("on");
                        setItemAlpha(1.0f, 1);
                        pushHistoryDB.insertOrUpdateSelfProtectionItem(selfProtectionData);
                        com.cyrotia.audioguide.services.ContactTracingService.start(this);
                        if (!notificationsRequested) {
                            notificationsRequested = true;
                            AGApplication.setNotificationsEnabled(false);
                        }
                        askForBackgroundServicesIfNeeded();
                    } else {
                        // With Bluetooth off, the system is asked to enable it. The box is only
                        // checked later, in onActivityResult. Below API 21 no request is sent and
                        // the tap has no effect.
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(intent, enableBluetoothRequestCode);
                            }
                        } catch (Exception e) {
                            AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
                        }
                    }
                }
            }

        } catch (Exception e) {
            AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
        }
    }

    /**
     * The five handlers differ only in which box they pass and its number, 1 to 5. toggleCheckbox
     * builds the storage key and the alpha group from that number.
     */
    public void onClickSet2_1(View v) {
        ImageView imageView = item2Checkbox1;
        toggleCheckbox(imageView, 1);
    }

    public void onClickSet2_2(View v) {
        ImageView imageView = item2Checkbox2;
        toggleCheckbox(imageView, 2);
    }

    public void onClickSet2_3(View v) {
        ImageView imageView = item2Checkbox3;
        toggleCheckbox(imageView, 3);
    }

    public void onClickSet2_4(View v) {
        ImageView imageView = item2Checkbox4;
        toggleCheckbox(imageView, 4);
    }

    public void onClickSet2_5(View v) {
        ImageView imageView = item2Checkbox5;
        toggleCheckbox(imageView, 5);
    }

    /**
     * Builds the key as "checkbox2_" + id and the alpha group as id + 20; for example, id 4 gives
     * "checkbox2_4" and group 24. Turning a box on needs no Bluetooth and starts no service.
     * Turning it off also resets the background state when background work is not allowed.
     */
    private void toggleCheckbox(ImageView imageView, int id) {

        if (pushHistoryDB == null || imageView == null) {
            return;
        }
        try {
            SelfProtectionData selfProtectionData = new SelfProtectionData();
            selfProtectionData.setId("checkbox2_"+String.valueOf(id));
            selfProtectionData.setParam5("settings");
            // The change time goes into param3 in the "yyyy-MM-dd HH:mm" pattern that the
            // reminders list parses back into item.date.
            selfProtectionData.setParam3((new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(new Date()));

            if (checkedItems.contains("checkbox2_"+String.valueOf(id))){
                imageView.setBackgroundResource(R.drawable.ic_background_square);
                checkedItems.remove("checkbox2_"+String.valueOf(id));
                selfProtectionData.setParam1("off");
                setItemAlpha(0.4f, id+20);
                pushHistoryDB.insertOrUpdateSelfProtectionItem(selfProtectionData);
                if (!(AGApplication.isBackgroundAllowed())) {
                    AGApplication.resetBackgroundState();
                }
            } else {
                imageView.setBackgroundResource(R.drawable.ic_background_square_2);
                checkedItems.add("checkbox2_"+String.valueOf(id));
                selfProtectionData.setParam1("on");
                setItemAlpha(1.0f, id+20);
                pushHistoryDB.insertOrUpdateSelfProtectionItem(selfProtectionData);
                if (!notificationsRequested) {
                    notificationsRequested = true;
                    AGApplication.setNotificationsEnabled(false);
                }
                askForBackgroundServicesIfNeeded();
            }
        } catch (Exception e) {
            AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
        }
    }

    /**
     * Dims or restores the widgets of one settings group. Group 1 covers the four item1 detail
     * rows and their four description texts. Groups 21 to 25 each cover one item2 text and its
     * row. Any other id changes nothing. If a lookup fails, views already changed keep their new
     * alpha and the error is logged.
     */
    private void setItemAlpha(float alpha, int id) {
        try {
            if (id == 1) {
                RelativeLayout det1 = (RelativeLayout)findViewById(R.id.item1_det1_RL);
                RelativeLayout det2 = (RelativeLayout)findViewById(R.id.item1_det2_RL);
                RelativeLayout det3 = (RelativeLayout)findViewById(R.id.item1_det3_RL);
                RelativeLayout det4 = (RelativeLayout)findViewById(R.id.item1_det4_RL);

                det1.setAlpha(alpha);
                det2.setAlpha(alpha);
                det3.setAlpha(alpha);
                det4.setAlpha(alpha);

                TextView det1_txt = (TextView)findViewById(R.id.item1_det1_TV);
                TextView det2_txt = (TextView)findViewById(R.id.item1_det2_TV);
                TextView det3_txt = (TextView)findViewById(R.id.item1_det3_TV);
                TextView det4_txt = (TextView)findViewById(R.id.item1_det4_TV);

                det1_txt.setAlpha(alpha);
                det2_txt.setAlpha(alpha);
                det3_txt.setAlpha(alpha);
                det4_txt.setAlpha(alpha);
            }

            if (id == 21) {
                // This local reuses the name of the item1Checkbox field but holds a text view
                // here. The field itself is left untouched.
                TextView item1Checkbox = (TextView)findViewById(R.id.item2_det1_text);
                RelativeLayout checkbox2 = (RelativeLayout)findViewById(R.id.item2_det1_RL);
                item1Checkbox.setAlpha(alpha);
                checkbox2.setAlpha(alpha);
            }

            if (id == 22) {
                TextView item1Checkbox = (TextView)findViewById(R.id.item2_det2_text);
                RelativeLayout checkbox2 = (RelativeLayout)findViewById(R.id.item2_det2_RL);
                item1Checkbox.setAlpha(alpha);
                checkbox2.setAlpha(alpha);
            }

            if (id == 23) {
                TextView item1Checkbox = (TextView)findViewById(R.id.item2_det3_text);
                RelativeLayout checkbox2 = (RelativeLayout)findViewById(R.id.item2_det3_RL);
                item1Checkbox.setAlpha(alpha);
                checkbox2.setAlpha(alpha);
            }

            if (id == 24) {
                TextView item1Checkbox = (TextView)findViewById(R.id.item2_det4_text);
                RelativeLayout checkbox2 = (RelativeLayout)findViewById(R.id.item2_det4_RL);
                item1Checkbox.setAlpha(alpha);
                checkbox2.setAlpha(alpha);
            }

            if (id == 25) {
                // In group 25 the text is the editable custom reminder text, so it is looked up as
                // an EditText.
                EditText item1Checkbox = (EditText)findViewById(R.id.item2_det5_text);
                RelativeLayout checkbox2 = (RelativeLayout)findViewById(R.id.item2_det5_RL);
                item1Checkbox.setAlpha(alpha);
                checkbox2.setAlpha(alpha);
            }
        } catch (Exception e) {
            AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
        }
    }

    /**
     * The store call runs first. Both recreate() fallbacks therefore rebuild the list from a store
     * that has already had deleteOldReminders(0) applied.
     */
    public void clearReminders(View view) {
        pushHistoryDB.deleteOldReminders(0);
        if (reminderAdapter != null) {
            if (reminders != null) {
                // Clearing the shared list empties the adapter's data too, because the adapter
                // holds this same list. notifyDataSetChanged then redraws it as empty.
                reminders.clear();
                reminderAdapter.notifyDataSetChanged();

                TextView noNotificationText = (TextView)findViewById(R.id.no_notification_TV);
                noNotificationText.setVisibility(View.VISIBLE);
                CardView clearAllCardView = (CardView)findViewById(R.id.clear_all_CV);
                clearAllCardView.setVisibility(View.GONE);
            } else {
                this.recreate();
            }
        } else {
            this.recreate();
        }
    }

    /**
     * Binds ReminderItem rows to item_self_protection_2 views. Rows whose viewType is 1 use a
     * header layout and are not bound. Sizes scale with sizeLevel and the display density.
     */
    public final class ReminderAdapter extends RecyclerView.Adapter {

        Activity activity;
        List<HotelInfoSelfProtectionMainActivity.ReminderItem> items;
        DisplayMetrics displayMetrics;
        private Integer layoutResId;
        float screenWidthDp;
        int sizeLevel;

        /**
         * sizeLevel is expected to be 0, 1 or 2. Any other value leaves cell padding at 0 and the
         * pill image at the 30 dp base size.
         */
        ReminderAdapter(Activity activity, List<HotelInfoSelfProtectionMainActivity.ReminderItem> rItems, int _sizeLevel) {
            this.activity = activity;
            items = rItems;
            layoutResId = R.layout.item_self_protection_2;
            displayMetrics = activity.getResources().getDisplayMetrics();
            screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
            sizeLevel = _sizeLevel;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }



        @Override
        public int getItemViewType(int position) {
            // The row's own viewType is passed to onCreateViewHolder, where 1 selects the header
            // layout.
            return items.get(position).viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // All binding happens inside a try block. A failure partway through is logged and
            // leaves the row partly bound instead of ending the app.
            ReminderViewHolder itemViewHolder = (ReminderViewHolder) holder;
            try {
                itemViewHolder.item = items.get(position);

                // Header rows have no looked-up views, so binding stops once the item is stored on
                // the holder.
                if (itemViewHolder.item.viewType == 1) {
                    return;
                }

                // The tag is cleared first, so a failed bind does not leave the id of a recycled
                // row on this cell.
                itemViewHolder.cellLayout.setTag(null);

                // Holders are reused, so the photo is hidden on every bind and shown again only
                // when an image actually loads.
                itemViewHolder.pillPhotoView.setVisibility(View.GONE);
                String pDesc = null;
                if (itemViewHolder.item.source != null && itemViewHolder.item.source.equals("pills")) {
                    if (itemViewHolder.item.pillId != null && !itemViewHolder.item.pillId.isEmpty()) {
                        FileInputStream fis = null;
                        try {
                            // The pill's own record is looked up by pillId. param2 holds the name
                            // shown as the description and param4 holds the image URL.
                            SelfProtectionData selfProtectionData = PushHistoryDB.getInstance().getSelfProtectionData(itemViewHolder.item.pillId);
                            if (selfProtectionData != null){
                                pDesc = selfProtectionData.getParam2();
                                String avatar_url = selfProtectionData.getParam4();
                                if (avatar_url != null && !avatar_url.isEmpty()) {

                                    // The pill image width is 30, 40 or 50 dp for sizeLevel 0, 1
                                    // or 2. At density 2.0 and sizeLevel 1, for example, that is
                                    // 80 px.
                                    int pillImageSize = (int) (30 * displayMetrics.density);
                                    if (sizeLevel == 1) {
                                        pillImageSize = (int) (40 * displayMetrics.density);
                                    }
                                    if (sizeLevel == 2) {
                                        pillImageSize = (int) (50 * displayMetrics.density);
                                    }
                                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pillImageSize, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    itemViewHolder.pillPhotoView.setLayoutParams(layoutParams);

                                    // Only the last path segment of the URL is used. A URL ending
                                    // in "/img/pill.png" is read as "pill.png" from imageCacheDir.
                                    // If the file is missing, the stream constructor throws, the
                                    // error is logged, and the photo stays hidden.
                                    String[] av_url = avatar_url.split("/");
                                    String avatar_file_name = av_url[av_url.length - 1];
                                    fis = new FileInputStream(imageCacheDir + "/" + avatar_file_name);

                                    Drawable d = CommonUtils.loadDrawableSized(imageCacheDir + "/" + avatar_file_name, fis, 0, 0);
                                    itemViewHolder.pillPhotoView.setImageDrawable(d);

                                    itemViewHolder.pillPhotoView.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
                        } finally {
                            // The stream is closed whether or not the image loaded. A failure
                            // while closing is ignored.
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException ioe) {
                                }
                            }
                        }
                    }
                }


                // The divider is hidden above the first row only.
                if (position == 0) {
                    itemViewHolder.lineView.setVisibility(View.GONE);
                } else {
                    itemViewHolder.lineView.setVisibility(View.VISIBLE);
                }

                itemViewHolder.cellLayout.setTag(itemViewHolder.item.id);
                ViewGroup.LayoutParams clp = itemViewHolder.cellContainerLayout.getLayoutParams();
                // cm is the padding base for sizeLevel 0, 1 or 2: 18, 28 or 34 dp. At density 3.0
                // and sizeLevel 0, cm is 54 px, which gives left and right padding of 27 px and
                // top and bottom padding of 18 px.
                int cm = 0;
                int cmp = 0;
                if (sizeLevel == 0) {
                    cm = (int)(18 * displayMetrics.density);
                } else if (sizeLevel == 1) {
                    cm = (int)(28 * displayMetrics.density);
                } else if (sizeLevel == 2) {
                    cm = (int)(34 * displayMetrics.density);
                }
                ((ViewGroup.MarginLayoutParams) clp).topMargin = cmp;
                ((ViewGroup.MarginLayoutParams) clp).bottomMargin = cmp;
                itemViewHolder.cellContainerLayout.setPadding(cm/2, cm/3, cm/2, cm/3);
                // A visible photo gets a top margin of cm/3 and a right margin of cm/2, matching
                // the cell padding.
                if (itemViewHolder.pillPhotoView.getVisibility() == View.VISIBLE) {
                    clp = itemViewHolder.pillPhotoView.getLayoutParams();
                    ((ViewGroup.MarginLayoutParams) clp).topMargin = cm/3;
                    ((ViewGroup.MarginLayoutParams) clp).rightMargin = cm/2;
                }
                itemViewHolder.cellLayout.requestLayout();

                itemViewHolder.titleView.setText(itemViewHolder.item.title);
                // The date is hidden unless the row has one. Rows whose timestamp could not be
                // parsed show no date.
                itemViewHolder.dateView.setVisibility(View.GONE);
                if (itemViewHolder.item.date != null) {
                    itemViewHolder.dateView.setText(itemViewHolder.item.date);
                    itemViewHolder.dateView.setVisibility(View.VISIBLE);
                }
                itemViewHolder.descriptionView.setVisibility(View.GONE);
                // Pill rows show the pill's name, or the pills_not_named text when the name is
                // null or empty. Other rows show their description when it is not null.
                if (itemViewHolder.item.source != null && itemViewHolder.item.source.equals("pills")) {
                    if (pDesc == null || pDesc.isEmpty()) {
                        pDesc = activity.getResources().getString(R.string.pills_not_named);
                    }
                    itemViewHolder.descriptionView.setText(pDesc);
                    itemViewHolder.descriptionView.setVisibility(View.VISIBLE);
                } else if (itemViewHolder.item.description != null) {
                    itemViewHolder.descriptionView.setText(itemViewHolder.item.description);
                    itemViewHolder.descriptionView.setVisibility(View.VISIBLE);
                }

                // The cell colour follows the source: "proximity" and "pills" each get their own
                // colour, and every other source, including null, gets dark grey.
                if ("proximity".equals(itemViewHolder.item.source)) {
                    itemViewHolder.cellContainerLayout.setBackgroundColor(activity.getResources().getColor(R.color.route_deep_orange));
                } else if ("pills".equals(itemViewHolder.item.source)) {
                    itemViewHolder.cellContainerLayout.setBackgroundColor(activity.getResources().getColor(R.color.route_teal));
                } else {
                    itemViewHolder.cellContainerLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_dark_gray));
                }
            } catch (Exception e) {
                AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            // viewType 1 inflates the header layout. Every other value uses layoutResId.
            if (viewType == 1) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_city_load_partner_header, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(layoutResId, parent, false);
            }
            return new ReminderViewHolder(itemView, viewType);
        }

        /**
         * Holds one row's views and handles taps on the cell.
         */
        public final class ReminderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public LinearLayout cellLayout;
            public ImageView pillPhotoView;
            public TextView titleView;
            TextView descriptionView;
            TextView dateView;
            LinearLayout cellContainerLayout;
            ImageView lineView;

            HotelInfoSelfProtectionMainActivity.ReminderItem item;

            public ReminderViewHolder(View rowView, int viewType) {
                super(rowView);

                // Header holders keep every field null and get no click listener, so onClick never
                // runs for them.
                if (viewType != 1) {
                    cellLayout  = (LinearLayout) rowView.findViewById(R.id.cell);
                    titleView  = (TextView) rowView.findViewById(R.id.itemTitle);
                    dateView  = (TextView) rowView.findViewById(R.id.itemDate);
                    descriptionView  = (TextView) rowView.findViewById(R.id.itemDescription);
                    cellContainerLayout  = (LinearLayout) rowView.findViewById(R.id.cell_LL);
                    lineView  = (ImageView) rowView.findViewById(R.id.line_IV);
                    pillPhotoView  = (ImageView) rowView.findViewById(R.id.pillPhoto);
                    cellLayout.setOnClickListener(this);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    // A row with a pillId opens the pill editor for that pill. Any other row opens
                    // this activity again in settings mode with the my_self_settings title.
                    if (this.item.pillId != null && !this.item.pillId.isEmpty()) {
                        Intent intent = new Intent(ReminderAdapter.this.activity,
                                HotelInfoSelfProtectionPillEditActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("pillId", this.item.pillId);

                        intent.putExtras(bundle);
                        HotelInfoSelfProtectionActivity.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(ReminderAdapter.this.activity, HotelInfoSelfProtectionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("topic", "settings");
                        bundle.putString("title", getResources().getString(R.string.my_self_settings));
                        intent.putExtras(bundle);
                        HotelInfoSelfProtectionActivity.this.startActivity(intent);
                    }
                } catch (Exception e) {
                    AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
                }
            }
        }
    }

    /**
     * Runs at most once for the app, guarded by a preference. It looks for the first autostart
     * settings screen on this device that can be opened and offers it in a dialog. When none can
     * be opened, it shows a single-button notice instead.
     */
    private void askForBackgroundServicesIfNeeded() {
        if (!AppPreferences.getInstance().isAskedForHealthNotifications()) {
            Intent listIntent = null;
            // The flag is set before any dialog is shown, so the question is not asked again even
            // if the user says no or the dialog fails.
            AppPreferences.getInstance().markAskedForHealthNotifications();
            // The autostart intents are tried in order. The first one that resolves to an activity
            // is used.
            for (Intent intent : AGApplication.autostartIntents) {
                if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    listIntent = intent;
                    break;
                }
            }

            if (listIntent != null) {
                int sid = R.string.allow_background_services_common_2;
                // An intent naming StartupNormalAppListActivity gets the alternative message
                // resource. Every other intent keeps the common one.
                if (listIntent != null && listIntent.toString().contains("StartupNormalAppListActivity")) {
                    sid = R.string.allow_background_services_huawei;
                }
                final Intent intent = listIntent;
                // The positive button opens the chosen settings screen, and a failure to start it
                // is logged. The final null argument gives the second button no listener here.
                final Dialog alertDialog = AlertDialogBuilder.InstanceHolder.getInstance().createDialogFromResources(this,
                        R.string.background_services_title,
                        sid,
                        R.string.go_to_settings,
                        android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    AppLog.error(HotelInfoSelfProtectionActivity.class.getSimpleName(), "Exception!!!", e);
                                }
                            }
                        },
                        null
                );
                alertDialog.show();
            } else {
                // When no autostart screen resolves, only a generic explanation with a close
                // button is shown. Its click handler does nothing beyond the dialog's own closing.
                final Dialog alertDialog = AlertDialogBuilder.InstanceHolder.getInstance().createSingleButtonDialogFromResources(this,
                        R.string.background_services_title,
                        R.string.allow_background_services_common_1,
                        R.string.close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }
                );
                alertDialog.show();
            }
        }
    }
}
