package crash.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppLogFileTest {

    /** Puts AppLog back to its state at class load, in case an earlier test in this JVM logged. */
    private static void freshAppLog() throws Exception {
        for (String name : new String[] {"flushStarted", "fileReady", "fileLogging"}) {
            Field f = AppLog.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setBoolean(null, false);
        }
        for (String name : new String[] {"logDirectory", "logFileName"}) {
            Field f = AppLog.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void writesTheLogFileOnceFileLoggingIsOnAndInstallsTheCrashHandler() throws Exception {
        freshAppLog();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(app.getFilesDir(), "Android/data/" + app.getPackageName());

        AppLog.error("Before", "not written while file logging is off");
        assertTrue(!dir.exists() || dir.list().length == 0);

        AppLog.setFileLogging(app, true);
        AppLog.error("Sync", "server answered 500");
        AppLog.d("Sync", "retry scheduled");

        File[] logs = dir.listFiles((d, name) -> name.startsWith("log_AG_") && name.endsWith(".log"));
        assertNotNull(logs);
        assertEquals(1, logs.length);
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("[e] ") && text.contains("[Sync] [server answered 500]"));
        assertTrue(text, text.contains("[d] ") && text.contains("[Sync] [retry scheduled]"));
        assertTrue(!text.contains("not written while file logging is off"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashLogHandler);
    }

    @Test
    public void writesTheLogFileWithoutExternalStoragePermissionOrMountedMedia() throws Exception {
        freshAppLog();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        File dir = new File(app.getFilesDir(), "Android/data/" + app.getPackageName());

        AppLog.setFileLogging(app, true);
        AppLog.error("Sync", "server answered 503");

        File[] logs = dir.listFiles((d, name) -> name.startsWith("log_AG_") && name.endsWith(".log"));
        assertNotNull(logs);
        assertEquals(1, logs.length);
        String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("[Sync] [server answered 503]"));
    }

    @Test
    public void keepsOnlyTheLastMaxEntriesLinesWhenTheLogFileCannotBeCreated() throws Exception {
        freshAppLog();
        Application app = RuntimeEnvironment.getApplication();
        File blocker = new File(app.getFilesDir(), "Android");
        assertTrue(blocker.createNewFile());

        AppLog.setFileLogging(app, true);
        for (int i = 0; i < AppLog.maxEntries * 2; i++) AppLog.d("Sync", "retry " + i);
        blocker.delete();

        Field f = AppLog.class.getDeclaredField("pendingLines");
        f.setAccessible(true);
        List<?> pending = (List<?>) f.get(null);
        assertEquals(AppLog.maxEntries, pending.size());
        assertTrue(pending.get(pending.size() - 1).toString().contains("[retry " + (AppLog.maxEntries * 2 - 1) + "]"));
    }
}
