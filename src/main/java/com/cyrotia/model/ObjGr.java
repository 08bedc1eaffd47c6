/*
 * Holds one record with an id, a GROUP value, an Rlist, a list of ObjCmd and a stamp, and converts
 * it to and from a JSON object. fromJson turns each member name into a numeric field id through
 * FieldIdReader and lets fromJsonField fill the matching field. toJson writes each field back
 * under its id through IndexWriter, using the given Gson for nested types. An id read in one
 * switch must equal the id written for that field in the other, or the value is lost on a round
 * trip.
 */
package com.cyrotia.model;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.model.data.Rlist;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;

public class ObjGr {

	public static enum GROUP{

		CMN,
		USR,
		HTL,
		DST,
		PRV,
		MAP,

	}

	/**
	 * Consumes exactly one JSON object; members may arrive in any order, and a repeated member
	 * overwrites the earlier value.
	 */
	public void fromJson (Gson gson, JsonReader opjr, FieldIdReader ojr) throws IOException {
		opjr.beginObject();
		while (opjr.hasNext()) {
			fromJsonField(gson, opjr, ojr.selectName(opjr));
		}
		opjr.endObject();
	}

	protected void fromJsonField (Gson gson, JsonReader opjr, int fieldId) throws IOException {
		// Checked once up front; every case then either reads the value or calls nextNull, so each
		// call consumes exactly one value.
		boolean isNotNull= JsonToken.NULL != opjr.peek();
		switch (fieldId) {
			case 198: { // stamp
				// A JSON null leaves stamp as it was, 0 on a fresh object, since a long cannot
				// hold null.
				if (isNotNull) {
					stamp= gson.<Long>getAdapter(java.lang.Long.class).read(opjr);
				} else {
					opjr.nextNull();
				}
				break;
			}
			case 164: { // id
				if (isNotNull) {
					// A boolean becomes "true" or "false"; numbers and strings go through
					// nextString, so 42 is stored as "42".
					switch (opjr.peek()) {
						case BOOLEAN:
							id= Boolean.toString(opjr.nextBoolean());
							break;
						default:
							id= opjr.nextString();
					}
				} else {
					id= null;
					opjr.nextNull();
				}
				break;
			}
			case 565: { // group
				if (isNotNull) {
					group= gson.<GROUP>getAdapter(GROUP.class).read(opjr);
				} else {
					group= null;
					opjr.nextNull();
				}
				break;
			}
			case 392: { // rlist
				if (isNotNull) {
					rlist= gson.<Rlist>getAdapter(Rlist.class).read(opjr);
				} else {
					rlist= null;
					opjr.nextNull();
				}
				break;
			}
			case 381: { // cmds
				if (isNotNull) {
					cmds= gson.<java.util.List<ObjCmd>>getAdapter(new ObjGrcmdsTypeToken()).read(opjr);
				} else {
					cmds= null;
					opjr.nextNull();
				}
				break;
			}
			// An id without a case is skipped together with its whole value, so extra members do
			// not fail the read.
			default:
				opjr.skipValue();
			}
	}

	/**
	 * Creates and stores an empty list on the first call, so this never returns null and toJson
	 * afterwards sees a list instead of null.
	 */
	public java.util.List<ObjCmd> getCmds() {
		if (null==cmds)
			cmds= new java.util.ArrayList<ObjCmd>();
		return cmds;
	}

	public GROUP getGroup() {
		return group;
	}

	public String getId() {
		return id;
	}

	public Rlist getRlist() {
		return rlist;
	}

	public long getStamp() {
		return stamp;
	}

	public void setCmds(java.util.List<ObjCmd> cmds) {
		this.cmds= cmds;
	}

	public void setGroup(GROUP group) {
		this.group= group;
	}

	public void setId(String id) {
		this.id= id;
	}

	public void setRlist(Rlist rlist) {
		this.rlist= rlist;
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
		if ((Object) this != group) {
			ojr.writeName(opjr, 565);
			AdapterLookup.adapterFor(gson, GROUP.class, group)
				.write(opjr, group);
		}
		if ((Object) this != id) {
			ojr.writeName(opjr, 164);
			opjr.value(id);
		}
		if ((Object) this != rlist) {
			ojr.writeName(opjr, 392);
			AdapterLookup.adapterFor(gson, Rlist.class, rlist)
				.write(opjr, rlist);
		}
		if (this != cmds) {
			ojr.writeName(opjr, 381);
			AdapterLookup.adapterFor(gson, new ObjGrcmdsTypeToken(), cmds)
				.write(opjr, cmds);
		}
		// stamp is a primitive with no guard, so it is always written last, as 0 when never set.
		ojr.writeName(opjr, 198);
		AdapterLookup.adapterFor(gson, Long.TYPE, stamp)
			.write(opjr, stamp);
	}

	private java.util.List<ObjCmd> cmds;

	private GROUP group;

	private String id;

	private Rlist rlist;

	private long stamp;

}
