/*
 * Static entry point that builds and starts data requests against the configured server and the
 * local object store. init must run first: it stores the context and HttpConfig and opens
 * ObjectStore, and the builders read config.getBaseUrl() or getUserAgent(), which throws
 * NullPointerException while config is null. Each builder wraps one TaskItem in a JsonResponse or
 * TextResponse; some submit it at once, others return it for the caller to pass to execute.
 * Network tasks run as HttpWorker and local reads as DbWorker on one shared thread pool, and
 * results come back as Handler messages.
 */
package tg.mob.dbtask;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cyrotia.model.Comment;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.Journal;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.ObjGr;
import com.cyrotia.model.ObjRq;
import com.cyrotia.model.ObjRq.CMD;
import com.cyrotia.model.data.Rcond;
import com.cyrotia.model.data.Rlist;
import com.cyrotia.model.user.User;
import com.cyrotia.mtg.model.misc.Language;
import com.cyrotia.mtg.model.misc.UserVotes;
import com.cyrotia.utils.CommonUtils;

import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tg.mob.dbtask.HttpWorker.HttpMethod;

public class DbTasks {


    private static HttpConfig config;
    /**
     * Bit flags for where user data comes from: LOCAL 1, REMOTE 2, BOTH 3. requestUserTask
     * compares them with ==, not with bit tests.
     */
    public static
	final class Mode {
        public final static int LOCAL = 1;
        public final static int REMOTE = 1 << 1;
        public final static int BOTH = LOCAL | REMOTE;
        private static final int[] VALUES = new int[] {LOCAL, REMOTE, BOTH};
    }

    private static Context context;
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

    private static
    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * Shared by every task. ThreadPoolExecutor adds threads beyond the 8 core ones only when its
     * queue refuses work, and this queue is unbounded, so at most 8 tasks run at once and the rest
     * wait in order.
     */
    private
    static ThreadPoolExecutor executor = new ThreadPoolExecutor(8, 32, 1, keepAliveUnit, workQueue);

    /**
     * Returns the later of two stamps, treating a stamp2 of 0 or less as absent: (0, 7) gives 7,
     * (0, -2) gives 0, (5, 0) gives 5, (5, 9) gives 9. A negative stamp1 is returned as is when
     * stamp2 is not positive.
     */
    public static long newerStamp(long stamp1, long stamp2) {
        if (stamp1 == 0) return stamp2 > 0 ? stamp2 : 0;
        if (stamp2 <= 0) return stamp1;
        return stamp2 > stamp1 ? stamp2 : stamp1;
    }

    /**
     * Returns the payload of the first ObjBox whose type string equals clazz's simple name, or
     * null for a null box, an empty object list or no match. UserVotes, Journal and Comment come
     * from their own getters, and any other class comes from ObjBox.getPayload. The cast is
     * unchecked, so a type mismatch shows up where the caller uses the result.
     */
    public static <K> K findPayload(DataBox objBox, Class<K> clazz) {
        if (objBox == null || objBox.getObjects().size() == 0) return null;
        for (ObjBox objBoxes : objBox.getObjects()) {
            if (clazz.getSimpleName().equals(objBoxes.getType())) {
                if (clazz == UserVotes.class) return (K) objBoxes.getUserVotes();
                else if (clazz == Journal.class) return (K) objBoxes.getJournal();
                else if(clazz == Comment.class) return (K) objBoxes.getComment();
                return (K) ObjBox.getPayload(objBoxes);
            }
        }
        return null;
    }

    public static HttpConfig getConfig() {
        return config;
    }

    public static Context getContext() {
        return context;
    }


