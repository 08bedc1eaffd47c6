/*
 * Gson TypeAdapter that stores Language constants as numeric value ids instead of names. read asks
 * the FieldIdReader for the id of the current value and maps it through a switch. write picks the
 * id by identity comparison and hands it to the IndexWriter. The two tables must stay mirror
 * images: Language.en is written as 98, and 98 reads back as Language.en.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class OptimizedLanguageTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {
    private Gson gson;
        private FieldIdReader optimizedJsonReader;
        private IndexWriter optimizedJsonWriter;
        public OptimizedLanguageTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
            this.gson = gson;
            this.optimizedJsonReader = optimizedJsonReader;
            this.optimizedJsonWriter = optimizedJsonWriter;
        }
        @Override
        public Object read(JsonReader jsonReader) throws IOException {
            // No null token check is made here; the id returned by selectValue alone decides the
            // result.
            int valueId = optimizedJsonReader.selectValue(jsonReader);
            // Case order has no effect; for example, an id of 513 returns Language.zh.
            switch (valueId) {
                case 63:
                    return Language.cs;
                case 72:
                    return Language.de;
                case 82:
                    return Language.du;
                case 98:
                    return Language.en;
                case 103:
                    return Language.es;
                case 119:
                    return Language.fr;
                case 176:
                    return Language.it;
                case 194:
                    return Language.jp;
                case 330:
                    return Language.pl;
                case 365:
                    return Language.ru;
                case 513:
                    return Language.zh;
                case 384:
                    return Language.sp;
                case 31:
                    return Language.ar;
                case 409:
                    return Language.tw;
                case 221:
                    return Language.kr;
                // Any id not in this table reads back as null.
                default:
                    return null;
            }
        }
        @Override
        public void write(JsonWriter jsonWriter, Object object)
                throws IOException {
            // A null constant is written as a JSON null.
            if (object == null) {
                jsonWriter.nullValue();
            } else {
                // Constants are compared by identity; anything not in the chain gets -1, which has
                // no case in read.
                optimizedJsonWriter.writeValue(jsonWriter, 
                        (object == Language.cs)? 63 : 
                        (object == Language.de)? 72 : 
                        (object == Language.du)? 82 : 
                        (object == Language.en)? 98 : 
                        (object == Language.es)? 103 : 
                        (object == Language.fr)? 119 : 
                        (object == Language.it)? 176 : 
                        (object == Language.jp)? 194 : 
                        (object == Language.pl)? 330 : 
                        (object == Language.ru)? 365 : 
                        (object == Language.zh)? 513 : 
                        (object == Language.sp)? 384 : 
                        (object == Language.ar)? 31 : 
                        (object == Language.tw)? 409 : 
                        (object == Language.kr)? 221 : -1);
            }
        }
}
