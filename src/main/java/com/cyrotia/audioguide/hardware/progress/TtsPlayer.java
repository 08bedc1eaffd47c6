package com.cyrotia.audioguide.hardware.progress;

import android.os.Handler;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.hardware.speech.ChunkedSpeaker;
import com.cyrotia.audioguide.hardware.speech.TextNormalizer;
import com.cyrotia.audioguide.hardware.speech.TtsEngine;
import com.cyrotia.audioguide.hardware.speech.listener.SpeechDoneCallback;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.audioguide.ui.event.RouteTypeEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays SpeechQueue requests one at a time; a non-null currentInstruction marks it busy until
 * onPoiCompleted clears it.
 */
public final class TtsPlayer implements SpeechQueue.QueueChangedListener,
	 SpeechQueue.QueueIdleListener, PoiPlayer.PoiCompletionListener
{
	private static TtsPlayer instance;
	Handler handler;

	public interface TtsIdleListener
	{
		void onIdle();
	}

	private List<TtsIdleListener> idleListeners;

	/**
	 * The request being played; null when nothing is being played.
	 */
	public PlayRequest currentInstruction;

	private TtsPlayer()
	{
		PoiPlayer.INSTANCE.getCompletionListeners().add(this);
		// The no-argument Handler binds to the creating thread's Looper, so the first getInstance
		// call must happen on a thread that has one.
		handler = new Handler();
	}

	private void speak(final String text)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("playTts(").append(text).append(")");

		final String normalized = TextNormalizer.normalize(text);
		ChunkedSpeaker speaker = ChunkedSpeaker.getInstance();
		speaker.speakWithListener(normalized, new SpeechDoneCallback() {
			@Override public void onDone(String utteranceId) {
				// continue on the handler's thread
				handler.post(new Runnable() {
					@Override
					public void run()
					{
						onPoiCompleted();
					}
				});
			}
		});
	}

	public static synchronized TtsPlayer getInstance()
	{
		if (instance == null)
		{
			instance = new TtsPlayer();
		}

		return instance;
	}

	/**
	 * Precondition: the callback queue is not empty; a null poll would fail on the first mode
	 * check.
	 */
	private void playNext()
	{
		final SpeechQueue queue = SpeechQueue.getInstance();

		// play the next item in the queue...
		currentInstruction = queue.pollCallback();

		// ...which is either a POI...
		if (currentInstruction.isStopMode())
		{
			// A stop request with index PATH is loaded paused; any other stop request starts playing.
			if (currentInstruction.index == PlayRequest.Kind.PATH)
			{
				PoiPlayer.INSTANCE.setTaskPaused(currentInstruction.stop);
			}
			else
			{
				PoiPlayer.INSTANCE.playTask(currentInstruction.stop);
			}
		}
		// or a text to speak
		else if (currentInstruction.isPathMode())
		{
			speak(currentInstruction.path);
		}
	}

	private static boolean canPlayTts()
	{
		final boolean autoplay = AppPreferences.getInstance().isAutoplay();
		final RouteTypeEvent.RouteType type = RouteController.getInstance().routeController.getPlaybackMode();

		return autoplay && type != RouteTypeEvent.RouteType.free;
	}

	/**
	 * Returns true when no request is being played.
	 */
	private boolean isFree()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("isFree():").append(currentInstruction == null);
		return currentInstruction == null;
	}

	@Override public void onQueueChanged()
	{
		if (isFree())
		{
			PoiPlayer.INSTANCE.playQueuedInstruction();
		}
	}

	@Override public void onIdle()
	{
		// Plays only when idle, and either autoplay is allowed or the head request has index PATH,
		// which bypasses the autoplay setting.
		if (isFree() && (canPlayTts() || SpeechQueue.getInstance().isNextCallbackFinal()))
		{
			playNext();
		}
	}

	@Override public void onPoiCompleted()
	{
		// reset the tts player first so that we know that we're idle
		currentInstruction = null;

		// if there is something waiting to be spoken, play it
		if (!SpeechQueue.getInstance().instructionQueue.isEmpty())
		{
			PoiPlayer.INSTANCE.playQueuedInstruction();
		}
		// if not and the callback queue is empty
		else if (SpeechQueue.getInstance().callbackQueue.isEmpty())
		{
			// notify the idle listeners if the queue is empty
			for (TtsIdleListener listener : getIdleListeners())
			{
				listener.onIdle();
			}
		}
		// if there are queued play requests
		else if (canPlayTts() || SpeechQueue.getInstance().isNextCallbackFinal())
		{
			// let's play them
			playNext();
		}
	}

	/**
	 * Does nothing when idle. Stopping a POI reaches onPoiCompleted through PoiPlayer's completion
	 * listeners; stopped speech calls it directly, so either way the next item follows.
	 */
	public void playOrResume()
	{
		if (!isFree())
		{
			if (currentInstruction.isStopMode())
			{
				PoiPlayer.INSTANCE.stopPlayback();
			}
			else
			{
				TtsEngine.getInstance().stopSpeaking();
				onPoiCompleted();
			}
		}
	}

	public List<TtsIdleListener> getIdleListeners()
	{
		if (idleListeners == null)
		{
			idleListeners = new ArrayList<>();
		}
		return idleListeners;
	}
}
