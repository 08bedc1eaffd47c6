/* Stand-in for the app's servers (the "*.example" hosts), served on loopback: see the class comment below. */
package com.cyrotia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's servers, the hosts named "*.example" in the code (auth, partner search,
 * destination list, QR and slug resolver, chat, notifications, health, journal and user data,
 * questionnaires, routing, and the media/data hosts), for runs and tests on one machine.
 * <p>
 * {@link #start(File)} serves plain HTTP on port 80 and HTTPS on port 443 (under a self-signed
 * certificate made at start for all those host names) of the first loopback address 127.0.0.N
 * (N from 2) whose two ports are free, so that servers of JVMs side by side each take their own.
 * It writes the JVM's host-name file (the file named by -Djdk.net.hosts.file, which the JVM reads
 * on each look-up) mapping every "*.example" name to that address and "localhost" to 127.0.0.1,
 * so every HTTP client of the JVM reaches it under the names the code gives; the default SSL
 * context, the default socket factory of HttpsURLConnection and the javax.net.ssl.trustStore
 * setting (read by clients that make their own SSL context) trust the certificate.
 * {@link #stop()} removes the host-name file and puts the JVM's settings back. A JVM started
 * without -Djdk.net.hosts.file cannot be pointed at the stand-in: start throws.
 * <p>
 * One server serves all hosts, dispatching by path, and in the same way the hotel hotspot's
 * captive portal under its own name ({@link CaptivePortal}). Requests no area handles are served as files
 * of the data folder: "/pub/x" and "/x" read "dataDir/x" ("*.sqlitez" go out with
 * "Content-Encoding: gzip", as they are stored gzipped). The data folder also holds
 * destinations.json (the City list), partners.json (the partners, see {@link PartnerService}),
 * notifications.json (see {@link PushService}) and objects.json (the data store's objects of the
 * destinations and hotels, such as their Wi-Fi networks, see {@link WifiService}).
 * <p>
 * From the command line, {@code java -Djdk.net.hosts.file=FILE com.cyrotia.server.StandInServer
 * DATA_DIR} serves until stopped and prints the JVM settings that point another JVM at it.
 */
public final class StandInServer {

    /** The host names of the code; the certificate names them all. */
    static final String[] HOSTS = {"admin.portal.example", "api.example", "app-host.example", "app-server.example",
            "app.example", "audioguide.example", "backend.example", "cdn.example", "chat-api.example",
            "chat-service.example", "citydata.example", "content-host.example", "content.example",
            "grhp.routing.example", "guide-service.example", "images.example", "journal-service.example",
            "media-host.example", "media-server.example", "media.example", "portal.example", "qr-service.example",
            "server.example", "service-host.example", "service.example", "share.example", "tour-service.example",
            "tourapp.example", "tours.example", "tracks.example", "updates.example", "www.health-partner.example"};

    private static final String PASSWORD = "stand-in";

    /** Answers a call of one endpoint. */
    interface Handler {
        void handle(Call call) throws IOException;
    }

    private static final class Route {
        final String method;
        final String path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }

        /** A path ending in "/" takes everything below it. */
        boolean matches(Call call) {
            return method.equals(call.method) && (path.endsWith("/") ? call.path.startsWith(path) : call.path.equals(path));
        }
    }

    final File dataDir;
    final Gson gson = new GsonBuilder().serializeNulls().create();
    final AuthService auth;
    final PartnerService partners;
    final CaptivePortal portal = new CaptivePortal();
    final WifiService wifi;
    private final List<Route> routes = new ArrayList<>();

    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;
    private File tlsDir;
    private File hostsFile;
    private SSLContext previousContext;
    private SSLSocketFactory previousFactory;
    private static final String[] TRUST_STORE_KEYS = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStoreType",
            "javax.net.ssl.trustStorePassword"};
    private final java.util.Map<String, String> previousTrustStore = new java.util.HashMap<>();

    private StandInServer(File dataDir) {
        this.dataDir = dataDir;
        auth = new AuthService(this);
        partners = new PartnerService(this);
        auth.register();
        partners.register();
        new ChatService(this).register();
        new PushService(this).register();
        new HealthService(this).register();
        new JournalService(this).register();
        new RouteService(this).register();
        wifi = new WifiService(this, portal);
        wifi.register();
    }

    /**
     * Starts the servers on 127.0.0.1, serving the given data folder, and points this JVM's
     * "*.example" URLs at them.
     */
    public static StandInServer start(File dataDir) throws IOException {
        StandInServer server = new StandInServer(dataDir);
        server.open();
        return server;
    }

    /** The loopback address that the "*.example" names of this JVM lead to. */
    public InetAddress getAddress() {
        return http.getAddress().getAddress();
    }

    public synchronized void stop() {
        hostsFile.delete();
        if (previousContext != null) SSLContext.setDefault(previousContext);
        if (previousFactory != null) HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        for (String key : TRUST_STORE_KEYS) {
            if (previousTrustStore.get(key) != null) System.setProperty(key, previousTrustStore.get(key));
            else System.clearProperty(key);
        }
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
        for (File f : tlsDir.listFiles()) f.delete();
        tlsDir.delete();
    }

    void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private void open() throws IOException {
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts == null) throw new IllegalStateException("start the JVM with -Djdk.net.hosts.file=FILE");
        hostsFile = new File(hosts);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        SSLContext[] contexts = makeCertificate();
        for (int n = 2; http == null; n++) {
            if (n > 254) throw new BindException("no loopback address with ports 80 and 443 free");
            InetAddress address = InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) n});
            try {
                https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            } catch (BindException e) {
                continue;
            }
            try {
                http = HttpServer.create(new InetSocketAddress(address, 80), 0);
            } catch (BindException e) {
                https.stop(0);
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(contexts[0]));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", this::dispatch);
            s.setExecutor(pool);
            s.start();
        }
        StringBuilder names = new StringBuilder("127.0.0.1 localhost\n");
        for (String host : HOSTS) names.append(getAddress().getHostAddress()).append(' ').append(host).append('\n');
        names.append(getAddress().getHostAddress()).append(' ').append(CaptivePortal.HOST).append('\n');
        Files.write(hostsFile.toPath(), names.toString().getBytes(StandardCharsets.UTF_8));

        try {
            previousContext = SSLContext.getDefault();
        } catch (Exception ignored) {
        }
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        for (String key : TRUST_STORE_KEYS) previousTrustStore.put(key, System.getProperty(key));
        SSLContext.setDefault(contexts[1]);
        HttpsURLConnection.setDefaultSSLSocketFactory(contexts[1].getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", new File(tlsDir, "trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
    }

    /**
     * Makes a key pair and a self-signed certificate for all host names with the JDK's keytool.
     * Returns the server's context and a client context that trusts the certificate.
     */
    private SSLContext[] makeCertificate() throws IOException {
        tlsDir = Files.createTempDirectory("stand-in-tls").toFile();
        File keys = new File(tlsDir, "server.p12");
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "30", "-dname", "CN=stand-in", "-ext", san.toString(), "-keystore", keys.getPath(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) throw new IOException("keytool: " + out);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keys)) {
                keyStore.load(in, PASSWORD.toCharArray());
            }
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("stand-in", keyStore.getCertificate("server"));
            try (OutputStream o = new FileOutputStream(new File(tlsDir, "trust.p12"))) {
                trust.store(o, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext server = SSLContext.getInstance("TLS");
            server.init(kmf.getKeyManagers(), null, null);
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, tmf.getTrustManagers(), null);
            return new SSLContext[]{server, client};
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            out.flush();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange, readAll(exchange.getRequestBody()));
            if (CaptivePortal.HOST.equals(call.host)) {
                portal.handle(call);
                return;
            }
            for (Route route : routes) {
                if (route.matches(call)) {
                    route.handler.handle(call);
                    return;
                }
            }
            if (call.method.equals("GET") || call.method.equals("HEAD")) {
                serveFile(call);
            } else {
                call.reply(404, null);
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    /** "/pub/x" and "/x" read "dataDir/x"; nothing outside the data folder is served. */
    private void serveFile(Call call) throws IOException {
        String path = call.path.startsWith("/pub/") ? call.path.substring(4) : call.path;
        File file = new File(dataDir, path);
        if (!file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator) || !file.isFile()) {
            call.reply(404, null);
            return;
        }
        String name = file.getName();
        if (name.endsWith(".sqlitez")) call.exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        call.exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json; charset=UTF-8"
                : name.endsWith(".sqlite") || name.endsWith(".sqlitez") ? "application/x-sqlite3" : "application/octet-stream");
        if (call.method.equals("HEAD")) {
            call.exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
            call.exchange.sendResponseHeaders(200, -1);
            return;
        }
        call.exchange.sendResponseHeaders(200, file.length());
        try (InputStream in = new FileInputStream(file); OutputStream out = call.exchange.getResponseBody()) {
            pipe(in, out);
        }
    }

    /** Reads a JSON file of the data folder; an absent file reads as an empty array. */
    JsonArray readArray(String name) {
        File file = new File(dataDir, name);
        if (!file.isFile()) return new JsonArray();
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    static String text(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** One request: method, path, host, body and bearer token, with the reply. */
    final class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final String host;
        final byte[] body;

        Call(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            String h = exchange.getRequestHeaders().getFirst("Host");
            this.host = h == null ? null : h.replaceFirst(":\\d+$", "");
            this.body = body;
        }

        String query() {
            return exchange.getRequestURI().getRawQuery();
        }

        String token() {
            String a = exchange.getRequestHeaders().getFirst("Authorization");
            return a != null && a.startsWith("Bearer ") ? a.substring(7) : null;
        }

        /** The account of the bearer token, or null. */
        AuthService.Account account() {
            return auth.byToken(token());
        }

        /** The path after the given prefix, split at "/". */
        String[] rest(String prefix) {
            return path.substring(prefix.length()).split("/");
        }

        JsonElement json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        }

        JsonObject object() {
            return json().getAsJsonObject();
        }

        /** The parts of a multipart body by name; a file part's name also under "NAME.filename". */
        Map<String, byte[]> parts() {
            Map<String, byte[]> parts = new LinkedHashMap<>();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.contains("boundary=")) return parts;
            String marker = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (int start = text.indexOf(marker); start >= 0; ) {
                int headersEnd = text.indexOf("\r\n\r\n", start);
                int end = headersEnd < 0 ? -1 : text.indexOf("\r\n" + marker, headersEnd);
                if (end < 0) break;
                String headers = text.substring(start, headersEnd);
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    parts.put(name.group(1), text.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1));
                    if (file.find()) parts.put(name.group(1) + ".filename", file.group(1).getBytes(StandardCharsets.ISO_8859_1));
                }
                start = end + 2;
            }
            return parts;
        }

        /** Replies the value as JSON; a null value replies an empty body. */
        void reply(int code, Object value) throws IOException {
            if (value == null) {
                exchange.sendResponseHeaders(code, -1);
                return;
            }
            bytes(code, (value instanceof JsonElement ? value.toString() : gson.toJson(value)).getBytes(StandardCharsets.UTF_8),
                    "application/json; charset=UTF-8");
        }

        void bytes(int code, byte[] data, String type) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(new File(args.length > 0 ? args[0] : "."));
        System.out.println("Stand-in servers on " + server.getAddress().getHostAddress() + "; point a JVM at them with:");
        System.out.println("  -Djdk.net.hosts.file=" + server.hostsFile.getAbsolutePath() + " -Djavax.net.ssl.trustStore="
                + new File(server.tlsDir, "trust.p12") + " -Djavax.net.ssl.trustStoreType=PKCS12 -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
        Thread.currentThread().join();
    }
}
