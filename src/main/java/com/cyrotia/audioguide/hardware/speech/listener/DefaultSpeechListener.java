/*
 * Ignores every message: warn, report, error and clear are all empty, and subclasses can override
 * only warn and report.
 */
package com.cyrotia.audioguide.hardware.speech.listener;

import com.cyrotia.audioguide.hardware.speech.MessageSink;

public class DefaultSpeechListener implements MessageSink
{
    @Override public void warn(String message)
    {

    }

    @Override public void report(String message)
    {

    }

    @Override public final void error(String message)
    {

    }

    @Override public final void clear()
    {

    }
}
