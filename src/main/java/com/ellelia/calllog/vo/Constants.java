/*
 * Holds shared string constants: key names, plus flag and status codes that are themselves
 * strings, so they must be compared as text rather than as numbers.
 */
package com.ellelia.calllog.vo;

public class Constants {
	public final static String PHONE_LISTENER_SERVICE="PhoneListenerService";
	
	public final static String HAS_PHONE="1";
	
	public final static String NUMBER="number";
	public final static String NAME="name";
	public final static String NOTE="note";
	public final static String DATE="date";
	public final static String TIME="time";
	public final static String TYPE="type";
	public final static String ID="id";
	public final static String CALL_LOG_ID="call_log_id";
	
	public final static String LOG_PHONE="log_phone";
	public final static String PEOPLE_PHONE="people_phone";
	public final static String PEOPLE_NAME="people_name";
	public final static String PEOPLE_ID="people_id";
	/**
	 * Booleans are spelled as the words "true" and "false" here, unlike the "1"/"0" flags such as
	 * HAS_PHONE and HAS_NOTE_TRUE.
	 */
	public final static String TRUE="true";
	public final static String FALSE="false";
	public final static String STATUS="status";
	public final static String PEOPLE_STATUS="people_status";
	
	
	
	/**
     * customer hide call log type
     */
    public final static String CALLLOG_TYPE_HIDE="1";
    
    /**
     * system call log type
     */
	public final static String CALLLOG_TYPE_SYSTEM="0";
	
	/**
	 * The four people-status codes take the distinct values "0" through "3".
	 */
	public final static String PEOPLE_STATUS_ALL="0";
	
	public final static String PEOPLE_STATUS_OUTGOING="1";
	
	
	public final static String PEOPLE_STATUS_INCOMING="2";
	
	
	public final static String PEOPLE_STATUS_NONE="3";
	
	public final static String HAS_NOTE_TRUE="1";
	
	public final static String HAS_NOTE_FALSE="0";
	
	public final static String LOG_FILE = "CallLogProtector.log";
	
	/**
	 * others call out
	 */
	public final static String PHONE_STATUS_OUTGOING="2";
	
	/**
	 * others call in
	 */
	public final static String PHONE_STATUS_INCOMING="1";
	
	
	
}
