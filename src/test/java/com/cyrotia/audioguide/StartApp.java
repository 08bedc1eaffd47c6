package com.cyrotia.audioguide;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotia.server.StandInServer;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way Android starts it, with Robolectric as the device: the Application and the
 * launcher Activity come from the manifest, and a screen that starts another and closes hands over
 * to it. The device grants the permissions the app asks for and the first-start notice is answered
 * with its button. After the given seconds (default 5) it prints the texts on the screen and saves
 * it as a PNG (default start-screen.png). A third argument gives the destination list: a folder is
 * served on loopback for the app's server names (StandInServer, e.g. its destinations.json), a JSON
 * file is put on the device as the app's placesCache.json before the start.
 * Usage: java -cp test-classes:classes:(test class path) com.cyrotia.audioguide.StartApp [seconds] [png] [folder|file]
 */
public final class StartApp {

    public static void main(String[] args) {
        // The host class runs in Robolectric's own class loader, so the arguments go as properties.
        if (args.length > 0) System.setProperty("startapp.seconds", args[0]);
        if (args.length > 1) System.setProperty("startapp.png", args[1]);
        if (args.length > 2) System.setProperty("startapp.destinations", args[2]);
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        @Test
        public void run() throws Exception {
            int seconds = Integer.parseInt(System.getProperty("startapp.seconds", "5"));
            String png = System.getProperty("startapp.png", "start-screen.png");
            Application app = RuntimeEnvironment.getApplication();
            String destinations = System.getProperty("startapp.destinations");
            StandInServer server = null;
            if (destinations != null && new File(destinations).isDirectory()) {
                server = StandInServer.start(new File(destinations));
            } else if (destinations != null) {
                File dir = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
                dir.mkdirs();
                Files.copy(Paths.get(destinations), new File(dir, "placesCache.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
            // a device has an ANDROID_ID, which Robolectric leaves empty
            android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5a1e0c2b7d9f4e31");
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            run(seconds / 2 + 1);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView(), "  ");
                View button = firstButton(dialog.getWindow().getDecorView());
                if (button != null) button.performClick();
            }
            run(seconds / 2 + 1);
            // Like Android, a screen that closes itself after starting another hands over to it.
            for (int hop = 0; hop < 5 && activity.isFinishing(); hop++) {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next == null || next.getComponent() == null) break;
                System.out.println("Started " + next.getComponent().getShortClassName());
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                run(seconds / 2 + 1);
            }
            System.out.println("Screen of " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\":");
            View root = activity.getWindow().getDecorView();
            print(root, "  ");
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
            if (server != null) server.stop();
        }

        /** Lets the main thread and the app's background threads run for the given seconds. */
        private static void run(int secs) throws InterruptedException {
            long end = System.currentTimeMillis() + secs * 1000L;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
        }

        private static View firstButton(View view) {
            if (view instanceof android.widget.Button && view.getVisibility() == View.VISIBLE) return view;
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = firstButton(((ViewGroup) view).getChildAt(i));
                    if (found != null) return found;
                }
            }
            return null;
        }

        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent);
                }
            }
        }
    }
}
