package com.cyrotia.utils.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestHelperLoopbackTest {

    private HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    @Test
    public void aGetRequestCarriesTheTokenAndItsJsonReplyIsParsed() throws Exception {
        AtomicReference<String> auth = new AtomicReference<>();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rest/journal/access/", exchange -> {
            auth.set(exchange.getRequestHeaders().getFirst("Authorization"));
            boolean known = exchange.getRequestURI().getPath().endsWith("/j1/pub");
            byte[] reply = (known ? "{\"access\":\"pub\",\"views\":3}" : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 404, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/rest/journal/access/";

        HttpRequestHelper.setToken("hotel-token");
        ResponseData ok = HttpRequestHelper.sendGetRequest(base + "j1/pub");
        assertEquals(200, ok.getCode());
        assertEquals("Bearer hotel-token", auth.get());
        assertEquals("pub", ok.getBody().get("access"));
        assertEquals(3, ok.getBody().get("views"));

        ResponseData missing = HttpRequestHelper.sendGetRequest(base + "j2/pub");
        assertEquals(404, missing.getCode());
        assertNull(missing.getBody());
    }
}
