/*
 * Loads the image for one ImageRequest off the UI thread and shows it on screen. run first
 * downloads from the request URL, either saving the bytes in a RESTImageCache folder under device
 * storage and decoding from that file, or decoding the stream directly. Only when that attempt
 * throws one of the caught exceptions does it retry from a fixed public URL built from
 * RemoteUrlAccessProvider.getTempName. A drawable is then posted to the activity's UI thread for
 * the image view or fallback view, the underlined text and the overlay; on failure a visible
 * overlay is hidden. When run completes, the handler thread is quit.
 */
package com.cyrotia.audioguide.data.providers;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.HandlerThread;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.caverock.androidsvg.SVGParseException;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.utils.CommonUtils;
import com.cyrotia.utils.image.ImageRequest;

import crash.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownloader implements Runnable {
	private static final String TAG = "ImageDownloader"; 
	private HandlerThread handlerThread;	
	private ImageRequest remoteImageInfo;
	private Activity activity;
	/**
	 * When true, the first download is written to the disk cache and decoded from the saved file,
	 * not from the network stream.
	 */
	private boolean saveInREST;

	ImageDownloader(HandlerThread ht, ImageRequest rii, Activity a, boolean saveREST) {
		handlerThread = ht;
		remoteImageInfo = rii;
		activity = a;
		saveInREST = saveREST;
	}

	private Drawable downloadImage(ImageRequest rii) {

		new StringBuilder("downloadImage(").append(rii).append(") starting...");
		try {
			// Try to use REST first
			URL u = new URL(rii.getUrl());
			InputStream ins = u.openStream();
			if (ins != null) {
				
				Drawable d = null;
				try {
				if (saveInREST) {
					String restPathAndFolderName = DeviceUtils.getStoragePath() + File.separator + "RESTImageCache";
					String filename = null;
					int lastSlashIdx = rii.url.lastIndexOf("/");
					if(lastSlashIdx > 0) {
						filename = rii.url.substring(lastSlashIdx + 1);
					} else {
						filename = rii.url;
					}
					// If saving gives no file, d stays null and the method returns null below,
					// without trying the public-path fallback.
					File f = CommonUtils.saveStreamToFile(ins, restPathAndFolderName, filename);
					if(f != null) {
						FileInputStream fis = new FileInputStream(f);
						try {
							d = CommonUtils.loadDrawable(rii.url, fis);
						} finally {
							fis.close();
						}
					}
				} else {
					d = CommonUtils.loadDrawable(rii.url, ins);
				}
				} finally {
				try {
					ins.close();
				} catch (IOException ie) {
					AppLog.error(TAG, "On close stream",  ie);
				}
				}
				// Returning here, even with a null drawable, skips the fallback; the fallback runs
				// only after one of the caught exceptions.
				return d;
			}
		} catch (MalformedURLException m) {
			AppLog.error(TAG, "Invalid URL format",  m);
		} catch (FileNotFoundException fe) {
			AppLog.error(TAG, "File not found on URL " + rii.getUrl(),  fe);
		} catch (IOException ie) {
			AppLog.error(TAG, "Failed to open stream on URL " + rii.url,  ie);
		} catch (SVGParseException h) {
			AppLog.error(TAG, "Not an SVG file", h);
		}


		// Fall back to the public path using the temp name
		String tmp = RemoteUrlAccessProvider.getTempName(rii.url);
		try {
			// The fallback keeps only the temp name, drops the original host and path, and never
			// writes to the cache.
			URL u = new URL("https://tours.example/pub/" + tmp);

			InputStream ins = u.openStream();
			if (ins != null) {
				
				Drawable d_ = null;
				try {
				d_ = CommonUtils.loadDrawable(rii.url, ins);
				} finally {
				try {
					ins.close();
				} catch (IOException ie) {
					AppLog.error(TAG, "On close stream 2",  ie);
				}
				}

				return d_;
			}
		} catch (MalformedURLException m) {
			AppLog.error(TAG, "Invalid URL format", m);
		} catch (FileNotFoundException fe) {
			AppLog.error(TAG, "File not found on URL https://tours.example/pub/" + tmp,  fe);
		} catch (IOException ie) {
			AppLog.error(TAG, "Failed to open stream on URL " + tmp,  ie);
		} catch (SVGParseException h) {
			AppLog.error(TAG, "Not an SVG file",  h);
		}
		
		return null;
	}
	
	@Override
	public void run() {
		// Network access and decoding happen on the thread that calls run; only view changes are
		// posted to the UI thread.
		Drawable d = downloadImage(remoteImageInfo);
		
		new StringBuilder("after download image (").append(remoteImageInfo).append("): drawable = ").append(d);
		
		if (d != null) {
			// Without an activity there is no way to reach the UI thread, so a loaded drawable is
			// dropped.
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (remoteImageInfo != null) { // In case it has become null in the mean time...
							try {
								// imageView takes priority. fallbackImageView is used only when
								// imageView is null, and any exception from these view calls is
								// caught and logged below.
								if (remoteImageInfo.imageView != null) {
									remoteImageInfo.imageView.setImageDrawable(d);
									if(remoteImageInfo.textView != null) {
										SpannableString content = new SpannableString(remoteImageInfo.text);
										content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
										
										remoteImageInfo.textView.setText(content);
										
										// A textSize of zero or less leaves the view's current
										// text size unchanged.
										if (remoteImageInfo.textSize > 0)	
											remoteImageInfo.textView.setTextSize(remoteImageInfo.textSize);
									}
									
									View o = remoteImageInfo.overlayView;
									// Only a GONE overlay is made visible; an INVISIBLE one is
									// left as it is.
									if ((o != null) && (o.getVisibility() == View.GONE)) {
										o.setVisibility(View.VISIBLE);
										o.invalidate();
									}
								} else {
									remoteImageInfo.fallbackImageView.setImageDrawable(d);
								}
							} catch (Exception e) {
								AppLog.error(TAG, "Exception!!!",  e);
							}
						}
					}
				});
			}

		} else {
			// Report unavailability of this resource to main server:
			if (remoteImageInfo.imageView == null) {
				// A failure is reported to the server only for requests without an imageView.
				AppData.reportUrlNotFoundOnServer(remoteImageInfo.getUrl());
			}
			
			// If overlay is visible (and failed to complete), remove it:
			final View v = remoteImageInfo.overlayView;
			// Only an overlay that is currently VISIBLE is hidden; GONE or INVISIBLE overlays are
			// left unchanged.
			if ((v != null) && (v.getVisibility() == View.VISIBLE)) {
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								v.setVisibility(View.GONE);
								v.invalidate();
							} catch (Exception e) {
								AppLog.error(TAG, "Exception!!!",  e);
							}
						}
					});					
				}
			}
		}
		
		// Quitting stops the handler thread's looper, so each downloader uses its thread once. The
		// call is reached on every path unless an exception escapes run.
		handlerThread.quit();
	}
}
