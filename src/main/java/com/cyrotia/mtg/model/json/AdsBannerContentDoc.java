/*
 * Maps a record of strings, ints, longs, a boolean, string collections, two language sets and two
 * nested objects to and from JSON by streaming through Gson's JsonReader and JsonWriter. Each
 * class reads an object by asking the FieldIdReader for a numeric id per member name and switching
 * on it in fromJsonField. It writes members through the IndexWriter with the same ids in
 * toJsonBody. Collections, nested objects and boxed numbers go through Gson adapters, while
 * strings and ints use the reader and writer directly. The id a field uses on read must match the
 * one it uses on write, or a written document will not read back into the same field.
 */
package com.cyrotia.mtg.model.json;

public class AdsBannerContentDoc {
  
  /**
   * Holds three optional strings that all start null. On read, a field keeps its value unless its
   * member appears in the input, because absent members are never touched.
   */
  public static class LandingPage {
    public String title;
    public String description;
    public String attachmentId;
    
    /**
     * Consumes the opening brace, passes each member to fromJsonField with the id the
     * FieldIdReader returns for it, then consumes the closing brace. Members may arrive in any
     * order, and if a name repeats, the last value wins because each case overwrites its field.
     */
    public void fromJson(com.google.gson.Gson gson, com.google.gson.stream.JsonReader reader, app.gson.adapters.FieldIdReader idReader) throws  java.io.IOException {
      reader.beginObject();
      while (reader.hasNext()) {
        fromJsonField(gson, reader, idReader.selectName(reader));
      }
      reader.endObject();
    }
    
