/*
 * Shows one row per scanned Wi-Fi session and turns taps on its row buttons into either a
 * connection attempt or a switch to the activity's test tools. The owner assigns records and
 * ticketsById directly; onBindViewHolder reads both. Each bind records the row's session and any
 * ticket in maps keyed by the button views, and the single shared click listener reads those maps
 * back. Because holders are recycled, every bind rewrites the entries for that holder's buttons,
 * so a click always resolves to the session most recently bound to that row.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.adapter.ContactMeta;
import com.cyrotia.adapter.FormDefinition;
import com.cyrotia.adapter.FormStep;
import com.cyrotia.adapter.TargetRef;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.Wifi;
import tg.mob.wifi.WifiService;
import tg.mob.wifi.WifiSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WifiRecordAdapter extends RecyclerView.Adapter<WifiRecordAdapter.WifiRecordViewHolder>
{
    /**
     * Receives the test-button result: the session is stored on it and its section is switched.
     */
    private WifiActivity activity;
    /**
     * Sessions shown in list order; null means an empty list, not an error.
     */
    List<WifiSession> records;
    private View.OnClickListener clickListener = null;
    /**
     * Button view to the WifiSession bound to it, for the connect, SMS and ticket buttons.
     */
    Map<Object, Object> recordsByView = new HashMap<>();
    /**
     * Ticket button view to the ticket found for that row; only ticket buttons are ever put here.
     */
    Map<Object, TargetRef> ticketsByView = new HashMap<>();
    Map<Object, Object> testRecordsByView = new HashMap<>();
    /**
     * Looked up by step name; must be assigned before a KNOWN row with a ticket step is bound, or
     * the lookup fails.
     */
    Map<String, TargetRef> ticketsById;

    public WifiRecordAdapter(WifiActivity activity0)
    {
        activity = activity0;
        clickListener = new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                new StringBuilder("onClick ").append(v);

                // Test buttons are checked first because they live in a separate map; a hit opens
                // the tools section in WITEST mode on that session instead of connecting.
                if (testRecordsByView.get(v)!=null) { // this is a test result view
                    WifiSession rec = (WifiSession) testRecordsByView.get(v);
                    activity.wifiState = rec;
                    activity.toolMode = WifiActivity.ToolMode.WITEST;
                    activity.switchSection(WifiActivity.Section.TOOLS);
                    return;
                }

                Object obj = recordsByView.get(v);
                if (obj == null) return;
                // Only ticket buttons have an entry, so for the plain and SMS connect buttons this
                // is null and the session's label and ticket are cleared before connecting.
                TargetRef ticket = ticketsByView.get(v);
                new StringBuilder("onClick obj = ").append(obj).append(" , ticket=").append(ticket);
                WifiSession rec = ((WifiSession)obj);
                rec.label = ticket==null ? null : ticket.label;
                rec.ticket = ticket;
                WifiService.startConnection(rec);
            }
        };
    }

    public final WifiRecordAdapter.WifiRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater
            .from(parent.getContext())
            .inflate(R.layout.wifi_record, parent, false);
        return new WifiRecordViewHolder(view);
    }

    public int getItemCount()
    {
        if (records == null) return 0;
        else return records.size();
    }


    public final void onBindViewHolder(WifiRecordAdapter.WifiRecordViewHolder holder, int position)
    {

        WifiSession rec = records.get(position);
        // Builds a comma-separated summary such as SSID, stage, average signal, knowledge state
        // and security, in that order.
        holder.infoText.setText(
          rec.scanResult.SSID
          + " , " + rec.stage
          + " , " + rec.avgSignal
          + " , " + rec.knowledge
          + " , " + rec.security
        );
        new StringBuilder("list WI: ").append(rec.scanResult.SSID).append(" , ")
            .append(rec.knowledge);
        // Only KNOWN sessions can show connect buttons; every other state hides all three.
        if (rec.knowledge == WifiSession.KnownState.KNOWN)
        {
            Contact contact = rec.contact;
            Wifi wifi = rec.wifi;
            FormDefinition provider = rec.provider;
            boolean connInet = false;
            boolean connSms = false;
            boolean connTicket = false;
            if (contact != null && wifi != null) {
                if (provider != null) {
                    // A network whose internet connection list is null or empty needs no second
                    // step, so only then is the direct connect button shown.
                    if (wifi.getInetConns() != null && wifi.getInetConns().size() != 0) {
                        for (ContactMeta wcr : wifi.getInetConns()) {
                            FormStep connMeth = provider==null? null:FormDefinition.findStep(provider, wcr.extra);
                            if (connMeth != null) {
                                // TICKET steps show the ticket button only when a ticket is
                                // already held for that step name; SMS steps show the SMS button;
                                // steps not found in the provider add nothing.
                                if (connMeth.connection == Wifi.CONNINET.TICKET) {
                                    TargetRef ticketRef= ticketsById.get(connMeth.name);
                                    if (ticketRef!=null) {
                                        ticketsByView.put(holder.connectTicketButton, ticketRef);
                                        connTicket = true;
                                    }
                                } else if (connMeth.connection == Wifi.CONNINET.SMS)
                                    connSms = true;

                            }
                        }
                    } else {
                        // no internet connection step needed: connect directly
                        connInet = true;
                    }
                }
            }
            // INVISIBLE keeps each button's layout space, so row geometry stays the same whichever
            // buttons apply.
            holder.connectButton.setVisibility(connInet ? Button.VISIBLE : Button.INVISIBLE);
            holder.connectSmsButton.setVisibility(connSms ? Button.VISIBLE : Button.INVISIBLE);
            holder.connectTicketButton.setVisibility(connTicket ? Button.VISIBLE : Button.INVISIBLE);
        } else {
            holder.connectButton.setVisibility(Button.INVISIBLE);
            holder.connectSmsButton.setVisibility(Button.INVISIBLE);
            holder.connectTicketButton.setVisibility(Button.INVISIBLE);
        }

        // Listeners and map entries are set on every bind, including hidden buttons, so a recycled
        // holder's buttons now point at this row's session.
        holder.connectButton.setOnClickListener(clickListener);
        holder.connectSmsButton.setOnClickListener(clickListener);
        holder.connectTicketButton.setOnClickListener(clickListener);
        holder.testButton.setOnClickListener(clickListener);
        recordsByView.put(holder.connectButton, rec);
        recordsByView.put(holder.connectSmsButton, rec);
        recordsByView.put(holder.connectTicketButton, rec);
        testRecordsByView.put(holder.testButton, rec);
    }

    public static final class WifiRecordViewHolder extends RecyclerView.ViewHolder
    {
        public TextView infoText;
        public Button connectButton;
        public Button connectSmsButton;
        public Button connectTicketButton;
        public Button testButton;

        /**
         * Caches the row's text and four buttons from the wifi_record layout.
         */
        public WifiRecordViewHolder(View view)
        {
            super(view);
            this.infoText = view.findViewById(R.id.wirec_txt);
            this.connectButton = view.findViewById(R.id.wirec_connect);
            this.connectSmsButton = view.findViewById(R.id.wirec_connectsms);
            this.connectTicketButton = view.findViewById(R.id.wirec_connecttic);
            this.testButton = view.findViewById(R.id.wirec_test);

        }
    }
}
