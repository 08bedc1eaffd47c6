package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.adapter.ContactMeta;
import com.cyrotia.adapter.FormDefinition;
import com.cyrotia.adapter.FormStep;
import com.cyrotia.adapter.TargetRef;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjGr;
import com.cyrotia.model.SPoi;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.Wifi;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tg.mob.dbtask.ObjectStore;

@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {

    @Test
    public void ticketsTabListsTheHotelsNetworkWithItsStoredTicket() {
        AppPreferences.getInstance().setDestinationId("d1");
        AGApplication.getInstance().initSubsystems();

        SPoi poi = new Gson().fromJson("{\"id\":\"poi1\",\"parentId\":\"b1\",\"details\":{\"en\":{\"title\":\"Lakeside Hotel\"}}}", SPoi.class);
        ObjBox poiBox = new ObjBox();
        poiBox.setType("SPoi");
        poiBox.setId("poi1");
        poiBox.setPrnId("b1");
        poiBox.setGroup(ObjGr.GROUP.USR);
        poiBox.setGroupId("u");
        poiBox.setStatus(2);
        ObjBox.setObject(poiBox, poi);
        ObjectStore.getInstance().saveObjects(new ArrayList<>(Arrays.asList(poiBox)), true);

        ContactMeta locator = new ContactMeta();
        locator.value = "p1";
        locator.extra = "tk";
        Wifi wifi = new Wifi();
        wifi.setId("w1");
        wifi.setName("LakeNet");
        wifi.setProviderId("p1");
        wifi.setInetConns(new ArrayList<>(Arrays.asList(locator)));
        Contact contact = new Contact();
        contact.setId("c1");
        contact.setDestinationId("d1");
        contact.setParentId("b1");
        contact.setWifis(new ArrayList<>(Arrays.asList(wifi)));
        FormStep step = new FormStep();
        step.name = "tk";
        step.title = "Room ticket";
        step.connection = Wifi.CONNINET.TICKET;
        FormDefinition provider = new FormDefinition();
        provider.formName = "p1";
        provider.steps = new ArrayList<>(Arrays.asList(step));
        TargetRef ticket = new TargetRef();
        ticket.id = "t1";
        ticket.destinationId = "d1";
        ticket.partnerId = "b1";
        ticket.wifiId = "w1";
        ticket.wifiConnId = "tk";
        ticket.providerId = "p1";
        ObjectStore.getInstance().putObjectList(Arrays.<Object>asList(contact, provider, ticket));

        WifiActivity activity = Robolectric.buildActivity(WifiActivity.class).setup().get();
        activity.findViewById(R.id.wi_tab_tickets).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        RecyclerView list = activity.findViewById(R.id.wi_ticketlist);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);

        StringBuilder shown = new StringBuilder();
        collectText(list, shown);
        String text = shown.toString();
        assertTrue(text, text.contains("Lakeside Hotel"));
        assertTrue(text, text.contains("Network : LakeNet"));
        assertTrue(text, text.contains("Room ticket, TICKET|has ticket"));
    }

    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
