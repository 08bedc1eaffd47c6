/*
 * Rewrites Russian street and place names held as strings. It maps transliterated fragments to
 * Cyrillic, puts names into the dative or accusative case, translates street-type words into
 * English or German, and moves the street-type word before or after the name. Most methods are
 * chains of regex replacements in which the order of the steps matters. The swap methods share one
 * anchored pattern shape, "^(.* +)?(TYPE)( +.*)?$", and reorder only when text sits on exactly one
 * side of the type word; a per-case predicate picks the order. The logger set in the static block
 * is used by most methods without a null check.
 */
package com.cyrotia.mtg.codec;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoNamesLanguageUtils {
	private static IDaHtmlCleaner cleaner;
	private static IDaLogger logger;
	
	private static final String TAG = "GeoNamesLanguageUtils";
	
	/**
	 * Runs once at class load, so the logger exists before any static method can log through it.
	 */
	static
	{
		cleaner = LoggerObtainer.getCleaner();
		logger  = LoggerObtainer.getLogger();
	}
	
	/**
	 * Read by serviceWordsToDe and serviceWordsToEn, which return their input unchanged when it is
	 * false. de_serviceWordsToEnd builds its pattern with serviceWordsToDe, so that pattern is
	 * left in Russian too.
	 */
	private static boolean translateStreetTypes = true; /// if we translate street types, like "улица"

	public GeoNamesLanguageUtils() {
		super();
	}

	public static String streetDictionaryEnRuFix(String str) {
		// Patterns without ^ have no word boundaries, so a fragment such as "most" is replaced
		// even inside a longer word.
		logger.d(TAG, "streetDictionaryEnRuFix("+str+")");
		// Order matters here. " pr." becomes " prospect" before the later "prospect" step turns it
		// into Cyrillic, so "Nevsky pr." becomes "Невский проспект". The apostrophe form of
		// ploshchad is handled before the bare form; otherwise a stray apostrophe would be left
		// after "площадь".
		String rv = str
			.replaceAll("ulitsa", "улица")
			.replaceAll(" pr\\.", " prospect") 
			.replaceAll("most", "мост")
			.replaceAll("(naberegnaya|neberezhnaya|naberezhnaya)", "набережная")
			.replaceAll("ploshchad\\'|площадь\\'", "площадь")
			.replaceAll("(Ploshchad|ploshchad|ploschad)", "площадь")
			.replaceAll("^пр\\. ", "проспект ") 
			.replaceAll("^ул\\. *", "улица ") 
			.replaceAll(" ул\\.", " улица") 
			.replaceAll("^пл\\. *", "площадь ") 
			.replaceAll("^наб\\. *", "набережная ") 
			.replaceAll("пер\\. *", "переулок ") 
			.replaceAll("(Engineering St|Inzhenernaya St)", "Инженерная улица") 
			.replaceAll("Nevsky", "Невский") 
			.replaceAll("prospect", "проспект") 
			.replaceAll("пр-д", "проезд") 
			.replaceAll("Dvortsovyy", "Дворцовый") 
		;
		logger.d(TAG, "streetDictionaryEnRuFix: rv = ["+rv+"]");
		return rv;
	}
	
	public static String streetObjectsRuEnTranslate(String str) {
		// " реки " needs a space on both sides, so "реки" at the very start or end of the string
		// is not translated.
		String rv = str
				.replaceAll("улица", "street")
				.replaceAll("набережная", "embankment")
				.replaceAll("площадь", "square")
				.replaceAll(" реки ", " river ")
			;
		return rv;
	}

	/**
	 * Older variant of the street name swap for dative forms.
	 * @param sr - source string
	 * @return swapped string
	 */
	public static String old_swapStreetName(String sr) {
		logger.d(TAG, "swapStreetName: "+sr);
		// Group 2 is greedy and must be followed by spaces and a dative type word. Group 4 takes
		// the trailing spaces or the end of the string, and the text after the match is
		// re-appended unchanged.
		Pattern pat = Pattern.compile("(^| +)(.+) +(улице|набережной|переулку|мосту|проезду|проспекту)( +|$)");
		Matcher m = pat.matcher(sr);
		boolean finding = m.find();
		logger.d(TAG, "to swap: "+sr);
		if(finding) {
			logger.d(TAG, "find: 1: "+m.group(1) + " 2: "+m.group(2) + " 0: "+m.group(0) + " 4:"+m.group(4));
			// Names ending in "ая" or "ой" stay in place. Any other name moves behind the type:
			// "Невскому проспекту" becomes "проспекту Невскому".
			if(!m.group(2).trim().endsWith("ая") && !m.group(2).trim().endsWith("ой")) {
				sr = m.group(1) + m.group(3) + " "+m.group(2).trim() + m.group(4) + sr.substring(m.end());
			} else {
				logger.d(TAG, "skip swap: "+m.group(2).trim());
			}
		} else {
			logger.d(TAG, "nothing found");
			// This back-swap runs only when the first pattern failed. It moves a name ending in
			// "ая" in front of the type, so "улице Садовая" becomes "Садовая улице".
			pat = Pattern.compile("(^| +)(улице|набережной) +(.+ая)( +|$)");
			m = pat.matcher(sr);
			if(m.find()) {
				logger.d(TAG, "subject to backswap has been found");
				logger.d(TAG, "find: 1: "+m.group(1) + " 2: "+m.group(2) + " 0: "+m.group(0) + " 4:"+m.group(4));
				sr = m.group(1) + m.group(3) + " "+m.group(2) + m.group(4) + sr.substring(m.end());
			}
		}
		return sr;

	}

	
	
	public static String swapStreetName(String sr) {
		logger.d(TAG, "swapStreetName("+sr+")");
		// The type word must be a whole space-delimited token. Because group 1 is greedy, the
		// rightmost type word is the one chosen when there are several. When both sides or neither
		// side are present, sr comes back unchanged.
		Pattern pat = Pattern.compile("^(.* +)?(улице|набережной|переулку|мосту|проезду|проспекту)( +.*)?$");
		Matcher m = pat.matcher(sr);
		boolean finding = m.find();
		logger.d(TAG, "swapStreetName: pattern ["+pat+"] was"+(finding ? "": " not")+" found");
		if(finding) {
			String groupStreetType = m.group(2);
			String group3 = m.group(3);
			String group1 = m.group(1);
			logger.d(TAG, "swapStreetName: find: 1: ["+ m.group(1) + "] 2: ["+ m.group(2) + "] 0: ["+ m.group(0) + "] 3:["+ m.group(3) + "]");
			if(group1==null) {
				if(group3==null) {
					logger.e(TAG, "swapStreetName: both 1 and 3 absent - wrong data?");
				} else {
					logger.d(TAG, "swapStreetName: case 1");
					// group3 is passed untrimmed with its leading spaces. For "проспекту Невскому"
					// the predicate sees " Невскому", finds the ending "ому", and returns true, so
					// the result is "Невскому проспекту".
					if(isStreetTypeShouldBeAfterStreetName_Dative(groupStreetType, group3)) {
						sr = group3.trim() + " " + groupStreetType;
					} else {
						sr = groupStreetType + " " + group3.trim();
					}
	
				}
			} else if(group3==null) {
				logger.d(TAG, "swapStreetName: case 2");
				logger.d(TAG, "swapStreetName: groupStreetType=["+groupStreetType+"]");
				// For "Невскому проспекту", group 1 is "Невскому ". The predicate returns true, so
				// the input order is kept and only the spacing is normalised.
				if(isStreetTypeShouldBeAfterStreetName_Dative(groupStreetType, group1.trim())) {
					sr = group1.trim() + " " + groupStreetType;
				} else {
					sr = groupStreetType + " " + group1.trim();
				}
			} else {
				logger.e(TAG, "swapStreetName: both 1 and 3 present - unknown construction");
			}
		} else {
			logger.e(TAG, "swapStreetName: pattern ["+pat+"] not found in ["+sr+"]");
		}
		return sr;

	}
	
	public static String swapStreetName_Accusative(String sr) {
		logger.d(TAG, "swapStreetName_Accusative("+sr+")");
		// This uses the same shape as swapStreetName but with accusative forms. "площадь" is
		// included because its accusative form is the same as its nominative.
		Pattern pat = Pattern.compile("^(.* +)?(улицу|набережную|площадь)( +.*)?$");
		Matcher m = pat.matcher(sr);
		boolean finding = m.find();
		logger.d(TAG, "swapStreetName_Accusative: pattern was"+(finding ? "": " not")+" found");
		if(finding) {
			String groupStreetType = m.group(2);
			String group3 = m.group(3);
			String group1 = m.group(1);
			logger.d(TAG, "swapStreetName_Accusative: find: 1: "+ m.group(1) + " 2: "+ m.group(2) + " 0: "+ m.group(0) + " 3:"+ m.group(3));
			if(group1==null) {
				if(group3==null) {
					logger.e(TAG, "swapStreetName_Accusative: both 1 and 3 absent - wrong data?");
				} else {
					logger.d(TAG, "swapStreetName_Accusative: case 1");
					if(isStreetTypeShouldBeAfterStreetName_Accusative(groupStreetType, group3)) {
						sr = group3.trim() + " " + groupStreetType;
					} else {
						sr = groupStreetType + " " + group3.trim();
					}
	
				}
			} else if(group3==null) {
				logger.d(TAG, "swapStreetName_Accusative: case 2");
				logger.d(TAG, "swapStreetName_Accusative: groupStreetType="+groupStreetType);
				// group1 still has its trailing spaces here. The predicate's "( |$)" ending test
				// still matches, and any word count it makes is taken on the trimmed name.
				if(isStreetTypeShouldBeAfterStreetName_Accusative(groupStreetType, group1)) {
					sr = group1.trim() + " " + groupStreetType;
				} else {
					sr = groupStreetType + " " + group1.trim();
				}
			} else {
				logger.e(TAG, "swapStreetName_Accusative: both 1 and 3 present - unknown construction");
			}
		} else {
			logger.e(TAG, "swapStreetName_Accusative: pattern ["+pat+"] not found in ["+sr+"]");
			// no accusative street type found - try the nominative ones
			sr = swapStreetName_Nominative(sr);
		}
		return sr;

	}
	
	
	/**
	 * Decides whether the street type should follow the street name (nominative case).
	 * @param groupStreetType
	 * @param name
	 * @return
	 */
	private static boolean isStreetTypeShouldBeAfterStreetName_Nominative(String groupStreetType, String name) {
		// The ending test passes when any word-final "ая" or "ый" is found anywhere in the name.
		// The type is matched by prefix so that every inflected form is covered.
		logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Nominative("+groupStreetType+","+name+")");
		boolean rv = false;
		Pattern pat = Pattern.compile("(.*)(ая|ый)( |$)(.*)");
		Matcher m = pat.matcher(name);
		if(m.find()) {
			logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Nominative: pattern has been found");
			// For example, ("мост", "Дворцовый") matches "ый" but no branch covers "мост", so rv
			// stays false and the order is "мост Дворцовый". ("проспект", "Большой") fails the
			// ending test and takes the "прос" branch below, giving "Большой проспект".
			if (groupStreetType.startsWith("пере")) {
			  rv = true;
		    } else {
		      if(groupStreetType.startsWith("набе")) {
		    	  // countBlanks counts single space characters, so a name containing a double
		    	  // space counts as one word more than it looks.
		    	  int countWords = countBlanks(name.trim()) + 1;
		    	  logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Accusative: countWords="+countWords+"("+name+")");
			      if(countWords<2) rv = true;
		      } else if (groupStreetType.startsWith("ули") || groupStreetType.startsWith("прос")) {
			      rv = true;
			  }
		    }
		} else {
			logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Nominative: pattern NOT found");
			if(groupStreetType.startsWith("ули")) {
				rv = false;
			} else {
				if(groupStreetType.startsWith("прос")) {
					rv = true;
				}
			}
		}
		logger.d(TAG, 
				"isStreetTypeShouldBeAfterStreetName_Nominative: recommended order: "
				+ (rv ? "(type after name) "+name+" "+groupStreetType
					: "(name after type) "+groupStreetType + " " +name)
		   );
		return rv;
	}

	/**
	 * Decides whether the street type should follow the street name (dative case).
	 */
	private static boolean isStreetTypeShouldBeAfterStreetName_Dative(String groupStreetType, String name) {
		// Only dative adjective endings are tested. Without one, only "мост" goes after the name.
		// For example, ("набережной", "реки Мойки") gives false, so the result is "набережной реки
		// Мойки".
		logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Dative("+groupStreetType+","+name+")");
		boolean rv = false;
		Pattern pat = Pattern.compile("(.*)(ой|ей|ому)( |$)(.*)");
		Matcher m = pat.matcher(name);
		if(m.find()) {
			logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Dative"+": pattern ["+pat+"] has been found");
		      // A one-word name puts the type after it: ("набережной", "Дворцовой") gives
		      // "Дворцовой набережной". A name of two or more words keeps the type in front.
		      if(groupStreetType.startsWith("набе")) {
		    	  int countWords = countBlanks(name.trim()) + 1;
			      logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Dative: countWords="+countWords+"("+name+")");
		    	  if(countWords<2) rv = true;
		      } else if (groupStreetType.startsWith("просп") || groupStreetType.startsWith("ули")
	    		  		|| groupStreetType.startsWith("переул") 	 
	    		  		|| groupStreetType.startsWith("мост") 	 
	    		  		|| groupStreetType.startsWith("проез") 	 
			      ) {
			      rv = true;
			  }
		} else {
			logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Dative"+": pattern ["+pat+"] NOT found");
			if(groupStreetType.startsWith("мост")) {
				rv = true;
			}
		}
		logger.d(TAG, 
				"isStreetTypeShouldBeAfterStreetName_Dative: recommended order: "
				+ (rv ? "(type after name) "+name+" "+groupStreetType
					: "(name after type) "+groupStreetType + " " +name)
		   );
		return rv;
	}
	
	/**
	 * Decides whether the street type should follow the street name (accusative case).
	 */
	private static boolean isStreetTypeShouldBeAfterStreetName_Accusative(String groupStreetType, String name) {
		logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Accusative("+groupStreetType+","+name+")");
		boolean rv = false;
		// The ending test uses accusative adjective endings. When it fails, rv stays false for
		// every type.
		Pattern pat = Pattern.compile("(.*)(ую|ий)( |$)(.*)");
		Matcher m = pat.matcher(name);
		if(m.find()) {
			logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Accusative: pattern has been found");
		      if(groupStreetType.startsWith("набе")) {
		    	  int countWords = countBlanks(name.trim()) + 1;
			      logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Accusative: countWords="+countWords+"("+name+")");
		    	  if(countWords<2) rv = true;
		      } else if (groupStreetType.startsWith("ули") || groupStreetType.startsWith("прос")
		    		  || groupStreetType.startsWith("площ")) {
			      rv = true;
			  }
		} else {
			logger.d(TAG, "isStreetTypeShouldBeAfterStreetName_Accusative: pattern NOT found");
			if(groupStreetType.startsWith("ули")) {
				rv = false;
			}
		}
		logger.d(TAG, 
				"isStreetTypeShouldBeAfterStreetName_Accusative: recommended order: "
				+ (rv ? "(type after name) "+name+" "+groupStreetType
					: "(name after type) "+groupStreetType + " " +name)
		   );
		return rv;
	}

	private static boolean isStreetTypeShouldBeAfterStreetName_En(String groupStreetType, String name) {
		// Always true, so swapStreetNameEn always puts the type word after the name.
		return true;
	}

	
	public static String swapStreetNameEn(String sr) {
		logger.d(TAG, "swapStreetNameEn("+sr+")");
		// This matches the Russian nominative type words, so it must run before any translation to
		// English. "улица Садовая" becomes "Садовая улица".
		Pattern pat = Pattern.compile("^(.* +)?(улица|набережная|переулок|мост|проезд|проспект|площадь)( +.*)?$");
		Matcher m = pat.matcher(sr);
		boolean finding = m.find();
		logger.d(TAG, "swapStreetNameEn: pattern ["+pat+"] was"+(finding ? "": " not")+" found in the string ["+sr+"]");
		if(finding) {
			String groupStreetType = m.group(2);
			String group3 = m.group(3);
			String group1 = m.group(1);
			logger.d(TAG, "swapStreetNameEn: find: 1: "+ m.group(1) + " 2: "+ m.group(2) + " 0: "+ m.group(0) + " 3:"+ m.group(3));
			if(group1==null) {
				if(group3==null) {
					logger.e(TAG, "swapStreetName: both 1 and 3 absent - wrong data?");
				} else {
					logger.d(TAG, "swapStreetNameEn"+": case 1");
					if(isStreetTypeShouldBeAfterStreetName_En(groupStreetType, group3)) {
						sr = group3.trim() + " " + groupStreetType;
					} else {
						sr = groupStreetType + " " + group3.trim();
					}
	
				}
			} else if(group3==null) {
				logger.d(TAG, "swapStreetNameEn"+": case 2");
				logger.d(TAG, "swapStreetNameEn: groupStreetType=["+groupStreetType+"]");
				if(isStreetTypeShouldBeAfterStreetName_En(groupStreetType, group1.trim())) {
					sr = group1.trim() + " " + groupStreetType;
				} else {
					sr = groupStreetType + " " + group1.trim();
				}
			} else {
				logger.e(TAG, "swapStreetNameEn"+": both 1 and 3 present - unknown construction");
			}
		} else {
			logger.e(TAG, "swapStreetNameEn: pattern ["+pat+"] not found in ["+sr+"]");
		}
		return sr;

	}
	
	public static int countBlanks(String sr) {
		int rv=0;
		// A string with no spaces, including the empty string, returns 0; "a b c" returns 2. The
		// index is advanced past each hit so the same space is not found again.
		int index = sr.indexOf(" ");
		while(index>=0) {
			index++;
			rv++;
			index = sr.indexOf(" ", index);
		}
		return rv;
	}
	
	public static String swapStreetName_Nominative(String sr) {
		logger.d(TAG, "swapStreetName_Nominative("+sr+")");
		// Only these four nominative types are handled here. This is the fallback target of
		// swapStreetName_Accusative.
		Pattern pat = Pattern.compile("^(.* +)?(переулок|мост|проезд|проспект)( +.*)?$");
		Matcher m = pat.matcher(sr);
		if(m.find()) {
			String groupStreetType = m.group(2);
			String group3 = m.group(3);
			String group1 = m.group(1);
			logger.d(TAG, "swapStreetName_Nominative: find: 1: "+ m.group(1) + " 2: "+ m.group(2) + " 0: "+ m.group(0) + " 3:"+ m.group(3));
			if(group1==null) {
				if(group3==null) {
					logger.e(TAG, "swapStreetName_Nominative: both 1 and 3 absent - wrong data?");
				} else {
					logger.d(TAG, "swapStreetName_Nominative"+": case 1");
					if(isStreetTypeShouldBeAfterStreetName_Nominative(groupStreetType, group3)) {
						sr = group3.trim() + " " + groupStreetType;
					} else {
						sr = groupStreetType + " " + group3.trim();
					}
	
				}
			} else if(group3==null) {
				logger.d(TAG, "swapStreetName_Nominative"+": case 2");
				logger.d(TAG, "swapStreetName_Nominative: groupStreetType="+groupStreetType);
				if(isStreetTypeShouldBeAfterStreetName_Nominative(groupStreetType, group1)) {
					sr = group1.trim() + " " + groupStreetType;
				} else {
					sr = groupStreetType + " " + group1.trim();
				}
			} else {
				logger.e(TAG, "swapStreetName_Nominative"+": both 1 and 3 present - unknown construction");
			}
		} else {
			logger.e(TAG, "swapStreetName_Nominative: pattern not found");
		}
		return sr;

	}

	/**
	 * Translates Russian service words (street types etc.) to German.
	 * @param s 
	 * @return
	 */
	public static String serviceWordsToDe(String s) {
		logger.d(TAG, "serviceWordsToDe("+s+")");
		if(!GeoNamesLanguageUtils.translateStreetTypes) return s;
		// "мост" is translated only as a first or last word. Both "переулок" and "проезд" map to
		// "Gasse". "канала" is replaced before the "канал " rule runs, so that rule never sees the
		// longer form.
		String rv = s
			.replaceAll("улица", "Straße")
			.replaceAll("набережная", "Kai") 
			.replaceAll("площадь", "Platz")
			.replaceAll("переулок", "Gasse")
			.replaceAll(" мост$", " Brücke")
			.replaceAll("^мост ", "Brücke ")
			.replaceAll("проезд", "Gasse")
			.replaceAll("проспект", "Prospekt")
			.replaceAll(" рек(и|а)", " Fluss")
			.replaceAll("kanala", "Kanal")
			.replaceAll("(канала|канал$)", "Kanal")
			.replaceAll("канал ", "Kanal ")
			.replaceAll("канавк(и|а)", "Kanal")
			.replaceAll("поле", "Feld")
		;
		logger.d(TAG, "serviceWordsToDe: return="+rv);
		return rv;
	}

	public static String serviceWordsToEn(String s) {
		logger.d(TAG, "serviceWordsToEn("+s+")");
		if(!GeoNamesLanguageUtils.translateStreetTypes) return s;
		// Unlike the German version, "мост" is replaced anywhere in the string, and the result is
		// not logged.
		String rv = s
			.replaceAll("улица", "Street")
			.replaceAll("набережная", "embankment") 
			.replaceAll("площадь", "Square")
			.replaceAll("переулок", "lane")
			.replaceAll("мост", "Bridge")
			.replaceAll("проезд", "passage")
			.replaceAll("проспект", "Prospect")
			.replaceAll(" рек(и|а)", " river")
			.replaceAll("(канала|канал$)", "Channel")
			.replaceAll("канал ", "Channel ")
			.replaceAll("канавк(и|а)", "canal")
			.replaceAll("поле", "Field")
		;
		return rv;
	}

	public static String ruObjectNameToDeEnNominativeGrammarCase(String s) {
		logger.d(TAG, "ruObjectNameToDeEnNominativeGrammarCase("+s+")");
		String rv = null;
		// For "набережная Обводного канала", both words are removed, "ного " becomes "ый ", and
		// the suffix is appended, giving " Обводный канал набережная" with its leading space kept.
		if(s.contains("набережная") && s.contains("канала")) {
			rv = s
				.replace("набережная", "")
				.replace("канала", "")
				.replaceAll("ного ", "ый ")
				+ "канал набережная";
		}
		return rv != null ? rv : s;
	}

	public static String ruObjectNameToNominativeGrammarCase(String s) {
		logger.d(TAG, "ruObjectNameToNominativeGrammarCase("+s+")");
		// For "набережная реки Мойки", the remainder "Мойки" has its final "ки" changed to "ка",
		// giving "набережная реки Мойка".
		if(s.contains("набережная реки ")) {
			return "набережная реки "
				+ s.replace("набережная реки ", "").replaceAll("ки$", "ка");
		}
		return s;
	}

	public static String ruToAccusativeGrammarCase(String s) {
		logger.d(TAG, "ruToAccusativeGrammarCase("+s+")");
		if(!s.contains("улица") && !s.contains("набережная") && !s.contains("площадь")) {
			return s;
		}
		// "площадь" needs no change because its accusative form is the same. Every word-final "ая"
		// becomes "ую" and the following space is kept, so "Садовая улица" becomes "Садовую
		// улицу".
		return s
			.replaceAll("улица", "улицу")
			.replaceAll("набережная", "набережную")
			.replaceAll("(ая)($| )", "ую$2")
		;
	}

	public static String ruToDativeGrammarCase(String s) {
		logger.d(TAG, "ruToDativeGrammarCase("+s+")");
		// Lowercasing first lets the type words below match a capitalised input. Collapsing the
		// spaces makes countBlanks + 1 an exact word count.
		s = serviceWordsToLowerCase(s);
		s = s.replaceAll(" +", " "); // keep exactly one single space
		if(countBlanks(s)+1>2) {
			// there are three or more words considered as Nounphrase
			int serviceWord = 0;
			// When several type words appear, "улица" wins over "набережная", which wins over
			// "площадь". All three are stripped from the core, though.
			serviceWord = s.contains("улица")?1:
				 s.contains("набережная")?2:
				 s.contains("площадь")?3
						 :0
			;
			
			if(serviceWord>0) {
				String core = s.replaceAll("(улица|набережная|площадь)", "").trim();
				String dativeName = core.replaceAll("(ая|aya)( |$)", "ой ").replaceAll(" +$", "");
				dativeName = dativeName.replaceAll(" +", " ");
				String serviceWordStr = 
						(serviceWord==0?"":
						(serviceWord==1?"улица":
						(serviceWord==2?"набережная":
						(serviceWord==3?"площадь":
							""
						))));
				// If no "ая" ending changed, the type goes in front of the core; otherwise it goes
				// after. "Большая Морская улица" becomes "Большой Морской улица" and, after the
				// final chain, "Большой Морской улице".
				if(dativeName.equals(core)) // there was no change in string
				{
					logger.d(TAG, "equals: ["+core+"]");
					dativeName = serviceWordStr + " "+core;
				} else {
					logger.d(TAG, "changed: ["+dativeName+"]");
					dativeName = dativeName +" "+ serviceWordStr;
				}
				s = dativeName;
			}
			logger.d(TAG, "ruToDativeGrammarCase - str1: "+s);
		} else {
			// less than 3 words: adjective ending before the service word
			s = s.replaceAll("(ая|aya) (улица|набережная|площадь)", "ой $2");
		}
		// For a two-word "улица Садовая", this first rule gives "Садовой улица" and the later step
		// gives "Садовой улице". "ый мос" runs after "мост" has become "мосту", so "Дворцовый
		// мост" ends as "Дворцовому мосту".
		return s
			.replaceAll("(улица|набережная|площадь) +([a-zA-zа-яёА-ЯЁ]+)(ая|aya)", "$2ой $1")
			.replaceAll("ский", "скому")
			.replaceAll("проспект", "проспекту")
			.replaceAll("набережная", "набережной")
			.replaceAll("площадь", "площади")
			.replaceAll("улица", "улице")
			.replaceAll("переулок", "переулку")
			.replaceAll("Марсово поле", "Марсову полю")
			.replaceAll("мост", "мосту")
			.replaceAll("проезд", "проезду")
			.replaceAll("ый мос", "ому мос")
		;
	}
	
	public static String ru2EnAndEnOrderForTwoComponentNames(String s) {
		/*
		  Griboyedov channel          канала Грибоедова
		*/
		return s
				.replaceAll("реки Фонтанки", "Fontanka river")
				.replaceAll("реки Мойки", "Moika river")
				.replaceAll("Лебяжьей канавки", "Lebyazh'ya kanavka")
				.replaceAll("(канала Грибоедова|kanala Griboyedova)", "Griboyedov channel")
				.replaceAll("Крюкова канала", "Krukov channel")
			;
	}
	
	public static String de2DeOrderForTwoComponentNames(String s) {
		// Returns null when neither German prefix is present, so callers must check for null. "Kai
		// Fluss Moika" becomes "Moika Fluss Kai".
		String rv = null;
		if(s.contains("Kai Fluss ")) {
			String core = s.replace("Kai Fluss ", "").trim();
			rv = core + " Fluss Kai";
		} else {
			if(s.contains("Kai Kanal ")) {
				String core = s.replace("Kai Kanal ", "").trim();
				rv = core + " Kanal Kai";
			}
		}
		logger.d(TAG, "ruen2De2ComponentNames: return="+rv);
		return rv;
	}
	public static String de_serviceWordsToEnd(String s) {
		logger.d(TAG, "de_serviceWordsToEnd("+s+")");
		String reordered = de2DeOrderForTwoComponentNames(s);
		// A name already reordered by the two-component rule is returned at once, without the
		// general swap.
		if(reordered!=null) return reordered;
		String pat = "^(.* +)?(улица|набережная|переулок|мост|Brücke|проезд|проспект|площадь)( +.*)?$";
		// The pattern itself passes through serviceWordsToDe, so it matches the German words
		// Straße, Kai, Gasse, Prospekt and Platz. "мост" stays Russian in the pattern because the
		// German bridge rules need a space at the string's start or end, so "Brücke" is listed as
		// a literal alternative.
		pat = serviceWordsToDe(pat);
		Pattern patternCompiled = Pattern.compile(pat);
		Matcher m = patternCompiled.matcher(s);
		boolean finding = m.find();
		logger.d(TAG, "de_serviceWordsToEnd: pattern ["+pat+"] was"+(finding ? "": " not")+" found in the string ["+s+"]");
		if(finding) {
			String groupStreetType = m.group(2);
			String group3 = m.group(3);
			String group1 = m.group(1);
			logger.d(TAG, "de_serviceWordsToEnd: find: 1: "+ group1 + " 2: "+  groupStreetType + " 0: "+ m.group(0) + " 3:"+ group3);
			if(group1==null) {
				if(group3==null) {
					logger.e(TAG, "de_serviceWordsToEnd: both 1 and 3 absent - wrong data?");
				} else {
					logger.d(TAG, "de_serviceWordsToEnd"+": case 1");
					// The German predicate always returns true, so "Straße Sadovaya" becomes
					// "Sadovaya Straße".
					if(isStreetTypeShouldBeAfterStreetName_De(groupStreetType, group3)) {
						s = group3.trim() + " " + groupStreetType;
					} else {
						s = groupStreetType + " " + group3.trim();
					}
	
				}
			} else if(group3==null) {
				logger.d(TAG, "de_serviceWordsToEnd"+": case 2");
				logger.d(TAG, "de_serviceWordsToEnd: groupStreetType="+groupStreetType);
				if(isStreetTypeShouldBeAfterStreetName_De(groupStreetType, group1)) {
					s = group1.trim() + " " + groupStreetType;
				} else {
					s = groupStreetType + " " + group1.trim();
				}
			} else {
				logger.e(TAG, "de_serviceWordsToEnd"+": both 1 and 3 present - unknown construction");
			}
		} else {
			logger.e(TAG, "de_serviceWordsToEnd: pattern not found");
		}
		return s;
	}

	
	private static boolean isStreetTypeShouldBeAfterStreetName_De(String groupStreetType, String group3) {
		boolean rv = true; // always after the name for now
		return rv;
	}

	public static String serviceWordsToLowerCase(String s) {
		logger.d(TAG, "serviceWordsToLowerCase("+s+")");
		// Group 1 is greedy, so only the last capitalised service word is lowercased. The Latin
		// stems "Plosch" and "Ploshc" are lowercased only as far as the matched prefix goes, and
		// none of the words is translated.
		String patS = "^(.*)(Ulitsa|Улица|Набережная|Naberegnaya|Neberezhnaya|Naberezhnaya|Plosch|Ploshc|Площадь|Prospect|Проспект)(.*)$";
		
		Pattern pat = Pattern.compile(patS);
		Matcher m = pat.matcher(s);
		if(m.find()) {
			logger.d(TAG, "serviceWordsToLowerCase: found: g1=["+m.group(1)+"] g2=["+m.group(2)+"] g3=["+m.group(3)+"]");
			s = m.group(1) + m.group(2).toLowerCase()+ m.group(3);
		} else {
			logger.d(TAG, "serviceWordsToLowerCase: pattern ["+patS+"] not found in the string ["+s+"] (it is ok if all service words (i.e. street types) are already in lowcase)");
		}
		return s;
	}
}
