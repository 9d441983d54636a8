package com.ellelia.calllog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;

/**
 * Starts the app as the phone does: `mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false`.
 * The phone has a few contacts and calls; the user picks two contacts in the contacts app.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Phone.install();
		long anna = Phone.addContact("Anna Berg", "555-0101", "555-0102");
		long ben = Phone.addContact("Ben Cole", "555-0202");
		Phone.addContact("Cleo Dunn", "555-0303");
		long now = System.currentTimeMillis();
		Phone.addCall("555-0101", "Anna Berg", Calls.INCOMING_TYPE, now - 3600000);
		Phone.addCall("555-0202", "Ben Cole", Calls.OUTGOING_TYPE, now - 1800000);
		Phone.addCall("555-0303", "Cleo Dunn", Calls.MISSED_TYPE, now - 600000);

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityInfo entry = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0).activityInfo;
		String screen = entry.targetActivity != null ? entry.targetActivity : entry.name;
		System.out.println("launcher entry: " + entry.name + " -> " + screen);
		Activity activity = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), launcher)
				.setup().get();

		for (long contact : new long[] {anna, ben}) {
			activity.findViewById(R.id.button).performClick();
			Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
			shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
					new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, contact)));
		}
		shadowOf(Looper.getMainLooper()).idle();
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
		} else if (view instanceof ImageView) {
			System.out.println(indent + view.getClass().getSimpleName() + " "
					+ view.getResources().getResourceEntryName(view.getId()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
