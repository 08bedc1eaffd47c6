/*
 * Sends each uncaught exception to AppLog.error, so it is logged like any other error.
 */
package crash.log;

final class CrashLogHandler extends LoggingExceptionHandler {

	@Override
	public final void report(String source, String msg, Throwable thr) {
		AppLog.error(source, msg, thr);
	}
}
