package com.cyrotia.audioguide.ui.activities.chat;

import static org.junit.Assert.assertEquals;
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A room created on the device seals its key to each member, and so does adding a user from the room list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSyncTest {

    private final Box.Native bn = new LazySodiumJava(new SodiumJava());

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
}
