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
 * Reads and writes FormRequest.HttpMethod by the ids of its constants' names: GET 516, POST 75. Unknown values read as
 * null.
 */
public final class HttpMethodAdapter extends TypeAdapter implements FieldIndexedAdapter {
   private FieldIdReader fieldReader;
   private Gson gson;
   private IndexWriter fieldWriter;

   public HttpMethodAdapter(Gson gson, FieldIdReader fieldIdReader, IndexWriter indexWriter) {
      this.gson = gson;
      this.fieldReader = fieldIdReader;
      this.fieldWriter = indexWriter;
   }

   public final Object read(JsonReader reader) throws IOException {
      switch(this.fieldReader.selectValue(reader)) {
         case 516:
            return FormRequest.HttpMethod.GET;
         case 75:
            return FormRequest.HttpMethod.POST;
         default:
            return null;
      }
   }

   public final void write(JsonWriter writer, Object object) throws IOException {
      if (object == null) {
         writer.nullValue();
      } else {
         this.fieldWriter.writeValue(writer, object == FormRequest.HttpMethod.GET ? 516 : object == FormRequest.HttpMethod.POST ? 75 : -1);
      }
   }
}
