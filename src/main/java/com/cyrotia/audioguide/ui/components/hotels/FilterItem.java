/*
 * Holds one filter entry for FilterPopupMenu: its label, key, checked flag and the node whose
 * first image supplies its icon. Equality and hashing go by key alone, so collections treat items
 * with the same key as one.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.hotel.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FilterItem {
        public String label;
        public String key;
        /**
         * Icon and row edge in pixels. FilterPopupMenu.addItem sets it, and that class uses it for
         * layout and for the height estimate.
         */
        public int size;
        public boolean enabled;
        public boolean checked; // this is the selection value
        public String nodeId;
        public List<String> tags;
        public List<FilterItem> children;
        public List<Integer> codes;
        private List<FilterItem> childCache;
        public int depth;
        /**
         * Used as a background resource id for the row when it is greater than zero; zero keeps
         * the default colour.
         */
        int highlightColor;
        /**
         * Uses the node's first image entry: element 1 names the icon and is the cache key, and
         * element 2 names the city whose media URL prefix is prepended. Any exception, such as an
         * unknown node or an empty image list, returns null.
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
         * Creates its list on the first call and returns that same list afterwards. This list is
         * separate from the public children field.
         */
        public List<FilterItem> getChildren() {
            if (childCache==null) {
                childCache = new ArrayList<>();
            }
            return childCache;
        }
        @Override
        public boolean equals(Object filterItem) {
            // Equality is by key alone, and only a FilterItem can be equal.
            if (!(filterItem instanceof FilterItem))
                return false;
            return this.key.equals(((FilterItem)filterItem).key);
        }
        @Override
        public int hashCode() {
            return key == null ? 0 : key.hashCode();
        }
    }
