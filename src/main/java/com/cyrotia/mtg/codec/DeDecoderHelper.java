package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

public class DeDecoderHelper implements IDecoderHelperForLanguage {
	/**
	 * Log tag; decode and spellDirectionCode below pass the same text as a literal instead.
	 */
	private static final String TAG = "DeDecoderHelper";
	protected static IDaHtmlCleaner cleaner = LoggerObtainer.getCleaner();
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
	public String decode(HtmlInstructions htmlInstructions) {

		// Builds "<instruction> <direction><phrase>". Only an unknown instruction code yields "".
		// An unknown direction code gives an empty word and the output still goes ahead.
		String direction, instruction;
		int dcode, 
			instructionCode = htmlInstructions.getInstructionCode();
		try {
			dcode = htmlInstructions.getDirectionCode();
			direction = "";
			instruction = spellInstructionCode(instructionCode) + " " ;
			// Direction code 0 means no direction word, so only the instruction and phrase remain.
			if (dcode != 0) {
				direction = spellDirectionCode(dcode);
				instruction = instruction + direction;
			}
			// Passes true so the phrase brings its own leading space. An empty phrase comes back
			// without one.
			String directionPhrase = makeDirectionPhrase(htmlInstructions.getPrepositionConstructionCode(), htmlInstructions.getAddress1(),htmlInstructions.getAddress2(), instructionCode, true);
			// Collapses runs of spaces. With direction 0 and turn phrase "ab": "Biegen Sie " + "
			// ab" gives "Biegen Sie  ab", which becomes "Biegen Sie ab".
			return ((instruction  + directionPhrase).replaceAll("  +", " "));
		} catch (IllegalArgumentException e) {
			logger.e("DeDecoderHelper", e.getMessage(), e);
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * Private helpers for preposition phrase constructions.
	 * They take street address(es), depending on respective constructions,
	 * convert them with toDe() and place the German words around them.
	 */
	private static boolean de_isWater(String address) {
		// de_on calls this after toDe, so it tests the converted address, not the raw input.
		address = address.toLowerCase();
		return (address.endsWith(" kai") ||
				address.contains("набережная") || 
				address.contains("канал") || 
				address.contains("канавка") ||
				address.contains("kanal") ||
				address.contains("fluss"));
	}
	private static String de_on(String address) {
		// The conversion must come before the water test. Its result is used both for the test and
		// in the returned text.
		address = toDe(address);
		return de_isWater(address) ? (address+" entlang"):("durch "+address);
	}
	private static String de_richtung(String address) {
		return "Richtung "+toDe(address);
	}
	private static String de_auf_ab(String address) {
		return "auf "+toDe(address)+ " ab";
	}
	private static String de_richtung_ab(String address) {
		return "Richtung "+toDe(address)+ " ab";
	}
	private static String de_tostayon(String address) {
		return "###[to stay on]######################################## "+address;
	}
	/**
	 * Each step works on the output of the one before. Grammar case is set before service words
	 * become German. Transliteration runs after that swap. de_serviceWordsToEnd runs last.
	 */
	private static String toDe(String address) {
		logger.d(TAG, "toDe("+address+")");
		address = GeoNamesLanguageUtils.serviceWordsToLowerCase(address);
		address = GeoNamesLanguageUtils.streetDictionaryEnRuFix(address);
		address = GeoNamesLanguageUtils.ruObjectNameToNominativeGrammarCase(address);
		address = GeoNamesLanguageUtils.serviceWordsToDe(address);
		address = LanguageUtils.transliterate_De(address);
		return GeoNamesLanguageUtils.de_serviceWordsToEnd(address);
	}

	/**
	 * Returns textual representation of direction.
	 */
	@Override
	public String spellDirectionCode(int sCode){

		// Codes match HtmlInstructionsCodecHelper.DCodes. 32 and 48 are turn sides; the rest are
		// compass points.
		switch(sCode) {
		case 8: // west
			return "Westen";
		case 12: // southwest
			return "Südwesten";
		case 5: // southeast
			return "Südosten";
		case 6: // northwest
			return "Nordwesten";
		case 3: // northeast
			return "Nordosten";
		case 2: // north
			return "Norden";
		case 1: // east
			return "Osten";
		case 4: // south
			return "Süden";
		case 32: // right
			return "rechts";
		case 48: // left
			return "links";
		// Returns "" rather than throwing, so decode still produces the rest of the sentence.
		default:
			logger.e("DeDecoderHelper", "spellDirectionCode: unexpected sub code: "+ sCode);
			return "";
		}
	}

	/**
	 * Returns textual representation of precedured instruction. 
	 * The "head" code is spelled at random as "Gehen Sie nach" or "Folgen Sie nach".
	 * @param icode Instruction code
	 * @return string representing spoken instruction
	 * @throws IllegalArgumentException, if the icode is invalid.
	 */
	@Override
	public String spellInstructionCode(int icode) {
		// Gives a value in 0..3999. Below 2000 picks "Gehen", so each form comes out about half
		// the time. Only code 1 uses it, and output for code 1 is not repeatable.
		int randomValue = (int)(Math.random()*4000);

		switch(icode) {
		case 5: return "Gehen Sie Weiter";		// continue
		case 4: return "Biegen Sie leicht";		// slight
		// The turn side comes from the direction code. Ordinary and sharp turns therefore share
		// the same German words here.
		case 2: case 3: return "Biegen Sie";	// turn, sharp
		case 1: return (randomValue<2000 ? "Gehen":"Folgen") +" Sie nach";	// head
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
		logger.d(TAG, "deMakeDirectionPhraseFor: value="+vcode+ " address1=["+address1+"] address2=["+address2+"] instructionCode="+instructioncode);
		
		String sinstruction;

		switch (vcode) {
		case 0: // no instruction
			// With no street, a turn (codes 2, 3, 4) still needs the separable particle "ab":
			// "Biegen Sie links ab".
			if (instructioncode == 4 || instructioncode == 2 || instructioncode == 3) { 
				//  "SLIGHT" or "TURN" or "SHARP" - we  talk "turn left/right" "at" some street without name
				sinstruction = "ab";
			} else {
				sinstruction = "";
			}
			break;
		case 1: // on
			// durch ___ / ___ entlang
			sinstruction = de_on(address1);
			break;
		case 2: // toward
			// "Richtung "... 
			sinstruction = ( instructioncode == 1) ? de_richtung(address2) : de_richtung_ab(address1);
			break;	
		case 5: // at
			// "auf " ... " ab"
			sinstruction = de_auf_ab(address1);
			break;
		case 3: // on ___ toward ___
			sinstruction = de_on(address1) + " " + de_richtung(address2);
			break;
		case 4: // onto
			// For continue (5), onto is built like "on", giving "durch ___" or "___ entlang"
			// instead of "auf ___ ab".
			if (instructioncode == 5) {
				// "continue" onto a street is spelled as "on"
				sinstruction = de_on(address1); 
			}
			else
				sinstruction = de_auf_ab(address1);
			break;	
		case 6: // to stay on
				sinstruction = de_tostayon(address1);
			break;
		default : 
			sinstruction = "";
		}
		// An empty phrase never gets the leading space, so decode adds no stray space.
		if (sinstruction.isEmpty()) return ("");
		return ((leadingSpace ? " " : "")
				+sinstruction );
	}

}
