/* Stand-in for the app's servers (the "*.example" hosts), served on loopback: see the class comment below. */
package com.cyrotia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's user data services: the data store (".../rest/ds/putdata",
 * ".../rest/ds/upd", ".../rest/datapub/savetracks": the user's journals, comments, profile and
 * tracks, sent as DataBox {objRequest, objects: [ObjBox]}), the journal sharing
 * (".../rest/journal/access/UUID/pub"), the media of comments (".../rest/media/putanyfile", kept
 * in the data folder as "journal/USER/NAME") and the questionnaire answers
 * (".../rest/user/nodeAnswers/HOTEL[/NODE]", ".../rest/user/partnerProfile/HOTEL").
 */
final class JournalService {

    private final StandInServer server;
    /** Account id to its objects, by "TYPE/ID". */
    private final Map<String, Map<String, JsonObject>> objects = new ConcurrentHashMap<>();
    /** "ACCOUNT/HOTEL" to the answered questions by node id ("" for the partner profile). */
    private final Map<String, Map<String, JsonArray>> answers = new ConcurrentHashMap<>();

    JournalService(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.on("POST", "/rest/ds/putdata", this::put);
        server.on("POST", "/rest/media/putanyfile", this::putFile);
        server.on("POST", "/rest/datapub/savetracks", this::put);
        server.on("POST", "/rest/ds/upd", this::update);
        server.on("GET", "/rest/journal/access/", this::access);
        server.on("GET", "/rest/user/nodeAnswers/", this::nodeAnswers);
        server.on("POST", "/rest/user/nodeAnswers/", this::saveAnswers);
        server.on("POST", "/rest/user/partnerProfile/", this::saveAnswers);
    }

    /** The id of an object: its own, else that of its journal, comment or payload. */
    private static String idOf(JsonObject box) {
        for (String holder : new String[]{null, "journal", "comment", "payload"}) {
            JsonObject o = holder == null ? box : box.has(holder) && box.get(holder).isJsonObject() ? box.getAsJsonObject(holder) : null;
            String id = StandInServer.text(o, "id");
            if (id != null) return id;
        }
        return null;
    }

    /**
     * Stores the objects of a DataBox ("del" as the request's or the object's cmd removes them)
     * and replies them with their stamps.
     */
    private void put(StandInServer.Call call) throws IOException {
        AuthService.Account account = call.account();
        if (account == null) {
            call.reply(401, null);
            return;
        }
        JsonObject box = call.object();
        JsonArray stored = store(account, box);
        if (stored == null) {
            call.reply(400, null);
            return;
        }
        stored.addAll(server.wifi.groupObjects(account, box.has("objRequest") ? box.getAsJsonObject("objRequest") : null));
        call.reply(200, dataBox(stored));
    }

