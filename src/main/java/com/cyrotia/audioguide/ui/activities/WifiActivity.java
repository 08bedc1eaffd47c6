/*
 * Drives one Wi-Fi access screen whose panels cover login, SMS identification, provider
 * agreements, hotel networks, stored tickets, live connections, a scenario editing tool and test
 * options. switchSection sets the current Section, and refreshScreen rebuilds every panel from
 * fields and from static state in WifiService and ObjectStore. Server calls go out through DbTasks
 * tagged with a RequestCode id, and their replies come back to responseHandler, which updates
 * fields and switches sections. The usual flow is GETUSER, then identification options,
 * VALIDATESMS and CONFIRMSMS, and GETUSER again. A broadcast receiver refreshes the connection
 * list while the activity is resumed.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyrotia.adapter.ContactMeta;
import com.cyrotia.adapter.FormDefinition;
import com.cyrotia.adapter.TargetRef;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoLoginActivity;
import com.cyrotia.model.Business;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjGr;
import com.cyrotia.model.ObjRq;
import com.cyrotia.model.SPoi;
import com.cyrotia.model.data.Rcond;
import com.cyrotia.model.data.Rlist;
import com.cyrotia.model.user.User;
import com.cyrotia.model.user.UserAct;
import com.cyrotia.model.user.UserIdentification;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.Wifi;
import com.cyrotia.utils.CommonUtils;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tg.mob.dbtask.JsonResponse;
import tg.mob.dbtask.TaskItem;
import app.util.StringCallback;

public class WifiActivity extends AGActionBarActivity {

    /**
     * Each tab button shares the onSwitcher listener set up in onCreate, which maps the clicked
     * view id to a Section.
     */
    Button tabTickets;
    Button tabNets;
    Button tabMy;
    Button tabTools;
    Button tabOptions;

    /**
     * Shows the pending title when WifiService has no user, otherwise the user's first and last
     * name with the identification count.
     */
    TextView topText;

    /**
     * Rebuilt from scratch on every refreshScreen, with one vertical row per internet connection
     * of a SELECT-type hotel network.
     */
    LinearLayout wifiListLayout;
    LinearLayout hotelPanel;

    TextView hotelName;
    TextView hotelDescr;

    LinearLayout loginPanel;
    Button loginButton;
    Button registerButton;

    LinearLayout idOptionsPanel;
    TextView smsOptionButton;

    LinearLayout formPanel;
    TextView formTitle;
    EditText inputText;
    Button sendButton;

    LinearLayout ticketsPanel;
    TextView ticketsTitle;
    RecyclerView ticketList;
    /**
     * Filled by the delayed loader in refreshScreen whenever the TICKETS section is shown.
     */
    WifiTicketAdapter ticketAdapter;

    LinearLayout userPanel;
    LinearLayout identList;

    LinearLayout netsPanel;
    RecyclerView netList;
    Button cleanButton;
    /**
     * Its records, ticketsById and view maps are replaced together in three places: the clean
     * button, the WIFINETS refresh and the broadcast receiver.
     */
    WifiRecordAdapter netAdapter;

    LinearLayout providersPanel;

    LinearLayout toolsPanel;
    ScrollView toolsScroll;
    RadioButton regexRadio;
    RadioButton witestRadio;

    /**
     * Shows the SSID of wifiState in WITEST mode, or "null" when that state has no scan result.
     */
    TextView toolsMsg;
    EditText wifiPasswordEdit;
    EditText inputEdit;
    EditText regexEdit;
    Button regexShowButton;
    Button formatButton;
    Button loadButton;
    Button insertButton;
    Button saveButton;
    Button chSaveButton;
    Button clearLogButton;
    Button connectButton;
    /**
     * Scrollable through the movement method set in onCreate; it shows toolError and also receives
     * appended service log lines through logListener.
     */
    TextView errText;
    /**
     * Installed in WifiService only while the write-log option is checked, and removed again in
     * onDestroy.
     */
    private StringCallback logListener;
    TextView regexView;

    LinearLayout optionsPanel;
    EditText contactIdEdit;
    EditText providerIdEdit;
    CheckBox testModeCheck;
    CheckBox ignoreWanCheck;
    CheckBox fakeTicketCheck;
    CheckBox fakeSmsCheck;
    CheckBox writeLogCheck;
    Button optionsSaveButton;

    /**
     * The four request codes are distinct so onActivityResult can tell which document picker
     * action returned.
     */
    private static int REQUEST_LOAD = 421;
    private static int REQUEST_INSERT = 422;
    private static int REQUEST_SAVE = 423;
    private static int REQUEST_SAVE_CHECKED = 424;
    /**
     * Created on the main looper in onCreate, so every reply it handles may touch views directly.
     */
    private Handler responseHandler;

    /**
     * Filled lazily by getByteOrderMark and reused after that.
     */
    private String byteOrderMark = null;
    /**
     * Used only to stamp default scenario file names; hh is the hour on a 12-hour clock.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy_hhmmss");

    /**
     * Set from a GETHOTEL reply; refreshScreen shows the hotel panel only when this and
     * hotelContact are present and the contact lists at least one network.
     */
    private Business hotel;
    private SPoi hotelPoi;
    private Contact hotelContact;
    /**
     * Looked up by each connection's extra in refreshScreen to find the scenario that connection
     * uses.
     */
    private FormDefinition hotelProviders;

    /**
     * Created in onCreate before the first registerNetReceiver call, so registration never
     * receives a null receiver from the shown code.
     */
    private BroadcastReceiver netReceiver = null;
    /**
     * Guards against registering twice, since both onCreate and onResume call registerNetReceiver,
     * and lets onPause unregister only when needed.
     */
    private boolean receiverRegistered = false;

    /**
     * The ids are passed as Message.what and matched in responseHandler, so each must stay distinct.
     */
    public enum RequestCode {GETUSER(1), GETIDOPTIONS(2), VALIDATESMS(3), CONFIRMSMS(4), GETHOTEL(5), GETWITICKET(6), STOREWIFIAGREE(7);
        RequestCode(int id) {
            this.id = id;
        }
        public final int id;
    }

    public enum ToolMode {REGEXP, WITEST}
    /**
     * Starts as WITEST; the tool radio buttons change it and store its name in the object cache.
     */
    ToolMode toolMode = ToolMode.WITEST;
    /**
     * Read for the scanned SSID in titles and file names and passed to the connection test; when
     * it is null the tools fall back to NONET and connect refuses to start.
     */
    tg.mob.wifi.WifiSession wifiState = null;
    /**
     * Rebuilt from the FormDefinition payloads of each GETUSER reply; null until the first reply
     * arrives.
     */
    private List<FormDefinition> providerAgreements = null;
    /**
     * Keyed by agreement formName and holding the stored WIFI UserAct for each accepted agreement;
     * rebuilt after GETUSER and after accepting terms.
     */
    private Map<String, UserAct> agreementsByName = new HashMap<>();

    /**
     * Exactly one section is current at a time; refreshScreen shows its panel and hides the
     * others, and NONE hides all switchable panels.
     */
    public enum Section {NONE, LOGIN, IDOPTIONS, IDFORM, GETTICKETS, TICKETS, USER, WIFINETS, PROVIDERS, TOOLS, OPTIONS}

    // Steps of the identification form
    public static final class FormStep {
        public static final int STEP_OPTIONS = 1;
        public static final int STEP_SMS_FORM = 2;
        public static final int STEP_SMS_CONFIRM = 3;
        /**
         * Lists the three step values in order; formStep holds one of them, or 0 when no
         * identification form is active.
         */
        private static final int[] STEPS = {STEP_OPTIONS, STEP_SMS_FORM, STEP_SMS_CONFIRM};
    }
    private Section section;
    /**
     * 0 means no form is active; the send button acts only when this is STEP_SMS_FORM or
     * STEP_SMS_CONFIRM.
     */
    private int formStep = 0;
    /**
     * Set to sms by the SMS option and cleared after a confirmed identification; send checks it
     * together with formStep.
     */
    private UserIdentification.ITYPE identType = null;
    /**
     * Holds the identification returned by VALIDATESMS so the confirm step can add the entered
     * code and post it back.
     */
    private UserIdentification userIdentification;

    /**
     * Shown once in topText when there is no user, then reset to empty, so a later refresh without
     * a user shows a blank header.
     */
    private String title = "";

    /**
     * Redraws the header and hotel panel on every call, then sets each section panel's visibility
     * from section; TICKETS and WIFINETS post their data reloads so they run after this pass.
     */
    private void refreshScreen() {
        logDebug("refresh()");
        // Printed in the header as "(null)" when the user has no identification list; a user with
        // two identifications shows "(2)".
        String tpNumber = "null";
        if (tg.mob.wifi.WifiService.getUser() == null) {
            topText.setText(title);
            title = "";
        } else {
            topText.setText("User : " + tg.mob.wifi.WifiService.getUser().getFirstName() + " "
                    + tg.mob.wifi.WifiService.getUser().getLastName()
                    + ", (" + (tg.mob.wifi.WifiService.getUser().getIdentifications() == null
                    ? tpNumber : tg.mob.wifi.WifiService.getUser().getIdentifications().size()) + ")");
        }

        // Cleared before the hotel rows are rebuilt, so repeated refreshes do not stack duplicate
        // rows.
        wifiListLayout.removeAllViews();

        boolean visible = false;
        // The hotel panel stays hidden unless the hotel, its contact and a non-empty network list
        // are all present.
        if (hotel != null && hotelContact != null && hotelContact.getWifis() != null
                && hotelContact.getWifis().size() > 0) {
            visible = true;
            // Collects a text block per network; a NONE-type network named Lobby with a known
            // Wi-Fi mode gives "Network : Lobby", the mode line, then "INET :  direct??".
            String sitesText = "";
            for (Wifi wifi : hotelContact.getWifis()) {
                logDebug("wifi " + wifi.getName());
                sitesText += "Network : " + wifi.getName() + "\n";
                sitesText += "WIFI : " + (wifi.getConfwifi() == null ? " ? " : (wifi.getConfwifi().name() + "\n"));
                sitesText += "INET : ";
                // Only SELECT networks with connections get clickable rows; for them the INET line
                // stays empty and the rows appear in wifiListLayout instead.
                if (wifi.getConftype() == Wifi.CONFTYPE.SELECT && wifi.getInetConns() != null &&
                        wifi.getInetConns().size() > 0) {
                    int step = 1;
                    for (ContactMeta inetConn : wifi.getInetConns()) {
                        // The scenario is used below without a null check, so every connection's
                        // extra has to resolve in hotelProviders.
                        com.cyrotia.adapter.FormStep scenario = CommonUtils.findItemById(hotelProviders, inetConn.extra);

                        // Full-width vertical row that holds the numbered scenario title and, when
                        // the user fits, either a ticket request button or an enabled note.
                        LinearLayout interLayout = new LinearLayout(this);
                        interLayout.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams layoutItemParams
                                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        interLayout.setLayoutParams(layoutItemParams);

                        TextView tvv = new TextView(this);
                        tvv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        tvv.setTextColor(Color.BLACK);
                        // Numbers rows across all networks of the hotel, so a second network's
                        // first connection continues the count.
                        tvv.setText(step++ + ")" + scenario.title + "(" + scenario.connection + ")");
                        interLayout.addView(tvv);

                        // The user fits when one of their identifications meets the scenario
                        // condition; otherwise the row says "[not fit]" and offers no action.
                        if (CommonUtils.hasMatchingIdentification(tg.mob.wifi.WifiService.getUser(), scenario.condition)) {
                            if (scenario.connection == Wifi.CONNINET.TICKET) {
                                tvv = new TextView(this);
                                tvv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                tvv.setTextColor(Color.BLACK);
                                tvv.setText("[need WIFI ticket?]");
                                interLayout.addView(tvv);

                                final Button buttonreq = new Button(this);
                                buttonreq.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                buttonreq.setTextColor(Color.BLACK);
                                buttonreq.setText("Request ticket");
                                // Values are copied into finals here because the click listener
                                // runs later and needs this network's and connection's data.
                                final String wifiId = wifi.getId();
                                final String initIntId = inetConn.key;
                                final String stepId = scenario.name;
                                final String providerId = wifi.getProviderId();
                                final Wifi.CONNWIFI confwifi = wifi.getConfwifi();
                                final Wifi.CONNINET conninet = scenario.connection;

                                buttonreq.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Hiding the button stops repeat requests; it comes back
                                        // only when refreshScreen rebuilds the rows.
                                        buttonreq.setVisibility(View.INVISIBLE);
                                        requestTicket(hotel.getId(), wifiId, initIntId, stepId, hotel.getDestinationId(), providerId, confwifi, conninet);
                                    }
                                });
                                interLayout.addView(buttonreq);
                            } else if (scenario.connection == Wifi.CONNINET.SMS) {
                                tvv = new TextView(this);
                                tvv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                tvv.setTextColor(Color.BLACK);
                                tvv.setText("[enabled]");
                                interLayout.addView(tvv);
                            }
                        } else {
                            tvv = new TextView(this);
                            tvv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            tvv.setTextColor(Color.BLACK);
                            tvv.setText("[not fit]");
                            interLayout.addView(tvv);
                        }
                        wifiListLayout.addView(interLayout);
                    }
                } else if (wifi.getConftype() == Wifi.CONFTYPE.NONE) {
                    sitesText += " direct";
                }
                // Appended after every network, whatever its configuration type.
                sitesText += "??";
            }

            // Uses the English title of the hotel POI, or an empty name when no POI came with the
            // hotel reply.
            String hname = "";
            if (hotelPoi != null) {
                hname = SPoi.getTitle(hotelPoi, Language.en);
            }
            hotelName.setText(hname);
            hotelDescr.setText(sitesText);
        }

        hotelPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        loginPanel.setVisibility(section == Section.LOGIN ? View.VISIBLE : View.GONE);
        idOptionsPanel.setVisibility(section == Section.IDOPTIONS ? View.VISIBLE : View.GONE);
        // The send button is made visible each time the form is shown, which restores it after a
        // successful SMS validation.
        if (section == Section.IDFORM) {
            sendButton.setVisibility(View.VISIBLE);
            formPanel.setVisibility(View.VISIBLE);
        } else {
            formPanel.setVisibility(View.GONE);
        }

        // The title carries the current time so each refresh of the tickets panel is visibly new.
        if (section == Section.TICKETS) {
            ticketsTitle.setText("TTT : " + new Date().toString());
            // Posting with a one-millisecond delay lets this refresh finish first; the loader
            // fills four collections for the destination and hands them to the adapter.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Contact> contacts = new ArrayList<Contact>();
                    HashMap<String, SPoi> contactSpoi = new HashMap<>();
                    HashMap<String, TargetRef> contactTicket = new HashMap<>();
                    HashMap<String, FormDefinition> contactTerms = new HashMap<>();
                    tg.mob.dbtask.ObjectStore.getInstance().loadDestinationRelations(
                            AppPreferences.getInstance().getDestinationId(), contacts, contactSpoi, contactTicket, contactTerms);

                    ticketAdapter.setData2(contacts, contactSpoi, contactTicket, contactTerms);
                }
            }, 1L);

            ticketsPanel.setVisibility(View.VISIBLE);
        } else {
            ticketsPanel.setVisibility(View.GONE);
        }

        // Lists each identification of the current user as "n: type , mobile", numbered from 1.
        if (section == Section.USER) {
            identList.removeAllViews();

            if (tg.mob.wifi.WifiService.getUser() != null && tg.mob.wifi.WifiService.getUser().getIdentifications() != null
                    && tg.mob.wifi.WifiService.getUser().getIdentifications().size() > 0) {
                int i = 1;
                for (UserIdentification ident : tg.mob.wifi.WifiService.getUser().getIdentifications()) {
                    TextView tv = new TextView(this);
                    tv.setText("" + i + ": " + ident.getItype() + " , " + ident.getMobile());
                    tv.setTextColor(Color.BLACK);
                    identList.addView(tv);
                    ++i;
                }
            }

            userPanel.setVisibility(View.VISIBLE);
        } else {
            userPanel.setVisibility(View.GONE);
        }

        if (section == Section.WIFINETS) {
            // Clears the RecyclerView's child views before the adapter's data is replaced in the
            // posted reload.
            netList.removeAllViews();

            netsPanel.setVisibility(View.VISIBLE);
            // Reloads tickets for the destination and the current connection records from
            // WifiService, clearing the adapter's per-view maps before notifying it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, TargetRef> contactTicket = new HashMap<>();
                    tg.mob.dbtask.ObjectStore.getInstance().loadDestinationRelations(
                            AppPreferences.getInstance().getDestinationId(), null, null, contactTicket, null);

                    netAdapter.records = tg.mob.wifi.WifiService.getConnections();
                    netAdapter.ticketsById = contactTicket;
                    netAdapter.recordsByView.clear();
                    netAdapter.ticketsByView.clear();
                    netAdapter.notifyDataSetChanged();
                }
            }, 1L);
        } else {
            netsPanel.setVisibility(View.GONE);
        }

        // refreshProviders rebuilds the agreement list each time this section is shown.
        if (section == Section.PROVIDERS) {
            refreshProviders();
            providersPanel.setVisibility(View.VISIBLE);
        } else {
            providersPanel.setVisibility(View.GONE);
        }

        if (section == Section.TOOLS) {
            toolsMsg.setText("");
            errText.setText("");
            if (toolMode == ToolMode.WITEST) {
                // The SSID line appears only when a Wi-Fi state exists; a state without a scan
                // result shows "Network : null".
                if (wifiState != null) {
                    String ssid = "Network : " + (wifiState.scanResult == null ? "null" : wifiState.scanResult.SSID);
                    toolsMsg.setText(ssid);
                }

                // Errors from format, save and connect are shown here only on the next refresh of
                // the TOOLS section.
                if (toolError != null) {
                    errText.setText(toolError);
                }
                witestRadio.setChecked(true);
                regexRadio.setChecked(false);
                // The Wi-Fi password field belongs to WITEST mode and the regex button to REGEXP
                // mode, so each mode hides the other's control.
                wifiPasswordEdit.setVisibility(View.VISIBLE);
                regexShowButton.setVisibility(View.GONE);
            } else if (toolMode == ToolMode.REGEXP) {
                witestRadio.setChecked(false);
                regexRadio.setChecked(true);
                wifiPasswordEdit.setVisibility(View.GONE);
                regexShowButton.setVisibility(View.VISIBLE);
            }

            toolsPanel.setVisibility(View.VISIBLE);
        } else {
            toolsPanel.setVisibility(View.GONE);
        }

        if (section == Section.OPTIONS) {
            // Pre-fills the id fields from values cached by the options save button, leaving a
            // field untouched when nothing is cached.
            String prevChat = tg.mob.dbtask.ObjectStore.getInstance().getCache("OPTIONS_WIFI_CHTID", String.class);
            if (prevChat != null) {
                contactIdEdit.setText(prevChat);
            }
            String prevProv = tg.mob.dbtask.ObjectStore.getInstance().getCache("OPTIONS_WIFI_PRVID", String.class);
            if (prevProv != null) {
                providerIdEdit.setText(prevProv);
            }

            testModeCheck.setChecked(tg.mob.wifi.WifiService.skipAuth);
            // The three dependent checkboxes are shown and synced only while test mode, held in
            // WifiService.skipAuth, is on.
            if (tg.mob.wifi.WifiService.skipAuth) {
                ignoreWanCheck.setChecked(tg.mob.wifi.WifiService.checkWan);
                fakeTicketCheck.setChecked(tg.mob.wifi.WifiService.fakePassword);
                fakeSmsCheck.setChecked(tg.mob.wifi.WifiService.fakeSmsCode);

                ignoreWanCheck.setVisibility(View.VISIBLE);
                fakeTicketCheck.setVisibility(View.VISIBLE);
                fakeSmsCheck.setVisibility(View.VISIBLE);
            } else {
                ignoreWanCheck.setVisibility(View.GONE);
                fakeTicketCheck.setVisibility(View.GONE);
                fakeSmsCheck.setVisibility(View.GONE);
            }

            optionsPanel.setVisibility(View.VISIBLE);
        } else {
            optionsPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Set by tool actions and cleared at the start of each one; refreshScreen copies it into
     * errText.
     */
    private String toolError = null;

    /**
     * Shows every provider agreement with its accepted state and ends with either an accept button
     * or a link to the network list; nothing is shown without a user or agreements.
     */
    private void refreshProviders() {
        logDebug("refreshProviders");
        providersPanel.removeAllViews();
        if (providerAgreements != null && tg.mob.wifi.WifiService.getUser() != null && providerAgreements.size() > 0) {
            List<UserAct> listNotAgree = new ArrayList<>();

            for (FormDefinition fd : providerAgreements) {
                boolean isAgree = true;
                // An agreement counts as accepted when agreementsByName has an act under its
                // formName; each missing one gets a fresh WIFI UserAct with a generated key, the
                // form name and its title.
                if (agreementsByName.get(fd.formName) == null) {
                    UserAct acceptance = new UserAct();
                    String id = tg.mob.dbtask.ObjectStore.generateKey();
                    acceptance.setId(id);
                    acceptance.setUatype(UserAct.UATYPE.WIFI);
                    acceptance.setName(fd.formName);
                    acceptance.setValue(fd.formTitle);
                    listNotAgree.add(acceptance);
                    isAgree = false;
                }

                TextView tvv = new TextView(this);
                tvv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tvv.setTextColor(Color.BLACK);
                tvv.setText(fd.formTitle + " , " + fd.formNote + ", isAgree=" + isAgree);
                providersPanel.addView(tvv);
            }

            logDebug("listNotAgree.size() = " + listNotAgree.size());
            // With three agreements and one accepted, two pending acts are built and the accept
            // button is offered.
            if (listNotAgree.size() > 0) {
                TextView tvvv = new TextView(this);
                tvvv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tvvv.setTextColor(Color.BLACK);
                tvvv.setText("To use our service in this city you should agree to all terms and conditions of the providers in the list");
                providersPanel.addView(tvvv);

                final Button butt = new Button(this);
                butt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                butt.setTextColor(Color.BLACK);
                butt.setText("I read and accept all terms and coniditions");
                // Copied into a final so the click listener stores exactly the acts built in this
                // pass.
                final List<UserAct> actions = listNotAgree;
                butt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        butt.setVisibility(View.INVISIBLE);
                        // Stores every pending act through ObjectStore, then reloads
                        // agreementsByName the same way the GETUSER reply does before redrawing.
                        tg.mob.dbtask.ObjectStore.getInstance().putObjectList(actions);

                        logDebug("refreshWifiAgreements");
                        agreementsByName.clear();
                        if (providerAgreements != null && providerAgreements.size() != 0) {
                            List<String> provNames = new ArrayList<>();
                            for (FormDefinition fd : providerAgreements) {
                                provNames.add(fd.formName);
                            }
                            List<UserAct> userActs = tg.mob.dbtask.ObjectStore.getInstance().getUserActs2(
                                    UserAct.UATYPE.WIFI, provNames);
                            if (userActs != null && userActs.size() != 0) {
                                logDebug("refreshWifiAgreements userActs=" + userActs.size());
                                for (UserAct acceptance : userActs) {
                                    agreementsByName.put(acceptance.getName(), acceptance);
                                }
                            }
                        }
                        // Redrawing the section now finds every agreement accepted, so it shows
                        // the "go to WIFI list" button.
                        switchSection(Section.PROVIDERS);
                    }
                });
                providersPanel.addView(butt);
            } else {
                final Button butt = new Button(this);
                butt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                butt.setTextColor(Color.BLACK);
                butt.setText("go to WIFI list");
                butt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        butt.setVisibility(View.INVISIBLE);
                        // Opens the live connection list once all agreements are accepted.
                        switchSection(Section.WIFINETS);
                    }
                });
                providersPanel.addView(butt);
            }

        }
    }

    /**
     * Clears the register mode before opening HotelInfoLoginActivity, and finishes this activity
     * so it leaves the back stack.
     */
    public void login(View view) {
        AppData.getInstance().setRegisterMode(false);
        startActivity(new Intent(this, HotelInfoLoginActivity.class));
        finish();
    }

    /**
     * Same as login but sets register mode first.
     */
    public void register(View view) {
        AppData.getInstance().setRegisterMode(true);
        startActivity(new Intent(this, HotelInfoLoginActivity.class));
        finish();
    }

    /**
     * Requires a current WifiService user, whose id goes into the ticket reference. The reply
     * reaches responseHandler as GETWITICKET.
     */
    public final void requestTicket(String hotelId, String wifiId, String initIntId, String stepId, String destinationId, String providerId, Wifi.CONNWIFI confWifi, Wifi.CONNINET conninet) {
        TargetRef ticketTargetRef = new TargetRef();
        // The ticket reference gets a new id from UserDb and no server reference; the server reply
        // fills in the rest.
        ticketTargetRef.id = UserDb.getNewId();
        // Reads the current WifiService user, so this must only run after GETUSER has set one; the
        // buttons calling it appear only when a user fits the scenario.
        ticketTargetRef.userId = tg.mob.wifi.WifiService.getUser().getId();
        ticketTargetRef.hotelId = hotelId;
        ticketTargetRef.reference = null;
        ticketTargetRef.wifiId = wifiId;
        ticketTargetRef.inetConnId = initIntId;
        ticketTargetRef.scenarioId = stepId;
        ticketTargetRef.destinationId = destinationId;
        ticketTargetRef.providerId = providerId;
        ticketTargetRef.confWifi = confWifi;
        ticketTargetRef.connInet = conninet;

        // Posts the reference to the ticket endpoint; the result comes back with GETWITICKET.
        tg.mob.dbtask.DbTasks.execute(tg.mob.dbtask.DbTasks.createTask(responseHandler,
                tg.mob.dbtask.DbTasks.getConfig().getServerUrl() + "/rest/user/wifi_reqticket",
                tg.mob.dbtask.HttpWorker.HttpMethod.POST, ticketTargetRef,
                RequestCode.GETWITICKET.id));
    }

    // Lazily builds the UTF-8 byte order mark string
    private String getByteOrderMark() {
        // Returns the cached value once it is set; after a failed build the field stays null and
        // the next call tries again.
        if (byteOrderMark != null) return byteOrderMark;
        try {
            // Encodes the mark as UTF-8 bytes and decodes them with the platform's default
            // charset.
            byteOrderMark = new String("\uFEFF".getBytes( "UTF-8" ));
        } catch (Exception ex) {
        }
        return byteOrderMark;
    }

    /**
     * Listens for both WifiService actions, network updates and connect events, through one
     * filter.
     */
    private void registerNetReceiver() {
        if (receiverRegistered) return;
        IntentFilter intFilter = new IntentFilter(tg.mob.wifi.WifiService.Action.TG_UPDATE_NETS.name());
        intFilter.addAction(tg.mob.wifi.WifiService.Action.TG_CONNECT_EVENT.name());
        registerReceiver(netReceiver, intFilter);
        receiverRegistered = true;
    }

    /**
     * Takes the text after the last slash of the URI path; split drops trailing empty parts, so
     * "/a/b/" gives "b". A null path throws, which onActivityResult's catch absorbs.
     */
    private static String lastPathSegment(Uri uri) {
        String[] segs = uri.getPath().split("/");
        return segs[segs.length - 1];
    }

    /**
     * All debug output from this screen goes under one log tag.
     */
    private static void logDebug(String message) {
        Log.d("WFACTW", message);
    }

    /**
     * Setting the section without calling refreshScreen would leave the panels showing the old
     * section.
     */
    final void switchSection(Section id) {
        logDebug("switchAction : " + (id == null ? "null" : id.name()));
        section = id;
        refreshScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause so the receiver runs only while the screen is in
        // the foreground.
        registerNetReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters only if registered, since unregistering a receiver that is not registered
        // throws.
        if (receiverRegistered) {
            unregisterReceiver(netReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onDestroy() {
        // Removes any log callback so WifiService stops writing into this activity's views after
        // it is destroyed.
        tg.mob.wifi.WifiService.setLogger(null);
        super.onDestroy();
    }

    /**
     * Handles the document picker results: insert and load read a text file into the editor, while
     * both save codes write the editor text to the chosen document.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logDebug("onActivityResult " + requestCode + " , " + resultCode);
        // data contains the URI of the chosen document
        if (resultCode == RESULT_OK && data != null) {
            // Any exception from reading, parsing or writing is caught below and only printed.
            Uri uri = data.getData();
            logDebug("Uri (" + requestCode + "): " + uri.toString() + " > " + uri.getPath());
            try {
                // Inserts the file at the cursor; every byte order mark character in the text is
                // removed first, not only a leading one.
                if (requestCode == REQUEST_INSERT) {
                    String js = app.util.StreamUtils.readString(getContentResolver().openInputStream(uri));
                    Editable edt = inputEdit.getText();
                    int position = inputEdit.getSelectionStart();
                    String bom = getByteOrderMark();
                    if (js.startsWith(bom)) {
                        js = js.replace(bom, "");
                    }
                    edt.insert(position, js);
                } else if (requestCode == REQUEST_LOAD) {
                    String js = app.util.StreamUtils.readString(getContentResolver().openInputStream(uri));
                    inputEdit.setText(js.toString());
                    String file = lastPathSegment(uri);
                    regexEdit.setText(file);
                } else if (requestCode == REQUEST_SAVE || requestCode == REQUEST_SAVE_CHECKED) {
                    String file = lastPathSegment(uri);
                    logDebug("file : " + file);
                    String fileText = inputEdit.getText().toString();
                    // Clears any earlier tool error so only this save's result is shown on the
                    // next TOOLS refresh.
                    toolError = null;
                    // A checked save re-parses the editor text as a FormStep and writes
                    // it pretty-printed. Unknown JSON fields are dropped by Gson in that round
                    // trip.
                    if (requestCode == REQUEST_SAVE_CHECKED) {
                        com.cyrotia.adapter.FormStep dto = null;
                        try {
                            Gson gson = new GsonBuilder().setPrettyPrinting().create();
                            dto = gson.fromJson(fileText, com.cyrotia.adapter.FormStep.class);

                            // The checked save stamps the scenario title with the network and the
                            // entered password, such as "MyNet / secret", or "NONET- / secret"
                            // without a scan result.
                            String enteredPasswd = wifiPasswordEdit.getText().toString();
                            dto.title = (wifiState == null || wifiState.scanResult == null
                                    ? "NONET-"
                                    : wifiState.scanResult.SSID)
                                    + " / " + enteredPasswd;

                            if (dto == null) toolError = "Wrong format";
                            else fileText = gson.toJson(dto);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            toolError = "Wrong format " + ex.getMessage();
                        }
                    }

                    // fileText is always non-null here, so a failed check still writes the editor
                    // text unchanged and only records toolError.
                    if (fileText != null) {
                        OutputStream stream = getContentResolver().openOutputStream(uri);
                        try {
                            // Writes as UTF-8; closing the writer and then the stream in nested
                            // finally blocks releases both even when writing fails.
                            OutputStreamWriter os = new OutputStreamWriter(stream, "UTF-8");
                            try {
                                os.write(fileText);
                                os.flush();
                            } finally {
                                os.close();
                            }
                        } finally {
                            stream.close();
                        }
                    }
                    // Shows the saved file's name so a later save defaults to the same name.
                    regexEdit.setText(file);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Looks up every view, attaches all listeners, creates the receiver and responseHandler, then
     * either shows login or asks the server for the user.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_activity);
        // handling switchers
        View.OnClickListener onSwitcher = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("SWT : " + v.getId());
                // Each tab maps to one section; switchSection already redraws, so a tab tap
                // refreshes twice and, for TICKETS or WIFINETS, posts two reloads.
                if (v.getId() == R.id.wi_tab_tickets) {
                    switchSection(Section.TICKETS);
                } else if (v.getId() == R.id.wi_tab_nets) {
                    switchSection(Section.WIFINETS);
                } else if (v.getId() == R.id.wi_tab_my) {
                    switchSection(Section.USER);
                } else if (v.getId() == R.id.wi_tab_tools) {
                    switchSection(Section.TOOLS);
                } else if (v.getId() == R.id.wi_tab_options) {
                    switchSection(Section.OPTIONS);
                }

                refreshScreen();
            }
        };

        tabTickets = findViewById(R.id.wi_tab_tickets);
        tabTickets.setOnClickListener(onSwitcher);
        tabNets = findViewById(R.id.wi_tab_nets);
        tabNets.setOnClickListener(onSwitcher);
        tabMy = findViewById(R.id.wi_tab_my);
        tabMy.setOnClickListener(onSwitcher);
        tabTools = findViewById(R.id.wi_tab_tools);
        tabTools.setOnClickListener(onSwitcher);
        tabOptions = findViewById(R.id.wi_tab_options);
        tabOptions.setOnClickListener(onSwitcher);
        topText = findViewById(R.id.pnl_wi_toptxt);
        hotelPanel = findViewById(R.id.pnl_wi_hotel);
        hotelName = findViewById(R.id.wi_htl_name);
        hotelDescr = findViewById(R.id.wi_htl_descr);
        wifiListLayout = findViewById(R.id.wi_htl_wilist);
        loginPanel = findViewById(R.id.pnl_wi_login);
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(null);
            }
        });
        registerButton = findViewById(R.id.btn_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(null);
            }
        });
        idOptionsPanel = findViewById(R.id.pnl_wi_idoptions);
        smsOptionButton = findViewById(R.id.wi_idoptions_sms);
        // Choosing SMS starts the form at the phone number step and shows the form with the SMS
        // title.
        smsOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formStep = FormStep.STEP_SMS_FORM;
                identType = UserIdentification.ITYPE.sms;
                formTitle.setText(AGApplication.e().getResources().getString(R.string.wi_sms_form));
                switchSection(Section.IDFORM);
            }
        });
        formPanel = findViewById(R.id.pnl_wi_form);
        formTitle = findViewById(R.id.wi_formtop);
        inputText = findViewById(R.id.wi_txt1);
        sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the number step a valid phone number is posted to identify_start; in the
                // confirm step a non-empty code is added to the stored identification and posted
                // to identify_confirm.
                if (formStep == FormStep.STEP_SMS_FORM) {
                    if (identType == UserIdentification.ITYPE.sms) {
                        String phoneNumber = inputText.getText().toString();
                        // Uses the platform phone pattern; an invalid number is only logged and
                        // the form stays as it is.
                        if (Patterns.PHONE.matcher(String.valueOf(phoneNumber)).matches()) {
                            logDebug("Phone number : " + String.valueOf(phoneNumber));
                            formTitle.setText("");
                            // Send stays hidden until the reply comes; a rejected number shows
                            // it again.
                            sendButton.setVisibility(View.INVISIBLE);

                            // Only type and mobile are set; the server reply to VALIDATESMS
                            // returns the identification used in the next step.
                            UserIdentification dto = new UserIdentification();
                            dto.setItype(UserIdentification.ITYPE.sms);
                            dto.setMobile(phoneNumber);

                            tg.mob.dbtask.DbTasks.execute(tg.mob.dbtask.DbTasks.createTask(responseHandler,
                                    tg.mob.dbtask.DbTasks.getConfig().getServerUrl() + "/rest/user/identify_start",
                                    tg.mob.dbtask.HttpWorker.HttpMethod.POST, dto,
                                    RequestCode.VALIDATESMS.id));

                        } else {
                            logDebug("wrong number " + String.valueOf(phoneNumber));
                        }
                    }
                } else if (formStep == FormStep.STEP_SMS_CONFIRM) {
                    if (identType == UserIdentification.ITYPE.sms) {
                        String text = inputText.getText().toString();
                        if (text == null || text.length() == 0) return;
                        formTitle.setText("");

                        // Adds the code to the identification kept from VALIDATESMS, so the
                        // confirm step depends on that reply having set it.
                        userIdentification.setCode(text);

                        tg.mob.dbtask.DbTasks.execute(tg.mob.dbtask.DbTasks.createTask(responseHandler,
                                tg.mob.dbtask.DbTasks.getConfig().getServerUrl() + "/rest/user/identify_confirm",
                                tg.mob.dbtask.HttpWorker.HttpMethod.POST, userIdentification,
                                RequestCode.CONFIRMSMS.id));
                    }
                }
            }
        });

        // The adapter exists before the RecyclerView is bound so refreshScreen can fill it later.
        ticketAdapter = new WifiTicketAdapter(this);

        ticketsPanel = findViewById(R.id.pnl_wi_tickets);
        ticketsTitle = findViewById(R.id.wi_tickets_ttl);
        ticketList = findViewById(R.id.wi_ticketlist);
        ticketList.setLayoutManager(new LinearLayoutManager(this));
        ticketList.setAdapter(ticketAdapter);

        userPanel = findViewById(R.id.pnl_wi_user);
        identList = findViewById(R.id.wi_identlist);

        netsPanel = findViewById(R.id.pnl_wi_nets);
        cleanButton = findViewById(R.id.btn_wi_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("btn_wi_clean");
                // Resets WifiService, then reloads tickets and connection records exactly as the
                // WIFINETS refresh does.
                tg.mob.wifi.WifiService.reset();

                HashMap<String, TargetRef> contactTicket = new HashMap<>();
                tg.mob.dbtask.ObjectStore.getInstance().loadDestinationRelations(
                        AppPreferences.getInstance().getDestinationId(), null, null, contactTicket, null);

                netAdapter.records = tg.mob.wifi.WifiService.getConnections();
                netAdapter.ticketsById = contactTicket;
                netAdapter.recordsByView.clear();
                netAdapter.ticketsByView.clear();
                netAdapter.notifyDataSetChanged();
            }
        });


        // Created before netReceiver and the clean button can use it.
        netAdapter = new WifiRecordAdapter(this);
        netList = findViewById(R.id.wi_netlist);
        netList.setLayoutManager(new LinearLayoutManager(this));
        netList.setAdapter(netAdapter);

        providersPanel = findViewById(R.id.pnl_wi_providers);
        toolsPanel = findViewById(R.id.pnl_wi_tools);
        toolsScroll = findViewById(R.id.tools_scroll);

        // Switches between regex and Wi-Fi test tools, stores the chosen mode name in the cache
        // under TMP_WIFI_TOOL and redraws.
        View.OnClickListener onToolSwitcher = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("SWT : " + v.getId());
                if (v.getId() == R.id.tools_sw_regex) {
                    toolMode = ToolMode.REGEXP;
                } else if (v.getId() == R.id.tools_sw_witest) {
                    toolMode = ToolMode.WITEST;
                }

                if (toolMode != null) {
                    tg.mob.dbtask.ObjectStore.getInstance().putCacheObject2("TMP_WIFI_TOOL", toolMode.name());
                }

                refreshScreen();
            }
        };

        regexRadio = findViewById(R.id.tools_sw_regex);
        regexRadio.setOnClickListener(onToolSwitcher);
        witestRadio = findViewById(R.id.tools_sw_witest);
        witestRadio.setOnClickListener(onToolSwitcher);
        toolsMsg = findViewById(R.id.wi_tools_msg);

        wifiPasswordEdit = findViewById(R.id.wi_tools_wipasswd);

        inputEdit = findViewById(R.id.wi_tools_intxt);
        regexEdit = findViewById(R.id.wi_tools_rexp);
        regexShowButton = findViewById(R.id.wi_tools_rexshow);
        formatButton = findViewById(R.id.wi_tools_format);
        loadButton = findViewById(R.id.wi_tools_load);
        insertButton = findViewById(R.id.wi_tools_insert);
        saveButton = findViewById(R.id.wi_tools_save);
        chSaveButton = findViewById(R.id.wi_tools_chsave);
        clearLogButton = findViewById(R.id.wi_tools_cllog);
        connectButton = findViewById(R.id.wi_tools_cnct);
        errText = findViewById(R.id.wi_tools_err);
        errText.setMovementMethod(new ScrollingMovementMethod());
        // Appends each WifiService log line to errText on a new line; it is installed only by the
        // write-log option.
        logListener = new StringCallback() {
            @Override
            public void onResult(String logLine) {
                errText.append("\n" + String.valueOf(logLine));
            }
        };
        regexView = findViewById(R.id.wi_tools_rexview);
        // all listeners
        regexShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("wi_tools: " + String.valueOf(toolMode));
                // Collects capture group 1 of each match, one per line; pattern id=(\d+) on "id=4
                // id=7" yields "4" and "7". A pattern without a group throws, and any error is
                // only logged.
                if (toolMode == ToolMode.REGEXP) {
                    try {
                        String in = inputEdit.getText().toString();
                        Pattern pattern = Pattern.compile(regexEdit.getText().toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                        Matcher matcher = pattern.matcher(in);
                        String results = "";
                        while (matcher.find()) {
                            results += matcher.group(1) + "\n";
                        }

                        regexView.setText(results);
                    } catch (Exception ex) {
                        logDebug("REX : " + ex.getMessage());
                    }
                }
            }
        });

        // Checks the editor text as a FormStep and, when it parses, replaces it with
        // pretty-printed JSON; a failure is recorded in toolError.
        formatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("wi_format: ");
                com.cyrotia.adapter.FormStep dto = null;
                toolError = null;
                try {
                    String jsonFile = inputEdit.getText().toString();
                    Gson gson = new GsonBuilder().setPrettyPrinting().create();
                    // Gson returns null for empty input, which is reported as a wrong format. A
                    // successful parse replaces the editor text with pretty-printed JSON that
                    // keeps only FormStep fields.
                    dto = gson.fromJson(jsonFile, com.cyrotia.adapter.FormStep.class);
                    if (dto == null) toolError = "Wrong format";
                    else {
                        inputEdit.setText(gson.toJson(dto));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    toolError = "Wrong format " + ex.getMessage();
                }
            }
        });

        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("wi_load: ");

                // Opens the system picker for openable text documents; the result arrives in
                // onActivityResult under REQUEST_LOAD.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("text/*");

                startActivityForResult(intent, REQUEST_LOAD);
            }
        });

        // Same picker as load, but the result is inserted at the cursor instead of replacing the
        // text.
        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("wi_insert: ");

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("text/*");

                startActivityForResult(intent, REQUEST_INSERT);
            }
        });

        // Clears only the displayed log and error text; toolError keeps its value.
        clearLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("wi_clean_log: ");
                errText.setText("");
            }
        });
        // Shared by both save buttons; the checked save validates the JSON first and then both
        // open a create-document picker with a suggested name.
        View.OnClickListener onSaveButton = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("wi_save: " + String.valueOf(v));
                String file = regexEdit.getText().toString();
                toolError = null;
                int requestCode = REQUEST_SAVE;
                // Comparing the clicked view against chSaveButton picks the checked variant.
                if (v == chSaveButton) {
                    logDebug("check first");
                    requestCode = REQUEST_SAVE_CHECKED;
                    try {
                        String fileText = inputEdit.getText().toString();
                        Gson gson = new GsonBuilder().create();
                        com.cyrotia.adapter.FormStep dto = gson.fromJson(fileText, com.cyrotia.adapter.FormStep.class);
                        if (dto == null) toolError = "Wrong format";
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        toolError = "Wrong format " + ex.getMessage();
                    }
                    // A checked save stops here on invalid JSON, so no picker opens and the error
                    // shows on the next TOOLS refresh.
                    if (toolError != null) return;
                }

                String fileName = file;
                // With no name in regexEdit the default is "Scenario-", the SSID or NONET, an
                // underscore, the formatted time and ".txt".
                if (fileName == null || fileName.length() == 0) {
                    fileName = "Scenario-" + (wifiState == null || wifiState.scanResult == null
                            ? "NONET"
                            : wifiState.scanResult.SSID) + "_" + dateFormat.format(new Date()) + ".txt";
                }

                // Any MIME type is allowed for the new document; onActivityResult writes the
                // content once the user picks a location.
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("*/*")
                        .putExtra(Intent.EXTRA_TITLE, fileName);

                startActivityForResult(intent, requestCode);
            }
        };

        saveButton.setOnClickListener(onSaveButton);
        chSaveButton.setOnClickListener(onSaveButton);

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("wi_tools: " + String.valueOf(toolMode));
                toolError = null;
                // Only WITEST mode runs a test; it uses the editor text as ticket password and the
                // Wi-Fi password field, plus the chat and provider ids cached by the options save.
                if (toolMode == ToolMode.WITEST) {
                    String ticketPassword = inputEdit.getText().toString();
                    String enteredPasswd = wifiPasswordEdit.getText().toString();
                    String chatId = tg.mob.dbtask.ObjectStore.getInstance().getCache("OPTIONS_WIFI_CHTID", String.class);
                    String providId = tg.mob.dbtask.ObjectStore.getInstance().getCache("OPTIONS_WIFI_PRVID", String.class);
                    // The test needs both cached ids and a Wi-Fi state; the editor text always
                    // exists, so empty cached strings still pass this check.
                    if (providId == null || chatId == null || ticketPassword == null || wifiState == null) {
                        logDebug("ERR : NO params");
                        toolError = "ERR : NO params";
                    } else {
                        tg.mob.wifi.WifiService.startConnectionTest(wifiState, chatId, providId, enteredPasswd, ticketPassword);
                    }
                }
            }
        });

        optionsPanel = findViewById(R.id.pnl_wi_options);
        contactIdEdit = findViewById(R.id.wi_options_cntid);
        providerIdEdit = findViewById(R.id.wi_options_prvid);
        testModeCheck = findViewById(R.id.wi_options_testmode);
        ignoreWanCheck = findViewById(R.id.wi_options_ignwan);
        fakeTicketCheck = findViewById(R.id.wi_options_faketicket);
        fakeSmsCheck = findViewById(R.id.wi_options_fakesms);
        writeLogCheck = findViewById(R.id.wi_options_writelog);

        // Each checkbox writes one static flag in WifiService, or installs or removes the log
        // callback, then redraws so dependent options appear or hide.
        View.OnClickListener onOptionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = ((CheckBox)v).isChecked();
                if (v == testModeCheck) {
                    tg.mob.wifi.WifiService.skipAuth = flag;
                } else if (v == ignoreWanCheck) {
                    tg.mob.wifi.WifiService.checkWan = flag;
                } else if (v == fakeTicketCheck) {
                    tg.mob.wifi.WifiService.fakePassword = flag;
                } else if (v == fakeSmsCheck) {
                    tg.mob.wifi.WifiService.fakeSmsCode = flag;
                } else if (v == writeLogCheck) {
                    tg.mob.wifi.WifiService.setLogger(flag ? logListener : null);
                }

                refreshScreen();
            }
        };
        testModeCheck.setOnClickListener(onOptionListener);
        ignoreWanCheck.setOnClickListener(onOptionListener);
        fakeTicketCheck.setOnClickListener(onOptionListener);
        fakeSmsCheck.setOnClickListener(onOptionListener);
        writeLogCheck.setOnClickListener(onOptionListener);

        optionsSaveButton = findViewById(R.id.wi_options_save);
        optionsSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ids are cached even when empty, since getText().toString() returns a string
                // for an empty field.
                String str = providerIdEdit.getText().toString();
                if (str != null) {
                    tg.mob.dbtask.ObjectStore.getInstance().putCacheObject2("OPTIONS_WIFI_PRVID", str);
                }

                str = contactIdEdit.getText().toString();
                if (str != null) {
                    tg.mob.dbtask.ObjectStore.getInstance().putCacheObject2("OPTIONS_WIFI_CHTID", str);
                }
            }
        });

        // Refreshes the connection list only while the nets panel is visible; other sections pick
        // up changes on their next refresh.
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logDebug("Got message: " + intent.getStringExtra("message"));
                if (netsPanel != null && netsPanel.getVisibility() == View.VISIBLE) {
                    HashMap<String, TargetRef> contactTicket = new HashMap<>();
                    tg.mob.dbtask.ObjectStore.getInstance().loadDestinationRelations(
                            AppPreferences.getInstance().getDestinationId(), null, null, contactTicket, null);

                    netAdapter.records = tg.mob.wifi.WifiService.getConnections();
                    netAdapter.ticketsById = contactTicket;
                    netAdapter.recordsByView.clear();
                    netAdapter.ticketsByView.clear();
                    netAdapter.notifyDataSetChanged();
                }
            }
        };

        // Registered here as well as in onResume; the receiverRegistered flag keeps it to one
        // registration.
        registerNetReceiver();

        responseHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message inputMessage) {
                logDebug("handleMessage( " + inputMessage.what + " , " + inputMessage.arg1);
                // Every request posts a TaskItem as the message object; each branch checks it and
                // its parts for null before use.
                TaskItem taskItem = (TaskItem) inputMessage.obj;
                // The user reply carries the User and the provider FormDefinitions; after storing
                // them, a user without identifications is sent to identification and one with them
                // is checked for accepted agreements.
                if (inputMessage.what == RequestCode.GETUSER.id) {
                    if (taskItem != null && taskItem.dataBox != null && taskItem.dataBox.getObjects() != null) {
                        // Replaced on every user reply, so agreements from an earlier reply do not
                        // remain.
                        providerAgreements = new ArrayList<>();
                        for (ObjBox objBox : taskItem.dataBox.getObjects()) {
                            // Payloads are picked by simple class name; a reply without a User
                            // leaves the current WifiService user as it was.
                            if (User.class.getSimpleName().equals(objBox.getType())) {
                                User user = (User) ObjBox.getPayload(objBox);
                                if (user != null) {
                                    tg.mob.wifi.WifiService.setUser(user);
                                }
                            } else if (FormDefinition.class.getSimpleName().equals(objBox.getType())) {
                                FormDefinition provider = (FormDefinition) ObjBox.getPayload(objBox);
                                providerAgreements.add(provider);
                            }
                        }

                        // This reload of agreementsByName repeats the one in the accept button of
                        // refreshProviders; both must keep the same keying by formName.
                        logDebug("refreshWifiAgreements");
                        agreementsByName.clear();
                        if (providerAgreements != null && providerAgreements.size() != 0) {
                            List<String> provNames = new ArrayList<>();
                            for (FormDefinition fd : providerAgreements) {
                                provNames.add(fd.formName);
                            }
                            List<UserAct> userActs = tg.mob.dbtask.ObjectStore.getInstance().getUserActs2(
                                    UserAct.UATYPE.WIFI, provNames);
                            if (userActs != null && userActs.size() != 0) {
                                logDebug("refreshWifiAgreements userActs=" + userActs.size());
                                for (UserAct acceptance : userActs) {
                                    agreementsByName.put(acceptance.getName(), acceptance);
                                }
                            }
                        }

                        // A user with at least one identification skips the SMS flow and goes to
                        // the agreement check.
                        if (!(tg.mob.wifi.WifiService.getUser() == null || tg.mob.wifi.WifiService.getUser().getIdentifications() == null
                                || tg.mob.wifi.WifiService.getUser().getIdentifications().size() == 0)) {

                            // With three agreements and two stored acts the count is 2, below 3,
                            // so the providers section opens; when all agreements are accepted
                            // nothing switches.
                            boolean isAgree = false;
                            // isAgree is true only when every provider agreement has a stored act.
                            // If there are no agreements at all, isAgree is true as well.
                            if (providerAgreements != null
                                    && tg.mob.wifi.WifiService.getUser() != null
                                    && (agreementsByName.size() != 0 || providerAgreements.size() == 0)) {
                                isAgree = true;
                                if (providerAgreements.size() > 0) {
                                    int count = 0;
                                    for (FormDefinition fd : providerAgreements) {
                                        if (agreementsByName.get(fd.formName) != null) {
                                            ++count;
                                        }
                                    }

                                    if (count < providerAgreements.size()) isAgree = false;
                                }

                            }

                            if (!isAgree) {
                                switchSection(Section.PROVIDERS);
                                return;
                            }
                        } else {
                            // Resets the form to its first step and asks the server which
                            // identification options exist; the reply arrives as GETIDOPTIONS.
                            formStep = FormStep.STEP_OPTIONS;

                            tg.mob.dbtask.DbTasks.requestUrl(responseHandler,
                                    tg.mob.dbtask.DbTasks.getConfig().getServerUrl() + "/rest/user/identify_get_options",
                                    RequestCode.GETIDOPTIONS.id);
                        }
                    }
                } else if (inputMessage.what == RequestCode.GETIDOPTIONS.id) {
                    // The options are only logged, and the options panel opens with its SMS
                    // choice.
                    if (taskItem != null && taskItem.response != null && taskItem.response.get("availableOptions") != null) {
                        logDebug("Rwsp1 : " + String.valueOf(taskItem.response.get("availableOptions").getClass()));

                        logDebug("Rwsp2 : " + taskItem.response.get("availableOptions"));
                        switchSection(Section.IDOPTIONS);
                    }
                } else if (inputMessage.what == RequestCode.VALIDATESMS.id) {
                    // A clean reply keeps the returned identification and moves to the code step;
                    // on errors the hidden send button is shown again so another number can be
                    // tried.
                    if (taskItem != null && taskItem.response != null) {
                        if (taskItem.response.getErrCount() == 0) {
                            userIdentification = (UserIdentification) taskItem.response.get("userIdentification");

                            formStep = FormStep.STEP_SMS_CONFIRM;
                            formTitle.setText(AGApplication.e().getResources().getString(R.string.wi_sms_code));
                            inputText.setText("");
                            // The section stays IDFORM, so this refresh also makes the send button
                            // visible again.
                            refreshScreen();
                        } else {
                            logDebug("error happened1");
                            sendButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (inputMessage.what == RequestCode.CONFIRMSMS.id) {
                    // An error count above zero ends handling with only a log line.
                    if (taskItem != null && taskItem.response != null) {
                        int errors = taskItem.response.getErrCount();
                        if (errors != 0) {
                            logDebug("error happened2");
                            return;
                        }

                        userIdentification = (UserIdentification) taskItem.response.get("userIdentification");
                        // Status 1 completes identification: the form is closed and the user is
                        // fetched again from the server so the GETUSER branch sees the new
                        // identification.
                        if (userIdentification != null && userIdentification.getStatus() == 1) {
                            logDebug("sms identification is ok");
                            switchSection(Section.NONE);
                            identType = null;
                            formStep = 0;

                            tg.mob.dbtask.DbTasks.fetchUrl(responseHandler, RequestCode.GETUSER.id, tg.mob.dbtask.DbTasks.Mode.REMOTE);
                        }
                    }
                } else if (inputMessage.what == RequestCode.GETHOTEL.id) {
                    // On success the hotel and, when a hotel is present, its contact, POI and
                    // provider forms are taken from the reply; a missing hotel leaves the others
                    // unchanged.
                    if (taskItem != null && taskItem.response != null) {
                        int errors = taskItem.response.getErrCount();
                        if (errors != 0) {
                            logDebug("error happened3");
                            return;
                        }

                        hotel = tg.mob.dbtask.DbTasks.findPayload(taskItem.dataBox, Business.class);
                        if (hotel == null) {
                            logDebug("hotel ::  is null");
                        } else {
                            logDebug("hotel :: " + hotel.getId());
                            hotelContact = tg.mob.dbtask.DbTasks.findPayload(taskItem.dataBox, Contact.class);
                            hotelPoi = tg.mob.dbtask.DbTasks.findPayload(taskItem.dataBox, SPoi.class);
                            hotelProviders = tg.mob.dbtask.DbTasks.findPayload(taskItem.dataBox, FormDefinition.class);
                            logDebug(" mHotelContact = " + (hotelContact == null ? "NULL" : hotelContact.getId()));
                            logDebug(" mHotelPoi = " + (hotelPoi == null ? "NULL" : hotelPoi.getId()));
                        }

                        refreshScreen();
                    }
                } else if (inputMessage.what == RequestCode.GETWITICKET.id) {
                    logDebug("GETWITICKET :: ");
                    if (taskItem != null && taskItem.response != null) {
                        int errors = taskItem.response.getErrCount();

                        logDebug("GETWITICKET ERRO " + errors);
                        if (errors != 0) {
                            logDebug("error happened2");
                            return;
                        }

                        TargetRef ticket = (TargetRef) taskItem.response.get("wiTicket");
                        logDebug("ticket ok?");
                        // Only an ACTIVE ticket is stored, with stamp 1, and the tickets section
                        // reloads to show it; any other status is ignored.
                        if (ticket != null && ticket.status == TargetRef.Status.ACTIVE.id) {
                            logDebug("ticket is received, store it");
                            tg.mob.dbtask.ObjectStore.getInstance().putObjectWithStamp(ticket, 1L);
                            switchSection(Section.TICKETS);
                        }
                    }
                } else if (inputMessage.what == RequestCode.STOREWIFIAGREE.id) {
                    // Writes the returned user as JSON into the stored objwatch row of matching
                    // type and id, then shows the tickets.
                    if (taskItem != null && taskItem.response != null) {
                        int errors = taskItem.response.getErrCount();

                        if (errors != 0) {
                            logDebug("error happened3");
                            return;
                        }
                        User user = (User) taskItem.response.get("user");
                        if (user != null) {
                            logDebug("user is received, store it");
                            tg.mob.dbtask.ObjectStore store = tg.mob.dbtask.ObjectStore.getInstance();
                            String tp = User.class.getSimpleName();
                            String id = user.getId();
                            // The Gson instance comes from a shared pool, so it is released in
                            // finally even when serialising fails.
                            Gson gson = tg.mob.dbtask.ObjectStore.acquireGson();
                            String userJson;
                            try {
                                userJson = gson.toJson(user);
                            } finally {
                                tg.mob.dbtask.ObjectStore.releaseGson(gson);
                            }
                            ContentValues cv = new ContentValues();
                            cv.put("data", userJson);
                            // An SQLite update changes only existing rows, so if no User row with
                            // this id is stored nothing is written.
                            store.getWritableDatabase().update("objwatch", cv, "type=? and id=?", new String[]{tp, id});
                            switchSection(Section.TICKETS);
                        }
                    }
                }

            }
        };

        // Without a stored user id only the login panel is offered; otherwise the user and
        // agreements are loaded, and the answer arrives in responseHandler as GETUSER.
        String userId = HotelInfoPreferences.getUserId();
        if (userId == null) {
            switchSection(Section.LOGIN);
        } else {
            String projectId = AppPreferences.getInstance().getDestinationId();

            // Builds a clone task for the destination tagged GETUSER; the request body is changed
            // below before the task runs.
            JsonResponse jresp = tg.mob.dbtask.DbTasks.getTaskUpdate(responseHandler,
                    ObjRq.CMD.clone,
                    RequestCode.GETUSER.id,
                    null, null, null, projectId, false);
            // Takes the first task's body as the request, so getTaskUpdate must return at least
            // one task whose body is an ObjRq.
            ObjRq request = (ObjRq) jresp.getTaskList().get(0).body;

            // Adds a user group whose list is filtered to objects whose type equals the User class
            // name.
            ObjGr userGroup = new ObjGr();
            userGroup.setGroup(ObjGr.GROUP.USR);
            Rcond rcond = new Rcond();
            rcond.setName("type");
            rcond.setType(Rcond.OPERATIONS.eq);
            rcond.setValues(new ArrayList<>(Arrays.asList(User.class.getSimpleName())));
            Rlist userFilter = new Rlist();
            userFilter.setFilter(rcond);
            userGroup.setRlist(userFilter);
            request.getGroups().add(userGroup);

            // Runs only after the group is added, so the server sees the filtered request.
            tg.mob.dbtask.DbTasks.execute(jresp);
        }

    }

    /**
     * The action bar home button closes the screen; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
