/*
 * Shows the chat entry screen, listing either the partners that have at least one room the user
 * can read or the readable rooms of one partner. In partner mode with a network connection,
 * onCreate starts a background sync on its own handler thread, which fetches and sends messages
 * through ChatSync and then posts back to the UI thread to build the list. Offline, onStart builds
 * the list straight from the local ChatDB. The dataLoaded and stopped flags decide whether onStart
 * or the finishing sync builds the partner list. A tap on a row goes through the adapter's view
 * holder to onViewString, which opens this screen for a partner or the messages screen for a room.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;

import crash.log.AppLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Has two modes, chosen by the "hotelIdExtras" extra. Without it, the screen lists partners. With
 * it, the screen lists that partner's rooms. In both modes a room is shown only when it has an
 * publicKey and the "cipherKeys" preference map holds an entry for its id.
 */
public class ChatStartActivity extends AGActionBarActivity implements ViewStringCallbacks {

    //views
    private RecyclerView recyclerView;
    /**
     * Replaced by a new adapter each time a list is built, never updated in place.
     */
    private ChatAdapter adapter;
    private RelativeLayout spinnerLayout;
    /**
     * Same object as this; buildPartnerList hands it to the adapter and layout manager.
     */
    private Activity activity;

    //received extras
    private String hotelId;

    /**
     * Local user record from getChatUserById(null); null means no user is stored, which makes the
     * offline path close the screen and the sync path run fetch before send.
     */
    private ChatUser chatUser;
    private ChatDB chatDb;

    /**
     * While false, showChatList leaves the partner list alone because the running sync will
     * build it. It is set true offline, after the list is built, and in onStop.
     */
    private boolean dataLoaded;
    /**
     * Set by onStart and onStop and read by onSyncFinished; true means the screen is not visible,
     * so a sync that ends then does not build the list.
     */
    private volatile boolean stopped;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the back animations replace the default transition of the closing
        // activity.
        overridePendingTransition(com.cyrotia.audioguide.nidwalden.R.anim.move_back_in, com.cyrotia.audioguide.nidwalden.R.anim.move_back_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = getResources().getDisplayMetrics();
        setContentView(com.cyrotia.audioguide.nidwalden.R.layout.activity_chat_start);

        //settings
        isScrollable = false;
        isSoundOn = false;
        chatEnabled = false;

        chatDb = ChatDB.getInstance();

        activity = this;
        hostActivity = this;


        spinnerLayout = (RelativeLayout) findViewById(com.cyrotia.audioguide.nidwalden.R.id.spinnerRL);
        // Hidden by default; only the online sync path shows it, and onSyncFinished hides it
        // again.
        spinnerLayout.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The null default means an intent without this extra opens the partner list.
            hotelId = extras.getString("hotelIdExtras",null);
        }
        //profile box is not longer visible
        CardView profileCV = findViewById(com.cyrotia.audioguide.nidwalden.R.id.profileCV);
        profileCV.setVisibility(View.GONE);

        // Loaded here so the offline branch can check for a stored user; runChatTask reads it
        // again on its own thread.
        chatUser = chatDb.getChatUserById(null);

        // Room mode needs no sync: onStart's showChatList reads that partner's rooms from ChatDB.
        if (hotelId != null) {
            //partner already known, its rooms will be loaded in onStart
            return;
        }

