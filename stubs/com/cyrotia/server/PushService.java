/* Stand-in for the app's servers (the "*.example" hosts), served on loopback: see the class comment below. */
package com.cyrotia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's notification service (".../rest/notifications/..."): keeps the owners
 * (partners, "sm_ID", "user_ID") each device token is subscribed to, gives out the partners'
 * notifications, and keeps their delivery and read statistics.
 * <p>
 * The notifications are those of notifications.json in the data folder: an array of {id, ownerId,
 * ownerInfo, title, description, imageUrls, createdAt (ms), language}.
 */
final class PushService {

    private final StandInServer server;
    /** Device token (or account id, without one) to the owners it is subscribed to. */
    private final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();
    /** Notification id to its latest delivery/read state. */
    final Map<String, JsonObject> stats = new ConcurrentHashMap<>();

    PushService(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.on("POST", "/rest/notifications/subscribe", this::subscribe);
        server.on("POST", "/rest/notifications/unsubscribe", this::unsubscribe);
        server.on("POST", "/rest/notifications/getnew", this::getNew);
        server.on("POST", "/rest/notifications/getall", this::getAll);
        server.on("POST", "/rest/notifications/updatePushStats", this::updateStats);
    }

    private String subscriber(StandInServer.Call call, JsonObject request) {
        String deviceToken = StandInServer.text(request, "deviceToken");
        if (deviceToken != null) return deviceToken;
        AuthService.Account account = call.account();
        return account == null ? null : account.userId;
    }

    /** {deviceToken, ownerId, language, deviceOS} → {code, body: {ownerIds}}. */
    private void subscribe(StandInServer.Call call) throws IOException {
        JsonObject request = call.object();
        String subscriber = subscriber(call, request);
        String owner = StandInServer.text(request, "ownerId");
        if (subscriber == null || owner == null) {
            call.reply(400, null);
            return;
        }
        Set<String> owners = subscriptions.computeIfAbsent(subscriber, s -> new LinkedHashSet<>());
        synchronized (owners) {
            owners.add(owner);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 200);
            JsonObject body = new JsonObject();
            body.add("ownerIds", server.gson.toJsonTree(owners));
            reply.add("body", body);
            call.reply(200, reply);
        }
    }

    /** {deviceToken, ownerId} → the owner left; 404 when it was not subscribed. */
    private void unsubscribe(StandInServer.Call call) throws IOException {
        JsonObject request = call.object();
        String subscriber = subscriber(call, request);
        Set<String> owners = subscriber == null ? null : subscriptions.get(subscriber);
        String owner = StandInServer.text(request, "ownerId");
        boolean removed;
        if (owners == null) {
            removed = false;
        } else {
            synchronized (owners) {
                removed = owners.remove(owner);
            }
        }
        if (removed) call.reply(200, owner);
        else call.reply(404, null);
    }

    /** {timestampFrom, language, ownerIds} → {notifications} of those owners since then. */
    private void getNew(StandInServer.Call call) throws IOException {
        JsonObject request = call.object();
        Set<String> owners = new LinkedHashSet<>();
        if (request.has("ownerIds")) for (JsonElement e : request.getAsJsonArray("ownerIds")) owners.add(e.getAsString());
        JsonObject reply = new JsonObject();
        reply.add("notifications", select(owners, request));
        call.reply(200, reply);
    }

    /**
     * {language, timestampFrom} → {notifications}: the notifications of the owners the caller's
     * devices follow, each with its month (the start of its createdAt's month, UTC, in ms).
     */
    private void getAll(StandInServer.Call call) throws IOException {
        AuthService.Account account = call.account();
        if (account == null) {
            call.reply(401, null);
            return;
        }
        Set<String> owners = new LinkedHashSet<>();
        for (Map.Entry<String, Set<String>> s : subscriptions.entrySet()) {
            String holder = server.auth.pushTokens.get(s.getKey());
            if (s.getKey().equals(account.userId) || account.userId.equals(holder)) {
                synchronized (s.getValue()) {
                    owners.addAll(s.getValue());
                }
            }
        }
        owners.addAll(account.partners);
        JsonArray list = select(owners, call.object());
        for (JsonElement e : list) {
            JsonObject n = e.getAsJsonObject();
            n.add("updatedAt", n.get("createdAt"));
            n.addProperty("month", Instant.ofEpochMilli(n.get("createdAt").getAsLong()).atZone(ZoneOffset.UTC)
                    .withDayOfMonth(1).truncatedTo(ChronoUnit.DAYS).toInstant().toEpochMilli());
        }
        JsonObject reply = new JsonObject();
        reply.add("notifications", list);
        call.reply(200, reply);
    }

    private JsonArray select(Set<String> owners, JsonObject request) {
        long from = request.has("timestampFrom") ? request.get("timestampFrom").getAsLong() : 0;
        String language = StandInServer.text(request, "language");
        JsonArray result = new JsonArray();
        for (JsonElement e : server.readArray("notifications.json")) {
            JsonObject n = e.getAsJsonObject();
            String lang = StandInServer.text(n, "language");
            if (owners.contains(StandInServer.text(n, "ownerId")) && n.get("createdAt").getAsLong() > from
                    && (lang == null || language == null || lang.equals(language))) {
                JsonObject copy = n.deepCopy();
                copy.add("updated", n.get("createdAt"));
                result.add(copy);
            }
        }
        return result;
    }

    /** [{pushId, dateDelivered, delivered, dateRead, read}]: kept per notification. */
    private void updateStats(StandInServer.Call call) throws IOException {
        int count = 0;
        for (JsonElement e : call.json().getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            stats.put(StandInServer.text(s, "pushId"), s);
            count++;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        JsonObject body = new JsonObject();
        body.addProperty("updated", count);
        reply.add("body", body);
        call.reply(200, reply);
    }
}
