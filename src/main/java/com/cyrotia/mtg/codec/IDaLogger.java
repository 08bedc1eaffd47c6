package com.cyrotia.mtg.codec;

/**
 * Logger used by the codec; the implementation is picked by {@link LoggerObtainer}.
 */
public interface IDaLogger {

	void d(String tag, String msg);

	void e(String tag, String msg);

	void e(String tag, String msg, Throwable tr);
}
