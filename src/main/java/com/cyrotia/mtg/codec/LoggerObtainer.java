/*
 * Supplies one shared logger and one shared HTML cleaner, each created by reflection from a class
 * name. Each init method tries the mobile class, then the server class, then the stub in this
 * package, and moves on only when a class is not found. An instantiation or access failure ends
 * the chain with a printed stack trace and leaves the field null. The static block runs both inits
 * when the class loads, and the getters try again whenever their field is still null, so a getter
 * returns null only if its latest attempt failed.
 */
package com.cyrotia.mtg.codec;

public class LoggerObtainer {

	/**
	 * Tried first; newInstance needs the named class to have an accessible no-argument
	 * constructor.
	 */
	private static final String MOBILE_CLEANER_CANONICALCLASSNAME = "com.cyrotia.utils.HtmlCleaner";
	private static final String MOBILE_LOGGER_CANONICALCLASSNAME = "com.cyrotia.utils.LogAdapter";
	private static final String SERVER_CLEANER_CANONICALCLASSNAME = "";
	private static final String SERVER_LOGGER_CANONICALCLASSNAME = "";
	
	/**
	 * The last fallbacks; LoggerStub is the logger in this package.
	 */
	private static final String STUB_CLEANER_CANONICALCLASSNAME = "com.cyrotia.mtg.codec.CleanerStub";
	private static final String STUB_LOGGER_CANONICALCLASSNAME = "com.cyrotia.mtg.codec.LoggerStub";

	/**
	 * Shared by all callers; a class that stores the logger in a static field at load time keeps
	 * whatever was returned then, null included.
	 */
	private static IDaHtmlCleaner cleaner;
	private static IDaLogger logger;

	static {
		initLogger();
		if (cleaner == null) {
			initCleaner();
		}
	}
	
	public static IDaHtmlCleaner getCleaner() {
		if (cleaner == null) {
			initCleaner();
		}
		return cleaner;
	}
	
	public static IDaLogger getLogger() {
		if(logger == null) {
			initLogger();
		}
		return logger;
	}

	private static void initCleaner() {
		try {
			// A loaded class that does not implement IDaHtmlCleaner fails the cast with a
			// ClassCastException, which none of these catch blocks handle.
			cleaner = (IDaHtmlCleaner)Class.forName(
					MOBILE_CLEANER_CANONICALCLASSNAME).newInstance();
		} catch (ClassNotFoundException e) {
			try {
				// Trying to initialize <i>it@server</i> Cleaner
				cleaner = (IDaHtmlCleaner)Class.forName(
						SERVER_CLEANER_CANONICALCLASSNAME).newInstance();
			} catch (ClassNotFoundException e1) {
				try {
					// Last chance: initialize StubCleaner
					cleaner = (IDaHtmlCleaner)Class.forName(
							STUB_CLEANER_CANONICALCLASSNAME).newInstance();
				} catch (ClassNotFoundException e2) {
					// ClassNotFound for STUB_CLEANER_CANONICALCLASSNAME !!!
					e2.printStackTrace();
				} catch (InstantiationException e2) {
					// InstantiationException for STUB_CLEANER_CANONICALCLASSNAME !!!
					e2.printStackTrace();
				} catch (IllegalAccessException e2) {
					// IllegalAccessException for STUB_CLEANER_CANONICALCLASSNAME !!!
					e2.printStackTrace();
				}
			} catch (InstantiationException e1) {
				// InstantiationException for SERVER_CLEANER_CANONICALCLASSNAME !!!
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				// IllegalAccessException for SERVER_CLEANER_CANONICALCLASSNAME !!!
				e1.printStackTrace();
			}
		} catch (InstantiationException e) {
			// InstantiationException for MOBILE_CLEANER_CANONICALCLASSNAME !!!
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			// IllegalAccessException for MOBILE_CLEANER_CANONICALCLASSNAME !!!
			e.printStackTrace();
		}
	}

	private static void initLogger() {
		try {
			// Same three-step chain as initCleaner, using the logger class names.
			logger = (IDaLogger)Class.forName(
					MOBILE_LOGGER_CANONICALCLASSNAME).newInstance();
		} catch (ClassNotFoundException e) {
			try {
				// Trying to initialize <i>it@server</i> Logger
				logger = (IDaLogger)Class.forName(
						SERVER_LOGGER_CANONICALCLASSNAME).newInstance();
			} catch (ClassNotFoundException e1) {
				try {
					// Last chance: initialize StubLogger
					logger = (IDaLogger)Class.forName(
							STUB_LOGGER_CANONICALCLASSNAME).newInstance();
				} catch (ClassNotFoundException e2) {
					// ClassNotFound for STUB_LOGGER_CANONICALCLASSNAME !!!
					e2.printStackTrace();
				} catch (InstantiationException e2) {
					// InstantiationException for STUB_LOGGER_CANONICALCLASSNAME !!!
					e2.printStackTrace();
				} catch (IllegalAccessException e2) {
					// IllegalAccessException for STUB_LOGGER_CANONICALCLASSNAME !!!
					e2.printStackTrace();
				}
			} catch (InstantiationException e1) {
				// InstantiationException for SERVER_LOGGER_CANONICALCLASSNAME !!!
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				// IllegalAccessException for SERVER_LOGGER_CANONICALCLASSNAME !!!
				e1.printStackTrace();
			}
		} catch (InstantiationException e) {
			// InstantiationException for MOBILE_LOGGER_CANONICALCLASSNAME !!!
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			// IllegalAccessException for MOBILE_LOGGER_CANONICALCLASSNAME !!!
			e.printStackTrace();
		}
	}
}
