/*
 * Controller for one PlaybackItem on the shared audio player. start records an Attempt. onUpdate
 * then either keeps resuming the device while that attempt is active or, once the device is
 * neither playing nor paused, hands the stop to PoiPlayer unless the route runs in free mode.
 * onFinish always hands the stop on, and stop seeks the device to its next mark.
 */
package com.cyrotia.audioguide.hardware.player;

import com.cyrotia.audioguide.hardware.speech.AudioPlayerControl;
import com.cyrotia.audioguide.hardware.progress.PoiPlayer;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.audioguide.ui.event.RouteTypeEvent;

public class SimpleController extends HardwareController {

    private Attempt attempt;
    PlaybackItem item;

    SimpleController(AudioPlayerControl playerControl, PlaybackItem playbackItem) {
        super(playerControl);
        item = playbackItem;
    }

    /**
     * Hands the stop to PoiPlayer.playTask. Runs on finish, and when playback ends outside free
     * routes.
     */
    private void releaseItem() {
        PoiPlayer.INSTANCE.playTask(item.stop);
    }

    @Override
    public final void start(int what, boolean resume) {
        attempt = new Attempt(what, resume);
    }

    @Override
    public final void stop() {
        device.seekToNextMark();
    }

    @Override
    public final void onUpdate() {
        // An active attempt takes priority: the device is resumed on every update and the finish
        // check is skipped.
        if (attempt != null && attempt.active) {
            device.resume();
            return;
        }

        // A device that is neither paused nor playing is read as playback having ended.
        boolean finish = !device.isPaused() && !device.isPlaying();

        if (finish) {
            if (RouteController.getInstance().routeController
                    .getPlaybackMode() != RouteTypeEvent.RouteType.free) {
                releaseItem();
            }
        }
    }

    @Override
    public void onFinish() {
        releaseItem();
    }


    @Override
    public final Playable getItem() {
        return item;
    }

    @Override
    public boolean equals(Object item) {
        if (this == item)
            return true;
        if (item == null)
            return false;
        // getClass rather than instanceof, so a DeferredController never equals a SimpleController
        // holding the same item.
        if (getClass() != item.getClass())
            return false;
        SimpleController other = (SimpleController) item;
        if (this.item == null) {
            if (other.item != null)
                return false;
        } else if (!this.item.equals(other.item))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        return result = prime * result + (item == null ? 0 : item.hashCode());
    }
    final class Attempt {

        private Attempt(int what, boolean active) {
            this.position = what;
            this.active = active;
        }

        private int position;
        boolean active;
    }
}
