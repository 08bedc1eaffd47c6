/*
 * Base MessageSink for speech callbacks in which report, warn and clear are final no-ops, so
 * subclasses supply only error.
 */
package com.cyrotia.audioguide.hardware.speech.listener;

import com.cyrotia.audioguide.hardware.speech.MessageSink;

public abstract class BaseSpeechListener implements MessageSink
{
    @Override public final void report(String message)
    {

    }

    @Override public final void warn(String message)
    {

    }

    @Override public final void clear()
    {

    }
}
