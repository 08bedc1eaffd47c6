/*
 * Bridges Gson's raw TypeAdapter to Point's own streaming methods, passing along the Gson
 * instance, the FieldIdReader that turns property names into integer ids and the IndexWriter that
 * writes names from ids. read builds a fresh Point per JSON object, and write lets the Point
 * serialize itself.
 */
package com.cyrotia.mtg.model.mobile.favorites;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;
import app.gson.adapters.FieldIndexedAdapter;

import java.io.IOException;

/**
 * Gson Type Adapter for model objects
 */
public class OptimizedPointTypeAdapter extends TypeAdapter implements FieldIndexedAdapter {

  private Gson gson;
  private FieldIdReader optimizedJsonReader;
  private IndexWriter optimizedJsonWriter;

  public OptimizedPointTypeAdapter(Gson gson, FieldIdReader optimizedJsonReader, IndexWriter optimizedJsonWriter) {
    super();
    this.gson = gson;
    this.optimizedJsonReader = optimizedJsonReader;
    this.optimizedJsonWriter = optimizedJsonWriter;
  }

  @Override
  public Object read(final JsonReader reader) throws IOException {
    // A JSON null is consumed with skipValue so that the reader moves past it before null is
    // returned to the enclosing array or object.
    if (reader.peek() == JsonToken.NULL) {
      reader.skipValue();
      return null;
    } else {
      final Point instance = new Point();
      instance.fromJson(this.gson, reader, this.optimizedJsonReader);
      return instance;
    }
  }

  @Override
  public void write(final JsonWriter writer, final Object instance) throws IOException {
    // A non-null instance must be a Point; any other type fails the cast with a
    // ClassCastException.
    if (instance == null) {
      writer.nullValue();
    } else {
      ((Point) instance).toJson(this.gson, writer, this.optimizedJsonWriter);
    }
  }

}
