package com.cyrotia.audioguide.ui.activities.chat;

/**
 * One hotel of ChatDB's chat_hotels table. allowed holds 'true'/'false'; lastMessage is the time
 * of the hotel's latest message.
 */
public class ChatKey {
    public String id;
    public String name;
    public String allowed;
    public Long lastMessage;
}
