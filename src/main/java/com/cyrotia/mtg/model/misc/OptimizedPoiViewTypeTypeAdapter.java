/*
 * Gson TypeAdapter that stores PoiViewType constants as numeric value ids. read turns the id from
 * the FieldIdReader into a constant, and write turns a constant into its id for the IndexWriter.
 * Both tables must agree: picture is written as 227, and 227 reads back as picture.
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

public class OptimizedPoiViewTypeTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {
    private Gson gson;
        private FieldIdReader optimizedJsonReader;
        private IndexWriter optimizedJsonWriter;
        public OptimizedPoiViewTypeTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
            this.gson = gson;
            this.optimizedJsonReader = optimizedJsonReader;
            this.optimizedJsonWriter = optimizedJsonWriter;
        }
        @Override
        public Object read(JsonReader jsonReader) throws IOException {
            // No null token check is made here; the id from selectValue alone picks the constant.
            int valueId = optimizedJsonReader.selectValue(jsonReader);
            switch (valueId) {
                case 227:
                    return PoiViewType.picture;
                case 530:
                    return PoiViewType.web;
                case 355:
                    return PoiViewType.node;
                case 383:
                    return PoiViewType.audio;
                case 71:
                    return PoiViewType.standard;
                case 55:
                    return PoiViewType.business;
                // Ids outside the six listed give null.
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
                // Identity comparison picks the id; a value matching none of the six constants is
                // written as -1, which read has no case for.
                optimizedJsonWriter.writeValue(jsonWriter, 
                        (object == PoiViewType.picture)? 227 : 
                        (object == PoiViewType.web)? 530 : 
                        (object == PoiViewType.node)? 355 : 
                        (object == PoiViewType.audio)? 383 : 
                        (object == PoiViewType.standard)? 71 : 
                        (object == PoiViewType.business)? 55 : -1);
            }
        }
}
