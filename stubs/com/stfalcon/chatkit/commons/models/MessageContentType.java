/*
 * Stand-in for ChatKit's com.stfalcon.chatkit.commons.models.MessageContentType (the library is
 * not served): the media a message carries, which picks its holder in MessageHolders.
 */
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {

    interface Image extends IMessage {
        String getImageUrl();
    }

    interface Voice extends IMessage {
        String getVoiceUrl();
    }

    interface Video extends IMessage {
        String getVideoUrl();
    }
}
