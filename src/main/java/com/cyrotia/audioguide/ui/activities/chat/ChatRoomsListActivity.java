/*
 * Shows a list of chat rooms using ChatStartActivity's layout and adapter, with the profile card
 * hidden. When started with both "userId" and "chatRoomsIdsWhereThisUserIsAlreadyMember" extras,
 * it enters add-user mode: onStart lists the rooms the current user owns in the same hotel as the
 * "roomId" room, skipping rooms the user already belongs to. Picking one calls onViewString, which
 * seals that room's key to the user's public key, stores the membership with the sealed key, then
 * asks whether to open the room. The list is rebuilt on every onStart.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.goterl.lazysodium.interfaces.Box;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import crash.log.AppLog;
import org.junit.Assert;

public class ChatRoomsListActivity extends AGActionBarActivity implements ViewStringCallbacks {
    private String userId;
    private String roomId;
    /**
     * Room ids as one string, searched with contains to skip rooms the user is already in.
     */
    private String memberRoomIds;
    /**
     * Room from the "roomId" extra; its hotel id picks the rooms listed and is stored with a new
     * membership.
     */
    private ChatRoom chatRoom;
    private Box.Native sodium;
    Map<String, ChatStartActivity.ChatItem> itemsById = new HashMap<>();


    @Override
    public void onViewString(View view, String roomId) {
        // Only add-user mode reacts to a picked room; otherwise both ids are null and the call
        // returns.
        if (view == null || roomId == null) return;
        if (userId == null || memberRoomIds == null) return;

        try {
            ChatDB chatDb = ChatDB.getInstance();
            AppPreferences prefs = AppPreferences.getInstance();
            Map<String, String> keys = prefs.getMap("cipherKeys");
            ChatUser user = chatDb.getChatUserById(userId);
            byte[] pkb64 = Base64.decode(user.publicKey, Base64.NO_WRAP);
            // The room's key comes from the "cipherKeys" preference map, keyed by room id.
            byte[] keyb64 = Base64.decode(keys.get(roomId), Base64.NO_WRAP);
            // A sealed box is the message plus 48 bytes of overhead, so a 32-byte key needs an
            // 80-byte buffer.
            byte[] ckb64 = new byte[keyb64.length + 48];
            // A failed seal throws an AssertionError, which is an Error rather than an Exception
            // and is caught by the second handler below.
            Assert.assertTrue(sodium.cryptoBoxSeal(ckb64, keyb64, keyb64.length, pkb64));
            String cipherKey = Base64.encodeToString(ckb64, Base64.NO_WRAP);
            // Membership is inserted only if absent, with the current time and the sealed key
            // encoded as Base64.
            chatDb.insertChatRoomUserIfNotExist(roomId, userId, chatRoom.hotelId, System.currentTimeMillis(), "false", cipherKey);

            // One answer closes this screen; the other opens the chosen room's messages, and
            // finish in finally closes this screen even if starting the room fails.
            AlertDialogBuilder.getInstance()
                    .createDialogFromResources(
                            this,
                            R.string.chat_user_added,
                            R.string.chat_go_to_this_room,
                            R.string.answer_no,
                            R.string.answer_yes,
                            (dialog, which) -> {
                                finish();
                            },
                            (dialog, which) -> {
                                try {
                                    Intent intent = new Intent(this, CustomHolderMessagesActivity.class);
                                    intent.putExtra("roomId", roomId);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    AppLog.error("ChatRoomsListActivity", "Exception!!!", e);
                                } finally {
                                    finish();
                                }
                            })
                    .show();
        } catch (Exception e) {
            showToast(getResources().getString(R.string.something_went_wrong));
            AppLog.error("ChatRoomsListActivity", "Exception!!!", e);
        } catch (Error e) {
            showToast(getResources().getString(R.string.something_went_wrong));
            AppLog.error("ChatRoomsListActivity", "Exception!!!", e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the back-navigation animation pair after leaving.
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_chat_start);
        isScrollable = false;
        isSoundOn = false;
        chatEnabled = false;
        // Keeps an existing instance; otherwise uses the application's shared one.
        if (sodium==null) sodium = AGApplication.sodium;
        CardView profileCV = findViewById(R.id.profileCV);
        profileCV.setVisibility(View.GONE);

        String title = getResources().getString(R.string.chat_all_rooms);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userId = extras.getString("userId", null);
            memberRoomIds = extras.getString("chatRoomsIdsWhereThisUserIsAlreadyMember", null);
            extras.getString("userName", "");
            // The title switches to the add-user text only when both extras are present, the same
            // test that enables add-user mode elsewhere.
            if (userId != null && memberRoomIds!=null) {
                title = getResources().getString(R.string.chat_add_user_to_room);
            }
            roomId = extras.getString("roomId", null);
        }
        chooseFilter(title);
    }

    public void openMyProfile(View view) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppPreferences prefs = AppPreferences.getInstance();
        // Stores ChatStartActivity's page id, not this activity's, as the last page.
        prefs.setLastPageId("class:.chat.ChatStartActivity");
    }

    @Override
    public void onStart() {
        super.onStart();

        List<ChatStartActivity.ChatItem> chatItems = new ArrayList<>();

        ChatDB chatDb = ChatDB.getInstance();

        if (roomId != null) {
            chatRoom = chatDb.getChatRoomById(roomId);
        }
            // The header item, with view type 1, is always the list's first entry, even when no
            // rooms follow.
            ChatStartActivity.ChatItem item = new ChatStartActivity.ChatItem();
            item.viewType = 1;
            itemsById.put("header", item);
            chatItems.add(item);

        // Add-user mode needs chatRoom loaded from the "roomId" extra, since its hotel id selects
        // the rooms.
        if ((userId != null && memberRoomIds!=null)) {
            ChatUser owner = chatDb.getChatUserById(null);
            List<ChatRoom> chatRooms = chatDb.getChatRoomsByHotelIdAndOwnerId(chatRoom.hotelId, owner.id);
            ChatStartActivity.ChatItem cItem;
            for (ChatRoom tmp : chatRooms) {
                // For example with member ids "r1,r2", room "r2" is left out and room "r3" is
                // listed.
                if (!memberRoomIds.contains(tmp.id)) {
                    cItem = new ChatStartActivity.ChatItem();
                    cItem.roomId = tmp.id;
                    cItem.title = chatDb.calculateChatName(tmp.id);
                    cItem.text = chatDb.getChatHotelById(chatRoom.hotelId).name;
                    itemsById.put(tmp.id, cItem);
                    chatItems.add(cItem);
                }
            }
        }

        ChatStartActivity.ChatAdapter adapter = new ChatStartActivity.ChatAdapter(this, chatItems, screenSizeClass, bigSize, smallSize);
        // One column, so the grid shows as a plain vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        gridLayoutManager.setSmoothScrollbarEnabled(false);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }
}
