package com.cyrotia.audioguide.ui.activities.chat;

import com.cyrotia.model.chat.ChatRoomUser;

/**
 * A room membership row of ChatDB's chatroom_user table; sent holds 'true'/'false' or null.
 */
public class HotelChatRoomUser extends ChatRoomUser {
    public String sent;
}
