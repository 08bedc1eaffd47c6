/*
 * Collects a search word and a scope, then starts the results grid with the trimmed word, a scope
 * node id and the destination id. Three radio buttons give the scope: the current node, the
 * current city or hotel root, or global. onCreate hides and labels them from the node passed in
 * the extras and checks a default. searchPois reads the checked one when the keyboard's search key
 * or the search button is used.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.DrawableProvider;
import com.cyrotia.audioguide.ui.activities.OnShowMapListener;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;
import java.util.List;

public class HotelInfoSearchTypeSelectActivity extends AGActionBarActivity implements DrawableProvider,  OnShowMapListener {
    RadioButton globalRadio;
    RadioButton nodeRadio;
    RadioButton cityRadio;
    private String activityTitle = null;
    private String searchWord = "";
    private int highlightColor = 0xFF0080FF;
    private int textColor = 0xFFFFFFFF;
    private List<ILabelledImage> results = new ArrayList<>();
    /**
     * True when the current node is a city item, which makes the city radio search the destination
     * rather than the hotel root.
     */
    private boolean cityMode = false;
    private EditText searchEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adsEnabled = false;
        beaconVisible = false;
        cityMode = false;

        setContentView(R.layout.search_type_select);
        this.displayMetrics = getResources().getDisplayMetrics();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.activityTitle = bundle.getString("activityTitle");
            this.currentNodeId = bundle.getString("nodeId");
            this.searchWord = bundle.getString("search_word");
        }

        nodeRadio = (RadioButton) findViewById(R.id.node);
        cityRadio = (RadioButton) findViewById(R.id.city);
        globalRadio = (RadioButton) findViewById(R.id.global);
        searchEditText = (EditText) findViewById(R.id.simpleSearchView);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; other editor actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchPois(null);
                    handled = true;
                }
                return handled;
            }
        });
        searchEditText.requestFocus();

        RadioButton toSelect;
        // With no current node the node and city radios are hidden and global is checked.
        if(currentNodeId == null) {
            nodeRadio.setVisibility(View.GONE);
            cityRadio.setVisibility(View.GONE);
            toSelect = globalRadio;
        } else {
            // For a city item the city radio takes the destination city's name; otherwise it takes
            // the hotel's name when hotel info exists. In both cases the node radio is hidden when
            // the current node is that city or hotel root node.
            if(GlobalSearchHelper.isCityItem(currentNodeId)) {
                cityMode = true;
                Node cityNode = AppData.getInstance().getNodeById(AppPreferences.getInstance().getDestinationId());
                cityRadio.setText(AppData.getInstance().getCityInfoById(AppPreferences.getInstance().getDestinationId()).getName());
                if(cityNode != null && cityNode.getId().equals(currentNodeId)) {
                    nodeRadio.setVisibility(View.GONE);
                }
            } else {
                if(AppData.getInstance().getHotelInfo() != null) {
                    Node hotelNode = AppData.getInstance().getNodeById(AppData.getInstance().getHotelInfo().getRootNodeId());
                    cityRadio.setText(AppData.getInstance().getHotelInfo().getName());
                    if(hotelNode != null && hotelNode.getId().equals(currentNodeId)) {
                        nodeRadio.setVisibility(View.GONE);
                    }
                }
            }

            // Defaults to the node scope when it is visible, otherwise to the city scope.
            toSelect = nodeRadio.getVisibility() == View.VISIBLE ? nodeRadio : cityRadio;
        }
        toSelect.setChecked(true);
        this.activityTitle = getResources().getString(R.string.global_search);
        this.chooseFilter(activityTitle != null ? activityTitle : "");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    @Override
    public void showOnMap(View view) {

    }

    @Override
    public final Drawable getDrawable2() {
        if(chatVisible) {
            try {
                return getResources().getDrawable(R.drawable.journal_background);
            } catch (OutOfMemoryError err) {
                return null;
            }
        } else {
            return null;
        }
    }

    public void searchPois(View view) {
        EditText searchEditText = (EditText) findViewById(R.id.simpleSearchView);
        // The trimmed word needs at least 3 characters, so " ab " shows the too-short toast and
        // nothing else happens.
        if(searchEditText.getText().toString().trim().length() < 3) {
            Toast.makeText(this, getString(R.string.search_too_short), Toast.LENGTH_LONG).show();
            return;
        }
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // With nothing focused a new unattached View is used, so the hide call still has a view to
        // take a window token from.
        if(focus == null) {
            focus = new View(this);
        }
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        searchEditText.clearFocus();

        // The checked radio gives the scope: the current node, the city or hotel root, or all.
        String destinationId = AppPreferences.getInstance().getDestinationId();
        // Stays null when the global radio is checked.
        String scopeNodeId = null;
        if (nodeRadio.isChecked()) {
            scopeNodeId = currentNodeId;
        } else if (cityRadio.isChecked()) {
            // The city scope is the destination id in city mode or when there is no hotel info,
            // else the hotel's root node id.
            scopeNodeId = cityMode || AppData.getInstance().getHotelInfo() == null ? destinationId : AppData.getInstance().getHotelInfo().getRootNodeId();
        }
        Intent intent = new Intent(this, HotelInfoSearchItemsGridActivity.class);
        intent.putExtra("search_word", searchEditText.getText().toString().trim());
        intent.putExtra("nodeId", scopeNodeId);
        intent.putExtra("destinationId", destinationId);
        // This is the global_search title set in onCreate; the grid builds its own title from the
        // word.
        intent.putExtra("activityTitle", activityTitle);
        startActivity(intent);
    }

    /**
     * Asks the input method to show the keyboard for the given view, or for a new View when none
     * is passed.
     */
    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(view == null) {
            view = new View(this);
        }
        imm.showSoftInput(view, 0);
    }

}
