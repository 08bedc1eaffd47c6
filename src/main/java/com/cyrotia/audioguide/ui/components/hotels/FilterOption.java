/*
 * Holds one choice for FilterFullScreenPopup: key, label, selected flag and a node id used to find
 * its icon. Icon loading follows the same steps as FilterItem.loadImage, and equality compares
 * keys.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.hotel.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FilterOption {
        public String label;
        public String key;
        private String nodeId;
        /**
         * The popup adapter reads this to choose the checkbox background; the popup itself does
         * not change it.
         */
        public boolean selected;
        public List<String> tags;
        private List<FilterOption> children;

        public FilterOption(String key, String label, boolean selected, String nodeId) {
            this.key = key;
            this.label = label;
            this.selected = selected;
            this.nodeId = nodeId;
        }

        /**
         * Returns the drawable stored under the icon name when the map has one. Otherwise it
         * builds the URL from the city's media prefix plus the icon name and asks AppData for the
         * image. Any exception yields null.
         */
        public Drawable loadImage(ImageView iconView, Map<String,Drawable> drawableCache){
            Drawable dr = null;
            try {
                final Node node = AppData.getInstance().getNodeById(this.nodeId);
                String iconName = node.getImages().get(0)[1];
                if (drawableCache!=null) {
                    dr = drawableCache.get(iconName);
                    if (dr!=null)
                        return dr;
                }
                String cityName = node.getImages().get(0)[2];
                String iconUrl = AppData.getInstance().getContainer().cityMediaUrls.get(cityName);
                iconUrl += iconName;
                dr = AppData.getInstance().getImageByName(iconUrl,iconView,drawableCache);
            } catch (Exception err) {
            }
            return dr;
        }


        /**
         * Creates the list lazily on the first call, so callers can add children without a null
         * check.
         */
        public List<FilterOption> getChildren() {
            if (children==null) {
                children = new ArrayList<>();
            }
            return children;
        }
        /**
         * Two options are equal when their keys are equal; labels and selection state are ignored.
         */
        @Override
        public boolean equals(Object option) {
            return this.key.equals(((FilterOption)option).key);
        }
 }
