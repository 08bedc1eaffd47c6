/*
 * Turns a coded navigation instruction into a Russian sentence. decode spells the instruction code
 * with a randomly chosen verb and adds the spelled direction code when it is non-zero. It then
 * appends a preposition phrase from makeDirectionPhrase. That phrase comes from one of the ru_k,
 * ru_na, ru_po and ru_tostayon helpers, each of which runs the street name through a fixed chain
 * of GeoNamesLanguageUtils and LanguageUtils calls. The logger and cleaner are static, taken once
 * from LoggerObtainer and shared by every instance.
 */
package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

/** This class decodes HTML instructions into natural language for Russian */
public class RuDecoderHelper implements IDecoderHelperForLanguage {
  private static final String TAG = "RuDecoderHelper";

  protected static IDaHtmlCleaner cleaner = LoggerObtainer.getCleaner();
  protected static IDaLogger logger = LoggerObtainer.getLogger();

  /** Builds the "к <street>" phrase with the street name in the dative case. */
  public static String ru_k(String fromAddress) {
    logger.d(
        TAG,
        String.format(
            "ru_k(%s)...", fromAddress));
    // Here, as in ru_po, the lowercase, dictionary and dative steps run first and
    // deTransliterateIntoRu runs after the case change, before swapStreetName.
    String step1 = GeoNamesLanguageUtils.serviceWordsToLowerCase(fromAddress);
    String step2 = GeoNamesLanguageUtils.streetDictionaryEnRuFix(step1);
    logger.d(TAG, "streetDictionaryEnRuFix=" + step2);
    String step3 = GeoNamesLanguageUtils.ruToDativeGrammarCase(step2);
    logger.d(TAG, "ruToDativeGrammarCase=" + step3);
    String step6 = LanguageUtils.deTransliterateIntoRu(step3);
    String step7 = GeoNamesLanguageUtils.swapStreetName(step6);
    return  "к " + step7;
  }

  /** Builds the "на <street>" phrase with the street name in the accusative case. */
  private static String ru_na(String fromAddress) {
    // Unlike the other three helpers, this chain de-transliterates first and then uses the
    // accusative variants of the case and swap calls.
    String step1 = LanguageUtils.deTransliterateIntoRu(fromAddress);
    String step2 = GeoNamesLanguageUtils.serviceWordsToLowerCase(step1);
    String step3 = GeoNamesLanguageUtils.streetDictionaryEnRuFix(step2);
    String step5 = GeoNamesLanguageUtils.ruToAccusativeGrammarCase(step3);
    String step7 = GeoNamesLanguageUtils.swapStreetName_Accusative(step5);
    return  "на " + step7;
  }

  /** Builds the "по <street>" phrase with the street name in the dative case. */
  private static String ru_po(String fromAddress) {
    String step1 = GeoNamesLanguageUtils.serviceWordsToLowerCase(fromAddress);
    String step2 = GeoNamesLanguageUtils.streetDictionaryEnRuFix(step1);
    String step3 = GeoNamesLanguageUtils.ruToDativeGrammarCase(step2);
    String step4 = LanguageUtils.deTransliterateIntoRu(step3);
    String step5 = GeoNamesLanguageUtils.swapStreetName(step4);
    return "по "   + step5;
  }

  /** Builds the "и продолжайте движение по <street>" phrase. */
  private static String ru_tostayon(String fromAddress) {
    logger.d(
        TAG,
        String.format(
            "ru_tostayon(%s)...", fromAddress));
    // Same first three steps as ru_po, but swapStreetName is not called and de-transliteration
    // happens inside the return expression.
    String step1 = GeoNamesLanguageUtils.serviceWordsToLowerCase(fromAddress);
    String step2 = GeoNamesLanguageUtils.streetDictionaryEnRuFix(step1);
    logger.d(TAG, "streetDictionaryEnRuFix=" + step2);
    String step4 = GeoNamesLanguageUtils.ruToDativeGrammarCase(step2);
    logger.d(TAG, "ruToDativeGrammarCase=" + step4);
    return "и продолжайте движение по "  + LanguageUtils.deTransliterateIntoRu(step4);
  }

