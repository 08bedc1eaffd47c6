/*
 * Background WorkManager job that does no work and reports success on every run.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class NotificationIllnessWorker extends Worker {

    public NotificationIllnessWorker (Context context, WorkerParameters params) {
        super(context, params);
    }

    // Called on a background thread.
    @Override
    public final Result doWork() {
        return new Result.Success();
    }

}
