/* Stand-in for the app's servers (the "*.example" hosts), served on loopback: see the class comment below. */
package com.cyrotia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's chat service (".../rest/chat/..."): stores the users, rooms, room members
 * and messages a device sends, and gives each chat user those of the rooms it belongs to; keeps
 * the media files of messages. Each account has its own chat user, handed out while the device
 * does not name one.
 */
final class ChatService {

    private final StandInServer server;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> rooms = new LinkedHashMap<>();
    private final Map<String, JsonObject> roomUsers = new LinkedHashMap<>();
    private final Map<String, JsonObject> messages = new LinkedHashMap<>();
    private final Map<String, byte[]> media = new LinkedHashMap<>();

    ChatService(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.on("POST", "/rest/chat/sendMessages", this::send);
        server.on("POST", "/rest/chat/getMessages", this::fetch);
        server.on("GET", "/rest/chat/checkupload/", this::checkUpload);
        server.on("POST", "/rest/chat/upload/", this::upload);
        server.on("GET", "/rest/chat/media/", this::media);
    }

    /** {messages, rooms, roomUsers, users}: stored; each message gets its time of arrival. */
    private synchronized void send(StandInServer.Call call) throws IOException {
        if (call.account() == null) {
            call.reply(401, null);
            return;
        }
        JsonObject payload = call.object();
        long now = System.currentTimeMillis();
        for (JsonObject u : list(payload, "users")) {
            JsonObject old = users.get(StandInServer.text(u, "id"));
            if (old != null) for (Map.Entry<String, JsonElement> f : u.entrySet()) old.add(f.getKey(), f.getValue());
            else users.put(StandInServer.text(u, "id"), u);
        }
        for (JsonObject r : list(payload, "rooms")) rooms.put(StandInServer.text(r, "id"), r);
        for (JsonObject ru : list(payload, "roomUsers")) {
            roomUsers.put(StandInServer.text(ru, "roomId") + "/" + StandInServer.text(ru, "userId"), ru);
        }
        for (JsonObject m : list(payload, "messages")) {
            if (!rooms.containsKey(StandInServer.text(m, "roomId"))) continue;
            if (m.has("duration")) m.addProperty("duration", Integer.parseInt(m.get("duration").getAsString()));
            m.addProperty("hotelId", StandInServer.text(rooms.get(StandInServer.text(m, "roomId")), "hotelId"));
            m.addProperty("dateReceived", now);
            messages.put(StandInServer.text(m, "id"), m);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 200);
        call.reply(200, reply);
    }

