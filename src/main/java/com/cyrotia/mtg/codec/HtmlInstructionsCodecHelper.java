package com.cyrotia.mtg.codec;

import java.util.HashMap;
import java.util.Map;

public class HtmlInstructionsCodecHelper implements HtmlInstructionsStringsAndCodes {
    public enum DCodes {
    	/** no instruction, dcode value = 0 */
    	DCODE_NOINSTRUCTION(0),
		/** dcode value = 1 */
        DCODE_EAST(1),
		/** dcode value = 2 */
        DCODE_NORTH(2),
		/** dcode value = 4 */
        DCODE_SOUTH(4),
		/** dcode value = 8 */
        DCODE_WEST(8),
		/** dcode value = 3 */
        DCODE_NORTHEAST(3),
		/** dcode value = 5 = {@link #DCODE_SOUTH} + 1 */
        DCODE_SOUTHEAST(5),
                /** dcode value = 6 */
                DCODE_NORTHWEST(6),
		/** dcode value = 12 = {@link #DCODE_WEST} + 4 */
        DCODE_SOUTHWEST(12),
		/** dcode value = 32 */
        DCODE_RIGHT(32),
		/** dcode value = 48 */
        DCODE_LEFT(48);

        /**
         * Equals the largest code (DCODE_LEFT). A larger new code needs this raised, or valueOf
         * maps it to DCODE_NOINSTRUCTION.
         */
        private static final int MAX_SCODE = 48;
        private int dcode;

        private static Map<Integer, DCodes> map = new HashMap<Integer, DCodes>();

        static {
            for (DCodes DCode : DCodes.values()) {
                map.put(DCode.dcode, DCode);
            }
        }

        DCodes(int dcode) {
            this.dcode = dcode;
        }

	    /**
	     * @param dcode A direction code to be converted into correspondent value in enumeration.
	     * @return A value of enumeration that is correspondent to the value of the input.
	     */
	    public static DCodes valueOf(int dcode) {
            return dcode < 0 || dcode > MAX_SCODE || !map.containsKey(dcode) ? DCODE_NOINSTRUCTION : map.get(dcode);
        }

    }

	/**
	 * Converts korrespondent code {@code dcode} for <em>direction</em> to the
	 * correspondent textual representation in the enumeration {@link DCodes}.
	 *
	 * @param dcode A direction code whose value should be converted to string.
	 * @return The value of enumeration corresponding to the input value {@code dcode}.
	 */
	public static String dcode2string(int dcode) {
		return DCodes.valueOf(dcode).name();
	}


	/**
	 * Converts dorrespondent code {@code icode} for <em>instruction</em> to the
	 * correspondent textual representation in the enumeration {@link ICodes}.
	 *
	 * @param icode An instruction code whose value should be converted to string.
	 * @return The value of enumeration corresponding to the input value {@code icode}.
	 */
    public static String icode2string(int icode) {
        // A code outside 1..5 becomes ICODE_UNEXPECTED and its name is returned.
        try {
            return ICodes.valueOf(icode).name();
        } catch (NullPointerException e) {
        	logger.e(TAG, "icode2string: UNEXPECTED icode: " + icode, e);
            return "UNEXPECTED";
        }
    }
	/**
	 * Converts these instruction codes to values in the {@link ICodes} enumeration
	 * Instruction codes:
	 *                     HEAD = 1; TURN = 2; SHARP = 3; SLIGHT = 4; CONTINUE = 5; UNDEFINED = 0;
	 *
	 * Value enumeration:
	 *
	 *  ICODE_HEAD = 1; ICODE_TURN = 2; ICODE_SHARP = 3; ICODE_SLIGHT = 4; ICODE_CONTINUE = 5; ICODE_UNEXPECTED = 0;
	 *              ICODE_HEAD: HEAD
	 *              ICODE_CONTINUE: CONTINUE
	 *              ICODE_SLIGHT: SLIGHT
	 *              ICODE_TURN: TURN
	 *              ICODE_SHARP: SHARP
	 *              ICODE_UNEXPECTED: UNDEFINED
	 */
	public enum ICodes {

