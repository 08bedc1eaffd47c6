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
 * Reads and writes FormRequest.FormAction by the ids of its constants' names: CHECK 519, REQSMS 21, WAITSMS 473, CONFIRMSMS 284. Unknown values read as
 * null.
 */
public final class SmsActionAdapter extends TypeAdapter implements FieldIndexedAdapter {
   private FieldIdReader fieldReader;
   private Gson gson;
   private IndexWriter fieldWriter;

   public SmsActionAdapter(Gson gson, FieldIdReader fieldIdReader, IndexWriter indexWriter) {
      this.gson = gson;
      this.fieldReader = fieldIdReader;
      this.fieldWriter = indexWriter;
   }

   public final Object read(JsonReader reader) throws IOException {
      switch(this.fieldReader.selectValue(reader)) {
         case 519:
            return FormRequest.FormAction.CHECK;
         case 21:
            return FormRequest.FormAction.REQSMS;
         case 473:
            return FormRequest.FormAction.WAITSMS;
         case 284:
            return FormRequest.FormAction.CONFIRMSMS;
         default:
            return null;
      }
   }

   public final void write(JsonWriter writer, Object object) throws IOException {
      if (object == null) {
         writer.nullValue();
      } else {
         this.fieldWriter.writeValue(writer, object == FormRequest.FormAction.CHECK ? 519 : object == FormRequest.FormAction.REQSMS ? 21 : object == FormRequest.FormAction.WAITSMS ? 473 : object == FormRequest.FormAction.CONFIRMSMS ? 284 : -1);
      }
   }
}
