/*
 * Shows a one-column list of questions and records the user's answers. The questions are either
 * the general profile questions or, when the intent names a node, that node's own questions.
 * onCreate picks the mode by setting or leaving null currentNode, fills the shared questions list,
 * and merges in any selections saved earlier. answer saves the list and uploads it when online.
 * For a node, answer also grades the selections, writes an outcome entry to the answered table,
 * and shows a dialog whose dismissal goes back. A stored "not_passed:<millis>" entry makes answer
 * refuse new answers until the node's getPressedAnswer minutes have passed.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.adapters.hotels.QuestionsRecyclerAdapter;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.hotel.QuestionAnswer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import crash.log.AppLog;

public class QuestionsActivity extends AGActionBarActivity implements DrawableProvider, OnShowMapListener {

    /**
     * onCreate passes this same list object to the adapter, and answer later saves it, so answer
     * stores whatever selections the list holds at that moment.
     */
    private List<Question> questions = new ArrayList<Question>();
    /**
     * Null means general profile questions. Otherwise it is the node loaded in onCreate from
     * AppData or the search database, and answer and skip work on that node's id.
     */
    private Node currentNode;

    @Override
    public final Drawable getDrawable2() {
        // Supplies no drawable to DrawableProvider callers.
        return null;
    }

    /**
     * Chooses the upload by mode: all general questions, or only the questions stored under the
     * current node's id.
     */
    private void sendAnswersToServer() {
        if (currentNode == null) {
            QuestionsHelper.sendQuestionsToServer();
        } else {
            QuestionsHelper.sendNodeQuestionsToServer(currentNode.getId());
        }
    }

    /**
     * Stores each question through QuestionsHelper, keyed per node in node mode. In node mode it
     * also records "passed_with_ok:<millis>" for the node; answer may add a further outcome entry
     * for the same node after grading.
     */
    private void saveAnswers(List<Question> profileQuestions) {
        Node node = currentNode;
        if (node == null) {
            for (Question q : profileQuestions) {
                QuestionsHelper.addQuestion(q);
            }
        } else {
            for (Question q : profileQuestions) {
                QuestionsHelper.addQuestionForNode(q, currentNode.getId());
            }
            // mark the node as answered
            QuestionsHelper.addToAnsweredTable(currentNode.getId(), "passed_with_ok:" + System.currentTimeMillis());
        }
    }

    /**
     * Copies saved selections onto the given questions, matched by question id. Example: saved q7
     * with ["3"] gives the current q7 ["3"]. A question with no saved entry, or whose saved
     * selection is null or empty, keeps its current selection. The map must not be null, because
     * get is called on it for every question.
     */
    public static void mergeSelectedAnswers(List<Question> profileQuestions, Map<String, Question> savedProfileQuestions) {
        for (Question question : profileQuestions) {
            Question savedQuestion = savedProfileQuestions.get(question.getId());
            if (savedQuestion != null && savedQuestion.getSelectedAnswerIds() != null && !savedQuestion.getSelectedAnswerIds().isEmpty()) {
                question.setSelectedAnswerIds(savedQuestion.getSelectedAnswerIds());
            }
        }
    }

    /**
     * Each code from 1 to 6 shows one bold message, and only code 3 inserts timeInMinutes. Any
     * other code leaves the text view unchanged, neither hidden nor cleared. Without a node the
     * method returns at once.
     */
    public final void showHeaderInfo(int qState, long timeInMinutes) {
        if (currentNode == null) { return; }
        TextView textView = (TextView)findViewById(R.id.header_info_text_TV);
        if (textView != null && currentNode != null) {
            if (qState == 1) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(getResources().getString(R.string.page_passed_by_skip_2 ));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            if (qState == 2) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(getResources().getString(R.string.change_not_possible));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            if (qState == 3) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(getResources().getString(R.string.change_possible, String.valueOf(timeInMinutes)));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            if (qState == 4) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(getResources().getString(R.string.incorrect_answer_with_retry_2 ));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            if (qState == 5) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(getResources().getString(R.string.correct_answer));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            if (qState == 6) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(getResources().getString(R.string.answer_with_retry_3));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }
    }

    /**
     * Click handler for the answer button. General mode only saves and uploads. Node mode first
     * enforces the retry wait, then saves, uploads, grades and reports the outcome in a dialog.
     */
    public void answer(View view) {
        if (currentNode == null) {
            saveAnswers(questions);
            if (DeviceUtils.isNetworkAvailable()) {
                sendAnswersToServer();
            }
        } else {
            // verify locally first if we can carry on
            boolean canCarryOn = true;
            // An exception before the lockout is decided, for example an entry with no ':' part or
            // a non-numeric time, is only logged, and the answers are then processed as if no wait
            // applied.
            try {
                Map<String, String> answeredInfo = QuestionsHelper.getAnswered();
                // The wait applies only when the node defines a positive retry delay in minutes
                // and the answered table has entries at all.
                if (!answeredInfo.isEmpty() && currentNode.getPressedAnswer() > 0) {
                    String answerValue = answeredInfo.get(currentNode.getId());
                    if (answerValue != null && answerValue.startsWith("not_passed")) {
                        // The entry has the form "not_passed:<epoch millis>", so the second field
                        // is the time of the failed attempt.
                        long previousAnswerDate = Long.parseLong(answerValue.split(":")[1]);
                        long currentDate = System.currentTimeMillis();
                        long diff = currentDate - previousAnswerDate;
                        // Example: getPressedAnswer 5 gives a 300000 ms wait. A failed attempt
                        // 120000 ms ago (diff 120000) is still inside it, so the answers are
                        // refused.
                        if (diff < currentNode.getPressedAnswer() * 60 * 1000) {
                            canCarryOn = false;
                            // display alert, that he can retry again later
                            long diffInMin = ((currentNode.getPressedAnswer() * 60 * 1000 - diff) / 60L / 1000L) + 1;
                            String incorrectMessage = getResources().getString(R.string.incorrect_answer_with_retry_4, String.valueOf(diffInMin));
                            // Switches to the singular wording when one minute is shown.
                            if (diffInMin == 1) {
                                incorrectMessage = getResources().getString(R.string.incorrect_answer_with_retry_4b, String.valueOf(diffInMin));
                            }
                            String closeButtonText = getResources().getString(R.string.close);
                            // The button callback does nothing. Leaving the screen is handled by
                            // the dismiss listener.
                            Dialog dialog = AlertDialogBuilder.getInstance().createDialog(this, "", incorrectMessage, closeButtonText, (dialog1, which) -> onRetryClick(dialog1, which), R.layout.alert_dialog);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // exit questions view
                                    onBackPressed();
                                }
                            });
                            dialog.show();
                        }
                    }
                 }
            } catch (Exception e) {
                AppLog.error("HotelInfoPOIGridActivity", "Exception!!!", e);
            }
            // When the wait blocks, nothing is saved, uploaded or graded; only the wait dialog
            // appears.
            if (canCarryOn) {
                saveAnswers(questions);
                if (DeviceUtils.isNetworkAvailable()) {
                    sendAnswersToServer();
                }
                if (currentNode != null) {
                    // Stays false unless some answer of some question is marked valid. In that
                    // case grading is skipped and the node counts as accepted.
                    boolean validExists = false;
                    // Keys are question ids, so questions sharing an id share one state.
                    Map<String, Integer> qStateMap = new HashMap<String, Integer>(); // 0 -> uninitialized, 1 -> ok, 2-> not ok
                    // if node not null, only add user profile questionw
                    List<Question> profileQuestions = currentNode.getUserProfile();
                    // merge profileQuestions with saved profieQuestions
                    Map<String, Question> savedProfileQuestions = QuestionsHelper.getQuestions("localQuestionsInfoForNode_" + currentNode.getId());
                    // Grading runs on the node's question list with selections reloaded from the
                    // key written just before by saveAnswers. That key is the same one onCreate
                    // read.
                    mergeSelectedAnswers(profileQuestions, savedProfileQuestions);
                    for (Question question : profileQuestions) {
                        if (qStateMap.get(question.getId()) == null) {
                            qStateMap.put(question.getId(), 0);
                        }
                        // A multiselect question ends at 1 only when every valid answer is
                        // selected and no invalid one is. Example with valid {a,b} and invalid
                        // {c}: {a,b} gives 1, {a} gives 2, {a,b,c} gives 2. Once set, 2 is never
                        // turned back to 1, because 1 is written only from state 0.
                        if (question.isMultiselect()) {
                            boolean validExistsForQuestion = false;
                            for (QuestionAnswer answer : question.getAnswers()) {
                                // Selected ids are held as strings, so the answer id is turned
                                // into a string before the lookup.
                                boolean selectedAnswer = question.getSelectedAnswerIds().contains(answer.getId() + "");
                                Integer previousState = qStateMap.get(question.getId());
                                if (answer.isValid()) {
                                    validExists = true;
                                    validExistsForQuestion = true;
                                    if (previousState == null || previousState == 0) {
                                        qStateMap.put(question.getId(), 1);
                                    }
                                    if (!selectedAnswer) {
                                        qStateMap.put(question.getId(), 2);
                                    }
                                } else {
                                    if (selectedAnswer) {
                                        qStateMap.put(question.getId(), 2);
                                    }
                                }
                            }
                            if (validExistsForQuestion) {
                                // there is at least one valid answer at this q - continue with the next q
                                continue;
                            }
                        } else {
                            boolean validExistsForQuestion = false;
                            for (QuestionAnswer answer : question.getAnswers()) {
                                Integer previousState = qStateMap.get(question.getId());
                                // Only the first selected id counts for a single-choice question.
                                // A null or empty selection matches nothing, so any valid answer
                                // then sets state 2.
                                boolean selectedAnswer = question.getSelectedAnswerIds() != null && !question.getSelectedAnswerIds().isEmpty() && answer.getId().equals(question.getSelectedAnswerIds().get(0));
                                if (answer.isValid()) {
                                    validExists = true;
                                    validExistsForQuestion = true;
                                    if (previousState == null || previousState == 0) {
                                        qStateMap.put(question.getId(), 1);
                                    }
                                    if (!selectedAnswer) {
                                        qStateMap.put(question.getId(), 2);
                                    }
                                } else {
                                    if (selectedAnswer) {
                                        qStateMap.put(question.getId(), 2);
                                    }
                                }
                            }
                            if (validExistsForQuestion) {
                                // there is at least one valid answer at this q - continue with the next q
                                continue;
                            }
                        }
                        // here, there where no valid answers at this question - reset answer
                        qStateMap.put(question.getId(), 0);
                    }
                    // check skipped
                    if (QuestionsHelper.getSkipped().get(currentNode.getId()) != null) {
                        // mark as canceled node
                        QuestionsHelper.addToSkippedTable(currentNode.getId(), "canceled:" + System.currentTimeMillis());
                    }
                    if (validExists) {
                        // check if all correct (i.e. no q state is 2)
                        boolean oneIncorrect = false;
                        // One question in state 2 is enough to fail the whole node.
                        for (Integer qState : qStateMap.values()) {
                            if (qState == 2) {
                                oneIncorrect = true;
                                break;
                            }
                        }
                        // If nothing is incorrect, the message stays correct_answer, and the only
                        // stored outcome is the "passed_with_ok" entry from saveAnswers.
                        String incorrectMessage = getResources().getString(R.string.correct_answer);
                        if (oneIncorrect) {
                            // getPressedAnswer -1 means no retry, stored as "passed_with_fail". 0
                            // means an immediate retry, stored as "not_passed" but never locked,
                            // since the wait check needs a value above zero. A value above zero
                            // means retry after that many minutes, enforced at the top of answer.
                            if (currentNode.getPressedAnswer() == -1) {
                                incorrectMessage = getResources().getString(R.string.incorrect_answer_no_retry);
                                // add this as answered to store in local storage as well
                                QuestionsHelper.addToAnsweredTable(currentNode.getId(), "passed_with_fail:" + System.currentTimeMillis());
                            } else if (currentNode.getPressedAnswer() == 0) {
                                incorrectMessage = getResources().getString(R.string.incorrect_answer_with_retry_2);
                                // add this as answered to store in local storage as well
                                QuestionsHelper.addToAnsweredTable(currentNode.getId(), "not_passed:" + System.currentTimeMillis());
                            } else if (currentNode.getPressedAnswer() > 0) {
                                incorrectMessage = getResources().getString(R.string.incorrect_answer_with_retry, "" + currentNode.getPressedAnswer());
                                // Uses the singular wording for a one-minute wait.
                                if (currentNode.getPressedAnswer() == 1) {
                                    incorrectMessage = getResources().getString(R.string.incorrect_answer_with_retry_b, "" + currentNode.getPressedAnswer());
                                }
                                // add this as answered to store in local storage as well - even if answer was incorrect as well
                                QuestionsHelper.addToAnsweredTable(currentNode.getId(), "not_passed:" + System.currentTimeMillis());
                            }
                        }
                        String closeButtonText = getResources().getString(R.string.close);
                        // As in the wait dialog, the button callback is empty and leaving happens
                        // on dismiss.
                        Dialog dialog = AlertDialogBuilder.getInstance().createDialog(this, "", incorrectMessage, closeButtonText, (dialog1, which) -> ignoreDialogClick(dialog1, which), R.layout.alert_dialog);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // exit questions view
                                onBackPressed();
                            }
                        });
                        dialog.show();
                    } else {
                        // no question has a valid answer, so the answers are accepted
                        String incorrectMessage = getResources().getString(R.string.answer_accepted);
                        // add this as answered to store in local storage as well
                        QuestionsHelper.addToAnsweredTable(currentNode.getId(), "passed_with_ok:" + System.currentTimeMillis());
                        String closeButtonText = getResources().getString(R.string.close);
                        Dialog dialog = AlertDialogBuilder.getInstance().createDialog(this, "", incorrectMessage, closeButtonText, (dialog1, which) -> ignoreAcceptedDialogClick(dialog1, which), R.layout.alert_dialog);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // exit questions view
                                onBackPressed();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * The three dialog button callbacks do nothing. Each dialog leaves the screen only through its
     * dismiss listener.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {
        // IGNORE
    }
    private static void ignoreAcceptedDialogClick(DialogInterface dialog, int which) {
         // IGNORE
    }

    private static void onRetryClick(DialogInterface dialog, int which) {
        // IGNORE
    }

    /**
     * Records "passed:<millis>" in the skipped table and reports the node id with the first
     * question's id. It relies on currentNode being set and questions having at least one entry,
     * otherwise these calls throw.
     */
    public void skip(View view) {
        QuestionsHelper.addToSkippedTable(currentNode.getId(), "passed:" + System.currentTimeMillis());
        QuestionsHelper.sendSkippedNodeToServer(currentNode.getId(), questions.get(0).getId());
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adsEnabled = false;

        beaconVisible = false;

        setContentView( R.layout.activity_questions );
        displayMetrics = getResources().getDisplayMetrics();

        // The "nodeIdWithQuestions" extra selects node mode. Without it the screen shows the
        // general profile questions.
        String nodeId = null;
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            nodeId  = extras.getString("nodeIdWithQuestions", null);
        }
        AppData appData = AppData.getInstance();
        // Storage key for saved selections. In node mode it becomes
        // "localQuestionsInfoForNode_<id>", the same key answer reads when grading.
        String sourceTag = "localQuestionsInfo";
        if (nodeId == null) {
            // general questions (user profile questions)
            questions = appData.getHotelInfo().getUserProfileQuestions();
            Map<String, Question> savedProfileQuestions = QuestionsHelper.getQuestions(sourceTag);
            mergeSelectedAnswers(questions, savedProfileQuestions);
        } else {
            // Looks in AppData first and falls back to a database search by id, taking the first
            // result as the node.
            currentNode = appData.getNodeById(nodeId);
            if (currentNode == null) {
                ArrayList<?> nodes = GlobalSearchHelper.getFromDbsByIds(Collections.singletonList(nodeId));
                if (!nodes.isEmpty()) {
                    // available
                    currentNode = (Node) nodes.get(0);
                }
            }
            // An id that cannot be resolved leaves currentNode null and an empty list, so answer
            // then takes the general path with nothing to save.
            if (currentNode == null) {
                questions = new ArrayList<>();
            } else {
                // if node not null, only add user profile questionw
                questions = currentNode.getUserProfile();
                sourceTag = "localQuestionsInfoForNode_" + currentNode.getId();
                Map<String, Question> savedProfileQuestions = QuestionsHelper.getQuestions(sourceTag);
                mergeSelectedAnswers(questions, savedProfileQuestions);
            }
        }

        RecyclerView questionsRecyclerView = (RecyclerView) findViewById(R.id.questionsRecyclerView);
        // A span count of 1 lays the questions out as a single column.
        questionsRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        questionsRecyclerView.setNestedScrollingEnabled(false);
        questionsRecyclerView.setAdapter(new QuestionsRecyclerAdapter(this, questions, currentNode));

        String title = getResources().getString(R.string.questions_title, AppData.getInstance().getHotelInfo().getName());

        // The services fragment is created only on first creation. After recreation the retained
        // instance is found again by its "777" tag.
        if (savedInstanceState == null) {
            // create and add fragment
            File cacheFile = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
            // With no cache file, or an empty one, the services list is added only when online.
            // Offline, no fragment is added and isSoundOn is turned off.
            if (!cacheFile.exists() || cacheFile.length() == 0) {
                // no services cache exists
                if (!DeviceUtils.isNetworkAvailable()) {
                    // no cache and offline, so don't display the services
                    isSoundOn = false;
                } else {
                    actionBarHelper = new CommonServicesListFragment();
                    actionBarHelper.activity = this;
                    // Retaining the instance keeps the fragment across configuration changes,
                    // which is why recreation looks it up instead of adding another.
                    actionBarHelper.setRetainInstance(true);
                    actionBarHelper.cacheFile = cacheFile;
                    getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
                }
            } else {
                // services cache already exists
                actionBarHelper = new CommonServicesListFragment();
                actionBarHelper.activity = this;
                actionBarHelper.setRetainInstance(true);
                actionBarHelper.cacheFile = cacheFile;
                getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
            }
        } else {
            // reattach existing fragment
            try {
                // If no fragment was added earlier, the lookup yields null, and setting activity
                // throws; the catch ignores this.
                actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                actionBarHelper.activity = this;
            } catch (Exception e) {
                // do nothing
            }
        }
        // The title includes the hotel name, and a null title is replaced by an empty string
        // before filtering.
        chooseFilter(title==null?"":title);
    }

    @Override
    public void showOnMap(View v) {
    }

    @Override
    public void onBackPressed() {
        FrameLayout simpleActionFrame = (FrameLayout) findViewById(R.id.serviceListContainer);
        // While the services list view is visible, back calls closeServicesList() instead of leaving.
        // The outcome dialogs also go through this, so in that case dismissing them does not close
        // the screen.
        if (actionBarHelper!=null && actionBarHelper.getView()!=null && actionBarHelper.getView().getVisibility()== View.VISIBLE && simpleActionFrame != null) {
            closeServicesList();
        } else {
            super.onBackPressed();
            // Plays the back transition after the activity has handled leaving.
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        }
    }


}
