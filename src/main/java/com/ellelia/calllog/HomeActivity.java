/*
 * Shows the hide_peo rows as a list and lets the user add, edit and remove them. onCreate builds
 * the views and an adapter over the shared list field, then reload refills that list from
 * getHidePeopleList, which reads hide_peo in ID order and joins each row with the contact's name
 * and numbers from the contacts provider. A picked contact comes back through onActivityResult,
 * which inserts one row per contact with both directions hidden. Each row's edit button opens a
 * dialog whose save and remove buttons update or delete that row by people id, and every write
 * path ends in reload so the screen matches the table.
 */
package com.ellelia.calllog;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ellelia.calllog.provider.CallLogDatebase;
import com.ellelia.calllog.provider.CallLogDatebase.HidePeopleColumns;
import com.ellelia.calllog.provider.CallLogDatebase.Tables;
import com.ellelia.calllog.vo.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hide list: the contacts whose calls CallOffService moves out of the call log.
 */
public class HomeActivity extends MenuActivity {

	/**
	 * Request code that ties the contact picker's result back to onActivityResult; results under
	 * any other code are ignored there.
	 */
	static final int PICK_CONTACT = 1;
	ListView listView;
	/**
	 * The adapter is given this same list object, so reload must change it in place with clear and
	 * addAll; assigning a new list would leave the adapter showing the old rows.
	 */
	List<HashMap<String, String>> list;
	SimpleAdapter listSimpleAdapter;
	TextView homeToast;
	/**
	 * Set by each edit click and dismissed by that dialog's save or remove listener, so only the
	 * most recently opened dialog is reachable here.
	 */
	Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        LinearLayout ll = (LinearLayout)findViewById(R.id.people_linearlayout);
        addBottomMenu(ll);
        findViewById(R.id.btn_setting).setOnClickListener(new SettingButtonOnClickListener());
        findViewById(R.id.button).setOnClickListener(new AddButtonOnClickListener());
        homeToast = (TextView)findViewById(R.id.home_toast);
        listView = (ListView)findViewById(R.id.people_listview);
        list = new ArrayList<HashMap<String, String>>();
        // The base adapter fills only the name and phone text views from each map; MySimpleAdapter
        // adds the direction icons and the edit button.
        listSimpleAdapter = new MySimpleAdapter(this, list, R.layout.people_listview,
        		new String[]{Constants.PEOPLE_NAME, Constants.PEOPLE_PHONE},
        		new int[]{R.id.people_name, R.id.people_phone});
        listView.setAdapter(listSimpleAdapter);
        // Runs after setAdapter so the first fill goes through notifyDataSetChanged on an adapter
        // already attached to the list view.
        reload();
    }

    private void reload(){
    	list.clear();
    	list.addAll(getHidePeopleList());
    	listSimpleAdapter.notifyDataSetChanged();
    	// The hint shows only while the list is empty, for example after the last contact is
    	// removed.
    	homeToast.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds one map per hide_peo row with its people id, status, name and phones; each row costs
     * one name query and one phone query against the contacts provider.
     */
    private List<HashMap<String, String>> getHidePeopleList(){
    	List<HashMap<String, String>> peopleMapList = new ArrayList<HashMap<String, String>>();
    	CallLogDatebase callLogDatebase = new CallLogDatebase(this);
    	SQLiteDatabase sqlDb = callLogDatebase.getReadableDatabase();
    	Cursor c = sqlDb.query(Tables.HIDE_PEO, null, null, null, null, null, HidePeopleColumns.ID);
    	while(c.moveToNext()){
    		String peopleId = c.getString(c.getColumnIndex(HidePeopleColumns.PEOPLE_ID));
    		HashMap<String, String> peopleMap = new HashMap<String, String>();
    		peopleMap.put(Constants.PEOPLE_ID, peopleId);
    		peopleMap.put(Constants.PEOPLE_STATUS, c.getString(c.getColumnIndex(HidePeopleColumns.PEOPLE_STATUS)));
    		// A contact that no longer exists still yields a row, with "" for both name and
    		// phones.
    		peopleMap.put(Constants.PEOPLE_NAME, queryName(peopleId));
    		peopleMap.put(Constants.PEOPLE_PHONE, queryPhones(peopleId));
    		peopleMapList.add(peopleMap);
    	}
    	c.close();
    	sqlDb.close();
    	return peopleMapList;
    }

    /**
     * Looks the contact up by _ID and gives its display name, or "" when the cursor is null or has
     * no row.
     */
    private String queryName(String peopleId){
    	Cursor c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
    			ContactsContract.Contacts._ID + " = ?", new String[]{peopleId}, null);
    	String name = "";
    	if(c != null && c.moveToFirst()){
    		name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
    	}
    	if(c != null)c.close();
    	return name;
    }

    /**
     * Joins every number of the contact with ", ", for example 555-0101 and 555-0202 become
     * "555-0101, 555-0202"; gives "" when there are none.
     */
    private String queryPhones(String peopleId){
    	Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
    			ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{peopleId}, null);
    	StringBuilder numbers = new StringBuilder();
    	while(phones != null && phones.moveToNext()){
    		// The separator goes in only before the second and later numbers, so there is no
    		// leading comma.
    		if(numbers.length() > 0)numbers.append(", ");
    		numbers.append(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
    	}
    	if(phones != null)phones.close();
    	return numbers.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Skips cancelled picks, other request codes and results without a contact URI.
    	if(requestCode != PICK_CONTACT || resultCode != RESULT_OK || data == null || data.getData() == null){
    		return;
    	}
    	// parseId reads the trailing numeric id of the picked contact URI; it is stored as text to
    	// match the string comparisons on PEOPLE_ID.
    	String peopleId = String.valueOf(ContentUris.parseId(data.getData()));
    	CallLogDatebase callLogDatebase = new CallLogDatebase(this);
    	SQLiteDatabase sqlDb = callLogDatebase.getWritableDatabase();
    	Cursor c = sqlDb.query(Tables.HIDE_PEO, null, HidePeopleColumns.PEOPLE_ID + " = ?", new String[]{peopleId}, null, null, null);
    	// Checking first means picking a contact already on the list inserts nothing and keeps
    	// that row's edited status.
    	if(c.getCount() == 0){
    		ContentValues contentValues = new ContentValues();
    		contentValues.put(HidePeopleColumns.PEOPLE_ID, peopleId);
    		// The add date is stored as text, with kk giving the hour as 1 to 24.
    		contentValues.put(HidePeopleColumns.ADD_DATE, DateFormat.format("yyyy/MM/dd kk:mm", System.currentTimeMillis()).toString());
    		// A newly added contact starts with both incoming and outgoing calls hidden.
    		contentValues.put(HidePeopleColumns.PEOPLE_STATUS, Constants.PEOPLE_STATUS_ALL);
    		sqlDb.insert(Tables.HIDE_PEO, null, contentValues);
    	}
    	c.close();
    	sqlDb.close();
    	// Reloads even when no row was inserted, which is harmless.
    	reload();
    }

    /**
     * The hide_peo status that CallOffService reads for the directions ticked in the edit dialog.
     */
    static String getPeopleStatus(boolean incoming, boolean outgoing){
    	// Both ticked gives ALL, only outgoing gives OUTGOING, only incoming gives INCOMING.
    	if(incoming && outgoing){
    		return Constants.PEOPLE_STATUS_ALL;
    	}else if(outgoing){
    		return Constants.PEOPLE_STATUS_OUTGOING;
    	}else if(incoming){
    		return Constants.PEOPLE_STATUS_INCOMING;
    	}
    	// Neither ticked gives NONE, which neither hidesIncoming nor hidesOutgoing accepts, so the
    	// contact stays listed with both icons hidden.
    	return Constants.PEOPLE_STATUS_NONE;
    }

    /**
     * Whether a hide_peo status hides incoming calls, and outgoing ones; the reverse of getPeopleStatus.
     */
    static boolean hidesIncoming(String status){
    	// A null or unrecognised status counts as not hiding.
    	return Constants.PEOPLE_STATUS_ALL.equals(status) || Constants.PEOPLE_STATUS_INCOMING.equals(status);
    }

    static boolean hidesOutgoing(String status){
    	return Constants.PEOPLE_STATUS_ALL.equals(status) || Constants.PEOPLE_STATUS_OUTGOING.equals(status);
    }

	class MySimpleAdapter extends SimpleAdapter{
		public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Reads the map from the same list the adapter was built on, so position indexes match
			// the rows.
			HashMap<String, String> hashMap = list.get(position);
			String status = hashMap.get(Constants.PEOPLE_STATUS);
			// INVISIBLE rather than GONE keeps each icon's space in the row whether or not it
			// shows.
			view.findViewById(R.id.incoming_image).setVisibility(hidesIncoming(status) ? View.VISIBLE : View.INVISIBLE);
			view.findViewById(R.id.outgoing_image).setVisibility(hidesOutgoing(status) ? View.VISIBLE : View.INVISIBLE);
			// A fresh listener per getView binds the map of the current position, because a reused
			// row view may have shown another contact before.
			view.findViewById(R.id.edit_button).setOnClickListener(new EditButtonOnClickListener(hashMap));
			return view;
		}
	}

    class SettingButtonOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(HomeActivity.this, SettingActivity.class);
			startActivity(intent);
		}
    }

    class AddButtonOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// ACTION_PICK on the contacts URI returns the chosen contact's URI to onActivityResult
			// under PICK_CONTACT.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, PICK_CONTACT);
		}
    }

    /**
     * Holds the tapped row's map; the check boxes are fields so the nested save listener reads
     * their state when save is pressed, not when the dialog opened.
     */
    class EditButtonOnClickListener implements OnClickListener{
    	HashMap<String, String> people;
    	CheckBox incomingCheck;
    	CheckBox outgoingCheck;
    	public EditButtonOnClickListener(HashMap<String, String> hashMap){
    		people = hashMap;
    	}
		@Override
		public void onClick(View v) {
			String status = people.get(Constants.PEOPLE_STATUS);
			dialog = new Dialog(HomeActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog);
			dialog.show();
			((TextView)dialog.findViewById(R.id.dialog_name)).setText(people.get(Constants.PEOPLE_NAME));
			incomingCheck = (CheckBox)dialog.findViewById(R.id.dialog_imconing_check);
			outgoingCheck = (CheckBox)dialog.findViewById(R.id.dialog_outgoing_check);
			// The boxes start from the stored status, so saving without changes writes the same
			// status back.
			incomingCheck.setChecked(hidesIncoming(status));
			outgoingCheck.setChecked(hidesOutgoing(status));
			dialog.findViewById(R.id.dialog_save_button).setOnClickListener(new SaveButtonOnClickListener());
			dialog.findViewById(R.id.dialog_button).setOnClickListener(new RemoveButtonOnClickListener());
		}

		class SaveButtonOnClickListener implements OnClickListener{
			@Override
			public void onClick(View v) {
				CallLogDatebase callLogDatebase = new CallLogDatebase(HomeActivity.this);
				SQLiteDatabase sqlDb = callLogDatebase.getWritableDatabase();
				ContentValues contentValues = new ContentValues();
				contentValues.put(HidePeopleColumns.PEOPLE_STATUS,
						getPeopleStatus(incomingCheck.isChecked(), outgoingCheck.isChecked()));
				// Matches by people id, and onActivityResult never inserts a second row for the
				// same contact, so one row changes.
				sqlDb.update(Tables.HIDE_PEO, contentValues, HidePeopleColumns.PEOPLE_ID + " = ?",
						new String[]{people.get(Constants.PEOPLE_ID)});
				sqlDb.close();
				dialog.dismiss();
				reload();
			}
		}

		class RemoveButtonOnClickListener implements OnClickListener{
			@Override
			public void onClick(View v) {
				CallLogDatebase callLogDatebase = new CallLogDatebase(HomeActivity.this);
				SQLiteDatabase sqlDb = callLogDatebase.getWritableDatabase();
				// Deletes only the hide_peo row; the contact in the contacts provider is
				// untouched.
				sqlDb.delete(Tables.HIDE_PEO, HidePeopleColumns.PEOPLE_ID + " = ?",
						new String[]{people.get(Constants.PEOPLE_ID)});
				sqlDb.close();
				dialog.dismiss();
				reload();
			}
		}
    }
}
