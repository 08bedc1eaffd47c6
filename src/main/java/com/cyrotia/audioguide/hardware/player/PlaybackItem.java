/*
 * Playable entry for one tour stop at a given index, carrying the stop's body text and giving
 * access to its audio files. Two items are equal when they hold equal stops and the same index.
 */
package com.cyrotia.audioguide.hardware.player;

import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.model.AudioFile;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public final class PlaybackItem implements Playable {

    public List<String> bodies;
    public int index;
    public AGPoi stop;
    private boolean ready;

    PlaybackItem(AGPoi poi, int poiIndex) {
        this(poi, poiIndex, (byte) 0);
    }

    private PlaybackItem(AGPoi poi, int poiIndex, byte b) {
        bodies = new ArrayList<String>();
        stop = poi;
        index = poiIndex;
        // The stop and its inner poi must be non-null here, or construction throws
        // NullPointerException.
        bodies.add(poi.poi.getBody());
        ready = true;
    }

    public final List<AudioFile> getAudioFiles() {
        return stop.poi.getAudioFiles();
    }

    @Override
    public final boolean equals(Object item) {
        if (this == item)
            return true;
        if (item == null)
            return false;
        if (getClass() != item.getClass())
            return false;
        PlaybackItem other = (PlaybackItem) item;
        if (stop == null) {
            if (other.stop != null)
                return false;
        } else if (!stop.equals(other.stop))
            return false;
        if (index != other.index) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int prime = 31;
        int result = (stop == null ? 0 : stop.hashCode()) + prime;
        // Combines the same two fields that equals compares: with a null stop and index 2, result
        // is 0 + 31 = 31, then 31 * 31 + 2 = 963.
        return (result * 31) + index;
    }
}
