package com.ellelia.calllog.vo;

/**
 * A contact on the hide list (a hide_peo row) with the numbers and call being matched.
 */
public class HidePeople {
	private String id;
	private String peopleId;
	private String peopleStatus;
	private String name;
	private String number;
	private String callType;

	public void setId(String id) {
		this.id = id;
	}

	public void setPeopleId(String peopleId) {
		this.peopleId = peopleId;
	}

	public String getPeopleStatus() {
		return peopleStatus;
	}

	public void setPeopleStatus(String peopleStatus) {
		this.peopleStatus = peopleStatus;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The contact's numbers, comma-joined.
	 */
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}
}
