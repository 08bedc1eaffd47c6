/*
 * Static logging front end for an Android app. Each call is checked against the enabled flag and
 * the tag filter, then sent to the current printer, which is logcat by default. While fileLogging
 * is on, the line is also appended to a log file under the app's files directory. The file is set
 * up lazily by the first line logged with file logging on: writeToFile calls flushPendingLines
 * once, which runs initFileLogging to create the directory and file and install the crash handler,
 * then copies the lines held in pendingLines into the file. writeToFile is synchronized, and this
 * setup re-enters it on the same thread.
 */
package crash.log;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public final class AppLog {

	/**
	 * Read once when the class loads; initFileLogging writes it to the file, in milliseconds since
	 * the epoch, when the file is set up.
	 */
	private static final long startTime = System.currentTimeMillis();
	/**
	 * Set once by flushPendingLines and never cleared, so file setup is attempted at most once
	 * while the class is loaded.
	 */
	private static boolean flushStarted = false;
	/**
	 * True only after initFileLogging has found the log file on disk; until then writeToFile
	 * buffers instead of writing.
	 */
	private static boolean fileReady = false;
	/**
	 * Formatted lines waiting for the file, capped at maxEntries; emptied only when every line in
	 * a flush was written.
	 */
	private static List<String> pendingLines = new ArrayList<String>();
	/**
	 * Supplies the files directory and package name when the file is set up, so it must be
	 * non-null by the first file write.
	 */
	public static Context appContext = null;

	private static AndroidLogger androidLogger = new AndroidLogger();
	private static ConsoleLogger consoleLogger = new ConsoleLogger();

	private static final Pattern stackSuffixPattern = Pattern.compile("(\\$\\d+)+$");

	/**
	 * Turning this on drops every tag unless tagWhitelistOnly is also on and the tag is in
	 * allowedTags.
	 */
	public static boolean filterEnabled = false;
	public static boolean tagWhitelistOnly = false;
	public static Set<String> allowedTags = new HashSet<String>();

	/**
	 * Master switch: when false, every public logging call returns without printing or writing.
	 */
	public static boolean enabled = true;
	public static boolean debugMode = false;

	/** prints a message to logcat without stackTrace */
	public static void wtf(String mode, String message) {
		// wtf prints through logError, so with the logcat printer it shows as an error line, and
		// it is filed with level e.
		if (enabled && !(filterEnabled && !isTagAllowed(mode))) {
			printer.logError(mode, message);
			if (fileLogging) writeToFile("e", mode, message, null);
		}
	}

	/** prints a message to logcat with stackTrace */
	public static void error(String tag, String message, Throwable throwable) {
		if (enabled && !(filterEnabled && !isTagAllowed(tag))) {
			printer.error(tag, message, throwable);
			if (fileLogging) writeToFile("e", tag, message, throwable);
		}
	}

	/** prints a message to logcat without stackTrace */
	public static void error(String tag, String message) {
		if (enabled && !(filterEnabled && !isTagAllowed(tag))) {
			printer.logError(tag, message);
			if (fileLogging) writeToFile("e", tag, message, null);
		}
	}

	/** prints a debug message to logcat */
	public static void d(String tag, String message) {
		if (enabled && !(filterEnabled && !isTagAllowed(tag))) {
			printer.logDebug(tag, message);
			if (fileLogging) writeToFile("d", tag, message, null);
		}
	}

	public static void log(String tag, String message) {
		d(tag, message);
	}

	public static void log(String tag, String message, Throwable throwable) {
		error(tag, message, throwable);
	}

	/**
	 * Turns writing to the log file on or off; the file is created with the first line logged
	 * while it is on.
	 */
	public static void setFileLogging(Context context, boolean on) {
		// Prefers the application context and falls back to the given one when that is null; a
		// null context leaves appContext unchanged.
		if (context != null) appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Only gates later calls; turning it off leaves the file setup, flushStarted and any
		// buffered lines as they are.
		fileLogging = on;
	}

	/**
	 * Makes CrashLogHandler the default handler of uncaught exceptions, unless a
	 * LoggingExceptionHandler already is.
	 */
	public static void installCrashHandler() {
		UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
		// An existing LoggingExceptionHandler is kept, so repeated calls do not stack wrappers; a
		// new CrashLogHandler captures the current default in its constructor and forwards to it
		// after logging.
		if (currentHandler == null || !(currentHandler instanceof LoggingExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler());
		}
	}

	public interface Logger2 {
		void wtf(String tag, String message);
		void error(String tag, String message, Throwable throwable);
		void logError(String tag, String message);
		void logDebug(String tag, String message);
	}

	/**
	 * Destination of every console-side line; it is public, so it can be swapped, for example for
	 * a ConsoleLogger, which prints to System.out.
	 */
	public static Logger2 printer = androidLogger;

	/**
	 * Returns true on every API level, so writeToFile always goes on to the flush instead of
	 * buffering here.
	 */
	private static boolean hasStoragePermission() {
		// skipping user test on old APIs
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
			return true;
		// the log directory is under getFilesDir(), which needs no permission
		return true;
	}

	private static String logFilePath() {
		return logDirectory + File.separator + logFileName;
	}

	/**
	 * The lock is re-entrant, so the nested calls that flushPendingLines and initFileLogging make
	 * on the same thread go through.
	 */
	private static synchronized void writeToFile(String mode, String tag, String message, Throwable throwable) {
		if (!flushStarted) {
			logInternal("has no WritePermission");
			if (!hasStoragePermission()) {
				logInternal("has no WriteExternalStoragePermission");
				bufferLine(mode, tag, message, throwable);
				return;
			}
			else {
				logInternal("hasWriteExternalStoragePermission");
			}

			// Trace of the first call: flushPendingLines sets flushStarted, initFileLogging
			// creates the file and writes the start-time line, the flush writes its start marker,
			// the buffered lines and its end marker, and only then does this call write its own
			// line.
			flushPendingLines(appContext, fileLogging);
		}
		// Once flushStarted is set, initialisation is not retried; if the file never became ready,
		// lines keep going to pendingLines, which keeps the last maxEntries of them.
		if (!fileReady) {
			bufferLine(mode, tag, message, throwable);
			return;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (pendingLines != null && !pendingLines.isEmpty()) {
				flushPendingLines(appContext, fileLogging);
			}
		}
		String path = logFilePath();
		try {
			// The file is reopened in append mode and closed for every line, so each line is
			// flushed before the call returns and no writer is held between calls.
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(path, true)));
			out.println("[" + mode + "] [" + new Timestamp(System.currentTimeMillis()).toString() + "] [" + tag + "] [" + message + "]");
			if (throwable != null) {
				out.println(throwable.getMessage());
				throwable.printStackTrace(out);
			}
			out.close();
		} catch (IOException e) {
			// errorQuietly only prints, so a failing file write does not recurse back into
			// writeToFile.
			errorQuietly("LOGTOFILE", "IOException while logging to file [" + path + "] mode=[" + mode + "] tag=[" + tag + "] message=[" + message + "]", e);
		}
	}

	public static boolean fileLogging = false;
	private static String logFileName = null;
	private static String logDirectory = null;

	/**
	 * Returns true when the file is already ready, when hasPermission is false (doing nothing), or
	 * after a setup attempt; returns false only when creating the file throws, which leaves
	 * logDirectory null.
	 */
	private static boolean initFileLogging(Context context, boolean hasPermission) {
		if (fileReady) return true;
		if (hasPermission) {

			if (logDirectory == null) {
				// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f; removing the colons and turning
				// the space and the dot into underscores yields yyyy-mm-dd_hhmmss_f, so the file
				// name holds no colon.
				String timestamp = new Timestamp(System.currentTimeMillis()).toString().replaceAll("\\:", "").replaceAll("[ \\.]", "_");
				String logFile = logFileName == null ? ("log_AG_" + timestamp + ".log"): logFileName;
				String loggingDirectory = context.getFilesDir() + File.separator + "Android" + File.separator + "data" + File.separator + context.getPackageName();
				File dirFile = new File(loggingDirectory);
				File file = new File(loggingDirectory, logFile);
				if (!file.exists()) {
					new StringBuilder("going to create dirs for the file: ").append(file.getAbsolutePath());
					if (!dirFile.exists()) {
						boolean dirCreated = dirFile.mkdirs();
						if (dirFile.isDirectory()) {

						} else {
							new StringBuilder("folder [").append(dirFile.getAbsolutePath()).append("] not created");
						}
						if (!dirCreated) {
							// While fileLogging is on this re-enters writeToFile; fileReady is
							// still false, so the message is buffered and later flushed into the
							// file.
							wtf("LOGTOFILE", "mkdirs failed");
						}
					}
					try {
						boolean fileCreated = file.createNewFile();
						if (!fileCreated) {
							wtf("LOGTOFILE", "failed to create log file [" + file.toString() + "]");
						}
						if (!file.isFile()) {
							wtf("LOGTOFILE", "failed to create log file [" + file.toString() + "] AT LEAST AS FILE");
						}
					} catch (IOException e) {
						error("LOGTOFILE", "failed to create log file [" + file.toString() + "]", e);
						return false;
					}
				}
				// Recording the directory is what stops this block from running again on a later
				// call.
				logDirectory = loggingDirectory;
				logFileName = logFile;

				// catch crashes
				installCrashHandler();
			}
			File file = new File(logFilePath());
			// fileReady follows the disk, not the creation result: if the file is still absent,
			// later lines keep being buffered.
			if (file.exists()) {
				fileReady = true;
			}
			fileLogging = true;
			// Re-enters writeToFile with flushStarted set and fileReady true, so this line is
			// appended at once, ahead of the buffered ones.
			writeToFile("d", "Log Initialisation", "APPLICATION START TIME:" + startTime, null);
		}
		return true;
	}

	/**
	 * Capacity of pendingLines; bufferLine drops the oldest line once it is reached.
	 */
	public static int maxEntries = 200;

	/**
	 * Returns false when the tag was already present.
	 */
	public static boolean allowTag(String tag) {
		return allowedTags.add(tag);
	}

	private static void flushPendingLines(Context context, boolean hasPermission) {
		if (flushStarted) return;
		// Set before initFileLogging runs, so the writeToFile calls made during setup skip the
		// flush and either buffer or write directly.
		flushStarted = true;
		initFileLogging(context, hasPermission);
		String path = logFilePath();
		logInternal("start flushPrepermissionArrayToFile");
		writeToFile("d", "Log", "start flushPrepermissionArrayToFile", null);
		boolean success = true;
		// Each buffered line gets its own writer; a failure on one line is reported and the loop
		// goes on with the next.
		for (String line: pendingLines) {
			try {
				PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(path, true)));
				out.println(line);
				out.close();

			} catch (IOException e) {
				errorQuietly("LOGTOFILE", "IOException while flushing array-logging to file [" + path + "] message: [" + line + "]", e);
				success = false;
			}
		}
		writeToFile("d", "Log", "end flushPrepermissionArrayToFile", null);
		logInternal("end flushPrepermissionArrayToFile");
		// If any line failed, all of them stay buffered, including those already written.
		if (success)
			pendingLines.clear();
	}

	private static void bufferLine(String mode, String tag, String message, Throwable throwable) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("[" + mode + "] [" + new Timestamp(System.currentTimeMillis()).toString() + "] [" + tag + "] [" + message + "]");
		if (throwable != null) {
			stringBuilder.append("\n").append(throwable.getMessage());
			StackTraceElement[] stackTraceElements = throwable.getStackTrace();
			// Unlike printStackTrace in writeToFile, only the throwable's own frames are written,
			// each prefixed with the mode and tag; causes are left out.
			stringBuilder.append("\n[" + mode + "] [" + tag + "]\t").append(throwable.getClass().getCanonicalName()).append(": ").append(throwable.getMessage());
			for (int i = 0; i < stackTraceElements.length; i++) {
				stringBuilder.append("\n[" + mode + "] [" + tag + "]\t\tat ");
				stringBuilder.append(stackTraceElements[i].toString());
			}
		}
		// Example: with maxEntries 200 and 200 lines held, the oldest is removed before the new
		// one is added, so the newest 200 remain.
		if (pendingLines.size() >= maxEntries) pendingLines.remove(0);
		pendingLines.add(stringBuilder.toString());
	}

	/**
	 * Same filter as the public calls, but it only prints and never writes to the file.
	 */
	private static void errorQuietly(String tag, String message, Throwable throwable) {
		if (enabled && !(filterEnabled && !isTagAllowed(tag))) {
			printer.error(tag, message, throwable);
		}
	}

	private static String[] levelCodes = { "0", "1", "v", "d", "i", "w", "e", "a" };

	public static boolean isTagAllowed(String tag) {
		// Returns true only for tags in allowedTags, and only while tagWhitelistOnly is on.
		if (tagWhitelistOnly == false) return false;
		return allowedTags.contains(tag);
	}

	/**
	 * Printer backed by android.util.Log; each method maps to the matching Log level.
	 */
	static final class AndroidLogger implements Logger2 {

		@Override
		public final void error(String tag, String message, Throwable throwable) {
			Log.e(tag, message, throwable);
		}

		@Override
		public final void wtf(String tag, String message) {
			Log.wtf(tag, message);
		}
		
		@Override
		public final void logDebug(String tag, String message) {
			Log.d(tag, message);
		}

		@Override
		public final void logError(String tag, String message) {
			Log.e(tag, message);
		}

	}
	
	/**
	 * Progress notes go only to the printer, at debug level under the tag LOG, bypassing the
	 * filter and the file.
	 */
	private static void logInternal(String message) {
		printer.logDebug("LOG", message);
	}

	/**
	 * Prints each line to System.out in the file's bracketed format, with the full printStackTrace
	 * output appended when there is a throwable.
	 */
	static final class ConsoleLogger implements Logger2 {

		private static void printLine(String mode, String tag, String message, Throwable throwable) {
			PrintStream out = System.out;
			String line = "[" + mode + "] [" + new Timestamp(System.currentTimeMillis()).toString() + "] [" + tag + "] [" + message + "]";
			if (throwable != null) {
				line  += "\n" + throwable.getMessage();
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				throwable.printStackTrace(printWriter);
				line += stringWriter.toString();
			}
			out.println(line);
		}

		@Override
		public final void wtf(String mode, String message) {
			// The first parameter is the tag here, and these lines are labelled wtf rather than e.
			printLine("wtf", mode, message, null);
		}
		
		@Override
		public final void error(String tag, String message, Throwable throwable) {
			printLine("e", tag, message, throwable);
		}

		@Override
		public final void logError(String tag, String message) {
			printLine("e", tag, message, null);
		}

		@Override
		public final void logDebug(String tag, String message) {
			printLine("d", tag, message, null);
		}
	}
}
