package com.cyrotia.audioguide.ui.activities.chat;

/**
 * One chat message as stored in ChatDB's message table. content holds the text, or for IMAGE,
 * AUDIO and VIDEO the file name under BaseChatActivity.chatDirectory. sent, sentMedia and read
 * hold 'true'/'false'; decrypted holds 'yes'/'no'/'failed'.
 */
public class ChatAttachment {
    public String id;
    public String chatRoomId;
    public String senderId;
    public String content;
    public String type;
    public Long dateCreated;
    public Long dateReceived;
    public Long dateReceivedLocal;
    public Integer duration;
    public String hotelId;
    public String sent;
    public String sentMedia;
    public String read;
    public String decrypted;
}
