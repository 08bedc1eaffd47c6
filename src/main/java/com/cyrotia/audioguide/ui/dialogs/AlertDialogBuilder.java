/*
 * Builds a Dialog from a layout holding a title, a message and up to three button slots, using one
 * shared instance whose public fields keep the inputs and views of the most recent build. Every
 * create overload turns resource ids, or single labels and listeners, into parallel label and
 * listener lists and ends in buildDialog. buildDialog inflates the layout and finds the views,
 * then sets the texts. When a message is given it also picks a question or information icon for
 * the title. It wires each slot so that a click calls its listener and then cancels the dialog.
 * List index 0 fills the negative slot, 1 the neutral slot and 2 the positive slot.
 */
package com.cyrotia.audioguide.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.nidwalden.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Each build overwrites the public fields, so after a call they describe only the latest dialog
 * made by this instance.
 */
public final class AlertDialogBuilder {

    public String title;
    public String extraText;
    public String message;

    /**
     * Read in parallel with listeners: entry 0 goes to the negative slot, 1 to the neutral slot
     * and 2 to the positive slot.
     */
    public List<String> buttonLabels;

    public List<DialogInterface.OnClickListener> listeners;

    /**
     * Read at the end of buildDialog and never reset there, so on the shared instance a true value
     * applies to every later build until a caller sets it back.
     */
    public boolean centered = false;

    /**
     * After a build, at most one of the Button and TextView fields for a slot is non-null, and
     * both stay null when the layout lacks that id.
     */
    public Button negativeButton;
    public Button neutralButton;
    public Button positiveButton;
    // used when the layout provides TextViews instead of Buttons
    public TextView negativeTextView;
    public TextView neutralTextView;
    public TextView positiveTextView;


    public TextView titleView;
    public TextView extraTextView;
    public TextView messageView;

    /**
     * Holds the dialog from the latest build. The click handlers use their own captured local, so
     * overwriting this field does not retarget them.
     */
    public Dialog dialog;

    public int layoutId;



