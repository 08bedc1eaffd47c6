package com.cyrotia.audioguide.data.hotels;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.cyrotia.audioguide.ui.activities.hotels.TaskFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AGAsyncTaskTest {

    public static class Host extends FragmentActivity implements AGAsyncTask.TaskCallbacks<Object, Object, Object> {
        final List<String> calls = new ArrayList<>();

        public void onPreExecute() { calls.add("pre"); }
        public void onProgressUpdate(Object values) { }
        public void onPostExecute(Object result) { calls.add("post:" + result); }
        public void onCancelled() { }
        public void onPreExecute(String id) { calls.add("pre@" + id); }
        public void onProgressUpdate(Object values, String id) { }
        public void onPostExecute(Object result, String id) { calls.add("post@" + id + ":" + result); }
        public void onCancelled(String id) { }
    }

    // like the hotel screens' tasks: raw, the argument arrives as params[0]
    static final class TokenTask extends AGAsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            return ((Object[]) params[0])[1];
        }
    }

    private static TaskFragment<Object, Object, Object> start(Host host, String tag, TokenTask task, String token) throws Exception {
        TaskFragment<Object, Object, Object> fragment = new TaskFragment<>();
        host.getSupportFragmentManager().beginTransaction().add(fragment, tag).commitNow();
        fragment.execute(task, new Object[]{"user", token});
        task.get(5, TimeUnit.SECONDS);
        return fragment;
    }

    @Test
    public void aTaskReportsUnderItsTagOrPlainlyAndNotAtAllOnceItsScreenIsGone() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        start(host, "LOGIN_GOOGLE", new TokenTask(), "t1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("pre@LOGIN_GOOGLE", "post@LOGIN_GOOGLE:t1"), host.calls);

        host.calls.clear();
        start(host, "task_fragment" + TokenTask.class.getCanonicalName(), new TokenTask(), "t2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("pre", "post:t2"), host.calls);

        // the result arrives after the fragment left its screen: nobody is told
        host.calls.clear();
        TaskFragment<Object, Object, Object> gone = start(host, "scan", new TokenTask(), "t3");
        host.getSupportFragmentManager().beginTransaction().remove(gone).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("pre@scan"), host.calls);
    }
}
