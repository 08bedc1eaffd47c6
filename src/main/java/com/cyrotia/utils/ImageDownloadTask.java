/*
 * Loads one image request off the UI thread and applies the result on it. doInBackground picks a
 * path from the request flags: a stored download with fallback goes over https into the REST image
 * cache, a stored download without fallback goes into the media path, and any other request is
 * decoded straight from the network. The last two paths retry against BASE_URL using a temporary
 * file name. onPostExecute puts the drawable on the image or background view, fills the drawable
 * cache, refreshes map markers and records load status. The request field carries state between
 * the two phases and is cleared at the end.
 */
package com.cyrotia.utils;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;

import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.utils.image.ImageRequest;
import crash.log.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

public final class ImageDownloadTask extends AsyncTask<ImageRequest, Void, Drawable> {

	/**
	 * Set in doInBackground and read, then nulled, in onPostExecute, so a task instance serves
	 * exactly one request.
	 */
	private ImageRequest request = null;

	@Override
	protected final Drawable doInBackground(ImageRequest... requests) {

		// Only the first request is processed; any further varargs elements are ignored.
		request = requests[0];

		if (request.storeInMedia) {
			// Скачиваем через https.
			if (request.withFallback) {
				return downloadWithFallback(request);
			}
			// иначе сохраняем в каталог медиа.
			return downloadToMediaPath(request);
		}
		// This path decodes from the network without writing anything to disk.
		return fetchDrawable(request);
	}

	@Override
	protected final void onPostExecute(Drawable result) {

		new StringBuilder("onPostExecute(").append(result).append(")");

		if (result != null) {
			if (request.imageView != null) {
				// Together these conditions mean a fallback URL is present and fallbackOnly is
				// false. In that case the drawable becomes the view background instead of its
				// image content.
				if (request.fallbackUrl != null
						&& (request.fallbackUrl == null || !request.fallbackOnly)) {
					// View.setBackground exists only from API 16, so on older devices this branch
					// leaves the view unchanged.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

						request.imageView.setBackground(result);

						// The height follows the image's aspect ratio. For a 600×400 image, scale
						// is 400/600 ≈ 0.667, and a 300 px wide view gets a height of 200 px. A
						// view not yet laid out has width 0 and so gets height 0.
						float scale = ((float) result.getIntrinsicHeight())
								/ result.getIntrinsicWidth();
						float width = request.imageView.getWidth();
						int height = (int) (width * scale);

						request.imageView.getLayoutParams().height = height;
					}

				} else {

					request.imageView.setImageDrawable(result);
					// Помечаем, что картинка загружена.
					if (request.imageView.getTag() != null) {

						try {
							// A keyed setTag rejects keys that are not application resource ids,
							// so any exception is logged rather than allowed to end the callback.
							request.imageView.setTag(R.integer.load_image_number, "loaded");
						} catch (Exception e) {
							AppLog.error(LOG_TAG, "Exception!", e);
						}
					}
					request.imageView.invalidate();

				}

				if (request.drawableCache != null) {

					// The cache key is the part after the last slash: "city/12/a.png" becomes
					// "a.png". A path with its only slash at index 0 keeps the whole string.
					String targetFileName = request.filePath;
					int lastSl = targetFileName.lastIndexOf("/");
					if (lastSl > 0) {
						targetFileName = targetFileName.substring(lastSl + 1);
					}

					request.drawableCache.put(targetFileName, result);
				}

				// Markers are refreshed only for withFallback requests. A non-null tag refreshes a
				// city marker; otherwise alternateTag, when present, refreshes a country marker.
				if (request.callback != null && request.withFallback) {
					if (request.tag == null) {
						if (request.alternateTag != null) {
							request.callback.refreshCountryMarker(request.alternateTag);
						}
					} else {
						request.callback.refreshCityMarker(request.tag);
					}
				}

			} else if (request.backgroundView != null) {
				request.backgroundView.setBackground(result);
				if (request.callback != null && request.withFallback) {
					if (request.tag == null) {
						if (request.alternateTag != null) {
							request.callback.refreshCountryMarker(request.alternateTag);
						}
					} else {
						request.callback.refreshCityMarker(request.tag);
					}
				}
			}
		} else {
			// Сообщаем о ненайденном файле.
			Map<String, String> map = new HashMap<>();
			// A null result is reported with the request URL under the key "FileNotFound",
			// whichever view the request targeted.
			map.put("FileNotFound", request.getUrl());
			AGActionBarActivity.postAnyLog(map);

			// A failure is marked only when there is no fallback URL.
			if (request.imageView != null && request.fallbackUrl == null) {
				// Помечаем, что загрузка не удалась.
				if (request.imageView.getTag() != null) {

					try {
						request.imageView.setTag(R.integer.load_image_number, "exception");
					} catch (Exception e) {
						AppLog.error(LOG_TAG, "Exception!", e);
					}
				}
				request.imageView.invalidate();
			}
		}

