package com.cyrotia.audioguide.ui.activities.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.nidwalden.R;
import com.goterl.lazysodium.LazySodiumJava;
import com.goterl.lazysodium.SodiumJava;
import com.goterl.lazysodium.interfaces.Box;
import com.stfalcon.chatkit.sample.common.data.model.Message;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The sync engine applies what the chat server hands out: the receiver gets its own key pair, the
 * room key sealed to it, and a text sealed to the room, and its conversation shows the text. A room
 * created on the device seals its key to each member, and so does adding a user from the room list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSyncTest {

    private final Box.Native bn = new LazySodiumJava(new SodiumJava());

    @Test
    public void sealedTextFromAnotherUserIsShownDecrypted() {
        Map<String, Object> first = new HashMap<>();
        first.put("users", list(map("id", "bea", "nickName", "Bea", "me", true, "dateCreated", 1L)));
        first.put("hotels", list(map("id", "h1", "name", "Hotel", "allowed", true, "lastDate", 1L)));
        first.put("from", 100L);
        assertTrue(ChatSync.FetchMessagesTask.processSync(first, null));

        ChatDB db = ChatDB.getInstance();
        byte[] beaPublic = Base64.decode(db.getChatUserById(null).publicKey, Base64.NO_WRAP);
        assertNotNull(AppPreferences.getInstance().getChatMyPrivateKey());

        byte[] roomPublic = new byte[32];
        byte[] roomPrivate = new byte[32];
        assertTrue(bn.cryptoBoxKeypair(roomPublic, roomPrivate));
        byte[] sealedKey = new byte[32 + 48];
        assertTrue(bn.cryptoBoxSeal(sealedKey, roomPrivate, 32, beaPublic));
        byte[] text = "Grüezi Bea".getBytes(StandardCharsets.UTF_8);
        byte[] sealedText = new byte[text.length + 48];
        assertTrue(bn.cryptoBoxSeal(sealedText, text, text.length, roomPublic));

        byte[] annPublic = new byte[32];
        assertTrue(bn.cryptoBoxKeypair(annPublic, new byte[32]));
        Map<String, Object> second = new HashMap<>();
        second.put("users", list(map("id", "ann", "nickName", "Ann", "me", false, "dateCreated", 2L, "publicKey", b64(annPublic))));
        second.put("hotels", list(map("id", "h1", "name", "Hotel", "allowed", true, "lastDate", 5L)));
        second.put("rooms", list(map("id", "r1", "name", "", "general", false, "dateCreated", 3L, "ownerId", "ann", "hotelId", "h1", "publicKey", b64(roomPublic))));
        second.put("roomUsers", list(map("roomId", "r1", "userId", "bea", "hotelId", "h1", "roomPrivateKey", b64(sealedKey)),
                map("roomId", "r1", "userId", "ann", "hotelId", "h1")));
        second.put("messages", list(map("id", "m1", "roomId", "r1", "senderId", "ann", "type", "TEXT", "content", b64(sealedText),
                "dateCreated", 4L, "dateReceived", 5L, "hotelId", "h1")));
        second.put("from", 200L);
        assertTrue(ChatSync.FetchMessagesTask.processSync(second, null));

        assertArrayEquals(roomPrivate, Base64.decode(AppPreferences.getInstance().getMap("cipherKeys").get("r1"), Base64.NO_WRAP));
        List<Message> shown = db.getMessagesByRoomId("r1", 30, 0, 0);
        assertEquals(1, shown.size());
        assertEquals("Grüezi Bea", shown.get(0).getText());
        assertEquals("ann", shown.get(0).getUser().getId());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomHolderMessagesActivity.class).putExtra("roomId", "r1");
        CustomHolderMessagesActivity conversation = Robolectric.buildActivity(CustomHolderMessagesActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(conversation.findViewById(R.id.messagesList), "Grüezi Bea"));
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void aRoomCreatedWithAMemberAndAUserAddedLaterBothGetTheRoomKeySealedToThem() {
        if (AGApplication.sodium == null) AGApplication.sodium = new LazySodiumJava(new SodiumJava());
        ChatDB db = ChatDB.getInstance();
        ChatKey hotel = new ChatKey();
        hotel.id = "h1";
        hotel.name = "Hotel";
        hotel.allowed = "true";
        db.insertOrUpdateChatHotel(hotel);
        byte[][] ann = keyPair();
        byte[][] cem = keyPair();
        db.insertChatUserIfNotExistOrChangeName(user("bea", "true", b64(keyPair()[0])));
        db.insertChatUserIfNotExistOrChangeName(user("ann", "false", b64(ann[0])));
        db.insertChatUserIfNotExistOrChangeName(user("cem", "false", b64(cem[0])));

        String[] keys = BaseChatActivity.generateKeyPair();
        ChatRoom room = new ChatRoom();
        room.id = "r2";
        room.name = "";
        room.general = "false";
        room.dateCreated = 7L;
        room.ownerId = "bea";
        room.hotelId = "h1";
        room.sent = "false";
        room.publicKey = keys[0];
        assertEquals(1, db.insertChatRoomByMyOwn(room, new HashSet<>(Arrays.asList("bea", "ann")), keys[1]));
        Map<String, String> cipherKeys = new HashMap<>();
        cipherKeys.put("r2", keys[1]);
        AppPreferences.getInstance().storeMap(cipherKeys, "cipherKeys");
        assertEquals(keys[1], opened(db.getRoomUser("r2", "ann"), ann));
        assertEquals("false", db.getRoomUser("r2", "ann").sent);

        Intent add = new Intent(RuntimeEnvironment.getApplication(), ChatRoomsListActivity.class).putExtra("userId", "cem")
                .putExtra("roomId", "r2").putExtra("chatRoomsIdsWhereThisUserIsAlreadyMember", "");
        ChatRoomsListActivity list = Robolectric.buildActivity(ChatRoomsListActivity.class, add).setup().get();
        RecyclerView rooms = list.findViewById(R.id.recyclerView);
        rooms.measure(0, 0);
        rooms.layout(0, 0, 1000, 2000);
        rooms.findViewWithTag("r2").performClick();

        assertEquals(keys[1], opened(db.getRoomUser("r2", "cem"), cem));
        assertEquals(3, db.getMembersNbr("r2"));
    }

    private byte[][] keyPair() {
        byte[][] pair = {new byte[32], new byte[32]};
        assertTrue(bn.cryptoBoxKeypair(pair[0], pair[1]));
        return pair;
    }

    private String opened(HotelChatRoomUser member, byte[][] pair) {
        byte[] sealed = Base64.decode(member.getRoomPrivateKey(), Base64.NO_WRAP);
        byte[] opened = new byte[sealed.length - 48];
        assertTrue(bn.cryptoBoxSealOpen(opened, sealed, sealed.length, pair[0], pair[1]));
        return b64(opened);
    }

    private static ChatUser user(String id, String me, String publicKey) {
        ChatUser u = new ChatUser();
        u.id = id;
        u.nickname = id;
        u.me = me;
        u.sent = "true";
        u.dateCreated = 1L;
        u.publicKey = publicKey;
        return u;
    }

    private static String b64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static LinkedHashMap<String, Object> map(Object... kv) {
        LinkedHashMap<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SafeVarargs
    private static ArrayList<LinkedHashMap> list(LinkedHashMap<String, Object>... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
