/*
 * Stand-in for the ChatKit sample app's CustomOutcomingVideoMessageViewHolder (never published):
 * a video message of the local user with its play icon.
 */
package com.stfalcon.chatkit.sample.features.demo.custom.media.holders;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.sample.common.data.model.Message;

public class CustomOutcomingVideoMessageViewHolder extends MessageHolders.BaseMessageViewHolder<Message> {

    public CustomOutcomingVideoMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }
}
