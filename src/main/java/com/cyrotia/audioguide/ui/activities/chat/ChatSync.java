/*
 * Keeps the local chat store and the chat server in step, in both directions. SendMessagesTask
 * takes a snapshot of unsent messages, rooms, room memberships and the local user when it is
 * built, and writes them into a hand-built JSON body. send() posts that body under sendLock, marks
 * exactly the posted records as sent, then uploads media for non-text messages. FetchMessagesTask
 * posts the last sync time, and processSync applies the returned users, hotels, rooms, memberships
 * and messages to ChatDB under ChatDB.MONITOR, creating the local key pair if none is stored. Text
 * bodies and room private keys travel as libsodium sealed boxes, and room private keys are kept
 * locally in the cipherKeys preference map keyed by room id.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.util.Base64;

import com.goterl.lazysodium.LazySodiumJava;
import com.goterl.lazysodium.SodiumJava;
import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.ui.playback.DataLoader;
import com.cyrotia.utils.CommonUtils;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import crash.log.AppLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Assert;

/**
 * Holds only static state and two Callable tasks. buildPayload and processSync both take
 * ChatDB.MONITOR, so building a body and applying a sync never interleave their database work.
 */
public class ChatSync {

    /**
     * Serialises send() across all SendMessagesTask instances, so two posts and their sent-marking
     * cannot overlap.
     */
    public static final Object sendLock = new Object();
    /**
     * True while a send() is inside its locked block. It is volatile so other threads can read it
     * without taking sendLock, and send() resets it in its finally block, including on failure.
     */
    public static volatile boolean sending = false;

    // ids of the most recently processed messages, at most 200 are kept
    private static final Set<String> seenMessageIds =
            Collections.newSetFromMap(new java.util.LinkedHashMap<String, Boolean>() {
                // LinkedHashMap keeps insertion order, so the eldest entry is the id that was
                // added first.
                @Override
                protected boolean removeEldestEntry(java.util.Map.Entry eldest) {
                    // Once an add makes the size 201, the first-added id is evicted. An id is
                    // therefore recognised as a duplicate only while it is among the latest 200
                    // added.
                    return size() > 200;
                }
            });

    /**
     * Each task serves one send. The body is fixed in the constructor, so records that reach
     * ChatDB afterwards wait for a later task.
     */
    public static final class SendMessagesTask implements Callable {

        /**
         * The caller's list, or null. send() uses it to choose which entries to check for a media
         * upload, and re-reads each one from ChatDB first.
         */
        private final List<ChatAttachment> entries;
        /**
         * The JSON body that send() posts. send() also parses it again after a successful post to
         * learn which ids to mark as sent.
         */
        private final String payload;
        /**
         * Set once any record is written into the body, and cleared if building fails. While it is
         * false, send() makes no request at all.
         */
        private final AtomicBoolean changed = new AtomicBoolean(false);

        public SendMessagesTask(List<ChatAttachment> entries) {
            // Field initialisers run before the constructor body, so changed already exists when
            // buildPayload sets it.
            this.payload = buildPayload(entries, changed);
            this.entries = entries;
        }

