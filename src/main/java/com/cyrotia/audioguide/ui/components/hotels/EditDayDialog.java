/*
 * A custom LinearLayout that inflates the day-editing panel of the planning screen: day number,
 * destination name, a POI picker list and a notes list built from a Journal. Cancel, save,
 * day-number and add-note clicks all go through onButtonClick, which calls the first listener from
 * setClickListeners and then resets and deactivates the panel. The picked location, POI, duration,
 * default text and visibility go into a Bundle on save and come back from it on restore.
 * setClickListeners must run before any of those clicks. setJournal must run before show2 or a
 * note click, because those read the listener, the journal and the callbacks.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dialog.DialogHolder;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPlanningActivity;
import com.cyrotia.audioguide.ui.activities.hotels.JournalCallbacks;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.audioguide.ui.adapters.hotels.PlanningItemAdapter;
import com.cyrotia.audioguide.ui.adapters.hotels.PoiListAdapter;
import com.cyrotia.model.Journal;
import com.cyrotia.model.Way;
import com.cyrotia.model.Way.WTYPE;
import com.cyrotia.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements ViewStringCallbacks so the POI list adapter, which receives this panel, can report a
 * picked POI id through onViewString.
 */
public class EditDayDialog extends LinearLayout  implements ViewStringCallbacks {
    private Journal journal;
    private JournalCallbacks journalCallbacks;
    private RecyclerView poiListRecycler;
    private RecyclerView notesListRecycler;
    private PoiListAdapter poiGridAdapter;
    private ImageButton footButton;
    private ImageButton carButton;
    private ImageButton busButton;
    private PlanningItemAdapter planningItemAdapter;

    Button cancelButton;
    Button saveButton;
    Button setTimingButton;

    /**
     * Decides whether onBackPressed consumes the back press; show2 sets it, and onButtonClick and
     * onBackPressed clear it.
     */
    private boolean active;
    private boolean additionLayout;
    private Way.WTYPE currentWayType;
    private View.OnClickListener firstClickListener;
    private View.OnClickListener secondClickListener;
    /**
     * Stored in milliseconds; the time picker splits it into hours and minutes and builds it back
     * from them.
     */
    long duration;
    /**
     * lat and lng hold -1 when nothing is selected (see clearSelection); otherwise they hold the
     * picked POI's coordinates.
     */
    private double lat;
    private double lng;
    private AGPoi poi;
    private DialogHolder firstDialog;
    private DialogHolder secondDialog;
    private String defaultText;
    private String text;
    private TextView dayNumberText;
    private int number;
    private TextView timingTimeText;
    private Marker marker;
    private boolean poiSearch;
    private List<AGPoi> poiList;

    TextView addNoteText;
    private ImageView addNoteImage;
    private android.widget.RelativeLayout addNotesLayout;
    private TextView cityTitle;

    private View plusButton;
    /**
     * Stays null unless the inflating context is a HotelInfoPlanningActivity; hideKeyboard then
     * does nothing.
     */
    HotelInfoPlanningActivity planningActivity = null;

