/*
 * Plain mutable holder whose single public string field anyone may read or replace.
 */
package com.cyrotia.audioguide.ui.components;

public final class NameHolder{
	    public String name;
	}
