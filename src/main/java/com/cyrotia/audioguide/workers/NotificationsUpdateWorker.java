/*
 * WorkManager job that runs the FirebaseService notification sync with its flag set to true, and
 * reports success whenever that call returns.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyrotia.audioguide.services.FirebaseService;

public class NotificationsUpdateWorker extends Worker {

    public NotificationsUpdateWorker (Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final Result doWork() {
        FirebaseService.syncNotifications(true);
        return new Result.Success();
    }
}
