/*
 * WorkManager job that asks FirebaseService to request the partner context values. That call
 * returns nothing, so the job reports success whenever the call comes back and never asks for a
 * retry.
 */
package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyrotia.audioguide.services.FirebaseService;

public class SubscribeWorkerCheckContextValues extends Worker {

    public SubscribeWorkerCheckContextValues (Context context, WorkerParameters params) {
        super(context, params);
    }

    // Called on a background thread.
    @Override
    public final Result doWork() {
        FirebaseService.requestPartnerContextValues();
        return new Result.Success();
    }
}
