/*
 * Builds the settings screen from a preference XML and wires each entry to an action. The actions
 * are a full-screen dialog with an on-screen digit keypad to set or change a numeric password, a
 * follow-up dialog to choose a security question and answer, a toggle that hides or restores the
 * launcher shortcut, and send intents for feedback, sharing and mailing the log file. Inside the
 * password dialog every keypad press and clear is routed through the shared
 * CommonConstants.currentModel value, which the touch listeners on the three fields set to 1, 2 or
 * 3 to pick the target field. Saving a password opens the question dialog only when no answer is
 * stored yet. A broadcast with action "action_quit_app" finishes the activity; the receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.ellelia.calllog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ellelia.calllog.util.CommonConstants;
import com.ellelia.calllog.util.CommonUtils;
import com.ellelia.calllog.util.LogManager;
import com.ellelia.calllog.util.PreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SettingActivity extends PreferenceActivity{
	/**
	 * Ids passed to showDialog; onCreateDialog maps the first to the notice shown after the
	 * shortcut is hidden and the second to the notice shown after it is restored.
	 */
	final int DIALOG_DIALTOENTER1 = 0x65;
	final int DIALOG_DIALTOENTER2 = 0x66;
	/**
	 * Created on the thread that builds the activity, and used by onResume to repeat the SD card
	 * check after a delay.
	 */
	protected Handler mHandler = new Handler();
	private Context mContext;
	private Preference p_passwd;
	private Preference p_exception;
	private Preference p_reset;
	private Preference p_share_friend; //分享给朋友
	private CheckBoxPreference p_dialToEnter;
	private Preference p_feedback;
	private Dialog passwdDialog;
	/**
	 * Stored password, reread on each click of the password entry. A null or empty value means
	 * none is set, which picks the dialog title and hides the original-password field; the ok
	 * handler only checks the original entry when this is not the empty string.
	 */
	private String password;
	private EditText et_original_passwd, et_new_passwd, et_again_passwd; //原始密码，新密码，重复新密码
	private LayoutInflater mLayoutInflater;
	/**
	 * Keypad buttons indexed by the digit they enter, refilled each time the password view is
	 * built.
	 */
	private Button[] buttonArrays = new Button[10];
	
	private Spinner spinner; //问题下拉框
	private EditText other_question_text; //自定义问题
	private EditText answer_text; //答案
	private Button question_ok; //设置问题<确定>按钮
	private Button question_cancel; //设置问题<取消>按钮
	private Dialog questionDialog; //设置问题Dialog
	/**
	 * Question chosen in the spinner; written by the item-selected listener and read by the
	 * question ok button.
	 */
	private String question_text; //问题
	
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is added, so this precedes
		// addPreferencesFromResource.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered before the preferences load so a quit broadcast can close this screen;
		// onDestroy unregisters the same receiver object.
		registerReceiver(mQuitAppReceiver, new IntentFilter("action_quit_app"));
		super.onCreate(savedInstanceState);
		mContext = this;
		LogManager.getInstance().init(this);
		addPreferencesFromResource(R.xml.setting);
		this.mLayoutInflater = getLayoutInflater();
		// findViews must run before initViews, which attaches listeners to every preference it
		// looks up.
		findViews();
		initViews();
	}

	protected void onResume() {
		super.onResume();
		// Checks the SD card at once, then again three seconds later through mHandler.
		CommonUtils.checkSDCardAlive(mContext) ;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				CommonUtils.checkSDCardAlive(mContext);
			}
		}, 3000L);
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mQuitAppReceiver);
	}
	
	private void findViews(){
		// Each key must match a preference key in R.xml.setting, since initViews dereferences
		// every field set here.
		p_passwd = findPreference("setting_passwd_key");
		p_reset = findPreference("setting_reset_key");
		p_dialToEnter = (CheckBoxPreference)findPreference("setting_dialtoenter_key");
		p_feedback = findPreference("setting_feedback_key");
		p_share_friend = findPreference("setting_share_friend_key");
		p_exception = findPreference("setting_feedback_exception_key");
	}
	
	private void initViews(){
		p_passwd.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Read again on every click so the dialog reflects a password saved since it was
				// last opened; getSetPasswordView and the ok handler read the same field.
				password = PreferencesUtil.getPassword(mContext);
				int dialogTitleId = 0;
				if(password != null && !"".equals(password)){
					dialogTitleId = R.string.setting_modify_passwd;
				}else{
					dialogTitleId = R.string.setting_init_passwd;
				}
				// A new dialog is built on each click, and getSetPasswordView rebinds the
				// edit-text fields to the views of this new dialog.
				passwdDialog = new Dialog(mContext, R.style.Dialog_Fullscreen_Setting);
				passwdDialog.setTitle(dialogTitleId);
				passwdDialog.setContentView(getSetPasswordView());
				passwdDialog.show();
				return true;
			}
		});
		
		p_reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(mContext, SettingResetPwdActivity.class));
				return true;
			}
		});
		
		// The checkbox starts from the stored flag so its tick matches whether the shortcut is
		// currently hidden.
		p_dialToEnter.setChecked(PreferencesUtil.getHideAppIconOrNot(mContext));
		p_dialToEnter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// When this listener runs the checkbox has already toggled, so isChecked gives the
				// new state; it is saved and then applied, with checked hiding the shortcut and
				// showing the first notice, unchecked restoring it and showing the second.
				PreferencesUtil.setHideAppIconOrNot(mContext, p_dialToEnter.isChecked());
				if(p_dialToEnter.isChecked()) {
					showDialog(DIALOG_DIALTOENTER1);
					DialToEnter.disableShortCut(mContext);
				} else {
					showDialog(DIALOG_DIALTOENTER2);
					DialToEnter.enableShortCut(mContext);
				}
				return true;
			}
		});
		
		p_feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Opens a chooser for a send intent prefilled with the feedback address and
				// subject; no body text is set.
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.setting_feedback_email_address) });
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.setting_feedback_email_title));
				i.setType("plain/text");
				startActivity(Intent.createChooser(i, getResources().getString(R.string.setting_choose_email_client)));
				return true;
			}
		});
		
		//recommend to friends
		p_share_friend.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				// Unlike feedback, no recipient is set; only the share text and subject come from
				// resources.
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.setting_share_email_content));
				i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.setting_share_email_title));
				i.setType("plain/text");
				startActivity(Intent.createChooser(i, getResources().getString(R.string.setting_choose_email_client)));
				return true;
			}
		});
		
		//bug feedback
		p_exception.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				// The subject joins the formatted current time, the text " Log -- v" and the app
				// version string, and the file from LogManager.getFile() is attached as a file
				// Uri.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
				String time = sdf.format(new Date());
				i.putExtra(Intent.EXTRA_SUBJECT, time + " Log -- v" + getResources().getString(R.string.app_version));
				i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.setting_feedback_email_address) });
				i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(LogManager.getFile()));//附件
				i.setType("plain/text");
				startActivity(Intent.createChooser(i, getResources().getString(R.string.setting_choose_email_client)));
				return true;
			}
		});
	}
	
	/**
	 * Finishes this activity on any broadcast it receives; it is registered only for the quit
	 * action.
	 */
	protected BroadcastReceiver mQuitAppReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	/**
	 * Android calls this on the first showDialog for each id and reuses the created dialog
	 * afterwards. Any other id returns null, and the ok buttons add nothing beyond the default
	 * dismissal.
	 */
	protected Dialog onCreateDialog(int id, Bundle args) {
		AlertDialog dialog = null;
		switch(id) {
		case DIALOG_DIALTOENTER1 : {
			dialog = new AlertDialog.Builder(mContext)
			.setTitle(R.string.setting_dialtoenter_title)
			.setMessage(R.string.setting_dialtoenter_dialogsummary)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface,
						int which) {
					
				}
			})
			.create();
		} break;
		case DIALOG_DIALTOENTER2 : {
			dialog = new AlertDialog.Builder(mContext)
			.setTitle(R.string.setting_dialtoenter_title)
			.setMessage(R.string.setting_dialtoenter_dialogsummary2)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface,
						int which) {
					
				}
			})
			.create();
		} break;
		}
		return dialog;
	}

	/**
	 * 构建设置密码界面
	 * @return
	 */
	private View getSetPasswordView(){
		// Inflated without a parent; each call replaces the three edit-text fields with the views
		// of this layout.
		View ret = mLayoutInflater.inflate(R.layout.vaultypro_setting_passwd_view, null);
		et_original_passwd = (EditText) ret.findViewById(R.id.et_original_passwd);
		et_new_passwd = (EditText) ret.findViewById(R.id.et_new_passwd);
		et_again_passwd = (EditText) ret.findViewById(R.id.et_again_passwd);
		Button btn_set_passwd_ok = (Button) ret.findViewById(R.id.btn_ok);
		Button btn_set_passwd_cancel = (Button) ret.findViewById(R.id.btn_cancel);
		
		btn_set_passwd_ok.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		btn_set_passwd_ok.setTextColor(Color.WHITE);
		btn_set_passwd_ok.setTextSize(17);
		btn_set_passwd_ok.setText(R.string.ok);
		btn_set_passwd_cancel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		btn_set_passwd_cancel.setTextColor(Color.WHITE);
		btn_set_passwd_cancel.setTextSize(17);
		btn_set_passwd_cancel.setText(R.string.clear);
		
		//设置密码可以编辑
		et_original_passwd.setFocusableInTouchMode(true);
		et_new_passwd.setFocusableInTouchMode(true);
		et_again_passwd.setFocusableInTouchMode(true);
		// Overwritten with 2 near the end of this method when no password exists and the original
		// field is hidden.
		CommonConstants.currentModel = 1;//初始状态下，当前可编辑密码项为原始密码
		//click到原始密码编辑框
		et_original_passwd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent){
				switch (motionEvent.getAction()) {
				// Only the release of a tap switches the target; 1, 2 and 3 select the original,
				// new and repeated fields in switchEditText and switchMoveEditText.
				case MotionEvent.ACTION_UP:
					CommonConstants.currentModel = 1;
					et_original_passwd.requestFocus();
					break;
				default:
					break;
				}
				return true;
			}
		});
		//click到新密码编辑框
		et_new_passwd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent){
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_UP:
					CommonConstants.currentModel = 2;
					et_new_passwd.requestFocus();
					break;
				default:
					break;
				}
				return true;
			}
		});
		//click到重复新密码编辑框
		et_again_passwd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent){
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_UP:
					CommonConstants.currentModel = 3;
					et_again_passwd.requestFocus();
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		//数字按钮1-9的id连续
		for(int i = 1; i < buttonArrays.length; i++){
			// Buttons 1 to 9 are looked up at consecutive ids: digit i sits at btn1 plus (i - 1),
			// so digit 9 is btn1 plus 8. Index 0 is left for the separate lookup below.
			buttonArrays[i] = (Button) ret.findViewById(R.id.btn1 + (i - 1));
		}
		// Zero has its own id and takes index 0, so buttonArrays[d] is the button for digit d.
		buttonArrays[0] = (Button) ret.findViewById(R.id.btn0);
		
		// Each digit button reads currentModel at click time, so after tapping the repeat field a
		// press of 7 appends "7" to that field.
		buttonArrays[0].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel,"0");
			}
		});
		
		buttonArrays[1].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel,"1");
			}
		});
		
		buttonArrays[2].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel,"2");
			}
		});
		
		buttonArrays[3].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel,"3");
			}
		});
		
		buttonArrays[4].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel,"4");
			}
		});
		
		buttonArrays[5].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel,"5");
			}
		});
		
		buttonArrays[6].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel,"6");
			}
		});
		
		buttonArrays[7].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel,"7");
			}
		});
		
		buttonArrays[8].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel,"8");
			}
		});
		
		buttonArrays[9].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switchEditText(CommonConstants.currentModel,"9");
			}
		});
		
		
		//设置密码 <确定>按钮
		btn_set_passwd_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: original password, then new
				// and repeat matching, then both non-empty. For example, with 1234 stored and 1234
				// entered as original, new 56 and repeat 57 pass the first check, fail the second,
				// and clear both new fields.
				if(!"".equals(password)){
					if(""
						.equals(et_original_passwd.getText().toString()) || !password
						.equals(et_original_passwd.getText().toString().trim())){
							et_original_passwd.setText("");
							Toast.makeText(mContext, R.string.setting_original_passwd_error, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Comparison uses trimmed text, so two blank fields match here and are caught by
				// the empty check below with the null-password message instead.
				if(!(et_again_passwd.getText().toString().trim())
						.equals(et_new_passwd.getText().toString().trim())){
					et_again_passwd.setText("");
					et_new_passwd.setText("");
					Toast.makeText(mContext, R.string.setting_new_passwd_error, Toast.LENGTH_SHORT).show();
					return;
				}
				if("".equals(et_again_passwd.getText().toString().trim())
						|| "".equals(et_new_passwd.getText().toString().trim())){
					et_again_passwd.setText("");
					et_new_passwd.setText("");
					Toast.makeText(mContext, R.string.setting_new_passwd_null_error, Toast.LENGTH_SHORT).show();
					return;
				}
				
				//隐藏设置密码对话框
				passwdDialog.dismiss();
				
				//保存新密码
				PreferencesUtil.setPassword(mContext, et_again_passwd.getText().toString().trim());
				
				//尚未设置密保问题时，构建密保问题对话框
				String answer = PreferencesUtil.getAnswer(mContext);
				if(answer==null || "".equals(answer)){
					questionDialog = new Dialog(mContext);
					questionDialog.setTitle(R.string.setting_security_question);
					questionDialog.setContentView(getSetQuestionView());
					questionDialog.show();
				}
				
				//密码设置成功
				Toast.makeText(mContext, R.string.setting_new_passwd_success, Toast.LENGTH_SHORT).show();
			}
		});
		
		//清空已输入的密码
		btn_set_passwd_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clears only the field currentModel selects, not all three.
				switchMoveEditText(CommonConstants.currentModel);
			}
		});
		
		// With no stored password the original field is hidden and the keypad targets the new
		// field first.
		if(password != null && !"".equals(password)){
			ret.findViewById(R.id.et_original_passwd).setVisibility(View.VISIBLE);
		}else{
			CommonConstants.currentModel = 2;//原始密码项隐藏，则当前可编辑密码项为新密码
			ret.findViewById(R.id.et_original_passwd).setVisibility(View.GONE);
		}
		return ret;
	}
	
	/**
	 * 输入密码
	 * @param currentIndex
	 * @param num
	 */
	private void switchEditText(int currentIndex, String num) {
		// Values other than 1, 2 or 3 match no case and the digit is dropped.
		switch (currentIndex) {
		case 1:
			et_original_passwd.append(num);
			break;
		case 2:
			et_new_passwd.append(num);
			break;
		case 3:
			et_again_passwd.append(num);
			break;
		}
	}
	
	/**
	 * 清空密码
	 * @param currentIndex
	 */
	private void switchMoveEditText(int currentIndex) {
		// Same mapping as switchEditText; any other value leaves all fields unchanged.
		switch (currentIndex) {
		case 1:
			et_original_passwd.setText("");
			break;
		case 2:
			et_new_passwd.setText("");
			break;
		case 3:
			et_again_passwd.setText("");
			break;
		}
	}
	
	/**
	 * 构建设置密保问题界面
	 * @return
	 */
	private View getSetQuestionView(){
		// Its spinner, text fields and buttons are kept in fields shared with the listeners below
		// and with questionDialog, which the password ok handler creates.
		View ret = mLayoutInflater.inflate(R.layout.vaultypro_setting_question_view, null);
		spinner = (Spinner) ret.findViewById(R.id.spinnerId);
		other_question_text = (EditText) ret.findViewById(R.id.other_question_edit);
		answer_text = (EditText) ret.findViewById(R.id.answer_edit);
		question_ok = (Button) ret.findViewById(R.id.question_ok);
		question_cancel = (Button) ret.findViewById(R.id.question_cancel);
		//问题
		final List<String> list = new ArrayList<String>();
		//已保存的问题和答案
		String quesitonAndAnswer = PreferencesUtil.getAnswer(mContext);
		
		// The five built-in questions are listed in resource order; the last one, question5,
		// stands for a custom question typed into other_question_text.
		String question1 = getResources().getString(R.string.question1);
		String question2 = getResources().getString(R.string.question2);
		String question3 = getResources().getString(R.string.question3);
		String question4 = getResources().getString(R.string.question4);
		final String question5 = getResources().getString(R.string.question5);
		list.add(question1);
		list.add(question2);
		list.add(question3);
		list.add(question4);
		list.add(question5);
		// When a question and answer are stored, the first key of the parsed map is taken as the
		// saved question. If it is not a built-in one, the list is reversed so question5 is first
		// and the saved custom text is shown read-only; otherwise CommonUtils.replaceCurQuestion
		// supplies the new order.
		if(quesitonAndAnswer!=null && !"".equals(quesitonAndAnswer)){
			HashMap<String,String> answerMap = CommonUtils.convertFormatQuestionAndAnswer(quesitonAndAnswer);
			if(answerMap.size()>0){
				List<String> otherList = new ArrayList<String>(answerMap.keySet());
				String otherQuestion = otherList.get(0);
				if(!list.contains(otherQuestion)){
					Collections.reverse(list);
					other_question_text.setVisibility(View.VISIBLE);
					other_question_text.setEnabled(false);
					other_question_text.setText(otherQuestion);
				}else{
					List<String> replaceList = CommonUtils.replaceCurQuestion(otherQuestion,list);
					list.clear();
					list.addAll(replaceList);
				}
			}
		}
		
		spinner.setAdapter(new ArrayAdapter<String>(mContext,R.layout.vaultypro_setting_question_view_item,R.id.textViewId,list));
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			// Each selection stores text from the same list the adapter shows, so positions follow
			// the reordered list; picking question5 reveals and focuses the custom field, any
			// other pick hides it.
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				question_text = list.get(pos);
				other_question_text.setVisibility(View.GONE);
				Log.e("question_text===>",question_text+"<<<>>>"+question5+"----");
				if(question_text.equals(question5)){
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
				// The answer is checked untrimmed. With question5 selected the typed custom text
				// becomes the saved question, and an empty one stops the save with the question
				// prompt.
				String answer = answer_text.getText().toString();
				if("".equals(answer)){
					Toast.makeText(mContext, R.string.answer_prompt, Toast.LENGTH_SHORT).show();
				}else if("".equals(question_text)){
					Toast.makeText(mContext, R.string.question_prompt, Toast.LENGTH_SHORT).show();
				}else{
					String question = question_text;
					if(question5.equals(question)){
						question = other_question_text.getText().toString();
						if("".equals(question)){
							Toast.makeText(mContext, R.string.question_prompt, Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// Only a successful save dismisses the dialog; any failed check keeps it open
					// for another try.
					PreferencesUtil.setAnswer(mContext, question,answer);
					Toast.makeText(mContext, R.string.question_success, Toast.LENGTH_SHORT).show();
					questionDialog.dismiss();
				}
			}
		});
		
		question_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel dismisses without saving, so no answer is stored and the next password
				// save opens this dialog again.
				questionDialog.dismiss();
			}
		});
		
		return ret;
	}

}
