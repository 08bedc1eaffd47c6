/*
 * Sends the requests of a DbTask one after another over HttpURLConnection and reports each item's
 * outcome back to that task. run() walks the task's item list and, for each TaskItem, builds the
 * URL (turning a Map body into query parameters for GET), sets the headers, writes a JSON, form or
 * zipped body for POST, passes the response stream to DbTask.readResponse and collects the
 * response headers and cookies. Redirects are followed by hand in a loop over the same item, which
 * switches to GET and sends cookies and the bearer token only while the target keeps the first
 * hop's origin. An optional CookieManager is shared across items, so cookies stored from one
 * response go out with later requests.
 */
package tg.mob.dbtask;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Pošiljatelj podatkov
 */
public final class HttpWorker implements Runnable {

    /**
     * The DbTask chooses the method for an item's first hop, and every redirect hop is sent as
     * GET.
     */
    public enum HttpMethod {
        GET,
        POST
    }

    /**
     * The owning task supplies the item list, method, content type and token, and receives state
     * changes and log lines.
     */
    private DbTask task;
    /**
     * Stays null when the one-argument constructor is used; then no Cookie header is sent and
     * nothing is stored, though each item still gets its parsed cookie list.
     */
    private CookieManager cookieManager = null;

    public HttpWorker(final DbTask task) {
        this.task = task;
    }

    public HttpWorker(final DbTask task, final CookieManager cookieManager) {
        this.task = task;
        this.cookieManager = cookieManager;
    }

    /**
     * Splits the query into decoded keys mapped to their values in order of appearance, returning
     * null when the URL has no query. Example: "a=1&a=2&b" gives {a:[1,2], b:[null]}. A pair with
     * no "=" or with "=" first (such as "=x") is used whole and undecoded as the key, with a null
     * value. "k=" also yields a null value.
     */
    public static Map<String, List<String>> splitQuery (final URL url) throws Exception {
        if (url.getQuery() == null) return null;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        for (final String pair : url.getQuery().split("&")) {
            Log.d("splitQuery", "pair : " + pair);
            String key;
            final int delimiterIndex = pair.indexOf("=");
            if (delimiterIndex > 0) {
                key = URLDecoder.decode(pair.substring(0, delimiterIndex), "UTF-8");
            } else {
                key = pair;
            }
            Log.d("splitQuery", "key : " + key);
            if (!params.containsKey(key)) {
                params.put(key, new LinkedList<String>());
            }
            String value = (delimiterIndex > 0 && pair.length() > delimiterIndex + 1) ? URLDecoder.decode(pair.substring(delimiterIndex + 1), "UTF-8") : null;
            Log.d("splitQuery", key + " = " + value);
            params.get(key).add(value);
        }
        return params;
    }

    private static boolean sameOrigin(final URL a, final URL b) {
        final int portA = a.getPort() != -1 ? a.getPort() : a.getDefaultPort();
        final int portB = b.getPort() != -1 ? b.getPort() : b.getDefaultPort();
        return a.getProtocol().equalsIgnoreCase(b.getProtocol())
                && a.getHost().equalsIgnoreCase(b.getHost())
                && portA == portB;
    }

    /**
     * Writes to logcat and also to the task's own log, with a prefix that marks lines from this
     * class.
     */
    private void log(final String message) {
        Log.d("HTTPWorker", message);
        task.log("HW.l:" + message);
    }

    private void logError(final String message, final Throwable t) {
        Log.e("HTTPWorker", message, t);
        task.log("HW.l:" + message + " error:" + t.getMessage());
    }

