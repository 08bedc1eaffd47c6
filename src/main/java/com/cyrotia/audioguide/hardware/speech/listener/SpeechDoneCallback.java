package com.cyrotia.audioguide.hardware.speech.listener;

import android.speech.tts.UtteranceProgressListener;

/**
 * Progress listener for callers that only wait for an utterance to end; start and error are no-ops.
 */
public abstract class SpeechDoneCallback extends UtteranceProgressListener
{
    @Override public void onStart(String utteranceId)
    {

    }

    @Override public void onError(String utteranceId)
    {

    }
}
