/*
 * Holds a request made of a CMD, a stamp, a Language and a list of ObjGr records, and reads and
 * writes it as a JSON object keyed by numeric field ids. Reading goes from fromJson to
 * fromJsonField, which dispatches on the id that FieldIdReader gives for each member name. Writing
 * goes from toJson to toJsonBody, which emits cmd, stamp, lang and groups in that order. The
 * groups list is handled by the Gson adapter found through ObjRqgroupsTypeToken.
 */
package com.cyrotia.model;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.mtg.model.misc.Language;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class ObjRq {

	public static enum CMD{

		pull,
		clone,
		push,
		del,

	}

	public void fromJson (Gson gson, JsonReader opjr, FieldIdReader ojr) throws IOException {
		opjr.beginObject();
		while (opjr.hasNext()) {
			fromJsonField(gson, opjr, ojr.selectName(opjr));
		}
		opjr.endObject();
	}

	/**
	 * One value is consumed per call; a null stamp keeps its value, other nulls clear their field,
	 * and ids without a case are skipped.
	 */
	protected void fromJsonField (Gson gson, JsonReader opjr, int fieldId) throws IOException {
		boolean isNotNull= JsonToken.NULL != opjr.peek();
		switch (fieldId) {
			case 198: { // stamp
				if (isNotNull) {
					stamp= gson.<Long>getAdapter(java.lang.Long.class).read(opjr);
				} else {
					opjr.nextNull();
				}
				break;
			}
			case 310: { // lang
				if (isNotNull) {
					lang= gson.<Language>getAdapter(Language.class).read(opjr);
				} else {
					lang= null;
					opjr.nextNull();
				}
				break;
			}
			case 623: { // groups
				if (isNotNull) {
					// The token carries the element type ObjGr, so Gson returns a list adapter for
					// ObjGr elements and not for a raw List.
					groups= gson.<java.util.List<ObjGr>>getAdapter(new ObjRqgroupsTypeToken()).read(opjr);
				} else {
					groups= null;
					opjr.nextNull();
				}
				break;
			}
			case 184: { // cmd
				if (isNotNull) {
					cmd= gson.<CMD>getAdapter(CMD.class).read(opjr);
				} else {
					cmd= null;
					opjr.nextNull();
				}
				break;
			}
			default:
				opjr.skipValue();
			}
	}

	public CMD getCmd() {
		return cmd;
	}

	/**
	 * Never returns null: an empty list is created and stored on the first call.
	 */
	public java.util.List<ObjGr> getGroups() {
		if (null==groups)
			groups= new java.util.ArrayList<ObjGr>();
		return groups;
	}

	public Language getLang() {
		return lang;
	}

	public long getStamp() {
		return stamp;
	}

	public void setCmd(CMD cmd) {
		this.cmd= cmd;
	}

	public void setGroups(java.util.List<ObjGr> groups) {
		this.groups= groups;
	}

	public void setLang(Language lang) {
		this.lang= lang;
	}

	public void setStamp(long stamp) {
		this.stamp= stamp;
	}

	public void toJson (Gson gson, JsonWriter opjr, IndexWriter ojr) throws IOException {
		opjr.beginObject();
		toJsonBody(gson, opjr, ojr);
		opjr.endObject();
	}

	protected void toJsonBody (Gson gson, JsonWriter opjr, IndexWriter ojr) throws IOException {
		// a field never equals this object, so every field is written, null ones included
		if ((Object) this != cmd) {
			ojr.writeName(opjr, 184);
			AdapterLookup.adapterFor(gson, CMD.class, cmd)
				.write(opjr, cmd);
		}
		// stamp has no guard and is always written, as 0 when unset.
		ojr.writeName(opjr, 198);
		AdapterLookup.adapterFor(gson, Long.TYPE, stamp)
			.write(opjr, stamp);
		if ((Object) this != lang) {
			ojr.writeName(opjr, 310);
			AdapterLookup.adapterFor(gson, Language.class, lang)
				.write(opjr, lang);
		}
		if (this != groups) {
			ojr.writeName(opjr, 623);
			AdapterLookup.adapterFor(gson, new ObjRqgroupsTypeToken(), groups)
				.write(opjr, groups);
		}
	}

	private CMD cmd;

	private java.util.List<ObjGr> groups;

	private Language lang;

	private long stamp;

}
