/*
 * Robolectric tests of CallLogActivity and of the bottom bar the three screens share. setUp
 * installs the Phone helper with two contacts, only Anna having a photo; tests add system calls
 * through Phone and hidden entries straight into hide_rec, then build the activity and check rows,
 * paging, the hidden-log switch, notes, the call-back intent and the back-key dialog. idle runs
 * the main looper so posted work such as page loads and photo results lands before the assertions.
 */
package com.ellelia.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellelia.calllog.provider.CallLogDatebase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class CallLogActivityTest {
	/**
	 * Milliseconds in a day, 86,400,000; the long literal keeps products like 64 * DAY in long
	 * arithmetic.
	 */
	static final long DAY = 24 * 3600000L;
	static final long FIRST = 1700000000000L;
	/**
	 * Contact id of Anna, used to find her photo URI in imageUriMap.
	 */
	long anna;

	@Before
	public void setUp() {
		Phone.install();
		anna = Phone.addContact("Anna Berg", "555-0101");
		Phone.addPhoto(anna);
		Phone.addContact("Ben Cole", "555-0202");
	}

	/** A hidden entry as CallOffService writes it. */
	static void addHidden(String name, String phone, long date, long callLogId) {
		SQLiteDatabase db = new CallLogDatebase(RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("people_id", "1");
		values.put("name", name);
		values.put("phone", phone);
		values.put("date", DateFormat.format("yyyy/MM/dd kk:mm", date).toString());
		values.put("calllog_id", String.valueOf(callLogId));
		values.put("phone_status", "1");
		db.insert("hide_rec", null, values);
		db.close();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the list to its last row, as a user's fling does. */
	static void scrollToEnd(ListView listView) {
		// Selecting the last row is what makes the activity load its next page; idle lets that
		// load finish.
		listView.setSelection(listView.getCount() - 1);
		idle();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Gives 0 when the view has no drawable, otherwise the resource id the drawable was created
	 * from.
	 */
	static int drawableId(View row, int id) {
		android.graphics.drawable.Drawable drawable = ((ImageView) row.findViewById(id)).getDrawable();
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	/**
	 * Shows the all log's first row and lets its photo lookup finish, then switches to the hidden
	 * log and shows its first row in the same view, as the list does when it reuses a row. The
	 * lookup's result is delivered last. Gives the row.
	 */
	static View rowReusedForTheHiddenLog(Activity activity, Adapter adapter, ViewGroup parent) throws InterruptedException {
		idle();
		// Snapshots the running threads so any thread started by getView, the photo lookup, can be
		// told apart and joined for up to five seconds.
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		View row = adapter.getView(0, null, parent);
		for (Thread lookup : Thread.getAllStackTraces().keySet()) {
			if (!running.contains(lookup)) lookup.join(5000);
		}
		activity.findViewById(R.id.call_log_hide_button).performClick();
		// Rebinds the same view to the hidden log's first row, as a list does when reusing it;
		// idle then delivers the earlier lookup's result last.
		adapter.getView(0, row, parent);
		idle();
		return row;
	}

	@Test
	public void listsNewestFirstInPagesAndSwitchesToTheHiddenLog() throws Exception {
		// 64 outgoing calls from Ben one day apart plus Anna's newest call make 65 system calls;
		// the hidden entry is a day older than all of them.
		for (int i = 0; i < 64; i++) {
			Phone.addCall("555-0202", "Ben Cole", Calls.OUTGOING_TYPE, FIRST + i * DAY);
		}
		Phone.addCall("555-0101", "Anna Berg", Calls.INCOMING_TYPE, FIRST + 64 * DAY);
		addHidden("Anna Berg", "555-0101", FIRST - DAY, 99);
		CallLogActivity activity = Robolectric.buildActivity(CallLogActivity.class).setup().get();
		ListView listView = activity.findViewById(R.id.call_log_listview);
		// The first page holds 30 rows, newest first, so Anna's call is row 0.
		assertEquals(30, activity.list.size());
		View first = listView.getChildAt(0);
		assertEquals("Anna Berg", text(first, R.id.calllog_name));
		assertEquals("555-0101", text(first, R.id.call_log_number));
		assertEquals(DateFormat.format("MM/dd", FIRST + 64 * DAY).toString(), text(first, R.id.calllog_date));
		assertEquals(DateFormat.format("kk:mm", FIRST + 64 * DAY).toString(), text(first, R.id.calllog_time));
		// Polls up to 500 times 10 ms, five seconds, until Ben's row has an image and Anna's photo
		// URI is cached.
		for (int wait = 0; wait < 500 && (drawableId(listView.getChildAt(1), R.id.calllog_people_image) == 0
				|| !activity.imageUriMap.containsKey(String.valueOf(anna))); wait++) {
			Thread.sleep(10);
			idle();
		}
		Thread.sleep(50);
		idle();
		// Ben has no photo, so his row gets the head drawable, while Anna's row shows something
		// else.
		assertEquals(R.drawable.head, drawableId(listView.getChildAt(1), R.id.calllog_people_image));
		assertEquals(Uri.parse("content://com.android.contacts/contacts/" + anna + "/photo"),
				activity.imageUriMap.get(String.valueOf(anna)));
		assertNotEquals(R.drawable.head, drawableId(first, R.id.calllog_people_image));

		scrollToEnd(listView);
		assertEquals(60, activity.list.size());
		// Row k is the call from day 64 - k, so row 30 is day 34.
		assertEquals(DateFormat.format("MM/dd", FIRST + 34 * DAY).toString(), activity.list.get(30).get("date"));
		scrollToEnd(listView);
		// The second scroll loads the last 5 of 65; the third finds nothing more and the size
		// stays 65.
		assertEquals(65, activity.list.size());
		scrollToEnd(listView);
		assertEquals(65, activity.list.size());

		activity.findViewById(R.id.call_log_hide_button).performClick();
		idle();
		// The hidden log shows only the hide_rec entry, typed "1", with the hidden background and
		// the hidden button selected.
		assertEquals(1, activity.list.size());
		assertEquals("1", activity.list.get(0).get("type"));
		assertEquals(R.drawable.list_log_hidden_background,
				shadowOf(listView.getChildAt(0).findViewById(R.id.call_log_background_linear).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.hidden_log_selected,
				shadowOf(activity.findViewById(R.id.call_log_hide_button).getBackground()).getCreatedFromResId());
		activity.findViewById(R.id.call_log_all_button).performClick();
		// Switching back reloads only the first page, 30 rows rather than the 65 loaded before.
		assertEquals(30, activity.list.size());
		assertEquals(R.drawable.all_log_selected,
				shadowOf(activity.findViewById(R.id.call_log_all_button).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aRowReusedForTheHiddenLogKeepsItsOwnPhoto() throws Exception {
		Phone.addCall("555-0202", "Ben Cole", Calls.INCOMING_TYPE, FIRST);
		addHidden("Anna Berg", "555-0101", FIRST, 99);
		CallLogActivity activity = Robolectric.buildActivity(CallLogActivity.class).setup().get();
		View row = rowReusedForTheHiddenLog(activity, activity.listSimpleAdapter, activity.findViewById(R.id.call_log_listview));
		assertEquals("Anna Berg", text(row, R.id.calllog_name));
		// The row's only system call is Ben's, whose late lookup gives the head drawable; the
		// reused row showing Anna must not take it.
		assertNotEquals(R.drawable.head, drawableId(row, R.id.calllog_people_image));
	}

	private void writeNote(Activity activity, int row, String text) {
		((ListView) activity.findViewById(R.id.call_log_listview)).getChildAt(row)
				.findViewById(R.id.calllog_note_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText note = dialog.findViewById(R.id.note_edittext);
		note.setText(text);
		// A null text presses cancel instead of save.
		dialog.findViewById(text == null ? R.id.note_cancel_button : R.id.note_save_button).performClick();
		idle();
	}

	private String notes() {
		Cursor c = new CallLogDatebase(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT calllog_id, note FROM call_log_note", null);
		StringBuilder notes = new StringBuilder();
		while (c.moveToNext()) notes.append(c.getString(0)).append('=').append(c.getString(1)).append(';');
		c.close();
		return notes.toString();
	}

	@Test
	public void noteIsSavedChangedAndKeptByTheHiddenEntry() {
		long call = Phone.addCall("555-0101", "Anna Berg", Calls.INCOMING_TYPE, FIRST);
		Phone.addCall("555-0202", "Ben Cole", Calls.INCOMING_TYPE, FIRST - DAY);
		// The hidden entry reuses the call's id as calllog_id, linking it to the same note.
		addHidden("Anna Berg", "555-0101", FIRST, call);
		CallLogActivity activity = Robolectric.buildActivity(CallLogActivity.class).setup().get();
		ListView listView = activity.findViewById(R.id.call_log_listview);
		assertEquals(R.drawable.note, drawableId(listView.getChildAt(0), R.id.calllog_note_button));

		writeNote(activity, 0, "call back on Monday");
		assertEquals(call + "=call back on Monday;", notes());
		// Only the noted row switches to note_selected; Ben's row keeps the plain icon.
		assertEquals(R.drawable.note_selected, drawableId(listView.getChildAt(0), R.id.calllog_note_button));
		assertEquals(R.drawable.note, drawableId(listView.getChildAt(1), R.id.calllog_note_button));

		listView.getChildAt(0).findViewById(R.id.calllog_note_button).performClick();
		assertEquals("call back on Monday",
				((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.note_edittext)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.note_cancel_button).performClick();
		writeNote(activity, 0, "called back");
		// Saving again replaces the note, so there is still one entry for the call.
		assertEquals(call + "=called back;", notes());

		activity.findViewById(R.id.call_log_hide_button).performClick();
		idle();
		// The hidden entry with the same calllog_id shows the note icon and the latest text.
		assertEquals(R.drawable.note_selected, drawableId(listView.getChildAt(0), R.id.calllog_note_button));
		listView.getChildAt(0).findViewById(R.id.calllog_note_button).performClick();
		assertEquals("called back",
				((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.note_edittext)).getText().toString());
	}

	@Test
	public void callIconCallsTheNumberBack() {
		Phone.addCall("555-0101", "Anna Berg", Calls.MISSED_TYPE, FIRST);
		CallLogActivity activity = Robolectric.buildActivity(CallLogActivity.class).setup().get();
		((ListView) activity.findViewById(R.id.call_log_listview)).getChildAt(0)
				.findViewById(R.id.calllog_call_button).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		// A missed call's call button starts ACTION_CALL with a tel: URI of the row's number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:555-0101"), call.getData());
	}

	@Test
	public void bottomBarMovesBetweenScreensAndSettingOpens() {
		Class<?>[] screens = {HomeActivity.class, CallLogActivity.class, MaualDeleteActivity.class};
		// HomeActivity's setting button id differs from the other two screens'.
		int[] settingButtons = {R.id.btn_setting, R.id.setting_button, R.id.setting_button};
		// Covers all nine from and to pairs: the from screen's button is selected, clicking any
		// button, even its own, starts that screen and finishes the current one.
		for (int from = 0; from < screens.length; from++) {
			for (int to = 0; to < screens.length; to++) {
				MenuActivity activity = (MenuActivity) Robolectric
						.buildActivity(screens[from].asSubclass(Activity.class)).setup().get();
				View[] buttons = {activity.hideListButton, activity.callLogButton, activity.maualDeleteButton};
				assertEquals(R.drawable.bottom_button_selected, shadowOf(buttons[from].getBackground()).getCreatedFromResId());
				assertEquals(from == to ? R.drawable.bottom_button_selected : R.drawable.bottom_button,
						shadowOf(buttons[to].getBackground()).getCreatedFromResId());
				buttons[to].performClick();
				assertEquals(screens[to].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
				assertTrue(activity.isFinishing());
			}
			Activity activity = Robolectric.buildActivity(screens[from].asSubclass(Activity.class)).setup().get();
			activity.findViewById(settingButtons[from]).performClick();
			assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void backAsksBeforeLeaving() {
		CallLogActivity activity = Robolectric.buildActivity(CallLogActivity.class).setup().get();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.exit_application_message), shadowOf(ask).getMessage().toString());
		// The negative button keeps the activity; the positive one, on the second back press,
		// finishes it.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}
}
