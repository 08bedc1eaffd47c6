/*
 * Plays one POI at a time, either through MediaPlayback for its audio files or through the
 * Narrator for its body text, and keeps a PLAYING, PAUSED or FREE state. A task starts from
 * playTask or setTaskPaused, which set the state and then call setTask; setTask then calls
 * playPoi, which picks the consumer. MediaPlayer events arrive through PlayerEventDispatcher as
 * onPlaybackReady and onPlaybackCompleted, and the end of narration arrives as onFinished; these
 * advance to the next track or end the task in resetPlayer. resetPlayer marks the player FREE
 * before it tells PoiCompletionListeners such as TtsPlayer, so they can start the next queued
 * request from inside that call.
 */
package com.cyrotia.audioguide.hardware.progress;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.speech.ChunkedSpeaker;
import com.cyrotia.audioguide.hardware.speech.Narrator;
import com.cyrotia.audioguide.hardware.speech.TextNormalizer;
import com.cyrotia.audioguide.hardware.speech.TtsEngine;
import com.cyrotia.audioguide.hardware.speech.listener.BaseSpeechListener;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.audioguide.ui.event.ParamEvent;
import com.cyrotia.model.AudioFile;
import crash.log.AppLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a POI either from its audio files or as TTS of its body.
 */
public final class PoiPlayer implements PlayerEventDispatcher.PlaybackCompletionListener,
	 PlayerEventDispatcher.PlaybackReadyListener, Narrator.OnFinishedListener
{
	/**
	 * Created when the class initialises, so the constructor's registrations run the first time
	 * PoiPlayer is touched, for example from TtsPlayer's constructor.
	 */
	public static PoiPlayer INSTANCE = new PoiPlayer();
	public AGPoi currentPoi;
	/**
	 * Names the engine the current task uses; togglePauseOrPlayCurrentPoi routes pause and resume
	 * by it, and with NONE those calls change only the state.
	 */
	private ConsumerType consumer;
	/**
	 * Index into the current POI's audio files; setTask sets it to -1 so the first increment in
	 * playNextMediaTrack selects track 0.
	 */
	private int currentTrack;
	private PlayerState state;
	private List<ResetListener> resetListeners;
	private List<PoiCompletionListener> completionListeners;
    private List<StateChangeListener> stateListeners;

	enum ConsumerType
	{
		TTS, MEDIA, NONE
	}

	public enum PlayerState
	{
		PLAYING, FREE, PAUSED
	}

	private PoiPlayer()
	{
		// These registrations tie every prepared and completion event from MediaPlayback's player,
		// and every narration finish, to this single instance.
		PlayerEventDispatcher.getInstance().getCompletionListeners().add(this);
		PlayerEventDispatcher.getInstance().getPreparedListeners().add(this);
		Narrator.Holder.getInstance().getFinishedListeners().add(this);

		state = PlayerState.FREE;
		consumer = ConsumerType.NONE;
	}

	/**
	 * Sets the state member and notifies the listeners.
	 */
	private void setState(PlayerState state)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("setStateAndNotify(").append(state.name()).append(")");

		// State listeners are notified on every call, even when the new state equals the old one.
		this.state = state;
		notifyStateListeners();
	}

	/**
	 * Prepares the player to play the POI.
	 */
	private void setTask(final AGPoi poi, final boolean isLongTextMandatory)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("setTask(").append(poi.poi.getTitle()).append(",")
			 .append(isLongTextMandatory).append(")");

		currentPoi = poi;
		currentTrack = -1;
		// Announces the new POI id on the route controller before reset listeners or playback run.
		RouteController.getInstance().post(new ParamEvent(0, poi.getId()));

		// Reset listeners run before playPoi, so they see the new currentPoi while the previous
		// consumer value is still set.
		notifyResetListeners();

		if (TtsEngine.languageSwitched)
		{
			TtsEngine.getInstance().playSilence();

			// after a language switch, speak a blank first and play the POI when that is done
			final String correctedAbbreviations = TextNormalizer.normalize(poi.poi.getTitle());
			StringBuilder sb1 = new StringBuilder();
			sb1.append("setTask - correctedAbbreviations=[").append(correctedAbbreviations).append("]");


			// playPoi is reached only from this listener's error callback; BaseSpeechListener
			// makes report, warn and clear final no-ops.
			ChunkedSpeaker.getInstance().speak2(" ", 0, new BaseSpeechListener()
			{
				@Override
				public void error(String message)
				{
					playPoi(isLongTextMandatory);
				}
			}, null);
		}
		else
		{
			playPoi(isLongTextMandatory);
		}
	}

	private void playPoi(final boolean isLongTextMandatory)
	{
		StringBuilder sb3 = new StringBuilder();
		sb3.append("playPoi(isLongTextMandatory=").append(isLongTextMandatory).append(")");

		StringBuilder sb2 = new StringBuilder();
		sb2.append("entering playPoi: isPaused()=").append(isPaused());

		// Audio files take precedence over body text; a POI with neither starts nothing here and
		// leaves state and consumer as they were.
		if (currentPoi.poi.getAudioFiles().size() > 0)
		{
			consumer = ConsumerType.MEDIA;
			playNextMediaTrack();
		}
		else if (currentPoi.poi.getBody() != null && !currentPoi.poi.getBody().isEmpty())
		{
			consumer = ConsumerType.TTS;

			Narrator.Holder.getInstance().load(currentPoi, isLongTextMandatory);

			// a paused task starts paused
			if (isPaused())
			{
				Narrator.Holder.getInstance();
				Narrator.flushSpeech();
			}
		}
	}

	private void playNextMediaTrack()
	{
		// With two audio files, setTask leaves -1, the first call plays index 0, the next
		// completion plays index 1, and the third call finds that 2 is not below size 2 and resets
		// the player.
		currentTrack++;

		// a POI with id "poi" always restarts from its first track
		if (currentPoi != null && currentPoi.getId().equals("poi") &&
			 !currentPoi.poi.getAudioFiles().isEmpty())
		{
			// Because every completion comes back here, such a POI plays track 0 again instead of
			// reaching resetPlayer.
			currentTrack = 0;
		}

		if (currentPoi != null && currentPoi.poi.getAudioFiles().size() > currentTrack)
		{
			final AudioFile audioFile = currentPoi.poi.getAudioFiles().get(currentTrack);
			// Any failure below is logged and resets the player, so completion listeners run; no
			// further track is tried.
			try
			{
				String url = audioFile.getUrl();

				if (!url.startsWith("http"))
				{
					// resolve a relative url against the known media base urls
					String currentCity = AppData.getInstance().getContainer().cityLangMediaUrls.get(url);

					// The maps are tried in a fixed order and the first hit wins; each one maps
					// the relative url to a prefix, so a value "base/" turns "a.mp3" into
					// "base/a.mp3".
					if (currentCity == null)
					{
						currentCity = AppData.getInstance().getContainer().hotelLangMediaUrls.get(url);
					}

					if (currentCity == null)
					{
						currentCity = AppData.getInstance().getContainer().cityMediaUrls.get(url);
					}

					if (currentCity == null)
					{
						currentCity = AppData.getInstance().getContainer().hotelMediaUrls.get(url);
					}

					if (currentCity == null)
					{
						currentCity = AppData.getInstance().getContainer().cityadsMediaUrls.get(url);
					}

					// With no hit the url goes on unchanged, and prepareAndPlay looks for a
					// matching asset before it prefixes its own media base url.
					if (currentCity != null)
					{
						url = currentCity + url;
					}
				}

				// Preparation is asynchronous: sound starts later in onPlaybackReady, and the end
				// of the track returns through onPlaybackCompleted.
				MediaPlayback.instance.prepareAndPlay(url);
			}
			catch (IllegalArgumentException ex)
			{
				AppLog.error("PoiPlayer", "MediaHandler.INSTANCE.prepareAndPlay(audioFile.getUrl()) in PoiPlayer.playNextMediaTrack() " +
					 "failed for currentTrack=" + currentTrack, ex);
				resetPlayer();
			}
			catch (IllegalStateException ex)
			{
				AppLog.error("PoiPlayer", "MediaHandler.INSTANCE.prepareAndPlay(audioFile.getUrl()) in PoiPlayer.playNextMediaTrack() " +
					 "failed for currentTrack=" + currentTrack, ex);
				resetPlayer();
			}
			catch (IOException ex)
			{
				AppLog.error("PoiPlayer", "MediaHandler.INSTANCE.prepareAndPlay(audioFile.getUrl()) in PoiPlayer.playNextMediaTrack() "
					 + "for currentTrack=" + currentTrack, ex);
				resetPlayer();
			}
		}
		else
		{
			// Also taken when currentPoi is null, so a completion that arrives after a reset ends
			// in another reset.
			resetPlayer();
		}
	}

	private void resetPlayer()
	{
		consumer = ConsumerType.NONE;
		currentPoi = null;

		// currentPoi is cleared and FREE is set before completion listeners run, because TtsPlayer
		// may start a new task inside this call and clearing afterwards would wipe that task.
		setState(PlayerState.FREE);
		notifyCompletionListeners();
	}

	@Override
	public void onPlaybackCompleted()
	{
		playNextMediaTrack();
	}

	@Override
	public void onPlaybackReady()
	{
		// prepareAndPlay cleared playbackAllowed, and until it is set again MediaPlayback.resume
		// and isPlaying do nothing, so this call must come first.
		MediaPlayback.allowPlayback();

		if (!isPaused())
		{
			MediaPlayback.instance.resume();
		}
		else
		{
			// The prepared player was never started, so pause changes nothing; position stays 0
			// from prepareAndPlay and a later resume starts from the beginning.
			MediaPlayback.instance.pause();
		}
	}

	@Override
	public void onFinished()
	{
		// End of narration finishes the whole POI, because TTS has no per-track step as media
		// does.
		resetPlayer();
	}

	/**
	 * Implemented by the subscribing class to know when the player is finished.
	 */
	public interface PoiCompletionListener
	{
		void onPoiCompleted();
	}

    /**
     * Implemented by the subscribing class to know when the player changes its state.
     */
    public interface StateChangeListener
    {
        void onStateChanged();
    }

	private void notifyResetListeners()
	{
		for (ResetListener listener : getResetListeners())
		{
			listener.onReset();
		}
	}

	private List<ResetListener> getResetListeners()
	{
		if (resetListeners == null)
		{
			resetListeners = new ArrayList<>();
		}
		return resetListeners;
	}

	/**
	 * Notifies the registered listeners that the playback of the current task
	 * has come to an end.
	 */
	private void notifyCompletionListeners()
	{
		List<PoiCompletionListener> completionListeners = getCompletionListeners();
		StringBuilder sb = new StringBuilder();
		sb.append("notifyCompletionListeners(): number of listeners=").append(completionListeners.size());

		for (PoiCompletionListener listener : completionListeners)
		{
			listener.onPoiCompleted();
		}
	}

    /**
     * Notifies the registered listeners that player state has changed.
     */
    private void notifyStateListeners()
    {
        List<StateChangeListener> stateListeners = getStateListeners();
        StringBuilder sb = new StringBuilder();
        sb.append("notifyOnPlayerStateChangedListeners(): number of listeners=").append(stateListeners.size());

        for (StateChangeListener listener : stateListeners)
        {
            listener.onStateChanged();
        }
    }

    private List<StateChangeListener> getStateListeners()
    {
        if (stateListeners == null)
        {
            stateListeners = new ArrayList<>();
        }
        return stateListeners;
    }

    /**
     * Notified when a new task has been set on the player.
     */
    public interface ResetListener
    {
        void onReset();
    }

    /**
     * The state is set before setTask so that playPoi's isPaused check and the state listeners see
     * PLAYING; setTaskPaused does the same with PAUSED and passes true as the long-text flag.
     */
    public void playTask(final AGPoi poi)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("playTask(poi=").append(poi.poi.getTitle()).append(")");

        setState(PlayerState.PLAYING);
        setTask(poi, false);
    }

    public void setTaskPaused(final AGPoi poi)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("setTaskPaused(poi=").append(poi.poi.getTitle()).append(")");

        setState(PlayerState.PAUSED);
        setTask(poi, true);
    }

    /**
     * Stops playback and resets the player.<br/>
     * {@link #currentPoi} is set to null, the state is set to free and the listeners are notified.
     */
    public void stopPlayback()
    {
        // Media is only paused, not released, so MediaPlayback keeps the track and its position
        // until the next prepareAndPlay.
        MediaPlayback.instance.pauseIfPlaying();

        Narrator.Holder.getInstance().reset();
        resetPlayer();
    }

    /**
     * This is called from within {@link TtsPlayer} to emit queued instructions.
     *
     * @see SpeechQueue#enqueueInstruction
     */
    public void playQueuedInstruction()
    {
        // Only this player's FREE state is checked; TtsPlayer calls this after enqueueInstruction
        // has replaced any earlier instruction, or when its instruction queue is not empty.
        if (isFree())
        {
            Narrator.Holder.getInstance().playInstruction(SpeechQueue.getInstance().pollInstruction().text);
        }
    }

    /**
     * Returns true if {@link #state} is {@link PlayerState#FREE}.
     */
    public boolean isFree()
    {
        // These checks read only the stored state, not whether MediaPlayback or the Narrator is
        // actually producing sound.
        return PlayerState.FREE == state;
    }

    public boolean isPlaying()
    {
        return PlayerState.PLAYING == state;
    }

    public boolean isPaused()
    {
        return PlayerState.PAUSED == state;
    }

    /**
     * Toggles the current POI unless the player is paused.
     */
    public void togglePauseOrPlay()
    {
        // From PLAYING this pauses, and from FREE it may restart currentPoi; resuming from PAUSED
        // needs togglePauseOrPlayCurrentPoi directly.
        if (!isPaused())
        {
            togglePauseOrPlayCurrentPoi();
        }
    }

    /**
     * Used to change the state and let the observers know that the state has changed.
     */
    public void togglePauseOrPlayCurrentPoi()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("togglePauseOrPlayCurrentPoi: state=")
            .append(state.name()).append(" currentConsumer=").append(consumer.name());

        switch (state)
        {
            case PAUSED:
                // change state to playing (continue playing)
                setState(PlayerState.PLAYING);

                // With consumer NONE only the state flips, and no engine is resumed.
                if (consumer == ConsumerType.TTS)
                {
                    Narrator.Holder.getInstance().resume();
                }
                else if (consumer == ConsumerType.MEDIA)
                {
                    MediaPlayback.instance.resume();
                }

                break;
            case PLAYING:
                // change state to paused (pause playback)
                setState(PlayerState.PAUSED);

                if (consumer == ConsumerType.TTS)
                {
                    Narrator.Holder.getInstance();
                    // TTS pause flushes pending speech instead of holding a position, and resuming
                    // is left to Narrator.resume.
                    Narrator.flushSpeech();
                }
                else if (consumer == ConsumerType.MEDIA)
                {
                    // MediaPlayback.pause records the current position, and resume later seeks
                    // back to it.
                    MediaPlayback.instance.pause();
                }
                break;
            case FREE:
                // A FREE player with a POI restarts it through playTask, which sets a new task
                // with currentTrack at -1.
                if (currentPoi != null)
                {
                    StringBuilder sb1 = new StringBuilder();
                    sb1.append("togglePauseOrPlayCurrentPoi() - isFree==true and currentPoi!=null -- going to playTask(currentPoi) [").
                    	append(currentPoi.poi.getTitle()).append("]");
                    playTask(currentPoi);
                }
                break;
            default:
                AppLog.wtf("PoiPlayer", "togglePauseOrPlayCurrentPoi(): UNEXPECTED PoiPlayer STATE!!!: " + state);
        }
    }

    /**
     * Package-private so that TtsPlayer can register itself from its constructor; the list is
     * created lazily and returned itself, not a copy.
     */
    final List<PoiCompletionListener> getCompletionListeners()
    {
        if (completionListeners == null)
        {
            completionListeners = new ArrayList<>();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("have ").append(completionListeners.size()).append(" OnPoiCompletionListener exemplair(s) registered");
        return completionListeners;
    }

    public void addStateListener(StateChangeListener listener)
    {
        getStateListeners().add(listener);
    }

    public void removeStateListener(StateChangeListener listener)
    {
        getStateListeners().remove(listener);
    }

    public void addResetListener(ResetListener listener)
    {
        getResetListeners().add(listener);
    }

    public void removeResetListener(ResetListener listener)
    {
        getResetListeners().remove(listener);
    }
}
