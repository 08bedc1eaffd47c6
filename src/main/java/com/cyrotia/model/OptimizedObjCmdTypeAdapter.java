/*
 * Converts ObjCmd to and from JSON for Gson. Read hands the stream to a fresh ObjCmd's fromJson$2,
 * and write hands it to the value's toJson$2. Both pass along the Gson, the field-id reader and
 * the index writer given at construction. JSON null and Java null map onto each other in both
 * directions.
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

public class OptimizedObjCmdTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {
  /**
   * The three fields are set once in the constructor and only passed through to the ObjCmd
   * methods.
   */
  private FieldIdReader optimizedJsonReader;
  private IndexWriter optimizedJsonWriter;
  private Gson gson;
    
  public OptimizedObjCmdTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
      this.gson = gson;
      this.optimizedJsonReader = optimizedJsonReader;
      this.optimizedJsonWriter = optimizedJsonWriter;
  }

  @Override
  public Object read(JsonReader in) throws IOException {
    // The null token is consumed before returning, so the reader does not stay on it for whatever
    // value comes next.
    if (in.peek() == JsonToken.NULL) {
      in.skipValue();
      return null;
    }
     
    ObjCmd obj = new ObjCmd();
    obj.fromJson$2(this.gson, in, this.optimizedJsonReader);
    return obj;
   
  }

  @Override
  public void write(JsonWriter out, Object value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    else {
      // A value of any other class fails this cast with ClassCastException.
      ObjCmd obj = (ObjCmd) value;
      obj.toJson$2(this.gson, out, this.optimizedJsonWriter);      
    }
  }
}
