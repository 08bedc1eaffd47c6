package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

public class EnDecoderHelper implements IDecoderHelperForLanguage {
	private static final String TAG = "EnDecoderHelper";
	protected static IDaHtmlCleaner cleaner = LoggerObtainer.getCleaner();
	/**
	 * Static, so every instance shares the logger obtained when the class loads.
	 */
	protected static IDaLogger logger = LoggerObtainer.getLogger();
/** Decodes language-specific HtmlInstruction instance into textual instruction of this language
 	This function relies on other functions in this class
 	Process is:
 	  - Spelling the instructionCode (spellInstructionCode(instructionCode));
	  - adding Direction code equivalent, like "to the North" (spellDirectionCode())
	  - and "spelling" the prepostionCode (makeDirectionPhrase()). 
 	Implementation guidelines:
 	 - Each preposition constructions is either a set of words in quotes, 
 	   or a function, which either concentrates or decodes language-specific parts of the instruction
 	 - instruction word and direction word do not contain spaces.
 	 - language word-order is controlled exactly within a function which 
 	  	provides decoding of the construction  
 */
	@Override
	public String decode(HtmlInstructions hi) {

		// Same flow as the German helper. An unknown instruction code gives "", an unknown
		// direction code only drops the direction word.
		String direction, instruction;
		int dcode, 
			instructionCode = hi.getInstructionCode();
		try {
			dcode = hi.getDirectionCode();
			direction = "";
			// The trailing space separates the direction word. Example: icode 2, dcode 48, vcode 4
			// gives "Turn left onto <street>".
			instruction = spellInstructionCode(instructionCode) + " " ;
			if (dcode != 0) {
				direction = spellDirectionCode(dcode);
				instruction = instruction + direction;
			}
			String directionPhrase = makeDirectionPhrase(hi.getPrepositionConstructionCode(), hi.getAddress1(),hi.getAddress2(), instructionCode, true);
			// Removes doubled spaces. With dcode 0: "Head " + " on X" gives "Head  on X", which
			// becomes "Head on X".
			return ((instruction  + directionPhrase).replaceAll("  +", " "));
		} catch (IllegalArgumentException e) {
			logger.e("EnDecoderHelper", e.getMessage(), e);
			e.printStackTrace();
			return "";
		}
	}
/**
	 * A number of private methods for preposition phrase constructions
	 * They take street address(s), depending on respective constructions, and
	 * 1. Adjust address to the grammar case and "word dort rule" (by
	 *    dictionary). "Bolshaya Ordynka str." becomes "Bolshoy Ordynskiy
	 *    proezd"
	 * 2. Apply "second word dort rule" and put second part of the name to
	 *    the beginning. "Bolshoy Ordynskiy proezd" becomes "Ordynskiy
	 *    proezd Bolsboy"
	 * 3. Construct literal word-to-word translations and place it to the
	 *    proper place (beginning or end) to make it grammatically same as in russian
	 */
	private static String ruStreetIntoEnStreetText(String address) {
		// Steps run in this order because each one rewrites the previous result. Transliteration
		// comes last, after dictionary and translation steps.
		logger.d(TAG, "ruStreetIntoEnStreetText("+address+")");
		address = GeoNamesLanguageUtils.serviceWordsToLowerCase(address);
		address = GeoNamesLanguageUtils.streetDictionaryEnRuFix(address);
		address = GeoNamesLanguageUtils.ru2EnAndEnOrderForTwoComponentNames(address);
		address = GeoNamesLanguageUtils.swapStreetNameEn(address);
		address = GeoNamesLanguageUtils.serviceWordsToEn(address);
		address = GeoNamesLanguageUtils.streetObjectsRuEnTranslate(address);
		address = LanguageUtils.transliterate(address);
		return address;
	}
	private static String en_toward(String address) {
		return "toward "+ruStreetIntoEnStreetText(address);
	}
	private static String en_at(String address) {
		return "at "+ ruStreetIntoEnStreetText(address);
	}
	private static String en_on(String address) {
		return "on "+ruStreetIntoEnStreetText(address);
	}
	private static String en_onto(String address) {
		return "onto "+ruStreetIntoEnStreetText(address);
	}
	private static String en_tostayon(String address) {
		return "to stay on "+ruStreetIntoEnStreetText(address);
	}

	/**
	 * Returns textual representation of direction.
	 */
	@Override
	public String spellDirectionCode(int sCode){

		switch(sCode) {
		case 8: // west
			return "west";
		case 12: // southwest
			return "southwest";
		case 5: // southeast
			return "southeast";
		case 6: // northwest
			return "northwest";
		case 3: // northeast
			return "northeast";
		case 2: // north
			return "north";
		case 1: // east
			return "east";
		case 4: // south
			return "south";
		case 32: // right
			return "right";
		case 48: // left
			return "left";
		default:
			logger.e("EnDecoderHelper", "spellDirectionCode: unexpected sub code: "+ sCode);
			return "";
		}
	}

	/**
	 * Returns textual representation of precedured instruction. 
	 * 
	 * @param icode Instruction code
	 * @return string representing spoken instruction
	 * @throws IllegalArgumentException, if the icode is invalid.
	 */
	@Override
	public String spellInstructionCode(int icode) {

		// Slight and Sharp are only adjectives. The turn side ("left"/"right") from the direction
		// code finishes them.
		switch(icode) {
		case 5: return "Continue";
		case 4: return "Slight";
		case 2: return "Turn";
		case 3: return "Sharp";

		case 1: return "Head";

		default: {
			String message = "spellInstructionCode: unexpected main code: "+ icode ;
			logger.e(TAG, message);
			throw new IllegalArgumentException(message);
		}

		}

	}
	@Override
	public String makeDirectionPhrase(int vcode, String address1, String address2, int instructioncode, boolean leadingSpace) {
		logger.d(TAG, "\n --------");
		logger.d(TAG, "makeDirectionPhraseFor: prepositionConstructionCode="+vcode+ " address1=["+address1+"] address2=["+address2+"] instructionCode="+instructioncode);
		
		String sinstruction;

		// There is no case for 0, unlike the German helper. Code 0 reaches the default and gives
		// no phrase even for turns.
		switch (vcode) {
		case 1: // on
			// on ___ {movement code}
			sinstruction = en_on(address1);
			break;
		case 2: // toward
			// "toward "... 
			sinstruction = ( instructioncode == 1) ? en_toward(address2) : en_toward(address1);
			break;	
		case 5: // at
			// "at "...
			sinstruction = en_at(address1);
			break;
		case 3: // on ___ toward ___
			sinstruction = en_on(address1) + " " + en_toward(address2);
			break;
		case 4: // onto
			sinstruction = en_onto(address1);
			break;	
		case 6: // to stay on
				sinstruction = en_tostayon(address1);
			break;
		default : {
			sinstruction = "";
		}
		}
		// Returns "" with no leading space when nothing matched, so callers can append it without
		// checks.
		if (sinstruction.isEmpty()) return ("");
		return ((leadingSpace ? " " : "")
				+sinstruction );
	}

}
