package com.cyrotia.audioguide.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;

import crash.log.AppLog;

import java.io.File;
import java.util.Date;

/**
 * Saves photos taken while a capture is pending as comments.
 */
public class PictureTakenReceiver extends BroadcastReceiver {

    //last photo uri received for processing
    private static Uri lastPhotoUri = null;
    //thread-safety (only a single registered event received at time)
    private static final Object lock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            handlePictureTaken(context, intent.getData());
        } catch (Exception e) {
            AppLog.error("PictureTakenReceiver", "Exception!!!", e);
        }
    }

    /**
     * Returns the DATA column of the first row, or null when the resolver returns no cursor. If
     * there are no rows, getString throws; callers catch this.
     */
    private static String getPathFromUri(Uri uri, Context context) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    /**
     * Saves the photo behind the given uri as a comment, unless it is the same uri as the last
     * one handled.
     */
    public final void handlePictureTaken(Context context, Uri uri) {
        // Both handle methods share this lock, so only one capture is processed at a time.
        // capturePending is cleared in finally whatever the outcome, so at most one file is saved
        // per pending capture.
        synchronized (lock) {
            // only handle when a capture is pending
            if (AGActionBarActivity.capturePending) {
                try {
                    // Without a user database nothing is saved, but the finally still clears
                    // capturePending.
                    if ((UserDb.getInstance(null) == null))
                        return;

                    if (uri == null)
                        return;   // safety check

                    File photoFile = null;
                    try {
                        // A null path makes the File constructor throw NullPointerException. That
                        // leaves photoFile null and ends the handling.
                        photoFile = new File(getPathFromUri(uri, context));
                    } catch (Exception e) {
                    }
                    if (photoFile == null) {
                        return;
                    }
                    // A missing file has length 0, so it also returns here.
                    if (photoFile.length() < 1000)
                        return;   // too small size, received wrong file

                    // lastPhotoUri is updated only for files that passed the size check.
                    if (uri.equals(lastPhotoUri))
                        return; // do not process this again

                    lastPhotoUri = uri;
                    // save the photo as a comment
                    savePhotoComment(context, DeviceUtils.getInstance().getLocation(), photoFile);
                } catch (Exception e) {
                    AppLog.error("PictureTakenReceiver", "Exception!!!", e);
                } finally {
                    // now allow receiving broadcasts again
                    AGActionBarActivity.capturePending = false;
                }
            }
        }
    }

    /**
     * The same, as handlePictureTaken, but uses the global application context.
     */
    public final void handlePictureUriWithAppContext(Uri uri) {
        synchronized (lock) {
            // only handle when a capture is pending
            if (AGActionBarActivity.capturePending)
                try {
                    if (uri == null)
                        return;
                    // do not process this again
                    if (uri.equals(lastPhotoUri))
                        return;

                    // The uri is remembered before the size check, so a uri that is too small is
                    // skipped if it comes again.
                    lastPhotoUri = uri;
                    String path = getPathFromUri(uri, FacebookSdk.getApplicationContext());
                    File photoFile = new File(path);
                    if (photoFile.length() < 1000)
                        return;

                    // save the photo as a comment
                    savePhotoComment(FacebookSdk.getApplicationContext(), DeviceUtils.getInstance().getLocation(), photoFile);

                } catch (Exception e) {
                    AppLog.error("PictureTakenReceiver", "Exception!!!", e);
                } finally {
                    // now allow receiving broadcasts again
                    AGActionBarActivity.capturePending = false;
                }
        }
    }

    /**
     * Saves the picture taken by the user as photo comment to the user database and adds it
     * as a user poi.
     */
    private void savePhotoComment(Context context, LatLng currentPosition, File realPhotoFile) {
        try {
            Comment comment = new Comment();
            comment.setFileName(realPhotoFile.getAbsolutePath());
            comment.setDate(new Date().getTime());
            comment.setLocation(currentPosition);
            comment.setMimeType(Comment.CommentMimeType.PHOTO);

            // save comment (mobile-side database)
            Comment commentResult = UserDb.getInstance(context).saveComment(comment);
            // The toasts are posted to the main looper because this can run off the main thread.
            if (commentResult == null) {
                Handler mHandler = new Handler(Looper.getMainLooper());

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AGActionBarActivity.showToast(AGApplication.getInstance().getResources().getString(R.string.save_comment_failed));
                    }
                });


            } else {
                Handler mHandler = new Handler(Looper.getMainLooper());

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AGActionBarActivity.showToast(AGApplication.getInstance().getResources().getString(R.string.photo_saved));
                    }
                });

                // converts a comment into a poi
                Poi poi = CommentHelper.convertToPoi(commentResult);
                // The comment stays saved, but no POI is added and the last-photo reference keeps
                // its old value.
                if (poi == null)
                    return; // safety check

                // store last taken photo for later reference
                AGPoi agPoi = new AGPoi(poi);
                // The new POI is added to the user POIs and becomes the last taken photo.
                AppData.getInstance().getUserPOIsPlusTemporal().add(agPoi);
                AppData.getInstance().setLastTakenPhotoPoi(agPoi);
            }

        } catch (Exception e) {
            AGActionBarActivity.showToast(AGApplication.getInstance().getResources().getString(R.string.save_comment_failed));
            AppLog.error("PictureTakenReceiver", "Exception!!!", e);
            return;
        }
    }
}
