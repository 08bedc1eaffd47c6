/*
 * Holds one step's instruction as three numeric codes (instruction, direction and preposition
 * construction), two address strings, a comment, an optional body text and a parsed flag, and
 * turns it into text for a language through a codec. Values arrive through the constructors, the
 * setters or fromJson, which passes each object entry to fromJsonField by the numeric id
 * FieldIdReader selects. toJson writes the same ids back in a fixed order through IndexWriter.
 * equals and hashCode cover the same eight fields, so two instances with equal content hash alike
 * in sets and maps.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.codec.HtmlInstructionsCodecFactory;
import com.cyrotia.mtg.codec.HtmlInstructionsCodecHelper;
import com.cyrotia.mtg.codec.LanguageCode;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class HtmlInstructions {

  private String	 address1;
  private String	 address2;

  private String	 body;

  private String	 comment;

  private int			 directionCode;

  private int			 instructionCode;

  private boolean	 parsed		= false;

  private int			 prepositionConstructionCode;

  public HtmlInstructions() {
  }

  /**
   * Assigns through the setters. body stays null and parsed stays false.
   */
  public HtmlInstructions(int instructionCode, int directionCode, int prepositionConstructionCode, String address1, String address2, String comment) {
    setAddress1(address1);
    setAddress2(address2);
    setInstructionCode(instructionCode);
    setDirectionCode(directionCode);
    setPrepositionConstructionCode(prepositionConstructionCode);
    setComment(comment);
  }

  /**
   * Runs the six-argument constructor first, then sets body and parsed.
   */
  public HtmlInstructions(int instructionCode, int directionCode, int prepositionConstructionCode, String address1, String address2, String comment, String body, boolean parsed) {
    this(instructionCode, directionCode, prepositionConstructionCode, address1, address2, comment);
    setBody(body);
    setParsed(parsed);
  }

  @Override
  public boolean equals(Object objToBeCompared) {
    if (objToBeCompared == null) {
      return false;
    }
    // Comparing exact classes keeps a subclass instance from equalling a plain one, which keeps
    // equals symmetric.
    if (getClass() != objToBeCompared.getClass()) {
      return false;
    }
    final HtmlInstructions other = (HtmlInstructions) objToBeCompared;
    // The primitive fields are compared first, as they are cheapest. The four strings follow, each
    // treating two nulls as equal and a null against a value as different.
    if ((instructionCode != other.instructionCode) || (directionCode != other.directionCode) || (prepositionConstructionCode != other.prepositionConstructionCode) || (parsed != other.parsed)) {
      return false;
    }
    if ((body == null) ? (other.body != null) : !body.equals(other.body)) {
      return false;
    }
    if ((address1 == null) ? (other.address1 != null) : !address1.equals(other.address1)) {
      return false;
    }
    if ((address2 == null) ? (other.address2 != null) : !address2.equals(other.address2)) {
      return false;
    }
    if ((comment == null) ? (other.comment != null) : !comment.equals(other.comment)) {
      return false;
    }
    return true;
  }

	public void fromJson(Gson gson, JsonReader reader, FieldIdReader fieldIds) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			int id = fieldIds.selectName(reader);
			fromJsonField(gson, reader, id);
		}
		reader.endObject();
	}

	protected void fromJsonField(Gson gson, JsonReader reader, int id) throws IOException {
		// Peeked once so each case can consume a JSON null explicitly rather than attempting a
		// typed read on it.
		boolean					isNotNull = reader.peek() != JsonToken.NULL;
		switch (id) {
			case 11 :
				if (isNotNull) {
					try {
						instructionCode = reader.nextInt();
					} catch (NumberFormatException e) {
						// nextInt throws NumberFormatException for a non-int value such as 1.5. It
						// is rethrown as a JSON syntax error, and the same handling appears for
						// the other two codes.
						throw new JsonSyntaxException(e);
					}
				} else {
					// A null code leaves the field as it was, which is 0 on a new instance.
					reader.nextNull();
				}
				break;
			case 250 :
				if (isNotNull) {
					// A boolean token is kept as its text, so true becomes "true". address1,
					// address2 and comment are read the same way.
					if (reader.peek() != JsonToken.BOOLEAN) {
						body = reader.nextString();
					} else {
						body = Boolean.toString(reader.nextBoolean());
					}
				} else {
					body = null;
					reader.nextNull();
				}
				break;
			case 108 :
				if (isNotNull) {
					// Goes through Gson's registered Boolean adapter rather than nextBoolean. A
					// JSON null leaves the flag unchanged.
					parsed = gson.getAdapter(Boolean.class).read(reader);
				} else {
					reader.nextNull();
				}
				break;
			case 322 :
				if (isNotNull) {
					try {
						prepositionConstructionCode = reader.nextInt();
					} catch (NumberFormatException e) {
						throw new JsonSyntaxException(e);
					}
				} else {
					reader.nextNull();
				}
				break;
			case 318 :
				if (isNotNull) {
					if (reader.peek() != JsonToken.BOOLEAN) {
						address1 = reader.nextString();
					} else {
						address1 = Boolean.toString(reader.nextBoolean());
					}
				} else {
					address1 = null;
					reader.nextNull();
				}
				break;
			case 317 :
				if (isNotNull) {
					if (reader.peek() != JsonToken.BOOLEAN) {
						address2 = reader.nextString();
					} else {
						address2 = Boolean.toString(reader.nextBoolean());
					}
				} else {
					address2 = null;
					reader.nextNull();
				}
				break;
			case 394 :
				if (isNotNull) {
					try {
						directionCode = reader.nextInt();
					} catch (NumberFormatException e) {
						throw new JsonSyntaxException(e);
					}
				} else {
					reader.nextNull();
				}
				break;
			case 482 :
				if (isNotNull) {
					if (reader.peek() != JsonToken.BOOLEAN) {
						comment = reader.nextString();
					} else {
						comment = Boolean.toString(reader.nextBoolean());
					}
				} else {
					comment = null;
					reader.nextNull();
				}
				break;
			default :
				// Unknown ids are skipped with their whole value, nested content included.
				reader.skipValue();
				break;
		}
	}

  public String getAddress1() {
    return address1;
  }

  public String getAddress2() {
    return address2;
  }

  public String getBody() {
    return body;
  }

  public String getComment() {
    return comment;
  }

  public int getDirectionCode() {
    return directionCode;
  }

  public int getInstructionCode() {
    return instructionCode;
  }

  public int getPrepositionConstructionCode() {
    return prepositionConstructionCode;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running value by 89 before adding the next field, so the order of
    // fields affects the result. For example, a null address1 turns the starting 7 into 89 * 7 + 0
    // = 623. Later steps may overflow, which simply wraps. Null strings add 0 and parsed adds 1 or
    // 0, matching the fields equals compares.
    final int prime = 89;
    int hash = 7;
    hash = prime * hash + ((address1 != null) ? address1.hashCode() : 0);
    hash = prime * hash + ((address2 != null) ? address2.hashCode() : 0);
    hash = prime * hash + ((comment != null) ? comment.hashCode() : 0);
    hash = prime * hash + ((body != null) ? body.hashCode() : 0);
    hash = prime * hash + instructionCode;
    hash = prime * hash + directionCode;
    hash = prime * hash + prepositionConstructionCode;
    hash = prime * hash + (parsed ? 1 : 0);
    return hash;
  }

  public boolean isParsed() {
    return parsed;
  }

  /**
   * Hands this instance to the codec returned by HtmlInstructionsCodecFactory, which builds the
   * text from its codes and strings for the given language.
   */
  public String makeText(LanguageCode languageCode) {
    return HtmlInstructionsCodecFactory.getHtmlInstructionsCodec().decode(languageCode, this);
  }

  public void setAddress1(String address1) {
    this.address1 = address1;
  }

  public void setAddress2(String address2) {
    this.address2 = address2;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public void setDirectionCode(int directionCode) {
    this.directionCode = directionCode;
  }

  public void setInstructionCode(int instructionCode) {
    this.instructionCode = instructionCode;
  }

  public void setParsed(boolean parsed) {
    this.parsed = parsed;
  }

  public void setPrepositionConstructionCode(int prepositionConstructionCode) {
    this.prepositionConstructionCode = prepositionConstructionCode;
  }

	public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
		writer.beginObject();
		toJsonBody(gson, writer, indexWriter);
		writer.endObject();
	}

	/**
	 * Writes the three codes, then address1, address2, comment and body, then parsed, each under
	 * the id fromJsonField reads it from.
	 */
	protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
		indexWriter.writeName(writer, 11);
		writer.value(Integer.valueOf(instructionCode));

		indexWriter.writeName(writer, 394);
		writer.value(Integer.valueOf(directionCode));

		indexWriter.writeName(writer, 322);
		writer.value(Integer.valueOf(prepositionConstructionCode));

		if ((Object) this != address1) {
			indexWriter.writeName(writer, 318);
			writer.value(address1);
		}

		if ((Object) this != address2) {
			indexWriter.writeName(writer, 317);
			writer.value(address2);
		}

		if ((Object) this != comment) {
			indexWriter.writeName(writer, 482);
			writer.value(comment);
		}

		if ((Object) this != body) {
			indexWriter.writeName(writer, 250);
			writer.value(body);
		}

		indexWriter.writeName(writer, 108);
		writer.value(parsed);
	}

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    // Each code is printed as its number followed, in parentheses, by the name
    // HtmlInstructionsCodecHelper returns for it.
    sb.append("{instructionCode=[").append(instructionCode).append(" (").append(HtmlInstructionsCodecHelper.icode2string(instructionCode)).append(")]");
    sb.append(" directionCode=[").append(directionCode).append(" (").append(HtmlInstructionsCodecHelper.dcode2string(directionCode)).append(")]");
    sb.append(" prepositionConstructionCode=[").append(prepositionConstructionCode).append(" (").append(HtmlInstructionsCodecHelper.vcode2string(prepositionConstructionCode)).append(")]");
    sb.append(" address1=[").append(address1).append("]");
    sb.append(" address2=[").append(address2).append("]");
    sb.append(" comment=[").append(comment).append("]");
    sb.append(" parsed=[").append(parsed).append("]");
    sb.append(" body=[").append(body).append("]");
    sb.append("}");
    return sb.toString();
  }
}
