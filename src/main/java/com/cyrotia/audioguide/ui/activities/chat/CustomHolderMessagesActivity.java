/*
 * Runs one chat room screen. It loads the room and the current user from chatDB, wires the message
 * list with custom incoming and outgoing holders, and lets the user send text, picked images and
 * videos, camera photos, recorded videos and voice messages. Each outgoing message is first
 * inserted locally with sent "false", added to the list when pageCount is 0, and queued for upload
 * on a single-thread executor when the network is up. Media work runs on short-lived
 * HandlerThreads that quit themselves, and UI changes are posted back with runOnUiThread. A
 * MessagePoller started in onStart fetches new messages until onStop sets isStopped or a newer
 * poller takes over through the shared last-chat name, and incoming audio and video are downloaded
 * on demand and opened with the room's stored private key before playing.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.common.data.model.User;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomIncomingImageMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomIncomingTextMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomOutcomingImageMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages.CustomOutcomingTextMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomIncomingVideoMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomIncomingVoiceMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomOutcomingVideoMessageViewHolder;
import com.stfalcon.chatkit.sample.features.demo.custom.media.holders.CustomOutcomingVoiceMessageViewHolder;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.audio.VoiceRecorder;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView2;
import com.cyrotia.audioguide.ui.components.hotels.EditPanelLight;
import com.cyrotia.audioguide.ui.components.hotels.FilterIconSpec;
import com.cyrotia.audioguide.ui.components.hotels.ItemPopupMenu;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.cyrotia.utils.CommonUtils;
import com.cyrotia.utils.hotels.HttpRequestHelper;
import crash.log.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.junit.Assert;

/**
 * Acts as the content checker for voice holders, the attachment and send listener of the input
 * bar, and the click listener for bubbles, images and paging arrows; onCreate registers it in each
 * of these roles on the adapter and the input.
 */
