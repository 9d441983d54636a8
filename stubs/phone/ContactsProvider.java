/*
 * Stand-in for the phone's contacts provider (authority "com.android.contacts"), kept in SQLite:
 * contacts (with has_phone_number worked out from their phone rows), data, and data/phones, with
 * the columns the app reads; query, insert and delete doing the real work.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsProvider extends ContentProvider {
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "phone_contacts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " mimetype TEXT, data1 TEXT)");
				db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name, EXISTS (SELECT 1 FROM data"
						+ " WHERE contact_id = people._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE
						+ "') AS has_phone_number FROM people");
				db.execSQL("CREATE VIEW phones AS SELECT * FROM data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * contacts, data/phones or data, by the path of the URI.
	 */
	private static String source(Uri uri, boolean write) {
		String path = uri.getPath();
		if (path.startsWith("/contacts")) {
			return write ? "people" : "contacts";
		} else if (path.startsWith("/data/phones")) {
			return write ? "data" : "phones";
		} else if (path.startsWith("/data")) {
			return "data";
		}
		throw new IllegalArgumentException("unknown URI " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(source(uri, false), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uri.getPath().startsWith("/data/phones")) {
			values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		}
		return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(source(uri, true), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (uri.getPath().startsWith("/data/phones")) {
			selection = Phone.MIMETYPE + " = '" + Phone.CONTENT_ITEM_TYPE + "'" + (selection == null ? "" : " AND (" + selection + ")");
		}
		return helper.getWritableDatabase().delete(source(uri, true), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// This stub throws for every update, unlike the platform contacts provider, which updates
		// matching rows.
		throw new UnsupportedOperationException("the app does not update contacts");
	}

	@Override
	public String getType(Uri uri) {
		// This stub gives null for every URI, unlike the platform provider, which reports a MIME
		// type for its contacts and data URIs.
		return null;
	}
}
