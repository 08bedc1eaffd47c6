package com.cyrotia.audioguide.hardware.speech;

import android.content.Context;
import android.speech.tts.UtteranceProgressListener;

import com.cyrotia.utils.LocaleUtils;

import java.util.Locale;

/**
 * Chunked Speaker class. Takes a set of text and speaks every sentence in it in turn.
 * The TTS.QueueStrategy is to ADD items to the queue.
 *
 */
public class ChunkedSpeaker {

    /**
     * Delimiter between the utteranceId and the unique index
     */
    public final String delimiter = "##############";
    private String utterancePrefix;
    private String text = null;
    public TtsEngine tts;
    private MessageSink callback = null;
    private static volatile ChunkedSpeaker instance;

    private ChunkedSpeaker() {
    }

    /**
     * Returns singleton class instance
     */
    public static ChunkedSpeaker getInstance() {
        // Double-checked locking. The field is volatile, so other threads see a fully built
        // object.
        if (instance == null) {
            synchronized (ChunkedSpeaker.class) {
                if (instance == null) {
                    instance = new ChunkedSpeaker();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any speaking, because tts stays null until here. The speech language starts
     * as the device language.
     */
    public static void init(final Context context) {
        getInstance().tts = TtsEngine.getInstance();
        getInstance().setLanguage(LocaleUtils.getLocaleOrDefault(context.getResources().getConfiguration().locale.getLanguage()));
    }

    public final class ChunkQueue {
        public String[] sentences;
        public UtteranceProgressListener listener;
        public int startIndex;
        public String prefix;

        private ChunkQueue(String[] sentences, UtteranceProgressListener listener, int startIndex, String prefix) {
            this.sentences = sentences;
            this.listener = listener;
            this.startIndex = startIndex;
            this.prefix = prefix;
        }
    }

    /**
     * This is the class that will handle the various callbacks fired during
     * the TTS process.
     * The important thing to remember here is that, since we are splitting any
     * given string into sentences, we need to track whether the onDone() call is
     * for the last (or only) sentence.
     *
     */
    final class ChunkProgressListener extends UtteranceProgressListener {

        private String prefix;
        /**
         * Id of the final sentence. onDone for it marks the whole text as finished.
         */
        private String lastUtteranceId;
        private MessageSink callback = null;

        /**
         * This will handle the callbacks fired during the TTS playback
         * @param callback - MessageSink to handle callbacks
         * @param prefix  - utterance prefix passed to the callbacks
         * @param lastUtteranceId - utterance identifier of the last sentence
         */
        public ChunkProgressListener(MessageSink callback, String prefix, String lastUtteranceId) {
            this.callback = callback;
            this.prefix = prefix;
            this.lastUtteranceId = lastUtteranceId;
        }

        /**
         * Extracts the index portion of the utteranceId String
         * @param utteranceId unique utterance identifier
         * @return integer - the index of the utterance.
         */
        private int parseIndex(String utteranceId) {
            // Reads the digits after the last delimiter: prefix + delimiter + "3" gives 3. An id
            // without the delimiter gives 0. A non-numeric tail throws NumberFormatException.
            int index = 0;
            int markerPos = utteranceId.lastIndexOf(delimiter);
            if (markerPos >= 0) {
                index = Integer.parseInt(utteranceId.substring(markerPos+delimiter.length()));
            }
            return index;
        }

        /**
         * This is called when the TTS engine COMPLETES an utterance.
         * This will be called for each individual sentence. The
         * completion of the whole text is reported only when the utteranceId
         * is the last utterance.
         */
        @Override
        public void onDone(String utteranceId) {
            if (callback != null) {
                parseIndex(utteranceId);
                callback.warn(prefix);
                // Every finished sentence reports warn. The last one also reports error with the
                // same prefix.
                if (utteranceId.equals(lastUtteranceId)) {
                    callback.error(prefix);
                }
            }
        }

        /**
         * This method is called when an utterance STARTS.
         * It is called for every single sentence in the queue.
         */
        @Override
        public void onStart(String utteranceId) {
            if (callback != null) {
                parseIndex(utteranceId);
                callback.report(prefix);
            }
        }

        /**
         * Error Handler.
         */
        @Override
        public void onError(String utteranceId) {
            if (callback != null) {
                // An error on any sentence reports clear. Sentences still queued are not removed
                // here.
                callback.clear();
            }
        }
    }

    /**
     * Splits the text into sentences at punctuation marks,
     * so the text can be spoken one sentence at a time.
     */
    public static String[] splitSentences(String text) {
        String[] sentences;
        // The look-behind keeps short capitalised abbreviations
        // (as in "Mr." or "St.") and numbers from being split.
        sentences = text.split("(?<!\\b\\p{Lu}\\w{1,2}|\\d)[\\,\\、\\.。\\?\\!]");
        return sentences;
    }

    /**
     * Convenience call to initiate Text-to-Speech of passed in sentences.
     *
     * @param text     String to initiate TTS of.
     * @param startIdx Use for progressively incrementing through the chunks
     *                 of text. Specify "0" for first run.
     * @param callback A class implementing the events for this TTS operation
     * @param prefix   Utterance prefix, will supply for each utterance
     * @return The count of utterances
     */
    public int speak2(String text, int startIdx, MessageSink callback, String prefix) {
        new StringBuilder().append("speak(\"").append(text).append("\",").append(startIdx).append(",...,").append(prefix).append(")");
        // prepare runs first, so the listener knows the last id before any sentence is queued.
        ChunkQueue queue = prepare(text, startIdx, callback, prefix);
        speakRemaining(queue);
        // The count includes chunks skipped by startIdx.
        return queue.sentences.length;
    }


    public void speakWithListener(String text, UtteranceProgressListener listener) {
        // Queued as one utterance without splitting; the text doubles as its id.
        tts.enqueue(text, listener, text);
    }

    /**
     * Takes a prepared queue and renders it through TTS.
     */
    private void speakRemaining(ChunkQueue queue) {
        // Ids take the form prefix + delimiter + index, the same form prepare uses for the last
        // id. This lets the listener recognise the final sentence.
        for (int i = queue.startIndex; i < queue.sentences.length; i++) {
            String utteranceId = queue.prefix+delimiter+i;
            tts.enqueue(queue.sentences[i], queue.listener, utteranceId);
        }
    }

    /**
     * Switches the language of speech.
     * @param locale - desired speech voice
     */
    public void setLanguage(Locale locale) {
        tts.setLanguage2(locale);
    }

    /**
     * Splits the passed in text into sentences and prepares the queue for speaking them.
     *
     * @param text     String to initiate TTS of.
     * @param startIdx  use for progressively incrementing through the chunks
     *                 of text. Specify "0" for first run.
     * @param callback   A class implementing the events for this TTS operation
     * @param prefix  Utterance prefix, will supply for each utterance
     * @return the prepared queue
     */
    public ChunkQueue prepare(String text, int startIdx, MessageSink callback, String prefix) {
        // These fields are overwritten on every call, so the latest call wins.
        this.text = text;
        this.callback = callback;
        this.utterancePrefix = prefix;

        String[] sentences = splitSentences(text);
        int count = sentences.length;

        // Clamps startIdx into the chunk range: with 3 chunks, -1 becomes 0 and 5 becomes 2.
        if (startIdx < 0) startIdx = 0;
        if (startIdx > (count-1)) startIdx = count-1;

        // The last id always uses count-1, whatever startIdx is.
        String utteranceId = prefix+delimiter+(count-1);
        UtteranceProgressListener listener = new ChunkProgressListener(callback, prefix, utteranceId);
        return new ChunkQueue(sentences, listener, startIdx, prefix);
    }

}
