package com.cyrotia.model.data;

/**
 * A field of a table description: its name and title, and the database column and type it maps to.
 */
public class Rtfield {

	public static enum DBTYPES {
		intg,
		stri
	}

	public static enum FTYPES {
		stri
	}

	private String name;
	private String title;
	private FTYPES ftype;
	private String dbfield;
	private DBTYPES dbtype;
	private String dbtable;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFtype(FTYPES ftype) {
		this.ftype = ftype;
	}

	public String getDbfield() {
		return dbfield;
	}

	public void setDbfield(String dbfield) {
		this.dbfield = dbfield;
	}

	public DBTYPES getDbtype() {
		return dbtype;
	}

	public void setDbtype(DBTYPES dbtype) {
		this.dbtype = dbtype;
	}

	public String getDbtable() {
		return dbtable;
	}

	public void setDbtable(String dbtable) {
		this.dbtable = dbtable;
	}
}