        /**
         * Builds {"messages":[…],"rooms":[…],"roomUsers":[…],"users":[…]} by string concatenation.
         * Ids, keys and type strings go between quotes as they are. Names go through
         * JSONObject.quote(String.valueOf(...)), so a null name is sent as the string "null",
         * which processSync treats as absent.
         */
        private static String buildPayload(List<ChatAttachment> e, AtomicBoolean changed) {
            StringBuilder sb = new StringBuilder();
            ChatDB chatDB = ChatDB.getInstance();
            Box.Native bn = AGApplication.sodium;

            // Holding ChatDB.MONITOR stops processSync from changing the tables while the unsent
            // rows are read.
            synchronized (ChatDB.MONITOR) {
                try {
                    sb.append("{");

                    List<ChatAttachment> entries = e;
                    // With a null list, the body covers the entries returned by
                    // getChatEntriesNotSent(false). The media pass in send() uses
                    // getChatEntriesNotSent(true) instead.
                    if (entries == null) {
                        entries = chatDB.getChatEntriesNotSent(false);
                    }
                    sb.append("\"messages\": [");
                    int i = 0;
                    for (ChatAttachment entry : entries) {
                        try {
                            // The comma is written only before the second and later elements. i
                            // counts only elements that reached the end of the try block.
                            if (i > 0) {
                                sb.append(",");
                            }
                            sb.append("{");
                            sb.append("\"id\":");
                            sb.append("\"");
                            sb.append(entry.id);
                            sb.append("\"");
                            sb.append(",");

                            sb.append("\"roomId\":");
                            sb.append("\"");
                            sb.append(entry.chatRoomId);
                            sb.append("\"");
                            sb.append(",");

                            sb.append("\"senderId\":");
                            sb.append("\"");
                            sb.append(entry.senderId);
                            sb.append("\"");
                            sb.append(",");

                            sb.append("\"type\":");
                            sb.append("\"");
                            sb.append(entry.type);
                            sb.append("\"");
                            sb.append(",");

                            // Duration is optional and is written as a quoted string. When it is
                            // missing, the key is left out.
                            if (entry.duration != null) {
                                sb.append("\"duration\":");
                                sb.append("\"");
                                sb.append(entry.duration);
                                sb.append("\"");
                                sb.append(",");
                            }

                            sb.append("\"dateCreated\":");
                            // dateCreated is written as a bare number, unlike the quoted fields
                            // around it.
                            sb.append(entry.dateCreated);
                            sb.append(",");

                            sb.append("\"content\":");
                            sb.append("\"");
                            String content;
                            // Only TEXT content is sealed, to the room's public key, so only a
                            // holder of the room private key can open it. Other types send their
                            // content unchanged.
                            if (entry.type.equals("TEXT")) {
                                ChatRoom room = chatDB.getChatRoomById(entry.chatRoomId);
                                byte[] chatRoomPublicKey = Base64.decode(room.publicKey, Base64.NO_WRAP);
                                byte[] messageBytes = entry.content.getBytes(StandardCharsets.UTF_8);
                                // A sealed box adds 48 bytes: a 32-byte ephemeral public key plus
                                // a 16-byte tag. A 5-byte message becomes 53 bytes, which is 72
                                // Base64 characters.
                                byte[] encrypted = new byte[messageBytes.length + 48];

                                boolean enc = bn.cryptoBoxSeal(encrypted, messageBytes, messageBytes.length, chatRoomPublicKey);
                                // assertTrue throws AssertionError, which is an Error and not an
                                // Exception. The catch (Error) below logs it, and i and changed
                                // are not advanced for that entry.
                                Assert.assertTrue(enc);
                                content = Base64.encodeToString(encrypted, Base64.NO_WRAP);
                            } else {
                                content = entry.content;
                            }
                            sb.append(content);

                            sb.append("\"");

                            sb.append("}");

                            i++;
                            // changed is set once per completed entry, so an empty messages array
                            // leaves it unchanged.
                            changed.set(true);
                        } catch (Exception ex) {
                            AppLog.error("HttpUtility", "Exception!!!", ex);
                        } catch (Error err) {
                            AppLog.error("HttpUtility", "Exception!!!", err);
                        }
                    }
                    sb.append("],");

                    List<ChatRoom> rooms = new ArrayList<ChatRoom>();
                    // Throughout this class, getChatUserById(null) is the lookup for the local
                    // user. Without one, no rooms are queued and the users array stays empty.
                    ChatUser fromChatUser = chatDB.getChatUserById(null);
                    if (fromChatUser != null) {
                        // Only rooms that this user id has not yet sent are included.
                        rooms = chatDB.getChatRoomsNotSent(fromChatUser.id);
                    }

                    sb.append("\"rooms\": [");
                    i = 0;
                    for (ChatRoom room : rooms) {
                        if (i > 0) {
                            sb.append(",");
                        }
                        sb.append("{");
                        sb.append("\"id\":");
                        sb.append("\"");
                        sb.append(room.id);
                        sb.append("\"");
                        sb.append(",");

                        sb.append("\"name\":");
                        sb.append(JSONObject.quote(String.valueOf(room.name)));
                        sb.append(",");

                        sb.append("\"dateCreated\":");
                        sb.append(room.dateCreated);
                        sb.append(",");

                        sb.append("\"ownerId\":");
                        sb.append("\"");
                        sb.append(room.ownerId);
                        sb.append("\"");
                        sb.append(",");

                        if (room.publicKey != null) {
                            sb.append("\"publicKey\":");
                            sb.append("\"");
                            sb.append(room.publicKey);
                            sb.append("\"");
                            sb.append(",");
                        }

                        sb.append("\"hotelId\":");
                        sb.append("\"");
                        sb.append(room.hotelId);
                        sb.append("\"");

                        sb.append("}");
                        i++;
                        changed.set(true);
                    }
                    sb.append("],");

                    // Memberships carry the room private key sealed to that member, as queued by
                    // sealRoomKeysForUsers or saveRoomUserKey. Rows without a key are still sent,
                    // just without the roomPrivateKey field.
                    ArrayList<HotelChatRoomUser> roomUsers = chatDB.getRoomUsersNotSent();
                    sb.append("\"roomUsers\": [");
                    i = 0;
                    for (HotelChatRoomUser roomUser : roomUsers) {
                        if (i > 0) {
                            sb.append(",");
                        }
                        sb.append("{");
                        sb.append("\"roomId\":");

                        sb.append("\"");
                        sb.append(roomUser.getRoomId());
                        sb.append("\"");
                        sb.append(",");

                        sb.append("\"userId\":");
                        sb.append("\"");
                        sb.append(roomUser.getUserId());
                        sb.append("\"");
                        sb.append(",");

                        sb.append("\"hotelId\":");
                        sb.append("\"");
                        sb.append(roomUser.getHotelId());
                        sb.append("\"");
                        sb.append(",");

                        if (roomUser.getRoomPrivateKey() != null) {
                            sb.append("\"roomPrivateKey\":");
                            sb.append("\"");
                            sb.append(roomUser.getRoomPrivateKey());
                            sb.append("\"");
                            sb.append(",");
                        }

                        sb.append("\"dateAdded\":");
                        // dateAdded is a Date and is sent as epoch milliseconds.
                        sb.append(roomUser.getDateAdded().getTime());

                        sb.append("}");
                        i++;
                        changed.set(true);
                    }
                    sb.append("],");

                    List<ChatUser> users = new ArrayList<ChatUser>();
                    if (fromChatUser != null) {
                        // The local user is included whenever anything else went into the body, or
                        // when its own record is still marked "false".
                        if (changed.get() || fromChatUser.sent.equals("false")) {
                            users.add(fromChatUser);
                        }
                    }

                    sb.append("\"users\": [");
                    i = 0;
                    // The list holds at most one user, so no comma separator is written between
                    // elements.
                    for (ChatUser user : users) {
                        sb.append("{");
                        sb.append("\"id\":");
                        sb.append("\"");
                        sb.append(user.id);
                        sb.append("\"");
                        sb.append(",");

                        sb.append("\"nickName\":");
                        sb.append(JSONObject.quote(String.valueOf(user.nickname)));
                        sb.append(",");

                        // First name, last name and company are written only for the local user's
                        // record.
                        if (fromChatUser != null && fromChatUser.id.equals(user.id)) {
                            sb.append("\"firstName\":");
                            sb.append(JSONObject.quote(String.valueOf(user.firstName)));
                            sb.append(",");

                            sb.append("\"lastName\":");
                            sb.append(JSONObject.quote(String.valueOf(user.lastName)));
                            sb.append(",");

                            sb.append("\"companyName\":");
                            sb.append(JSONObject.quote(String.valueOf(user.company)));
                            sb.append(",");
                        }

                        if (user.publicKey != null) {
                            sb.append("\"publicKey\":");
                            sb.append("\"");
                            sb.append(user.publicKey);
                            sb.append("\"");
                            sb.append(",");
                        }

                        sb.append("\"dateCreated\":");
                        sb.append(user.dateCreated);

                        sb.append("}");
                        // Adding the user marks the body as changed, so an unsent local user on
                        // its own is enough to trigger a post.
                        changed.set(true);
                    }
                    sb.append("]");

                    sb.append("}");
                } catch (Exception ex) {
                    AppLog.error("HttpUtility", "Exception!!!", ex);
                    // A failure outside the per-entry catch can leave the body cut off mid-array.
                    // changed is cleared so send() skips the post and nothing is marked as sent.
                    changed.set(false);
                }
            }
            return sb.toString();
        }

        @Override
        public Object call() throws Exception {
            // Lets an executor run the send, with send()'s Boolean as the Callable's result.
            return send();
        }

