/*
 * Runs an onboarding pager in one of two modes chosen from the launch extras. With no menu page
 * list and no page number, it shows a splash screen and downloads help pages when the network is
 * up. Downloaded pages replace the rows stored in PushHistoryDB, and those stored rows are what
 * get shown. Without the network, or on a failed reply, it falls back to the stored rows. When a
 * page list comes from the menu, it shows those pages with prev/next arrows and a services
 * fragment instead. Finishing or skipping the intro records it in AppPreferences and opens the
 * target activity named in the extras.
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
import com.cyrotia.audioguide.ui.adapters.hotels.IntroPagerAdapter;
import com.cyrotia.audioguide.ui.components.hotels.BottomToolbar;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import com.trncic.library.DottedProgressBar;

import crash.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives HowItWorksTask results through the inherited onPostExecute callback and reads
 * screenSizeClass, displayMetrics, actionBarHelper and isSoundOn from TaskActivity.
 */
public class HotelInfoIntroActivity extends TaskActivity {
    private ViewPager viewPager;
    IntroPagerAdapter adapter;
    /**
     * Rebuilt by each showIntroPages call; its size sets how many page dots updatePageDots draws.
     */
    final List<ScreenItem> screenItems = new ArrayList<>();

    CardView nextCard;
    TextView backText, nextText, skipText;
    int screenWidthPx = 0;
    int screenWidthDp = 0;
    /**
     * One thirtieth of the screen width in pixels; it sizes the dots, their margins and the button
     * padding.
     */
    int dotSize = 0;
    Boolean isFromMenu;
    /**
     * Null together with pageNumber == -1 marks the downloaded-intro mode; otherwise it holds the
     * pages passed in from the menu.
     */
    List<ScreenItem> menuScreenItems = new ArrayList<>();
    Integer pageNumber;
    String activityClassName;
    /**
     * Carried through unchanged from the launch extras to the next activity under the same key.
     */
    private String storedData;

    /**
     * Opens the target activity only in intro mode; in menu mode it returns to the caller through
     * onBackPressed.
     */
    private void leaveIntro() {
        try{
            if(menuScreenItems==null&&pageNumber==-1) {
                // activityClassName starts with a dot, so the default
                // ".hotels.HotelInfoStartPageActivity" becomes
                // com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity; a name
                // that does not resolve throws and lands in the log below.
                Class startActivityClass = Class.forName("com.cyrotia.audioguide.ui.activities" + activityClassName);
                Intent i = new Intent(this, startActivityClass);
                Bundle b = new Bundle();
                b.putBoolean("isFromMenu", isFromMenu);
                b.putString("dataStringStoredInIntro",storedData);
                i.putExtras(b);
                startActivity(i);
                finish();
                // A zero/zero transition swaps to the next screen with no animation.
                overridePendingTransition(0, 0);
            }else{
                onBackPressed();
            }
        }catch(Exception ex){
            AppLog.error("HotelInfoIntroActivity","Exception!!!",ex);
        }
    }
    /**
     * Offline and failure path: shows whatever intro rows were stored by an earlier successful
     * download.
     */
    private void showStoredIntroPages() {
        List<HelpData> allIntroHelpRows = PushHistoryDB.getInstance().getAllIntroHelpRows();
        // With nothing stored there is nothing to page through, so the user is sent on with an
        // error toast.
        if(allIntroHelpRows.isEmpty()){
            showToast(getString(R.string.wrong_response));
            try{
                if(menuScreenItems==null&&pageNumber==-1) {
                    Class startActivityClass = Class.forName("com.cyrotia.audioguide.ui.activities" + activityClassName);
                    Intent i = new Intent(this, startActivityClass);
                    Bundle b = new Bundle();
                    b.putBoolean("isFromMenu", isFromMenu);
                    // Tells the target activity that the intro could not be shown.
                    b.putBoolean("isWrongInIntro", true);
                    b.putString("dataStringStoredInIntro",storedData);
                    i.putExtras(b);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                }else{
                    onBackPressed();
                }
            }catch(Exception ex){
                AppLog.error("HotelInfoIntroActivity","Exception!!!",ex);
            }
        }else{
            // Copies the rows into an array because showIntroPages takes the same array type the
            // server reply is parsed into.
            HelpData[] response = new HelpData[allIntroHelpRows.size()];
            for(int i = 0;i<allIntroHelpRows.size();i++){
                response[i] = allIntroHelpRows.get(i);
            }

            showIntroPages(response);
        }
    }

