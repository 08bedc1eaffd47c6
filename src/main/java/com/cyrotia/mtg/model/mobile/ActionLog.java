package com.cyrotia.mtg.model.mobile;

/**
 * One logged user action: what was done (Open) to which object, and when.
 */
public class ActionLog {

	public static enum ObjectType {
		Node,
		SpecialOffer
	}

	public static enum ObjectAction {
		Open
	}

	private long date;
	private ObjectType objecttype;
	private ObjectAction objectAction;
	private String objectId;

	public void setDate(long date) {
		this.date = date;
	}

	public void setObjecttype(ObjectType objecttype) {
		this.objecttype = objecttype;
	}

	public void setObjectAction(ObjectAction objectAction) {
		this.objectAction = objectAction;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
}
