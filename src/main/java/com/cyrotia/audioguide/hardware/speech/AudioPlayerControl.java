package com.cyrotia.audioguide.hardware.speech;

/**
 * Controls audio playback of a player.
 *
 */
public interface AudioPlayerControl {

    /**
     * Indicates whether player is playing.
     */
    public boolean isPlaying();

    /**
     * Add listener to listen updates during playing.
     */
    public void addListener(PlayerListener listener);

    /**
     * Indicates that player is paused.
     */
    boolean isPaused();

    /**
     * Remove listener.
     */
    public void removeListener(PlayerListener listener);

    /**
     * In AudioPlayer a pause while not playing does nothing.
     */
    public void pause();

    public void resume();

    /**
     * The result is reported as an IndexFlagEvent, not returned.
     */
    public void seekToNextMark();

    /**
     * AudioPlayer only changes its reported state here.
     */
    public void markComplete();
}
