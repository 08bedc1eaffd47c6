/*
 * Shows the user's plan journals for the current destination as a one-column RecyclerView, and
 * switches between that list and two editing dialogs, a day editor (dayDialog) and a text editor
 * (textDialog). The constructor wires the views and asks DbTasks for the destination's journals.
 * The reply comes back through messageHandler on the main looper, which sorts the journals into
 * plan, faw and route groups and may reopen the day editor for the journal last stored in
 * preferences. Each JournalCallbacks method records the selected journal or tracker and an integer
 * currentAction, then shows a dialog. The textDialog confirm listener later reads that action,
 * edits trackers and saves the whole journal through ObjectStore.putObjectWithStamp, then resets
 * the action to -1 and returns to the day editor. The view's mode, action and selection are
 * written to a Bundle on save, and restore rebuilds the mode and looks the selection up again in
 * ObjectStore.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.popup.PopupHolder;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPlanningActivity;
import com.cyrotia.audioguide.ui.activities.hotels.JournalCallbacks;
import com.cyrotia.audioguide.ui.adapters.hotels.PlanningDayAdapter;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.cyrotia.model.Journal;
import com.cyrotia.model.Journal.JTYPE;
import com.cyrotia.model.ObjBox;
import com.cyrotia.mtg.model.mobile.Tracker;
import com.cyrotia.mtg.model.mobile.Tracker.TYPE;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tg.mob.dbtask.DbTasks;
import tg.mob.dbtask.ObjectStore;
import tg.mob.dbtask.TaskItem;

/**
 * The JournalCallbacks methods are wired here as follows: onJournalOpened asks to delete a
 * journal, onJournalClosed opens the day editor, onJournalChanged starts a new note,
 * onJournalTracked asks to remove a tracker, and onJournalUntracked renames one. Both the adapter
 * and the day dialog are handed this instance as their callback target.
 */
public class PlanningView extends LinearLayout implements JournalCallbacks {
    private TextView toolbarTitle;
    private LinearLayout toolbarLayout;
    private LinearLayout buttonsLayout;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The adapter is built on the same journals list object. Every change to journals must
     * therefore be followed by a matching notify call, or the adapter's positions drift from the
     * list.
     */
    PlanningDayAdapter adapter;
    private TextView cityTitle;
    private ImageView backArrow;
    private View rootView;
    private View plusButton;
    private View plusButtonCenter;

    private TextView toolbarEditText;
    private ImageButton toolbarClearButton;
    private RelativeLayout toolbarTextFrame;

    private EditTextDialog textDialog;
    private EditDayDialog dayDialog;
    private TextView dayNumberView;

    /**
     * The string resource last shown by showTitle. It is saved with the instance state, and a
     * value of 0 makes restore fall back to the plans title.
     */
    private int currentTitleResId;
    /**
     * The 1-based position of the day being edited. For example, the third journal in the list
     * gives 3, and addJournal with two journals present gives 3.
     */
    private int dayNumber;

    /**
     * This is only read by handleBackPress. While it is false, back presses are not handled here
     * at all.
     */
    private boolean active;

    private PopupHolder popup;
    /**
     * The pending edit. -1 means none. onJournalClosed sets 1, addJournal sets 2,
     * onJournalUntracked sets 4 and onJournalChanged sets 5. The confirm listeners branch on it
     * and then reset it to -1.
     */
    private int currentAction = -1;
    /**
     * Holds only plan-type journals, in the order the load returned them. A journal's index here
     * is its row position in the adapter.
     */
    java.util.List<Journal> journals = new ArrayList<>();
    /**
     * Filled with route-type journals on each load. It is cleared together with journals.
     */
    private List<Journal> routes = new ArrayList<>();
    /**
     * showPlans sets this true and showTitle sets it false. Restore uses it to choose which of the
     * two modes to rebuild.
     */
    private boolean plansVisible = false;
    private boolean isBusy = false;
    private HotelInfoPlanningActivity hostActivity = null;

    /**
     * The root touch listener returns the inverse of this flag. While it is false, touches
     * reaching the root are consumed; while it is true, they pass on.
     */
    private boolean blockTouch = false;

    /**
     * The journal that the pending action applies to. It is saved by id and looked up again on
     * restore. showPlans clears it, and that makes openDayEditor fall back to finishEditing.
     */
    private Journal selectedJournal;
    /**
     * The tracker that actions 4 and 10 edit. It is saved by its time value, because the time
     * serves as its identity within a journal.
     */
    private Tracker selectedTracker;
    private Handler messageHandler;

    /**
     * Static, so every instance shares it and it outlives the view. It holds the faw-type journal
     * from the last load, or one that the rename and add paths create lazily when none is loaded.
     * Its trackers are the records whose time stamps other trackers store as object ids.
     */
    private static Journal fawJournal;

