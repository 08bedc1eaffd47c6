/*
 * Playable identified by a track id string; two instances are equal when both ids are null or the
 * strings are equal.
 */
package com.cyrotia.audioguide.hardware.player;

public final class TrackId implements Playable {

    public String trackId;

    @Override
    public final boolean equals(Object item) {
        if (this == item)
            return true;
        if (item == null)
            return false;
        if (getClass() != item.getClass())
            return false;
        TrackId other = (TrackId) item;
        if (this.trackId == null) {
            if (other.trackId != null)
                return false;
        } else if (!this.trackId.equals(other.trackId))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int prime = 31;
        int result = 1;
        // 31 * 1 plus the string hash, so a null id hashes to 31 and equal ids share a code.
        return result = prime * result
                + (this.trackId == null ? 0 : this.trackId.hashCode());
    }
}
