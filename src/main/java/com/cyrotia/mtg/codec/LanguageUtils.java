/*
 * Converts text between Cyrillic and Latin letters. The static initializer fills two letter
 * tables, charMap with English-style spellings (ж to zh) and de_charMap with German-style ones (ж
 * to zsch), then copies charMap into the ruIntoEnChar array for lookup by index. transliterate and
 * transliterate_De each run a string through one map, and transliterate_newImpl goes through
 * transCharFromRu and the array. deTransliterateIntoRu works the other way: it replaces letter
 * groups first, then maps single letters through enIntoRuChar. All tables are static, built once
 * when the class loads, and only read after that.
 */
package com.cyrotia.mtg.codec;

import java.util.HashMap;
import java.util.Map;

public class LanguageUtils {
	private static final String TAG = "LanguageUtils";

	private static String[] ruIntoDeChar;

	/**
	 * Sixty-four slots: lowercase а to я at indexes 0 to 31, and uppercase А to Я at 32 to 63; ё
	 * and Ё lie outside both ranges and have no slot.
	 */
	private static String[] ruIntoEnChar;
	/**
	 * Indexed by Latin letter, 26 lowercase then 26 uppercase; an underscore marks j, q, w and x,
	 * which have no single Cyrillic letter here, and u maps to ю.
	 */
	private static final char[] enIntoRuChar = ("абцдефгхи_клмноп_рстюв__ыз"
			+ "АБЦДЕФГХИ_КЛМНОП_РСТЮВ__ЫЗ").toCharArray();

	/**
	 * Several letters collapse to one spelling here, for example е, ё and э all give e.
	 */
	private static final Map<Character, String> charMap = new HashMap<Character, String>();

	private static final Map<Character, String> de_charMap = new HashMap<Character, String>();

	private static IDaLogger logger = LoggerObtainer.getLogger();

