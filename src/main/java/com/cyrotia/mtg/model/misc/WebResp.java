/*
 * Builds a response payload as a plain map with three reserved entries: "rez" holds the result
 * code, "messages" a list of general messages, and "ferr" the per-field errors keyed by field
 * name. The add methods create these containers on first use and return the response for chaining,
 * except addFieldError, which returns nothing. putVal stores any other key but refuses the
 * reserved ones. getErrCount adds the counted error messages to the number of fields that have
 * errors.
 */
package com.cyrotia.mtg.model.misc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebResp extends HashMap {
	
	private static final long serialVersionUID = 1L;

	public static final int GETMODE_NEW = 1;
	public static final int GETMODE_VIEW = 2;
	public static final int GETMODE_EDIT = 3;
	
	public static final int REZ_ERR = 0;
	public static final int REZ_OK = 1;
	
	private int errMsgCount = 0;
	
	private int getFieldErrCount() {
		// A missing "ferr" entry means there are no field errors.
		Map<?, ?> ferr = this.get("ferr") != null ? (Map<?, ?>) this.get("ferr") : null;
		if (ferr == null)
			return 0;
		return ferr.size();
	}
	
	public static WebResp getResp() {
		return new WebResp();		
	}
	
	public static WebResp getResp(int rez) {
		WebResp resp = new WebResp();
		resp.setRez(rez);
		return resp;		
	}
	
	/**
	 * A null message is ignored, so nothing is added or counted.
	 */
	public WebResp addCommonMessage(String type, String msg, Map<String, String> params) {
		if (msg == null)
			return this;
		
		@SuppressWarnings("unchecked")
		List<WebMessage> messages = (List<WebMessage>) this.get("messages");
		if (messages == null) {
			messages = new ArrayList<WebMessage>();
			this.put("messages", messages);
		}
		
		WebMessage wm = new WebMessage(type);
		wm.setMessage(msg);
		if (params != null)
			wm.setParams(params);
		
		messages.add(wm);
		
		// Only messages of type "err" count toward getErrCount, and this method leaves "rez"
		// unchanged, unlike addFieldError.
		if (wm.getType().equals("err"))
			errMsgCount++;

		return this;
	}
	
	public WebResp addError(String msg) {
		return this.addCommonMessage("err", msg, null);
	}
	
	public WebResp addError(String msg, String obj) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("obj", obj);
		return this.addCommonMessage("err", msg, params);
	}
	
	public WebResp addError(String msg, String obj, String val) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("obj", obj);
		params.put("val", val);
		return this.addCommonMessage("err", msg, params);
	}
	
	public void addFieldError(String field, String msg) {
		addFieldError(field, msg, null, null);
	}
	
	public void addFieldError(String field, String msg, String obj) {
		addFieldError(field, msg, obj, null);
	}
	
	/**
	 * A field holds at most one error: a second call for the same field replaces the first, so
	 * getErrCount counts that field once.
	 */
	public void addFieldError(String field, String msg, String obj, String val) {
		@SuppressWarnings("unchecked")
		Map<String, WebMessage> errors = (Map<String, WebMessage>) this.get("ferr");
		if (errors == null) {
			errors = new HashMap<String, WebMessage>();
			this.put("ferr", errors);
		}
		
		WebMessage wm = new WebMessage("err");
		wm.setMessage(msg);
		
		// val is kept only together with obj; when obj is null both are dropped.
		if (obj != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("obj", obj);
			
			if (val != null) {
				params.put("val", val);
			}
			
			wm.setParams(params);
		}
		errors.put(field, wm);
		
		// Any field error sets the result to REZ_ERR, replacing an earlier REZ_OK.
		this.put("rez", REZ_ERR);
	}

	public WebResp addMessage(String msg) {
		return this.addCommonMessage("msg", msg, null);
	}

	public WebResp addMessage(String msg, String obj) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("obj", obj);
		return this.addCommonMessage("msg", msg, params);
	}

	public WebResp addMessage(String msg, String obj, String val) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("obj", obj);
		params.put("val", val);
		return this.addCommonMessage("msg", msg, params);
	}
	
	public int getErrCount() {
		return errMsgCount + getFieldErrCount();
	}

	public WebResp putVal(String field, Object val) {
		// Reserved keys are silently ignored; a null field name is stored, since HashMap allows a
		// null key.
		if (field != null && (field.equals("rez") || field.equals("messages") || field.equals("ferr")))
			return this;
		
		this.put(field, val);
		return this;
	}
	
	public WebResp setRez(int i) {
		this.put("rez", i);
		return this;
	}
}