  /**
   * Builds the phrase from the instruction, the direction (if any) and the
   * preposition construction with the addresses.
   */
  @Override
  public String decode(HtmlInstructions instr) {
    // This is read outside the try, so an IllegalArgumentException thrown here would not reach the
    // catch below.
    int instructionCode = instr.getInstructionCode(); // e.g.: 1, 2, 3, etc.
    try {
      int directionCode = instr.getDirectionCode(); // e.g.: 0, 8, 12, 32, 48, etc.
      // The trailing space separates the verb from the direction word. The direction word and the
      // phrase are joined without a separator, because a non-empty phrase from makeDirectionPhrase
      // already starts with a space.
      String dec = spellInstructionCode(instructionCode) + " ";
      if (directionCode != 0) {
        dec = dec + spellDirectionCode(directionCode);
      }
      String step3 = makeDirectionPhrase(instr.getPrepositionConstructionCode(),
          instr.getAddress1(), instr.getAddress2(), instructionCode,
          true);
      dec = dec + step3;
      // Collapses runs of spaces but does not trim. For example, code 2 with direction 32 and
      // preposition 1 gives "Поверните направо по <street>", while code 2 with direction 0 and no
      // phrase keeps a trailing space.
      dec = dec.replaceAll("  +", " ");
      return dec;
    } catch (IllegalArgumentException ex) {
      logger.e(TAG, ex.getMessage(), ex);
      ex.printStackTrace();
    }
    return "";
  }

  @Override
  public String makeDirectionPhrase(int value, String address1, String address2,
      int instructionCode, boolean showFullStreetName) {
    logger.d(TAG, "\n --------");
    logger.d(
        TAG,
        "makeDirectionPhraseFor: value=" + value + " address1=[" + address1 + "] address2=[" + address2
        + "] instructionCode=" + instructionCode);
    String step3 = "";
    // Preposition codes 1 to 6 each pick a helper; any other value yields an empty phrase.
    switch (value) {
      case 1:
        // по <street>
        step3 = ru_po(address1);
        break;
      case 2:
        // к <street>
        if (instructionCode == 1) {
          step3 = ru_k(address2);
        } else {
          step3 = ru_k(address1);
        }
        break;
    case 3:
        // по <street> к <street>
        step3 =
          ru_po(address1) + " " +
          ru_k(address2);
        break;
      case 4:
        // по <street> when going straight ahead, otherwise на <street>
        if (instructionCode == 5) {
          step3 = ru_po(address1);
        } else {
          step3 = ru_na(address1);
        }
        break;
      case 5:
        // на <street>
        step3 = ru_na(address1);
        break;
      case 6:
        // и продолжайте движение по <street>
        step3 = ru_tostayon(address1);
        break;
      default:
        step3 = "";
        break;
    }

    String result;
    // The leading space is added only to a non-empty phrase and only when showFullStreetName is
    // true, which decode always passes.
    if (step3.isEmpty()) {
      result = "";
    } else {
      result = (showFullStreetName ? " " : "") + step3;
    }
    return result;
  }

  @Override
  public String spellDirectionCode(int subCode) {
    // Codes 1–6, 8, 12, 32 and 48 are spelled; any other code is logged and gives "", so decode
    // goes on with no direction word.
    switch (subCode) {
      case 1:
        return "восток";
      case 2:
        return "север";
      case 3:
        return "северовосток";
      case 4:
        return "юг";
      case 5:
        return "юговосток";
      case 6:
        return "северозапад";
      case 8:
        return "запад";
      case 12:
        return "югозапад";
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
  public String spellInstructionCode(int subCode) {
    String result;
    switch (subCode) {
      case 1:
        result = "";
        // rand is an int in 0..3999, so each of the four verbs has an equal chance; Math.random()
        // = 0.6 gives 2400, which picks "Идите". " на" is then added to every choice.
        int rand = (int) (Math.random() * 4000d);
        if (rand < 1000) {
          result = "Следуйте";
        } else if (rand < 2000) {
          result = "Двигайтесь";
        } else if (rand < 3000) {
          result = "Идите";
        } else {
          result = "Направляйтесь";
        }
        result += " на";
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
        rand = (int) (Math.random() * 4000d);
        // Uneven split: 0–1999 (half) gives "Продолжайте движение", and 2000–2999 and 3000–3999
        // give a quarter each.
        if (rand < 2000) {
          result = "Продолжайте движение";
        } else if (rand < 3000) {
          result = "Двигайтесь";
        } else {
          result = "Идите";
        }
        return result;
      default:
        // Codes outside 1 to 5 are logged and thrown; decode catches this and returns "".
        String errorString =
            "spellInstructionCode: unexpected main code: " + subCode;
        logger.e(TAG, errorString);
        throw new IllegalArgumentException(errorString);
    }
  }

} // RuDecoderHelper
