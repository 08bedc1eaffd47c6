package com.cyrotia.utils;

import com.cyrotia.mtg.codec.IDaLogger;
import crash.log.AppLog;

/**
 * Forwards codec error logs to AppLog; debug logs are ignored.
 */
public class LogAdapter implements IDaLogger {

    @Override
    public void d(String tag, String message) {

    }

    @Override
    public void    e(    String tag, String message) {
        AppLog.wtf(tag, message);
    }

    @Override
    public void    e(    String tag, String message, Throwable exception) {
        AppLog.error(tag, message, exception);
    }
}
