/*
 * Builds a questionnaire screen at runtime from one node's question items, then stores and submits
 * the user's answers. onCreate sorts the node's items into parallel title and id arrays for rating
 * and text questions. It fills the ratings and comments arrays from the saved instance state or
 * from the estimation stored for the current hotel, then adds rows of five star buttons and
 * comment boxes in one of two arrangements chosen by screen width. The star listener keeps the
 * star images and the ratings array in step; onSaveInstanceState and the submit card both read
 * that array back. The services list fragment is attached under the tag "777" on first creation
 * and looked up again by that tag on recreation.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.ObjectEstimation;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.hotel.QuestionItem;

import crash.log.AppLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

/**
 * Shows the rating and free-text questions of one node, with one five-star row per rating question
 * and one comment box per text question. The answers are saved as an estimation keyed by the
 * current hotel id, and sent to the partner's server as the node's answers.
 */
public class HotelInfoQuestionnaireActivity extends AGActionBarActivity {
    //#########################################################################
    //############### S T A T E   V A R I A B L E S  ##########################
    //#########################################################################
    private static String TAG = HotelInfoQuestionnaireActivity.class.getSimpleName();
    /**
     * Looked up from the "nodeId" extra in onCreate; its question items drive the whole screen,
     * and its id is used when the answers are queued and sent.
     */
    Node node;
    /**
     * Titles of the rating questions in the order they appear in the node, with at most 30 of
     * them; the first null or empty slot marks the end of the list for every loop that walks it.
     */
    String[] ratingTitles = new String[30];
    /**
     * Titles of the free-text questions, at most 10, ending at the first null or empty slot like
     * ratingTitles.
     */
    String[] textTitles = new String[10];
    /**
     * Question ids parallel to ratingTitles: slot i holds the id whose answer is ratings[i], and
     * these ids are the keys in the stored estimation map.
     */
    String[] ratingIds = new String[30];
    /**
     * Question ids parallel to textTitles and to commentFields; they key the comment text in the
     * estimation map.
     */
    String[] textIds = new String[10];
    /**
     * One row per rating question and one column per star; row i and column j hold the button
     * whose tag is "i_j".
     */
    ImageButton starButtons[][] = new ImageButton[30][5];
    /**
     * Current rating per question: 0 means unrated, and 1 to 5 is the number of filled stars.
     */
    int[] ratings = new int[30];
    /**
     * Comment boxes parallel to textIds; onSaveInstanceState reads them while slots are filled,
     * and submit reads them by index.
     */
    EditText[] commentFields = new EditText[10];
    /**
     * Comment text used to fill the boxes when they are built; it is refreshed from the boxes only
     * in onSaveInstanceState.
     */
    String[] comments = new String[10];
    ScrollView scrollView;

    /**
     * Passed to TextView.setTextSize without a unit, so it is read as scaled pixels.
     */
    private final int itemTextSize = 16;
    private int sideMargin;
    private int verticalMargin;
    private int starSize;
    private int starPadding;
    /**
     * Shared by every size calculation in onCreate, which converts dp values to pixels by
     * multiplying by its density.
     */
    private DisplayMetrics displayMetrics3;





    //#########################################################################
    //############### O V E R R I D E    S E C T I O N  #######################
    //#########################################################################
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view must be set before the fragment container and the questionnaire layout
        // are looked up below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_questionnaire);
        Bundle extras = getIntent().getExtras();
        String nodeId = null;
        if (extras != null) {
            // node stays null when there are no extras; the question loop below needs it.
            nodeId = extras.getString("nodeId");
            node = AppData.getInstance().getNodeById(nodeId);
        }
        if (savedInstanceState == null) {
            File servicesCacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
            // When the services cache file is missing or empty and there is no network,
            // no fragment is added and sound is switched off.
            if (!servicesCacheFile.exists() || servicesCacheFile.length() == 0) {
                if (!DeviceUtils.isNetworkAvailable()) {
                    // With no cache and no network, sound is switched off and actionBarHelper is
                    // left unset.
                    isSoundOn = false;
                } else {
                    actionBarHelper = new CommonServicesListFragment();
                    actionBarHelper.activity = this;
                    actionBarHelper.setRetainInstance(true);
                    actionBarHelper.cacheFile = servicesCacheFile;
                    getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
                }
            } else {
                actionBarHelper = new CommonServicesListFragment();
                actionBarHelper.activity = this;
                actionBarHelper.setRetainInstance(true);
                actionBarHelper.cacheFile = servicesCacheFile;
                getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
            }
        } else {
            try {
                // On recreation the fragment kept by setRetainInstance is found by the tag used
                // when it was added, and only its activity link is refreshed; any failure here,
                // such as a null result, is caught and ignored.
                actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                actionBarHelper.activity = this;
            } catch (Exception e) {
            }
        }
        chooseFilter(getResources().getString(R.string.hotel_questionnaire));