        /**
         * Returns false when the post is rejected or an exception escapes. Otherwise it returns
         * true, including when nothing was queued and no request was made. Failed media uploads do
         * not change the result.
         */
        public Boolean send() {
            synchronized (sendLock) {
                sending = true;
                try {
                    ChatDB chatDB = ChatDB.getInstance();
                    if (changed.get()) {
                        // The stored hotel token is set before every request in this method.
                        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                        ResponseHolder content = HttpRequestHelper.sendHttpRequestForContact("https://chat-service.example/rest/chat/sendMessages", payload, ResponseData.class, false);
                        // Success means a non-null holder whose response code is null. Any
                        // response code counts as failure: the payload is logged and false is
                        // returned before the media pass.
                        if (content != null && content.getResponseCode() == null) {
                            // parse payload to json and set sent for each
                            String payload = this.payload;
                            ChatDB cDB = ChatDB.getInstance();
                            // Re-parsing the snapshot marks exactly the records that were posted.
                            // Rows queued in ChatDB after the task was built stay unsent for the
                            // next task.
                            JSONObject json = new JSONObject(payload);
                            JSONArray messages = json.getJSONArray("messages");
                            for (int i = 0; i < messages.length(); i++) {
                                String id = messages.getJSONObject(i).getString("id");
                                cDB.setMessageIsSent(id, "true");
                            }
                            JSONArray rooms = json.getJSONArray("rooms");
                            for (int i = 0; i < rooms.length(); i++) {
                                String id = rooms.getJSONObject(i).getString("id");
                                cDB.setRoomIsSent(id, "true");
                            }
                            JSONArray roomUsers = json.getJSONArray("roomUsers");
                            for (int i = 0; i < roomUsers.length(); i++) {
                                // Memberships have no id of their own, so they are marked by their
                                // room and user pair.
                                String roomId = roomUsers.getJSONObject(i).getString("roomId");
                                String userId = roomUsers.getJSONObject(i).getString("userId");
                                cDB.setRoomUserIsSent(roomId, userId, "true");
                            }
                            JSONArray users = json.getJSONArray("users");
                            for (int i = 0; i < users.length(); i++) {
                                String id = users.getJSONObject(i).getString("id");
                                cDB.setUserIsSent(id, "true");
                            }
                        } else {
                            AppLog.wtf("HttpUtility", "Exception!!! Failed to send chat data to server! \n" + this.payload + "\nResponse code = " + (content != null ? content.getResponseCode() : null));
                            return false;
                        }
                    }

                    // Media runs after marking, so entries are re-read from ChatDB to see their
                    // updated sent.
                    List<ChatAttachment> currentEntries = this.entries;
                    if (currentEntries != null) {
                        for (ChatAttachment a : currentEntries) {
                            a = chatDB.getChatEntryById(a.id);
                            if (a == null) {
                                continue;
                            }

                            // Only non-text entries whose sent is "true" and whose sentMedia is
                            // still "false" are uploaded. A file therefore goes up only after its
                            // message record has been marked as sent.
                            if (!a.type.equals("TEXT") && a.sent != null && a.sent.equals("true") && a.sentMedia != null && a.sentMedia.equals("false")) {
                                try {
                                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                                    String check = null;
                                    // The check request includes the chat profile id when one is
                                    // stored, and only the entry id otherwise.
                                    if (AppPreferences.getInstance().getChatProfileId() != null) {
                                        check = HttpRequestHelper.checkEntryWasUploadedRequest("https://chat-service.example/rest/chat/checkupload/" + a.id + "/" + AppPreferences.getInstance().getChatProfileId());
                                    } else {
                                        check = HttpRequestHelper.checkEntryWasUploadedRequest("https://chat-service.example/rest/chat/checkupload/" + a.id);
                                    }
                                    assert (check != null);
                                    JSONObject resp = new JSONObject(check);
                                    // When the check returns result true, the file is posted as
                                    // multipart, and a null upload result skips the marking so the
                                    // entry is tried again on a later send. When result is false,
                                    // nothing is uploaded and the media is marked as sent straight
                                    // away.
                                    if (resp.getBoolean("result")) {
                                        if (HttpRequestHelper.sendPostRequestWithMultipart(a) == null) {
                                            continue;
                                        }
                                    }
                                    chatDB.setMessageMediaIsSent(a.id, "true");
                                } catch (Exception ex) {
                                    // A failure here is logged and affects only this entry; the
                                    // loop goes on to the next one.
                                    AppLog.error("HttpUtility", "Exception!!!", ex);
                                }
                            }
                        }
                    } else {
                        // Without a caller list, entries come from getChatEntriesNotSent(true) and
                        // are used as read, without a fresh lookup.
                        List<ChatAttachment> entries = chatDB.getChatEntriesNotSent(true);
                        for (ChatAttachment a : entries) {
                            if (a == null) {
                                continue;
                            }

                            // Same filter and upload rules as the list branch above.
                            if (!a.type.equals("TEXT") && a.sent != null && a.sent.equals("true") && a.sentMedia != null && a.sentMedia.equals("false")) {
                                try {
                                    HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                                    String check = null;
                                    if (AppPreferences.getInstance().getChatProfileId() != null) {
                                        check = HttpRequestHelper.checkEntryWasUploadedRequest("https://chat-service.example/rest/chat/checkupload/" + a.id + "/" + AppPreferences.getInstance().getChatProfileId());
                                    } else {
                                        check = HttpRequestHelper.checkEntryWasUploadedRequest("https://chat-service.example/rest/chat/checkupload/" + a.id);
                                    }
                                    assert (check != null);
                                    JSONObject resp = new JSONObject(check);
                                    if (resp.getBoolean("result")) {
                                        if (HttpRequestHelper.sendPostRequestWithMultipart(a) == null) {
                                            continue;
                                        }
                                    }
                                    chatDB.setMessageMediaIsSent(a.id, "true");
                                } catch (Exception ex) {
                                    AppLog.error("HttpUtility", "Exception!!!", ex);
                                }
                            }
                        }
                    }

                } catch (Exception v) {
                    // Any exception that escapes, including a JSON parse error while marking,
                    // returns false. Records marked before the error stay marked.
                    AppLog.error("HttpUtility", "Exception!!!", v);
                    return false;
                } finally {
                    sending = false;
                }
                return true;
            }
        }
    }

    // failed attempts per room and user to receive the room key
    private static final java.util.Map<String, AtomicInteger> retryCounts = new HashMap<>();

    /**
     * Asks the server for changes since the stored sync time and applies them through processSync.
     */
    public static final class FetchMessagesTask implements Callable {
        /**
         * Static, so processSync reads the value set by the most recently constructed task. A
         * value above zero makes it skip messages sent by the local user.
         */
        private static long fromTime = 0;
        /**
         * Request body with language, from (the stored sync time) and me (the chat profile id,
         * which may be null).
         */
        private final Object requestParams;

        public FetchMessagesTask() {
            try {
                // Creates the shared sodium instance if none exists. processSync does the same, so
                // it can run without a task being built.
                if (AGApplication.sodium == null) {
                    AGApplication.sodium = new LazySodiumJava(new SodiumJava());
                }
            } catch (Exception ex) {
                AppLog.error("HttpUtility", "Exception!!!", ex);
            }
            fromTime = AppPreferences.getInstance().getChatLastDateGetMessages();

            java.util.Map<String, Object> params = new HashMap<>();
            params.put("language", AppPreferences.getInstance().getCurrentLanguage());
            params.put("from", fromTime);
            params.put("me", AppPreferences.getInstance().getChatProfileId());

            requestParams = params;
        }

        /**
         * Returns a string code: "1" when there is no response or no body, "2" when an exception
         * is thrown, "3" when processSync reports an allowed hotel, and "4" when it does not.
         */
        public String fetchMessages() {
            String result = "1";
            try {

                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                ResponseData responseData = HttpRequestHelper.sendPostRequest("https://chat-service.example/rest/chat/getMessages", requestParams);
                if (responseData != null) {
                    java.util.Map<String, Object> payload = responseData.getBody();
                    if (payload != null) {
                        if (processSync(payload, null)) {
                            result = "3"; // at least one hotel allows chat
                        } else {
                            result = "4"; // no hotel allows chat
                        }
                    } else {
                        result = "1";
                    }
                }
            } catch (Exception ex) {
                AppLog.error("HttpUtility", "Exception!!!", ex);
                return "2";
            }
            return result;
        }

