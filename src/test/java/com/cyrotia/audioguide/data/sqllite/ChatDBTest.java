package com.cyrotia.audioguide.data.sqllite;

import static org.junit.Assert.assertEquals;

import com.cyrotia.audioguide.ui.activities.chat.ChatAttachment;
import com.cyrotia.audioguide.ui.activities.chat.ChatKey;
import com.cyrotia.audioguide.ui.activities.chat.ChatRoom;
import com.cyrotia.audioguide.ui.activities.chat.ChatUser;
import com.stfalcon.chatkit.sample.common.data.model.Message;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatDBTest {

    @Test
    public void storedMessageIsReadBackByItsRoomAndQueuedForSending() {
        ChatDB db = ChatDB.getInstance();
        ChatKey hotel = new ChatKey();
        hotel.id = "h1";
        hotel.name = "Hotel";
        hotel.allowed = "true";
        hotel.lastMessage = 0L;
        db.insertOrUpdateChatHotel(hotel);
        ChatUser me = new ChatUser();
        me.id = "u1";
        me.nickname = "Ann";
        me.me = "true";
        me.sent = "true";
        me.dateCreated = 1L;
        db.insertChatUserIfNotExistOrChangeName(me);
        for (String id : new String[]{"r1", "r2"}) {
            ChatRoom room = new ChatRoom();
            room.id = id;
            room.general = "true";
            room.dateCreated = 1L;
            room.ownerId = "u1";
            room.hotelId = "h1";
            room.sent = "true";
            db.insertChatRoomIfNotExistOrChangeNameAndPublicKey(room);
        }
        db.insertMessageOrThrow(message("m1", "r1", "hello", 10L));
        db.insertMessageOrThrow(message("m2", "r2", "elsewhere", 20L));

        List<Message> messages = db.getMessagesByRoomId("r1", 30, 0, 0);
        assertEquals(1, messages.size());
        assertEquals("hello", messages.get(0).getText());
        assertEquals("u1", messages.get(0).getUser().getId());
        assertEquals(10L, messages.get(0).getCreatedAt().getTime());

        List<ChatAttachment> unsent = db.getChatEntriesNotSent(false);
        assertEquals(2, unsent.size());
        assertEquals("r1", unsent.get(0).chatRoomId);
        assertEquals(Long.valueOf(20L), db.getChatHotelById("h1").lastMessage);
    }

    private static ChatAttachment message(String id, String roomId, String text, long time) {
        ChatAttachment m = new ChatAttachment();
        m.id = id;
        m.chatRoomId = roomId;
        m.senderId = "u1";
        m.content = text;
        m.type = "TEXT";
        m.dateCreated = time;
        m.dateReceivedLocal = time;
        m.hotelId = "h1";
        m.sent = "false";
        return m;
    }
}
