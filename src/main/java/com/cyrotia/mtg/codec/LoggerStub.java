/*
 * Writes log lines to the standard streams: debug lines go to stdout only while debug is set, and
 * error lines go to stderr while logErrors is set.
 */
package com.cyrotia.mtg.codec;

public class LoggerStub implements IDaLogger {
	
	private static boolean debug = false;
	
	private static boolean logErrors = true;
	
	private void sysO(String s) {
		if(debug) {
			System.out.println(s);
		}
	}
	
	private void sysE(String s) {
		if(logErrors) {
			System.err.println(s);
		}
	}

	@Override
	public void d(String tag, String msg) {
		sysO(tag+": (DEBUG) "+msg);
	}

	@Override
	public void e(String tag, String msg) {
		sysE(tag+": (ERROR) "+msg);
	}

	@Override
	public void e(String tag, String msg, Throwable tr) {
		e(tag, msg);
		// The stack trace prints even when logErrors is false.
		tr.printStackTrace();
	}

}
