/*
 * Pairs two AGPoi objects. Each is stored as a fresh AGPoi copy that shares the original's Poi,
 * and a null argument leaves its slot null.
 */
package com.cyrotia.audioguide.model;

public class AGPoiDouble {
	private AGPoi agpoi1 = null;
	private AGPoi agpoi2 = null;

	public AGPoiDouble() {
	}

	public AGPoiDouble(AGPoi p1, AGPoi p2) {
		super();
		if (p1 != null) {
			setAgpoi1(new AGPoi(p1));
		}
		if (p2 != null) {
			setAgpoi2(new AGPoi(p2));
		}
	}

	public AGPoi getAgpoi1() {
		return agpoi1;
	}

	public AGPoi getAgpoi2() {
		return agpoi2;
	}

	public void setAgpoi1(AGPoi agpoi1) {
		this.agpoi1 = agpoi1;
	}

	public void setAgpoi2(AGPoi agpoi2) {
		this.agpoi2 = agpoi2;
	}

}
