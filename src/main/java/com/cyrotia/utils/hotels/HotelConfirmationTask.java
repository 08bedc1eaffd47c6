package com.cyrotia.utils.hotels;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.model.ObjRq;

import tg.mob.dbtask.DbTask;
import tg.mob.dbtask.DbTasks;
import tg.mob.dbtask.JsonResponse;

/**
 * Sent once the guest is confirmed at the hotel or in its city: pushes the user's objects to the
 * data server and updates the stored data of the hotel and its destination (contacts, Wi-Fi
 * providers, common data). A reply read in full is recorded as "hotelConfirmSended", after which
 * the confirmation is not sent again. Starts on construction.
 */
public class HotelConfirmationTask {

    private static final int CONFIRMATION = 0x7c01;

    public HotelConfirmationTask(final Context context) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == CONFIRMATION && msg.arg1 == DbTask.State.OKPART.id) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hotelConfirmSended", true).commit();
                }
            }
        };
        String destinationId = AppPreferences.getInstance().getDestinationId();
        JsonResponse task = DbTasks.getTaskUpdate(handler, ObjRq.CMD.push, CONFIRMATION, DbTasks.getConfig().getAuthToken(),
                destinationId, AppPreferences.getInstance().getHotelId(), destinationId, true);
        task.cacheResults = true;
        DbTasks.execute(task);
    }
}