        int ratingIndex = 0;
        int commentIndex = 0;
        // Items of any type other than "rating" or "text" are skipped, and each kind keeps its own
        // running index, so titles and ids stay aligned within their kind.
        for (QuestionItem item: node.getQuestionItems()
             ) {
            if (item.getType().equals("rating")) {
                ratingTitles[ratingIndex] = item.getTitle();
                ratingIds[ratingIndex] = item.getId();
                ratingIndex++;
                continue;
            } else if (item.getType().equals("text")) {
                textTitles[commentIndex] = item.getTitle();
                textIds[commentIndex] = item.getId();
                commentIndex++;
            }
        }


        displayMetrics3 = this.getResources().getDisplayMetrics();
        // dp to pixel conversion: at density 2.0 the margins are 40 px, each star button is 120 px
        // square and its padding is 20 px.
        sideMargin = (int)(20*displayMetrics3.density);
        verticalMargin = (int)(20*displayMetrics3.density);
        starSize = (int)(60*displayMetrics3.density);
        starPadding = (int)(10*displayMetrics3.density);

        final int orientation = getResources().getConfiguration().orientation;
        scrollView = (ScrollView)findViewById(R.id.hotelQuestionnaireScrollView);
        if (savedInstanceState == null) {
            // Defaults come first so that any question with no stored value shows as unrated with
            // an empty comment.
            for (int i=0;i<ratings.length;i++) {
                ratings[i] = 0;
            }
            for (int i = 0; i < comments.length; i++) {
                comments[i] = "";
            }
            if (UserDb.getInstance(this)!=null) {
                // The estimation is looked up by the current hotel id, the same key the submit
                // card saves under, so earlier answers reappear when the screen opens again.
                ObjectEstimation estimation = UserDb.getInstance(this).getObjectEstimation(AppPreferences.getInstance().getHotelId());
                if (estimation!=null) {
                    if (estimation.getEstimations()!=null && !estimation.getEstimations().isEmpty()) {
                        for (int i = 0; i < ratingIds.length; i++) {
                            String id = ratingIds[i];
                            // Ids are filled from slot 0 without gaps, so the first empty slot
                            // ends the list.
                            if (id==null || id.isEmpty())
                                break;
                            String ratingValue = null;
                            if (estimation.getEstimations().get(id)!=null) {
                                ratingValue = estimation.getEstimations().get(id).toString();
                                // Submit stores each rating as its decimal string, for example
                                // "3", which parses back to 3 here.
                                int ratingValueInt = Integer.parseInt(ratingValue);
                                ratings[i] = ratingValueInt;
                            }
                        }
                        for (int i=0;i<textIds.length;i++) {
                            String id = textIds[i];
                            if (id==null || id.isEmpty())
                                break;
                            String textValue = null;
                            // Text answers are copied as strings; a question with no stored value
                            // keeps the empty default.
                            if (estimation.getEstimations().get(id)!=null) {
                                textValue = estimation.getEstimations().get(id).toString();
                                comments[i] = textValue;
                            }
                        }
                    }
                }
            }
        } else {
            // After recreation the values saved in onSaveInstanceState take the place of the
            // stored estimation, so edits that were never submitted are kept.
            ratings = savedInstanceState.getIntArray("answers");
            comments = savedInstanceState.getStringArray("comments");
        }

