package com.cyrotia.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.FieldIndexedAdapter;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

/**
 * Reads and writes Condition.ConnectionType by the ids of its constants' names: ANY 299, MOBILE 550. Unknown values read as
 * null.
 */
public final class NetworkTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {
   private FieldIdReader fieldReader;
   private Gson gson;
   private IndexWriter fieldWriter;

   public NetworkTypeAdapter(Gson gson, FieldIdReader fieldIdReader, IndexWriter indexWriter) {
      this.gson = gson;
      this.fieldReader = fieldIdReader;
      this.fieldWriter = indexWriter;
   }

   public final Object read(JsonReader reader) throws IOException {
      switch(this.fieldReader.selectValue(reader)) {
         case 299:
            return Condition.ConnectionType.ANY;
         case 550:
            return Condition.ConnectionType.MOBILE;
         default:
            return null;
      }
   }

   public final void write(JsonWriter writer, Object object) throws IOException {
      if (object == null) {
         writer.nullValue();
      } else {
         this.fieldWriter.writeValue(writer, object == Condition.ConnectionType.ANY ? 299 : object == Condition.ConnectionType.MOBILE ? 550 : -1);
      }
   }
}
