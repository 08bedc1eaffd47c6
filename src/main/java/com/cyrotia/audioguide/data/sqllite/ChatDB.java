/*
 * Stores the app's chat data in a local SQLite database: hotels, chat rooms, users, room
 * memberships with per-member room keys, and messages. One lazily created instance holds the
 * helper and a writable connection in _db. Most public methods synchronize on the shared MONITOR,
 * and many of them reopen the connection when it is null or closed, run a query, and map cursor
 * rows by column index to ChatRoom, ChatUser, ChatAttachment, ChatKey, HotelChatRoomUser or
 * chat-library Message objects. Writes go through ContentValues builders that skip null fields, so
 * the same builders make both full inserts and one-column updates. Flags such as me, general,
 * sent, read, allowed and decrypted are kept as text and compared with 'true', 'false', 'yes' or
 * 'no'. Public methods often call each other while holding the lock, which works because Java
 * monitors are re-entrant.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.goterl.lazysodium.LazySodiumJava;
import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.common.data.model.User;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.ui.activities.chat.BaseChatActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatAttachment;
import com.cyrotia.audioguide.ui.activities.chat.ChatKey;
import com.cyrotia.audioguide.ui.activities.chat.ChatRoom;
import com.cyrotia.audioguide.ui.activities.chat.ChatUser;
import com.cyrotia.audioguide.ui.activities.chat.HotelChatRoomUser;

import crash.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


/**
 * One shared database connection serves the whole process. The constructor is private, so callers
 * get the object through getInstance, and the first call opens the database.
 */
public class ChatDB {
    private static final String TAG = "ChatDB";
    private ChatDBHelper dbHelper;
    /**
     * Writable connection opened in the constructor. Methods that test `_db == null ||
     * !_db.isOpen()` reopen it through dbHelper before querying. Methods without that test, such
     * as the change... and set... methods, use it as it stands and rely on it being open.
     */
    private SQLiteDatabase _db;

    private static ChatDB instance;
    /**
     * Lock shared by every synchronized block in this class. It is public, so code outside this
     * class can synchronize on the same object.
     */
    public static final Object MONITOR = new Object();

    /**
     * The singleton is created inside the lock, so two threads cannot both construct it. Later
     * calls return the same object.
     */
    public static ChatDB getInstance() {
        synchronized (MONITOR) {
            if (instance == null) instance = new ChatDB();
            return instance;
        }
    }

