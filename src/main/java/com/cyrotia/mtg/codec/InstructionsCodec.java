package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstructionsCodec extends HtmlInstructionsCodecHelper {
  static final String TAG = "InstructionsCodec";

  /**
   * The order of the alternatives is harmless: "north" is tried before "northeast", but the
   * pattern needs "</b>" right after the word, so the engine backtracks to the longer word.
   */
  private static final String worldSidesOredPatternString = "west|east|south|north|northeast|northwest"
                                                          + "|southeast|southwest";
  // language decoder helpers.

  private static IDecoderHelperForLanguage ruDecoderHelper = new RuDecoderHelper();
  private static IDecoderHelperForLanguage enDecoderHelper = new EnDecoderHelper();
  private static IDecoderHelperForLanguage deDecoderHelper = new DeDecoderHelper();

  // direction words for "Head" and their codes (same index)
  private static final String[] hstrings = {"west", "east", "south", "north", "northeast", "southeast", "northwest",
                                            "southwest"};
  /**
   * hcodes[i] is the code for hstrings[i]; both arrays must keep the same length and order.
   */
  private static final int[] hcodes = {8, 1, 4, 2, 3, 5, 6, 12};

  // direction words for "Turn", "Slight" and "Sharp" and their codes (same index)
  private static final String[] tstrings = {"left", "right"};
  /**
   * tcodes[i] is the code for tstrings[i]; both arrays must keep the same length and order.
   */
  private static final int[] tcodes = {48, 32};


  /**
   * Decode the instructions into a text of the given language,
   * using the decoder helper of that language (English by default).
   */
  public static String decode(LanguageCode languageCode, final HtmlInstructions htmlInstructions) {
    // Any code other than RU or DE falls through to English; a null languageCode makes the switch
    // throw NullPointerException.
    switch (languageCode) {
      case RU:
        return ruDecoderHelper.decode(htmlInstructions);
      case DE:
        return deDecoderHelper.decode(htmlInstructions);
      case EN:
      default:
        return enDecoderHelper.decode(htmlInstructions);
    }
  }


  /**
   * This method is a method for parsing an english string into the
   * {@link HtmlInstructions} structure. Generally the method is not to be used
   * in any other language parse.
   *
   * @param htmlInst the english html instruction
   * @return the parsed instructions
   * @see HtmlInstructions
   */
  public static HtmlInstructions encodeEn(String htmlInst) {

    HtmlInstructions outHtmlInstructions = new HtmlInstructions();
    // The raw string is stored as the body whether or not it is parsed.
    outHtmlInstructions.setBody(htmlInst);

    // The leading word selects the branch and the instruction code: Head 1, Turn 2, Sharp 3,
    // Slight 4, Continue 5. Each branch passes the same code to makeDirectionCode.
    if (htmlInst.startsWith("Head")) {
      outHtmlInstructions.setInstructionCode(1);
      // Analyze the instruction

      // group1: "Head"
      // group2: direction: west|east|...
      // group3: on <b>Kazarmennaya st</b>
      // group4: toward <b>...</b>
      // group5: <div...>
      final String patternString = "(Head)"
                                 + " <b>"
                                 + "("+worldSidesOredPatternString+")"
                                 + "</b> ?"
                                 + "(on <b>[^<]+</b>)?"
                                 + "( toward <b>[^<]+</b>)?"
                                 + "(<div.+)?$";
      logger.d(TAG,"patternString:"+patternString);

      // Main code parse
      final Pattern pattern = Pattern.compile(patternString);


      // The Head pattern ends in "(<div.+)?$", so after the optional "on" and "toward" parts the
      // text must end or go on with "<div"; any other tail makes find() fail. Example: "Head
      // <b>north</b> on <b>A</b> toward <b>B</b>" gives group 2 "north", group 3 "on <b>A</b>" and
      // group 4 " toward <b>B</b>".
      final Matcher patternMatcher = pattern.matcher(htmlInst);
      // With no match, group(1) throws IllegalStateException, the catch below logs it, no direction
      // code is set, and the later groups are read as absent.
      final boolean found = patternMatcher.find();
      try {
        final String g1 = patternMatcher.group(1).trim();
        logger.d(TAG,"group1=["+g1+"]");
        // With a match, group 1 can only be "Head" because the pattern starts with that literal,
        // so this check only logs.
        if (g1.equals("Head") == false) {
          logger.e(TAG,"main code mismatch! ["+htmlInst+"] vs ["+g1+"]");
        }
        // Example: "north" gives hcodes[3], which is 2.
        outHtmlInstructions.setDirectionCode(makeDirectionCode(patternMatcher.group(2), 1));
      } catch (IllegalStateException e) {
        logger.e(TAG,"mainCode [Head] has not been found in the string ["+htmlInst+"]",e);
      }
      final boolean isG3address; {
        // group3: on <b>Kazarmennaya st</b>
        final String g3 = found ? patternMatcher.group(3) : null;
        if (g3 != null) {
          final String htmlInstructionsInner = g3.trim();
          if (htmlInstructionsInner != null && !htmlInstructionsInner.isEmpty()) {
            outHtmlInstructions.setAddress1(GeoNamesLanguageUtils.streetDictionaryEnRuFix(stripText("on", htmlInstructionsInner,true)));
            isG3address = true;
          } else
            isG3address = false;
        } else {
          logger.d(TAG,"no G3 (on)");
          isG3address = false;
        }
      }
      final boolean isG4address; {
        // group4: toward <b>...</b>
        final String g4 = found ? patternMatcher.group(4) : null;
        if (g4 != null) {
          final String htmlInstructionsInner = g4.trim();
          if (htmlInstructionsInner != null && !htmlInstructionsInner.isEmpty()) {
            outHtmlInstructions.setAddress2(GeoNamesLanguageUtils.streetDictionaryEnRuFix(stripText("toward", htmlInstructionsInner,true)));
            isG4address = true;
          } else
            isG4address = false;
        } else {
          logger.d(TAG,"no G4 (toward)");
          isG4address = false;
        }
      }
      // Preposition codes for Head: "on" alone gives 1, "toward" alone 2, both 3; with neither, no
      // code is set. Turn, Sharp and Slight also use 2 for "toward".
      if (isG4address  == false) {
        if (isG3address == true) {
          final int prepositionConstructionCode = 1;
          outHtmlInstructions.setPrepositionConstructionCode(prepositionConstructionCode);
        }
      } else {
        final int prepositionConstructionCode;
        if (isG3address == true) { // on + toward
          prepositionConstructionCode = 3;
        } else { // only toward
          prepositionConstructionCode = 2;
        }
        outHtmlInstructions.setPrepositionConstructionCode(prepositionConstructionCode);
      }
      // group5: <div...>Some text</div>
      final String g5; {
        g5 = found ? patternMatcher.group(5) : null;
        logger.d(TAG,"G5: "+g5);
        if (g5 != null && !g5.trim().isEmpty()) {
          final String htmlInstructionsInner = g5.trim();
          final String destinationClean = cleaner.clean(htmlInstructionsInner).trim();
          // The comment is set only for text that starts with this phrase and ends in "right" or
          // "left"; anything else is logged and leaves the comment unset. The same rule holds in
          // the other branches.
          if (destinationClean.startsWith("Destination will be on the ")) {
            if (destinationClean.endsWith("right")) {
              outHtmlInstructions.setComment("right");
            } else if (destinationClean.endsWith("left")) {
              outHtmlInstructions.setComment("left");
            } else {
              logger.e(TAG,"Unexpected comment instruction: " + htmlInstructionsInner);
            }
          } else {
            logger.e(TAG,"Unexpected comment instruction: " +  htmlInstructionsInner);
          }
        }
      } // over g5
      //------------------------------------
      outHtmlInstructions.setParsed(true);
    }
    else if (htmlInst.startsWith("Turn")) {
      outHtmlInstructions.setInstructionCode(2);
      final String re_directions_left_right  = "left|right";
      final String re_preposition            = "at|toward|onto|to stay on";
      // Analyze the instruction
      // group1: "Turn"
      // group2: direction: left|right
      // group3: (at|toward|onto|to stay on) <b>Kazarmennaya st</b>
      final String patternString ="(Turn)"
          + " <b>"
          + "("+re_directions_left_right+")"
          + "</b> ?"
          + "(("+re_preposition+") <b>[^<]+</b>)?"
          + "(.+)?$";
      logger.d(TAG,"patternString:"+patternString);

      // Main code parse
      final Pattern pattern = Pattern.compile(patternString);

      // "(.+)?$" takes everything after the optional preposition part into group 5, so any string
      // with the "Turn <b>left</b>" or "Turn <b>right</b>" prefix matches. Group 4 sits inside
      // group 3 and holds only the preposition; adding a group before group 5 would shift its
      // number.
      final Matcher patternMatcher = pattern.matcher(htmlInst);
      patternMatcher.find();
      try {
        final String g1 = patternMatcher.group(1).trim();
        logger.d(TAG,"group1=["+g1+"]");
        if (g1.equals("Turn") == false) {
          logger.e(TAG,"main code mismatch! ["+htmlInst+"] vs ["+g1+"]");
        }
        final String g2 = patternMatcher.group(2);
        logger.d(TAG,"group2=["+g2+"]");
        outHtmlInstructions.setDirectionCode(makeDirectionCode(g2, 2));
      } catch (IllegalStateException e) {
        logger.e(TAG,"mainCode [Turn] has not been found in the string ["+htmlInst+"]",e);
      }
      // group3: <= (at|toward|onto|to stay on)	<b>[^<]+<\/b>
      {
        final String g3 = patternMatcher.group(3);
        if (g3 != null) {
          final String htmlInstructionsInner = g3.trim();
          logger.d(TAG,"group3=["+htmlInstructionsInner+"]");
          if (htmlInstructionsInner != null && !htmlInstructionsInner.isEmpty()) {
            // got "at|toward|onto|to stay on"
            int prepositionConstructionCode = 0;
            // Group 3 always begins with one of the re_preposition words, so exactly one check
            // applies; "toward" and "to stay on" share only "to" and never both match. Example:
            // "onto <b>A</b>" gives code 4 and address "A".
            if(htmlInstructionsInner.startsWith("onto")) {
              prepositionConstructionCode = 4;
            } else
            if(htmlInstructionsInner.startsWith("toward")) {
              prepositionConstructionCode = 2;
            } else
            if(htmlInstructionsInner.startsWith("to stay on")) {
              prepositionConstructionCode = 6;
            } else
            if(htmlInstructionsInner.startsWith("at")) {
              prepositionConstructionCode = 5;
            }
            // The re argument is ignored by stripText; the address is cut at the first "<b>", so
            // only the bold text and what follows it remain.
            final String address1 = stripText(re_preposition, htmlInstructionsInner, true/*take the 0-th index part*/);
            outHtmlInstructions.setPrepositionConstructionCode(prepositionConstructionCode);
            // Only the Turn branch de-transliterates the street name and lowercases service words;
            // the other branches apply streetDictionaryEnRuFix alone.
            outHtmlInstructions.setAddress1(GeoNamesLanguageUtils.serviceWordsToLowerCase(LanguageUtils.deTransliterateIntoRu(GeoNamesLanguageUtils.streetDictionaryEnRuFix(address1))));
          }
          // else ignore
        } else {
          logger.d(TAG,"no G3 (onto|toward|at|to stay on)");
        }
      }
      // group4 (the bare preposition) is only logged
      {
        final String g4 = patternMatcher.group(4);
        logger.d(TAG,"G4: "+g4);
      }
      // group5: <div...>Some text</div>
      {
        final String g5 = patternMatcher.group(5);
        logger.d(TAG,"G5: "+g5);
        if (g5 != null && !g5.trim().isEmpty()) {
          final String htmlInstructionsInner = g5.trim();
          final String destinationClean = cleaner.clean(htmlInstructionsInner).trim();
          logger.d(TAG,"comment: "+destinationClean);
          if (destinationClean.startsWith("Destination will be on the ")) {
            if (destinationClean.endsWith("right")) {
              outHtmlInstructions.setComment("right");
            } else if (destinationClean.endsWith("left")) {
              outHtmlInstructions.setComment("left");
            } else {
              logger.e(TAG, "Unexpected comment instruction: " + htmlInstructionsInner);
            }
          } else {
            logger.e(TAG,"Unexpected comment instruction: " +  htmlInstructionsInner);
          }
        }
      } // over g5
      //------------------------------------
      outHtmlInstructions.setParsed(true);
    } // of long processing block "Turn left ..."
    else if (htmlInst.startsWith("Slight")) {
      outHtmlInstructions.setInstructionCode(4);
      final String re_directions_left_right  = "left|right";
      final String re_preposition            = "toward|onto";
      // Analyze the instruction
      // group1: "Slight"
      // group2: direction: left|right
      // group3: (toward|onto) <b>Kazarmennaya st</b>

      final String patternString = "(Slight)"
                                 + " <b>"
                                 + "("+re_directions_left_right+")"
                                 + "</b> ?"
                                 + "(("+re_preposition+") <b>[^<]+</b>)?"
                                 + "(.+)?$";
      logger.d(TAG,"patternString:"+patternString);

      // Main code parse
      final Pattern pattern = Pattern.compile(patternString);

      final Matcher patternMatcher = pattern.matcher(htmlInst);
      patternMatcher.find();
      try {
        final String g1 = patternMatcher.group(1).trim();
        logger.d(TAG,"group1=["+g1+"]");
        if (g1.equals("Slight") == false) {
          logger.e(TAG,"main code mismatch! ["+htmlInst+"] vs ["+g1+"]");
        }
        final String g2 = patternMatcher.group(2);
        logger.d(TAG,"group2=["+g2+"]");
        outHtmlInstructions.setDirectionCode(makeDirectionCode(g2, 4));
      } catch (IllegalStateException e) {
        logger.e(TAG,"mainCode [Slight] has not been found in the string ["+htmlInst+"]",e);
      }
      // group3: <= (toward|onto)	<b>[^<]+<\/b>
      {
        final String g3 = patternMatcher.group(3);
        if (g3 != null) {
          final String htmlInstructionsInner = g3.trim();
          logger.d(TAG,"group3=["+htmlInstructionsInner+"]");
          if (htmlInstructionsInner != null && !htmlInstructionsInner.isEmpty()) {
            // got "toward|onto"
            int prepositionConstructionCode = 0;
            // Only "onto" and "toward" can begin group 3 here, so the code is never left at 0.
            if(htmlInstructionsInner.startsWith("onto")) {
              prepositionConstructionCode = 4;
            } else
            if(htmlInstructionsInner.startsWith("toward")) {
              prepositionConstructionCode = 2;
            }
            final String address1 = stripText(re_preposition, htmlInstructionsInner, true/*take the 0-th index part*/);
            outHtmlInstructions.setPrepositionConstructionCode(prepositionConstructionCode);
            outHtmlInstructions.setAddress1(GeoNamesLanguageUtils.streetDictionaryEnRuFix(address1));
          }
          // else ignore
        } else {
          logger.d(TAG,"no G3 (onto|toward)");
        }
      }
      // group4 (the bare preposition) is only logged
      // group5: <div...>Some text</div>
      {
        // Group 4 is read only for logging.
        final String g4 = patternMatcher.group(4);
        logger.d(TAG,"G4: "+g4);
        final String g5 = patternMatcher.group(5);
        logger.d(TAG,"G5: "+g5);
        if (g5 != null && !g5.trim().isEmpty()) {
          final String htmlInstructionsInner = g5.trim();
          final String destinationClean = cleaner.clean(htmlInstructionsInner).trim();
          logger.d(TAG,"comment: "+destinationClean);
          if (destinationClean.startsWith("Destination will be on the ")) {
            if (destinationClean.endsWith("right")) {
              outHtmlInstructions.setComment("right");
            } else if (destinationClean.endsWith("left")) {
              outHtmlInstructions.setComment("left");
            } else {
              logger.e(TAG, "Unexpected comment instruction: " + htmlInstructionsInner);
            }
          } else {
            logger.e(TAG,"Unexpected comment instruction: " +  htmlInstructionsInner);
          }
        }
      } // over g5
      //------------------------------------
      outHtmlInstructions.setParsed(true);
    } // of long processing block "Slight left ..."
    else if (htmlInst.startsWith("Sharp")) {
      outHtmlInstructions.setInstructionCode(3);
      final String re_directions_left_right  = "left|right";
      final String re_preposition            = "toward|onto";
      // Analyze the instruction
      // group1: "Sharp"
      // group2: direction: left|right
      // group3: (toward|onto) <b>Kazarmennaya st</b>
      final String patternString = "(Sharp)"
                                 + " <b>"
                                 + "("+re_directions_left_right+")"
                                 + "</b> ?"
                                 + "(("+re_preposition+") <b>[^<]+</b>)?"
                                 + "(.+)?$";
      logger.d(TAG,"patternString:"+patternString);

      // Main code parse
      final Pattern pattern = Pattern.compile(patternString);

      final Matcher patternMatcher = pattern.matcher(htmlInst);
      patternMatcher.find();
      try {
        final String g1 = patternMatcher.group(1).trim();
        logger.d(TAG,"group1=["+g1+"]");
        if (g1.equals("Sharp") == false) {
          logger.e(TAG,"main code mismatch! ["+htmlInst+"] vs ["+g1+"]");
        }
        final String g2 = patternMatcher.group(2);
        logger.d(TAG,"group2=["+g2+"]");
        outHtmlInstructions.setDirectionCode(makeDirectionCode(g2, 3));
      } catch (IllegalStateException e) {
        logger.e(TAG,"mainCode [Sharp] has not been found in the string ["+htmlInst+"]",e);
      }
      // group3: <= (toward|onto)	<b>[^<]+<\/b>
      {
        final String g3 = patternMatcher.group(3);
        if (g3 != null) {
          final String htmlInstructionsInner = g3.trim();
          logger.d(TAG,"group3=["+htmlInstructionsInner+"]");
          if (htmlInstructionsInner != null && !htmlInstructionsInner.isEmpty()) {
            // got "toward|onto"
            int prepositionConstructionCode = 0;
            if(htmlInstructionsInner.startsWith("onto")) {
              prepositionConstructionCode = 4;
            } else
            if(htmlInstructionsInner.startsWith("toward")) {
              prepositionConstructionCode = 2;
            }
            final String address1 = stripText(re_preposition, htmlInstructionsInner, true/*take the 0-th index part*/);
            outHtmlInstructions.setPrepositionConstructionCode(prepositionConstructionCode);
            outHtmlInstructions.setAddress1(GeoNamesLanguageUtils.streetDictionaryEnRuFix(address1));
          }
          // else ignore
        } else {
          logger.d(TAG,"no G3 (onto|toward)");
        }
      }
      // group4 (the bare preposition) is only logged

      // group5: <div...>Some text</div>
      {
        final String g4 = patternMatcher.group(4);
        logger.d(TAG,"G4: "+g4);
        final String g5 = patternMatcher.group(5);
        logger.d(TAG,"G5: "+g5);
        if (g5 != null && !g5.trim().isEmpty()) {
          final String htmlInstructionsInner = g5.trim();
          final String destinationClean = cleaner.clean(htmlInstructionsInner).trim();
          logger.d(TAG,"comment: "+destinationClean);
          if (destinationClean.startsWith("Destination will be on the ")) {
            if (destinationClean.endsWith("right")) {
              outHtmlInstructions.setComment("right");
            } else if (destinationClean.endsWith("left")) {
              outHtmlInstructions.setComment("left");
            } else {
              logger.e(TAG,"Unexpected comment instruction: " +  htmlInstructionsInner);
            }
          } else {
            logger.e(TAG,"Unexpected comment instruction: " +  htmlInstructionsInner);
          }
        }
      } // over g5
      //------------------------------------
      outHtmlInstructions.setParsed(true);
    } // of long processing block "Sharp left ..."
    else if (htmlInst.startsWith("Continue")) {
      outHtmlInstructions.setInstructionCode(5);
      final String re_preposition            = "onto";
      // Analyze the instruction
      // group1: "Continue"
      // group2: (onto) <b>Kazarmennaya st</b>
      // group3: onto
      // group4: the rest
      final String patternString = "(Continue)"               // "Continue"
                                 + " "                       // separator
                                 + "(("+re_preposition+") <b>[^<]+</b>)?"
                                 + "(.+)?$";
      // The space after "Continue" is required, so a bare "Continue" does not match. Group numbers
      // differ from the other branches: 2 is the whole "onto" part, 3 the bare preposition, 4 the
      // rest.
      logger.d(TAG,"patternString:"+patternString);

      // Main code parse
      final Pattern pattern = Pattern.compile(patternString);

      final Matcher patternMatcher = pattern.matcher(htmlInst);
      patternMatcher.find();
      try {
        final String g1 = patternMatcher.group(1).trim();
        logger.d(TAG,"group1=["+g1+"]");
        if (g1.equals("Continue") == false) {
          logger.e(TAG,"main code mismatch! ["+htmlInst+"] vs ["+g1+"]");
        }
        // No direction for "Continue"
        outHtmlInstructions.setDirectionCode(0);
      } catch (IllegalStateException e) {
        logger.e(TAG,"mainCode [Slight] has not been found in the string ["+htmlInst+"]",e);
      }
      // group2: <= (onto)	<b>[^<]+<\/b>
      {
        final String g2 = patternMatcher.group(2);
        if (g2 != null) {
          final String htmlInstructionsInner = g2.trim();
          logger.d(TAG,"group2=["+htmlInstructionsInner+"]");
          if (htmlInstructionsInner != null && !htmlInstructionsInner.isEmpty()) {
            // got "onto"
            int prepositionConstructionCode = 0;
            if(htmlInstructionsInner.startsWith("onto")) {
              prepositionConstructionCode = 4;
            }
            final String address1 = stripText(re_preposition, htmlInstructionsInner, true/*take the 0-th index part*/);
            outHtmlInstructions.setPrepositionConstructionCode(prepositionConstructionCode);
            outHtmlInstructions.setAddress1(GeoNamesLanguageUtils.streetDictionaryEnRuFix(address1));
          }
          // else ignore
        } else {
          logger.d(TAG,"no G2 (onto)");
        }
      }
      // group4: <div...>Some text</div>
      {
        final String g3 = patternMatcher.group(3);
        logger.d(TAG,"G3: "+g3);
        final String g4 = patternMatcher.group(4);
        logger.d(TAG,"G4: "+g4);
        if (g4 != null && !g4.trim().isEmpty()) {
          final String htmlInstructionsInner = g4.trim();
          final String destinationClean = cleaner.clean(htmlInstructionsInner).trim();
          logger.d(TAG,"comment: "+destinationClean);
          if (destinationClean.startsWith("Destination will be on the ")) {
            if (destinationClean.endsWith("right")) {
              outHtmlInstructions.setComment("right");
            } else if (destinationClean.endsWith("left")) {
              outHtmlInstructions.setComment("left");
            } else {
              logger.e(TAG,"Unexpected comment instruction: " +  htmlInstructionsInner);
            }
          } else {
            logger.e(TAG,"Unexpected comment instruction: " +  htmlInstructionsInner);
          }
        }
      }
      outHtmlInstructions.setParsed(true);
    } // of long processing block "Continue ..."
    else {
      // The value "parsed" stays "false"
      logger.e(TAG,"unexpected instruction ["+htmlInst+"]");
    }

    //------------------------------------------
    logger.d(TAG,"htmlInstructions="+outHtmlInstructions);
    return outHtmlInstructions;

  } // encodeEn




  /**
   * Parse string with instructions and figure out the direction code.
   *
   * @param htmlInstructionsDirectionPart - string containing compass or turn direction
   * @param instructionCode - major instruction code: 1 Head, 2 Turn,
   *                             3 Sharp, 4 Slight.
   * @return the direction code, or 0 if it was not found
   */
  private static int makeDirectionCode(String htmlInstructionsDirectionPart, int instructionCode) {
    if (htmlInstructionsDirectionPart == null) {
      logger.e(TAG,"makeDirectionCode: null parameter");
    }

    // Process out all stray tags
    String directionStringRaw = htmlInstructionsDirectionPart;
    String directionString1 = cleaner.clean(directionStringRaw);
    String directionString1Trimmed = directionString1.trim();
    String directionString = directionString1Trimmed;

    // Turn, Sharp and Slight share tstrings and tcodes, so "left" gives 48 for all three; the
    // instruction code keeps them apart.
    if(instructionCode == 1 /*Head*/) {
      for(int i = 0; i < hstrings.length; i++) {
        String testString = hstrings[i];
        if(testString.equals(directionString)) {
          return hcodes[i];
        }
      }
    } else if (instructionCode == 2 /*Turn*/) {
      for(int ii = 0; ii < tstrings.length; ii++) {
        String testStringInner = tstrings[ii];
        if (testStringInner.equals(directionString)) {
          return tcodes[ii];
        }
      }
    } else if (instructionCode == 3 /*SHARP*/) {
      for(int i = 0; i < tstrings.length; i++) {
        String testString = tstrings[i];
        if(testString.equals(directionString)) {
          return tcodes[i];
        }
      }
    } else if (instructionCode == 4 /*Slight*/) {
      for(int i = 0; i < tstrings.length; i++) {
        String tString = tstrings[i];
        if(tString.equals(directionString)) {
          return tcodes[i];
        }
      }
    }

    // 0 is returned for a word not in the table and for any other instruction code. Continue sets
    // 0 itself.
    logger.e(TAG,"directionCode for ["+directionString+"]"+" was not found!");
    return 0;
  } // makeDirectionCode




  /** <p>Strip commands from the street names. The commands commonly start with
   * "at", "to", "toward, and "onto". Everything before the
   * opening bold tag &lt;b&gt; is dropped and the remaining tags are cleaned.
   * @param re        the regex pattern of the prepositions (not used)
   * @param htmlInst  the string to process
   * @param sayTakeFirst  if there are two alternative parts, use the 0-th
   *                      element of the alternatives array.
   * @return the address part
   */
  private static String stripText(final String re, String htmlInst, final boolean sayTakeFirst){
    {
      // remove the prepending prepositions up to the opening bold tag
      final int indexOfb = htmlInst.indexOf("<b>");
      // Precondition: htmlInst must contain "<b>", or indexOf returns -1 and substring throws
      // StringIndexOutOfBoundsException. Every caller passes a group whose pattern contains "<b>",
      // which meets it.
      htmlInst = htmlInst.substring(indexOfb);
      // clean up all tags
      htmlInst = cleaner.clean(htmlInst);
      // sometimes there are serveral addresses part, separated by "/"
      final String htmlInstParts[] =  htmlInst.trim().split("/");
      // Example: "A/B" gives "A" when sayTakeFirst is true and "B" otherwise; every caller in this
      // class passes true. Text without "/" gives one part, which is returned whatever the flag.
      if (htmlInstParts.length == 1  || sayTakeFirst == true) {
        return htmlInstParts[0];
      } else {
        return htmlInstParts[1];
      }
    } // block
  }




} // of InstructionsCodec
