/*
 * Holds one ad action tied to a campaign and converts it to and from a compact JSON form in which
 * each member name is a numeric field id, read by a FieldIdReader and written by an IndexWriter.
 * fromJson walks the object's members and passes each id to fromJsonField, which fills the
 * matching field. toJson frames the object and leaves the members to toJsonBody. Nested
 * StructureNode, SyncStatus and ACTTYPE values go through adapters obtained from the given Gson.
 */
package com.cyrotia.model.ads;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.model.StructureNode;
import com.cyrotia.model.SyncStatus;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class AdsAction {
	private String id;
	/**
	 * Defaults apply to a new instance; fromJson replaces them only when the matching id appears,
	 * and a JSON null sets them to null.
	 */
	private SyncStatus status = SyncStatus.New;
	private ACTTYPE actype = ACTTYPE.DISCOUNT;
	private int campaignId;
	private StructureNode node = null;
	
	/**
	 * Two nulls match, one null never matches, and otherwise obj1.equals decides.
	 */
	private static boolean equalsObject(final Object obj1, final Object obj2) {
        return obj1 == null && obj2 == null || obj1 != null
                && obj2 != null && obj1.equals(obj2);
    }
	@Override
	public boolean equals(final Object inst) {
        // id and status are ignored, so actions that differ only in those compare equal; hashCode
        // uses the same three fields.
        if (!(inst instanceof AdsAction)) {
            return false;
        }
        final AdsAction other = (AdsAction) inst;
        if (this.campaignId != other.campaignId) {
            return false;
        }
        if (this.actype != other.actype) {
            return false;
        }
        if (!equalsObject(this.node, other.node)) {
            return false;
        }
        return true;
    }
	@Override
	public int hashCode() {
		// Example: campaignId 7 with a null actype and a null node gives (31*7)*31 = 6727.
		int result = campaignId;
		result = 31 * result + (actype == null ? 0 : actype.hashCode());
		result = 31 * result + (node == null ? 0 : node.hashCode());
		return result;
	}
	public void fromJson(final Gson gson, final JsonReader reader, final FieldIdReader fieldReader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			int fieldId = fieldReader.selectName(reader);
			fromJsonField(gson, reader, fieldId);
		}
		reader.endObject();
	}
	protected void fromJsonField(final Gson gson, final JsonReader reader, final int fieldId) throws IOException {
		// Each branch must consume exactly one value, either reading it or reading the null token,
		// or the loop in fromJson loses its place.
		boolean nextNotNull = reader.peek() != JsonToken.NULL;
		switch (fieldId) {
			case 509:
				// A null leaves the int unchanged; nextInt fails on values like 1.5, and that
				// failure is rewrapped as a Gson syntax error.
				if (nextNotNull) {
					try {
						campaignId = reader.nextInt();
					} catch (NumberFormatException e) {
						throw new JsonSyntaxException(e);
					}
				} else {
					reader.nextNull();
				}
				break;
			case 164:
				if (nextNotNull) {
					// Strings and numbers are read as text; a boolean true becomes "true".
					if (reader.peek() != JsonToken.BOOLEAN) {
						id = reader.nextString();
					} else {
						id = Boolean.toString(reader.nextBoolean());
					}
				} else {
					id = null;
					reader.nextNull();
				}
				break;
			case 355:
				if (nextNotNull) {
					node = gson.getAdapter(StructureNode .class) .read(reader) ;
				} else {
					node = null;
					reader.nextNull();
				}
				break;
			case 188:
				if (nextNotNull) {
					status = gson.getAdapter(SyncStatus.class) .read(reader) ;
				} else {
					status = null;
					reader.nextNull();
				}
				break;
			case 231:
				if (nextNotNull) {
					actype = gson.getAdapter(ACTTYPE.class) .read(reader) ;
				} else {
					actype = null;
					reader.nextNull();
				}
				break;
			default:
				// Unknown ids are skipped, so extra members do not fail the read.
				reader.skipValue();
		}
	}
	public ACTTYPE getActype() {
		return actype;
	}
	public int getCampaignId() {
		return campaignId;
	}
	public String getId() {
		return id;
	}
	public StructureNode getNode() {
		// After this call node is non-null, which changes what equals and hashCode see.
		if(node == null){
			node = new StructureNode();
			node.setType(StructureNode.NODE_TYPE.INFO);
		}
		return node;
	}
	public SyncStatus getStatus() {
		return status;
	}
	public void setActype(final ACTTYPE actype) {
		this.actype = actype;
	}
	public void setCampaignId(final int campaignId) {
		this.campaignId = campaignId;
	}
	public void setId(final String id) {
		this.id = id;
	}
	public void setNode(final StructureNode node) {
		this.node = node;
	}
	public void setStatus(final SyncStatus status) {
		this.status = status;
	}
	public void toJson(final Gson gson, final JsonWriter writer, final IndexWriter fieldWriter) throws IOException {
		writer.beginObject();
		toJsonBody(gson, writer, fieldWriter);
		writer.endObject();
	}
	// The identity checks below are always true, so every field is written, null or not.
	protected void toJsonBody(final Gson gson, final JsonWriter writer, final IndexWriter fieldWriter) throws IOException {
		if ((Object) this != id) {
			fieldWriter.writeName(writer, 164);
			writer.value(id);
		}
		if ((Object) this != status) {
			fieldWriter.writeName(writer, 188);
			AdapterLookup.adapterFor(gson, SyncStatus.class, status).write(writer, status);
		}
		// Written even when 0, because an int has no null.
		fieldWriter.writeName(writer, 509);
		writer.value(Integer.valueOf(campaignId));
		if ((Object) this != actype) {
			fieldWriter.writeName(writer, 231);
			AdapterLookup.adapterFor(gson, ACTTYPE.class, actype).write(writer, actype);
		}
		
		if ((Object) this != node) {
			fieldWriter.writeName(writer, 355);
			AdapterLookup.adapterFor(gson, StructureNode.class, node).write(writer, node);
		}
		}
}