        /**
         * Same as fetchMessages(), but processSync sets hasNewMessage to true once any message is
         * stored. The flag is never reset here.
         */
        public String fetchMessages(AtomicBoolean hasNewMessage) {
            String result = "1";
            try {

                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                ResponseData responseData = HttpRequestHelper.sendPostRequest("https://chat-service.example/rest/chat/getMessages", requestParams);
                if (responseData != null) {
                    java.util.Map<String, Object> payload = responseData.getBody();
                    if (payload != null) {
                        if (processSync(payload, hasNewMessage)) {
                            result = "3"; // at least one hotel allows chat
                        } else {
                            result = "4"; // no hotel allows chat
                        }
                    } else {
                        result = "1";
                    }
                }
            } catch (Exception ex) {
                AppLog.error("HttpUtility", "Exception!!!", ex);
                return "2";
            }
            return result;
        }

        @Override
        public Object call() throws Exception {
            // The Callable result is the status string from fetchMessages().
            return fetchMessages();
        }

        /**
         * For each room that has a public key and a private key in cipherKeys, opens the entries
         * ChatDB lists as not deciphered. An entry whose opening throws an Error, such as the
         * AssertionError from assertTrue, is marked "failed". One that throws an Exception is only
         * logged and stays pending for the next run.
         */
        private static void decryptEntries() {
            ChatDB chatDB = ChatDB.getInstance();
            ArrayList<ChatRoom> rooms = chatDB.getAllRooms();

            java.util.Map<String, String> cipherKeys = AppPreferences.getInstance().getMap("cipherKeys");
            for (ChatRoom room : rooms) {
                if (room.publicKey == null) {
                    continue;
                }
                String bPublicKey = room.publicKey;
                String aPrivate = cipherKeys.get(room.id);
                // Rooms whose private key was never received are skipped, and their entries wait
                // for a later run.
                if (aPrivate != null) {
                    ArrayList<ChatAttachment> entries = chatDB.getChatEntriesNotDeciphered(room.id);
                    Box.Native bn = AGApplication.sodium;
                    for (ChatAttachment entry : entries) {
                        try {
                            byte[] b = Base64.decode(bPublicKey, Base64.NO_WRAP);
                            byte[] aP = Base64.decode(aPrivate, Base64.NO_WRAP);
                            byte[] content = Base64.decode(entry.content, Base64.NO_WRAP);
                            // An empty body is marked "failed" without an attempt to open it.
                            if (content.length == 0) {
                                chatDB.setMessageDecrypted(entry.id, "failed");
                                continue;
                            }
                            // The plaintext is 48 bytes shorter than the sealed box; for example,
                            // a 53-byte box opens to 5 bytes.
                            byte[] dec = new byte[content.length - 48];
                            boolean sealOpen = bn.cryptoBoxSealOpen(dec, content, content.length, b, aP);
                            Assert.assertTrue(sealOpen);
                            String message = new String(dec, StandardCharsets.UTF_8);
                            chatDB.setDecipheredStuff(entry.id, message);
                        } catch (Exception ex) {
                            AppLog.error("HttpUtility", "Exception!!!", ex);
                        } catch (Error err) {
                            chatDB.setMessageDecrypted(entry.id, "failed");
                        }
                    }
                }
            }
        }


        /**
         * Seals locally held room private keys to other members so that the next send can deliver
         * them. It runs only when ChatDB reports at least one private room.
         */
        private static void sealRoomKeysForUsers() {
            try {
                ChatDB chatDB = ChatDB.getInstance();
                boolean result = chatDB.isAtLeastOnePrivateRoom();
                if (!result) {
                    return;
                }

                // Without a local user, the me.id access throws and the outer catch ends the pass.
                ChatUser me = chatDB.getChatUserById(null);
                ArrayList<HotelChatRoomUser> roomUsers = chatDB.getRoomUsersNotSent();
                for (HotelChatRoomUser roomUser : roomUsers) {//if roomKey is null, deal with this
                    // Skips our own row and rows that already carry a sealed key.
                    if (me.id.equals(roomUser.getUserId()) || roomUser.getRoomPrivateKey() != null) {
                        continue;
                    }
                    Box.Native bn = AGApplication.sodium;
                    ChatDB localDb = ChatDB.getInstance();
                    java.util.Map<String, String> cipherKeys = AppPreferences.getInstance().getMap("cipherKeys");
                    String aPrivate = cipherKeys.get(roomUser.getRoomId());
                    // Only rooms whose private key we hold can be shared; other rooms are skipped.
                    if (aPrivate != null) {
                        try {
                            ChatUser chatUser = localDb.getChatUserById(roomUser.getUserId());
                            byte[] b = Base64.decode(chatUser.publicKey, Base64.NO_WRAP);
                            byte[] a = Base64.decode(aPrivate, Base64.NO_WRAP);
                            // A 32-byte room private key seals into an 80-byte box, which is 108
                            // Base64 characters.
                            byte[] msgSend = new byte[a.length + 48];
                            boolean box = bn.cryptoBoxSeal(msgSend, a, a.length, b);
                            Assert.assertTrue(box);
                            String k = Base64.encodeToString(msgSend, Base64.NO_WRAP);
                            // The row is replaced rather than updated, with a fresh timestamp,
                            // sent "false" and the sealed key, so buildPayload posts it.
                            localDb.deleteRoomUserEntry(roomUser.getRoomId(), roomUser.getUserId());
                            localDb.insertChatRoomUserIfNotExist(roomUser.getRoomId(), roomUser.getUserId(), roomUser.getHotelId(), System.currentTimeMillis(), "false", k);
                        } catch (Exception v) {
                            AppLog.error("HttpUtility", "Exception!!!", v);
                        } catch (Error k) {
                            AppLog.error("HttpUtility", "Exception!!!", k);
                        }
                    }
                }
            } catch (Exception v) {
                AppLog.error("HttpUtility", "Exception!!!", v);
            } catch (Error k) {
                AppLog.error("HttpUtility", "Exception!!!", k);
            }
        }

