/*
 * Opens a poi's video URL when its video icon is clicked, using the activity reached through the
 * holder's adapter reference.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Intent;
import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.utils.CommonUtils;

/**
 * Opens the poi's video URL, in the embedded browser when allowed, otherwise with ACTION_VIEW.
 */
final class VideoClickListener implements View.OnClickListener {

    final HotelPoiGridAdapter.PoiViewHolder holder;
    final AGPoi item;

    VideoClickListener(HotelPoiGridAdapter.PoiViewHolder holder, AGPoi item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        String videoUrl = item.poi.getVideoUrl();
        Intent intent;
        // The URL itself decides the route: WebActivity gets it under "key_url", and otherwise it
        // is parsed and handed to ACTION_VIEW.
        if (AppData.useEmbededBrowser(videoUrl)) {
            intent = new Intent(holder.adapter.activity, WebActivity.class);
            intent.putExtra("key_url", videoUrl);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, CommonUtils.parseUri(videoUrl));
        }
        // Unlike footer clicks, no network check and no transition animation are applied here.
        holder.adapter.activity.startActivity(intent);
    }
}
