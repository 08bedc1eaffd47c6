/* Stand-in for the app's servers (the "*.example" hosts), served on loopback: see the class comment below. */
package com.cyrotia.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's health service (".../rest/health/..."): keeps the contact keys an ill
 * user reports with its confirmation code, answers whether the caller was such a contact, and
 * keeps the visits of the footprint (a visit id stored twice answers 409).
 * <p>
 * A contact key is the MD5 (upper-case hex) of a device's Bluetooth address, as the app's scanner
 * records it; the caller is known by the key of the device id it registered with.
 */
final class HealthService {

    private final StandInServer server;
    /** Contact key to the time of the contact ("yyyy-MM-dd HH:mm:ss"), from the reports of ill users. */
    private final Map<String, String> infectedKeys = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> visits = new ConcurrentHashMap<>();

    HealthService(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.on("POST", "/rest/health/saveNearUserKeys", this::saveKeys);
        server.on("POST", "/rest/health/findInfectedContact", this::findInfected);
        server.on("POST", "/rest/health/myvisits", this::saveVisit);
    }

    /** {"userKeys": [{KEY: "TIME"}], "confirmCode": "ABCDEFGH"}: the keys are kept. */
    private void saveKeys(StandInServer.Call call) throws IOException {
        JsonObject request = call.object();
        String code = StandInServer.text(request, "confirmCode");
        if (call.account() == null || code == null || !request.has("userKeys")) {
            call.reply(400, null);
            return;
        }
        int count = 0;
        for (JsonElement e : request.getAsJsonArray("userKeys")) {
            for (Map.Entry<String, JsonElement> key : e.getAsJsonObject().entrySet()) {
                infectedKeys.merge(key.getKey(), key.getValue().getAsString(), (a, b) -> a.compareTo(b) >= 0 ? a : b);
                count++;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        JsonObject body = new JsonObject();
        body.addProperty("saved", count);
        reply.add("body", body);
        call.reply(200, reply);
    }

    /** → {infectionNotice}: the date of the caller's latest contact with an ill user, or null. */
    private void findInfected(StandInServer.Call call) throws IOException {
        AuthService.Account account = call.account();
        if (account == null) {
            call.reply(401, null);
            return;
        }
        String time = account.deviceId == null ? null : infectedKeys.get(md5Hex(account.deviceId));
        JsonObject reply = new JsonObject();
        reply.addProperty("infectionNotice", time == null ? null : time.substring(0, 10));
        call.reply(200, reply);
    }

    /** A VisitInfo {id, partnerId, table, eventName, timestamp, visitors}: stored once. */
    private void saveVisit(StandInServer.Call call) throws IOException {
        JsonObject visit = call.object();
        String id = StandInServer.text(visit, "id");
        if (call.account() == null || id == null) {
            call.reply(400, null);
            return;
        }
        if (visits.putIfAbsent(id, visit) != null) {
            call.reply(409, null);
            return;
        }
        call.reply(200, null);
    }

    static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
