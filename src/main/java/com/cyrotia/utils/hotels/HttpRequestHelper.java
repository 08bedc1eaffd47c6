/*
 * Static helper that carries the app's HTTP traffic: JSON GET and POST over HttpURLConnection,
 * multipart uploads through Apache DefaultHttpClient, and uploads of a DataBox first written to a
 * temporary JSON or zip file. One static bearer token, set through setToken, is shared by all
 * calls; when it is non-null, every method except sendTransportHttpRequest adds it as an
 * Authorization header, so it must be set before any call that needs authentication. Results come
 * back either as ResponseData (a status code plus a body parsed by Jackson into a map) or as
 * ResponseHolder (a parsed object, or the error status as a string). Nearly every failure is
 * logged and swallowed, so callers see null, a missing body, or the preset code 500 rather than an
 * exception. Chat attachments are sealed with a libsodium box against the chat room's public key,
 * and that ciphered copy is what gets uploaded.
 */
package com.cyrotia.utils.hotels;

import android.os.Environment;
import android.os.StrictMode;
import android.util.Base64;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.Primitives;
import com.google.gson.stream.JsonWriter;
import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.ui.activities.chat.BaseChatActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatAttachment;
import com.cyrotia.audioguide.ui.components.hotels.HotelsResponse;
import com.cyrotia.model.Comment;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.FileTarget;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.TransferFile;
import com.cyrotia.utils.CommonUtils;
import crash.log.AppLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.junit.Assert;

/**
 * Provides the sending requests and receiving responses from the server.
 */
public class HttpRequestHelper {

    /**
     * Log tag passed to every AppLog call in this class.
     */
    private static final String TAG = "HttpRequestHelper";

    /**
     * Computed once at class load from DeviceUtils.getStoragePath(), so a later change of storage
     * path is not picked up. It ends with a separator, so a comment id can be appended directly;
     * sendPostRequestWithMultipart(DataBox, String) builds its file paths this way.
     */
    private static final String COMMENTS_FOLDER = DeviceUtils.getStoragePath() + File.separator + "comments" + File.separator;

    /**
     * The four fixed temporary names below are overwritten by each upload and deleted by
     * deleteTempMediaAndPhotoFiles. The photo and media names are written by transformViaFile in
     * the external storage root.
     */
    private static final String DEFAULT_FILE_PHOTO_NAME = "photoForHttpFile.jpg";

    private static final String DEFAULT_FILE_MEDIA_NAME = "mediaForHttpFile.mp4";

    /**
     * transformViaZipFile writes the DataBox JSON under this name in the DeviceUtils storage
     * directory and adds it to the zip.
     */
    private static final String DEFAULT_FILE_JSON_NAME = "jsonForHttpFile.json";

    /**
     * Name passed to CommonUtils.zipFiles and reused as the path of the returned zip File.
     */
    private static final String DEFAULT_FILE_ZIP_NAME = "zipForHttpFile.zip";

    /**
     * Shared bearer token, written only by setToken and read on each request build. Null means the
     * Authorization header is left off.
     */
    private static String token = null;

    /**
     * Checks on the server whether the entry was uploaded or not
     *
     * @param request request string which is used to connect to server
     * @return            string in json format which is received from the server
     */
    public static String checkEntryWasUploadedRequest(String request) {
        // Stays null when the body is empty or when any step throws, so a null return covers both
        // "no content" and "failed".
        String response = null;

        HttpURLConnection conn = null;
        BufferedReader br = null;

        try {
            URL url = new URL(request);
            // The cast assumes an http or https URL. Any other scheme throws ClassCastException,
            // which the catch below logs, and the method returns null.
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");
            // The header is added only while a token is set; otherwise the request goes out
            // anonymously.
            if(token != null) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Both timeouts are 15000 ms, that is 15 seconds. A timeout raises an exception that
            // is logged, and the method returns null.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);

            // For an error status (400 and above) HttpURLConnection throws from getInputStream, so
            // error responses give null here instead of their body. The reader decodes with the
            // platform default charset.
            br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

            StringBuilder jsonBuilder = new StringBuilder();

            String tmp;

            // readLine drops line terminators, so the lines are joined with nothing between them:
            // "{\"a\":\n1}" becomes "{\"a\":1}". This is harmless for JSON, since a raw newline
            // cannot appear inside a JSON string.
            while ((tmp = br.readLine()) != null) {
                jsonBuilder.append(tmp);
            }

            // An empty response body leaves response at null instead of an empty string.
            if(jsonBuilder.length() > 0) {
                response = jsonBuilder.toString();
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            // The connection is disconnected before the reader is closed. An error while closing
            // is only logged and never replaces the result.
            if (conn != null) {
                conn.disconnect();
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }
        }

        return response;
    }

    /**
     * Deletes the four fixed temp names in the external storage root. The result of delete is
     * ignored, so a file that is missing is simply skipped.
     */
    private static void deleteTempMediaAndPhotoFiles() {
        String fileNames[] = {DEFAULT_FILE_PHOTO_NAME, DEFAULT_FILE_MEDIA_NAME, DEFAULT_FILE_JSON_NAME, DEFAULT_FILE_ZIP_NAME};

        for (String fileName : fileNames) {
            File file = new File(Environment.getExternalStorageDirectory(), fileName);
            file.delete();
        }
    }

    /**
     * Returns the token currently shared by all requests, or null if none has been set.
     */
    public static String getToken()
    {
        return token;
    }

    /**
     * Sends get request to the server and returns response code and response body.
     *
     * @param request   request string which is used to connect to server
     * @return          response holder which contains http response code and body
     */
    public static ResponseData sendGetRequest(String request) {
        HttpURLConnection conn = null;
        // Declared outside the try so that finally and the return can see it. It is assigned first
        // inside the try, so only a failure in that constructor would leave it null.
        ResponseData responseHolder = null;
        BufferedReader br = null;


        try {
            responseHolder = new ResponseData();
            // Preset to 500 so a caller still gets a code when the connection fails before any
            // status is read. For example, an unknown host throws at getResponseCode and the
            // result keeps 500 with no body.
            responseHolder.setCode(500);
            // Replaces the calling thread's StrictMode policy with permitAll, so this method can
            // do network I/O even on the main thread. The relaxed policy stays on that thread
            // after the method returns.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            URL url = new URL(request);

            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");
            if(token != null) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);

            // getResponseCode sends the request and reads the status line. The code is stored
            // before the body is read, so a 404 leaves code 404 in the holder even though
            // getInputStream then throws and no body is set.
            responseHolder.setCode(conn.getResponseCode());

            br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

            StringBuilder jsonBuilder = new StringBuilder();

            String tmp;

            while ((tmp = br.readLine()) != null) {
                jsonBuilder.append(tmp);
            }

            if(jsonBuilder.length() > 0) {
                // A new ObjectMapper is built on each call, so no mapper state is shared between
                // requests.
                ObjectMapper mapper = new ObjectMapper();

                // The anonymous TypeReference keeps the generic type, so Jackson builds a
                // Map<String,Object>. A top-level JSON array or a bare value fails to parse; the
                // exception is logged, and the holder keeps its code with no body.
                Map<String, Object> body = mapper.readValue(jsonBuilder.toString(),
                        new TypeReference<Map<String,Object>>(){});

                responseHolder.setBody(body);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }
        }

        return responseHolder;
    }

