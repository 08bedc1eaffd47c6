package com.cyrotia.model.user;

/**
 * A way a user is identified, such as a mobile number confirmed by SMS.
 */
public class UserIdentification {

	public static enum ITYPE {
		sms
	}

	private ITYPE itype;
	private String mobile;
	private int status;
	private String code;

	public ITYPE getItype() {
		return itype;
	}

	public void setItype(ITYPE itype) {
		this.itype = itype;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
