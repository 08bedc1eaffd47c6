/*
 * Base for a task that owns a list of TaskItem entries and reports progress to an Android Handler.
 * Subclasses decode each item's response stream in readResponse. setState records the current
 * State and posts a message whose what is messageWhat, arg1 the state id and obj the item
 * involved. Items added through TaskList get their owner set to this task.
 */
package tg.mob.dbtask;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import app.util.StringCallback;

public abstract class DbTask {

    String name;
    public final int messageWhat;
    State state = State.NEW;
    Thread thread;
    Runnable runnable;
    public String contentType = null;
    public final Handler handler;
    HttpWorker.HttpMethod method;
    private TaskList taskList;
    private StringCallback logger = null;
    private static int idCounter;
    /**
     * Taken from a static counter at construction, so the first task gets 1 and the next 2.
     */
    private final int taskId = ++idCounter;

    public final class TaskList extends ArrayList<TaskItem> {

        @Override
        public final boolean add(TaskItem item) {
            // Routed through addItem so that an item added either way has its owner set.
            return addItem(item);
        }

        final
        public boolean addItem(TaskItem taskItem) {
            taskItem.owner = DbTask.this;
            return super.add(taskItem);
        }
    }

    public abstract boolean readResponse(final TaskItem taskItem, final InputStream is);

    public DbTask(final Handler handler, final int what) {
        this.handler = handler;
        this.messageWhat = what;
    }


    private static void logDebug(String message){
        Log.d(DbTask.class.getSimpleName(), message);
    }

    public final TaskList getTaskList() {
        if (taskList == null) taskList = new TaskList();
        return taskList;
    }

    public final void log(String msg) {
        if (logger == null) return;
        logger.onResult(msg);
    }

    /**
     * item may be null, as DbWorker passes for START. The message is handled later on the
     * handler's thread, so the task may have moved on by then.
     */
    public final void setState(final State state, TaskItem item) {
        logDebug("setState : " + state + " , " + item);
        this.state = state;
        Message msg = handler.obtainMessage(messageWhat, state.id, 0, item);
        msg.sendToTarget();
    }

    public enum State {
        NEW(1),
        START(2),
        WAIT(3),
        OKPART(4),
        OKLOCAL(5),
        OKREMOTE(6),
        ERRPART(7),
        ERRLOCAL(8),
        ERRREMOTE(9);

        public final int id;

        private State(int id) {
            this.id = id;
        }
    }

}
