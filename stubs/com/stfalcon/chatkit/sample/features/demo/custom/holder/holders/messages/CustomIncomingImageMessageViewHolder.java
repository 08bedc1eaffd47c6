/*
 * Stand-in for the ChatKit sample app's CustomIncomingImageMessageViewHolder (never published):
 * an incoming image message whose avatar click goes to the payload's listener.
 */
package com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.sample.common.data.model.Message;

public class CustomIncomingImageMessageViewHolder extends MessageHolders.BaseMessageViewHolder<Message> {

    public CustomIncomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        CustomIncomingTextMessageViewHolder.bindAvatar(itemView, ((Payload) payload).avatarClickListener, message.getUser().getId());
    }

    public static class Payload {
        public CustomIncomingTextMessageViewHolder.OnAvatarClickListener avatarClickListener;
    }
}