    /**
     * Sends get request to the server and returns response code and response body.
     *
     * @param request   request string which is used to connect to server
     * @return          response holder which contains http response code and body
     */
    public static ResponseData sendGetRequestInOwnThread(String request) {
        // Same flow as sendGetRequest except that the StrictMode policy is left alone, so this
        // must be called off the main thread or Android rejects the network call.
        HttpURLConnection conn = null;
        ResponseData responseHolder = null;
        BufferedReader br = null;


        try {
            responseHolder = new ResponseData();
            // Preset to 500, as in sendGetRequest, so a failure to connect still reports a code.
            responseHolder.setCode(500);

            URL url = new URL(request);

            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");
            if(token != null) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);

            // The code is captured before the body read, so error statuses are still reported when
            // getInputStream throws.
            responseHolder.setCode(conn.getResponseCode());

            br = new BufferedReader(new InputStreamReader((conn.getInputStream())));

            StringBuilder jsonBuilder = new StringBuilder();

            String tmp;

            while ((tmp = br.readLine()) != null) {
                jsonBuilder.append(tmp);
            }

            if(jsonBuilder.length() > 0) {
                ObjectMapper mapper = new ObjectMapper();

                // A body that is not a JSON object throws here; the code stays set and the body
                // stays empty.
                Map<String, Object> body = mapper.readValue(jsonBuilder.toString(),
                        new TypeReference<Map<String,Object>>(){});

                responseHolder.setBody(body);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }
        }

