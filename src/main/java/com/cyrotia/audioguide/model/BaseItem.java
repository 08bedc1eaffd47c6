/*
 * Holds an item's title, description, photo and sort code and exposes them through IPoiSummary;
 * findByCode finds a summary in a list by that code.
 */
package com.cyrotia.audioguide.model;

import java.util.List;

public class BaseItem implements IPoiSummary {
    public String name;
    public String summary;
    /**
     * Set to -1 by the no-argument constructor and to 0 by the two-argument one.
     */
    int code = -1;
    ImageSet photo;

    public BaseItem() {
    }

    public BaseItem(String name, String summary) {
        this.code = 0;
        this.name = name;
        this.summary = summary;
        this.photo = null;
    }

    @Override
    public final int getSortIndex() {
        return this.code;
    }

    /**
     * Scans the list in order and returns the first item whose sort index equals sortIndex, or
     * null if none does; partList must not be null.
     */
    public static IPoiSummary findByCode(List<IPoiSummary> partList, int sortIndex) {
        for (IPoiSummary item : partList) {
            if (item.getSortIndex() == sortIndex) {
                return item;
            }
        }
        return null;
    }

    @Override
    public final String getTitle() {
        return this.name;
    }

    @Override
    public final String getDescription() {
        return this.summary;
    }

    @Override
    public final ImageSet getMainPhoto() {
        return this.photo;
    }
}
