package com.ellelia.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ellelia.calllog.provider.CallLogDatebase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import phone.CallLogProvider;
import phone.ContactsProvider;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class MaualDeleteActivityTest {
	MaualDeleteActivity activity;
	ListView listView;

	@Before
	public void setUp() {
		Phone.install();
		Phone.addContact("Anna Berg", "555-0101");
		for (int i = 0; i < 3; i++) {
			Phone.addCall("555-010" + i, "Anna Berg", Calls.INCOMING_TYPE, CallLogActivityTest.FIRST + i * CallLogActivityTest.DAY);
			CallLogActivityTest.addHidden("Anna Berg", "555-020" + i, CallLogActivityTest.FIRST + i * CallLogActivityTest.DAY, 90 + i);
		}
		activity = Robolectric.buildActivity(MaualDeleteActivity.class).setup().get();
		listView = activity.findViewById(R.id.call_log_listview);
	}

	private String numbers(Cursor c) {
		StringBuilder numbers = new StringBuilder();
		while (c.moveToNext()) numbers.append(c.getString(0)).append(' ');
		c.close();
		return numbers.toString().trim();
	}

	private String callLog() {
		return numbers(RuntimeEnvironment.getApplication().getContentResolver()
				.query(Calls.CONTENT_URI, new String[] {Calls.NUMBER}, null, null, Calls.DATE));
	}

	private String hidden() {
		return numbers(new CallLogDatebase(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT phone FROM hide_rec ORDER BY date", null));
	}

	private void tick(int row) {
		((CheckBox) listView.getChildAt(row).findViewById(R.id.maual_delete_checkbox)).performClick();
	}

	@Test
	public void deletesTheTickedSystemAndHiddenEntries() {
		assertEquals(3, activity.list.size());
		tick(0);
		tick(2);
		tick(2);
		activity.findViewById(R.id.maual_delete_button).performClick();
		assertEquals("555-0100 555-0101", callLog());
		assertEquals(2, activity.list.size());
		CallLogActivityTest.idle();
		assertEquals(false, ((CheckBox) listView.getChildAt(0).findViewById(R.id.maual_delete_checkbox)).isChecked());

		activity.findViewById(R.id.call_log_hide_button).performClick();
		CallLogActivityTest.idle();
		assertEquals("555-0202", activity.list.get(0).get("log_phone"));
		tick(1);
		activity.findViewById(R.id.maual_delete_button).performClick();
		assertEquals("555-0200 555-0202", hidden());
		assertEquals("555-0100 555-0101", callLog());
	}

	@Test
	public void aRowReusedForTheHiddenLogKeepsItsOwnPhoto() throws Exception {
		Phone.addPhoto(1);
		MaualDeleteActivity screen = Robolectric.buildActivity(MaualDeleteActivity.class).setup().get();
		View row = CallLogActivityTest.rowReusedForTheHiddenLog(screen, screen.listSimpleAdapter, screen.listView);
		assertEquals("555-0202", CallLogActivityTest.text(row, R.id.call_log_number));
		assertNotEquals(R.drawable.head, CallLogActivityTest.drawableId(row, R.id.maual_peopel_image));
	}

	/** The phone's providers, keeping each cursor that they hand out. */
	public static class KeptCalls extends CallLogProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return kept(super.query(uri, projection, selection, selectionArgs, sortOrder));
		}
	}

	public static class KeptContacts extends ContactsProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return kept(super.query(uri, projection, selection, selectionArgs, sortOrder));
		}
	}

	static final List<Cursor> handedOut = Collections.synchronizedList(new ArrayList<Cursor>());

	static Cursor kept(Cursor cursor) {
		handedOut.add(cursor);
		return cursor;
	}

	static int open() {
		synchronized (handedOut) {
			int open = 0;
			for (Cursor cursor : handedOut) if (!cursor.isClosed()) open++;
			return open;
		}
	}

	@Test
	public void aPageLoadClosesEveryCursor() throws Exception {
		handedOut.clear();
		Robolectric.setupContentProvider(KeptCalls.class, "call_log");
		Robolectric.setupContentProvider(KeptContacts.class, "com.android.contacts");
		Phone.addCall("555-0909", "Nobody", Calls.INCOMING_TYPE, CallLogActivityTest.FIRST + 9 * CallLogActivityTest.DAY);
		MaualDeleteActivity screen = Robolectric.buildActivity(MaualDeleteActivity.class).setup().get();
		assertEquals("Nobody", screen.list.get(0).get("name"));
		for (int wait = 0; wait < 500 && open() > 0; wait++) {
			Thread.sleep(10);
			CallLogActivityTest.idle();
		}
		assertTrue(handedOut.size() > 1);
		assertEquals(0, open());
	}

	@Test
	public void nothingTickedDeletesNothing() {
		activity.findViewById(R.id.maual_delete_button).performClick();
		activity.findViewById(R.id.call_log_hide_button).performClick();
		activity.findViewById(R.id.maual_delete_button).performClick();
		assertEquals("555-0100 555-0101 555-0102", callLog());
		assertEquals("555-0200 555-0201 555-0202", hidden());
	}
}
