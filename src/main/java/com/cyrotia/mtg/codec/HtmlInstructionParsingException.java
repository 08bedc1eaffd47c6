package com.cyrotia.mtg.codec;

/**
 * This class extends {@link Exception} to throw when an instruction cannot be parsed.
 * @see #HtmlInstructionParsingException(String)
 * @see #HtmlInstructionParsingException(String, String)
 */
public class HtmlInstructionParsingException extends Exception {

	/**
	 * Keep this value fixed so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = 606931733334410454L;

	public HtmlInstructionParsingException() {
		super();
	}
	/**
	 * Preferred Constructor.
	 * @param message A string about an event for which an exception was thrown.
	 */
	public HtmlInstructionParsingException(String message) {
		super(message);
	}
	/**
	 * Feeds back an original instruction exhibiting problem to the message string.
	 * @param hInstruction The original instruction that exhibited problem.
	 * @param message A string about an event for which an exception was thrown.
	 */
	public HtmlInstructionParsingException(String hInstruction,
			String message) {
		this(message + " Original instruction string: [" + hInstruction + "]");
	
	}

	public HtmlInstructionParsingException(String message, Throwable cause) {
		super(message, cause);
	}

	public HtmlInstructionParsingException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public HtmlInstructionParsingException(Throwable cause) {
		super(cause);
	}

}
