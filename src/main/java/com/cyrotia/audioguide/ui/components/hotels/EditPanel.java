/*
 * A LinearLayout panel on the map screen for renaming either a user favorite POI or a route point.
 * editPoi and editRoutePoint store the target in AppData and show its name. setEditMode swaps the
 * read-only label and menu button for the text field and tick button, and opens or closes the
 * keyboard. The tick button writes the new name back and saves it through FavoritesHelper.
 * addMenuItem fills a drop-down menu shown over a blackout overlay, and tapping the overlay closes
 * the menu.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.mtg.model.mobile.favorites.Point;

import java.util.HashMap;
import java.util.Map;

public class EditPanel extends LinearLayout {

    private Map<String, MapAdapter> poiMap;
    public LinearLayout menuLayout;
    private LinearLayout blackout;

    private ImageButton menuButton;
    private ImageButton menuTickButton;
    private EditText editText;

    private TextView editTextView;

    public EditPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.poiMap = new HashMap<>();

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View root = layoutInflater.inflate(R.layout.edit_panel, this);

        // In the layout editor, stop after inflation.
        if (isInEditMode()) {
            return;
        }

        blackout = (LinearLayout) findViewById(R.id.blackout);
        // Tapping the dimmed area outside the menu closes it.
        blackout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });

        editText = (EditText) findViewById(R.id.editPanelEditText);
        editTextView = (TextView) findViewById(R.id.editPanelEditTextView);

        menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
        menuButton = (ImageButton) findViewById(R.id.menuButton);
        // Toggles the menu; opening it also shows the blackout overlay that catches outside taps.
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuLayout.getVisibility() == VISIBLE) {
                    hideMenu();
                } else {
                    blackout.setVisibility(View.VISIBLE);
                    menuLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        menuTickButton = (ImageButton) findViewById(R.id.menuTick);
        // Needs an edited user POI or route point in AppData and a FastMapActivity as context. A stored favorite
        // takes precedence over a route point, and blank input falls back to the default label.
        menuTickButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                AGPoi userPoi = AppData.getInstance().getEditedUserPoi();
                String userPoiId = userPoi == null ? null : userPoi.getId();

                // Check if we're changing a POI favorite from My Places

                AGPoi favorite = userPoi == null ? null : FavoritesHelper.getUserFavorite(userPoiId);
                if (favorite != null) {
                    // Only blank checks use the trimmed text; a non-blank name is stored as typed,
                    // so " Home " keeps its spaces.
                    if (editText.getText().toString().trim().isEmpty()) {
                        favorite.poi.setTitle(getResources().getString(R.string.user_poi_default_label));
                    } else {
                        favorite.poi.setTitle(editText.getText() + "");
                    }
                    editTextView.setText(favorite.getName());
                    FavoritesHelper.saveFavoritePoi(favorite);
                    // Reloads the favorite from FavoritesHelper after saving, so AppData holds the
                    // stored copy.
                    AppData.getInstance().setEditedUserPoi(FavoritesHelper.getUserFavorite(userPoiId));
                    setEditMode(false);
                    // The map centres on the renamed favorite only when no distance POI is set.
                    if (AppData.getInstance().getDistancePoi() == null) {
                        ((FastMapActivity)getContext()).showPoiOnMap(favorite);
                    }
                } else {
                    // Check if we're changing a Route Point from My Places

                    Point point = AppData.getInstance().getEditedRoutePoint();
                    if (point != null) {
                        if (editText.getText().toString().trim().isEmpty()) {
                            point.setName(getResources().getString(R.string.user_poi_default_label));
                        } else {
                            point.setName(editText.getText() + "");
                        }
                        editTextView.setText(point.getName());
                        // Saves the edited route held in AppData, not the renamed point object
                        // itself.
                        FavoritesHelper.addFavoriteRoute(AppData.getInstance().getEditedUserRoute());
                        setEditMode(false);
                    }
                }

                ((FastMapActivity)getContext()).refreshPoiMarkers();
            }
        });
    }

    /**
     * Clears both edit targets so a later tick finds nothing to save, then hides the panel.
     */
    public void clearEditedData() {
        AppData.getInstance().setEditedRoutePoint(null);
        AppData.getInstance().setEditedUserPoi(null);

        setVisibility(GONE);
    }

    /**
     * Items appear in call order. Inflating without a parent means layout_ attributes on the item
     * root are not applied.
     */
    public void addMenuItem(int menuIconId, int menuTitleId, OnClickListener onClickListener) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View menuItem = layoutInflater.inflate(R.layout.poi_edit_panel_menu_item, null);
        ImageView image = (ImageView) menuItem.findViewById(R.id.image);
        TextView text = (TextView) menuItem.findViewById(R.id.text);

        text.setText(menuTitleId);
        image.setImageResource(menuIconId);
        menuItem.setOnClickListener(onClickListener);

        menuLayout.addView(menuItem);
    }

    /**
     * A null POI is ignored. The route point is not cleared here, but the tick handler checks a
     * stored favorite before a route point.
     */
    public void editPoi(AGPoi poi) {
        if (poi == null) return;

        AppData.getInstance().setEditedUserPoi(poi);

        editText.setText(poi.getName());
        editTextView.setText(poi.getName());
        setVisibility(View.VISIBLE);
    }

    public void editRoutePoint(Point point) {
        if (point == null) return;

        // Clears the user POI so the tick handler takes the route-point branch.
        AppData.getInstance().setEditedUserPoi(null);
        AppData.getInstance().setEditedRoutePoint(point);

        editText.setText(point.getName());
        editTextView.setText(point.getName());
        setVisibility(View.VISIBLE);
    }

    public void hideMenu() {
        blackout.setVisibility(View.GONE);
        menuLayout.setVisibility(View.GONE);
    }

    /**
     * true shows the text field and tick button and opens the keyboard; false shows the label and
     * menu button and closes the keyboard.
     */
    public void setEditMode(boolean mode) {
        editText.setVisibility(mode ? View.VISIBLE : View.GONE);
        editTextView.setVisibility(mode ? View.GONE : View.VISIBLE);

        menuButton.setVisibility(mode ? View.GONE : View.VISIBLE);
        menuTickButton.setVisibility(mode ? View.VISIBLE : View.GONE);

        // Display the keyboard
        if (mode) {
            // A name equal to the default label is cleared so the user types a new one; saving it
            // blank falls back to that label again.
            if (editText.getText().toString().equals(getResources().getString(R.string.user_poi_default_label))) {
                editText.setText("");
            }

            // The field is focused before showSoftInput, since the keyboard is shown for the
            // focused view.
            editText.setFocusable(true);
            editText.requestFocusFromTouch();
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        } else {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
