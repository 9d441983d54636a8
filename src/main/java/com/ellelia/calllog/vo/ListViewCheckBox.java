package com.ellelia.calllog.vo;

/**
 * A ticked row of the manual delete list: its id and whether it is a system ("0") or hidden ("1")
 * entry.
 */
public class ListViewCheckBox {
	private String id;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