	static {
		de_charMap.put('А', "A");
		de_charMap.put('Б', "B");
		de_charMap.put('В', "V");
		de_charMap.put('Г', "G");
		de_charMap.put('Д', "D");
		de_charMap.put('Е', "E");
		de_charMap.put('Ё', "Jo");
		de_charMap.put('Ж', "Zsch");
		de_charMap.put('З', "Z");
		de_charMap.put('И', "I");
		de_charMap.put('Й', "J");
		de_charMap.put('К', "K");
		de_charMap.put('Л', "L");
		de_charMap.put('М', "M");
		de_charMap.put('Н', "N");
		de_charMap.put('О', "O");
		de_charMap.put('П', "P");
		de_charMap.put('Р', "R");
		de_charMap.put('С', "S");
		de_charMap.put('Т', "T");
		de_charMap.put('У', "U");
		de_charMap.put('Ф', "F");
		de_charMap.put('Х', "H");
		de_charMap.put('Ц', "C");
		de_charMap.put('Ч', "Tsch");
		de_charMap.put('Ш', "Sch");
		de_charMap.put('Щ', "Sch");
		de_charMap.put('Ъ', "'");
		de_charMap.put('Ы', "Y");
		de_charMap.put('Ь', "'");
		de_charMap.put('Э', "E");
		de_charMap.put('Ю', "JU");
		de_charMap.put('Я', "Ja");
		de_charMap.put('а', "a");
		de_charMap.put('б', "b");
		de_charMap.put('в', "v");
		de_charMap.put('г', "g");
		de_charMap.put('д', "d");
		de_charMap.put('е', "e");
		de_charMap.put('ё', "jo");
		de_charMap.put('ж', "zsch");
		de_charMap.put('з', "z");
		de_charMap.put('и', "i");
		de_charMap.put('й', "j");
		de_charMap.put('к', "k");
		de_charMap.put('л', "l");
		de_charMap.put('м', "m");
		de_charMap.put('н', "n");
		de_charMap.put('о', "o");
		de_charMap.put('п', "p");
		de_charMap.put('р', "r");
		de_charMap.put('с', "s");
		de_charMap.put('т', "t");
		de_charMap.put('у', "u");
		de_charMap.put('ф', "f");
		de_charMap.put('х', "h");
		de_charMap.put('ц', "c");
		de_charMap.put('ч', "tsch");
		de_charMap.put('ш', "sch");
		de_charMap.put('щ', "sch");
		de_charMap.put('ъ', "'");
		de_charMap.put('ы', "y");
		de_charMap.put('ь', "'");
		de_charMap.put('э', "e");
		de_charMap.put('ю', "ju");
		de_charMap.put('я', "ja");


		charMap.put('А', "A");
		charMap.put('Б', "B");
		charMap.put('В', "V");
		charMap.put('Г', "G");
		charMap.put('Д', "D");
		charMap.put('Е', "E");
		charMap.put('Ё', "E");
		charMap.put('Ж', "Zh");
		charMap.put('З', "Z");
		charMap.put('И', "I");
		charMap.put('Й', "I");
		charMap.put('К', "K");
		charMap.put('Л', "L");
		charMap.put('М', "M");
		charMap.put('Н', "N");
		charMap.put('О', "O");
		charMap.put('П', "P");
		charMap.put('Р', "R");
		charMap.put('С', "S");
		charMap.put('Т', "T");
		charMap.put('У', "U");
		charMap.put('Ф', "F");
		charMap.put('Х', "H");
		charMap.put('Ц', "C");
		charMap.put('Ч', "Ch");
		charMap.put('Ш', "Sh");
		charMap.put('Щ', "Sh");
		charMap.put('Ъ', "'");
		charMap.put('Ы', "Y");
		charMap.put('Ь', "'");
		charMap.put('Э', "E");
		charMap.put('Ю', "U");
		charMap.put('Я', "Ya");
		charMap.put('а', "a");
		charMap.put('б', "b");
		charMap.put('в', "v");
		charMap.put('г', "g");
		charMap.put('д', "d");
		charMap.put('е', "e");
		charMap.put('ё', "e");
		charMap.put('ж', "zh");
		charMap.put('з', "z");
		charMap.put('и', "i");
		charMap.put('й', "i");
		charMap.put('к', "k");
		charMap.put('л', "l");
		charMap.put('м', "m");
		charMap.put('н', "n");
		charMap.put('о', "o");
		charMap.put('п', "p");
		charMap.put('р', "r");
		charMap.put('с', "s");
		charMap.put('т', "t");
		charMap.put('у', "u");
		charMap.put('ф', "f");
		charMap.put('х', "h");
		charMap.put('ц', "c");
		charMap.put('ч', "ch");
		charMap.put('ш', "sh");
		charMap.put('щ', "sh");
		charMap.put('ъ', "'");
		charMap.put('ы', "y");
		charMap.put('ь', "'");
		charMap.put('э', "e");
		charMap.put('ю', "u");
		charMap.put('я', "ya");

		// The size is 32 + 32, and the second loop shifts uppercase by 32 so the two cases never
		// overlap.
		ruIntoEnChar = new String['я' - 'а' + 1 + 'Я' - 'А' + 1];
		for (char c = 'а'; c <= 'я'; c++) {
			ruIntoEnChar[c - 'а'] = charMap.get(c);
		}
		for (char c = 'А'; c <= 'Я'; c++) {
			ruIntoEnChar[c - 'А' + 'я' - 'а' + 1] = charMap.get(c);
		}
	}

