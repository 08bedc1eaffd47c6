/*
 * Headless fragment that owns one AGAsyncTask and forwards its callbacks to whichever activity is
 * attached. setRetainInstance(true) keeps the instance, and so the running task, across activity
 * recreation; onAttach points the task at the new activity and onDetach clears the callbacks so a
 * departed activity is not called.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cyrotia.audioguide.data.hotels.AGAsyncTask;

public class TaskFragment<Params, Progress, Result> extends Fragment {

    private AGAsyncTask<Params, Progress, Result> task;
    private AGAsyncTask.TaskCallbacks<Params, Progress, Result> callbacks;

    public final void execute(AGAsyncTask<Params, Progress, Result> task, Params param) {
        this.task = task;
        // Tags starting with task_fragment are TaskActivity's defaults; any other tag becomes the
        // task's id.
        if (!getTag().startsWith("task_fragment"))
            this.task.setId(getTag());
        // If execute runs before the committed add attaches this fragment, callbacks is still null
        // here and onAttach supplies them later.
        this.task.setCallbacks(callbacks);
        new StringBuilder("CLASS:").append(param == null ? null : param.getClass().getCanonicalName());
        this.task.execute(param);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement TaskCallbacks, or this cast throws ClassCastException.
        callbacks = (AGAsyncTask.TaskCallbacks<Params, Progress, Result>) activity;
        if (task != null) {
            if (!getTag().startsWith("task_fragment"))
                this.task.setId(getTag());
            task.setCallbacks(callbacks);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
        if (task != null) {
            task.setCallbacks(null);
        }
    }

}
