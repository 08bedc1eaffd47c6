package tg.mob.dbtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.cyrotia.audioguide.ServerHttpConfig;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.model.DataBox;
import com.cyrotia.model.user.User;
import com.cyrotia.mtg.model.misc.WebMessage;
import com.cyrotia.mtg.model.misc.WebResp;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbTaskLoopbackTest {

    private HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    private static Message awaitEnd(List<Message> messages) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (messages.isEmpty() || messages.get(messages.size() - 1).arg1 < DbTask.State.OKPART.id)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return messages.get(messages.size() - 1);
    }

    private static Handler collector(List<Message> messages) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    @Test
    public void theUserRequestGoesToTheServerOfTheSettingAndItsReplyLandsInTheObjectStore() throws Exception {
        AtomicReference<String> auth = new AtomicReference<>();
        AtomicReference<String> body = new AtomicReference<>();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rest/ds/upd", exchange -> {
            auth.set(exchange.getRequestHeaders().getFirst("Authorization"));
            body.set(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            byte[] reply = ("{\"dataBox\":{\"objects\":[{\"type\":\"User\",\"id\":\"u1\",\"group\":\"USR\","
                    + "\"groupId\":\"u7\",\"status\":1,\"stamp\":5,"
                    + "\"payload\":{\"id\":\"u1\",\"firstName\":\"Anna\",\"lastName\":\"Muster\"}}]}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();

        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ServerHttpConfig.KEY_SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        HotelInfoPreferences.storeToken("token-7");
        HotelInfoPreferences.storeUserId("u7");
        DbTasks.init(app, new ServerHttpConfig(app));

        List<Message> messages = new ArrayList<>();
        DbTasks.requestUserTask(collector(messages), 42, DbTasks.Mode.REMOTE);

        Message last = awaitEnd(messages);
        assertEquals(42, last.what);
        assertEquals(DbTask.State.OKPART.id, last.arg1);
        assertEquals("Bearer token-7", auth.get());
        assertTrue(body.get(), body.get().contains("\"USR\"") && body.get().contains("User"));

        User user = ObjectStore.getInstance().getUser();
        assertNotNull(user);
        assertEquals("Anna", user.getFirstName());
    }

    @Test
    public void aTaskSetToOctetStreamSendsItsFilesZippedUnderThatContentType() throws Exception {
        AtomicReference<String> type = new AtomicReference<>();
        List<String> entries = new ArrayList<>();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rest/ds/putbindata/skip/keep", exchange -> {
            type.set(exchange.getRequestHeaders().getFirst("Content-Type"));
            try (ZipInputStream zip = new ZipInputStream(exchange.getRequestBody())) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) entries.add(e.getName() + "=" + new String(readAll(zip), StandardCharsets.UTF_8));
            }
            byte[] reply = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ServerHttpConfig.KEY_SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        DbTasks.init(app, new ServerHttpConfig(app));
        File db = new File(app.getFilesDir(), "TGDB_copy.db");
        Files.write(db.toPath(), "rows".getBytes(StandardCharsets.UTF_8));

        List<Message> messages = new ArrayList<>();
        JsonResponse task = DbTasks.fetchUrl(collector(messages), DbTasks.getConfig().getBaseUrl() + "/rest/ds/putbindata/skip/keep",
                HttpWorker.HttpMethod.POST, new DataBox(), 9);
        task.contentType = "application/octet-stream";
        KeyValue file = new KeyValue();
        file.key = db.getName();
        file.value = db;
        task.getTaskList().get(0).headers = new ArrayList<>(Arrays.asList(file));
        DbTasks.execute(task);

        assertEquals(DbTask.State.OKPART.id, awaitEnd(messages).arg1);
        assertEquals("application/octet-stream", type.get());
        assertEquals(Arrays.asList("postData=", "TGDB_copy.db=rows"), entries);
    }

    @Test
    public void aGetOfTheUserServerHandsItsReplyToTheHandler() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rest/user/identify_get_options", exchange -> {
            byte[] reply = "{\"availableOptions\":[\"sms\"]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders("GET".equals(exchange.getRequestMethod()) ? 200 : 405, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ServerHttpConfig.KEY_SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        DbTasks.init(app, new ServerHttpConfig(app));

        List<Message> messages = new ArrayList<>();
        DbTasks.requestUrl(collector(messages), DbTasks.getConfig().getServerUrl() + "/rest/user/identify_get_options", 5);
        Message last = awaitEnd(messages);
        assertEquals(DbTask.State.OKPART.id, last.arg1);
        assertEquals(Arrays.asList("sms"), ((TaskItem) last.obj).response.get("availableOptions"));
    }

    @Test
    public void theStoreGsonReadsAWebReplyWithItsFieldErrorsAsMessages() {
        WebResp resp = ObjectStore.createGsonBuilder().create().fromJson(
                "{\"rez\":0,\"ferr\":{\"mobile\":{\"type\":\"err\",\"message\":\"wrong number\"}}}", WebResp.class);
        assertEquals(1, resp.getErrCount());
        assertTrue(((Map<?, ?>) resp.get("ferr")).get("mobile") instanceof WebMessage);
    }
}