    /**
     * {language, from, me} → the chat user's rooms (owned or joined), their members and users, the
     * hotels whose own room (the room with the hotel's id) is among them, the messages that
     * arrived after "from", and the time to ask from next.
     */
    private synchronized void fetch(StandInServer.Call call) throws IOException {
        AuthService.Account account = call.account();
        if (account == null) {
            call.reply(401, null);
            return;
        }
        JsonObject request = call.object();
        String me = StandInServer.text(request, "me");
        if (me == null) me = chatUser(account);
        long from = request.has("from") && !request.get("from").isJsonNull() ? request.get("from").getAsLong() : 0;

        Set<String> myRooms = new LinkedHashSet<>();
        for (JsonObject r : rooms.values()) {
            if (me != null && me.equals(StandInServer.text(r, "ownerId"))) myRooms.add(StandInServer.text(r, "id"));
        }
        for (JsonObject ru : roomUsers.values()) {
            if (me != null && me.equals(StandInServer.text(ru, "userId"))) myRooms.add(StandInServer.text(ru, "roomId"));
        }
        JsonArray roomList = new JsonArray();
        JsonArray memberList = new JsonArray();
        Set<String> userIds = new LinkedHashSet<>();
        Set<String> hotelIds = new LinkedHashSet<>();
        if (me != null) userIds.add(me);
        for (String id : myRooms) {
            JsonObject r = rooms.get(id);
            if (r == null) continue;
            roomList.add(r);
            userIds.add(StandInServer.text(r, "ownerId"));
            if (id.equals(StandInServer.text(r, "hotelId"))) hotelIds.add(id);
        }
        for (JsonObject ru : roomUsers.values()) {
            if (myRooms.contains(StandInServer.text(ru, "roomId"))) {
                memberList.add(ru);
                userIds.add(StandInServer.text(ru, "userId"));
            }
        }
        JsonArray userList = new JsonArray();
        for (String id : userIds) {
            JsonObject u = users.get(id);
            if (u == null) continue;
            JsonObject copy = u.deepCopy();
            copy.addProperty("me", id.equals(me));
            userList.add(copy);
        }
        JsonArray hotelList = new JsonArray();
        for (String id : hotelIds) {
            if (id == null) continue;
            JsonObject partner = server.partners.partner(id);
            JsonObject hotel = new JsonObject();
            hotel.addProperty("id", id);
            hotel.addProperty("name", partner == null ? null : StandInServer.text(partner, "hotelName"));
            hotel.addProperty("allowed", partner == null || !partner.has("chat") || partner.get("chat").getAsBoolean());
            long last = 0;
            for (JsonObject m : messages.values()) {
                if (id.equals(StandInServer.text(m, "hotelId"))) last = Math.max(last, m.get("dateReceived").getAsLong());
            }
            if (last > 0) hotel.addProperty("lastDate", last);
            hotelList.add(hotel);
        }
        JsonArray messageList = new JsonArray();
        for (JsonObject m : messages.values()) {
            if (myRooms.contains(StandInServer.text(m, "roomId")) && m.get("dateReceived").getAsLong() > from) messageList.add(m);
        }
        JsonObject reply = new JsonObject();
        reply.add("users", userList);
        reply.add("hotels", hotelList);
        reply.addProperty("from", System.currentTimeMillis());
        reply.add("rooms", roomList);
        reply.add("roomUsers", memberList);
        reply.add("messages", messageList);
        call.reply(200, reply);
    }

    /** The account's own chat user, made with its names on first use. */
    private String chatUser(AuthService.Account account) {
        if (account.chatUserId == null) {
            JsonObject user = new JsonObject();
            account.chatUserId = StandInServer.newId();
            user.addProperty("id", account.chatUserId);
            user.addProperty("nickName", account.profileName);
            user.addProperty("firstName", account.firstName);
            user.addProperty("lastName", account.lastName);
            user.addProperty("companyName", account.companyName);
            user.addProperty("dateCreated", System.currentTimeMillis());
            users.put(account.chatUserId, user);
        }
        return account.chatUserId;
    }

    /** → {result}: true while the message's media file is still to upload. */
    private synchronized void checkUpload(StandInServer.Call call) throws IOException {
        String id = call.rest("/rest/chat/checkupload/")[0];
        JsonObject reply = new JsonObject();
        reply.addProperty("result", messages.containsKey(id) && !media.containsKey(id));
        call.reply(200, reply);
    }

    /** Multipart form with the message's media as part "file". */
    private synchronized void upload(StandInServer.Call call) throws IOException {
        String id = call.rest("/rest/chat/upload/")[0];
        String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] file = type != null && type.contains("boundary=") ? filePart(call.body, type.substring(type.indexOf("boundary=") + 9)) : call.body;
        if (file == null || !messages.containsKey(id)) {
            call.reply(400, null);
            return;
        }
        media.put(id, file);
        call.reply(200, null);
    }

    private synchronized void media(StandInServer.Call call) throws IOException {
        byte[] file = media.get(call.rest("/rest/chat/media/")[0]);
        if (file == null) call.reply(404, null);
        else call.bytes(200, file, "application/octet-stream");
    }

    /** The content of the first part of a multipart body. */
    private static byte[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String marker = "--" + boundary.replace("\"", "").split(";")[0];
        int start = text.indexOf(marker);
        if (start < 0) return null;
        int headersEnd = text.indexOf("\r\n\r\n", start);
        int end = text.indexOf("\r\n" + marker, headersEnd);
        if (headersEnd < 0 || end < 0) return null;
        return text.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static List<JsonObject> list(JsonObject payload, String name) {
        List<JsonObject> result = new ArrayList<>();
        if (payload.has(name)) for (JsonElement e : payload.getAsJsonArray(name)) result.add(e.getAsJsonObject());
        return result;
    }
}
