/*
 * Lists the contacts that have Wi-Fi networks, one row per contact, and lets the user request a
 * ticket for any ticket-based internet step they do not yet hold. setData2 must run before rows
 * bind: it filters the contacts and keeps the lookup maps the binder reads. Each bind rebuilds the
 * row's views from scratch: the place title, then per network its name and whether it is one or
 * two steps, then one line per internet connection step. A ticket step without a held ticket gets
 * a button whose parameters go into ticketParamsByView, and the shared click listener reads them
 * back to call activity.requestTicket.
 */
package com.cyrotia.audioguide.ui.activities;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.adapter.ContactMeta;
import com.cyrotia.adapter.FormDefinition;
import com.cyrotia.adapter.FormStep;
import com.cyrotia.adapter.TargetRef;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.model.SPoi;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.Wifi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WifiTicketAdapter extends RecyclerView.Adapter<WifiTicketAdapter.TicketViewHolder>
{
    /**
     * Used to create row views and to receive ticket requests.
     */
    private WifiActivity activity;
    /**
     * Only contacts with at least one Wi-Fi, as filtered in setData2.
     */
    private List<Contact> contacts;
    private View.OnClickListener ticketClickListener = null;
    /**
     * Keys are the ticket buttons created in onBindViewHolder. Values hold the wifi, locator,
     * provider, step and contact under fixed string keys. A row's entries are removed when it is
     * rebound, and the map is cleared in setData2.
     */
    Map<Object, Map<String, Object>> ticketParamsByView = new HashMap<>();
    /**
     * Keyed by contact parent id, giving each row's title.
     */
    Map<String, SPoi> poisById;
    /**
     * Keyed by step name; a hit means the ticket is held and the row shows text instead of a
     * button.
     */
    Map<String, TargetRef> ticketsById;
    /**
     * Keyed by the string form of a connection entry's value.
     */
    Map<String, FormDefinition> providersById;

    public WifiTicketAdapter(WifiActivity activity0)
    {
        activity = activity0;
        ticketClickListener = new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                new StringBuilder("onClick ").append(v);

                // Unknown views, such as buttons from a row that was since rebound, have no entry
                // and are ignored.
                Map<String, Object> params = ticketParamsByView.get(v);
                if (params==null) return;
                Wifi wifi = (Wifi) params.get("wifi");
                ContactMeta locator = (ContactMeta) params.get("wifiConnRel");
                FormDefinition provider = (FormDefinition) params.get("provider");
                FormStep method = (FormStep) params.get("wifiConn");
                // A button is made only when the step was found, which implies its provider was
                // found, so provider and method are set here.
                Contact contact0 = (Contact) params.get("contact");
                activity.requestTicket(
                    contact0.getParentId(),
                    wifi.getId(),
                    locator.key,
                    method.name,
                    contact0.getDestinationId(),
                    provider.formName,
                    wifi.getConfwifi(),
                    method.connection
                );
            }
        };
    }

    public final void setData2(List<Contact> contacts, Map<String, SPoi> poisById, Map<String, TargetRef> ticketsById, Map<String, FormDefinition> providersById) {

        // Logs the four input sizes; every argument must be non-null, since size() is called on
        // each.
        new StringBuilder("setData(").append(contacts.size()).append(",").append(poisById.size()).append(",").append(ticketsById.size()).append(",").append(providersById.size()).append(")");
        // A new list is built, so later changes to the caller's list do not affect the rows; the
        // three maps are kept by reference.
        this.contacts = new ArrayList<>();
        this.poisById = poisById;
        this.ticketsById = ticketsById;
        this.providersById = providersById;
        // Drops contacts whose Wi-Fi list is null or empty; for example three contacts with two,
        // zero and null networks give one row.
        for (Contact contact0: contacts)
            if (contact0.getWifis() != null && contact0.getWifis().size() > 0)
                this.contacts.add(contact0);
        // Old buttons belong to rows about to be rebuilt, so their parameters are dropped before
        // the refresh.
        ticketParamsByView.clear();
        notifyDataSetChanged();
    }

    public int getItemCount()
    {
        if (contacts == null) return 0;
        else return contacts.size();
    }

    public final TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater
            .from(parent.getContext())
            .inflate(R.layout.witicket_record, parent, false);
        return new TicketViewHolder(view);
    }

    public final void onBindViewHolder(TicketViewHolder holder, int position)
    {
        // The holder is being reused, so the previous row's buttons are removed from the params
        // map first; without this the map would keep growing with detached buttons.
        for (Object oldButton : holder.ticketButtons) ticketParamsByView.remove(oldButton);
        holder.ticketButtons.clear();
        // The row's content is generated in code, so everything from the last bind is removed
        // before rebuilding.
        holder.container.removeAllViews();


        Contact contact0 = contacts.get(position);
        SPoi poi = poisById.get(contact0.getParentId());

        {
            TextView txt = new TextView(activity);
            txt.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ));
            txt.setTextColor(Color.BLACK);
            // Uses the English title; a contact whose parent id has no entry shows "???".
            txt.setText(poi==null? "???":SPoi.getTitle(poi, Language.en));
            holder.container.addView(txt);
        }
        {
            LinearLayout cont = new LinearLayout(activity);
            cont.setOrientation(LinearLayout.VERTICAL);
            cont.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView txt;
            LinearLayout line;

            if (contact0.getWifis() != null) {
                for (Wifi wifi : contact0.getWifis()) {
                    // No internet connection entries means the network connects in one step, and
                    // no step lines follow.
                    boolean oneStep = wifi.getInetConns() == null || wifi.getInetConns().size() == 0;
                    {
                        txt = new TextView(activity);
                        txt.setLayoutParams(
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            ));
                        txt.setTextColor(Color.BLACK);
                        txt.setText("Network : " + wifi.getName() + " WAN: " + (oneStep? "one step" : "two steps"));
                        cont.addView(txt);
                    }
                    if (!oneStep) {
                        for (ContactMeta locator: wifi.getInetConns()) {
                            // Prefixing with an empty string turns the value into its string form
                            // for the lookup, whatever its type.
                            FormDefinition provider = providersById.get(""+locator.value);
                            // With no provider the step is null too, and the line shows " ??? " in
                            // place of the step.
                            FormStep method = provider==null? null: FormDefinition.findStep(provider, locator.extra);
                            {
                                line = new LinearLayout(activity);
                                line.setOrientation(LinearLayout.HORIZONTAL);
                                line.setLayoutParams(new LinearLayout.LayoutParams
                                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                                txt = new TextView(activity);
                                txt.setLayoutParams(
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                ));
                                txt.setTextColor(Color.BLACK);
                                // For example a provider titled "City" with step "Login" of type
                                // TICKET reads "City: Login, TICKET".
                                txt.setText((provider==null? "":provider.formTitle) + ": " + (method==null? " ??? ":(
                                    method.title + ", " + method.connection)
                                ));
                                line.addView(txt);
                                // Only ticket steps get an extra element: a button when no ticket
                                // is held, otherwise the text "has ticket".
                                if (method!=null && method.connection == Wifi.CONNINET.TICKET) {
                                    TargetRef ticket = ticketsById.get(method.name);
                                    if (ticket==null) {
                                        Button btn = new Button(activity);
                                        btn.setText("ticket");
                                        btn.setOnClickListener(ticketClickListener);
                                        // The five objects the click listener needs are stored
                                        // under fixed keys that it reads back.
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("wifi", wifi);
                                        params.put("wifiConnRel", locator);
                                        params.put("provider", provider);
                                        params.put("wifiConn", method);
                                        params.put("contact", contact0);
                                        ticketParamsByView.put(btn, params);
                                        // Tracked on the holder so the next bind of this holder
                                        // can remove the entry.
                                        holder.ticketButtons.add(btn);
                                        line.addView(btn);
                                    } else {
                                        txt = new TextView(activity);
                                        txt.setLayoutParams(
                                            new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT
                                            ));
                                        txt.setTextColor(Color.BLACK);
                                        txt.setText("has ticket");
                                        line.addView(txt);
                                    }
                                }

                                cont.addView(line);
                            }
                        }
                    }
                }
            }
            holder.container.addView(cont);
        }
    }

    public static final class TicketViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout container;
        /**
         * Buttons created by the last bind, kept so their params entries can be removed on rebind.
         */
        final List<Object> ticketButtons = new ArrayList<>();

        public TicketViewHolder(View view)
        {
            super(view);
            this.container = view.findViewById(R.id.ticket_item);
        }
    }
}
