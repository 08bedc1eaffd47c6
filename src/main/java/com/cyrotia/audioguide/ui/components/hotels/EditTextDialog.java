/*
 * Collects a text entry for map planning, optionally with a POI or map point, a travel mode and a
 * duration, and passes them to the host through the registered confirm callback, which reads them
 * back with the getters. The host configures it with setCurrentAction, setPoiSearch, the
 * visibility setters and setClickListeners, then calls show(). Actions 10 and 11 register the view
 * as the app's position selector, so map and marker taps reach onMarkerSelected. Typing can filter
 * POIs into a list, and a pick from that list arrives in onViewString. A completed confirm and a
 * cancel both end in reset(), which hides the view, clears the selection and text, and removes its
 * map marker.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.MarkerSelectListener;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.audioguide.ui.adapters.hotels.PoiListAdapter;
import com.cyrotia.model.Way;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.utils.CommonUtils;
import com.cyrotia.utils.PoiFilter2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EditTextDialog
        extends LinearLayout
        implements ViewStringCallbacks, MarkerSelectListener {

    private boolean active;
    private boolean pinMarker;
    private boolean poiSearch;

    /**
     * The chosen point. A value of -1 in both means nothing is selected; clearSelection writes
     * this value and confirm tests for it in actions 10 and 11.
     */
    private double lat;
    private double lng;
    /**
     * Mode set by setCurrentAction; 10 and 11 are the point-selection modes, and confirm requires
     * a point only in those.
     */
    private int currentAction;
    /**
     * Duration in milliseconds, edited through the time picker and shown on the timing label by
     * setDuration.
     */
    long duration;
    private String text;
    private String hintText;
    /**
     * hintText is the outer input layout hint set by show(); defaultText is the inner field hint.
     * Both are kept across state saves.
     */
    private String defaultText;

    private AGPoi poi;
    private Way.WTYPE wayType;
    private List<AGPoi> poiResults;

    private Marker marker;

    /**
     * When true, the next setCurrentAction(11) shows the select-point tip once and then clears the
     * flag.
     */
    public boolean tipShown;
    TextInputLayout textInputLayout;
    TextInputEditText editText;
    Button cancelButton;
    Button saveButton;
    Button timingButton;
    FrameLayout textFrame;
    private ImageButton wayTypeFootButton;
    private ImageButton wayTypeCarButton;
    private ImageButton wayTypeBusButton;
    private TextView timingTimeText;
    private OnClickListener confirmListener;
    private OnClickListener cancelListener;
    
    /**
     * Set only when the view is inflated inside an AGActionBarActivity; tips, keyboard handling
     * and map markers depend on it.
     */
    AGActionBarActivity activity = null;

    private RecyclerView poiListView;
    private ImageView tickButton;
    private PoiListAdapter poiAdapter;
    private RecyclerView.LayoutManager layoutManager;
    


    /**
     * Konstruktor
     * wird per Layoutinflater erzeugt
     */
    public EditTextDialog(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater =
            (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_text_dialog_layout, this);

        // These start at 0.0, but reset() at the end of the constructor overwrites them with -1,
        // so outside the layout editor a new dialog has no point selected.
        this.lat = 0.0;
        this.lng = 0.0;
        this.poi = null;
        this.marker = null;

        this.poiSearch = false;
        this.poiResults = new ArrayList<>();

        // In the layout editor only the layout is inflated; widgets and listeners are not set up.
        if (isInEditMode()) {
            return;
        }

        // hole die gezeichneten Widgets
        textInputLayout = (TextInputLayout)findViewById(R.id.textInputLayout);
        editText = (TextInputEditText)findViewById(R.id.editText);
        cancelButton = (Button)findViewById(R.id.editTextCancel);
        saveButton = (Button)findViewById(R.id.editTextSave);
        timingButton = (Button)findViewById(R.id.editTextSetTiming);
        textFrame = (FrameLayout)findViewById(R.id.textFrame);
        wayTypeFootButton = (ImageButton)findViewById(R.id.wayTypeFoot);
        wayTypeCarButton = (ImageButton)findViewById(R.id.wayTypeCar);
        wayTypeBusButton = (ImageButton)findViewById(R.id.wayTypeBus);
        timingTimeText = (TextView)findViewById(R.id.editTextSetTimingTime);
        poiListView = (RecyclerView)findViewById(R.id.poiListRecyclerView);
        tickButton = (ImageView)findViewById(R.id.tick);

        // POI Liste vorbereiten
        layoutManager = new LinearLayoutManager(context);
        // The initial adapter uses the larger grid item; the text watcher later swaps in adapters
        // with the small item.
        poiAdapter = new PoiListAdapter(context, poiResults, R.layout.poi_grid_item, this);
        poiListView.setLayoutManager(layoutManager);
        poiListView.setAdapter(poiAdapter);

        // define listeners for the edit text:
        // - call the confirm callback on pressing enter
        // - filter the POI list while typing
        editText.setImeActionLabel(getContext().getString(R.string.save), KeyEvent.KEYCODE_ENTER);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView arg0, final int arg1, final KeyEvent arg2) {
                // The incoming action id is compared with KEYCODE_ENTER, the same value given as
                // the action id of the label set above, so the labelled key confirms.
                if (arg1 == KeyEvent.KEYCODE_ENTER) {
                    confirm(arg0);
                    return true;
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                // The tick button tracks the text, visible only while the field is non-empty, even
                // when POI search is off.
                tickButton.setVisibility(s.length() == 0 ? GONE : VISIBLE);

                if (!poiSearch) {
                    return;
                }

                if (s == null || s.toString().isEmpty()) {
                    poiListView.setVisibility(GONE);
                    return;
                }


                // Filters with null instead of the previous list, so shorter text widens the
                // results again. A fresh adapter is set on each keystroke that yields results.
                poiResults = PoiFilter2.filterPoisByTitle(s.toString(), null);
                if (poiResults == null || poiResults.isEmpty()) {
                    poiResults = PoiFilter2.filterPoisByTitle(s.toString(), null);

                }
                // With no match the list is hidden, and the last adapter stays attached until the
                // next search with results.
                if (poiResults != null && !poiResults.isEmpty()) {

                    poiAdapter = new PoiListAdapter(context, poiResults, R.layout.poi_grid_item_small, EditTextDialog.this);
                    poiListView.setAdapter(poiAdapter);
                    poiListView.setVisibility(VISIBLE);

                } else {
                    poiListView.setVisibility(GONE);
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                // leer
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // leer
            }
        });

        // Buttons
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                // The host is notified before reset(), so it can still read the text and selection
                // in its cancel listener.
                if (cancelListener != null) {
                    cancelListener.onClick(arg0);
                }
                EditTextDialog.this.reset();
                EditTextDialog.this.setActive(false);
            }
        });
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                EditTextDialog.this.confirm(arg0);
            }
        });
        tickButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                EditTextDialog.this.confirm(arg0);
            }
        });
        timingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                final EditTextDialog dialog = EditTextDialog.this;
                // The picker opens at the current duration split into hours and minutes: 5,400,000
                // ms gives hour 1 and minute 90 - 60 = 30. Choosing 2:15 stores 7,200,000 +
                // 900,000 = 8,100,000 ms. The picker uses the 24-hour format.
                new TimePickerDialog(dialog.activity,
                                     AlertDialog.THEME_HOLO_LIGHT,
                                     new TimePickerDialog.OnTimeSetListener() {
                                         @Override
                                         public void onTimeSet(final TimePicker view,
                                                               final int hourOfDay,
                                                               final int minute) {
                                             dialog.setDuration(TimeUnit.HOURS.toMillis(hourOfDay)
                                                                + TimeUnit.MINUTES.toMillis(minute));
                                         }
                                     },
                                     (int)TimeUnit.MILLISECONDS.toHours(dialog.duration),
                                     (int)TimeUnit.MILLISECONDS.toMinutes(dialog.duration
                                                                          - TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(dialog.duration))),
                                     true)
                    .show();
            }
        });
        wayTypeFootButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                EditTextDialog.this.setCurrentWayType(Way.WTYPE.foot);
            }
        });
        wayTypeCarButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                EditTextDialog.this.setCurrentWayType(Way.WTYPE.car);
            }
        });
        wayTypeBusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                EditTextDialog.this.setCurrentWayType(Way.WTYPE.bus);
            }
        });

        // ok, let's start fresh
        this.reset();

        // get Activity for showing tips
        if (context instanceof AGActionBarActivity) {
            activity = (AGActionBarActivity)context;

        }
    }

    /**
     * Unregisters the dialog as position selector and writes the -1 sentinel. It removes the
     * dialog's own marker from the map before dropping the reference.
     */
    private void clearSelection() {
        AppData.getInstance().setPositionSelector(null);
        this.lat = -1;
        this.lng = -1;
        this.poi = null;
        removeMarker();
        this.marker = null;
    }

    private void clearText() {
        editText.setText("");
    }

    /**
     * Places the dialog's single marker at lat/lng, removing the previous one first. pinMarker
     * selects a green pin with a bottom-centre hotspot; otherwise a red-tinted place icon with a
     * lower-left hotspot is used. The marker is added to the map only under FastMapActivity;
     * otherwise it is only kept in the field.
     */
    private void showMarker() {
        removeMarker();
        final Marker marker = new Marker(new LatLng(lat, lng));
        marker.setAnchor(new PointF(0f, 0f));
        if (pinMarker) {
            Drawable markerDrawable =
                getResources().getDrawable(R.drawable.ic_pin_green_wrapper);
            marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
            marker.setMarker(markerDrawable);
        }
        else {
            Drawable markerDrawable = getResources().getDrawable(R.drawable.ic_place_24dp);
            Drawable wrapDrawable = DrawableCompat.wrap(markerDrawable);
            DrawableCompat.setTint(wrapDrawable, getResources().getColor(R.color.color_red));
            marker.setHotspot(Marker.HotspotPlace.LOWER_LEFT_CORNER);
            marker.setMarker(wrapDrawable);
        }
        this.marker = marker;

        if (activity instanceof FastMapActivity) {
            ((FastMapActivity) activity).mapView.addMarker(marker);
            ((FastMapActivity) activity).mapView.invalidate();
        }
    }

    private void removeMarker() {
        if (this.marker != null && activity instanceof FastMapActivity) {
            ((FastMapActivity) activity).mapView.removeMarker(this.marker);
            ((FastMapActivity) activity).mapView.invalidate();
        }
    }

    /**
     * Returns the view to a hidden, empty state and hides the soft keyboard from the focused view.
     * It leaves active, currentAction, wayType and duration unchanged, so callers clear active
     * separately.
     */
    public final void reset() {
        this.setVisibility(GONE);
        this.clearSelection();
        this.clearText();
        this.setTimingButtonVisible(false);
        this.setWayTypesVisible(false);
        if (activity != null) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

    }

    /**
     * registers the confirm and cancel callbacks
     */
    public final void setClickListeners(final OnClickListener confirm, final OnClickListener cancel) {
        this.confirmListener = confirm;
        this.cancelListener = cancel;
    }

    /**
     * called on the confirm callback
     */
    public final void confirm(final View arg0) {
        this.text = editText.getText().toString();
        // An empty field falls back to the hint, which onMarkerSelected and onViewString fill with
        // a POI title, a tracker title or "lat, lng".
        if (this.text.isEmpty() && editText.getHint() != null) {
            this.text = editText.getHint().toString();
        }

        // in some cases, it's OK if nothing is selected;
        // the point selection actions (10, 11) need a point
        if (this.currentAction == 10
            || this.currentAction == 11) {
            // Blocks only when there is no POI and both coordinates are -1. The tip shows for 1000
            // ms, and the dialog stays open and active.
            if (this.poi == null && this.lat == -1 && this.lng == -1) {
                if (activity != null) {
                    activity.showTimedDialog(1000,
                                             activity.getString(R.string.planning_tool_select_point_tip));
                }
                return;
            }
        }

        // A listener must be registered through setClickListeners before any confirm path runs,
        // including back handling, which passes null as the view.
        confirmListener.onClick(arg0);
        reset();
        this.setActive(false);
    }

    /**
     * The POI list adapters were created with this dialog as their callback. This looks up the POI
     * by id, puts its title in the field (or in the hint if that leaves the field empty), takes
     * the POI's location as the point and hides the list; it places no marker.
     */
    @Override
    public final void onViewString(final View view, final String poiId) {
        poi = AppData.getInstance().getPoiById(poiId);
        editText.setText(poi.poi.getTitle());
        if (editText.getText().toString().isEmpty()) {
            editText.setHint(poi.poi.getTitle());
        }

        lat = poi.location.getLat();
        lng = poi.location.getLng();

        poiListView.setVisibility(GONE);
    }

    /**
     * zeigt den Dialog mit dem angegebenen Hinweis
     */
    public final void show(final String defaultHint) {
        // Marks the dialog active, sets the outer hint and shows the view. When the text frame is
        // visible it also focuses the field and opens the keyboard through activity, which must be
        // set on this path.
        setActive(true);
        hintText = defaultHint;
        textInputLayout.setHint(defaultHint);
        setVisibility(VISIBLE);
        if (textFrame.getVisibility() == VISIBLE) {
            editText.setFocusable(true);
            editText.requestFocus();
            InputMethodManager imm =

                (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
            editText.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                    // A back key release while visible cancels like the cancel button, but only
                    // when a cancel listener is registered; otherwise the key is passed on.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (getVisibility() == VISIBLE
                                && cancelListener != null
                                && cancelButton != null) {
                            cancelListener.onClick(cancelButton);
                            reset();
                            setActive(false);
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * @see MarkerSelectListener#onMarkerSelected(LatLng,
     *      Marker)
     */
    @Override
    public boolean onMarkerSelected(final LatLng coord, final Marker relatedMarker) {
        // Acts only in actions 10 and 11 but always returns true. A POI marker supplies the POI
        // and its location, and a tracker marker supplies its own point with poi cleared. A tap on
        // an empty spot uses the raw coordinate. The hint changes only while the field is empty.
        if (this.currentAction == 11
            || this.currentAction == 10) {
            if (relatedMarker != null) {
                if (relatedMarker.getRelatedObject() instanceof AGPoi) {
                    poi = (AGPoi)relatedMarker.getRelatedObject();
                    if (editText.getText().toString().isEmpty()) {
                        editText.setHint(poi.poi.getTitle());
                    }
                    lat = poi.location.getLat();
                    lng = poi.location.getLng();
                }
                else if (relatedMarker.getRelatedObject() instanceof Tracker) {

                    Tracker tracker = (Tracker)relatedMarker.getRelatedObject();
                    poi = null;
                    if (editText.getText().toString().isEmpty()) {
                        editText.setHint(tracker.getTitle());
                    }
                    lat = relatedMarker.getPoint().getLat();
                    lng = relatedMarker.getPoint().getLng();
                }

            }
            else {

                if (editText.getText().toString().isEmpty()) {
                    // A tap at 46.95, 8.37 with an empty field gives the hint "46.95, 8.37". Only
                    // this empty-spot case draws the dialog's own marker.
                    editText.setHint(coord.getLat() + ", " + coord.getLng());
                }
                poi = null;
                lat = coord.getLat();
                lng = coord.getLng();
                showMarker();
            }
        }
        return true;
    }

    /**
     * should be called on back press
     *
     * @return
     *
     * - true if back press was consumed, i.e. the dialog was active
     * - false on inactive dialog
     */
    public final boolean handleBack() {
        if (!this.active) {
            return false;
        }

        // Returns true even when confirm stops early for a missing point; the dialog then stays
        // open.
        confirm(null);
        return true;
    }

    // common bean stuff

    public Way.WTYPE getCurrentWayType() {
        return this.wayType;
    }

    public long getDuration() {
        return this.duration;
    }

    public double getLat() {
        return this.lat;
    }

    public double getLng() {
        return this.lng;
    }

    public AGPoi getPoi() {
        return this.poi;
    }

    public String getText() {
        return this.text;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // A first back press confirms rather than cancels; key repeats and other keys fall through
        // to the default handling.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
            && keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0) {
            confirm(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Reads the keys written by onSaveInstanceState. It restores visibility but not the active
        // flag. The text goes through setText, so the stored text and the field both change. state
        // is then replaced by the nested superState so the LinearLayout restores its own part.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            this.setVisibility(bundle.getBoolean("visibility") ? VISIBLE : GONE);
            this.setLat(bundle.getDouble("lat"));
            this.setLng(bundle.getDouble("lng"));
            this.setPoi(AppData.getInstance().getPoiById(bundle.getString("poiId")));
            this.setDuration(bundle.getLong("duration"));
            this.hintText = bundle.getString("txtthint");
            if (this.hintText != null) {
                textInputLayout.setHint(this.hintText);
            }
            this.defaultText = bundle.getString("defaultText");
            if (this.defaultText != null) {
                editText.setHint(this.defaultText);
            }
            this.setText(bundle.getString("txt"));
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps the superclass state in a Bundle with the dialog fields. poiId and both hints are
        // written only when present, and the text is read from the field rather than from the last
        // confirmed text.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putBoolean("visibility", this.getVisibility() == VISIBLE);
        bundle.putDouble("lat", this.lat);
        bundle.putDouble("lng", this.lng);
        if (this.poi != null) {
            bundle.putString("poiId", this.poi.getId());
        }
        bundle.putLong("duration", this.duration);
        if (this.hintText != null) {
            bundle.putString("txtthint", this.hintText);
        }
        if (this.defaultText != null) {
            bundle.putString("defaultText", this.defaultText);
        }
        bundle.putString("txt", editText.getText().toString());
        return bundle;
    }

    public void setActive(final boolean flag) {
        this.active = flag;
    }

    public void setCurrentAction(final int action) {
        this.currentAction = action;
        // Map behaviour applies only under FastMapActivity. Action 11 waits for the user to pick a
        // point, while action 10 centres the map on the current lat/lng and draws the marker, so
        // lat and lng should be set before calling with 10.
        if (this.activity instanceof FastMapActivity) {
            switch (action) {
                case 11:
                    AppData.getInstance().setPositionSelector(this);
                    if (this.activity != null && this.tipShown) {
                        activity.showTimedDialog(
                                                                    5000, getResources().getString(R.string.planning_tool_select_point_tip));
                        this.tipShown = false;
                    }
                    break;
                case 10:
                    AppData.getInstance().setPositionSelector(this);
                    LatLng coord = new LatLng(lat, lng);
                    ((FastMapActivity)activity).mapView.setMapCenter(coord);
                    showMarker();
                    break;
                default:
                    // do nothing
            }
        }
    }

    public void setCurrentWayType(final Way.WTYPE type) {
        // All three buttons are deselected, then the matching one is selected; type must be
        // non-null because equals is called on it.
        this.wayType = type;
        this.wayTypeFootButton.setSelected(false);
        this.wayTypeCarButton.setSelected(false);
        this.wayTypeBusButton.setSelected(false);
        if (type.equals(Way.WTYPE.foot)) {
            this.wayTypeFootButton.setSelected(true);
        }
        else if (type.equals(Way.WTYPE.car)) {
            this.wayTypeCarButton.setSelected(true);
        }
        else if (type.equals(Way.WTYPE.bus)) {
            this.wayTypeBusButton.setSelected(true);
        }
    }

    public void setDefaultText(final String text) {
        this.defaultText = text;
        editText.setHint(this.defaultText);
    }

    public void setDuration(final long duration) {
        this.duration = duration;
        // The label shows the value formatted by CommonUtils.formatDurationMillis.
        this.timingTimeText.setText(CommonUtils.formatDurationMillis(duration));
    }

    public void setLat(final double lat) {
        this.lat = lat;
    }

    public void setLng(final double lng) {
        this.lng = lng;
    }

    public void setPinMarker(final boolean flag) {
        this.pinMarker = flag;
    }

    public void setPoi(final AGPoi poi) {
        this.poi = poi;
    }

    public void setPoiSearch(final boolean poiSearch) {
        this.poiSearch = poiSearch;
    }

    public void setText(final String text) {
        // Updates both the stored text and the field; the field change runs the text watcher, so
        // with POI search on the list can appear.
        this.text = text;
        editText.setText(this.text);
    }

    public void setTextEditVisible(final boolean isVisible) {
        this.textFrame.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setTimingButtonText(final String text) {
        this.timingButton.setText(text);
    }

    public void setTimingButtonVisible(final boolean isVisible) {
        this.timingButton.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setWayTypesVisible(final boolean isVisible) {
        this.wayTypeFootButton.setVisibility(isVisible ? VISIBLE : GONE);
        this.wayTypeCarButton.setVisibility(isVisible ? VISIBLE : GONE);
        this.wayTypeBusButton.setVisibility(isVisible ? VISIBLE : GONE);
    }

}
