package com.ellelia.calllog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ellelia.calllog.provider.CallLogDatebase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	long anna, ben;

	@Before
	public void setUp() {
		Phone.install();
		anna = Phone.addContact("Anna Berg", "555-0101", "555-0102");
		ben = Phone.addContact("Ben Cole", "555-0202");
	}

	public static HomeActivity startFromLauncher() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(HomeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0).activityInfo.targetActivity);
		return Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
	}

	public static void pick(Activity home, long contactId) {
		home.findViewById(R.id.button).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(Contacts.CONTENT_URI, pick.getData());
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View row(Activity home, int position) {
		return ((ListView) home.findViewById(R.id.people_listview)).getChildAt(position);
	}

	/** Opens the row's edit dialog, ticks the directions to hide and saves. */
	public static void edit(Activity home, int position, boolean incoming, boolean outgoing) {
		row(home, position).findViewById(R.id.edit_button).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.dialog_imconing_check)).setChecked(incoming);
		((CheckBox) dialog.findViewById(R.id.dialog_outgoing_check)).setChecked(outgoing);
		dialog.findViewById(R.id.dialog_save_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String status(long contactId) {
		Cursor c = new CallLogDatebase(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
				"SELECT people_status FROM hide_peo WHERE people_id = ?", new String[] {String.valueOf(contactId)});
		String status = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return status;
	}

	@Test
	public void addHideAndRemoveContacts() {
		HomeActivity home = startFromLauncher();
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_toast).getVisibility());

		pick(home, anna);
		pick(home, ben);
		pick(home, anna);
		assertEquals(2, home.list.size());
		assertEquals(View.GONE, home.findViewById(R.id.home_toast).getVisibility());
		assertEquals("Anna Berg", ((TextView) row(home, 0).findViewById(R.id.people_name)).getText().toString());
		assertEquals("555-0101, 555-0102", ((TextView) row(home, 0).findViewById(R.id.people_phone)).getText().toString());
		assertEquals("0", status(anna));
		assertEquals(View.VISIBLE, row(home, 0).findViewById(R.id.outgoing_image).getVisibility());

		edit(home, 0, true, false);
		assertEquals("2", status(anna));
		assertEquals(View.VISIBLE, row(home, 0).findViewById(R.id.incoming_image).getVisibility());
		assertEquals(View.INVISIBLE, row(home, 0).findViewById(R.id.outgoing_image).getVisibility());

		row(home, 1).findViewById(R.id.edit_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, home.list.size());
		assertEquals(null, status(ben));
	}

	@Test
	public void editDialogTicksGiveTheStatusCallOffServiceReads() {
		HomeActivity home = startFromLauncher();
		pick(home, anna);
		edit(home, 0, false, true);
		assertEquals("1", status(anna));
		edit(home, 0, true, false);
		assertEquals("2", status(anna));
		edit(home, 0, false, false);
		assertEquals("3", status(anna));
		assertEquals(View.INVISIBLE, row(home, 0).findViewById(R.id.incoming_image).getVisibility());
		edit(home, 0, true, true);
		assertEquals("0", status(anna));
	}
}
