/*
 * Reads and writes a record of one string, one long and one int as a JSON object. On read,
 * FieldIdReader ids select a case, and on write, the IndexWriter emits the same ids.
 */
package com.cyrotia.mtg.model.json;

public class DbMetaDoc {
  public String jsonDbTimestamp;
  public long mediaSize;
  public int totalRows;
  
  public void fromJson(com.google.gson.Gson gson, com.google.gson.stream.JsonReader reader, app.gson.adapters.FieldIdReader idReader) throws  java.io.IOException {
    reader.beginObject();
    while (reader.hasNext()) {
      fromJsonField(gson, reader, idReader.selectName(reader));
    }
    reader.endObject();
  }
  
  // id is the numeric index of the JSON field name
  protected void fromJsonField(com.google.gson.Gson gson, com.google.gson.stream.JsonReader reader, int id) throws  java.io.IOException {
    final boolean notNull_ = reader.peek() != com.google.gson.stream.JsonToken.NULL;
    switch (id) {
      case 5:
        if (notNull_) {
          if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
            // A JSON number is accepted as its string form, and a boolean as "true" or "false".
            jsonDbTimestamp = reader.nextString();
          } else {
            jsonDbTimestamp = java.lang.Boolean.toString(reader.nextBoolean());
          }
        } else {
          jsonDbTimestamp = null;
          reader.nextNull();
        }
        break;
      case 253:
        if (notNull_) {
          // Read as a boxed Long and unboxed. A JSON null leaves mediaSize at its previous value,
          // which is 0 on a new instance.
          mediaSize = gson.<java.lang.Long>getAdapter(Long.class).read(reader);
        } else {
          reader.nextNull();
        }
        break;
      case 430:
        if (notNull_) {
          try {
            // A value that does not fit an int exactly, such as 2.5, surfaces as
            // JsonSyntaxException.
            totalRows = reader.nextInt();
          } catch (java.lang.NumberFormatException e) {
            throw new com.google.gson.JsonSyntaxException(e);
          }
        } else {
          reader.nextNull();
        }
        break;
      default: {
        reader.skipValue();
      }
    }
  }
  
  public void toJson(com.google.gson.Gson gson, com.google.gson.stream.JsonWriter writer, app.gson.adapters.IndexWriter indexWriter) throws  java.io.IOException {
    writer.beginObject();
    toJsonBody(gson, writer, indexWriter);
    writer.endObject();
  }
  
  protected void toJsonBody(com.google.gson.Gson gson, com.google.gson.stream.JsonWriter writer, app.gson.adapters.IndexWriter indexWriter) throws  java.io.IOException {
    // The two numbers are written first on every call, zero included. The string follows and is
    // also written when null.
    indexWriter.writeName(writer, 430);
    writer.value(Integer.valueOf(totalRows));
    indexWriter.writeName(writer, 253);
    app.gson.adapters.AdapterLookup.adapterFor(gson, long.class, mediaSize).write(writer, mediaSize);
    do {
      if ((Object) jsonDbTimestamp != this) {
        indexWriter.writeName(writer, 5);
        writer.value(jsonDbTimestamp);
      }
    } while (false);
  }
}