        // ratingIndex is reused here as the row counter, so row i is built for ratings[i] and
        // starButtons[i].
        ratingIndex = 0;
        //add the question title and stars to a vertical LinearLayout
        int layoutW = displayMetrics3.widthPixels - sideMargin*3 - starSize*6;
        // Title width is the screen width minus three side margins and six star sizes; at density
        // 2.0 on a 2000 px wide screen that is 2000 - 120 - 720 = 1160 px.
        final LinearLayout layout = (LinearLayout)findViewById(R.id.hotelQuestionnaireLL);
        // Side-by-side rows are used only when 40% of the width exceeds six star sizes; at density
        // 2.0 this needs more than 720 px, so a 1080 px screen gets stacked rows and a 2000 px
        // screen gets side-by-side rows.
        if (displayMetrics3.widthPixels*0.4f > starSize*6) {
            for (String ratingTitle : ratingTitles) {
                if (ratingTitle == null || ratingTitle.isEmpty())
                    break;
                String rtitle = ratingTitle;
                if (ratingIndex==0) {
                    RelativeLayout rl0 = new RelativeLayout(this);
                    // A spacer of verticalMargin height goes above the first row only.
                    rl0.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, verticalMargin));
                    layout.addView(rl0);
                }
                RelativeLayout rl = new RelativeLayout(this);
                rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rl.setPadding(sideMargin, 0, sideMargin, 0);

                TextView tv = new TextView(this);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(itemTextSize);
                tv.setTypeface(null, Typeface.NORMAL);
                tv.setText(rtitle);
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(layoutW, LinearLayout.LayoutParams.WRAP_CONTENT);
                rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                rp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                tv.setLayoutParams(rp);
                rl.addView(tv);

                LinearLayout ll1 = new LinearLayout(this);
                ll1.setOrientation(LinearLayout.HORIZONTAL);
                rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                rp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                ll1.setLayoutParams(rp);

