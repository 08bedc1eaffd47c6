/*
 * Lets the user view and edit a chat room's name and their own custom name for it. onCreate loads
 * the current user and the room named by the "roomId" extra, finishing at once if either is
 * missing; the room's owner may edit the name, others see it disabled with the custom name field
 * shown. save stores a changed name (owner only) and the custom name in ChatDB. When the name
 * changed and a network is available, it also sends pending messages on a short-lived background
 * thread.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.UUID;

import crash.log.AppLog;

public class ChatRoomProfileActivity extends AGActionBarActivity {
    private ChatUser currentUser;
    private EditText nameEdit;
    private EditText customNameEdit;
    private ChatRoom chatRoom;
    /**
     * Shared instance used for both loading in onCreate and writing in save.
     */
    private ChatDB chatDb;
    /**
     * Room name as loaded, compared in save to decide whether the name changed.
     */
    private String originalName;
    public Activity activityRef;

    /**
     * Same as back navigation; nothing is saved.
     */
    public void cancel(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_profile);
        activityRef = this;
        nameEdit = findViewById(R.id.name);
        customNameEdit = findViewById(R.id.custom_name);
        LinearLayout customNameLL = findViewById(R.id.custom_name_LL);
        chatDb = ChatDB.getInstance();
        String myId = null;
        currentUser = chatDb.getChatUserById(myId);
        // Each early exit finishes before any field is touched, so save never runs without a user
        // and room.
        if (currentUser == null) {
            finish();
            return;
        }
        Bundle extras = getIntent().getExtras();
        String chatRoomId = null;
        if (extras != null) {
            chatRoomId = extras.getString("roomId", null);
        }
        if (chatRoomId == null) {
            finish();
            return;
        }
        chatRoom = chatDb.getChatRoomById(chatRoomId);
        if (chatRoom == null) {
            finish();
            showToast(getResources().getString(R.string.object_not_found));
            return;
        }
        isSoundOn = false;
        chatEnabled = false;
        originalName = chatRoom.name;
        nameEdit.setText(chatRoom.name);
        customNameEdit.setText(chatRoom.customName);
        // Non-owners get a read-only, faded name field and the custom name row; owners get the
        // name editable and the custom name row hidden.
        if (!currentUser.id.equals(chatRoom.ownerId)) {
            nameEdit.setEnabled(false);
            nameEdit.setAlpha(0.7f);
            ImageView imageView = findViewById(R.id.nameIV);
            if(imageView!=null) imageView.setBackground(null);
            customNameEdit.setText(chatRoom.customName);
            customNameLL.setVisibility(View.VISIBLE);
        }
        else{
            customNameLL.setVisibility(View.GONE);
        }
        chooseFilter(getResources().getString(R.string.chat_room_profile));
    }

    public void save(View view) {
        try {
            if (chatRoom.ownerId.equals(currentUser.id)) {
                String name = nameEdit.getText().toString().trim();
                // The name is trimmed first, so an original of "Lobby" edited to " Lobby " counts
                // as unchanged and nothing is written; a null original always counts as changed.
                final boolean chatRoomNameWasChanged = (originalName == null || !originalName.equals(name));
                if (chatRoomNameWasChanged) {
                    chatRoom.name = name;
                    chatDb.changeChatRoomName(chatRoom.id, name, "false");
                    if (DeviceUtils.isNetworkAvailable()) {
                        try {

                            // A random id keeps each thread name unique when save runs more than
                            // once.
                            final HandlerThread thread = new HandlerThread(UUID.randomUUID() + "_chatRoomProfile");
                            thread.start();
                            Handler handler = new Handler(thread.getLooper());
                            // Sending runs off the UI thread; quitSafely in finally stops the
                            // thread after this one task, whether the send succeeds or throws.
                            handler.post(() -> {
                                try {
                                    ChatSync.SendMessagesTask task = new ChatSync.SendMessagesTask(null);
                                    task.send();
                                } catch (Exception e) {
                                    AppLog.error("ChatRoomProfileActivity", "Exception!!!", e);
                                } finally {
                                    thread.quitSafely();
                                }
                            });
                        } catch (Exception e) {
                            AppLog.error("ChatRoomProfileActivity", "Exception!!!", e);
                        }
                    }
                }
            }

            // Written for every user; for owners the hidden field still holds the value loaded in
            // onCreate.
            String customName = customNameEdit.getText().toString().trim();

            chatDb.changeChatRoomCustomname(chatRoom.id, customName);

            onBackPressed();
        } catch (Exception e) {
            AppLog.error("ChatRoomProfileActivity", "Exception!!!", e);
            showToast(getResources().getString(R.string.something_went_wrong));
        }
    }
}
