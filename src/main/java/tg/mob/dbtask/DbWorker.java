/*
 * Runs a task against the local ObjectStore instead of the network, acting only while the task is
 * still NEW. It posts START, then OKLOCAL if the item list is empty. Otherwise it passes each
 * item's dataBox to ObjectStore.loadObjects and posts OKPART, or ERRPART on any exception, and
 * goes on to the next item.
 */
package tg.mob.dbtask;

import android.util.Log;

final
public class DbWorker implements Runnable {

    private DbTask task;

    public DbWorker(DbTask task) {
        this.task = task;
    }

    @Override
    final
    public void run() {
        Log.d("DBWorker", "run : "+ task.state + ", " + task.getTaskList().size());
        task.thread = Thread.currentThread();
        task.runnable = this;

        // This check comes after thread and runnable are recorded, so a repeated run overwrites
        // them but posts nothing.
        if (task.state != DbTask.State.NEW) return;
        task.setState(DbTask.State.START, null);
        if (task.getTaskList().size() == 0) {
            task.setState(DbTask.State.OKLOCAL, null);
            return;
        }

        Log.d("DBWorker", "RQ size : "+ task.getTaskList().size());
        for (TaskItem taskItem : task.getTaskList()) {
            try {
                ObjectStore.getInstance().loadObjects(taskItem.dataBox);
                task.setState(DbTask.State.OKPART, taskItem);
            } catch (Exception e) {
                task.setState(DbTask.State.ERRPART, taskItem);
                Log.d("DBWorker", "Exception!!!" + e);
                e.printStackTrace();
            }
        }
    }
}
