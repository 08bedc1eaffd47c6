/*
 * Shows a chat user's profile. The device owner can edit their own name fields there, or set a
 * private custom nickname for another user. onCreate reads the mode from the intent extras
 * "chatUserId", "chatRoomId" and "hotelIdExtras". It fills the fields from HotelInfoPreferences
 * for the own profile, or from the ChatDB user record otherwise, and keeps the loaded values so
 * save() writes only what changed. onStart lists the user's encrypted group rooms as tappable
 * cards and gathers their ids in joinedRoomIds, which showMenu uses to decide whether "add to
 * room" is offered. The profile photo is one JPEG named after the device id; the camera app writes
 * it, and this screen shows or deletes it by that name.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.sqllite.ChatDB;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.components.hotels.FilterIconSpec;
import com.cyrotia.audioguide.ui.components.hotels.ItemPopupMenu;
import com.cyrotia.utils.CommonUtils;
import crash.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

/*
 * Show or edit profile name and (custom) profile picture.
 */
public class ChatUserProfileActivity extends AGActionBarActivity implements View.OnClickListener {

    private static final String TAG = "ChatUserProfileActivity";

    TextView profileNameView;
    EditText firstNameEditText;
    EditText lastNameEditText;
    EditText profileNameEditText;
    EditText companyNameEditText;
    private EditText customNameEditText;
    /**
     * The profile being shown, looked up by id in onCreate; the activity finishes when no record
     * is found.
     */
    private ChatUser chatUser;
    /**
     * The device owner's own record, read with a null id. It is compared by id with chatUser to
     * tell whether the owner is viewing their own profile.
     */
    private ChatUser currentUser;
    private ItemPopupMenu popupMenu;
    /**
     * Set to this in onCreate and used as the Context for FileProvider, Glide and the intent built
     * inside PopupMenuListener.
     */
    public Activity hostActivity2;
    private ImageView photoView;
    private ImageButton recycleBinButton;
    /**
     * Values captured at the end of onCreate; save() compares the trimmed field text against them
     * to decide which values to write.
     */
    private String originalNickname;
    private String originalFirstName;
    private String originalLastName;
    private String originalCompanyName;
    /**
     * Only set when another user's profile is opened, since only that path shows the custom-name
     * row.
     */
    private String originalCustomName;
    private ChatDB chatDB;
    /**
     * Room the profile was opened from, or null. When present, its hotel scopes the room list in
     * onStart, and it is required for the add-to-room check in showMenu.
     */
    private ChatRoom chatRoom;
    /**
     * Comma-terminated list of the room ids listed on screen, e.g. "r1,r2,". It starts empty in
     * onCreate and onStart appends to it.
     */
    private String joinedRoomIds;
    /**
     * Hotel id from the "hotelIdExtras" extra. It scopes the own-profile room list when no chat
     * room is given, and the direct-room lookup in openChatRoom.
     */
    private String hotelId;
    private TextView membersTextView;

