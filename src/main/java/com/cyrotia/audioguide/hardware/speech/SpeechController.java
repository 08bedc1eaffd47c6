package com.cyrotia.audioguide.hardware.speech;

import android.os.Message;

import com.cyrotia.audioguide.hardware.player.TrackId;
import com.cyrotia.audioguide.ui.playback.RouteController;
import com.cyrotia.audioguide.ui.event.HardwareBindingEvent;

public final class SpeechController extends AbstractPlayer {
	
	public static final class Holder {
		/**
		 * Created when Holder is first loaded. Class initialisation makes this single instance
		 * visible to every thread without locking.
		 */
		private static volatile SpeechController instance = new SpeechController();

		public static SpeechController getInstance() {
			return instance;
		}
	}

	// Track that is currently being spoken
  TrackId item;

	//  Called every time the state of the current track changes, so we can update the UI
	private void setState(PlayerListener.PlayerState state) {
		// Repeated reports of the same state send no message, so the UI only hears about real
		// transitions.
		if (state == this.state) {
			return;
		}

		this.state = state;
		Message msg = new Message();
		msg.obj = item;
		handler.sendMessage(msg);
	}

	private SpeechController() {
		
	}

	/** {@inheritDoc} */
	@Override
	public void markComplete() {
		// Update the UI
		setState(PlayerListener.PlayerState.Complete);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isPaused() {
		// Pausing stops the speech outright, so this player never reports a paused state.
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void pause() {
		TtsEngine.getInstance().stopSpeaking();
	}

	/** {@inheritDoc} */
	@Override
	public void resume() {
		String trackId = item.trackId;
		String utteranceId = item.toString();
		// Restarts from the first chunk (start index 0), not from where pause stopped. Item must
		// be set before this is called.
		ChunkedSpeaker.getInstance().speak2(trackId, 0, listener, utteranceId);
	}

	/** {@inheritDoc} */
	@Override
	public void seekToNextMark() {
		//do nothing
	}

	/**
	 * Listener for the speech events of the current track; updates the state and notifies the UI
	 */
	public MessageSink listener = new MessageSink() {
		@Override
    public void warn(String msg) {
    	// do not care about this event
 		}

		@Override
		public void report(String iTrackId) {
			// speech of the track has started
			setState(PlayerListener.PlayerState.Playing);
		}

		@Override
  	public void clear() {
	    // speech has failed
			setState(PlayerListener.PlayerState.Error);

			SpeechController player = SpeechController.this;
			// The state is set before the event is dispatched, so handlers already see Error. The
			// completion path below uses the same order with Complete.
			RouteController.getInstance().dispatch(new HardwareBindingEvent(player, player.item));
  	}

		@Override
        public void error(String trackId) {
            // speech of the track has finished
            if (!trackId.equalsIgnoreCase(item.toString())) {
                return;
            }
            markComplete();
            
			SpeechController player = SpeechController.this;
			RouteController.getInstance().dispatch(new HardwareBindingEvent(player, player.item));
    }
	};
}
