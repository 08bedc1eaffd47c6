/*
 * Wraps one AdsNodeTagIndex for streaming JSON. Its member is mapped to id 329 by the
 * FieldIdReader on read and by the IndexWriter on write, and the value itself goes through Gson
 * adapters for AdsNodeTagIndex.
 */
package com.cyrotia.mtg.model.json;

import com.cyrotia.mtg.model.misc.AdsNodeTagIndex;

public class AdsNodeTagIndexDoc {
  public AdsNodeTagIndex adsNodeTagIndex;
  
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
      case 329:
        if (notNull_) {
          // The adapter's result replaces the field. A JSON null sets it to null, and an absent
          // member leaves it untouched.
          adsNodeTagIndex = gson.<AdsNodeTagIndex>getAdapter(AdsNodeTagIndex.class).read(reader);
        } else {
          adsNodeTagIndex = null;
          reader.nextNull();
        }
        break;
      // Members other than id 329 are skipped, so extra fields in the input are tolerated.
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
    do {
      // The identity check cannot fail, so the member is written on every call, including when the
      // field is null.
      if ((Object) adsNodeTagIndex != this) {
        indexWriter.writeName(writer, 329);
        app.gson.adapters.AdapterLookup.adapterFor(gson, AdsNodeTagIndex.class, adsNodeTagIndex).write(writer, adsNodeTagIndex);
      }
    } while (false);
  }
}
