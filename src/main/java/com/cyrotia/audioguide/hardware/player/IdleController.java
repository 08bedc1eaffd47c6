/*
 * Controller that plays no item of its own: onUpdate resumes the device if it is paused, onFinish
 * does nothing, and the item it reports is its TrackId. Equality and hashCode depend only on that
 * track.
 */
package com.cyrotia.audioguide.hardware.player;

public final class IdleController extends HardwareController {

    public int position;
    private TrackId track;

    @Override
    public final void onUpdate() {
        if (device.isPaused()) {
            device.resume();
        }
    }

    @Override
    public final void onFinish() {

    }

    @Override
    public final Playable getItem() {
        return track;
    }

    @Override
    public final boolean equals(Object item) {
        if (this == item)
            return true;
        if (item == null)
            return false;
        if (getClass() != item.getClass())
            return false;
        IdleController other = (IdleController) item;
        if (track == null) {
            if (other.track != null)
                return false;
        } else if (!track.equals(other.track))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int prime = 31;
        int result = 1;
        // 31 * 1 plus the track hash, so a null track hashes to 31 and equal tracks give equal
        // codes, as equals requires.
        return result = prime * result + (track == null ? 0 : track.hashCode());
    }

    protected IdleController() {
        super(null);
    }

    public static final class Stage {

        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
    }
}
