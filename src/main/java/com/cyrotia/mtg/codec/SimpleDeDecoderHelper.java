/*
 * Turns a coded navigation instruction into a short German sentence made of the instruction
 * wording and the direction word only. makeDirectionPhrase just logs and returns "", so the
 * addresses never reach the output. decode replaces instruction 1 with the instruction 5 wording
 * when isSideOfTheWorld accepts the direction code. It then collapses doubled spaces and trims.
 */
package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

/** This class decodes HTML instructions into simple German phrases */
public class SimpleDeDecoderHelper implements IDecoderHelperForLanguage {

  private static final String TAG = "SimpleDeDecoderHelper";

  protected static IDaHtmlCleaner cleaner = LoggerObtainer.getCleaner();
  protected static IDaLogger logger = LoggerObtainer.getLogger();

  IDecoderHelperForLanguage compoundDeDecoderHelper = new DeDecoderHelper();


  @Override
  public String decode(HtmlInstructions instr) {
    String dec;
    int code = instr.getInstructionCode(); // e.g.: 1, 2, 3, etc.
    try {
      int subCode = instr.getDirectionCode(); // e.g.: 0, 8, 12, 32, 48, etc.
      // Example without the swap: code 2 with direction 32 gives "Biegen Sie " + "rechts", i.e.
      // "Biegen Sie rechts".
      if (code == 1 && HtmlInstructionsCodecHelper.isSideOfTheWorld(
          subCode)) {
        // a compass direction is spoken with the "continue" instruction
        dec = spellInstructionCode(5) + " ";
      } else {
        dec = spellInstructionCode(code) + " ";
      }
      if (subCode != 0) {
        dec = dec + spellDirectionCode(subCode);
      }
      String step3 = makeDirectionPhrase(instr.getPrepositionConstructionCode(),
          instr.getAddress1(), instr.getAddress2(), code, true);
      dec = dec + step3;
      dec = dec.replaceAll("  +", " ");
      // Trimming drops the trailing space left when the direction code is 0, so code 5 alone gives
      // "Gehen Sie Weiter".
      dec = dec.trim();
      return dec;
    } catch (IllegalArgumentException ex) {
      logger.e(TAG, ex.getMessage(), ex);
      ex.printStackTrace();
    }
    return "";
  }

  /** Only logs its arguments; no phrase is built. */
  @Override
  public String makeDirectionPhrase(int value, String address1, String address2,
      int instructionCode, boolean showFullStreetName) {
    logger.d(TAG, "\n --------");
    logger.d(
        TAG,
        "deMakeDirectionPhraseFor: value=" + value + " address1=[" + address1 + "] address2=[" + address2
        + "] instructionCode=" + instructionCode);
    return "";
  }

  @Override
  public String spellDirectionCode(int subCode) {
    // The compass codes 1–6, 8 and 12 all give one word, 32 and 48 give rechts and links, and any
    // other code is logged and spelled as "".
    switch (subCode) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 8:
      case 12:
        return "Weiter";
      case 32:
        return "rechts";
      case 48:
        return "links";
      default:
        logger.e(
            TAG,
            "spellDirectionCode: unexpected sub code: " + subCode);
        break;
    }

    return "";
  }


  @Override
  public String spellInstructionCode(int code) {
    String result;
    int rand;
    switch (code) {
      case 1:
        result = "Gehen";
        // rand lies in 0..3999, so "Gehen" and "Folgen" each have an even chance before " Sie
        // nach" is added.
        rand = (int) (Math.random() * 4000d);
        if (rand >= 2000) {
          result = "Folgen";
        }
        result += " Sie nach";
        return result;
      case 2:
        result = "Biegen Sie";
        return result;
      case 3:
        result = "Biegen Sie";
        return result;
      case 4:
        result = "Biegen Sie leicht";
        return result;
      case 5:
        result = "Gehen Sie Weiter";
        return result;

      // Unknown codes are logged and thrown; decode catches the exception and returns "".
      default:
        String errorString =
            "spellInstructionCode: unexpected main code: " + code;
        logger.e(TAG, errorString);
        throw new IllegalArgumentException(errorString);
    }
  }

} // SimpleDeDecoderHelper
