package com.cyrotia.mtg.codec;

/**
 * Marks the holders of the instruction strings and codes.
 */
public interface HtmlInstructionsStringsAndCodes {
}
