/* Stand-in for the captive portal of a hotel's Wi-Fi hotspot, served on loopback: see the class comment below. */
package com.cyrotia.server;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the captive portal of a hotel's Wi-Fi hotspot, a device of the hotel's network
 * that the provider's login form names ("http://hotspot.example/login"). It issues tickets, a
 * login and a password, to the hotel's server, and lets a device in when its login form
 * (form-encoded "username" and "password") carries a pair it issued: 200, else 403.
 */
final class CaptivePortal {

    /** The portal's host name; the stand-in serves it on its own address. */
    static final String HOST = "hotspot.example";

    private final SecureRandom random = new SecureRandom();
    /** Login to password of the tickets issued. */
    private final Map<String, String> tickets = new ConcurrentHashMap<>();

    /** A new ticket: {login, password}. */
    String[] issue() {
        String[] ticket = {"guest" + (100000 + random.nextInt(900000)), String.format("%08d", random.nextInt(100000000))};
        tickets.put(ticket[0], ticket[1]);
        return ticket;
    }

    /** POST /login with the form fields username and password. */
    void handle(StandInServer.Call call) throws IOException {
        if (!call.method.equals("POST") || !call.path.equals("/login")) {
            call.reply(404, null);
            return;
        }
        String login = null;
        String password = null;
        for (String pair : new String(call.body, StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8");
            if (kv[0].equals("username")) login = value;
            if (kv[0].equals("password")) password = value;
        }
        boolean issued = login != null && password != null && password.equals(tickets.get(login));
        call.bytes(issued ? 200 : 403, (issued ? "online" : "wrong ticket").getBytes(StandardCharsets.UTF_8), "text/plain");
    }
}