    // id is the numeric index of the JSON field name
    protected void fromJsonField(com.google.gson.Gson gson, com.google.gson.stream.JsonReader reader, int id) throws  java.io.IOException {
      // Peeked once before the switch so each case can tell a JSON null from a value. The null
      // token must still be consumed with nextNull, or the reader would not advance past it.
      final boolean notNull_ = reader.peek() != com.google.gson.stream.JsonToken.NULL;
      switch (id) {
        // Id 118 is also used for title in the outer class, so an id stands for a member name
        // rather than a slot in one class.
        case 118:
          if (notNull_) {
            // Strings are read leniently. nextString also accepts a JSON number and returns its
            // text, and a boolean is turned into text here, so {"title": true} sets title to
            // "true". An object or array still makes nextString throw.
            if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
              title = reader.nextString();
            } else {
              title = java.lang.Boolean.toString(reader.nextBoolean());
            }
          } else {
            // An explicit JSON null clears the field, unlike an absent member, which leaves the
            // previous value in place.
            title = null;
            reader.nextNull();
          }
          break;
        case 452:
          if (notNull_) {
            if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
              description = reader.nextString();
            } else {
              description = java.lang.Boolean.toString(reader.nextBoolean());
            }
          } else {
            description = null;
            reader.nextNull();
          }
          break;
        case 497:
          if (notNull_) {
            if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
              attachmentId = reader.nextString();
            } else {
              attachmentId = java.lang.Boolean.toString(reader.nextBoolean());
            }
          } else {
            attachmentId = null;
            reader.nextNull();
          }
          break;
        // Unknown ids are skipped whole, nested objects and arrays included, so extra members do
        // not break reading. This also covers ids that belong to other classes here, such as 535.
        default: {
          reader.skipValue();
        }
      }
    }
    
    /**
     * Writes one JSON object, with toJsonBody emitting only the members between the braces written
     * here.
     */
    public void toJson(com.google.gson.Gson gson, com.google.gson.stream.JsonWriter writer, app.gson.adapters.IndexWriter indexWriter) throws  java.io.IOException {
      writer.beginObject();
      toJsonBody(gson, writer, indexWriter);
      writer.endObject();
    }
    
    protected void toJsonBody(com.google.gson.Gson gson, com.google.gson.stream.JsonWriter writer, app.gson.adapters.IndexWriter indexWriter) throws  java.io.IOException {
      do {
        // A String field can never be the same object as this LandingPage, so the test always
        // passes and title is written on every call, null included. The do-while(false) only
        // scopes the block.
        if ((Object) title != this) {
          indexWriter.writeName(writer, 118);
          writer.value(title);
        }
      } while (false);
      do {
        if ((Object) description != this) {
          indexWriter.writeName(writer, 452);
          writer.value(description);
        }
      } while (false);
      do {
        if ((Object) attachmentId != this) {
          indexWriter.writeName(writer, 497);
          writer.value(attachmentId);
        }
      } while (false);
    }
  }
  
  /**
   * Holds two sets of Language values that are read and written through Gson adapters for
   * Set<Language>, obtained via the two TypeToken subclasses.
   */
  public static class BannerLanguages {
    /**
     * Starts as an empty HashSet, so input without this member leaves an empty set. A JSON null
     * replaces it with null, so users of the field must allow for both.
     */
    public java.util.Set<com.cyrotia.mtg.model.misc.Language> include = new java.util.HashSet<com.cyrotia.mtg.model.misc.Language>();
    public java.util.Set<com.cyrotia.mtg.model.misc.Language> exclude = new java.util.HashSet<com.cyrotia.mtg.model.misc.Language>();
    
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
        case 535:
          if (notNull_) {
            // The set returned by the adapter replaces the current one rather than being merged
            // into it. Gson caches adapters by TypeToken, and TypeToken equality compares the
            // type, so a new token per call still reuses the cached adapter.
            include = gson.<java.util.Set<com.cyrotia.mtg.model.misc.Language>>getAdapter(new com.cyrotia.mtg.model.json.AdsBannerContentDoc$BannerLanguagesincludeTypeToken()).read(reader);
          } else {
            include = null;
            reader.nextNull();
          }
          break;
        case 88:
          if (notNull_) {
            exclude = gson.<java.util.Set<com.cyrotia.mtg.model.misc.Language>>getAdapter(new com.cyrotia.mtg.model.json.AdsBannerContentDoc$BannerLanguagesexcludeTypeToken()).read(reader);
          } else {
            exclude = null;
            reader.nextNull();
          }
          break;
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
        // A Set is never the same object as this BannerLanguages, so include is written on every
        // call, even when a read left it null.
        if (include != this) {
          indexWriter.writeName(writer, 535);
          // AdapterLookup picks the adapter from the declared Set<Language> type and the current
          // value, which is then written as the value of the name just emitted.
          app.gson.adapters.AdapterLookup.adapterFor(gson, new com.cyrotia.mtg.model.json.AdsBannerContentDoc$BannerLanguagesincludeTypeToken(), include).write(writer, include);
        }
      } while (false);
      do {
        if (exclude != this) {
          indexWriter.writeName(writer, 88);
          app.gson.adapters.AdapterLookup.adapterFor(gson, new com.cyrotia.mtg.model.json.AdsBannerContentDoc$BannerLanguagesexcludeTypeToken(), exclude).write(writer, exclude);
        }
      } while (false);
    }
  }
  
  /**
   * Like the other collections here, starts empty and non-null, but a read that meets a JSON null
   * for it sets it to null.
   */
  public java.util.Set<String> excludeHotels = new java.util.HashSet<String>();
  public java.util.List<String> targetIds = new java.util.ArrayList<String>();
  public java.util.List<String> tags = new java.util.ArrayList<String>();
  public java.util.List<String> tagKeys = new java.util.ArrayList<String>();
  public java.util.List<com.cyrotia.model.ads.AdsAction> adsActions = new java.util.ArrayList<com.cyrotia.model.ads.AdsAction>();
  public String title;
  /**
   * Both nested objects start as empty instances, and a read either replaces them with the
   * adapter's result or sets them to null.
   */
  public BannerLanguages languages = new BannerLanguages();
  public LandingPage landingPage = new LandingPage();
  /**
   * Primitive fields cannot hold null. A JSON null or a missing member leaves the current value,
   * which is 0 or false on a new instance.
   */
  public int weight;
  public int maxUserClicks;
  public String adsNodeId;
  public String landing;
  public String campaignId;
  public String bannerImageAttachmentId;
  public String type;
  public long start;
  public long end;
  public boolean specialOffer;
  public String speType;
  public String partnerId;
  
  /**
   * Uses the same loop as the nested classes. If any case throws, for example a
   * JsonSyntaxException for a bad int, the error propagates and the fields already assigned stay
   * changed.
   */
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
      case 18:
        if (notNull_) {
          // Each collection is read by the adapter for its full generic type, carried by a
          // TypeToken subclass so element types survive erasure. Here a Set<String> from the
          // adapter replaces the default HashSet.
          excludeHotels = gson.<java.util.Set<java.lang.String>>getAdapter(new com.cyrotia.mtg.model.json.AdsBannerContentDocexcludeHotelsTypeToken()).read(reader);
        } else {
          excludeHotels = null;
          reader.nextNull();
        }
        break;
      case 2:
        if (notNull_) {
          targetIds = gson.<java.util.List<java.lang.String>>getAdapter(new com.cyrotia.mtg.model.json.AdsBannerContentDoctargetIdsTypeToken()).read(reader);
        } else {
          targetIds = null;
          reader.nextNull();
        }
        break;
      case 28:
        if (notNull_) {
          tags = gson.<java.util.List<java.lang.String>>getAdapter(new com.cyrotia.mtg.model.json.AdsBannerContentDoctagsTypeToken()).read(reader);
        } else {
          tags = null;
          reader.nextNull();
        }
        break;
      case 486:
        if (notNull_) {
          tagKeys = gson.<java.util.List<java.lang.String>>getAdapter(new com.cyrotia.mtg.model.json.AdsBannerContentDoctagKeysTypeToken()).read(reader);
        } else {
          tagKeys = null;
          reader.nextNull();
        }
        break;
      case 73:
        if (notNull_) {
          adsActions = gson.<java.util.List<com.cyrotia.model.ads.AdsAction>>getAdapter(new com.cyrotia.mtg.model.json.AdsBannerContentDocadsActionsTypeToken()).read(reader);
        } else {
          adsActions = null;
          reader.nextNull();
        }
        break;
      case 118:
        if (notNull_) {
          if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
            title = reader.nextString();
          } else {
            title = java.lang.Boolean.toString(reader.nextBoolean());
          }
        } else {
          title = null;
          reader.nextNull();
        }
        break;
      case 391:
        if (notNull_) {
          // The nested object is read by whatever adapter the Gson instance returns for
          // BannerLanguages, and the result replaces the default instance rather than filling it.
          languages = gson.<BannerLanguages>getAdapter(BannerLanguages.class).read(reader);
        } else {
          languages = null;
          reader.nextNull();
        }
        break;
      case 133:
        if (notNull_) {
          landingPage = gson.<LandingPage>getAdapter(LandingPage.class).read(reader);
        } else {
          landingPage = null;
          reader.nextNull();
        }
        break;
      case 429:
        if (notNull_) {
          try {
            // nextInt accepts a number or numeric string that fits an int exactly. Input such as
            // 1.5 or 3000000000 makes it throw NumberFormatException, which is rethrown as Gson's
            // JsonSyntaxException.
            weight = reader.nextInt();
          } catch (java.lang.NumberFormatException e) {
            throw new com.google.gson.JsonSyntaxException(e);
          }
        } else {
          reader.nextNull();
        }
        break;
      case 211:
        if (notNull_) {
          try {
            maxUserClicks = reader.nextInt();
          } catch (java.lang.NumberFormatException e) {
            throw new com.google.gson.JsonSyntaxException(e);
          }
        } else {
          reader.nextNull();
        }
        break;
      case 518:
        if (notNull_) {
          if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
            adsNodeId = reader.nextString();
          } else {
            adsNodeId = java.lang.Boolean.toString(reader.nextBoolean());
          }
        } else {
          adsNodeId = null;
          reader.nextNull();
        }
        break;
      case 474:
        if (notNull_) {
          if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
            landing = reader.nextString();
          } else {
            landing = java.lang.Boolean.toString(reader.nextBoolean());
          }
        } else {
          landing = null;
          reader.nextNull();
        }
        break;
      case 509:
        if (notNull_) {
          if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
            campaignId = reader.nextString();
          } else {
            campaignId = java.lang.Boolean.toString(reader.nextBoolean());
          }
        } else {
          campaignId = null;
          reader.nextNull();
        }
        break;
      case 116:
        if (notNull_) {
          if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
            bannerImageAttachmentId = reader.nextString();
          } else {
            bannerImageAttachmentId = java.lang.Boolean.toString(reader.nextBoolean());
          }
        } else {
          bannerImageAttachmentId = null;
          reader.nextNull();
        }
        break;
      case 491:
        if (notNull_) {
          if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
            type = reader.nextString();
          } else {
            type = java.lang.Boolean.toString(reader.nextBoolean());
          }
        } else {
          type = null;
          reader.nextNull();
        }
        break;
      case 470:
        if (notNull_) {
          // Read through the boxed Long adapter and unboxed on assignment. The null check above
          // keeps a JSON null away from the unboxing, which would throw NullPointerException.
          start = gson.<java.lang.Long>getAdapter(Long.class).read(reader);
        } else {
          reader.nextNull();
        }
        break;
      case 126:
        if (notNull_) {
          end = gson.<java.lang.Long>getAdapter(Long.class).read(reader);
        } else {
          reader.nextNull();
        }
        break;
      case 421:
        if (notNull_) {
          // The Boolean adapter's result is unboxed into specialOffer.
          specialOffer = gson.<java.lang.Boolean>getAdapter(Boolean.class).read(reader);
        } else {
          reader.nextNull();
        }
        break;
      case 190:
        if (notNull_) {
          if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
            speType = reader.nextString();
          } else {
            speType = java.lang.Boolean.toString(reader.nextBoolean());
          }
        } else {
          speType = null;
          reader.nextNull();
        }
        break;
      case 147:
        if (notNull_) {
          if (reader.peek() != com.google.gson.stream.JsonToken.BOOLEAN) {
            partnerId = reader.nextString();
          } else {
            partnerId = java.lang.Boolean.toString(reader.nextBoolean());
          }
        } else {
          partnerId = null;
          reader.nextNull();
        }
        break;
      default: {
        reader.skipValue();
      }
    }
  }
  
  /**
   * Writes the whole record as one object, with the nested objects and collections written through
   * their adapters.
   */
  public void toJson(com.google.gson.Gson gson, com.google.gson.stream.JsonWriter writer, app.gson.adapters.IndexWriter indexWriter) throws  java.io.IOException {
    writer.beginObject();
    toJsonBody(gson, writer, indexWriter);
    writer.endObject();
  }
  
  /**
   * Members are written in a fixed order that differs from the field declarations. Reading does
   * not depend on that order because fromJsonField dispatches by id. Every member is emitted on
   * each call, because the identity checks cannot fail and the primitives have no check.
   */
  protected void toJsonBody(com.google.gson.Gson gson, com.google.gson.stream.JsonWriter writer, app.gson.adapters.IndexWriter indexWriter) throws  java.io.IOException {
    do {
      if ((Object) partnerId != this) {
        indexWriter.writeName(writer, 147);
        writer.value(partnerId);
      }
    } while (false);
    do {
      if ((Object) campaignId != this) {
        indexWriter.writeName(writer, 509);
        writer.value(campaignId);
      }
    } while (false);
    do {
      if ((Object) adsNodeId != this) {
        indexWriter.writeName(writer, 518);
        writer.value(adsNodeId);
      }
    } while (false);
    // weight and maxUserClicks are boxed to go through JsonWriter.value(Number), and a zero is
    // still written.
    indexWriter.writeName(writer, 429);
    writer.value(Integer.valueOf(weight));
    indexWriter.writeName(writer, 211);
    writer.value(Integer.valueOf(maxUserClicks));
    indexWriter.writeName(writer, 470);
    // The value is written through the adapter AdapterLookup returns for long.class with start
    // autoboxed, and it is read back through the Long adapter in fromJsonField.
    app.gson.adapters.AdapterLookup.adapterFor(gson, long.class, start).write(writer, start);
    indexWriter.writeName(writer, 126);
    app.gson.adapters.AdapterLookup.adapterFor(gson, long.class, end).write(writer, end);
    do {
      if ((Object) landing != this) {
        indexWriter.writeName(writer, 474);
        writer.value(landing);
      }
    } while (false);
    do {
      if ((Object) title != this) {
        indexWriter.writeName(writer, 118);
        writer.value(title);
      }
    } while (false);
    do {
      if ((Object) languages != this) {
        indexWriter.writeName(writer, 391);
        app.gson.adapters.AdapterLookup.adapterFor(gson, BannerLanguages.class, languages).write(writer, languages);
      }
    } while (false);
    do {
      if ((Object) landingPage != this) {
        indexWriter.writeName(writer, 133);
        app.gson.adapters.AdapterLookup.adapterFor(gson, LandingPage.class, landingPage).write(writer, landingPage);
      }
    } while (false);
    do {
      if ((Object) bannerImageAttachmentId != this) {
        indexWriter.writeName(writer, 116);
        writer.value(bannerImageAttachmentId);
      }
    } while (false);
    do {
      // A Set<String> is never the same object as this record, so excludeHotels is written even
      // when null. The same holds for the list fields below.
      if (excludeHotels != this) {
        indexWriter.writeName(writer, 18);
        app.gson.adapters.AdapterLookup.adapterFor(gson, new com.cyrotia.mtg.model.json.AdsBannerContentDocexcludeHotelsTypeToken(), excludeHotels).write(writer, excludeHotels);
      }
    } while (false);
    do {
      if (targetIds != this) {
        indexWriter.writeName(writer, 2);
        app.gson.adapters.AdapterLookup.adapterFor(gson, new com.cyrotia.mtg.model.json.AdsBannerContentDoctargetIdsTypeToken(), targetIds).write(writer, targetIds);
      }
    } while (false);
    do {
      if (tags != this) {
        indexWriter.writeName(writer, 28);
        app.gson.adapters.AdapterLookup.adapterFor(gson, new com.cyrotia.mtg.model.json.AdsBannerContentDoctagsTypeToken(), tags).write(writer, tags);
      }
    } while (false);
    do {
      if (tagKeys != this) {
        indexWriter.writeName(writer, 486);
        app.gson.adapters.AdapterLookup.adapterFor(gson, new com.cyrotia.mtg.model.json.AdsBannerContentDoctagKeysTypeToken(), tagKeys).write(writer, tagKeys);
      }
    } while (false);
    do {
      if (adsActions != this) {
        indexWriter.writeName(writer, 73);
        app.gson.adapters.AdapterLookup.adapterFor(gson, new com.cyrotia.mtg.model.json.AdsBannerContentDocadsActionsTypeToken(), adsActions).write(writer, adsActions);
      }
    } while (false);
    // Written with no check, as false when never set.
    indexWriter.writeName(writer, 421);
    writer.value(specialOffer);
    do {
      if ((Object) type != this) {
        indexWriter.writeName(writer, 491);
        writer.value(type);
      }
    } while (false);
    do {
      if ((Object) speType != this) {
        indexWriter.writeName(writer, 190);
        writer.value(speType);
      }
    } while (false);
  }
}