    /**
     * Pošiljanje vseh requestov
     */
	@Override
	public final void run() {
        // The task's fields are recorded before the state check, so even a rejected run leaves its
        // thread and runnable on the task.
        log("run(): " + this.task.state + ", " + this.task.getTaskList().size());

        this.task.thread = Thread.currentThread();
        this.task.runnable = this;

        // Only a NEW task is sent, so calling run again after it has started does nothing.
        if (this.task.state != DbTask.State.NEW) return;

        task.setState(DbTask.State.START, null);

        // An empty item list ends at OKLOCAL without opening any connection.
        if (task.getTaskList().size() == 0) {
            task.setState(DbTask.State.OKLOCAL, null);
            return;
        }

        // obdelaj requeste če obstajajo
        log("RQ size : " + task.getTaskList().size());

        // Each item is handled on its own, and an exception only marks that item ERRPART before
        // the loop moves on to the next one.
        for (final TaskItem taskItem : task.getTaskList()) {
            HttpURLConnection conn = null;
            try {
                // From here on, "task" is the TaskItem being sent and "this.task" is the owning
                // DbTask. A redirect reuses this same item object with a new url.
                TaskItem task = taskItem;

                // This stays ERRPART unless some hop's readResponse returns true. Once it is
                // OKPART, later hops cannot turn it back.
                DbTask.State result = DbTask.State.ERRPART;
                // vsako posamezno kreiraj
                taskItem.values = null;
                // This is set from the first hop's URL and is not changed by later hops, so
                // credentials follow only that origin.
                URL originUrl = null;
                // pošlji request
                while (task != null) {
                    // A non-empty redirect list means this is a redirect hop, and such hops always
                    // use GET.
                    final HttpMethod method = task.getValues().size() > 0 ? HttpMethod.GET : this.task.method;
                    String urlStr = task.url;

                    // Only the first hop appends the body as parameters. Keys are not encoded and
                    // values are cast to String. If the cast fails, the error is logged and the
                    // URL stays unchanged, because urlStr is only extended after the whole string
                    // is built.
                    if (method == HttpMethod.GET && task.body != null && task.getValues().size() == 0) {
                        try {
                            final Map bodyParams = (Map) task.body;
                            if(bodyParams.size() > 0) {
                                final StringBuffer paramsSb = new StringBuffer();
                                for (final String key : (Set<String>) bodyParams.keySet()) {
                                    if (paramsSb.length() > 0) paramsSb.append("&");
                                    paramsSb.append(key);
                                    paramsSb.append("=");
                                    paramsSb.append(URLEncoder.encode((String) bodyParams.get(key), "UTF-8"));
                                }

                                // Example: url "x?" with body {q:"a b"} becomes "x?&q=a+b", and
                                // the "?&" cleanup below turns it into "x?q=a+b".
                                if (!urlStr.contains("?")) {
                                    urlStr += "?";
                                } else {
                                    urlStr += "&";
                                }
                                urlStr += paramsSb.toString();
                            }
                        } catch (final Exception e) {
                            logError("er> " + e.getMessage(), e);
                        }
                    }

                    if (urlStr.contains("?&")) {
                        urlStr = urlStr.replace("?&", "?");
                    }

                    final URL url = new URL(urlStr);
                    if (originUrl == null) originUrl = url;
                    // Checked again on every hop, so a redirect to another host loses the Cookie
                    // and Authorization headers.
                    final boolean sendCredentials = sameOrigin(originUrl, url);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod(method.name());

                    log(" reqUrl=" + urlStr);
                    log(" reqContent=" + this.task.contentType);

                    // The JSON default Content-Type is written onto the
                    // DbTask, so later items, GETs included, send it too.
                    if (method == HttpMethod.POST && this.task.contentType == null) {
                        this.task.contentType = "application/json; charset=UTF-8";
                    }
                    if (this.task.contentType != null)
                        conn.setRequestProperty("Content-Type", this.task.contentType);
                    // All stored cookies are sent, joined with "; ", whatever their domain or
                    // path. Only the origin check above limits where they go.
                    if (sendCredentials && cookieManager != null && cookieManager.getCookieStore().getCookies().size() > 0) {
                        final String cookiesString = TextUtils.join("; ", cookieManager.getCookieStore().getCookies());
                        log(" reqCookies=" + cookieManager.getCookieStore().getCookies().size());
                        conn.setRequestProperty("Cookie", cookiesString);
                    }

                    // A chunk length of 0 asks HttpURLConnection for its default chunk size.
                    if (method == HttpMethod.POST) conn.setChunkedStreamingMode(0);
                    // Both timeouts are 30 seconds, given in milliseconds.
                    conn.setReadTimeout(30000);
                    conn.setConnectTimeout(30000);
                    // Automatic redirects are off so that this loop handles Location itself and
                    // can apply the origin check and the hop limit.
                    conn.setInstanceFollowRedirects(false);
                    // A fixed browser-style User-Agent is sent, and HttpConfig's user agent is not
                    // used here.
                    conn.setRequestProperty( "User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Safari/537.36 OPR/48.0.2685.39");
                    conn.setRequestProperty( "Accept-Language", "en-US, en;q=0.8");
                    conn.setRequestProperty( "Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
                    conn.setRequestProperty( "Host", ""+url.getHost());
                    conn.setRequestProperty( "Connection", "keep-alive");

                    // The task's name is sent as the bearer token.
                    if (sendCredentials && this.task.name != null) {
                        conn.setRequestProperty("Authorization", "Bearer " + this.task.name);
                    }

                    if (method == HttpMethod.POST) {
                        if (task.body != null) {
                            String dataToSend = "";
                            if ("application/json; charset=UTF-8".equals(this.task.contentType)) {

                                // The Gson instance comes from a shared pool and is returned in
                                // finally, even if serialization throws.
                                Gson gson = ObjectStore.acquireGson();
                                try {
                                    dataToSend = gson.toJson(task.body);
                                } finally {
                                    ObjectStore.releaseGson(gson);
                                }
                            } else if ("application/x-www-form-urlencoded".equals(this.task.contentType)) {
                                // Keys and values are both URL-encoded. String.valueOf turns a
                                // null value into "null".
                                final Map<String, String> postParams = (Map) task.body;
                                final StringBuilder result2 = new StringBuilder();
                                for (final Map.Entry<String, String> entry : postParams.entrySet()) {
                                    if (result2.length() != 0) result2.append('&');
                                    result2.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                                    result2.append('=');
                                    result2.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                                }
                                dataToSend = result2.toString();
                            }

                            log("dataToSend " + dataToSend);
                            byte[] postData = dataToSend.getBytes("UTF-8");
                            // The octet-stream branch zips the serialized body as an entry named
                            // "postData". It then adds each attachment in task.headers: a File
                            // becomes an entry named after the file, and an InputStream becomes an
                            // entry named after its key.
                            if (this.task.contentType.equals("application/octet-stream")) {
                                // stream pošiljanje ... datoteka
                                conn.setDoOutput(true);

                                final ZipOutputStream zos = new ZipOutputStream(conn.getOutputStream());
                                final ZipEntry e = new ZipEntry("postData");
                                zos.putNextEntry(e);
                                zos.write(postData);

                                zos.closeEntry();
                                zos.flush();

                                if (task.headers != null && task.headers.size() > 0) {
                                    // deloma v isti stream
                                    final byte[] buf = new byte[16384];
                                    int len;
                                    for (final KeyValue kv : task.headers) {
                                        if (kv.value.getClass() == File.class) {
                                            File f = (File) kv.value;
                                            FileInputStream in = new FileInputStream(f);
                                            try {
                                                final ZipEntry e2 = new ZipEntry(f.getName());
                                                zos.putNextEntry(e2);
                                                while ((len = in.read(buf)) > 0) {
                                                    zos.write(buf, 0, len);
                                                }
                                                zos.closeEntry();
                                            } finally {
                                                // The file stream is closed even if writing to the
                                                // zip fails.
                                                in.close();
                                            }
                                        } else if (kv.value instanceof InputStream) {
                                            InputStream in = (InputStream) kv.value;
                                            final ZipEntry e2 = new ZipEntry(kv.key);
                                            zos.putNextEntry(e2);
                                            while ((len = in.read(buf)) > 0) {
                                                zos.write(buf, 0, len);
                                            }
                                            zos.closeEntry();
                                            in.close();
                                        } else {
                                            // Attachments of any other type are only logged and
                                            // are not sent.
                                            log("TODO(else): attachment.getAttachment().getClass()="+kv.value.getClass());
                                        }

                                        zos.flush();
                                    }
                                }
                                // finish() writes the zip central directory but leaves the
                                // connection's stream open.
                                zos.finish();
                            } else {
                                // Content-Length is the UTF-8 byte count of the body, not the
                                // number of characters.
                                conn.addRequestProperty("Content-Length", String.valueOf(postData.length));
                                conn.setDoOutput(true);

                                //Send request
                                OutputStream wr = conn.getOutputStream();
                                wr.write(postData);
                                wr.flush();
                            }
                        }
                    }

                    // pridobi pretvorjen odgovor
                    log(" ResponseCode = " + conn.getResponseCode());
                    // The status code is stored in the item's retries field.
                    task.retries = conn.getResponseCode();
                    // For error statuses HttpURLConnection throws here, so the item drops to the
                    // catch block and is marked ERRPART.
                    boolean readResult = this.task.readResponse(task, conn.getInputStream());
                    if(readResult) result = DbTask.State.OKPART;

                    final Map<String, List<String>> respHeaders;
                    final List<HttpCookie> cookies;
                    // The first hop starts new collections. Redirect hops add to the ones stored
                    // on the item by the previous hop, so headers and cookies pile up across the
                    // chain.
                    if (task.getValues().size() == 0) {
                        respHeaders = new HashMap<>();
                        cookies = new ArrayList<>();
                    } else {
                        respHeaders = task.responseHeaders;
                        cookies = task.cookies;
                    }

                    // vsi response headerji
                    String followRedirects = null;
                    log("RESP header START ---");
                    for(final Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                        // Values under the same header name are kept from earlier hops and added
                        // to.
                        List<String> list = respHeaders.get(header.getKey());
                        if (list == null) list = new ArrayList<>();
                        final boolean setCookies = "Set-Cookie".equalsIgnoreCase(header.getKey());
                        final boolean locationF = "Location".equalsIgnoreCase(header.getKey());
                        for (final String value : header.getValue()) {
                            list.add(value);
                            if (setCookies) {
                                // Every parsed cookie goes into the item's list, but only the
                                // first one from each Set-Cookie value is put in the shared store,
                                // with no URI.
                                List<HttpCookie> parsedList = HttpCookie.parse(value);
                                if (parsedList != null && parsedList.size() > 0) {
                                    cookies.addAll(parsedList);

                                    if (cookieManager != null) {
                                        log("RESP cookie: " + parsedList.get(0).getName());
                                        cookieManager.getCookieStore().add(null, parsedList.get(0));
                                    }
                                }
                            }
                            // If several Location values come back, the last one is used.
                            if (locationF) {
                                followRedirects = value;
                            }
                        }
                        log("RESP header> " + header.getKey() + " : " + (setCookies ? "[" + list.size() + " cookies]" : String.valueOf(list)));
                        respHeaders.put(header.getKey(), list);
                    }
                    log("RESP header END ---");
                    log("new redirect url:" + followRedirects + " , number of redirect locations already in the list = " +task.getValues().size());
                    // preuzmi vse redirekte
                    if (followRedirects != null) {
                        TaskItem newTask = null;
                        // A disabled item does not follow redirects. It keeps the collected
                        // headers and ends the loop.
                        if (task.enabled) {
                            // pošlji novo zahtevo
                            if(task.getValues().size() <= 10) {
                                // A relative Location is resolved against the URL of the current
                                // hop.
                                task.url = new URL(url, followRedirects).toString();
                                newTask = task;
                            }
                            else {
                                Log.w("HTTPWorker", "redirect: TOO MANY (>10): "+task.getValues().size());
                            }
                        }

                        // Adding the location makes the next hop a GET that carries no body
                        // parameters.
                        if (newTask != null) newTask.getValues().add(followRedirects);
                        task = newTask;
                    } else {
                        task = null;
                    }

                    // daj nazaj podatke za response headerje
                    taskItem.responseHeaders = respHeaders;
                    taskItem.cookies = cookies;

                    conn.disconnect();
                }

                // The state is reported once per item, after its redirect chain ends, and not once
                // per hop.
                this.task.setState(result, taskItem);
            } catch (final Exception e) {
                // označi kot napako
                this.task.setState(DbTask.State.ERRPART, taskItem);

                // If the failure came before a connection was opened, conn is still null, and that
                // error is only logged here.
                try {
                    conn.disconnect();
                } catch (Exception exception) {
                    logError("Exception on try disconnect: " + exception.getMessage(), exception);
                    exception.printStackTrace();
                }

                logError("Exception!!! " + e.getMessage(), e);
                e.printStackTrace();
            }
        }

	}

}
