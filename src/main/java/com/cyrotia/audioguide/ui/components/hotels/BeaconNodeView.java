/*
 * Renders one node as a tappable card: setNode looks the node up in AppData, shows its first main
 * image as the icon and its name as the title, and resets the optional parts to hidden. setNode
 * also installs identical navigation handlers on the card body and on the go-to-service card. Both
 * handlers read the nodeId field when tapped and share one lastClickTime, so together they pass
 * through at most one tap per second. The hosting Context must be an AGActionBarActivity, because
 * navigation casts it to that class.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.MediaPathHelper;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;

import java.util.HashMap;
import java.util.Map;

public class BeaconNodeView extends LinearLayout {

    private Context context;

    LinearLayout mainLayout;
    LinearLayout headerLayout;
    FrameLayout questionMarkLayout;
    TextView titleText;
    TextView descriptionText;
    ImageView iconImage;
    ImageView serviceImage;
    ImageView questionIcon;
    ImageView chevronIcon;
    CardView goToServiceCard;

    /**
     * Read at tap time rather than captured, so a later setNode call retargets listeners that are
     * already installed, even when that call returns early.
     */
    private String nodeId;

    /**
     * Both click handlers share this value. It starts at 0, so the first tap passes the 1000 ms
     * gap check.
     */
    private long lastClickTime;

    public BeaconNodeView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_beacon_node_view, this);

        if (isInEditMode()) {
            return;
        }

        mainLayout = (LinearLayout) findViewById(R.id.main_LL);
        headerLayout = (LinearLayout) findViewById(R.id.header_LL);
        questionMarkLayout = (FrameLayout) findViewById(R.id.question_mark_FL);
        titleText = (TextView) findViewById(R.id.serviceTitleText);
        descriptionText = (TextView) findViewById(R.id.serviceDescription);
        iconImage = (ImageView) findViewById(R.id.icon);
        serviceImage = (ImageView) findViewById(R.id.serviceImage);
        questionIcon = (ImageView) findViewById(R.id.questionIcon);
        chevronIcon = (ImageView) findViewById(R.id.chevronIcon);
        chevronIcon = (ImageView) findViewById(R.id.chevronIcon);
        goToServiceCard = (CardView) findViewById(R.id.go_to_service_CV);
    }

    public void setNode(String id) {
        this.nodeId = id;
        IHotelNode node = AppData.getInstance().getNodeById(id);

        // An unknown id leaves the view unchanged and installs no new listeners, but the id has
        // already been stored above.
        if (node == null) {
            return;
        }
        this.setVisibility(VISIBLE);
        serviceImage.setImageDrawable(null);
        // A height of 0 together with GONE below collapses the service image area.
        serviceImage.getLayoutParams().height = 0;

        // The node must be a NodeDocWrapper with at least one main image. Otherwise the cast or
        // the [0] index throws.
        String iconPath = MediaPathHelper.getFullImagePath(((NodeDocWrapper) node).getMainImages()[0]);
        Drawable icon = AppData.getInstance().getImageByName(iconPath, iconImage);
        iconImage.setImageDrawable(icon);

        titleText.setText(node.getName());
        questionIcon.setImageResource(R.drawable.question_7);

        serviceImage.setVisibility(GONE);
        descriptionText.setVisibility(GONE);
        goToServiceCard.setVisibility(GONE);
        questionMarkLayout.setVisibility(INVISIBLE);

        mainLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The click animation is started by hand only below Android 6.0 (M); newer
                // versions skip it.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    mainLayout.startAnimation(AGActionBarActivity.clickAnimation);
                }

                String nodeId = BeaconNodeView.this.nodeId;
                Node node;
                long time = SystemClock.elapsedRealtime();
                // Taps are throttled by elapsed time. For example, taps at 5000 ms and 5800 ms:
                // the second is ignored because 800 is not greater than 1000. A third tap at 6100
                // ms passes and becomes the new reference.
                if (time - lastClickTime > 1000) {
                    lastClickTime = time;
                    if (nodeId != null && !nodeId.isEmpty()) {
                        node = AppData.getInstance().getNodeById(nodeId);
                        if (node != null) {
                            if (node.getLocation() != null) {
                                // Only nodes that have a location become the current
                                // subdestination. Because this happens before the offers check
                                // below, an offers root node with a location always opens as
                                // itself.
                                AppData.getInstance().setCurrentSubdestinationId(nodeId);
                            }
                            Map<String, Object> params = new HashMap<>();
                            HashMap<String, Object> extraParams = new HashMap<String, Object>();
                            // The node always carries a non-null params map before it is handed to
                            // the activity. The params map built above is separate and is filled
                            // only for attachments.
                            if (node.getParams() == null) {
                                node.setParams(extraParams);
                            }

                            if (node.isFromAttachment()) {
                                // Attachment nodes bypass openNode and open the hotel information
                                // screen directly, with document number "0" passed as a string.
                                params.put("nodeId", node.getId());
                                params.put("documentNumber", "0");
                                params.put("activityTitle", node.getName());
                                ((AGActionBarActivity)context).openActivity(".hotels.HotelInfoInformationActivity", params);
                            } else {
                                ((AGActionBarActivity)context).applyBackgroundParams(node);
                                if (node.getId().equals(AppData.getInstance().getOffersRootNodeId())) {
                                    String currentId = AppData.getInstance().getCurrentSubdestinationId();
                                    // The offers node is rebuilt by AdsManager only when some
                                    // other subdestination is current. When none is set, or this
                                    // node is itself current, the original node opens.
                                    if (currentId != null && !currentId.equals(nodeId)) {
                                        Node newNode = AdsManager.getInstance().buildOffersNode(node);
                                        ((AGActionBarActivity)context).openNode(newNode);
                                    } else {
                                        ((AGActionBarActivity)context).openNode(node);
                                    }
                                } else {
                                    ((AGActionBarActivity)context).openNode(node);
                                }
                            }
                            ((AGActionBarActivity)context).overridePendingTransition(R.anim.move_in, R.anim.move_out);
                            // This is set after every successful navigation, on either path.
                            AppData.getInstance().setBeaconsChildActive(true);
                        }
                    }
                }
            }
        });


        // The go-to-service card repeats the body's navigation and shares lastClickTime with it. A
        // tap on one followed within a second by a tap on the other opens only once.
        goToServiceCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nodeId = BeaconNodeView.this.nodeId;
                Node node;
                long time = SystemClock.elapsedRealtime();
                if (time - lastClickTime > 1000) {
                    lastClickTime = time;
                    if (nodeId != null && !nodeId.isEmpty()) {
                        node = AppData.getInstance().getNodeById(nodeId);
                        if (node != null) {
                            if (node.getLocation() != null) {
                                AppData.getInstance().setCurrentSubdestinationId(nodeId);
                            }
                            Map<String, Object> params = new HashMap<>();
                            HashMap<String, Object> extraParams = new HashMap<String, Object>();
                            if (node.getParams() == null) {
                                node.setParams(extraParams);
                            }

                            if (node.isFromAttachment()) {
                                params.put("nodeId", node.getId());
                                params.put("documentNumber", "0");
                                params.put("activityTitle", node.getName());
                                ((AGActionBarActivity)context).openActivity(".hotels.HotelInfoInformationActivity", params);
                            } else {
                                ((AGActionBarActivity)context).applyBackgroundParams(node);
                                if (node.getId().equals(AppData.getInstance().getOffersRootNodeId())) {
                                    String currentId = AppData.getInstance().getCurrentSubdestinationId();
                                    if (currentId != null && !currentId.equals(nodeId)) {
                                        Node newNode = AdsManager.getInstance().buildOffersNode(node);
                                        ((AGActionBarActivity)context).openNode(newNode);
                                    } else {
                                        ((AGActionBarActivity)context).openNode(node);
                                    }
                                } else {
                                    ((AGActionBarActivity)context).openNode(node);
                                }
                            }
                            ((AGActionBarActivity)context).overridePendingTransition(R.anim.move_in, R.anim.move_out);
                            AppData.getInstance().setBeaconsChildActive(true);
                        }
                    }
                }
            }
        });
    }
}