    /**
     * Multipart form of a DataBox (part "dataBoxAsJsonString") and its media file (part "file"):
     * the objects are stored as by putdata, the file in the data folder as "journal/USER/NAME".
     */
    private void putFile(StandInServer.Call call) throws IOException {
        AuthService.Account account = call.account();
        if (account == null) {
            call.reply(401, null);
            return;
        }
        Map<String, byte[]> parts = call.parts();
        byte[] json = parts.get("dataBoxAsJsonString");
        byte[] name = parts.get("file.filename");
        JsonArray stored = json == null || name == null ? null
                : store(account, JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject());
        if (stored == null) {
            call.reply(400, null);
            return;
        }
        File file = new File(server.dataDir, "journal/" + account.userId + "/" + new File(new String(name, StandardCharsets.UTF_8)).getName());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), parts.get("file"));
        call.reply(200, dataBox(stored));
    }

    private JsonArray store(AuthService.Account account, JsonObject box) {
        String requestCmd = box.has("objRequest") && box.get("objRequest").isJsonObject()
                ? StandInServer.text(box.getAsJsonObject("objRequest"), "cmd") : null;
        Map<String, JsonObject> mine = objects.computeIfAbsent(account.userId, a -> new ConcurrentHashMap<>());
        JsonArray stored = new JsonArray();
        long stamp = System.currentTimeMillis();
        if (!box.has("objects")) return stored;
        for (JsonElement e : box.getAsJsonArray("objects")) {
            JsonObject o = e.getAsJsonObject();
            String id = idOf(o);
            String type = StandInServer.text(o, "type");
            if (id == null) return null;
            if (type == null) type = o.has("journal") ? "Journal" : o.has("comment") ? "Comment" : "Object";
            String key = type + "/" + id;
            String cmd = StandInServer.text(o, "cmd") != null ? StandInServer.text(o, "cmd") : requestCmd;
            if ("del".equals(cmd)) {
                mine.remove(key);
            } else {
                JsonObject copy = o.deepCopy();
                copy.addProperty("type", type);
                copy.addProperty("id", id);
                copy.addProperty("groupId", account.userId);
                copy.addProperty("stamp", stamp);
                JsonObject old = mine.get(key);
                if (old != null && old.has("access")) copy.add("access", old.get("access"));
                mine.put(key, copy);
                o = copy;
            }
            stored.add(o);
        }
        return stored;
    }

    /**
     * ObjRq {cmd, groups: [{group, stamp, rlist: {filter: {name, type: eq, values}}}]}, bare or as
     * a DataBox's objRequest: a push stores the objects; all reply the caller's objects newer than
     * the group's stamp that pass its filter.
     */
    private void update(StandInServer.Call call) throws IOException {
        AuthService.Account account = call.account();
        if (account == null) {
            call.reply(401, null);
            return;
        }
        JsonObject body = call.object();
        JsonObject request = body.has("objRequest") ? body.getAsJsonObject("objRequest") : body;
        if ("push".equals(StandInServer.text(request, "cmd")) && store(account, body) == null) {
            call.reply(400, null);
            return;
        }
        Map<String, JsonObject> mine = objects.getOrDefault(account.userId, new LinkedHashMap<>());
        JsonArray reply = new JsonArray();
        JsonArray groups = request.has("groups") ? request.getAsJsonArray("groups") : new JsonArray();
        for (JsonObject o : mine.values()) {
            for (JsonElement g : groups) {
                if (passes(o, g.getAsJsonObject())) {
                    reply.add(o);
                    break;
                }
            }
        }
        reply.addAll(server.wifi.groupObjects(account, request));
        call.reply(200, dataBox(reply));
    }

    private static boolean passes(JsonObject o, JsonObject group) {
        if (group.has("stamp") && o.get("stamp").getAsLong() <= group.get("stamp").getAsLong()) return false;
        JsonObject rlist = group.has("rlist") ? group.getAsJsonObject("rlist") : null;
        JsonObject filter = rlist != null && rlist.has("filter") ? rlist.getAsJsonObject("filter") : null;
        if (filter == null) return true;
        String value = StandInServer.text(o, StandInServer.text(filter, "name"));
        for (JsonElement v : filter.getAsJsonArray("values")) {
            if (v.getAsString().equals(value)) return true;
        }
        return false;
    }

    /** Makes the caller's journal with that id (or external id) public: {access: "pub"}. */
    private void access(StandInServer.Call call) throws IOException {
        AuthService.Account account = call.account();
        String[] rest = call.rest("/rest/journal/access/");
        Map<String, JsonObject> mine = account == null ? null : objects.get(account.userId);
        if (mine != null && rest.length == 2) {
            for (JsonObject o : mine.values()) {
                if (rest[0].equals(StandInServer.text(o, "id")) || rest[0].equals(StandInServer.text(o, "extId"))) {
                    o.addProperty("access", rest[1]);
                    JsonObject reply = new JsonObject();
                    reply.addProperty("id", rest[0]);
                    reply.addProperty("access", rest[1]);
                    call.reply(200, reply);
                    return;
                }
            }
        }
        call.reply(404, null);
    }

    /** → {nodeAnswers: [{nodeId, nodeAnswers: [questions]}]} the caller gave at that partner. */
    private void nodeAnswers(StandInServer.Call call) throws IOException {
        AuthService.Account account = call.account();
        if (account == null) {
            call.reply(401, null);
            return;
        }
        Map<String, JsonArray> byNode = answers.getOrDefault(account.userId + "/" + call.rest("/rest/user/nodeAnswers/")[0], new LinkedHashMap<>());
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> node : byNode.entrySet()) {
            if (node.getKey().isEmpty()) continue;
            JsonObject entry = new JsonObject();
            entry.addProperty("nodeId", node.getKey());
            entry.add("nodeAnswers", node.getValue());
            list.add(entry);
        }
        JsonObject reply = new JsonObject();
        reply.add("nodeAnswers", list);
        call.reply(200, reply);
    }

    /** [questions with selectedAnswerIds] of a node (or of the partner profile): merged by question id. */
    private void saveAnswers(StandInServer.Call call) throws IOException {
        AuthService.Account account = call.account();
        if (account == null) {
            call.reply(401, null);
            return;
        }
        boolean profile = call.path.startsWith("/rest/user/partnerProfile/");
        String[] rest = call.rest(profile ? "/rest/user/partnerProfile/" : "/rest/user/nodeAnswers/");
        if (!profile && rest.length < 2) {
            call.reply(404, null);
            return;
        }
        Map<String, JsonArray> byNode = answers.computeIfAbsent(account.userId + "/" + rest[0], k -> new ConcurrentHashMap<>());
        synchronized (byNode) {
            JsonArray questions = byNode.computeIfAbsent(profile ? "" : rest[1], k -> new JsonArray());
            for (JsonElement e : call.json().getAsJsonArray()) {
                String id = StandInServer.text(e.getAsJsonObject(), "id");
                for (int i = questions.size() - 1; i >= 0; i--) {
                    if (id != null && id.equals(StandInServer.text(questions.get(i).getAsJsonObject(), "id"))) questions.remove(i);
                }
                questions.add(e);
            }
        }
        call.reply(200, new JsonArray());
    }

    private static JsonObject dataBox(JsonArray objects) {
        JsonObject inner = new JsonObject();
        inner.add("objects", objects);
        JsonObject reply = new JsonObject();
        reply.add("dataBox", inner);
        return reply;
    }
}
