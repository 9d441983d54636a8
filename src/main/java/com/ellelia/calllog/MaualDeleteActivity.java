/*
 * Shows the call log a page at a time, from either the system call log or the app's own hide_rec
 * table, and lets the user tick rows and delete them. All rows live in one shared list that the
 * adapter reads directly, so every reload empties and refills that list in place. The all and
 * hidden buttons load page 1 of their source, scrolling to the bottom appends the next page, and
 * the delete button removes the ticked rows and then reloads page 1 of the current source. The
 * adapter binds each row and loads contact photos into a shared cache, doing the lookup on a
 * worker thread for system entries.
 */
package com.ellelia.calllog;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ellelia.calllog.provider.CallLogDatebase;
import com.ellelia.calllog.util.LogManager;
import com.ellelia.calllog.vo.Constants;
import com.ellelia.calllog.vo.HideCallLog;
import com.ellelia.calllog.vo.ListViewCheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds on MenuActivity, whose addBottomMenu is given the root layout in onCreate.
 */
public class MaualDeleteActivity extends MenuActivity {
	ImageButton settingButton;
	Button allButton;
	Button hideButton;
	Button deleteButton;

	ListView listView;
	SimpleAdapter listSimpleAdapter;
	List<ListViewCheckBox> lvc = new ArrayList<ListViewCheckBox>();
	/**
	 * Rows backing the adapter. Each map holds log_phone, name, date, time, id, type, people_id
	 * and status, where status is "true" or "false" for the checkbox. The adapter keeps this same
	 * list object, so callers must clear and refill it rather than assign a new list.
	 */
	List<HashMap<String, String>> list;
	/**
	 * Set by getStartCallLogList and getHideCallLogList, so it always names the source of the last
	 * load. Paging and the post-delete refresh use it to pick the query.
	 */
	boolean isAllLog = true;
	/**
	 * Row count of the most recently loaded page. A value equal to PAGE_SIZE means the page was
	 * full and another may follow.
	 */
	int totalResorts;
	/**
	 * Maps a contact id to its photo Uri, or to null when the contact has no photo. Storing null
	 * still lets containsKey skip repeat queries. The map is synchronized because the photo
	 * threads in getView write to it.
	 */
	Map<String, Uri> imageUriMap = Collections.synchronizedMap(new HashMap<String, Uri>());

