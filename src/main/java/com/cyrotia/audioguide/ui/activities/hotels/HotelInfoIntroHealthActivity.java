/*
 * Shows a paged intro for the screen named by the activityClassName extra, with dots and back,
 * next and skip controls, then opens that screen or goes back. onCreate reads the extras and
 * finishes at once if the url or class name is missing. Otherwise it sizes the views from the
 * screen width and either runs IntroHealthFetchTask or shows the stored rows. onPostExecute
 * replaces the rows stored for that class name with the fetched response, and showScreens then
 * builds the pager from the store. Finishing the last page or skipping records the class name in
 * preferences before leaving through leaveIntro.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.data.hotels.HelpData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.adapters.hotels.HealthIntroPagerAdapter;
import com.cyrotia.audioguide.ui.components.hotels.BottomToolbar;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.trncic.library.DottedProgressBar;
import crash.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HotelInfoIntroHealthActivity extends TaskActivity {
    /**
     * Static so that the static IntroHealthFetchTask can build its URL. Each onCreate sets it from
     * the url extra, or to null when no extras came.
     */
    static String baseUrl;
    /**
     * Pages shown by the pager, rebuilt in place by showScreens; updatePageDots draws one dot for
     * each entry.
     */
    final List<ScreenItem> screenItems = new ArrayList<>();
    int screenWidthPixels = 0;
    /**
     * One thirtieth of the screen width in pixels, set in onCreate. It is the dot diameter and
     * also sets the spacing and padding around the controls.
     */
    int dotSize = 0;
    String activityClassName;
    Integer pageNbr;
    TextView nextText;
    TextView skipText;
    TextView backText;
    /**
     * Read from the extras; true makes leaveIntro go back instead of opening the target screen.
     * leaveIntro is reached only after onCreate's extras check has passed, so this has been set by
     * then.
     */
    Boolean isFromButtonClick;
    HealthIntroPagerAdapter pagerAdapter;
    CardView nextCard;
    /**
     * Screen width in dp, set in onCreate; it picks the text sizes and is passed to the pager
     * adapter.
     */
    int screenWidthDp = 0;
    private ViewPager viewPager;

    private void leaveIntro() {
        try {
            // activityClassName is appended straight to the package prefix, so it must carry its
            // own leading separator. A name that resolves to no class is logged and the intro
            // stays open. Otherwise the target starts with empty extras, this activity finishes,
            // and no transition animation plays.
            if (!isFromButtonClick) {
                final Class c = Class.forName("com.cyrotia.audioguide.ui.activities" + activityClassName);
                final Intent hotelInfoActivity = new Intent(HotelInfoIntroHealthActivity.this, c);
                final Bundle extras = new Bundle();
                hotelInfoActivity.putExtras(extras);
                startActivity(hotelInfoActivity);
                finish();
                overridePendingTransition(0, 0);
            } else {
                onBackPressed();
            }
        } catch (Exception e) {
            AppLog.error("HotelInfoIntroHealthActivity", "Exception!!!", e);
        }
    }

    /**
     * Fallback when offline or the fetch failed: show the rows stored for activityClassName, or
     * leave with a message.
     */
    private void showStoredScreens() {
        // Rows are looked up by activityClassName, so each target screen keeps its own stored
        // intro.
        PushHistoryDB pushHistoryDB = PushHistoryDB.getInstance();
        List<HelpData> introHelpData = pushHistoryDB.getAllIntroHealthHelpRows(activityClassName);
        if (introHelpData.isEmpty()) {
            showToast(getString(R.string.wrong_response));
            leaveIntro();
        } else {
            HelpData[] helpdata = new HelpData[introHelpData.size()];
            for (int i = 0; i < introHelpData.size(); i++) {
                helpdata[i] = introHelpData.get(i);
            }
            showScreens(helpdata);
        }
    }

    private void showScreens(HelpData[] helpData) {
        // With nothing to show, the intro is left as if finished.
        if (helpData == null || helpData.length == 0) {
            leaveIntro();
            return;
        }
        // The splash and its progress dots are hidden, and the pager controls shown, only once
        // there is content.
        LinearLayout splashLL = (LinearLayout) findViewById(R.id.splashLL);
        splashLL.setVisibility(View.GONE);
        LinearLayout bottomControls = (LinearLayout) findViewById(R.id.bottomControls);
        bottomControls.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);

        bottomControls.setPadding(0, dotSize, 0, 0);

        List<String> titles = new ArrayList<>();
        List<String> descriptions = new ArrayList<>();
        List<String> images = new ArrayList<>();

        for (HelpData hD : helpData) {
            try {
                titles.add(hD.getTitle());
                descriptions.add(hD.getDescription());
                images.add(hD.getImageUrl());
            } catch (Exception ignored) {

            }
        }
        // Unlike the menu list, every item can become a page, numbered from 0. An item is dropped
        // only when its title or description is null or its image URL is null or empty, so empty
        // titles and descriptions are kept.
        screenItems.clear();
        int page = 0;
        for (int i = 0; i < titles.size(); i++) {
            try {
                String title = titles.get(i);
                String description = descriptions.get(i);
                String imageUrl = images.get(i);

                if (title != null && description != null && imageUrl != null && !imageUrl.isEmpty()) {
                    screenItems.add(new ScreenItem(page, titles.get(i), descriptions.get(i), images.get(i)));
                    page++;
                }
            } catch (Exception ignored) {

            }
        }


        pagerAdapter = new HealthIntroPagerAdapter(this, screenItems, screenWidthDp, displayMetrics.widthPixels, dotSize);

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Back is dimmed on the first page. The next label reads my_trace on the last page
                // and next2 elsewhere; it is reset first so that moving back from the last page
                // restores it.
                backText.setAlpha(i == 0 ? (float) 0.3 : 1);
                nextText.setText(getResources().getString(R.string.next2));
                if (i == pagerAdapter.getCount() - 1) {
                    nextText.setText(getResources().getString(R.string.my_trace));
                }
                updatePageDots(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Starts on the first page and draws its dots directly, since setting the current item to
        // the page already shown may not call onPageSelected.
        viewPager.setCurrentItem(0);
        updatePageDots(0);
    }

    private void updatePageDots(int position) {
        // Dots are drawn only on Jelly Bean and later, the level View.setBackground needs; earlier
        // devices get no dots.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            LinearLayout dotsLL = (LinearLayout) findViewById(R.id.dotsLL);
            // All dots are rebuilt on every page change.
            dotsLL.removeAllViewsInLayout();

            final int dots = screenItems.size();
            final ImageView[] dot = new ImageView[dots];
            for (int j = 0; j < dots; j++) {
                dot[j] = new ImageView(this);

                //create a dot (only) programmatically
                Bitmap bitmap = Bitmap.createBitmap(dotSize, dotSize, Bitmap.Config.ARGB_8888);
                // Each dot is a filled circle of diameter dotSize, drawn into its own bitmap, with
                // half a dot of margin on each side. Example: a 1080-pixel-wide screen gives
                // dotSize 36, a radius of 18 and 18-pixel margins, so each dot takes 72 pixels of
                // the row.
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.color_red));
                // Dots other than the current page are drawn at 30% opacity.
                if (position != j) {
                    dot[j].setAlpha((float) 0.3);
                }
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle((float) dotSize / 2, (float) dotSize / 2, (float) dotSize / 2, paint);


                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dotParams.setMargins((int) ((float) dotSize / 2), 0, (int) ((float) dotSize / 2), 0);
                dot[j].setLayoutParams(dotParams);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                dot[j].setBackground(drawable);
                dotsLL.addView(dot[j]);
            }


        }


    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_health);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing keys fall back to null, false and -1.
            activityClassName = extras.getString("activityClassName", null);
            isFromButtonClick = extras.getBoolean("isFromButtonClick", false);
            pageNbr = extras.getInt("pageNbr", -1);
            baseUrl = extras.getString("url", null);
        } else {
            baseUrl = null;
        }
        // Without a url or a target class name there is nothing to fetch or return to, so the
        // activity closes before any view setup.
        if (baseUrl == null || activityClassName == null) {
            finish();
            return;
        }
        
        // The services list is set up as in the menu help list, with contacttracing preselected.
        // Offline with no cache file there is no list, and sound is switched off.
        if (savedInstanceState == null) {
            File file = new File(DeviceUtils.getStoragePath() + File.separator
                    + "servicesCache.json");
            if (file.exists() && file.length() != 0 || DeviceUtils.isNetworkAvailable()) {
                actionBarHelper = new CommonServicesListFragment();
                actionBarHelper.activity = this;
                actionBarHelper.setRetainInstance(true);
                actionBarHelper.cacheFile = file;
                actionBarHelper.selectedSlug = "contacttracing";
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.serviceListContainer,
                                actionBarHelper, "777")
                        .commit();
            } else {
                isSoundOn = false;
            }
        } else {
            try {
                actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager()
                        .findFragmentByTag("777");
                actionBarHelper.activity = this;
            } catch (Exception ignored) {

            }
        }
        
        chooseFilter(ResourceProvider.getStringForCurrentLocale(R.string.how_it_works_3));
        ((LinearLayout) findViewById(R.id.support_layout)).setVisibility(View.VISIBLE);
        final BottomToolbar bottomNavigationHolderView = (BottomToolbar) findViewById(R.id.bottom_toolbar);
        bottomNavigationHolderView.setVisibility(View.VISIBLE);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        screenWidthPixels = displaymetrics.widthPixels;
        // Width in dp is the pixel width divided by density, truncated.
        screenWidthDp = (int) (displaymetrics.widthPixels / displaymetrics.density);

        ImageView splashImage = findViewById(R.id.splashImage);
        // The splash image is 0.5 of the screen width unless screenSizeClass is 1 (0.4) or 2
        // (0.3), with height 1.42 times the width. For example, 1080 pixels at the default gives
        // 540 by 766 pixels.
        float scaleFactor = 0.5F;
        if (screenSizeClass == 1) scaleFactor = 0.4F;
        if (screenSizeClass == 2) scaleFactor = 0.3F;

        splashImage.getLayoutParams().width = (int) ((float) screenWidthPixels * scaleFactor);
        splashImage.getLayoutParams().height = (int) ((float) screenWidthPixels * scaleFactor * 1.42F);

        DottedProgressBar dottedProgressBar = findViewById(R.id.progress);
        dottedProgressBar.startProgress();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        nextCard = (CardView) findViewById(R.id.nextCV);
        backText = (TextView) findViewById(R.id.backTV);
        nextText = (TextView) findViewById(R.id.nextTV);
        skipText = (TextView) findViewById(R.id.skipTV);
        dotSize = (int) ((float) screenWidthPixels / 30F);

        LinearLayout buttonsLL = findViewById(R.id.buttonsLL);
        // The button row is 70% of the width, or 60% and 50% for size classes 1 and 2, with two
        // dot sizes of space below it.
        int buttonWidth = (int) ((float) displaymetrics.widthPixels * 0.7F);
        if (screenSizeClass == 1) buttonWidth = (int) ((float) displaymetrics.widthPixels * 0.6F);
        if (screenSizeClass == 2) buttonWidth = (int) ((float) displaymetrics.widthPixels * 0.5F);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        llParams.setMargins(0, 0, 0, dotSize * 2);
        buttonsLL.setLayoutParams(llParams);

        // Back starts dimmed because the pager opens on the first page.
        backText.setAlpha((float) 0.3);

        ViewGroup.MarginLayoutParams nextParams =
                (ViewGroup.MarginLayoutParams) nextCard.getLayoutParams();
        nextParams.setMargins(0, dotSize, 0, dotSize);
        nextCard.requestLayout();
        nextText.setPadding(0, dotSize, 0, dotSize);
        nextText.setTextSize(18F);
        backText.setTextSize(18F);
        skipText.setTextSize(18F);

        // Text sizes step up with width in dp: 18 below 500 and 24 from 500. From 800, back and
        // skip grow to 28 while next stays at 24.
        if (screenWidthDp >= 500) {
            nextText.setTextSize(24F);
            backText.setTextSize(24F);
            skipText.setTextSize(24F);
        }

        if (screenWidthDp >= 800) {
            nextText.setTextSize(24F);
            backText.setTextSize(28F);
            skipText.setTextSize(28F);
        }



        // Online, the fetch runs as a task tagged G_H, which onPostExecute checks; offline, the
        // stored rows are shown at once.
        if (DeviceUtils.isNetworkAvailable()) {
            String todoTag = "G_H";
            executeWithTag(new IntroHealthFetchTask(), "", todoTag);
        } else {
            showStoredScreens();
        }

    }

    public void onNext(View v) {
        // On the last page, next marks this intro as seen for activityClassName and leaves it; on
        // any other page it moves one page right.
        if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {

            AppPreferences.getInstance().addIntroHealthFile(activityClassName);
            leaveIntro();
        } else {
            viewPager.arrowScroll(View.FOCUS_RIGHT);
        }
    }

    /**
     * Static, so it reaches the URL only through the static baseUrl; the request path is baseUrl
     * followed directly by the current language code.
     */
    static final class IntroHealthFetchTask extends AGAsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            String currentLang = AppPreferences.getInstance().getCurrentLanguage();
            return HttpRequestHelper.sendHttpRequest(baseUrl + currentLang, "", HelpData[].class, false);
        }
    }

    @Override
    public void onPostExecute(final Object result, final String todoTag) {
        // A missing holder, a non-null response code and a null body each fall back to the stored
        // rows.
        final ResponseHolder rH = (ResponseHolder) result;
        if (rH == null) {
            showStoredScreens();
            return;
        }
        if (rH.getResponseCode() != null) {
            showStoredScreens();
            return;
        }
        if (rH.getResponse() == null) {
            showStoredScreens();
            return;
        }
        // Results with any other tag are ignored.
        if (todoTag.equals("G_H")) {
            // An empty array skips the delete, so the rows stored earlier for this class name stay
            // and are the ones read back below.
            HelpData[] helpdata = (HelpData[]) rH.getResponse();
            if (helpdata.length > 0) {
                if (helpdata == null || helpdata.length == 0) {
                } else {
                    try {
                        PushHistoryDB pushHistoryDB = PushHistoryDB.getInstance();
                        // The rows stored for activityClassName are replaced with this response,
                        // each tagged with it. One failed insert does not stop the others.
                        pushHistoryDB.deleteAllRowsInIntroHealthHelp(activityClassName);
                        for (HelpData element : helpdata) {
                            try {
                                pushHistoryDB.insertOrUpdateIntroHealthHelp(element, activityClassName);
                            } catch (Exception e) {
                                AppLog.error("HotelInfoIntroHealthActivity", "Exception!!!", e);
                            }
                        }
                    } catch (Exception e) {
                        AppLog.error("HotelInfoIntroHealthActivity", "Exception!!!", e);
                    }
                }
            }
            // The pager is built from the rows of activityClassName read back from the store. The
            // raw response is used only when that read is empty.
            try {
                PushHistoryDB pushHistoryDB = PushHistoryDB.getInstance();
                List<HelpData> introHelpData = pushHistoryDB.getAllIntroHealthHelpRows(activityClassName);
                if (!introHelpData.isEmpty()) {
                    HelpData[] helpdataHistory = new HelpData[introHelpData.size()];
                    for (int i = 0; i < introHelpData.size(); i++) {
                        helpdataHistory[i] = introHelpData.get(i);
                    }
                    showScreens(helpdataHistory);
                } else {
                    showScreens(helpdata);
                }
            } catch (Exception e) {
                AppLog.error("HotelInfoIntroHealthActivity", "Exception!!!", e);
                // If the store cannot be read, the intro is left as if finished.
                leaveIntro();
            }
        }
    }

    public void onPrev(View view) {
        // Moves one page left; on the first page there is nothing further left.
        viewPager.arrowScroll(View.FOCUS_LEFT);
    }

    public void onSkip(View view) {
        // Skipping marks the intro as seen in the same way as finishing the last page.
        AppPreferences.getInstance().addIntroHealthFile(activityClassName);
        leaveIntro();
    }
}
