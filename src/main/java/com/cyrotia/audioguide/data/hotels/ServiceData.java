package com.cyrotia.audioguide.data.hotels;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.Map;

/**
 * One service of the services list: its slug, texts, images, colour and extra data (for example
 * "destinationIds"). Services sort by their order.
 */
public class ServiceData implements Comparable<ServiceData> {

    private String slug;
    private String title;
    private String description;
    private String imageUrl;
    private String shortcutImageUrl;
    private String galleryGradientBGColor;
    private int order;
    private Map<String, Object> data;

    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShortcutImageUrl() {
        return shortcutImageUrl;
    }

    public String getGalleryGradientBGColor() {
        return galleryGradientBGColor;
    }

    public Map<String, Object> getData() {
        return data;
    }

    @Override
    public int compareTo(ServiceData other) {
        return Integer.compare(order, other.order);
    }

    public void fromJson(final Gson gson, final JsonReader jsonReader, FieldIdReader jsonIndexReader) throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            int fieldIndex = jsonIndexReader.selectName(jsonReader);
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                continue;
            }
            switch (fieldIndex) {
                case 423:
                    slug = jsonReader.nextString();
                    break;
                case 118:
                    title = jsonReader.nextString();
                    break;
                case 452:
                    description = jsonReader.nextString();
                    break;
                case 465:
                    imageUrl = jsonReader.nextString();
                    break;
                case 180:
                    shortcutImageUrl = jsonReader.nextString();
                    break;
                case 393:
                    galleryGradientBGColor = jsonReader.nextString();
                    break;
                case 167:
                    order = jsonReader.nextInt();
                    break;
                case 553:
                    data = gson.getAdapter(new ServiceDatadataTypeToken()).read(jsonReader);
                    break;
                default:
                    jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
    }

    public void toJson(final Gson gson, final JsonWriter jsonWriter, IndexWriter jsonIndexWriter) throws IOException {
        jsonWriter.beginObject();
        writeString(jsonWriter, jsonIndexWriter, 423, slug);
        writeString(jsonWriter, jsonIndexWriter, 118, title);
        writeString(jsonWriter, jsonIndexWriter, 452, description);
        writeString(jsonWriter, jsonIndexWriter, 465, imageUrl);
        writeString(jsonWriter, jsonIndexWriter, 180, shortcutImageUrl);
        writeString(jsonWriter, jsonIndexWriter, 393, galleryGradientBGColor);
        jsonIndexWriter.writeName(jsonWriter, 167);
        jsonWriter.value(order);
        if (data != null) {
            jsonIndexWriter.writeName(jsonWriter, 553);
            gson.getAdapter(new ServiceDatadataTypeToken()).write(jsonWriter, data);
        }
        jsonWriter.endObject();
    }

    private static void writeString(JsonWriter jsonWriter, IndexWriter jsonIndexWriter, int index, String value) throws IOException {
        if (value != null) {
            jsonIndexWriter.writeName(jsonWriter, index);
            jsonWriter.value(value);
        }
    }
}