        /**
         * Applies one server payload in a fixed order: users, the local key pair, hotels, the sync
         * time, rooms, memberships, room-key sealing, messages, then cleanup and decryption. Each
         * step relies on earlier ones: private rooms need their owner stored, memberships need the
         * room, and messages need the room keys that memberships deliver. Returns true when at
         * least one hotel in the payload has allowed true.
         */
        public static boolean processSync(java.util.Map<String, Object> payload, AtomicBoolean newMessage) {
            boolean result = false;

            try {
                if (AGApplication.sodium == null) {
                    AGApplication.sodium = new LazySodiumJava(new SodiumJava());
                }
            } catch (Exception ex) {
                AppLog.error("HttpUtility", "Exception!!!", ex);
            }

            // All database work for the sync runs under the same monitor that buildPayload holds.
            synchronized (ChatDB.MONITOR) {

                Box.Native bn = AGApplication.sodium;

                // Lists of maps are read with unchecked casts. An element whose fields have other
                // types throws ClassCastException inside its own try and is skipped.
                ArrayList<LinkedHashMap> users = (ArrayList<LinkedHashMap>) payload.get("users");
                String myId = null;
                if (users != null && !users.isEmpty()) {
                    ChatDB chatDB = ChatDB.getInstance();
                    for (LinkedHashMap payloadUser : users) {
                        try {
                            String id = (String) payloadUser.get("id");
                            String nickName = (String) payloadUser.get("nickName");
                            Long dateCreated = (Long) payloadUser.get("dateCreated");
                            Boolean me = (Boolean) payloadUser.get("me");
                            String publicKey = (String) payloadUser.get("publicKey");
                            String firstName = (String) payloadUser.get("firstName");
                            String lastName = (String) payloadUser.get("lastName");
                            String companyName = (String) payloadUser.get("companyName");

                            ChatUser user = new ChatUser();
                            user.id = id;
                            // The literal string "null" is treated like a missing value, matching
                            // what buildPayload sends for absent names.
                            if (nickName != null && !nickName.equals("null")) {
                                user.nickname = nickName;
                            }
                            if (firstName != null && !firstName.equals("null")) {
                                user.firstName = firstName;
                            }
                            if (lastName != null && !lastName.equals("null")) {
                                user.lastName = lastName;
                            }
                            if (companyName != null && !companyName.equals("null")) {
                                user.company = companyName;
                            }
                            user.dateCreated = dateCreated;
                            boolean saveOrUpdate = false;
                            if (me != null && me) {
                                // The record flagged me is stored only when no local user exists
                                // yet, already marked as sent. Its id becomes chat_profile_id,
                                // written with commit, which writes synchronously.
                                if (chatDB.getChatUserById(null) == null) {
                                    user.me = "true";
                                    user.sent = "true";
                                    myId = user.id;
                                    saveOrUpdate = true;
                                    AppPreferences.getInstance().preferences.edit().putString("chat_profile_id", myId).commit();
                                }
                                // Stored profile fields are replaced only when the server value is
                                // present and different.
                                if (nickName != null && !nickName.equals("null") && !HotelInfoPreferences.getProfileName().equals(nickName)) {
                                    HotelInfoPreferences.storeProfileName(nickName);
                                }
                                if (firstName != null && !firstName.equals("null") && !HotelInfoPreferences.getFirstName().equals(firstName)) {
                                    HotelInfoPreferences.storeFirstName(firstName);
                                }
                                if (lastName != null && !lastName.equals("null") && !HotelInfoPreferences.getLastName().equals(lastName)) {
                                    HotelInfoPreferences.storeLastName(lastName);
                                }
                                if (companyName != null && !companyName.equals("null") && !HotelInfoPreferences.getCompanyName().equals(companyName)) {
                                    HotelInfoPreferences.storeCompanyName(companyName);
                                }
                            } else {
                                // Other users are always stored or updated, with their public key
                                // when one is given.
                                saveOrUpdate = true;
                                user.me = "false";
                                if (publicKey != null) {
                                    user.publicKey = publicKey;
                                }
                            }
                            if (saveOrUpdate) {
                                chatDB.insertChatUserIfNotExistOrChangeName(user);
                            }
                        } catch (Exception ex) {
                            AppLog.error("HttpUtility", "Exception!!!", ex);
                        }
                    }
                }

                // Java monitors are reentrant, so the nested synchronized block on the same
                // monitor below does not block.
                if (AppPreferences.getInstance().getChatMyPrivateKey() == null) { // no private key stored yet

                    synchronized (ChatDB.MONITOR) {
                        try {

                            Box.Native vBn = AGApplication.sodium;
                            ChatDB vChatDb = ChatDB.getInstance();
                            ChatUser vCU = vChatDb.getChatUserById(null);
                            // Without a local user, no key pair is created on this sync.
                            if (vCU != null) {
                                boolean vExists = false;

                                String vOldPub = vCU.publicKey;
                                String vOldPriv = AppPreferences.getInstance().getChatMyPrivateKey();
                                if (vOldPub != null && vOldPriv != null) {
                                    try {
                                        byte[] b = Base64.decode(vOldPub, Base64.NO_WRAP);
                                        byte[] a = Base64.decode(vOldPriv, Base64.NO_WRAP);
                                        vExists = vBn.cryptoBoxKeypair(b, a);
                                        Assert.assertTrue(vExists);
                                    } catch (Exception ex) {
                                        AppLog.error("HttpUtility", "Exception!!!", ex);
                                    } catch (Error err) {
                                        AppLog.error("HttpUtility", "Exception!!!", err);
                                    }
                                } else {
                                    vExists = false;
                                }

                                if (!vExists) {
                                    byte[] aPublic = new byte[32];
                                    byte[] aPrivate = new byte[32];
                                    // Generates a 32-byte public key and a 32-byte private key.
                                    // The public half goes to the local user row and the private
                                    // half only into preferences.
                                    boolean vResult = vBn.cryptoBoxKeypair(aPublic, aPrivate);
                                    Assert.assertTrue(vResult);

                                    String aPublicS = Base64.encodeToString(aPublic, Base64.NO_WRAP);
                                    String aPrivateS = Base64.encodeToString(aPrivate, Base64.NO_WRAP);

                                    vChatDb.setUserPublicKey(vCU.id, aPublicS);

                                    // commit writes synchronously, so the key is saved before room
                                    // keys are opened with it further down.
                                    AppPreferences.getInstance().preferences.edit().putString("chat_my_private_key", aPrivateS).commit();
                                }
                            }
                        } catch (Exception ex) {
                            AppLog.error("HttpUtility", "Exception!!!", ex);
                        } catch (Error err) {
                            AppLog.error("HttpUtility", "Exception!!!", err);
                        }


                    }
                }

                // Comma-prefixed ids of allowed hotels, for example ",h1,h2".
                StringBuilder allowedHotels = new StringBuilder();
                result = false;
                boolean hotelsSaved = false;
                ArrayList<LinkedHashMap> hotels = (ArrayList<LinkedHashMap>) payload.get("hotels");
                if (hotels != null && !hotels.isEmpty()) {
                    ChatDB chatDB = ChatDB.getInstance();
                    for (LinkedHashMap value : hotels) {
                        try {
                            String id = (String) value.get("id");
                            String name = (String) value.get("name");
                            Boolean allowed = (Boolean) value.get("allowed");
                            Long last = (Long) value.get("lastDate");

                            ChatKey hotel = new ChatKey();
                            hotel.id = id;
                            hotel.name = name;
                            if (allowed != null && allowed) {
                                allowedHotels.append(",");
                                allowedHotels.append(id);
                                result = true;
                                hotel.allowed = "true";
                            } else {
                                hotel.allowed = "false";
                            }
                            hotel.lastMessage = last;
                            // Every hotel in the payload is stored, allowed or not. hotelsSaved
                            // records that at least one insert succeeded.
                            chatDB.insertOrUpdateChatHotel(hotel);
                            hotelsSaved = true;
                        } catch (Exception ex) {
                            AppLog.error("HttpUtility", "Exception!!!", ex);
                        }
                    }
                }

                // for all allowed hotels that are not in our string, set allowed to false
                if (AppPreferences.getInstance().getChatLastDateGetMessages() > 0) {
                    ChatDB chatDB = ChatDB.getInstance();
                    for (ChatKey currentHotel : chatDB.getAllAllowedHotels()) {
                        // Adding a comma at both ends avoids partial matches. With ",h1,h2" the
                        // test string is ",h1,h2,", which contains ",h1," but not ",h,", so a
                        // hotel with id h is set to "false".
                        if (!(allowedHotels.toString() + ",").contains("," + currentHotel.id + ",")) {
                            currentHotel.allowed = "false";
                            chatDB.insertOrUpdateChatHotel(currentHotel);
                        }
                    }
                }

                // Read before the new value is written, so a change can be detected below.
                int oldSetting = AppPreferences.getInstance().getHotelsWithActiveChatExist();

                // The stored state is 1 when no hotel was stored in this sync (chat data updates
                // are also stopped), 2 when some hotel allows chat, and 3 when hotels were stored
                // but none allows it.
                if (hotelsSaved) {
                    CommonUtils.ensureDirectory(BaseChatActivity.chatDirectory);
                    if (!result) { // hotels were received but none of them allows chat
                        AppPreferences.getInstance().setHotelsWithActiveChatExist(3);
                    } else {
                        AppPreferences.getInstance().setHotelsWithActiveChatExist(2);
                    }
                } else {
                    AppData.getInstance().stopChatDataUpdate();
                    AppPreferences.getInstance().setHotelsWithActiveChatExist(1);
                }

                boolean forceUpdateProfile = false;

                // A change away from an earlier non-zero state forces the listener refresh below;
                // a previous value of 0 does not.
                if (oldSetting > 0 && oldSetting != AppPreferences.getInstance().getHotelsWithActiveChatExist()) {
                    forceUpdateProfile = true;
                }

                Long lastDateFromSync = null;
                try {
                    // The server may send from as an Integer, which fails the Long cast. In that
                    // case it is multiplied by 1000L in long arithmetic, so 1700 becomes 1700000
                    // without int overflow. A missing value stays null, and 0 is stored instead.
                    lastDateFromSync = (Long) payload.get("from");
                } catch (ClassCastException ex) {
                    int intVal = (Integer) payload.get("from");
                    lastDateFromSync = intVal * 1000L;
                }

                if (lastDateFromSync != null) {
                    AppPreferences.getInstance().setChatLastDateGetMessages(lastDateFromSync);
                } else {
                    AppPreferences.getInstance().setChatLastDateGetMessages(0);
                }

                // A general room is always stored. A private room is stored only when its owner is
                // already a known user, which is why users are processed first.
                ArrayList<LinkedHashMap> rooms = (ArrayList<LinkedHashMap>) payload.get("rooms");
                if (rooms != null && !rooms.isEmpty()) {
                    ChatDB chatDB = ChatDB.getInstance();
                    for (LinkedHashMap value : rooms) {
                        try {
                            String id = (String) value.get("id");
                            String name = (String) value.get("name");
                            Boolean general = (Boolean) value.get("general");
                            Long dateCreated = (Long) value.get("dateCreated");
                            String ownerId = (String) value.get("ownerId");
                            String hotel = (String) value.get("hotelId");
                            String publicKey = (String) value.get("publicKey");

                            ChatRoom room = new ChatRoom();
                            room.id = id;
                            if (name != null && !name.equals("null")) {
                                room.name = name;
                            }
                            room.general = general != null && general ? "true" : "false";
                            room.dateCreated = dateCreated;
                            room.ownerId = ownerId;
                            room.hotelId = hotel;
                            if (publicKey != null) {
                                room.publicKey = publicKey;
                            }
                            boolean exists = false;
                            if (room.general.equals("true")) {
                                exists = true;
                            } else {
                                ChatUser cU = chatDB.getChatUserById(ownerId);
                                if (cU != null) {
                                    exists = true;
                                }
                            }
                            if (exists) {
                                chatDB.insertChatRoomIfNotExistOrChangeNameAndPublicKey(room);
                            }
                        } catch (Exception ex) {
                            AppLog.error("HttpUtility", "Exception!!!", ex);
                        }
                    }
                }

                // Each membership row falls into exactly one case, and every case ends with
                // continue.
                ArrayList<LinkedHashMap> roomUsers = (ArrayList<LinkedHashMap>) payload.get("roomUsers");
                if (roomUsers != null && !roomUsers.isEmpty()) {
                    ChatDB chatDB = ChatDB.getInstance();
                    ChatUser fromChatUser = chatDB.getChatUserById(null);

                    for (LinkedHashMap value : roomUsers) {
                        String roomId = null;
                        String userId = null;
                        String hotelId = null;
                        try {
                            roomId = (String) value.get("roomId");
                            userId = (String) value.get("userId");
                            hotelId = (String) value.get("hotelId");

                            String roomPrivateKey = (String) value.get("roomPrivateKey");

                            ChatRoom r = chatDB.getChatRoomById(roomId);

                            // Rows for rooms not stored locally are ignored.
                            if (r == null) {
                                continue;
                            }

                            // In general rooms only our own row is processed; other members' rows
                            // are not stored.
                            if (r.general.equals("true") && !fromChatUser.id.equals(userId)) {
                                continue;
                            }

                            // Our row with a sealed key is opened with our own key pair to get the
                            // room private key. A 108-character value decodes to 80 bytes and
                            // opens to a 32-byte key.
                            if (fromChatUser.id.equals(userId) && roomPrivateKey != null && !roomPrivateKey.isEmpty() && !roomPrivateKey.equals("null")) {
                                // Receiving the key ends any retry count for this room.
                                retryCounts.remove(roomId + userId);
                                String pk = fromChatUser.publicKey;
                                String privKey = AppPreferences.getInstance().getChatMyPrivateKey();
                                byte[] b = Base64.decode(pk, Base64.NO_WRAP);
                                byte[] a = Base64.decode(privKey, Base64.NO_WRAP);
                                byte[] content = Base64.decode(roomPrivateKey, Base64.NO_WRAP);
                                byte[] decMsg = new byte[content.length - 48];
                                boolean ok = bn.cryptoBoxSealOpen(decMsg, content, content.length, b, a);
                                Assert.assertTrue(ok);
                                String k = Base64.encodeToString(decMsg, Base64.NO_WRAP);

                                java.util.Map<String, String> cipherKeys = AppPreferences.getInstance().getMap("cipherKeys");

                                String cur = cipherKeys.get(roomId);
                                // cipherKeys is written back only when the key is new or has
                                // changed. A changed key in a general room forces the listener
                                // refresh.
                                if (cur == null || !cur.equals(k)) {
                                    cipherKeys.put(roomId, k);
                                    AppPreferences.getInstance().storeMap(cipherKeys, "cipherKeys");
                                    if (r.general.equals("true")) {
                                        forceUpdateProfile = true;
                                    }
                                }

                                // In a private room our row is kept with sent null and the
                                // sealed key. In a general room the row is dropped once the key is
                                // in cipherKeys.
                                if (r.general.equals("false")) {
                                    chatDB.insertChatRoomUserIfNotExist(roomId, userId, hotelId, lastDateFromSync, null, roomPrivateKey);
                                } else {
                                    chatDB.deleteRoomUserEntry(roomId, userId);
                                }
                                continue;
                            }

                            // Our row without a key: if we own the private room and still hold its
                            // private key, the key is sealed again to our own public key and
                            // queued for sending.
                            if (fromChatUser.id.equals(userId) && (roomPrivateKey == null || roomPrivateKey.isEmpty() || roomPrivateKey.equals("null"))) {
                                if (r.general.equals("false") && r.publicKey != null && r.ownerId != null && r.ownerId.equals(fromChatUser.id)) {
                                    java.util.Map<String, String> cipherKeys = AppPreferences.getInstance().getMap("cipherKeys");

                                    String aPrivate = cipherKeys.get(roomId);
                                    if (aPrivate != null) {
                                        boolean failed = false;
                                        try {
                                            byte[] b = Base64.decode(r.publicKey, Base64.NO_WRAP);
                                            byte[] a = Base64.decode(aPrivate, Base64.NO_WRAP);
                                            boolean box = bn.cryptoBoxKeypair(b, new byte[a.length]);
                                            Assert.assertTrue(box);
                                            byte[] b1 = Base64.decode(fromChatUser.publicKey, Base64.NO_WRAP);
                                            byte[] msgSend = new byte[a.length + 48];
                                            // Seals the room private key to our public key; a
                                            // 32-byte key gives an 80-byte box.
                                            boolean bb = bn.cryptoBoxSeal(msgSend, a, a.length, b1);
                                            Assert.assertTrue(bb);
                                            String k = Base64.encodeToString(msgSend, Base64.NO_WRAP);
                                            // The row is replaced with sent "false" and the sealed
                                            // key, so the next send posts it.
                                            chatDB.deleteRoomUserEntry(roomId, fromChatUser.id);
                                            chatDB.insertChatRoomUserIfNotExist(roomId, fromChatUser.id, r.hotelId, lastDateFromSync, "false", k);
                                        } catch (Exception v) {
                                            AppLog.error("HttpUtility", "Exception!!!", v);
                                            failed = true;
                                        } catch (Error v) {
                                            AppLog.error("HttpUtility", "Exception!!!", v);
                                            failed = true;
                                        }
                                        // If sealing fails, saveRoomUserKey makes a whole new room
                                        // key pair instead.
                                        if (failed) {
                                            saveRoomUserKey(r, fromChatUser, lastDateFromSync);
                                        }
                                    } else {
                                        // retry up to 10 times before a new room key pair is made
                                        if (retryCounts.get(roomId + userId) == null) {
                                            // The first keyless response for this room starts the
                                            // count at 1. When incrementAndGet returns 11, a new
                                            // pair is generated and the count is cleared.
                                            retryCounts.put(roomId + userId, new AtomicInteger(1));
                                        } else {
                                            int i = retryCounts.get(roomId + userId).incrementAndGet();
                                            if (i > 10) {
                                                saveRoomUserKey(r, fromChatUser, lastDateFromSync);
                                                retryCounts.remove(roomId + userId);
                                            }
                                        }
                                    }
                                } else {
                                    // In any other keyless case, such as a general room or a room
                                    // owned by someone else, our row is reset to unsent with no
                                    // key.
                                    chatDB.deleteRoomUserEntry(roomId, userId);
                                    chatDB.insertChatRoomUserIfNotExist(roomId, userId, hotelId, lastDateFromSync, "false", null);
                                }
                                continue;
                            }

                            // Rows of other users are replaced as a whole. With a sealed key they
                            // are stored with sent null; without one they are stored as "false"
                            // and keyless.
                            chatDB.deleteRoomUserEntry(roomId, userId);
                            if (roomPrivateKey != null && !roomPrivateKey.isEmpty() && !roomPrivateKey.equals("null")) {
                                chatDB.insertChatRoomUserIfNotExist(roomId, userId, hotelId, lastDateFromSync, null, roomPrivateKey);
                            } else {
                                chatDB.insertChatRoomUserIfNotExist(roomId, userId, hotelId, lastDateFromSync, "false", null);
                            }

                        } catch (Exception ex) {
                            AppLog.error("HttpUtility", "Exception!!!", ex);
                        } catch (Error er) {
                            // An Error, such as a failed assertion while opening a key, resets the
                            // row to unsent without a key.
                            chatDB.deleteRoomUserEntry(roomId, userId);
                            chatDB.insertChatRoomUserIfNotExist(roomId, userId, hotelId, lastDateFromSync, "false", null);
                        }
                    }
                }

                // Listeners are told at most once per sync about changes to hotel state or
                // general-room keys.
                if (forceUpdateProfile) {
                    DataLoader dl = DataLoader.getInstance();
                    if (dl != null && dl.listener != null) {
                        dl.listener.onLoad("roomPrivateKeyOrHotelsChanged");
                    }
                }

                // Runs after memberships, so rows just stored for other users can be given our
                // room keys.
                sealRoomKeysForUsers();

                ArrayList<LinkedHashMap> messages = (ArrayList<LinkedHashMap>) payload.get("messages");
                if (messages != null && !messages.isEmpty()) {
                    ChatDB chatDB = ChatDB.getInstance();
                    boolean forceUpdateDataLoaderView = false;
                    // myId was set above only if the local user was created in this sync;
                    // otherwise it is looked up here.
                    if (myId == null) {
                        ChatUser fromChatUser = chatDB.getChatUserById(null);
                        if (fromChatUser != null) {
                            myId = fromChatUser.id;
                        }
                    }

                    for (LinkedHashMap value : messages) {
                        try {

                            String roomId = (String) value.get("roomId");
                            ChatRoom r = chatDB.getChatRoomById(roomId);
                            // A message for a room that is not stored locally fails here and is
                            // logged and skipped.
                            String rPublic = r.publicKey;
                            java.util.Map<String, String> cipherKeys = AppPreferences.getInstance().getMap("cipherKeys");
                            String roomPrivate = cipherKeys.get(roomId);
                            // Text is decrypted now only when both room keys are present.
                            // Otherwise it is stored as received, with decrypted "no".
                            boolean decrypt = roomPrivate != null && rPublic != null;

                            String senderId = (String) value.get("senderId");

                            // On incremental fetches (fromTime above zero), messages from our own
                            // user are skipped, and so is every message while the local user id is
                            // unknown. On a fetch with fromTime 0 they are stored.
                            if (fromTime > 0) {
                                if (myId == null || myId.equals(senderId)) {
                                    continue;
                                }
                            }

                            String id = (String) value.get("id");
                            if (seenMessageIds != null) {
                                // An id among the last 200 added is skipped as a duplicate. The id
                                // is recorded before the message is stored.
                                if (seenMessageIds.contains(id)) {
                                    continue;
                                }
                                seenMessageIds.add(id);
                            }
                            Long dateCreated = (Long) value.get("dateCreated");
                            Long dateReceived = (Long) value.get("dateReceived");
                            String content = (String) value.get("content");
                            String type = (String) value.get("type");
                            // duration arrives as an Integer and stays unset when it is missing.
                            Integer duration = (Integer) value.get("duration");
                            String hotelId = (String) value.get("hotelId");

                            ChatAttachment entry = new ChatAttachment();
                            entry.id = id;
                            {
                                if (duration != null) {
                                    entry.duration = duration;
                                }
                                assert (type != null);
                                if (type.equals("TEXT")) {
                                    if (decrypt) {
                                        byte[] b = Base64.decode(rPublic, Base64.NO_WRAP);
                                        byte[] a = Base64.decode(roomPrivate, Base64.NO_WRAP);
                                        byte[] c = Base64.decode(content, Base64.NO_WRAP);
                                        // The sealed body is 48 bytes longer than its plaintext;
                                        // for example, 53 bytes open to 5.
                                        byte[] dec = new byte[c.length - 48];
                                        boolean box = bn.cryptoBoxSealOpen(dec, c, c.length, b, a);
                                        Assert.assertTrue(box);
                                        content = new String(dec, StandardCharsets.UTF_8);
                                        entry.content = content;
                                        entry.decrypted = "yes";
                                    } else {
                                        entry.content = content;
                                        entry.decrypted = "no";
                                    }
                                } else {
                                    entry.content = content;
                                }
                                entry.type = type;
                                entry.dateCreated = dateCreated;
                                entry.dateReceived = dateReceived;
                                // dateReceivedLocal is this device's clock at the moment of
                                // insertion.
                                entry.dateReceivedLocal = System.currentTimeMillis();
                                entry.chatRoomId = roomId;
                                entry.senderId = senderId;
                                entry.hotelId = hotelId;
                                // Messages from our own user arrive already sent, media included.
                                // That keeps them out of the media upload in send(), which needs
                                // sentMedia "false".
                                if (myId != null && myId.equals(senderId)) {
                                    entry.sent = "true";
                                    if (!type.equals("TEXT")) {
                                        entry.sentMedia = "true";
                                    }
                                } else {
                                    // Messages from others start as unread.
                                    entry.read = "false";
                                }
                                chatDB.insertMessage(entry);
                                if (newMessage != null) {
                                    newMessage.set(true);
                                }
                                // The "newMessage" refresh fires once after the loop, not once per
                                // message.
                                forceUpdateDataLoaderView = true;
                            }
                        } catch (Exception ex) {
                            AppLog.error("HttpUtility", "Exception!!!", ex);
                        } catch (Error err) {
                            AppLog.error("HttpUtility", "Exception!!!", err);
                        }
                    }
                    if (forceUpdateDataLoaderView) {
                        DataLoader dl = DataLoader.getInstance();
                        if (dl != null && dl.listener != null) {
                            dl.listener.onLoad("newMessage");
                        }
                    }
                }

                // Cleanup and deciphering run only when hotels were stored in this sync. Room keys
                // added above let entries stored with decrypted "no" be opened here.
                if (hotelsSaved) {
                    ChatDB.getInstance().cleanWrongRooms();
                    // decryptEntries goes through every stored entry not yet deciphered, not only
                    // those from this payload.
                    decryptEntries();
                }
            }
            return result;
        }