    public PlanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout's children directly to it, so
        // the findViewById calls below search that layout.
        rootView = inflater.inflate(R.layout.layout_planning, this);
        // In the layout editor the constructor stops here. No listeners, preferences, database
        // request or activity sizing runs in preview.
        if (isInEditMode())
            return;
        // This listener is attached to the root, so it only sees touches that no child dialog or
        // list consumed first.
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //prevent any background touch
                return !blockTouch;
            }
        });
        // Only a HotelInfoPlanningActivity host enables back-arrow resizing, the back-arrow click
        // and the empty-list toast. Any other host leaves hostActivity null and skips all three.
        if(context instanceof HotelInfoPlanningActivity){
            hostActivity = (HotelInfoPlanningActivity) context;
        }
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        textDialog = (EditTextDialog)findViewById(R.id.editTextDialog);
        dayDialog = (EditDayDialog)findViewById(R.id.newDayDialog);

        toolbarTitle = (TextView)findViewById(R.id.toolbarTitle);
        toolbarLayout = (LinearLayout) findViewById(R.id.toolbarLayout);
        buttonsLayout = (LinearLayout) findViewById(R.id.buttonsLayout);

        // A GridLayoutManager with a span count of 1 lays the rows out as a single column.
        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets this view as its callback, so row actions arrive at the
        // JournalCallbacks methods below.
        adapter = new PlanningDayAdapter(journals, this);
        recyclerView.setAdapter(adapter);
        plusButton = findViewById(R.id.plusButton);
        // Both plus buttons call addJournal. updatePlusButtons keeps exactly one of them visible:
        // the centered one when the list is empty, the other one otherwise.
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addJournal();
            }
        });
        plusButtonCenter = findViewById(R.id.plusButtonCenter);
        plusButtonCenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addJournal();
            }
        });
        backArrow = (ImageView)findViewById(R.id.toolbarBackArrow);
        cityTitle = (TextView)findViewById(R.id.cityTitle);
        // The toolbar city title comes from preferences. showPlans writes the same name into
        // toolbarTitle.
        cityTitle.setText(AppPreferences.getInstance().getRealDestinationName());
        toolbarEditText = (TextView)findViewById(R.id.toolbarEditTextView);
        toolbarClearButton = (ImageButton) findViewById(R.id.toolbarEditTextClear);
        toolbarTextFrame = (RelativeLayout)findViewById(R.id.toolbarTextFrame);
        dayNumberView = (TextView)findViewById(R.id.toolbarDayNumber);

        if (hostActivity != null) {
            float backArrowSize = hostActivity.backArrowSize;
            DisplayMetrics displaymetrics = hostActivity.getResources().getDisplayMetrics();
            // Resizing only happens for sizes above 45 dp. For example, 48 dp at density 2.0 gives
            // a 96 px square arrow.
            if (backArrowSize > 50 - 5) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (int) (backArrowSize * displaymetrics.density),
                        (int) (backArrowSize * displaymetrics.density));
                // The padding is converted from dp the same way. For example, 10 dp at density 2.0
                // gives 20 px left and right and 18 px top and bottom, after the 0.9 factor.
                int paddingInPixels = (int) (hostActivity.backArrowPadding * displaymetrics.density);
                backArrow.setLayoutParams(params);
                backArrow.setPadding(paddingInPixels, (int) (paddingInPixels * 0.9f), paddingInPixels, (int) (paddingInPixels * 0.9f));
            }
        }
        // Tapping the day number leaves editing. finishEditing resets the day dialog when a
        // journal is selected, and showPlans then hides both dialogs and clears the selection.
        dayNumberView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEditing();
                showPlans();
            }
        });
        backArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hostActivity != null) {
                    hostActivity.onBackPressed();
                }
            }
        });

        // The first listener is the text dialog's confirm action. It copies currentAction before
        // branching, because the branches call methods that may change fields.
        textDialog.setClickListeners(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final int lastAction = currentAction;

                int index;
                // Action 1 (from onJournalClosed) and action 2 (from addJournal) both end in
                // renameToNotes. That gives the selected journal the my_notes title, persists it
                // and refreshes its row.
                if (lastAction == 1 || lastAction == 2) {
                    renameToNotes(PlanningView.this.selectedJournal);
                } else {
                    switch (lastAction) {
                        // The tracker being renamed already has a nonzero time. saveTracker
                        // therefore only persists the journal again and does not append a second
                        // copy.
                        case 4: { //rename tracker
                            Journal journal1 = selectedJournal;
                            Tracker tracker = selectedTracker;
                            tracker.setTitle(PlanningView.this.textDialog.getText());
                            saveTracker(journal1, tracker);
                            index = journals.indexOf(journal1);
                            // The day dialog shows the journal's trackers, so it is refreshed
                            // along with the list row.
                            dayDialog.refreshJournal();
                            adapter.notifyItemChanged(index);
                            rootView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        break;
                        // A new tracker starts with time 0. saveTracker stamps it with the current
                        // millis and appends it to the journal's tracker list before persisting.
                        case 5: {// add note
                            Journal journal2 = selectedJournal;
                            Tracker tracker = new Tracker();
                            tracker.setType(TYPE.note);
                            tracker.setTitle(PlanningView.this.textDialog.getText());
                            saveTracker(journal2, tracker);
                            index = journals.indexOf(journal2);
                            adapter.notifyItemChanged(index);
                            rootView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        break;
                        // No data changes in this branch. It only rebinds the selected journal's
                        // row.
                        case 8: { // edit note
                            Journal journal3 = selectedJournal;
                            index = journals.indexOf(journal3);
                            adapter.notifyItemChanged(index);
                        }
                        break;
                        // The tracker keeps its new title, and its object id is pointed either at
                        // the POI chosen in the dialog or at a record in the faw journal holding
                        // the typed coordinates.
                        case 10: { // rename poi tracker
                            Journal journal4 = selectedJournal;
                            Tracker tracker = selectedTracker;
                            tracker.setTitle(textDialog.getText());
                            if (textDialog.getPoi() == null) {
                                // The faw journal is created on first need if the load did not
                                // supply one.
                                if (fawJournal == null) {
                                    fawJournal = createJournal(JTYPE.faw, "faw");
                                }
                                String id = tracker.getObjectId();
                                // The tracker's object id is looked up as a time stamp among the
                                // faw journal's trackers.
                                Tracker rec = getRecord(fawJournal, id);
                                // With no matching record, a new one is made. saveTracker gives it
                                // a fresh time stamp, and the tracker's objectId is set to that
                                // stamp.
                                if (rec == null) {
                                    rec = new Tracker();
                                    rec.setType(TYPE.faw);
                                }
                                // The coordinates are overwritten even when a matching record
                                // already exists, so renaming also moves it.
                                rec.setLat(textDialog.getLat());
                                rec.setLng(textDialog.getLng());
                                saveTracker(fawJournal, rec);
                                // For example, a record whose time is 42 gives the object id "42",
                                // which getRecord later matches again.
                                tracker.setObjectId("" + rec.getTime());
                            } else {
                                tracker.setObjectId(textDialog.getPoi().getId());
                            }
                            // The faw record is saved first, so the time this tracker points at
                            // has already been assigned.
                            saveTracker(journal4, tracker);
                            // This only has an effect when the host is a RouteActivity. It removes
                            // every map marker and re-arms the planning handler.
                            clearRouteMarkers();
                            index = journals.indexOf(journal4);
                            dayDialog.refreshJournal();
                            adapter.notifyItemChanged(index);
                        }
                        break;
                        // A new faw-type tracker is added to the selected journal. Its object id
                        // is the chosen POI's id or, without a POI, the time stamp of a new faw
                        // record holding the typed title and coordinates.
                        case 11: //add new markerless poi to route
                        {
                            Journal journal5 = selectedJournal;
                            blockTouch = false;
                            Tracker tracker = new Tracker();
                            tracker.setType(TYPE.faw);
                            tracker.setTitle(textDialog.getText());
                            String id = "";
                            if (textDialog.getPoi() != null) {
                                id = textDialog.getPoi().getId();
                            } else {
                                Tracker fawRecord = new Tracker();
                                fawRecord.setType(TYPE.faw);
                                fawRecord.setTitle(textDialog.getText());
                                fawRecord.setLat(textDialog.getLat());
                                fawRecord.setLng(textDialog.getLng());
                                if (fawJournal == null) {
                                    fawJournal = createJournal(JTYPE.faw, "faw");
                                }
                                saveTracker(fawJournal, fawRecord);
                                // fawRecord was new with time 0, so saveTracker has just given it
                                // the current millis. That value becomes the reference stored in
                                // the tracker.
                                id = "" + fawRecord.getTime();
                            }
                            tracker.setObjectId(id);
                            saveTracker(journal5, tracker);
                            clearRouteMarkers();
                            index = journals.indexOf(journal5);
                            adapter.notifyItemChanged(index);
                            rootView.setBackgroundColor(getResources().getColor(R.color.color_white_true));
                            blockTouch = false;
                        }
                        break;
                        default:
                            break;
                    }
                }

                // The reset comes before reopening the editor, so a later confirm with no new
                // action falls through to the default branch.
                currentAction = -1;
                // Control goes back to the day editor, or to the plan list when no journal is
                // selected.
                openDayEditor();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDayEditor();
            }
        });

        // In the constructor both day dialog buttons have empty listeners. onRestoreInstanceState
        // installs listeners that dispatch on currentAction.
        dayDialog.setClickListeners(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The handler is bound to the main looper, so the database reply updates the lists and
        // adapter on the UI thread.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                new StringBuilder("handleMessage ").append(msg.what).append(" , ").append(msg.arg1);
                // The task arrives in msg.obj. If it is null or has no dataBox, the whole reply is
                // ignored and the current lists stay as they were.
                TaskItem task = (TaskItem) msg.obj;

                // GETJOURNALS is the only message kind handled. Any other what value does nothing.
                if (msg.what == MessageType.GETJOURNALS.id) {
                    if (task != null && task.dataBox != null) {
                        List<Journal> list = new ArrayList<>();
                        // A null or empty object list leaves list empty, which then clears
                        // journals and routes below.
                        if (task.dataBox.getObjects() != null && task.dataBox.getObjects().size()>0) {
                            for (ObjBox obox : task.dataBox.getObjects()) {
                                if (obox.getJournal() != null) {
                                    list.add(obox.getJournal());
                                }
                            }
                        }

                        // Both lists are rebuilt from scratch. fawJournal is not reset, so a reply
                        // without a faw journal keeps the one held from before.
                        journals.clear();
                        routes.clear();

                        // Journals with a null type are skipped. For example, [plan A, faw F,
                        // route R, plan B] gives journals [A, B], routes [R] and fawJournal F. If
                        // several faw journals arrive, the last one is kept.
                        for (Journal journal : list) {
                            if (journal.getJtype() != null) {
                                if (journal.getJtype().equals(Journal.JTYPE.plan)) {
                                    journals.add(journal);
                                } else if (journal.getJtype().equals(Journal.JTYPE.faw)) {
                                    fawJournal = journal;
                                } else if (journal.getJtype().equals(Journal.JTYPE.route)) {
                                    routes.add(journal);
                                }
                            }
                        }

                        // The whole list was replaced, so the adapter rebinds every row.
                        adapter.notifyDataSetChanged();

                        // The id that onJournalClosed and addJournal store in preferences. "none"
                        // is returned when nothing is stored.
                        String id = AppPreferences.getInstance().preferences.getString("current_journal_id", "none");
                        Journal currentJournal = null;
                        if (journals != null) {
                            for (Journal journal : journals) {
                                if (journal.getId().equals(id)) {
                                    currentJournal = journal;
                                    break;
                                }
                            }
                        }

                        // If the stored journal is still among the plans, its day editor opens
                        // again. This also stores its id again and sets currentAction to 1.
                        if (currentJournal != null)
                            onJournalClosed(currentJournal);

                        // This runs after the refill, so an empty result shows the centered plus
                        // button and, in the hotel host, the help toast.
                        updatePlusButtons();
                    }
                }
            }
        };

        // The journals are requested once, in the constructor, for the current destination id. The
        // reply comes back as a GETJOURNALS message to messageHandler.
        DbTasks.requestJournalsFor(messageHandler, MessageType.GETJOURNALS.id, AppPreferences.getInstance().getDestinationId());
        setBackgroundColor(context.getResources().getColor(R.color.color_white_true));
    }

    /**
     * Builds a journal of the given type and title for the current destination and stores it with
     * stamp 0L. The caller must add it to journals itself if it should appear in the list.
     */
    private static Journal createJournal(JTYPE jType, String title) {
        Journal journal = UserDb.getNewJournal();
        journal.setJtype(jType);
        journal.setTitle(title);
        journal.setDestinationId(AppPreferences.getInstance().getDestinationId());
        ObjectStore.getInstance().putObjectWithStamp(journal, 0L);
        return journal;
    }

    /**
     * Switches to editing mode: the list, the button bar and the toolbar layout are hidden, and
     * the resource id is kept for restore. If setText throws for an unknown resource id, the
     * exception is caught and the title is left as it was.
     */
    private void showTitle(int resourceId) {
        setBackgroundColor(Color.TRANSPARENT);
        toolbarClearButton.setVisibility(View.GONE);
        currentTitleResId = resourceId;
        buttonsLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        toolbarLayout.setVisibility(View.GONE);
        try {
            toolbarTitle.setText(currentTitleResId);
        } catch (Exception e) {
            new StringBuilder("no resource found for id: ").append(resourceId).append(e);
        }
        plansVisible = false;
    }

    /**
     * Sets the my_notes title, persists the journal and refreshes its row. It is reached through
     * actions 1 and 2 on confirm.
     */
    private void renameToNotes(Journal journal) {
        journal.setTitle(getResources().getString(R.string.my_notes));
        ObjectStore.getInstance().putObjectWithStamp(journal, 0L);
        int index = journals.indexOf(journal);
        adapter.notifyItemChanged(index);
        rootView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * A tracker time of 0 marks a tracker not yet in the journal. It gets the current millis and
     * is appended, so saving the same tracker twice appends it only once. Any nonzero time just
     * persists the journal again. A null tracker stores nothing.
     */
    private static void saveTracker(Journal journal, Tracker tracker) {
        new StringBuilder("saveRecord ").append(journal.getId()).append(" : ")
                .append(tracker == null ? "null" : (tracker.getTime() + " / " + tracker.getType()));
        if (tracker != null) {
            if (tracker.getTime() == 0) {
                tracker.setTime(System.currentTimeMillis());
                journal.getTrackersList().add(tracker);
            }
            ObjectStore.getInstance().putObjectWithStamp(journal, 0L);
        }
    }

    /**
     * Scans the journal's trackers in order for the first one whose time, written as a decimal
     * string, equals id. For example, id "42" matches a tracker with time 42. If there is no
     * match, or id is null, the result is null.
     */
    private static Tracker getRecord(Journal journal, String id) {
        new StringBuilder("getRecord ").append(journal).append(" id= ").append(id);
        Tracker rec = null;
        for (Tracker r : journal.getTrackersList()) {
            if (("" + r.getTime()).equals(id)) {
                rec = r;
                break;
            }
        }
        return rec;
    }

    /**
     * The iterator's remove drops each marker from the list while the loop walks it, which avoids
     * a ConcurrentModificationException. Each marker is also removed from the map view. The
     * planning handler is then set up again.
     */
    private void clearRouteMarkers() {
        if (getContext() instanceof RouteActivity) {
            RouteActivity routeActivity = (RouteActivity) getContext();
            Iterator<Marker> iter = routeActivity.markers.iterator();
            while (iter.hasNext()) {
                Marker m = iter.next();
                routeActivity.mapFragment.mapView.removeMarker(m);
                iter.remove();
            }
            routeActivity.setupPlanningHandler();
        }
    }

    /**
     * Asks whether to delete the journal, with the journal's title appended to the prompt. No is
     * passed a null listener, so it only closes the dialog.
     */
    @Override
    public final void onJournalOpened(Journal journal) {
        selectedJournal = journal;

        AlertDialogBuilder.getInstance().createTwoButtonDialog(getContext(), "",
                getResources().getText(R.string.planning_delete_text) + journal.getTitle(),
                getResources().getString(android.R.string.yes), getResources().getString(android.R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ObjectStore.getInstance().deleteLocalObject(journal);
                        // The index is taken before removal. The range notify then rebinds the
                        // rows that moved up. For example, with 4 journals and index 1 removed,
                        // rows 1 to 2 are rebound (size 3 minus 1 gives a count of 2).
                        int index = journals.indexOf(journal);
                        journals.remove(index);
                        adapter.notifyItemRemoved(index);
                        adapter.notifyItemRangeChanged(index, journals.size() - index);
                        // Deleting the last journal switches to the centered plus button.
                        updatePlusButtons();
                    }
                }, null, R.layout.alert_dialog_planning).show();
    }

    /**
     * Opens the day editor for the journal and stores its id in preferences, so the next load
     * reopens it. currentAction 1 means a later confirm gives it the my_notes title.
     */
    @Override
    public final void onJournalClosed(Journal journal) {
        selectedJournal = journal;
        AppPreferences.getInstance().setCurrentJournalId(selectedJournal.getId());

        currentAction = 1;
        showTitle(R.string.nb_edit_journal);
        dayDialog.setPoiSearch(false);
        rootView.setBackgroundColor(getResources().getColor(R.color.color_white_true));
        blockTouch = false;
        dayDialog.setGravity(Gravity.TOP);
        dayDialog.setJournal(selectedJournal, this);
        // The day number is the 1-based list position. For example, index 2 shows day 3.
        dayDialog.setNumber(journals.indexOf(selectedJournal) + 1);
        dayNumber = journals.indexOf(selectedJournal) + 1;
        dayDialog.show2();
    }

    /**
     * Starts a new note. Action 5 tells the confirm listener to append a note tracker with the
     * typed text to this journal.
     */
    @Override
    public final void onJournalChanged(Journal journal) {
        selectedJournal = journal;
        currentAction = 5;
        showTitle(R.string.nb_add_note);
        textDialog.setCurrentAction(currentAction);
        textDialog.setPoiSearch(false);
        rootView.setBackgroundColor(getResources().getColor(R.color.color_white_true));
        blockTouch = false;
        textDialog.setGravity(Gravity.TOP);
        textDialog.show(getResources().getString(R.string.planning_tool_type_text));
    }

    /**
     * Shows the day dialog for selectedJournal. With nothing selected it goes to finishEditing,
     * which then shows the plan list.
     */
    public final void openDayEditor() {
        if (selectedJournal == null) {
            finishEditing();
            return;
        }
        dayDialog.setPoiSearch(false);
        rootView.setBackgroundColor(getResources().getColor(R.color.color_white_true));
        blockTouch = false;
        dayDialog.setGravity(Gravity.TOP);
        dayDialog.setNumber(journals.indexOf(selectedJournal) + 1);
        dayNumber = journals.indexOf(selectedJournal) + 1;
        dayDialog.setJournal(selectedJournal, this);
        dayDialog.show2();

    }

    /**
     * With a selected journal this only resets the day dialog and stays in editing mode. The plan
     * list is shown only when nothing is selected.
     */
    public final void finishEditing() {
        if (selectedJournal == null) {
            showPlans();
            return;
        }
        dayDialog.reset();
    }

    /**
     * Asks whether to remove the tracker. The journal is persisted only if the tracker was
     * actually in its list, but the day dialog and the row are refreshed either way.
     */
    @Override
    public final void onJournalTracked(Journal journal, Tracker tracker) {
        selectedJournal = journal;
        selectedTracker = tracker;
        AlertDialogBuilder.getInstance().createTwoButtonDialog(getContext(), "",
                getContext().getString(R.string.planning_delete_text) + " " + getContext().getString(R.string.planning_note) + tracker.getTitle(),
                getContext().getString(R.string.answer_yes), getContext().getString(R.string.answer_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (journal.getTrackersList().remove(tracker)) {
                            ObjectStore.getInstance().putObjectWithStamp(journal, 0L);
                        }
                        int index = journals.indexOf(journal);
                        dayDialog.refreshJournal();
                        adapter.notifyItemChanged(index);
                    }
                }, null, R.layout.alert_dialog_planning).show();
    }

    /**
     * Starts renaming the tracker, with its current title filled into the text dialog. Action 4
     * makes the confirm listener save the new title.
     */
    @Override
    public final void onJournalUntracked(Journal journal, Tracker tracker) {
        dayDialog.reset();
        selectedJournal = journal;
        selectedTracker = tracker;
        currentAction = 4;
        showTitle(R.string.nb_edit_note);
        textDialog.setCurrentAction(currentAction);
        textDialog.setText(tracker.getTitle());
        textDialog.setPoiSearch(false);
        rootView.setBackgroundColor(getResources().getColor(R.color.color_white_true));
        blockTouch = false;
        textDialog.setGravity(Gravity.TOP);
        textDialog.show(textDialog.getResources().getString(R.string.name));
    }

    /**
     * Dismisses any popup that is showing, then opens the day editor on a journal titled with the
     * next day number. A notes journal is created only when the list is empty; otherwise the first
     * journal is reused and retitled.
     */
    public final void addJournal() {
        if(popup != null && popup.window.isShowing()){
            popup.window.dismiss();
        }
        currentAction = 2;
        showTitle(R.string.nb_add_journal);
        // The number shown is the list size plus 1. For example, one existing journal gives 2.
        dayDialog.setNumber(journals.size() + 1);
        dayNumber = journals.size() + 1;
        // The default text and the title below both use the stored day counter plus 1. For
        // example, a counter of 2 gives the nb_day string followed by " 3".
        dayDialog.setDefaultText(getResources().getString(R.string.nb_day) + " " + (AppPreferences.getInstance().getJournalDayNumber() + 1));
        Journal journal;
        if (journals.isEmpty()) { // no journal yet: create the notes journal
            journal = createJournal(JTYPE.plan, getResources().getString(R.string.my_notes));
            journals.add(journal);
            adapter.notifyItemInserted(journals.indexOf(journal));
        } else {
            journal = journals.get(0);
        }
        // The transparent background set here is replaced by the white one set a few lines below.
        rootView.setBackgroundColor(Color.TRANSPARENT);
        updatePlusButtons();
        selectedJournal = journal;
        selectedJournal.setTitle(getResources().getString(R.string.nb_day) + " " + (AppPreferences.getInstance().getJournalDayNumber() + 1));

        // Storing the id means the next journal load reopens this journal's day editor.
        AppPreferences.getInstance().setCurrentJournalId(selectedJournal.getId());
        dayDialog.setJournal(selectedJournal, this);
        rootView.setBackgroundColor(getResources().getColor(R.color.color_white_true));
        blockTouch = false;
        dayDialog.show2();
        // A simulated click on addNoteText moves straight on to the dialog's add-note step.
        dayDialog.addNoteText.performClick();
    }

    /**
     * Returns to list mode: both dialogs are hidden, the toolbar shows the destination name, and
     * the selection is cleared. Clearing the selection is what makes openDayEditor fall back here
     * later.
     */
    public final void showPlans() {
        textDialog.setVisibility(View.GONE);
        dayDialog.setVisibility(View.GONE);
        setBackgroundColor(getContext().getResources().getColor(R.color.color_white_true));
        buttonsLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.VISIBLE);
        toolbarTitle.setText(AppPreferences.getInstance().getRealDestinationName());
        plansVisible = true;
        updatePlusButtons();
        selectedJournal = null;
        toolbarClearButton.setVisibility(View.GONE);
    }

    /**
     * Exactly one plus button is visible at any time. The instanceof test also covers a null
     * hostActivity, so the toast only appears with the hotel host and an empty list.
     */
    final void updatePlusButtons() {
        plusButton.setVisibility(journals.isEmpty() ? View.GONE : View.VISIBLE);
        plusButtonCenter.setVisibility(journals.isEmpty() ? View.VISIBLE : View.GONE);
        if (journals.isEmpty() && hostActivity instanceof HotelInfoPlanningActivity) {
            Toast.makeText(AGApplication.getAppContext(), R.string.my_notes_help, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When inactive this returns false without touching the dialogs. Otherwise the text dialog
     * decides first. If it does not handle the press, the day dialog is told, but false is still
     * returned so the caller goes on with its own back handling.
     */
    public final boolean handleBackPress() {
        if(!active)
            return false;
        if (textDialog.handleBack()) {
            return true;
        }
        dayDialog.onBackPressed();
        return false;
    }

    public EditTextDialog getEditTextDialog() {
        return textDialog;
    }

    /**
     * Only a Bundle from onSaveInstanceState is unpacked. Any other state goes straight to the
     * superclass.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle){
            Bundle bundle = (Bundle) state;
            setVisibility(bundle.getBoolean("visibility") ? VISIBLE : GONE);
            plansVisible = bundle.getBoolean("plansVisibility");
            currentTitleResId = bundle.getInt("currentTitleResId");
            if(plansVisible){
                showPlans();
            } else {
                // 0 means showTitle never ran before the save, so the generic plans title is used.
                if(currentTitleResId == 0){
                    currentTitleResId = R.string.plans;
                }
                showTitle(currentTitleResId);
            }
            // currentAction is set after showTitle, because showTitle leaves it unchanged.
            currentAction = bundle.getInt("currentAction");
            String currentJournalId = bundle.getString("currentJournalId");
            selectedJournal = ObjectStore.getInstance().getObject2(currentJournalId, Journal.class);
            if(selectedJournal != null){
                // getLong returns 0 when the key is missing. That would match only a tracker whose
                // time is still 0.
                Long trackerTime = bundle.getLong("currentTrackerId");
                for(Tracker tracker: selectedJournal.getTrackersList()){
                    if(tracker.getTime() == trackerTime.longValue()){
                        selectedTracker = tracker;
                        break;
                    }
                }
            }
            // The restore path reinstalls the action dispatch shown in the constructor. Here the
            // second textDialog button clears the action first, so, as in the constructor, it only
            // reopens the day editor.
            textDialog.setClickListeners(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With these listeners reinstalled, a confirm after a restore still applies
                    // the pending action saved in the bundle.
                    final int lastAction = currentAction;

                    int index;
                    if (lastAction == 1 || lastAction == 2) {
                        renameToNotes(PlanningView.this.selectedJournal);
                    } else {
                        switch (lastAction) {
                            case 4: { //rename tracker
                                Journal journal1 = selectedJournal;
                                Tracker tracker = selectedTracker;
                                tracker.setTitle(PlanningView.this.textDialog.getText());
                                saveTracker(journal1, tracker);
                                index = journals.indexOf(journal1);
                                dayDialog.refreshJournal();
                                adapter.notifyItemChanged(index);
                                rootView.setBackgroundColor(Color.TRANSPARENT);
                            }
                            break;
                            case 5: {// add note
                                Journal journal2 = selectedJournal;
                                Tracker tracker = new Tracker();
                                tracker.setType(TYPE.note);
                                tracker.setTitle(PlanningView.this.textDialog.getText());
                                saveTracker(journal2, tracker);
                                index = journals.indexOf(journal2);
                                adapter.notifyItemChanged(index);
                                rootView.setBackgroundColor(Color.TRANSPARENT);
                            }
                            break;
                            case 8: { // edit note
                                Journal journal3 = selectedJournal;
                                index = journals.indexOf(journal3);
                                adapter.notifyItemChanged(index);
                            }
                            break;
                            case 10: { // rename poi tracker
                                Journal journal4 = selectedJournal;
                                Tracker tracker = selectedTracker;
                                tracker.setTitle(textDialog.getText());
                                if (textDialog.getPoi() == null) {
                                    if (fawJournal == null) {
                                        fawJournal = createJournal(JTYPE.faw, "faw");
                                    }
                                    String id = tracker.getObjectId();
                                    Tracker rec = getRecord(fawJournal, id);
                                    if (rec == null) {
                                        rec = new Tracker();
                                        rec.setType(TYPE.faw);
                                    }
                                    rec.setLat(textDialog.getLat());
                                    rec.setLng(textDialog.getLng());
                                    saveTracker(fawJournal, rec);
                                    tracker.setObjectId("" + rec.getTime());
                                } else {
                                    tracker.setObjectId(textDialog.getPoi().getId());
                                }
                                saveTracker(journal4, tracker);
                                clearRouteMarkers();
                                index = journals.indexOf(journal4);
                                dayDialog.refreshJournal();
                                adapter.notifyItemChanged(index);
                            }
                            break;
                            case 11: //add new markerless poi to route
                            {
                                Journal journal5 = selectedJournal;
                                blockTouch = false;
                                Tracker tracker = new Tracker();
                                tracker.setType(TYPE.faw);
                                tracker.setTitle(textDialog.getText());
                                String id = "";
                                if (textDialog.getPoi() != null) {
                                    id = textDialog.getPoi().getId();
                                } else {
                                    Tracker fawRecord = new Tracker();
                                    fawRecord.setType(TYPE.faw);
                                    fawRecord.setTitle(textDialog.getText());
                                    fawRecord.setLat(textDialog.getLat());
                                    fawRecord.setLng(textDialog.getLng());
                                    if (fawJournal == null) {
                                        fawJournal = createJournal(JTYPE.faw, "faw");
                                    }
                                    saveTracker(fawJournal, fawRecord);
                                    id = "" + fawRecord.getTime();
                                }
                                tracker.setObjectId(id);
                                saveTracker(journal5, tracker);
                                clearRouteMarkers();
                                index = journals.indexOf(journal5);
                                adapter.notifyItemChanged(index);
                                rootView.setBackgroundColor(getResources().getColor(R.color.color_white_true));
                                blockTouch = false;
                            }
                            break;
                            default:
                                break;
                        }
                    }

                    currentAction = -1;
                    openDayEditor();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentAction = -1;
                    final int lastAction = currentAction;

                    int index;
                    if (lastAction == 1 || lastAction == 2) {
                        renameToNotes(PlanningView.this.selectedJournal);
                    } else {
                        switch (lastAction) {
                            case 4: { //rename tracker
                                Journal journal1 = selectedJournal;
                                Tracker tracker = selectedTracker;
                                tracker.setTitle(PlanningView.this.textDialog.getText());
                                saveTracker(journal1, tracker);
                                index = journals.indexOf(journal1);
                                dayDialog.refreshJournal();
                                adapter.notifyItemChanged(index);
                                rootView.setBackgroundColor(Color.TRANSPARENT);
                            }
                            break;
                            case 5: {// add note
                                Journal journal2 = selectedJournal;
                                Tracker tracker = new Tracker();
                                tracker.setType(TYPE.note);
                                tracker.setTitle(PlanningView.this.textDialog.getText());
                                saveTracker(journal2, tracker);
                                index = journals.indexOf(journal2);
                                adapter.notifyItemChanged(index);
                                rootView.setBackgroundColor(Color.TRANSPARENT);
                            }
                            break;
                            case 8: { // edit note
                                Journal journal3 = selectedJournal;
                                index = journals.indexOf(journal3);
                                adapter.notifyItemChanged(index);
                            }
                            break;
                            case 10: { // rename poi tracker
                                Journal journal4 = selectedJournal;
                                Tracker tracker = selectedTracker;
                                tracker.setTitle(textDialog.getText());
                                if (textDialog.getPoi() == null) {
                                    if (fawJournal == null) {
                                        fawJournal = createJournal(JTYPE.faw, "faw");
                                    }
                                    String id = tracker.getObjectId();
                                    Tracker rec = getRecord(fawJournal, id);
                                    if (rec == null) {
                                        rec = new Tracker();
                                        rec.setType(TYPE.faw);
                                    }
                                    rec.setLat(textDialog.getLat());
                                    rec.setLng(textDialog.getLng());
                                    saveTracker(fawJournal, rec);
                                } else {
                                    tracker.setObjectId(textDialog.getPoi().getId());
                                }
                                saveTracker(journal4, tracker);
                                clearRouteMarkers();
                                index = journals.indexOf(journal4);
                                dayDialog.refreshJournal();
                                adapter.notifyItemChanged(index);
                            }
                            break;
                            case 11: //add new markerless poi to route
                            {
                                Journal journal5 = selectedJournal;
                                blockTouch = false;
                                Tracker tracker = new Tracker();
                                tracker.setType(TYPE.faw);
                                tracker.setTitle(textDialog.getText());
                                String id = "";
                                if (textDialog.getPoi() != null) {
                                    id = textDialog.getPoi().getId();
                                } else {
                                    Tracker fawRecord = new Tracker();
                                    fawRecord.setType(TYPE.faw);
                                    fawRecord.setTitle(textDialog.getText());
                                    fawRecord.setLat(textDialog.getLat());
                                    fawRecord.setLng(textDialog.getLng());
                                    if (fawJournal == null) {
                                        fawJournal = createJournal(JTYPE.faw, "faw");
                                    }
                                    saveTracker(fawJournal, fawRecord);
                                    id = "" + fawRecord.getTime();
                                }
                                tracker.setObjectId(id);
                                saveTracker(journal5, tracker);
                                clearRouteMarkers();
                                index = journals.indexOf(journal5);
                                adapter.notifyItemChanged(index);
                                rootView.setBackgroundColor(getResources().getColor(R.color.color_white_true));
                                blockTouch = false;
                            }
                            break;
                            default:
                                break;
                        }
                    }

                    currentAction = -1;
                    openDayEditor();
                }
            });

            // After a restore, the day dialog's confirm button runs the same dispatch on
            // currentAction as the text dialog's confirm.
            dayDialog.setClickListeners(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int lastAction = currentAction;

                    int index;
                    if (lastAction == 1 || lastAction == 2) {
                        renameToNotes(PlanningView.this.selectedJournal);
                    } else {
                        switch (lastAction) {
                            case 4: { //rename tracker
                                Journal journal1 = selectedJournal;
                                Tracker tracker = selectedTracker;
                                tracker.setTitle(PlanningView.this.textDialog.getText());
                                saveTracker(journal1, tracker);
                                index = journals.indexOf(journal1);
                                dayDialog.refreshJournal();
                                adapter.notifyItemChanged(index);
                                rootView.setBackgroundColor(Color.TRANSPARENT);
                            }
                            break;
                            case 5: {// add note
                                Journal journal2 = selectedJournal;
                                Tracker tracker = new Tracker();
                                tracker.setType(TYPE.note);
                                tracker.setTitle(PlanningView.this.textDialog.getText());
                                saveTracker(journal2, tracker);
                                index = journals.indexOf(journal2);
                                adapter.notifyItemChanged(index);
                                rootView.setBackgroundColor(Color.TRANSPARENT);
                            }
                            break;
                            case 8: { // edit note
                                Journal journal3 = selectedJournal;
                                index = journals.indexOf(journal3);
                                adapter.notifyItemChanged(index);
                            }
                            break;
                            case 10: { // rename poi tracker
                                Journal journal4 = selectedJournal;
                                Tracker tracker = selectedTracker;
                                tracker.setTitle(textDialog.getText());
                                if (textDialog.getPoi() == null) {
                                    if (fawJournal == null) {
                                        fawJournal = createJournal(JTYPE.faw, "faw");
                                    }
                                    String id = tracker.getObjectId();
                                    Tracker rec = getRecord(fawJournal, id);
                                    if (rec == null) {
                                        rec = new Tracker();
                                        rec.setType(TYPE.faw);
                                    }
                                    rec.setLat(textDialog.getLat());
                                    rec.setLng(textDialog.getLng());
                                    saveTracker(fawJournal, rec);
                                    tracker.setObjectId("" + rec.getTime());
                                } else {
                                    tracker.setObjectId(textDialog.getPoi().getId());
                                }
                                saveTracker(journal4, tracker);
                                clearRouteMarkers();
                                index = journals.indexOf(journal4);
                                dayDialog.refreshJournal();
                                adapter.notifyItemChanged(index);
                            }
                            break;
                            case 11: //add new markerless poi to route
                            {
                                Journal journal5 = selectedJournal;
                                blockTouch = false;
                                Tracker tracker = new Tracker();
                                tracker.setType(TYPE.faw);
                                tracker.setTitle(textDialog.getText());
                                String id = "";
                                if (textDialog.getPoi() != null) {
                                    id = textDialog.getPoi().getId();
                                } else {
                                    Tracker fawRecord = new Tracker();
                                    fawRecord.setType(TYPE.faw);
                                    fawRecord.setTitle(textDialog.getText());
                                    fawRecord.setLat(textDialog.getLat());
                                    fawRecord.setLng(textDialog.getLng());
                                    if (fawJournal == null) {
                                        fawJournal = createJournal(JTYPE.faw, "faw");
                                    }
                                    saveTracker(fawJournal, fawRecord);
                                    id = "" + fawRecord.getTime();
                                }
                                tracker.setObjectId(id);
                                saveTracker(journal5, tracker);
                                clearRouteMarkers();
                                index = journals.indexOf(journal5);
                                adapter.notifyItemChanged(index);
                                rootView.setBackgroundColor(getResources().getColor(R.color.color_white_true));
                                blockTouch = false;
                            }
                            break;
                            default:
                                break;
                        }
                    }

                    currentAction = -1;
                    openDayEditor();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int lastAction = currentAction;

                    int index;
                    if (lastAction == 1 || lastAction == 2) {
                        renameToNotes(PlanningView.this.selectedJournal);
                    } else {
                        switch (lastAction) {
                            case 4: { //rename tracker
                                Journal journal1 = selectedJournal;
                                Tracker tracker = selectedTracker;
                                tracker.setTitle(PlanningView.this.textDialog.getText());
                                saveTracker(journal1, tracker);
                                index = journals.indexOf(journal1);
                                dayDialog.refreshJournal();
                                adapter.notifyItemChanged(index);
                                rootView.setBackgroundColor(Color.TRANSPARENT);
                            }
                            break;
                            case 5: {// add note
                                Journal journal2 = selectedJournal;
                                Tracker tracker = new Tracker();
                                tracker.setType(TYPE.note);
                                tracker.setTitle(PlanningView.this.textDialog.getText());
                                saveTracker(journal2, tracker);
                                index = journals.indexOf(journal2);
                                adapter.notifyItemChanged(index);
                                rootView.setBackgroundColor(Color.TRANSPARENT);
                            }
                            break;
                            case 8: { // edit note
                                Journal journal3 = selectedJournal;
                                index = journals.indexOf(journal3);
                                adapter.notifyItemChanged(index);
                            }
                            break;
                            case 10: { // rename poi tracker
                                Journal journal4 = selectedJournal;
                                Tracker tracker = selectedTracker;
                                tracker.setTitle(textDialog.getText());
                                if (textDialog.getPoi() == null) {
                                    if (fawJournal == null) {
                                        fawJournal = createJournal(JTYPE.faw, "faw");
                                    }
                                    String id = tracker.getObjectId();
                                    Tracker rec = getRecord(fawJournal, id);
                                    if (rec == null) {
                                        rec = new Tracker();
                                        rec.setType(TYPE.faw);
                                    }
                                    rec.setLat(textDialog.getLat());
                                    rec.setLng(textDialog.getLng());
                                    saveTracker(fawJournal, rec);
                                    tracker.setObjectId("" + rec.getTime());
                                } else {
                                    tracker.setObjectId(textDialog.getPoi().getId());
                                }
                                saveTracker(journal4, tracker);
                                clearRouteMarkers();
                                index = journals.indexOf(journal4);
                                dayDialog.refreshJournal();
                                adapter.notifyItemChanged(index);
                            }
                            break;
                            case 11: //add new markerless poi to route
                            {
                                Journal journal5 = selectedJournal;
                                blockTouch = false;
                                Tracker tracker = new Tracker();
                                tracker.setType(TYPE.faw);
                                tracker.setTitle(textDialog.getText());
                                String id = "";
                                if (textDialog.getPoi() != null) {
                                    id = textDialog.getPoi().getId();
                                } else {
                                    Tracker fawRecord = new Tracker();
                                    fawRecord.setType(TYPE.faw);
                                    fawRecord.setTitle(textDialog.getText());
                                    fawRecord.setLat(textDialog.getLat());
                                    fawRecord.setLng(textDialog.getLng());
                                    if (fawJournal == null) {
                                        fawJournal = createJournal(JTYPE.faw, "faw");
                                    }
                                    saveTracker(fawJournal, fawRecord);
                                    id = "" + fawRecord.getTime();
                                }
                                tracker.setObjectId(id);
                                saveTracker(journal5, tracker);
                                clearRouteMarkers();
                                index = journals.indexOf(journal5);
                                adapter.notifyItemChanged(index);
                                rootView.setBackgroundColor(getResources().getColor(R.color.color_white_true));
                                blockTouch = false;
                            }
                            break;
                            default:
                                break;
                        }
                    }

                    currentAction = -1;
                    openDayEditor();
                }
            });
            // The superclass state that was wrapped on save is unwrapped here and handed on below.
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Saves the mode, the title, the action and the selection. The journal is saved by id and the
     * tracker by its time. Either key is left out when nothing is selected.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putBoolean("visibility", getVisibility() == VISIBLE);
        bundle.putBoolean("plansVisibility", plansVisible);
        bundle.putInt("currentTitleResId", currentTitleResId);
        bundle.putInt("currentAction", currentAction);
        if(selectedJournal != null) {
            bundle.putString("currentJournalId", selectedJournal.getId());
        }
        if(selectedTracker != null){
            bundle.putLong("currentTrackerId", selectedTracker.getTime());
        }
        bundle.putInt("currentAction", currentAction);
        return bundle;
    }

    /**
     * The host toggles this to say whether back presses should reach this view.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The ids are passed as the what value of DbTasks requests and compared in messageHandler.
     * GETJOURNALS is 1.
     */
    public enum MessageType {
        GETJOURNALS(1);

        public final int id;

        MessageType(int id) { this.id = id; }
    }
}
