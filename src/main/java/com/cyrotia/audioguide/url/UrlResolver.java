/*
 * Resolves the last path segment of a URL to a hotel id and a destination id. It sends an HTTP
 * request from a new background HandlerThread and reports the result to a listener on the UI
 * thread. resolveUrl starts the work and notifyUrlResolved delivers the result. An exception, a
 * null slug or a failed network check each end in onUrlResolved(null, null).
 */
package com.cyrotia.audioguide.url;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.utils.hotels.HttpRequestHelper;

public class UrlResolver {
    public static final String TAG = "UrlResolver";

    /**
     * Posts the call to the activity's UI thread. A null response becomes two null ids, and a null
     * listener is skipped.
     */
    private static void notifyUrlResolved(final ResolverResponse resolverResponse, final Activity context, final UrlResolverListener listener) {
        if (listener != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(resolverResponse != null) {
                        listener.onUrlResolved(resolverResponse.getHotelId(), resolverResponse.getDestinationId());
                    } else {
                        listener.onUrlResolved(null, null);
                    }
                }
            });
        }
    }

    public static void resolveUrl(final Context context, String slug, final UrlResolverListener listener) {
        if ((slug != null) && DeviceUtils.isNetworkAvailable()) {
            final String url = slug;
            final HandlerThread handlerThread = new HandlerThread("urlResolverThread");
            // The thread must be started before getLooper is called. Each resolveUrl call starts
            // its own thread.
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ResolverRequest resolverRequest = new ResolverRequest();
                        // Only the text after the last slash is sent. For "a/b/xyz" lastIndexOf is
                        // 3, so the slug is "xyz"; with no slash, -1 + 1 = 0 keeps the whole
                        // string.
                        resolverRequest.setSlug(url.substring(url.lastIndexOf("/") + 1));

                        ResolverResponse response = HttpRequestHelper.sendHttpRequest(
                                "https://qr-service.example/rest/qrresolver/parseslug", resolverRequest, ResolverResponse.class).getResponse();
                        // The context is cast to Activity on the worker thread, so results are
                        // delivered only when the caller passes an Activity.
                        notifyUrlResolved(response, (Activity) context, listener);
                    } catch (Exception ex) {
                        Log.e(TAG, "Url resolve failed", ex);
                        notifyUrlResolved(null, (Activity) context, listener);
                    } finally {
                        // quit stops the looper after this single task, so the thread ends whether
                        // the request succeeded or threw.
                        handlerThread.quit();
                    }
                }
            });

        } else {
            // Here the listener is called at once on the caller's thread, not through
            // runOnUiThread as on the asynchronous path.
            listener.onUrlResolved(null, null);
        }
    }
}
