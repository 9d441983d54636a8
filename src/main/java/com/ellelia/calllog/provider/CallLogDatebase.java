/*
 * Creates and opens the app's own SQLite database "calllog", which has three tables. hide_peo
 * holds a hide mode for each contact, hide_rec holds the call log entries moved out of the system
 * log, and call_log_note holds notes keyed by call log id. The nested interfaces hold the table
 * and column names, so the SQL built here and the queries in other classes use the same strings.
 */
package com.ellelia.calllog.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * CallLog table database
 */
public class CallLogDatebase extends SQLiteOpenHelper {

	/**
	 * The name of the database file the helper opens or creates.
	 */
	private static final String DATABASE_NAME = "calllog";

	/**
	 * The helper compares this value with the version stored in the file, and calls onUpgrade when
	 * this value is higher.
	 */
	private static final int VERSION = 1;

	public CallLogDatebase(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	/**
	 * Table names, joined directly into the CREATE statements and passed to query and insert
	 * calls.
	 */
	public interface Tables {
		String HIDE_PEO = "hide_peo";
		String HIDE_REC = "hide_rec";
		String CALLLOG_NOTE = "call_log_note";
	}

	/**
	 * PEOPLE_ID holds a contacts provider _id, and PEOPLE_STATUS holds the hide mode that
	 * CallOffService compares with the Constants values.
	 */
	public interface HidePeopleColumns {
		String ID = "_id";
		String PEOPLE_ID = "people_id";
		String ADD_DATE = "add_date";
		String PEOPLE_STATUS = "people_status";
	}

	/**
	 * CALLLOG_ID keeps the _id that the entry had in the system call log, and DATE holds text
	 * already formatted by CallOffService, not milliseconds.
	 */
	public interface HideRecordColumns {
		String ID = "_id";
		String PEOPLE_ID = "people_id";
		String NAME = "name";
		String DATE = "date";
		String PHONE = "phone";
		String CALLLOG_ID = "calllog_id";
		String PHONE_STATUS = "phone_status";
	}

	/**
	 * Notes attached to a call log entry through CALLLOG_ID.
	 */
	public interface CallLogNoteColumns {
		String ID = "_id";
		String CALLLOG_ID = "calllog_id";
		String NOTE = "note";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// For hide_peo the builder produces "CREATE TABLE hide_peo (_id INTEGER PRIMARY KEY
		// AUTOINCREMENT, people_id STRING NOT NULL, add_date STRING NOT NULL, people_status STRING
		// NOT NULL )".
		StringBuilder sb = new StringBuilder();
		// Every non-key column is NOT NULL, so inserting a null fails. SQLite gives the type name
		// STRING numeric affinity, so text that looks like a number is stored as a number; the
		// name, phone and note columns are TEXT, so a number such as "0123" keeps its zero.
		sb.append("CREATE TABLE").append(" ").append(Tables.HIDE_PEO)
				.append(" (").append(HidePeopleColumns.ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(HidePeopleColumns.PEOPLE_ID).append(" STRING NOT NULL, ")
				.append(HidePeopleColumns.ADD_DATE)
				.append(" STRING NOT NULL, ")
				.append(HidePeopleColumns.PEOPLE_STATUS)
				.append(" STRING NOT NULL ").append(")");
		db.execSQL(sb.toString());
		sb = new StringBuilder();
		sb.append("CREATE TABLE").append(" ").append(Tables.HIDE_REC)
				.append(" (").append(HideRecordColumns.ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(HideRecordColumns.PEOPLE_ID)
				.append(" STRING NOT NULL, ").append(HideRecordColumns.NAME)
				.append(" TEXT NOT NULL, ").append(HideRecordColumns.DATE)
				.append(" STRING NOT NULL, ").append(HideRecordColumns.PHONE)
				.append(" TEXT NOT NULL, ")
				.append(HideRecordColumns.CALLLOG_ID)
				.append(" STRING NOT NULL, ")
				.append(HideRecordColumns.PHONE_STATUS)
				.append(" STRING NOT NULL ").append(")");
		db.execSQL(sb.toString());
		sb = new StringBuilder();
		sb.append("CREATE TABLE").append(" ").append(Tables.CALLLOG_NOTE)
				.append(" (").append(CallLogNoteColumns.ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(CallLogNoteColumns.CALLLOG_ID)
				.append(" STRING NOT NULL, ").append(CallLogNoteColumns.NOTE)
				.append(" TEXT NOT NULL ").append(")");
		db.execSQL(sb.toString());
	}

	/**
	 * SQLiteOpenHelper runs onCreate only when the file has no tables yet, so on an existing
	 * database any schema change must be applied here once VERSION is raised.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