    /**
     * Buttons are shown only when both lists are non-null. A slot is filled only if both lists
     * have an entry at its index, so the shorter list decides how many slots appear. The layout
     * must contain the dialog_title and dialog_text views, which are used directly.
     */
    public final Dialog buildDialog(final Context context
            , final String title
            , final String message
            , final List<String> buttonLabels
            , final List<DialogInterface.OnClickListener> listeners
            , final int layoutId) {

        this.listeners = listeners;

        this.title = title;
        this.message = message;
        this.buttonLabels = buttonLabels;

        // Clears the views from the previous build on this shared instance. Without this, a layout
        // missing a slot would keep a stale view from an earlier dialog.
        this.negativeButton = null;
        this.neutralButton = null;
        this.positiveButton = null;
        this.negativeTextView = null;
        this.neutralTextView = null;
        this.positiveTextView = null;


        final Dialog dialog = new Dialog(context);
        this.dialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        this.layoutId = layoutId;

        dialog.setCancelable(true);

        titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        messageView = (TextView) dialog.findViewById(R.id.dialog_text);



        // Button is a subclass of TextView, so it must be tested first; in the other order every
        // Button would land in the TextView field. A missing id gives null, which matches neither
        // test.
        if(dialog.findViewById(R.id.dialog_negativeButton) instanceof Button){
            negativeButton = (Button) dialog.findViewById(R.id.dialog_negativeButton);
        }else if(dialog.findViewById(R.id.dialog_negativeButton) instanceof TextView){
            negativeTextView = (TextView) dialog.findViewById(R.id.dialog_negativeButton);
        }
        if(dialog.findViewById(R.id.dialog_neutralButton) instanceof Button){
            neutralButton = (Button) dialog.findViewById(R.id.dialog_neutralButton);
        }else if(dialog.findViewById(R.id.dialog_neutralButton) instanceof TextView){
            neutralTextView = (TextView) dialog.findViewById(R.id.dialog_neutralButton);
        }
        if(dialog.findViewById(R.id.dialog_positiveButton) instanceof Button){
            positiveButton = (Button) dialog.findViewById(R.id.dialog_positiveButton);
        }else if(dialog.findViewById(R.id.dialog_positiveButton) instanceof TextView){
            positiveTextView = (TextView) dialog.findViewById(R.id.dialog_positiveButton);
        }

        // si è impostato un titolo, impostiamolo
        if ((title != null) && (!title.trim().isEmpty())) {
            titleView.setText(title);

        } else {
            // A title that is null, empty or only whitespace hides the view. The message below is
            // not trimmed, so an empty message is still shown.
            titleView.setVisibility(View.GONE);
        }

        if (message == null) {
            messageView.setVisibility(View.GONE);
        } else {
            // The icon is chosen by the last character. "Continue?" has length 9 and its last '?'
            // at 8, and 8 > 7 selects the question icon; "Why? Yes" has it at 3, not above 6, so
            // it gets the information icon. For "" lastIndexOf is -1 and -1 > -2 holds, so the
            // isEmpty check keeps an empty message on the information path.
            if(!message.isEmpty() && message.lastIndexOf("?") > (message.length() - 2)) {
                // The icon goes on the title's left edge even when the title view was hidden
                // above. With a null message, the layout's own drawable is left in place.
                titleView.setCompoundDrawablesWithIntrinsicBounds(
                        AGApplication.e().getResources().getDrawable(R.drawable.question)
                        , null, null, null);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(
                        AGApplication.e().getResources().getDrawable(R.drawable.information)
                        , null, null, null);
            }

            messageView.setText(message);
        }




        // If either list is null, every slot view found is hidden. This is how the single-button
        // helpers produce a dialog with no buttons when given a null label or listener.
        if ((buttonLabels == null) || (listeners == null)) {
            if(negativeButton != null){
                negativeButton.setVisibility(View.GONE);
            }
            if(neutralButton != null){
                neutralButton.setVisibility(View.GONE);
            }
            if(positiveButton != null){
                positiveButton.setVisibility(View.GONE);
            }

            if(negativeTextView != null){
                negativeTextView.setVisibility(View.GONE);
            }
            if(neutralTextView != null){
                neutralTextView.setVisibility(View.GONE);
            }
            if(positiveTextView != null){
                positiveTextView.setVisibility(View.GONE);
            }

        } else {
            // Each slot needs an entry at its index in both lists. Slots not reached keep the
            // visibility their layout gives them.
            if ((buttonLabels.size() > 0) && (listeners.size() > 0)){
                if(negativeButton != null){
                    negativeButton.setText(buttonLabels.get(0));
                    negativeButton.setOnClickListener(
                            new View.OnClickListener() {
                                public final void onClick(final View widget) {
                                    // This reads the list passed to this build at click time, so
                                    // a later build on the same instance does not change what
                                    // this button calls. A null entry just closes the dialog.
                                    if (listeners.get(0) != null) {
                                        listeners.get(0).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                    }

                                    // cancel runs after the listener, so the listener sees the
                                    // dialog still open. cancel also fires any cancel listener set
                                    // on the dialog before it is dismissed.
                                    dialog.cancel();
                                }
                            }
                    );
                    negativeButton.setVisibility(View.VISIBLE);
                }else if(negativeTextView != null){
                    negativeTextView.setText(buttonLabels.get(0));
                    negativeTextView.setOnClickListener(
                            new View.OnClickListener() {
                                public final void onClick(final View widget) {
                                    if (listeners.get(0) != null) {
                                        listeners.get(0).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                    }

                                    dialog.cancel();
                                }
                            }
                    );
                    negativeTextView.setVisibility(View.VISIBLE);
                }
            }

            if ((buttonLabels.size() > 1) && (listeners.size() > 1)) {
                if(neutralButton != null){
                    neutralButton.setText(buttonLabels.get(1));
                    neutralButton.setOnClickListener(
                            new View.OnClickListener() {
                                public final void onClick(final View widget) {
                                    if (listeners.get(1) != null) {
                                        listeners.get(1).onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                                    }
                                    dialog.cancel();
                                }
                            }
                    );
                    neutralButton.setVisibility(View.VISIBLE);
                }else if(neutralTextView != null){
                    neutralTextView.setText(buttonLabels.get(1));
                    neutralTextView.setOnClickListener(
                            new View.OnClickListener() {
                                public final void onClick(final View widget) {
                                    if (listeners.get(1) != null) {
                                        listeners.get(1).onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                                    }
                                    dialog.cancel();
                                }
                            }
                    );
                    neutralTextView.setVisibility(View.VISIBLE);
                }
            }

            if ((buttonLabels.size() > 2) && (listeners.size() > 2)) {
                if(positiveButton != null){
                    positiveButton.setText(buttonLabels.get(2));
                    positiveButton.setOnClickListener(
                            new View.OnClickListener() {
                                public final void onClick(final View widget) {
                                    if (listeners.get(2) != null) {
                                        listeners.get(2).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                    }
                                    dialog.cancel();
                                }
                            }
                    );
                    positiveButton.setVisibility(View.VISIBLE);
                }else if (positiveTextView != null){
                    positiveTextView.setText(buttonLabels.get(2));
                    positiveTextView.setOnClickListener(
                            new View.OnClickListener() {
                                public final void onClick(final View widget) {
                                    if (listeners.get(2) != null) {
                                        listeners.get(2).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                    }
                                    dialog.cancel();
                                }
                            }
                    );

                    positiveTextView.setVisibility(View.VISIBLE);
                }
            }
        }

        if(this.centered) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.CENTER;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            // The changed gravity and flags take effect only through setAttributes. The setLayout
            // call that follows then stretches the window to fill its parent in both directions.
            window.setAttributes(wlp);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return dialog;
    }



