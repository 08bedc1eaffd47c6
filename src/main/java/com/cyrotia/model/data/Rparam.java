package com.cyrotia.model.data;

/**
 * A bound parameter of a built query: its database type, operation and value.
 */
public class Rparam {

	private Rtfield.DBTYPES type;
	private Rcond.OPERATIONS operation;
	private Object value;

	public Rtfield.DBTYPES getType() {
		return type;
	}

	public void setType(Rtfield.DBTYPES type) {
		this.type = type;
	}

	public Rcond.OPERATIONS getOperation() {
		return operation;
	}

	public void setOperation(Rcond.OPERATIONS operation) {
		this.operation = operation;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
