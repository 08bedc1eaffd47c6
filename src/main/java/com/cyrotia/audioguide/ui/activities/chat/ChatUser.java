package com.cyrotia.audioguide.ui.activities.chat;

/**
 * One chat user as stored in ChatDB's user table. me is 'true' for the local user, whose role is
 * then 2. Two users are equal when their ids are.
 */
public class ChatUser {
    public String id;
    public String nickname;
    public String customNickname;
    public Long dateCreated;
    public String me;
    public String publicKey;
    public String sent;
    public String firstName;
    public String lastName;
    public String company;
    public int role;

    @Override
    public boolean equals(Object o) {
        return o instanceof ChatUser && id != null && id.equals(((ChatUser) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
