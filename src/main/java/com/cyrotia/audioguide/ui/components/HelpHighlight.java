package com.cyrotia.audioguide.ui.components;

import java.util.HashMap;
import java.util.Map;

/**
 * One step of a help tour: the view it points at, its title and text, and per screen size class
 * (0, 1, 2) the highlight radius and the x and y offset.
 */
public final class HelpHighlight {
    public int viewId;
    public int titleRes;
    public int textRes;
    // per size class: radius, horizontal offset, vertical offset
    public Map<Integer, Integer[]> sizeOffsets;

    /**
     * sm, md and l are the radius for size classes 0, 1 and 2. Row k of offsets gives the x
     * and y offset for size class k, and must have at least two entries.
     */
    public HelpHighlight(int viewId, int sm, int md, int l, int[][] offsets, int title, int text) {
        this.viewId = viewId;
        this.titleRes = title;
        this.textRes = text;
        this.sizeOffsets = new HashMap<>();
        sizeOffsets.put(0, new Integer[] { sm, offsets[0][0], offsets[0][1] });
        sizeOffsets.put(1, new Integer[] { md, offsets[1][0], offsets[1][1] });
        sizeOffsets.put(2, new Integer[] { l,  offsets[2][0], offsets[2][1] });
    }
}