public class CustomHolderMessagesActivity extends BaseChatActivity
        implements
        MessageHolders.ContentChecker,
        MessageInput.AttachmentsListener, MessageInput.InputListener, MessagesListAdapter.OnMessageViewClickListener {

    private static final String TAG = "CustomHolderMessagesActivity";

    /**
     * Full-screen zoom view for a tapped image; while it is visible, back hides it first, and its
     * URL is kept in shownImageUrl so the image can be restored after recreation.
     */
    private TouchImageView2 zoomImageView;
    /**
     * Overlay spinner shown while images and videos are compressed; every caller checks it for
     * null before touching it, and spinnerText is only changed behind that same check.
     */
    private RelativeLayout spinnerLayout;
    private RelativeLayout shadowLayout;
    private TextView spinnerText;
    /**
     * The popup now shown; both the attachment menu and the avatar menu replace it, and their item
     * listeners dismiss it through this field before acting.
     */
    private ItemPopupMenu popupMenu;
    /**
     * Anchor view handed to itemMenu from onAddAttachments.
     */
    private ImageView anchorView2;
    /**
     * Edit panel that cancel hides and that back closes before leaving the screen.
     */
    private EditPanelLight editPanel;

    private MessagesList messagesList;
    /**
     * Local user read in onCreate; its id marks own messages for the adapter, becomes the sender
     * of every outgoing row, and chooses white or black play and stop icons.
     */
    private ChatUser currentUser;
    /**
     * Room shown on this screen; its hotelId tags outgoing rows and new rooms, its general flag
     * gates sending in onSubmit, and its publicKey is passed to media downloads.
     */
    ChatRoom chatRoom;
    /**
     * Written on the UI thread in onStart and onStop and read by MessagePoller on its own thread,
     * so it is volatile to make the stop visible to the poller.
     */
    private volatile boolean isStopped;
    /**
     * Random base name of the photo or video being captured; set before the capture activity
     * starts and read back on results 5 and 7. Being static it outlives this instance while the
     * process lives, and onAddAttachments clears it before each new menu.
     */
    private static volatile String pendingMediaName = null;
    /**
     * Recorder of the open voice panel, replaced each time the panel is built and discarded in
     * onDestroy.
     */
    private VoiceRecorder soundRecorder;
    /**
     * One player shared by all voice messages, created in onCreate, reset before each new clip,
     * stopped in onStop and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Never null after onCreate, because it starts with the empty state, so callers read url
     * directly; a null url means nothing plays.
     */
    private final AtomicReference<VoicePlayState> playingVoice = new AtomicReference<>();
    /**
     * Time of the last accepted message click, used by the two-second guard in onMessageViewClick;
     * rejected clicks do not move it.
     */
    private long lastClickTime;
    /**
     * Set in onStop so the next onStart reloads user names and redraws all rows; cleared in
     * onCreate and after every activity result.
     */
    private boolean needsRefresh;
    /**
     * URL of the image in the zoom view; saved across recreation only while that view is visible,
     * and cleared when back closes it.
     */
    private String shownImageUrl;
    /**
     * True between onStart and onStop; static, so it reflects whichever instance started or
     * stopped last.
     */
    public static volatile boolean isActivityVisible;

    /**
     * Both hostActivity3 and uiActivity are set to this activity in onCreate and serve as contexts
     * for Glide, intents and permission calls from listeners.
     */
    private Activity hostActivity3;
    private Activity uiActivity;
    /**
     * Card of the voice recorder panel; non-null while the panel is open, which also keeps
     * showRecorderPanel from adding a second panel, and nulled on stop, discard or their failures.
     */
    private CardView recorderCardView;
    private ImageButton recordIndicator;
    private Chronometer recordTimer;
    /**
     * Created on the first upload with one thread, so uploads run one at a time in submission
     * order; shut down in onDestroy.
     */
    private ExecutorService uploadExecutor;

    /**
     * Member count reread in each onStart; onSubmit refuses to send in a non-general room while it
     * is below 2.
     */
    private int membersCount;

    /**
     * Set when the image picker asked for storage permission, so request 9 reopens that picker.
     */
    private boolean pickImageAfterPermission;

    // The voice message that is currently playing, or an empty state
    static final class VoicePlayState {
        /**
         * Local path of the playing clip, null in the empty state; compared with a tapped
         * message's voice URL to choose between stopping and playing.
         */
        final String url;
        /**
         * Play button of the playing bubble, so its icon can be reset when playback stops or
         * another action interrupts it.
         */
        final ImageView imageView;
        /**
         * Sender of the playing clip, which picks the white or black icon on reset.
         */
        final String senderId;

        public VoicePlayState(String u, ImageView v, String i) {
            url = u;
            imageView = v;
            senderId = i;
        }
    }

    /**
     * Polls the server for new messages on its own HandlerThread and reposts itself every 4
     * seconds. Each instance owns one thread whose name contains the last-chat name set in
     * onStart, so starting a newer poller makes older ones quit on their next run.
     */
    final class MessagePoller implements Runnable {
        /**
         * Body of the getMessages request; language is fixed when the poller is built, while from
         * is refreshed from preferences before every request.
         */
        final Map<String, Object> requestParams = new HashMap<>();
        /**
         * Time of the last attempted request, 0 before the first one; together with the 10,000 ms
         * check it throttles the requests.
         */
        long lastPollTime = 0;
        Handler handler;
        HandlerThread pollThread;

        /**
         * Built only in onStart, with the handler of the very thread it then runs on, so run can
         * repost itself and quit that thread.
         */
        private MessagePoller(Handler h, HandlerThread p) {
            requestParams.put("language", AppPreferences.getInstance().getCurrentLanguage());
            requestParams.put("from", AppPreferences.getInstance().getChatLastDateGetMessages());
            handler = h;
            pollThread = p;
        }

        /**
         * Runs on the UI thread; adds each fetched message at the top of the list with scrolling
         * and marks it read in chatDB, so a message shown here is also stored as read.
         */
        private void addNewMessages(ArrayList<Message> list) {
            for (Message mm: list) {
                messagesAdapter.addToStart(mm, true);
                chatDB.setMessageIsRead(mm.getId(), "true");
            }
        }

        /**
         * Each run either quits the thread or schedules the next run 4000 ms later, also after an
         * exception, so polling goes on until the activity stops or a newer poller replaces this
         * one.
         */
        @Override
        public void run() {
            // stop polling once the activity is stopped or a newer poller has been started
            if (isStopped || !pollThread.getName().contains(AppData.getInstance().getLastChatName())) {
                // Quitting the looper ends this poller for good, because nothing posts it again.
                pollThread.quit();
                return;
            }
            try {
                // Without network the request is skipped, but the run still reschedules, so
                // polling resumes once the connection returns.
                if (DeviceUtils.isNetworkAvailable()) {
                    // The first run always requests. Later runs request only when
                    // FirebaseService.lastChatTimestamp is above 0 and more than 10,000 ms have
                    // passed since the last request: after a request at 0 s, the runs at 4 and 8 s
                    // skip, and the run at 12 s requests if a timestamp is set.
                    if ((FirebaseService.lastChatTimestamp > 0 || lastPollTime == 0)
                            && (lastPollTime == 0 || System.currentTimeMillis() - lastPollTime > 10000)) {
                        // Timestamp seen before the request; it is cleared afterwards only if
                        // still unchanged, so a value written while the request runs keeps the
                        // next poll due.
                        final long startTime = FirebaseService.lastChatTimestamp;

                        // The token is set again before each request, so a token changed meanwhile
                        // is used.
                        HttpRequestHelper.setToken(HotelInfoPreferences.getToken());

                        // Reread from preferences each time, so every request sends the current
                        // stored date rather than the one captured at construction.
                        requestParams.put("from", AppPreferences.getInstance().getChatLastDateGetMessages());
                        ResponseData saved = HttpRequestHelper.sendPostRequest("https://chat-api.example/rest/chat/getMessages", requestParams);

                        if (saved != null) {
                            final Map<String, Object> keys = saved.getBody();

                            if (keys != null) {
                                // Read before processSync stores new rows, so the query below
                                // receives the latest date as it stood before this sync.
                                long lastDate = chatDB.getLatestDateInMessagesByRoomId(chatRoomId);
                                AtomicBoolean res = new AtomicBoolean(false);
                                // res starts false and is set by processSync; only a true value
                                // leads to reading and showing messages.
                                ChatSync.FetchMessagesTask.processSync(keys, res);

                                // Fetched messages reach the list only while pageCount is 0;
                                // otherwise they stay in chatDB and are not added here.
                                if (res.get() && pageCount.get() == 0) {
                                    if (FirebaseService.lastChatTimestamp == startTime) FirebaseService.lastChatTimestamp = 0;
                                    // Only messages of other senders are read, since the send
                                    // paths in this activity already add the user's own messages
                                    // to the list.
                                    ArrayList<Message> list = chatDB.getNotMyMessagesByRoomId(chatRoomId, lastDate, currentUser.id);
                                    // Adapter changes must run on the UI thread, so the list is
                                    // handed over with runOnUiThread, and an empty result posts
                                    // nothing.
                                    if (!list.isEmpty()) uiActivity.runOnUiThread(() -> addNewMessages(list));
                                }
                            }
                        }

                        // Updated after every attempted request, even when the response is null,
                        // so a failed call also waits out the 10-second window.
                        lastPollTime = System.currentTimeMillis();
                    }
                }

                handler.postDelayed(this, 4000);
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
                handler.postDelayed(this, 4000);
            }
        }
    }

    /**
     * Opens the voice recorder panel over the window's decor view, dimmed by shadowLayout. One
     * random name per panel names the recording file, the message row and the upload thread. The
     * listener below starts the timer on onStart, and onStop or onDiscard hide the panel and null
     * recorderCardView so it can be opened again; a failure while building removes the dim
     * overlay.
     */
    final void showRecorderPanel() {
        // An open panel is not built again, so repeated taps do not stack panels.
        if (recorderCardView != null) return;
        if (shadowLayout != null) {
           shadowLayout.setVisibility(View.VISIBLE);
           shadowLayout.invalidate();
        }
        View parentContainer = getWindow().getDecorView();
        if (parentContainer instanceof ViewGroup) {
            ViewGroup parentLayout = ((ViewGroup) parentContainer);
            ViewGroup.MarginLayoutParams marginLayoutParams = null;

            long jTime = System.currentTimeMillis();
            // UUID plus the millisecond time gives one name for the recording file, the message id
            // and the thread.
            final String justGeneratedRandomString = UUID.randomUUID().toString() + jTime;

            try {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated without a parent; the layout params chosen below decide where the card
                // sits.
                View recorderLayout = inflater.inflate(R.layout.sound_recorder_layout, null);
                if (recorderLayout != null) {
                    recorderCardView = recorderLayout.findViewById(R.id.recorderCardView);
                    if (recorderCardView != null) {
                        recorderLayout.bringToFront();
                        parentLayout.addView(recorderLayout);

                        // The params must match the parent type: a RelativeLayout parent centers
                        // the card by rule, and any other group gets FrameLayout params with
                        // center gravity.
                        if (parentContainer instanceof RelativeLayout) {
                            marginLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            ((RelativeLayout.LayoutParams) marginLayoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
                            recorderCardView.setLayoutParams(marginLayoutParams);
                        } else {
                            marginLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            ((FrameLayout.LayoutParams) marginLayoutParams).gravity = Gravity.CENTER;
                            recorderCardView.setLayoutParams(marginLayoutParams);
                        }

                        ImageView startBtn = recorderLayout.findViewById(R.id.recordStartImage);
                        ImageView stopBtn = recorderLayout.findViewById(R.id.recordStopImage);
                        recordTimer = recorderLayout.findViewById(R.id.recordProgress);
                        recordIndicator = recorderLayout.findViewById(R.id.recordIndicator);
                        // The indicator stays disabled until recording starts and is disabled
                        // again on stop or discard.
                        recordIndicator.setEnabled(false);

                        ImageView closeBtn = recorderLayout.findViewById(R.id.closeSoundRecorder);
                        closeBtn.setImageResource(R.drawable.ic_cancel_white);

                        startBtn.setImageResource(R.drawable.ic_record_start);
                        stopBtn.setImageResource(R.drawable.ic_record_stop);

                        // The recorder drives the start and stop buttons and reports through the
                        // listener set next.
                        soundRecorder = new VoiceRecorder(this, startBtn, stopBtn, null);
                        soundRecorder.listener = new VoiceRecorder.RecordingListener() {
                            // Creates the chat directory, points the recorder at <name>.mp4 in it,
                            // and starts the timer from zero; outputPath must be set here for
                            // onStop to find the file.
                            @Override
                            public void onStart() {
                                try {
                                    CommonUtils.ensureDirectory(chatDirectory);
                                    String outputFilePath = chatDirectory + File.separator + justGeneratedRandomString + ".mp4";
                                    soundRecorder.outputPath = outputFilePath;
                                    recordTimer.setBase(SystemClock.elapsedRealtime());
                                    recordTimer.start();
                                    recordIndicator.setEnabled(true);
                                } catch (Exception e) {
                                    AppLog.error(TAG, "Exception!!!", e);
                                }
                            }

                            // Hides the panel and resets the timer, then sends the recording
                            // unless it is missing or over 10 MB; in both of those cases only a
                            // toast is shown.
                            @Override
                            public void onStop() {
                                try {
                                    if (shadowLayout != null) {
                                        shadowLayout.setVisibility(View.GONE);
                                        shadowLayout.invalidate();
                                    }
                                    recordTimer.stop();
                                    recordIndicator.setEnabled(false);

                                    if(recorderCardView != null) recorderCardView.setVisibility(View.GONE);
                                    recordTimer.setText("00:00");

                                    String audioPath = soundRecorder.outputPath;
                                    if(audioPath != null) {
                                        File file = new File(audioPath);
                                        int limitInMBytes = 10;
                                        // 10 * 1024 * 1024 is 10,485,760 bytes; a 12,582,912-byte
                                        // recording shows size "12" and limit "10" in the toast
                                        // and is deleted.
                                        if(file.length() > limitInMBytes * 1024 * 1024) {
                                            String fileSize = String.valueOf((int)(file.length() / (1024f * 1024f)));
                                            showToast(String.format(getResources().getString(R.string.chat_file_too_large), fileSize, String.valueOf(limitInMBytes)));
                                            try {
                                                file.delete();
                                            } catch (Exception ee) {
                                            }
                                        } else {
                                            // Duration in whole seconds from the timer base set in
                                            // onStart, which stopping the timer does not change;
                                            // 65,400 ms gives 65.
                                            int duration = (int)((SystemClock.elapsedRealtime() - recordTimer.getBase()) / 1000);
                                            // Saving and uploading run off the UI thread on a
                                            // thread named after the recording, and
                                            // sendAudioMessage quits it when done.
                                            HandlerThread handlerThread = new HandlerThread(justGeneratedRandomString);
                                            handlerThread.start();
                                            Handler handler = new Handler(handlerThread.getLooper());
                                            handler.post(() -> sendAudioMessage(justGeneratedRandomString, duration, handlerThread));
                                        }
                                    } else {
                                        showToast(getResources().getString(R.string.object_not_found));
                                    }

                                    // Cleared so the next showRecorderPanel call builds a new
                                    // panel.
                                    recorderCardView = null;
                                } catch (Exception e) {
                                    // Cleared on failure too, or the open check would keep the
                                    // panel from ever being built again.
                                    if(recorderCardView != null) recorderCardView = null;
                                    runOnUiThread(() -> showStopError());
                                    AppLog.error(TAG, "Exception!!!", e);
                                }
                            }

                            // Hides and resets the panel the same way onStop does, but creates no
                            // message and sends nothing.
                            @Override
                            public void onDiscard() {
                                try {
                                    if (shadowLayout != null) {
                                        shadowLayout.setVisibility(View.GONE);
                                        shadowLayout.invalidate();
                                    }
                                    recordTimer.stop();
                                    recordIndicator.setEnabled(false);

                                    if(recorderCardView != null) recorderCardView.setVisibility(View.GONE);
                                    recordTimer.setText("00:00");

                                    recorderCardView = null;
                                } catch (Exception e) {
                                    if(recorderCardView != null) recorderCardView = null;
                                    runOnUiThread(() -> showDiscardError());
                                    AppLog.error(TAG, "Exception!!!", e);
                                }
                            }

                            // Stores the recording as an AUDIO row with its duration, shows it
                            // when pageCount is 0, and queues the upload when online. The thread
                            // is quit in finally, so it ends after success and after failure
                            // alike.
                            private void sendAudioMessage(String justGeneratedRandomString, int duration, HandlerThread handlerThread) {
                                try {
                                    ChatAttachment attachment = createMessage(justGeneratedRandomString, "AUDIO", ".mp4", duration);
                                    if(pageCount.get() == 0) {
                                        CustomHolderMessagesActivity.this.runOnUiThread(() -> addVoiceMessage(attachment));
                                    }
                                    if(DeviceUtils.isNetworkAvailable()) {
                                        List<ChatAttachment> chatAttachmentList = new ArrayList<>();
                                        chatAttachmentList.add(attachment);
                                        // The upload is queued only on KitKat or newer. On older
                                        // versions the row stays stored with sent "false".
                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            uploadMessages(chatAttachmentList);
                                        }
                                    }
                                } catch(Exception e) {
                                    runOnUiThread(() -> showSaveError());
                                    AppLog.error(TAG, "Exception!!!", e);
                                } finally {
                                    handlerThread.quitSafely();
                                }
                            }

                            // Builds a voice message from the stored row; the path joins
                            // chatDirectory and the file name kept in content, and duration is the
                            // seconds count.
                            private void addVoiceMessage(ChatAttachment attachment) {
                                User user = new User(attachment.senderId, "", "currently_not_used", true);
                                Message message = new Message(attachment.id, user, null);
                                message.setVoice(new Message.Voice(chatDirectory + File.separator + attachment.content, attachment.duration));
                                messagesAdapter.addToStart(message, true);
                            }

                            private void showSaveError() {
                                AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
                            }

                            private void showDiscardError() {
                                AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
                            }

                            private void showStopError() {
                                AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
                            }
                        };
                        soundRecorder.attach();

                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (soundRecorder != null) {
                                    soundRecorder.discardRecording(true);
                                }
                            }
                        });
                    }
                    assert recorderCardView != null;
                    recorderCardView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any failure while building the panel hides the dim overlay again so the screen
                // stays usable.
                showToast(getResources().getString(R.string.something_went_wrong));
                AppLog.error(TAG, "Exception!!!", e);
                if (shadowLayout != null) {
                    shadowLayout.setVisibility(View.GONE);
                    shadowLayout.invalidate();
                }
            }
        }
    }

    /**
     * Shows the overlay spinner with the compress text before a captured photo is loaded and
     * scaled.
     */
    private void showImageCompressSpinner() {
        if (spinnerLayout != null) {
            spinnerLayout.setVisibility(View.VISIBLE);
            spinnerLayout.invalidate();
            spinnerText.setText(getResources().getString(R.string.chat_compress));
            spinnerText.invalidate();
        }
    }

    /**
     * Same as showImageCompressSpinner, used for images picked from storage.
     */
    private void showUriCompressSpinner() {
        if (spinnerLayout != null) {
            spinnerLayout.setVisibility(View.VISIBLE);
            spinnerLayout.invalidate();
            spinnerText.setText(getResources().getString(R.string.chat_compress));
            spinnerText.invalidate();
        }
    }

    /**
     * Hides the spinner after video processing; the image paths hide it through their own listener
     * helpers instead.
     */
    private void hideCompressSpinner() {
        if (spinnerLayout != null) {
            spinnerLayout.setVisibility(View.GONE);
            spinnerLayout.invalidate();
        }
    }

    /**
     * Both video reporters show the same toast; this one handles Throwables that are not
     * Exceptions.
     */
    private void reportVideoFailure() {
        showToast(getResources().getString(R.string.something_went_wrong));
    }

    private void reportVideoException() {
        showToast(getResources().getString(R.string.something_went_wrong));
    }

    /**
     * Spinner shown while a picked video is processed on its thread.
     */
    private void showVideoCompressSpinner() {
        if (spinnerLayout != null) {
            spinnerLayout.setVisibility(View.VISIBLE);
            spinnerLayout.invalidate();
            spinnerText.setText(getResources().getString(R.string.chat_compress));
            spinnerText.invalidate();
        }
    }

    /**
     * Starts the in-app video recorder with request 7, passing a fresh random name as an extra;
     * the same name is kept in pendingMediaName so the result handler can build the row from
     * <name>.mp4.
     */
    private void openVideoRecorder() {
        long jTime = System.currentTimeMillis();
        final String justGeneratedRandomString = UUID.randomUUID().toString() + jTime;
        pendingMediaName = justGeneratedRandomString;
        Intent intent = new Intent(this, VideoWithSurfaceVwActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("justGeneratedRandomString", justGeneratedRandomString);
        intent.putExtras(bundle);
        startActivityForResult(intent, 7);
    }

    /**
     * Starts the system camera with request 5 and tells it to write <name>-original.jpg in the
     * chat directory through the app's FileProvider authority, the package name plus
     * ".fileprovider". The result handler rebuilds that path from pendingMediaName.
     */
    private void openImageCapture() {
        long jTime = System.currentTimeMillis();

        final String justGeneratedRandomString = UUID.randomUUID().toString() + jTime;
        pendingMediaName = justGeneratedRandomString;
        File imageStorageDir = new File(chatDirectory + File.separator + justGeneratedRandomString + "-original.jpg");
        Uri photoURI = FileProvider.getUriForFile(hostActivity3, AGApplication.getInstance().getPackageName() + ".fileprovider", imageStorageDir);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(takePictureIntent, 5);
    }

    /**
     * Inserts a local outgoing row with sent and sentMedia set to "false" and returns it for
     * display and upload. The id and file name both derive from the same random name.
     */
    private ChatAttachment createMessage(String justGeneratedRandomString, String messageType, String extension, int duration) {
        ChatAttachment attachment = new ChatAttachment();
        attachment.id = justGeneratedRandomString;
        attachment.chatRoomId = chatRoomId;
        attachment.senderId = currentUser.id;
        // content holds only the file name, so display code joins it with chatDirectory; the same
        // random name with ".jpg" or ".mp4" must match the file written on disk.
        attachment.content = justGeneratedRandomString + extension;
        attachment.type = messageType;
        // dateCreated and dateReceivedLocal share one timestamp for a locally made row.
        long jTime = System.currentTimeMillis();
        attachment.dateCreated = jTime;
        attachment.dateReceivedLocal = jTime;
        if(messageType.equals("AUDIO")) {
            attachment.duration = duration;
        } else if (messageType.equals("VIDEO")) {
            // For video, duration holds the file size in whole KB. For example, 5,242,880 bytes
            // gives 5120. Audio stores seconds instead, and images keep the default.
            int fileSize = (int)(new File(chatDirectory + File.separator + justGeneratedRandomString + extension).length() / 1024f);
            attachment.duration = fileSize;
        }
        attachment.hotelId = chatRoom.hotelId;
        attachment.sent = "false";
        attachment.sentMedia = "false";
        // If the insert throws, the exception reaches the caller's catch, so the row is neither
        // shown nor uploaded.
        chatDB.insertMessageOrThrow(attachment);
        return attachment;
    }

    private static String getMimeType(Uri uri) {
        String mimeType;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = AGApplication.getAppContext().getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Loads the picked image with Glide as a bitmap, scales its longer side to 1000 px, writes it
     * as <name>.jpg at JPEG quality 75, then stores, shows and uploads an IMAGE row. It is called
     * on the given handler thread, which the listener quits on failure or after the save rather
     * than when this method returns.
     */
    private void downloadImageFromUri(Uri uri, HandlerThread handlerThread, String justGeneratedRandomString) {
        runOnUiThread(() -> showUriCompressSpinner());
        Glide.with(hostActivity3)
                .asBitmap()
                .load(uri)
                .listener(new RequestListener<Bitmap>() {
                    // On load failure no file or row is made; the spinner is hidden, a toast is
                    // shown and the thread is quit.
                    @Override
                    public final boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        AppLog.error(TAG, "Exception!!!", e);
                        runOnUiThread(() -> showErrorAndHide());
                        handlerThread.quitSafely();
                        // Returning false lets Glide go on with its normal failure handling.
                        return false;
                    }

                    @Override
                    public final boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Bitmap bitmapRs = resource;
                        try {
                            int initialWidth = bitmapRs.getWidth();
                            int initialHeight = bitmapRs.getHeight();
                            int[] aSize = new int[4];
                            float ratio = 1f;
                            // ratio is height over width; a zero width keeps 1 and so avoids a
                            // division by zero.
                            if (initialWidth != 0) ratio = (float) initialHeight / initialWidth;
                            // The longer side becomes 1000 and the other keeps the aspect, with
                            // index 0 the height and 1 the width. A 3000x4000 portrait gives ratio
                            // 1.333, height 1000 and width 750; a 4000x3000 landscape gives ratio
                            // 0.75, width 1000 and height 750.
                            if (initialHeight > initialWidth) {
                                aSize[0] = 1000;
                                aSize[1] = (int) (1000 / ratio);
                                aSize[2] = 200;
                                aSize[3] = (int) (200 / ratio);
                            } else {
                                aSize[0] = (int) (1000 * ratio);
                                aSize[1] = 1000;
                                aSize[2] = (int) (200 * ratio);
                                aSize[3] = 200;
                            }
                            Bitmap scaled = null;
                            FileOutputStream fos = null;
                            try {
                                CommonUtils.ensureDirectory(chatDirectory);
                                // createScaledBitmap takes width then height, so aSize[1] comes
                                // before aSize[0].
                                scaled = Bitmap.createScaledBitmap(bitmapRs, aSize[1], aSize[0], true);
                                // The ".jpg" name must match the extension passed to createMessage
                                // below, because content stores the name plus that extension.
                                fos = new FileOutputStream(new File(chatDirectory, justGeneratedRandomString + ".jpg"));
                                scaled.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                                fos.flush();
                                fos.close();
                            } finally {
                                // The scaled copy is recycled whether or not the write succeeded,
                                // because it can be large. The loaded bitmap belongs to Glide.
                                if (scaled != null && scaled != bitmapRs) scaled.recycle();
                                if (fos != null) {
                                    try {
                                        fos.flush();
                                        fos.close();
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            // The row is made only after the file is written, so a failed write
                            // leaves no row behind.
                            ChatAttachment attachment = createMessage(justGeneratedRandomString, "IMAGE", ".jpg", 0);
                            if(pageCount.get() == 0) {
                                CustomHolderMessagesActivity.this.runOnUiThread(() -> addImageMessage(attachment));
                            }
                            if(DeviceUtils.isNetworkAvailable()) {
                                List<ChatAttachment> chatAttachmentList = new ArrayList<>();
                                chatAttachmentList.add(attachment);
                                uploadMessages(chatAttachmentList);
                            }
                        } catch (Exception e) {
                            runOnUiThread(() -> showError());
                            AppLog.error(TAG, "Exception!!!", e);
                            // deleteChatFiles removes <name>.jpg and <name>.jpg-original.jpg,
                            // clearing a partial scaled file after a failed write or insert.
                            deleteChatFiles(justGeneratedRandomString + ".jpg");
                        } finally {
                            // Runs on success and failure alike: the spinner hides and the thread
                            // quits.
                            CustomHolderMessagesActivity.this.runOnUiThread(() -> hideSpinner());
                            handlerThread.quitSafely();
                        }
                        return false;
                    }

                    private void showError() {
                        AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
                    }

                    // Used on load failure, where the spinner is not hidden by any finally block,
                    // so it hides it before the toast.
                    private void showErrorAndHide() {
                        if (spinnerLayout != null) {
                            spinnerLayout.setVisibility(View.GONE);
                            spinnerLayout.invalidate();
                        }
                        AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
                    }

                    private void hideSpinner() {
                        if (spinnerLayout != null) {
                            spinnerLayout.setVisibility(View.GONE);
                            spinnerLayout.invalidate();
                        }
                    }
                })
                .submit();
    }

    /**
     * Returns playback to the empty state and shows the play icon, white for own messages and
     * black for others. With a null view or sender it returns first and leaves the state
     * unchanged.
     */
    private void resetVoicePlayback(ImageView imageView, String senderId) {
        if(imageView == null || senderId == null) return;
        VoicePlayState voicePlayState = new VoicePlayState(null, null, null);
        playingVoice.set(voicePlayState);
        imageView.setImageResource(senderId.equals(currentUser.id) ? R.drawable.chat_play_white : R.drawable.chat_play_black);
    }

    /**
     * Hides the message spinner and reports failure; used when an Error ends a download, including
     * a failed decryption check.
     */
    private void onDownloadFailed(ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        showToast(getString(R.string.something_went_wrong));
    }

    /**
     * Runs on the UI thread after a successful download. VIDEO opens the player activity with the
     * decrypted file path; AUDIO finds the bubble's play button and toggles it, stopping when this
     * path is the one playing and playing it otherwise.
     */
    private void onDownloadComplete(ProgressBar progressBar, String messageType, Activity activity, String path2, View view, String messageId) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if(messageType.equals("VIDEO")) {
            Intent intent = new Intent(activity, SlideShowChatActivity.class);
            intent.putExtra("videoUrl", path2);
            startActivity(intent);
        } else if(messageType.equals("AUDIO")) {
            try {
                ViewGroup viewGroup = ((ViewGroup)view);
                // View.toString includes the view's id resource name, so matching "play_button"
                // finds the button without a typed lookup; the loop scans from the last child and
                // stops at the first match.
                for (int kk = viewGroup.getChildCount() - 1; kk >= 0; kk--) {
                    View vv = viewGroup.getChildAt(kk);
                    if(vv.toString().contains("play_button")) {
                        ImageView imageView = (ImageView)vv;
                        // The sender is read from chatDB to pick the icon color for the toggle.
                        String senderId = chatDB.getSenderIdByMessageId(messageId);
                        if(playingVoice.get().url != null && path2.equals(playingVoice.get().url)) {
                            resetVoicePlayback(imageView, senderId);
                            mediaPlayer.stop();
                        } else {
                            playVoice(path2, imageView, senderId);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                AppLog.error(TAG, "Exception!!!", e);
                showToast(getString(R.string.something_went_wrong));
            }
        }
    }

    // Shows the message's spinner and downloads the encrypted media on a background thread
    void startMediaDownload(View view, String path, String messageId, String publicKey, String privateKey, String messageType) {
        // The spinner is looked up in the parent of the clicked view, which must be a
        // RelativeLayout for the cast to hold.
        ProgressBar progressBar = ((RelativeLayout) view.getParent()).findViewById(R.id.spinner);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The thread name gets a random prefix, and downloadMedia quits the thread in its finally.
        String randomString = AppData.getInstance().getRandomString();
        HandlerThread handlerThread = new HandlerThread(randomString + "_downloadFile");
        handlerThread.start();
        new Handler(handlerThread.getLooper()).post(() -> downloadMedia(path, messageId, publicKey, privateKey, this, progressBar, messageType, view, handlerThread));
    }

    /**
     * Opens the one-to-one room with userId in this hotel, creating it first when none exists. A
     * new room gets a fresh key pair: element 0 becomes the room's public key, and element 1 is
     * passed to the insert and saved in the cipherKeys preference map under the room id, where
     * downloads later look it up. Either way a new instance of this activity starts with the room
     * id.
     */
    private void openDirectChat(String userId) {
        String existingRoomId = chatDB.getChatRoomIdWithMeAndOneMember(currentUser.id, userId, chatRoom.hotelId);
        if (existingRoomId == null) {
            ChatRoom newRoom = null;
            Map<String, String> cipherKeys = AppPreferences.getInstance().getMap("cipherKeys");
            try {
                String[] keyPair = generateKeyPair();
                // Anything but a two-element pair ends with a retry toast and creates no room.
                if (keyPair != null && keyPair.length == 2) {
                    long jTime = System.currentTimeMillis();
                    // Room ids join UUID and time with an underscore.
                    String newRoomId = UUID.randomUUID().toString() + "_" + jTime;
                    HashSet<String> members = new HashSet<>();
                    members.add(currentUser.id);
                    members.add(userId);
                    newRoom = new ChatRoom();
                    newRoom.id = newRoomId;
                    newRoom.name = "";
                    newRoom.general = "false";
                    newRoom.dateCreated = jTime;
                    newRoom.ownerId = currentUser.id;
                    newRoom.hotelId = chatRoom.hotelId;
                    newRoom.sent = "false";
                    newRoom.publicKey = keyPair[0];
                    // A 0 result counts as failure; the room row is deleted and the key is never
                    // saved.
                    if (chatDB.insertChatRoomByMyOwn(newRoom, members, keyPair[1]) == 0) {
                        showToast(getResources().getString(R.string.something_went_wrong));
                        chatDB.deleteRoom(newRoom.id);
                        return;
                    }
                    // The private key is saved only after the insert succeeds, so a failed room
                    // leaves no key behind.
                    cipherKeys.put(newRoomId, keyPair[1]);
                    AppPreferences.getInstance().storeMap(cipherKeys, "cipherKeys");
                    Intent intent = new Intent(this, CustomHolderMessagesActivity.class);
                    intent.putExtra("roomId", newRoomId);
                    startActivity(intent);
                    return;
                }
                showToast(getString(R.string.error_try_again));
                return;
            } catch (Exception e) {
                showToast(getResources().getString(R.string.something_went_wrong));
                AppLog.error(TAG, "Exception!!!", e);
                // On an exception after the room object exists, its row is deleted so no half-made
                // room stays in chatDB.
                if (newRoom != null) {
                    chatDB.deleteRoom(newRoom.id);
                }
                return;
            }
        }
        Intent intent = new Intent(this, CustomHolderMessagesActivity.class);
        intent.putExtra("roomId", existingRoomId);
        startActivity(intent);
    }

    /**
     * Same pipeline as downloadImageFromUri, but for the camera photo at path, which is
     * <name>-original.jpg. After the row is queued the full-size capture is deleted, leaving only
     * the scaled <name>.jpg.
     */
    private void downloadImageFromUrl(String path, HandlerThread handlerThread, String justGeneratedRandomString) {
        runOnUiThread(() -> showImageCompressSpinner());
        Glide.with(hostActivity3)
                .asBitmap()
                .load(path)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public final boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        AppLog.error(TAG, "Exception!!!", e);
                        runOnUiThread(() -> showErrorAndHide());
                        handlerThread.quitSafely();
                        return false;
                    }

                    @Override
                    public final boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Bitmap bitmapRs = resource;
                        try {
                            int initialWidth = bitmapRs.getWidth();
                            int initialHeight = bitmapRs.getHeight();
                            int[] aSize = new int[4];
                            float ratio = 1f;
                            if (initialWidth != 0) ratio = (float) initialHeight / initialWidth;
                            if (initialHeight > initialWidth) {
                                aSize[0] = 1000;
                                aSize[1] = (int) (1000 / ratio);
                                aSize[2] = 200;
                                aSize[3] = (int) (200 / ratio);
                            } else {
                                aSize[0] = (int) (1000 * ratio);
                                aSize[1] = 1000;
                                aSize[2] = (int) (200 * ratio);
                                aSize[3] = 200;
                            }
                            Bitmap scaled = null;
                            FileOutputStream fos = null;
                            try {
                                CommonUtils.ensureDirectory(chatDirectory);
                                scaled = Bitmap.createScaledBitmap(bitmapRs, aSize[1], aSize[0], true);
                                fos = new FileOutputStream(new File(chatDirectory, justGeneratedRandomString + ".jpg"));
                                scaled.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                                fos.flush();
                                fos.close();
                            } finally {
                                bitmapRs.recycle();
                                if (scaled != null) scaled.recycle();
                                if (fos != null) {
                                    try {
                                        fos.flush();
                                        fos.close();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            ChatAttachment attachment = createMessage(justGeneratedRandomString, "IMAGE", ".jpg", 0);
                            if(pageCount.get() == 0) {
                                CustomHolderMessagesActivity.this.runOnUiThread(() -> addImageMessage(attachment));
                            }
                            if(DeviceUtils.isNetworkAvailable()) {
                                List<ChatAttachment> chatAttachmentList = new ArrayList<>();
                                chatAttachmentList.add(attachment);
                                uploadMessages(chatAttachmentList);
                            }
                            // The full-size capture is removed only once the scaled copy and the
                            // row exist; a failed delete is ignored.
                            try {
                                File originalFile = new File(path);
                                originalFile.delete();
                            } catch (Exception e6) {
                            }
                        } catch (Exception e) {
                            runOnUiThread(() -> showError());
                            AppLog.error(TAG, "Exception!!!", e);
                            // On failure the first call removes <name> and <name>-original.jpg,
                            // which clears the capture, and the second removes <name>.jpg and
                            // <name>.jpg-original.jpg.
                            deleteChatFiles(justGeneratedRandomString);
                            deleteChatFiles(justGeneratedRandomString + ".jpg");
                        } finally {
                            CustomHolderMessagesActivity.this.runOnUiThread(() -> hideSpinner());
                            handlerThread.quitSafely();
                        }
                        return false;
                    }

                    private void showError() {
                        AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
                    }

                    private void showErrorAndHide() {
                        if (spinnerLayout != null) {
                            spinnerLayout.setVisibility(View.GONE);
                            spinnerLayout.invalidate();
                        }
                        AGActionBarActivity.showToast(getResources().getString(R.string.something_went_wrong));
                    }

                    private void hideSpinner() {
                        if (spinnerLayout != null) {
                            spinnerLayout.setVisibility(View.GONE);
                            spinnerLayout.invalidate();
                        }
                    }
                })
                .submit();
    }

    /**
     * Plays path2 on the shared player, records it as playing and shows the stop icon. The
     * completion listener restores the play icon and the empty state when the clip ends. Any
     * failure shows a toast, resets icon and state, and stops the player.
     */
    private void playVoice(String path2, ImageView imageView, String senderId) {
        try {
            Uri uri = Uri.parse(path2);
            // reset returns the shared player to idle so a new data source can be set after an
            // earlier clip.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(hostActivity3, uri);
            // prepare blocks on the calling thread until the clip is ready to start.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // The state is set only after start succeeds, so a failed start never marks the clip
            // as playing.
            VoicePlayState voicePlayState = new VoicePlayState(path2, imageView, senderId);
            playingVoice.set(voicePlayState);
            if (senderId.equals(currentUser.id)) {
                imageView.setImageResource(R.drawable.chat_stop_white);
            } else {
                imageView.setImageResource(R.drawable.chat_stop_black);
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    resetVoicePlayback(imageView, senderId);
                }
            });
        } catch (Exception e) {
            showToast(getResources().getString(R.string.something_went_wrong));
            AppLog.error(TAG, "Exception!!!", e);
            resetVoicePlayback(imageView, senderId);
            mediaPlayer.stop();
        }
    }

    /**
     * Runs on its own handler thread: fills a ContactInfo with the picked file as input and
     * <name>.mp4 in the chat directory as output, writes it through ContactInfo.Writer, then
     * stores, shows and uploads a VIDEO row whose duration field holds the output size in KB. The
     * spinner hides and the thread quits in finally.
     */
    private void processVideoFile(String justGeneratedRandomString, File videoFile, HandlerThread handlerThread) {
        runOnUiThread(() -> showVideoCompressSpinner());
        try {
            String fileName = justGeneratedRandomString + ".mp4";
            ContactInfo info = new ContactInfo();
            if(videoFile.exists()) {
                info.inputPath = videoFile.getAbsolutePath();
                File originalFile = new File(chatDirectory, File.separator + fileName);
                // The output file is created empty first when it does not yet exist.
                if (!originalFile.exists()) originalFile.createNewFile();
                info.outputPath = originalFile.getAbsolutePath();
                ContactInfo.Writer.write(info);
            }
            ChatAttachment attachment = createMessage(justGeneratedRandomString, "VIDEO", ".mp4", 0);
            if(pageCount.get() == 0) {
                CustomHolderMessagesActivity.this.runOnUiThread(() -> addVideoMessage(attachment));
            }
            if(DeviceUtils.isNetworkAvailable()) {
                List<ChatAttachment> chatAttachmentList = new ArrayList<>();
                chatAttachmentList.add(attachment);
                uploadMessages(chatAttachmentList);
            }
        } catch (Exception e) {
            runOnUiThread(() -> reportVideoException());
            AppLog.error(TAG, "Exception!!!", e);
        } catch (Throwable e) {
            runOnUiThread(() -> reportVideoFailure());
            AppLog.error(TAG, "Exception!!!", e);
        } finally {
            runOnUiThread(() -> hideCompressSpinner());
            handlerThread.quitSafely();
        }
    }

    /**
     * Used when an Exception ends a download; it shows the same toast as the Error path.
     */
    private void onVoiceDownloadFailed(ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        showToast(getString(R.string.something_went_wrong));
    }

    /**
     * Downloads the encrypted media for messageId, saves it to a temporary file named after the
     * last path segment plus an underscore, opens it with the room's public key and the stored
     * private key, and writes the plaintext to path2. Success posts onDownloadComplete and failure
     * posts a failure handler; the temporary file, connection and stream are released in finally,
     * and the thread quits.
     */
    private void downloadMedia(String path2, final String messageId, String serverPublicKey, String privateKey, final Activity activity, final ProgressBar progressBar,
                               final String messageType, final View view, HandlerThread handlerThread) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        boolean result = false;
        File iFile = null;
        try {
            String suggestedFileName = path2;
            int posSlash;
            // The last segment names the temporary file: "a/b/v.mp4" gives "v.mp4" and the file
            // "v.mp4_". A path with no slash, or with its only slash at index 0, is used whole.
            if ((posSlash = path2.lastIndexOf("/")) > 0) suggestedFileName = path2.substring(posSlash + 1);
            // When a chat profile id is stored it is appended to the media URL as an extra path
            // segment.
            if (AppPreferences.getInstance().getChatProfileId() != null) {
                URL url = new URL("https://chat-api.example/rest/chat/media/" + messageId + "/" + AppPreferences.getInstance().getChatProfileId());
                connection = (HttpURLConnection) url.openConnection();
            } else {
                URL url = new URL("https://chat-api.example/rest/chat/media/" + messageId);
                connection = (HttpURLConnection) url.openConnection();
            }
            HttpURLConnection urlConnection = connection;
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The bearer token comes from HotelInfoPreferences, the same source the poller uses.
            urlConnection.setRequestProperty("Authorization", "Bearer " + HotelInfoPreferences.getToken());
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("Connection", "keep-alive");
            inputStream = urlConnection.getInputStream();
            if (inputStream != null) {
                // The raw download goes to chatDirectory under the underscore name and is removed
                // again in finally.
                iFile = CommonUtils.saveStreamToFile(inputStream, chatDirectory, suggestedFileName + "_");
                if (iFile != null) {
                    byte[] streamArr = FileUtils.readFileToByteArray(iFile);
                    // Both keys are stored Base64-encoded without line wraps.
                    byte[] decArrayKey = Base64.decode(serverPublicKey, Base64.NO_WRAP);
                    byte[] decArrayKey2 = Base64.decode(privateKey, Base64.NO_WRAP);
                    // The plaintext buffer is 48 bytes shorter than the sealed input, so a
                    // 1,048-byte download yields 1,000 bytes; an input under 48 bytes gives a
                    // negative size, which throws and takes the Exception branch.
                    byte[] decArrayEncoded = new byte[streamArr.length - 48];
                    // A false result from the open call makes Assert.assertTrue throw
                    // AssertionError, which is an Error, so it lands in the Error branch and
                    // nothing is written.
                    Assert.assertTrue((sodium.cryptoBoxSealOpen(decArrayEncoded, streamArr, streamArr.length, decArrayKey, decArrayKey2)));
                    // The plaintext is written at path2, the path the message points at, so later
                    // clicks find the file and play it directly.
                    try (FileOutputStream fos = new FileOutputStream(path2)) {
                        fos.write(decArrayEncoded);
                    }
                }
            }
            // result stays false on any throw, which keeps onDownloadComplete from being posted.
            result = true;
        } catch (Exception ex) {
            AppLog.error(TAG, "Exception!!!", ex);
            activity.runOnUiThread(() -> onVoiceDownloadFailed(progressBar));
        } catch (Error er2) {
            AppLog.error(TAG, "Exception!!!", er2);
            activity.runOnUiThread(() -> onDownloadFailed(progressBar));
        } finally {
            // The encrypted temporary file is deleted on every outcome.
            if (iFile != null) iFile.delete();
            if (connection != null) connection.disconnect();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    AppLog.error(TAG, "On close stream", ex);
                }
            }
            // Completion is posted from finally, after the stream and connection are closed.
            if (result) {
                activity.runOnUiThread(() -> onDownloadComplete(progressBar, messageType, activity, path2, view, messageId));
            }
            handlerThread.quitSafely();
        }
    }

    /**
     * Shows a stored VIDEO row by its local path; attachment.duration, which holds the size in KB
     * for video, is passed as the Video's second argument.
     */
    private void addVideoMessage(ChatAttachment attachment) {
        User user = new User(attachment.senderId, "", "currently_not_used", true);
        Message message = new Message(attachment.id, user, null);
        message.setVideo(new Message.Video(chatDirectory + File.separator + attachment.content, attachment.duration));
        messagesAdapter.addToStart(message, true);
    }

    /**
     * Shows a stored IMAGE row by its local path.
     */
    private void addImageMessage(ChatAttachment attachment) {
        User user = new User(attachment.senderId, "", "currently_not_used", true);
        Message message = new Message(attachment.id, user, null);
        message.setImage(new Message.Image(chatDirectory + File.separator + attachment.content));
        messagesAdapter.addToStart(message, true);
    }

    /**
     * Shows a popup for a tapped avatar with up to three items: the profile, a direct chat unless
     * the one-to-one room with this user is the one already open, and add to room when some room
     * the user owns in this hotel lacks this member. An unknown user gets a not-found toast and no
     * menu.
     */
    private void showUserMenu(ImageView iconImageView, String userId) {
        if(userId == null) return;
        try {
            ChatUser chatUser = chatDB.getChatUserById(userId);
            if(chatUser == null) {
                showToast(getResources().getString(R.string.object_not_found));
                return;
            }

            popupMenu = new ItemPopupMenu(this, screenSizeClass, true, R.layout.layout_toolbar_grey_popup_menu, iconImageView);
            popupMenu.menuShown = false;
            // The item icon size grows with screenSizeClass: class 0 gives 50 and class 2 gives
            // 70.
            int u_extent = 50 + screenSizeClass * 10;

            popupMenu.addItem(0, getResources().getString(R.string.chat_user_profile), R.drawable.user_silhouette, u_extent, u_extent, 0);
            String joinedRoom = chatDB.getChatRoomIdWithMeAndOneMember(currentUser.id, userId, chatRoom.hotelId);
            // A null result means no one-to-one room exists yet, so the direct chat item is
            // offered.
            if(joinedRoom == null || !joinedRoom.equals(chatRoom.id)) {
                popupMenu.addItem(1, getResources().getString(R.string.chat_send_direct), R.drawable.add_to_chat, u_extent, u_extent, 0);
            }

            // offer "add to room" if the user is missing from any room I created in this hotel
            String chatRoomsIdsWhereThisUserIsAlreadyMember = "";
            ArrayList<ChatRoom> listAllCreatedByMe = chatDB.getChatRoomsByHotelIdAndOwnerId(chatRoom.hotelId, currentUser.id);
            boolean showAddToRoom = false;
            if(!listAllCreatedByMe.isEmpty()) {
                // The member's rooms are joined into a comma-terminated id list, such as "r1,r2,",
                // and each owned room id is then searched in it as a substring.
                for(ChatRoom memberRoom: chatDB.getChatRoomsByMemberId(chatUser.id, chatRoom.hotelId)) {
                    chatRoomsIdsWhereThisUserIsAlreadyMember += (memberRoom.id + ",");
                }
                // One owned room missing from the list is enough to show the item, so the loop
                // stops there.
                for(ChatRoom cc: listAllCreatedByMe) {
                    if(!chatRoomsIdsWhereThisUserIsAlreadyMember.contains(cc.id)) {
                        showAddToRoom = true;
                        break;
                    }
                }
            }

            // An effectively final copy is needed inside the listener, which passes it on to
            // ChatRoomsListActivity.
            String finalChatRoomsIdsWhereThisUserIsAlreadyMember = chatRoomsIdsWhereThisUserIsAlreadyMember;
            if(showAddToRoom == true) {
                popupMenu.addItem(2, getResources().getString(R.string.chat_add_to_room), R.drawable.chat_2_128, u_extent, u_extent, 0);
            }

            popupMenu.itemClickListener = new ItemPopupMenu.ItemClickListener() {
                @Override
                public boolean onMenuItemClick(FilterIconSpec spec, View view) {
                    Intent intent = null;
                    // The indices match the addItem calls above: 0 profile, 1 direct chat, 2 add
                    // to room.
                    switch (spec.index) {
                        case 0:
                            spec.paddingStart = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();
                            intent = new Intent(hostActivity3, ChatUserProfileActivity.class);
                            intent.putExtra("chatUserId", userId);
                            intent.putExtra("chatRoomId", chatRoomId);
                            intent.putExtra("hotelIdExtras", chatRoom.hotelId);
                            startActivity(intent);
                            break;
                        case 1:
                            spec.paddingStart = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();
                            openDirectChat(userId);
                            return true;
                        case 2:
                            spec.paddingStart = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();

                            spec.paddingStart = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();
                            intent = new Intent(uiActivity, ChatRoomsListActivity.class);
                            intent.putExtra("userId", userId);
                            intent.putExtra("roomId", chatRoomId);
                            intent.putExtra("userName", chatUser.nickname);
                            intent.putExtra("chatRoomsIdsWhereThisUserIsAlreadyMember", finalChatRoomsIdsWhereThisUserIsAlreadyMember);
                            startActivity(intent);
                            break;
                    }
                    return true;
                }
            };
            popupMenu.showAtCenter(iconImageView, screenSizeClass, getResources().getConfiguration().orientation, R.color.color_white_true);

        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
            showToast(getResources().getString(R.string.something_went_wrong));
        }
    }

    /**
     * Submits one SendMessagesTask for the list; a rejected submit, such as one after shutdown, is
     * logged and the rows stay stored with sent "false".
     */
    private void uploadMessages(List<ChatAttachment> chatAttachmentList) {
        try {
            if (uploadExecutor == null) uploadExecutor = Executors.newFixedThreadPool(1);
            uploadExecutor.submit(new ChatSync.SendMessagesTask(chatAttachmentList));
        } catch (Exception ee) {
            AppLog.error(TAG, "Exception!!!", ee);
        }
    }

    /**
     * Shows the attachment menu below view and swaps the attachment icon for a close icon. Each
     * item dismisses the popup and then either asks for a missing permission or starts its action
     * directly. Request codes are 3 image picker, 8 video picker, 5 photo capture and 7 video
     * recorder, with 4 and 6 for camera permission and 9 for storage permission.
     */
    private void itemMenu(View view) {
        try {
            ImageView attachmentButton = findViewById(R.id.attachmentButton);
            if(attachmentButton != null) attachmentButton.setImageResource(R.drawable.menu_close_icon);

            assert attachmentButton != null;
            attachmentButton.invalidate();

            // The string array must hold at least six labels, one for each item added below.
            String[] items = getResources().getStringArray(R.array.view_types_dialog);

            popupMenu = new ItemPopupMenu(this, screenSizeClass, true, R.layout.layout_toolbar_grey_popup_menu, attachmentButton);

            int u_extent = 50 + screenSizeClass * 10;

            popupMenu.addItem(0, items[0], R.drawable.stack_of_photos_128, u_extent, u_extent, 0);
            popupMenu.addItem(1, items[1], R.drawable.stack_of_photos_128, u_extent, u_extent, 0);
            popupMenu.addItem(2, items[2], R.drawable.camera_128, u_extent, u_extent, 0);
            popupMenu.addItem(3, items[3], R.drawable.microphone_128, u_extent, u_extent, 0);
            popupMenu.addItem(4, items[4], R.drawable.video_128, u_extent, u_extent, 0);

            popupMenu.addItem(5, items[5], R.drawable.pencil_red, u_extent, u_extent, 0);

            popupMenu.itemClickListener = new ItemPopupMenu.ItemClickListener() {
                @Override
                public boolean onMenuItemClick(FilterIconSpec spec, View view) {
                    switch (spec.index) {
                        case 0:
                            spec.paddingStart = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();
                            // pickImageAfterPermission tells request 9 which picker to open once
                            // granted: true here for images, false in case 1 for videos.
                            if (ContextCompat.checkSelfPermission(uiActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                pickImageAfterPermission = true;
                                ActivityCompat.requestPermissions(uiActivity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 9);
                                return true;
                            } else {
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/*");
                                // resolveActivity guards against devices with no matching picker,
                                // which get a retry toast instead.
                                if (intent.resolveActivity(getPackageManager()) != null) startActivityForResult(intent, 3);
                                else AGActionBarActivity.showToast(getString(R.string.error_try_again));
                            }
                            break;
                        case 1:
                            spec.paddingStart = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();
                            if (ContextCompat.checkSelfPermission(uiActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                pickImageAfterPermission = false;
                                ActivityCompat.requestPermissions(uiActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 9);
                                return true;
                            } else {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                intent.setType("video/*");
                                if (intent.resolveActivity(getPackageManager()) != null) startActivityForResult(intent, 8);
                                else AGActionBarActivity.showToast(getString(R.string.error_try_again));
                            }
                            break;
                        case 2:
                            spec.paddingStart = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();
                            if (DeviceUtils.getInstance().hasCamera()) {
                                // Runtime camera permission exists only from Android M, so older
                                // versions open the camera at once.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && CustomHolderMessagesActivity.this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    CustomHolderMessagesActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
                                    return true;
                                }
                                openImageCapture();
                            } else {
                                showToast(getResources().getString(R.string.camera_unavaliable));
                            }
                            break;
                        case 3:
                            spec.paddingStart = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();
                            // Without microphone permission a dialog explains the need; only its
                            // onDontCare callback requests the permission, and every callback
                            // closes the dialog.
                            if (!hasAllPermissions(new String[]{Manifest.permission.RECORD_AUDIO})) {
                                AlertDialogBuilder.InstanceHolder.getInstance().createDialogWithLayout(CustomHolderMessagesActivity.this, "", getString(R.string.microphone_access), getString(android.R.string.yes), new AlertDialogBuilder.DialogClickListener() {
                                    @Override
                                    public void onDontCare(DialogInterface theDialog) {
                                        BaseChatActivity.requestMissingPermissions(CustomHolderMessagesActivity.this, Manifest.permission.RECORD_AUDIO, PERM_REQUEST_PHONE_CALL);
                                        if (theDialog != null) theDialog.cancel();
                                    }

                                    @Override
                                    public final void onPositive(DialogInterface theDialog) {
                                        if (theDialog != null) theDialog.cancel();
                                    }

                                    @Override
                                    public final void onNegative(DialogInterface theDialog) {
                                        if (theDialog != null) theDialog.cancel();
                                    }
                                }, R.layout.alert_dialog_planning).show();
                            } else {
                                showRecorderPanel();
                            }
                            break;
                        case 4:
                            spec.paddingStart = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();
                            if (DeviceUtils.getInstance().hasCamera()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && CustomHolderMessagesActivity.this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    CustomHolderMessagesActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 6);
                                    return true;
                                }
                                openVideoRecorder();
                            } else {
                                showToast(getResources().getString(R.string.camera_unavaliable));
                            }
                            break;
                        case 5:
                            spec.paddingStart = R.color.color_very_light_gray;
                            popupMenu.popupWindow.dismiss();
                            // Item 5 opens the profile of the current room.
                            Intent intent = new Intent(hostActivity3, ChatRoomProfileActivity.class);
                            intent.putExtra("roomId", chatRoomId);
                            startActivity(intent);

                            break;

                        default:
                            break;
                    }
                    return true;
                }
            };
            popupMenu.showBelow(view, screenSizeClass, getResources().getConfiguration().orientation);

        } catch (Exception e) {
            AppLog.error(TAG, "Exception!!!", e);
            showToast(getResources().getString(R.string.something_went_wrong));
        }
    }

    /**
     * Deletes fileName and fileName plus "-original.jpg" in the chat directory, each in its own
     * try so one failure does not skip the other; missing files are ignored.
     */
    private static void deleteChatFiles(String fileName) {
        CommonUtils.ensureDirectory(chatDirectory);
        try {
            new File(chatDirectory, fileName).delete();
        } catch (Exception e) {
        }
        try {
            new File(chatDirectory, fileName + "-original.jpg").delete();
        } catch (Exception e) {
        }
    }

    /**
     * Hides the second shadow layer and the edit panel; back calls it with a null view, which is
     * not used.
     */
    public void cancel(View view) {
        RelativeLayout secondShadowLayout = findViewById(R.id.shadowRL2);
        if (secondShadowLayout != null) {
            secondShadowLayout.setVisibility(View.GONE);
            secondShadowLayout.invalidate();
        }
        editPanel.setVisibility(View.GONE);
    }

    /**
     * Any other type, or a voice with a null or empty URL, reports no content.
     */
    @Override
    public boolean hasContentFor(IMessage iMessage, byte type) {
        Message message = (Message) iMessage;
        // 1 is the voice content type
        return type == 1 && message.getVoice() != null && message.getVoice().getUrl() != null && !(message.getVoice().getUrl().isEmpty());
    }

    /**
     * Routes picker and capture results by request code. Picked videos (8), picked images (3) and
     * captured photos (5) are processed on new handler threads, while recorded videos (7) are
     * stored and shown right here. A cancel does nothing; any other result, and any exception,
     * shows an error toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 8 && resultCode == RESULT_OK) {
                final Uri pickedFile = data.getData();
                assert pickedFile != null;
                // The MIME type is checked first so a non-video pick gets its own toast and
                // nothing is copied.
                if(!CustomHolderMessagesActivity.this.getMimeType(pickedFile).contains("video")) {
                    showToast(getString(R.string.chat_file_not_video));
                    return;
                } else {
                    // The picked URI is turned into a file path, which must exist for the size
                    // check.
                    String pickedFilePath = BaseChatActivity.getPathFromUri(this, pickedFile);
                    assert pickedFilePath != null;
                    File fileFromUri = new File(pickedFilePath);
                    if(fileFromUri.exists()) {
                        int limitInMBytes = 50;
                        // 50 MB is 52,428,800 bytes; a 62,914,560-byte file shows size "60" and
                        // limit "50" and is not sent.
                        if(fileFromUri.length() > limitInMBytes * 1024 * 1024) {
                            String fileSize = String.valueOf((int)(fileFromUri.length() / (1024f * 1024f)));
                            showToast(String.format(getResources().getString(R.string.chat_file_too_large), fileSize, String.valueOf(limitInMBytes)));
                            return;
                        } else {
                            long jTime = System.currentTimeMillis();
                            final String justGeneratedRandomString = UUID.randomUUID().toString() + jTime;
                            HandlerThread handlerThread = new HandlerThread(justGeneratedRandomString);
                            handlerThread.start();
                            Handler handler = new Handler(handlerThread.getLooper());
                            handler.post(() -> processVideoFile(justGeneratedRandomString, fileFromUri, handlerThread));
                        }
                    } else {
                        showToast(getResources().getString(R.string.object_not_found));
                        return;
                    }
                }
            } else if (requestCode == 3 && resultCode == RESULT_OK) {
                final Uri pickedFile = data.getData();
                assert pickedFile != null;
                if(!CustomHolderMessagesActivity.this.getMimeType(pickedFile).contains("image")) {
                    showToast(getString(R.string.chat_file_not_image));
                    return;
                } else {
                    long jTime = System.currentTimeMillis();
                    final String justGeneratedRandomString = UUID.randomUUID().toString() + jTime;
                    HandlerThread handlerThread = new HandlerThread(justGeneratedRandomString);
                    handlerThread.start();
                    Handler handler = new Handler(handlerThread.getLooper());
                    handler.post(() -> downloadImageFromUri(pickedFile, handlerThread, justGeneratedRandomString)); // use thread for compression
                }
            } else if (requestCode == 5 && resultCode == RESULT_OK) {
                // pendingMediaName was set by openImageCapture, so the path rebuilt from it is
                // where the camera was told to write.
                if (pendingMediaName != null) {
                    final String justGeneratedRandomString = pendingMediaName;
                    String photoPath2 = chatDirectory + File.separator + justGeneratedRandomString + "-original.jpg";
                    HandlerThread handlerThread = new HandlerThread(justGeneratedRandomString);
                    handlerThread.start();
                    Handler handler = new Handler(handlerThread.getLooper());
                    handler.post(() -> downloadImageFromUrl(photoPath2, handlerThread, justGeneratedRandomString));
                } else {
                    showToast(getResources().getString(R.string.something_went_wrong));
                }
            } else if (requestCode == 7 && resultCode == RESULT_OK) {
                final String justGeneratedRandomString = pendingMediaName;
                if(justGeneratedRandomString != null) {
                    // The recorded <name>.mp4 is stored on the UI thread, and createMessage reads
                    // its size for the KB value.
                    ChatAttachment attachment = createMessage(justGeneratedRandomString, "VIDEO", ".mp4", 0);
                    // Unlike the background paths, the row is added to the list without checking
                    // pageCount.
                    addVideoMessage(attachment);
                    if(DeviceUtils.isNetworkAvailable()) {
                        List<ChatAttachment> chatAttachmentList = new ArrayList<>();
                        chatAttachmentList.add(attachment);
                        uploadMessages(chatAttachmentList);
                    }
                } else {
                    showToast(getResources().getString(R.string.something_went_wrong));
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // nothing to do when the user cancels
            } else {
                showToast(getResources().getString(R.string.something_went_wrong));
            }
        } catch (Exception e) {
            showToast(getResources().getString(R.string.something_went_wrong));
            AppLog.error(TAG, "Exception!!!", e);
        }
        needsRefresh = false;
    }

    /**
     * Clears pendingMediaName so an old capture name cannot be picked up, stops any voice that is
     * playing and resets its icon, then opens the attachment menu.
     */
    @Override
    public void onAddAttachments() {
        try {
            pendingMediaName = null;
            CommonUtils.ensureDirectory(chatDirectory);
            if(playingVoice.get().url != null) {
                resetVoicePlayback(playingVoice.get().imageView, playingVoice.get().senderId);
                mediaPlayer.stop();
            }
            itemMenu(anchorView2);
        } catch (Exception e) {
            showToast(getResources().getString(R.string.something_went_wrong));
            AppLog.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Back closes the zoomed image first, then the edit panel, and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (zoomImageView.getVisibility() == View.VISIBLE) {
            zoomImageView.setVisibility(View.GONE);
            zoomImageView.invalidate();
            shownImageUrl = null;
        } else if (editPanel != null && editPanel.getVisibility() == View.VISIBLE) {
            cancel(null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Finishes at once without a roomId extra. Otherwise it loads the room and the current user,
     * sets the empty voice state and the player, wires four incoming holders whose avatar taps
     * open showUserMenu plus four outgoing ones, and registers click handling for bubbles, images
     * and paging arrows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_chat_layout);
        zoomImageView = findViewById(R.id.zoomInfoImage);
        anchorView2 = findViewById(R.id.anchor);
        editPanel = findViewById(R.id.editPanelLight);

        // sodium is shared and is taken from the application only when not yet set.
        if (sodium == null) sodium = AGApplication.sodium;

        final Bundle extras = getIntent().getExtras();
        String chatRoomIdd = null;
        if (extras != null) {
            chatRoomIdd = extras.getString("roomId", null);
        }
        if (chatRoomIdd == null) {
            finish();
            return;
        }

        chatRoomId = chatRoomIdd;
        spinnerLayout = findViewById(R.id.spinnerRL);
        spinnerText = findViewById(R.id.spinnerTV);
        shadowLayout = findViewById(R.id.shadowRL);

        messagesList = findViewById(R.id.messagesList);
        hostActivity3 = this;
        isSoundOn = false;
        chatEnabled = false;
        chatRoom = chatDB.getChatRoomById(chatRoomId);
        currentUser = chatDB.getChatUserById(null);
        // The empty state must be set before any click or attachment handler reads
        // playingVoice.get().url.
        playingVoice.set(new VoicePlayState(null, null, null));

        mediaPlayer = new MediaPlayer();

        // Set up message holders
        CustomIncomingTextMessageViewHolder.Payload payload = new CustomIncomingTextMessageViewHolder.Payload();
        payload.avatarClickListener = (imageView, userId) -> showUserMenu(imageView, userId);

        CustomIncomingImageMessageViewHolder.Payload payload2 = new CustomIncomingImageMessageViewHolder.Payload();
        payload2.avatarClickListener = (imageView, userId) -> showUserMenu(imageView, userId);

        CustomIncomingVoiceMessageViewHolder.Payload payload3 = new CustomIncomingVoiceMessageViewHolder.Payload();
        payload3.avatarClickListener = (imageView, userId) -> showUserMenu(imageView, userId);

        CustomIncomingVideoMessageViewHolder.Payload payload4 = new CustomIncomingVideoMessageViewHolder.Payload();
        payload4.avatarClickListener = (imageView, userId) -> showUserMenu(imageView, userId);

        messageHolders = new MessageHolders()
                .setIncomingTextConfig(
                        CustomIncomingTextMessageViewHolder.class,
                        R.layout.item_custom_incoming_text_message, payload)
                .setOutcomingTextConfig(
                        CustomOutcomingTextMessageViewHolder.class,
                        R.layout.item_custom_outcoming_text_message)
                .setIncomingImageConfig(
                        CustomIncomingImageMessageViewHolder.class,
                        R.layout.item_custom_incoming_image_message, payload2)
                .setOutcomingImageConfig(
                        CustomOutcomingImageMessageViewHolder.class,
                        R.layout.item_custom_outcoming_image_message)
                .setIncomingVoiceConfig(
                        CustomIncomingVoiceMessageViewHolder.class,
                        R.layout.item_custom_incoming_voice_message, payload3)
                .setOutcomingVoiceConfig(
                        CustomOutcomingVoiceMessageViewHolder.class,
                        R.layout.item_custom_outcoming_voice_message)
                .setIncomingVideoConfig(
                        CustomIncomingVideoMessageViewHolder.class,
                        R.layout.item_custom_incoming_video_message, payload4)
                .setOutcomingVideoConfig(
                        CustomOutcomingVideoMessageViewHolder.class,
                        R.layout.item_custom_outcoming_video_message);

        // These holder settings are static in MessageHolders and are set before the adapter is
        // built.
        MessageHolders.setScreenSize(screenSizeClass);
        MessageHolders.setNoName(getResources().getString(R.string.chat_user_name_not_defined));
        // The adapter compares message senders with currentUser.id to choose outgoing or incoming
        // holders.
        messagesAdapter = new MessagesListAdapter<>(currentUser.id, messageHolders, imageLoader);
        // onMessageViewClick tells these views apart by toString, which contains each view's id
        // name.
        messagesAdapter.registerViewClickListener(R.id.bubble, this);
        messagesAdapter.registerViewClickListener(R.id.image, this);
        messagesAdapter.registerViewClickListener(R.id.arrowUpLL, this);
        messagesAdapter.registerViewClickListener(R.id.arrowDownLL, this);
        messagesAdapter.setLoadMoreListener(this);
        messagesList.setAdapter(messagesAdapter);

        MessageInput input = findViewById(R.id.input);
        input.setInputListener(this);
        input.setAttachmentsListener(this);
        needsRefresh = false;
        uiActivity = this;
    }

    /**
     * Releases the player, discards any recording and shuts down the upload executor; shutdown
     * lets queued uploads finish but accepts no new ones.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(soundRecorder != null) {
            soundRecorder.discardRecording(true);
            soundRecorder = null;
        }

        if(uploadExecutor != null) uploadExecutor.shutdown();
    }

    /**
     * Handles taps on bubbles, images and paging arrows, ignoring taps within 2000 ms of the last
     * accepted one: a tap at 10,000 ms is accepted, one at 11,500 ignored and one at 12,000
     * accepted. Video and voice bubbles play a local file or offer to download it, images open in
     * the zoom view, and arrows call loadMore with 1 for up and 2 for down.
     */
    @Override
    public void onMessageViewClick(View view, IMessage iMessage) {
        Message message = (Message) iMessage;
        long currentClickTime = System.currentTimeMillis();
        // The first tap, with lastClickTime still 0, always passes.
        if (currentClickTime - lastClickTime >= 2000 || lastClickTime == 0) {
            lastClickTime = currentClickTime;
            // Kept for the download dialogs, which run after this method returns.
            String messageId = message.getId(); // used in download
            // Only a bubble tap on a message with a video URL reaches the video branch; the bubble
            // is recognized by the id name in toString.
            if(message != null && message.getVideoUrl() != null && (view instanceof ViewGroup) && view.toString().contains("bubble")) {
                try {
                    String videoId = message.getVideoUrl();
                    assert videoId != null;
                    File videoFile = new File(videoId);
                    // A local file at the video path is played directly, with no download.
                    if(videoFile.exists()) {
                        Intent intent = new Intent(this, SlideShowChatActivity.class);
                        intent.putExtra("videoUrl", videoId);
                        startActivity(intent);
                    } else {
                        if(!DeviceUtils.getInstance().isNetworkAvailable()) {
                            showToast(getString(R.string.hotel_info_network_unavaliable));
                        } else {
                            // A file at the same path plus an underscore matches the temporary
                            // name downloadMedia uses while fetching, so only a loading toast is
                            // shown instead of a second download.
                            String partialFileName = videoId + "_";
                            File partialFile = new File(partialFileName);
                            if (!partialFile.exists()) {
                                Dialog d = AlertDialogBuilder.InstanceHolder.getInstance().createTwoButtonDialog(
                                        this,
                                        getString(R.string.chat_video_title), getString(R.string.chat_video_download),
                                        getString(android.R.string.yes), getString(android.R.string.cancel)
                                        , new AlertDialogBuilder.DialogClickListener() {
                                    @Override
                                    public final void onPositive(DialogInterface theDialog) {
                                        try {
                                            // The private key is looked up in the cipherKeys map
                                            // by room id; the dialog closes even when starting the
                                            // download throws.
                                            startMediaDownload(view, videoId, messageId, chatRoom.publicKey,
                                                    AppPreferences.getInstance().getMap("cipherKeys").get(chatRoomId), "VIDEO");
                                        } finally {
                                            theDialog.cancel();
                                        }
                                    }

                                    @Override
                                    public void onDontCare(DialogInterface theDialog) {
                                    }

                                    @Override
                                    public final void onNegative(DialogInterface theDialog) {
                                        theDialog.cancel();
                                    }

                                }, new AlertDialogBuilder.DialogClickListener() {
                                    @Override
                                    public final void onPositive(DialogInterface theDialog) {
                                        theDialog.cancel();
                                    }

                                    @Override
                                    public void onDontCare(DialogInterface theDialog) {
                                    }

                                    @Override
                                    public final void onNegative(DialogInterface theDialog) {
                                        theDialog.cancel();
                                    }

                                }, R.layout.alert_dialog);
                                // Outside taps do not close the dialog, so only its buttons
                                // decide.
                                d.setCanceledOnTouchOutside(false);
                                d.show();
                            } else {
                                showToast(getString(R.string.hotel_info_loading_information));
                            }
                        }
                    }
                } catch (Exception e) {
                    showToast(getResources().getString(R.string.something_went_wrong));
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }

            // While another clip plays, a tap on a different voice only shows a toast and returns.
            if(message.getVoiceUrl() != null && (view instanceof ViewGroup) && view.toString().contains("bubble")) {
                try {
                    String voiceId = message.getVoiceUrl();
                    if(playingVoice.get().url != null) {
                        assert voiceId != null;
                        if(!voiceId.equals(playingVoice.get().url)) {
                            showToast(getString(R.string.chat_stop_previous_voice));
                            return;
                        }
                    }
                    assert voiceId != null;
                    File voiceFile = new File(voiceId);
                    // A local clip toggles: the playing one stops, any other starts on the shared
                    // player.
                    if(voiceFile.exists()) {
                        ViewGroup viewGroup = ((ViewGroup)view);
                        for (int kk = viewGroup.getChildCount() - 1; kk >= 0; kk--) {
                            View vv = viewGroup.getChildAt(kk);
                            if(vv.toString().contains("play_button")) {
                                ImageView imageView = (ImageView)vv;
                                String senderId = chatDB.getSenderIdByMessageId(message.getId());
                                if(playingVoice.get().url != null && voiceId.equals(playingVoice.get().url)) {
                                    resetVoicePlayback(imageView, senderId);
                                    mediaPlayer.stop();
                                    // Returning here skips the image and arrow checks for this
                                    // tap.
                                    return;
                                } else {
                                    playVoice(voiceId, imageView, senderId);
                                }
                                break;
                            }
                        }
                    } else {
                        if(!DeviceUtils.getInstance().isNetworkAvailable()) {
                            showToast(getString(R.string.hotel_info_network_unavaliable));
                        } else {
                            String partialFileName = voiceId + "_";
                            File partialFile = new File(partialFileName);
                            if (!partialFile.exists()) {
                                Dialog d = AlertDialogBuilder.InstanceHolder.getInstance().createTwoButtonDialog(
                                        this,
                                        getString(R.string.chat_audio_title), getString(R.string.chat_audio_download),
                                        getString(android.R.string.yes), getString(android.R.string.cancel)
                                        , new AlertDialogBuilder.DialogClickListener() {
                                    @Override
                                    public final void onPositive(DialogInterface theDialog) {
                                        try {
                                            startMediaDownload(view, voiceId, messageId, chatRoom.publicKey,
                                                    AppPreferences.getInstance().getMap("cipherKeys").get(chatRoomId), "AUDIO");
                                        } finally {
                                            theDialog.cancel();
                                        }
                                    }

                                    @Override
                                    public void onDontCare(DialogInterface theDialog) {
                                    }

                                    @Override
                                    public final void onNegative(DialogInterface theDialog) {
                                        theDialog.cancel();
                                    }

                                }, new AlertDialogBuilder.DialogClickListener() {
                                    @Override
                                    public final void onPositive(DialogInterface theDialog) {
                                        theDialog.cancel();
                                    }

                                    @Override
                                    public void onDontCare(DialogInterface theDialog) {
                                    }

                                    @Override
                                    public final void onNegative(DialogInterface theDialog) {
                                        theDialog.cancel();
                                    }

                                }, R.layout.alert_dialog);
                                d.setCanceledOnTouchOutside(false);
                                d.show();
                            } else {
                                showToast(getString(R.string.hotel_info_loading_information));
                            }
                        }
                    }
                } catch (Exception e) {
                    showToast(getResources().getString(R.string.something_went_wrong));
                    AppLog.error(TAG, "Exception!!!", e);
                }
            }

            // Image taps show the image full screen and remember its URL for state saving.
            if(message != null && message.getImageUrl() != null && view != null && view.toString().contains("image")) {
                try {
                    String imageId = message.getImageUrl();

                    Glide.with(this)
                            .load(imageId)
                            .into(zoomImageView);
                    zoomImageView.setVisibility(View.VISIBLE);
                    shownImageUrl = imageId;
                } catch (Exception e) {
                    showToast(getResources().getString(R.string.something_went_wrong));
                    AppLog.error(TAG, "Exception!!!", e);
                    zoomImageView.setVisibility(View.GONE);
                    shownImageUrl = null;
                }
            }

            // The arrow views are LinearLayouts recognized by the id name in toString.
            if(view instanceof LinearLayout) {
                if(view.toString().contains("arrowUpLL")) {
                    loadMore(1);
                }
            }

            if(view instanceof LinearLayout) {
                if(view.toString().contains("arrowDownLL")) {
                    loadMore(2);
                }
            }
        }
    }

    /**
     * Reopens the action that asked for the permission once it is granted. Code 4 reopens the
     * photo capture, 6 the video recorder, and 9 the image or video picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result arrives on denial too; codes 4 and 6 then show a toast, while code 9 does
        // nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImageCapture();
            } else {
                showToast(getString(R.string.no_permission));
            }
        }
        if (requestCode == 6) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openVideoRecorder();
            } else {
                showToast(getString(R.string.no_permission));
            }
        }
        // On grant, opens the picker that asked, whose result arrives as request 3 or 8.
        if (requestCode == 9) {
            if(grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && pickImageAfterPermission) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    if (intent.resolveActivity(getPackageManager()) != null) startActivityForResult(intent, 3);
                    else showToast(getString(R.string.error_try_again));
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                    if (intent.resolveActivity(getPackageManager()) != null) startActivityForResult(intent, 8);
                    else showToast(getString(R.string.error_try_again));
                }
            }
        }
    }

    /**
     * Reloads the zoomed image saved by onSaveInstanceState; on failure the zoom view is hidden
     * and the URL cleared.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String shownImageUrl2 = savedInstanceState.getString("shownImageUrl");
        if(shownImageUrl2 != null) {
            try {
                Glide.with(this)
                        .load(shownImageUrl2)
                        .into(zoomImageView);
                zoomImageView.setVisibility(View.VISIBLE);
                shownImageUrl = shownImageUrl2;
            } catch (Exception e) {
                showToast(getResources().getString(R.string.something_went_wrong));
                AppLog.error(TAG, "Exception!!!", e);
                zoomImageView.setVisibility(View.GONE);
                shownImageUrl = null;
            }
        }
    }

    /**
     * The URL is saved only while the zoom view is visible, so a closed image is not reopened
     * after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(shownImageUrl != null && zoomImageView.getVisibility() == View.VISIBLE) {
            outState.putString("shownImageUrl", shownImageUrl);
        }
    }

    /**
     * Loads messages, starts a fresh poller, passes the room's calculated name to chooseFilter,
     * redraws rows after a stop, and rereads the member count.
     */
    @Override
    public void onStart() {
        super.onStart();
        isStopped = false;
        isActivityVisible = true;

        loadMore(0);
        // Polling needs API 18 or newer and a loaded user.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && currentUser != null) {
            isStopped = false;
            // A new random last-chat name marks this poller as current; older pollers find that
            // their thread name no longer contains it and quit.
            String generated = AppData.getInstance().getRandomString();
            AppData.getInstance().setLastChatName(generated);
            HandlerThread handlerThread = new HandlerThread(generated + "_getMessagesFromServer");
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper());
            handler.post(new MessagePoller(handler, handlerThread));
        }

        chooseFilter(chatDB.calculateChatName(chatRoom.id));
        // needsRefresh is set in onStop, so names and rows are redrawn only after the screen was
        // stopped.
        if (needsRefresh && messagesAdapter != null) {
            chatDB.fillOutUsersCustomNames(MessageHolders.getUserNamesMap());
            messagesAdapter.refreshAll();
        }

        // Reread on each start so members added elsewhere count for onSubmit.
        membersCount = chatDB.getMembersNbr(chatRoomId);
    }

    /**
     * Marks the poller to quit on its next run, stops voice playback and asks for a refresh on the
     * next start.
     */
    @Override
    public void onStop() {
        super.onStop();
        isStopped = true;
        isActivityVisible = false;
        if(mediaPlayer != null) mediaPlayer.stop();
        needsRefresh = true;
    }

    /**
     * Stores a TEXT row, shows it when pageCount is 0 and queues the upload when online. Returns
     * true only when the row was stored; text ids join UUID and time with an underscore, unlike
     * media ids.
     */
    @Override
    public boolean onSubmit(CharSequence inputText) {
        try {
            // A non-general room needs at least two members: with membersCount 1 and general
            // "false" the message is refused and nothing is stored.
            if(membersCount < 2 && chatRoom.general.equals("false")) {
                showToast(getResources().getString(R.string.chat_no_members));
                return false;
            }
            String inputTextStr = inputText.toString();
            String justGeneratedRandomString = UUID.randomUUID() + "_" + System.currentTimeMillis();

            ChatAttachment attachment = new ChatAttachment();

            attachment.id = justGeneratedRandomString;
            attachment.chatRoomId = chatRoomId;
            attachment.senderId = currentUser.id;
            attachment.content = inputTextStr;
            attachment.type = "TEXT";
            long jTime = System.currentTimeMillis();
            attachment.dateCreated = jTime;
            attachment.dateReceivedLocal = jTime;
            attachment.hotelId = chatRoom.hotelId;
            attachment.sent = "false";
            // The row is saved before display and upload, so the message persists with sent
            // "false" even when offline.
            chatDB.insertMessageOrThrow(attachment);
            if(pageCount.get() == 0) {
                User user = new User(attachment.senderId, "", "currently_not_used", true);
                Message message = new Message(attachment.id, user, null);
                message.setText(attachment.content);
                messagesAdapter.addToStart(message, true);
            }
            if(DeviceUtils.isNetworkAvailable()) {
                List<ChatAttachment> chatAttachmentList = new ArrayList<>();
                chatAttachmentList.add(attachment);
                uploadMessages(chatAttachmentList);
            }
            return true;
        } catch (Exception e) {
            showToast(getResources().getString(R.string.something_went_wrong));
            AppLog.error(TAG, "Exception!!!", e);
        }
        return false;
    }
}
