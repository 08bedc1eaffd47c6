/*
 * Stand-in for the ChatKit sample app's CustomOutcomingImageMessageViewHolder (never published):
 * an image message of the local user.
 */
package com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.sample.common.data.model.Message;

public class CustomOutcomingImageMessageViewHolder extends MessageHolders.BaseMessageViewHolder<Message> {

    public CustomOutcomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }
}
