/*
 * Runs an intro screen where three circles slide in on every resume, and each circle's icon, inner
 * circle and label fade in once its own slide ends. After all slides have ended, tapping a circle
 * grows it with one shared grow animation. The end listener of that animation shows the circle's
 * colored layout and opens a target: a web page for the first circle, an admin web page that
 * carries the stored user id for the second, and the hotel start page for the third. Opening the
 * admin page sets introShown, so the next onResume starts an AnonymousRegistrationThread, which
 * calls back into trackAdView and uses the activity field to launch the next screen.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.animation.AnimationEndListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AnimatedIntroActivity extends BaseActivity {

    /**
     * The three tappable circles: each slides in through its own move-in animation and grows when
     * tapped.
     */
    private View mainCircle1;
    private View mainCircle2;
    private View mainCircle3;

    private View iconCircle1;
    private View iconCircle2;
    private View iconCircle3;

    private View icon1;
    private View icon2;
    private View icon3;

    private View text1;
    private View text2;
    private View text3;

    /**
     * Colored layouts shown over a grown circle; they are set to GONE on every resume and by
     * hideColors.
     */
    private View layout1;
    private View layout2;
    private View layout3;

    // Set when the admin web page is opened; on the next resume the anonymous registration runs
    private static boolean introShown = false;

    /**
     * One instance serves all three taps, and each tap replaces its single listener, so only the
     * last tapped circle's action runs when it ends.
     */
    private Animation growAnimation;
    private Animation moveInCircle1Animation;
    private Animation moveInCircle2Animation;
    private Animation moveInCircle3Animation;
    private Animation moveInCircle4Animation;

    /**
     * The same fade-in instance is started on all nine revealed views, so they fade in together.
     */
    private Animation alphaAppearAnimation;

    /**
     * Set to this in onCreate and read by AnonymousRegistrationThread as the Context for its
     * Intent.
     */
    Activity activity = null;

    /**
     * Returns the id from DeviceUtils after calling getInstance first. If that throws
     * SecurityException, it falls back to the Settings.Secure ANDROID_ID, which the caller still
     * checks for null.
     */
    final String trackAdView() {
        String uuid;
        try {
            DeviceUtils.getInstance();
            uuid = DeviceUtils.getDeviceId();
        } catch (SecurityException e) {
            uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return uuid;
    }

    /**
     * The View argument is ignored; all three layouts are hidden whatever was clicked.
     */
    public void hideColors(View v) {
        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        layout3.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // finishAffinity after the default handling also closes the other activities with this
        // affinity, so back leaves the app instead of returning to an earlier screen.
        super.onBackPressed();
        finishAffinity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Animations are loaded and views are looked up once here; listeners are attached in
        // onResume, so they are set again on each return.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animated_intro);

        growAnimation = AnimationUtils.loadAnimation(this, R.anim.grow);

        moveInCircle1Animation = AnimationUtils.loadAnimation(this, R.anim.move_in_circle1);

        moveInCircle2Animation = AnimationUtils.loadAnimation(this, R.anim.move_in_circle2);

        moveInCircle3Animation = AnimationUtils.loadAnimation(this, R.anim.move_in_circle3);

        moveInCircle4Animation = AnimationUtils.loadAnimation(this, R.anim.move_in_circle4);

        alphaAppearAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_appear);

        mainCircle1 = findViewById(R.id.mainCircle1);
        mainCircle2 = findViewById(R.id.mainCircle2);
        mainCircle3 = findViewById(R.id.mainCircle3);

        iconCircle1 = findViewById(R.id.iconCircle1);
        iconCircle2 = findViewById(R.id.iconCircle2);
        iconCircle3 = findViewById(R.id.iconCircle3);

        icon1 = findViewById(R.id.icon1);
        icon2 = findViewById(R.id.icon2);
        icon3 = findViewById(R.id.icon3);

        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);

        layout1 = findViewById(R.id.layout1);
        layout2 = findViewById(R.id.layout2);
        layout3 = findViewById(R.id.layout3);

        activity = this;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Everything except the main circles is hidden on every resume, so coming back from a
        // target screen replays the whole intro from the start.
        text1.setVisibility(View.GONE);
        text2.setVisibility(View.GONE);
        text3.setVisibility(View.GONE);

        iconCircle1.setVisibility(View.GONE);
        iconCircle2.setVisibility(View.GONE);
        iconCircle3.setVisibility(View.GONE);

        icon1.setVisibility(View.GONE);
        icon2.setVisibility(View.GONE);
        icon3.setVisibility(View.GONE);

        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        layout3.setVisibility(View.GONE);

        // Listeners are attached before the startAnimation calls below, so each end callback is in
        // place when its slide finishes.
        moveInCircle1Animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation a) {

                text1.setVisibility(View.VISIBLE);
                iconCircle1.setVisibility(View.VISIBLE);
                icon1.setVisibility(View.VISIBLE);

                text1.startAnimation(alphaAppearAnimation);
                iconCircle1.startAnimation(alphaAppearAnimation);
                icon1.startAnimation(alphaAppearAnimation);
            }
        });

        moveInCircle2Animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation a) {

                text2.setVisibility(View.VISIBLE);
                iconCircle2.setVisibility(View.VISIBLE);
                icon2.setVisibility(View.VISIBLE);

                text2.startAnimation(alphaAppearAnimation);
                iconCircle2.startAnimation(alphaAppearAnimation);
                icon2.startAnimation(alphaAppearAnimation);
            }
        });


        moveInCircle3Animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation a) {

                text3.setVisibility(View.VISIBLE);
                iconCircle3.setVisibility(View.VISIBLE);
                icon3.setVisibility(View.VISIBLE);

                text3.startAnimation(alphaAppearAnimation);
                iconCircle3.startAnimation(alphaAppearAnimation);
                icon3.startAnimation(alphaAppearAnimation);
            }
        });


        // All three slides start at once; the click handlers refuse taps until all three report
        // hasEnded.
        mainCircle1.startAnimation(moveInCircle1Animation);
        mainCircle2.startAnimation(moveInCircle2Animation);
        mainCircle3.startAnimation(moveInCircle3Animation);

        // The flag is cleared before the thread starts, so a single visit to the admin page
        // triggers a single registration.
        if (introShown) {
            introShown = false;
            Thread trackingThread = new AnonymousRegistrationThread(this);
            trackingThread.start();
        }
    }


    /**
     * The tap is ignored while any move-in animation is still running.
     */
    public void view1Click(View v) {
        if (moveInCircle1Animation.hasEnded() && moveInCircle2Animation.hasEnded() && moveInCircle3Animation.hasEnded()) {
            // Brought to front so the growing circle draws over its siblings.
            mainCircle1.bringToFront();
            growAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation a) {

                    icon1.bringToFront();
                    text1.bringToFront();
                    layout1.bringToFront();
                    layout1.setVisibility(View.VISIBLE);

                    String defLanguage = Locale.getDefault().getLanguage();
                    if ("ru".equals(defLanguage)) {

                    } else if ("de".equals(defLanguage)) {

                    } else {

                    }
                    // openActivity (from BaseActivity) receives the target by class-name string
                    // plus a URL, a title, and flags that hide the toolbar and disable zoom.
                    Map<String, Object> params = new HashMap<>();
                    params.put("key_url", "https://portal.example/");
                    params.put("title", getString(R.string.intro_mypersonal_guide));
                    params.put("key_hide_toolbar", Boolean.TRUE);
                    params.put("key_no_zoom", Boolean.TRUE);
                    openActivity(".WebActivity2", params);
                    // No enter animation; this screen fades out with alpha_disappear.
                    overridePendingTransition(0, R.anim.alpha_disappear);
                }
            });
            mainCircle1.startAnimation(growAnimation);
        }
    }

    public void view2Click(View v) {
        if (moveInCircle1Animation.hasEnded() && moveInCircle2Animation.hasEnded() && moveInCircle3Animation.hasEnded()) {
            // The admin URL embeds the user id, so while it is still empty the tap only shows the
            // wait_for_load toast and nothing grows.
            if (HotelInfoPreferences.getUserId().isEmpty()) {
                Toast.makeText(AnimatedIntroActivity.this, R.string.wait_for_load, Toast.LENGTH_LONG).show();
                return;
            }
            mainCircle2.bringToFront();
            growAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation a) {
                    icon2.bringToFront();
                    text2.bringToFront();
                    layout2.bringToFront();
                    layout2.setVisibility(View.VISIBLE);

                    String defLanguage = Locale.getDefault().getLanguage();
                    if ("ru".equals(defLanguage)) {

                    } else if ("de".equals(defLanguage)) {

                    } else {
                        // Only ru and de keep their own code. Any other language, e.g. "fr",
                        // becomes "en", giving "https://admin.portal.example/en/#/mob?u=" followed by the
                        // user id.
                        defLanguage = "en";
                    }
                    // The user id is read again when the animation ends rather than reused from
                    // the earlier check.
                    String userId = HotelInfoPreferences.getUserId();
                    String lng = defLanguage;
                    // Set just before leaving, so returning to this screen runs the anonymous
                    // registration in onResume.
                    introShown = true;
                    Map<String, Object> params = new HashMap<>();
                    params.put("key_url", "https://admin.portal.example/" + lng + "/#/mob?u=" + userId);
                    params.put("title", getString(R.string.intro_i_have_my_app));
                    params.put("key_no_zoom", Boolean.TRUE);
                    params.put("key_hide_toolbar", Boolean.TRUE);
                    openActivity(".WebActivity2", params);
                    overridePendingTransition(0, R.anim.alpha_disappear);
                }
            });
            mainCircle2.startAnimation(growAnimation);
        }
    }

    public void view3Click(View v) {
        if (moveInCircle1Animation.hasEnded() && moveInCircle2Animation.hasEnded() && moveInCircle3Animation.hasEnded()) {
            // Same guard as the second circle: without a stored user id the hotel start page is
            // not opened.
            if (HotelInfoPreferences.getUserId().isEmpty()) {
                Toast.makeText(AnimatedIntroActivity.this, R.string.wait_for_load, Toast.LENGTH_LONG).show();
                return;
            }
            mainCircle3.bringToFront();
            growAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation a) {
                    icon3.bringToFront();
                    text3.bringToFront();
                    layout3.bringToFront();
                    layout3.setVisibility(View.VISIBLE);
                    Intent intent = new Intent(AnimatedIntroActivity.this, HotelInfoStartPageActivity.class);
                    Bundle b = new Bundle();
                    // isFromMenu is passed as true so the start page receives that flag from this
                    // entry point.
                    b.putBoolean("isFromMenu", true);
                    intent.putExtras(b);
                    startActivity(intent);
                    overridePendingTransition(0, R.anim.alpha_disappear);
                }
            });
            mainCircle3.startAnimation(growAnimation);
        }
    }


}
