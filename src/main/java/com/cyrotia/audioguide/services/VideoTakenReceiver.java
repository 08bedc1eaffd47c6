/*
 * Turns a newly recorded video into a video comment. A URI comes from a broadcast, the photo job
 * or a caller, and is resolved to a file through MediaStore's DATA column or parsed as a file URI.
 * Files that pass the size check go through handleVideoFile, which works only while
 * AGActionBarActivity.capturePending is set and skips a repeated path. It then saves the comment,
 * registers the file with the media store, posts a toast on the main thread and adds a poi to
 * AppData. The static lock guards both handlers, and both clear capturePending in finally, so one
 * pending capture allows at most one save attempt.
 */
package com.cyrotia.audioguide.services;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.facebook.FacebookSdk;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.CommentHelper;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.BaseChatActivity;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;

import crash.log.AppLog;

import java.io.File;
import java.net.URI;
import java.util.Date;

/**
 * Saves videos taken while a capture is pending as comments.
 */
public class VideoTakenReceiver extends BroadcastReceiver {

    //last video uri received for processing
    private static Uri lastVideoUri = null;
    //last video path received for processing
    private static String lastFilePath = null;
    //thread-safety (only a single registered event received at time)
    private static final Object lock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            handleVideoUri(context, intent.getData());
        } catch (Exception e) {
            AppLog.error("VideoTakenReceiver", "Exception!!!", e);
        }
    }

    private static String getPathFromUri(Uri uri, Context context) {
        // The Images DATA column has the same name as the Video one, so this query also works for
        // video URIs.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // With an empty cursor getString throws, and the callers' catch blocks log it.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            // The finally block closes the cursor on both a normal return and an exception.
            cursor.close();
        }
    }

    public final void handleVideoUri(Context context, Uri uri) {
        try {
            File videoFile;

            // When the lookup returns null, the URI is parsed as java.net.URI, which only gives a
            // File for file: URIs. Other schemes throw, and the exception is logged below.
            if (getPathFromUri(uri, context) != null) {
                videoFile = new File(getPathFromUri(uri, context));
            } else {
                videoFile = new File(new URI(uri.toString()));
            }

            // File.length() returns 0 for a missing file, so missing files are dropped too.
            // Example: an 8000-byte file is ignored, a 12000-byte file goes on.
            if (videoFile.length() > 10000)
                handleVideoFile(context, videoFile);

        } catch (Exception e) {
            AppLog.error("VideoTakenReceiver", "Exception!!!", e);
        }

    }

    public final void handleVideoFile(Context context, File file) {
        // The lock is static and shared with handleVideoUriWithAppContext, so only one save runs
        // at a time across all instances.
        synchronized (lock) {
            // only handle when a capture is pending
            if (AGActionBarActivity.capturePending) {
                // capturePending is cleared in finally even when nothing is saved, so a file that
                // fails the checks below still uses up the pending capture.
                try {
                    if ((context == null || UserDb.getInstance(context) == null))
                        return;

                    // A path containing "pending" anywhere, in any folder or file name, is
                    // skipped.
                    if (file.length() > 10000 && !file.toString().contains("pending")) {

                        // Only the single last path is remembered, so files A, B, A in turn would
                        // save A twice.
                        if (lastFilePath != null && file.getAbsolutePath().equals(lastFilePath))
                            return; // do not process this again

                        lastFilePath = file.getAbsolutePath();
                        // save the video as a comment
                        saveVideoComment(context, DeviceUtils.getInstance().getLocation(), file);
                    }

                } catch (Exception e) {
                    AppLog.error("VideoTakenReceiver", "Exception!!!", e);
                } finally {
                    // now allow receiving broadcasts again
                    AGActionBarActivity.capturePending = false;
                }
            }
        }
    }

    /**
     * Like handleVideoFile, but takes a uri and uses the global application context.
     */
    public final void handleVideoUriWithAppContext(Uri uri) {
        synchronized (lock) {
            // only handle when a capture is pending
            if (AGActionBarActivity.capturePending)
                try {
                    // Early returns inside the try still run finally and clear capturePending.
                    if (uri == null)
                        return;
                    // do not process this again
                    if (uri.equals(lastVideoUri))
                        return;

                    // The URI is recorded before the path and size checks, so a URI rejected below
                    // is treated as a duplicate if it arrives again here.
                    lastVideoUri = uri;
                    String path = BaseChatActivity.getPathFromUri(FacebookSdk.getApplicationContext(), uri);
                    File videoFile = new File(path);
                    // The threshold here is 1000 bytes, lower than the 10000 used by
                    // handleVideoFile.
                    if (videoFile.length() < 1000)
                        return;
                    // save the video as a comment
                    saveVideoComment(FacebookSdk.getApplicationContext(), DeviceUtils.getInstance().getLocation(), videoFile);

                } catch (Exception e) {
                    AppLog.error("VideoTakenReceiver", "Exception!!!", e);
                } finally {
                    // now allow receiving broadcasts again
                    AGActionBarActivity.capturePending = false;
                }
        }
    }

    /**
     * Saves the video taken by the user as video comment to the user database, adds it to the
     * media store and as a user poi.
     */
    private void saveVideoComment(Context context, LatLng currentPosition, File realVideoFile) {
        try {
            Comment comment = new Comment();
            comment.setFileName(realVideoFile.getAbsolutePath());
            comment.setDate(new Date().getTime());
            comment.setLocation(currentPosition);
            comment.setMimeType(Comment.CommentMimeType.VIDEO);

            // save comment (mobile-side database)
            Comment commentResult = UserDb.getInstance(context).saveComment(comment);

            // A null result means the save failed. The toast is posted to the main looper because
            // this can run on a job or receiver thread.
            if (commentResult == null) {
                Handler mHandler = new Handler(Looper.getMainLooper());

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AGActionBarActivity.showToast(AGApplication.getInstance().getResources().getString(R.string.save_comment_failed));
                    }
                });
            } else {

                // The file is registered with the media store only after the comment is saved.
                insertIntoMediaStore(context, realVideoFile.getAbsolutePath());


                Handler mHandler = new Handler(Looper.getMainLooper());

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AGActionBarActivity.showToast(AGApplication.getInstance().getResources().getString(R.string.video_saved));
                    }
                });


                // converts a comment into a poi
                Poi poi = CommentHelper.convertToPoi(commentResult);
                // Without a poi the AppData update is skipped, but the success toast is already
                // queued.
                if (poi == null)
                    return; // safety check

                // store last taken video for later reference
                AGPoi agPoi = new AGPoi(poi);
                AppData.getInstance().getUserPOIsPlusTemporal().add(agPoi);
                // This uses the same last-taken slot as photos, so the latest capture of either
                // kind replaces it.
                AppData.getInstance().setLastTakenPhotoPoi(agPoi);
            }

        } catch (Exception e) {
            AGActionBarActivity.showToast(AGApplication.getInstance().getResources().getString(R.string.save_comment_failed));
            AppLog.error("VideoTakenReceiver", "Exception!!!", e);
            return;
        }
    }

    private static void insertIntoMediaStore(Context context, String filePath) {

        // From Android 10 the file is passed to the media scanner. Older versions insert a row
        // directly with the path, the MIME type and the current time as the date taken.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaScannerConnection.scanFile(context, new String[]{new File(filePath).toString()}, null, null);
        } else {
            ContentValues values = new ContentValues();

            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            // The MIME type is always video/mp4, whatever the file holds.
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATA, filePath);
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

}
