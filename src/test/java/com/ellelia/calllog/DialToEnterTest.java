package com.ellelia.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.ellelia.calllog.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialToEnterTest {
	Application app;
	SettingActivity settings;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/** Dials the number as the phone does, and gives the number the call goes on with (null: cancelled). */
	private String dial(String number) {
		final String[] dialled = new String[1];
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
				null, new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						dialled[0] = getResultData();
					}
				}, null, Activity.RESULT_OK, number, null);
		SettingActivityTest.idle();
		return dialled[0];
	}

	private int launcherIcon() {
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, "com.ellelia.calllog.Launcher"));
	}

	/**
	 * The notice last asked for with showDialog. Robolectric's showDialog calls only
	 * onCreateDialog(int), where Android calls onCreateDialog(int, Bundle), so it is built here.
	 */
	private String notice() {
		AlertDialog notice = (AlertDialog) settings.onCreateDialog(shadowOf(settings).getLastShownDialogId(), null);
		notice.show();
		return shadowOf(notice).getMessage().toString();
	}

	@Test
	public void hiddenIconAndDiallingThePasswordOpensTheHideList() {
		SettingActivityTest.enterPassword(settings, null, "2468", "2468");
		SettingActivityTest.tap(settings, "setting_dialtoenter_key");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, launcherIcon());
		assertEquals(true, PreferencesUtil.getHideAppIconOrNot(app));
		assertEquals(app.getString(R.string.setting_dialtoenter_dialogsummary), notice());

		assertEquals("5550101", dial("5550101"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(dial("2468"));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
		Robolectric.buildActivity(HomeActivity.class, opened).setup();

		SettingActivityTest.tap(settings, "setting_dialtoenter_key");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, launcherIcon());
		assertEquals(false, PreferencesUtil.getHideAppIconOrNot(app));
		assertEquals(app.getString(R.string.setting_dialtoenter_dialogsummary2), notice());
	}

	@Test
	public void passwordDialDoesNotOpenWithoutTheFlagOrAPassword() {
		SettingActivityTest.enterPassword(settings, null, "2468", "2468");
		assertEquals("2468", dial("2468"));
		SettingActivityTest.tap(settings, "setting_dialtoenter_key");
		SettingActivityTest.tap(settings, "setting_reset_key");
		Activity reset = Robolectric.buildActivity(SettingResetPwdActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		SettingActivityTest.tap((SettingResetPwdActivity) reset, "setting_delete_key");
		assertEquals("", dial(""));
		assertEquals("2468", dial("2468"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
