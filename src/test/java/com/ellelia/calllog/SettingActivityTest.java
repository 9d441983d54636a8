package com.ellelia.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.ellelia.calllog.util.CommonUtils;
import com.ellelia.calllog.util.LogManager;
import com.ellelia.calllog.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the preference with this key in the screen's list. */
	public static void tap(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (key.equals(((android.preference.Preference) adapter.getItem(i)).getKey())) {
				list.performItemClick(null, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	static void touch(Dialog dialog, int field) {
		dialog.findViewById(field).dispatchTouchEvent(
				MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Types the digits on the dialog's keypad. */
	static void type(Dialog dialog, String digits) {
		for (char digit : digits.toCharArray()) {
			dialog.findViewById(digit == '0' ? R.id.btn0 : R.id.btn1 + digit - '1').performClick();
		}
	}

	static String text(Dialog dialog, int field) {
		return ((EditText) dialog.findViewById(field)).getText().toString();
	}

	/** Enters a password in the dialog: the original (with one stored), the new one and its repeat. */
	public static Dialog enterPassword(PreferenceActivity screen, String original, String password, String again) {
		tap(screen, "setting_passwd_key");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (original != null) {
			type(dialog, original);
			touch(dialog, R.id.et_new_passwd);
		}
		type(dialog, password);
		touch(dialog, R.id.et_again_passwd);
		type(dialog, again);
		dialog.findViewById(R.id.btn_ok).performClick();
		idle();
		return dialog;
	}

	/** Chooses a question in the open question dialog, types the own question and answer, and saves. */
	static void answerQuestion(int position, String ownQuestion, String answer) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.spinnerId)).setSelection(position);
		idle();
		if (ownQuestion != null) ((EditText) dialog.findViewById(R.id.other_question_edit)).setText(ownQuestion);
		((EditText) dialog.findViewById(R.id.answer_edit)).setText(answer);
		dialog.findViewById(R.id.question_ok).performClick();
		idle();
	}

	/**
	 * With the own question chosen, taps OK while its text is empty, then types it and taps OK again
	 * with no new choice in the list. Gives the refusal.
	 */
	static String ownQuestionAfterRefusal(String ownQuestion, String answer) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.spinnerId)).setSelection(4);
		idle();
		EditText own = dialog.findViewById(R.id.other_question_edit);
		own.setText("");
		((EditText) dialog.findViewById(R.id.answer_edit)).setText(answer);
		dialog.findViewById(R.id.question_ok).performClick();
		String refusal = toast();
		own.setText(ownQuestion);
		dialog.findViewById(R.id.question_ok).performClick();
		idle();
		return refusal;
	}

	static Map<String, String> savedQuestion() {
		return CommonUtils.convertFormatQuestionAndAnswer(PreferencesUtil.getAnswer(RuntimeEnvironment.getApplication()));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void firstPasswordIsTypedOnTheKeypadThenTheQuestionIsAsked() {
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tap(screen, "setting_passwd_key");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.et_original_passwd).getVisibility());
		type(dialog, "1290");
		assertEquals("1290", text(dialog, R.id.et_new_passwd));
		touch(dialog, R.id.et_again_passwd);
		type(dialog, "99");
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertEquals("", text(dialog, R.id.et_again_passwd));
		assertEquals("1290", text(dialog, R.id.et_new_passwd));
		type(dialog, "1290");
		dialog.findViewById(R.id.btn_ok).performClick();
		idle();
		assertEquals("1290", PreferencesUtil.getPassword(screen));
		assertEquals(screen.getString(R.string.setting_new_passwd_success), toast());
		assertFalse(dialog.isShowing());

		Dialog question = ShadowDialog.getLatestDialog();
		assertTrue(question.isShowing());
		assertEquals(screen.getString(R.string.question_prompt), ownQuestionAfterRefusal("Home town?", "Oslo"));
		assertEquals(Map.of("Home town?", "Oslo"), savedQuestion());
		assertFalse(question.isShowing());

		dialog = enterPassword(screen, "1290", "55", "55");
		assertEquals("55", PreferencesUtil.getPassword(screen));
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void passwordDialogRefusesWrongEntries() {
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		PreferencesUtil.setPassword(screen, "1234");
		Dialog dialog = enterPassword(screen, "1235", "55", "55");
		assertEquals(screen.getString(R.string.setting_original_passwd_error), toast());
		assertEquals("", text(dialog, R.id.et_original_passwd));
		assertEquals("55", text(dialog, R.id.et_new_passwd));
		assertTrue(dialog.isShowing());

		dialog = enterPassword(screen, "1234", "55", "56");
		assertEquals(screen.getString(R.string.setting_new_passwd_error), toast());
		assertEquals("", text(dialog, R.id.et_new_passwd) + text(dialog, R.id.et_again_passwd));
		assertEquals("1234", text(dialog, R.id.et_original_passwd));

		dialog = enterPassword(screen, "1234", "", "");
		assertEquals(screen.getString(R.string.setting_new_passwd_null_error), toast());
		assertEquals("1234", PreferencesUtil.getPassword(screen));
		assertTrue(dialog.isShowing());
	}

	@Test
	public void ownAndPresetQuestionsAreSavedAndShownFirstAgain() {
		SettingResetPwdActivity screen = Robolectric.buildActivity(SettingResetPwdActivity.class).setup().get();
		tap(screen, "setting_security_question");
		answerQuestion(4, "First dog?", "");
		assertEquals(screen.getString(R.string.answer_prompt), toast());
		assertEquals(screen.getString(R.string.question_prompt), ownQuestionAfterRefusal("First dog?", "Rex"));
		assertEquals(Map.of("First dog?", "Rex"), savedQuestion());
		assertEquals(screen.getString(R.string.question_success), toast());

		tap(screen, "setting_security_question");
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText own = dialog.findViewById(R.id.other_question_edit);
		assertEquals(screen.getString(R.string.question5), ((Spinner) dialog.findViewById(R.id.spinnerId)).getSelectedItem());
		assertEquals("First dog?", own.getText().toString());
		assertFalse(own.isEnabled());
		answerQuestion(1, null, "Elm Street");
		assertEquals(Map.of(screen.getString(R.string.question4), "Elm Street"), savedQuestion());

		tap(screen, "setting_security_question");
		Spinner spinner = ShadowDialog.getLatestDialog().findViewById(R.id.spinnerId);
		assertEquals(screen.getString(R.string.question4), spinner.getItemAtPosition(0));
		assertEquals(screen.getString(R.string.question1), spinner.getItemAtPosition(1));
		assertEquals(screen.getString(R.string.question5), spinner.getItemAtPosition(4));
	}

	@Test
	public void deletePasswordStoresNone() {
		SettingResetPwdActivity screen = Robolectric.buildActivity(SettingResetPwdActivity.class).setup().get();
		PreferencesUtil.setPassword(screen, "1234");
		tap(screen, "setting_delete_key");
		assertEquals("", PreferencesUtil.getPassword(screen));
		assertEquals(screen.getString(R.string.delete_success), toast());
	}

	private Intent sent(Activity screen) {
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void feedbackRecommendAndErrorLogAreSent() {
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		String address = screen.getString(R.string.setting_feedback_email_address);
		tap(screen, "setting_feedback_key");
		Intent feedback = sent(screen);
		assertEquals(address, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(screen.getString(R.string.setting_feedback_email_title), feedback.getStringExtra(Intent.EXTRA_SUBJECT));
		tap(screen, "setting_share_friend_key");
		Intent share = sent(screen);
		assertEquals(screen.getString(R.string.setting_share_email_content), share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(screen.getString(R.string.setting_share_email_title), share.getStringExtra(Intent.EXTRA_SUBJECT));
		tap(screen, "setting_feedback_exception_key");
		Intent log = sent(screen);
		assertEquals(address, log.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(log.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" Log -- v1.0"));
		assertEquals(Uri.fromFile(LogManager.getFile()), log.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void uncaughtExceptionsAndLoggedTracesLandInTheLogFile() throws Exception {
		Map<Thread, Throwable> handedOn = new HashMap<Thread, Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.put(thread, e));
		Robolectric.buildActivity(SettingActivity.class).setup();
		Robolectric.buildActivity(SettingResetPwdActivity.class).setup();
		RuntimeException crash = new IllegalStateException("crash in a screen");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(Map.of(Thread.currentThread(), crash), handedOn);
		LogManager.definedLog(LogManager.getTrace(new IllegalArgumentException("logged trace"), false));
		String log = new String(Files.readAllBytes(LogManager.getFile().toPath()));
		assertTrue(log.contains("java.lang.IllegalStateException: crash in a screen"));
		assertTrue(log.contains("at " + getClass().getName()));
		assertTrue(log.indexOf("crash in a screen") < log.indexOf("java.lang.IllegalArgumentException: logged trace"));
	}

	@Test
	public void screensCloseWhenTheSdCardIsGone() {
		Activity callLog = Robolectric.buildActivity(CallLogActivity.class).setup().get();
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		idle();
		assertFalse(callLog.isFinishing() || settings.isFinishing());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(settings.getString(R.string.no_sdcard), toast());
		assertTrue(callLog.isFinishing() && settings.isFinishing());

		Activity reset = Robolectric.buildActivity(SettingResetPwdActivity.class).setup().get();
		idle();
		assertTrue(reset.isFinishing());
	}
}
