/*
 * Serializes ObjRq through Gson by handing the stream to the object itself. Read creates an empty
 * ObjRq and calls its fromJson; write casts the value and calls toJson. The Gson instance and the
 * field-id reader or index writer from the constructor go along on every call, and null is handled
 * here before the model is reached.
 */
package com.cyrotia.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;
import app.gson.adapters.FieldIndexedAdapter;

import java.io.IOException;

public class OptimizedObjRqTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {
  private FieldIdReader optimizedJsonReader;
  private IndexWriter optimizedJsonWriter;
  private Gson gson;
    
  public OptimizedObjRqTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
      this.gson = gson;
      this.optimizedJsonReader = optimizedJsonReader;
      this.optimizedJsonWriter = optimizedJsonWriter;
  }

  @Override
  public Object read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.skipValue();
      return null;
    }
     
    ObjRq obj = new ObjRq();
    obj.fromJson(this.gson, in, this.optimizedJsonReader);
    return obj;
   
  }

  @Override
  public void write(JsonWriter out, Object value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    else {
      // Only ObjRq values belong here; any other type fails the cast with ClassCastException.
      ObjRq obj = (ObjRq) value;
      obj.toJson(this.gson, out, this.optimizedJsonWriter);      
    }
  }
}