    /**
     * Request codes matched in onRequestPermissionsResult and onActivityResult.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_ID = 4;
    private static final int CAMERA_CHOOSER_IMAGE_REQUEST_ID = 5;

    /**
     * Binds the views and decides which user to show and whether it is the owner's profile. It
     * then fills the fields and locks them for other users. The DB record's current names are
     * captured last for save().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_user_profile);
        hostActivity2 = this;

        photoView = findViewById(R.id.photo);
        recycleBinButton = findViewById(R.id.recycle_bin);
        membersTextView = findViewById(R.id.text_members_groups);

        // The trash button stays hidden until onActivityResult reports a captured photo.
        if (recycleBinButton != null) {
            recycleBinButton.setVisibility(View.GONE);
        }

        firstNameEditText = findViewById(R.id.HotelInfoFirstNameEditText);
        lastNameEditText = findViewById(R.id.HotelInfoLastNameEditText);
        profileNameEditText = findViewById(R.id.HotelInfoProfileNameEditText);
        companyNameEditText = findViewById(R.id.HotelInfoCompanyNameEditText);
        profileNameView = findViewById(R.id.profileNameTV);

        customNameEditText = findViewById(R.id.custom_name);
        LinearLayout customNameLayout = findViewById(R.id.custom_name_LL);

        chatDB = ChatDB.getInstance();
        // A null id yields the device owner's own record.
        currentUser = chatDB.getChatUserById(null);
        joinedRoomIds = "";

        boolean isMyOwnProfile;
        Bundle extras = getIntent().getExtras();
        String userId = null;
        String roomId;

        // Without extras, both the user id and the room id stay null, so the own profile is shown.
        if (extras != null) {
            userId = extras.getString("chatUserId", null);
            roomId = extras.getString("chatRoomId", null);
            hotelId = extras.getString("hotelIdExtras", null);
        } else {
            roomId = null;
        }

        if (roomId != null) {
            chatRoom = chatDB.getChatRoomById(roomId);
        }

        // Clears the inherited isSoundOn and chatEnabled flags for this screen.
        isSoundOn = false;
        chatEnabled = false;

        // Hidden by default; only the branch for another user makes the custom-name row visible.
        customNameLayout.setVisibility(View.GONE);

        if (userId == null) { // User is viewing his own profile here
            // Same null-id lookup as currentUser, so this loads the owner's own record.
            chatUser = chatDB.getChatUserById(userId);
            isMyOwnProfile = true;

            // Empty chatUserId always opens my profile
            chooseFilter(getResources().getString(R.string.chat_my_profile));

        } else { // isMyOwnProfile is false
            chatUser = chatDB.getChatUserById(userId);

            if (chatUser != null) {

                // "me" is a string flag compared with "true". An explicit id that points to the
                // owner's own record still takes the own-profile path.
                if (!chatUser.me.equals("true")) { // and this user is not me

                    customNameLayout.setVisibility(View.VISIBLE);
                    isMyOwnProfile = false;
                    profileNameEditText.setEnabled(false);
                    profileNameEditText.setAlpha(0.7f);
                    ImageView lockIV = findViewById(R.id.HotelInfoProfileNameIV);
                    if (lockIV != null) {
                        lockIV.setBackground(null);
                    }

                    customNameEditText.setText(chatUser.customNickname);
                    originalCustomName = chatUser.customNickname;
                    chooseFilter(getResources().getString(R.string.chat_user_profile));

                } else {
                    isMyOwnProfile = true;
                    chooseFilter(getResources().getString(R.string.chat_my_profile));
                }

            } else {
                // An unknown id leaves chatUser null; the check below ends the screen.
                isMyOwnProfile = false;
            }
        }

        // Ends the screen before any field of chatUser is read when no record was found.
        if (chatUser == null) {
            finish();
            showToast(getResources().getString(R.string.object_not_found));
            return;
        }

        // The own profile is filled from HotelInfoPreferences rather than the DB record, so the
        // fields show the locally stored values.
        if (isMyOwnProfile) {
            profileNameEditText.setText(HotelInfoPreferences.getProfileName());
            firstNameEditText.setText(HotelInfoPreferences.getFirstName());
            lastNameEditText.setText(HotelInfoPreferences.getLastName());
            companyNameEditText.setText(HotelInfoPreferences.getCompanyName());

            // No menu on my own profile
            ImageView menuButton = findViewById(R.id.menuButton);
            if (menuButton != null) {
                menuButton.setVisibility(View.GONE);
            }

        } else {
            // Another user's fields are read-only. The 0.7 alpha is applied to first, last and
            // company name only when a value exists.
            if (chatUser.nickname != null) {
                profileNameEditText.setText(chatUser.nickname);
            }
            profileNameEditText.setEnabled(false);

            if (chatUser.firstName != null) {
                firstNameEditText.setText(chatUser.firstName);
                firstNameEditText.setAlpha(0.7f);
            }
            firstNameEditText.setEnabled(false);

            ImageView lockIV = findViewById(R.id.firstNameIV);
            if (lockIV != null) {
                lockIV.setBackground(null);
            }

            if (chatUser.lastName != null) {
                lastNameEditText.setText(chatUser.lastName);
                lastNameEditText.setAlpha(0.7f);
            }
            lastNameEditText.setEnabled(false);

            ImageView lockIV1 = findViewById(R.id.lastNameIV);
            if (lockIV1 != null) {
                lockIV1.setBackground(null);
            }

            if (chatUser.company != null) {
                companyNameEditText.setText(chatUser.company);
                companyNameEditText.setAlpha(0.7f);
            }
            companyNameEditText.setEnabled(false);

            ImageView lockIV2 = findViewById(R.id.companyNameIV);
            if (lockIV2 != null) {
                lockIV2.setBackground(null);
            }

            if (profileNameView != null) {
                profileNameView.setText(getResources().getString(R.string.chat_user_name_2));
            }
        }

        // Captured after both branches from the DB record, even for the own profile. This is why
        // save() also compares first, last and company names against HotelInfoPreferences.
        originalNickname = chatUser.nickname;
        originalFirstName = chatUser.firstName;
        originalLastName = chatUser.lastName;
        originalCompanyName = chatUser.company;
    }

    /**
     * Records this screen in AppPreferences as the last page id whenever it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppPreferences.getInstance().setLastPageId("class:.chat.ChatUserProfileActivity");
    }

    /**
     * Rebuilds the list of the user's group rooms each time the screen starts. The hotel scope
     * comes from chatRoom; otherwise from the hotelId extra when the owner views their own
     * profile; otherwise from every allowed hotel, again only for the own profile. Another user's
     * profile opened without a room that has a hotel lists nothing.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The members label is hidden until at least one room card is added.
        if (membersTextView != null) {
            membersTextView.setVisibility(View.GONE);
        }
        // Stored map of room id to cipher key; a room without an entry here is never listed.
        Map<String, String> cipherKeys = AppPreferences.getInstance().getMap("cipherKeys");

        // Show list of group chats of selected chat room
        if (chatRoom != null && chatRoom.hotelId != null) {
            try {
                LinearLayout chatsLayout = findViewById(R.id.chats_LL);
                // Clearing first keeps a repeated onStart from showing the same cards twice.
                chatsLayout.removeAllViews();
                int divider = getResources().getDimensionPixelSize(R.dimen.partners_list);
                LayoutInflater authenticationListViewLayoutInflater = getLayoutInflater();
                ArrayList<ChatRoom> rooms = chatDB.getChatRoomsByMemberId(chatUser.id, chatRoom.hotelId);

                for (ChatRoom room : rooms) {
                    // Lists a room only if it is not the general room, has a publicKey and has a
                    // stored cipher key.
                    if (!(room.general.equals("true")) && room.publicKey != null && cipherKeys.get(room.id) != null) {
                        View customDrawerListItemView = authenticationListViewLayoutInflater.inflate(R.layout.item_self_protection, null);
                        CardView card = customDrawerListItemView.findViewById(R.id.cell); // see onClick()
                        // The room id is stored on the card tag; onClick reads it back to open the
                        // room.
                        card.setTag(room.id);
                        TextView name = customDrawerListItemView.findViewById(R.id.itemTitle);
                        TextView hotelName = customDrawerListItemView.findViewById(R.id.itemDescription);
                        name.setText(chatDB.calculateChatName(room.id));
                        hotelName.setText(chatDB.getChatHotelById(chatRoom.hotelId).name);
                        customDrawerListItemView.setOnClickListener(this);
                        chatsLayout.addView(customDrawerListItemView);

                        // An empty LinearLayout of the partners_list dimension height serves as
                        // the gap between cards.
                        LinearLayout blackSeparatorView = new LinearLayout(this);
                        blackSeparatorView.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, divider);
                        blackSeparatorView.setLayoutParams(lp);
                        chatsLayout.addView(blackSeparatorView);

                        // Appended for each listed room; showMenu later tests membership against
                        // this string.
                        joinedRoomIds = joinedRoomIds + room.id + ",";
                        if (membersTextView != null) {
                            membersTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception exc) {
                AppLog.error(TAG, "Exception!!!", exc);
            }

        } else if (currentUser.id.equals(chatUser.id) && hotelId != null) { // Show group chats of same group. I'm viewing my own profile here, not from chat room.
            try {
                LinearLayout chatsLayout = findViewById(R.id.chats_LL);
                chatsLayout.removeAllViews();
                int divider = getResources().getDimensionPixelSize(R.dimen.partners_list);
                LayoutInflater authenticationListViewLayoutInflater = getLayoutInflater();
                // Same listing as above, but scoped to the hotel id from the extras instead of the
                // room's hotel.
                ArrayList<ChatRoom> rooms = chatDB.getChatRoomsByMemberId(chatUser.id, hotelId);

                for (ChatRoom room : rooms) {
                    if (!(room.general.equals("true")) && room.publicKey != null && cipherKeys.get(room.id) != null) {
                        View customDrawerListItemView = authenticationListViewLayoutInflater.inflate(R.layout.item_self_protection, null);
                        CardView card = customDrawerListItemView.findViewById(R.id.cell); // see onClick()
                        card.setTag(room.id);
                        TextView name = customDrawerListItemView.findViewById(R.id.itemTitle);
                        TextView hotelName = customDrawerListItemView.findViewById(R.id.itemDescription);
                        name.setText(chatDB.calculateChatName(room.id));
                        hotelName.setText(chatDB.getChatHotelById(hotelId).name);
                        customDrawerListItemView.setOnClickListener(this);
                        chatsLayout.addView(customDrawerListItemView);
                        LinearLayout blackSeparatorView = new LinearLayout(this);
                        blackSeparatorView.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, divider);
                        blackSeparatorView.setLayoutParams(lp);
                        chatsLayout.addView(blackSeparatorView);
                        joinedRoomIds = joinedRoomIds + room.id + ",";
                        if (membersTextView != null) {
                            membersTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception exc) {
                AppLog.error(TAG, "Exception!!!", exc);
            }

        } else { // Without a chat room or hotel, show group chats of all allowed hotels.

            if (currentUser.id.equals(chatUser.id)) { // and if I'm viewing my own profile here.
                LinearLayout chatsLayout = findViewById(R.id.chats_LL);
                chatsLayout.removeAllViews();
                int divider = getResources().getDimensionPixelSize(R.dimen.partners_list);
                LayoutInflater authenticationListViewLayoutInflater = getLayoutInflater();
                // Each allowed hotel is queried in turn, and its rooms are appended in hotel
                // order.
                ArrayList<ChatKey> hotels = chatDB.getAllAllowedHotels();

                for (ChatKey hotel : hotels) {
                    ArrayList<ChatRoom> rooms = chatDB.getChatRoomsByMemberId(chatUser.id, hotel.id);

                    for (ChatRoom room : rooms) {
                        if (!(room.general.equals("true")) && room.publicKey != null && cipherKeys.get(room.id) != null) {
                            View customDrawerListItemView = authenticationListViewLayoutInflater.inflate(R.layout.item_self_protection, null);
                            CardView card = customDrawerListItemView.findViewById(R.id.cell); // see onClick()
                            card.setTag(room.id);
                            TextView name = customDrawerListItemView.findViewById(R.id.itemTitle);
                            TextView hotelName = customDrawerListItemView.findViewById(R.id.itemDescription);
                            name.setText(chatDB.calculateChatName(room.id));
                            // The hotel name comes straight from the ChatKey record rather than a
                            // separate lookup.
                            hotelName.setText(hotel.name);
                            customDrawerListItemView.setOnClickListener(this);
                            chatsLayout.addView(customDrawerListItemView);
                            LinearLayout blackSeparatorView = new LinearLayout(this);
                            blackSeparatorView.setOrientation(LinearLayout.HORIZONTAL);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, divider);
                            blackSeparatorView.setLayoutParams(lp);
                            chatsLayout.addView(blackSeparatorView);

                            joinedRoomIds = joinedRoomIds + room.id + ",";
                            if (membersTextView != null) {
                                membersTextView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles taps on the room cards built in onStart. It reads the room id from the card's tag
     * and opens CustomHolderMessagesActivity with it under "roomId". If the view has no card, the
     * lookup throws, and the catch logs it and shows a toast.
     */
    @Override
    public void onClick(View v) {
        try { // When chat room is opened from this activity
            CardView card = v.findViewById(R.id.cell);
            String chatRoomId = (String) card.getTag();
            Intent intent = new Intent(this, CustomHolderMessagesActivity.class);
            intent.putExtra("roomId", chatRoomId);
            startActivity(intent);
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
            showToast(getResources().getString(R.string.something_went_wrong));
        }
    }

