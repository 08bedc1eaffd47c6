/*
 * Stand-in for the ChatKit sample app's CustomOutcomingVoiceMessageViewHolder (never published):
 * a voice message of the local user with its play button and length.
 */
package com.stfalcon.chatkit.sample.features.demo.custom.media.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotia.audioguide.nidwalden.R;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.sample.common.data.model.Message;

import java.util.Locale;

public class CustomOutcomingVoiceMessageViewHolder extends MessageHolders.BaseMessageViewHolder<Message> {

    public CustomOutcomingVoiceMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        bindVoice(itemView, message, true);
    }

    /** Play icon (white on the local user's bubble, black on others') and the length as m:ss. */
    static void bindVoice(View itemView, Message message, boolean own) {
        ImageView play = itemView.findViewById(R.id.play_button);
        if (play != null) play.setImageResource(own ? R.drawable.chat_play_white : R.drawable.chat_play_black);
        TextView duration = itemView.findViewById(R.id.duration);
        if (duration != null) {
            int seconds = message.getVoice().getDuration();
            duration.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        }
    }
}
