/*
 * Edits either the title or the note of one POI on a hotel grid screen, using one inflated layout
 * that holds a title panel and a note panel. The host calls bind() to load the current value and
 * record the resource id and list position, then showTitlePanel() or showNotePanel() to choose the
 * visible panel. Each panel's tick button writes the text through UserDb, filed as "journal" under
 * HotelInfoPOIGridActivity and as "comment" under HotelInfoPOICommentsGridActivity, and then
 * closes the panel with the host's cancel(null). The wasEmpty flag set in bind() lets a
 * still-blank edit close without writing anything.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.TextResource;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOICommentsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;

public class EditPanelLight extends LinearLayout {

    private final LinearLayout notePanel;
    private final LinearLayout titlePanel;

    private final EditText noteEdit;
    private final EditText titleEdit;

    private final TextView titleLabel;
    private String resourceId;
    private int position;
    /**
     * True when bind() found no title or note to show; together with a blank field at save time it
     * means nothing is written.
     */
    private boolean wasEmpty;

    public EditPanelLight(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        assert inflater != null;
        inflater.inflate(R.layout.edit_panel_light, this);

        titlePanel = findViewById(R.id.titlePanel);
        notePanel = findViewById(R.id.notePanel);
        titleEdit = findViewById(R.id.titleText);
        titleLabel = findViewById(R.id.titleText2);
        noteEdit = findViewById(R.id.noteEditText);
        ImageView titleCloseButton = findViewById(R.id.menuTick);
        // Inside the chat screen the panel gets larger touch targets; sizes are given in dp and
        // multiplied by the system display density, so at density 2.0 the 42 dp buttons become 84
        // px and the 16 dp horizontal padding becomes 32 px.
        if(context instanceof CustomHolderMessagesActivity){
            DisplayMetrics d = Resources.getSystem().getDisplayMetrics();
           titlePanel.setPadding((int) (16*d.density), (int) (8*d.density), (int) (16*d.density), (int) (8*d.density));
            final int imagePadding=(int) (10*d.density);
            ImageView notebuttonclose = findViewById(R.id.cancelButton);
            notebuttonclose.getLayoutParams().width = (int)(42*d.density);
            notebuttonclose.getLayoutParams().height = (int)(42*d.density);
            notebuttonclose.setPadding(imagePadding,imagePadding,imagePadding,imagePadding);
            final int noteimagePadding=(int) (4*d.density);
            titleCloseButton.getLayoutParams().width = (int)(42*d.density);
            titleCloseButton.getLayoutParams().height = (int)(42*d.density);
            titleCloseButton.setPadding(noteimagePadding,noteimagePadding,noteimagePadding,noteimagePadding);
        }
        // Title saving lives in saveTitle; the note tick below follows the same pattern inline,
        // but it passes the text as the fourth argument with kind "note" and leaves the host's
        // list untouched.
        titleCloseButton.setOnClickListener(v -> saveTitle(context, v));
        ImageButton noteCloseButton = findViewById(R.id.menuTick2);


        noteCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (noteEdit != null) {
                    // Only these two host activities are handled; in any other context the tick
                    // does nothing and the panel stays open.
                    if (context instanceof HotelInfoPOIGridActivity) {
                        if (wasEmpty && noteEdit.getText().toString().trim().isEmpty()) {
                            ((HotelInfoPOIGridActivity) context).cancel(null);
                            return;
                        }
                        // The write is attempted before cancel(null), and any exception is
                        // swallowed, so the panel closes whether or not the write succeeds.
                        try {
                            UserDb.getInstance(null)
                                    .insertOrUpdateTextResource(resourceId,"journal",""
                                            , noteEdit.getText().toString(),"note");
                        } catch (Exception e) {

                        }
                        ((HotelInfoPOIGridActivity) context).cancel(null);
                    } else if (context instanceof HotelInfoPOICommentsGridActivity) {

                        if (wasEmpty && noteEdit.getText().toString().trim().isEmpty()) {
                            ((HotelInfoPOICommentsGridActivity) context).cancel(null);
                            return;

                        }
                        try {
                            UserDb.getInstance(null)
                                    .insertOrUpdateTextResource(resourceId,"comment",""
                                            , noteEdit.getText().toString(),"note");
                        } catch (Exception e) {

                        }
                        ((HotelInfoPOICommentsGridActivity) context).cancel(null);

                    }
                }

            }
        });
    }

    /**
     * Saves the title for the POI at the bound position. A title that was empty at bind and is
     * still blank closes the panel without a write. Otherwise the text is stored under the bound
     * resourceId, copied into the host's pois entry at position, and that row is refreshed with
     * notifyItemChanged. If the write or the list update throws, the exception is swallowed and
     * the host still closes the panel.
     */
    private void saveTitle(final Context context, final View v) {
        if (context instanceof HotelInfoPOIGridActivity) {
            if (wasEmpty && titleEdit.getText().toString().trim().isEmpty()) {
                ((HotelInfoPOIGridActivity) context).cancel(null);
                return;
            }
            try {
                UserDb.getInstance(null)
                        .insertOrUpdateTextResource(resourceId,"journal"
                                ,titleEdit.getText().toString(),"","title");
                ((HotelInfoPOIGridActivity) context).pois.get(position).poi.setTitle(titleEdit.getText().toString());
                ((HotelInfoPOIGridActivity) context).adapter.notifyItemChanged(position);


            } catch (Exception e) {

            }
            ((HotelInfoPOIGridActivity) context).cancel(null);

        } else if (context instanceof HotelInfoPOICommentsGridActivity) {

            if (wasEmpty && titleEdit.getText().toString().trim().isEmpty()) {
                ((HotelInfoPOICommentsGridActivity) context).cancel(null);
                return;
            }
            try {
                UserDb.getInstance(null)
                        .insertOrUpdateTextResource(resourceId,"comment"
                                ,titleEdit.getText().toString(),"","title");
                ((HotelInfoPOICommentsGridActivity) context).pois.get(position).poi.setTitle(titleEdit.getText().toString());
                ((HotelInfoPOICommentsGridActivity) context).adapter.notifyItemChanged(position);


            } catch (Exception e) {

            }
            ((HotelInfoPOICommentsGridActivity) context).cancel(null);
        }
    }

    /**
     * Hides the note panel and shows only the title panel, tinted with the given color.
     */
    public final void showTitlePanel(int color) {
        notePanel.setVisibility(GONE);
        titlePanel.setVisibility(VISIBLE);
        titlePanel.setBackgroundColor(color);

    }

    /**
     * Loads the POI into the fields and keeps resourceId and position for the later save; a null
     * entity returns at once and leaves the previous bind's state in place. wasEmpty is reset
     * first so it reflects only this bind.
     */
    public final void bind(AGPoi entity, int type, String resourceId, int position) {
        if (entity == null) {
            return;
        }
        this.resourceId = resourceId;
        this.position = position;
        wasEmpty = false;
        // Type 0 fills the editable title from the POI name; any other type shows the name as a
        // read-only label and loads the note from UserDb by resourceId.
        if (type == 0) {  // titel bearbeiten

            String title = entity.getName();
            if (title == null || title.trim().isEmpty()) {
                titleEdit.getText().clear();
                wasEmpty = true;
            } else {

                titleEdit.setText(title);
            }


        } else {      // notiz bearbeiten

            titleLabel.setText(entity.getName());
            if (noteEdit != null) {

                TextResource data = UserDb.getInstance(null).getTextResourceById(resourceId);
                // A missing resource, or one whose toString is blank, counts as empty; otherwise
                // the field shows getText1 of the stored resource.
                if(data==null || data.toString().trim().isEmpty()) {
                    noteEdit.getText().clear();
                    wasEmpty = true;
                }
                else {

                    noteEdit.setText(data.getText1());
                }


            }
        }
    }

    /**
     * For a non-zero type, bind() is what fills the note field this panel shows.
     */
    public final void showNotePanel(int color) {
        notePanel.setVisibility(VISIBLE);
        notePanel.setBackgroundColor(color);
        titlePanel.setVisibility(GONE);

    }


}