    /**
     * Asks the camera app to write the picture directly to <chatDirectory>/<deviceId>.jpg through
     * a FileProvider URI whose authority is the package name plus ".fileprovider".
     * onActivityResult reads the same path and deletePhoto removes it, so each new photo replaces
     * the last.
     */
    private void takePhoto() {
        String profileImageName = DeviceUtils.getDeviceId();
        Uri photoURI = FileProvider.getUriForFile(hostActivity2, AGApplication.getInstance().getPackageName() + ".fileprovider", new File(BaseChatActivity.chatDirectory + File.separator + profileImageName + ".jpg"));
        // Create an intent to take a picture and return control to your application
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Set the image file name
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // Start the image activity
        startActivityForResult(takePictureIntent, CAMERA_CHOOSER_IMAGE_REQUEST_ID);
    }

    /**
     * Entry point from a layout click. It makes sure the chat directory exists, then takes the
     * photo at once, or after the camera permission is granted. Devices without a camera only get
     * a toast.
     */
    public void startPhoto(View v) {
        if (DeviceUtils.getInstance().hasCamera()) {
            CommonUtils.ensureDirectory(BaseChatActivity.chatDirectory);

            // Ask for camera permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSIONS_REQUEST_ID);
                } else {
                    takePhoto(); // Permissions are already granted
                }
            } else {
                // Permissions are already granted
                takePhoto();
            }

        } else {
            showToast(getResources().getString(R.string.camera_unavaliable));
        }
    }

    /**
     * Deletes the device-id named JPEG when it exists, then shows the default silhouette and hides
     * the trash button again. Failures are logged and reported with a toast.
     */
    public void deletePhoto(View v) {
        try {
            String imagePostfix = DeviceUtils.getDeviceId();
            File profileImage = new File(BaseChatActivity.chatDirectory + File.separator + imagePostfix + ".jpg");

            if (profileImage.exists()) {
                profileImage.delete();
            }

            photoView.setImageDrawable(getResources().getDrawable(R.drawable.user_silhouette_3));
            recycleBinButton.setVisibility(View.GONE);

        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
            showToast(getResources().getString(R.string.something_went_wrong));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the camera request is handled here. An empty result array, as when the dialog is
        // dismissed, counts as denied.
        if (requestCode == CAMERA_PERMISSIONS_REQUEST_ID) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                showToast(getResources().getString(R.string.no_permission));
            }
        }
    }

    // Loads the taken photo into the image view.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Photo is taken.
        if (requestCode == CAMERA_CHOOSER_IMAGE_REQUEST_ID && resultCode == Activity.RESULT_OK) {
            // The path is rebuilt from the device id exactly as in takePhoto, so it points to the
            // file the camera just wrote.
            String deviceId = DeviceUtils.getDeviceId();
            Glide.with(hostActivity2)
                    .load(BaseChatActivity.chatDirectory + File.separator + deviceId + ".jpg")
                    // Chat image has always same name. We always override old image by the new one.
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .into(photoView);

            // The trash button appears only after a successful capture.
            recycleBinButton.setVisibility(View.VISIBLE);
            return;

        } else if (resultCode == Activity.RESULT_CANCELED) {
            //do nothing
            return;
        }
        // Reached for an OK result with any other request code, or for any result that is neither
        // OK nor cancelled.
        showToast(getResources().getString(R.string.something_went_wrong));
    }

    @Override
    public void onBackPressed() {
        FrameLayout mainTopLayout = findViewById(R.id.serviceListContainer);

        // While the action bar view is visible and the container exists, back runs closeServicesList()
        // instead of closing the screen.
        if (actionBarHelper != null && actionBarHelper.getView() != null && actionBarHelper.getView().getVisibility() == View.VISIBLE && mainTopLayout != null) {
            closeServicesList();
        } else {
            // closes this screen
            super.onBackPressed();
            // Plays the back transition animation after the screen finishes.
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        }
    }

    // Click on save
    public void save(View v) {
        // Both branches end in onBackPressed(), so a successful save also closes the screen, or
        // the services list as onBackPressed decides. Any exception keeps the screen open and
        // shows a toast.
        try {
            /*
                This user is me: store my own profile data.
            */
            if (chatUser.me.equals("true")) {
                // Set when any value is written; only then is a network send started.
                boolean doSync = false;
                String newProfileName = profileNameEditText.getText().toString().trim();

                // The nickname is written when the original is null or differs from the trimmed
                // input. For example, original "Anna" and input " Anna " are equal after trimming,
                // so nothing is written.
                if (originalNickname == null || !originalNickname.equals(newProfileName)) {
                    doSync = true;
                    chatUser.nickname = newProfileName;
                    chatDB.changeUserNickname(chatUser.id, newProfileName);
                    // The preference is rewritten only when it differs from the new nickname.
                    if (!HotelInfoPreferences.getProfileName().equals(newProfileName)) {
                        HotelInfoPreferences.storeProfileName(newProfileName);
                    }
                }

                String newFirstName = firstNameEditText.getText().toString().trim();

                // Unlike the nickname, the first name is also rewritten when the stored preference
                // disagrees with the input. This keeps preferences and DB aligned even when the DB
                // value already matched.
                if (originalFirstName == null || !originalFirstName.equals(newFirstName) || !HotelInfoPreferences.getFirstName().equals(newFirstName)) {
                    doSync = true;
                    chatUser.firstName = newFirstName;
                    chatDB.changeUserFirstname(chatUser.id, newFirstName, "false");
                    HotelInfoPreferences.storeFirstName(newFirstName);
                }

                String newLastName = lastNameEditText.getText().toString().trim();

                // Same rule as the first name: written when the DB original or the stored
                // preference differs from the trimmed input.
                if (originalLastName == null || !originalLastName.equals(newLastName) || !HotelInfoPreferences.getLastName().equals(newLastName)) {
                    doSync = true;
                    chatUser.lastName = newLastName;
                    chatDB.changeUserLastname(chatUser.id, newLastName, "false");
                    HotelInfoPreferences.storeLastName(newLastName);
                }

                String newCompanyName = companyNameEditText.getText().toString().trim();

                // Same rule again for the company name.
                if (originalCompanyName == null || !originalCompanyName.equals(newCompanyName) || !HotelInfoPreferences.getCompanyName().equals(newCompanyName)) {
                    doSync = true;
                    chatUser.company = newCompanyName;
                    chatDB.changeUserCompany(chatUser.id, newCompanyName, "false");
                    HotelInfoPreferences.storeCompanyName(newCompanyName);
                }

                // Sends only when something changed and the network is reachable; otherwise the
                // changes are kept only in the DB and preferences.
                if (doSync && DeviceUtils.isNetworkAvailable()) {
                    try {
                        // A dedicated HandlerThread with a random name runs a single task.
                        // runChatTask quits the thread when it is done.
                        HandlerThread sendMessagesTaskThread = new HandlerThread(UUID.randomUUID() + "_chatUserProfile");
                        sendMessagesTaskThread.start();
                        Handler chatUserProfileHandler = new Handler(sendMessagesTaskThread.getLooper());
                        chatUserProfileHandler.post(() -> runChatTask(sendMessagesTaskThread));
                    } catch (Exception e) {
                        AppLog.error(TAG, "Exception!!!", e);
                    }
                }

            } else { // I'm viewing profile of another user here
                String newCustomName = customNameEditText.getText().toString().trim();

                // For another user, only the private custom nickname is stored, and only in the
                // DB; preferences and sync are left untouched.
                if (originalCustomName == null || !originalCustomName.equals(newCustomName)) {
                    chatUser.customNickname = newCustomName;
                    chatDB.changeUserCustomNickname(chatUser.id, newCustomName);
                }
            }

            onBackPressed();

        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
            showToast(getResources().getString(R.string.something_went_wrong));
        }
    }

    // Cancel doesn't save edited data of this user
    public void cancel(View v) {
        onBackPressed();
    }

    /**
     * Runs on the HandlerThread's looper and sends through ChatSync.SendMessagesTask with a null
     * argument. Any failure is logged, and the finally block always calls quitSafely so the thread
     * ends.
     */
    private static void runChatTask(HandlerThread thread) {

        try {
            new ChatSync.SendMessagesTask(null).send();
        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            thread.quitSafely();
        }
    }

    // Click on item in context menu
    private class PopupMenuListener implements ItemPopupMenu.ItemClickListener {

        /**
         * Dispatches on spec.index, which matches the ids passed to addItem in showMenu. Index 0
         * opens or creates the direct room, and index 1 opens ChatRoomsListActivity to add this
         * user to another room. Both set spec.paddingStart to a colour resource and dismiss the
         * popup first; every index returns true.
         */
        @Override
        public boolean onMenuItemClick(FilterIconSpec spec, View view) {
            int selectedItem = spec.index;

            switch (selectedItem) {
                case 0: // Send direct message

                    spec.paddingStart = R.color.color_very_light_gray;

                    popupMenu.popupWindow.dismiss();

                    openChatRoom(chatUser.id);

                    break;

                case 1: // "Add to the group" from group chat to another (existing) group chat
                    spec.paddingStart = R.color.color_very_light_gray;
                    popupMenu.popupWindow.dismiss();

                    Intent intent = new Intent(hostActivity2, ChatRoomsListActivity.class);
                    intent.putExtra("userId", chatUser.id);
                    // chatRoom is non-null here, because showMenu adds item 1 only after checking
                    // chatRoom.
                    intent.putExtra("roomId", chatRoom.id);
                    // The room list receives the viewer's custom nickname for this user as the
                    // display name.
                    intent.putExtra("userName", chatUser.customNickname);

                    // A user can be only once
                    intent.putExtra("chatRoomsIdsWhereThisUserIsAlreadyMember", joinedRoomIds);
                    startActivity(intent);
                    break;
            }

            return true;
        }

    }

    /**
     * Opens the two-person room between the owner and the given user id within hotelId. When no
     * such room exists, it creates one with a fresh key pair, stores the key and opens it.
     */
    private void openChatRoom(String suspectFingerprint) {

        /*
            Find or create room only with 2 persons.
         */
        String myFingerprint = currentUser.id;
        // A null result means no two-person room with this user exists yet for that hotel.
        String chatRoomIdWithMeAndOneMember = chatDB.getChatRoomIdWithMeAndOneMember(myFingerprint, suspectFingerprint, hotelId);
        ChatRoom privateChatRoom = null;

        if (chatRoomIdWithMeAndOneMember == null) {
            // Create private room for us with shared cipher key

            Map<String, String> cipherKeysMap = AppPreferences.getInstance().getMap("cipherKeys");

            try {
                // keys[0] becomes the room's publicKey, and keys[1] is the cipher key. Anything
                // other than exactly two keys aborts without creating a room.
                String[] keys = BaseChatActivity.generateKeyPair();

                if (keys != null && keys.length == 2) {

                    long timeCreated = System.currentTimeMillis();
                    // Room id format is "<random uuid>_<creation millis>", using the same
                    // timestamp as dateCreated.
                    String chatRoomId = UUID.randomUUID().toString() + "_" + timeCreated;
                    // A set holds both ids, so passing the owner's own id would give a single
                    // member.
                    HashSet<String> members = new HashSet<>();
                    members.add(currentUser.id);
                    members.add(suspectFingerprint);

                    privateChatRoom = new ChatRoom();
                    privateChatRoom.id = chatRoomId;
                    privateChatRoom.name = "";
                    privateChatRoom.general = "false";
                    privateChatRoom.dateCreated = timeCreated;
                    privateChatRoom.ownerId = currentUser.id;
                    // The new room's hotel is taken from the room the profile was opened from.
                    privateChatRoom.hotelId = chatRoom.hotelId;
                    privateChatRoom.sent = "false";
                    privateChatRoom.publicKey = keys[0];

                    // A return of 0 from insertChatRoomByMyOwn counts as failure. The room row is
                    // then removed and no cipher key is stored, so onStart would not list it.
                    if (chatDB.insertChatRoomByMyOwn(privateChatRoom, members, keys[1]) == 0) {
                        showToast(getResources().getString(R.string.something_went_wrong));
                        // Remove the partially created room
                        chatDB.deleteRoom(privateChatRoom.id);
                        return;
                    }

                    // Save cipher key for new room
                    cipherKeysMap.put(chatRoomId, keys[1]);
                    // The whole map is written back under "cipherKeys", the same key onStart reads
                    // to decide which rooms to list.
                    AppPreferences.getInstance().storeMap(cipherKeysMap, "cipherKeys");

                    Intent intent = new Intent(this, CustomHolderMessagesActivity.class);
                    intent.putExtra("roomId", chatRoomId);
                    startActivity(intent);

                } else {
                    showToast(getString(R.string.error_try_again));
                }

            } catch (Exception e) {
                showToast(getResources().getString(R.string.something_went_wrong));
                AppLog.error(TAG, "Exception!!!", e);

                // privateChatRoom is set only once the room object is built, so a failure during
                // key generation has nothing to delete.
                if (privateChatRoom != null) {
                    // Remove the partially created room
                    chatDB.deleteRoom(privateChatRoom.id);
                }
            }

        } else { // Chat room with this user is already created. Open it.
            Intent intent = new Intent(this, CustomHolderMessagesActivity.class);
            intent.putExtra("roomId", chatRoomIdWithMeAndOneMember);
            startActivity(intent);
        }
    }

    // Click on menu button
    public void showMenu(View v) {
        // Swaps the menu icon, decides whether "add to room" is offered and shows the popup
        // centred on the view.
        try {
            boolean showAddToRoom = false;

            ImageView menuButton = findViewById(R.id.menuButton);

            if (menuButton != null) {
                menuButton.setImageResource(R.drawable.menu_close_icon);
            }

            assert menuButton != null;

            menuButton.invalidate();

            // Operation is disabled for same user
            if (chatRoom != null && !currentUser.id.equals(chatUser.id)) {
                // Rooms in this room's hotel that the owner owns.
                ArrayList<ChatRoom> privateRoomsWithOwnerHimself = chatDB.getChatRoomsByHotelIdAndOwnerId(chatRoom.hotelId, currentUser.id);

                if (!privateRoomsWithOwnerHimself.isEmpty()) { // I own chat rooms in this group

                    for (ChatRoom privateRoom : privateRoomsWithOwnerHimself) {

                        // Plain substring test on the comma list; one owned room missing from it
                        // is enough. For example, owned rooms a and c with joinedRoomIds "a,b,"
                        // enable the item because of c.
                        if (!joinedRoomIds.contains(privateRoom.id)) { // And this room is not contained in list of *this user's chat rooms*
                            showAddToRoom = true;
                            break;
                        }
                    }
                }
            }

            popupMenu = new ItemPopupMenu(this, screenSizeClass, true, R.layout.layout_toolbar_grey_popup_menu, menuButton);
            // Add menu items with icons
            int iconSize = 50 + screenSizeClass * 10;

            // "Send direct" is always offered; "add to room" only when the check above passed.
            popupMenu.addItem(0, R.string.chat_send_direct, R.drawable.add_to_chat, iconSize, iconSize, 0);

            // See above
            if (showAddToRoom) {
                popupMenu.addItem(1, R.string.chat_add_to_room, R.drawable.chat_2_128, iconSize, iconSize, 0);
            }

            // PopupMenuListener maps the item ids 0 and 1 used here to their actions.
            popupMenu.itemClickListener = new PopupMenuListener();
            popupMenu.showAtCenter(v, screenSizeClass, getResources().getConfiguration().orientation, R.color.color_white_true);

        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
            showToast(getResources().getString(R.string.something_went_wrong));
        }
    }

}
