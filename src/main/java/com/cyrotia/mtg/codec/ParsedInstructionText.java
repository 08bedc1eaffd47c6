/*
 * Splits one HTML driving instruction into parts and builds text from them again. parse takes the
 * plain words before the first <b> as the instruction. It then reads the bold sections and the
 * text between them as direction, predlog1, address1, predlog2 and address2, and finally takes the
 * contents of a font-size div as hrenj. makeText puts the stored parts back in the same order, and
 * makeTextNoAddresses gives a shorter form without addresses. If parsing fails in the constructor,
 * the failure is logged; parts set before it keep their values and the rest stay null.
 */
package com.cyrotia.mtg.codec;

/**
 * ParsedInstructionText is a class containing all instruction relevant parts (morphs?) to be reused
 * 
 * <br/>
 * Usage: new ParsedInstructionText(initialInstructionText) and then getters.
 */
public class ParsedInstructionText {

	private static final String TAG = "ParsedInstructionText";

	/**
	 * Returned by makeTextNoAddresses for any instruction that starts with Continue.
	 */
	private static final String CONTINUE_GOING_FORWARD = "Continue going forward";
	/**
	 * Three characters, the step from an opening tag to the bold text.
	 */
	private static final int B_LENGTH = "<b>".length();
	private static final String DIV_STYLE_FONT_SIZE_0_9EM = "<div style=\"font-size:0.9em\">";
	/**
	 * Four characters, the step from a closing tag to the text after it.
	 */
	private static final int NB_LENGTH = "</b>".length();

	private static IDaLogger logger = LoggerObtainer.getLogger();

	private String address1;

	private String address2;

	private String direction;

	private String hrenj;

	private String instruction;

	private String predlog1;

	private String predlog2;

	/**
	 * Leaves every part null; the instruction must be set before makeText or makeTextNoAddresses,
	 * which call methods on it.
	 */
	public ParsedInstructionText() {
		;
	}

	public ParsedInstructionText(String initInstrStr) {
		try {
			parse(initInstrStr);
		} catch (HtmlInstructionParsingException e) {
			e.printStackTrace();
			logger.e(TAG,"Unexpected instruction parsing problem!",e);
		}
	}

	private void parse(String instrStr) throws HtmlInstructionParsingException {
		// Example: for "Turn <b>left</b> onto <b>Main St</b>", firstB is 5 and the instruction is
		// Turn; firstEndB is 12, so the direction is left; secondB is 22, so predlog1 is onto; the
		// next </b> is at 32, so address1 is Main St; there is no third <b>, so predlog2 and
		// address2 stay null.
		int firstB = instrStr.indexOf("<b>");
		if (firstB < 0) {
			throw new HtmlInstructionParsingException(instrStr,
					"Wrong instruction string format (1): <b> expected!");
		}
		String instr = instrStr.substring(0, firstB).trim();
		// An instruction shorter than four characters after trimming, such as Go, is rejected.
		if (instr.length() < 4) {
			throw new HtmlInstructionParsingException(instrStr,
					"Wrong instruction length: at least 4 expected!");
		}
		this.setInstruction(instr);

		// STEP 1
		int firstEndB = instrStr.indexOf("</b>");
		if (firstEndB < 0) {
			throw new HtmlInstructionParsingException(instrStr,
					"Wrong instruction string format (1): </b> expected!");
		}
		// A second <b> is required except for "Continue onto", which reads only the first bold part.
		int secondB = instrStr.indexOf("<b>", firstEndB);
		if (secondB < 0 && !this.getInstruction().equals("Continue onto")) {
			throw new HtmlInstructionParsingException(instrStr,
					"Wrong instruction string format (2): <b> expected!");
		}

		if (!this.getInstruction().equals("Continue onto")) {

			// The direction and the linking words are trimmed, but the addresses keep any
			// surrounding spaces.
			String direction = instrStr.substring(firstB + B_LENGTH, firstEndB)
					.trim();
			this.setDirection(direction);
			if (secondB > 0) {
				String predlog1 = instrStr
						.substring(firstEndB + NB_LENGTH, secondB).trim();
				this.setPredlog1(predlog1);

				int secondEndB = instrStr.indexOf("</b>", secondB + B_LENGTH);
				if (secondEndB > 0) {
					String addr1 = instrStr.substring(secondB + B_LENGTH,
							secondEndB);
					this.setAddress1(addr1);

					// A third bold section is optional. Without it, predlog2 and address2 stay
					// null; if it has no closing tag, predlog2 is kept, address2 stays null and
					// the problem is only logged.
					int thirdB = instrStr.indexOf("<b>", secondEndB);
					if (thirdB > 0) {
						String predlog2 = instrStr.substring(
								secondEndB + NB_LENGTH, thirdB).trim();
						this.setPredlog2(predlog2);
						int thirdEndB = instrStr.indexOf("</b>", thirdB);
						if (thirdEndB > 0) {
							String addr2 = instrStr.substring(thirdB
									+ B_LENGTH, thirdEndB);
							this.setAddress2(addr2);
						} else {
							logger.e(TAG,"wrong structure of the text: no closing </b> for the address2");
						}
					}
				}

			}
		} else {
			// For Continue onto, the single bold section is the address and the direction stays
			// null.
			String addr1 = instrStr.substring(firstB + B_LENGTH, firstEndB)
					.trim();
			this.setAddress1(addr1);
		}

		// STEP 2

		int divStart = instrStr
				.indexOf(DIV_STYLE_FONT_SIZE_0_9EM);
		// The first </div> anywhere in the string ends the div content, and hrenj is set only when
		// both markers are found.
		int divEnd = instrStr.indexOf("</div>");
		if (divStart >= 0 && divEnd > 0) {
			String hrenj = instrStr.substring(
					divStart + DIV_STYLE_FONT_SIZE_0_9EM.length(), divEnd)
					.trim();
			this.setHrenj(hrenj);
		}

	}