    /**
     * Opening errors are logged and swallowed, so the instance is still created. If
     * getWritableDatabase failed, _db stays null, and the methods that reopen on null try again
     * later through dbHelper.
     */
    private ChatDB() {
        try {
            dbHelper = new ChatDBHelper(AGApplication.getAppContext());
            _db = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Table names, used in the CREATE TABLE strings and in the queries below.
     */
    private static final String TABLE_CHAT_HOTELS = "chat_hotels";
    private static final String TABLE_CHAT_ROOM = "chatroom";
    private static final String TABLE_MESSAGE = "message";
    private static final String TABLE_USER = "user";
    private static final String TABLE_CHAT_ROOM_USER = "chatroom_user";

    /**
     * Column names of chat_hotels. Queries compare allowed with the text 'true', not with a
     * number.
     */
    private static final String CHAT_HOTEL_ID = "id";
    private static final String CHAT_HOTEL_NAME = "name";
    private static final String CHAT_HOTEL_ALLOWED = "allowed";
    private static final String CHAT_HOTEL_LAST_MESSAGE = "last_message";

    /**
     * Column names of chatroom. The queries below compare general with the texts 'true' and
     * 'false', and compare sent with 'false'.
     */
    private static final String CHAT_ROOM_ID = "id";
    private static final String CHAT_ROOM_NAME = "name";
    private static final String CHAT_ROOM_CUSTOM_NAME = "customname";
    private static final String CHAT_ROOM_GENERAL = "general";
    private static final String CHAT_ROOM_DATE_CREATED = "datecreated";
    private static final String CHAT_ROOM_OWNER_ID = "owner_id";
    private static final String CHAT_ROOM_HOTEL_ID = "hotel_id";
    private static final String CHAT_ROOM_SENT = "sent";
    private static final String CHAT_ROOM_PUBLIC_KEY = "public_key";

    /**
     * Column names of chatroom_user, the table that links rooms and users. In
     * insertChatRoomByMyOwn, private_chatroom_key receives the room secret sealed to the member's
     * public key, stored as Base64 text.
     */
    private static final String CHAT_ROOM_USER_CHAT_ROOM_ID = "chatroom_id";
    private static final String CHAT_ROOM_USER_USER_ID = "user_id";
    private static final String CHAT_ROOM_USER_DATETIME = "datetime";
    private static final String CHAT_ROOM_USER_HOTEL_ID = "hotel_id";
    private static final String CHAT_ROOM_USER_SENT = "sent";
    private static final String CHAT_ROOM_USER_PRIVATE_CHAT_ROOM_KEY = "private_chatroom_key";

    /**
     * Column names of message. The queries test decrypted for 'yes', 'no' or NULL, and test read
     * and sent for 'false'. sent IS NULL is the filter that getLatestDateFromServer uses.
     */
    private static final String MESSAGE_ID = "id";
    private static final String MESSAGE_DATE_CREATED = "datecreated";
    private static final String MESSAGE_DATE_RECEIVED = "datereceived";
    private static final String MESSAGE_DATE_RECEIVED_LOCAL = "datereceivedlocal";
    private static final String MESSAGE_CONTENT = "content";
    private static final String MESSAGE_TYPE = "type";
    private static final String MESSAGE_DURATION = "duration";
    private static final String MESSAGE_CHAT_ROOM_ID = "chatroom_id";
    private static final String MESSAGE_SENDER_ID = "sender_id";
    private static final String MESSAGE_HOTEL_ID = "hotel_id";
    private static final String MESSAGE_SENT = "sent";
    private static final String MESSAGE_SENT_MEDIA = "sent_media";
    private static final String MESSAGE_READ = "read";
    private static final String MESSAGE_DECRYPTED = "decrypted";

    /**
     * Column names of user. me is 'true' on the local user's row and 'false' on other users' rows.
     */
    private static final String USER_ID = "id";
    private static final String USER_NICKNAME = "nickname";
    private static final String USER_CUSTOM_NICKNAME = "customnickname";
    private static final String USER_DATE_CREATED = "datecreated";
    private static final String USER_ME = "me";
    private static final String USER_PUBLIC_KEY = "public_key";
    private static final String USER_SENT = "sent";
    private static final String USER_FIRST_NAME = "first_name";
    private static final String USER_LAST_NAME = "last_name";
    private static final String USER_COMPANY = "company";

    /**
     * Column positions matter because readers fetch columns by index: here id is 0, name 1,
     * allowed 2 and last_message 3. Under SQLite's affinity rules, VARCHAR gets TEXT affinity and
     * the type name Long gets NUMERIC affinity.
     */
    private static final String CREATE_TABLE_CHAT_HOTELS = "CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_HOTELS +
            " (" + CHAT_HOTEL_ID + " VARCHAR primary key, "
                 + CHAT_HOTEL_NAME + " VARCHAR, "
                 + CHAT_HOTEL_ALLOWED + " VARCHAR, "
                 + CHAT_HOTEL_LAST_MESSAGE + " Long);";

    /**
     * This table has no primary key, so nothing in the schema stops two rows for the same room and
     * user; insertChatRoomUserIfNotExist checks first. Read indices are chatroom_id 0, user_id 1,
     * datetime 2, hotel_id 3, sent 4 and private_chatroom_key 5. Lookups that require getCount()
     * == 1 find nothing when a pair is duplicated.
     */
    private static final String CREATE_TABLE_CHAT_ROOM_USER = "CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_ROOM_USER +
                " (" + CHAT_ROOM_USER_CHAT_ROOM_ID + " VARCHAR, "
                    + CHAT_ROOM_USER_USER_ID + " VARCHAR, "
                    + CHAT_ROOM_USER_DATETIME + " Long, "
                    + CHAT_ROOM_USER_HOTEL_ID + " VARCHAR, "
                    + CHAT_ROOM_USER_SENT + " VARCHAR, "
                    + CHAT_ROOM_USER_PRIVATE_CHAT_ROOM_KEY + " VARCHAR, "
                    + " FOREIGN KEY (" + CHAT_ROOM_USER_CHAT_ROOM_ID + ") REFERENCES " + TABLE_CHAT_ROOM + " (" + CHAT_ROOM_ID + "),"
                    + " FOREIGN KEY (" + CHAT_ROOM_USER_USER_ID + ") REFERENCES " + TABLE_USER + " (" + USER_ID + "), "
                    + " FOREIGN KEY (" + CHAT_ROOM_USER_HOTEL_ID + ") REFERENCES " + TABLE_CHAT_HOTELS + " (" + CHAT_HOTEL_ID + ")" + ");";

    /**
     * Read indices used by the room readers are id 0, name 1, customname 2, general 3, datecreated
     * 4, owner_id 5, hotel_id 6, sent 7 and public_key 8. If you add or reorder columns, you must
     * change the getString/getLong indices that read this table.
     */
    private static final String CREATE_TABLE_CHAT_ROOM = "CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_ROOM +
                " (" + CHAT_ROOM_ID + " VARCHAR primary key, "
                    + CHAT_ROOM_NAME + " VARCHAR, "
                    + CHAT_ROOM_CUSTOM_NAME + " VARCHAR, "
                    + CHAT_ROOM_GENERAL + " VARCHAR, "
                    + CHAT_ROOM_DATE_CREATED + " Long,  "
                    + CHAT_ROOM_OWNER_ID + " VARCHAR, "
                    + CHAT_ROOM_HOTEL_ID + " VARCHAR, "
                    + CHAT_ROOM_SENT + " VARCHAR, "
                    + CHAT_ROOM_PUBLIC_KEY + " VARCHAR,"
                    + " FOREIGN KEY (" + CHAT_ROOM_OWNER_ID + ") REFERENCES " + TABLE_USER + " (" + USER_ID + "), "
                    + " FOREIGN KEY (" + CHAT_ROOM_HOTEL_ID + ") REFERENCES " + TABLE_CHAT_HOTELS + " (" + CHAT_HOTEL_ID + ")" + ");";


    /**
     * Read indices are id 0, nickname 1, customnickname 2, datecreated 3, me 4, public_key 5, sent
     * 6, first_name 7, last_name 8 and company 9. getAllUsers reads only up to index 6;
     * getChatUserById reads all ten.
     */
    private static final String CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS " + TABLE_USER +
            " (" + USER_ID + " VARCHAR primary key, "
                 + USER_NICKNAME + " VARCHAR, "
                 + USER_CUSTOM_NICKNAME + " VARCHAR, "
                 + USER_DATE_CREATED + " Long, "
                 + USER_ME + " VARCHAR, "
                 + USER_PUBLIC_KEY + " VARCHAR, "
                 + USER_SENT + " VARCHAR, "
                 + USER_FIRST_NAME + " VARCHAR, "
                 + USER_LAST_NAME + " VARCHAR, "
                 + USER_COMPANY + " VARCHAR"
                 + ");";
    /**
     * Read indices are id 0, datecreated 1, datereceived 2, datereceivedlocal 3, content 4, type
     * 5, duration 6, chatroom_id 7, sender_id 8, hotel_id 9, sent 10, sent_media 11, read 12 and
     * decrypted 13. duration is stored as text and parsed back with Integer.valueOf or
     * Integer.parseInt.
     */
    private static final String CREATE_TABLE_MESSAGE = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE +
            " (" + MESSAGE_ID + " VARCHAR primary key, "
                 + MESSAGE_DATE_CREATED + " Long, "
                 + MESSAGE_DATE_RECEIVED + " Long, "
                 + MESSAGE_DATE_RECEIVED_LOCAL + " Long, "
                 + MESSAGE_CONTENT + " VARCHAR, "
                 + MESSAGE_TYPE + " VARCHAR, "
                 + MESSAGE_DURATION + " VARCHAR,  "
                 + MESSAGE_CHAT_ROOM_ID + " VARCHAR, "
                 + MESSAGE_SENDER_ID + " VARCHAR, "
                 + MESSAGE_HOTEL_ID + " VARCHAR, "
                 + MESSAGE_SENT + " VARCHAR, "
                 + MESSAGE_SENT_MEDIA + " VARCHAR, "
                 + MESSAGE_READ + " VARCHAR, "
                 + MESSAGE_DECRYPTED + " VARCHAR, "
                 + " FOREIGN KEY (" + MESSAGE_SENDER_ID + ") REFERENCES " + TABLE_USER + " (" + USER_ID + "), "
                 + " FOREIGN KEY (" + MESSAGE_CHAT_ROOM_ID + ") REFERENCES " + TABLE_CHAT_ROOM + " (" + CHAT_ROOM_ID + "),"
                 + " FOREIGN KEY (" + MESSAGE_HOTEL_ID + ") REFERENCES " + TABLE_CHAT_HOTELS + " (" + CHAT_HOTEL_ID + ")" + ");";

    /**
     * Each builder puts a column only when its argument is non-null. So one builder serves full
     * inserts and partial updates: an update with mostly null arguments changes only the non-null
     * columns, and no column can be set to NULL this way. If every argument is null, the
     * ContentValues is empty, and SQLiteDatabase.update rejects empty values with
     * IllegalArgumentException.
     */
    private ContentValues createContentValuesForChatRoom(String id, String name, String customname, String general, Long datecreated,
                                                            String ownerid, String hotelid, String sent, String pubKey) {
        ContentValues values = new ContentValues();
        if (id != null) values.put(CHAT_ROOM_ID, id);
        if (name != null) values.put(CHAT_ROOM_NAME, name);
        if (customname != null) values.put(CHAT_ROOM_CUSTOM_NAME, customname);
        if (general != null) values.put(CHAT_ROOM_GENERAL, general);
        if (datecreated != null) values.put(CHAT_ROOM_DATE_CREATED, datecreated);
        if (ownerid != null) values.put(CHAT_ROOM_OWNER_ID, ownerid);
        if (hotelid != null) values.put(CHAT_ROOM_HOTEL_ID, hotelid);
        if (sent != null) values.put(CHAT_ROOM_SENT, sent);
        if (pubKey != null) values.put(CHAT_ROOM_PUBLIC_KEY, pubKey);
        return values;
    }

    /**
     * Takes fourteen arguments in column order. setDecipheredStuff and the setMessage... methods
     * call it with all but one or two arguments null, so that only those columns change.
     */
    private ContentValues createContentValuesForMessage(String id, Long datecreated, Long datereceived, Long datereceivedlocal,
                                                  String content, String type, String duration, String chatroomid,
                                                        String senderid, String hotelid, String sent, String sentmedia,
                                                        String read, String decrypted) {
        ContentValues values = new ContentValues();
        if (id != null) values.put(MESSAGE_ID, id);
        if (datecreated != null) values.put(MESSAGE_DATE_CREATED, datecreated);
        if (datereceived != null) values.put(MESSAGE_DATE_RECEIVED, datereceived);
        if (datereceivedlocal != null) values.put(MESSAGE_DATE_RECEIVED_LOCAL, datereceivedlocal);
        if (content != null) values.put(MESSAGE_CONTENT, content);
        if (type != null) values.put(MESSAGE_TYPE, type);
        if (duration != null) values.put(MESSAGE_DURATION, duration);
        if (chatroomid != null) values.put(MESSAGE_CHAT_ROOM_ID, chatroomid);
        if (senderid != null) values.put(MESSAGE_SENDER_ID, senderid);
        if (hotelid != null) values.put(MESSAGE_HOTEL_ID, hotelid);
        if (sent != null) values.put(MESSAGE_SENT, sent);
        if (sentmedia != null) values.put(MESSAGE_SENT_MEDIA, sentmedia);
        if (read != null) values.put(MESSAGE_READ, read);
        if (decrypted != null) values.put(MESSAGE_DECRYPTED, decrypted);
        return values;
    }

    /**
     * Same null-skipping rule for user rows. The user setters pass null for every column they
     * leave alone, including sent when it should keep its value.
     */
    private ContentValues createContentValuesForUsers(String id, String nickname, String customnickname, Long datecreated, String me, String pubkey,
                                                        String sent, String firstname, String lastname, String company) {
        ContentValues values = new ContentValues();
        if (id != null) values.put(USER_ID, id);
        if (nickname != null) values.put(USER_NICKNAME, nickname);
        if (customnickname != null) values.put(USER_CUSTOM_NICKNAME, customnickname);
        if (datecreated != null) values.put(USER_DATE_CREATED, datecreated);
        if (me != null) values.put(USER_ME, me);
        if (pubkey != null) values.put(USER_PUBLIC_KEY, pubkey);
        if (sent != null) values.put(USER_SENT, sent);
        if (firstname != null) values.put(USER_FIRST_NAME, firstname);
        if (lastname != null) values.put(USER_LAST_NAME, lastname);
        if (company != null) values.put(USER_COMPANY, company);
        return values;
    }

    /**
     * Builds membership values with the null-skipping rule. setRoomUserIsSent uses it to change
     * only sent.
     */
    private ContentValues createContentValuesForChatRoomUser(String chatroomid, String userid, Long datetime,
                                                             String hotelid, String sent, String privatekey) {
        ContentValues values = new ContentValues();
        if (chatroomid != null) values.put(CHAT_ROOM_USER_CHAT_ROOM_ID, chatroomid);
        if (userid != null) values.put(CHAT_ROOM_USER_USER_ID, userid);
        if (datetime != null) values.put(CHAT_ROOM_USER_DATETIME, datetime);
        if (hotelid != null) values.put(CHAT_ROOM_USER_HOTEL_ID, hotelid);
        if (sent != null) values.put(CHAT_ROOM_USER_SENT, sent);
        if (privatekey != null) values.put(CHAT_ROOM_USER_PRIVATE_CHAT_ROOM_KEY, privatekey);
        return values;
    }

    /**
     * Unlike createContentValuesForChatRoomUser, this builder puts datetime and
     * private_chatroom_key even when they are null, which writes SQL NULL.
     * setRoomUserKeyNullForAllRooms relies on this to clear keys; the other builder would simply
     * leave a null key out.
     */
    private ContentValues createContentValuesForChatRoomUser2(String chatroomid, String userid, Long datetime,
                                                             String hotelid, String sent, String privatekey) {
        ContentValues values = new ContentValues();
        if (chatroomid != null) values.put(CHAT_ROOM_USER_CHAT_ROOM_ID, chatroomid);
        if (userid != null) values.put(CHAT_ROOM_USER_USER_ID, userid);
        values.put(CHAT_ROOM_USER_DATETIME, datetime);
        if (hotelid != null) values.put(CHAT_ROOM_USER_HOTEL_ID, hotelid);
        if (sent != null) values.put(CHAT_ROOM_USER_SENT, sent);
        values.put(CHAT_ROOM_USER_PRIVATE_CHAT_ROOM_KEY, privatekey);
        return values;
    }

    /**
     * Hotel values. setLastMessage and setAllowed each pass a single non-null field, so the update
     * writes only that column.
     */
    private ContentValues createContentValuesForHotel(String id, String name, String allowed, Long lastmessage) {
        ContentValues values = new ContentValues();
        if (id != null) values.put(CHAT_HOTEL_ID, id);
        if (name != null) values.put(CHAT_HOTEL_NAME, name);
        if (allowed != null) values.put(CHAT_HOTEL_ALLOWED, allowed);
        if (lastmessage != null) values.put(CHAT_HOTEL_LAST_MESSAGE, lastmessage);
        return values;
    }

    // Add a new Chatroom
    private void insertChatRoom(String id, String name, String customname, String general, Long datecreated,
                                String ownerid, String hotelid, String sent, String pubKey) throws SQLException {

        // insertOrThrow raises SQLException when the row breaks a constraint, for example a second
        // room with the same primary-key id. The public callers look the id up first.
        ContentValues values = createContentValuesForChatRoom(
                id, name, customname, general, datecreated, ownerid, hotelid, sent, pubKey);
        _db.insertOrThrow(TABLE_CHAT_ROOM, null, values);
    }

    // Add a new message
    private void insertMessage(String id, Long datecreated, Long datereceived, Long datereceivedlocal,
                               String content, String type, String duration, String chatroomid,
                               String senderid, String hotelid, String sent, String sentmedia, String read, String decrypted) throws SQLException {

        // Throws on a duplicate message id. insertMessage(ChatAttachment) catches and logs that
        // exception; insertMessageOrThrow lets it reach its caller.
        ContentValues values = createContentValuesForMessage(
                id, datecreated, datereceived, datereceivedlocal, content, type, duration, chatroomid,
                senderid, hotelid, sent, sentmedia, read, decrypted);
        _db.insertOrThrow(TABLE_MESSAGE, null, values);
    }

    // Add a new user
    private void insertUser(String id, String nickname, String customnickname, Long datecreated, String me, String pubkey,
                            String sent, String firstname, String lastname, String company) throws SQLException {

        // Throws on a duplicate user id. insertChatUserIfNotExistOrChangeName checks for the id,
        // or for an existing me row, before calling this.
        ContentValues values = createContentValuesForUsers(
                id, nickname, customnickname, datecreated, me, pubkey, sent, firstname, lastname, company);
        _db.insertOrThrow(TABLE_USER, null, values);
    }

    // Add a new User to a Chatroom
    private void insertChatRoomUser(String chatroomid, String userid, Long datetime,
                                    String hotelid, String sent, String privatekey) throws SQLException {

        // chatroom_user has no unique constraint, so a repeated room and user pair does not make
        // this insert throw. insertChatRoomUserIfNotExist performs the duplicate check instead.
        ContentValues values = createContentValuesForChatRoomUser(
                chatroomid, userid, datetime, hotelid, sent, privatekey);
        _db.insertOrThrow(TABLE_CHAT_ROOM_USER, null, values);
    }

    // Add a new hotel
    private void insertHotel(String id, String name, String allowed, Long lastmessage) throws SQLException {

        // Both callers call this only after finding the id absent.
        ContentValues values = createContentValuesForHotel(
                id, name, allowed, lastmessage);
        _db.insertOrThrow(TABLE_CHAT_HOTELS, null, values);
    }

    /**
     * Fallback name used when each naming rule produces an empty string, for example a room whose
     * names are missing and whose only member is the local user.
     */
    private static final String CHAT_NAME_NOT_DEFINED = "Chat room name not defined";

    // Calculate chatroom name based on custom name or chatroom's name or user's names that are into room
    public String calculateChatName(String roomId) {
        // The whole lookup runs under the lock. getChatRoomById and the member lookups take the
        // same lock again, which is allowed because the monitor is re-entrant.
        synchronized (MONITOR) {
            // When no room matches, the method returns null rather than the fallback name.
            ChatRoom chatRoom = getChatRoomById(roomId);

            String chatName;
            if (chatRoom != null) {

                // Priority is the custom name, then the name, then a name built from the members.
                // A value that is null, blank, or the text "null" after trimming counts as
                // missing. Example: customName "  null " with name "Lobby" gives "Lobby".
                if((chatRoom.customName == null) || chatRoom.customName.trim().isEmpty() || chatRoom.customName.trim().equals("null")) {

                    if((chatRoom.name == null) || chatRoom.name.trim().isEmpty() || chatRoom.name.trim().equals("null")) {
                        // This can return an empty string, for example when the local user is the
                        // only member. That case becomes CHAT_NAME_NOT_DEFINED below.
                        chatName = roomNameFromMembersNames(chatRoom.id);
                    } else {
                        chatName = chatRoom.name.trim();
                    }
                } else {
                    chatName = chatRoom.customName.trim();
                }
                if(chatName.isEmpty()) chatName = CHAT_NAME_NOT_DEFINED;
                return chatName;
            }
        }
        return null;
    }

    // Change custom name in Chatroom
    public void changeChatRoomCustomname(String chatRoomId, String newcustomname) {
        // Updates the room only when exactly one row matches; an unknown id is ignored without
        // notice. newcustomname must be non-null: a null value leaves the builder empty, and
        // update then throws IllegalArgumentException out of this method.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {

                String query = "select * from " + TABLE_CHAT_ROOM +
                        " where " + CHAT_ROOM_ID + " = ?";
                // String.valueOf turns a null id into the text "null", so the query still runs and
                // matches no room unless one has that id.
                cursor = _db.rawQuery(query, new String[]{String.valueOf(chatRoomId)});

                if ((cursor != null) && (cursor.getCount() == 1)) {
                    setChatRoomCustomname(chatRoomId, newcustomname);
                }

                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Change name in Chatroom
    public void changeChatRoomName(String chatroomid, String newname, String sent) {
        // sent is passed through to the update; a null sent leaves the stored flag unchanged, and
        // insertChatRoomIfNotExistOrChangeNameAndPublicKey passes exactly that. If newname and
        // sent are both null, the update receives empty values and throws.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {

                String query = "select * from " + TABLE_CHAT_ROOM +
                        " where " + CHAT_ROOM_ID + " = ?";
                cursor = _db.rawQuery(query, new String[]{String.valueOf(chatroomid)});

                if ((cursor != null) && (cursor.getCount() == 1)) {
                    setChatRoomName(chatroomid, newname, sent);
                }

                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Change public key in Chatroom
    public void changeChatRoomPublicKey(String chatroomid, String pubkey, String sent) {
        // Same pattern for the room's public key: it checks for exactly one matching row, then
        // writes the key together with sent when sent is non-null.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {

                String query = "select * from " + TABLE_CHAT_ROOM +
                        " where " + CHAT_ROOM_ID + " = ?";
                cursor = _db.rawQuery(query, new String[]{String.valueOf(chatroomid)});

                if ((cursor != null) && (cursor.getCount() == 1)) {
                    setChatRoomPublicKey(chatroomid, pubkey, sent);
                }

                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Change company's name of my user
    public void changeUserCompany(String userid, String newcompany) {
        // Returns early on a null company, because the update would otherwise have nothing to set
        // and would throw. The SELECT requires me = 'true', so this method cannot change the
        // company of any row except the local user's.
        if(newcompany == null) return;

        synchronized (MONITOR) {
            Cursor cursor = null;
            try {

                String query = "select * from " + TABLE_USER +
                        " where " + USER_ID + " = ? AND " + USER_ME + " = 'true'";
                cursor = _db.rawQuery(query, new String[]{String.valueOf(userid)});

                if ((cursor != null) && (cursor.getCount() == 1)) {
                    setUserCompany(userid, newcompany);
                }

                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Change company's name of my user and set 'sent' field
    public void changeUserCompany(String userid, String newcompany, String sent) {
        // Works like the two-argument form, but also writes sent when sent is non-null.
        if(newcompany == null) return;

        synchronized (MONITOR) {
            Cursor cursor = null;
            try {

                String query = "select * from " + TABLE_USER +
                        " where " + USER_ID + " = ? AND " + USER_ME + " = 'true'";
                cursor = _db.rawQuery(query, new String[]{String.valueOf(userid)});

                if ((cursor != null) && (cursor.getCount() == 1)) {
                    setUserCompany(userid, newcompany, sent);
                }

                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Change custom nickname of a user that is not me
    public void changeUserCustomNickname(String userid, String newcustomName) {
        // The reverse of the local-user checks: the row must have me = 'false', so the local
        // user's own custom nickname cannot be set here. newcustomName must be non-null, because a
        // null value leaves the builder empty and update throws IllegalArgumentException.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {

                String query = "select * from " + TABLE_USER +
                        " where " + USER_ID + " = ? AND " + USER_ME + " = 'false'";
                cursor = _db.rawQuery(query, new String[]{String.valueOf(userid)});

                if ((cursor != null) && (cursor.getCount() == 1)) {
                    setUserCustomNickname(userid, newcustomName);
                }

                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Change firstname of my user
    public void changeUserFirstname(String userid, String newfirstname) {
        // Uses the same null check and me = 'true' lookup as changeUserCompany, and leaves sent
        // unchanged.
        if(newfirstname == null) return;

        synchronized (MONITOR) {
            Cursor cursor = null;
            try {

                String query = "select * from " + TABLE_USER +
                        " where " + USER_ID + " = ? AND " + USER_ME + " = 'true'";
                cursor = _db.rawQuery(query, new String[]{String.valueOf(userid)});

                if ((cursor != null) && (cursor.getCount() == 1)) {
                    setUserFirstname(userid, newfirstname);
                }

                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Change firstname of my user
    public void changeUserFirstname(String userid, String newfirstname, String sent) {
        // This three-argument form also writes sent when it is non-null.
        if(newfirstname == null) return;

        synchronized (MONITOR) {
            Cursor cursor = null;
            try {

                String query = "select * from " + TABLE_USER +
                        " where " + USER_ID + " = ? AND " + USER_ME + " = 'true'";
                cursor = _db.rawQuery(query, new String[]{String.valueOf(userid)});

                if ((cursor != null) && (cursor.getCount() == 1)) {
                    setUserFirstname(userid, newfirstname, sent);
                }

                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Change lastname of my user
    public void changeUserLastname(String userid, String newlastname) {
        // Same rules as changeUserFirstname, applied to last_name.
        if(newlastname == null) return;

        synchronized (MONITOR) {
            Cursor cursor = null;
            try {

                String query = "select * from " + TABLE_USER +
                        " where " + USER_ID + " = ? AND " + USER_ME + " = 'true'";
                cursor = _db.rawQuery(query, new String[]{String.valueOf(userid)});

                if ((cursor != null) && (cursor.getCount() == 1)) {
                    setUserLastname(userid, newlastname);
                }

                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Change lastname of my user
    public void changeUserLastname(String userid, String newlastname, String sent) {
        // Also writes sent when it is non-null.
        if(newlastname == null) return;

        synchronized (MONITOR) {
            Cursor cursor = null;
            try {

                String query = "select * from " + TABLE_USER +
                        " where " + USER_ID + " = ? AND " + USER_ME + " = 'true'";
                cursor = _db.rawQuery(query, new String[]{String.valueOf(userid)});

                if ((cursor != null) && (cursor.getCount() == 1)) {
                    setUserLastname(userid, newlastname, sent);
                }

                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Change nickname in my user
    public void changeUserNickname(String userid, String newname) {
        // Along with the nickname, writes 'false' into sent, so after this change the user row
        // reads as not sent until setUserIsSent changes it.
        if(newname == null) return;

        synchronized (MONITOR) {
            Cursor cursor = null;
            try {

                String query = "select * from " + TABLE_USER +
                        " where " + USER_ID + " = ? AND " + USER_ME + " = 'true'";
                cursor = _db.rawQuery(query, new String[]{String.valueOf(userid)});

                if ((cursor != null) && (cursor.getCount() == 1)) {
                    setUserNickname(userid, newname, "false");
                }

                if (cursor != null) {
                    cursor.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Check if exist more then one user with "me" = true. Delete all but one
    public void checkMeSingle() {
        // Keeps the oldest row with me = 'true' and deletes the others. getChatUserById(null)
        // returns a user only when exactly one such row exists.
        Cursor cursor = null;
        synchronized (MONITOR) {
            List<String> listOfUserIds = new ArrayList<String>();
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT " + USER_ID +
                            " FROM " + TABLE_USER +
                            " WHERE " + USER_ME + " = 'true' ORDER BY " + USER_DATE_CREATED + " ASC", null);
                    // With zero or one me row, nothing happens.
                    if ((cursor != null) && (cursor.getCount() > 1)) {
                        int counter = 0;
                        // Rows arrive in ascending datecreated order, so counter skips the first,
                        // oldest row. Example: me rows created at 100, 200 and 300 keep the row at
                        // 100 and delete the other two.
                        while (cursor.moveToNext()) {
                            String user_id = cursor.getString(0);
                            if(counter > 0 ) listOfUserIds.add(user_id);
                            counter++;
                        }
                        // Deleting starts only after the cursor has been read to the end, so the
                        // deletes do not affect the rows being iterated.
                        for(String userId: listOfUserIds) {
                            _db.delete(TABLE_USER, USER_ID + " = ?", new String[]{String.valueOf(userId)});
                        }
                    }
                } catch (Exception e) {
                    // Failures are logged and swallowed, so the caller cannot tell whether
                    // duplicates were removed.
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Clean commonly-created room users list
    public void cleanCommonRoomUsers(String commonChatRoomId) {
        // Removes the given room's memberships that already carry a private key and are marked
        // sent = 'true'. Memberships with no key, or not yet sent, are kept. Errors are only
        // logged.
        synchronized (MONITOR) {
            try {
                if (_db == null || !_db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                _db.execSQL("delete from " + TABLE_CHAT_ROOM_USER +
                        " where " + CHAT_ROOM_USER_CHAT_ROOM_ID + " = ?" +
                        " and " + CHAT_ROOM_USER_PRIVATE_CHAT_ROOM_KEY + " is not null" +
                        " and " + CHAT_ROOM_USER_SENT + " = 'true'", new Object[]{String.valueOf(commonChatRoomId)});
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            }
        }
    }

    // Clean non-general rooms that have only one user
    public void cleanWrongRooms() {
        // Works in two passes: first it collects rooms with a membership count of exactly 1, then
        // it deletes those that are not general. Rooms with no membership rows do not appear in
        // the GROUP BY result and are left alone.
        Cursor cursor = null;
        synchronized (MONITOR) {
            Set<String> listOfIds = new HashSet<>();
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    // COUNT(user_id) skips NULL values, so a room with one real member and one row
                    // with a NULL user_id still counts as 1.
                    cursor = _db.rawQuery("SELECT " + CHAT_ROOM_USER_CHAT_ROOM_ID +
                            ", COUNT(" + CHAT_ROOM_USER_USER_ID + ")" +
                            " FROM " + TABLE_CHAT_ROOM_USER +
                            " GROUP BY " + CHAT_ROOM_USER_CHAT_ROOM_ID, null);
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        while (cursor.moveToNext()) {
                            String chatRoomId = cursor.getString(0);
                            int countRows = cursor.getInt(1);
                            if(countRows == 1) listOfIds.add(chatRoomId);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // The deletion loop runs after the inner finally has closed the cursor.
                for(String roomId: listOfIds) {
                    try {
                        // Only a room whose general is exactly "false" is deleted. A missing room
                        // (getChatRoomById returns null) or a NULL general throws; the exception
                        // is logged and the loop moves to the next room.
                        if(getChatRoomById(roomId).general.equals("false")) {
                            String[] args = new String[]{String.valueOf(roomId)};
                            // Messages and memberships point at the room, so they are deleted
                            // before the room row itself. The three deletes run separately, not in
                            // one transaction.
                            _db.delete(TABLE_MESSAGE, MESSAGE_CHAT_ROOM_ID + " = ?", args);
                            _db.delete(TABLE_CHAT_ROOM_USER, CHAT_ROOM_USER_CHAT_ROOM_ID + " = ?", args);
                            _db.delete(TABLE_CHAT_ROOM, CHAT_ROOM_ID + " = ?", args);
                        }
                    } catch (Exception e) {
                        AppLog.error(TAG, "Exception!!!", e);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Delete Chatroom
    public void deleteRoom(String roomid) {
        // Deletes only the chatroom row. Unlike cleanWrongRooms, this leaves the room's messages
        // and chatroom_user rows in their tables.
        synchronized (MONITOR) {
            try {
                if (_db == null || !_db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                _db.delete(TABLE_CHAT_ROOM, CHAT_ROOM_ID + " = ?", new String[]{String.valueOf(roomid)});
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            }
        }
    }

    // Delete room user entry
    public void deleteRoomUserEntry(String roomid, String userid) {
        // Removes one membership, userid in roomid; the user row and the room are not touched.
        synchronized (MONITOR) {
            try {
                if (_db == null || !_db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                _db.delete(TABLE_CHAT_ROOM_USER, CHAT_ROOM_USER_CHAT_ROOM_ID + " = ? AND " + CHAT_ROOM_USER_USER_ID + " = ?",
                        new String[]{String.valueOf(roomid), String.valueOf(userid)});
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            }
        }
    }

    // Delete user
    public void deleteUser(String userid) {
        // Deletes only the user row; memberships and messages that refer to the id remain.
        synchronized (MONITOR) {
            try {
                if (_db == null || !_db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                _db.delete(TABLE_USER, USER_ID + " = ?", new String[]{String.valueOf(userid)});
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            }
        }
    }

    // Get Users custom name nicknames
    public void fillOutUsersCustomNames(HashMap<String,String> mapUsersToFillOutCustomNames) {
        // A null map returns at once. Otherwise the map is cleared and refilled with one entry per
        // user, keyed by id, with the value "customname@@nickname" and nulls turned into empty
        // text. Example: a null custom name and nickname "guest7" give "@@guest7". A query failure
        // leaves the map empty or partly filled.
        if( mapUsersToFillOutCustomNames == null) return;
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                try {
                    mapUsersToFillOutCustomNames.clear();
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT * FROM " + TABLE_USER, null);
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        while (cursor.moveToNext()) {
                            String userid = cursor.getString(0);
                            String nickname = cursor.getString(1);
                            String customname = cursor.getString(2);
                            if(customname == null) customname = "";
                            if(nickname == null) nickname = "";
                            String nicknames = customname + "@@" + nickname;
                            mapUsersToFillOutCustomNames.put(userid, nicknames);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Get all hotels with allowed = true, latest message first
    public ArrayList<ChatKey> getAllAllowedHotels() {
        // Orders by last_message, newest first, then keeps rows whose allowed text equals "true".
        // The filter runs in Java, not in the SQL.
        synchronized (MONITOR) {
            ArrayList<ChatKey> hotels = new ArrayList<>();
            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT * FROM " + TABLE_CHAT_HOTELS + " ORDER BY " + CHAT_HOTEL_LAST_MESSAGE + " DESC", null);
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        while (cursor.moveToNext()) {
                            String allowed = cursor.getString(2);
                            // A row with a NULL allowed makes equals throw. The exception is
                            // logged and the method returns the hotels collected up to that row.
                            if(allowed.equals("true")) {
                                String id = cursor.getString(0);
                                String name = cursor.getString(1);
                                long last_message = cursor.getLong(3);
                                ChatKey chatKey = new ChatKey();
                                chatKey.id = id;
                                chatKey.name = name;
                                chatKey.allowed = allowed;
                                chatKey.lastMessage = last_message;
                                hotels.add(chatKey);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return hotels;
        }
    }

    // Get all Chat Rooms
    public ArrayList<ChatRoom> getAllRooms() {
        // Returns every room with all nine columns, in the order SQLite returns them. An error
        // partway through returns the rooms read so far.
        synchronized (MONITOR) {
            ArrayList<ChatRoom> rooms = new ArrayList<>();

            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT * FROM " + TABLE_CHAT_ROOM, null);
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        while (cursor.moveToNext()) {
                            String id = cursor.getString(0);
                            String name = cursor.getString(1);
                            String customname = cursor.getString(2);
                            String general = cursor.getString(3);
                            long datecreated = cursor.getLong(4);
                            String ownerid = cursor.getString(5);
                            String hotelid = cursor.getString(6);
                            String sent = cursor.getString(7);
                            String pubKey = cursor.getString(8);
                            ChatRoom chatroom = new ChatRoom();
                            chatroom.id = id;
                            chatroom.name = name;
                            chatroom.customName = customname;
                            chatroom.general = general;
                            chatroom.dateCreated = datecreated;
                            chatroom.ownerId = ownerid;
                            chatroom.hotelId = hotelid;
                            chatroom.sent = sent;
                            chatroom.publicKey = pubKey;
                            rooms.add(chatroom);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return rooms;
        }
    }

    // Get all Users
    public ArrayList<ChatUser> getAllUsers() {
        // Sorted by customnickname; SQLite puts NULLs first in ascending order. Only columns 0 to
        // 6 are read, so first name, last name and company stay unset on these objects.
        synchronized (MONITOR) {
            ArrayList<ChatUser> users = new ArrayList<>();

            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT * FROM " + TABLE_USER + " ORDER BY " + USER_CUSTOM_NICKNAME, null);
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        while (cursor.moveToNext()) {
                            String id = cursor.getString(0);
                            String nickname = cursor.getString(1);
                            String customnickname = cursor.getString(2);
                            long datecreated = cursor.getLong(3);
                            String me = cursor.getString(4);
                            String pubKey = cursor.getString(5);
                            String sent = cursor.getString(6);
                            ChatUser chatuser = new ChatUser();
                            chatuser.id = id;
                            chatuser.nickname = nickname;
                            chatuser.customNickname = customnickname;
                            chatuser.dateCreated = datecreated;
                            chatuser.me = me;
                            chatuser.publicKey = pubKey;
                            chatuser.sent = sent;
                            // role 2 marks the local user, the same value getMembersByRoomId gives
                            // a room owner. A NULL me makes equals throw, and the method returns
                            // the users gathered up to that row.
                            if(me.equals("true")) chatuser.role = 2;
                            users.add(chatuser);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return users;
        }
    }

    // Get Chat Entries that should be deciphered
    public ArrayList<ChatAttachment> getChatEntriesNotDeciphered(String chatRoomId) {
        // Selects one room's TEXT messages with decrypted = 'no', oldest local receipt first.
        // setDecipheredStuff is the method that stores the plain text and sets decrypted to 'yes',
        // which takes a message out of this list.
        synchronized (MONITOR) {
            ArrayList<ChatAttachment> chatAttachmentArray = new ArrayList<>();

            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT * FROM " + TABLE_MESSAGE + " WHERE " +
                            MESSAGE_TYPE + " = 'TEXT' AND " +
                            MESSAGE_DECRYPTED +
                            " = 'no' AND " + MESSAGE_CHAT_ROOM_ID +
                            " = ?" +
                            " ORDER BY " + MESSAGE_DATE_RECEIVED_LOCAL + " ASC", new String[]{String.valueOf(chatRoomId)});
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        while (cursor.moveToNext()) {
                            String id = cursor.getString(0);
                            // Column 1 is datecreated; datereceived (index 2) and read (index 12)
                            // are not copied into the attachment.
                            long datecreated = cursor.getLong(1);
                            String content = cursor.getString(4);
                            String type = cursor.getString(5);
                            String duration = cursor.getString(6);
                            String chatroomid = cursor.getString(7);
                            String senderid = cursor.getString(8);
                            String sent = cursor.getString(10);
                            String sentmedia = cursor.getString(11);

                            String decrypted = cursor.getString(13);

                            ChatAttachment chatAttachment = new ChatAttachment();

                            chatAttachment.id = id;
                            chatAttachment.chatRoomId = chatroomid;
                            chatAttachment.senderId = senderid;
                            chatAttachment.content = content;
                            // The duration text is parsed with Integer.valueOf; non-numeric text
                            // throws NumberFormatException, which ends the loop through the outer
                            // catch. With no duration, AUDIO and VIDEO get 0, and other types keep
                            // the attachment's default.
                            if(duration != null) {
                                chatAttachment.duration = Integer.valueOf(duration);
                            } else {
                                if(type.equals("AUDIO") || type.equals("VIDEO")) chatAttachment.duration = 0;
                            }
                            chatAttachment.type = type;
                            chatAttachment.dateCreated = datecreated;
                            chatAttachment.sent = sent;
                            chatAttachment.sentMedia = sentmedia;

                            chatAttachment.decrypted = decrypted;

                            chatAttachmentArray.add(chatAttachment);
                        }
                    }

                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return chatAttachmentArray;
        }
    }

    // Get Chat Entries that has not been sent
    public ArrayList<ChatAttachment> getChatEntriesNotSent(boolean media) {
        // The list stays empty unless getChatUserById(null) finds exactly one local user, because
        // only messages whose sender is that user are selected.
        synchronized (MONITOR) {
            ArrayList<ChatAttachment> chatAttachmentArray = new ArrayList<>();

            Cursor cursor = null;
            try {
                try {
                    ChatUser chatmyuser = getChatUserById(null);
                    if (chatmyuser != null) {
                        if (_db == null || !_db.isOpen()) {
                            _db = dbHelper.getWritableDatabase();
                        }
                        // media chooses the flag: true selects rows with sent_media = 'false',
                        // false selects rows with sent = 'false'. A row whose flag is NULL matches
                        // neither, because NULL = 'false' is not true in SQL.
                        if(media) {
                            cursor = _db.rawQuery("SELECT * FROM " + TABLE_MESSAGE + " WHERE " +
                                    MESSAGE_SENT_MEDIA +
                                    " = 'false' AND " + MESSAGE_SENDER_ID +
                                    " = ?" +
                                    " ORDER BY " + MESSAGE_DATE_RECEIVED_LOCAL + " ASC", new String[]{String.valueOf(chatmyuser.id)});
                        } else {
                            cursor = _db.rawQuery("SELECT * FROM " + TABLE_MESSAGE + " WHERE " +
                                    MESSAGE_SENT +
                                    " = 'false' AND " + MESSAGE_SENDER_ID +
                                    " = ?" +
                                    " ORDER BY " + MESSAGE_DATE_RECEIVED_LOCAL + " ASC", new String[]{String.valueOf(chatmyuser.id)});
                        }
                        if ((cursor != null) && (cursor.getCount() > 0)) {
                            while (cursor.moveToNext()) {
                                String id = cursor.getString(0);
                                long datecreated = cursor.getLong(1);
                                String content = cursor.getString(4);
                                String type = cursor.getString(5);
                                String duration = cursor.getString(6);
                                String chatroomid = cursor.getString(7);
                                String senderid = cursor.getString(8);
                                String sent = cursor.getString(10);
                                String sentmedia = cursor.getString(11);

                                String decrypted = cursor.getString(13);

                                ChatAttachment chatAttachment = new ChatAttachment();

                                chatAttachment.id = id;
                                chatAttachment.chatRoomId = chatroomid;
                                chatAttachment.senderId = senderid;
                                chatAttachment.content = content;
                                if(duration != null) {
                                    chatAttachment.duration = Integer.valueOf(duration);
                                } else {
                                    if(type.equals("AUDIO") || type.equals("VIDEO")) chatAttachment.duration = 0;
                                }
                                chatAttachment.type = type;
                                chatAttachment.dateCreated = datecreated;
                                chatAttachment.sent = sent;
                                chatAttachment.sentMedia = sentmedia;

                                chatAttachment.decrypted = decrypted;

                                chatAttachmentArray.add(chatAttachment);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return chatAttachmentArray;
        }
    }

    // Get Chat Entries that have media
    public ArrayList<ChatAttachment> getChatEntriesWithMedia() {
        // Selects every IMAGE, AUDIO and VIDEO message from all rooms and any sender. The
        // local-user lookup only gates the query: without exactly one me row the list is empty,
        // but the result is not filtered by that user.
        synchronized (MONITOR) {
            ArrayList<ChatAttachment> chatAttachmentArray = new ArrayList<ChatAttachment>();

            Cursor cursor = null;
            try {
                try {
                    ChatUser chatmyuser = getChatUserById(null);
                    if (chatmyuser != null) {
                        if (_db == null || !_db.isOpen()) {
                            _db = dbHelper.getWritableDatabase();
                        }
                        // There is no ORDER BY, so rows come back in whatever order SQLite
                        // returns.
                        cursor = _db.rawQuery("SELECT * FROM " + TABLE_MESSAGE + " WHERE " +
                                MESSAGE_TYPE + " = 'IMAGE'" + " OR " + MESSAGE_TYPE + " = 'AUDIO' OR " + MESSAGE_TYPE + "='VIDEO'", null);
                        if ((cursor != null) && (cursor.getCount() > 0)) {
                            while (cursor.moveToNext()) {
                                String id = cursor.getString(0);
                                long datecreated = cursor.getLong(1);
                                String content = cursor.getString(4);
                                String type = cursor.getString(5);
                                String duration = cursor.getString(6);
                                String chatroomid = cursor.getString(7);
                                String senderid = cursor.getString(8);
                                String sent = cursor.getString(10);
                                String sentmedia = cursor.getString(11);

                                String decrypted = cursor.getString(13);

                                ChatAttachment chatAttachment = new ChatAttachment();

                                chatAttachment.id = id;
                                chatAttachment.chatRoomId = chatroomid;
                                chatAttachment.senderId = senderid;
                                chatAttachment.content = content;
                                if(duration != null) {
                                    chatAttachment.duration = Integer.valueOf(duration);
                                } else {
                                    if(type.equals("AUDIO") || type.equals("VIDEO")) chatAttachment.duration = 0;
                                }
                                chatAttachment.type = type;
                                chatAttachment.dateCreated = datecreated;
                                chatAttachment.sent = sent;
                                chatAttachment.sentMedia = sentmedia;

                                chatAttachment.decrypted = decrypted;

                                chatAttachmentArray.add(chatAttachment);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return chatAttachmentArray;
        }
    }

    // Get Chat Entry by id
    public ChatAttachment getChatEntryById(String id) {
        // Requires exactly one row with the id; otherwise, or on error, returns null. Duration is
        // applied after the other fields, with the same 0 default for AUDIO and VIDEO as in the
        // list readers.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT * FROM " + TABLE_MESSAGE + " WHERE " + MESSAGE_ID + " = ?", new String[]{String.valueOf(id)});
                    if ((cursor != null) && (cursor.getCount() == 1)) {
                        if (cursor.moveToFirst()) {
                            String message_id = cursor.getString(0);
                            long datecreated = cursor.getLong(1);
                            String content = cursor.getString(4);
                            String type = cursor.getString(5);
                            String duration = cursor.getString(6);
                            String chatroomid = cursor.getString(7);
                            String senderid = cursor.getString(8);
                            String sent = cursor.getString(10);
                            String sentmedia = cursor.getString(11);

                            String decrypted = cursor.getString(13);

                            ChatAttachment chatAttachment = new ChatAttachment();

                            chatAttachment.id = message_id;
                            chatAttachment.chatRoomId = chatroomid;
                            chatAttachment.senderId = senderid;
                            chatAttachment.content = content;
                            chatAttachment.type = type;
                            chatAttachment.dateCreated = datecreated;
                            chatAttachment.sent = sent;
                            chatAttachment.sentMedia = sentmedia;

                            chatAttachment.decrypted = decrypted;


                            if(duration != null) {
                                chatAttachment.duration = Integer.valueOf(duration);
                            } else {
                                if(type.equals("AUDIO") || type.equals("VIDEO")) chatAttachment.duration = 0;
                            }
                            return chatAttachment;
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
    }

    // Get Chat Hotel by id
    public ChatKey getChatHotelById(String hotelid) {
        // A null id returns null before locking. id is the primary key, so at most one row
        // matches, and moveToFirst reads it.
        if(hotelid == null) return null;

        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT * FROM " + TABLE_CHAT_HOTELS + " WHERE " + CHAT_HOTEL_ID + " = ?", new String[]{hotelid});
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        if (cursor.moveToFirst()) {
                            String hotelid2 = cursor.getString(0);
                            String name = cursor.getString(1);
                            String allowed = cursor.getString(2);
                            long lastMessage = cursor.getLong(3);
                            ChatKey chatKey = new ChatKey();
                            chatKey.id = hotelid2;
                            chatKey.name = name;
                            chatKey.allowed = allowed;
                            chatKey.lastMessage = lastMessage;
                            return chatKey;
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
    }

    // Get Chat Room by id
    public ChatRoom getChatRoomById(String chatRoomId) {
        // Reads the first matching row. A null id becomes the text "null" through String.valueOf,
        // normally matches nothing, and the method returns null.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT * FROM " + TABLE_CHAT_ROOM + " WHERE " + CHAT_ROOM_ID + " = ?", new String[]{String.valueOf(chatRoomId)});
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        if (cursor.moveToNext()) {
                            String id = cursor.getString(0);
                            String name = cursor.getString(1);
                            String customname = cursor.getString(2);
                            String general = cursor.getString(3);
                            long datecreated = cursor.getLong(4);
                            String ownerid = cursor.getString(5);
                            String hotelid = cursor.getString(6);
                            // public_key (index 8) is read before sent (index 7); the indices, not
                            // the order of these lines, decide which value goes where.
                            String pubKey = cursor.getString(8);
                            String sent = cursor.getString(7);
                            ChatRoom chatroom = new ChatRoom();
                            chatroom.id = id;
                            chatroom.name = name;
                            chatroom.customName = customname;
                            chatroom.general = general;
                            chatroom.dateCreated = datecreated;
                            chatroom.ownerId = ownerid;
                            chatroom.hotelId = hotelid;
                            chatroom.sent = sent;
                            chatroom.publicKey = pubKey;
                            return chatroom;
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
    }

    // Get existing room id of room where only me and onemember exist
    public String getChatRoomIdWithMeAndOneMember(String myId, String oneId, String hotelId) {
        // Looks for a room in the hotel shared by exactly two people: myId and oneId. Any null
        // argument returns null at once.
        synchronized (MONITOR) {
            if (myId == null || oneId == null || hotelId == null) return null;

            Set<String> listMe = new HashSet<String>();
            Set<String> listOne = new HashSet<String>();
            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT * FROM " +
                            TABLE_CHAT_ROOM_USER + " WHERE " + CHAT_ROOM_USER_HOTEL_ID + " = ?" +
                            " AND " + CHAT_ROOM_USER_USER_ID + " = ?", new String[]{hotelId, myId});
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        while (cursor.moveToNext()) {
                            String chatroomId = cursor.getString(0);
                            listMe.add(chatroomId);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            Cursor cursor2 = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor2 = _db.rawQuery("SELECT * FROM " +
                            TABLE_CHAT_ROOM_USER + " WHERE " + CHAT_ROOM_USER_HOTEL_ID + " = ?" +
                            " AND " + CHAT_ROOM_USER_USER_ID + " = ?", new String[]{hotelId, oneId});
                    if ((cursor2 != null) && (cursor2.getCount() > 0)) {
                        while (cursor2.moveToNext()) {
                            String chatroomId = cursor2.getString(0);
                            listOne.add(chatroomId);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor2 != null) {
                        cursor2.close();
                    }
                }
            } finally {
                if (cursor2 != null) {
                    cursor2.close();
                }
            }
            // listMe becomes the intersection: rooms in this hotel where both users have
            // memberships.
            listMe.retainAll(listOne);

            // The first room with exactly two membership rows is returned. Example: myId is in {A,
            // B, C} and oneId in {B, C}; B has 3 members and C has 2, so C is returned. HashSet
            // order is undefined, so when several rooms qualify, which one is returned is not
            // fixed.
            for(String roomId: listMe) {
                if(getMembersNbr(roomId) == 2) return roomId;
            }

            return null;
        }
    }

    // Get Chat Rooms by hotel id (and owner id if not null)
    public ArrayList<ChatRoom> getChatRoomsByHotelIdAndOwnerId(String hotelid, String ownerid) {
        // A null hotel id returns the empty list. Rooms are listed in creation order, limited to
        // ownerid when ownerid is non-null.
        synchronized (MONITOR) {
            ArrayList<ChatRoom> chatRooms = new ArrayList<ChatRoom>();
            if (hotelid == null) return chatRooms;

            // The "cipherKeys" map from AppPreferences, keyed by room id. A room is returned only
            // if this map has an entry for its id.
            Map<String,String> map = AppPreferences.getInstance().getMap("cipherKeys");

            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    if(ownerid == null) {
                        cursor = _db.rawQuery("SELECT * FROM " + TABLE_CHAT_ROOM + " WHERE " + CHAT_ROOM_HOTEL_ID + " = ? ORDER BY " + CHAT_ROOM_DATE_CREATED, new String[]{hotelid});
                    } else {
                        cursor = _db.rawQuery("SELECT * FROM " + TABLE_CHAT_ROOM + " WHERE " + CHAT_ROOM_HOTEL_ID + " = ? AND " + CHAT_ROOM_OWNER_ID + " = ?" + "  ORDER BY " + CHAT_ROOM_DATE_CREATED, new String[]{hotelid, ownerid});
                    }
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        while (cursor.moveToNext()) {
                            String id = cursor.getString(0);
                            String pubKey = cursor.getString(8);
                            // Rooms with no public key, or with no "cipherKeys" entry, are skipped
                            // before the rest of the row is read.
                            if(pubKey == null) continue;
                            if(map.get(id) == null) continue;
                            String name = cursor.getString(1);
                            String customname = cursor.getString(2);
                            String general = cursor.getString(3);
                            long datecreated = cursor.getLong(4);
                            String ownerid2 = cursor.getString(5);
                            String hotelid2 = cursor.getString(6);
                            String sent = cursor.getString(7);
                            ChatRoom chatroom = new ChatRoom();
                            chatroom.id = id;
                            chatroom.name = name;
                            chatroom.customName = customname;
                            chatroom.general = general;
                            chatroom.dateCreated = datecreated;
                            chatroom.ownerId = ownerid2;
                            chatroom.hotelId = hotelid2;
                            chatroom.sent = sent;
                            chatroom.publicKey = pubKey;
                            chatRooms.add(chatroom);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return chatRooms;
        }
    }

    // Get Chat Rooms For User
    public ArrayList<ChatRoom> getChatRoomsByMemberId(String userid, String hotelid) {
        // A null userid gives the empty list. Each membership row in the hotel is turned into its
        // room through getChatRoomById, and memberships whose room row is missing are dropped.
        synchronized (MONITOR) {
            ArrayList<ChatRoom> chatRooms = new ArrayList<ChatRoom>();
            if (userid != null) {

                Cursor cursor = null;
                try {
                    try {
                        if (_db == null || !_db.isOpen()) {
                            _db = dbHelper.getWritableDatabase();
                        }
                        // hotelid goes through String.valueOf, so a null hotel id is searched for
                        // as the text "null".
                        cursor = _db.rawQuery("SELECT * FROM " +
                                TABLE_CHAT_ROOM_USER + " WHERE " + CHAT_ROOM_USER_HOTEL_ID + " = ?" +
                                " AND " + CHAT_ROOM_USER_USER_ID + " = ?", new String[]{String.valueOf(hotelid), userid});
                        if ((cursor != null) && (cursor.getCount() > 0)) {
                            while (cursor.moveToNext()) {
                                String chatroomid = cursor.getString(0);
                                ChatRoom chatroom = getChatRoomById(chatroomid);
                                if (chatroom != null) chatRooms.add(chatroom);
                            }
                        }
                    } catch (Exception e) {
                        AppLog.error(TAG, "Exception!!!", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return chatRooms;
            }
            return chatRooms;
        }
    }

    // Get Chat Rooms that have not been sent
    public ArrayList<ChatRoom> getChatRoomsNotSent(String userid) {
        // Matches rooms owned by userid with sent 'false', plus general rooms with sent 'false'
        // regardless of owner. A null userid returns the empty list.
        synchronized (MONITOR) {
            ArrayList<ChatRoom> chatRooms = new ArrayList<ChatRoom>();
            if (userid != null) {

                Cursor cursor = null;
                try {
                    try {
                        if (_db == null || !_db.isOpen()) {
                            _db = dbHelper.getWritableDatabase();
                        }
                        cursor = _db.rawQuery("SELECT * FROM " +
                                TABLE_CHAT_ROOM + " WHERE (" + CHAT_ROOM_OWNER_ID + " = ?" +
                                " AND " + CHAT_ROOM_SENT + " = 'false') OR (" + CHAT_ROOM_GENERAL +
                                " = 'true' AND " + CHAT_ROOM_SENT + " = 'false')", new String[]{userid});

                        if ((cursor != null) && (cursor.getCount() > 0)) {
                            while (cursor.moveToNext()) {
                                String id = cursor.getString(0);
                                String name = cursor.getString(1);
                                String customname = cursor.getString(2);
                                String general = cursor.getString(3);
                                long datecreated = cursor.getLong(4);
                                String ownerid = cursor.getString(5);
                                String hotelid = cursor.getString(6);
                                String sent = cursor.getString(7);
                                String pubKey = cursor.getString(8);
                                ChatRoom chatroom = new ChatRoom();
                                chatroom.id = id;
                                chatroom.name = name;
                                chatroom.customName = customname;
                                chatroom.general = general;
                                chatroom.dateCreated = datecreated;
                                chatroom.ownerId = ownerid;
                                chatroom.hotelId = hotelid;
                                chatroom.sent = sent;
                                chatroom.publicKey = pubKey;
                                chatRooms.add(chatroom);
                            }
                        }
                    } catch (Exception e) {
                        AppLog.error(TAG, "Exception!!!", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return chatRooms;
            }
            return chatRooms;
        }
    }

    // Get Chat User by id
    public ChatUser getChatUserById(String userId) {
        // A null userId looks up the local user, the row with me = 'true'. The method needs
        // exactly one matching row, so two me rows give null; checkMeSingle reduces them to one.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }

                    if (userId != null) {
                        cursor = _db.rawQuery("SELECT * FROM " + TABLE_USER + " WHERE " + USER_ID + " = ?", new String[]{userId});
                    } else {
                        cursor = _db.rawQuery("SELECT * FROM " + TABLE_USER + " WHERE " + USER_ME + " = 'true'", null);
                    }

                    if ((cursor != null) && (cursor.getCount() == 1)) {
                        if (cursor.moveToFirst()) {
                            String id = cursor.getString(0);
                            String nickname = cursor.getString(1);
                            String customname = cursor.getString(2);
                            long datecreated = cursor.getLong(3);
                            String me = cursor.getString(4);
                            String pubKey = cursor.getString(5);
                            String sent = cursor.getString(6);
                            String first_name = cursor.getString(7);
                            String last_name = cursor.getString(8);
                            String company = cursor.getString(9);
                            ChatUser chatUser = new ChatUser();
                            chatUser.id = id;
                            chatUser.nickname = nickname;
                            chatUser.customNickname = customname;
                            chatUser.dateCreated = datecreated;
                            chatUser.me = me;
                            chatUser.publicKey = pubKey;
                            chatUser.sent = sent;
                            chatUser.firstName = first_name;
                            chatUser.lastName = last_name;
                            chatUser.company = company;
                            // role 2 marks the local user; other users keep ChatUser's default
                            // role.
                            if (me.equals("true")) chatUser.role = 2;
                            return chatUser;
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
    }

    // Get Time stamp when user was added to room
    public long getDateAddedUserToRoom(String roomid, String userid) {
        // Returns the membership datetime of userid in roomid, or 0 when there is no row, more
        // than one row, or an error.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT * FROM " +
                            TABLE_CHAT_ROOM_USER + " WHERE " + CHAT_ROOM_USER_USER_ID + " = ?" +
                            " AND " + CHAT_ROOM_USER_CHAT_ROOM_ID + " = ?", new String[]{String.valueOf(userid), String.valueOf(roomid)});
                    if ((cursor != null) && (cursor.getCount() == 1)) {
                        if (cursor.moveToFirst()) {
                            return cursor.getLong(2);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return 0;
        }
    }

    // Get General Chat Rooms
    public ArrayList<ChatRoom> getGeneralRooms() {
        // Returns all rooms whose general text is 'true', in the order SQLite returns them.
        synchronized (MONITOR) {
            ArrayList<ChatRoom> rooms = new ArrayList<>();
            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT * FROM " + TABLE_CHAT_ROOM + " WHERE " + CHAT_ROOM_GENERAL + " = 'true'", null);
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        while (cursor.moveToNext()) {
                            String id = cursor.getString(0);
                            String name = cursor.getString(1);
                            String customname = cursor.getString(2);
                            String general = cursor.getString(3);
                            long datecreated = cursor.getLong(4);
                            String ownerid = cursor.getString(5);
                            String hotelid = cursor.getString(6);
                            String sent = cursor.getString(7);
                            String pubKey = cursor.getString(8);
                            ChatRoom chatroom = new ChatRoom();
                            chatroom.id = id;
                            chatroom.name = name;
                            chatroom.customName = customname;
                            chatroom.general = general;
                            chatroom.dateCreated = datecreated;
                            chatroom.ownerId = ownerid;
                            chatroom.hotelId = hotelid;
                            chatroom.sent = sent;
                            chatroom.publicKey = pubKey;
                            rooms.add(chatroom);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return rooms;
        }
    }

    // Get Hotels Number where allowed = true
    public int getHotelsNbrAllowed() {
        // COUNT(*) yields exactly one row, so the read returns the count even when it is 0; the
        // final return 0 is reached only on error.
        synchronized (MONITOR) {

            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT COUNT(*) AS rowcount FROM " + TABLE_CHAT_HOTELS + " WHERE " + CHAT_HOTEL_ALLOWED + " = 'true'", null);
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        if (cursor.moveToNext()) {
                            return cursor.getInt(0);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return 0;
        }
    }

    // Get latest date and time of message that comes from server - from all Rooms
    public Long getLatestDateFromServer() {
        // Takes the largest local receipt time among messages whose sent column is NULL, across
        // all rooms. An aggregate without GROUP BY yields one row even when nothing matches, so
        // the count check passes; the method returns 0 on error.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT MAX(" + MESSAGE_DATE_RECEIVED_LOCAL + ") FROM " +
                            TABLE_MESSAGE +
                            " WHERE " + MESSAGE_SENT + " is NULL", null);
                    if ((cursor != null) && (cursor.getCount() == 1)) {
                        if (cursor.moveToFirst()) {
                            return cursor.getLong(0);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return (long) 0;
        }
    }

    // Get latest date and time of message that comes from server - in given Room
    public Long getLatestDateInMessagesByRoomId(String roomId) {
        // Same as getLatestDateFromServer, limited to one room through the chatroom_id parameter.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT MAX(" + MESSAGE_DATE_RECEIVED_LOCAL + ") FROM " +
                            TABLE_MESSAGE +
                            " WHERE " + MESSAGE_SENT + " is NULL AND " +
                            MESSAGE_CHAT_ROOM_ID + " = ?", new String[]{String.valueOf(roomId)});
                    if ((cursor != null) && (cursor.getCount() == 1)) {

                        if (cursor.moveToFirst()) {
                            return cursor.getLong(0);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return (long) 0;
        }
    }

    // Get latest message date for every hotel that has rooms
    public HashMap<String, Long> getLatestMessageDateCreatedGroupByHotels() {
        // Builds a map from hotel id to latest local receipt time. Hotels come from
        // chatroom.hotel_id, not from chat_hotels, and each gets the MAX of its messages, or 0 if
        // it has none; message hotel ids with no room are left out. Example: rooms in H1 and H2,
        // with messages only in H1 whose latest is 900, give {H1: 900, H2: 0}.
        synchronized (MONITOR) {
            HashMap<String, Long> hotelIdLastNbrOfMessages = new HashMap<>();

            Cursor cursor = null;
            try {
                try {
                    HashMap<String, Long> uncoveredHotelIdLastNbrOfMessages = new HashMap<>();
                    // getHotelIds has no lock of its own; here it runs under the lock this method
                    // holds.
                    Set<String> hotelIds = getHotelIds();

                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT " + MESSAGE_HOTEL_ID + ", MAX(" + MESSAGE_DATE_RECEIVED_LOCAL + ") FROM " +
                            TABLE_MESSAGE + " GROUP BY " + MESSAGE_HOTEL_ID, null);
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        while (cursor.moveToNext()) {
                            String hotelId = cursor.getString(0);
                            long lastNbrOfMessages = cursor.getLong(1);
                            uncoveredHotelIdLastNbrOfMessages.put(hotelId, lastNbrOfMessages);
                        }
                    }
                    for (String hotelId : hotelIds) {
                        // get returns null for hotels that the message query did not return, and
                        // that null is replaced by 0.
                        hotelIdLastNbrOfMessages.put(hotelId, uncoveredHotelIdLastNbrOfMessages.get(hotelId) == null ? 0 : uncoveredHotelIdLastNbrOfMessages.get(hotelId));
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return hotelIdLastNbrOfMessages;
        }
    }

    /**
     * Collects distinct hotel ids of rooms, using GROUP BY in place of DISTINCT. Rooms with a NULL
     * hotel_id add one null entry. Its only caller holds MONITOR.
     */
    private HashSet<String> getHotelIds() {
        Cursor cursor = null;
        HashSet<String> hotelIds = new HashSet<>();
        try {
            try {
                if (_db == null || !_db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                cursor = _db.rawQuery("SELECT " + CHAT_ROOM_HOTEL_ID + " FROM " + TABLE_CHAT_ROOM + " GROUP BY " + CHAT_ROOM_HOTEL_ID, null);
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    while (cursor.moveToNext()) {
                        String hotelId = cursor.getString(0);
                        hotelIds.add(hotelId);
                    }
                }
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hotelIds;
    }

    // Checks existing users in given room
    private Map<String,ArrayList<ChatUser>> getMembersByRoomId(String roomId) {
        // Splits a room's memberships into "owners" and "alreadyMembers". The first membership in
        // datetime order whose user is the room's owner becomes the owner with role 2; later rows,
        // including a repeated owner row, go to alreadyMembers. It has no lock of its own; its
        // caller roomNameFromMembersNames is reached only from code holding MONITOR.
        Map<String,ArrayList<ChatUser>> map = new HashMap<>();
        ArrayList<ChatUser> alreadyMembers;
        ArrayList<ChatUser> owners;
        ChatUser owner = null;

        Cursor cursor = null;
        try {
            owners = new ArrayList<>();
            alreadyMembers = new ArrayList<>();
            // If the room is missing, chatRoom is null and the next chatRoom.ownerId access
            // throws. The catch then returns the map before any key is put, so it is empty.
            ChatRoom chatRoom = getChatRoomById(roomId);
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }
            cursor = _db.rawQuery("SELECT * FROM " + TABLE_CHAT_ROOM_USER +
                    " WHERE " + CHAT_ROOM_USER_CHAT_ROOM_ID + " = ? ORDER BY " + CHAT_ROOM_USER_DATETIME, new String[]{String.valueOf(roomId)});
            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    String userId = cursor.getString(1);
                    // chatUser is null when a membership names a user with no user row, and such
                    // nulls go into alreadyMembers as they are.
                    ChatUser chatUser = getChatUserById(userId);
                    if (userId.equals(chatRoom.ownerId) && owner == null) {
                        owner = chatUser;
                        owner.role = 2;
                        continue;
                    }
                    alreadyMembers.add(chatUser);
                }
            }
            // When the owner has no membership, the owner is still looked up in the user table. If
            // that also fails, "owners" maps to null, and callers must allow for that.
            if (owner != null) {
                owners.add(owner);
                map.put("owners", owners);
            } else {
                ChatUser owners2 = getChatUserById(chatRoom.ownerId);
                if (owners2 == null) {
                    map.put("owners", null);
                } else {
                    owners.add(owners2);
                    map.put("owners", owners);
                }

            }
            map.put("alreadyMembers", alreadyMembers);
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    // Get number of Users in the room
    public int getMembersNbr(String roomid) {
        // Returns the number of membership rows for the room; rows are not deduplicated, so a
        // repeated room and user pair counts twice.
        synchronized (MONITOR) {

            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT COUNT(*) AS rowcount FROM " + TABLE_CHAT_ROOM_USER + " WHERE " + CHAT_ROOM_USER_CHAT_ROOM_ID + " = ?", new String[]{String.valueOf(roomid)});
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        if (cursor.moveToNext()) {
                            return cursor.getInt(0);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return 0;
        }
    }

    // Get limited number of Messages that belong to given Room
    public ArrayList<Message> getMessagesByRoomId(String roomId, int limit, long dateTimeFirstMessage, long dateTimeLastMessage) {
        // Pages through a room's visible messages, those with decrypted 'yes' or NULL. If both
        // bounds are 0, it returns the newest limit rows, newest first. If dateTimeFirstMessage >
        // 0, it returns up to limit + 1 rows older than that time, newest first. Otherwise, if
        // dateTimeLastMessage > 0, it returns up to limit + 1 rows newer than that time, oldest
        // first. With no case matched the cursor stays null and the list is empty.
        synchronized (MONITOR) {
            ArrayList<Message> messages = new ArrayList<>();

            // The bounded cases ask for one row more than limit. Example: limit 20 with
            // dateTimeFirstMessage 5000 gives at most 21 messages whose datereceivedlocal is below
            // 5000.
            int limitQuantityMessages = limit + 1;

            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    if (dateTimeFirstMessage == 0 && dateTimeLastMessage == 0) {
                        cursor = _db.rawQuery("SELECT * FROM " + TABLE_MESSAGE +
                                " WHERE (" + MESSAGE_DECRYPTED + " = 'yes' OR " + MESSAGE_DECRYPTED + " IS NULL) AND " + MESSAGE_CHAT_ROOM_ID +
                                " = ? ORDER BY " + MESSAGE_DATE_RECEIVED_LOCAL + " DESC LIMIT " + limit, new String[]{String.valueOf(roomId)});
                    } else if(dateTimeFirstMessage > 0) {
                        cursor = _db.rawQuery("SELECT * FROM " + TABLE_MESSAGE +
                                " WHERE (" + MESSAGE_DECRYPTED + " = 'yes' OR " + MESSAGE_DECRYPTED + " IS NULL) AND " + MESSAGE_CHAT_ROOM_ID +
                                " = ? AND " + MESSAGE_DATE_RECEIVED_LOCAL + " < " + dateTimeFirstMessage + " ORDER BY " + MESSAGE_DATE_RECEIVED_LOCAL + " DESC LIMIT " + limitQuantityMessages, new String[]{String.valueOf(roomId)});
                    } else if(dateTimeLastMessage > 0) {
                        cursor = _db.rawQuery("SELECT * FROM " + TABLE_MESSAGE +
                                " WHERE (" + MESSAGE_DECRYPTED + " = 'yes' OR " + MESSAGE_DECRYPTED + " IS NULL) AND " + MESSAGE_CHAT_ROOM_ID +
                                " = ? AND " + MESSAGE_DATE_RECEIVED_LOCAL + " > " + dateTimeLastMessage + " ORDER BY " + MESSAGE_DATE_RECEIVED_LOCAL + " ASC LIMIT " + limitQuantityMessages, new String[]{String.valueOf(roomId)});
                    }
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        while (cursor.moveToNext()) {
                            String messageId = cursor.getString(0);
                            // createdAt comes from column 3, datereceivedlocal, not from
                            // datecreated. That is also the paging column, so page bounds and
                            // displayed times use the same value.
                            long dateCreated = cursor.getLong(3);
                            String content = cursor.getString(4);
                            String type = cursor.getString(5);
                            String duration = cursor.getString(6);
                            String senderId = cursor.getString(8);

                            // Only the sender id is filled in; the two empty strings and true are
                            // passed as they stand to the chat library's User.
                            User user = new User(senderId, "", "", true);
                            Message message = new Message(messageId, user, null);

                            // Rows with a NULL type are skipped; a row with an unknown type is
                            // still added, with no text or media.
                            if(type != null) {
                                switch (type) {
                                    case "TEXT":
                                        message.setText(content);
                                        break;
                                    case "AUDIO":
                                        if (duration != null) {
                                            // Media content is a file name joined to
                                            // BaseChatActivity.chatDirectory. A missing duration
                                            // becomes 0, and a non-numeric duration throws and
                                            // ends the loop through the catch.
                                            message.setVoice(new Message.Voice(BaseChatActivity.chatDirectory + File.separator + content, Integer.parseInt(duration)));
                                        } else {
                                            message.setVoice(new Message.Voice(BaseChatActivity.chatDirectory + File.separator + content, 0));
                                        }
                                        break;
                                    case "VIDEO":
                                        if (duration != null) {
                                            message.setVideo(new Message.Video(BaseChatActivity.chatDirectory + File.separator + content, Integer.parseInt(duration)));
                                        } else {
                                            message.setVideo(new Message.Video(BaseChatActivity.chatDirectory + File.separator + content, 0));
                                        }
                                        break;
                                    case "IMAGE":
                                        message.setImage(new Message.Image(BaseChatActivity.chatDirectory + File.separator + content));
                                        break;
                                }
                                message.setCreatedAt(new Date(dateCreated));

                                messages.add(message);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The local user is fetched after the read cursor is closed. With zero or several me
            // rows it is null, and no message is marked read.
            ChatUser chatmyuser = getChatUserById(null);
            // Reading has a side effect: when the local user is known, every returned message whose
            // sender is not the local user is marked read = 'true', which lowers the unread counts
            // below.
            for(Message msg: messages) {
                // setMessageIsRead has no lock of its own; here it runs under the MONITOR this
                // method holds.
                if(chatmyuser != null && !msg.getUser().getId().equals(chatmyuser.id)) {
                    setMessageIsRead(msg.getId(), "true");
                }
            }
            return messages;
        }
    }

    // Get number of Messages that belong to given Hotel
    public int getNbrOfMessagesInHotel(String hotelId) {
        // Counts a hotel's visible messages. The INNER JOIN drops messages whose hotel has no
        // chat_hotels row, so a hotel missing from that table counts 0.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT COUNT(*) FROM " + TABLE_MESSAGE

                            + " INNER JOIN " + TABLE_CHAT_HOTELS

                            + " ON " + TABLE_CHAT_HOTELS + "." + CHAT_HOTEL_ID + " = " + TABLE_MESSAGE + "." + MESSAGE_HOTEL_ID

                            + " WHERE " + TABLE_MESSAGE + "." + MESSAGE_HOTEL_ID + " = ?" +
                            " AND (" + TABLE_MESSAGE + "." + MESSAGE_DECRYPTED + " = 'yes' OR " + TABLE_MESSAGE + "." + MESSAGE_DECRYPTED + " IS NULL)", new String[]{String.valueOf(hotelId)});
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        if (cursor.moveToFirst()) {
                            return cursor.getInt(0);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return 0;
        }
    }

    // Get number of Messages that belong to given Room
    public int getNbrOfMessagesInRoom(String roomid) {
        // Counts visible messages for one room. The join requires the room row, so messages of a
        // deleted room are not counted.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT COUNT(*) FROM " + TABLE_MESSAGE

                            + " INNER JOIN " + TABLE_CHAT_ROOM

                            + " ON " + TABLE_CHAT_ROOM + "." + CHAT_ROOM_ID + " = " + TABLE_MESSAGE + "." + MESSAGE_CHAT_ROOM_ID

                            + " WHERE " + TABLE_MESSAGE + "." + MESSAGE_CHAT_ROOM_ID + " = ?" +
                            " AND (" + TABLE_MESSAGE + "." + MESSAGE_DECRYPTED + " = 'yes' OR " + TABLE_MESSAGE + "." + MESSAGE_DECRYPTED + " IS NULL)", new String[]{String.valueOf(roomid)});
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        if (cursor.moveToFirst()) {
                            return cursor.getInt(0);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return 0;
        }
    }

    // Get messages of other users in given Room received after given date
    public ArrayList<Message> getNotMyMessagesByRoomId(String roomId, long dateTimeFirstMessage, String userId) {
        // Returns other people's messages in a room received locally after dateTimeFirstMessage,
        // oldest first, capped at 2000 rows. Unlike getMessagesByRoomId, there is no decrypted
        // filter and nothing is marked read.
        synchronized (MONITOR) {
            ArrayList<Message> messages = new ArrayList<Message>();

            final int LIMIT = 2000;

            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT * FROM " + TABLE_MESSAGE +
                            " WHERE " + MESSAGE_CHAT_ROOM_ID +
                            " = ? AND " + MESSAGE_DATE_RECEIVED_LOCAL + " > " + dateTimeFirstMessage +
                            " AND " + MESSAGE_SENDER_ID + " <> ? ORDER BY " + MESSAGE_DATE_RECEIVED_LOCAL + " ASC" + " LIMIT " + LIMIT,
                            new String[]{String.valueOf(roomId), String.valueOf(userId)});
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        while (cursor.moveToNext()) {
                            String messageId = cursor.getString(0);
                            long dateCreated = cursor.getLong(3);
                            String content = cursor.getString(4);
                            String type = cursor.getString(5);
                            String duration = cursor.getString(6);
                            String senderId = cursor.getString(8);

                            // The sender's nickname comes from the user table. For a sender with
                            // no user row, the nickname access throws, and the method returns the
                            // messages gathered before that row.
                            ChatUser chatuser = getChatUserById(senderId);

                            User user = new User(senderId, chatuser.nickname, "", true);
                            Message message = new Message(messageId, user, null);

                            if(type != null) {
                                switch (type) {
                                    case "TEXT":
                                        message.setText(content);
                                        break;
                                    case "AUDIO":
                                        if (duration != null) {
                                            message.setVoice(new Message.Voice(BaseChatActivity.chatDirectory + File.separator + content, Integer.parseInt(duration)));
                                        } else {
                                            message.setVoice(new Message.Voice(BaseChatActivity.chatDirectory + File.separator + content, 0));
                                        }
                                        break;
                                    case "VIDEO":
                                        if (duration != null) {
                                            message.setVideo(new Message.Video(BaseChatActivity.chatDirectory + File.separator + content, Integer.parseInt(duration)));
                                        } else {
                                            message.setVideo(new Message.Video(BaseChatActivity.chatDirectory + File.separator + content, 0));
                                        }
                                        break;
                                    case "IMAGE":
                                        message.setImage(new Message.Image(BaseChatActivity.chatDirectory + File.separator + content));
                                        break;
                                }
                                message.setCreatedAt(new Date(dateCreated));

                                messages.add(message);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return messages;
        }
    }

    // Get one Hotel Chat Room User
    public HotelChatRoomUser getRoomUser(String roomid, String userid) {
        // Requires exactly one membership row for the pair. The key is set only when the stored
        // text is non-empty and not "null"; otherwise the object keeps its default.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT * FROM " + TABLE_CHAT_ROOM_USER +
                            " WHERE " + CHAT_ROOM_USER_CHAT_ROOM_ID + " = ?" +
                            " AND " + CHAT_ROOM_USER_USER_ID + " = ?", new String[]{String.valueOf(roomid), String.valueOf(userid)});

                    if ((cursor != null) && (cursor.getCount() == 1)) {
                        if (cursor.moveToFirst()) {
                            String chatroomId = cursor.getString(0);
                            String userId = cursor.getString(1);
                            long datetime = cursor.getLong(2);
                            String hotelId = cursor.getString(3);
                            String sent = cursor.getString(4);
                            String privatekey = cursor.getString(5);
                            HotelChatRoomUser chatroomUser = new HotelChatRoomUser();
                            chatroomUser.setRoomId(chatroomId);
                            chatroomUser.setUserId(userId);
                            chatroomUser.setDateAdded(new Date(datetime));
                            chatroomUser.setHotelId(hotelId);
                            if(privatekey != null && !privatekey.isEmpty() && !privatekey.equals("null")) chatroomUser.setRoomPrivateKey(privatekey);
                            chatroomUser.sent = sent;
                            return chatroomUser;
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
    }

    // Get Hotel Chat room users that has not been sent
    public ArrayList<HotelChatRoomUser> getRoomUsersNotSent() {
        // Returns memberships with sent = 'false' across all rooms, with the same key filtering as
        // getRoomUser.
        synchronized (MONITOR) {
            ArrayList<HotelChatRoomUser> roomUsers = new ArrayList<HotelChatRoomUser>();

            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT * FROM " +
                            TABLE_CHAT_ROOM_USER + " WHERE " + CHAT_ROOM_USER_SENT + " = 'false'", null);
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        while (cursor.moveToNext()) {
                            String roomId = cursor.getString(0);
                            String userId = cursor.getString(1);
                            long dateTime = cursor.getLong(2);
                            String hotelId = cursor.getString(3);
                            String sent = cursor.getString(4);
                            String privatekey = cursor.getString(5);
                            HotelChatRoomUser roomUser = new HotelChatRoomUser();
                            roomUser.setRoomId(roomId);
                            roomUser.setUserId(userId);
                            roomUser.setDateAdded(new Date(dateTime));
                            roomUser.setHotelId(hotelId);
                            if(privatekey != null && !privatekey.isEmpty() && !privatekey.equals("null")) roomUser.setRoomPrivateKey(privatekey);
                            roomUser.sent = sent;
                            roomUsers.add(roomUser);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return roomUsers;
        }
    }

    // Get information on list of Rooms that belong to given Hotel
    public ArrayList<String> getRoomsInfoByHotelId(String hotelId) {
        // Builds strings "roomId@@name@@lastDate" for a hotel's rooms. Rooms that have messages
        // come first, ordered by latest message, newest first; rooms with no messages follow with
        // date 0.
        synchronized (MONITOR) {
            ArrayList<String> roomIdAndLastMessageDate = new ArrayList<>();
            Cursor cursor = null;
            try {
                try {
                    StringBuilder roomsIds = new StringBuilder();
                    // Computes names for every room of the hotel before the message query runs,
                    // using the same rules as calculateChatName.
                    HashSet<String> roomIdsAndNames = getRoomIdsAndNamesByHotelId(hotelId);
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }

                    // With MAX, SQLite takes bare columns from the row holding the maximum, so
                    // ORDER BY datereceivedlocal sorts the groups by each room's latest local
                    // receipt. A group whose room row is missing gets null from calculateChatName
                    // and is skipped.
                    cursor = _db.rawQuery("SELECT " + MESSAGE_CHAT_ROOM_ID + ", MAX(" + MESSAGE_DATE_RECEIVED_LOCAL + ") FROM " +
                            TABLE_MESSAGE + " WHERE " + MESSAGE_HOTEL_ID + " = ? " +
                            " GROUP BY " + MESSAGE_CHAT_ROOM_ID + " ORDER BY " + MESSAGE_DATE_RECEIVED_LOCAL + " DESC", new String[]{String.valueOf(hotelId)});
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        while (cursor.moveToNext()) {
                            try {
                                String roomId = cursor.getString(0);
                                long lastMessageDate = cursor.getLong(1);
                                String chatName = calculateChatName(roomId);
                                if (chatName != null && !chatName.isEmpty()) {

                                    roomIdAndLastMessageDate.add(roomId + "@@" + chatName + "@@" + lastMessageDate);
                                    // roomsIds collects "id@@name" pieces back to back, so the
                                    // loop below can tell which rooms are already listed.
                                    roomsIds.append(roomId).append("@@").append(chatName);
                                }
                            } catch (Exception e) {
                                AppLog.error(TAG, "Exception!!!", e);
                            }
                        }
                    }
                    String roomIds = roomsIds.toString();
                    for (String roomIdAndName : roomIdsAndNames) {
                        // The check is a substring test on that concatenation, not an exact match.
                        // Example: with room R1 named Lobby listed, "R1@@Lobby" is found and
                        // skipped, while an unlisted room R2 named Pool is appended as
                        // "R2@@Pool@@0".
                        if (!roomIds.contains(roomIdAndName)) {
                            roomIdAndLastMessageDate.add(roomIdAndName + "@@0");
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return roomIdAndLastMessageDate;
        }
    }

    // Get room ids with their names ("id@@name") of given Hotel
    private HashSet<String> getRoomIdsAndNamesByHotelId(String hotelId) {
        // Produces one "id@@name" entry per room of the hotel, using the custom name, then the
        // name, then the members' names, then the fallback text when all are empty. It has no lock
        // of its own; getRoomsInfoByHotelId calls it under MONITOR.
        HashSet<String> roomIdsAndNames = new HashSet<>();
        Cursor cursor = null;
        try {
            try {
                if (_db == null || !_db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                cursor = _db.rawQuery("SELECT * FROM " + TABLE_CHAT_ROOM + " WHERE " + CHAT_ROOM_HOTEL_ID + " = ?", new String[]{String.valueOf(hotelId)});
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    while (cursor.moveToNext()) {
                        String roomId = cursor.getString(0);
                        String customname = cursor.getString(2);
                        String chatName;
                        if((customname == null) || customname.trim().isEmpty() || customname.trim().equals("null")) {
                            String name = cursor.getString(1);
                            if((name == null) || name.trim().isEmpty() || name.trim().equals("null")) {
                                chatName = roomNameFromMembersNames(roomId);
                            } else {
                                chatName = name.trim();
                            }
                        } else {
                            chatName = customname.trim();
                        }
                        if(chatName.isEmpty()) chatName = CHAT_NAME_NOT_DEFINED;
                        roomIdsAndNames.add(roomId + "@@" + chatName);
                    }
                }
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return roomIdsAndNames;
    }

    // Get information on sender by messageid
    public String getSenderIdByMessageId(String messageid) {
        // Returns the sender_id (index 8) of the single message with that id, or null.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT * FROM " + TABLE_MESSAGE + " WHERE " +
                            MESSAGE_ID + " = ?", new String[]{String.valueOf(messageid)});
                    if ((cursor != null) && (cursor.getCount() == 1)) {
                        if (cursor.moveToFirst()) {
                            return cursor.getString(8);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
    }

    // Get unread Messages number that belong to given Hotel
    public int getUnreadMessagesInHotel(String hotelId) {
        // Counts unread visible messages of a hotel: read = 'false' and decrypted 'yes' or NULL.
        // Rows with a NULL read are not counted, and the join requires the hotel row.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT COUNT(*) FROM " + TABLE_MESSAGE

                            + " INNER JOIN " + TABLE_CHAT_HOTELS

                            + " ON " + TABLE_CHAT_HOTELS + "." + CHAT_HOTEL_ID + " = " + TABLE_MESSAGE + "." + MESSAGE_HOTEL_ID

                            + " WHERE " + TABLE_MESSAGE + "." + MESSAGE_READ + " = 'false' AND " + TABLE_MESSAGE + "." + MESSAGE_HOTEL_ID + " = ?" +
                            " AND (" + TABLE_MESSAGE + "." + MESSAGE_DECRYPTED + " = 'yes' OR " + TABLE_MESSAGE + "." + MESSAGE_DECRYPTED + " IS NULL)", new String[]{String.valueOf(hotelId)});
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        if (cursor.moveToFirst()) {
                            return cursor.getInt(0);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return 0;
        }
    }

    // Get unread Messages number that belong to given Room
    public int getUnreadMessagesInRoom(String roomid) {
        // Per-room form of getUnreadMessagesInHotel; isAtLeastOneMessageUnread calls it for each
        // room that passes its filter.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    cursor = _db.rawQuery("SELECT COUNT(*) FROM " + TABLE_MESSAGE

                            + " INNER JOIN " + TABLE_CHAT_ROOM

                            + " ON " + TABLE_CHAT_ROOM + "." + CHAT_ROOM_ID + " = " + TABLE_MESSAGE + "." + MESSAGE_CHAT_ROOM_ID

                            + " WHERE " + TABLE_MESSAGE + "." + MESSAGE_READ + " = 'false' AND " + TABLE_MESSAGE + "." + MESSAGE_CHAT_ROOM_ID + " = ?" +
                            " AND (" + TABLE_MESSAGE + "." + MESSAGE_DECRYPTED + " = 'yes' OR " + TABLE_MESSAGE + "." + MESSAGE_DECRYPTED + " IS NULL)", new String[]{String.valueOf(roomid)});
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        if (cursor.moveToFirst()) {
                            return cursor.getInt(0);
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return 0;
        }
    }

    // Get owners, members and non-members of given room
    public Map<String,ArrayList<ChatUser>> getUsersByRoomId(String roomId) {

        // Works like getMembersByRoomId, plus a "notMembers" list of users who are neither the
        // owner nor in alreadyMembers. A missing room throws at the ownerId access, and the catch
        // returns the map with no keys.
        synchronized (MONITOR) {
            Map<String,ArrayList<ChatUser>> map = new HashMap<>();
            ArrayList<ChatUser> alreadyMembers;
            ArrayList<ChatUser> owners;
            ArrayList<ChatUser> notMembers;
            ChatUser owner = null;
            Cursor cursor = null;
            try {
                owners = new ArrayList<>();
                alreadyMembers = new ArrayList<>();
                notMembers = new ArrayList<>();
                ChatRoom chatRoom = getChatRoomById(roomId);
                if (_db == null || !_db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                cursor = _db.rawQuery("SELECT * FROM " + TABLE_CHAT_ROOM_USER +
                        " WHERE " + CHAT_ROOM_USER_CHAT_ROOM_ID + " = ? ORDER BY " + CHAT_ROOM_USER_DATETIME, new String[]{String.valueOf(roomId)});
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    while (cursor.moveToNext()) {
                        String userId = cursor.getString(1);
                        ChatUser chatUser = getChatUserById(userId);
                        if (userId.equals(chatRoom.ownerId) && owner == null) {
                            owner = chatUser;
                            owner.role = 2;
                            continue;
                        }
                        alreadyMembers.add(chatUser);
                    }
                }
                // owner is added even when null, so "owners" can hold a single null element when
                // the owner has no membership row. getMembersByRoomId instead looks the owner up
                // in the user table.
                owners.add(owner);
                List<ChatUser> allUsers = getAllUsers();
                for (ChatUser user : allUsers) {
                    // alreadyMembers.contains relies on ChatUser's equals; the users from
                    // getAllUsers are new objects, separate from those built in the loop above.
                    if ((owner != null && owner.id.equals(user.id)) || alreadyMembers.contains(user))
                        continue;
                    notMembers.add(user);
                }
                map.put("owners", owners);
                map.put("alreadyMembers", alreadyMembers);
                map.put("notMembers", notMembers);
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return map;
        }
    }

    // Get room users, other than me, that have no private room key yet
    public List<HotelChatRoomUser> getUsersForFillOutKeyForGeneralRoom(String roomId) {
        synchronized (MONITOR) {
            List<HotelChatRoomUser> list = new ArrayList<>();
            Cursor cursor = null;
            // A null or empty room id returns null rather than an empty list.
            if (roomId == null || roomId.isEmpty()) return null;
            // If there is no single local user, chatUserMe is null; the id access below then
            // throws inside the try, and the method returns the empty list.
            ChatUser chatUserMe = getChatUserById(null);
            try {
                if (_db == null || !_db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                cursor = _db.rawQuery("SELECT * FROM " + TABLE_CHAT_ROOM_USER +
                        " WHERE " + CHAT_ROOM_USER_CHAT_ROOM_ID + " = ? AND " + CHAT_ROOM_USER_USER_ID + " != ?",
                        new String[]{roomId, String.valueOf(chatUserMe.id)});
                // Keeps memberships of the room, other than the local user's, whose private key is
                // NULL, empty or the text "null".
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    while (cursor.moveToNext()) {
                        String privatekey = cursor.getString(5);
                        if(privatekey == null || privatekey.isEmpty() || privatekey.equals("null") ) {
                            String chatroomId = cursor.getString(0);
                            String userId = cursor.getString(1);
                            long datetime = cursor.getLong(2);
                            String hotelId = cursor.getString(3);
                            String sent = cursor.getString(4);
                            HotelChatRoomUser chatroomUser = new HotelChatRoomUser();
                            chatroomUser.setRoomId(chatroomId);
                            chatroomUser.setUserId(userId);
                            chatroomUser.setDateAdded(new Date(datetime));
                            chatroomUser.setHotelId(hotelId);
                            chatroomUser.sent = sent;
                            list.add(chatroomUser);
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    // Add a new Hotel
    public void insertChatHotelIfNotExist(ChatKey chatKey) {
        // Inserts the hotel only when its id is absent; an existing row is left unchanged, unlike
        // in insertOrUpdateChatHotel. Errors are logged.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {

                String query = "select * from " + TABLE_CHAT_HOTELS +
                        " where " + CHAT_HOTEL_ID + " = ?";
                cursor = _db.rawQuery(query, new String[]{String.valueOf(chatKey.id)});

                if ((cursor == null) || (cursor.getCount() == 0)) {
                    insertHotel(chatKey.id, chatKey.name, chatKey.allowed, chatKey.lastMessage);
                }

                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Add a new Chatroom if doesn't exist
    public void insertChatRoomIfNotExistOrChangeNameAndPublicKey(ChatRoom chatroom) {
        // A new id is inserted with all fields. For an existing room, only name and public key are
        // updated, and only when the incoming value is non-null and differs from the stored one.
        // Insert errors are not caught and reach the caller.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                if (_db == null || !_db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                cursor = _db.rawQuery("SELECT " + CHAT_ROOM_NAME + ", " + CHAT_ROOM_PUBLIC_KEY +
                        " FROM " + TABLE_CHAT_ROOM + " WHERE " + CHAT_ROOM_ID + " = ?", new String[]{String.valueOf(chatroom.id)});
                if ((cursor == null) || (cursor.getCount() == 0)) {
                    insertChatRoom(chatroom.id, chatroom.name, chatroom.customName,
                            chatroom.general, chatroom.dateCreated, chatroom.ownerId, chatroom.hotelId, chatroom.sent, chatroom.publicKey);
                } else if (cursor.getCount() == 1) {
                    if (cursor.moveToFirst()) {
                        String name = cursor.getString(0);
                        // Passing null for sent keeps the stored sent flag. A null incoming name
                        // never clears a stored one.
                        if((name == null && chatroom.name != null) || (chatroom.name != null && !name.equals(chatroom.name))) {
                            changeChatRoomName(chatroom.id, chatroom.name, null);
                        }
                        String pubkey = cursor.getString(1);
                        if((pubkey == null && chatroom.publicKey != null) || (chatroom.publicKey != null && !pubkey.equals(chatroom.publicKey))) {
                            changeChatRoomPublicKey(chatroom.id, chatroom.publicKey, null);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Add a new Chatroom by myown
    public int insertChatRoomByMyOwn(ChatRoom chatroom, HashSet<String> otherMembers, String strKey) {
        // Creates a room and seals the secret strKey for each other member, in one transaction.
        // Returns 1 when the room was new and every step succeeded, and 0 when the id already
        // existed or anything failed; on failure the transaction rolls back, so no room or
        // membership from this call remains.
        synchronized (MONITOR) {
            Cursor cursor = null;
            LazySodiumJava lazySodium = AGApplication.sodium;
            int result = 0;
            boolean inTransaction = false;
            try {
                if (_db == null || !_db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                _db.beginTransaction();
                // inTransaction records that beginTransaction returned, so the finally block ends
                // only a transaction that actually started.
                inTransaction = true;
                cursor = _db.rawQuery("SELECT * FROM " + TABLE_CHAT_ROOM + " WHERE " + CHAT_ROOM_ID + " = ?", new String[]{String.valueOf(chatroom.id)});
                if ((cursor == null) || (cursor.getCount() == 0)) {
                    insertChatRoom(chatroom.id, chatroom.name, chatroom.customName,
                            chatroom.general, chatroom.dateCreated, chatroom.ownerId, chatroom.hotelId, chatroom.sent, chatroom.publicKey);
                    // insert relations
                    if(otherMembers != null) {
                        // Only the listed members get membership rows here; the owner gets one
                        // only if included in otherMembers.
                        for (String userid : otherMembers) {
                            // A member with no user row gives null, and the publicKey access
                            // throws, which rolls back the whole room.
                            ChatUser chatuser = getChatUserById(userid);
                            byte[] receiverEncryptionKeyPublic = Base64.decode(chatuser.publicKey, Base64.NO_WRAP);

                            // strKey is decoded again for each member. It must be valid Base64;
                            // otherwise decode throws IllegalArgumentException, and the catch
                            // treats that as a failure.
                            byte[] bytesOfSecretKeyPlain = Base64.decode(strKey, Base64.NO_WRAP);
                            // sealed box adds 48 bytes to the plain text
                            byte[] ciphertextNew0 = new byte[bytesOfSecretKeyPlain.length + 48];

                            // The plain-text length, as the long that cryptoBoxSeal takes.
                            long size2 = (long) bytesOfSecretKeyPlain.length;

                            // The secret is sealed to each member's public key, so only that
                            // member's secret key can open their copy. A failed seal throws
                            // AssertionError, an Error, which is why the catch below names Error
                            // as well as Exception.
                            if (!lazySodium.cryptoBoxSeal(ciphertextNew0, bytesOfSecretKeyPlain, size2, receiverEncryptionKeyPublic))
                                throw new AssertionError();
                            // The sealed copy, as Base64, becomes the member's
                            // private_chatroom_key with sent 'false'. insertChatRoomUserIfNotExist
                            // re-enters MONITOR and skips pairs that already exist.
                            String cipherKey = Base64.encodeToString(ciphertextNew0, Base64.NO_WRAP);
                            insertChatRoomUserIfNotExist(chatroom.id, userid,
                                    chatroom.hotelId, chatroom.dateCreated, "false", cipherKey);
                        }
                    }
                    // Marked successful only after all members have been handled; endTransaction
                    // below then commits.
                    _db.setTransactionSuccessful();
                    result = 1;
                } else result = 0;
            } catch (Error | Exception error) {
                AppLog.error(TAG, "Exception!!!", error);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // Without setTransactionSuccessful, endTransaction rolls back every insert made
                // since beginTransaction.
                if (inTransaction) {
                    _db.endTransaction();
                }
            }
            return result;
        }
    }

    // Add a new Chatroom User to a Chatroom
    public void insertChatRoomUserIfNotExist(String chatroomid, String userid, String hotelid, Long datetime,
                                             String sent, String privatekey) {
        // The parameters here are (room, user, hotel, datetime, ...), while insertChatRoomUser
        // takes datetime before hotel; the call below reorders them. An existing pair is left
        // untouched, key included, and failures are not caught.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                if (_db == null || !_db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                cursor = _db.rawQuery("SELECT * FROM " + TABLE_CHAT_ROOM_USER +
                        " WHERE " + CHAT_ROOM_USER_CHAT_ROOM_ID + " = ?" +
                        " AND " + CHAT_ROOM_USER_USER_ID + " = ?", new String[]{String.valueOf(chatroomid), String.valueOf(userid)});
                if ((cursor == null) || (cursor.getCount() == 0)) {
                    insertChatRoomUser(chatroomid, userid, datetime, hotelid, sent, privatekey);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Add a new User if doesn't exist, or update nickname, public key and names of an existing other user
    public void insertChatUserIfNotExistOrChangeName(ChatUser chatuser) {
        // Treats other users and the local user differently. For me = 'false', it inserts the user
        // when absent, or else updates nickname, public key, first name, last name and company
        // wherever the incoming value is non-null and differs; the custom nickname is not touched.
        // For me = 'true', it inserts only when no me row exists and otherwise just logs. A null
        // me throws, and the exception is logged.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                if (chatuser.me.equals("false")) {
                    String query = "select nickname, public_key, first_name, last_name, company from " + TABLE_USER +
                            " where " + USER_ID + " = ?";
                    cursor = _db.rawQuery(query, new String[]{String.valueOf(chatuser.id)});
                    if ((cursor == null) || (cursor.getCount() == 0)) {
                        insertUser(chatuser.id, chatuser.nickname, chatuser.customNickname,
                                chatuser.dateCreated, chatuser.me, chatuser.publicKey, chatuser.sent, chatuser.firstName, chatuser.lastName,
                                chatuser.company);
                    } else if (cursor.getCount() == 1) {
                        if (cursor.moveToFirst()) {
                            String nickname = cursor.getString(0);
                            if((nickname == null && chatuser.nickname != null) || (chatuser.nickname != null && !nickname.equals(chatuser.nickname))) {
                                // Passing null for sent keeps the stored sent flag, so these
                                // updates do not change it.
                                setUserNickname(chatuser.id, chatuser.nickname, null);
                            }
                            String publickey = cursor.getString(1);
                            if((publickey == null && chatuser.publicKey != null) || (chatuser.publicKey != null && !publickey.equals(chatuser.publicKey))) {
                                setUserPublicKey(chatuser.id, chatuser.publicKey, null);
                            }
                            String firstname = cursor.getString(2);
                            if((firstname == null && chatuser.firstName != null) || (chatuser.firstName != null && !firstname.equals(chatuser.firstName))) {
                                setUserFirstname(chatuser.id, chatuser.firstName);
                            }
                            String lastname = cursor.getString(3);
                            if((lastname == null && chatuser.lastName != null) || (chatuser.lastName != null && !lastname.equals(chatuser.lastName))) {
                                setUserLastname(chatuser.id, chatuser.lastName);
                            }
                            String company = cursor.getString(4);
                            if((company == null && chatuser.company != null) || (chatuser.company != null && !company.equals(chatuser.company))) {
                                setUserCompany(chatuser.id, chatuser.company);
                            }
                        }
                    }
                } else if (chatuser.me.equals("true")) {
                    cursor = _db.rawQuery("select id from " + TABLE_USER +
                            " where " + USER_ME + " = 'true'", null);
                    // More than one me row, or one row with a different id, is only logged and the
                    // incoming user is not stored; checkMeSingle is the method that removes extra
                    // me rows.
                    if (cursor != null && cursor.getCount() > 1) {
                        AppLog.wtf(TAG, "Exception!!! Users of mine more then one!");
                    } else if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
                        if (!cursor.getString(0).equals(chatuser.id)) {
                            AppLog.wtf(TAG, "Exception!!! User of mine already exist and has different ID!");
                        }
                    } else if (cursor == null || cursor.getCount() == 0) {
                        insertUser(chatuser.id, chatuser.nickname, chatuser.customNickname,
                                chatuser.dateCreated, chatuser.me, chatuser.publicKey, chatuser.sent, chatuser.firstName, chatuser.lastName,
                                chatuser.company);
                    }
                }
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Add a new Chat Entry
    public void insertMessage(ChatAttachment chatAttachment) {
        // Not synchronized, and catches any Exception, so a duplicate id is only logged. Unlike
        // insertMessageOrThrow, it leaves the hotel's last_message alone.
        try {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }
            String duration = null;
            // duration is stored as text; a null duration stays null, and the column is left out
            // of the row.
            if (chatAttachment.duration != null) duration = chatAttachment.duration.toString();
            insertMessage(chatAttachment.id, chatAttachment.dateCreated, chatAttachment.dateReceived, chatAttachment.dateReceivedLocal,
                    chatAttachment.content, chatAttachment.type, duration, chatAttachment.chatRoomId,
                    chatAttachment.senderId, chatAttachment.hotelId, chatAttachment.sent, chatAttachment.sentMedia, chatAttachment.read,
                    chatAttachment.decrypted);
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        }
    }

    // Add a new Chat Entry and set hotel's last message
    public void insertMessageOrThrow(ChatAttachment chatAttachment) {
        // Locks MONITOR and lets SQLException from a duplicate id reach the caller. On success it
        // writes dateCreated into the hotel's last_message, the column getAllAllowedHotels sorts
        // by. dateCreated must be non-null, or setLastMessage gets empty values and update throws
        // IllegalArgumentException. A hotel id with no row is updated zero times.
        synchronized (MONITOR) {
            if (_db == null || !_db.isOpen()) {
                _db = dbHelper.getWritableDatabase();
            }
            String duration = null;
            if (chatAttachment.duration != null) duration = chatAttachment.duration.toString();
            insertMessage(chatAttachment.id, chatAttachment.dateCreated, chatAttachment.dateReceived, chatAttachment.dateReceivedLocal, chatAttachment.content,
                    chatAttachment.type, duration, chatAttachment.chatRoomId,
                    chatAttachment.senderId, chatAttachment.hotelId, chatAttachment.sent, chatAttachment.sentMedia, chatAttachment.read, chatAttachment.decrypted);
            setLastMessage(chatAttachment.hotelId, chatAttachment.dateCreated);
        }
    }

    // Add a new Hotel or update the existing one
    public void insertOrUpdateChatHotel(ChatKey chatKey) {
        // Inserts a new hotel, or updates name, allowed and last_message of the existing row where
        // the incoming value is non-null. The id column is not part of the update values.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                String query = "select * from " + TABLE_CHAT_HOTELS + " where " + CHAT_HOTEL_ID + " = ?";
                cursor = _db.rawQuery(query, new String[]{String.valueOf(chatKey.id)});
                if ((cursor == null) || (cursor.getCount() == 0)) {
                    insertHotel(chatKey.id, chatKey.name, chatKey.allowed, chatKey.lastMessage);
                } else if (cursor.getCount() == 1) {
                    ContentValues values = createContentValuesForHotel(null, chatKey.name, chatKey.allowed, chatKey.lastMessage);
                    String where = CHAT_HOTEL_ID + " = ?";
                    _db.update(TABLE_CHAT_HOTELS, values, where, new String[]{String.valueOf(chatKey.id)});
                }
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Check whether exist at least one message that unread
    public boolean isAtLeastOneMessageUnread() {
        // Returns true as soon as one room has unread visible messages. A room is considered only
        // if "cipherKeys" has an entry for it and its public key is set, the same filter as in
        // getChatRoomsByHotelIdAndOwnerId. No rooms, or an error, gives false.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                try {
                    if (_db == null || !_db.isOpen()) {
                        _db = dbHelper.getWritableDatabase();
                    }
                    Map<String, String> strOfKeys = AppPreferences.getInstance().getMap("cipherKeys");
                    cursor = _db.rawQuery("SELECT " + CHAT_ROOM_ID + ", " + CHAT_ROOM_PUBLIC_KEY +
                            " FROM " + TABLE_CHAT_ROOM, null);
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        while (cursor.moveToNext()) {
                            String roomid = cursor.getString(0);
                            String pubKey = cursor.getString(1);
                            if (null == strOfKeys.get(roomid)) continue;
                            if (null == pubKey) continue;
                            if (getUnreadMessagesInRoom(roomid) > 0) return true;
                        }
                    } else return false;
                } catch (Exception e) {
                    AppLog.error(TAG, "Exception!!!", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    // Check whether exist at least one private room
    public boolean isAtLeastOnePrivateRoom() {
        // Counts rooms with general = 'false'. Unlike most readers here, it does not lock MONITOR.
        Cursor cursor = null;
        try {
            try {
                if (_db == null || !_db.isOpen()) {
                    _db = dbHelper.getWritableDatabase();
                }
                cursor = _db.rawQuery("SELECT COUNT(*) AS rowcount FROM " + TABLE_CHAT_ROOM + " WHERE " + CHAT_ROOM_GENERAL + " = 'false'", null);
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    if (cursor.moveToNext()) {
                        int rowcount = cursor.getInt(0);
                        if (rowcount > 0) return true;
                        else return false;
                    } else return false;
                } else return false;
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    // Set deciphered stuff into Chat Entry
    public void setDecipheredStuff(String chatAttachmentid, String decipheredcontent) {
        // Replaces content with the plain text and sets decrypted to 'yes', which lets the message
        // pass the visible filter of getMessagesByRoomId and the counters. A null text changes
        // only the flag.
        synchronized (MONITOR) {
            ContentValues values = createContentValuesForMessage(null, null, null, null,
                    decipheredcontent, null, null, null,
                    null, null, null, null, null, "yes");
            String where = MESSAGE_ID + " = ?";
            _db.update(TABLE_MESSAGE, values, where, new String[]{String.valueOf(chatAttachmentid)});
        }
    }

    // Set 'decrypted' into message
    public void setMessageDecrypted(String messageid, String decrypted) {
        // Writes only decrypted; a null value leaves the builder empty, and update throws
        // IllegalArgumentException.
        synchronized (MONITOR) {
            ContentValues values = createContentValuesForMessage(null, null, null, null,
                    null, null, null, null,
                    null, null, null, null, null, decrypted);
            String where = MESSAGE_ID + " = ?";
            _db.update(TABLE_MESSAGE, values, where, new String[]{String.valueOf(messageid)});
        }
    }

    // Set value into message 'is read' field
    public void setMessageIsRead(String messageid, String readStr) {
        // Has no lock of its own; getMessagesByRoomId calls it while holding MONITOR.
        ContentValues values = createContentValuesForMessage(null, null, null, null,
                null, null, null, null,
                null, null, null, null, readStr, null);
        String where = MESSAGE_ID + " = ?";
        _db.update(TABLE_MESSAGE, values, where, new String[]{String.valueOf(messageid)});
    }

    // Set value into message 'is sent' field
    public void setMessageIsSent(String messageid, String sent) {
        // Sets one message's sent flag; any value other than 'false' takes the message out of
        // getChatEntriesNotSent(false).
        synchronized (MONITOR) {
            ContentValues values = createContentValuesForMessage(null, null, null, null,
                    null, null, null, null,
                    null, null, sent, null, null, null);
            String where = MESSAGE_ID + " = ?";
            _db.update(TABLE_MESSAGE, values, where, new String[]{String.valueOf(messageid)});
        }
    }

    // Set value into 'is media sent' field
    public void setMessageMediaIsSent(String chatAttachmentid, String sentmedia) {
        // Same for sent_media, the flag that getChatEntriesNotSent(true) selects on.
        synchronized (MONITOR) {
            ContentValues values = createContentValuesForMessage(null, null, null, null,
                    null, null, null, null,
                    null, null, null, sentmedia, null, null);
            String where = MESSAGE_ID + " = ?";
            _db.update(TABLE_MESSAGE, values, where, new String[]{String.valueOf(chatAttachmentid)});
        }
    }

    // Set Last Message in Hotel
    private void setLastMessage(String hotelid, Long date_created) {
        // Called under the lock held by insertMessageOrThrow; only last_message is written.
        ContentValues values = createContentValuesForHotel(null, null, null, date_created);
        String where = CHAT_HOTEL_ID + " = ?";
        _db.update(TABLE_CHAT_HOTELS, values, where, new String[]{String.valueOf(hotelid)});
    }

    // Set permission allowed for Hotel to be shown in Hotel Chat
    private void setAllowed(String id, String allowed) {
        // Writes only allowed, the flag that getAllAllowedHotels and getHotelsNbrAllowed filter
        // on.
        ContentValues values = createContentValuesForHotel(null, null, allowed, null);
        String where = CHAT_HOTEL_ID + " = ?";
        _db.update(TABLE_CHAT_HOTELS, values, where, new String[]{String.valueOf(id)});
    }

    // Set value into chatroom 'is sent' field
    public void setRoomIsSent(String chatroomId, String sent) {
        // Setting sent to anything other than 'false' removes the room from getChatRoomsNotSent.
        synchronized (MONITOR) {
            ContentValues values = createContentValuesForChatRoom(null, null, null, null,
                    null, null, null, sent, null);
            String where = CHAT_ROOM_ID + " = ?";
            _db.update(TABLE_CHAT_ROOM, values, where, new String[]{String.valueOf(chatroomId)});
        }
    }

    // Set Custom Name in chatroom
    private void setChatRoomCustomname(String id, String customname) {
        // The private room setters assume the caller has checked that the row exists; an unknown
        // id updates zero rows.
        ContentValues values = createContentValuesForChatRoom(null, null, customname,
                null, null, null, null, null, null);
        String where = CHAT_ROOM_ID + " = ?";
        _db.update(TABLE_CHAT_ROOM, values, where, new String[]{String.valueOf(id)});
    }

    // Set Name in chatroom
    private void setChatRoomName(String id, String name, String sent) {
        // A null sent leaves the flag unchanged. If name and sent are both null, the values are
        // empty and update throws.
        ContentValues values = createContentValuesForChatRoom(null, name, null,
                null, null, null, null, sent, null);
        String where = CHAT_ROOM_ID + " = ?";
        _db.update(TABLE_CHAT_ROOM, values, where, new String[]{String.valueOf(id)});
    }

    // Set public key in chatroom
    private void setChatRoomPublicKey(String id, String pubKey, String sent) {
        ContentValues values = createContentValuesForChatRoom(null, null, null,
                null, null, null, null, sent, pubKey);
        String where = CHAT_ROOM_ID + " = ?";
        _db.update(TABLE_CHAT_ROOM, values, where, new String[]{String.valueOf(id)});
    }

    // Set value into chatroom user 'is sent' field
    public void setRoomUserIsSent(String roomId, String userId, String sent) {
        // Changes only sent; getRoomUsersNotSent selects on sent = 'false'.
        synchronized (MONITOR) {
            ContentValues values = createContentValuesForChatRoomUser(
                    null, null, null, null, sent, null);
            String where = CHAT_ROOM_USER_CHAT_ROOM_ID + " = ? AND " + CHAT_ROOM_USER_USER_ID + " = ?";
            _db.update(TABLE_CHAT_ROOM_USER, values, where, new String[]{String.valueOf(roomId), String.valueOf(userId)});
        }
    }

    // Set User's private room key
    public void setRoomUserKey(String roomId, String userId, Long datetime, String privatekey) {
        // Uses the second builder, so privatekey and datetime are written even when null, and sent
        // is set to 'false'. A null key therefore clears the member's key and brings the
        // membership back into getUsersForFillOutKeyForGeneralRoom.
        synchronized (MONITOR) {
            ContentValues values = createContentValuesForChatRoomUser2(
                    null, null, datetime, null, "false", privatekey);
            String where = CHAT_ROOM_USER_CHAT_ROOM_ID + " = ? AND " + CHAT_ROOM_USER_USER_ID + " = ?";
            _db.update(TABLE_CHAT_ROOM_USER, values, where, new String[]{String.valueOf(roomId), String.valueOf(userId)});
        }
    }

    // Set user key to null in all rooms of the user
    public void setRoomUserKeyNullForAllRooms(String userId) {
        // Clears the user's key in each of their rooms, stamps the current time and sets sent to
        // 'false'. Afterwards those memberships appear in getUsersForFillOutKeyForGeneralRoom and
        // getRoomUsersNotSent.
        synchronized (MONITOR) {
            ContentValues values = createContentValuesForChatRoomUser2(
                    null, null, System.currentTimeMillis(), null, "false", null);
            String where = CHAT_ROOM_USER_USER_ID + " = ?";
            _db.update(TABLE_CHAT_ROOM_USER, values, where, new String[]{String.valueOf(userId)});
        }
    }

    // Set Company's name in my user
    private void setUserCompany(String id, String company) {
        // No row check happens here. changeUserCompany limits it to the local user, while
        // insertChatUserIfNotExistOrChangeName calls it for other users.
        ContentValues values = createContentValuesForUsers(null, null, null,
                null, null, null, null, null, null, company);
        String where = USER_ID + " = ?";
        _db.update(TABLE_USER, values, where, new String[]{String.valueOf(id)});
    }

    // Set Company's name in user
    private void setUserCompany(String id, String company, String sent) {
        ContentValues values = createContentValuesForUsers(null, null, null,
                null, null, null, sent, null, null, company);
        String where = USER_ID + " = ?";
        _db.update(TABLE_USER, values, where, new String[]{String.valueOf(id)});
    }

    // Set me custom's value in user
    public void setUserIsMe(String userid, String meStr) {
        // Other rows are not checked; two rows with me 'true' make getChatUserById(null) return
        // null until checkMeSingle runs.
        synchronized (MONITOR) {
            ContentValues values = createContentValuesForUsers(null, null, null,
                    null, meStr, null, null, null, null, null);
            String where = USER_ID + " = ?";
            _db.update(TABLE_USER, values, where, new String[]{String.valueOf(userid)});
        }
    }

    // Set value into user 'is sent' field
    public void setUserIsSent(String userId, String sent) {
        // Writes only the sent column of the user row.
        synchronized (MONITOR) {
            ContentValues values = createContentValuesForUsers(
                    null, null, null,
                    null, null, null, sent, null, null, null);
            String where = USER_ID + " = ?";
            _db.update(TABLE_USER, values, where, new String[]{String.valueOf(userId)});
        }
    }

    // Set Custom Name in user
    private void setUserCustomNickname(String id, String customname) {
        // The caller, changeUserCustomNickname, has already checked that the row is not the local
        // user's.
        ContentValues values = createContentValuesForUsers(null, null, customname,
                null, null, null, null, null, null, null);
        String where = USER_ID + " = ?";
        _db.update(TABLE_USER, values, where, new String[]{String.valueOf(id)});
    }

    // Set firstname in user
    private void setUserFirstname(String id, String firstname, String sent) {
        // The form with sent writes both columns; the two-argument form below keeps sent as it is.
        ContentValues values = createContentValuesForUsers(null, null, null,
                null, null, null, sent, firstname, null, null);
        String where = USER_ID + " = ?";
        _db.update(TABLE_USER, values, where, new String[]{String.valueOf(id)});
    }

    // Set firstname in user
    private void setUserFirstname(String id, String firstname) {
        ContentValues values = createContentValuesForUsers(null, null, null,
                null, null, null, null, firstname, null, null);
        String where = USER_ID + " = ?";
        _db.update(TABLE_USER, values, where, new String[]{String.valueOf(id)});
    }

    // Set lastname in user
    private void setUserLastname(String id, String lastname, String sent) {
        // Same split as the first-name setters: this form also writes sent, the next one does not.
        ContentValues values = createContentValuesForUsers(null, null, null,
                null, null, null, sent, null, lastname, null);
        String where = USER_ID + " = ?";
        _db.update(TABLE_USER, values, where, new String[]{String.valueOf(id)});
    }

    // Set lastname in user
    private void setUserLastname(String id, String lastname) {
        ContentValues values = createContentValuesForUsers(null, null, null,
                null, null, null, null, null, lastname, null);
        String where = USER_ID + " = ?";
        _db.update(TABLE_USER, values, where, new String[]{String.valueOf(id)});
    }

    // Set Name in user
    private void setUserNickname(String id, String name, String sent) {
        // Writes the nickname and, when non-null, sent; changeUserNickname passes 'false', and
        // insertChatUserIfNotExistOrChangeName passes null.
        ContentValues values = createContentValuesForUsers(null, name, null,
                null, null, null, sent, null, null, null);
        String where = USER_ID + " = ?";
        _db.update(TABLE_USER, values, where, new String[]{String.valueOf(id)});
    }

    // Set public key in user
    private void setUserPublicKey(String id, String pubkey, String sent) {
        // Private form for other users, called with a null sent; the public form below handles the
        // local user.
        ContentValues values = createContentValuesForUsers(null, null, null,
                null, null, pubkey, sent, null, null, null);
        String where = USER_ID + " = ?";
        _db.update(TABLE_USER, values, where, new String[]{String.valueOf(id)});
    }

    // Set public key in my user
    public void setUserPublicKey(String userid, String pubkey) {
        // Sets the public key only on the local user's row, checked through me = 'true', and sets
        // sent to 'false' in the same update. Any other user's id matches nothing and changes
        // nothing.
        synchronized (MONITOR) {
            Cursor cursor = null;
            try {
                String query = "select * from " + TABLE_USER +
                        " where " + USER_ID + " = ? AND " + USER_ME + " = 'true'";
                cursor = _db.rawQuery(query, new String[]{String.valueOf(userid)});
                if ((cursor != null) && (cursor.getCount() == 1)) {
                    ContentValues values = createContentValuesForUsers(null, null, null,
                            null, null, pubkey, "false", null, null, null);
                    String where = USER_ID + " = ?";
                    _db.update(TABLE_USER, values, where, new String[]{String.valueOf(userid)});
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Calculate chatroom name with using join members in chatroom
    private String roomNameFromMembersNames(String roomId) {
        // Builds a name from up to three people other than the local user: the owner first, then
        // members in joining order, separated by ", ". Each person uses the trimmed custom
        // nickname, or else the nickname; people with neither are skipped. countParticipants
        // starts at 1 and goes up by one for each name added.
        StringBuilder sb = new StringBuilder();
        int countParticipants = 1;
        Map<String,ArrayList<ChatUser>> map = getMembersByRoomId(roomId);
        ChatUser chatmyuser = getChatUserById(null);
        ChatUser owner = null;
        // The loop keeps the last element; getMembersByRoomId puts at most one owner in the list.
        if (map.get("owners") != null) {
            for (ChatUser actualOwner : map.get("owners")) {
                owner = actualOwner;
            }
        }
        // The owner is named only when the owner is not the local user. This method assumes a
        // local user exists, because this check and the member loop both read chatmyuser.id.
        if (owner != null && (!owner.id.equals(chatmyuser.id))) {

            String opt1 = owner.customNickname;
            if((opt1 == null) || opt1.trim().isEmpty() || opt1.trim().equals("null")) {
                String opt2 = owner.nickname;
                if(!((opt2 == null) || opt2.trim().isEmpty() || opt2.trim().equals("null"))) {
                    sb.append(opt2.trim());
                    countParticipants = countParticipants + 1;
                }
            } else {
                sb.append(opt1.trim());
                countParticipants = countParticipants + 1;
            }
        }

        // Example: owner O (not the local user) and members me, B, C, D in that order give "O, B,
        // C ...". O raises the count to 2, me is skipped, B and C raise it to 4, then D stops the
        // loop, and " ..." is added because alreadyMembers holds 4 entries.
        for (ChatUser chatUser : map.get("alreadyMembers")) {
            if(chatUser.id.equals(chatmyuser.id)) {
                // my own name is not part of the room name
            } else {
                // The loop stops once three names are in. " ..." is added only when alreadyMembers
                // has more than 3 entries, a count that includes the local user and people without
                // names.
                if (countParticipants > 3) {
                    if (map.get("alreadyMembers").size() > 3)
                        sb.append(" ...");
                    break;
                } else {
                    String opt1 = chatUser.customNickname;
                    if((opt1 == null) || opt1.trim().isEmpty() || opt1.trim().equals("null")) {
                        String opt2 = chatUser.nickname;
                        if(!((opt2 == null) || opt2.trim().isEmpty() || opt2.trim().equals("null"))) {
                            // The separator is added only after a first name, so when the owner is
                            // the local user the name has no leading comma.
                            if (countParticipants > 1) sb.append(", ");
                            sb.append(opt2.trim());
                            countParticipants = countParticipants + 1;
                        }
                    } else {
                        if (countParticipants > 1) sb.append(", ");
                        sb.append(opt1.trim());
                        countParticipants = countParticipants + 1;
                    }
                }
            }
        }
        return sb.toString();
    }
}