    /**
     * Turns the three resource ids into strings through the shared ResourceProvider, then follows
     * the single-button string path with the default alert_dialog layout.
     */
    public final Dialog createSingleButtonDialogFromResources(final Context context
            , final int titleResourceId
            , final int messageResourceId
            , final int button1LabelResourceId
            , final DialogInterface.OnClickListener btn1Clicklistener) {

        final ResourceProvider resourceProvider = ResourceProvider.getInstance();

        final String title = resourceProvider.getPackageLocaleResource(context, titleResourceId);
        final String message = resourceProvider.getPackageLocaleResource(context, messageResourceId);
        final String button1Label = resourceProvider.getPackageLocaleResource(context, button1LabelResourceId);

        return createSingleButtonDialog(context
                , title
                , message
                , button1Label
                , btn1Clicklistener);
    }


    public final Dialog createSingleButtonDialog(final Context context
            , final String title
            , final String message
            , final String button1Label
            , final DialogInterface.OnClickListener btn1Clicklistener) {


        // A null label or a null listener makes its list null, so buildDialog hides every button.
        // For example, label "OK" with a null listener gives a dialog with no button at all.
        List<String> labels = new ArrayList<String>(1);
        if (button1Label == null) {
            labels = null;
        } else {
            labels.add(button1Label);
        }

        List<DialogInterface.OnClickListener> listeners = new ArrayList<DialogInterface.OnClickListener>(1);
        if (btn1Clicklistener == null) {
            listeners = null;
        } else {
            listeners.add(btn1Clicklistener);
        }

        this.layoutId = R.layout.alert_dialog;
        return buildDialog(context
                , title
                , message
                , labels
                , listeners
                , R.layout.alert_dialog);
    }


    public final Dialog createDialogWithLayout(final Context context
            , final String title
            , final String message
            , final String button1Label
            , final DialogInterface.OnClickListener btn1Clicklistener
            , final int layoutId) {

        // Follows the same null rules as createSingleButtonDialog, but uses the caller's layout.
        List<String> labels = new ArrayList<String>(1);
        if (button1Label == null) {
            labels = null;
        } else {
            labels.add(button1Label);
        }

        List<DialogInterface.OnClickListener> listeners = new ArrayList<DialogInterface.OnClickListener>(1);
        if (btn1Clicklistener == null) {
            listeners = null;
        } else {
            listeners.add(btn1Clicklistener);
        }

        return buildDialog(context
                , title
                , message
                , labels
                , listeners
                , layoutId);
    }


    /**
     * Resolves four ids to strings and builds a two-button dialog on the default alert_dialog
     * layout.
     */
    public final Dialog createDialogFromResources(final Context context
            , final int titleResourceId
            , final int messageResourceId
            , final int button1LabelResourceId
            , final int button2LabelResourceId
            , final DialogInterface.OnClickListener btn1Clicklistener
            , final DialogInterface.OnClickListener btn2Clicklistener) {

        final ResourceProvider resourceProvider = ResourceProvider.getInstance();

        final String title = resourceProvider.getPackageLocaleResource(context, titleResourceId);
        final String message = resourceProvider.getPackageLocaleResource(context, messageResourceId);
        final String button1Label = resourceProvider.getPackageLocaleResource(context, button1LabelResourceId);
        final String button2Label = resourceProvider.getPackageLocaleResource(context, button2LabelResourceId);

        this.layoutId = R.layout.alert_dialog;
        return createDialog(context
                , title
                , message
                , button1Label
                , button2Label
                , btn1Clicklistener
                , btn2Clicklistener
                , R.layout.alert_dialog);
    }




    public final Dialog createDialog(final Context context
            , final String title
            , final String message
            , final String button1Label
            , final String button2Label
            , final DialogInterface.OnClickListener btn1Clicklistener
            , final DialogInterface.OnClickListener btn2Clicklistener
            , final int layoutId) {


        // Unlike the single-button paths, nulls are kept as list entries, so both lists always
        // have size 2. A null listener leaves a visible slot that only closes the dialog.
        final List<String> labels = new ArrayList<String>(2);
        labels.add(button1Label);
        labels.add(button2Label);

        final List<DialogInterface.OnClickListener> listeners = new ArrayList<DialogInterface.OnClickListener>(2);
        listeners.add(btn1Clicklistener);
        listeners.add(btn2Clicklistener);

        return buildDialog(context
                , title
                , message
                , labels
                , listeners
                , layoutId);
    }


