/* Stand-in for the app's servers (the "*.example" hosts), served on loopback: see the class comment below. */
package com.cyrotia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's Wi-Fi services: the hotels' networks, their hotspot providers and the
 * partners' places of the data folder, handed out with the data store's groups; Wi-Fi tickets
 * (".../rest/user/wifi_reqticket"), issued by the hotspot's portal ({@link CaptivePortal}); and the
 * user's identification by SMS (".../rest/user/identify_get_options|identify_start|identify_confirm",
 * the SMS with the code written to the data folder as "sms/MOBILE").
 * <p>
 * objects.json in the data folder is an array of the data store's objects, {type, id, prnId,
 * group (DST, HTL, PRV, CMN), groupId, payload}: e.g. a hotel's Contact (destinationId, parentId,
 * wifis: [{id, name, wkey, providerId, conftype, inetConns: [{key, value: provider, extra: step}]}])
 * and SPoi in its HTL group, the FormDefinition of a provider (formName, destinationId, steps: [{name,
 * title, connection: TICKET, requests: [{method, path, bodyParams}]}]) in the PRV group.
 */
final class WifiService {

    private final StandInServer server;
    private final CaptivePortal portal;
    private final SecureRandom random = new SecureRandom();
    /** Account id to its confirmed identifications. */
    private final Map<String, JsonArray> identifications = new ConcurrentHashMap<>();
    /** Account id to the identification waiting for its code, with the code sent. */
    private final Map<String, JsonObject> pending = new ConcurrentHashMap<>();

    WifiService(StandInServer server, CaptivePortal portal) {
        this.server = server;
        this.portal = portal;
    }

    void register() {
        server.on("POST", "/rest/user/wifi_reqticket", this::requestTicket);
        server.on("GET", "/rest/user/identify_get_options", this::options);
        server.on("POST", "/rest/user/identify_start", this::startIdentification);
        server.on("POST", "/rest/user/identify_confirm", this::confirmIdentification);
    }

    /**
     * The objects of the requested groups (an ObjRq's {groups: [{group, id, stamp, rlist: {filter:
     * {name, values}}}]}) newer than the group's stamp: those of objects.json, and for USR the
     * caller's User.
     */
    JsonArray groupObjects(AuthService.Account account, JsonObject request) {
        JsonArray result = new JsonArray();
        if (request == null || !request.has("groups")) return result;
        File file = new File(server.dataDir, "objects.json");
        for (JsonElement g : request.getAsJsonArray("groups")) {
            JsonObject group = g.getAsJsonObject();
            String name = StandInServer.text(group, "group");
            long stamp = group.has("stamp") && !group.get("stamp").isJsonNull() ? group.get("stamp").getAsLong() : 0;
            for (JsonElement e : server.readArray("objects.json")) {
                JsonObject box = e.getAsJsonObject().deepCopy();
                box.addProperty("stamp", file.lastModified());
                if (name != null && name.equals(StandInServer.text(box, "group")) && passes(box, group) && file.lastModified() > stamp) {
                    result.add(box);
                }
            }
            if ("USR".equals(name) && account != null) {
                JsonObject box = new JsonObject();
                box.addProperty("type", "User");
                box.addProperty("id", account.userId);
                box.addProperty("group", "USR");
                box.addProperty("groupId", account.userId);
                box.addProperty("status", 2);
                box.addProperty("stamp", System.currentTimeMillis());
                JsonObject user = new JsonObject();
                user.addProperty("id", account.userId);
                user.addProperty("login", account.login);
                user.addProperty("firstName", account.firstName);
                user.addProperty("lastName", account.lastName);
                user.add("identifications", identifications.get(account.userId));
                box.add("payload", user);
                if (passes(box, group)) result.add(box);
            }
        }
        return result;
    }

    /** The group's id and filter ("type", or a payload field named after its last "."). */
    private static boolean passes(JsonObject box, JsonObject group) {
        String id = StandInServer.text(group, "id");
        if (id != null && !id.equals(StandInServer.text(box, "groupId"))) return false;
        JsonObject rlist = group.has("rlist") && group.get("rlist").isJsonObject() ? group.getAsJsonObject("rlist") : null;
        JsonObject filter = rlist != null && rlist.has("filter") ? rlist.getAsJsonObject("filter") : null;
        if (filter == null || !filter.has("values")) return true;
        String field = StandInServer.text(filter, "name");
        field = field.substring(field.lastIndexOf('.') + 1);
        String value = field.equals("type") ? StandInServer.text(box, "type")
                : box.has("payload") && box.get("payload").isJsonObject() ? StandInServer.text(box.getAsJsonObject("payload"), field) : null;
        for (JsonElement v : filter.getAsJsonArray("values")) {
            if (v.getAsString().equals(value)) return true;
        }
        return false;
    }

