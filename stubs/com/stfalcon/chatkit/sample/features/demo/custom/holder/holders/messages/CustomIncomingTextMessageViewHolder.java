/*
 * Stand-in for the ChatKit sample app's CustomIncomingTextMessageViewHolder (never published): an
 * incoming text message whose avatar click goes to the payload's listener.
 */
package com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages;

import android.view.View;
import android.widget.ImageView;

import com.cyrotia.audioguide.nidwalden.R;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.sample.common.data.model.Message;

public class CustomIncomingTextMessageViewHolder extends MessageHolders.BaseMessageViewHolder<Message> {

    public CustomIncomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        bindAvatar(itemView, ((Payload) payload).avatarClickListener, message.getUser().getId());
    }

    /** Passes a click on the sender's avatar with the sender's id to the listener. */
    public static void bindAvatar(View itemView, OnAvatarClickListener listener, String userId) {
        ImageView avatar = itemView.findViewById(R.id.messageUserAvatar);
        if (avatar != null && listener != null) {
            avatar.setOnClickListener(v -> listener.onAvatarClick(avatar, userId));
        }
    }

    public interface OnAvatarClickListener {
        void onAvatarClick(ImageView avatar, String userId);
    }

    public static class Payload {
        public OnAvatarClickListener avatarClickListener;
    }
}