	/* *************************** */
	/* ACCESSORS... */
	/* *************************** */

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getDirection() {
		return direction;
	}

	public String getHrenj() {
		return hrenj;
	}

	public String getInstruction() {
		return instruction;
	}

	public String getPredlog1() {
		return predlog1;
	}

	public String getPredlog2() {
		return predlog2;
	}

	public boolean isWithWorldSides() {
		if (this.getDirection() == null)
			return false;

		// Matches only lowercase compass words at the start of the direction, such as northeast;
		// in a parsed object a non-null direction means the instruction was set first.
		return this.getInstruction().equals("Head")
				&& this.getDirection().matches("(east|south|north|west).*");
	}

	/* *************************** */
	/* OTHER METHODS... */
	/* *************************** */

	public String makeText() {
		StringBuilder sb = new StringBuilder();

		sb.append(this.getInstruction());
		sb.append(" ");

		// Needs a non-null instruction. Missing parts are left out, and the final trim removes the
		// spaces left around the linking words at the ends.
		if (this.getInstruction().equals("Continue onto")) {
			sb.append("<b>");
			sb.append(this.getAddress1());
			sb.append("</b>");
			// add hrenj
			if (this.getHrenj() != null) {
				// font-size:0.9em
				sb.append(DIV_STYLE_FONT_SIZE_0_9EM);
				sb.append(this.getHrenj());
				sb.append("</div>");
			}

		} else {
			if (this.getDirection() != null) {
				sb.append("<b>");
				sb.append(this.getDirection());
				sb.append("</b>");
			}
			if (this.getPredlog1() != null) {
				sb.append(" ");
				sb.append(this.getPredlog1());
				sb.append(" ");
			}
			if (this.getAddress1() != null) {
				sb.append("<b>");
				sb.append(this.getAddress1());
				sb.append("</b>");
			}
			if (this.getPredlog2() != null) {
				sb.append(" ");
				sb.append(this.getPredlog2());
				sb.append(" ");
			}
			if (this.getAddress2() != null) {
				sb.append("<b>");
				sb.append(this.getAddress2());
				sb.append("</b>");
			}
			// add hrenj
			if (this.getHrenj() != null) {
				// font-size:0.9em
				sb.append(DIV_STYLE_FONT_SIZE_0_9EM);
				sb.append(this.getHrenj());
				sb.append("</div>");
			}
		}

		return sb.toString().trim();
	}

	public String makeTextNoAddresses() {
		if (this.getInstruction().startsWith("Continue")) {
			return CONTINUE_GOING_FORWARD;
		}
		// A null direction is written as the text null, because string concatenation does not skip
		// it.
		return this.getInstruction() + " <b>" + this.getDirection() + "</b>";
	}

	/* *************************** */
	/* MUTATORS... */
	/* *************************** */

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public void setHrenj(String hrenj) {
		this.hrenj = hrenj;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public void setPredlog1(String predlog1) {
		this.predlog1 = predlog1;
	}

	public void setPredlog2(String predlog2) {
		this.predlog2 = predlog2;
	}

}