    public final Dialog createDialog(final Context context
            , final String title
            , final String message
            , final String button1Label
            , final String button2Label
            , final DialogInterface.OnClickListener btn1Clicklistener
            , final DialogInterface.OnClickListener btn2Clicklistener) {
        return createDialog(context, title, message, button1Label, button2Label
                , btn1Clicklistener, btn2Clicklistener, R.layout.alert_dialog);
    }

    /**
     * Takes one label and one listener and follows createDialogWithLayout, so only the negative
     * slot can be filled.
     */
    public final Dialog createDialog(final Context context
            , final String title
            , final String message
            , final String button1Label
            , final DialogInterface.OnClickListener btn1Clicklistener
            , final int layoutId) {
        return createDialogWithLayout(context, title, message, button1Label, btn1Clicklistener, layoutId);
    }

    public final Dialog createTwoButtonDialog(final Context context
            , final String title
            , final String message
            , final String button1Label
            , final String button2Label
            , final DialogInterface.OnClickListener btn1Clicklistener
            , final DialogInterface.OnClickListener btn2Clicklistener
            , final int layoutId) {
        return createDialog(context, title, message, button1Label, button2Label
                , btn1Clicklistener, btn2Clicklistener, layoutId);
    }

    public final Dialog createTwoButtonDialog(final Context context
            , final int titleResourceId
            , final int messageResourceId
            , final int button1LabelResourceId
            , final int button2LabelResourceId
            , final DialogInterface.OnClickListener btn1Clicklistener
            , final DialogInterface.OnClickListener btn2Clicklistener) {
        return createDialogFromResources(context, titleResourceId, messageResourceId
                , button1LabelResourceId, button2LabelResourceId, btn1Clicklistener, btn2Clicklistener);
    }

    /**
     * Button 1 calls the first listener's onPositive, button 2 the second's.
     */
    public final Dialog createTwoButtonDialog(final Context context
            , final String title
            , final String message
            , final String button1Label
            , final String button2Label
            , final DialogClickListener btn1Clicklistener
            , final DialogClickListener btn2Clicklistener
            , final int layoutId) {
        // The which argument is dropped, so the two buttons are told apart only by which listener
        // object receives the call. Each listener is dereferenced only when its button is clicked.
        return createDialog(context, title, message, button1Label, button2Label
                , (d, which) -> btn1Clicklistener.onPositive(d)
                , (d, which) -> btn2Clicklistener.onPositive(d), layoutId);
    }

    public final Dialog createOneButtonDialog(final Context context
            , final int titleResourceId
            , final int messageResourceId
            , final int button1LabelResourceId
            , final DialogInterface.OnClickListener btn1Clicklistener) {
        return createSingleButtonDialogFromResources(context, titleResourceId, messageResourceId
                , button1LabelResourceId, btn1Clicklistener);
    }

    /**
     * Passes the caller's lists straight through, so up to three slots can be filled; entries past
     * index 2 are ignored.
     */
    public final Dialog createDialogWithLayout(final Context context
            , final String title
            , final String message
            , final List<String> buttonLabels
            , final List<DialogInterface.OnClickListener> listeners
            , final int layoutId) {
        return buildDialog(context, title, message, buttonLabels, listeners, layoutId);
    }

    /**
     * The single button calls the listener's onDontCare.
     */
    public final Dialog createDialogWithLayout(final Context context
            , final String title
            , final String message
            , final String button1Label
            , final DialogClickListener btn1Clicklistener
            , final int layoutId) {
        // The lambda is never null, so its listener list is always built and the button shows
        // whenever the label is non-null.
        return createDialogWithLayout(context, title, message, button1Label
                , (d, which) -> btn1Clicklistener.onDontCare(d), layoutId);
    }

    /**
     * Every call returns the same builder, so fields set by one caller, such as centered, are seen
     * by the next.
     */
    public static AlertDialogBuilder getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The two-button adapter routes clicks to onPositive, and the single-button adapter routes
     * them to onDontCare.
     */
    public interface DialogClickListener {
        void onPositive(DialogInterface dialog);

        void onNegative(DialogInterface dialog);

        void onDontCare(DialogInterface dialog);
    }

    /**
     * The nested holder class is initialized on first access, which creates the shared builder
     * lazily; the JVM runs that class initialization once.
     */
    public static final class InstanceHolder {

        private static final AlertDialogBuilder instance = new AlertDialogBuilder();

        public static AlertDialogBuilder getInstance() {
            return AlertDialogBuilder.InstanceHolder.instance;
        }
    }


}
