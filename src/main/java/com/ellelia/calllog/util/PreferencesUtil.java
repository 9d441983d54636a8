package com.ellelia.calllog.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The password, the hide-icon flag and the security question with its answer, kept in the app's
 * SharedPreferences.
 */
public class PreferencesUtil {
	private static final String PASSWORD = "password";
	private static final String HIDE_APP_ICON = "hide_app_icon";
	private static final String QUESTION_ANSWER = "question_answer";

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Gives "" while no password is set.
	 */
	public static String getPassword(Context context) {
		return getPreferences(context).getString(PASSWORD, "");
	}

	public static void setPassword(Context context, String password) {
		getPreferences(context).edit().putString(PASSWORD, password).commit();
	}

	public static boolean getHideAppIconOrNot(Context context) {
		return getPreferences(context).getBoolean(HIDE_APP_ICON, false);
	}

	public static void setHideAppIconOrNot(Context context, boolean hide) {
		getPreferences(context).edit().putBoolean(HIDE_APP_ICON, hide).commit();
	}

	/**
	 * Gives the question and its answer as stored by setAnswer, or "" while none is set;
	 * CommonUtils.convertFormatQuestionAndAnswer reads it back.
	 */
	public static String getAnswer(Context context) {
		return getPreferences(context).getString(QUESTION_ANSWER, "");
	}

	public static void setAnswer(Context context, String question, String answer) {
		JSONObject questionAndAnswer = new JSONObject();
		try {
			questionAndAnswer.put(question, answer);
		} catch (JSONException e) {
			LogManager.definedLog(LogManager.getTrace(e, false));
			return;
		}
		getPreferences(context).edit().putString(QUESTION_ANSWER, questionAndAnswer.toString()).commit();
	}
}
