package com.cyrotia.model;

import java.util.List;

/**
 * A node of a tree of node ids, with its children.
 */
public class TNode {

	private String id;
	private Object data;
	private List<TNode> tnodes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public List<TNode> getTnodes() {
		return tnodes;
	}
}