	public static String deTransliterateIntoRu(String latinText) {
		// Letter groups are replaced before the per-letter pass, otherwise sh would become с plus
		// х instead of ш. Only lowercase and title-case groups are listed, so an all-capital CH
		// still becomes two letters.
		char[] arg = latinText.replaceAll("rts", "рц").replaceAll("oye", "ое")
				.replaceAll("yo", "ё").replaceAll("ya", "я")
				.replaceAll("ch", "ч").replaceAll("sh", "ш")
				.replaceAll("zh", "ж").replaceAll("Yo", "Ё")
				.replaceAll("Ya", "Я").replaceAll("Ch", "Ч")
				.replaceAll("Sh", "Ш").replaceAll("Zh", "Ж").toCharArray();

		// Example: chai becomes чai after the group step, then а and и are mapped here, giving
		// чаи.
		for (int i = 0; i < arg.length; i++) {
			arg[i] = transEnIntoRu(arg[i]);
		}
		return new String(arg);
	}

	/**
	 * Only ASCII a to z and A to Z count.
	 */
	public static boolean isLatinAlpha(char curr) {
		if (curr >= 'a' && curr <= 'z')
			return true;

		if (curr >= 'A' && curr <= 'Z')
			return true;

		return false;
	}

	public static String transCharFromRu(char arg) {
		// Letters in the two 32-letter ranges come from the array, and each slot is filled because
		// charMap covers every letter of both ranges; anything else, ё included, is returned as
		// itself.
		if (arg >= 'а' && arg <= 'я') {
			return ruIntoEnChar[arg - 'а'];
		} else if (arg >= 'А' && arg <= 'Я') {
			return ruIntoEnChar[arg - 'А' + 'я' - 'а' + 1];
		}
		return String.valueOf(arg);
	}

	public static char transEnIntoRu(char arg) {
		char res = 0;
		if (arg >= 'a' && arg <= 'z') {
			res = enIntoRuChar[arg - 'a'];
		}
		if (arg >= 'A' && arg <= 'Z') {
			// Uppercase follows the 26 lowercase letters, so B gives index 25 + 1 + 1 = 27, which
			// holds Б.
			res = enIntoRuChar['z' - 'a' + arg - 'A' + 1];
		}
		// Zero means arg was not an ASCII letter; both that and an underscore slot return the
		// input unchanged, so w stays w.
		return (res == 0 || res == '_') ? arg : res;
	}

	public static String transliterate(String initialString) {
		return transliterate_oldImpl(initialString);
	}

	public static String transliterate_De(String initialStringIntoDeChar) {
		return transliterate_De_oldImpl(initialStringIntoDeChar);
	}

	private static String transliterate_De_oldImpl(String initialStringIntoDeChar) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < initialStringIntoDeChar.length(); i++) {
			Character c = initialStringIntoDeChar.charAt(i);
			String s = de_charMap.get(c);
			// Characters with no entry, such as digits, spaces and Latin letters, are copied as
			// they are; Жук becomes Zschuk.
			if (s == null) {
				b.append(c);
			} else {
				b.append(s);
			}
		}

		return b.toString();
	}

	public static String transliterate_newImpl(String nextVal) {
		StringBuilder sb = new StringBuilder();
		// Null or whitespace-only input is returned unchanged.
		if (nextVal != null && !nextVal.trim().isEmpty()) {
			String lowerVal = nextVal.toLowerCase();
			for (int i = 0; i < nextVal.length(); i++) {
				char ch = lowerVal.charAt(i);
				char ch1 = nextVal.charAt(i);
				// The lowercased copy decides whether a character is Cyrillic, so uppercase
				// letters qualify too, while the original character is what gets converted and
				// keeps its case; Ёж gives Ёzh because ё is outside а to я.
				if (!(ch >= 'а' && ch <= 'я')) {
					sb.append(ch1);
				} else {
					sb.append(transCharFromRu(ch1));
				}
			}
			nextVal = sb.toString();
		}
		return nextVal;
	}

	private static String transliterate_oldImpl(String initialString) {
		StringBuilder b = new StringBuilder();

		for (int i = 0; i < initialString.length(); i++) {
			Character c = initialString.charAt(i);
			String s = charMap.get(c);
			// Same pass-through rule as the German version; Щука becomes Shuka.
			if (s == null) {
				b.append(c);
			} else {
				b.append(s);
			}
		}

		return b.toString();

	}
}
