/*
 * Captures List of ObjCmd as a full generic type for Gson adapter lookup.
 */
package com.cyrotia.model;

public class ObjGrcmdsTypeToken extends com.google.gson.reflect.TypeToken<java.util.List<ObjCmd>> {
	public ObjGrcmdsTypeToken() {
		super();
	}
}
