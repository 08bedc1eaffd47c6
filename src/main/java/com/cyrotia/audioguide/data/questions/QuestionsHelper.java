/*
 * Keeps the device's quiz state in one SQLite database and exchanges it with a tour REST service.
 * The add methods write each record to a "local" table and, for data that must reach the server,
 * to a matching "server" table. The send methods read those server tables, post their rows on a
 * short-lived HandlerThread, and delete rows only after a reply without a response code.
 * loadQuestionnaireFromServer goes the other way. It parses the server's per-node answers and
 * writes them only to local tables, so imported data is never queued for sending again. It then
 * grades each imported quiz with checkAnswerForCorrectness.
 */
package com.cyrotia.audioguide.data.questions;

import android.os.Handler;
import android.os.HandlerThread;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.data.sqllite.SQLiteHelper;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.ui.activities.QuestionsActivity;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.hotel.QuestionAnswer;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import crash.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Keeps quiz progress in the questions database. Each "local" table holds the device's own state.
 * The matching "server" table is an outbox whose sent rows are removed once a send succeeds, so
 * anything not yet sent is retried on the next send call.
 */
public class QuestionsHelper {

    public static final String LOCAL_QUESTIONS_INFO_TABLE_NAME = "localQuestionsInfo";
    public static final String SERVER_QUESTIONS_INFO_TABLE_NAME = "serverQuestionsInfo";
    /**
     * Per-node question tables are named by appending the node id to these prefixes, e.g.
     * "localQuestionsInfoForNode_42"; sendNodesQuestionsToServer recovers the id by splitting the
     * name on "_".
     */
    public static final String PREFIX_LOCAL_FOR_NODE = "localQuestionsInfoForNode_";
    public static final String PREFIX_SERVER_FOR_NODE = "serverQuestionsInfoForNode_";
    /**
     * Answered and skipped tables take the hotel id as suffix, so each hotel keeps its own set
     * keyed by node id; prize tables instead take the short node id, the part after the last "-".
     */
    public static final String LOCAL_ANSWERED_INFO_TABLE_NAME = "localAnsweredInfo_";
    public static final String LOCAL_PRIZED_RECEIVED_INFO_TABLE_NAME = "localPrizeInfoForNode_";
    public static final String SERVER_PRIZED_RECEIVED_INFO_TABLE_NAME = "serverPrizeInfoForNode_";
    public static final String LOCAL_SKIPPED_INFO_TABLE_NAME = "localSkippedInfo_";
    public static final String SERVER_SKIPPED_INFO_TABLE_NAME = "serverSkippedInfo_";

