package com.cyrotia.audioguide.ui.activities.hotels;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.nidwalden.R;
import com.facebook.AccessToken;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The login screen's social sign-ins, with the auth server on loopback: the account that a sign-in hands back goes
 * to the server, and the server's token is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelInfoLoginActivityTest {

    private static final BlockingQueue<String> authRequests = new LinkedBlockingQueue<>();
    private HttpServer server;

    @Before
    public void serveAuthOnLoopback() throws IOException {
        authRequests.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            if (path.startsWith("/rest/auth/")) {
                authRequests.add(path + " " + body);
                reply(exchange, 200, "{\"token\":\"server-token\",\"userId\":\"u1\"}");
            } else {
                reply(exchange, 404, "");
            }
        });
        server.start();
        Loopback.route(server.getAddress().getPort());
    }

    @After
    public void stop() {
        server.stop(0);
        LoginButton.setSignInAnswer(null);
        TwitterLoginButton.setSignInAnswer(null);
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void facebookSendsTheSignedInTokenAndKeepsTheServersToken() throws Exception {
        LoginButton.setSignInAnswer(new AccessToken("fb-token", "1001", new Date(System.currentTimeMillis() + 3600000)));
        HotelInfoLoginActivity activity = openWithTermsAccepted();

        activity.tryToLoginViaFB(null);
        ShadowLooper.idleMainLooper();

        String request = nextAuthRequest();
        assertTrue(request, request.startsWith("/rest/auth/delayedLoginViaSN2 "));
        assertTrue(request, request.contains("fb-token") && request.contains("facebook"));
        assertEquals("server-token", awaitStoredToken());
    }

    @Test
    public void twitterSendsTheSessionsTokenAndSecret() throws Exception {
        TwitterLoginButton.setSignInAnswer(new TwitterSession(new TwitterAuthToken("tw-token", "tw-secret")));
        HotelInfoLoginActivity activity = openWithTermsAccepted();

        activity.tryToLoginViaTW(null);
        ShadowLooper.idleMainLooper();

        String request = nextAuthRequest();
        assertTrue(request, request.startsWith("/rest/auth/delayedLoginViaSN2 "));
        assertTrue(request, request.contains("tw-token@@@tw-secret") && request.contains("twitter"));
        assertEquals("server-token", awaitStoredToken());
    }

    @Test
    public void googleRegistersTheAccountWithItsNamesAndAPasswordFromItsId() throws Exception {
        HotelInfoLoginActivity activity = openWithTermsAccepted();
        activity.tryToLoginViaGoogle(null);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;

        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"1098765432\",\"email\":\"ann@guest.example\","
                + "\"givenName\":\"Ann\",\"familyName\":\"Lee\",\"expirationTime\":4102444800,"
                + "\"obfuscatedIdentifier\":\"ann\",\"grantedScopes\":[]}");
        Intent answer = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, answer);

        String request = nextAuthRequest();
        assertTrue(request, request.startsWith("/rest/auth/delayedRegister "));
        assertTrue(request, request.contains("ann@guest.example") && request.contains("Ann") && request.contains("Lee")
                && request.contains("10987654"));
        assertEquals("server-token", awaitStoredToken());
    }

    @Test
    public void aCanceledSignInSendsNothingAndWarnsOfNothing() throws Exception {
        HotelInfoLoginActivity activity = openWithTermsAccepted();
        ShadowToast.reset();

        activity.tryToLoginViaFB(null);
        activity.tryToLoginViaTW(null);
        ShadowLooper.idleMainLooper();

        assertNull(authRequests.poll(1, TimeUnit.SECONDS));
        assertNull(HotelInfoLoginActivity.socialToken);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static HotelInfoLoginActivity openWithTermsAccepted() {
        HotelInfoLoginActivity activity = Robolectric.buildActivity(HotelInfoLoginActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.HotelInfoTermsCheckBox)).setChecked(true);
        return activity;
    }

    private static String nextAuthRequest() throws InterruptedException {
        String request = authRequests.poll(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the auth server", request);
        return request;
    }

    /** Lets the task's answer reach the screen, which keeps the server's token. */
    private static String awaitStoredToken() throws InterruptedException {
        for (int i = 0; i < 100 && !"server-token".equals(HotelInfoPreferences.getToken()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        return HotelInfoPreferences.getToken();
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Sends every http and https request of the process to the loopback server, whatever host it names. */
    static final class Loopback {
        static synchronized void route(int port) {
            System.setProperty("loopback.port", String.valueOf(port));
            if (System.getProperty("loopback.routed") != null) return;
            System.setProperty("loopback.routed", "true");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger("loopback.port"), url.getFile()).openConnection(Proxy.NO_PROXY);
                }
            });
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.getInteger("loopback.port"))));
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
        }
    }
}
