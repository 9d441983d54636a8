package com.ellelia.calllog.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.ellelia.calllog.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CommonUtils {

	/**
	 * Reads back what PreferencesUtil.setAnswer stores: question to answer.
	 */
	public static HashMap<String, String> convertFormatQuestionAndAnswer(String questionAndAnswer) {
		HashMap<String, String> answerMap = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(questionAndAnswer);
			for (Iterator<String> it = json.keys(); it.hasNext();) {
				String question = it.next();
				answerMap.put(question, json.getString(question));
			}
		} catch (JSONException e) {
			LogManager.definedLog(LogManager.getTrace(e, false));
		}
		return answerMap;
	}

	/**
	 * Gives the questions with the saved one first and the others after it in their order.
	 */
	public static List<String> replaceCurQuestion(String curQuestion, List<String> questions) {
		List<String> replaceList = new ArrayList<String>();
		replaceList.add(curQuestion);
		for (String question : questions) {
			if (!question.equals(curQuestion)) {
				replaceList.add(question);
			}
		}
		return replaceList;
	}

	/**
	 * Without a mounted SD card, says so and sends "action_quit_app", which closes every screen.
	 */
	public static void checkSDCardAlive(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(context, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
			context.sendBroadcast(new Intent("action_quit_app"));
		}
	}
}
