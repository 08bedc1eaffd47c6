package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.goterl.lazysodium.interfaces.Box;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.sample.common.data.model.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the conversation screen: the room's messages in pages of PAGE_SIZE, newest page first
 * (pageCount 0), the chat directory for media files, key pairs for new rooms and the permission
 * helpers.
 */
public abstract class BaseChatActivity extends AGActionBarActivity implements MessagesListAdapter.OnLoadMoreListener {

    public static final int PERM_REQUEST_PHONE_CALL = 1;
    private static final int PAGE_SIZE = 30;

    /** Media files of the chat: images, voice and video messages and profile photos. */
    public static final String chatDirectory = DeviceUtils.getStoragePath() + File.separator + "chat";

    protected ChatDB chatDB;
    protected String chatRoomId;
    protected MessageHolders messageHolders;
    protected MessagesListAdapter<Message> messagesAdapter;
    protected ImageLoader imageLoader;
    protected Box.Native sodium;
    /** 0 while the newest page is shown, counted up for each older page. */
    protected final AtomicInteger pageCount = new AtomicInteger(0);

    private long oldestShown;
    private long newestShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatDB = ChatDB.getInstance();
        imageLoader = (imageView, url, payload) -> Glide.with(this).load(url).into(imageView);
    }

    /**
     * Shows a page of the room: 0 the newest, 1 the next older, 2 the next newer one. A newer page
     * that would not fill up shows the newest page instead.
     */
    public void loadMore(int direction) {
        ArrayList<Message> page = null;
        boolean older;
        boolean newer;
        if (direction == 1 && oldestShown > 0) {
            page = chatDB.getMessagesByRoomId(chatRoomId, PAGE_SIZE, oldestShown, 0);
            if (page.isEmpty()) return;
            older = page.size() > PAGE_SIZE;
            newer = true;
            pageCount.incrementAndGet();
        } else {
            if (direction == 2 && newestShown > 0) {
                page = chatDB.getMessagesByRoomId(chatRoomId, PAGE_SIZE, 0, newestShown);
                Collections.reverse(page);
            }
            if (page != null && page.size() > PAGE_SIZE) {
                page.remove(0);
                newer = true;
                older = true;
                pageCount.set(Math.max(1, pageCount.get() - 1));
            } else {
                chatDB.fillOutUsersCustomNames(MessageHolders.getUserNamesMap());
                page = chatDB.getMessagesByRoomId(chatRoomId, PAGE_SIZE, 0, 0);
                older = chatDB.getNbrOfMessagesInRoom(chatRoomId) > page.size();
                newer = false;
                pageCount.set(0);
            }
        }
        List<Message> shown = page.size() > PAGE_SIZE ? page.subList(0, PAGE_SIZE) : page;
        oldestShown = shown.isEmpty() ? 0 : shown.get(shown.size() - 1).getCreatedAt().getTime();
        newestShown = shown.isEmpty() ? 0 : shown.get(0).getCreatedAt().getTime();
        messagesAdapter.clear();
        messagesAdapter.addToEnd(shown, false);
        messagesAdapter.setPages(older, newer);
    }

    /** Pages change through the arrows of the oldest and newest message (loadMore), not by scrolling. */
    @Override
    public void onLoadMore(int page, int totalItemsCount) {
    }

    /** A new crypto_box key pair, Base64 without wrapping: [public, private]; null on failure. */
    public static String[] generateKeyPair() {
        Box.Native box = AGApplication.sodium;
        byte[] publicKey = new byte[32];
        byte[] privateKey = new byte[32];
        if (box == null || !box.cryptoBoxKeypair(publicKey, privateKey)) return null;
        return new String[]{Base64.encodeToString(publicKey, Base64.NO_WRAP), Base64.encodeToString(privateKey, Base64.NO_WRAP)};
    }

    /** The file path behind a file or media-store uri, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        }
        return null;
    }

    public static void requestMissingPermissions(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public boolean hasAllPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
}
