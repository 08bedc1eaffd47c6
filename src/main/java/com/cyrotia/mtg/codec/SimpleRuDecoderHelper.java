/*
 * Turns a coded navigation instruction into a short Russian sentence: a randomly chosen verb form
 * plus a direction word. makeDirectionPhrase only logs, so the addresses are never spoken. Unlike
 * the simple English and German helpers, decode does not replace instruction 1 when the direction
 * is a compass code. The verb forms match RuDecoderHelper's, except that instruction 1 gets no "
 * на" and instruction 5 ends in " дальше".
 */
package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

/** This class decodes HTML instructions into simple Russian phrases */
public class SimpleRuDecoderHelper implements IDecoderHelperForLanguage {

  private static final String TAG = "SimpleRuDecoderHelper";

  protected static IDaHtmlCleaner cleaner = LoggerObtainer.getCleaner();
  protected static IDaLogger logger = LoggerObtainer.getLogger();

  IDecoderHelperForLanguage compoundRuDecoderHelper = new RuDecoderHelper();


  @Override
  public String decode(HtmlInstructions instr) {
    int code = instr.getInstructionCode(); // e.g.: 1, 2, 3, etc.
    try {
      int subCode = instr.getDirectionCode(); // e.g.: 0, 8, 12, 32, 48, etc.
      // Example: code 2 with direction 32 gives "Поверните направо" or "Сверните направо"; with
      // direction 0 the trailing space is removed by trim.
      String dec = spellInstructionCode(code) + " ";
      if (subCode != 0) {
        dec = dec + spellDirectionCode(subCode);
      }
      String step3 = makeDirectionPhrase(instr.getPrepositionConstructionCode(),
          instr.getAddress1(), instr.getAddress2(), code, true);
      dec = dec + step3;
      dec = dec.replaceAll("  +", " ");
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
        "makeDirectionPhraseFor: value=" + value + " address1=[" + address1 + "] address2=[" + address2
        + "] instructionCode=" + instructionCode);
    return "";
  }

  @Override
  public String spellDirectionCode(int subCode) {
    // Every compass code gives the same word "прямо", 32 and 48 give направо and налево, and
    // unknown codes are logged and give "".
    switch (subCode) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 8:
      case 12:
        return "прямо";
      case 32:
        return "направо";
      case 48:
        return "налево";
      default:
        logger.e(
            TAG, "spellDirectionCode: unexpected direction code: " + subCode);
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
        result = "";
        // rand lies in 0..3999, so each of the four verbs gets an equal quarter of the range.
        rand = (int) (Math.random() * 4000d);
        if (rand < 1000) {
          result = "Следуйте";
        } else if (rand < 2000) {
          result = "Двигайтесь";
        } else if (rand < 3000) {
          result = "Идите";
        } else {
          result = "Направляйтесь";
        }
        return result;
      case 2:
        result = "";
        rand = (int) (Math.random() * 4000d);
        if (rand < 2000) {
          result = "Поверните";
        } else {
          result = "Сверните";
        }
        return result;
      case 3:
        result = "";
        rand = (int) (Math.random() * 4000d);
        if (rand < 2000) {
          result = "Поверните";
        } else {
          result = "Сверните";
        }
        return result;
      case 4:
        result = "";
        rand = (int) (Math.random() * 4000d);
        if (rand < 1000) {
          result = "поверните";
        } else if (rand < 2000) {
          result = "сверните";
        } else if (rand < 3000) {
          result = "поворачивайте";
        } else {
          result = "сворачивайте";
        }
        return "Плавно " + result;
      case 5:
        result = "";
        // Half the range gives "Продолжайте движение" and a quarter each gives the other two;
        // every choice then gets " дальше".
        rand = (int) (Math.random() * 4000d);
        if (rand < 2000) {
          result = "Продолжайте движение";
        } else if (rand < 3000) {
          result = "Двигайтесь";
        } else {
          result = "Идите";
        }
        return result + " дальше";

      // Codes outside 1 to 5 are logged and thrown; decode catches the exception and returns "".
      default:
        String errorString =
            "spellInstructionCode: unexpected main code: " + code;
        logger.e(TAG, errorString);
        throw new IllegalArgumentException(errorString);
    }
  }

} // SimpleRuDecoderHelper
