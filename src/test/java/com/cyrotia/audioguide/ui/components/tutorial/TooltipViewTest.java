package com.cyrotia.audioguide.ui.components.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TooltipViewTest {

    @Test
    public void movesOnWhenItHidesItselfAndEndsTheTourOnATapOnTheTarget() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button target = new Button(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(target, new FrameLayout.LayoutParams(100, 60));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        final List<Boolean> dismissals = new ArrayList<>();
        TooltipView.TooltipDismissListener listener = new TooltipView.TooltipDismissListener() {
            @Override
            public void onDismiss(TooltipView view, boolean byUser) {
                dismissals.add(byUser);
                view.dismiss(true);
            }
        };

        TooltipBuilder first = TooltipBuilder.create(target, "Search", "Find places", 0, 0);
        TooltipView shown = TooltipView.show(activity, first, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, dismissals.size());
        assertEquals(false, dismissals.get(0));

        TooltipBuilder second = TooltipBuilder.forView(target, "Zoom", "Closer", 0, 0);
        second.cancelable = false;
        TooltipView again = TooltipView.show(activity, second, listener);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        int[] origin = new int[2];
        again.getLocationOnScreen(origin);
        long t = SystemClock.uptimeMillis();
        float x = at[0] + 50 - origin[0], y = at[1] + 30 - origin[1];
        again.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        again.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(2, dismissals.size());
        assertEquals(true, dismissals.get(1));
        assertEquals(null, again.getParent());
    }
}
