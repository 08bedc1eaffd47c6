package com.cyrotia.audioguide.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.cyrotia.audioguide.nidwalden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void theTermsLinkOpensTheTerms() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        TextView terms = activity.findViewById(R.id.terms);
        assertFalse(terms.getText().toString().isEmpty());
        terms.performClick();

        assertEquals(BrowserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEmailLineWritesToTheShownAddress() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter mail = new IntentFilter(Intent.ACTION_SEND);
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        mail.addDataType("vnd.android.cursor.item/email");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, mail);

        TextView email = activity.findViewById(R.id.email_address);
        assertFalse(email.getText().toString().isEmpty());
        email.performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(email.getText().toString(), sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
