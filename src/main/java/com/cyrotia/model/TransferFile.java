/*
 * Holds one transferred file (its bytes, identifiers, owner, location, size, status and a metadata
 * map) and converts it to and from JSON through Gson's streaming reader and writer. Properties are
 * named by integer ids rather than by text. fromJson asks the FieldIdReader for each name's id and
 * dispatches it to fromJsonField. toJson wraps toJsonBody, which emits each id through the
 * IndexWriter followed by its value. Both switches must use the same id for a property, or values
 * will not survive a write followed by a read.
 */
package com.cyrotia.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TransferFile implements Cloneable {

	public static enum OWNER_TYPE {

		HTL, DST, CMP, PARTNER

	}

	/**
	 * Standard MIME type strings for JPEG, PNG and SVG images.
	 */
	public static String	MIME_JPEG	= "image/jpeg";
	public static String	MIME_PNG	= "image/png";
	public static String	MIME_SVG	= "image/svg+xml";

	/**
	 * Returns a shallow copy whose id is null. The data array, meta map and other references stay
	 * shared with the original, so changing the copy's array contents changes the original's too.
	 * super.clone() cannot throw here because the class implements Cloneable.
	 */
	@Override
	public Object clone() {

		// shallow clone
		TransferFile tFile = null;
		try {
			tFile = (TransferFile) super.clone();

			tFile.setId(null);

		} catch (CloneNotSupportedException e) {
		}

		return tFile;

	}

	private byte[] data;

	private String id;

	private Map<Meta, Object> meta;

	private String name;

	private String ownerId;

	private TransferFile.OWNER_TYPE ownerType;

	private String path;

	/**
	 * A null size in JSON leaves the current value unchanged, and a missing one leaves a new
	 * instance at 0.
	 */
	private int size;

	private FileStatus status;

	private String url;

	/**
	 * Reads one JSON object, handing each property to fromJsonField under the id the FieldIdReader
	 * maps its name to. Properties may arrive in any order, and any that are absent keep their
	 * current values.
	 */
	public void fromJson(Gson gson, JsonReader reader, FieldIdReader idReader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			int fieldId = idReader.selectName(reader);
			fromJsonField(gson, reader, fieldId);
		}
		reader.endObject();

	}

	protected void fromJsonField(Gson gson, JsonReader reader, int fieldId) throws IOException {

		// Each case returns, so the switch is entered once per call and consumes exactly one JSON
		// value.
		while (true) {
			boolean isNotNull = reader.peek() != JsonToken.NULL;
			switch (fieldId) {
				// these ids carry no field; their value is skipped
				case 0x3:
				case 0x72:
				case 0x119:
					reader.skipValue();
					return;

				case 0xa4:
					if (isNotNull) {
						// As for every string property here, a JSON boolean is stored as the text
						// "true" or "false", and a number is taken as its text by nextString.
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

				case 0xc:
					if (isNotNull) {
						if (reader.peek() == JsonToken.BOOLEAN) {
							path = Boolean.toString(reader.nextBoolean());
							return;
						}
						path = reader.nextString();
						return;
					}
					path = null;
					reader.nextNull();
					return;

				case 0xbc:
					if (isNotNull) {
						// status is read by whatever adapter the Gson instance holds for
						// FileStatus.
						status = gson.getAdapter(FileStatus.class).read(reader);
						return;
					}
					status = null;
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

				case 0x1b5:
					if (isNotNull) {
						if (reader.peek() == JsonToken.BOOLEAN) {
							name = Boolean.toString(reader.nextBoolean());
							return;
						}
						name = reader.nextString();
						return;
					}
					name = null;
					reader.nextNull();
					return;

				case 0x166:
					if (isNotNull) {
						meta = gson.getAdapter(new TransferFilemetaTypeToken()).read(reader);
						return;
					}
					meta = null;
					reader.nextNull();
					return;

				case 0x20:
					if (isNotNull) {
						try {
							// nextInt also accepts a numeric string such as "12". A value like
							// 1.5, or one beyond int range, raises NumberFormatException, which is
							// rethrown as JsonSyntaxException.
							size = reader.nextInt();
							return;
						} catch (NumberFormatException e) {
							throw new JsonSyntaxException(e);
						}
					}
					// Unlike the other cases, null only consumes the token and leaves size as it
					// was, since an int cannot hold null.
					reader.nextNull();
					return;

				case 0xf1:
					if (isNotNull) {
						ownerType = gson.getAdapter(OWNER_TYPE.class).read(reader);
						return;
					}
					ownerType = null;
					reader.nextNull();
					return;

				case 0x152:
					if (isNotNull) {
						if (reader.peek() == JsonToken.BOOLEAN) {
							ownerId = Boolean.toString(reader.nextBoolean());
							return;
						}
						ownerId = reader.nextString();
						return;
					}
					ownerId = null;
					reader.nextNull();
					return;

				case 0x229:
					if (isNotNull) {
						// The byte array is decoded by the adapter Gson resolves for byte[].
						data = gson.getAdapter(byte[].class).read(reader);
						return;
					}
					data = null;
					reader.nextNull();
					return;

				default:
					// Ids with no case are skipped, so extra properties do not fail the read.
					reader.skipValue();
					return;
			}
		}
	}

	public byte[] getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	/**
	 * Creates an empty map on first call. After any call the meta field is non-null, so toJsonBody
	 * writes {} instead of null.
	 */
	public Map<Meta, Object> getMeta() {
		if (meta == null) {
			meta = new HashMap<Meta, Object>();
		}
		return meta;
	}

	public String getName() {
		return name;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public TransferFile.OWNER_TYPE getOwnerType() {
		return ownerType;
	}

	public String getPath() {
		return path;
	}

	public int getSize() {
		return size;
	}

	public FileStatus getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMeta(Map<Meta, Object> meta) {
		this.meta = meta;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setOwnerType(TransferFile.OWNER_TYPE ownerType) {
		this.ownerType = ownerType;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setStatus(FileStatus status) {
		this.status = status;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Writes this file as one JSON object, with the properties themselves emitted by toJsonBody.
	 */
	public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {
		writer.beginObject();

		toJsonBody(gson, writer, indexWriter);

		writer.endObject();

	}

	/**
	 * Emits id, owner type, owner id, name, url, path, size, status, meta and data in that order.
	 * fromJsonField accepts them in any order.
	 */
	protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException {

		// these checks always pass; null values are left to the writer's null handling
		if ((Object) this != id) {
			indexWriter.writeName(writer, 0xa4);
			writer.value(id);
		}
		if ((Object) this != ownerType) {
			indexWriter.writeName(writer, 0xf1);
			AdapterLookup.adapterFor(gson, OWNER_TYPE.class, ownerType).write(writer, ownerType);
		}
		if ((Object) this != ownerId) {
			indexWriter.writeName(writer, 0x152);
			writer.value(ownerId);
		}
		if ((Object) this != name) {
			indexWriter.writeName(writer, 0x1b5);
			writer.value(name);
		}
		if ((Object) this != url) {
			indexWriter.writeName(writer, 0xe1);
			writer.value(url);
		}
		if ((Object) this != path) {
			indexWriter.writeName(writer, 0xc);
			writer.value(path);
		}
		// size has no guard and is always written, as a boxed Integer.
		indexWriter.writeName(writer, 0x20);
		writer.value(Integer.valueOf(size));
		if ((Object) this != status) {
			indexWriter.writeName(writer, 0xbc);
			AdapterLookup.adapterFor(gson, FileStatus.class, status).write(writer, status);
		}
		if ((Object) this != meta) {
			indexWriter.writeName(writer, 0x166);
			AdapterLookup.adapterFor(gson, new TransferFilemetaTypeToken(), meta).write(writer, meta);
		}
		// data is always written, through the byte[] adapter even when it is null.
		indexWriter.writeName(writer, 0x229);
		AdapterLookup.adapterFor(gson, byte[].class, data).write(writer, data);

	}

	/**
	 * Omits owner, status and meta, and gives the byte count of data rather than its contents,
	 * e.g. "data: 2048", or "data: null" when no array is set.
	 */
	@Override
	public String toString() {
		return "id: " + id + ", name: " + name + ", url: " + url + ", path: " + path + ", size: " + size + ", data: "
				+ (data != null ? data.length : "null");
	}

}
