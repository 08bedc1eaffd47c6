/*
 * Lists a hotel's PDF attachments in a horizontal row and opens the chosen document in a separate
 * screen. Each call to showAttachments builds a fresh horizontal layout manager and adapter for
 * the given list. It gives the adapter a callback that turns the tapped item's number into launch
 * parameters. The view must be hosted in an AGActionBarActivity, because the callback casts its
 * context to that type to open the next activity.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;
import com.cyrotia.audioguide.ui.adapters.hotels.HotelInfoImagesAdapter;
import com.cyrotia.mtg.model.misc.NamedList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdfAttachmentsView extends LinearLayout {

    Context context;

    private RecyclerView attachmentRecyclerView;
    private HotelInfoImagesAdapter adapter;
    private LinearLayoutManager layoutManager;

    public PdfAttachmentsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_pdf_attachments_view, this);

        if(isInEditMode()) {
            return;
        }

        attachmentRecyclerView = findViewById(R.id.hotelInfoAttachmentRecyclerView);
    }

    public final void showAttachments(final List<NamedList> images, final String hotelId) {
        // A null list returns at once, and an empty list likewise leaves visibility, layout
        // manager and adapter untouched.
        if(images == null)
            return;

        if (images.isEmpty() == false) {
            setVisibility(VISIBLE);
            attachmentRecyclerView.setVisibility(VISIBLE);
            // Repeated calls replace both the layout manager and the adapter, so the row always
            // reflects the most recent list.
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            attachmentRecyclerView.setLayoutManager(layoutManager);
            GlobalSearchHelper.isHotelItem(hotelId);
            boolean hotelItem = GlobalSearchHelper.isHotelItem(hotelId);
            // documents are always opened by poi id
            final boolean openAsPoi = true;
            ViewStringCallbacks onClickCallback = new ViewStringCallbacks() {
                @Override
                public void onViewString(View view, String imageNumber) {
                    // imageNumber is read as the item's index in images. For "2", documentNumber
                    // is "2" and the title is images.get(2).getName(). A value that is not a
                    // decimal integer makes Integer.parseInt throw.
                    Map<String,Object> parameters = new HashMap<>();
                    if(openAsPoi){
                        parameters.put("poiId",hotelId);
                    }else{
                        parameters.put("nodeId",hotelId);
                    }
                    parameters.put("documentNumber",imageNumber);
                    parameters.put("activityTitle",images.get(Integer.parseInt(imageNumber)).getName());
                    ((AGActionBarActivity)context).openActivity(".hotels.HotelInfoInformationActivity",parameters);
                }
            };
            adapter = new HotelInfoImagesAdapter(onClickCallback,images,null, hotelItem);
            attachmentRecyclerView.setAdapter(adapter);
        }
    }

}