    /**
     * Switches the layout from the splash to the pager and builds one screen per complete help
     * row.
     */
    private void showIntroPages(HelpData [] response) {
        if (response == null || response.length == 0) {
            leaveIntro();
        }

        LinearLayout splashLL = findViewById(R.id.splashLL);
        splashLL.setVisibility(View.GONE);
        LinearLayout bottomControls = findViewById(R.id.bottomControls);
        bottomControls.setVisibility(View.VISIBLE);
        BottomToolbar bottomToolbar = findViewById(R.id.bottom_toolbar);
        bottomToolbar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        // The top padding of one dot size separates the dots from the pager.
        bottomControls.setPadding(0, dotSize, 0, 0);

        List<String> listTitle = new ArrayList<>(),
                listDesc = new ArrayList<>(),
                listImages = new ArrayList<>();


        // A row whose getters throw is dropped here, so it simply never reaches the second pass.
        for (HelpData help_data : response) {
            try {
                final String title = help_data.getTitle();
                final String description = help_data.getDescription();
                final String image = help_data.getImageUrl();

                //Just preparing the data
                listTitle.add(title);
                listDesc.add(description);
                listImages.add(image);
            } catch (Exception ex) {

            }
        }

        // Clearing first keeps a second call from appending to pages left by an earlier one.
        screenItems.clear();
        int l=0;

        for (int i = 0; i < listTitle.size(); ++i) {
            try{
                String title = listTitle.get(i);
                String description = listDesc.get(i);
                String imageUrl =   listImages.get(i);

                // A row missing its title, description or image is skipped, and l counts only kept
                // rows. For example, with three rows whose second has an empty title, the screens
                // get indexes 0 and 1.
                if (title == null || title.isEmpty() || description == null || description.isEmpty() || imageUrl == null || imageUrl.isEmpty())
                    continue;

                //Create and add the actual screens
                ScreenItem screenItem = new ScreenItem(l,listTitle.get(i),
                        listDesc.get(i),
                        listImages.get(i));
                screenItems.add(screenItem);
                l+=1;
            }catch(Exception ex){

            }
        }


        // displayMetrics here is the inherited field, not the local variable in onCreate.
        adapter = new IntroPagerAdapter(this, screenItems, screenWidthDp, displayMetrics.widthPixels, dotSize);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                // Dims the back label on the first page, where there is nothing to go back to.
                backText.setAlpha(position == 0 ? (float) 0.3 : 1);
                nextText.setText(getResources().getString(R.string.next2));
                // The label is reset to next first, so leaving the last page swaps start back to
                // next.
                if (position == (adapter.getCount() - 1)) {
                    nextText.setText(getResources().getString(R.string.start_app));
                }
                updatePageDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Page 0 and its dots are set up directly rather than waiting for a selection callback.
        viewPager.setCurrentItem(0);

        updatePageDots(0);
    }

    /**
     * Rebuilds every dot on each call, highlighting the one at position and leaving the others at
     * 30% opacity.
     */
    private void updatePageDots(int position) {
        // View.setBackground, used below, needs API 16 (Jelly Bean), so older devices get no dots.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            LinearLayout dotsLL = findViewById(R.id.dotsLL);
            dotsLL.removeAllViewsInLayout();

            int dotsCount = screenItems.size();
            ImageView imageViews[] = new ImageView[dotsCount];

            for (int i = 0; i < imageViews.length; i++) {
                imageViews[i] = new ImageView(this);
                // Each dot is a square bitmap holding a filled circle whose radius is half of
                // dotSize. On a 1080 px wide screen, dotSize is 36, so the circle has radius 18
                // and each side gets an 18 px margin.
                Bitmap mutableBitmap = Bitmap.createBitmap(dotSize, dotSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mutableBitmap);
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.color_red));
                if (position != i)
                    imageViews[i].setAlpha(0.3f);

                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle((float) dotSize / 2, (float) dotSize / 2, (float) dotSize / 2, paint);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins((int) ((float) dotSize / 2), 0, (int) ((float) dotSize / 2), 0);
                imageViews[i].setLayoutParams(layoutParams);
                BitmapDrawable d = new BitmapDrawable(getResources(), mutableBitmap);
                imageViews[i].setBackground(d);