    /**
     * Asks for the current user with a clone request on the USR group, filtered to type User. With
     * a cached user and mode LOCAL, the user goes into the reply box, OKLOCAL is posted and
     * nothing is sent. With BOTH, the user goes into the box and the request is still sent. With
     * REMOTE, or with no cached user, only the request is sent.
     */
    public static JsonResponse requestUserTask(Handler handler, int retries, int mode) {
        User user = ObjectStore.getInstance().getUser();
        logDebug("requestUser: " + user);
        JsonResponse dbTask = createTask(handler, config.getBaseUrl() + "/rest/ds/upd", HttpMethod.POST, null, retries);

        final ObjBox objBox = new ObjBox();

        final ObjRq objRq = new ObjRq();
        objRq.setCmd(CMD.clone);
        // English is sent if the device language code has no matching Language constant.
        objRq.setLang(deviceLanguage());
        final ObjGr objGr = new ObjGr();
        objGr.setGroup(ObjGr.GROUP.USR);
        final Rcond rcond = new Rcond();
        rcond.setName("type");
        rcond.setType(Rcond.OPERATIONS.eq);
        rcond.setValues(new ArrayList<>(Arrays.asList(User.class.getSimpleName())));
        final Rlist rlist = new Rlist();
        rlist.setFilter(rcond);
        objGr.setRlist(rlist);
        objRq.setGroups(new ArrayList<>(Arrays.asList(objGr)));

        final DataBox dataBox = new DataBox();
        dataBox.setObjRequest(objRq);
        final List<ObjBox> objBoxes = new ArrayList<>(Arrays.asList(objBox));
        dataBox.setObjects(objBoxes);

        // The request and its single ObjBox are stored on the item before the mode check, so the
        // LOCAL path can hand them to the handler with the OKLOCAL message.
        dbTask.getTaskList().get(0).dataBox = dataBox;
        if (user != null && (mode == Mode.BOTH || mode == Mode.LOCAL)) {
            objBox.setType(User.class.getSimpleName());
            objBox.setPayload(user);
            if (mode == Mode.LOCAL){
                objBox.setStatus(0);
                dbTask.setState(DbTask.State.OKLOCAL, dbTask.getTaskList().get(0));
                return dbTask;
            }
        }
        // What is sent is the ObjRq alone, not the DataBox that may hold the cached user.
        dbTask.getTaskList().get(0).body = dataBox.getObjRequest();
        DbTasks.execute(dbTask);
        return dbTask;
    }

    /**
     * Finds journals whose type is Journal and whose destinationId equals dstId, with both
     * conditions joined by and. Unlike the other builders, it sets no request language.
     */
    public static JsonResponse requestJournalsFor(Handler handler, int retries, String dstId) {
        JsonResponse dbTask = createTask(handler, config.getBaseUrl() + "/rest/ds/upd", HttpMethod.POST, null, retries);

        final ObjRq objRq = new ObjRq();
        objRq.setCmd(CMD.clone);
        final ObjGr objGr = new ObjGr();
        final Rcond rcond = new Rcond();
        rcond.setType(Rcond.OPERATIONS.and);
        rcond.setConds(new ArrayList<>());
        final Rcond rTypeCond = new Rcond();
        rTypeCond.setName("type");
        rTypeCond.setType(Rcond.OPERATIONS.eq);
        rTypeCond.setValues(CommonUtils.wrapInList(Journal.class.getSimpleName()));
        rcond.getConds().add(rTypeCond);

        final Rcond rDstCond = new Rcond();
        rDstCond.setName("destinationId");
        rDstCond.setType(Rcond.OPERATIONS.eq);
        rDstCond.setValues(CommonUtils.wrapInList(dstId));
        rcond.getConds().add(rDstCond);

        final Rlist rlist = new Rlist();
        rlist.setFilter(rcond);
        objGr.setRlist(rlist);
        objRq.setGroups(new ArrayList<>(Arrays.asList(objGr)));

        final DataBox dataBox = new DataBox();
        dataBox.setObjRequest(objRq);
        // DbWorker reads this dataBox from the single item that createTask added, and it proceeds
        // because the new task is still NEW.
        dbTask.getTaskList().get(0).dataBox = dataBox;
        // Served from the local object store, not over HTTP
        executor.execute(new DbWorker(dbTask));
        return dbTask;
    }

