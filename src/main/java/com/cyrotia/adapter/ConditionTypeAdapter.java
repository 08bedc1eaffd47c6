/*
 * Converts Condition to and from a JSON object whose field names are mapped to integer ids by the
 * injected FieldIdReader and IndexWriter. Id 478 carries the string value and id 574 the
 * connection type, which is handed to Gson's own adapter for the enum. Unknown fields are skipped,
 * and a JSON null, whether for the whole object or for one field, becomes null.
 */
package com.cyrotia.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public final class ConditionTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {
   private FieldIdReader fieldReader;
   private Gson gson;
   private IndexWriter fieldWriter;

   public ConditionTypeAdapter(Gson gson, FieldIdReader fieldIdReader, IndexWriter indexWriter) {
      this.gson = gson;
      this.fieldReader = fieldIdReader;
      this.fieldWriter = indexWriter;
   }

   /**
    * Returns null for a JSON null; otherwise fields may come in any order, and a repeated field
    * keeps its last value.
    */
   public final Object read(JsonReader reader) throws IOException {
      if (reader.peek() == JsonToken.NULL) {
         reader.skipValue();
         return null;
      } else {
         Condition condition = new Condition();
         Gson gson = this.gson;
         FieldIdReader idReader = this.fieldReader;
         reader.beginObject();

         while (reader.hasNext()) {
            int fieldId = idReader.selectName(reader);
            boolean hasValue;
            // Checked before the switch so that a null field can be set to null and its token
            // consumed after the switch.
            if (reader.peek() != JsonToken.NULL) {
               hasValue = true;
            } else {
               hasValue = false;
            }

            switch(fieldId) {
               case 478:
                  if (hasValue) {
                     JsonToken token = reader.peek();
                     String value;
                     // Booleans become their text, so true is stored as the string true; strings
                     // and numbers are read through nextString.
                     if (token != JsonToken.BOOLEAN) {
                        value = reader.nextString();
                     } else {
                        value = Boolean.toString(reader.nextBoolean());
                     }

                     condition.value = value;
                     // continue skips the nextNull below, which only runs for fields whose value
                     // was null.
                     continue;
                  }

                  condition.value = null;
                  break;
               case 574:
                  if (hasValue) {
                     Condition.ConnectionType type = (Condition.ConnectionType)gson.getAdapter(Condition.ConnectionType.class).read(reader);
                     condition.type = type;
                     continue;
                  }

                  condition.type = null;
                  break;
               default:
                  // An unknown id skips its whole value, nested objects included, and also
                  // bypasses nextNull.
                  reader.skipValue();
                  continue;
            }

            reader.nextNull();
         }

         reader.endObject();
         return condition;
      }
   }

   /**
    * Writes type under 574 and then value under 478, each name going through the IndexWriter's id
    * mapping.
    */
   public final void write(JsonWriter writer, Object object) throws IOException {
      if (object == null) {
         writer.nullValue();
      } else {
         Condition condition = (Condition)object;
         Gson gson = this.gson;
         IndexWriter indexWriter = this.fieldWriter;
         writer.beginObject();
         // Always true: both fields are written, null values included.
         if ((Object)condition != condition.type) {
            indexWriter.writeName(writer, 574);
            TypeAdapter typeAdapter = AdapterLookup.adapterFor(gson, Condition.ConnectionType.class, condition.type);
            Condition.ConnectionType type = condition.type;
            typeAdapter.write(writer, type);
         }

         if ((Object)condition != condition.value) {
            indexWriter.writeName(writer, 478);
            writer.value(condition.value);
         }

         writer.endObject();
      }
   }
}
