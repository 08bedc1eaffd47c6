/*
 * Screen for entering or editing a visitor's name, surname and phone. onCreate reads a title, node
 * id and visitor id from the intent extras, prefills the fields from FootprintHelper.getVisitor,
 * and wires the save card and the keyboard Done action on the phone field to identical validation.
 * Saving needs all three fields non-empty; it then loads the visitor again, or creates one, copies
 * the fields in, stores it with FootprintHelper.updateVisitor and leaves through onBackPressed.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;
import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.DrawableProvider;
import com.cyrotia.model.Visitor;

public class VisitorEditActivity extends AGActionBarActivity implements DrawableProvider {

    private TextInputEditText nameField, surnameField, phoneField;
    private CardView saveCard;
    private String activityTitle = null;
    /**
     * Passed to FootprintHelper.getVisitor both when prefilling and when saving; stays null when
     * the intent has no such extra.
     */
    private String visitorId = null;
    private Visitor visitor;

    /**
     * Returns the journal background only while chatVisible is set; an OutOfMemoryError while
     * loading it is swallowed, so callers get null and must cope without a background.
     */
    @Override
    public final Drawable getDrawable2(){
        Drawable drawable = null;
        if (chatVisible)
            try {
                drawable = getResources().getDrawable(R.drawable.journal_background);
            } catch (OutOfMemoryError ignored) {}
        return drawable;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the back animation replaces the default transition; the save paths
        // also leave through here.
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the inherited places and beacon flags before the layout is set.
        placesVisible = false;
        beaconVisible = false;

        setContentView(R.layout.visitor_edit_activity);

        displayMetrics = getResources().getDisplayMetrics();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activityTitle = extras.getString("activityTitle");
            currentNodeId = extras.getString("nodeId");
            visitorId = extras.getString("visitorId");
        }

        nameField = findViewById(R.id.name);
        surnameField = findViewById(R.id.surname);
        phoneField = findViewById(R.id.telephone);
        // Formats the number while it is typed, using the device locale's conventions.
        phoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        saveCard = findViewById(R.id.saveVisitor);

        // Uses the passed title, or the edit_visitor string when none was given.
        if (activityTitle != null)
            chooseFilter(activityTitle);
        else
            chooseFilter(getResources().getString(R.string.edit_visitor));

        visitor = FootprintHelper.getVisitor(visitorId);
        if (visitor != null) {
            nameField.setText(visitor.getName());
            surnameField.setText(visitor.getSurname());
            phoneField.setText(visitor.getPhone());
        }

        saveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean someError = false;

                // Checks run phone, surname, name, so every empty field shows its error but focus
                // ends on the last one checked: with name and phone empty, focus lands on name.
                if (phoneField.getText().toString().isEmpty()) {
                    someError = true;
                    phoneField.setError(getString(R.string.empty_telephone_tip));
                    phoneField.requestFocusFromTouch();
                }
                if (surnameField.getText().toString().isEmpty()) {
                    someError = true;
                    surnameField.setError(getString(R.string.empty_surname_tip));
                    surnameField.requestFocusFromTouch();
                }
                if (nameField.getText().toString().isEmpty()) {
                    someError = true;
                    nameField.setError(getString(R.string.empty_name_tip));
                    nameField.requestFocusFromTouch();
                }

                if (someError) {
                    showToast(getString(R.string.visitor_edit_tip));
                } else {
                    // Fetches the visitor again instead of reusing the prefilled object; when none
                    // exists for visitorId a new Visitor is made, so this screen also adds
                    // visitors.
                    visitor = FootprintHelper.getVisitor(visitorId);
                    if (visitor == null)
                        visitor = new Visitor();
                    visitor.setName(nameField.getText().toString());
                    visitor.setSurname(surnameField.getText().toString());
                    visitor.setPhone(phoneField.getText().toString());
                    FootprintHelper.updateVisitor(visitor);

                    onBackPressed();
                }
            }
        });

        phoneField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same checks and save as the save card; returning true consumes Done, while any
                // other action returns false so default handling proceeds.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    boolean someError = false;

                    if (phoneField.getText().toString().isEmpty()) {
                        someError = true;
                        phoneField.setError(getString(R.string.empty_telephone_tip));
                        phoneField.requestFocusFromTouch();
                    }
                    if (surnameField.getText().toString().isEmpty()) {
                        someError = true;
                        surnameField.setError(getString(R.string.empty_surname_tip));
                        surnameField.requestFocusFromTouch();
                    }
                    if (nameField.getText().toString().isEmpty()) {
                        someError = true;
                        nameField.setError(getString(R.string.empty_name_tip));
                        nameField.requestFocusFromTouch();
                    }

                    if (someError) {
                        showToast(getString(R.string.visitor_edit_tip));
                    } else {
                        visitor = FootprintHelper.getVisitor(visitorId);
                        if (visitor == null)
                            visitor = new Visitor();
                        visitor.setName(nameField.getText().toString());
                        visitor.setSurname(surnameField.getText().toString());
                        visitor.setPhone(phoneField.getText().toString());
                        FootprintHelper.updateVisitor(visitor);

                        onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });

    }



}
