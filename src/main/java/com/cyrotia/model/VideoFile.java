/*
 * Describes a video (id, title, url, snapshot and thumbnail links) together with a map from
 * FileTarget to TransferFile, and converts it to and from JSON through Gson's streaming API using
 * integer property ids. fromJson reads each property name through the FieldIdReader and passes its
 * id to fromJsonField. toJson wraps toJsonBody, which writes each id via the IndexWriter followed
 * by the value. Reading and writing must use the same id for a property. Cloning copies the files
 * map entry by entry.
 */
package com.cyrotia.model;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class VideoFile implements HasId, Serializable, Cloneable {

	/**
	 * Returns a copy with a null id whose files map is a new HashMap holding a clone of each
	 * TransferFile; those clones also have null ids. The FileTarget keys and string fields are
	 * shared. When files is null, the copy keeps the shared null.
	 */
	@Override
	public Object clone() {

		VideoFile vFile = null;
		try {
			vFile = (VideoFile) super.clone();
			vFile.setId(null);
			if (files != null) {
				Map<FileTarget, TransferFile> newFiles = new HashMap<FileTarget, TransferFile>();
				Set<Entry<FileTarget, TransferFile>> entrySet = files.entrySet();
				for (Entry<FileTarget, TransferFile> entry : entrySet) {
					// Each map value must be non-null, because clone() is called on it directly.
					newFiles.put(entry.getKey(), (TransferFile) entry.getValue().clone());
				}
				vFile.setFiles(newFiles);
			}
		} catch (CloneNotSupportedException e) {
		}

		return vFile;

	}

	private Map<FileTarget, TransferFile> files;

	private String id;

	private String snapshotURL;

	private String thumbnail;

	private String title;

	private String url;

	public void fromJson(Gson gson, JsonReader reader, FieldIdReader idReader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			int fieldId = idReader.selectName(reader);
			fromJsonField(gson, reader, fieldId);
		}
		reader.endObject();

	}

	/**
	 * Consumes exactly one value per call. String properties store a JSON boolean as "true" or
	 * "false", and a JSON null clears the field.
	 */
	protected void fromJsonField(Gson gson, JsonReader reader, int fieldId) throws IOException {

		boolean isNotNull = reader.peek() != JsonToken.NULL;
		switch (fieldId) {
			case 0x92:
				if (isNotNull) {
					if (reader.peek() == JsonToken.BOOLEAN) {
						snapshotURL = Boolean.toString(reader.nextBoolean());
						return;
					}
					snapshotURL = reader.nextString();
					return;
				}
				snapshotURL = null;
				reader.nextNull();
				return;

			case 0xa4:
				if (isNotNull) {
					if (reader.peek() == JsonToken.BOOLEAN) {
						id = Boolean.toString(reader.nextBoolean());
						return;
					}
					id = reader.nextString();
					return;
				}
				id = null;
				reader.nextNull();
				return;

			case 0xe1:
				if (isNotNull) {
					if (reader.peek() == JsonToken.BOOLEAN) {
						url = Boolean.toString(reader.nextBoolean());
						return;
					}
					url = reader.nextString();
					return;
				}
				url = null;
				reader.nextNull();
				return;

			case 0x24b:
				if (isNotNull) {
					// The map is read by the adapter Gson resolves for Map<FileTarget,
					// TransferFile>, looked up through VideoFilefilesTypeToken.
					files = gson.getAdapter(new VideoFilefilesTypeToken()).read(reader);
					return;
				}
				files = null;
				reader.nextNull();
				return;

			case 0x239:
				if (isNotNull) {
					if (reader.peek() == JsonToken.BOOLEAN) {
						thumbnail = Boolean.toString(reader.nextBoolean());
						return;
					}
					thumbnail = reader.nextString();
					return;
				}
				thumbnail = null;
				reader.nextNull();
				return;

			case 0x76:
				if (isNotNull) {
					if (reader.peek() == JsonToken.BOOLEAN) {
						title = Boolean.toString(reader.nextBoolean());
						return;
					}
					title = reader.nextString();
					return;
				}
				title = null;
				reader.nextNull();
				return;

		}
		// Ids with no matching case fall out of the switch to here, and their value is skipped so
		// the reader stays aligned.
		reader.skipValue();

	}

	/**
	 * Lazily creates an empty map, so callers can add entries directly, and toJsonBody then writes
	 * {} rather than null.
	 */
	public Map<FileTarget, TransferFile> getFiles() {
		if (files == null) {
			files = new HashMap<FileTarget, TransferFile>();
		}
		return files;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getSnapshotURL() {
		return snapshotURL;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setFiles(Map<FileTarget, TransferFile> files) {
		this.files = files;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSnapshotURL(String snapshotURL) {
		this.snapshotURL = snapshotURL;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
		writer.beginObject();

		toJsonBody(gson, writer, indexWriter);

		writer.endObject();

	}

	/**
	 * Writes id, title, snapshotURL, files, url and thumbnail in that order, null values included.
	 */
	protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {

		// these checks always pass; null values are left to the writer's null handling
		if ((Object) this != id) {
			indexWriter.writeName(writer, 0xa4);
			writer.value(id);
		}
		if ((Object) this != title) {
			indexWriter.writeName(writer, 0x76);
			writer.value(title);
		}
		if ((Object) this != snapshotURL) {
			indexWriter.writeName(writer, 0x92);
			writer.value(snapshotURL);
		}
		if ((Object) this != files) {
			indexWriter.writeName(writer, 0x24b);
			AdapterLookup.adapterFor(gson, new VideoFilefilesTypeToken(), files).write(writer, files);
		}
		if ((Object) this != url) {
			indexWriter.writeName(writer, 0xe1);
			writer.value(url);
		}
		if ((Object) this != thumbnail) {
			indexWriter.writeName(writer, 0x239);
			writer.value(thumbnail);
		}

	}
}
