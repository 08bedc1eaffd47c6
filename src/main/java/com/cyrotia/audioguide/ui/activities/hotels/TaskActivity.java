/*
 * Base activity that runs AGAsyncTask instances inside a retained TaskFragment found or added
 * under a tag, and serves as that task's callback target, with every callback a no-op for
 * subclasses to override. execute2 and executeWithTag reuse an existing fragment with the same tag
 * or add a new one, then hand it the task. If committing the add throws IllegalStateException,
 * runInFragment repeats the add with commitAllowingStateLoss and runs the task there. The
 * taskFragment field holds whichever fragment was used last.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import androidx.fragment.app.FragmentManager;

import com.cyrotia.audioguide.data.hotels.AGAsyncTask;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public class TaskActivity<Params, Progress, Result> extends AGActionBarActivity implements AGAsyncTask.TaskCallbacks<Params, Progress, Result> {

    private TaskFragment<Params, Progress, Result> taskFragment;

    public void onPreExecute() {
    }
    public void onProgressUpdate(Progress values) {
    }
    public void onPostExecute(Result result) {
    }
    public void onCancelled() {
    }

    /**
     * Overloads taking an id; TaskFragment sets the task's id from the fragment tag unless that
     * tag starts with task_fragment.
     */
    public void onPreExecute(String id) {
    }
    public void onProgressUpdate(Progress values, String id) {
    }
    public void onPostExecute(Result result, String id) {
    }
    public void onCancelled(String id) {
    }

    /**
     * A null tag makes executeWithTag derive one from the task's class.
     */
    public final void execute2(AGAsyncTask<Params, Progress, Result> task, Params param) {
        executeWithTag(task, param, null);
    }

    /**
     * Unlike executeWithTag, a null tag is not replaced with a default here, and an
     * IllegalStateException from running the task is caught and dropped.
     */
    public final void executeSafely(AGAsyncTask<Params, Progress, Result> task, Params param, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        boolean catched = false;
        taskFragment = (TaskFragment<Params, Progress, Result>) fm.findFragmentByTag(tag);
        if (taskFragment == null) {
            taskFragment = new TaskFragment<>();
            try {
                fm.beginTransaction().add(taskFragment, tag).commit();
            } catch (IllegalStateException e) {
                new StringBuilder("executeTask() ").append(e.toString());
                // Falls back to adding with state loss allowed; catched stops the task from being
                // run a second time below.
                runInFragment(task, param, tag);
                catched = true;
            }
        }
        if (!catched) {
            try {
                taskFragment.execute(task, param);
            } catch (IllegalStateException e) {
                new StringBuilder("executeTask() ").append(e.toString());
            }
        }
    }

    public final void executeWithTag(AGAsyncTask<Params, Progress, Result> task, Params param, String tag) {
        boolean catched = false;
        // Default tag is task_fragment plus the canonical class name, so tasks of one class share
        // one fragment, and TaskFragment leaves their id unset.
        if (tag == null)
            tag = "task_fragment" + task.getClass().getCanonicalName();
        FragmentManager fm = getSupportFragmentManager();
        // An existing fragment under this tag, for example one retained across recreation, is
        // reused instead of adding a second.
        taskFragment = (TaskFragment<Params, Progress, Result>) fm.findFragmentByTag(tag);
        if (taskFragment == null) {
            taskFragment = new TaskFragment<>();
            try {
                fm.beginTransaction().add(taskFragment, tag).commit();
            } catch (IllegalStateException e) {
                catched = true;
                // The failed commit added nothing, so runInFragment finds no fragment for the tag
                // and adds a new one.
                runInFragment(task, param, tag);
            }
        }
        if (!catched) {
            taskFragment.execute(task, param);
        }
    }

    /**
     * Only reached after a normal commit threw IllegalStateException; commitAllowingStateLoss lets
     * the add go through even after state is saved, but the fragment may not survive a later
     * restore.
     */
    private void runInFragment(AGAsyncTask<Params, Progress, Result> task, Params param, String tag) {
        if (tag == null)
            tag = "task_fragment" + task.getClass().getCanonicalName();
        FragmentManager fm = getSupportFragmentManager();
        taskFragment = (TaskFragment<Params, Progress, Result>) fm.findFragmentByTag(tag);
        if (taskFragment == null) {
            taskFragment = new TaskFragment<>();
            fm.beginTransaction().add(taskFragment, tag).commitAllowingStateLoss();
        }
        taskFragment.execute(task, param);
    }

}