        return responseHolder;
    }

    /**
     * Sends http request to the server using Gson library.
     *
     * @param request       request string which is used to connect to server
     * @param requestModel  requested holder whose body will be sent
     * @param tClass        response class type for unmarshalling
     * @param <T>           holder type
     * @return              response holder which contains instances of the class which has specified in the type parameter
     */
    public static <T> ResponseHolder<T>  sendHttpRequest(String request, Object requestModel, Class<T> tClass) {
        // Defaults to POST, so the model is always written as the request body.
        return sendHttpRequest(request, requestModel, tClass, true);
    }

    /**
     * Sends http request to the server using Gson library.
     *
     * @param request       request string which is used to connect to server
     * @param requestModel  requested holder whose body will be sent
     * @param tClass        response class type for unmarshalling
     * @param <T>           holder type
     * @param isPost        is this request the post request or not
     * @return              response holder which contains instances of the class which has specified in the type parameter
     */
    public static <T> ResponseHolder<T>  sendHttpRequest(String request, Object requestModel, Class<T> tClass, boolean isPost) {
        // The model is serialized with Gson before anything else. A null model gives the text
        // "null".
        String jsonString = new Gson().toJson(requestModel);

        // URLs containing either substring send requestModel.toString() as is, so such callers
        // must pass an object whose toString already is the wire body. This line sits outside the
        // try, so a null request or a null model here throws NullPointerException to the caller.
        if (request.contains("updateDeviceCode") || request.contains("searchpartners") ) {
            jsonString = requestModel.toString();
        }

        HttpURLConnection httpURLConnection = null;
        OutputStream stream = null;
        InputStream is = null;
        ResponseHolder<T> responseHolder = null;

        try {
            URL url = new URL(request);

            httpURLConnection = (HttpURLConnection) url.openConnection();
            if(isPost) {
                httpURLConnection.setRequestMethod("POST");
                // The length is computed with the same default-charset getBytes() that is written
                // below, so the declared and written byte counts agree.
                httpURLConnection.addRequestProperty("Content-Length", String.valueOf(jsonString.getBytes().length));
                httpURLConnection.setDoOutput(true);
                // A chunk length of 0 selects HttpURLConnection's default chunk size.
                httpURLConnection.setChunkedStreamingMode(0);
            } else {
                httpURLConnection.setRequestMethod("GET");
            }
            // Every request declares JSON. A GET sends no body, so the header only matters for
            // POST.
            httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setConnectTimeout(15000);

            if(token != null) {
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
            }

            // The body is written only for POST. Asking a GET connection for its output stream
            // would turn it into a POST.
            if(isPost) {
                stream = httpURLConnection.getOutputStream();
                stream.write(jsonString.getBytes());
                stream.flush();
            }

            // Any status of 300 or above ends the call with a holder built from the code as a
            // string, for example "404". The finally block still runs on this return and closes
            // the streams. A redirect the connection does not follow itself also lands here.
            if (httpURLConnection.getResponseCode() >= 300) {
                AppLog.error(TAG, "Exception!!! server.resp.code:" + httpURLConnection.getResponseCode() + " server.resp.message:" + httpURLConnection.getResponseMessage());
                // A raw ResponseHolder is built from the string code, so for this path the generic
                // type is unchecked.
                return new ResponseHolder("" + httpURLConnection.getResponseCode());
            } else {
                is = httpURLConnection.getInputStream();
            }

            // A parse failure leaves responseHolder null. So a null return means a transport or
            // parse failure, while a holder with a string code means an HTTP error status.
            try {
                responseHolder = new ResponseHolder<T>(ResourceProvider.getInstance().parseJson(is, tClass));
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            // Cleanup closes the input first, then disconnects, then closes the output. Each close
            // error is logged separately so that one failure does not skip the rest.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }
        }

        return responseHolder;
    }

    /**
     * Sends http request for cities to the server.
     *
     * @param request       request string which is used to connect to server
     * @param requestModel  requested holder whose body will be sent
     * @return              response holder which contains instances of CitiesContainer class
     */
    public static ResponseHolder<CitiesContainer> sendHttpRequestForCities(String request, String requestModel) {
        // The body arrives already serialized as a string and is sent unchanged. A null
        // requestModel throws at the Content-Length line inside the try, so the method logs it and
        // returns null.
        HttpURLConnection httpURLConnection = null;
        OutputStream stream = null;
        InputStream is = null;
        ResponseHolder<CitiesContainer> responseHolder = null;

        try {
            URL url = new URL(request);

            httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setRequestMethod("POST");
            // The byte count uses the same default-charset getBytes() as the write below.
            httpURLConnection.addRequestProperty("Content-Length", String.valueOf(requestModel.getBytes().length));
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            httpURLConnection.setChunkedStreamingMode(0);
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setConnectTimeout(15000);

            if(token != null) {
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
            }

            stream = httpURLConnection.getOutputStream();
            stream.write(requestModel.getBytes());
            stream.flush();

            // Same split as sendHttpRequest: a status of 300 or above returns a holder carrying
            // the code string, and the parse step runs only for 2xx.
            if (httpURLConnection.getResponseCode() >= 300) {
                AppLog.error(TAG, "Exception!!! server.resp.code:" + httpURLConnection.getResponseCode() + " server.resp.message:" + httpURLConnection.getResponseMessage());
                return new ResponseHolder<>("" + httpURLConnection.getResponseCode());
            } else {
                is = httpURLConnection.getInputStream();
            }

            try {
                // ResourceProvider parses the stream into CitiesContainer. If that throws, the
                // method logs it and returns null.
                responseHolder = new ResponseHolder<>(ResourceProvider.getInstance().parseCitiesJson(is));
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }
        }

        return responseHolder;
    }

    /**
     * A POST with a body the caller has already serialized. The instance flag decides whether the
     * thread's StrictMode policy is relaxed to permitAll before the network call.
     */
    public static <T> ResponseHolder<T>  sendHttpRequestForContact(String request, String jsonString, Class<T> tClass, boolean instance) {
        HttpURLConnection httpURLConnection = null;
        OutputStream stream = null;
        InputStream is = null;
        ResponseHolder<T> responseHolder = null;

        try {
            URL url = new URL(request);
            if(instance) {
                // Applied only when instance is true, so callers on the main thread must pass true
                // for the request to be allowed.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.addRequestProperty("Content-Length", String.valueOf(jsonString.getBytes().length));
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            httpURLConnection.setChunkedStreamingMode(0);
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setConnectTimeout(15000);

            if(token != null) {
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
            }

            stream = httpURLConnection.getOutputStream();
            stream.write(jsonString.getBytes());
            stream.flush();

            // Unlike its siblings, this method returns the error code without logging it.
            if (httpURLConnection.getResponseCode() >= 300) {
                return new ResponseHolder<T>("" + httpURLConnection.getResponseCode());
            } else {
                is = httpURLConnection.getInputStream();
            }

            try {
                // Parsed through the same ResourceProvider.parseJson path as sendHttpRequest. A
                // parse failure leaves the result null.
                responseHolder = new ResponseHolder<T>(ResourceProvider.getInstance().parseJson(is, tClass));
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }
        }

        return responseHolder;
    }

    /**
     * Sends http request for push notification history to the server.
     *
     * @param request       request string which is used to connect to server
     * @param requestModel  requested holder whose body will be sent
     * @return              response holder which contains instances of HotelsResponse class
     */
    public static ResponseHolder<HotelsResponse> sendHttpRequestForPushHistory(String request, String requestModel) {
        // Same POST flow as sendHttpRequestForCities, except that the response is parsed as push
        // notification history.
        HttpURLConnection httpURLConnection = null;
        OutputStream stream = null;
        InputStream is = null;
        ResponseHolder<HotelsResponse> responseHolder = null;

        try {
            URL url = new URL(request);

            httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.addRequestProperty("Content-Length", String.valueOf(requestModel.getBytes().length));
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            httpURLConnection.setChunkedStreamingMode(0);
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setConnectTimeout(15000);

            if(token != null) {
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
            }

            stream = httpURLConnection.getOutputStream();
            stream.write(requestModel.getBytes());
            stream.flush();

            // A status of 300 or above is logged with its message and returned as a holder
            // carrying the code string.
            if (httpURLConnection.getResponseCode() >= 300) {
                AppLog.error(TAG, "server.resp.code:" + httpURLConnection.getResponseCode() + " server.resp.message:" + httpURLConnection.getResponseMessage());
                return new ResponseHolder<>("" + httpURLConnection.getResponseCode());
            } else {
                is = httpURLConnection.getInputStream();
            }

            try {
                // Parsed into HotelsResponse by ResourceProvider. On failure the method logs it
                // and returns null.
                responseHolder = new ResponseHolder<>(ResourceProvider.getInstance().parseHistoryNotificationJson(is));
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }
        }

        return responseHolder;
    }

    /**
     * Sends raw http post request to the server and returns response code and response body.
     *
     * @param request       request string which is used to connect to server
     * @param requestModel  requested holder whose body will be sent
     * @return              response holder which contains http response code and body
     */
    public static ResponseData sendPostRequest(String request, Object requestModel) {
        // A POST whose reply is returned as raw code plus map, so the caller sees the HTTP status
        // instead of a typed object.
        HttpURLConnection httpURLConnection = null;
        OutputStream stream = null;
        ResponseData responseHolder = null;

        try {
            // Serialization runs before the holder is created. If Gson throws here, the method
            // returns null rather than a holder with 500.
            String jsonString = new Gson().toJson(requestModel);
            responseHolder = new ResponseData();
            // Preset to 500 so that a failure to connect or write still reports a code.
            responseHolder.setCode(500);

            URL url = new URL(request);

            httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setRequestMethod("POST");
            if(token != null) {
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
            }
            httpURLConnection.addRequestProperty("Content-Length", String.valueOf(jsonString.getBytes().length));
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            httpURLConnection.setChunkedStreamingMode(0);
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.setConnectTimeout(15000);

            stream = httpURLConnection.getOutputStream();
            stream.write(jsonString.getBytes());
            stream.flush();

            // The real status is stored before the body is read. For a status of 400 or above,
            // getInputStream then throws, so the holder keeps that code and has no body.
            responseHolder.setCode(httpURLConnection.getResponseCode());

            BufferedReader br = new BufferedReader(new InputStreamReader((httpURLConnection.getInputStream())));

            StringBuilder jsonBuilder = new StringBuilder();

            String tmp;

            while ((tmp = br.readLine()) != null) {
                jsonBuilder.append(tmp);
            }

            if(jsonBuilder.length() > 0) {
                ObjectMapper mapper = new ObjectMapper();

                // A reply that is not a JSON object throws here; the code stays set and the body
                // stays unset.
                Map<String, Object> body = mapper.readValue(jsonBuilder.toString(),
                        new TypeReference<Map<String,Object>>(){});

                responseHolder.setBody(body);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }
        }

        return responseHolder;
    }

    /**
     * Sends json file as part of POST request to the server and returns response code and response body.
     *
     * @param fullURL       request string which is used to connect to server
     * @param fileToSend    data which will be sent
     * @return              response holder which contains http response code and body
     */
    public static ResponseData sendPostRequestWithLargeObjectViaFile(String fullURL, DataBox fileToSend) {
        // Sends a DataBox as a JSON file built by transformViaFile. The reply is returned as code
        // plus map, like sendPostRequest.
        HttpURLConnection httpURLConnection = null;
        OutputStream     stream = null;
        FileInputStream  fileInputStream = null;
        ResponseData     responseHolder = null;

        try {
            // transformViaFile returns null when the DataBox has no objects, its first object or
            // comment is null, or writing fails. In that case the method returns null below
            // without a holder. An IOException from closing that file is caught by the outer
            // catch.
            File file = transformViaFile(fileToSend);

            if (file != null) {
                // The stream is opened before the connection so that a missing or unreadable file
                // fails before any network work.
                fileInputStream = new FileInputStream(file);

                responseHolder = new ResponseData();
                responseHolder.setCode(500);

                URL url = new URL(fullURL);

                httpURLConnection = (HttpURLConnection) url.openConnection();

                httpURLConnection.setRequestMethod("POST");
                if(token != null) {
                    httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
                }
                // The length is the file size in bytes, for example a 2048-byte JSON file gives
                // "2048".
                httpURLConnection.addRequestProperty("Content-Length", String.valueOf(file.length()));
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                httpURLConnection.setChunkedStreamingMode(0);
                httpURLConnection.setReadTimeout(15000);
                httpURLConnection.setConnectTimeout(15000);

                stream = httpURLConnection.getOutputStream();

                // The whole file is loaded into memory before it is written, so the upload size is
                // limited by available heap.
                stream.write(IOUtils.toByteArray(fileInputStream));

                stream.flush();

                responseHolder.setCode(httpURLConnection.getResponseCode());

                BufferedReader br = new BufferedReader(new InputStreamReader((httpURLConnection.getInputStream())));

                StringBuilder jsonBuilder = new StringBuilder();

                String tmp;

                while ((tmp = br.readLine()) != null) {
                    jsonBuilder.append(tmp);
                }

                if(jsonBuilder.length() > 0) {
                    ObjectMapper mapper = new ObjectMapper();

                    Map<String, Object> body = mapper.readValue(jsonBuilder.toString(),
                            new TypeReference<Map<String,Object>>(){});

                    responseHolder.setBody(body);
                }
            } else {
                // The finally block still runs on this early return, so the temporary files are
                // removed here too.
                return null;
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            // Runs on every exit path, including the early null return and exceptions, so leftover
            // temp files never reach the next upload.
            deleteTempMediaAndPhotoFiles();

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }

            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }
        }

        return responseHolder;
    }

    /**
     * Sends zip file as part of POST request to the server and returns response code and response body.
     * (Archiving files from the DataBox object and sending them to the server.)
     *
     * @param fullURL       request string which is used to connect to server
     * @param fileToSend    data which will be sent
     * @return              response holder which contains http response code and body
     */
    public static ResponseData sendPostRequestWithLargeObjectViaZipFile(String fullURL, DataBox fileToSend) {
        // Zip counterpart of sendPostRequestWithLargeObjectViaFile: the DataBox is split into
        // media files plus a JSON file, zipped, and posted as a binary body.
        HttpURLConnection httpURLConnection = null;
        OutputStream      stream = null;
        FileInputStream   fileInputStream = null;
        ResponseData      responseHolder = null;

        try {
            // transformViaZipFile sets the DataBox objects list to null. After this call the
            // caller's DataBox no longer holds its objects.
            File file = transformViaZipFile(fileToSend);

            if (file != null) {
                fileInputStream = new FileInputStream(file);

                responseHolder = new ResponseData();
                responseHolder.setCode(500);

                URL url = new URL(fullURL);

                httpURLConnection = (HttpURLConnection) url.openConnection();

                httpURLConnection.setRequestMethod("POST");
                if(token != null) {
                    httpURLConnection.setRequestProperty("Authorization", "Bearer " + token);
                }
                httpURLConnection.addRequestProperty("Content-Length", String.valueOf(file.length()));
                httpURLConnection.setDoOutput(true);
                // Sent as octet-stream because the body is the raw zip bytes.
                httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream");
                httpURLConnection.setChunkedStreamingMode(0);
                httpURLConnection.setReadTimeout(15000);
                httpURLConnection.setConnectTimeout(15000);

                stream = httpURLConnection.getOutputStream();

                // The whole zip is read into memory before it is sent, so memory use grows with
                // the archive size.
                stream.write(IOUtils.toByteArray(fileInputStream));

                stream.flush();

                // The status is stored before the body is read. An error status keeps its code
                // while getInputStream throws and the body stays unset.
                responseHolder.setCode(httpURLConnection.getResponseCode());

                BufferedReader br = new BufferedReader(new InputStreamReader((httpURLConnection.getInputStream())));

                StringBuilder jsonBuilder = new StringBuilder();

                String tmp;

                while ((tmp = br.readLine()) != null) {
                    jsonBuilder.append(tmp);
                }

                if(jsonBuilder.length() > 0) {
                    ObjectMapper mapper = new ObjectMapper();

                    Map<String, Object> body = mapper.readValue(jsonBuilder.toString(),
                            new TypeReference<Map<String,Object>>(){});

                    responseHolder.setBody(body);
                }
            } else {
                AppLog.error(TAG, "Failed to create zip file with objects");
                // A null here tells the caller the archive could not be built, which is different
                // from a holder with an HTTP error code.
                return null;
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            // The fixed temp names are removed on every exit path, including this early return.
            deleteTempMediaAndPhotoFiles();

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }

            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }
        }

        return responseHolder;
    }

    /**
     * Sends multipart request with file (photo or video) and DataBox object.
     *
     * @param dataBox       comment which will be sent
     * @param commentId     comment id which names the file
     * @return              response holder which contains http response body
     */
    public static ResponseData sendPostRequestWithMultipart(DataBox dataBox, String commentId) {
        // Uploads a comment's media file together with the whole DataBox as JSON in one multipart
        // POST to a fixed endpoint.
        DefaultHttpClient client = null;
        File file = null;
        ResponseData responseHolder = null;
        BufferedReader br = null;

        try {
            // The JSON holds the full DataBox, objects included, since nothing here clears them.
            String json = new Gson().toJson(dataBox);

            responseHolder = new ResponseData();

            String fileName = COMMENTS_FOLDER;

            // Only the first object's comment type decides the file: photo gives
            // "<id>-tablet.jpg", any other type gives "<id>.mp4". For example, commentId "42" with
            // a photo gives COMMENTS_FOLDER + "42-tablet.jpg". An empty objects list throws here,
            // and the method returns null.
            if (dataBox.getObjects().get(0).getComment().getType().equals(Comment.TYPE.photo)) {
                fileName = fileName + commentId + "-tablet.jpg";
            } else {
                fileName = fileName +  commentId + ".mp4";
            }

            // The file is not created here; it must already exist at this path when the request is
            // executed.
            file = new File(fileName);

            client = new DefaultHttpClient();

            // 15-second connect and socket timeouts, with the protocol pinned to HTTP/1.1.
            HttpParams httpParameters = client.getParams();
            httpParameters.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            httpParameters.setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            // The endpoint is fixed here, not passed in by the caller.
            HttpPost httppost = new HttpPost("https://api.example/rest/media/putanyfile");
            httppost.addHeader("Accept", "application/json");
            if(token != null) {
                httppost.addHeader("Authorization", "Bearer " + token);
            }

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setCharset(MIME.UTF8_CHARSET);
            // Two parts are sent: a text part "dataBoxAsJsonString" with the JSON, and a binary
            // part "file" named after the file on disk.
            builder.addPart("dataBoxAsJsonString", new StringBody(json, ContentType.TEXT_PLAIN));
            builder.addBinaryBody("file", file, ContentType.MULTIPART_FORM_DATA, file.getName());

            httppost.setEntity(builder.build());

            HttpResponse response = client.execute(httppost);

            // Only exactly 200 counts as success; any other status, even another 2xx, returns
            // null. The holder's code is never set in this method, only its body.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity resEntity = response.getEntity();

                br = new BufferedReader(new InputStreamReader(resEntity.getContent()));

                StringBuilder jsonBuilder = new StringBuilder();

                String tmp;

                while ((tmp = br.readLine()) != null) {
                    jsonBuilder.append(tmp);
                }

                if(jsonBuilder.length() > 0) {
                    ObjectMapper mapper = new ObjectMapper();

                    Map<String, Object> body = mapper.readValue(jsonBuilder.toString(),
                            new TypeReference<Map<String,Object>>(){});

                    responseHolder.setBody(body);
                }
            } else {
                // Returning from inside the try still runs finally, so the connection manager is
                // shut down.
                return null;
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
            // Every exception ends in null, so callers cannot tell a network failure from a bad
            // status.
            return null;
        } finally {
            if (client != null) {
                // The client is built per call, and shutting down its connection manager frees its
                // connections.
                client.getConnectionManager().shutdown();
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }
        }

        return responseHolder;
    }

    /**
     * Sends multipart request with ciphered file.
     *
     * @param attachment    attachment instance
     * @return              empty response holder on success, otherwise null
     */
    public static ResponseData sendPostRequestWithMultipart(ChatAttachment attachment) {
        // Seals a chat attachment for its room, writes the ciphered copy beside the original,
        // uploads it as multipart, and deletes the copy afterwards.
        DefaultHttpClient client = null;
        File file = null;
        ResponseData responseHolder;

        // The shared libsodium instance held by the application.
        Box.Native crypto = AGApplication.sodium;
        // The ciphered copy uses a "ciphered_" prefix in the chat directory, so it never
        // overwrites the plaintext source.
        String filePath = BaseChatActivity.chatDirectory + File.separator + "ciphered_" + attachment.content;

        try {
            responseHolder = new ResponseData();

            String source = BaseChatActivity.chatDirectory + File.separator + attachment.content;
            File sourceFile = new File(source);
            int length;
            byte[] byteData;
            // The source is read fully into memory. The int cast means lengths above
            // Integer.MAX_VALUE do not fit.
            try (RandomAccessFile f = new RandomAccessFile(sourceFile, "r")) {
                length = (int) f.length();
                byteData = new byte[length];
                f.readFully(byteData);
            }
            // a sealed box is 48 bytes longer than the message
            byte[] encryptedFile = new byte[length + 48];
            // The sealing key is the room's Base64 public key, decoded with NO_WRAP. A false
            // result makes Assert.assertTrue throw AssertionError, which the catch (Error) below
            // turns into null. A missing room throws NullPointerException, which also ends in
            // null.
            Assert.assertTrue(crypto.cryptoBoxSeal(encryptedFile, byteData, length, Base64.decode(ChatDB.getInstance().getChatRoomById(attachment.chatRoomId).publicKey, Base64.NO_WRAP)));
            // try-with-resources closes the stream, so the ciphered bytes are on disk before the
            // multipart body reads the file.
            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                fos.write(encryptedFile);
            }

            String fileName = filePath;

            file = new File(fileName);

            client = new DefaultHttpClient();

            HttpParams httpParameters = client.getParams();
            httpParameters.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            httpParameters.setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            HttpPost httppost;

            // When a chat profile id is set it is added as an extra path segment after the
            // attachment id; otherwise the URL ends at the attachment id.
            String profileId = AppPreferences.getInstance().getChatProfileId();
            if (profileId != null) {
                httppost = new HttpPost("https://api.example/rest/chat/upload/" + attachment.id + "/" + AppPreferences.getInstance().getChatProfileId());
            } else {
                httppost = new HttpPost("https://api.example/rest/chat/upload/" + attachment.id);
            }
            httppost.addHeader("Accept", "application/json");
            if (token != null) {
                httppost.addHeader("Authorization", "Bearer " + token);
            }

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setCharset(MIME.UTF8_CHARSET);
            // Only the ciphered file is sent; the plaintext never leaves the device in this
            // request.
            builder.addBinaryBody("file", file, ContentType.MULTIPART_FORM_DATA, file.getName());

            httppost.setEntity(builder.build());

            HttpResponse response = client.execute(httppost);

            // On success the holder is returned empty, with no code and no body, so callers only
            // test for null.
            if (response.getStatusLine().getStatusCode() == 200) {
                return responseHolder;
            } else {
                AppLog.error(TAG, "Exception!!! Bad response code: " + response.getStatusLine().getStatusCode());
                return null;
            }
        } catch (SSLException e) {
            AppLog.error(TAG, "Exception!!!", e);
            return null;
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
            return null;
        } catch (Error e) {
            AppLog.error(TAG, "Exception!!!", e);
            return null;
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            // The ciphered copy is deleted on every path. The plaintext source is left in place.
            new File(filePath).delete();
        }
    }

    /**
     * Sends the ciphered file over plain http.
     *
     * @param attachment    attachment instance
     * @return              empty response holder on success, otherwise null
     */
    private static ResponseData sendPostRequestWithMultipart2(ChatAttachment attachment) {
        // Same sealing and upload as the public multipart method, but through a second client with
        // its own scheme registry, and the endpoint's scheme is rewritten to http.
        DefaultHttpClient client = null;
        DefaultHttpClient uploadClient = null;
        File file = null;
        ResponseData responseHolder;

        Box.Native crypto = AGApplication.sodium;
        String filePath = BaseChatActivity.chatDirectory + File.separator + "ciphered_" + attachment.content;

        try {
            responseHolder = new ResponseData();

            String source = BaseChatActivity.chatDirectory + File.separator + attachment.content;
            File sourceFile = new File(source);
            int length;
            byte[] byteData;
            try (RandomAccessFile f = new RandomAccessFile(sourceFile, "r")) {
                length = (int) f.length();
                byteData = new byte[length];
                f.readFully(byteData);
            }
            // a sealed box is 48 bytes longer than the message
            byte[] encryptedFile = new byte[length + 48];
            // As in the public variant, a false seal result throws AssertionError, which is caught
            // below and logged.
            Assert.assertTrue(crypto.cryptoBoxSeal(encryptedFile, byteData, length, Base64.decode(ChatDB.getInstance().getChatRoomById(attachment.chatRoomId).publicKey, Base64.NO_WRAP)));
            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                fos.write(encryptedFile);
            }

            String fileName = filePath;

            file = new File(fileName);

            client = new DefaultHttpClient();

            HttpParams httpParameters = client.getParams();
            httpParameters.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            httpParameters.setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            // The browser-compatible verifier is applied to the https scheme below and is also set
            // as the process-wide default for HttpsURLConnection, which affects other https
            // connections in the process.
            X509HostnameVerifier originalHostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

            SchemeRegistry registry = new SchemeRegistry();
            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();

            socketFactory.setHostnameVerifier(originalHostnameVerifier);

            // Registers http on port 80 and https on port 443 for the upload client.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", socketFactory, 443));

            // SingleClientConnManager manages one connection at a time and reuses the first
            // client's params. The first client is used only for those params and is shut down in
            // finally.
            SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);

            uploadClient = new DefaultHttpClient(mgr, client.getParams());

            HttpsURLConnection.setDefaultHostnameVerifier(originalHostnameVerifier);

            String drawableUrlStr = "https://api.example/rest/chat";
            // replaceFirst turns the leading "https" into "http", so the upload goes through the
            // port-80 plain socket scheme.
            drawableUrlStr = drawableUrlStr.replaceFirst("https", "http");

            HttpPost httppost;

            // The profile id, when present, becomes a second path segment, as in the public
            // variant.
            if (AppPreferences.getInstance().getChatProfileId() != null) {
                httppost = new HttpPost(drawableUrlStr + "/upload/" + attachment.id + "/" + AppPreferences.getInstance().getChatProfileId());
            } else {
                httppost = new HttpPost(drawableUrlStr + "/upload/" + attachment.id);
            }
            httppost.addHeader("Accept", "application/json");
            if (token != null) {
                httppost.addHeader("Authorization", "Bearer " + token);
            }

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setCharset(MIME.UTF8_CHARSET);
            builder.addBinaryBody("file", file, ContentType.MULTIPART_FORM_DATA, file.getName());

            httppost.setEntity(builder.build());
            HttpResponse response = uploadClient.execute(httppost);

            if (response.getStatusLine().getStatusCode() == 200) {
                return responseHolder;
            } else {
                // A status other than 200 is only logged and falls through to the null return at
                // the end.
                AppLog.error(TAG, "Exception!!! Bad response code: " + response.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } catch (Error e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            // Both clients' connection managers are shut down, since each owns its own
            // connections.
            if (uploadClient != null) {
                uploadClient.getConnectionManager().shutdown();
            }
            // The ciphered copy is removed on every path, whether the upload succeeded or not.
            new File(filePath).delete();
        }

        return null;
    }

    /**
     * Send http request to the server and returns response holder.
     *
     * @param request     request string which is used to connect to server
     * @param tClass      response holder class type for Gson unmarshalling
     * @param <T>         holder type
     * @return            response holder which contains instances of the class which has specified in the type parameter
     */
    public static <T> ResponseHolder<T> sendTransportHttpRequest(String request, Class<T> tClass) {
        // A plain GET with no Authorization header and no explicit timeouts, whose JSON body is
        // parsed straight into tClass with Gson.
        HttpURLConnection myConnection = null;
        InputStream is = null;
        InputStreamReader isReader = null;
        ResponseHolder<T> responseHolder = null;
        Gson gson = new GsonBuilder().create();;

        try {
            URL url = new URL(request);

            myConnection = (HttpURLConnection) url.openConnection();

            myConnection.setRequestMethod("GET");

            // A status of 300 or above returns a holder carrying the code as a string, like
            // sendHttpRequest.
            if (myConnection.getResponseCode() >= 300) {
                AppLog.error(TAG, "server.resp.code:" + myConnection.getResponseCode() + " server.resp.message:" + myConnection.getResponseMessage());
                return new ResponseHolder<>("" + myConnection.getResponseCode());
            } else {
                is = myConnection.getInputStream();
            }

            try {
                isReader = new InputStreamReader(is);

                // The reader uses the platform default charset. An empty body makes Gson return
                // null.
                Object object = gson.fromJson(isReader, tClass);
                // Primitives.wrap maps a primitive class such as int.class to Integer.class so the
                // cast succeeds. A null object passes the cast, which gives a holder with null
                // content.
                responseHolder = new ResponseHolder<T>(Primitives.wrap(tClass).cast(object));
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }
            if (myConnection != null) {
                myConnection.disconnect();
            }
        }

        return responseHolder;
    }

    /**
     * Replaces the token used by all later requests; passing null stops the Authorization header
     * from being sent.
     */
    public static void setToken(String userToken)
    {
        token = userToken;
    }

    /**
     * Writes the DataBox object as json into a temporary file.
     *
     * @param dataBox       comment which will be sent
     * @return              prepared json file with data to send
     */
    private static File transformViaFile(DataBox dataBox) throws IOException {
        // Serializes the whole DataBox as JSON to a fixed file in the external storage root and
        // returns that file, or null when there is nothing to send.
        File file = null;

        List<ObjBox> objectsList = dataBox.getObjects();

        // A null or empty objects list gives null, and so does a null first object or comment
        // below.
        if (objectsList == null || dataBox.getObjects().isEmpty()) {
            return null;
        } else {
            ObjBox obj = dataBox.getObjects().get(0);

            if (obj == null) {
                return null;
            } else {
                Comment comment = obj.getComment();

                if (comment == null) {
                    return null;
                } else {
                    String fileName;

                    // Photo comments get the photo file name and every other type gets the media
                    // name. The content is the same DataBox JSON either way; only the name
                    // differs. A null comment type throws NullPointerException to the caller.
                    if (comment.getType().equals(Comment.TYPE.photo)) {
                        fileName = DEFAULT_FILE_PHOTO_NAME;
                    } else {
                        fileName = DEFAULT_FILE_MEDIA_NAME;
                    }

                    FileOutputStream fout = null;
                    JsonWriter writer = null;

                    try {
                        // Each call overwrites the previous file of the same name.
                        file = new File(Environment.getExternalStorageDirectory(), fileName);

                        fout = new FileOutputStream(file);

                        // The OutputStreamWriter uses the platform default charset, which matches
                        // the reader in the sending methods.
                        Writer bufferedWriter = new BufferedWriter(new OutputStreamWriter(fout));
                        writer = new JsonWriter(bufferedWriter);

                        Gson gson = new Gson();

                        // Passing DataBox.class makes Gson serialize by the declared type rather
                        // than a runtime subclass.
                        gson.toJson(dataBox, DataBox.class, writer);
                    } catch (Exception e) {
                        AppLog.error(TAG, "Exception!!!", e);

                        // A failed write returns null so the caller skips the upload. The partial
                        // file stays until deleteTempMediaAndPhotoFiles runs.
                        file = null;
                    } finally {
                        // Closing the JsonWriter flushes its buffered writer and closes the stream
                        // chain beneath it. An IOException here leaves the method, which declares
                        // IOException.
                        if (writer != null) {
                            writer.close();
                        }

                        if (fout != null) {
                            fout.flush();
                            fout.close();
                        }
                    }
                }
            }
        }

        return file;
    }

    /**
     * Writes the files of the comment and the DataBox object as json and archives them into a zip file.
     *
     * @param dataBox       comment which will be sent
     * @return              prepared zip file with data to send
     */
    private static File transformViaZipFile(DataBox dataBox) throws IOException {
        // Writes the comment's media files and the remaining DataBox JSON, zips them, and returns
        // the zip File, or null on any missing input or failure.
        File file = null;

        if (dataBox == null) {
            return null;
        }

        List<ObjBox> objectsList = dataBox.getObjects();

        if (objectsList == null || objectsList.isEmpty()) {
            return null;
        } else {
            // only the first comment in the list is sent
            ObjBox obj = objectsList.get(0);

            if (obj == null) {
                return null;
            } else {
                Comment comment = obj.getComment();

                if (comment == null) {
                    return null;
                } else {
                    Comment.TYPE commentType = comment.getType();

                    // The JSON is written into the storage root returned by DeviceUtils, not into
                    // COMMENTS_FOLDER.
                    File commentsFolder = new File(DeviceUtils.getStoragePath());
                    List<String> filesList = new ArrayList<>();

                    FileOutputStream fout = null;
                    JsonWriter writer = null;

                    try {
                        Map<FileTarget, TransferFile> fileData;

                        // Audio, video and photo comments take their files from the matching part
                        // of the comment. Any other type has no media, so the zip holds only the
                        // JSON.
                        if (commentType.equals(Comment.TYPE.audio)) {
                            fileData = comment.getAudio().getFiles();
                        } else if (commentType.equals(Comment.TYPE.video)) {
                            fileData = comment.getVideo().getFiles();
                        } else if (commentType.equals(Comment.TYPE.photo)) {
                            fileData = comment.getPhoto().getFiles();
                        } else {
                            fileData = null;
                        }

                        if (fileData != null) {
                            for (Map.Entry<FileTarget, TransferFile> e : fileData.entrySet()) {
                                TransferFile f = e.getValue();
                                String fName = f.getName();

                                // Each TransferFile is written under its own name. A failed write
                                // is logged, and that file is left out of the zip instead of
                                // stopping the upload.
                                if (CommonUtils.writeBytesToFile(fName, f.getData())) {
                                    filesList.add(fName);
                                } else {
                                    AppLog.error(TAG, "Preparation of the file " + fName + " for transferring was unsuccessful!");
                                }
                            }
                        }

                        file = new File(commentsFolder, DEFAULT_FILE_JSON_NAME);
                        fout = new FileOutputStream(file);

                        Writer bufferedWriter = new BufferedWriter(new OutputStreamWriter(fout));
                        writer = new JsonWriter(bufferedWriter);

                        Gson gson = new Gson();

                        // The objects list is cleared on the caller's DataBox before
                        // serialization, so the JSON carries no objects and the caller's DataBox
                        // stays without them afterwards.
                        dataBox.setObjects(null);

                        gson.toJson(dataBox, DataBox.class, writer);
                        // The flush puts the complete JSON on disk before zipping, while the
                        // stream is still open.
                        writer.flush();

                        // The bare JSON file name is added, matching how the media names were
                        // added.
                        filesList.add(DEFAULT_FILE_JSON_NAME);

                        // Every collected name, the media files first and the JSON last, goes into
                        // one archive named DEFAULT_FILE_ZIP_NAME.
                        CommonUtils.zipFiles(filesList.toArray(new String[0]), DEFAULT_FILE_ZIP_NAME);

                        // The returned File uses the same bare name handed to
                        // CommonUtils.zipFiles, so the two must agree on where the archive lives.
                        file = new File(DEFAULT_FILE_ZIP_NAME);

                    } catch (Exception e) {
                        AppLog.error(TAG, "Exception!!!", e);

                        // Any failure while collecting or zipping returns null, and the caller
                        // reports that the zip could not be built.
                        file = null;
                    } finally {
                        // Closing the writer closes the underlying stream. A close error is thrown
                        // from this method, which declares IOException.
                        if (writer != null) {
                            writer.close();
                        }

                        if (fout != null) {
                            fout.flush();
                            fout.close();
                        }
                    }
                }
            }
        }

        return file;
    }

}
