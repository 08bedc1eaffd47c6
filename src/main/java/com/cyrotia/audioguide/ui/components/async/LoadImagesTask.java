package com.cyrotia.audioguide.ui.components.async;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.model.AGPoi;

import java.util.List;

/**
 * Loads the thumbnail photo of every POI of the destination into the AppData image cache, under
 * the same key the marker code looks it up by (the file name of the thumb path).
 */
public class LoadImagesTask extends AsyncTask<Void, Void, Void> {

    private final Activity activity;

    public LoadImagesTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (AGPoi poi : AppData.getInstance().getDestAGPOIs()) {
            if (activity.isFinishing())
                return null;
            String path = poi.getPrimaryImageUrl();
            if (path == null) {
                List<String> photos = poi.getPhotoUrls();
                if (photos.isEmpty())
                    continue;
                path = photos.get(0);
            }
            if (path.contains("tablet"))
                path = path.replace("tablet", "thumb");
            else if (path.contains("mobile"))
                path = path.replace("mobile", "thumb");
            int slash = path.lastIndexOf('/');
            String key = slash > 0 && path.contains("poi") ? path.substring(slash + 1) : path;
            if (AppData.getInstance().getImageFromCache(key) != null)
                continue;
            Bitmap bitmap = ResourceProvider.getInstance().getBitmapResourceByNameFromMedia(path);
            if (bitmap != null)
                AppData.getInstance().putImageToCache(key, bitmap);
        }
        return null;
    }
}
