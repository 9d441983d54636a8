/*
 * Gives the app's screens a shared base: onCreate listens for the "action_quit_app" broadcast and
 * initializes the LogManager singleton, and onDestroy stops listening, so one broadcast closes
 * every open screen built on it. The back key opens a confirmation dialog. addBottomMenu builds
 * three navigation buttons into the fields below, and the inner listeners restyle those buttons.
 * Each listener then opens its target screen and finishes the current one, so screens replace each
 * other rather than stack.
 */
package com.ellelia.calllog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ellelia.calllog.util.LogManager;

/**
 * Base class of the app's screens: handles the quit broadcast, the exit
 * confirmation dialog and the shared bottom menu.
 */
public class MenuActivity extends Activity {
	
	/**
	 * Set only by addBottomMenu and read by the listeners, so they stay null on a screen that
	 * never builds the menu.
	 */
	Button hideListButton,callLogButton,maualDeleteButton;
	
	@ Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action string must match the one senders broadcast; the registration is paired with
		// the unregister in onDestroy.
		registerReceiver(mQuitAppReceiver,
				new IntentFilter("action_quit_app"));
		LogManager.getInstance().init(this);
	}
	
	  @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // A subclass that skips super.onCreate never registers the receiver, and this call
	        // would then throw IllegalArgumentException.
	        this.unregisterReceiver(mQuitAppReceiver);
	    }
	

	  protected BroadcastReceiver mQuitAppReceiver = new BroadcastReceiver() {  
			
			@Override
			public void onReceive(Context context, Intent intent) {
				MenuActivity.this.finish();
			}
	  };
	  
	@ Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of 0 means a held back key opens one dialog, not many. The
		// method returns false for every key and never calls super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();	
		}
		
		return false;
	}
	
	private void dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.exit_application_message);
		builder.setTitle(R.string.warning);
		
		builder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// Finishes only this activity; other open screens close only through the quit
				// broadcast.
				finish();
			}
		});
		
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
	
	
	
	/**
	 * Adds the bottom menu bar with the three navigation buttons to the given layout.
	 */
	protected void addBottomMenu(LinearLayout ll){
		LinearLayout buttonLinearLayout = new LinearLayout(this);
		buttonLinearLayout.setBackgroundResource(R.drawable.bottom_background);
		
		/*
		 * buttonParam layoutparams of button will be reused,so only be defined once.
		 */
		LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		// Width 0 with weight 1.0 splits the bar into equal thirds. The same params object is
		// shared by all three buttons.
		hideListButton = new Button(this);
		hideListButton.setLayoutParams(buttonParam);
		hideListButton.setText(R.string.menu_hide_list);
		hideListButton.setOnClickListener(new HideListButtonListener());
		

		callLogButton = new Button(this);
		callLogButton.setLayoutParams(buttonParam);
		callLogButton.setText(R.string.menu_call_log);
		callLogButton.setOnClickListener(new CallLogButtonListener());
		
		maualDeleteButton = new Button(this);
		maualDeleteButton.setLayoutParams(buttonParam);
		maualDeleteButton.setText(R.string.menu_manual_delete);
		maualDeleteButton.setOnClickListener(new MaualDeleteButtonListener());
		
		/*
		 * the button of the current screen is shown as selected, the others as normal.
		 */
		if(this instanceof HomeActivity){
			// The runtime subclass decides which button is highlighted. A subclass that is none of
			// the three types leaves every button with its default look.
			hideListButton.setBackgroundResource(R.drawable.bottom_button_selected);
			hideListButton.setTextColor(Color.BLACK);
			
			callLogButton.setTextColor(Color.WHITE);
			callLogButton.setBackgroundResource(R.drawable.bottom_button);
			
			maualDeleteButton.setTextColor(Color.WHITE);
			maualDeleteButton.setBackgroundResource(R.drawable.bottom_button);
		}else if(this instanceof CallLogActivity){
			callLogButton.setBackgroundResource(R.drawable.bottom_button_selected);	
			callLogButton.setTextColor(Color.BLACK);
			
			maualDeleteButton.setTextColor(Color.WHITE);
			maualDeleteButton.setBackgroundResource(R.drawable.bottom_button);
			
			hideListButton.setTextColor(Color.WHITE);
			hideListButton.setBackgroundResource(R.drawable.bottom_button);
		}else if(this instanceof MaualDeleteActivity){
			maualDeleteButton.setBackgroundResource(R.drawable.bottom_button_selected);
			maualDeleteButton.setTextColor(Color.BLACK);
			
			hideListButton.setTextColor(Color.WHITE);
			hideListButton.setBackgroundResource(R.drawable.bottom_button);
			
			callLogButton.setTextColor(Color.WHITE);
			callLogButton.setBackgroundResource(R.drawable.bottom_button);
		}
		
		// The bar is appended after whatever ll already holds, so callers add their content first
		// to keep it at the bottom.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLinearLayout.addView(hideListButton);
		buttonLinearLayout.addView(callLogButton);
		buttonLinearLayout.addView(maualDeleteButton);
		ll.addView(buttonLinearLayout,param);
	}
	
	class HideListButtonListener implements android.view.View.OnClickListener{

		public void onClick(View v) {			
			// The button is highlighted before this screen finishes, so the press shows before the
			// screen goes away.
			hideListButton.setBackgroundResource(R.drawable.bottom_button_selected);	
			hideListButton.setTextColor(Color.BLACK);
			
			DialToEnter.startMain(MenuActivity.this);
			MenuActivity.this.finish();
		}
	 
	}
	
	class CallLogButtonListener implements android.view.View.OnClickListener{

		public void onClick(View v) {
			// The loading toast appears before the next screen starts, and this activity finishes
			// right after the launch.
			Toast toast = Toast.makeText(MenuActivity.this, R.string.loading, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			callLogButton.setBackgroundResource(R.drawable.bottom_button_selected);	
			callLogButton.setTextColor(Color.BLACK);
		
			Intent intent = new Intent();
			intent.setClass(MenuActivity.this, CallLogActivity.class);
			MenuActivity.this.startActivity(intent);
			MenuActivity.this.finish();
		}
	 
	}
	
	
	class MaualDeleteButtonListener implements android.view.View.OnClickListener{

		/**
		 * Follows the same steps as the call log listener but opens MaualDeleteActivity.
		 */
		public void onClick(View v) {
			Toast toast = Toast.makeText(MenuActivity.this, R.string.loading, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			maualDeleteButton.setBackgroundResource(R.drawable.bottom_button_selected);	
			maualDeleteButton.setTextColor(Color.BLACK);
			
			Intent intent = new Intent();
			intent.setClass(MenuActivity.this, MaualDeleteActivity.class);
			MenuActivity.this.startActivity(intent);
			MenuActivity.this.finish();
		}
		
	}

}
