/*
 * One request within a DbTask: url, an outgoing body or DataBox, header pairs, cookies and a retry
 * count, plus fields for the response, its headers and a result.
 */
package tg.mob.dbtask;

import com.cyrotia.model.DataBox;
import com.cyrotia.mtg.model.misc.WebResp;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final
public class TaskItem {
	
	public WebResp response;
	int retries;
	public Map<String, List<String>> responseHeaders;
	public List<KeyValue> headers;
	DbTask owner;

	public Object body;
	public DataBox dataBox;
    
    List<String> values;
    List<HttpCookie> cookies;
    String url;

    boolean enabled = true;

	public Object result;

	public final
	List<String> getValues() {
    	// Created on first call, so this never returns null.
    	if (values == null) values = new ArrayList<>();
    	return values;
    }
}
