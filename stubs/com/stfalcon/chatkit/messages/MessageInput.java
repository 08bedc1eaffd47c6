/*
 * Stand-in for ChatKit's com.stfalcon.chatkit.messages.MessageInput (the library is not served):
 * the text field with its send and attachment buttons, which the layout holds as children
 * (messageInput, messageSendButton, attachmentButton). Send passes the text to the InputListener
 * and clears the field when it is accepted.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.nidwalden.R;

public class MessageInput extends LinearLayout {

    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final EditText text = findViewById(R.id.messageInput);
        findViewById(R.id.messageSendButton).setOnClickListener(v -> {
            if (text.getText().length() > 0 && inputListener != null && inputListener.onSubmit(text.getText())) {
                text.setText("");
            }
        });
        findViewById(R.id.attachmentButton).setOnClickListener(v -> {
            if (attachmentsListener != null) attachmentsListener.onAddAttachments();
        });
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    public void setAttachmentsListener(AttachmentsListener listener) {
        attachmentsListener = listener;
    }
}
