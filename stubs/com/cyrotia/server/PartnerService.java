/* Stand-in for the app's servers (the "*.example" hosts), served on loopback: see the class comment below. */
package com.cyrotia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's partner and destination services: the destination list
 * (".../rest/datapub/mobdestinations/LANG"), the partner search (".../rest/datapub/searchpartners"),
 * the QR resolver (".../rest/qrresolver/validateWithConfirmation") and the slug resolver
 * (".../rest/qrresolver/parseslug").
 * <p>
 * The data folder holds destinations.json, an array of the app's City objects (one with
 * "active": false is listed only when asked for by id), and partners.json, an array of partners,
 * each with the fields of the QR reply (hotelId, hotelName, hotelImage, hotelLanguage,
 * hotelPassword, hotelStartpageViewType, hotelDestinationId, destinationId, destinationName,
 * destinationLanguage, destinationPassword, destinationImage, questionAnswers) and "blobIds" (the
 * QR codes that load it), "slug" (its short link) and "chat" (false when it has no chat).
 */
final class PartnerService {

    private static final Set<String> PRIVATE = new HashSet<>(java.util.Arrays.asList("blobIds", "slug", "chat"));

    private final StandInServer server;

    PartnerService(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.on("POST", "/rest/datapub/mobdestinations/", this::destinations);
        server.on("POST", "/rest/datapub/searchpartners", this::search);
        server.on("POST", "/rest/qrresolver/validateWithConfirmation", this::validate);
        server.on("POST", "/rest/qrresolver/parseslug", this::parseSlug);
    }

    JsonObject partner(String hotelId) {
        for (JsonElement e : server.readArray("partners.json")) {
            if (e.getAsJsonObject().get("hotelId").getAsString().equals(hotelId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** {withDestinationIds: [..], getActive} → the active cities and those asked for. */
    private void destinations(StandInServer.Call call) throws IOException {
        JsonObject request = call.object();
        Set<String> asked = new HashSet<>();
        if (request.has("withDestinationIds")) {
            for (JsonElement id : request.getAsJsonArray("withDestinationIds")) asked.add(id.getAsString());
        }
        boolean activeOnly = "true".equals(StandInServer.text(request, "getActive"));
        JsonArray reply = new JsonArray();
        for (JsonElement e : server.readArray("destinations.json")) {
            JsonObject city = e.getAsJsonObject();
            boolean active = !city.has("active") || city.get("active").getAsBoolean();
            if (!activeOnly || active || asked.contains(StandInServer.text(city, "id"))) reply.add(city);
        }
        call.reply(200, reply);
    }

    /** {destinationId, partnerName, language} → [{id, title, imageUrl}] of the partners there whose name holds the words. */
    private void search(StandInServer.Call call) throws IOException {
        JsonObject request = call.object();
        String destinationId = StandInServer.text(request, "destinationId");
        String name = String.valueOf(StandInServer.text(request, "partnerName")).toLowerCase(Locale.ROOT);
        JsonArray reply = new JsonArray();
        for (JsonElement e : server.readArray("partners.json")) {
            JsonObject p = e.getAsJsonObject();
            boolean here = destinationId == null || destinationId.equals(StandInServer.text(p, "destinationId"))
                    || destinationId.equals(StandInServer.text(p, "hotelDestinationId"));
            String title = StandInServer.text(p, "hotelName");
            if (here && title != null && title.toLowerCase(Locale.ROOT).contains(name)) {
                JsonObject found = new JsonObject();
                found.addProperty("id", StandInServer.text(p, "hotelId"));
                found.addProperty("title", title);
                found.addProperty("imageUrl", StandInServer.text(p, "hotelImage"));
                reply.add(found);
            }
        }
        call.reply(200, reply);
    }

    /**
     * {destinationId, blobId} → the partner of that QR code (or of that id), a new stay id and
     * the caller's partner history, which it joins; 404 for an unknown code.
     */
    private void validate(StandInServer.Call call) throws IOException {
        String blobId = StandInServer.text(call.object(), "blobId");
        JsonObject found = null;
        for (JsonElement e : server.readArray("partners.json")) {
            JsonObject p = e.getAsJsonObject();
            boolean byBlob = p.has("blobIds") && p.getAsJsonArray("blobIds").contains(new JsonPrimitive(String.valueOf(blobId)));
            if (byBlob || p.get("hotelId").getAsString().equals(blobId)) found = p;
        }
        if (found == null) {
            call.reply(404, null);
            return;
        }
        AuthService.Account account = call.account();
        JsonObject reply = history(account);
        for (Map.Entry<String, JsonElement> field : found.entrySet()) {
            if (!PRIVATE.contains(field.getKey())) reply.add(field.getKey(), field.getValue());
        }
        reply.addProperty("userStayId", StandInServer.newId());
        if (account != null) {
            synchronized (account.partners) {
                account.partners.remove(StandInServer.text(found, "hotelId"));
                account.partners.add(StandInServer.text(found, "hotelId"));
            }
        }
        call.reply(200, reply);
    }

    /** {slug} → {hotelId, destinationId, confirmState} of the partner with that link. */
    private void parseSlug(StandInServer.Call call) throws IOException {
        String slug = StandInServer.text(call.object(), "slug");
        for (JsonElement e : server.readArray("partners.json")) {
            JsonObject p = e.getAsJsonObject();
            if (slug != null && slug.equals(StandInServer.text(p, "slug"))) {
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("hotelId", StandInServer.text(p, "hotelId"));
                reply.put("destinationId", StandInServer.text(p, "hotelDestinationId") != null
                        ? StandInServer.text(p, "hotelDestinationId") : StandInServer.text(p, "destinationId"));
                reply.put("confirmState", 0);
                call.reply(200, reply);
                return;
            }
        }
        call.reply(404, null);
    }

    /** The partners an account loaded, newest first, as the QR reply carries them. */
    JsonObject history(AuthService.Account account) {
        JsonObject holder = new JsonObject();
        JsonArray list = new JsonArray();
        if (account != null) {
            synchronized (account.partners) {
                for (int i = account.partners.size() - 1; i >= 0; i--) {
                    JsonObject p = partner(account.partners.get(i));
                    if (p == null) continue;
                    JsonObject info = new JsonObject();
                    for (String f : new String[]{"hotelId", "hotelName", "hotelImage", "hotelStartpageViewType", "hotelLanguage", "hotelDestinationId"}) {
                        info.add(f, p.get(f));
                    }
                    info.add("hotelDestinationName", p.get("destinationName"));
                    info.add("hotelDestinationLanguage", p.get("destinationLanguage"));
                    info.add("hotelDestinationImage", p.get("destinationImage"));
                    list.add(info);
                }
            }
        }
        holder.add("downloadPartnerHistory", list);
        if (list.size() > 0) {
            JsonObject first = list.get(0).getAsJsonObject();
            holder.add("firstHotelId", first.get("hotelId"));
            holder.add("firstHotelName", first.get("hotelName"));
            holder.add("firstHotelImage", first.get("hotelImage"));
            holder.add("firstHotelLanguage", first.get("hotelLanguage"));
            holder.add("firstHotelDestinationId", first.get("hotelDestinationId"));
            holder.add("firstHotelStartpageViewType", first.get("hotelStartpageViewType"));
        }
        return holder;
    }
}