    /**
     * Builds, but does not start, a sync request with one group for each given id: USR for userId,
     * DST for dstId, PRV filtered on WifiProvider.destinationId equal to prvId, HTL for htlId, and
     * CMN when cmn is true. The caller must pass the result to execute.
     */
    public static JsonResponse getTaskUpdate(Handler handler, CMD cmd, int retries, String userId, String dstId, String htlId, String prvId, boolean cmn) {
        logDebug(" getTaskUpdate " + cmd + ", " + retries + ", " + userId + ", " + dstId + ", " + htlId);
        // Ends as the newest startTime among the groups that already have a sync entry, and stays
        // 0 when none do.
        long stamp = 0;
        Map<String, HttpRequest> syncMap = ObjectStore.getInstance().getSyncMap();
        String url = config.getBaseUrl() + "/rest/ds/upd";

        DataBox dataBox = null;
        Object body = null;
        // Only a push with a userId goes to putdata with a DataBox body. A push without a userId
        // still goes to upd with the bare ObjRq.
        if (userId != null && cmd == CMD.push) {
            dataBox = new DataBox();
            body = dataBox;
            url = config.getBaseUrl() + "/rest/ds/putdata";
        }

        ObjRq rq = new ObjRq();
        rq.setCmd(cmd);
        rq.setLang(deviceLanguage());

        ObjGr objGr;
        if (userId != null) {
            objGr = new ObjGr();
            objGr.setGroup(ObjGr.GROUP.USR);
            objGr.setId(userId);
            // Sync entries are keyed GROUP:id. With no entry yet, one is recorded and the group
            // goes out without a stamp; otherwise the group carries that entry's startTime. For
            // example, USR at 100 and DST at 250 give a request stamp of 250.
            HttpRequest httpRequest = syncMap.get(ObjGr.GROUP.USR.name() + ":" + userId);
            if (httpRequest == null) {
                ObjectStore.getInstance().insertSync(ObjGr.GROUP.USR.name(), userId);
            }
            else {
                stamp = newerStamp(stamp, httpRequest.startTime);
                objGr.setStamp(httpRequest.startTime);
            }
            rq.getGroups().add(objGr);
        }

        if (dstId != null) {
            objGr = new ObjGr();
            objGr.setGroup(ObjGr.GROUP.DST);
            objGr.setId(dstId);
            HttpRequest httpRequest = syncMap.get(ObjGr.GROUP.DST.name() + ":" + dstId);
            if (httpRequest == null) {
                ObjectStore.getInstance().insertSync(ObjGr.GROUP.DST.name(), dstId);
            }
            else {
                stamp = newerStamp(stamp, httpRequest.startTime);
                objGr.setStamp(httpRequest.startTime);
            }
            rq.getGroups().add(objGr);
        }


        if (prvId != null) {
            objGr = new ObjGr();
            objGr.setGroup(ObjGr.GROUP.PRV);
            rq.getGroups().add(objGr);
            Rcond dstIdCond = new Rcond();
            dstIdCond.setName("WifiProvider.destinationId");
            dstIdCond.setType(Rcond.OPERATIONS.eq);
            dstIdCond.setValues(new ArrayList<>(Arrays.asList(prvId)));
            Rlist rlist = new Rlist();
            rlist.setFilter(dstIdCond);

            objGr.setRlist(rlist);

            // PRV and CMN are looked up under the group name plus a colon with no id, and are
            // recorded with a null id.
            HttpRequest httpRequest = syncMap.get(ObjGr.GROUP.PRV.name() + ":");
            if (httpRequest == null) {
                ObjectStore.getInstance().insertSync(ObjGr.GROUP.PRV.name(), null);
            }
            else {
                stamp = newerStamp(stamp, httpRequest.startTime);
                objGr.setStamp(httpRequest.startTime);
            }
        }

        if (htlId != null) {
            objGr = new ObjGr();
            objGr.setGroup(ObjGr.GROUP.HTL);
            objGr.setId(htlId);
            rq.getGroups().add(objGr);
            HttpRequest httpRequest = syncMap.get(ObjGr.GROUP.HTL.name() + ":" + htlId);
            if (httpRequest == null) {
                ObjectStore.getInstance().insertSync(ObjGr.GROUP.HTL.name(), htlId);
            }
            else {
                stamp = newerStamp(stamp, httpRequest.startTime);
                objGr.setStamp(httpRequest.startTime);
            }
        }
        if (cmn) {
            objGr = new ObjGr();
            objGr.setGroup(ObjGr.GROUP.CMN);
            rq.getGroups().add(objGr);
            HttpRequest httpRequest = syncMap.get(ObjGr.GROUP.CMN.name() + ":");
            if (httpRequest == null) {
                ObjectStore.getInstance().insertSync(ObjGr.GROUP.CMN.name(), null);
            }
            else {
                stamp = newerStamp(stamp, httpRequest.startTime);
                objGr.setStamp(httpRequest.startTime);
            }
        }
        logDebug("Rq stamp : " + stamp);

        rq.setStamp(stamp);
        if (body != null) {
            logDebug("dataBox OK");
            dataBox.setObjRequest(rq);

            // Pending objects for this user are attached only when there is at least one;
            // otherwise the DataBox carries just the request.
            List<ObjBox> pushObjects  = ObjectStore.getInstance().getPushObjects2(userId);
            logDebug("pushObjects "+(pushObjects == null ? "NUll" : pushObjects.size()));
            if (pushObjects != null && pushObjects.size() > 0) dataBox.setObjects(pushObjects);
        }

        return createTask(handler, url, HttpMethod.POST, body == null ? rq : body, retries);
    }