		ICODE_UNEXPECTED(0), ICODE_HEAD(1), ICODE_TURN(2),
		ICODE_SHARP(3), ICODE_SLIGHT(4), ICODE_CONTINUE(5);
		/**
		 * Uses the outer icodes array: 6 entries, so 5. A new constant needs that array extended
		 * too.
		 */
		private static final int MAX_ICODE = icodes.length - 1;
		private int icode;
		private static Map<Integer, ICodes> map = new HashMap<Integer, ICodes>();

		static {
			ICodes[] icodes = ICodes.values();
			for (ICodes ICode : icodes) {
				map.put(ICode.icode, ICode);
			}

		}
		ICodes(int icode) {
			this.icode = icode;
		}

	    /**
	     * Convert the integer value to the correspondent icode value in
	     *         enumerator container {@link ICodes}.
	     *
	     * @param icode An instruction code
	     * @return A value in enumeration correspondent to the instruction code on input
	     */
	    public static ICodes valueOf(int icode) {
			// 0, negative numbers and anything above MAX_ICODE all map to ICODE_UNEXPECTED.
			return icode > 0 && icode <= MAX_ICODE ? map.get(icode) : map.get(ICODE_UNEXPECTED.icode);
		}
        
    }
	/**
	 * Converts the integer vcode to the correspondent value to
	 *       {@link VCodes} enumeration.
	 *
	 * @param vcode An preposition code
	 * @return A value in enumeration correspondent to the instruction code on input
	 */
	public static  String vcode2string(int vcode) {
		return VCodes.valueOf(vcode).name();
	}
	/**
	 * Only compass codes 1..31 count. 0 (none), 32 (right) and 48 (left) do not.
	 */
	public static boolean isSideOfTheWorld(int dcode) {
		return dcode > 0 && 
				dcode < 32;
	}
	/**
	 * Its length sets ICodes.MAX_ICODE, so keep it one entry per ICodes constant.
	 */
	static final int[] icodes = {0, 1, 2, 3, 4, 5};

    /** enumerator of the constants for prepositions composition. This compositions describe the prepositional
	 * part of grammatical unit in textual instruction.
	 * Please see also {@link IDecoderHelperForLanguage#makeDirectionPhrase(int, String, String, int, boolean)}
	 * for details about how exactly these codes are used during the encoding process
	 */
	public enum VCodes {
		/** No instruction, vcode = 0 */
		VCODE_NOINSTRUCTION(0),
		/** vcode = 1: {@code on ___}. */
		VCODE_ON(1),
		/** vcode = 2: {@code toward ___}. */
		VCODE_TOWARD(2),
		/** vcode = 3: {@code on ___ toward ___}. */
		VCODE_ON_TOWARD(3),
		/** vcode = 4: {@code onto ___}. */
		VCODE_ONTO(4),
		/** vcode = 5: {@code at ___}. */
		VCODE_AT(5),
		/** vcode = 6: {@code to stay on ___}. */
		VCODE_TOSTAYON(6),
	;
		/**
		 * Must match the highest vcode. Codes above it map to VCODE_NOINSTRUCTION.
		 */
		private static final int MAX_VCODE = 6;
		private int vcode;

		private static Map<Integer, VCodes> map = new HashMap<Integer, VCodes>();

		static {
			for (VCodes vcode : VCodes.values()) {
				map.put(vcode.vcode, vcode);
			}
		}

		VCodes(int vcode) {
			this.vcode = vcode;
		}

		public static VCodes valueOf(int vcode) {
			return vcode < 0 || vcode > MAX_VCODE ? VCODE_NOINSTRUCTION : map.get(vcode);
		}
	}
	private static final String TAG = "AStaticHtmlInstructionsCodec";
	protected static IDaHtmlCleaner cleaner = LoggerObtainer.getCleaner();
	protected static IDaLogger logger = LoggerObtainer.getLogger();
	
}
