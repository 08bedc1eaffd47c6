/*
 * Captures List of ObjGr as a full generic type for Gson adapter lookup.
 */
package com.cyrotia.model;

public class ObjRqgroupsTypeToken extends com.google.gson.reflect.TypeToken<java.util.List<ObjGr>> {
	public ObjRqgroupsTypeToken() {
		super();
	}
}