        /**
         * Makes a new room key pair from generateKeyPair, which must return two strings. The
         * first is stored as the room public key; the second is sealed to our public key and kept
         * in cipherKeys. Any other result resets our row to unsent with no key.
         */
        private static void saveRoomUserKey(ChatRoom r, ChatUser fromChatUser, long timestamp) {
            // The map is read first so that the new key is added to its current contents.
            java.util.Map<String, String> cipherKeys = AppPreferences.getInstance().getMap("cipherKeys");

            ChatDB chatDB = ChatDB.getInstance();
            String[] rKey = BaseChatActivity.generateKeyPair();
            if (rKey == null || rKey.length != 2) {
                chatDB.deleteRoomUserEntry(r.id, fromChatUser.id);
                chatDB.insertChatRoomUserIfNotExist(r.id, fromChatUser.id, r.hotelId, timestamp, "false", null);
                return;
            }

            byte[] keyFinal = null;
            Box.Native bn = AGApplication.sodium;
            boolean error = false;
            try {
                byte[] aPrivate = Base64.decode(rKey[1], Base64.NO_WRAP);
                byte[] b = Base64.decode(fromChatUser.publicKey, Base64.NO_WRAP);
                // The box is the private key's length plus 48 bytes.
                keyFinal = new byte[aPrivate.length + 48];
                boolean box = bn.cryptoBoxSeal(keyFinal, aPrivate, aPrivate.length, b);
                Assert.assertTrue(box);
                // The room public key is replaced only after sealing succeeds.
                chatDB.changeChatRoomPublicKey(r.id, rKey[0], "false");
                String k = Base64.encodeToString(keyFinal, Base64.NO_WRAP);
                // Our row is replaced with sent "false" and the newly sealed key, so the next send
                // posts it.
                chatDB.deleteRoomUserEntry(r.id, fromChatUser.id);
                chatDB.insertChatRoomUserIfNotExist(r.id, fromChatUser.id, r.hotelId, timestamp, "false", k);
                // The new private key goes into cipherKeys only after the room and our row have
                // been updated.
                cipherKeys.put(r.id, rKey[1]);
                AppPreferences.getInstance().storeMap(cipherKeys, "cipherKeys");
            } catch (Exception v) {
                error = true;
                AppLog.error("HttpUtility", "Exception!!!", v);
            } catch (Error er) {
                error = true;
                AppLog.error("HttpUtility", "Exception!!!", er);
            }
            // On failure, the room is removed from the cipherKeys map read above, and our row is
            // reset to unsent with no key.
            if (error) {
                cipherKeys.remove(r.id);
                chatDB.deleteRoomUserEntry(r.id, fromChatUser.id);
                chatDB.insertChatRoomUserIfNotExist(r.id, fromChatUser.id, r.hotelId, timestamp, "false", null);
            }
        }
    }
}