    /**
     * Writes the question to both the local table and the server outbox under its id;
     * sendQuestionsToServer later drains the outbox copy.
     */
    public static void addQuestion(Question question) {
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalQuestionsInfoDBPath(), LOCAL_QUESTIONS_INFO_TABLE_NAME, question, question.getId());
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalQuestionsInfoDBPath(), SERVER_QUESTIONS_INFO_TABLE_NAME, question, question.getId());
    }
    /**
     * Same dual write as addQuestion, but into the per-node tables for nodeId;
     * sendNodeQuestionsToServer drains the server copy.
     */
    public static void addQuestionForNode(Question question, String nodeId) {
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalQuestionsInfoDBPath(), PREFIX_LOCAL_FOR_NODE + nodeId, question, question.getId());
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalQuestionsInfoDBPath(), PREFIX_SERVER_FOR_NODE + nodeId, question, question.getId());
    }

    /**
     * Local-only variant used when importing server answers, so they are not sent back.
     */
    private static void addQuestionForNodeLocally(Question question, String nodeId) {
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalQuestionsInfoDBPath(), PREFIX_LOCAL_FOR_NODE + nodeId, question, question.getId());
    }

    public static void addQuestionToLocalDb(Question question) {
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalQuestionsInfoDBPath(), LOCAL_QUESTIONS_INFO_TABLE_NAME, question, question.getId());
    }

    /**
     * Answered status is written only to the local table; no method here sends it, and its value
     * is a status word plus a timestamp such as "passed_with_ok:<millis>".
     */
    public static void addToAnsweredTable(String nodeId, String object) {
        SQLiteHelper.saveItemToAnswerTable(ResourceProvider.getLocalQuestionsInfoDBPath(), LOCAL_ANSWERED_INFO_TABLE_NAME + AppPreferences.getInstance().getHotelId(),object,nodeId);
    }

    /**
     * Stores the prize marker under nodeId in both per-node prize tables; the node id passed here
     * must already be the short form, because sendNodesQuestionsToServer rebuilds the full id from
     * the table suffix.
     */
    public static void addToPrizeReceivedTable(String nodeId, String object) {
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalQuestionsInfoDBPath(), LOCAL_PRIZED_RECEIVED_INFO_TABLE_NAME + nodeId, object, nodeId);
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalQuestionsInfoDBPath(), SERVER_PRIZED_RECEIVED_INFO_TABLE_NAME + nodeId, object, nodeId);
    }
    /**
     * Local-only prize marker with the fixed value "1", written during import so nothing is queued
     * for sending.
     */
    private static void addToPrizeReceivedTableLocally(String nodeId) {
        SQLiteHelper.saveItemToTable(ResourceProvider.getLocalQuestionsInfoDBPath(), LOCAL_PRIZED_RECEIVED_INFO_TABLE_NAME + nodeId, "1", nodeId);
    }

    /**
     * Writes to both skip tables; a value starting with "canceled" makes the send routines ignore
     * the entry instead of posting it.
     */
    public static void addToSkippedTable(String nodeId, String object) {
        SQLiteHelper.saveItemToSkipTable(ResourceProvider.getLocalQuestionsInfoDBPath(), LOCAL_SKIPPED_INFO_TABLE_NAME + AppPreferences.getInstance().getHotelId(),object,nodeId);
        SQLiteHelper.saveItemToSkipTable(ResourceProvider.getLocalQuestionsInfoDBPath(), SERVER_SKIPPED_INFO_TABLE_NAME + AppPreferences.getInstance().getHotelId(),object,nodeId);
    }
    private static void addToSkippedTableLocally(String nodeId, String object) {
        SQLiteHelper.saveItemToSkipTable(ResourceProvider.getLocalQuestionsInfoDBPath(), LOCAL_SKIPPED_INFO_TABLE_NAME + AppPreferences.getInstance().getHotelId(),object,nodeId);
    }

    /**
     * The argument is used directly as the table name, so callers pass a full name such as
     * PREFIX_LOCAL_FOR_NODE plus the node id.
     */
    public static Map<String, Question> getQuestions(String nodeId) {
        return SQLiteHelper.getAllItemsFromTable(ResourceProvider.getLocalQuestionsInfoDBPath(), nodeId, Question.class);
    }

    public static Map<String, String> getAnswered() {
        return SQLiteHelper.getAllItemsFromAnswerTable(ResourceProvider.getLocalQuestionsInfoDBPath(), LOCAL_ANSWERED_INFO_TABLE_NAME + AppPreferences.getInstance().getHotelId());
    }
    public static Map<String, String> getSkipped() {
        return SQLiteHelper.getAllItemsFromSkipTable(ResourceProvider.getLocalQuestionsInfoDBPath(), LOCAL_SKIPPED_INFO_TABLE_NAME + AppPreferences.getInstance().getHotelId());
    }

    /**
     * Formats a map as "{key=value, ...}" in the map's key iteration order; for example a map of a
     * to 1 and b to 2 gives "{a=1, b=2}".
     */
    private static String convertWithStream(Map<String, ?> map) {
        String mapAsString = map.keySet().stream()
                .map(key -> key + "=" + map.get(key))
                .collect(Collectors.joining(", ", "{", "}"));
        return mapAsString;
    }

    /**
     * Deletes only rows whose stored selection still equals what was sent. If q1 was sent with
     * [a1] and the user has since chosen [a2], the row stays and the newer answer goes out on the
     * next send.
     */
    private static void removeSentQuestions(String dbPath, String tableName, Map<String, Question> sent) {
        Map<String, Question> current = SQLiteHelper.getAllItemsFromTable(dbPath, tableName, Question.class);
        for (Map.Entry<String, Question> entry : sent.entrySet()) {
            Question now = current.get(entry.getKey());
            if (now != null && Objects.equals(now.getSelectedAnswerIds(), entry.getValue().getSelectedAnswerIds())) {
                SQLiteHelper.removeObjectFromTable(dbPath, tableName, entry.getKey());
            }
        }
    }

    /**
     * Fetches all stored answers for the current hotel and rebuilds local state from them. Each
     * reply entry holds a "nodeId" and a "nodeAnswers" list of {id, selectedAnswerIds}. For
     * example {"nodeId":"n5","nodeAnswers":[{"id":"q1","selectedAnswerIds":["a2"]}]} becomes n5 to
     * {q1 to [a2]}. Each node is then treated as skipped, as a received prize or as answered.
     */
    public static void loadQuestionnaireFromServer() {
        try {
            String hotelId = AppPreferences.getInstance().getHotelId();
            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
            ResponseData responseData = HttpRequestHelper.sendGetRequestInOwnThread("https://tours.example/rest/user/nodeAnswers/" + hotelId);

            // Any reply other than 200, or a missing body or "nodeAnswers" list, leaves local
            // state untouched.
            if (responseData != null && responseData.getCode() == 200) {
                Map<String, Object> responseBody = responseData.getBody();
                if (responseBody == null || responseBody.get("nodeAnswers") == null) {
                    return;
                }
                Map<String, Map<String, List<String>>> mapNodeAnswers = new HashMap<>();
                for (Map<String, Object> nodeAnswers : (ArrayList<Map<String, Object>>)responseBody.get("nodeAnswers")) {
                    Set<String> answersProperties = nodeAnswers.keySet();
                    Iterator<String> iterator = answersProperties.iterator();
                    String nodeId = null;
                    // Stays null when an entry has no "nodeAnswers" key, so that node is dropped
                    // by the check below.
                    Map<String, List<String>> mapQuestionAnswers = null;
                    while (iterator.hasNext()) {
                        String property = iterator.next();
                        if (property.equals("nodeId")) {
                            Object pNodeId = nodeAnswers.get(property);
                            nodeId = pNodeId.toString();
                        } else if (property.equals("nodeAnswers")) {
                            mapQuestionAnswers = new HashMap<>();
                            for (Map<String, Object> questionAnswer : (ArrayList<Map<String, Object>>)nodeAnswers.get(property)) {
                                String questionId = null;
                                List<String> answerId = null;
                                Set<String> questionProperties = questionAnswer.keySet();
                                Iterator<String> questionIterator = questionProperties.iterator();

                                while (questionIterator.hasNext()) {
                                    String propertyInternal = questionIterator.next();
                                    if (propertyInternal.equals("id")) {
                                        Object pQuestionId = questionAnswer.get(propertyInternal);
                                        questionId = pQuestionId.toString();
                                    } else if (propertyInternal.equals("selectedAnswerIds")) {
                                        answerId = (List<String>) questionAnswer.get(propertyInternal);
                                    }
                                }

                                // Answers lacking an id or a selection list are ignored rather
                                // than stored as empty.
                                if (questionId != null && answerId != null) {
                                    mapQuestionAnswers.put(questionId, answerId);
                                }
                            }
                        }
                    }
                    // Nodes with an id but an empty answer list are still kept, and then fall
                    // through to the answered branch.
                    if (nodeId != null && mapQuestionAnswers != null) {
                        mapNodeAnswers.put(nodeId, mapQuestionAnswers);
                    }
                }
                if (!mapNodeAnswers.isEmpty()) {
                    for (Map.Entry<String, Map<String, List<String>>> entry : mapNodeAnswers.entrySet()) {
                        String key = entry.getKey();
                        Map<String, List<String>> value = entry.getValue();

                        boolean skip = false;
                        boolean prize = false;

                        // answer "-1" marks a skipped node, answer "1" to question "1" marks a received prize
                        for (String qId : value.keySet()) {
                            List<String> ansset = value.get(qId);
                            for (String ans : ansset) {
                                if ("-1".equals(ans)) {
                                    skip = true;
                                } else if ("1".equals(ans) && "1".equals(qId)) {
                                    prize = true;
                                }
                            }
                        }

                        // Skip wins over prize: a node that has both a "-1" answer and the prize
                        // marker is only recorded as skipped.
                        if (skip == true) {
                            // Adds the skip only when the node has no local skip entry, so an
                            // existing value, including a canceled marker, is kept.
                            if (!SQLiteHelper.isNodeInSkipTableExist(ResourceProvider.getLocalQuestionsInfoDBPath(), LOCAL_SKIPPED_INFO_TABLE_NAME + hotelId, key)) {
                                addToSkippedTableLocally(key, "passed:" + System.currentTimeMillis());
                            }
                        } else if (prize == true) {
                            // Prize tables use the short id, e.g. "systemquizsummary-7" has its
                            // last "-" at index 17 and becomes "7"; a key without "-", or with "-"
                            // only at index 0, is used unchanged.
                            String nodeId = key;
                            int i = key.lastIndexOf("-");
                            if (i > 0) {
                                nodeId = key.substring(i+1);
                            }
                            boolean createTable = true;
                            // The table's existence alone means the prize is already recorded
                            // locally, so its contents are not checked.
                            for (String nextTableName : SQLiteHelper.listOfTableNames(ResourceProvider.getLocalQuestionsInfoDBPath())) {
                                if (nextTableName != null && nextTableName.equals(LOCAL_PRIZED_RECEIVED_INFO_TABLE_NAME + nodeId)) {
                                    createTable = false;
                                    break;
                                }
                            }
                            if (createTable) {
                                addToPrizeReceivedTableLocally(nodeId);
                            }
                        } else {
                            // If a local per-node table already exists, the device's own answers
                            // are kept and the server's answers for that node are not applied.
                            boolean createTable = true;
                            for (String nextTableName : SQLiteHelper.listOfTableNames(ResourceProvider.getLocalQuestionsInfoDBPath())) {
                                if (nextTableName != null && nextTableName.equals(PREFIX_LOCAL_FOR_NODE + key)) {
                                    createTable = false;
                                    break;
                                }
                            }
                            if (createTable) {
                                // Falls back to a search across the content databases when the
                                // node is not in the loaded app data; a node found nowhere is left
                                // without local answers.
                                Node node = AppData.getInstance().getNodeById(key);
                                if (node == null) {
                                    ArrayList<ILabelledImage> nodes = GlobalSearchHelper.getFromDbsByIds(Collections.singletonList(key));
                                    if (!nodes.isEmpty()) {
                                        node = (Node) nodes.get(0);
                                    }
                                }
                                if (node != null) {
                                    // Only questions that appear both in the node's user profile
                                    // and in the server answers are stored. Each is a fresh copy
                                    // of the profile question carrying the server's selection.
                                    List<Question> list = node.getUserProfile();
                                    for (Question question : list) {
                                        if (value.containsKey(question.getId())) {
                                            Question question1 = new Question();
                                            question1.setId(question.getId());
                                            question1.setText(question.getText());
                                            question1.setMultiselect(question.isMultiselect());
                                            question1.setTexts(question.getTexts());
                                            question1.setAnswers(question.getAnswers());

                                            List<String> ansset = value.get(question.getId());
                                            question1.setSelectedAnswerIds(ansset);
                                            QuestionsHelper.addQuestionForNodeLocally(question1, key);
                                        }
                                    }
                                    // The node is first marked as passed;
                                    // checkAnswerForCorrectness then grades it and may record a
                                    // failing status for it.
                                    QuestionsHelper.addToAnsweredTable(key, "passed_with_ok:" + System.currentTimeMillis());
                                    checkAnswerForCorrectness(node);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a cast error from an unexpected reply shape, ends the import
            // here; tables already written for earlier nodes stay as they are.
            AppLog.error("QuestionsHelper", "Exception!!!", e);
        }
    }

    /**
     * Posts the whole general question outbox in a single request to the partner profile endpoint.
     */
    public static void sendQuestionsToServer() {
        if (!DeviceUtils.isNetworkAvailable()) {
            return;
        }
           final String dbPath = ResourceProvider.getLocalQuestionsInfoDBPath();
           // This read only decides whether to start a thread; the worker reads the table again so
           // rows added in between are included.
           Map<String, Question> questions = SQLiteHelper.getAllItemsFromTable(dbPath, SERVER_QUESTIONS_INFO_TABLE_NAME, Question.class);
           if (questions.isEmpty()) {
               return;
           }

            // Each call makes its own HandlerThread and posts one task; start() must run before
            // getLooper() so the looper exists.
            final HandlerThread sendThread = new HandlerThread("sendQuestionsInfoTread");
            sendThread.start();
            final Handler sendHandler = new Handler(sendThread.getLooper());
            sendHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                            Map<String, Question> questions = SQLiteHelper.getAllItemsFromTable(dbPath, SERVER_QUESTIONS_INFO_TABLE_NAME, Question.class);
                            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                            ResponseHolder response = HttpRequestHelper.sendHttpRequest("https://tours.example/rest/user/partnerProfile/" + AppPreferences.getInstance().getHotelId(), questions.values(), ResponseData[].class);
                            // A null response code is taken as success. Only then are the sent
                            // rows removed; otherwise the rows stay for a later retry.
                            if (response != null && response.getResponseCode() == null) {
                                removeSentQuestions(dbPath, SERVER_QUESTIONS_INFO_TABLE_NAME, questions);
                            }
                            } finally {
                                // Quitting in finally ends the thread after its single task,
                                // whether the request succeeded or threw.
                                sendThread.quit();
                            }
                        }
                    }
            );
    }

    /**
     * Sends every pending per-node outbox: question answers, then prize markers, then skipped
     * nodes. It needs loaded hotel info, a network, and an existing database file.
     */
    public static void sendNodesQuestionsToServer() {
        if (AppData.getInstance().getContainer() == null || AppData.getInstance().getContainer().hotelInfo == null) {
            return;
        }
        if (!DeviceUtils.isNetworkAvailable()) {
            return;
        }
        File dbFile = new File(ResourceProvider.getLocalQuestionsInfoDBPath());
        if (!dbFile.exists()) {
            return;
        }

        List<String> tables = SQLiteHelper.listOfTableNames(ResourceProvider.getLocalQuestionsInfoDBPath());
        if (tables.isEmpty()) {
            return;
        }
        for (String nextTableName : tables) {
            // The name must contain the server prefix, so the unsuffixed "serverQuestionsInfo"
            // table and all local tables are passed over.
            if (nextTableName != null && nextTableName.contains(PREFIX_SERVER_FOR_NODE)) {
                // "serverQuestionsInfoForNode_42" splits into two parts, giving node id "42"; an
                // id that itself contains "_" gives more parts and that table is not sent.
                String[] arr = nextTableName.split("_");
                // Nodes no longer present in the hotel info are not sent.
                if (arr.length == 2 && AppData.getInstance().getContainer().hotelInfo.getNodeById(arr[1]) != null) {
                    QuestionsHelper.sendNodeQuestionsToServer(arr[1]);
                }
            } else if (nextTableName != null && nextTableName.contains(SERVER_PRIZED_RECEIVED_INFO_TABLE_NAME)) {
                String[] arr = nextTableName.split("_");
                // Prize tables hold the short id, so the full node id is rebuilt as
                // "systemquizsummary-" plus that id before lookup and sending.
                if (arr.length == 2 && AppData.getInstance().getContainer().hotelInfo.getNodeById("systemquizsummary-" + arr[1]) != null) {
                    QuestionsHelper.sendPrizedReceivedToServer("systemquizsummary-" + arr[1]);
                }
            }
        }
        // Skipped nodes are handled after all per-node sends have been posted.
        QuestionsHelper.sendSkippedNodesToServer();
    }

    /**
     * Unlike the other senders this does not check the network itself; sendNodesQuestionsToServer
     * checks it before calling.
     */
    public static void sendNodeQuestionsToServer(final String nodeId) {
        final String dbPath = ResourceProvider.getLocalQuestionsInfoDBPath();
        // The snapshot is taken on the caller's thread and reused by the worker, so answers saved
        // after this call wait for the next send.
        final Map<String, Question> questions = SQLiteHelper.getAllItemsFromTable(dbPath, PREFIX_SERVER_FOR_NODE + nodeId, Question.class);
        if (questions.isEmpty()) {
            return;
        }

        final HandlerThread sendThread = new HandlerThread("sendNodeQuestionsInfoTread");
        sendThread.start();
        final Handler sendHandler = new Handler(sendThread.getLooper());
        sendHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                            // Posts the node's answers to the per-node endpoint, which takes the
                            // full node id.
                            ResponseHolder response = HttpRequestHelper.sendHttpRequest("https://tours.example/rest/user/nodeAnswers/" + AppPreferences.getInstance().getHotelId() + "/" + nodeId, questions.values(), ResponseData[].class);
                            if (response != null && response.getResponseCode() == null) {
                                removeSentQuestions(dbPath, PREFIX_SERVER_FOR_NODE + nodeId, questions);
                            }
                        } catch (Exception e) {
                            AppLog.error("QuestionsHelper", "Exception!!!", e);
                        } finally {
                            sendThread.quit();
                        }
                    }
                }
        );
    }

    /**
     * Expects the full node id: it is shortened for the table lookup, but the full id goes into
     * the URL.
     */
    public static void sendPrizedReceivedToServer(final String nodeId) {
        String nnodeId = nodeId;
        int i = nodeId.lastIndexOf("-");
        if (i > 0) {
            nnodeId = nodeId.substring(i+1);
        }
        final String fnodeId = nnodeId;
        final String dbPath = ResourceProvider.getLocalQuestionsInfoDBPath();
        boolean contains = false;
        // The send runs only if the server prize table for the short id exists.
        for (String nextTableName : SQLiteHelper.listOfTableNames(dbPath)) {
            if (nextTableName != null && nextTableName.equals(SERVER_PRIZED_RECEIVED_INFO_TABLE_NAME + fnodeId)) {
                contains = true;
                break;
            }
        }
        if (!contains) {
            return;
        }

        final HandlerThread sendThread = new HandlerThread("sendPrizedReceivedInfoTread");
        sendThread.start();
        final Handler sendHandler = new Handler(sendThread.getLooper());
        sendHandler.post(
                () -> {
                    try {
                        // Builds the same marker that loadQuestionnaireFromServer reads as a
                        // prize: question "1" with answer "1".
                        Question question = new Question();
                        question.setId("1");
                        List<String> answerIds = new ArrayList<>();
                        answerIds.add("1");
                        question.setSelectedAnswerIds(answerIds);
                        Map<String, Question> answers = new HashMap();
                        answers.put("1", question);
                        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                        ResponseHolder response = HttpRequestHelper.sendHttpRequest("https://tours.example/rest/user/nodeAnswers/" + AppPreferences.getInstance().getHotelId() + "/" + nodeId, answers.values(), ResponseData[].class);
                        if (response != null && response.getResponseCode() == null) {
                            // On success the server prize table is cleared.
                            SQLiteHelper.clearTable(dbPath, SERVER_PRIZED_RECEIVED_INFO_TABLE_NAME + fnodeId);
                        }
                    } catch (Exception e) {
                        AppLog.error("QuestionsHelper", "Exception!!!", e);
                    } finally {
                        sendThread.quit();
                    }
                }
        );
    }

    /**
     * Reports each pending skip for the hotel as answer "-1", the marker that
     * loadQuestionnaireFromServer reads back as skipped.
     */
    private static void sendSkippedNodesToServer() {
        if (!DeviceUtils.isNetworkAvailable()) {
            return;
        }
           final String hotelId = AppPreferences.getInstance().getHotelId();
           final String dbPath = ResourceProvider.getLocalQuestionsInfoDBPath();
           Map<String, String> skipped = SQLiteHelper.getAllItemsFromSkipTable(dbPath, SERVER_SKIPPED_INFO_TABLE_NAME + hotelId);
           if (skipped.isEmpty()) {
               return;
           }

            final HandlerThread sendThread = new HandlerThread("sendSkippedInfoTread");
            sendThread.start();
            final Handler sendHandler = new Handler(sendThread.getLooper());
            sendHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                            HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                            // Read again on the worker so skips saved after the emptiness check
                            // are included.
                            Map<String, String> skippedInner = SQLiteHelper.getAllItemsFromSkipTable(dbPath, SERVER_SKIPPED_INFO_TABLE_NAME + hotelId);
                            for (Map.Entry<String, String> entry : skippedInner.entrySet()) {
                                // Entries whose value starts with "canceled" are not sent;
                                // checkAnswerForCorrectness writes that marker once a node is
                                // answered.
                                if (entry.getKey() == null || entry.getValue() == null || entry.getValue().startsWith("canceled")) {
                                    continue;
                                }

                                // The node is needed only to find its first user-profile question;
                                // nodes that cannot be resolved or have no questions are passed
                                // over.
                                Node node = AppData.getInstance().getNodeById(entry.getKey());
                                if (node == null) {
                                    ArrayList<ILabelledImage> result = GlobalSearchHelper.getFromDbsByIds(Collections.singletonList(entry.getKey()));
                                    if (!result.isEmpty()) {
                                        node = (Node) result.get(0);
                                    }
                                }
                                if (node == null) {
                                    continue;
                                }
                                List<Question> questionList = node.getUserProfile();
                                if (questionList == null || questionList.isEmpty()) {
                                    continue;
                                }
                                Question question = new Question();
                                // The skip is sent as answer "-1" to the node's first profile
                                // question.
                                question.setId(questionList.get(0).getId());
                                List<String> answerIds = new ArrayList<>();
                                answerIds.add("-1");
                                question.setSelectedAnswerIds(answerIds);
                                Map<String, Question> answers = new HashMap();
                                answers.put(questionList.get(0).getId(), question);
                                ResponseHolder response = HttpRequestHelper.sendHttpRequest("https://tours.example/rest/user/nodeAnswers/" + hotelId + "/" + entry.getKey(), answers.values(), ResponseData[].class);
                                // A failed send leaves the entry in the server skip table, and
                                // later calls retry it.
                                if (response != null && response.getResponseCode() == null) {
                                    SQLiteHelper.removeObjectFromTable(dbPath, SERVER_SKIPPED_INFO_TABLE_NAME + hotelId, node.getId());
                                }
                            }
                            } finally {
                                sendThread.quit();
                            }
                        }
                    }
            );
    }

    /**
     * Sends the skip for one node, using answerId as the question id in the payload.
     */
    public static void sendSkippedNodeToServer(String nodeId, String answerId) {
        if (!DeviceUtils.isNetworkAvailable()) {
            return;
        }
           final String hotelId = AppPreferences.getInstance().getHotelId();
           final String dbPath = ResourceProvider.getLocalQuestionsInfoDBPath();
           Map<String, String> skipped = SQLiteHelper.getAllItemsFromSkipTable(dbPath, SERVER_SKIPPED_INFO_TABLE_NAME + hotelId);
           // Returns early when the hotel's server skip table is empty, even before checking for
           // nodeId.
           if (skipped.isEmpty()) {
               return;
           }
           final String fnodeId = nodeId;
           final String fanswerId = answerId;

            final HandlerThread sendThread = new HandlerThread("sendSkippedInfoTread" + nodeId);
            sendThread.start();
            final Handler sendHandler = new Handler(sendThread.getLooper());
            sendHandler.post(
                    () -> {
                        try {
                        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                        Map<String, String> skippedInner = SQLiteHelper.getAllItemsFromSkipTable(dbPath, SERVER_SKIPPED_INFO_TABLE_NAME + hotelId);
                        for (Map.Entry<String, String> entry : skippedInner.entrySet()) {
                            if (entry.getKey() == null || entry.getValue() == null || entry.getValue().startsWith("canceled")) {
                                continue;
                            }

                            // Only the entry for the requested node is considered; all others wait
                            // for sendSkippedNodesToServer.
                            if (!entry.getKey().equals(fnodeId)) {
                                continue;
                            }

                            Question question = new Question();
                            question.setId(fanswerId);
                            List<String> answerIds = new ArrayList<>();
                            answerIds.add("-1");
                            question.setSelectedAnswerIds(answerIds);
                            Map<String, Question> answers = new HashMap();
                            answers.put(fanswerId, question);
                            ResponseHolder response = HttpRequestHelper.sendHttpRequest("https://tours.example/rest/user/nodeAnswers/" + hotelId + "/" + entry.getKey(), answers.values(), ResponseData[].class);
                            if (response != null && response.getResponseCode() == null) {
                                SQLiteHelper.removeObjectFromTable(dbPath, SERVER_SKIPPED_INFO_TABLE_NAME + hotelId, entry.getKey());
                            }
                            // Stops after the matching entry whether or not the send succeeded.
                            break;
                        }
                        } finally {
                            sendThread.quit();
                        }
                    }
            );
    }

    /**
     * Grades a node's quiz from its user-profile questions and the locally stored answers, and
     * records "passed_with_fail" or "not_passed" for a wrong result. Each question gets a status
     * in passStepCheckMap. A node with no valid answer anywhere is not graded.
     */
    private static void checkAnswerForCorrectness(Node node) {
        if (node == null) {
            return;
        }
        Map<String, Integer> passStepCheckMap = new HashMap<>();
        List<Question> userProfileQuestions = node.getUserProfile();
        // getQuestions takes a full table name, so the local per-node prefix is added here.
        Map<String, Question> questions = QuestionsHelper.getQuestions(QuestionsHelper.PREFIX_LOCAL_FOR_NODE + node.getId());

        // Grading below reads selections from the profile question objects, so the stored answers
        // are handed to QuestionsActivity.mergeSelectedAnswers first.
        QuestionsActivity.mergeSelectedAnswers(userProfileQuestions, questions);
        boolean checkOnEmpty = true;
        for (Question userPQuestion : userProfileQuestions) {
            if (passStepCheckMap.get(userPQuestion.getId()) == null) {
                passStepCheckMap.put(userPQuestion.getId(), 0);
            }

            // Multiselect is correct only if every valid answer is selected and no invalid one is.
            // With A and B valid and C invalid, selecting {A, C} sets 1 on A and then 2 on B and
            // C, so the result is 2.
            if (userPQuestion.isMultiselect()) {
                boolean hasChecked = false;

                for (QuestionAnswer answer : userPQuestion.getAnswers()) {
                    // Answer ids are compared as strings, and the selection list must be non-null
                    // here, since contains is called on it directly.
                    boolean isAnswerSelected = userPQuestion.getSelectedAnswerIds().contains("" + answer.getId()) ? true : false;
                    Integer checkValue = passStepCheckMap.get(userPQuestion.getId());
                    if (answer.isValid()) {
                        hasChecked = true;
                        // Only a status of 0 or none is raised to 1, so a 2 set by an earlier
                        // answer is never reset.
                        if (checkValue == null || checkValue.intValue() == 0) {
                            passStepCheckMap.put(userPQuestion.getId(), 1);
                        }
                        if (!isAnswerSelected) {
                            passStepCheckMap.put(userPQuestion.getId(), 2);
                        }
                        checkOnEmpty = false;
                    } else {
                        if (isAnswerSelected) {
                            passStepCheckMap.put(userPQuestion.getId(), 2);
                        }
                    }
                }
                // A question with at least one valid answer keeps the status it got in the loop.
                if (hasChecked) {
                    continue;
                }
            } else {
                boolean hasChecked = false;
                for (QuestionAnswer answer : userPQuestion.getAnswers()) {
                    Integer checkValue = passStepCheckMap.get(userPQuestion.getId());
                    boolean isAnswerSelected = false;
                    // Single-select looks only at the first selected id. A null or empty selection
                    // counts as nothing selected, so any valid answer then makes the status 2.
                    if (userPQuestion.getSelectedAnswerIds() != null && !userPQuestion.getSelectedAnswerIds().isEmpty() && answer.getId().equals(userPQuestion.getSelectedAnswerIds().get(0))) {
                        isAnswerSelected = true;
                    }
                    if (answer.isValid()) {
                        hasChecked = true;
                        if (checkValue == null || checkValue.intValue() == 0) {
                            passStepCheckMap.put(userPQuestion.getId(), 1);
                        }
                        if (!isAnswerSelected) {
                            passStepCheckMap.put(userPQuestion.getId(), 2);
                        }
                        checkOnEmpty = false;
                    } else {
                        if (isAnswerSelected) {
                            passStepCheckMap.put(userPQuestion.getId(), 2);
                        }
                    }
                }
                if (hasChecked) {
                    continue;
                }
            }
            // Questions without a valid answer have nothing to check and are reset to 0, which
            // never causes a failure.
            passStepCheckMap.put(userPQuestion.getId(), 0);
        }
        Map<String, String> skipped = QuestionsHelper.getSkipped();
        // A node skipped earlier but now answered gets a "canceled" marker in both skip tables, so
        // the send routines stop reporting it as skipped.
        String skipTime = skipped.get(node.getId());
        if (skipTime != null) {
            QuestionsHelper.addToSkippedTable(node.getId(), "canceled:" + System.currentTimeMillis());
        }

        // per question: 0 nothing to check, 1 answered correctly, 2 answered wrongly
        if (!checkOnEmpty) {
            // A correct result writes nothing here; the status already recorded by the caller
            // stands.
            boolean isCorrect = true;
            for (Integer checkResult : passStepCheckMap.values()) {
                if (checkResult == 2) {
                    isCorrect = false;
                    break;
                }
            }
            if (!isCorrect) {
                // A pressed answer of -1 records "passed_with_fail" and 0 or above records
                // "not_passed"; values below -1 record nothing.
                if (node.getPressedAnswer() == -1)

                {
                    QuestionsHelper.addToAnsweredTable(node.getId(), "passed_with_fail:" + System.currentTimeMillis());
                } else if (node.getPressedAnswer() == 0)

                {
                    QuestionsHelper.addToAnsweredTable(node.getId(), "not_passed:" + System.currentTimeMillis());
                } else if (node.getPressedAnswer() > 0)

                {
                    QuestionsHelper.addToAnsweredTable(node.getId(), "not_passed:" + System.currentTimeMillis());
                }
            }
        }
    }
}
