package com.ellelia.calllog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ellelia.calllog.util.PreferencesUtil;

/**
 * Dial to enter: while the launcher icon is hidden, dialling the password opens the hide list
 * instead of placing the call.
 */
public class DialToEnter extends BroadcastReceiver {

	/**
	 * The manifest's launcher entry, an alias of HomeActivity.
	 */
	private static final String LAUNCHER_ALIAS = "com.ellelia.calllog.Launcher";

	@Override
	public void onReceive(Context context, Intent intent) {
		String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		String password = PreferencesUtil.getPassword(context);
		if (PreferencesUtil.getHideAppIconOrNot(context) && !"".equals(password)
				&& password.equals(number)) {
			// cancels the call
			setResultData(null);
			startMain(context);
		}
	}

	/**
	 * Opens the hide list.
	 */
	public static void startMain(Context context) {
		Intent intent = new Intent(context, HomeActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void disableShortCut(Context context) {
		setShortCut(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	public static void enableShortCut(Context context) {
		setShortCut(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	private static void setShortCut(Context context, int state) {
		context.getPackageManager().setComponentEnabledSetting(
				new ComponentName(context, LAUNCHER_ALIAS), state,
				PackageManager.DONT_KILL_APP);
	}
}