    /**
     * Wraps one TaskItem for url in a new JsonResponse named with the configured user agent. A
     * null data leaves the item's body unset. Nothing is started: pass the result to execute or
     * executeWithCookies.
     */
    public static JsonResponse createTask(Handler handler, String url, final HttpWorker.HttpMethod meth, Object data, int retries) {
        final JsonResponse taskItem = new JsonResponse(handler, retries);
        final TaskItem item = new TaskItem();
        item.url = url;
        if (data != null) item.body = data;
        taskItem.getTaskList().addItem(item);
        taskItem.method = meth;
        taskItem.name = config.getUserAgent();
        return taskItem;
    }

    /**
     * Builds, without starting, a GET of the server time that is read as text.
     */
    public static TextResponse requestTime(Handler handler, int retries) {
        return createRequest(handler, config.getBaseUrl() + "/rest/datapub/time", HttpMethod.GET, null, retries);
    }

    public static void init(Context context, HttpConfig config) {
        DbTasks.context = context;
        DbTasks.config = config;
        ObjectStore.open(context, config);
    }

    /**
     * Same setup as createTask with GET and no body, but it is submitted at once and the task is
     * not returned, so results reach the caller only through handler messages.
     */
    public static void fetchUrl(Handler handler, String url, final int retries) {
        final JsonResponse taskItem = new JsonResponse(handler, retries);
        final TaskItem item = new TaskItem();
        item.url = url;
        taskItem.getTaskList().addItem(item);
        taskItem.method = HttpMethod.GET;
        taskItem.name = config.getUserAgent();
        execute(taskItem);
    }

    /**
     * Starts a GET of the url at once, like fetchUrl.
     */
    public static void requestUrl(Handler handler, String url, final int retries) {
        fetchUrl(handler, url, retries);
    }

    /**
     * Builds the task like createTask; the caller may adjust it before executing it.
     */
    public static JsonResponse fetchUrl(Handler handler, String url, final HttpMethod meth, Object data, int retries) {
        return createTask(handler, url, meth, data, retries);
    }

    /**
     * Fetches the user, like requestUserTask.
     */
    public static JsonResponse fetchUrl(Handler handler, int retries, int mode) {
        return requestUserTask(handler, retries, mode);
    }

    private static void logDebug(String message){
        Log.d(DbTasks.class.getSimpleName(), message);
    }

    /**
     * Looks up a Language constant by the device language code, such as fr.
     */
    private static Language deviceLanguage() {
        try {
            return Language.valueOf(Locale.getDefault().getLanguage());
        } catch (IllegalArgumentException e) {
            return Language.en;
        }
    }
    public static void execute(DbTask task) {
        executor.execute(new HttpWorker(task));
    }

    public static void executeWithCookies(DbTask task, CookieManager manager) {
        executor.execute(new HttpWorker(task, manager));
    }

    /**
     * Works like createTask but builds a TextResponse and sets no name, so the task's name stays
     * null.
     */
    public static TextResponse createRequest(Handler handler, String url, HttpMethod meth, Object data, int retries) {
        final TextResponse taskItem = new TextResponse(handler, retries);
        final TaskItem item = new TaskItem();
        item.url = url;
        if (data != null) item.body = data;
        taskItem.getTaskList().addItem(item);
        taskItem.method = meth;
        return taskItem;
    }


}
