package com.cyrotia.audioguide.ui.activities.chat;

/**
 * One chat room as stored in ChatDB's chatroom table. general and sent hold 'true'/'false';
 * publicKey is the Base64 room public key.
 */
public class ChatRoom {
    public String id;
    public String name;
    public String customName;
    public String general;
    public Long dateCreated;
    public String ownerId;
    public String hotelId;
    public String sent;
    public String publicKey;
}
