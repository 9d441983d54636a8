/*
 * Stand-in for the phone's own side: registers the call log and contacts stand-ins where the app
 * looks for them, and fills them as the phone's dialer and contacts app would.
 */
package phone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Phone {

	public static void install() {
		Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
	}

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Adds a contact with its numbers and gives its id.
	 */
	public static long addContact(String name, String... numbers) {
		ContentValues contact = new ContentValues();
		contact.put(Contacts.DISPLAY_NAME, name);
		long id = ContentUris.parseId(resolver().insert(Contacts.CONTENT_URI, contact));
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put(CommonDataKinds.Phone.CONTACT_ID, id);
			phone.put(CommonDataKinds.Phone.NUMBER, number);
			resolver().insert(CommonDataKinds.Phone.CONTENT_URI, phone);
		}
		return id;
	}

	public static void addPhoto(long contactId) {
		ContentValues photo = new ContentValues();
		photo.put(Data.CONTACT_ID, contactId);
		photo.put(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		resolver().insert(Data.CONTENT_URI, photo);
	}

	/**
	 * Logs a call as the dialer does: type Calls.INCOMING_TYPE, OUTGOING_TYPE or MISSED_TYPE.
	 */
	public static long addCall(String number, String cachedName, int type, long date) {
		ContentValues call = new ContentValues();
		call.put(Calls.NUMBER, number);
		call.put(Calls.CACHED_NAME, cachedName);
		call.put(Calls.TYPE, type);
		call.put(Calls.DATE, date);
		return ContentUris.parseId(resolver().insert(Calls.CONTENT_URI, call));
	}
}