    public EditDayDialog(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View root = layoutInflater.inflate(R.layout.edit_day_dialog_layout, this);

        // Set before the edit-mode return so the layout preview also gets an empty list and no
        // selection.
        this.poi =null;
        this.number = 0;
        this.marker = null;
        this.poiList = new ArrayList<AGPoi>();
        this.poiSearch = false;

        // In the layout editor, stop after inflation: no view lookups, listeners or preferences
        // access.
        if (isInEditMode()) {
            return;
        }
        // Any touch on the panel closes open DialogHolder dialogs. Returning false leaves the
        // touch to the view's normal handling.
        root.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissDialogs();
                return false;
            }
        });

        cancelButton = (Button) findViewById(R.id.editTextCancel);
        saveButton = (Button) findViewById(R.id.editTextSave);
        setTimingButton = (Button) findViewById(R.id.editTextSetTiming);
        footButton = (ImageButton) findViewById(R.id.wayTypeFoot);
        carButton = (ImageButton) findViewById(R.id.wayTypeCar);
        busButton = (ImageButton) findViewById(R.id.wayTypeBus);
        timingTimeText = (TextView) findViewById(R.id.editTextSetTimingTime);
        poiListRecycler = (RecyclerView) findViewById(R.id.poiListRecyclerView);
        dayNumberText = (TextView) findViewById(R.id.dayNumber);
        addNoteText = (TextView) findViewById(R.id.addNoteText);
        addNoteImage = (ImageView) findViewById(R.id.addNoteImage);
        addNotesLayout = (android.widget.RelativeLayout) findViewById(R.id.addNotesLayout);
        plusButton = findViewById(R.id.plusButton);
        cityTitle = (TextView) findViewById(R.id.cityTitle);
        cityTitle.setText(AppPreferences.getInstance().getRealDestinationName());

        LinearLayoutManager horizontalLayoutManager1 = new LinearLayoutManager(context);

        // Hands the adapter poiList and this panel as the callback for picked items.
        poiGridAdapter = new PoiListAdapter((Activity) context, poiList, R.layout.poi_grid_item, this);
        poiListRecycler.setLayoutManager(horizontalLayoutManager1);
        poiListRecycler.setAdapter(poiGridAdapter);

        notesListRecycler = (RecyclerView) findViewById(R.id.notesListRecyclerView);
        notesListRecycler.setLayoutManager(new LinearLayoutManager(context));

        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setAddNotesModeEnabled(true);
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v);
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v);
            }
        });

        // Opens a 24-hour picker seeded from duration. For example, 5,400,000 ms gives toHours 1,
        // and the remaining 1,800,000 ms gives 30 minutes, so the picker opens at 1:30. Picking
        // 2:15 stores 7,200,000 + 900,000 = 8,100,000 ms through setDuration, which also updates
        // the shown text.
        setTimingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditDayDialog dialog = EditDayDialog.this;
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(planningActivity, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour,
                                          int selectedMinute) {
                        dialog.setDuration(TimeUnit.HOURS.toMillis(selectedHour) +
                                TimeUnit.MINUTES.toMillis(selectedMinute));
                    }
                }, (int)TimeUnit.MILLISECONDS.toHours(duration), (int)TimeUnit.MILLISECONDS.toMinutes(duration -
                        TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(duration))), true);

                mTimePicker.show();
            }
        });

        footButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) { setCurrentWayType(WTYPE.foot); } });
        carButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) { setCurrentWayType(WTYPE.car);  } });
        busButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) { setCurrentWayType(WTYPE.bus);  } });

        // Runs before planningActivity is assigned, so hideKeyboard returns early during
        // construction; the panel starts hidden with no selection.
        reset();

        if (context instanceof HotelInfoPlanningActivity) {
            planningActivity = (HotelInfoPlanningActivity)context;
        }

        dayNumberText.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                onButtonClick(v);
            }
        });

        // onButtonClick runs first and hides the panel; then the current journal goes to
        // journalCallbacks, which must already be set through setJournal.
        addNoteText.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                onButtonClick(v);
                journalCallbacks.onJournalChanged(journal);
            }
        });

        addNoteImage.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                onButtonClick(v);
                journalCallbacks.onJournalChanged(journal);
            }
        });
    }

    /**
     * Consumes the back press only while the panel is active. It clears the flag first, then
     * passes a null view to the first click listener through onButtonClick.
     */
    public boolean onBackPressed() {
        if (!active)
            return false;
        active = false;
        onButtonClick(null);
        return true;
    }

    /**
     * Also clears the shared position selector in AppData. Duration and way type are left as they
     * are.
     */
    private void clearSelection() {
        AppData.getInstance().setPositionSelector(null);
        this.lat=-1;
        this.lng=-1;
        this.poi = null;
        this.marker = null;
        this.number = 0;
    }

    /**
     * The second dialog is dismissed before the first; each one is skipped when it is null.
     */
    public void dismissDialogs() {
        if (secondDialog != null)
            secondDialog.dialog.dismiss();
        if (firstDialog != null)
            firstDialog.dialog.dismiss();
    }

    private void hideKeyboard() {
        if (planningActivity==null)
            return;
        View view = planningActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) planningActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The single "visibility" flag restores both the view visibility and the active state. The POI
     * comes back by looking up its saved id in AppData, and the superclass gets the nested super
     * state.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setVisibility(bundle.getBoolean("visibility") ? VISIBLE : GONE);
            setActive(bundle.getBoolean("visibility"));
            setLat(bundle.getDouble("lat"));
            setLng(bundle.getDouble("lng"));
            setPoi(AppData.getInstance().getPoiById(bundle.getString("poiId")));
            setDuration(bundle.getLong("duration"));
            setDefaultText(bundle.getString("defaultText"));

            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", superState);
        bundle.putBoolean("visibility", (getVisibility() == VISIBLE) ? true : false);
        bundle.putDouble("lat", lat);
        bundle.putDouble("lng", lng);
        if (poi != null) {
            bundle.putString("poiId", poi.getId());
        }
        bundle.putLong("duration", duration);
        if (defaultText != null) {
            bundle.putString("defaultText", defaultText);
        }
        return bundle;
    }



    public void setClickListeners(OnClickListener firstClickListener, OnClickListener secondClickListener) {
       this.firstClickListener = firstClickListener;
       this.secondClickListener = secondClickListener;
    }

    /**
     * The listener runs before reset, so it can still read getLat, getPoi and getDuration; reset
     * then clears the selection and hides the panel.
     */
    public void onButtonClick(View v) {
        firstClickListener.onClick(v);
        reset();
        setActive(false);
    }


    /**
     * Fills the selection from the picked POI: it looks the id up in AppData, copies the location
     * into lat and lng, and hides the picker list.
     */
    @Override
    public void onViewString(View view, String idStr) {
        this.poi = AppData.getInstance().getPoiById(idStr);
        this.lat = this.poi.location.getLat();
        this.lng = this.poi.location.getLng();
        poiListRecycler.setVisibility(GONE);
    }

    /**
     * Builds a new notes adapter for each call and leaves add-note mode, showing the notes list
     * and the plus button again.
     */
    public void setJournal(Journal journal,JournalCallbacks journalCallbacks) {
        this.journalCallbacks = journalCallbacks;
        this.journal = journal;
        planningItemAdapter = new PlanningItemAdapter(journal, journalCallbacks);
        notesListRecycler.setAdapter(planningItemAdapter);
        planningItemAdapter.notifyDataSetChanged();
        setAddNotesModeEnabled(false);
    }

    /**
     * Swaps the add-note area for the notes list and the plus button. Enabling it also triggers
     * addNoteText's click handler, which runs onButtonClick (resetting and hiding the panel) and
     * onJournalChanged.
     */
    private void setAddNotesModeEnabled(boolean enabled) {
        addNotesLayout.setVisibility(enabled ? VISIBLE:GONE);
        notesListRecycler.setVisibility(enabled ? GONE:VISIBLE);
        plusButton.setVisibility(enabled ? GONE:VISIBLE);
        if (enabled) {
            addNoteText.performClick();
        }
    }

    /**
     * Rebuilds the notes adapter from the journal already held, so changes made to it show up.
     */
    public void refreshJournal() {
        setJournal(journal, this.journalCallbacks);
    }


    /**
     * Hides the panel and its timing and way-type controls and closes the dialogs and keyboard.
     * The duration value and selected way type stay unchanged.
     */
    public void reset() {
        setVisibility(GONE);
        dismissDialogs();
        clearSelection();
        setTimingButtonVisible(false);
        setWayTypesVisible(false);
        hideKeyboard();
    }

    /**
     * Shows the panel and marks it active so back presses reach onBackPressed. When the journal
     * has no trackers and the context is the planning activity, a help toast appears; journal must
     * be set first.
     */
    public void show2() {
        setVisibility(VISIBLE);
        this.setActive(true);
        if (journal.getTrackersList().isEmpty()) {
            if (planningActivity instanceof HotelInfoPlanningActivity) {
                Toast.makeText(AGApplication.getAppContext(), R.string.my_notes_help, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAdditionLayout(boolean additionLayout) {
        this.additionLayout = additionLayout;
    }

    public WTYPE getCurrentWayType() {
        return currentWayType;
    }

    /**
     * Clears all three selections, then selects only the button matching the type. A null type
     * throws at equals after the buttons are cleared.
     */
    public void setCurrentWayType(WTYPE currentWayType) {
        this.currentWayType = currentWayType;
        footButton.setSelected(false);
        carButton.setSelected(false);
        busButton.setSelected(false);
        if (currentWayType.equals(WTYPE.foot)) {
            footButton.setSelected(true);
        } else if (currentWayType.equals(WTYPE.car)) {
            carButton.setSelected(true);
        } else if (currentWayType.equals(WTYPE.bus)) {
            busButton.setSelected(true);
        }
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Updates the shown time text from the millisecond value through CommonUtils.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        timingTimeText.setText(CommonUtils.formatDurationMillis(duration));
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Also writes the number into the day label.
     */
    public void setNumber(int number) {
     this.number = number;
        dayNumberText.setText(String.valueOf(number));
    }

    public AGPoi getPoi() {
        return poi;
    }

    public void setPoi(AGPoi poi) {
        this.poi = poi;
    }


    public String getText() {
        return text;
    }

    public void setPoiSearch(boolean poiSearch) {
        this.poiSearch = poiSearch;
    }

    public void setTimingButtonText(String text) {
        setTimingButton.setText(text);
    }

    public void setTimingButtonVisible(boolean visible) {
        // Hidden by reset; callers must show it again for each use.
        setTimingButton.setVisibility(visible ? VISIBLE: GONE);
    }

    public void setWayTypesVisible(boolean visible) {
        footButton.setVisibility(visible ? VISIBLE: GONE);
        carButton.setVisibility(visible ? VISIBLE: GONE);
        busButton.setVisibility(visible ? VISIBLE: GONE);
    }
}
