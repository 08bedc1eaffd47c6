/*
 * Uses content-triggered jobs (API 24+) to notice new photos and videos in external MediaStore,
 * and hands the reported URIs to PictureTakenReceiver or VideoTakenReceiver. schedule and
 * onStartJob share the two job ids, and onStartJob chooses the receiver by the id that fired.
 * After each run both jobs are scheduled again, because a content trigger fires only once.
 */
package com.cyrotia.audioguide.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.utils.CommonUtils;

import crash.log.AppLog;

public class PhotoSaveJobService extends JobService {

    private static final String logTag = PhotoSaveJobService.class.getCanonicalName();
    private static Handler mainHandler = new Handler();

    /**
     * Schedules the photo job and the video job, each run when media appears under its MediaStore
     * URI. A content-triggered job runs once, so onStartJob schedules it again.
     */
    public static void schedule(Context context) {
        // Content URI triggers need API 24, so older versions schedule nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName component = new ComponentName(context, PhotoSaveJobService.class);
        // Scheduling with an id already in use replaces that job, so repeated schedule calls keep
        // one photo job and one video job.
        scheduler.schedule(new JobInfo.Builder(7863457, component)
                .addTriggerContentUri(new JobInfo.TriggerContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
                .build());
        scheduler.schedule(new JobInfo.Builder(4566456, component)
                .addTriggerContentUri(new JobInfo.TriggerContentUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
                .build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Context context = getApplicationContext();
        if (!(context instanceof AGApplication)) {
            // Returning true reports the work as still in progress.
            return true;
        }

        new StringBuilder("onStartJob() params:").append(params);
        Uri[] urls = params.getTriggeredContentUris();
        // The triggered URIs can be null, and then no receiver is called, but the jobs are still
        // scheduled again below.
        if (!CommonUtils.isNullOrEmptyArray(urls)) {
            new StringBuilder("onStartJob urls:").append(CommonUtils.arrayToString(urls));

            try {
                // The id tells which trigger fired: 7863457 was registered on the images URI and
                // 4566456 on the video URI.
                if (params.getJobId() == 7863457) {
                    for (int i = 0; i < urls.length; i++) {
                        if (urls.length > 0 && urls[0] != null) {
                            new PictureTakenReceiver().handlePictureTaken(context, urls[0]);
                        }
                    }
                } else if (params.getJobId() == 4566456) {
                    for (int i = 0; i < urls.length; i++) {
                        if (urls.length > 0 && urls[0] != null) {
                            new VideoTakenReceiver().handleVideoUri(context, urls[0]);
                        }
                    }

                }
            } catch (IllegalStateException e) {
                AppLog.error(logTag, "IllegalStateException @53", e);
            }
        }

        schedule(context);
        // false asks for no retry. The work is already reported finished, so the true returned
        // next does not leave the job open.
        jobFinished(params, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to run the job again if it is stopped early.
        return true;
    }

}