	final int PAGE_SIZE = 30;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maual_delete);

		LinearLayout ll = (LinearLayout) this
				.findViewById(R.id.maual_delete_linearlayout);
		this.addBottomMenu(ll);

		listView = (ListView) this.findViewById(R.id.call_log_listview);
		settingButton = (ImageButton) this.findViewById(R.id.setting_button);
		settingButton.setOnClickListener(new SettingButtonOnClickListener());

		allButton = (Button) this.findViewById(R.id.call_log_all_button);
		hideButton = (Button) this.findViewById(R.id.call_log_hide_button);
		allButton.setOnClickListener(new AllButtonOnClickListener());
		hideButton.setOnClickListener(new HideButtonOnClickListener());

		deleteButton = (Button) this.findViewById(R.id.maual_delete_button);
		deleteButton.setOnClickListener(new DeleteButtonOnClickListener());

		// The buttons must already be found, because the loader restyles them and would fail on
		// null fields.
		list = getStartCallLogList(PAGE_SIZE, 1);
		// The from/to mapping is only nominal: MySimpleAdapter.getView binds every field itself.
		listSimpleAdapter = new MySimpleAdapter(this, list,
				R.layout.maual_delete_listview, new String[] { "log_phone",
						"name", "date", "time" }, new int[] {
						R.id.call_log_number, R.id.calllog_name,
						R.id.calllog_date, R.id.calllog_time });
		listView.setAdapter(listSimpleAdapter);
		listView.setOnScrollListener(new ListViewOnScrollListener());

	}

	class ListViewOnScrollListener implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// This fires when the last row is visible. After a load, totalItemCount grows, so it
			// fires again only when the user reaches the new bottom.
			if (visibleItemCount > 0
					&& firstVisibleItem + visibleItemCount == totalItemCount) {
				// A short last page means the source is exhausted, so nothing more is requested.
				if (totalResorts == PAGE_SIZE) {
					Toast toast = Toast.makeText(MaualDeleteActivity.this,
							R.string.loading, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// The next page number comes from the rows already shown. With 30 rows it is
					// 30 / 30 + 1 = 2, which the query turns into OFFSET 30.
					if (isAllLog)
						list.addAll(getStartCallLogList(PAGE_SIZE,
								totalItemCount / PAGE_SIZE + 1));

					else
						list.addAll(getHideCallLogList(PAGE_SIZE,
								totalItemCount / PAGE_SIZE + 1));

					listSimpleAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}

	class DeleteButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Gathers the id and type of every ticked row, since maualDelete needs the type to
			// choose where to delete from.
			List<ListViewCheckBox> lcvLst = new ArrayList<ListViewCheckBox>();
			Iterator<HashMap<String, String>> it = list.iterator();
			HashMap<String, String> hm;
			ListViewCheckBox lvc;
			while (it.hasNext()) {
				hm = it.next();
				if ("true".equals(hm.get("status"))) {
					lvc = new ListViewCheckBox();
					lvc.setId(hm.get("id"));
					lvc.setType(hm.get("type"));
					lcvLst.add(lvc);
				}
			}
			maualDelete(lcvLst);
			// Reloads page 1 of the same source, so deleted rows vanish and all checkboxes return
			// to unticked.
			if (isAllLog) {
				// Clears in place because the adapter holds this exact list.
				list.removeAll(list);
				list.addAll(getStartCallLogList(PAGE_SIZE, 1));
				listSimpleAdapter.notifyDataSetChanged();
			} else {
				list.removeAll(list);
				list.addAll(getHideCallLogList(PAGE_SIZE, 1));
				listSimpleAdapter.notifyDataSetChanged();
			}

		}

	}

	class SettingButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MaualDeleteActivity.this, SettingActivity.class);
			startActivity(intent);
		}
	}

	class HideButtonOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Toast toast = Toast.makeText(MaualDeleteActivity.this,
					R.string.loading, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			list.removeAll(list);
			list.addAll(getHideCallLogList(PAGE_SIZE, 1));
			listSimpleAdapter.notifyDataSetChanged();
		}
	}

	class AllButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Toast toast = Toast.makeText(MaualDeleteActivity.this,
					R.string.loading, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			list.removeAll(list);
			list.addAll(getStartCallLogList(PAGE_SIZE, 1));
			listSimpleAdapter.notifyDataSetChanged();

		}

	}

	private List<HashMap<String, String>> getStartCallLogList(int pageSize,
			int pageNum) {
		// Besides building rows, this switches the screen to all-log mode by styling the buttons
		// and setting isAllLog, so every caller also changes mode.
		allButton.setBackgroundResource(R.drawable.all_log_selected);
		allButton.setTextColor(Color.BLACK);
		hideButton.setBackgroundResource(R.drawable.hidden_log_button);
		hideButton.setTextColor(Color.WHITE);
		isAllLog = true;

		List<HashMap<String, String>> logMapList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> logMap;

		List<HideCallLog> logList = queryCallLog(pageSize, pageNum);
		// Recorded before mapping so the scroll listener can tell whether a full page came back.
		totalResorts = logList.size();
		Iterator<HideCallLog> it = logList.iterator();
		HideCallLog log;
		while (it.hasNext()) {
			log = it.next();
			logMap = new HashMap<String, String>();
			logMap.put("log_phone", log.getPhone());
			logMap.put("name", log.getName());
			// Expects the "yyyy/MM/dd kk:mm" layout: characters 5 to 9 are month/day and 11 to 15
			// are hour:minute. A shorter string would throw.
			logMap.put("date", log.getDate().substring(5, 10));
			logMap.put("time", log.getDate().substring(11, 16));
			logMap.put("id", log.getId());
			logMap.put("type", log.getType());
			logMap.put("status", "false");
			// People_id is empty for system rows, which steers getView to the background contact
			// lookup.
			logMap.put("people_id", log.getPeopleId());
			logMapList.add(logMap);
		}
		return logMapList;
	}

	private List<HashMap<String, String>> getHideCallLogList(int pageSize,
			int pageNum) {
		// This mirrors getStartCallLogList but switches to hidden-log mode.
		allButton.setBackgroundResource(R.drawable.all_log_button);
		allButton.setTextColor(Color.WHITE);
		hideButton.setBackgroundResource(R.drawable.hidden_log_selected);
		hideButton.setTextColor(Color.BLACK);
		isAllLog = false;

		List<HashMap<String, String>> logMapList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> logMap;

		List<HideCallLog> logList = queryHideCallLog(pageSize, pageNum);
		totalResorts = logList.size();
		Iterator<HideCallLog> it = logList.iterator();
		HideCallLog log;
		while (it.hasNext()) {
			log = it.next();
			logMap = new HashMap<String, String>();
			logMap.put("log_phone", log.getPhone());
			logMap.put("name", log.getName());
			// Hidden records keep their date as stored, so it must already be in the same
			// 16-character layout that these substrings expect.
			logMap.put("date", log.getDate().substring(5, 10));
			logMap.put("time", log.getDate().substring(11, 16));
			logMap.put("id", log.getId());
			logMap.put("type", log.getType());
			logMap.put("status", "false");
			logMap.put("people_id", log.getPeopleId());
			logMapList.add(logMap);
		}
		return logMapList;
	}

	/**
	 * 查询手机通讯录数据库通化记录
	 */
	private List<HideCallLog> queryCallLog(int pageSize, int pageNum) {
		ContentResolver contentResolver = this.getContentResolver();
		List<HideCallLog> hideCallLogList = new ArrayList<HideCallLog>();
		HideCallLog hc;
		// Paging is done by appending LIMIT and OFFSET to the sort order, which the provider
		// passes into its SQL. Page 3 of 30 gives OFFSET 60.
		Cursor cursor = contentResolver.query(
				CallLog.Calls.CONTENT_URI, null, null,
				null, "date desc LIMIT " + pageSize + " OFFSET "
						+ (pageNum - 1) * pageSize);
		String number, date, id, name, phoneStatus;
		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				number = cursor.getString(cursor
						.getColumnIndex(CallLog.Calls.NUMBER));
				date = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
				id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID));
				name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
				phoneStatus = cursor.getString(cursor
						.getColumnIndex(CallLog.Calls.TYPE));
				hc = new HideCallLog();
				hc.setPhone(number);
				// The provider stores the date as epoch milliseconds in a string. It is parsed to
				// long and formatted so both sources share one text layout.
				hc.setDate(DateFormat.format("yyyy/MM/dd kk:mm",
						Long.parseLong(date)).toString());
				hc.setId(id);
				hc.setPhoneStatus(phoneStatus);
				hc.setName(name);
				// This tag tells maualDelete and getView that the row belongs to the system call
				// log.
				hc.setType(Constants.CALLLOG_TYPE_SYSTEM);
				hc.setPeopleId("");
				hideCallLogList.add(hc);
			}
			cursor.close();
			return hideCallLogList;
		}
		// This path covers an empty result; the cursor is still closed before the empty list is
		// returned.
		if (cursor != null)
			cursor.close();
		return hideCallLogList;
	}

	/**
	 * 手动删除通讯记录
	 */
	public void maualDelete(List<ListViewCheckBox> lcvLst) {
		// Rows are deleted one at a time by _id. A type that is neither hidden nor system is
		// skipped.
		Iterator<ListViewCheckBox> it = lcvLst.iterator();
		ListViewCheckBox lvc;
		while (it.hasNext()) {
			lvc = it.next();
			SQLiteDatabase sqlDb;
			CallLogDatebase callLogDatebase;
			if (Constants.CALLLOG_TYPE_HIDE.equals(lvc.getType())) {
				// A fresh helper and database is opened and closed for each hidden row.
				callLogDatebase = new CallLogDatebase(MaualDeleteActivity.this);
				sqlDb = callLogDatebase.getWritableDatabase();
				sqlDb.delete("hide_rec", "_id=?", new String[] { lvc.getId() });
				sqlDb.close();
			} else if (Constants.CALLLOG_TYPE_SYSTEM.equals(lvc.getType())) {
				ContentResolver contentResolver = this.getContentResolver();
				// Removing a system entry deletes it from the device call log through the
				// provider, not just from this screen.
				contentResolver.delete(CallLog.Calls.CONTENT_URI, "_id=?",
						new String[] { lvc.getId() });
			}
		}
	}

	public List<HideCallLog> queryHideCallLog(int pageSize, int pageNum) {
		CallLogDatebase callLogDatebase = new CallLogDatebase(this);
		List<HideCallLog> hideCallLogList = new ArrayList<HideCallLog>();
		SQLiteDatabase sqlDb = callLogDatebase.getWritableDatabase();
		// Paging uses the same LIMIT/OFFSET suffix on the sort order as queryCallLog, applied to
		// hide_rec.
		Cursor c = sqlDb
				.query("hide_rec", null, null, null, null, null,
						"date desc LIMIT " + pageSize + " OFFSET "
								+ (pageNum - 1) * pageSize);
		String number, date, id, name, phoneStatus, peopleId;
		HideCallLog hc;
		if (c != null && c.getCount() != 0) {
			while (c.moveToNext()) {
				number = c.getString(c.getColumnIndex("phone"));
				date = c.getString(c.getColumnIndex("date"));
				id = c.getString(c.getColumnIndex("_id"));
				name = c.getString(c.getColumnIndex("name"));
				phoneStatus = c.getString(c.getColumnIndex("phone_status"));
				peopleId = c.getString(c.getColumnIndex("people_id"));
				hc = new HideCallLog();
				hc.setPhone(number);
				hc.setPeopleId(peopleId);
				// The stored date is kept as-is, unlike system rows, which are reformatted from
				// milliseconds.
				hc.setDate(date);
				hc.setId(id);
				hc.setPhoneStatus(phoneStatus);
				hc.setName(name);
				// This tag sends these rows to the hide_rec branch when deleted and gives them the
				// dark-on-light styling.
				hc.setType(Constants.CALLLOG_TYPE_HIDE);
				hideCallLogList.add(hc);
			}
			c.close();
		}
		if (c != null)
			c.close();
		sqlDb.close();
		return hideCallLogList;
	}

	/**
	 * Holds a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private final class ViewHolder {
		CheckBox cb;
		LinearLayout backgroundLayout;
		TextView name;
		TextView number;
		TextView date;
		TextView time;
		ImageView peopleImage;
	}

	class MySimpleAdapter extends SimpleAdapter {
		private LayoutInflater mInflater;

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated only when the list has none to recycle; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.maual_delete_listview,
						parent, false);
				holder.cb = (CheckBox) convertView
						.findViewById(R.id.maual_delete_checkbox);
				holder.time = (TextView) convertView
						.findViewById(R.id.calllog_time);
				holder.date = (TextView) convertView
						.findViewById(R.id.calllog_date);
				holder.name = (TextView) convertView
						.findViewById(R.id.calllog_name);
				holder.number = (TextView) convertView
						.findViewById(R.id.call_log_number);
				holder.peopleImage = (ImageView) convertView
						.findViewById(R.id.maual_peopel_image);
				holder.backgroundLayout = (LinearLayout) convertView
						.findViewById(R.id.maual_delete_background_linear);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HashMap<String, String> hashMap = list.get(position);
			final String peopleId = hashMap.get("people_id");

			// detach the recycled row's listener so setChecked does not touch its old position
			holder.cb.setOnCheckedChangeListener(null);
			// Any status other than "false" shows as ticked.
			if ("false".equals(hashMap.get("status"))) {
				holder.cb.setChecked(false);
			} else
				holder.cb.setChecked(true);
			holder.name.setText(hashMap.get("name"));
			holder.number.setText(hashMap.get("log_phone"));
			holder.date.setText(hashMap.get("date"));
			holder.time.setText(hashMap.get("time"));
			// Hidden rows get black text on the hidden background and system rows get white text,
			// set on every bind because recycled rows keep old colors.
			if (Constants.CALLLOG_TYPE_HIDE.equals(hashMap.get("type"))) {
				holder.name.setTextColor(Color.BLACK);
				holder.number.setTextColor(Color.BLACK);
				holder.date.setTextColor(Color.BLACK);
				holder.time.setTextColor(Color.BLACK);
				holder.backgroundLayout.setBackgroundResource(R.drawable.list_log_hidden_background);
			} else {
				holder.name.setTextColor(Color.WHITE);
				holder.number.setTextColor(Color.WHITE);
				holder.date.setTextColor(Color.WHITE);
				holder.time.setTextColor(Color.WHITE);
				holder.backgroundLayout.setBackgroundResource(R.drawable.list_log_background);
			}
			// The new listener is bound to this position and attached only after setChecked, so
			// the state change above is not written back.
			holder.cb
					.setOnCheckedChangeListener(new MyCheckedChangeListener(
							position));

			// Tagging the image with this row's map lets a late photo result detect that the view
			// has been recycled.
			holder.peopleImage.setTag(hashMap);

			if (Constants.CALLLOG_TYPE_SYSTEM.equals(hashMap.get("type"))) {
				// The handler is created here, on the UI thread that runs getView, so
				// handleMessage updates the image on that thread.
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						// 更新UI
						Uri personPhotoUri = (Uri) msg.obj;
						// A reference compare: if the view now shows another row, the result for
						// this row is dropped.
						if (holder.peopleImage.getTag() != hashMap) {
							return;
						}
						if (personPhotoUri != null) {
							holder.peopleImage.setImageURI(personPhotoUri);
						} else {
							holder.peopleImage
									.setImageResource(R.drawable.head);
						}
					}
				};
				new Thread() {// look up the contact photo off the UI thread
					public void run() {
						// Matches by exact display name and then compares the number. An empty id
						// means no contact, and the default head image is used.
						String personId = getPeopleIdByNumber(
								hashMap.get("name"), hashMap.get("log_phone"));
						Uri uri = null;
						if (!"".equals(personId)) {
							if (!imageUriMap.containsKey(personId)) {
								uri = getPhotoUri(personId);
								imageUriMap.put(personId, uri);
							} else {
								uri = imageUriMap.get(personId);
							}
						}
						Message message = handler.obtainMessage(0, uri);
						handler.sendMessage(message);

					}
				}.start();

			} else {
				// Hidden rows already carry people_id, so the photo is resolved on the UI thread
				// through the same cache.
				Uri personPhotoUri = null;

				if (!imageUriMap.containsKey(peopleId)) {
					personPhotoUri = getPhotoUri(peopleId);
					imageUriMap.put(peopleId, personPhotoUri);
				} else {
					personPhotoUri = imageUriMap.get(peopleId);
				}
				if (personPhotoUri != null)
					holder.peopleImage.setImageURI(personPhotoUri);
				else
					holder.peopleImage.setImageResource(R.drawable.head);

			}

			return convertView;
		}
	}

	/**
	 * Writes the checkbox state back to the row map, which is what the delete button reads.
	 */
	class MyCheckedChangeListener implements OnCheckedChangeListener {
		int index;

		public MyCheckedChangeListener(int position) {
			index = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The bound check guards against a listener whose position lies past a list that has
			// since been reloaded shorter.
			if (index < list.size()) {
				if (isChecked)
					list.get(index).put("status", "true");
				else
					list.get(index).put("status", "false");
			}
		}

	}

	/**
	 * 取得通讯录照片
	 */
	public Uri getPhotoUri(String personId) {
		// Returns the contact's photo directory Uri only when a photo data row exists for that
		// contact id. Query errors are logged and give null, as does no photo.
		boolean found;
		try {
			ContentResolver resolver = this.getContentResolver();
			Cursor cursor = resolver.query(
					ContactsContract.Data.CONTENT_URI,
					null,
					ContactsContract.Data.CONTACT_ID
							+ "="
							+ personId
							+ " AND "
							+ ContactsContract.Data.MIMETYPE
							+ "='"
							+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
							+ "'", null, null);
			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null)
					cursor.close();
				return null;
			}
			found = cursor.moveToFirst();
			cursor.close();
		} catch (Exception e) {
			LogManager.definedLog(LogManager.getTrace(e, false));
			e.printStackTrace();
			return null;
		}
		if (!found) {
			return null;
		}
		// A numeric id such as 42 gives the contacts URI with /42/photo appended, which
		// ImageView.setImageURI can load.
		Uri personPhotoUri = Uri.withAppendedPath(ContentUris
				.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI,
						Long.parseLong(personId)),
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		return personPhotoUri;
	}

	/**
	 * 根通过话号码，查询联系人Id
	 */
	public String getPeopleIdByNumber(String name, String number) {

		Cursor phones;
		String peopleId = "";

		ContentResolver resolver = this.getContentResolver();
		if (name == null)
			name = "";
		Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null,
				ContactsContract.Contacts.DISPLAY_NAME + "=?",
				new String[] { name }, null);
		String _id, hasPhone, dbNumber;
		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				_id = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				hasPhone = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

				// Only contacts flagged as having a phone number get their numbers queried.
				if (hasPhone.equalsIgnoreCase(Constants.HAS_PHONE)) {
					phones = getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = " + _id, null, null);

					if (phones != null && phones.getCount() != 0) {
						while (phones.moveToNext()) {
							dbNumber = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							// PhoneNumberUtils.compare lets differently formatted numbers match.
							// The break ends only this contact's number loop, so a later contact
							// with the same name and number overwrites peopleId.
							if (PhoneNumberUtils.compare(dbNumber, number)) {
								peopleId = _id;
								break;
							}
						}
					}
					if (phones != null)
						phones.close();
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return peopleId;
	}

}
