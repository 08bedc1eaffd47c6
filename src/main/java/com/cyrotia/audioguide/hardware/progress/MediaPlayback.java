package com.cyrotia.audioguide.hardware.progress;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.DeviceUtils;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Wraps around {@link MediaPlayer}.<br/>
 * MediaPlayer lifecycle is hidden inside the methods of this class.
 */
public final class MediaPlayback
{
	/**
	 * Eager singleton; position and playbackAllowed are static and shared by all callers.
	 */
	public static MediaPlayback instance = new MediaPlayback();
	/** stores current playback position */
	public static int position = -1;
	public static boolean playbackAllowed = true;
	MediaPlayer mediaPlayer;

	public static void allowPlayback()
	{
		playbackAllowed = true;
	}

	public static PlayerEventDispatcher getDispatcher()
	{
		return PlayerEventDispatcher.getInstance();
	}

	/**
	 * Prepares the media player and then starts playback.<br/>
	 * Tries the internal asset first, otherwise loads from the external URL
	 * if the device check allows it.
	 *
	 * @param filepath
	 * 	path to asset.
	 *
	 * @throws IOException
	 * 	if failed to open media file
	 */
	public final void prepareAndPlay(final String filepath) throws IOException, IllegalStateException,
	 IllegalArgumentException {
		// Stays false until onPrepared leads to allowPlayback; meanwhile isPlaying is false,
		// getPosition returns 0 and resume does nothing.
		playbackAllowed = false;

		// first release previous mediaPlayer if needed
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// create a new mediaPlayer instance
		mediaPlayer = new MediaPlayer();
		// A new track starts from the beginning on resume.
		position = 0;

		String filepath_ = filepath;

		// look for the audio file in the assets
		FileDescriptor audioResourceDescriptor =
		 AppData.getInstance().getAudioResourceAssetDescriptor(filepath);

		// if audio file is present in the assets
		if (audioResourceDescriptor != null)
		{
			mediaPlayer.setDataSource(audioResourceDescriptor);
		}
		// if not, try to load the external audio file instead
		else
		{

			DeviceUtils.getInstance();
			if (DeviceUtils.isNetworkAvailable())
			{
				if (filepath.startsWith("http"))
				{
					mediaPlayer.setDataSource(filepath);
				}
				else
				{
					// relative path: prefix the media base url
					mediaPlayer.setDataSource("https://media.example/pub/" + filepath_);
				}
			}
			else
			{
				// With no asset and no connection, the new player is never prepared, so no
				// prepared or completion callback follows.
				return;
			}
		}

		// The stream type must be set before preparing.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(PlayerEventDispatcher.getInstance());
		mediaPlayer.setOnCompletionListener(PlayerEventDispatcher.getInstance());

		// Returns at once; playback starts later via onPrepared and PoiPlayer.onPlaybackReady.
		mediaPlayer.prepareAsync();
	}

	public final void pause()
	{
		if (isPlaying())
		{
			mediaPlayer.pause();
			position = mediaPlayer.getCurrentPosition();
		}
	}

	public final void resume()
	{
		// The initial -1 is clamped so seekTo gets a valid offset.
		if (position < 0)
		{
			position = 0;
		}

		if (playbackAllowed)
		{
			if (!isPlaying() && mediaPlayer != null)
			{
				mediaPlayer.seekTo(position);
				PlayerEventDispatcher.getInstance().progressPoller.schedule();
				mediaPlayer.start();
			}
		}
	}

	public final void pauseIfPlaying()
	{
		if (isPlaying())
		{
			pause();
		}
	}

	public final boolean isPlaying()
	{
		return playbackAllowed && mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public final int getPosition()
	{
		if (playbackAllowed && mediaPlayer != null)
		{
			return mediaPlayer.getCurrentPosition();
		}
		else
		{
			return 0;
		}
	}

	public final int getDuration()
	{
		if (mediaPlayer != null)
		{
			return mediaPlayer.getDuration();
		}
		else
		{
			return 0;
		}
	}
}
