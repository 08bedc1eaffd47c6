package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

/**
 * Turns coded route instructions into the text of one language.
 */
public interface IDecoderHelperForLanguage {

	String decode(HtmlInstructions instr);

	String spellDirectionCode(int subCode);

	String spellInstructionCode(int code);

	String makeDirectionPhrase(int value, String address1, String address2, int instructionCode, boolean showFullStreetName);
}
