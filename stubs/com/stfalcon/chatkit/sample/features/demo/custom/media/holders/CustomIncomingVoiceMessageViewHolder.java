/*
 * Stand-in for the ChatKit sample app's CustomIncomingVoiceMessageViewHolder (never published):
 * an incoming voice message with its play button and length; the avatar click goes to the
 * payload's listener.
 */
package com.stfalcon.chatkit.sample.features.demo.custom.media.holders;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomIncomingTextMessageViewHolder;

public class CustomIncomingVoiceMessageViewHolder extends MessageHolders.BaseMessageViewHolder<Message> {

    public CustomIncomingVoiceMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        CustomOutcomingVoiceMessageViewHolder.bindVoice(itemView, message, false);
        CustomIncomingTextMessageViewHolder.bindAvatar(itemView, ((Payload) payload).avatarClickListener, message.getUser().getId());
    }

    public static class Payload {
        public CustomIncomingTextMessageViewHolder.OnAvatarClickListener avatarClickListener;
    }
}
