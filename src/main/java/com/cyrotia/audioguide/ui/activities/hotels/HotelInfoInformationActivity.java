/*
 * Shows one content node in one of two modes. The text page shows the node's HTML description with
 * clickable internal links, quiz results, an image strip, attachments, a video thumbnail and a map
 * button. The full-screen viewer pages through images or through the pages of a PDF. onCreate
 * reads the intent extras, resolves the node and an optional POI, and builds an image name list; a
 * non-empty list selects the viewer, otherwise the text page is built. A PDF not yet on disk is
 * downloaded on its own HandlerThread into a cache folder, while a one-second Timer on the UI
 * thread polls a progress counter shared through AppData and opens the file once it reaches 100.
 * imageIndex, imageNames and pdfRenderer are shared by all viewer methods, and imageIndex survives
 * recreation through the saved instance state.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.data.sqllite.SQLiteHelper;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.progress.PoiPlayer;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.services.FirebaseService;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.DrawableProvider;
import com.cyrotia.audioguide.ui.activities.QuestionsActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.audioguide.ui.adapters.hotels.HotelInfoImagesAdapter;
import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView2;
import com.cyrotia.audioguide.ui.components.BeaconSwitchView;
import com.cyrotia.audioguide.ui.components.ComponentUtils;
import com.cyrotia.audioguide.ui.components.LinkMovementHelper;
import com.cyrotia.audioguide.ui.components.hotels.BeaconNodeView;
import com.cyrotia.audioguide.ui.components.hotels.BottomToolbar;
import com.cyrotia.audioguide.ui.components.hotels.HotelNotificationState;
import com.cyrotia.audioguide.ui.dialogs.AlertDialogBuilder;
import com.cyrotia.model.Notification;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.hotel.Question;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.utils.CommonUtils;

import crash.log.AppLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements onTouch for the strip arrow buttons, getDrawable2 for the activity background, and
 * onViewString, which opens one of the node's attachment lists by its index.
 */
public class HotelInfoInformationActivity extends AGActionBarActivity implements View.OnTouchListener, DrawableProvider, ViewStringCallbacks {

    /**
     * The node this screen shows. It is looked up by id in AppData, then in the search databases,
     * and replaced by the parsed payload when a json_node extra is present; most handlers assume
     * it is set.
     */
    private Node node;
    /**
     * Zero-based position in imageNames, or the page number while pdfRenderer is open. Button
     * handlers may push it one past either end, and showCurrentImage or wrapAndRenderPdfPage wraps
     * it back before use.
     */
    private int imageIndex = 0;
    /**
     * File names of the viewer pages; a non-empty list makes onCreate build the full-screen viewer
     * instead of the text page. It starts empty, can become null from the imagesList extra, and is
     * then replaced by node, POI or attachment names.
     */
    private List<String> imageNames = new ArrayList<>();
    /**
     * Three previous and next button pairs, one per screen layout; selectNavigationButtons keeps
     * only one pair visible for the current layout index.
     */
    private ImageView nextImageButton;
    private ImageView prevImageButton;
    private ImageView nextImageButton2;
    private ImageView prevImageButton2;
    private ImageView nextImageButton3;
    private ImageView prevImageButton3;
    private TouchImageView2 imageView;
    /**
     * The node's attachment lists, filled near the end of onCreate; onViewString looks up a list
     * here by the index it receives. A local variable of the same name in onCreate's attachment
     * branch hides this field there.
     */
    private List<NamedList> attachments;
    /**
     * Holds contentText, which is created in code rather than inflated; onDestroy removes it
     * again.
     */
    private FrameLayout webContainer;
    private TextView contentText;
    /**
     * When true, showOnMapOrAnimation opens the node link's href in WebActivity instead of a map;
     * onCreate sets it to false.
     */
    private boolean linkOpensWeb;
    /**
     * Entries of the form poi:<id> or route:<id> copied from the node. openRouteOnMap splits them,
     * and a non-empty list makes the map button visible on the text page.
     */
    private List<String> mapObjectIds;
    /**
     * One close button per screen corner; onCreate sizes and anchors them and
     * selectNavigationButtons keeps one of them visible.
     */
    private ImageView closePdfButton1;
    private ImageView closePdfButton2;
    private ImageView closePdfButton3;
    /**
     * Percentage label for a running PDF download; the progress timer writes to it and hides it at
     * 100 or on a storage warning.
     */
    private TextView loadProgressText;
    private TextView pageNumberText;
    /**
     * Polls download progress once per second. Null means no poll is running, which
     * startPdfProgressTimer uses to avoid a second timer; it is cancelled at 100, on the storage
     * warning and in onDestroy.
     */
    private Timer progressTimer;
    /**
     * Stops the image strip auto-scroll. Touches on the strip or its arrows and onPause set it;
     * onResume clears it and restarts the scroll chain.
     */
    private boolean isPaused = false;
    /**
     * Open renderer for the current PDF. While it is non-null, imageIndex counts PDF pages and the
     * buttons render pages instead of image names; onDestroy closes it.
     */
    private PdfRenderer pdfRenderer;
    /**
     * Set to this in onCreate; the download thread's handler uses it to reach the UI thread and as
     * the context for the storage warning dialog.
     */
    public Activity hostActivity4;
    /**
     * Handler bound to the download thread's looper; the download job sends message 4 through it
     * when free space is too low.
     */
    Handler pdfHandler = null;
    /**
     * Both offsets are reset to 0 whenever a new image or page is shown.
     */
    public int pageOffsetX;
    public int pageOffsetY;
    /**
     * Serialized node from a notification. When set, the screen reads owner details from push
     * history, may offer unsubscribe, marks the history entry, and onDestroy skips recording the
     * last page.
     */
    private String jsonNode;
    /**
     * lastClickedId and lastClickTime debounce link taps: a tap is acted on only when more than
     * 1000 ms have passed since the last accepted tap and its id differs from the last accepted
     * id. onStart clears the id.
     */
    private String lastClickedId;
    private long lastClickTime;
    /**
     * Index of the next strip item the auto-scroll moves to; step 0 uses the short delay and
     * duration.
     */
    private int scrollStep = 0;
    private View unsubscribeLayout;
    public boolean hotelMode;
    boolean advanced_tts;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on an arrow, so repeated down events
     * do not start a second animator.
     */
    private boolean scrollAnimating;
    /**
     * Shared by the auto-scroll and the arrow touches; releasing an arrow cancels whichever
     * animation is running.
     */
    ObjectAnimator scrollAnimator;
    /**
     * Main-thread handler for the auto-scroll chain. scrollTick is a single Runnable instance, so
     * removeCallbacks in onResume drops a pending tick before a new chain starts.
     */
    private final Handler scrollHandler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTick = this::resumeScrollAnimation;

    /**
     * Splits mapObjectIds into POI ids and one route id, converts the route's string id to its
     * integer id and opens FastMapActivity with both. For example poi:12, poi:15 and route:r7 give
     * poiList [12, 15] and the integer for r7. No route entry, or a missing or non-positive
     * number, shows an object-not-found toast; any exception shows a generic error toast.
     */
    private void openRouteOnMap() {
        try {
            String route = null;
            List<String> params = new ArrayList<>();
            // Entries with other prefixes are ignored, and with several route entries the last one
            // is kept.
            for (String s : mapObjectIds) {
                if (s.startsWith("poi:")) {
                    // Cutting 4 characters removes poi: and cutting 6 removes route:, leaving only
                    // the id.
                    params.add(s.substring(4));
                } else {
                    if (s.startsWith("route:")) {
                        route = s.substring(6);
                    }
                }
            }
            if ((route != null)) {
                Map<String, Object> map = new HashMap<>();

                map.put("poiList", params);
                AppData.getInstance().setRoutesStringIdsToIntegers();
                Integer num = AppData.getInstance().getRoutesStringIdsToIntegers().get(route);
                if ((num != null) && (num > 0)) {
                    map.put("key_route_id", num);
                    openActivity(".FastMapActivity", map);
                } else {
                    showToast(getResources().getString(R.string.object_not_found));
                }
            } else {
                showToast(getResources().getString(R.string.object_not_found));
            }
        } catch (Exception e) {
            AppLog.error("HotelInfoInformationActivity", "Exception!!!", e);
            showToast(getResources().getString(R.string.something_went_wrong));
        }
    }