    /** The payload of the object of objects.json with that type and id, or null. */
    private JsonObject object(String type, String id) {
        for (JsonElement e : server.readArray("objects.json")) {
            JsonObject box = e.getAsJsonObject();
            if (type.equals(StandInServer.text(box, "type")) && id != null && id.equals(StandInServer.text(box, "id"))) {
                return box.getAsJsonObject("payload");
            }
        }
        return null;
    }

    /**
     * TargetRef {id, hotelId, destinationId, wifiId, inetConnId, scenarioId, providerId, ...} of a
     * ticket step of a hotel's network → {wiTicket}: the request with the portal's login (label)
     * and password (reference), status 1 (active), its step as wifiConnId.
     */
    private void requestTicket(StandInServer.Call call) throws IOException {
        AuthService.Account account = call.account();
        if (account == null) {
            call.reply(401, null);
            return;
        }
        JsonObject ticket = call.object();
        if (!offered(ticket)) {
            call.reply(404, null);
            return;
        }
        String[] issued = portal.issue();
        ticket.addProperty("userId", account.userId);
        ticket.addProperty("partnerId", StandInServer.text(ticket, "hotelId"));
        ticket.addProperty("wifiConnId", StandInServer.text(ticket, "scenarioId"));
        ticket.addProperty("label", issued[0]);
        ticket.addProperty("reference", issued[1]);
        ticket.addProperty("status", 1);
        JsonObject reply = new JsonObject();
        reply.add("wiTicket", ticket);
        call.reply(200, reply);
    }

    /** Whether the hotel has the network with that connection, and its provider a ticket step of that name. */
    private boolean offered(JsonObject ticket) {
        for (JsonElement e : server.readArray("objects.json")) {
            JsonObject contact = e.getAsJsonObject().getAsJsonObject("payload");
            if (!"Contact".equals(StandInServer.text(e.getAsJsonObject(), "type")) || contact == null || !contact.has("wifis")
                    || !String.valueOf(StandInServer.text(ticket, "hotelId")).equals(StandInServer.text(contact, "parentId"))) continue;
            for (JsonElement w : contact.getAsJsonArray("wifis")) {
                JsonObject wifi = w.getAsJsonObject();
                if (!String.valueOf(StandInServer.text(ticket, "wifiId")).equals(StandInServer.text(wifi, "id")) || !wifi.has("inetConns")) continue;
                for (JsonElement c : wifi.getAsJsonArray("inetConns")) {
                    if (String.valueOf(StandInServer.text(ticket, "inetConnId")).equals(StandInServer.text(c.getAsJsonObject(), "key"))) {
                        JsonObject provider = object("FormDefinition", StandInServer.text(wifi, "providerId"));
                        if (provider == null || !provider.has("steps")) return false;
                        for (JsonElement s : provider.getAsJsonArray("steps")) {
                            JsonObject step = s.getAsJsonObject();
                            if (String.valueOf(StandInServer.text(ticket, "scenarioId")).equals(StandInServer.text(step, "name"))
                                    && "TICKET".equals(StandInServer.text(step, "connection"))) return true;
                        }
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /** → {availableOptions}: the ways a user can be identified. */
    private void options(StandInServer.Call call) throws IOException {
        JsonObject reply = new JsonObject();
        JsonArray options = new JsonArray();
        options.add("sms");
        reply.add("availableOptions", options);
        call.reply(200, reply);
    }

    /** UserIdentification {itype: sms, mobile} → {userIdentification}; the code goes out by SMS. */
    private void startIdentification(StandInServer.Call call) throws IOException {
        AuthService.Account account = call.account();
        JsonObject ident = call.object();
        String mobile = StandInServer.text(ident, "mobile");
        if (account == null || mobile == null) {
            call.reply(400, null);
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        ident.addProperty("status", 0);
        JsonObject waiting = ident.deepCopy();
        waiting.addProperty("code", code);
        pending.put(account.userId, waiting);
        File sms = new File(server.dataDir, "sms/" + mobile.replaceAll("[^0-9+]", ""));
        sms.getParentFile().mkdirs();
        Files.write(sms.toPath(), code.getBytes(StandardCharsets.UTF_8));
        JsonObject reply = new JsonObject();
        reply.add("userIdentification", ident);
        call.reply(200, reply);
    }

    /** UserIdentification with the code received → {userIdentification}, status 1 once the code is right. */
    private void confirmIdentification(StandInServer.Call call) throws IOException {
        AuthService.Account account = call.account();
        JsonObject ident = call.object();
        JsonObject waiting = account == null ? null : pending.get(account.userId);
        if (waiting == null) {
            call.reply(400, null);
            return;
        }
        boolean right = StandInServer.text(waiting, "code").equals(StandInServer.text(ident, "code"));
        ident.addProperty("status", right ? 1 : 0);
        if (right) {
            pending.remove(account.userId);
            ident.remove("code");
            identifications.computeIfAbsent(account.userId, a -> new JsonArray()).add(ident);
        }
        JsonObject reply = new JsonObject();
        reply.add("userIdentification", ident);
        call.reply(200, reply);
    }
}
