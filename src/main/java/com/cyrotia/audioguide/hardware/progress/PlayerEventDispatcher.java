package com.cyrotia.audioguide.hardware.progress;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Decouples event emitter from event listeners.<p>
 * The {@link MediaPlayer} calls this class when the media player is prepared
 * and when playback completes.
 */
public final class PlayerEventDispatcher implements MediaPlayer.OnCompletionListener,
	 MediaPlayer.OnPreparedListener
{
	private static PlayerEventDispatcher instance;

	/**
	 * A progress poller published by this class.
	 */
	ProgressPoller progressPoller = new ProgressPoller();

	List<ProgressListener> progressListeners;

	/**
	 * Registered completion listeners.
	 */
	private List<PlaybackCompletionListener> completionListeners;

	/**
	 * Lazy singleton; its listener lists are plain ArrayLists, so listeners must not add or remove
	 * themselves during a dispatch.
	 */
	public static synchronized PlayerEventDispatcher getInstance()
	{
		if (instance == null)
		{
			instance = new PlayerEventDispatcher();
		}
		return instance;
	}

	/**
	 * Removes the given progress listener from the list.
	 *
	 * @param listener
	 * 	to remove.
	 */
	public final void removeProgressListener(ProgressListener listener)
	{
		getProgressListeners().remove(listener);
	}

	/**
	 * Implemented by the subscribing class to know when the media player is prepared.
	 */
	public interface PlaybackReadyListener
	{
		/**
		 * Called when the media player has been prepared.
		 */
		void onPlaybackReady();
	}

	/**
	 * Registered prepared listeners.
	 */
	private List<PlaybackReadyListener> preparedListeners;

	/**
	 * PoiPlayer registers itself here and in the completion list from its constructor.
	 */
	final List<PlaybackReadyListener> getPreparedListeners()
	{
		if (preparedListeners == null)
		{
			preparedListeners = new ArrayList<>();
		}
		return preparedListeners;
	}

	/**
	 * Implemented by the subscribing class to be notified of playback progress.
	 */
	public interface ProgressListener
	{
		void onProgress(int elapsed, int total);
	}

	/**
	 * Returns the list of registered progress listeners.
	 */
	public final List<ProgressListener> getProgressListeners()
	{
		if (progressListeners == null)
		{
			progressListeners = new ArrayList<>();
		}

		return progressListeners;
	}

	/**
	 * Allows subscribed item to find out when the audio playback is completed.
	 */
	public interface PlaybackCompletionListener
	{
		/**
		 * Emitted when the audio playback is completed.
		 */
		void onPlaybackCompleted();
	}

	final List<PlaybackCompletionListener> getCompletionListeners()
	{
		if (completionListeners == null)
		{
			completionListeners = new ArrayList<>();
		}
		return completionListeners;
	}

	/**
	 * Forwards every completion regardless of which MediaPlayer reports it; PoiPlayer uses it to
	 * advance to the next track.
	 */
	@Override public void onCompletion(MediaPlayer mediaPlayer)
	{
		for (PlaybackCompletionListener listener : getCompletionListeners())
		{
			listener.onPlaybackCompleted();
		}
	}

	/**
	 * PoiPlayer reacts by allowing playback, then resuming or holding the prepared track.
	 */
	@Override public void onPrepared(MediaPlayer mediaPlayer)
	{
		for (PlaybackReadyListener listener : getPreparedListeners())
		{
			listener.onPlaybackReady();
		}
	}
}
