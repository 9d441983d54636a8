/*
 * Plain holder with a getter and setter for each of its nine string fields; it does no checks or
 * conversion, so any field stays null until set.
 */
package com.ellelia.calllog.vo;

/**
 * One call log entry as the screens show it: a system entry (type "0") or a hidden one from
 * hide_rec (type "1").
 */
public class HideCallLog {
	private String id;
	private String phone;
	private String name;
	private String date;
	private String phoneStatus;
	private String type;
	private String peopleId;
	/**
	 * The call's id in the system call log; call_log_note rows are keyed by this value, which lets
	 * a hidden entry with the same calllog_id show the note written on the original call.
	 */
	private String callLogId;
	private String hasNote;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPhoneStatus() {
		return phoneStatus;
	}

	public void setPhoneStatus(String phoneStatus) {
		this.phoneStatus = phoneStatus;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPeopleId() {
		return peopleId;
	}

	public void setPeopleId(String peopleId) {
		this.peopleId = peopleId;
	}

	public String getCallLogId() {
		return callLogId;
	}

	public void setCallLogId(String callLogId) {
		this.callLogId = callLogId;
	}

	public String getHasNote() {
		return hasNote;
	}

	public void setHasNote(String hasNote) {
		this.hasNote = hasNote;
	}
}
