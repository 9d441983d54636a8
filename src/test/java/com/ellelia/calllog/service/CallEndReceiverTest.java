package com.ellelia.calllog.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;

import com.ellelia.calllog.HomeActivity;
import com.ellelia.calllog.HomeActivityTest;
import com.ellelia.calllog.provider.CallLogDatebase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class CallEndReceiverTest {
	Application app;
	HomeActivity home;

	@Before
	public void setUp() {
		Phone.install();
		app = RuntimeEnvironment.getApplication();
		home = HomeActivityTest.startFromLauncher();
	}

	/** A contact on the hide list, set in the edit dialog, with an incoming, outgoing and missed call. */
	private void listed(String name, String number, int row, boolean incoming, boolean outgoing) {
		// The contact gets two numbers, the second with a 9 appended, and the outgoing call below
		// uses that second one, so hiding has to follow the contact rather than a single number.
		HomeActivityTest.pick(home, Phone.addContact(name, number, number + "9"));
		HomeActivityTest.edit(home, row, incoming, outgoing);
		// The three calls are 100000 ms apart, offset by row; for row 2 the dates are
		// 1000000000002, 1000000100002 and 1000000200002. Sorting by date therefore yields types
		// 1, 2, 3 (incoming, outgoing, missed).
		Phone.addCall(number, name, Calls.INCOMING_TYPE, 1000000000000L + row);
		Phone.addCall(number + "9", name, Calls.OUTGOING_TYPE, 1000000100000L + row);
		Phone.addCall(number, name, Calls.MISSED_TYPE, 1000000200000L + row);
	}

	private void phoneState(String state, String number) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		// Delivers the queued broadcast now, so each state reaches the receiver in order before
		// the next one is sent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the service the receiver started, as the phone would, until its work is done. */
	private Intent runStartedService() throws InterruptedException {
		Intent started = shadowOf(app).getNextStartedService();
		CallOffService service = Robolectric.buildService(CallOffService.class, started).create().startCommand(0, 1).get();
		// Waits for the service's worker thread, so every database move is finished before
		// anything is asserted.
		service.serviceThread.join();
		return started;
	}

	private List<String> column(Cursor c) {
		List<String> values = new ArrayList<String>();
		while (c.moveToNext()) values.add(c.getString(0));
		c.close();
		return values;
	}

	private List<String> callLog(String name) {
		// Returns the remaining call types for that cached name as strings in date order, for
		// example ["1", "3"].
		return column(app.getContentResolver().query(Calls.CONTENT_URI, new String[] {Calls.TYPE},
				Calls.CACHED_NAME + " = ?", new String[] {name}, Calls.DATE));
	}

	private List<String> hidden(String name) {
		return column(new CallLogDatebase(app).getReadableDatabase().rawQuery(
				"SELECT phone_status FROM hide_rec WHERE name = ? ORDER BY date", new String[] {name}));
	}

	@Test
	public void endedIncomingCallMovesTheContactsEntriesToTheHiddenLog() throws Exception {
		listed("Anna Berg", "05550101", 0, true, true);
		Phone.addCall("555-0303", "Cleo Dunn", Calls.INCOMING_TYPE, 1000000300000L);

		// Ringing with a number, then off-hook, then idle mimics an answered incoming call, which
		// the receiver reports as type "1".
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "05550101");
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		Intent started = runStartedService();

		assertEquals("05550101", started.getStringExtra("number"));
		assertEquals("Anna Berg", started.getStringExtra("name"));
		assertEquals("1", started.getStringExtra("type"));
		// The outgoing call on the second number and the missed call move too, although only the
		// incoming call ended.
		assertEquals(List.of(), callLog("Anna Berg"));
		assertEquals(List.of("1", "2", "3"), hidden("Anna Berg"));
		// The phone column keeps the number each call used, so the middle entry carries the
		// appended 9.
		assertEquals(List.of("05550101", "055501019", "05550101"), column(new CallLogDatebase(app).getReadableDatabase()
				.rawQuery("SELECT phone FROM hide_rec ORDER BY date", null)));
		assertEquals(List.of("1"), callLog("Cleo Dunn"));
		Cursor moved = new CallLogDatebase(app).getReadableDatabase().rawQuery(
				"SELECT date FROM hide_rec ORDER BY date", null);
		moved.moveToFirst();
		// The date is stored as text in "yyyy/MM/dd kk:mm" form, taken from the earliest call's
		// milliseconds, not as the raw long.
		assertEquals(android.text.format.DateFormat.format("yyyy/MM/dd kk:mm", 1000000000000L).toString(), moved.getString(0));
		moved.close();
	}

	@Test
	public void eachStatusHidesItsDirectionsOnly() throws Exception {
		listed("Anna Berg", "555-0101", 0, true, true);
		listed("Ben Cole", "555-0202", 1, false, true);
		listed("Cleo Dunn", "555-0303", 2, true, false);
		listed("Dan Eck", "555-0404", 3, false, false);
		// Ben is dialled on his second number. Every call here is reported as type "2", whether or
		// not that contact hides outgoing calls.
		for (String number : new String[] {"555-0101", "555-02029", "555-0303", "555-0404"}) {
			app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
			phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
			phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
			assertEquals("2", runStartedService().getStringExtra("type"));
		}
		assertEquals(List.of("1", "2", "3"), hidden("Anna Berg"));
		// According to these assertions, a missed call ("3") moves only for a contact that hides
		// both directions. Ben and Cleo each keep theirs.
		assertEquals(List.of("2"), hidden("Ben Cole"));
		assertEquals(List.of("1", "3"), callLog("Ben Cole"));
		assertEquals(List.of("1"), hidden("Cleo Dunn"));
		assertEquals(List.of("2", "3"), callLog("Cleo Dunn"));
		// Nothing moves for a contact with both flags off, even though a call with him just ended.
		assertEquals(List.of(), hidden("Dan Eck"));
		assertEquals(List.of("1", "2", "3"), callLog("Dan Eck"));
	}
}
