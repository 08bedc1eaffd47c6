/*
 * Turns a coded navigation instruction into a short English sentence: a fixed instruction word, an
 * optional direction word, and "go forward" for instruction 5. The addresses are logged but never
 * used. decode replaces instruction 1 with "Continue" when isSideOfTheWorld accepts the direction
 * code. An unknown instruction code makes spellInstructionCode throw, and decode then returns "".
 */
package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

/** This class decodes HTML instructions into simple English phrases */
public class SimpleEnDecoderHelper implements IDecoderHelperForLanguage {

  private static final String TAG = "SimpleEnDecoderHelper";

  protected static IDaHtmlCleaner cleaner = LoggerObtainer.getCleaner();
  protected static IDaLogger logger = LoggerObtainer.getLogger();

  IDecoderHelperForLanguage compoundEnDecoderHelper = new EnDecoderHelper();

  /**
   * Builds the phrase from the instruction, the direction (if any) and the
   * preposition construction.
   */
  @Override
  public String decode(HtmlInstructions instr) {
    logger.d(TAG, "decode - instr=" + instr);
    int instructionCode = instr.getInstructionCode(); // e.g.: 1, 2, 3, etc.
    try {
      int directionCode = instr.getDirectionCode(); // e.g.: 0, 8, 12, 32, 48, etc.
      String dec;
      if (instructionCode == 1 && HtmlInstructionsCodecHelper.isSideOfTheWorld(
          directionCode)) {
        // a compass direction is spoken with the "continue" instruction
        dec = spellInstructionCode(5) + " ";
      } else {
        dec = spellInstructionCode(instructionCode) + " ";
      }
      if (directionCode != 0) {
        dec = dec + spellDirectionCode(directionCode);
      }
      String step3 = makeDirectionPhrase(instr.getPrepositionConstructionCode(),
          instr.getAddress1(), instr.getAddress2(), instructionCode, true);
      dec = dec + step3;
      // Example: instruction 5 with direction 0 builds "Continue " + " go forward", which
      // collapses to "Continue go forward"; instruction 2 with direction 48 gives "Turn left".
      dec = dec.replaceAll("  +", " ");
      dec = dec.trim();
      return dec;
    } catch (IllegalArgumentException ex) {
      logger.e(TAG, ex.getMessage(), ex);
      ex.printStackTrace();
    }
    return "";
  }

  /** Adds "go forward" when going straight ahead; otherwise no phrase. */
  @Override
  public String makeDirectionPhrase(int value, String address1, String address2,
      int instructionCode, boolean showFullStreetName) {
    logger.d(TAG, "\n --------");
    logger.d(
        TAG,
        "makeDirectionPhraseFor: prepositionConstructionCode=" + value + " address1=[" + address1 + "] address2=[" + address2
        + "] instructionCode=" + instructionCode);
    // Only instructionCode decides the phrase; the preposition code and both addresses are
    // ignored.
    String step3 = "";
    if (instructionCode == 5) {
      step3 = "go forward";
    }
    String result;
    if (step3.isEmpty()) {
      return "";
    }
    result = (showFullStreetName ? " " : "") + step3;
    return result;
  }


  @Override
  public String spellDirectionCode(int subCode) {
    // The compass codes 1–6, 8 and 12 all become "go ahead", 32 and 48 become right and left, and
    // any other code is logged and gives "".
    switch (subCode) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 8:
      case 12:
        return "go ahead";
      case 32:
        return "right";
      case 48:
        return "left";
      default:
        logger.e(
            TAG, "spellDirectionCode: unexpected sub code: " + subCode);
        break;
    }
    return "";
  }

  @Override
  public String spellInstructionCode(int code) {
    // Each of codes 1 to 5 maps to one fixed word with no randomness; other codes are logged and
    // thrown, and decode catches the exception.
    switch (code) {
      case 1:
        return "Head";
      case 2:
        return "Turn";
      case 3:
        return "Sharp";
      case 4:
        return "Slight";
      case 5:
        return "Continue";
      default:
        String errorString =
            "spellInstructionCode: unexpected main code: " + code;
        logger.e(TAG, errorString);
        throw new IllegalArgumentException(errorString);
    }
  }


} // SimpleEnDecoderHelper
