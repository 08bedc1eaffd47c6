/*
 * Carries one integer command code, meant to hold an id from the CDO enum, and reads and writes it
 * as a JSON object through field-index helpers. Reading turns each field name into an index
 * through FieldIdReader and keeps only index 27; writing emits that same index through
 * IndexWriter.
 */
package com.cyrotia.model;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

public class ObjCmd {
	
	/**
	 * Shared by reader and writer so both sides agree on the cdo field's name.
	 */
	private static final int CDO_JSON_IDX = 27;

	public enum CDO {
		ADD_POI_2BUZ(1),
		ADD_CONTACT_2BUZ(2),
		ADD_CONTACT_2PRTNER(3),
		ADD_CONTACT_2POI(4),
		ADD_WIFIPRV_2BUZ(5),
		ADD_POI_2ADSCMP(6),
		ADD_ADSNODE_2ADSCMP(7),
		ADD_ADSACT_2ADSCMP(8);
		final public int id;
		CDO(int id) {
			this.id = id;
		}
	}
	
	public ObjCmd() {}
	/**
	 * Raw int rather than CDO, so any number read from JSON is kept even when no constant has that
	 * id; the default 0 matches none.
	 */
	private int   cdo;
	
	public int getCdo() {
		return cdo;
	}
	public void setCdo(int cdo) {
		this.cdo = cdo;
	}
	public void fromJson$2(com.google.gson.Gson gson, com.google.gson.stream.JsonReader r,
									FieldIdReader in)
	        throws java.io.IOException {
	    r.beginObject();
	    while (r.hasNext()) {
	        int idx = in.selectName(r);
	        fromJsonField$2(gson, r, idx);
	    }
	    r.endObject();
	}
	/**
	 * A JSON null is consumed and leaves cdo unchanged; a value that is not an int surfaces as
	 * JsonSyntaxException; any other index is skipped so unknown fields do not stop parsing.
	 */
	protected void fromJsonField$2(com.google.gson.Gson gson, com.google.gson.stream.JsonReader r, int idx)
	        throws java.io.IOException {
	    com.google.gson.stream.JsonToken jt = r.peek();
	    boolean isNotNull = jt != com.google.gson.stream.JsonToken.NULL;
	    switch (idx) {
	        case CDO_JSON_IDX:
	            if (isNotNull) {
	                try {
						cdo = r.nextInt();
	                } catch (NumberFormatException e) {
	                    throw new com.google.gson.JsonSyntaxException(e);
	                }
	            } else {
	                r.nextNull();
	            }
	            return;
	        default:
	            r.skipValue();
	            return;
	    }
	}
	public void toJson$2(com.google.gson.Gson gson, com.google.gson.stream.JsonWriter w,
								IndexWriter out)
	        throws java.io.IOException {
	    w.beginObject();
	    toJsonBody$2(gson, w , out);
	    w.endObject();
	}
	protected void toJsonBody$2(com.google.gson.Gson gson, com.google.gson.stream.JsonWriter w,
								         IndexWriter out)
	        throws java.io.IOException {
	    out.writeName(w, CDO_JSON_IDX);
	    w.value(cdo);
	}

}
