/*
 * Base for default uncaught-exception handlers. The constructor captures whichever default handler
 * was set at that moment; uncaughtException first calls report, then passes the exception on to
 * that earlier handler, or prints it to System.err when there was none.
 */
package crash.log;

import java.lang.Thread.UncaughtExceptionHandler;

public abstract class LoggingExceptionHandler implements UncaughtExceptionHandler {

	private UncaughtExceptionHandler previousHandler = null;

	public abstract void report(String source, String msg, Throwable thr);

	public LoggingExceptionHandler() {
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// The source string becomes the log tag, in the form UncaughtException in thread
		// <name>[<id>].
		this.report("UncaughtException in thread " + t.getName() + "[" + t.getId() + "]", "thread details: " + t.toString(), e);
		if (previousHandler != null) {
			previousHandler.uncaughtException(t, e);
		} else {
			System.err.print("Exception in thread \"" + t.getName() + "\" ");
			e.printStackTrace(System.err);
		}
	}
}
