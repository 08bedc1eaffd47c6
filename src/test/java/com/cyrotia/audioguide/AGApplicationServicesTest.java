package com.cyrotia.audioguide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.cyrotia.audioguide.data.hotels.SelfProtectionData;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.services.ContactTracingService;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.workers.SubscribeWorker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the application itself starts: WorkManager for the push workers, contact tracing at the start. */
@RunWith(RobolectricTestRunner.class)
public class AGApplicationServicesTest {

    @Test
    public void aWorkerIsEnqueuedOnTheApplicationsOwnWorkManager() throws Exception {
        FirebaseService.subscribe();

        List<WorkInfo> infos = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosByTag(SubscribeWorker.class.getName()).get();
        assertEquals(1, infos.size());
    }

    @Test
    public void contactTracingSwitchedOnStartsItsServiceWithTheSubsystems() throws Exception {
        SelfProtectionData tracing = new SelfProtectionData();
        tracing.setId("item1");
        tracing.setParam1("on");
        PushHistoryDB.getInstance().insertOrUpdateSelfProtectionItem(tracing);

        Application app = RuntimeEnvironment.getApplication();
        AGApplication.getInstance().initSubsystems();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ContactTracingService.class.getName(), started.getComponent().getClassName());
        assertEquals(true, ContactTracingService.startRequested);
    }
}
