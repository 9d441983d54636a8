/*
 * Tracks each call through broadcasts: an outgoing-call broadcast or a ringing state records the
 * number and direction in static fields, and the next idle state hands them to CallOffService with
 * the contact name found by getName, then clears them. The fields are static because each
 * broadcast reaches a new receiver instance, so they carry the call from one broadcast to the
 * next.
 */
package com.ellelia.calllog.service;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.ellelia.calllog.vo.Constants;

/**
 * Follows the phone's calls and, when a call is over, starts CallOffService for its number.
 */
public class CallEndReceiver extends BroadcastReceiver {

	/**
	 * The number and type of the call in progress; each broadcast gets a new receiver.
	 */
	private static String number;
	private static String type;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Returns early so the outgoing-call broadcast never reaches the state checks below.
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			type = Constants.PHONE_STATUS_OUTGOING;
			return;
		}
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			type = Constants.PHONE_STATUS_INCOMING;
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && number != null) {
			Intent service = new Intent(context, CallOffService.class);
			service.putExtra(Constants.NUMBER, number);
			service.putExtra(Constants.NAME, getName(context, number));
			service.putExtra(Constants.TYPE, type);
			context.startService(service);
			// Clearing both fields keeps a later idle state from reporting the same call a second
			// time.
			number = null;
			type = null;
		}
	}

	/**
	 * The display name of the contact that owns the number, or null.
	 */
	private String getName(Context context, String number) {
		ContentResolver resolver = context.getContentResolver();
		// Scans every phone row and stops at the first match; PhoneNumberUtils.compare matches
		// loosely, so 555-0101 in contacts matches 5550101 from the call.
		Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		String contactId = null;
		while (phones != null && contactId == null && phones.moveToNext()) {
			if (PhoneNumberUtils.compare(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)), number)) {
				contactId = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
			}
		}
		if (phones != null) phones.close();
		if (contactId == null) {
			return null;
		}
		Cursor contact = resolver.query(ContactsContract.Contacts.CONTENT_URI, null,
				ContactsContract.Contacts._ID + " = ?", new String[]{contactId}, null);
		String name = null;
		if (contact != null && contact.moveToFirst()) {
			name = contact.getString(contact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		}
		if (contact != null) contact.close();
		return name;
	}
}