                dotsLL.addView(imageViews[i]);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Defaults, used when the intent has no extras.
        activityClassName = ".hotels.HotelInfoStartPageActivity";
        isFromMenu = false;
        menuScreenItems = null;
        pageNumber = -1;

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // The defaults are passed again so that a bundle lacking a key keeps the same values
            // as having no bundle.
            activityClassName = b.getString("activityClassName", ".hotels.HotelInfoStartPageActivity");
            isFromMenu = b.getBoolean("isFromMenu", false);
            menuScreenItems = b.getParcelableArrayList("mListFromMenu");
            pageNumber = b.getInt("pageNbr",-1);
            storedData = b.getString("dataStringStoredInIntro",null);
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidthPx = displayMetrics.widthPixels;
        // Converts the width to dp, e.g. 1080 px at density 2.625 gives 411; this value picks the
        // text sizes below.
        screenWidthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);

        // Started without pages from the menu: show the splash and load the help pages
        if(menuScreenItems==null&&pageNumber==-1) {
            ImageView splashImage = findViewById(R.id.splashImage);

            // The splash takes 50% of the width, 40% for screenSizeClass 1 and 30% for class 2.
            // Its height is 1.42 times its width, e.g. 540 by 766 px on a 1080 px screen of
            // another class.
            float percentage = screenSizeClass == 1 ? 0.4f : 0.5f;
            if (screenSizeClass == 2) percentage = 0.3f;
            splashImage.getLayoutParams().width = (int) ((float) screenWidthPx * percentage);
            splashImage.getLayoutParams().height = (int) ((float) screenWidthPx * percentage * 1.42f);

            ((DottedProgressBar) findViewById(R.id.progress)).startProgress();

            // These views are found only in this mode, which is the only mode that uses the back,
            // next and skip controls.
            viewPager = findViewById(R.id.viewpager);

            nextCard = findViewById(R.id.nextCV);
            backText = findViewById(R.id.backTV);
            nextText = findViewById(R.id.nextTV);
            skipText = findViewById(R.id.skipTV);

            dotSize = (int) (((float) screenWidthPx) / 30f);

            LinearLayout buttonsLL = findViewById(R.id.buttonsLL);


            // The button row spans 70% of the width, narrowed to 60% for screenSizeClass 1 and 50%
            // for class 2.
            int viewWidth = (int) ((float) displayMetrics.widthPixels * 0.7f);
            viewWidth = screenSizeClass == 1 ? (int) ((float) displayMetrics.widthPixels * 0.6f) : viewWidth;
            viewWidth = screenSizeClass == 2 ? (int) ((float) displayMetrics.widthPixels * 0.5f) : viewWidth;
            LinearLayout.LayoutParams buttonsLLLayoutParams = new LinearLayout.LayoutParams(
                    viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            buttonsLLLayoutParams.setMargins(0, 0, 0, dotSize * 2);

            buttonsLL.setLayoutParams(buttonsLLLayoutParams);

            backText.setAlpha((float) 0.3);

            ViewGroup.MarginLayoutParams cardViewMarginParams = (ViewGroup.MarginLayoutParams) nextCard.getLayoutParams();
            cardViewMarginParams.setMargins(0, dotSize, 0, dotSize);
            nextCard.requestLayout();
            nextText.setPadding(0, dotSize, 0, dotSize);

            nextText.setTextSize(18);
            backText.setTextSize(18);
            skipText.setTextSize(18);

            // Text grows from 18 to 24 at 500 dp and above. At 800 dp and above, back and skip
            // grow to 28 while next stays at 24.
            if (screenWidthDp >= 500) {
                nextText.setTextSize(24);
                backText.setTextSize(24);
                skipText.setTextSize(24);
            }

            if (screenWidthDp >= 800) {
                nextText.setTextSize(24);
                backText.setTextSize(28);
                skipText.setTextSize(28);
            }

            // The "G_H" tag is the identifier onPostExecute checks before it parses the reply as
            // help pages.
            if (DeviceUtils.isNetworkAvailable()) {
                executeWithTag(new HowItWorksTask(), "", "G_H");
            } else {
                showStoredIntroPages();
            }
        }else{
            // The fragment is added only on a first creation, since a recreated activity gets the
            // retained one back from the fragment manager.
            if (savedInstanceState == null) {
                File cacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
                // The services list needs either a non-empty cached file or the network to fill
                // itself; with neither, no fragment is added and sound is turned off.
                if ((cacheFile.exists() && cacheFile.length() != 0) || DeviceUtils.isNetworkAvailable()) {
                    actionBarHelper = new CommonServicesListFragment();
                    actionBarHelper.activity = this;
                    // Retaining the instance keeps the fragment across recreation, so it can be
                    // found again by the "777" tag below.
                    actionBarHelper.setRetainInstance(true);
                    actionBarHelper.cacheFile = cacheFile;
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.serviceListContainer, actionBarHelper, "777")
                            .commit();
                }else{
                    isSoundOn = false;
                }
            }else{
                // A lookup that fails, for instance when no fragment was added first time, is
                // ignored and the old actionBarHelper value stays.
                try{
                    actionBarHelper=(CommonServicesListFragment)getSupportFragmentManager().findFragmentByTag("777");
                    actionBarHelper.activity = this;
                }catch(Exception e){}
            }

            // Uses the string for the current app locale rather than the system locale.
            String howItWorksString = ResourceProvider.getStringForCurrentLocale(R.string.how_it_works_3);
            chooseFilter(howItWorksString);

            LinearLayout support_layout = findViewById(R.id.support_layout);
            support_layout.setVisibility(View.VISIBLE);

            ImageView page_prev = findViewById(R.id.page_prev);
            ImageView page_next = findViewById(R.id.page_next);
            if(page_prev!=null)
                page_prev.setVisibility(View.VISIBLE);
            if(page_next!=null)
                page_next.setVisibility(View.VISIBLE);
            LinearLayout splashLL = findViewById(R.id.splashLL);
            splashLL.setVisibility(View.GONE);
            LinearLayout bottomControls = findViewById(R.id.bottomControls);
            bottomControls.setVisibility(View.GONE);
            BottomToolbar bottomToolbar = findViewById(R.id.bottom_toolbar);
            bottomToolbar.setVisibility(View.VISIBLE);
            viewPager = findViewById(R.id.viewpager);
            viewPager.setVisibility(View.VISIBLE);

            dotSize = (int) (((float) screenWidthPx) / 30f);
            // Menu mode shows the caller's pages as given, without the empty-field filtering done
            // in showIntroPages.
            adapter = new IntroPagerAdapter(this, menuScreenItems, screenWidthDp, this.displayMetrics.widthPixels, dotSize);
            viewPager.setAdapter(adapter);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    ImageView page_prev = findViewById(R.id.page_prev);
                    ImageView page_next = findViewById(R.id.page_next);
                    if(page_prev!=null)
                        page_prev.setVisibility(View.VISIBLE);
                    if(page_next!=null)
                        page_next.setVisibility(View.VISIBLE);
                    // Hides the prev arrow on the first page and the next arrow on the last, after
                    // first making both visible again.
                    if (position == 0 && page_prev!=null) {
                        page_prev.setVisibility(View.GONE);
                    }
                    if (position == (adapter.getCount() - 1)&&page_next!=null) {
                        page_next.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The starting page comes from the pageNbr extra, and the prev arrow is set for it
            // directly here.
            viewPager.setCurrentItem(pageNumber);
            ImageView pagePrevButton = findViewById(R.id.page_prev);
            if(pagePrevButton!=null)
                pagePrevButton.setVisibility(View.VISIBLE);
            if(pageNumber==0&&pagePrevButton!=null) {
                pagePrevButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Records a page id for the menu variant of the intro when this screen was opened from the
        // menu.
        if(isFromMenu){
            AppPreferences.getInstance().setLastPageId("class:.hotels.HotelInfoIntroFromMenuActivity");
        }
    }

    /**
     * On the last page the intro is marked seen under activityClassName before leaving; otherwise
     * it moves one page right.
     */
    public void onNext(View view) {
        if (viewPager.getCurrentItem() == (adapter.getCount() - 1)) {
            AppPreferences.getInstance().addIntroFile(activityClassName);
            leaveIntro();
        } else {
            // From page 0 the page is set by index, while later pages move with arrowScroll.
            if (viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            } else {
                viewPager.arrowScroll(View.FOCUS_RIGHT);
            }
        }
    }

    public void onPrev(View view) {
        // At the first page there is no page to the left, so the pager does not move.
        viewPager.arrowScroll(View.FOCUS_LEFT);
    }

    public void onSkip(View view) {
        // Skipping marks the intro seen exactly as finishing it on the last page does.
        AppPreferences.getInstance().addIntroFile(activityClassName);
        leaveIntro();
    }

    @Override
    public void onPostExecute(Object result, String identifier) {
        // A null result, a non-null response code or a missing body all fall back to the stored
        // pages.
        ResponseHolder response = (ResponseHolder) result;
        if (response != null) {
            if (response.getResponseCode() != null) {
                showStoredIntroPages();
                return;
            }
            if (response.getResponse() == null) {
                showStoredIntroPages();
                return;
            }
            if (identifier.equals("G_H")) {

                HelpData[] parsedResult = (HelpData[]) response.getResponse();

                // Only a non-empty download replaces the stored rows. All rows are deleted first,
                // then each row is inserted, so a row that fails to insert is logged and left out.
                if (parsedResult.length > 0 && parsedResult != null && parsedResult.length != 0) {
                    try {
                        PushHistoryDB instanceDatabase = PushHistoryDB.getInstance();
                        instanceDatabase.deleteAllRowsInIntroHelp();
                        for (HelpData help_data : parsedResult) {
                            try {
                                instanceDatabase.insertOrUpdateIntroHelp(help_data);

                            } catch (Exception ex) {
                                AppLog.error("HotelInfoIntroActivity","Exception!!!",ex);
                            }
                        }
                    } catch (Exception ex) {
                        AppLog.error("HotelInfoIntroActivity","Exception!!!",ex);
                    }
                }

                try {
                    // Reading back from the database shows the same pages the offline path would
                    // show next time.
                    List<HelpData> storedIntroRows = PushHistoryDB.getInstance().getAllIntroHelpRows();
                    if(!storedIntroRows.isEmpty()){
                        HelpData[] helpDatas = new HelpData[storedIntroRows.size()];
                        for(int i = 0;i<storedIntroRows.size();i++){
                            helpDatas[i] = storedIntroRows.get(i);
                        }
                        showIntroPages(helpDatas);
                    }else{
                        // If nothing was stored, the raw downloaded array is shown directly.
                        showIntroPages(parsedResult);
                    }
                } catch (Exception e) {
                    AppLog.error("HotelInfoIntroActivity","Exception!!!",e);
                    // Any failure while reading or showing the pages skips the intro.
                    leaveIntro();
                }
            }
        } else {
            showStoredIntroPages();
        }
    }

    /**
     * Being static, the task holds no reference to the activity; its result reaches onPostExecute
     * through the base task machinery.
     */
    static final class HowItWorksTask extends AGAsyncTask {

        @Override
        public final Object doInBackground(Object[] objects) {
            String url = "http://tour-service.example/rest/site/howitworks/";

            // Appends the current language value to the endpoint path, so each language gets its
            // own page set.
            url = url.concat(String.valueOf(AppPreferences.getInstance().getCurrentLanguage()));

            // HelpData[].class tells the helper what type to parse the reply into, which
            // onPostExecute casts back.
            return HttpRequestHelper.sendHttpRequest(url, "", new HelpData[0].getClass(), false);
        }
    }
}
