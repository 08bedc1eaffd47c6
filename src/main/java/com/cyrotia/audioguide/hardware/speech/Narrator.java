/*
 * Holds the text of one POI as a list of sentences and speaks them one at a time through
 * ChunkedSpeaker. Each time a sentence finishes, index advances and a percentage goes to
 * progressListeners. Instructions waiting in SpeechQueue are spoken between sentences. When
 * speakNext finds no sentence left, it tells the finished listeners. Speech callbacks are posted
 * to the handler before they touch index or the instruction counter, and load must fill sentences
 * before resume or speakNext has anything to say.
 */
package com.cyrotia.audioguide.hardware.speech;

import android.os.Handler;
import android.text.Html;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.hardware.speech.listener.DefaultSpeechListener;
import com.cyrotia.audioguide.hardware.progress.PoiPlayer;
import com.cyrotia.audioguide.hardware.progress.SpeechQueue;
import com.cyrotia.audioguide.model.AGPoi;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the text of a POI sentence by sentence and reports the progress.
 */
public final class Narrator {
	
	/**
	 * The Narrator is built when Holder is first loaded, so the Handler field below is bound to
	 * the Looper of the thread that first calls getInstance.
	 */
	public static final class Holder {
    	private static volatile Narrator instance = new Narrator();
    	
    	public static Narrator getInstance() {
    		return instance;
    	}
	}
	
	Handler handler = new Handler();
	private String text;
	/**
	 * Position of the next sentence to speak; it also counts finished sentences for the progress
	 * percentage.
	 */
	public int index;
	
	public ArrayList<ProgressListener> progressListeners = new ArrayList<>();
	public List<String> sentences = new ArrayList<>();
	private List<OnFinishedListener> finishedListeners;

	public static void flushSpeech() {
		// QUEUE_FLUSH drops every queued utterance. The null listener replaces the engine's
		// progress listener, so dropped chunks no longer reach chunkListener.
		TtsEngine.getInstance().speakNow(" ", null, null);
	}
	
	public void reset() {
		flushSpeech();
        sentences.clear();
		text = "";
	}
	
	public void notifyProgress(int progress) {
		if (progressListeners == null) {
			return;
		}
		
		for (ProgressListener e : progressListeners) {
			e.onProgress(progress);
		}
	}
	
	public void removeProgressListener(ProgressListener listener) {
		if (progressListeners == null) {
			return;
		}
		
		if (progressListeners.contains(listener)) {
			// ArrayList.remove drops only the first equal entry, so a listener added twice stays
			// registered once.
			progressListeners.remove(listener);
		}
	}

	/**
	 * 
	 * @param item item playing
	 * @param long_body if should read the long description if present
	 */
	public void load(AGPoi item, boolean long_body) {
		flushSpeech();
		CharSequence htmlBuffer = "";
		// Either the argument or the long_text preference selects body plus long body, joined with
		// no separator and parsed as HTML; if both are null or empty, htmlBuffer stays empty.
		if (long_body || AppPreferences.getInstance().preferences.getBoolean("long_text", false)) {
			String body = item.poi.getBody();
			String bodyLong = item.poi.getBodyLong();
			StringBuffer combined = new StringBuffer();
			if (body != null) combined.append(body);
			if (bodyLong != null) combined.append(bodyLong);
			if (!combined.toString().equals("")) htmlBuffer = Html.fromHtml(combined.toString());
		} else {
			htmlBuffer= item.getBodyText();
		}

		// A null result from normalize becomes an empty string. Empty text still gives one empty
		// sentence, because String.split returns a single element for it.
		if ((text = TextNormalizer.normalize(htmlBuffer.toString())) == null) {
			text = "";
		}

		String[] chunks = ChunkedSpeaker.splitSentences(text);
		sentences.clear();
		for (String element : chunks) {
            sentences.add(element);
		}

		// Restart from the first sentence; resume speaks it unless the player is paused.
		index = 0;
		resume();
	}
	
    public void playInstruction(String instructionPhrase) {
		// Counted with the same split that speak2 applies, so it equals the number of chunks
		// queued and thus of onDone callbacks that reach warn.
		pendingInstructionChunks = ChunkedSpeaker.splitSentences(instructionPhrase).length;
		ChunkedSpeaker.getInstance().speak2(instructionPhrase, 0, chunkListener, "#instruction");
    }
	
	private static final String INSTRUCTION = "#instruction";
	
	// Chunks of the current instruction still to be spoken.
	private int pendingInstructionChunks;
	
	private DefaultSpeechListener chunkListener = new DefaultSpeechListener() {
		
		@Override
		public void warn(final String chunk) {
            // Posting moves the work onto the handler's thread, so index and
            // pendingInstructionChunks are only changed there.
            handler.post(new Runnable() {
		    	@Override
		    	public void run() {
			        // Only the last chunk of an instruction moves on.
			        if (chunk.equals(INSTRUCTION) && --pendingInstructionChunks > 0) {
			            return;
			        }
			        // Only sentence chunks advance index. For example, with 4 sentences, finishing
			        // the second sets index to 2 and reports 100 * 2 / 4 = 50.
			        if (!chunk.equals(INSTRUCTION)) {
			            ++index;
			            if (sentences.size() > 0) {
			                int progress = 100 * index / sentences.size();
			                notifyProgress(progress);
			            }
			        }
			        
		            // A waiting instruction is spoken before the next sentence; when its last
		            // chunk finishes, this same path resumes the sentences.
		            if (!SpeechQueue.getInstance().instructionQueue.isEmpty()) {
		                playInstruction(SpeechQueue.getInstance().pollInstruction().text);
		            } else {
		            	speakNext();
		          	}
		    	}	
		});
		}
		
		@Override
		public void report(String trackId) {
			if (!trackId.equals(INSTRUCTION)) {
	            // Progress 0 is reported only when the first sentence starts.
	            if (index == 0) notifyProgress(0);
			}
		}
	};

	public void speakNext() {
		// While paused nothing is queued, and a later resume continues at the same index.
		if (PoiPlayer.INSTANCE.isPaused()) return;
		
		if (!sentences.isEmpty() && index < this.sentences.size()) {
			final String sentence = sentences.get(index);
			// The sentence itself is the utterance prefix, so warn and report receive it as chunk;
			// prepare clamps index to the last chunk of this re-split sentence.
			ChunkedSpeaker.getInstance().speak2(sentence, index, chunkListener, sentence);
		} else {
			// With no sentence left, every finished listener is called, and again on each later
			// speakNext until load fills the list.
			for (OnFinishedListener listener : getFinishedListeners()) {
				listener.onFinished();
			}
		}
	}

	public void resume() {
		speakNext();
	}
	
	public List<OnFinishedListener> getFinishedListeners() {
		// Created on first use, so callers can add listeners at any time.
		if (finishedListeners == null) {
			finishedListeners = new ArrayList<>();
		}
		return finishedListeners;
	}
	
	public interface OnFinishedListener {
		public void onFinished();
	}
}
