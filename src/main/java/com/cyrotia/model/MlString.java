/*
 * A raw HashMap subclass with only a no-argument constructor.
 */
package com.cyrotia.model;

import java.util.HashMap;

public class MlString extends HashMap {

	private static final long serialVersionUID = 1L;
	
	public MlString() {
		super();
	}

}