                for (int j = 0; j < 5; j++) {
                    starButtons[ratingIndex][j] = new ImageButton(this);
                    // Star j is filled when the rating is at least j + 1; a rating of 3 fills
                    // stars 0, 1 and 2 and greys stars 3 and 4.
                    if (ratings[ratingIndex] != 0 && ratings[ratingIndex] - 1 >= j) {
                        starButtons[ratingIndex][j].setImageResource(R.drawable.star24x24);
                    } else {
                        starButtons[ratingIndex][j].setImageResource(R.drawable.stargrey24x24);
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(starSize, starSize);
                    starButtons[ratingIndex][j].setPadding(starPadding, starPadding, starPadding, starPadding);
                    starButtons[ratingIndex][j].setLayoutParams(params);
                    starButtons[ratingIndex][j].setOnClickListener(starClickListener);
                    starButtons[ratingIndex][j].setBackgroundColor(Color.TRANSPARENT);
                    // starClickListener parses this "question_star" tag to learn which question
                    // and which star was tapped.
                    starButtons[ratingIndex][j].setTag(ratingIndex + "_" + j);
                    // Each question's ids form their own block of five: question 0 gets 11 to 15
                    // and question 2 gets 31 to 35.
                    starButtons[ratingIndex][j].setId((ratingIndex + 1) * 10 + j + 1);
                    ll1.addView(starButtons[ratingIndex][j]);
                }
                rl.addView(ll1);
                layout.addView(rl);

                LinearLayout ll3 = new LinearLayout(this);
                ll3.setOrientation(LinearLayout.HORIZONTAL);
                ll3.setBackgroundColor(Color.LTGRAY);
                // A 1 px light grey line that divides one question from the next.
                LinearLayout.LayoutParams ll3p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                ll3.setLayoutParams(ll3p);
                layout.addView(ll3);
                ratingIndex++;
            }
        } else { //if the screen is not large enough
            // In the stacked arrangement each title sits centred above its own row of stars.
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            for (String ratingTitle : ratingTitles) {
                if (ratingTitle == null || ratingTitle.isEmpty())
                    break;
                String rtitle = ratingTitle;

                TextView tv = new TextView(this);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(itemTextSize);
                tv.setTypeface(null, Typeface.NORMAL);
                tv.setText(rtitle);
                tv.setPadding(sideMargin, verticalMargin, sideMargin, 0);
                tv.setGravity(Gravity.CENTER);
                tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.addView(tv);

                LinearLayout ll1 = new LinearLayout(this);
                ll1.setOrientation(LinearLayout.HORIZONTAL);
                ll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                for (int j = 0; j < 5; j++) {
                    starButtons[ratingIndex][j] = new ImageButton(this);
                    // Same fill rule as the wide arrangement: star j is filled when the rating is
                    // at least j + 1.
                    if (ratings[ratingIndex] != 0 && ratings[ratingIndex] - 1 >= j) {
                        starButtons[ratingIndex][j].setImageResource(R.drawable.star24x24);
                    } else {
                        starButtons[ratingIndex][j].setImageResource(R.drawable.stargrey24x24);
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(starSize, starSize);
                    starButtons[ratingIndex][j].setPadding(starPadding, starPadding, starPadding, starPadding);
                    starButtons[ratingIndex][j].setLayoutParams(params);
                    starButtons[ratingIndex][j].setOnClickListener(starClickListener);
                    starButtons[ratingIndex][j].setBackgroundColor(Color.TRANSPARENT);
                    starButtons[ratingIndex][j].setTag(ratingIndex + "_" + j);
                    starButtons[ratingIndex][j].setId((ratingIndex + 1) * 10 + j + 1);
                    ll1.addView(starButtons[ratingIndex][j]);
                }
                layout.addView(ll1);

                LinearLayout ll3 = new LinearLayout(this);
                ll3.setOrientation(LinearLayout.HORIZONTAL);
                ll3.setBackgroundColor(Color.LTGRAY);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                // The star buttons already add starPadding below their images, so subtracting it
                // leaves about verticalMargin of visible space above the divider; at density 2.0
                // the margin is 40 - 20 = 20 px.
                p.setMargins(0, verticalMargin - starPadding, 0, 0);
                ll3.setLayoutParams(p);
                layout.addView(ll3);
                ratingIndex++;
            }
        }


        //write comments
        int commentHeight = (int)(150*displayMetrics3.density);
        // Landscape uses a shorter comment box, 100dp instead of 150dp.
        if (orientation==Configuration.ORIENTATION_LANDSCAPE) {
            commentHeight = (int)(100*displayMetrics3.density);
        }
        // Uses the same width test as the rating rows, so both kinds of question share one
        // arrangement.
        if (displayMetrics3.widthPixels*0.4f > starSize*6) {
            for (ratingIndex = 0; ratingIndex < textTitles.length; ratingIndex++) {
                if (textTitles[ratingIndex] == null || textTitles[ratingIndex].isEmpty())
                    break;
                String rtitle = textTitles[ratingIndex];
                // nextTit decides whether a divider follows this comment box; the last filled
                // slot, or the final array slot where nextTit stays empty, gets no divider.
                String nextTit = "";
                if (ratingIndex<textTitles.length-1) {
                    nextTit = textTitles[ratingIndex + 1];
                }

                // As with the rating rows, a spacer goes only above the first text question.
                if (ratingIndex==0) {
                    RelativeLayout rl0 = new RelativeLayout(this);
                    rl0.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, verticalMargin));
                    layout.addView(rl0);
                }
                RelativeLayout rl = new RelativeLayout(this);
                rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rl.setPadding(sideMargin, 0, sideMargin, 0);

                TextView tv = new TextView(this);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(itemTextSize);
                tv.setTypeface(null, Typeface.NORMAL);
                tv.setText(rtitle);
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(layoutW, LinearLayout.LayoutParams.WRAP_CONTENT);
                rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                rp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                tv.setLayoutParams(rp);
                rl.addView(tv);
                layout.addView(rl);

                commentFields[ratingIndex] = new EditText(this);
                commentFields[ratingIndex].setGravity(Gravity.TOP);
                // These padding values are raw pixels and are not scaled by density like the other
                // sizes.
                commentFields[ratingIndex].setPadding(10, 0, 10, 0);
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Color.WHITE);
                shape.setCornerRadius(0);
                // A white box with a 1 px grey border and square corners serves as the field
                // background.
                shape.setStroke(1, Color.GRAY);
                commentFields[ratingIndex].setBackgroundDrawable(shape);
                commentFields[ratingIndex].setTextColor(Color.BLACK);
                commentFields[ratingIndex].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                // setInputType can make the field single-line, so this call must come after it for
                // the box to wrap onto several lines.
                commentFields[ratingIndex].setSingleLine(false);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, commentHeight);
                p.setMargins(sideMargin, verticalMargin, sideMargin, verticalMargin);
                commentFields[ratingIndex].setLayoutParams(p);
                // Done before the text is set; if the reflection fails, the field keeps its
                // default cursor.
                tintCursorDrawable(commentFields[ratingIndex]);
                // Refills the box from the comments array, which holds either the stored answer or
                // the text saved before recreation.
                commentFields[ratingIndex].setText(comments[ratingIndex]);
                layout.addView(commentFields[ratingIndex]);

                if (nextTit!=null && !nextTit.isEmpty()) {
                    LinearLayout ll3 = new LinearLayout(this);
                    ll3.setOrientation(LinearLayout.HORIZONTAL);
                    ll3.setBackgroundColor(Color.LTGRAY);
                    LinearLayout.LayoutParams ll3p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    ll3p.setMargins(0, verticalMargin - starPadding, 0, 0);
                    ll3.setLayoutParams(ll3p);
                    layout.addView(ll3);
                }
            }
        } else { //if the screen is not large enough
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            for (ratingIndex = 0; ratingIndex < textTitles.length; ratingIndex++) {
                if (textTitles[ratingIndex] == null || textTitles[ratingIndex].isEmpty())
                    break;
                String rtitle = textTitles[ratingIndex];

                // Same divider rule as the wide arrangement: a line goes only between two text
                // questions.
                String nextTit = "";
                if (ratingIndex<textTitles.length-1) {
                    nextTit = textTitles[ratingIndex + 1];
                }

                TextView tv = new TextView(this);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(itemTextSize);
                tv.setTypeface(null, Typeface.NORMAL);
                tv.setText(rtitle);
                tv.setPadding(sideMargin, verticalMargin, sideMargin, 0);
                tv.setGravity(Gravity.CENTER);
                tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.addView(tv);

                commentFields[ratingIndex] = new EditText(this);
                commentFields[ratingIndex].setGravity(Gravity.TOP);
                commentFields[ratingIndex].setPadding(10, 0, 10, 0);
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Color.WHITE);
                shape.setCornerRadius(0);
                shape.setStroke(1, Color.GRAY);
                commentFields[ratingIndex].setBackgroundDrawable(shape);
                commentFields[ratingIndex].setTextColor(Color.BLACK);
                commentFields[ratingIndex].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                commentFields[ratingIndex].setSingleLine(false);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, commentHeight);
                p.setMargins(sideMargin, verticalMargin, sideMargin, verticalMargin);
                commentFields[ratingIndex].setLayoutParams(p);
                tintCursorDrawable(commentFields[ratingIndex]);
                commentFields[ratingIndex].setText(comments[ratingIndex]);
                layout.addView(commentFields[ratingIndex]);

                if (nextTit!=null && !nextTit.isEmpty()) {
                    LinearLayout ll3 = new LinearLayout(this);
                    ll3.setOrientation(LinearLayout.HORIZONTAL);
                    ll3.setBackgroundColor(Color.LTGRAY);
                    LinearLayout.LayoutParams ll3p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    ll3p.setMargins(0, verticalMargin - starPadding, 0, 0);
                    ll3.setLayoutParams(ll3p);
                    layout.addView(ll3);
                }
            }
        }

        RelativeLayout rlBottom = new RelativeLayout(this);
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp1.setMargins(sideMargin, 0, sideMargin, verticalMargin);
        rlBottom.setLayoutParams(llp1);

        // Larger screen classes get a 400 dp submit card aligned to the right, and the rest get a
        // full-width card.
        final int cardWidth = screenSizeClass>1? (int)(400*displayMetrics3.density) : LinearLayout.LayoutParams.MATCH_PARENT;
        CardView cardView = new CardView(this);
        RelativeLayout.LayoutParams rprb = new RelativeLayout.LayoutParams(cardWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        rprb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        cardView.setLayoutParams(rprb);
        cardView.setRadius(8*displayMetrics3.density);
        cardView.setCardBackgroundColor(getResources().getColor(R.color.color_blue));
        cardView.setUseCompatPadding(true);
        cardView.setContentPadding((int)(4*displayMetrics3.density), (int)(8*displayMetrics3.density), (int)(4*displayMetrics3.density), (int)(8*displayMetrics3.density));
        // Larger screen classes replace the padding set just above with a roomier one.
        if (screenSizeClass>1) {
            cardView.setContentPadding((int)(6*displayMetrics3.density), (int)(12*displayMetrics3.density), (int)(6*displayMetrics3.density), (int)(12*displayMetrics3.density));
        }
        cardView.setCardElevation(2.0f);
        cardView.setForeground(getResources().getDrawable(R.drawable.ripple_effect_4));
        cardView.setClickable(true);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no user database instance is available, a tap on the card does nothing.
                if (UserDb.getInstance(HotelInfoQuestionnaireActivity.this)!=null) {
                    ObjectEstimation estimation = new ObjectEstimation();
                    estimation.setObjectId(AppPreferences.getInstance().getHotelId());
                    // The submission counts as empty only if every rating is 0 and every comment
                    // is blank after trimming; in that case a notice is shown and nothing is saved
                    // or sent.
                    boolean isEmpty = true;
                    for (int i=0;i<ratingIds.length;i++) {
                        if (ratingIds[i]==null || ratingIds[i].isEmpty()) {
                            break;
                        }
                        // Unrated questions are still stored, with the value "0".
                        estimation.getEstimations().put(ratingIds[i], ratings[i]+"");
                        if (ratings[i]>0) {
                            isEmpty = false;
                        }
                    }
                    for (int i=0;i<textIds.length;i++) {
                        if (textIds[i]==null || textIds[i].isEmpty())
                            break;
                        // Text is read straight from the boxes, not from the comments array, so it
                        // reflects what is typed at the moment of the tap.
                        estimation.getEstimations().put(textIds[i], commentFields[i].getText().toString());
                        if (!commentFields[i].getText().toString().trim().isEmpty()) {
                            isEmpty = false;
                        }
                    }
                    if (isEmpty) {
                        showToast(getResources().getString(R.string.hotel_questions_empty));
                        return;
                    }
                    try {
                        // The local save comes before the queueing and sending; an exception at
                        // any step shows an error notice and keeps the user on this screen.
                        UserDb.getInstance(HotelInfoQuestionnaireActivity.this).saveObjectEstimation(estimation);
                        // The answers are also queued for the partner's server, each as the
                        // selected answer of its question on this node, and sent.
                        for (Map.Entry<String, String> answer : estimation.getEstimations().entrySet()) {
                            Question question = new Question();
                            question.setId(answer.getKey());
                            // Each stored value, whether a rating digit or comment text, becomes
                            // the single selected answer id of its question.
                            question.setSelectedAnswerIds(Collections.singletonList(answer.getValue()));
                            QuestionsHelper.addQuestionForNode(question, node.getId());
                        }
                        // Called only after every answer has been queued for this node.
                        QuestionsHelper.sendNodeQuestionsToServer(node.getId());
                        showToast(getResources().getString(R.string.hotel_questions_thanks));
                        // Leaves the screen only after a successful save and send.
                        goHome(view);
                    } catch (Exception e) {
                        AppLog.error(TAG, "Exception!!!", e);
                        showToast(getResources().getString(R.string.something_went_wrong));
                    }
                }
            }
        });

        TextView tvSubmit = new TextView(this);
        // The label uses the same width as the card so that its centred text lines up with the
        // card.
        ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(cardWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvSubmit.setGravity(Gravity.CENTER);
        tvSubmit.setLayoutParams(lps);
        tvSubmit.setText(getResources().getString(R.string.submit));
        tvSubmit.setTextSize(20f);
        if (screenSizeClass>1) {
            tvSubmit.setTextSize(24f);
        }
        tvSubmit.setTextColor(Color.WHITE);
        cardView.addView(tvSubmit);
        rlBottom.addView(cardView);
        layout.addView(rlBottom);

        final View contentView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        // The listener runs on every layout pass, so the view is scrolled to the bottom again each
        // time the layout changes while the keyboard is showing.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // The window insets report whether the soft keyboard is showing. The scroll is
                // posted so it runs after the current layout pass and keeps the focused comment
                // field at the bottom in view.
                WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(contentView);
                if (insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())) { // KEYBOARD IS APPEARED
                    scrollView.post(new Runnable() {
                        @Override
                        public final void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // ratings needs no refresh here because starClickListener writes each tap straight into
        // it.
        savedInstanceState.putIntArray("answers", ratings);
        // Boxes are created from slot 0 without gaps, so the copy stops at the first slot that has
        // no box.
        for (int i=0;i<commentFields.length;i++) {
            if (commentFields[i]!=null && commentFields[i].getText()!=null) {
                comments[i] = commentFields[i].getText().toString();
            } else {
                break;
            }
        }
        savedInstanceState.putStringArray("comments", comments);
    }



    //#########################################################################
    //############### L I S T E N E R S    S E C T I O N  ####################
    //#########################################################################
    private View.OnClickListener starClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // the tag has the form "<question index>_<star index>"
            String tag = (String)v.getTag();
            // A three-character tag has a one-digit question index and a four-character tag has
            // two digits: "3_4" gives question 3 and star 4, and "12_0" gives question 12 and star
            // 0.
            int ratingIndex = Integer.valueOf(tag.length()==3? tag.substring(0,1) : tag.substring(0,2));
            int stars = Integer.valueOf(tag.length()==3? tag.substring(2,3) : tag.substring(3,4));

            int numStars = ratings[ratingIndex];
            // Tapping the star that matches the current rating clears it: with a rating of 3, a
            // tap on star 2 sets 0 and greys all five stars, while a tap on star 4 sets 5 and
            // fills every star.
            if (numStars != (stars+1)) {
                for (int i = 0; i <= stars; i++) {
                    starButtons[ratingIndex][i].setImageResource(R.drawable.star24x24);
                }
                for (int i = (stars+1); i<5; i++) {
                    starButtons[ratingIndex][i].setImageResource(R.drawable.stargrey24x24);
                }
                ratings[ratingIndex] = (stars+1);
            } else {
                for (int i = 0; i < 5; i++) {
                    starButtons[ratingIndex][i].setImageResource(R.drawable.stargrey24x24);
                }
                ratings[ratingIndex] = 0;
            }
        }
    };


    //#########################################################################
    //############### H E L P E R    S E C T I O N   ########################
    //#########################################################################
    private static void tintCursorDrawable(EditText tv) {
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            // The field is private to TextView, so access has to be granted before it can be read.
            field.setAccessible(true);
            int drawableResId = field.getInt(tv);

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(tv);

            // Get the drawables and set a color filter
            Drawable[] drawables = new Drawable[2];
            // Two separate drawable instances are loaded, so each one carries its own black color
            // filter.
            drawables[0] = tv.getContext().getResources().getDrawable(drawableResId);
            drawables[1] = tv.getContext().getResources().getDrawable(drawableResId);
            drawables[0].setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            // The editor's cursor drawables are replaced with the tinted pair; any failure is
            // caught and ignored, and the field keeps its default cursor.
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }

}
