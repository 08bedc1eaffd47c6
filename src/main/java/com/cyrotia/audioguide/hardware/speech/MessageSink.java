package com.cyrotia.audioguide.hardware.speech;

/**
 *Sink for error generated messages.
 */
public interface MessageSink {
    /**
     * Show warning message.
     * @param message Display message content.
     */
    void warn(String message);

    /**
     * Show error message.
     * @param message Message content.
     */
    void error(String message);

    /**
     * Show a message with given content.
     * @param message Message information.
     */
    void report(String message);

    /**
     * Clear an already displayed message.
     */
    void clear();
}
