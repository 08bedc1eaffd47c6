package com.cyrotia.mtg.codec;

/**
 * Hands out the codec that turns coded route instructions into text.
 */
public class HtmlInstructionsCodecFactory {

	private static final InstructionsCodec codec = new InstructionsCodec();

	public static InstructionsCodec getHtmlInstructionsCodec() {
		return codec;
	}
}