		// Dropping the views and the request keeps the finished task from holding references to
		// them.
		request.imageView = null;
		request.backgroundView = null;
		request = null;
	}

	/**
	 * Makes a single https download into the REST cache. An SSL handshake failure and any other
	 * exception are logged and produce null.
	 */
	private static Drawable downloadWithFallback(ImageRequest request) {
		Drawable result = null;
		try {
			try {
				result = downloadToCache(request, true);
			} catch (SSLHandshakeException ex) {
				// При ошибке SSL не переходим на http
				AppLog.error(LOG_TAG, "SSL handshake failed", ex);
			}
		} catch (Exception ex) {
			AppLog.error(LOG_TAG, "Exception!!!", ex);
		}

		return result;
	}

	/**
	 *
	 * @param request Запрос рисуночка.
	 * @param useHttps Скачивать ли по https.
	 * @return Картинка либо null, если не получилось загрузить.
	 */
	private static Drawable downloadToCache(ImageRequest request, boolean useHttps)
			throws Exception {

		String url = request.getUrl();

		if (!useHttps) {
			url = url.replaceFirst("^https", "http");
		}

		InputStream input = new URL(url).openStream();
		String filePath = request.filePath;

		String imageRESTCachePath = DeviceUtils.getStoragePath() + File.separator
				+ IMAGE_REST_CACHE;

		// For "city/12/a.jpg" the directory is <storage>/RESTImageCache/city/12 and the file is
		// a.jpg. Without a slash past index 0, the whole filePath serves as both subdirectory and
		// file name.
		int lastSl = filePath.lastIndexOf("/");

		String path = imageRESTCachePath
				+ File.separator
				+ (lastSl > 0 ? filePath.substring(0, lastSl) : filePath);

		String fileName = lastSl > 0 ? request.filePath.substring(lastSl + 1)
				: request.filePath;

		// Если путь пуст, имя файла берём из fallback-ссылки
		if (filePath.isEmpty() && request.fallbackUrl != null) {
			path = DeviceUtils.getStoragePath() + File.separator
					+ IMAGE_REST_CACHE ;

			int lastSlash = request.fallbackUrl.lastIndexOf("/");
			fileName = request.fallbackUrl.substring(lastSlash + 1);
		}

		try {
			// A null return means the file was not written, which leads to the wtf log and a null
			// result.
			File createFile = CommonUtils.saveStreamToFile(input, path, fileName);
			if (createFile != null) {

				// The drawable is decoded from the saved copy, with filePath passed as the
				// drawable's name.
				Drawable result = CommonUtils.loadDrawable(request.filePath, new FileInputStream(createFile));
				return result;
			} else {
				AppLog.wtf(LOG_TAG, "Exception!!! Failed to create file " + path + File.separator + fileName);
			}
		} finally {
			// The network stream is closed whether saving succeeds, fails or throws.
			closeStream(input);
		}

		return null;
	}

	private static void closeStream(InputStream input) {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				AppLog.error(LOG_TAG, "On close stream", e);
			}
		}
	}

	/**
	 * Tries two sources in order. First it fetches the request URL and saves under the file-name
	 * part of filePath. Then it fetches BASE_URL plus the temporary name and saves under that name
	 * in the same media directory. It returns null only when both attempts fail.
	 */
	private static Drawable downloadToMediaPath(ImageRequest request) {

		String path;
		new StringBuilder("downloadImage(").append(request).append(")");

		// сначала пытаемся скачать картинку.
		InputStream input = null;
		try {
			input = new URL(request.getUrl()).openStream();
			path = RemoteUrlAccessProvider.getMediaPath(request.filePath);
			int lastSl = request.filePath.lastIndexOf("/");
			String fileName = lastSl > 0 ? request.filePath.substring(lastSl + 1)
					: request.filePath;
			File createFile = CommonUtils.saveStreamToFile(input, path, fileName);
			if (createFile != null) {
				Drawable result = CommonUtils.loadDrawable(request.filePath, new FileInputStream(createFile));
				return result;
			} else {
				AppLog.wtf(LOG_TAG, "Failed to create file " + path + File.separator
						+ fileName);
			}

		} catch (Exception e) {
			AppLog.error(LOG_TAG, "Exception!", e);
		} finally {
			closeStream(input);
		}

		// The temporary name serves both as the URL suffix and as the local file name for the
		// second attempt.
		String simpleName = RemoteUrlAccessProvider.getTempName(request.filePath);

		// Пробуем скачать с основного сайта.
		try {
			input = new URL(BASE_URL + simpleName).openStream();
			path = RemoteUrlAccessProvider.getMediaPath(request.filePath);

			File createFile = CommonUtils.saveStreamToFile(input, path, simpleName);
			if (createFile != null) {
				Drawable result = CommonUtils.loadDrawable(request.filePath, new FileInputStream(createFile));
				return result;
			} else {
				AppLog.wtf(LOG_TAG, "Failed to create file " + path + File.separator
						+ simpleName);
			}

		} catch (Exception e) {
			AppLog.error(LOG_TAG, "Exception!", e);
		} finally {
			closeStream(input);
		}

		return null;
	}

	/**
	 * Decodes straight from HTTP without caching. The request URL is tried with a 10 s connect and
	 * 15 s read timeout. A timeout or refused connection returns null at once without trying the
	 * main site. Any other exception falls through to a BASE_URL attempt with the shorter
	 * CONNECTION_TIMEOUT and READ_TIMEOUT.
	 */
	private static Drawable fetchDrawable(ImageRequest request) {

		InputStream is = null;
		HttpURLConnection con = null;

		// Сначала пытаемся получить изображение по ссылке запроса.
		try {
			URL url = new URL(request.getUrl());
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(15000);
			is = con.getInputStream();

			if (is != null) {
				return CommonUtils.loadDrawable(request.filePath, is);
			}
		} catch (SocketTimeoutException e) {
			// The finally block still runs, so the stream and connection are released before null
			// is returned.
			return null;
		} catch (ConnectException e) {
			return null;
		} catch (Exception ex) {
			AppLog.error(LOG_TAG, "Exception!!!", ex);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					AppLog.error(LOG_TAG, "On close stream", e);
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}

		// если не получилось, то идем на основной сайт.
		String simpleName = RemoteUrlAccessProvider.getTempName(request.filePath);
		HttpURLConnection mainCon = null;
		try {

			URL urlMain = new URL(BASE_URL + simpleName);
			mainCon = (HttpURLConnection) urlMain.openConnection();
			mainCon.setConnectTimeout(CONNECTION_TIMEOUT);
			mainCon.setReadTimeout(READ_TIMEOUT);
			is = mainCon.getInputStream();
			if (is != null) {
				return CommonUtils.loadDrawable(request.filePath, is);
			}

		} catch (Exception ex) {
			AppLog.error(LOG_TAG, "Exception", ex);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					AppLog.error(LOG_TAG, "On close stream", e);
				}
			}

			if (mainCon != null) {
				mainCon.disconnect();
			}
		}

		return null;
	}

	private static final String LOG_TAG = "ImgDowAsyncTask";
	private static final String IMAGE_REST_CACHE = "RESTImageCache";
	private static final String BASE_URL = "https://media-host.example/pub/";
	/**
	 * Values are in milliseconds: 5 s to connect and 10 s to read. They apply only to the BASE_URL
	 * attempt in fetchDrawable.
	 */
	private static final int CONNECTION_TIMEOUT = 5 * 1000;
	private static final int READ_TIMEOUT = 10 * 1000;
}
