/*
 * Builds a settings screen with two entries: one stores an empty string as the password, and the
 * other opens a dialog for choosing and answering a security question. The dialog offers five
 * preset questions in a spinner, and choosing the fifth shows a text field for the user's own
 * question. When an answer is already stored, the spinner order and the text field are set up from
 * it. The screen closes itself on an "action_quit_app" broadcast, and it checks the SD card
 * whenever it resumes.
 */
package com.ellelia.calllog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ellelia.calllog.util.CommonUtils;
import com.ellelia.calllog.util.LogManager;
import com.ellelia.calllog.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Settings for deleting the password and setting the security question
 */
public class SettingResetPwdActivity extends PreferenceActivity {

	/**
	 * Created again on each click of the question preference, and dismissed by that dialog's OK
	 * and Cancel handlers.
	 */
	private Dialog questionDialog;
	/**
	 * This field and the widget fields below it are bound again by getSetQuestionView each time a
	 * dialog is built, so they refer to the views of the latest dialog.
	 */
	private Button question_ok;
	private Button question_cancel;
	private EditText answer_text;
	private EditText other_question_text;
	/**
	 * Written by the spinner's selection listener and read by the OK handler, so it holds the
	 * label of the preset currently selected.
	 */
	private String question_text;
	private Spinner spinner;
	private Preference p_delete;
	private Preference p_question;
	private Context mContext;
	private LayoutInflater mLayoutInflater;

	/**
	 * Runs the delayed second SD card check that onResume posts.
	 */
	protected Handler mHandler = new Handler();

	/**
	 * Lets another part of the app close this screen by sending the "action_quit_app" broadcast;
	 * it is registered in onCreate and unregistered in onDestroy.
	 */
	protected BroadcastReceiver mQuitAppReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is added, and
		// addPreferencesFromResource below adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mContext = this;
		LogManager.getInstance().init(this); // 拦截异常
		addPreferencesFromResource(R.xml.setting_resetpwd);
		mLayoutInflater = getLayoutInflater();
		// register broadcast receiver
		registerReceiver(mQuitAppReceiver, new IntentFilter(
				"action_quit_app"));
		// findViews must run first, because initViews attaches listeners to the two preferences it
		// looks up.
		findViews();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// check sdcard exists now and again after 3 seconds.
		CommonUtils.checkSDCardAlive(mContext);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				CommonUtils.checkSDCardAlive(mContext);
			}
		}, 3 * 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mQuitAppReceiver);
	}

	private void findViews() {
		// These keys must match the keys in R.xml.setting_resetpwd, or findPreference returns null
		// and initViews fails.
		p_delete = findPreference("setting_delete_key");
		p_question = findPreference("setting_security_question");
	}

	private void initViews() {
		p_delete.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				PreferencesUtil.setPassword(mContext, "");
				Toast.makeText(mContext, R.string.delete_success,
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		p_question.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The content is rebuilt on every click, so the dialog reflects whatever question
				// is stored at that moment.
				questionDialog = new Dialog(mContext);
				questionDialog.setTitle(R.string.setting_security_question);
				questionDialog.setContentView(getSetQuestionView());
				questionDialog.show();
				return true;
			}
		});
	}

	private View getSetQuestionView() {
		View ret = mLayoutInflater.inflate(
				R.layout.vaultypro_setting_question_view, null);
		spinner = (Spinner) ret.findViewById(R.id.spinnerId);
		other_question_text = (EditText) ret
				.findViewById(R.id.other_question_edit);
		answer_text = (EditText) ret.findViewById(R.id.answer_edit);
		question_ok = (Button) ret.findViewById(R.id.question_ok);
		question_cancel = (Button) ret.findViewById(R.id.question_cancel);
		// Holds the five preset labels in resource order; question5, the last one, is the entry
		// that lets the user type a question.
		List<String> list = new ArrayList<String>();
		String quesitonAndAnswer = PreferencesUtil.getAnswer(mContext);
		String question1 = getResources().getString(R.string.question1);
		String question2 = getResources().getString(R.string.question2);
		String question3 = getResources().getString(R.string.question3);
		String question4 = getResources().getString(R.string.question4);
		String question5 = getResources().getString(R.string.question5);
		list.add(question1);
		list.add(question2);
		list.add(question3);
		list.add(question4);
		list.add(question5);
		// Exist question and answer
		if (quesitonAndAnswer != null && !"".equals(quesitonAndAnswer)) {
			HashMap<String, String> answerMap = CommonUtils
					.convertFormatQuestionAndAnswer(quesitonAndAnswer);
			if (answerMap.size() > 0) {
				List<String> otherList = new ArrayList<String>(
						answerMap.keySet());
				String otherQuestion = otherList.get(0); // Just one
				if (!list.contains(otherQuestion)) {
					// A stored question that matches no preset was typed by the user, so reversing
					// moves question5 from last place to first, where the spinner starts, and the
					// text field shows the stored question.
					Collections.reverse(list);
					other_question_text.setVisibility(View.VISIBLE);
					other_question_text.setEnabled(false);
					other_question_text.setText(otherQuestion);
				} else {
					// The stored question is one of the presets, so the spinner gets whatever list
					// CommonUtils.replaceCurQuestion returns for it.
					List<String> replaceList = CommonUtils.replaceCurQuestion(
							otherQuestion, list);
					list.clear();
					list.addAll(replaceList);
				}
			}
		}
		spinner.setAdapter(new ArrayAdapter<String>(mContext,
				R.layout.vaultypro_setting_question_view_item, R.id.textViewId,
				list));
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// This also runs for the spinner's initial selection, so the text field starts
				// hidden unless the entry at position 0 is question5.
				question_text = list.get(position);
				other_question_text.setVisibility(View.GONE);
				Log.e("question_text===>", question_text + "<<<>>>"
						+ question5 + "----");
				if (question_text.equals(question5)) {
					other_question_text.setVisibility(View.VISIBLE);
					other_question_text.setFocusableInTouchMode(true);
					other_question_text.requestFocus();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		question_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String answer = answer_text.getText().toString();
				// Input is checked in this order: the answer, then the selected question, then,
				// for question5, the typed question. Each failure shows a toast and keeps the
				// dialog open.
				if ("".equals(answer)) {
					Toast.makeText(mContext, R.string.answer_prompt,
							Toast.LENGTH_SHORT).show();
					return;
				} else if ("".equals(question_text)) {
					Toast.makeText(mContext, R.string.question_prompt,
							Toast.LENGTH_SHORT).show();
					return;
				}
				String question = question_text;
				// With question5 selected, the question typed by the user is stored in place of
				// the preset label.
				if (question5.equals(question)) {
					question = other_question_text.getText().toString();
					if ("".equals(question)) {
						Toast.makeText(mContext, R.string.question_prompt,
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				PreferencesUtil.setAnswer(mContext, question, answer);
				Toast.makeText(mContext, R.string.question_success,
						Toast.LENGTH_SHORT).show();
				questionDialog.dismiss();
			}
		});
		question_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				questionDialog.dismiss();
			}
		});
		return ret;
	}

}