    /**
     * Converts the shown drawable to a bitmap, inserts a new image row into MediaStore, writes a
     * JPEG at quality 100 into it and offers that content Uri in a share chooser with read
     * permission granted to the receiver. Failures are logged and shown as a generic error toast;
     * the stream is closed in finally in every case.
     */
    private void shareDisplayedImage() {
        OutputStream outStream = null;
        try {
            Bitmap imageToShare = recycleDrawable(imageView.getDrawable());
            ContentValues values = new ContentValues();
            // A random suffix keeps the titles of repeated shares distinct.
            values.put(MediaStore.Images.Media.TITLE, "shared_image_" + CommonUtils.randomString());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            outStream = getContentResolver().openOutputStream(uri);
            imageToShare.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_image_title));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.share_with_others)));
        } catch (Exception e) {
            AppLog.error("HotelInfoInformationActivity", "Exception!!!", e);
            showToast(getString(R.string.something_went_wrong));
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Writes the shown image as a JPEG named by the current millisecond time into the app's
     * Pictures directory on the first external volume, then registers that file with MediaStore's
     * image collection and confirms with a toast. Failures log and show a generic error toast.
     */
    private void saveDisplayedImage() {
        File pdfCopy;
        OutputStream outStream = null;
        try {
            Bitmap imageToHide = recycleDrawable(imageView.getDrawable());
            // getExternalFilesDirs returns one directory per storage volume; index 0 is the
            // primary volume.
            pdfCopy = new File(new ContextWrapper(AGApplication.getAppContext()).getExternalFilesDirs(Environment.DIRECTORY_PICTURES)[0], System.currentTimeMillis() + ".jpg");
            outStream = new FileOutputStream(pdfCopy);
            imageToHide.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            MediaStore.Images.Media.insertImage(
                    getContentResolver(),
                    pdfCopy.getAbsolutePath(),
                    pdfCopy.getName(),
                    pdfCopy.getName()
            );
            showToast(getString(R.string.saved_to_gallery));
        } catch (Exception e) {
            AppLog.error("HotelInfoInformationActivity", "Exception!!!", e);
            showToast(getString(R.string.something_went_wrong));
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Wraps imageIndex to the other end of the document before rendering: with 5 pages, index 5
     * becomes 0 and index -1 becomes 4. It does nothing while no renderer is open, for example
     * during a download.
     */
    private void wrapAndRenderPdfPage() {
        if (pdfRenderer == null) {
            return;
        }
        pageOffsetX = 0;
        pageOffsetY = 0;
        if (imageIndex >= pdfRenderer.getPageCount()) {
            imageIndex = 0;
        } else if (imageIndex < 0) {
            imageIndex = pdfRenderer.getPageCount() - 1;
        }
        renderPdfPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_information);
        if (savedInstanceState != null) {
            // Read first so that a node_image_index extra below overrides it;
            // onRestoreInstanceState sets it once more after onCreate returns.
            imageIndex = savedInstanceState.getInt("lastImageIndex", 0);
        }
        linkOpensWeb = false;
        hotelMode = false;
        hostActivity4 = this;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String nodeId = bundle.getString("nodeId");
            String poiId = bundle.getString("poiId");
            bundle.getString("activityTitle");
            String documentNumber = bundle.getString("documentNumber");
            imageIndex = bundle.getInt("node_image_index", 0);
            int exitCode = bundle.getInt("button_code", 0);
            // The extra may be absent, which leaves imageNames null; every later use checks for
            // null first.
            imageNames = bundle.getStringArrayList("imagesList");

            node = AppData.getInstance().getNodeById(nodeId);
            if (node == null) {
                // Falls back to the search databases when AppData does not hold the node; the
                // first result is cast to Node, so the id must belong to a node.
                ArrayList<?> nList = GlobalSearchHelper.getFromDbsByIds(Collections.singletonList(nodeId));
                if (!nList.isEmpty()) {
                    node = (Node) nList.get(0);
                }
            }
            Poi poi = null;
            if (poiId != null) {
                // The POI is needed only for images_from_poi and for attachments when the node has
                // none; its first search result is cast to Poi.
                ArrayList<?> pList = GlobalSearchHelper.getFromDbsByIds(Collections.singletonList(poiId));
                if (!pList.isEmpty()) {
                    poi = (Poi) pList.get(0);
                }
            }
            boolean shareWith = false;
            if (node != null && node.getLink() != null) {
                if (node.getLink().getParams() != null && node.getLink().getParams().get("shareWith") != null) {
                    // The shareWith value in the link params must be a Boolean; it decides whether
                    // the share card is shown further down.
                    shareWith = (boolean) node.getLink().getParams().get("shareWith");
                }
            }
            jsonNode = bundle.getString("json_node");
            String ownerId = bundle.getString("owner_id");

            if (jsonNode != null) {
                // Removes this payload from the stored pending notifications, under
                // FirebaseService.lock like every notification store access in this class.
                synchronized (FirebaseService.lock) {
                    AppPreferences.getInstance().removeNotification(jsonNode);
                }
            }

            try {
                // A null node throws here, and the catch leaves hotelMode false.
                hotelMode = ((node.getOwnerType() != null) && node.getOwnerType().equals("HTL"));
            } catch (Exception ignored) {
                hotelMode = false;
            }

            // The small panel appears both for notification payloads and when a non-zero exit code
            // was passed.
            if ((exitCode != 0) || (jsonNode != null)) {
                View small_panel = findViewById(R.id.buttonsAndOwnerNameLayout);
                if (small_panel != null) {
                    small_panel.setVisibility(View.VISIBLE);
                }
            }
            if (exitCode != 0) {
                // Any non-zero exit code shows the button row; its close button clears all stored
                // notifications before going back.
                findViewById(R.id.buttonsLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        synchronized (FirebaseService.lock) {
                            Set<String> notifications = new HashSet<>();
                            AppPreferences.getInstance().setNotifications(notifications);
                        }
                        onBackPressed();
                    }
                });
                // Code 1 adds a next button that only goes back, leaving the other stored
                // notifications in place.
                if (exitCode == 1) {
                    View nextNotifButton = findViewById(R.id.nextNotifButton);
                    nextNotifButton.setVisibility(View.VISIBLE);
                    nextNotifButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onBackPressed();
                        }
                    });
                }
            }

            // Notification path: parse the payload, take owner name and id from push history,
            // offer unsubscribe when the owner is subscribed, then mark the history entry with the
            // current time.
            if (jsonNode != null) {
                Node tempNode = null;
                try {
                    // An exception anywhere in this block is logged; if parsing had already
                    // succeeded, tempNode stays set and is still used below.
                    tempNode = ResourceProvider.getInstance().parseJsonString(jsonNode, NodeDocWrapper.class);
                    if (tempNode != null) {
                        synchronized (FirebaseService.lock) {

                            //update owner info
                            TextView ownerName = findViewById(R.id.ownerName);
                            ownerName.setVisibility(View.VISIBLE);
                            // The history entry gives the visible owner name, and the owner id for
                            // the subscription check only when no owner_id extra was passed.
                            HotelNotificationState hns = PushHistoryDB.getInstance().getHistoryHotelNotificationItem(tempNode.getId());
                            String ownerInfo = hns.getNotification().getOwnerInfo();
                            if (ownerInfo != null && !ownerInfo.isEmpty()) {
                                ownerName.setText(ownerInfo);
                            }
                            String ownerId2 = hns.getNotification().getOwnerId();
                            if ((ownerId2 != null) && !ownerId2.isEmpty() && (ownerId == null)) {
                                ownerId = ownerId2;
                            }
                        }
                    }
                } catch (Exception e2) {
                    AppLog.error("HotelInfoInformationActivity", "Exception!!!", e2);
                }

                try {
                    //test if owner is already subscribed
                    if ((ownerId != null) && AppPreferences.getInstance().getEnPushOwners().contains(ownerId)) {
                        // Unsubscribe is offered only for owners in the enabled push owner set.
                        unsubscribeLayout = findViewById(R.id.unsubscribe_layout);
                        unsubscribeLayout.setVisibility(View.VISIBLE);
                        String finalOwnerId = ownerId;
                        CardView unsubscribe = findViewById(R.id.unsubscribe_button);
                        unsubscribe.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Without network nothing is changed, so the preferences and the
                                // subscription update stay consistent.
                                if (!DeviceUtils.isNetworkAvailable()) {
                                    showToast(getResources().getString(R.string.network_unavailable));
                                    return;
                                }
                                //unsubscribe from this owner
                                AppPreferences.getInstance().addDisPushOwner(finalOwnerId);
                                AppPreferences.getInstance().removeEnPushOwner(finalOwnerId);
                                AppPreferences.getInstance().removeMustBePushOwner(finalOwnerId);
                                AppPreferences.getInstance().setOwnerIdToUnsubscribe(finalOwnerId);
                                unsubscribeLayout.setVisibility(View.GONE);
                                FirebaseService.updateSubscriptions();

                            }
                        });
                        View line = findViewById(R.id.hor_line);
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                            line.invalidate();
                        }
                    }
                } catch (Exception e) {
                    AppLog.error("HotelInfoInformationActivity", "Exception!!!", e);
                }
                if (tempNode != null) {
                    //update push-time in history
                    try {
                        // From here on the payload node replaces the looked-up node for all views
                        // and handlers.
                        node = tempNode;
                        // Cancels the shown notification whose id is the hash code of the node id.
                        FirebaseService.cancelNotification(node.getId().hashCode());
                        synchronized (FirebaseService.lock) {
                            PushHistoryDB pushHistoryDB = PushHistoryDB.getInstance();
                            // Only an existing history row is updated, with expiry set to now and
                            // enabled false; a payload without a row adds none.
                            if (pushHistoryDB.isHotelNotificationExistInDB(node.getId())) {
                                Notification not = new Notification();
                                not.setId(node.getId());
                                HotelNotificationState hns = new HotelNotificationState();
                                hns.setExpiryTime(System.currentTimeMillis());
                                hns.setEnabled(false);
                                hns.setNotification(not);
                                pushHistoryDB.insertOrUpdateHotelNotificationAndImageUrls(hns);
                            }
                        }
                    } catch (Exception e) {
                        AppLog.error("HotelInfoInformationActivity", "Exception!!!", e);
                    }
                }
            } else if ((AppPreferences.getInstance().getHotelId() != null) && hotelMode) {
                //mark a news item as opened in the push history
                try {
                    String parentId = node.getParentId();
                    if (parentId != null) {
                        Node node1 = AppData.getInstance().getNodeById(parentId);
                        if ((node1 != null) && (node1.getSlug() != null) && node1.getSlug().equals("actual-news")) {
                            //update push history item
                            synchronized (FirebaseService.lock) {
                                PushHistoryDB pushHistoryDB = PushHistoryDB.getInstance();
                                if (pushHistoryDB.isHotelNotificationExistInDB(node.getId())) {
                                    Notification not = new Notification();
                                    not.setId(node.getId());
                                    HotelNotificationState hns = new HotelNotificationState();
                                    hns.setExpiryTime(System.currentTimeMillis());
                                    hns.setEnabled(false);
                                    hns.setNotification(not);
                                    pushHistoryDB.insertOrUpdateHotelNotificationAndImageUrls(hns);
                                } else {
                                    HotelNotificationState hns = new HotelNotificationState();
                                    Notification not = new Notification();
                                    not.setId(node.getId());
                                    not.setOwnerId(AppPreferences.getInstance().getHotelId());
                                    not.setOwnerInfo(AppPreferences.getInstance().getHotelName());
                                    // Both the notification's updated time and the state's
                                    // setHotelId value take the node's update time in
                                    // milliseconds, or the current time when the node has no date.
                                    Date date = node.getUpdated();
                                    if (date != null) {
                                        not.setUpdated(date.getTime());
                                        hns.setHotelId(date.getTime());
                                    } else {
                                        not.setUpdated(System.currentTimeMillis());
                                        hns.setHotelId(System.currentTimeMillis());
                                    }
                                    hns.setExpiryTime(System.currentTimeMillis());
                                    hns.setEnabled(false);
                                    hns.setNotification(not);
                                    pushHistoryDB.insertOrUpdateHotelNotificationAndImageUrls(hns);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.error("HotelInfoInformationActivity", "Exception!!!", e);
                }
            }

            HorizontalScrollView scroller = findViewById(R.id.hotelInfoInformationImageslScrollView);
            // Any touch on the strip pauses the auto-scroll until the next onResume; returning
            // false lets the scroll view still handle the gesture.
            scroller.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    isPaused = true;
                    return false;
                }
            });

            ScrollView scrollView = findViewById(R.id.hotelInfoNodeScrollView);
            imageView = findViewById(R.id.zoomInfoNodeImage2);
            // Node and POI image sets are shown without rotation; attachment pages keep the view's
            // default.
            if ((documentNumber != null) && (documentNumber.equals("images_from_node") || (documentNumber.equals("images_from_poi")))) {
                imageView.setNoRotation(true);
            }
            LinearLayout phpImagesLayout = findViewById(R.id.hotelInfoInformationImagesList);
            nextImageButton = findViewById(R.id.nextImageButton);
            prevImageButton = findViewById(R.id.prevImageButton);
            nextImageButton2 = findViewById(R.id.nextImageButton2);
            prevImageButton2 = findViewById(R.id.prevImageButton2);
            nextImageButton3 = findViewById(R.id.nextImageButton3);
            prevImageButton3 = findViewById(R.id.prevImageButton3);

            BeaconNodeView bnv = findViewById(R.id.beaconNodeView);
            // While beacon children are active, the beacon view is pointed at the
            // informationassistant node, except when that node is the one shown.
            if (AppData.getInstance().isBeaconsChildActive() && !isInformationAssistantNode()) {
                bnv.setNode("informationassistant");
            }

            ImageView videoImage = findViewById(R.id.videoImage);
            String finalNodeId = nodeId;
            // Plays the node's first video. The name is looked up in four media maps in a fixed
            // order: city, hotel, city per language, hotel per language; the first map that holds
            // it gives both the remote path and the local subfolder.
            videoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view != null) {
                        view.startAnimation(clickAnimation);
                    }
                    if ((node.getVideos() != null) && (node.getVideos().length > 0)) {
                        String videoName = node.getVideos()[0] + "";
                        AppDataContainer cont = AppData.getInstance().getContainer();
                        String loc_id = AppPreferences.getInstance().getDestinationId();
                        String loc_lang = AppPreferences.getInstance().getDestinationLanguage();
                        String hotel_id = AppPreferences.getInstance().getHotelId();
                        String hotel_lang = AppPreferences.getInstance().getHotelLanguage();
                        String url = null;
                        String subdst = null;
                        if (cont != null) {
                            if ((cont.cityMediaUrls != null) && cont.cityMediaUrls.containsKey(videoName)) {
                                url = cont.cityMediaUrls.get(videoName) + videoName;
                                subdst = "city_" + loc_id;
                            }
                            if ((url == null) && (cont.hotelMediaUrls != null) && cont.hotelMediaUrls.containsKey(videoName)) {
                                url = cont.hotelMediaUrls.get(videoName) + videoName;
                                subdst = "hotel_" + hotel_id;
                            }
                            if ((url == null) && (cont.cityLangMediaUrls != null) && cont.cityLangMediaUrls.containsKey(videoName)) {
                                url = cont.cityLangMediaUrls.get(videoName) + videoName;
                                subdst = "city_" + loc_id + "_" + loc_lang;
                            }
                            if ((url == null) && (cont.hotelLangMediaUrls != null) && cont.hotelLangMediaUrls.containsKey(videoName)) {
                                url = cont.hotelLangMediaUrls.get(videoName) + videoName;
                                subdst = "hotel_" + hotel_id + "_" + hotel_lang;
                            }
                        }
                        // Without a map hit the node's own data path is used for the remote file.
                        if (url == null) {
                            //look to the node-data
                            url = "/node/1/" + finalNodeId + "/" + videoName;
                        }
                        if (url != null) {
                            // A file already in local storage plays from there; otherwise the
                            // media host prefix is added to the path and network is required, else
                            // a toast asks for a connection.
                            String folderId = DeviceUtils.getStoragePath() + File.separator + subdst + File.separator + videoName;
                            boolean finExList = (new File(folderId)).exists();
                            if (finExList || DeviceUtils.isNetworkAvailable()) {
                                HashMap<String, Object> nMap = new HashMap<>();
                                nMap.put("videoPath", finExList ? folderId : "https://media.example/pub" + url);
                                nMap.put("activityTitle", node.getName());
                                openActivity(".hotels.SlideShowVideoHelpActivity", nMap);
                                overridePendingTransition(R.anim.move_in, R.anim.move_out);
                            } else {
                                showToast(getString(R.string.network_connection_reqired));
                            }
                        }
                    }
                }
            });

            closePdfButton1 = findViewById(R.id.closePdf1);
            closePdfButton2 = findViewById(R.id.closePdf2);
            closePdfButton3 = findViewById(R.id.closePdf3);
            pageNumberText = findViewById(R.id.page_nbr_TV);
            CardView shareLayout_CV = findViewById(R.id.shareLayout_CV);
            // The share card is visible only when the node link's shareWith flag was true.
            shareLayout_CV.setVisibility(shareWith ? View.VISIBLE : View.GONE);

            //check city beacons
            BeaconSwitchView beaconSwitchView = findViewById(R.id.beaconSwitchView);
            webContainer = findViewById(R.id.web_container);

            // Selectable, focusable and long-clickable so the text can be copied while link spans
            // still react to taps.
            contentText = new TextView(this);
            contentText.setTextIsSelectable(true);
            contentText.setFocusable(true);
            contentText.setLongClickable(true);
            if (isInformationAssistantNode()) {
                // The beacon switch is visible only on the informationassistant node.
                beaconSwitchView.setVisibility(View.VISIBLE);
            }
            webContainer.addView(contentText);
            contentText.setTextColor(getResources().getColor(R.color.color_white_true));
            contentText.setLinkTextColor(getResources().getColor(R.color.color_blue_true));

            RecyclerView recyclerView2 = findViewById(R.id.hotelInfoAttachmentRecyclerView1);

            // The zoomable viewer stays hidden until the image list is known to be non-empty.
            imageView.setVisibility(View.GONE);
            //node images
            List<String[]> nodeImages = new ArrayList<>();

            //images from node
            if ((node != null) && (documentNumber != null) && documentNumber.equals("images_from_node")) {
                // The list is rebuilt from the TABLET variants, keeping only the text after the
                // last slash: a/b/pic.jpg becomes pic.jpg, and a name ending in a slash is kept
                // whole.
                imageNames = new ArrayList<>();
                if (AppData.getInstance().checkNodeImage(node)) {
                    nodeImages = node.getImages();
                }
                for (String[] id : nodeImages) {
                    String idStr = id[AppData.ImageFilter.TABLET.ordinal()];
                    int index = idStr.lastIndexOf('/');
                    if ((index >= 0) && (idStr.length() > (index + 1))) {
                        imageNames.add(idStr.substring(index + 1));
                    } else {
                        imageNames.add(idStr);
                    }
                }
            } else {
                if ((documentNumber != null) && documentNumber.equals("images_from_poi") && (poi != null)) {
                    // Same name extraction over the POI's photos.
                    imageNames = new ArrayList<>();
                    for (String[] id : poi.getPhotos()) {
                        String idStr = id[AppData.ImageFilter.TABLET.ordinal()];
                        int index = idStr.lastIndexOf('/');
                        if ((index >= 0) && (idStr.length() > (index + 1))) {
                            imageNames.add(idStr.substring(index + 1));
                        } else {
                            imageNames.add(idStr);
                        }
                    }
                } else {
                    //images from attachments
                    List<NamedList> attachments = new ArrayList<>();
                    if ((node != null) && (node.getAttachments() != null)) {
                        // The node's attachments win; the POI's are used only when the node has
                        // none.
                        attachments = node.getAttachments();
                    } else if ((poi != null) && (poi.getAttachments() != null)) {
                        attachments = poi.getAttachments();
                    }
                    if (!attachments.isEmpty() && (documentNumber != null)) {
                        // documentNumber must be a decimal index here; an index at or past the end
                        // leaves imageNames as it was.
                        int documentNumberInt = Integer.parseInt(documentNumber);
                        if (documentNumberInt < attachments.size()) {
                            imageNames = attachments.get(documentNumberInt).getList();
                        }
                    }
                }
            }

            // Expired cached PDFs are removed before the cache is consulted below.
            deleteExpiredCachedPdfs();
            String description = null;
            int questionsI = 0;
            if ((imageNames == null) || imageNames.isEmpty()) {
                if (node != null) {
                    // With no image list, the description, the node images and whether the node
                    // has questions decide the layout; questionsI is 1 when either question field
                    // is set.
                    description = node.getDescription();
                    if (AppData.getInstance().checkNodeImage(node)) {
                        nodeImages = node.getImages();
                    }
                    questionsI = (node.getUserProfile() == null) && (node.getUserProfileCorrectAnswers() == null) ? 0 : 1;

                    //info node with a single image only: show the image as a page
                    if ((node.getType() != null) && node.getType().equals(IHotelNode.NODE_TYPE.INFO.name()) &&
                            ((description == null) || description.isEmpty()) &&
                            (nodeImages.size() == 1) &&
                            (questionsI == 0)) {
                        // The single image becomes a viewer page only if its name is a key of the
                        // media map for the current mode.
                        AppDataContainer container = AppData.getInstance().getContainer();
                        if (container != null) {
                            if (imageNames == null) {
                                imageNames = new ArrayList<>();
                            }
                            if (hotelMode) {
                                //partner mode
                                if ((container.hotelMediaUrls != null) && container.hotelMediaUrls.containsKey(nodeImages.get(0)[AppData.ImageFilter.TABLET.ordinal()])) {
                                    String idStr = nodeImages.get(0)[AppData.ImageFilter.TABLET.ordinal()];
                                    int index = idStr.lastIndexOf('/');
                                    if ((index >= 0) && (idStr.length() > (index + 1))) {
                                        imageNames.add(idStr.substring(index + 1));
                                    } else {
                                        imageNames.add(idStr);
                                    }
                                }
                            } else {
                                //city mode
                                if ((container.cityMediaUrls != null) && container.cityMediaUrls.containsKey(nodeImages.get(0)[AppData.ImageFilter.TABLET.ordinal()])) {
                                    String idStr = nodeImages.get(0)[AppData.ImageFilter.TABLET.ordinal()];
                                    int index = idStr.lastIndexOf('/');
                                    if ((index >= 0) && (idStr.length() > (index + 1))) {
                                        imageNames.add(idStr.substring(index + 1));
                                    } else {
                                        imageNames.add(idStr);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            //all other separate images
            if ((imageNames != null) && !imageNames.isEmpty()) {
                // Viewer mode: hides the text page, its bar and bottom toolbar, shows the zoomable
                // image and sets up navigation and close buttons.
                pageOffsetX = 0;
                pageOffsetY = 0;
                LinearLayout bar = findViewById(R.id.bar);
                bar.setVisibility(View.GONE);
                BottomToolbar totb = findViewById(R.id.bottom_toolbar);
                totb.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // The previous and next buttons appear only for more than one page.
                // selectNavigationButtons later chooses which of the three pairs stays visible.
                if (imageNames.size() > 1) {
                    prevImageButton.setVisibility(View.VISIBLE);
                    nextImageButton.setVisibility(View.VISIBLE);

                    prevImageButton2.setVisibility(View.VISIBLE);
                    nextImageButton2.setVisibility(View.VISIBLE);

                    prevImageButton3.setVisibility(View.VISIBLE);
                    nextImageButton3.setVisibility(View.VISIBLE);
                }
                // All three close buttons start visible; selectNavigationButtons later hides two
                // of them.
                closePdfButton1.setVisibility(View.VISIBLE);
                closePdfButton2.setVisibility(View.VISIBLE);
                closePdfButton3.setVisibility(View.VISIBLE);
                //position size for close pdf button 1
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                RelativeLayout.LayoutParams pvp = new RelativeLayout.LayoutParams(
                        (int) (39 * metrics.density),
                        (int) (39 * metrics.density)
                );
                closePdfButton1.setPadding(
                        (int) (12 * metrics.density),
                        (int) (12 * metrics.density),
                        (int) (7 * metrics.density),
                        (int) (7 * metrics.density)
                );
                if ((screenSizeClass == 1) || (screenSizeClass == 2)) {
                    pvp = new RelativeLayout.LayoutParams(
                            (int) (40 * metrics.density),
                            (int) (40 * metrics.density)
                    );
                    closePdfButton1.setPadding(
                            (int) (11 * metrics.density),
                            (int) (11 * metrics.density),
                            (int) (7 * metrics.density),
                            (int) (7 * metrics.density)
                    );
                }
                pvp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pvp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                closePdfButton1.setLayoutParams(pvp);
                //position size for close pdf button 2
                pvp = new RelativeLayout.LayoutParams(
                        (int) (39 * metrics.density),
                        (int) (39 * metrics.density)
                );
                closePdfButton2.setPadding(
                        (int) (12 * metrics.density),
                        (int) (8 * metrics.density),
                        (int) (7 * metrics.density),
                        (int) (11 * metrics.density)
                );
                if ((screenSizeClass == 1) || (screenSizeClass == 2)) {
                    pvp = new RelativeLayout.LayoutParams(
                            (int) (40 * metrics.density),
                            (int) (40 * metrics.density)
                    );
                    closePdfButton2.setPadding(
                            (int) (11 * metrics.density),
                            (int) (7 * metrics.density),
                            (int) (7 * metrics.density),
                            (int) (11 * metrics.density)
                    );
                }
                pvp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pvp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                closePdfButton2.setLayoutParams(pvp);
                //position size for close pdf button 3
                pvp = new RelativeLayout.LayoutParams(
                        (int) (39 * metrics.density),
                        (int) (39 * metrics.density)
                );
                closePdfButton3.setPadding(
                        (int) (7 * metrics.density),
                        (int) (7 * metrics.density),
                        (int) (12 * metrics.density),
                        (int) (12 * metrics.density)
                );
                if ((screenSizeClass == 1) || (screenSizeClass == 2)) {
                    pvp = new RelativeLayout.LayoutParams(
                            (int) (40 * metrics.density),
                            (int) (40 * metrics.density)
                    );
                    closePdfButton3.setPadding(
                            (int) (7 * metrics.density),
                            (int) (7 * metrics.density),
                            (int) (11 * metrics.density),
                            (int) (11 * metrics.density)
                    );
                }
                pvp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pvp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                closePdfButton3.setLayoutParams(pvp);

                //get current image path
                String valImage = null;
                String valPdf = null;
                String pdfName = null;
                cityNodeSelected = false;
                AppDataContainer cont = AppData.getInstance().getContainer();
                if (cont != null) {
                    if (hotelMode) {
                        //partner name
                        if ((cont.hotelMediaUrls != null) && cont.hotelMediaUrls.containsKey(imageNames.get(imageIndex))) {
                            valImage = cont.hotelMediaUrls.get(imageNames.get(imageIndex)) + imageNames.get(imageIndex);
                        }
                    } else {
                        if ((cont.cityMediaUrls != null) && cont.cityMediaUrls.containsKey(imageNames.get(imageIndex))) {
                            valImage = cont.cityMediaUrls.get(imageNames.get(imageIndex)) + imageNames.get(imageIndex);
                        }
                    }
                    if (valImage == null) {
                        // The PDF name is the first name's part before any dash, with .jpg cut
                        // off: report-1.jpg gives report.pdf, and report.jpg gives report.pdf too.
                        String[] split1 = imageNames.get(0).split("-");
                        //strip a trailing ".jpg"
                        if (split1[0].contains(".jpg")) {
                            split1[0] = split1[0].substring(0, split1[0].length() - 4);
                        }
                        pdfName = split1[0] + ".pdf";
                        // PDFs are looked up only in the per-language media maps, and their URL
                        // gets the media host prefix.
                        if (hotelMode) {
                            //partner name
                            if ((cont.hotelLangMediaUrls != null) && cont.hotelLangMediaUrls.containsKey(pdfName)) {
                                valPdf = "https://media.example/pub" + cont.hotelLangMediaUrls.get(pdfName) + pdfName;
                            }
                        } else {
                            //city name
                            if ((cont.cityLangMediaUrls != null) && cont.cityLangMediaUrls.containsKey(pdfName)) {
                                valPdf = "https://media.example/pub" + cont.cityLangMediaUrls.get(pdfName) + pdfName;
                            }
                        }
                    }
                }
                if (valImage != null) {
                    //show file
                    imageView.setImageDrawable(AppData.getInstance().getImageByName(valImage, imageView));
                    // The number is one-based over the count, so index 2 of 5 shows 3 / 5; the
                    // save and share row appears only for images, never for PDFs.
                    String pageNumber = (imageIndex + 1) + " / " + imageNames.size();
                    pageNumberText.setText(pageNumber);
                    pageNumberText.setShadowLayer(10, 5, 5, getResources().getColor(R.color.color_black));
                    pageNumberText.invalidate();
                    LinearLayout saveAndShareLL = findViewById(R.id.saveAndShare_LL);
                    saveAndShareLL.setVisibility(View.VISIBLE);
                } else if ((valPdf != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                    // A PDF is first looked for in the mode's downloaded content folder,
                    // city_<destination>_<language> or hotel_<hotel>_<language>; an empty file
                    // counts as missing.
                    String subdst = "city_" + AppPreferences.getInstance().getDestinationId() + "_" + AppPreferences.getInstance().getDestinationLanguage();
                    if (hotelMode) {
                        subdst = "hotel_" + AppPreferences.getInstance().getHotelId() + "_" + AppPreferences.getInstance().getHotelLanguage();
                    }
                    String folderId = DeviceUtils.getStoragePath() + File.separator + subdst + File.separator + pdfName;
                    File pdfFile = new File(folderId);
                    if (!pdfFile.exists() || (pdfFile.length() <= 0)) {
                        //not in loaded, then we try to download it into the cache
                        String finalUrl = valPdf;
                        String finalSplit = pdfName;
                        // The download runs on its own HandlerThread. It writes to the cache under
                        // the PDF name plus a trailing underscore, and renames to the final name
                        // only in the finally block, once the transfer has completed, and then
                        // stores progress 100. The open-time checks therefore treat any cache file
                        // without the underscore as complete.
                        Runnable jobScheduler = new Runnable() {
                            @Override
                            public void run() {
                                // The download goes to the shared RESTImageCache folder rather
                                // than the content folder.
                                String cachePath = DeviceUtils.getStoragePath() + File.separator + "RESTImageCache" + File.separator + finalSplit;
                                BufferedInputStream bis = null;
                                BufferedOutputStream boStream = null;
                                URL url;
                                HttpURLConnection conn = null;
                                byte[] buf;
                                boolean complete = false;
                                try {
                                    url = new URL(finalUrl);
                                    conn = (HttpURLConnection) url.openConnection();

                                    // getContentLength gives -1 when the server sends no length.
                                    // The progress then stays 0 until the transfer ends.
                                    long fileLength = conn.getContentLength();
                                    // Free megabytes on the storage volume minus the file's
                                    // megabytes, both truncated: 500 MB free and a 30 MB file give
                                    // 470. With no length, -1 byte rounds to 0 MB subtracted.
                                    long minMemory = (long) ((float) new File(DeviceUtils.getStoragePath()).getFreeSpace() / 1048576.0f) - (long) ((float) fileLength / 1048576.0f);

                                    //keep at least 20 MB free
                                    long neededSp = 20;
                                    // Below 20 MB the job reports message 4 and returns; the
                                    // finally block still runs, so an existing counter is reset to
                                    // 0 and the looper quits.
                                    if (minMemory < neededSp) {
                                        if (pdfHandler != null) {
                                            pdfHandler.sendEmptyMessage(4);
                                        }
                                        return;
                                    }

                                    // The UI timer may already have created the counter; both
                                    // sides then share the same AtomicInteger through AppData.
                                    if (AppData.getInstance().getLoadedPdfProgress(finalSplit) == null) {
                                        AtomicInteger atomicProgress = new AtomicInteger(0);
                                        AppData.getInstance().setLoadedPdfProgress(finalSplit, atomicProgress);
                                    }
                                    bis = new BufferedInputStream(conn.getInputStream());
                                    // Writing under the underscore name means an interrupted
                                    // transfer never appears under the final name; the write
                                    // buffer is 100000 bytes.
                                    boStream = new BufferedOutputStream(new FileOutputStream(cachePath + "_"), 100000);
                                    int j;
                                    buf = new byte[100000];
                                    long total = 0;
                                    while ((j = bis.read(buf, 0, buf.length)) >= 0) {
                                        total += j;
                                        // The percentage is truncated to an int and held at 99
                                        // until the file is renamed. For example, 2500000 of
                                        // 10000000 bytes stores 25.
                                        AppData.getInstance().getLoadedPdfProgress(finalSplit).set(fileLength > 0 ? (int) Math.min(99.0, (double) total / (double) fileLength * 100.0) : 0);
                                        boStream.write(buf, 0, j);
                                    }
                                    // Complete means no length was announced or all announced
                                    // bytes arrived; an exception skips this and leaves it false.
                                    complete = (fileLength <= 0) || (total >= fileLength);
                                } catch (Exception e1) {
                                    AppLog.error("HotelInfoInformationActivity", "Exception!!!", e1);
                                } finally {
                                    if (boStream != null) {
                                        try {
                                            boStream.close();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    if (bis != null) {
                                        try {
                                            bis.close();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    if (conn != null) {
                                        conn.disconnect();
                                    }
                                    //finally rename file, if everything is correct
                                    AtomicInteger progress = AppData.getInstance().getLoadedPdfProgress(finalSplit);
                                    // A failed or cut-off transfer resets progress to 0. The
                                    // underscore file then stays behind and is deleted the next
                                    // time this PDF is opened with progress 0.
                                    if ((progress != null) && complete) {
                                        try {
                                            File realFile;
                                            realFile = new File(cachePath + "_");
                                            // Renaming only after the streams are closed keeps the
                                            // final name for finished files.
                                            realFile.renameTo(new File(cachePath));
                                            // The completion time is stored under the final file
                                            // name, and deleteExpiredCachedPdfs uses it to expire this cache
                                            // entry after two hours.
                                            Map<String, String> map1 = AppPreferences.getInstance().getMap("pdfCreateTime");
                                            map1.put(finalSplit, "" + System.currentTimeMillis());
                                            AppPreferences.getInstance().storeMap(map1, "pdfCreateTime");
                                        } catch (Exception ee) {
                                            AppLog.error("HotelInfoInformationActivity", "Exception!!!", ee);
                                        } catch (Error ee) {
                                            AppLog.error("HotelInfoInformationActivity", "Exception!!!", ee);
                                        }
                                        // Set only after the rename, so a poll that reads 100
                                        // finds the final file in place.
                                        progress.set(100);
                                    } else if (progress != null) {
                                        progress.set(0);
                                    }
                                    // This runs on the download thread, so myLooper is its looper;
                                    // quitting ends the thread after one job.
                                    Looper.myLooper().quitSafely();
                                }
                            }
                        };
                        try {
                            // v1 is the completed cache file and v2 the in-progress one with the
                            // trailing underscore; the counter shows whether a download in this
                            // process is running.
                            String v1 = DeviceUtils.getStoragePath() + File.separator + "RESTImageCache" + File.separator + finalSplit;
                            String v2 = DeviceUtils.getStoragePath() + File.separator + "RESTImageCache" + File.separator + finalSplit + "_";
                            boolean tfl1 = (new File(v1)).exists();
                            boolean tfl2 = (new File(v2)).exists();
                            int currentProgress = 0;
                            AtomicInteger progress = AppData.getInstance().getLoadedPdfProgress(finalSplit);
                            if (progress != null) {
                                currentProgress = progress.get();
                            }
                            // Progress 0 without a complete file means no download is running, so
                            // leftover partial data is deleted and a new download starts;
                            // deleteOnExit is the fallback when immediate deletion fails.
                            if ((currentProgress == 0) && !tfl1) {
                                //remove a partial download left behind
                                if (tfl2) {
                                    boolean tRes = (new File(v2)).delete();
                                    if (!tRes) {
                                        File file = new File(v2);
                                        file.deleteOnExit();
                                    }
                                }
                                //no file, must be downloaded as it is new download
                                boolean network = DeviceUtils.isNetworkAvailable();
                                // Offline, the viewer stays empty and only a toast appears.
                                if (!network) {
                                    showToast(getResources().getString(R.string.network_unavailable));
                                    return;
                                }
                                // The thread is named after the PDF file.
                                HandlerThread handlerThread = new HandlerThread(finalSplit);
                                handlerThread.start();
                                pdfHandler = new Handler(handlerThread.getLooper()) {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        //4: not enough free space
                                        if (msg.what == 4) {
                                            try {
                                                hostActivity4.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Hides the progress label, stops the poll and shows
                                                        // a one-button storage warning that cannot be
                                                        // dismissed by touching outside.
                                                        loadProgressText = findViewById(R.id.loadPdfProgress);
                                                        if (loadProgressText != null) {
                                                            loadProgressText.setVisibility(View.GONE);
                                                        }
                                                        if (progressTimer != null) {
                                                            progressTimer.cancel();
                                                            progressTimer = null;
                                                        }
                                                        String warningMsg = getString(R.string.insufficient_memory);
                                                        Dialog onExitDialog = AlertDialogBuilder.InstanceHolder.getInstance().createSingleButtonDialog(
                                                                hostActivity4,
                                                                getString(R.string.memory_check),
                                                                warningMsg,
                                                                getString(android.R.string.cancel),
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                                        dialog.dismiss();
                                                                    }
                                                                }
                                                        );
                                                        onExitDialog.setCanceledOnTouchOutside(false);
                                                        onExitDialog.show();
                                                    }
                                                });
                                            } catch (Exception ee) {
                                                AppLog.error("HotelInfoInformationActivity", "Exception!!!", ee);
                                            }
                                        }
                                    }
                                };
                                // The job runs on the download thread while the timer polls on the
                                // UI thread and opens the file once progress reaches 100.
                                pdfHandler.post(jobScheduler);

                                //progress display
                                loadProgressText = findViewById(R.id.loadPdfProgress);
                                loadProgressText.setVisibility(View.VISIBLE);
                                startPdfProgressTimer(finalSplit);
                            } else if ((currentProgress > 0) && (currentProgress < 100) && !tfl1) {
                                //progress display
                                loadProgressText = findViewById(R.id.loadPdfProgress);
                                loadProgressText.setVisibility(View.VISIBLE);
                                startPdfProgressTimer(finalSplit);
                            } else if (tfl1) {
                                // A completed cache file opens at once; renderPdfPage does not
                                // wrap, so imageIndex must already be a valid page.
                                ParcelFileDescriptor pfd1 = ParcelFileDescriptor.open(
                                        new File(v1), ParcelFileDescriptor.MODE_READ_ONLY);
                                pdfRenderer = new PdfRenderer(pfd1);
                                renderPdfPage();
                            } else {
                                // Reached only when the counter reads 100 or more while the
                                // completed file is missing.
                                showToast(getString(R.string.something_went_wrong));
                            }
                        } catch (Exception e) {
                            AppLog.error("HotelInfoInformationActivity", "Exception!!!", e);
                        }
                    } else {
                        try {
                            // The PDF already sits in the content folder and opens from there,
                            // bypassing the cache.
                            pdfRenderer = new PdfRenderer(
                                    ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)
                            );
                            renderPdfPage();
                        } catch (Exception e) {
                            AppLog.error("HotelInfoInformationActivity", "Exception!!!", e);
                        }
                    }
                }
            } else {
                // Text page mode runs only with a resolved node.
                if (node != null) {
                    cityNodeSelected = AppData.getInstance().isCityNode(node.getId());
                    advanced_tts = true;
                    if (jsonNode != null) {
                        isScrollable = false;
                    }

                    //default - we show Play button if audio file found for partner
                    isDebugShown = AppData.getInstance().isShowPlay();
                    if ((node.getOwnerType() != null) && node.getOwnerType().equals("HTL")) {
                        AGPoi ag = AppData.getInstance().getPoiById("poi");
                        if (ag != null) {
                            if (!ag.getAudioFiles().isEmpty()) {
                                isDebugShown = true;
                                AppData.getInstance().setShowPlay(true);
                            }
                        }
                    }
                    //refresh or create in service list activity
                    if (!hotelMode) {
                        //get our-services fragment if the fragment is in memory
                        if (savedInstanceState != null) {
                            try {
                                // The retained fragment survives recreation, so only its activity
                                // reference is refreshed; a missing fragment throws and is
                                // ignored.
                                actionBarHelper = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                                actionBarHelper.activity = this;
                            } catch (Exception ignored) {
                            }
                        } else {
                            //create the fragment for the first time
                            File fl = new File(DeviceUtils.getStoragePath() + File.separator + "servicesCache.json");
                            // The fragment is created only when a non-empty services cache exists
                            // or the network is up.
                            if ((fl.exists() && (fl.length() != 0)) || DeviceUtils.isNetworkAvailable()) {
                                actionBarHelper = new CommonServicesListFragment();
                                actionBarHelper.activity = this;
                                actionBarHelper.setRetainInstance(true);
                                actionBarHelper.cacheFile = fl;
                                getSupportFragmentManager().beginTransaction().add(R.id.serviceListContainer, actionBarHelper, "777").commit();
                            } else {
                                //no cached services and no network
                                isSoundOn = false;
                            }
                        }
                    } else {
                        isSoundOn = false;
                    }

                    //header
                    chooseFilter(node.getName());
                    //left right arrow
                    ImageView ll_arrow = findViewById(R.id.iconsLLPanelLeftArrow);
                    ImageView rl_arrow = findViewById(R.id.iconsLLPanelRightArrow);
                    int orientation = this.getResources().getConfiguration().orientation;
                    // Strip arrows are hidden for location nodes, for fewer than 2 images, and on
                    // screen class 2 in landscape with fewer than 3; otherwise this activity's
                    // onTouch handles them.
                    int icN = nodeImages.size();
                    if (((node.getType() != null) && node.getType().equals(IHotelNode.NODE_TYPE.LOCATION.name())) ||
                            (icN < 2) || (((screenSizeClass == 2) && (orientation == Configuration.ORIENTATION_LANDSCAPE)) && (icN < 3))) {
                        ll_arrow.setVisibility(View.GONE);
                        rl_arrow.setVisibility(View.GONE);
                    } else {
                        ll_arrow.setVisibility(View.VISIBLE);
                        rl_arrow.setVisibility(View.VISIBLE);
                        ll_arrow.setOnTouchListener(this);
                        rl_arrow.setOnTouchListener(this);
                    }

                    // The text page is built when there is a description, questions, or a
                    // notification payload. Otherwise the activity closes and, when the node has
                    // images, reopens itself as an image viewer.
                    if (((description != null) && !description.isEmpty())
                            || (questionsI != 0) || (jsonNode != null)
                    ) {
                        scrollView.setVisibility(View.VISIBLE);
                        // Text size in sp steps up with the screen class: 16, 18 for class 1 and
                        // 22 for class 2.
                        contentText.setTextSize(16);
                        if (screenSizeClass == 1) {
                            contentText.setTextSize(18);
                        } else if (screenSizeClass == 2) {
                            contentText.setTextSize(22);
                        }
                        if (description == null) {
                            description = "";
                        }
                        // The description is wrapped in an HTML body; the legacy mode flag on N
                        // and later parses like the older single-argument call.
                        String htmlString = "<html><body bgcolor=#F1F1F1>" + description + "</body></html>";
                        Spanned sp;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            sp = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            sp = Html.fromHtml(htmlString);
                        }

                        mapObjectIds = node.getMapObjects();
                        //replace all internal links with direct "clickable links
                        Map<String, String> refMap = node.getInternalRefs();
                        if ((refMap != null) && !refMap.isEmpty()) {
                            SpannableString ss = new SpannableString(sp);

                            for (String key : refMap.keySet()) {
                                String pNodeName = key;
                                // ss is built from sp, so offsets found in sp's plain text match
                                // ss character for character.
                                int start = sp.toString().indexOf(pNodeName);
                                int end = start + pNodeName.length();
                                // A phrase not found (-1) is skipped.
                                if (start >= 0) {
                                    String ref = refMap.get(pNodeName);
                                    if (ref != null) {
                                        if (ref.startsWith("poi:")) {
                                            //add poi link
                                            ClickableSpan nodeSpan = new ClickableSpan() {
                                                @Override
                                                public void onClick(View view) {
                                                    long currentTime = SystemClock.uptimeMillis();
                                                    //check id of "poi"
                                                    String id = ref.substring(4);
                                                    if (!id.isEmpty()) {
                                                        // For example a second tap 400 ms after the first is
                                                        // ignored, and a tap on the same POI is ignored even
                                                        // later, until onStart clears lastClickedId.
                                                        if ((currentTime > lastClickTime + 1000) &&
                                                                ((lastClickedId == null) || !lastClickedId.equals(id))) {
                                                            try {
                                                                lastClickTime = currentTime;
                                                                lastClickedId = id;
                                                                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_violet)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                                contentText.setText(ss);
                                                                AGPoi ag = AppData.getInstance().getPoiById(id);
                                                                // Only POIs known to AppData with a loaded poi
                                                                // object open; others show object not found.
                                                                if ((ag != null) && (ag.poi != null)) {
                                                                    //select templates
                                                                    if (ag.poi.getViewType() == PoiViewType.web) {
                                                                        Intent poiIntent = new Intent(HotelInfoInformationActivity.this, HotelInfoPOIHtmlOfflineActivity.class);
                                                                        Bundle poiExtras = new Bundle();
                                                                        poiExtras.putString("poiId", id);
                                                                        poiExtras.putString("activityTitle", pNodeName);
                                                                        poiIntent.putExtras(poiExtras);
                                                                        startActivity(poiIntent);
                                                                    } else if (ag.poi.getViewType() == PoiViewType.business) {
                                                                        Intent poiIntent = new Intent(HotelInfoInformationActivity.this, HotelInfoPOIBusinessActivity.class);
                                                                        Bundle poiExtras = new Bundle();
                                                                        poiExtras.putString("poiId", id);
                                                                        poiExtras.putString("activityTitle", pNodeName);
                                                                        poiIntent.putExtras(poiExtras);
                                                                        startActivity(poiIntent);
                                                                    } else {
                                                                        Intent poiIntent = new Intent(HotelInfoInformationActivity.this, HotelInfoPOIActivity.class);
                                                                        Bundle poiExtras = new Bundle();
                                                                        poiExtras.putString("poiId", id);
                                                                        poiExtras.putString("activityTitle", pNodeName);
                                                                        poiIntent.putExtras(poiExtras);
                                                                        startActivity(poiIntent);
                                                                    }
                                                                } else {
                                                                    showToast(getResources().getString(R.string.object_not_found));
                                                                    // Clearing the id on failure lets the same link be
                                                                    // tried again once 1000 ms have passed.
                                                                    lastClickedId = null;
                                                                }
                                                            } catch (Exception e) {
                                                                AppLog.error("HotelInfoInformationActivity", "Opening a poi: ", e);
                                                                showToast(getResources().getString(R.string.something_went_wrong));
                                                                lastClickedId = null;
                                                            }
                                                        }
                                                    }
                                                }
                                            };
                                            ss.setSpan(nodeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_button_blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        } else {
                                            if (ref.startsWith("node:")) {
                                                //add regular link to node
                                                ClickableSpan nodeSpan = new ClickableSpan() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        long currentTime = SystemClock.uptimeMillis();
                                                        String id = ref.substring(5);
                                                        if (!id.isEmpty()) {
                                                            if ((currentTime > lastClickTime + 1000) &&
                                                                    ((lastClickedId == null) || !lastClickedId.equals(id))) {
                                                                try {
                                                                    lastClickTime = currentTime;
                                                                    lastClickedId = id;
                                                                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_violet)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                                    contentText.setText(ss);

                                                                    AdsManager adSystem = AdsManager.getInstance();
                                                                    if (adSystem.getAdById(id) != null) {
                                                                        onAdClicked(id);
                                                                    } else if (id.equals(AppData.getInstance().getOffersRootNodeId())) {
                                                                        //show node with unlocked offers list
                                                                        openNode(AdsManager.buildOffersNode(AppData.getInstance().getNodeById(id)));
                                                                    } else {
                                                                        Node nextNode = AppData.getInstance().getNodeById(id);
                                                                        if ((nextNode != null) && ((nextNode.getActivityClassName() == null) ||
                                                                                ((nextNode.getActivityClassName() != null) && !nextNode.getActivityClassName().equals(".FastMapActivity")))) {
                                                                            //set current subdestination id first
                                                                            if (nextNode.getLocation() != null) {
                                                                                AppData.getInstance().setCurrentSubdestinationId(id);
                                                                            }
                                                                            Map<String, Object> params = new HashMap<>();
                                                                            HashMap<String, Object> params0 = new HashMap<>();
                                                                            // Gives the target an empty params map if it has
                                                                            // none, before it is opened.
                                                                            if (nextNode.getParams() == null) {
                                                                                nextNode.setParams(params0);
                                                                            }
                                                                            // Info nodes that come from an attachment open in
                                                                            // this same activity as attachment list 0.
                                                                            if (IHotelNode.NODE_TYPE.INFO.name().equals(nextNode.getType()) && nextNode.isFromAttachment()) {
                                                                                //attachment
                                                                                params.put("nodeId", nextNode.getId());
                                                                                params.put("documentNumber", "0");
                                                                                params.put("activityTitle", nextNode.getName());
                                                                                openActivity(".hotels.HotelInfoInformationActivity", params);
                                                                            } else {
                                                                                applyBackgroundParams(nextNode);
                                                                                //offers node opened while another subdestination is current
                                                                                if (nextNode.getId().equals(AppData.getInstance().getOffersRootNodeId())
                                                                                        && (AppData.getInstance().getCurrentSubdestinationId() != null) && !AppData.getInstance().getCurrentSubdestinationId().equals(id)) {
                                                                                    AdsManager advertisementManager = AdsManager.getInstance();
                                                                                    //adjust children list of offers node
                                                                                    nextNode = advertisementManager.buildOffersNode(nextNode);
                                                                                }
                                                                                openNode(nextNode);
                                                                            }
                                                                        } else {
                                                                            showToast(getResources().getString(R.string.object_not_found));
                                                                            lastClickedId = null;
                                                                        }
                                                                    }
                                                                } catch (Exception e) {
                                                                    AppLog.error("HotelInfoInformationActivity", "Opening a node: ", e);
                                                                    showToast(getResources().getString(R.string.something_went_wrong));
                                                                    lastClickedId = null;
                                                                }
                                                            }
                                                        }
                                                    }
                                                };
                                                ss.setSpan(nodeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_button_blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            } else {
                                                //add link to route
                                                if (ref.startsWith("route:")) {
                                                    // route:r7,poi:12,poi:15 gives id r7 and the list
                                                    // [12, 15]; every later part loses its first four
                                                    // characters whatever its prefix. A part too short
                                                    // to cut makes the id null and no link is added.
                                                    String id = null;
                                                    List<String> params = new ArrayList<>();
                                                    try {
                                                        String[] parts = ref.split(",");
                                                        for (int i = 0; i < parts.length; i++) {
                                                            if (i == 0) {
                                                                id = parts[i].substring(6);
                                                            } else {
                                                                params.add(parts[i].substring(4));
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        id = null;
                                                    }
                                                    // The route number is resolved once while the text
                                                    // is built; routes without a positive number stay
                                                    // plain text.
                                                    if ((id != null) && !id.isEmpty()) {
                                                        AppData.getInstance().setRoutesStringIdsToIntegers();
                                                        Integer num = AppData.getInstance().getRoutesStringIdsToIntegers().get(id);
                                                        if ((num != null) && (num > 0)) {
                                                            String finalId = id;
                                                            ClickableSpan poiSpan = new ClickableSpan() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    long currentTime = SystemClock.uptimeMillis();
                                                                    if ((currentTime > lastClickTime + 1000) &&
                                                                            ((lastClickedId == null) || !lastClickedId.equals(finalId))) {
                                                                        try {
                                                                            lastClickTime = currentTime;
                                                                            lastClickedId = finalId;
                                                                            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_violet)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                                            contentText.setText(ss);
                                                                            Map<String, Object> map = new HashMap<>();
                                                                            if ((params != null) && !params.isEmpty()) {
                                                                                map.put("poiList", params);
                                                                            }
                                                                            map.put("key_route_id", num);
                                                                            openActivity(".FastMapActivity", map);
                                                                        } catch (Exception e) {
                                                                            AppLog.error("HotelInfoInformationActivity", "Opening a route: ", e);
                                                                            showToast(getResources().getString(R.string.something_went_wrong));
                                                                            lastClickedId = null;
                                                                        }
                                                                    }
                                                                }
                                                            };
                                                            ss.setSpan(poiSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_button_blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                            ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // ss carries every link span; without refs the parsed text is shown as
                            // it is.
                            contentText.setText(ss);
                        } else {
                            contentText.setText(sp);
                        }
                        //check questions
                        String tNode;
                        // When the node lists correct-answer node ids, the text is replaced by a
                        // result summary: one heading per question node followed by a verdict from
                        // the skipped and answered maps.
                        if (((tNode = node.getUserProfileCorrectAnswers()) != null) && !tNode.isEmpty()) {
                            int validQuestionsAmount;
                            try {
                                // The amount may arrive as an Integer or as a Double, so 3.0
                                // becomes 3; missing params or another type make it 0, which means
                                // no summary heading and no prize card.
                                try {
                                    validQuestionsAmount = (int) node.getLink().getParams().get("validQuestionsAmount");
                                } catch (ClassCastException e) {
                                    validQuestionsAmount = (int) ((double) node.getLink().getParams().get("validQuestionsAmount"));
                                }
                            } catch (Exception e) {
                                validQuestionsAmount = 0;
                                AppLog.error("HotelInfoInformationActivity", "Exception!!!", e);
                            }
                            StringBuilder res = new StringBuilder();
                            //"skipped" list
                            Map<String, String> qMap1 = QuestionsHelper.getSkipped();
                            //"successful" list
                            Map<String, String> qMap2 = QuestionsHelper.getAnswered();
                            // A comma-separated list of question node ids; ids unknown to AppData
                            // are skipped entirely, heading included.
                            String[] tSplit = tNode.split(",");
                            //count of questions with successful result
                            int successfulAmount = 0;
                            for (String link : tSplit) {
                                Node n = AppData.getInstance().getNodeById(link);
                                if (n != null) {
                                    String cNodeName = n.getName();
                                    res.append("<h3>").append(cNodeName).append("</h3>");
                                    //result block
                                    String cRet = qMap1.get(link);
                                    String cRet2 = qMap2.get(link);
                                    // Values start with a status word and may carry a time after a
                                    // colon. Only skipped: not correct when it starts with passed.
                                    // Both: a canceled skip follows the answer's status, a passed
                                    // skip is not correct when it is later. Only answered:
                                    // passed_with_ok counts as correct, passed_with_fail or
                                    // not_passed as not correct. Neither: not correct.
                                    if ((cRet != null) || (cRet2 != null)) {
                                        if ((cRet != null) && (cRet2 == null)) {
                                            if (cRet.startsWith("passed")) {
                                                res.append("<p><i>").append(getResources().getString(R.string.not_correct)).append("</i></p>");
                                            }
                                        } else if (cRet != null) {
                                            //for canceled tests, suppose passed without errors
                                            if ((cRet.startsWith("canceled")) && (cRet2.startsWith("passed_with_ok"))) {
                                                successfulAmount++;
                                                res.append("<p>").append(getResources().getString(R.string.page_passed_ok)).append("<br><i>").append(getResources().getString(R.string.correct)).append("</i></p>");
                                                //for canceled tests, suppose not passed
                                            } else if ((cRet.startsWith("canceled")) && (cRet2.startsWith("passed_with_fail") || cRet2.startsWith("not_passed"))) {
                                                res.append("<p><i>").append(getResources().getString(R.string.not_correct)).append("</i></p>");
                                            } else if (cRet.startsWith("passed")) {
                                                //skipped after the answer was given
                                                try {
                                                    // For example skipped passed:1700 against answered
                                                    // passed_with_ok:1600 gives not correct, because the
                                                    // skip came after the answer.
                                                    String cRetTime = cRet.split(":")[1];
                                                    String cRetTime2 = cRet2.split(":")[1];
                                                    if (Long.parseLong(cRetTime) > Long.parseLong(cRetTime2)) {
                                                        res.append("<p><i>").append(getResources().getString(R.string.not_correct)).append("</i></p>");
                                                    }
                                                } catch (Exception e) {
                                                    AppLog.error("HotelInfoInformationActivity", "Exception!!!", e);
                                                }
                                            }
                                        }
                                        // Reaching here with cRet null means cRet2 is set, because
                                        // the outer check requires one of them.
                                        if ((cRet == null) && cRet2.startsWith("passed_with_ok")) {
                                            successfulAmount++;
                                            res.append("<p>").append(getResources().getString(R.string.page_passed_ok)).append("<br><i>").append(getResources().getString(R.string.correct)).append("</i></p>");
                                        } else if ((cRet == null) && (cRet2.startsWith("passed_with_fail") || cRet2.startsWith("not_passed"))) {
                                            res.append("<p><i>").append(getResources().getString(R.string.not_correct)).append("</i></p>");
                                        }
                                    } else {
                                        res.append("<p><i>").append(getResources().getString(R.string.not_correct)).append("</i></p>");
                                    }
                                }
                            }
                            Spanned sp2;
                            // The centered heading is added only when validQuestionsAmount is
                            // positive and at least that many answers succeeded; otherwise a line
                            // break precedes the results.
                            if ((validQuestionsAmount > 0) && ((validQuestionsAmount <= 0) || (successfulAmount >= validQuestionsAmount))) {
                                String preAns = node.getDescription();
                                // A description longer than 7 characters loses one surrounding
                                // paragraph pair so it fits inside the heading, so <p>Well
                                // done</p> becomes Well done; shorter ones are dropped.
                                if ((preAns != null) && !preAns.isEmpty() && (preAns.length() > 7)) {
                                    if (preAns.startsWith("<p>") && preAns.endsWith("</p>")) {
                                        preAns = preAns.substring(3, preAns.length() - 4);
                                    }
                                } else {
                                    preAns = "";
                                }
                                preAns = "<h2 style='text-align: center;'>" + preAns + "</h2>";
                                String htmlString2 = "<html><body bgcolor=#F1F1F1>" + preAns + res + "</body></html>";
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    sp2 = Html.fromHtml(htmlString2, Html.FROM_HTML_MODE_LEGACY);
                                } else {
                                    sp2 = Html.fromHtml(htmlString2);
                                }
                            } else {
                                String htmlString2 = "<html><body bgcolor=#F1F1F1><br>" + res + "</body></html>";
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    sp2 = Html.fromHtml(htmlString2, Html.FROM_HTML_MODE_LEGACY);
                                } else {
                                    sp2 = Html.fromHtml(htmlString2);
                                }
                            }
                            contentText.setText(sp2);
                            //prize not yet received for this node?
                            boolean tFl = true;
                            // A prize counts as already received when the local questions database
                            // has a table named localPrizeInfoForNode_ plus the id part after the
                            // last dash; id city-42 checks localPrizeInfoForNode_42.
                            List<String> tablesFromDb = SQLiteHelper.listOfTableNames(ResourceProvider.getLocalQuestionsInfoDBPath());
                            for (String ti : tablesFromDb) {
                                String prizeNodeId = node.getId();
                                if (node.getId().lastIndexOf("-") > 0) {
                                    prizeNodeId = node.getId().substring(node.getId().lastIndexOf("-") + 1);
                                }
                                if ((ti != null) && ti.equals("localPrizeInfoForNode_" + prizeNodeId)) {
                                    tFl = false;
                                    break;
                                }
                            }
                            //show "prize received"
                            if (tFl && (successfulAmount >= validQuestionsAmount) && (validQuestionsAmount > 0)) {
                                CardView prize_receivedCV = findViewById(R.id.check_yourself_CV);
                                TextView check_yourself_TV = findViewById(R.id.check_yourself_TV);
                                if ((prize_receivedCV != null) && (check_yourself_TV != null)) {
                                    check_yourself_TV.setText(getResources().getString(R.string.prize_received));
                                    prize_receivedCV.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        contentText.setLinksClickable(true);
                        // The movement method is what lets the clickable spans receive taps.
                        contentText.setMovementMethod(LinkMovementHelper.getInstance(this));

                        // beaconVisible decides whether the map button appears: map object links,
                        // a location node when the hotel city is known, or an info node with both
                        // coordinates non-zero.
                        if (((mapObjectIds == null) || mapObjectIds.isEmpty())) {
                            //check if it is location, that may be shown on map (if the hotel city is known)
                            if ((node.getType() != null) && node.getType().equals(IHotelNode.NODE_TYPE.LOCATION.name()) && (AppPreferences.getInstance().getHotelCityId() != null)) {
                                beaconVisible = true;
                                TextView providerButtonTV;
                                //change text on button
                                if ((providerButtonTV = findViewById(R.id.buttonShowOnMapTV)) != null) {
                                    providerButtonTV.setText(getResources().getString(R.string.partner_on_map_2));
                                }
                            } else if ((node.getType() != null) && node.getType().equals(IHotelNode.NODE_TYPE.INFO.name()) && (node.getLat() != 0) && (node.getLng() != 0)) {
                                //we have geo-location
                                beaconVisible = true;
                            }
                        } else {
                            //link to poi
                            beaconVisible = true;
                        }
                        if (node.getName() != null) {
                            titleView.setText(node.getName());
                            updateTitleLayout();
                        }
                        // Each node image becomes a strip item using the MOBILE variant's file
                        // name, resolved through the mode's media map or the node/1/<id>/<name>
                        // path. Tapping an item reopens this activity as a viewer at that image.
                        if (AppData.getInstance().checkNodeImage(node)) {
                            scroller.setVisibility(View.VISIBLE);
                            int c = 0;
                            for (String[] imageId : nodeImages) {
                                View view = LayoutInflater.from(this).inflate(R.layout.hotel_info_image_list_item, null);
                                FrameLayout hotelPictureHistory = view.findViewById(R.id.hotelInfoPictureFL);
                                //info about image (if available)
                                TextView infoArrow = view.findViewById(R.id.information);
                                ImageView dPic = view.findViewById(R.id.hotelInfoPicture);
                                // A single image on screen class 0 in portrait is stretched to the
                                // full display width.
                                if ((screenSizeClass == 0) && (nodeImages.size() == 1) && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                                    //adjust size to show picture full screen size
                                    RelativeLayout.LayoutParams pv = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    scroller.setLayoutParams(pv);
                                    FrameLayout.LayoutParams pvp = new FrameLayout.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    phpImagesLayout.setLayoutParams(pvp);
                                    LinearLayout.LayoutParams pvp1 = new LinearLayout.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    hotelPictureHistory.setPadding(0, 0, 0, 0);
                                    hotelPictureHistory.setLayoutParams(pvp1);
                                    FrameLayout.LayoutParams pvp2 = new FrameLayout.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    dPic.setScaleType(ImageView.ScaleType.FIT_XY);
                                    dPic.setLayoutParams(pvp2);
                                }
                                String valImage = null;
                                String imageId02 = imageId[AppData.ImageFilter.MOBILE.ordinal()];
                                //adjust image-id, no need for path names
                                int lastIndex = imageId02.lastIndexOf('/');
                                if ((lastIndex >= 0) && (imageId02.length() > (lastIndex + 1))) {
                                    imageId02 = imageId02.substring(lastIndex + 1);
                                }
                                AppDataContainer cont = AppData.getInstance().getContainer();
                                if (cont != null) {
                                    if (hotelMode) {
                                        //partner name
                                        if ((cont.hotelMediaUrls != null) && cont.hotelMediaUrls.containsKey(imageId02)) {
                                            valImage = cont.hotelMediaUrls.get(imageId02) + imageId02;
                                        }
                                    } else {
                                        if ((cont.cityMediaUrls != null) && cont.cityMediaUrls.containsKey(imageId02)) {
                                            valImage = cont.cityMediaUrls.get(imageId02) + imageId02;
                                        }
                                    }
                                }
                                if (valImage == null) {
                                    //node mode
                                    valImage = "node/1/" + node.getId() + "/" + imageId02;
                                }
                                dPic.setImageDrawable(AppData.getInstance().getImageByName(valImage, dPic));

                                //imageInfo
                                if (jsonNode == null) {
                                    final String imageInfo = AppData.getInstance().getImageInfoByName(valImage);
                                    if ((infoArrow != null) && (imageInfo != null)) {
                                        infoArrow.setVisibility(View.VISIBLE);
                                        infoArrow.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                ComponentUtils.showImageInfo(HotelInfoInformationActivity.this, imageInfo);
                                            }
                                        });
                                    }
                                }
                                //open image on full screen
                                int finalC = c;
                                hotelPictureHistory.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getLocaleResource(finalC);
                                    }
                                });
                                c++;
                                phpImagesLayout.addView(view);
                            }
                        }
                    } else {
                        // finish only schedules closing, so the rest of onCreate still runs; the
                        // viewer started below then takes this page's place.
                        finish();
                        if (!nodeImages.isEmpty()) {
                            getLocaleResource(0);
                        }
                    }
                    //show "Show-on-map" button as it may be need
                    if (beaconVisible) {
                        CardView showOnMap = findViewById(R.id.buttonShowOnMapCV);
                        if (showOnMap != null) {
                            showOnMap.setVisibility(View.VISIBLE);
                            setupToolbar();
                        }
                    }

                    // The node's attachment list must not be null here.
                    attachments = node.getAttachments();
                    if (!attachments.isEmpty()) {
                        Map<String, String> map = AppPreferences.getInstance().getMap("citiesViewMode");
                        String cid_07 = AppPreferences.getInstance().getDestinationId();
                        // The city counts as offline when the citiesViewMode map holds an entry
                        // for the destination other than online.
                        boolean isOfflineCity = ((map.get(cid_07) != null) && !map.get(cid_07).equals("online"));
                        if (hotelMode || DeviceUtils.isNetworkAvailable() || isOfflineCity) {
                            recyclerView2.setVisibility(View.VISIBLE);
                            recyclerView2.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                            HotelInfoImagesAdapter hotelInfoImagesAdapter = new HotelInfoImagesAdapter(this, attachments, node.getId(), hotelMode);
                            recyclerView2.setAdapter(hotelInfoImagesAdapter);
                        }
                    }

                    //now snapshots
                    List<String[]> snapshotImages = ((NodeDocWrapper) node).getSnapshots();
                    if ((snapshotImages != null) && (snapshotImages.size() > 0) && (snapshotImages.get(0) != null) && (snapshotImages.get(0).length > 0)) {
                        try {
                            String valImage = null;
                            AppDataContainer cont = AppData.getInstance().getContainer();
                            if (cont != null) {
                                // The thumbnail is looked up in the city map, then the hotel map,
                                // then the node path.
                                if ((cont.cityMediaUrls != null) && cont.cityMediaUrls.containsKey(snapshotImages.get(0)[0])) {
                                    valImage = cont.cityMediaUrls.get(snapshotImages.get(0)[0]) + snapshotImages.get(0)[0];
                                }
                                if ((valImage == null) && (cont.hotelMediaUrls != null) && cont.hotelMediaUrls.containsKey(snapshotImages.get(0)[0])) {
                                    valImage = cont.hotelMediaUrls.get(snapshotImages.get(0)[0]) + snapshotImages.get(0)[0];
                                }
                            }
                            if (valImage == null) {
                                //node mode
                                valImage = "node/1/" + nodeId + "/" + snapshotImages.get(0)[0];
                            }

                            //now we decide to show videoImage here
                            videoImage.setVisibility(View.VISIBLE);
                            videoImage.setImageDrawable(AppData.getInstance().getImageByName(valImage, videoImage));
                        } catch (Exception e) {
                            AppLog.error("HotelInfoInformationActivity", "Exception!!!", e);
                        }
                    }

                    //check any questions to show "check yourself"
                    CardView check_yourself_CV = findViewById(R.id.check_yourself_CV);
                    //user profile
                    List<Question> quTemp = node.getUserProfile();
                    // Profile questions on the node show the check card that leads to
                    // QuestionsActivity.
                    if ((quTemp != null) && !quTemp.isEmpty() && (check_yourself_CV != null)) {
                        check_yourself_CV.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (imageView.getVisibility() != View.VISIBLE)
            return;
        imageView.fitToSize(imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ((webContainer != null) && (contentText != null)) {
            webContainer.removeAllViews();
        }
        if ((node != null) && (jsonNode == null)) {
            AppPreferences.getInstance().setLastPageId("node:" + node.getId());
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (pdfRenderer != null) {
            try {
                pdfRenderer.close();
            } catch (Exception e) {
                AppLog.error("HotelInfoInformationActivity", "Exception!!!", e);
            }
            pdfRenderer = null;
        }
    }

    @Override
    public void onStart() {
        // Clearing lastClickedId lets the link tapped before leaving open again when the user
        // returns.
        super.onStart();
        //clear viewed
        lastClickedId = null;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageIndex = savedInstanceState.getInt("lastImageIndex", 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        scrollHandler.removeCallbacks(scrollTick);
        scrollHandler.post(scrollTick);
    }

    //auto-scrolls the image strip one picture at a time until paused
    private void resumeScrollAnimation() {
        if (isPaused) {
            return;
        }
        scrollHandler.postDelayed(scrollTick, scrollStep == 0 ? 300 : 7000);
        HorizontalScrollView scroller = findViewById(R.id.hotelInfoInformationImageslScrollView);
        if (scroller == null) {
            return;
        }
        LinearLayout imagesLayout = (LinearLayout) scroller.getChildAt(0);
        if (imagesLayout == null) {
            return;
        }
        int childCount = imagesLayout.getChildCount();
        if (scrollStep >= childCount) {
            scrollAnimator = ObjectAnimator.ofInt(scroller, "scrollX", 0);
            scrollStep = 0;
        } else {
            scrollAnimator = ObjectAnimator.ofInt(scroller, "scrollX", imagesLayout.getChildAt(scrollStep).getLeft());
        }
        scrollAnimator.setDuration(scrollStep == 0 ? 200 : 5000);
        scrollAnimator.start();
        scrollStep++;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("lastImageIndex", imageIndex);
    }

    /**
     * Wraps imageIndex over imageNames, so with 4 names index 4 becomes 0 and -1 becomes 3, then
     * resolves the name through the mode's media map. A name missing from the map leaves the
     * previous image on screen while the page number still changes.
     */
    private void showCurrentImage() {
        pageOffsetX = 0;
        pageOffsetY = 0;
        if (imageIndex >= imageNames.size()) {
            imageIndex = 0;
        } else if (imageIndex < 0) {
            imageIndex = imageNames.size() - 1;
        }
        String imageName = null;
        AppDataContainer container = AppData.getInstance().getContainer();
        if (container != null) {
            if (hotelMode) {
                if ((container.hotelMediaUrls != null) && container.hotelMediaUrls.containsKey(imageNames.get(imageIndex))) {
                    imageName = container.hotelMediaUrls.get(imageNames.get(imageIndex)) + imageNames.get(imageIndex);
                }
            } else {
                if ((container.cityMediaUrls != null) && container.cityMediaUrls.containsKey(imageNames.get(imageIndex))) {
                    imageName = container.cityMediaUrls.get(imageNames.get(imageIndex)) + imageNames.get(imageIndex);
                }
            }
        }
        if (imageName != null) {
            imageView.setImageDrawable(AppData.getInstance().getImageByName(imageName, imageView));
        }
        String pageNumber = (imageIndex + 1) + " / " + imageNames.size();
        pageNumberText.setText(pageNumber);
        pageNumberText.setShadowLayer(10, 5, 5, getResources().getColor(R.color.color_black));
        pageNumberText.invalidate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                saveDisplayedImage();
            } else {
                showToast(getResources().getString(R.string.no_permission));
            }
        } else if (requestCode == 5) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                shareDisplayedImage();
            } else {
                showToast(getResources().getString(R.string.no_permission));
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        HorizontalScrollView scroller = findViewById(R.id.hotelInfoInformationImageslScrollView);
        isPaused = true;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scrollAnimating) {
                    if (view.getTag().equals("ipla")) {
                        // The scroll view clamps its scroll position, so -3000 simply means the
                        // start of the strip.
                        scrollAnimator = ObjectAnimator.ofInt(scroller, "scrollX", -3000);
                        scrollAnimator.setDuration(3000);
                        scrollAnimator.start();
                    } else if (view.getTag().equals("ipra")) {
                        try {
                            // 3000 px past the content width, clamped to the end; without a child
                            // the target is 3000.
                            scrollAnimator = ObjectAnimator.ofInt(scroller, "scrollX", scroller.getChildAt(0).getWidth() + 3000);
                        } catch (Exception e) {
                            scrollAnimator = ObjectAnimator.ofInt(scroller, "scrollX", 3000);
                        }
                        scrollAnimator.setDuration(3000);
                        scrollAnimator.start();
                    }
                    scrollAnimating = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollAnimator != null) {
                    scrollAnimator.cancel();
                    scrollAnimator = null;
                }
                view.invalidate();
                scrollAnimating = false;
                break;
        }

        return true;
    }

    @Override
    public void onViewString(View view, String string) {
        Map<String, Object> map = new HashMap<>();
        String nodeId = node.getId();
        map.put("nodeId", nodeId);
        map.put("documentNumber", string);
        map.put("activityTitle", attachments.get(Integer.parseInt(string)).getName());
        dialogShown = true;
        openActivity(".hotels.HotelInfoInformationActivity", map);
    }

    public void saveImageToGallery(View view) {
        // Save button handler: on M and later it asks for storage write permission with request
        // code 4 and saves once the result arrives; older versions save at once and animate the
        // press.
        try {
            if (view != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    view.startAnimation(clickAnimation);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //ask user for permission
                    requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 4);
                } else {
                    saveDisplayedImage();
                }
            } else {
                saveDisplayedImage();
            }
        } catch (Exception e) {
            AppLog.error("HotelInfoInformationActivity", "Exception!!!", e);
            showToast(getString(R.string.something_went_wrong));
        }
    }

    public void shareImage(View view) {
        // Share button handler, working like saveImageToGallery but with request code 5.
        try {
            if (view != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    view.startAnimation(clickAnimation);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //ask user for permission
                    requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 5);
                } else {
                    shareDisplayedImage();
                }
            } else {
                shareDisplayedImage();
            }
        } catch (Exception e) {
            AppLog.error("HotelInfoInformationActivity", "Exception!!!", e);
            showToast(getString(R.string.something_went_wrong));
        }
    }

    public void shareHotel(View view) {
        // Shares the shareMessageText value from the node link's params as plain text, or empty
        // text when it is missing; the node must have a link with params.
        if (view != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                view.startAnimation(clickAnimation);
            }
        }
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setType("text/plain");
        intentShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_application_title));
        String message = (String) node.getLink().getParams().get("shareMessageText");
        intentShare.putExtra(Intent.EXTRA_TEXT, message == null ? "" : message);
        startActivity(Intent.createChooser(intentShare, getString(R.string.share_with_others)));
    }


    public void closePdf(View view) {
        if (view != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                view.startAnimation(clickAnimation);
            }
        }
        // Marks the close as internal so onPause skips its music handling.
        dialogShown = true;
        onBackPressed();
    }

    public void nextButtonClick(View view) {
        view.startAnimation(clickAnimation);
        imageIndex++;
        // Without a renderer the index refers to image names, and showCurrentImage wraps it. With a
        // renderer it refers to PDF pages.
        if (pdfRenderer == null) {
            showCurrentImage();
            return;
        }
        // The check only guards the PdfRenderer call; on older versions no renderer is ever
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wrapAndRenderPdfPage();
        }
    }

    public void selectNavigationButtons(int screenIndex) {
        // Keeps one button pair and one close button for the screen index: 1 keeps pair 1 and
        // close 2, 2 keeps pair 3 and close 1, 3 keeps pair 2 and close 3. Other indexes or an
        // empty list change nothing, and with one image only the close buttons change.
        if ((this.imageNames != null) && !this.imageNames.isEmpty()) {
            if (screenIndex == 1) {
                if (imageNames.size() > 1) {
                    prevImageButton3.setVisibility(View.GONE);
                    nextImageButton3.setVisibility(View.GONE);

                    prevImageButton2.setVisibility(View.GONE);
                    nextImageButton2.setVisibility(View.GONE);

                    prevImageButton.setVisibility(View.VISIBLE);
                    nextImageButton.setVisibility(View.VISIBLE);
                }
                closePdfButton1.setVisibility(View.GONE);
                closePdfButton2.setVisibility(View.VISIBLE);
                closePdfButton3.setVisibility(View.GONE);
            } else if (screenIndex == 2) {
                if (imageNames.size() > 1) {
                    prevImageButton.setVisibility(View.GONE);
                    nextImageButton.setVisibility(View.GONE);

                    prevImageButton2.setVisibility(View.GONE);
                    nextImageButton2.setVisibility(View.GONE);

                    prevImageButton3.setVisibility(View.VISIBLE);
                    nextImageButton3.setVisibility(View.VISIBLE);
                }
                closePdfButton1.setVisibility(View.VISIBLE);
                closePdfButton2.setVisibility(View.GONE);
                closePdfButton3.setVisibility(View.GONE);
            } else if (screenIndex == 3) {
                if (imageNames.size() > 1) {
                    prevImageButton.setVisibility(View.GONE);
                    nextImageButton.setVisibility(View.GONE);

                    prevImageButton2.setVisibility(View.VISIBLE);
                    nextImageButton2.setVisibility(View.VISIBLE);

                    prevImageButton3.setVisibility(View.GONE);
                    nextImageButton3.setVisibility(View.GONE);
                }
                closePdfButton1.setVisibility(View.GONE);
                closePdfButton2.setVisibility(View.GONE);
                closePdfButton3.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startPdfProgressTimer(final String pdfFileName) {
        // Polls the shared counter every 1000 ms, starting at once, on the UI thread. It shows the
        // percentage, creates a counter at 0 when none exists, and at 100 stops, hides the label
        // and opens the cached file at imageIndex. A call while a timer runs does nothing.
        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AtomicInteger progress = AppData.getInstance().getLoadedPdfProgress(pdfFileName);
                            int cprogress = 0;
                            if (progress != null) {
                                cprogress = progress.get();
                            } else {
                                AtomicInteger atomicProgress = new AtomicInteger(0);
                                AppData.getInstance().setLoadedPdfProgress(pdfFileName, atomicProgress);
                            }
                            // A progress of 25 fills the format string with 25 and the label then
                            // adds a percent sign.
                            String progressStr = String.format(getString(R.string.loaded_percent), String.valueOf(cprogress));
                            if (loadProgressText != null) {
                                loadProgressText.setText(progressStr + "%");
                                loadProgressText.invalidate();
                            }
                            // Checking the timer too means a poll already queued before cancel
                            // does not open the file a second time.
                            if ((cprogress >= 100) && (progressTimer != null)) {
                                progressTimer.cancel();
                                progressTimer = null;
                                if (loadProgressText != null) {
                                    loadProgressText.setVisibility(View.GONE);
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    //open file
                                    try {
                                        File file2 = new File(DeviceUtils.getStoragePath() + File.separator + "RESTImageCache" + File.separator + pdfFileName);
                                        ParcelFileDescriptor pfd2 = ParcelFileDescriptor.open(
                                                file2, ParcelFileDescriptor.MODE_READ_ONLY);
                                        pdfRenderer = new PdfRenderer(pfd2);
                                        renderPdfPage();
                                    } catch (Exception e) {
                                        AppLog.error("HotelInfoInformationActivity", "Exception!!!", e);
                                    }
                                }
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    private Drawable loadHotelImage() {
        // Reads the hotel image from the hotel's downloaded folder: the stored hotel image path
        // gets mobile replaced by tablet, and only the file name after the last slash is kept, so
        // x/mobile/a.jpg gives a.jpg. It returns null when no hotel is set, the folder or file is
        // missing, or anything fails.
        if (!AppPreferences.getInstance().hasHotel()) {
            return null;
        }
        try {
            String hotelFolderPath = DeviceUtils.getStoragePath() + File.separator + "hotel_" + AppPreferences.getInstance().getHotelId();
            File hotelFolder = new File(hotelFolderPath);
            if (!hotelFolder.exists()) {
                return null;
            }
            String hotelTemp = AppPreferences.getInstance().getHotelImage();
            if ((hotelTemp != null) && !hotelTemp.isEmpty()) {
                hotelTemp = hotelTemp.replace("mobile", "tablet");
                int lastSlash;
                if ((lastSlash = hotelTemp.lastIndexOf("/")) > 0) {
                    //keep only the file name
                    hotelTemp = hotelTemp.substring(lastSlash + 1);
                }
                File sfile = new File(hotelFolderPath + File.separator + hotelTemp);
                if (sfile.exists() && !sfile.isDirectory() && sfile.canRead()) {
                    FileInputStream is = new FileInputStream(sfile);
                    Drawable defaultDrawable = CommonUtils.loadDrawableSized("", is, 0, 0);
                    if (defaultDrawable != null) {
                        //show it
                        return defaultDrawable;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Renders the page at imageIndex. The index must already be within the page count, because
     * wrapAndRenderPdfPage wraps it before each call here.
     */
    private void renderPdfPage() {
        if (pdfRenderer == null) {
            return;
        }
        // Page size is in points; the bitmap starts at one pixel per point and the matrix scales
        // it by 3, so a 612 x 792 page becomes 1836 x 2376 pixels. PdfRenderer allows one open
        // page at a time, so the page is closed after rendering.
        PdfRenderer.Page page = pdfRenderer.openPage(imageIndex);
        int w = (int) (1.f * (float) page.getWidth());
        int h = (int) (1.f * (float) page.getHeight());
        Bitmap pageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        try {

            Matrix matrix = new Matrix();
            final float scale = 3;
            matrix.setScale(scale, scale);

            Bitmap bitmap = Bitmap.createBitmap(pageBitmap, 0, 0, pageBitmap.getWidth(), pageBitmap.getHeight(), matrix, true);
            // The unscaled bitmap is recycled once the scaled copy exists.
            pageBitmap.recycle();
            pageBitmap = bitmap;

            Canvas temp = new Canvas(pageBitmap);
            // Fills the bitmap with white so the page renders onto an opaque background.
            temp.drawColor(Color.WHITE);
            temp.drawBitmap(pageBitmap, 0, 0, null);

            // With no clip and no transform, the page is drawn to cover the whole bitmap.
            page.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            imageView.setImageBitmap(pageBitmap);
            page.close();
            String pageNumber = (imageIndex + 1) + " / " + pdfRenderer.getPageCount();
            pageNumberText.setText(pageNumber);
            pageNumberText.setShadowLayer(10, 5, 5, getResources().getColor(R.color.color_black));
            pageNumberText.invalidate();
        } catch (Exception e) {
            AppLog.error("HotelInfoInformationActivity", "Exception!!!", e);
        }
    }

    private static void deleteExpiredCachedPdfs() {
        // Prunes the PDF cache, and only with network, so offline users keep expired copies.
        // Completed PDFs with a recorded time older than 2 hours, or with no recorded time, are
        // deleted together with their progress entries; then time entries whose file is gone are
        // dropped. Underscore files of running downloads are never touched.
        if (!DeviceUtils.isNetworkAvailable()) {
            return;
        }
        File mFile = new File(DeviceUtils.getStoragePath() + File.separator + "RESTImageCache");
        if (!mFile.exists()) {
            return;
        }
        File[] files = mFile.listFiles();
        String tPath;
        Map<String, String> map1 = AppPreferences.getInstance().getMap("pdfCreateTime");
        long specialDate = System.currentTimeMillis();
        for (File file : files) {
            try {
                tPath = file.getAbsolutePath();
                // Files containing .pdf but not .pdf_ are completed downloads; the underscore
                // marks one still in progress.
                if (!file.isDirectory() && tPath.contains(".pdf") && !tPath.contains(".pdf_")) {
                    // The file name is the key the download stores its completion time under.
                    String fileName = tPath.substring(tPath.lastIndexOf("/") + 1);
                    String date = map1.get(fileName);
                    if (date != null) {
                        //older than 2 hours
                        if ((specialDate - Long.parseLong(date)) > 7200000) {
                            //clean all files and progresses
                            if (file.delete()) {
                                map1.remove(fileName);
                                AppData.getInstance().getLoadedPdfProgressMap().remove(fileName);
                            }
                        }
                    } else {
                        //time not found - just delete the file
                        if (file.delete()) {
                            AppData.getInstance().getLoadedPdfProgressMap().remove(fileName);
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.error("HotelInfoInformationActivity", "Exception!!!", e);
            }
        }

        // Saved before reloading, so the second pass works on the map with the first pass's
        // removals.
        AppPreferences.getInstance().storeMap(map1, "pdfCreateTime");

        map1 = AppPreferences.getInstance().getMap("pdfCreateTime");
        for (Iterator<String> iterator = map1.keySet().iterator(); iterator.hasNext(); ) {
            try {
                String key1 = iterator.next();
                //drop entries whose file is gone
                if (!(new File(DeviceUtils.getStoragePath() + File.separator + "RESTImageCache" + File.separator + key1)).exists()) {
                    iterator.remove();
                    AppData.getInstance().getLoadedPdfProgressMap().remove(key1);
                }
            } catch (Exception e) {
                AppLog.error("HotelInfoInformationActivity", "Exception!!!", e);
            }
        }

        AppPreferences.getInstance().storeMap(map1, "pdfCreateTime");
    }

    /**
     * The informationassistant id also controls the beacon switch and the beacon view target in
     * onCreate.
     */
    private boolean isInformationAssistantNode() {
        if (node != null) {
            return "informationassistant".equals(node.getId());
        }
        return false;
    }

    public void showOnMapOrAnimation(View view) {
        // Map button handler. One specific hotel city opens the hotel POI in Google Maps.
        // Otherwise, offline use needs the current city's stored view mode to be 100; location
        // nodes open the href link or the partner map, nodes with map objects open the route, and
        // info nodes with coordinates open the link, Google Maps, or FastMapActivity.
        String tStr = AppPreferences.getInstance().getDestinationIdOrNull();
        String hotelCityId = AppPreferences.getInstance().getHotelCityId();
        if (view != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                view.startAnimation(clickAnimation);
            }
        }
        if ((hotelCityId != null) && hotelCityId.equals("6013cb190c0ab3a3829adfdc")) {
            //special case, here we open google-maps
            try {
                LatLng hotelPoiLatLng = AppData.getInstance().getHotelPoi().getLocation();
                // Create a Uri from an intent string. Use the result to create an Intent.
                Uri gmmIntentUri = Uri.parse("geo:" + hotelPoiLatLng.getLat() + "," + hotelPoiLatLng.getLng() +
                        "?q=" + hotelPoiLatLng.getLat() + "," + hotelPoiLatLng.getLng());

                // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Make the Intent explicit by setting the Google Maps package
                mapIntent.setPackage("com.google.android.apps.maps");

                // Attempt to start an activity that can handle the Intent
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                } else {
                    showToast("Google Maps not found");
                }
            } catch (Exception ex) {
                AppLog.error("HotelInfoInformationActivity", "Exception!!!", ex);
                showToast(getResources().getString(R.string.something_went_wrong));
            }
        } else {
            //offline: check the view mode of the current city
            boolean result = true;
            // The offline check applies only when a destination is set; with no destination id the
            // action proceeds. A missing or non-100 view mode stops it with a toast.
            if (!DeviceUtils.isNetworkAvailable()) {
                Map<String, String> map1 = AppPreferences.getInstance().getMap("citiesViewMode");
                if (tStr != null) {
                    if (map1.get(tStr) == null) {
                        result = false;
                    } else {
                        String viewMode = map1.get(tStr);
                        if (!viewMode.equals("100")) {
                            result = false;
                        }
                    }
                }
            }
            if (!result) {
                showToast(getResources().getString(R.string.network_unavailable));
                return;
            }
            // Marks the following navigation as internal so onPause skips its music handling.
            dialogShown = true;

            if ((node.getType() != null) && node.getType().equals(IHotelNode.NODE_TYPE.LOCATION.name())) {
                //start or show on map or animation
                if ((tStr != null) && tStr.equals(hotelCityId)) {
                    if (linkOpensWeb) {
                        Object tPar = node.getLink().getParams().get("href");
                        String phoneUrl = tPar.toString();
                        //do we have http:// in the beginning?
                        if (!phoneUrl.startsWith("http://") && !phoneUrl.startsWith("https://")) {
                            // A link without an http or https scheme gets http added before
                            // WebActivity opens it.
                            phoneUrl = "http://" + phoneUrl;
                        }
                        Intent intent = new Intent(this, WebActivity.class);
                        intent.putExtra("key_url", phoneUrl);
                        startActivity(intent);
                    } else if (beaconVisible) {
                        //map
                        showPartnerOnMap(null);
                    }
                } else {
                    //it might be only on map for the current destination id
                    showPartnerOnMap(null);
                }
            } else if ((mapObjectIds != null) && !mapObjectIds.isEmpty()) {
                //link to poi
                openRouteOnMap();
            } else if ((node.getType() != null) && node.getType().equals(IHotelNode.NODE_TYPE.INFO.name()) && (node.getLat() != 0) && (node.getLat() != 0)) {
                //we have geo-location
                if (linkOpensWeb) {
                    Object tPar = node.getLink().getParams().get("href");
                    String phoneUrl = tPar.toString();
                    //do we have http:// in the beginning?
                    if (!phoneUrl.startsWith("http://") && !phoneUrl.startsWith("https://")) {
                        phoneUrl = "http://" + phoneUrl;
                    }
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("key_url", phoneUrl);
                    startActivity(intent);
                } else if (beaconVisible) {
                    List<MapArea> nMap;
                    // Only the first map of the current destination gives the bounds; without maps
                    // the node always opens in FastMapActivity.
                    if ((AppData.getInstance().getDestination() != null) && ((nMap = AppData.getInstance().getDestination().getMaps()) != null) && (nMap.size() > 0) && (nMap.get(0) != null)) {
                        double nodeLat = node.getLat();
                        double nodeLng = node.getLng();
                        BoundingBox bbox = nMap.get(0).getBoundingBox();

                        // The comparisons are strict, so a point exactly on an edge counts as
                        // outside and goes to Google Maps.
                        if (!((nodeLng < bbox.getEast()) && (nodeLng > bbox.getWest()) && (nodeLat < bbox.getNorth()) && (nodeLat > bbox.getSouth()))) {
                            //outside of our map: use google-maps
                            try {
                                Uri uri = Uri.parse(
                                        "geo:" + nodeLat + "," + nodeLng + "?q=" + nodeLat + "," + nodeLng
                                );
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(mapIntent);
                                } else {
                                    showToast("Google Maps not found");
                                }
                            } catch (Exception ex) {
                                AppLog.error("HotelInfoInformationActivity", "Exception!!!", ex);
                            }
                            return;
                        }
                    }
                    //use our map
                    Map<String, Object> map = new HashMap<>();
                    // Opens FastMapActivity with route id 0 and a one-element node list holding
                    // this node's id.
                    List<String> ids = new ArrayList<>();
                    //fill with id
                    ids.add(node.getId());
                    map.put("nodeList", ids);
                    map.put("key_route_id", 0);
                    openActivity(".FastMapActivity", map);
                }
            }
        }
    }

    /**
     * Steps back one page. The wrap to the last page happens in showCurrentImage or wrapAndRenderPdfPage.
     */
    public void prevButtonClick(View view) {
        view.startAnimation(clickAnimation);
        imageIndex--;
        if (pdfRenderer == null) {
            showCurrentImage();
            return;
        }
        // As in nextButtonClick, the check only guards the PdfRenderer call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wrapAndRenderPdfPage();
        }
    }

    public void checkYourself(View view) {
        // With a quiz result node it asks for prize confirmation in a two-button dialog whose
        // going-on button calls confirmPrizeReceived; otherwise it opens QuestionsActivity for
        // this node's questions from the first question.
        if (node == null) {
            return;
        }
        String tNode;
        if ((tNode = node.getUserProfileCorrectAnswers()) != null && !tNode.isEmpty()) {
            //show alert dialog
            String resultString = getString(R.string.prize_received_2);
            Dialog freeGiftPromptDialog = AlertDialogBuilder.InstanceHolder.getInstance().createTwoButtonDialog(this, "", resultString, getString(R.string.going_on),
                    getString(android.R.string.cancel), (DialogInterface.OnClickListener) (dialogInterface, i) ->
                            confirmPrizeReceived(dialogInterface, i), (DialogInterface.OnClickListener) (dialogInterface, i) -> ignoreTranslatorClick(dialogInterface, i), R.layout.alert_dialog_3
            );
            freeGiftPromptDialog.setCanceledOnTouchOutside(false);
            freeGiftPromptDialog.show();
        } else {
            //default-behaviour
            //move directly starting from the first question
            Intent intent = new Intent(this, QuestionsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("nodeIdWithQuestions", node.getId());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Cancel button handler of the prize dialog; it does nothing.
     */
    private static void ignoreTranslatorClick(DialogInterface dialogInterface, int i) {
    }

    private void confirmPrizeReceived(DialogInterface dialogInterface, int i) {
        // Records the prize under the id part after the last dash, so city-42 stores 42, the key
        // the prize check in onCreate looks for. The server receives the full id and only when
        // online; the card is hidden afterwards.
        String finalId = node.getId();
        if (node.getId().lastIndexOf("-") > 0) {
            //keep only the part after the last dash
            finalId = node.getId().substring(node.getId().lastIndexOf("-") + 1);
        }
        //add this prize to table
        QuestionsHelper.addToPrizeReceivedTable(finalId, "{}");
        //and send result to server if network is available
        if (DeviceUtils.isNetworkAvailable()) {
            QuestionsHelper.sendPrizedReceivedToServer(node.getId());
        }
        CardView prize_receivedCV = findViewById(R.id.check_yourself_CV);
        if (prize_receivedCV != null) {
            prize_receivedCV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses auto-scroll on every pause, including rotation and internal navigation.
        isPaused = true;
        if (isChangingConfigurations()) {
            return;
        }
        // dialogShown suppresses exactly one pause and is reset here.
        if (dialogShown) {
            dialogShown = false;
            return;
        }
        // On a real leave, with both background music and the POI player running, a hotel set with
        // info loaded, show-play on and audio files on the POI with id poi, toggleMusic is called.
        if (AppData.getInstance().isBackroundMusicPlaying() && PoiPlayer.INSTANCE.isPlaying()) {
            //check partner push is current
            if (AppPreferences.getInstance().hasHotel() && (AppData.getInstance().getHotelInfo() != null)) {
                if (AppData.getInstance().isShowPlay()) {
                    AGPoi ag = AppData.getInstance().getPoiById("poi");
                    if ((ag != null) && !ag.poi.getAudioFiles().isEmpty()) {
                        toggleMusic();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        FrameLayout frLayout = findViewById(R.id.serviceListContainer);
        // While the services list fragment is visible, back is handled by closeServicesList, and the
        // activity is neither closed nor unzoomed.
        if ((actionBarHelper != null) && (actionBarHelper.getView() != null) && (actionBarHelper.getView().getVisibility() == View.VISIBLE) && (frLayout != null)) {
            closeServicesList();
        } else {
            // Multiplies the scale by 0.01 and clamps it to the view's range: current 3.0 with
            // minimum 1.0 gives 0.03, clamped to 1.0 with factor 1/3, which restores the unzoomed
            // size around the view centre before closing.
            TouchImageView2 tImage = imageView;

            //zoom back out, clamped to the allowed scale range
            float origScale = tImage.currentScale;
            float scaleFactor = 0.01f;
            tImage.currentScale = tImage.currentScale * 0.01f;
            if (tImage.currentScale > tImage.maxScale) {
                tImage.currentScale = tImage.maxScale;
                scaleFactor = tImage.maxScale / origScale;
            } else if (tImage.currentScale < tImage.minScale) {
                tImage.currentScale = tImage.minScale;
                scaleFactor = tImage.minScale / origScale;
            }
            tImage.matrix.postScale(scaleFactor, scaleFactor, tImage.viewWidth / 2, tImage.viewHeight / 2);
            tImage.fixTranslation();
            tImage.setImageMatrix(tImage.matrix);
            tImage.invalidate();
            // Marks the close as internal so onPause skips its music handling.
            dialogShown = true;
            super.onBackPressed();
        }
    }

    /**
     * Returns a bitmap for any drawable: a BitmapDrawable's own bitmap as it is, which may be the
     * one on screen, otherwise a new ARGB bitmap at the intrinsic size with the drawable drawn in,
     * or 1 x 1 without an intrinsic size. A null drawable throws.
     */
    public static Bitmap recycleDrawable(Drawable p_drawable) {
        Bitmap re;

        if (p_drawable instanceof BitmapDrawable) {

            BitmapDrawable bitmapDrawable = (BitmapDrawable) p_drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        if (p_drawable.getIntrinsicWidth() <= 0 || p_drawable.getIntrinsicHeight() <= 0) {
            re = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            re = Bitmap.createBitmap(p_drawable.getIntrinsicWidth(), p_drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(re);
        // Resets the drawable's bounds to the bitmap size so it fills the canvas.
        p_drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        p_drawable.draw(canvas);

        return re;
    }

    private void getLocaleResource(int num) {
        // Starts a new instance of this activity as a viewer over the node's images, opened at
        // position num; dialogShown makes onPause skip its music handling.
        Intent intent = new Intent(this, HotelInfoInformationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("nodeId", node.getId());
        bundle.putInt("node_image_index", num);
        bundle.putString("documentNumber", "images_from_node");
        bundle.putString("activityTitle", node.getName());
        intent.putExtras(bundle);
        dialogShown = true;
        startActivity(intent);
    }

    @Override
    public Drawable getDrawable2() {
        ImageView ll = findViewById(R.id.activityBackground);
        if ((ll != null) && isAnimating) {
            //set opacity 1
            ll.setAlpha(1.f);
            if (node != null) {
                if (!hotelMode) {
                    Drawable cityLogoDrawable = loadCityLogo();
                    if (cityLogoDrawable != null) {
                        return cityLogoDrawable;
                    }
                    try {
                        //try to get current logo
                        String currentCityImageUrl = null;
                        if ((AppData.getInstance().getDestination() != null) && (AppData.getInstance().getDestination().getLogo() != null)) {
                            String[] cityLogoImages = AppData.getInstance().getDestination().getLogo();
                            if ((cityLogoImages != null) && (cityLogoImages.length > 0)) {
                                currentCityImageUrl = cityLogoImages[0];
                            }
                        } else {
                            currentCityImageUrl = AppPreferences.getInstance().getDestinationImage();
                        }
                        if ((currentCityImageUrl != null) && !currentCityImageUrl.isEmpty() && !currentCityImageUrl.equals("null")) {
                            // Requests the tablet variant of the image by replacing mobile in its
                            // path.
                            currentCityImageUrl = currentCityImageUrl.replace("mobile", "tablet");
                            //try to load background-image
                            Drawable res = AppData.getInstance().getBackgroundImageByName(currentCityImageUrl, null, null,
                                    true, true, true, false);
                            if (res != null) {
                                return res;
                            }
                        }
                        //default background-color
                        return new ColorDrawable(-1151311776);
                    } catch (Exception ignored) {
                    }
                    //default background-color
                    return new ColorDrawable(-1151311776);
                } else {
                    Drawable hotelDrawable = loadHotelImage();
                    if (hotelDrawable != null) {
                        return hotelDrawable;
                    }

                    // The stored hotel image must be set here, since its path is edited before
                    // loading.
                    String img = AppPreferences.getInstance().getHotelImage();
                    Drawable d = ResourceProvider.getInstance().getDrawableWithGlide(this, img.replace("mobile", "tablet"), ll);
                    backgroundApplied = true;
                    return d == null ? new ColorDrawable(-1151311776) : null;
                }
            }
            return new ColorDrawable(-1151311776);
        }
        return null;
    }
}