        if(DeviceUtils.isNetworkAvailable()) {

            // With dataLoaded false, the onStart right after onCreate skips the partner list, so
            // the spinner stays up until buildPartnerList runs after the sync.
            dataLoaded = false;

            // Below this API level no sync starts and the spinner stays hidden; the partner list
            // then first appears on an onStart that follows an onStop, which sets dataLoaded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                spinnerLayout.setVisibility(View.VISIBLE);
                try {
                    // The random UUID prefix gives each sync thread a distinct name.
                    HandlerThread handlerThread = new HandlerThread(UUID.randomUUID() + "sendAndGetChatData");
                    handlerThread.start();
                    Handler handler = new Handler(handlerThread.getLooper());
                    // runChatTask blocks on Future.get, so it is posted to the new thread's looper
                    // and stays off the UI thread.
                    handler.post(() -> {
                        runChatTask(handlerThread);
                    });

                } catch (Exception e) {
                    AppLog.error("ChatStartActivity","Exception!!!", e);
                }
            }

        } else {

            // Offline, onStart builds the list from what ChatDB already holds.
            dataLoaded = true;

            // With no stored user and no network there is nothing to show, so the screen shows a
            // toast and closes.
            if (chatUser == null) {
                showToast(getString(com.cyrotia.audioguide.nidwalden.R.string.network_connection_reqired));
                finish();
            }

        }

    }

    /**
     * Runs on the sync handler thread. A pool of two threads lets fetch and send overlap when a
     * user exists; without one, fetch must finish before send is considered. The finally block
     * always posts onSyncFinished and quits the handler thread, so the spinner is hidden even when
     * a task throws.
     */
    private void runChatTask(HandlerThread handlerThread) {
        ExecutorService executorService = Executors.newFixedThreadPool(2);
        try {

            // A null user selects the sequential path below.
            chatUser = chatDb.getChatUserById(null);
            if (chatUser == null) {
                Future<?> future1 = executorService.submit(new ChatSync.FetchMessagesTask());
                future1.get();
                // Send is submitted only while the static ChatSync.sending flag is false;
                // otherwise this sync only fetches.
                if (!ChatSync.sending) {
                    Future<?> future2 = executorService.submit(new ChatSync.SendMessagesTask(null ));
                    future2.get();
                }
            } else {
                Future<?> future1 = executorService.submit(new ChatSync.FetchMessagesTask());
                Future<?> future2 = null;

                if (!ChatSync.sending) {
                    future2 = executorService.submit(new ChatSync.SendMessagesTask(null ));
                }
                // Future.get waits for each task and rethrows its failure as an
                // ExecutionException, which the catch below logs.
                future1.get();
                if (future2 != null) {
                    future2.get();
                }
            }
            executorService.shutdown();

        } catch (Exception e) {
            AppLog.error("ChatStartActivity","Exception!!!",e);
        } finally {
            // Posted to the UI thread because onSyncFinished touches views; it runs whether the
            // sync succeeded or failed.
            runOnUiThread(() -> onSyncFinished());
            executorService.shutdown();
            handlerThread.quit();
        }
    }

    /**
     * When the screen was stopped during the sync, the list is left for the next onStart, because
     * onStop has already set dataLoaded.
     */
    private void onSyncFinished() {
        if (!stopped) {
            buildPartnerList();
        }
        if (spinnerLayout != null) {
            spinnerLayout.setVisibility(View.GONE);
            spinnerLayout.invalidate();
        }
    }

    // builds the list of partners having a readable chat room
    private synchronized void buildPartnerList() {
        // Builds the same partner list as the partner branch of showChatList, so the two filters
        // must change together. The first pass keeps partners whose own id, looked up as a room
        // id, gives a readable room; the second keeps only those that also have a readable room
        // among their rooms with a null owner id.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Map<String, String> cipherKeys = AppPreferences.getInstance().getMap("cipherKeys");
        List<ChatItem> items = new ArrayList<>();
        ArrayList<ChatKey> receivedChatKeys = chatDb.getAllAllowedHotels();
        ArrayList<ChatKey> rooms = new ArrayList<>();
        for (ChatKey chatKey : receivedChatKeys) {
            ChatRoom chatRoom = chatDb.getChatRoomById(chatKey.id);
            // A room counts as readable only when it has a public key and the cipherKeys map holds
            // an entry under its id.
            if (chatRoom.publicKey != null && cipherKeys.get(chatRoom.id) != null) {//user has correct key to read this room's messages
                rooms.add(chatKey);
            }
        }

        CardView profileCV = findViewById(com.cyrotia.audioguide.nidwalden.R.id.profileCV);
        profileCV.setVisibility(View.VISIBLE);
        profileCV.invalidate();

        for (ChatKey hotel : rooms) {
            try {
                // The inner loop stops at the first readable room, since one is enough to list the
                // partner.
                Iterator<ChatRoom> i = chatDb.getChatRoomsByHotelIdAndOwnerId(hotel.id, null).iterator();
                boolean userWithKey = false;
                while (i.hasNext()) {
                    ChatRoom chatRoom = i.next();
                    if (chatRoom.publicKey != null && cipherKeys.get(chatRoom.id) != null) {//user has correct key to read this room's messages
                        userWithKey = true;
                        break;
                    }
                }
                if (userWithKey) {
                    ChatItem item = new ChatItem();
                    item.roomId = hotel.id;
                    item.title = hotel.name;
                    // When lastMessage is above 0 and the partner has at least one message, the
                    // text is the time formatted as yyyy-MM-dd HH:mm, a newline, the unread label
                    // and the unread count; a lastMessage of 0 gives the no-messages text even if
                    // messages are stored.
                    item.text = hotel.lastMessage > 0 && chatDb.getNbrOfMessagesInHotel(hotel.id) != 0 ? dateFormat.format(hotel.lastMessage) + "\n" + getString(com.cyrotia.audioguide.nidwalden.R.string.chat_unread_messages) + " " + chatDb.getUnreadMessagesInHotel(hotel.id) : getString(com.cyrotia.audioguide.nidwalden.R.string.chat_no_messages);
                    items.add(item);
                }
            } catch (Exception e) {
                // A failing partner is logged and left out, and the remaining partners are still
                // listed.
                AppLog.error("ChatStartActivity","Exception!!!", e);
            }
        }

        chooseFilter(getString(com.cyrotia.audioguide.nidwalden.R.string.chat_partners_with_chat));

        adapter = new ChatAdapter(activity, items, screenSizeClass, bigSize, smallSize);
        // A span count of 1 gives a single-column list.
        GridLayoutManager mgr = new GridLayoutManager(activity, 1);
        mgr.setSmoothScrollbarEnabled(false);
        recyclerView = (RecyclerView) findViewById(com.cyrotia.audioguide.nidwalden.R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(mgr);
        recyclerView.setAdapter(adapter);
        // From now on, each onStart rebuilds the list from ChatDB.
        dataLoaded = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Records this screen as the last page when the activity is destroyed.
        AppPreferences.getInstance().setLastPageId("class:.chat.ChatStartActivity");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Cleared before showChatList so a sync that ends while the screen is visible builds the
        // list.
        stopped = false;

        // Runs on every start, so the list reflects ChatDB after returning from a chat screen.
        showChatList();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Lets the next onStart build the partner list even if the background sync never reached
        // buildPartnerList. stopped makes a sync that finishes later skip building the
        // list.
        dataLoaded=true;
        // Both flags are set together; see the comment above.
        stopped = true;
    }

    /**
     * Shares the instance lock with buildPartnerList, so the two list builds never
     * interleave.
     */
    public final synchronized void showChatList() {

        //without a partner: list the partners having readable rooms, else list the partner's readable rooms
        List<ChatItem> items = new ArrayList<>();
        ArrayList<ChatKey> receivedChatKeys;
        ArrayList<ChatKey> rooms = new ArrayList<>();
        Map<String, String> cipherKeys;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Partner mode, used when no hotelIdExtras was passed or hotelId was cleared below.
        if (hotelId == null) { // display filtered list


            // Skipped during the first online sync; buildPartnerList builds this same list
            // when the sync ends.
            if (dataLoaded) {
                // Same two-pass filter and item text as buildPartnerList.
                cipherKeys = AppPreferences.getInstance().getMap("cipherKeys");
                receivedChatKeys = chatDb.getAllAllowedHotels();
                for(ChatKey chatKey : receivedChatKeys) {
                    ChatRoom chatRoom = chatDb.getChatRoomById(chatKey.id);
                    if (chatRoom.publicKey != null && cipherKeys.get(chatRoom.id) != null) {//user has correct key to read this room's messages
                        rooms.add(chatKey);
                    }
                }


                chooseFilter(getString(com.cyrotia.audioguide.nidwalden.R.string.chat_partners_with_chat));

                CardView profileCV = findViewById(com.cyrotia.audioguide.nidwalden.R.id.profileCV);
                profileCV.setVisibility(View.VISIBLE);
                profileCV.invalidate();

                for (ChatKey hotel : rooms) {
                    try {
                        Iterator<ChatRoom> i = chatDb.getChatRoomsByHotelIdAndOwnerId(hotel.id, null).iterator();
                        boolean userWithKey = false;
                        while (i.hasNext()) {
                            ChatRoom chatRoom = i.next();
                            if (chatRoom.publicKey != null && cipherKeys.get(chatRoom.id) != null) {//user has correct key to read this room's messages
                                userWithKey = true;
                                break;
                            }
                        }
                        if (userWithKey) {
                            ChatItem item = new ChatItem();
                            item.roomId = hotel.id;
                            item.title = hotel.name;
                            item.text = hotel.lastMessage > 0 && chatDb.getNbrOfMessagesInHotel(hotel.id) != 0 ? dateFormat.format(hotel.lastMessage) + "\n" + getString(com.cyrotia.audioguide.nidwalden.R.string.chat_unread_messages) + " " + chatDb.getUnreadMessagesInHotel(hotel.id) : getString(com.cyrotia.audioguide.nidwalden.R.string.chat_no_messages);
                            items.add(item);
                        }
                    } catch (Exception e) {
                        AppLog.error("ChatStartActivity","Exception!!!", e);
                    }
                }

                adapter = new ChatAdapter(this, items, screenSizeClass, bigSize, smallSize);
                GridLayoutManager mgr = new GridLayoutManager(this, 1);
                mgr.setSmoothScrollbarEnabled(false);
                recyclerView = (RecyclerView) findViewById(com.cyrotia.audioguide.nidwalden.R.id.recyclerView);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(mgr);
                recyclerView.setAdapter(adapter);

            }

        } else {

            // Room mode: lists the readable rooms of the partner in hotelId.
            Map<String, String> cipherKeys1 = AppPreferences.getInstance().getMap("cipherKeys");

            ChatKey room = chatDb.getChatHotelById(hotelId);
            // The partner's name is formatted into the chat_chats_of_partner string for the filter
            // label.
            chooseFilter(String.format(getString(com.cyrotia.audioguide.nidwalden.R.string.chat_chats_of_partner), room.name));
            for (String roomInfo : chatDb.getRoomsInfoByHotelId(hotelId)) {
                try {
                    // For example "r1@@Lobby@@0" gives id r1, title Lobby and timestamp "0"; an
                    // entry with fewer than three parts throws, is logged and is skipped.
                    String[] info = roomInfo.split("@@");//info value is roomId@@label@@messageTimestamp
                    //control if user has access to room messages
                    ChatRoom chatRoom = chatDb.getChatRoomById(info[0]);

                    // Rooms without a public key or a cipherKeys entry are skipped rather than
                    // shown.
                    if (chatRoom.publicKey == null || cipherKeys1.get(chatRoom.id) == null) {//user has no key to read this room's messages
                        continue;
                    }

                    ChatItem item = new ChatItem();
                    item.roomId = info[0];
                    item.title = info[1];
                    String ts = info[2];
                    // A timestamp of "0" or an empty room gives the no-messages text; otherwise
                    // the timestamp is parsed as milliseconds, and a non-numeric value throws
                    // NumberFormatException, which drops the row.
                    item.text = ts.equals("0") || chatDb.getNbrOfMessagesInRoom(info[0]) == 0 ? getString(com.cyrotia.audioguide.nidwalden.R.string.chat_no_messages) : dateFormat.format(Long.parseLong(info[2])) + "\n" + getString(com.cyrotia.audioguide.nidwalden.R.string.chat_unread_messages) + " " + chatDb.getUnreadMessagesInRoom(info[0]);
                    items.add(item);

                } catch (Exception e) {
                    AppLog.error("ChatStartActivity","Exception!!!", e);
                }
            }
            // Two or more readable rooms are listed; exactly one is opened directly; with none, no
            // adapter is set.
            if (items.size() > 1) {
                adapter = new ChatAdapter(this, items, screenSizeClass, bigSize, smallSize);
                GridLayoutManager mgr = new GridLayoutManager(this, 1);
                mgr.setSmoothScrollbarEnabled(false);
                recyclerView = (RecyclerView) findViewById(com.cyrotia.audioguide.nidwalden.R.id.recyclerView);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(mgr);
                recyclerView.setAdapter(adapter);

            } else if (items.size() == 1) {//open chat room
                // Cleared so the next onStart does not open the room again; after onStop has set
                // dataLoaded, returning here lists partners instead.
                hotelId = null;
                String roomId = items.get(0).roomId;
                if (roomId != null) {
                    Intent intent = new Intent(this, CustomHolderMessagesActivity.class);
                    intent.putExtra("roomId", roomId);
                    startActivity(intent);
                }
                return;
            }
        }
    }

    public void newRoom(View view) {

    }

    /**
     * In room mode the partner id is passed on so the profile screen gets the same hotelIdExtras.
     */
    public void openMyProfile(View view) {
        Intent intent = new Intent(this, ChatUserProfileActivity.class);
        if (hotelId != null) {
            intent.putExtra("hotelIdExtras", hotelId);
        }
        startActivity(intent);
    }


    /**
     * data is the tag set in onBindViewHolder, the item's roomId. In partner mode that field holds
     * the partner id, so the tap opens a new ChatStartActivity in room mode; in room mode it holds
     * the room id.
     */
    @Override
    public final void onViewString(View view, String data) {
        if (view != null && data != null) {
            if (hotelId == null) {//partner selected
                Intent intent = new Intent(this, ChatStartActivity.class);
                intent.putExtra("hotelIdExtras", data);//data is hotelId
                startActivity(intent);
            } else {//room selected
                Intent intent = new Intent(this, CustomHolderMessagesActivity.class);
                intent.putExtra("roomId", data);
                startActivity(intent);
            }
        }
    }

    /**
     * One row of the list; viewType 1 selects the header layout and flat selects the flattened
     * card style.
     */
    public static final class ChatItem {
        String title;
        String description;
        String text;
        String roomId;
        int viewType = 0; // 0 for regular and 1 for header
        boolean flat;
    }

    /**
     * viewMode is the screen size class 0, 1 or 2; containerWidth and padding are in dp and are
     * converted to pixels with the display density.
     */
    public static final class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        final Activity activity;
        final DisplayMetrics metrics;
        final List<ChatItem> items;
        float dpWidth;
        /**
         * One timestamp per adapter, so the two-second click guard covers every row together, not
         * each row on its own.
         */
        long lastClickTime;
        final int viewMode;
        final float containerWidth;
        final float padding;
        private final Integer itemLayoutId;

        ChatAdapter(Activity activity,
                    List<ChatItem> items,
                    int viewMode,
                    float containerWidth,
                    float padding) {
            this.activity = activity;
            this.items = items;
            this.itemLayoutId = com.cyrotia.audioguide.nidwalden.R.layout.item_self_protection;
            this.metrics = activity.getResources().getDisplayMetrics();
            // Screen width in dp: pixel width divided by density.
            this.dpWidth = metrics.widthPixels / metrics.density;

            this.viewMode = viewMode;
            this.containerWidth = containerWidth;
            this.padding = padding;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            // Header rows use their own layout; every other view type uses the list item layout.
            if (viewType == 1){
                v = LayoutInflater.from(parent.getContext()).inflate(com.cyrotia.audioguide.nidwalden.R.layout.item_city_load_partner_header, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
            }
            return new ChatItemViewHolder(v, viewType);
        }

        @Override
        public final int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position)  {

            // The cast holds because onCreateViewHolder always creates a ChatItemViewHolder.
            ChatItemViewHolder vh=(ChatItemViewHolder)genericHolder;

            try {
                ChatItem item = items.get(position);

                if (item.viewType == 1){// header
                    LinearLayout pleaseSelectTextLL = (LinearLayout) vh.itemView.findViewById(com.cyrotia.audioguide.nidwalden.R.id.pleaseSelectText_LL);
                    pleaseSelectTextLL.setBackgroundColor(activity.getResources().getColor(com.cyrotia.audioguide.nidwalden.R.color.color_white));
                    ViewGroup.LayoutParams lpText = pleaseSelectTextLL.getLayoutParams();

                    // A header without text hides its text view and removes the top margin.
                    if (item.text == null) {
                        vh.headerText.setVisibility(View.GONE);
                        ((ViewGroup.MarginLayoutParams) lpText).topMargin = 0;
                    } else {
                        vh.headerText.setText(item.text);
                        if (item.flat) {
                            ((ViewGroup.MarginLayoutParams) lpText).leftMargin = 0;
                            ((ViewGroup.MarginLayoutParams) lpText).rightMargin = 0;
                            vh.headerText.setTextColor(activity.getResources().getColor(com.cyrotia.audioguide.nidwalden.R.color.color_dark_gray));
                        }
                    }
                } else {// chat room list items view
                    // The tag carries the id to the click handler.
                    vh.cardView.setTag(item.roomId);

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vh.cardView.getLayoutParams();
                    int margin = 0;
                    // Margins are in dp times density, for example 28 dp at density 2.0 gives 56
                    // px for view mode 1; any other view mode leaves them at 0.
                    if (viewMode == 0) {// for small display
                        margin = (int) (18.0f * metrics.density);
                    } else if (viewMode == 1) {//large
                        margin = (int) (28.0f * metrics.density);
                    } else if (viewMode == 2) {//large
                        margin = (int) (34.0f * metrics.density);
                    }
                    params.bottomMargin = margin;
                    // Only the first row gets a top margin; other positions reset it, because
                    // recycled holders keep their old values.
                    if (position == 0) {
                        params.topMargin = margin;
                    } else {
                        params.topMargin = 0;
                    }

                    vh.cardView.requestLayout();

                    vh.titleText.setText(item.title);

                    if (item.flat) {

                        vh.arrowLayout.setVisibility(View.GONE);

                        LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) vh.leftLayout.getLayoutParams();
                        rlp.weight = 1.0f;
                        vh.leftLayout.setLayoutParams(rlp);


                        // cell is flat
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) vh.cellLayout.getLayoutParams();
                        lp.topMargin = 0;
                        lp.bottomMargin = 0;
                        lp.leftMargin = 0;
                        lp.rightMargin = 0;

                        vh.cardView.setBackgroundColor(0xffffffff);
                        vh.cardView.setCardElevation(0.0f);
                        vh.titleText.setTextColor(activity.getResources().getColor(com.cyrotia.audioguide.nidwalden.R.color.color_dark_gray));
                        vh.dateText.setTextColor(activity.getResources().getColor(com.cyrotia.audioguide.nidwalden.R.color.color_dark_gray));
                        vh.descriptionText.setTextColor(activity.getResources().getColor(com.cyrotia.audioguide.nidwalden.R.color.color_dark_gray));

                        vh.titleText.setTypeface(null, Typeface.BOLD);
                        vh.titleText.setTextSize(16);
                        if (viewMode == 1) {
                            vh.titleText.setTextSize(18);
                        }
                        if (viewMode == 2) {
                            vh.dateText.setTextSize(22);
                            vh.descriptionText.setTextSize(22);
                            vh.titleText.setTextSize(22);
                        }

                    } else {
                        // Only non-flat rows get this holder as their click listener.
                        vh.arrowLayout.setVisibility(View.VISIBLE);

                        vh.cardView.setOnClickListener(vh);
                    }

                    // Hidden first and shown only when a value exists, because a recycled holder
                    // may still show a previous row's text.
                    vh.dateText.setVisibility(View.GONE);
                    if (item.description != null) {
                        vh.dateText.setText(item.description);
                        vh.dateText.setVisibility(View.VISIBLE);
                    }

                    vh.descriptionText.setVisibility(View.GONE);
                    if (item.text != null) {
                        vh.descriptionText.setText(item.text);
                        vh.descriptionText.setTypeface(null, Typeface.ITALIC);
                        vh.descriptionText.setVisibility(View.VISIBLE);
                    }

                    // For example containerWidth 300, padding 10 and density 2 give (300 - 20) * 2
                    // = 560 and 560 / 1.75 = 320; LinearLayout.LayoutParams takes width then
                    // height, so the icon is 320 px wide and 560 px tall.
                    if (viewMode > 0) {
                        int width = (int) ((containerWidth - (padding * 2.0f)) * metrics.density);
                        int height = (int) (((containerWidth - (padding * 2.0f)) * metrics.density) / (1.75f));
                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(height, width);
                        vh.arrowIcon.setLayoutParams(llp);
                    }
                }
            } catch (Exception e) {
                // A bind error is logged and the row keeps whatever the holder showed before.
                AppLog.error("ChatStartActivity","Exception!!!",e);
            }
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }


        /**
         * Only the fields of its own view type are looked up; the fields of the other type stay
         * null.
         */
        public final class ChatItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView headerText;// only in header view
            public CardView cardView;
            public ImageView arrowIcon;
            public TextView titleText;
            public TextView dateText;
            TextView descriptionText;
            LinearLayout arrowLayout;
            LinearLayout leftLayout;
            LinearLayout cellLayout;

            public ChatItemViewHolder(View v, int viewType) {
                super(v);
                if(viewType == 1){// header view
                    headerText = (TextView) v.findViewById(com.cyrotia.audioguide.nidwalden.R.id.pleaseSelectText);
                } else {// chat item view
                    headerText = null;
                    cardView = (CardView) v.findViewById(com.cyrotia.audioguide.nidwalden.R.id.cell);
                    arrowIcon = (ImageView) v.findViewById(com.cyrotia.audioguide.nidwalden.R.id.arrow);
                    titleText = (TextView) v.findViewById(com.cyrotia.audioguide.nidwalden.R.id.itemTitle);
                    dateText = (TextView) v.findViewById(com.cyrotia.audioguide.nidwalden.R.id.itemDate);
                    descriptionText = (TextView) v.findViewById(com.cyrotia.audioguide.nidwalden.R.id.itemDescription);
                    arrowLayout = (LinearLayout) v.findViewById(com.cyrotia.audioguide.nidwalden.R.id.arrow_LL);
                    leftLayout = (LinearLayout) v.findViewById(com.cyrotia.audioguide.nidwalden.R.id.left_LL);
                    cellLayout = (LinearLayout) v.findViewById(com.cyrotia.audioguide.nidwalden.R.id.cell_LL);

                }
            }

            @Override
            public final void onClick(View v) {

                // Views without a tag are ignored.
                if (v != null && v.getTag() != null) {
                    long clickTime = System.currentTimeMillis();
                    // A click less than 2000 ms after the previous accepted one is dropped, for
                    // example a click at 1000 ms and another at 2500 ms: the second is ignored.
                    if(clickTime - lastClickTime < 2000){
                        return;
                    }
                    lastClickTime = clickTime;

                    Context context = v.getContext();
                    // The card's context is the hosting activity; the tag goes to whichever of the
                    // two chat screens hosts the list, and any other host gets nothing.
                    if (context instanceof ChatStartActivity) {
                        ((ChatStartActivity)context).onViewString(v, (String) v.getTag());
                    } else if (context instanceof ChatRoomsListActivity) { // choosing chat room
                        ((ChatRoomsListActivity)context).onViewString(v, (String) v.getTag());
                    }

                }

            }

        }

    }
}
