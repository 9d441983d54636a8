/*
 * Displays the device's call history and a locally stored list of hidden call records in pages of
 * thirty, with per-call notes and contact photos. onCreate loads the first page of system calls
 * into the shared list the adapter renders. The All and Hide buttons empty that list and refill it
 * from the system call log provider or the local hide_rec table, and the scroll listener appends
 * the next page when the last row becomes visible. The fields isAllLog and totalResorts, set by
 * every page load, tell the scroll and note-save handlers which source to reload and whether
 * another page may exist. Notes are kept in the local call_log_note table keyed by call log id,
 * and photo URIs are cached per contact id in imageUriMap, which background threads and the UI
 * thread both use.
 */
package com.ellelia.calllog;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallLogActivity extends MenuActivity {
	
	ImageButton settingButton;
	ListView listView;
	/**
	 * Backing rows for the adapter. Handlers empty and refill this same instance rather than
	 * replacing it, so the adapter built in onCreate keeps rendering it, and getView reads rows
	 * from it by position.
	 */
	List<HashMap<String, String>> list;
	SimpleAdapter listSimpleAdapter;
	Button allButton;
	Button hideButton;
	/**
	 * Row count of the most recently loaded page, not a grand total; the scroll listener treats a
	 * value equal to PAGE_SIZE as a sign that more rows may follow.
	 */
	int totalResorts;
	/**
	 * Source currently shown: true for the system call log, false for hidden records. Only
	 * getStartCallLogList and getHideCallLogList change it.
	 */
	boolean isAllLog = true;
	/**
	 * The note dialog currently open, kept here so the nested save and cancel listeners can close
	 * it.
	 */
	Dialog dialog;
	/**
	 * Contact id to photo URI cache, synchronized because photo lookup threads started in getView
	 * write to it. A null URI is stored as well, so a contact without a photo is not queried
	 * again.
	 */
	Map<String, Uri> imageUriMap = Collections.synchronizedMap(new HashMap<String, Uri>());
	/**
	 * Rows per page, used both in the LIMIT clause and to work out which page the scroll listener
	 * fetches next.
	 */
	final int PAGE_SIZE = 30;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_log);
	        LinearLayout ll = (LinearLayout)findViewById(R.id.calllog_linearlayout);
	        addBottomMenu(ll);
	        settingButton = (ImageButton)findViewById(R.id.setting_button);
	        settingButton.setOnClickListener(new SettingButtonOnClickListener());
	        allButton = (Button)findViewById(R.id.call_log_all_button);
	        hideButton = (Button)findViewById(R.id.call_log_hide_button);
	        allButton.setOnClickListener(new AllButtonOnClickListener());
	        hideButton.setOnClickListener(new HideButtonOnClickListener());
	        listView = (ListView)findViewById(R.id.call_log_listview);
	        // The buttons must already be looked up here, because getStartCallLogList restyles
	        // them as a side effect.
	        list = getStartCallLogList(PAGE_SIZE,1);
	        // The from/to mapping is superseded by MySimpleAdapter.getView, which binds these four
	        // fields itself and also reads note, type and people_id.
	        listSimpleAdapter =
	        	new MySimpleAdapter(this,list,R.layout.call_log_listview, new String[]{"log_phone","name","date","time"}, 
	        					 new int[]{R.id.call_log_number,R.id.calllog_name,R.id.calllog_date,R.id.calllog_time});
	        listView.setAdapter(listSimpleAdapter);
	        listView.setOnScrollListener(new ListViewOnScrollListener());
    }
    
    /**
     * Marks the All tab as selected, loads one page of system call log entries and flattens each
     * into a row map with the keys getView reads. Setting isAllLog and totalResorts here is what
     * lets later scroll and save events reload from the same source.
     */
    private List<HashMap<String,String>> getStartCallLogList(int pageLimit,int pageNum){
    	isAllLog = true;
        allButton.setBackgroundResource(R.drawable.all_log_selected);
        allButton.setTextColor(Color.BLACK);
        hideButton.setBackgroundResource(R.drawable.hidden_log_button);
        hideButton.setTextColor(Color.WHITE);
    	List<HashMap<String,String>>  logMapList = new ArrayList<HashMap<String,String>>();
        List<HideCallLog> logList = queryCallLog(pageLimit,pageNum);
        totalResorts = logList.size();
        for(HideCallLog log:logList){
        	HashMap<String,String> logMap = new HashMap<String,String>();
        	logMap.put("log_phone", log.getPhone());
        	logMap.put("name", log.getName());
        	// queryCallLog formats dates as yyyy/MM/dd kk:mm, so characters 5 to 10 are the MM/dd
        	// part and 11 to 16 the kk:mm part. A date string shorter than 16 characters makes
        	// substring throw.
        	logMap.put("date", log.getDate().substring(5, 10));
        	logMap.put("time", log.getDate().substring(11, 16));
        	logMap.put("call_log_id", log.getCallLogId());
        	logMap.put("type", log.getType());
        	logMap.put("note", log.getHasNote());
        	logMap.put("people_id", log.getPeopleId());
        	logMapList.add(logMap);
        }
        return logMapList;
    }
    
    /**
     * Mirror of getStartCallLogList for hidden records, selecting the Hide tab instead. The same
     * substring offsets are applied, so dates in hide_rec must already be stored in the yyyy/MM/dd
     * kk:mm layout.
     */
    private List<HashMap<String,String>> getHideCallLogList(int pageLimit,int pageNum){
		isAllLog = false;
        allButton.setBackgroundResource(R.drawable.all_log_button);
        allButton.setTextColor(Color.WHITE);
        hideButton.setBackgroundResource(R.drawable.hidden_log_selected);
        hideButton.setTextColor(Color.BLACK);
        List<HashMap<String,String>>  logMapList = new ArrayList<HashMap<String,String>>();
        List<HideCallLog> logList = queryHideCallLog(pageLimit,pageNum);
        totalResorts = logList.size();
        for(HideCallLog log:logList){
        	HashMap<String,String> logMap = new HashMap<String,String>();
        	logMap.put("log_phone", log.getPhone());
        	logMap.put("name", log.getName());
        	logMap.put("date", log.getDate().substring(5, 10));
        	logMap.put("time", log.getDate().substring(11, 16));
        	logMap.put("call_log_id", log.getCallLogId());
        	logMap.put("type", log.getType());
        	logMap.put("note", log.getHasNote());
        	logMap.put("people_id", log.getPeopleId());
        	logMapList.add(logMap);
        }
		return logMapList;
    }
    
    /**
     * Pages through the system call log by appending LIMIT and OFFSET to the provider's default
     * sort order. Page numbers start at 1, so page 3 with a limit of 30 skips 60 rows. Each row
     * becomes a system-type HideCallLog whose note flag is looked up in the local database.
     */
    private List<HideCallLog> queryCallLog(int pageLimit,int pageNum){
    	ContentResolver resolver = getContentResolver();
    	List<HideCallLog> hideCallLogList = new ArrayList<HideCallLog>();
    	Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, null, null, null,CallLog.Calls.DEFAULT_SORT_ORDER+" LIMIT "+pageLimit+" OFFSET "+((pageNum-1)*pageLimit));
    	// A null cursor or no rows yields an empty list, which also sets totalResorts to 0 in the
    	// caller and stops further paging.
    	if(cursor==null||cursor.getCount()==0){
    		if(cursor!=null)cursor.close();
    		return hideCallLogList;
    	}
    	while(cursor.moveToNext()){
			String number = cursor.getString(cursor.getColumnIndex("number"));//返回号码 
			String date = cursor.getString(cursor.getColumnIndex("date"));
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String phoneStatus = cursor.getString(cursor.getColumnIndex("type"));
			HideCallLog hc = new HideCallLog();
			hc.setPhone(number);
			// The provider's date column holds epoch milliseconds; formatting it here produces the
			// layout the callers slice into date and time.
			hc.setDate(DateFormat.format("yyyy/MM/dd kk:mm", Long.parseLong(date)).toString());
			hc.setId(id);	
			hc.setPhoneStatus(phoneStatus);
			hc.setName(name);
			hc.setType(Constants.CALLLOG_TYPE_SYSTEM);
			// Left empty because getView resolves the contact for system rows on a background
			// thread from the name and number.
			hc.setPeopleId("");
			hc.setCallLogId(id);
			// Opens the note database once per row, so a full page costs thirty separate opens.
			boolean hasNote = queryIfHasCallNoteByCallLogId(id);
			if(hasNote){
				hc.setHasNote(Constants.HAS_NOTE_TRUE);
			}else{
				hc.setHasNote(Constants.HAS_NOTE_FALSE);
			}
			hideCallLogList.add(hc);
    	}
    	cursor.close();
    	return hideCallLogList;
    }
    
    /**
     * Reports whether call_log_note holds a row for the given call log id, opening and closing its
     * own database connection on every call. The id is written straight into the selection text.
     */
    private boolean queryIfHasCallNoteByCallLogId(String id){
    	boolean result = false;
		CallLogDatebase callLogDatebase = new CallLogDatebase(this);
		SQLiteDatabase sqlDb = callLogDatebase.getWritableDatabase();
		Cursor c = sqlDb.query("call_log_note", null, "calllog_id = "+id, null, null, null, null);
		if(c!=null&&c.getCount()!=0){
			// The loop ends at the first row, because the presence of any row is enough to count
			// as having a note.
			while(c.moveToNext()){
				result=true;
				break;
			}
			if(c!=null)c.close();
		}
		if(c!=null)c.close();
		sqlDb.close();
		return result;
    }
    
    /**
     * Reads one page of hidden records from the local hide_rec table, newest first, with the same
     * LIMIT/OFFSET paging. Sorting date desc compares text, which matches time order for the
     * yyyy/MM/dd kk:mm layout. Unlike system rows, each record carries a stored people_id and the
     * original calllog_id.
     */
    public List<HideCallLog> queryHideCallLog(int pageLimit,int pageNum){
			CallLogDatebase callLogDatebase = new CallLogDatebase(this);
			List<HideCallLog> hideCallLogList = new ArrayList<HideCallLog>();
			SQLiteDatabase sqlDb = callLogDatebase.getWritableDatabase();
			Cursor c = sqlDb.query("hide_rec", null, null, null, null, null, "date desc LIMIT "+pageLimit+" OFFSET "+((pageNum-1)*pageLimit));
			if(c!=null&&c.getCount()!=0){
				while(c.moveToNext()){
					  String number = c.getString(c.getColumnIndex("phone"));//返回号码
					  String date = c.getString(c.getColumnIndex("date"));
					  String id = c.getString(c.getColumnIndex("_id"));
					  String name = c.getString(c.getColumnIndex("name"));
					  String phoneStatus = c.getString(c.getColumnIndex("phone_status"));
					  String callLogId = c.getString(c.getColumnIndex("calllog_id"));
					  String peopleId = c.getString(c.getColumnIndex("people_id"));
					  HideCallLog hc = new HideCallLog();
					  hc.setPhone(number);
					  // Stored already formatted, unlike the system query, which formats
					  // milliseconds.
					  hc.setDate(date);
					  hc.setPeopleId(peopleId);
					  hc.setId(id);
					  hc.setPhoneStatus(phoneStatus);
					  hc.setName(name);
					  hc.setType(Constants.CALLLOG_TYPE_HIDE);
					  hc.setCallLogId(callLogId);
					  
						// Uses calllog_id rather than _id, so a note is found under the same key
						// that system rows use for the call.
						boolean hasNote = queryIfHasCallNoteByCallLogId(callLogId);
						if(hasNote){
							hc.setHasNote(Constants.HAS_NOTE_TRUE);
						}else{
							hc.setHasNote(Constants.HAS_NOTE_FALSE);
						}
						hideCallLogList.add(hc);
				}
				if(c!=null)c.close();
			}
			if(c!=null)c.close();
			sqlDb.close();
			return hideCallLogList;
		}
	
    /**
     * Checks the contacts Data table for a photo row belonging to the contact. If one exists,
     * returns the contact URI with the photo directory appended; otherwise it returns null. Any
     * exception, such as a non-numeric id failing Long.parseLong, is logged and also yields null.
     * It is called from both worker threads and the UI thread.
     */
    public Uri getPhotoUri(String contactId) { 
     
     try { 
      Cursor cur = this.getContentResolver().query(  
        ContactsContract.Data.CONTENT_URI,     
        null,       
        ContactsContract.Data.CONTACT_ID  
        + "="  
        + contactId  
        + " AND "  
        + ContactsContract.Data.MIMETYPE  
        + "='"  
        + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE  
        + "'", null, null);  
      if (cur != null) { 
       if (cur.getCount()==0) { 
        cur.close();
        return null; 
       } 
       // The cursor is closed before the URI is built, because only the existence of a photo row
       // matters.
       if (cur.moveToFirst()) { 
        cur.close();
        Uri person = ContentUris  
        .withAppendedId(  
         ContactsContract.Contacts.CONTENT_URI,  
         Long.parseLong(contactId));  
        return Uri.withAppendedPath(person,  
         ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);  
       }  
      }  
     
     } catch (Exception e) { 
      LogManager.definedLog(LogManager.getTrace(e,false));
      e.printStackTrace(); 
     } 
     return null; 
    } 
    
	/**
	 * Finds candidate contacts by exact display name, with a null name searched as empty, then
	 * keeps one whose phone numbers match the given number under PhoneNumberUtils.compare, which
	 * tolerates formatting differences. Returns empty when nothing matches. The outer loop does
	 * not stop after a match, so when several contacts share the name, the last matching one wins.
	 */
	public String getPeopleIdByNumber(String name,String number){
		ContentResolver resolver = getContentResolver();
		Cursor c = resolver.query(
				ContactsContract.Contacts.CONTENT_URI, 
				null, 
				ContactsContract.Contacts.DISPLAY_NAME+" = ?", 
				new String[]{name==null?"":name}, 
				null);
		String peopleId = "";
		if(c==null||c.getCount()==0){
			if(c!=null)c.close();
			return peopleId;
		}
		while(c.moveToNext()){
			String _id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
			String hasPhoneNumner = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			// Contacts whose has-number flag differs from Constants.HAS_PHONE are skipped without
			// querying their phones.
			if(hasPhoneNumner.equalsIgnoreCase(Constants.HAS_PHONE)){
				Cursor phones = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
						null, 
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "+_id,
						null, 
						null);
				if(phones==null||phones.getCount()==0){
					if(phones!=null)phones.close();
					continue;
		    	}
		    	while(phones.moveToNext()){
		    		String dbNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		    		if(PhoneNumberUtils.compare(dbNumber, number)){
		    			peopleId = _id;
		    			break;
		    		}
		    	}
		    	if(phones!=null)phones.close();
			}
		}
		if(c!=null)c.close();
		return peopleId;
	}

	/**
	 * Binds rows by hand, reading the activity's list field rather than the adapter's own data;
	 * both are the same object because onCreate passes list in.
	 */
	class MySimpleAdapter extends SimpleAdapter{
		  private LayoutInflater mInflater;
	      public MySimpleAdapter(Context context,
				      List<? extends Map<String, ?>> data, int resource,
				      String[] from, int[] to) {
				super(context, data, resource, from, to);
				mInflater = (LayoutInflater)context.getSystemService
			        	(Context.LAYOUT_INFLATER_SERVICE);
		  }
	      
	      /**
	       * Reuses row views through a ViewHolder kept as the view's tag. It sets the texts, the
	       * note icon and colours by row type, and wires the note and call buttons. For system
	       * rows it resolves the contact photo on a new thread and posts it to a Handler; hidden
	       * rows use their stored people id synchronously.
	       */
	      public View getView(int position, View convertView, ViewGroup parent) {
	          ViewHolder holder = null;
	          //获得当前的item项
	          final HashMap<String, String> hashMap = list.get(position);
	          //获得当前item中存储的人员信息
	          final String peopleId = hashMap.get("people_id");
	                    
	          //判断视图是否创建
	          if (convertView == null) {//如果视图为创建，首先创建一个
	              //创建一个ViewHolder对象用来保存当前item的各个控件的属性的引用
	              holder = new ViewHolder();
	              //把自己定义的itemview转换为view对象（mInflater在构造方法中获得）
	              convertView = mInflater.inflate(R.layout.call_log_listview, parent,false);
	              //将当前item的各种属性存储到holder中
	              holder.note = (ImageView)convertView.findViewById(R.id.calllog_note_button);
	              holder.call = (ImageView)convertView.findViewById(R.id.calllog_call_button);
	              holder.peopleImage = (ImageView)convertView.findViewById(R.id.calllog_people_image);
	              holder.time = (TextView)convertView.findViewById(R.id.calllog_time);
	              holder.date = (TextView)convertView.findViewById(R.id.calllog_date);
	              holder.name = (TextView)convertView.findViewById(R.id.calllog_name);
	              holder.number = (TextView)convertView.findViewById(R.id.call_log_number);
	              holder.backgroundLayout = (LinearLayout)convertView.findViewById(R.id.call_log_background_linear);
	              convertView.setTag(holder);
	          }
	          else {//如果视图存在则直接通过convertView获取
	        	  holder = (ViewHolder)convertView.getTag();
	          }
	          //给各种属性赋值
	          holder.name.setText(hashMap.get("name"));
	          holder.number.setText(hashMap.get("log_phone"));
	          holder.date.setText(hashMap.get("date"));
	          holder.time.setText(hashMap.get("time"));
	          // The flag compared here is the one queryCallLog and queryHideCallLog set for each
	          // row.
	          if(Constants.HAS_NOTE_TRUE.equals(hashMap.get("note"))){
	        	  holder.note.setImageResource(R.drawable.note_selected);
	          }else{
	        	  holder.note.setImageResource(R.drawable.note);
	          }
	          
	          // Both branches set every text colour and the background, which a recycled view
	          // needs so it does not keep the previous row's styling.
	          if(Constants.CALLLOG_TYPE_HIDE.equals(hashMap.get("type"))){
	        	  //隐私记录
	        	  holder.name.setTextColor(Color.BLACK);
	        	  holder.number.setTextColor(Color.BLACK);
	        	  holder.date.setTextColor(Color.BLACK);
	        	  holder.time.setTextColor(Color.BLACK);
	        	  holder.backgroundLayout.setBackgroundResource(R.drawable.list_log_hidden_background);
	          }else{
	        	  holder.name.setTextColor(Color.WHITE);
	        	  holder.number.setTextColor(Color.WHITE);
	        	  holder.date.setTextColor(Color.WHITE);
	        	  holder.time.setTextColor(Color.WHITE);
	        	  holder.backgroundLayout.setBackgroundResource(R.drawable.list_log_background);
	          }
	          
	          final ViewHolder holderFinal = holder;
	          // The row map is tagged on the image view so the handler can compare by identity and
	          // drop a photo that arrives after the view was recycled for another row.
	          holder.peopleImage.setTag(hashMap);
	          holder.note.setOnClickListener(new NoteButtonOnClickListener(hashMap.get("call_log_id")));
	          holder.call.setOnClickListener(new CallButtonOnClickListener(hashMap.get("log_phone")));
	          if(Constants.CALLLOG_TYPE_SYSTEM.equals(hashMap.get("type"))){
	        	  // Created during getView on the UI thread, so handleMessage runs there and may
	        	  // touch views.
	        	  Handler handler = new Handler(){
		          		@Override
		          		public void handleMessage(Message msg) {
		          			Uri uri  = (Uri) msg.obj;
		          			if(holderFinal.peopleImage.getTag()!=hashMap)return;
		          			if (uri != null){
		            		  holderFinal.peopleImage.setImageURI(uri);
		            		}else{
		            			holderFinal.peopleImage.setImageResource(R.drawable.head);
		            		}
		          		}
		          };
		          // A new thread is started on every bind of a system row, including rebinds while
		          // scrolling. The contact lookup by name and number is not cached; only the photo
		          // URI is.
		          Thread thread = new Thread() { 
		         	 @Override
		         	public void run() {
		         		 Uri uri = null;
		         		 String pepId = getPeopleIdByNumber(hashMap.get("name"),hashMap.get("log_phone"));
		         		 if(!"".equals(pepId)){
		         			if(imageUriMap.containsKey(pepId)){
		        		 		uri = imageUriMap.get(pepId);
		        		 	}else{
		        		 		 uri = getPhotoUri(pepId);
			            		 imageUriMap.put(pepId, uri);
		        		 	}
		         		 }
		         		 // A null URI, sent when no contact matches or there is no photo, makes
		         		 // the handler show the default head image.
		         		 Message message = handler.obtainMessage(0,uri);
		         		 handler.sendMessage(message);
		         	 }
		          };
		          thread.start();
	          }else{
	        	  // Hidden rows query the photo on the UI thread using the stored people id, with
	        	  // the same cache.
	        	  Uri uri;
	        	  if(imageUriMap.containsKey(peopleId)){
	        		 uri = imageUriMap.get(peopleId);
	        	  }else{
	        		 uri = getPhotoUri(peopleId);
	            	 imageUriMap.put(peopleId, uri);
	        	  }
	        	  if (uri != null){
	            	  holder.peopleImage.setImageURI(uri);
            	  }else{
            		  holder.peopleImage.setImageResource(R.drawable.head);
            	  }
	          }
	          return convertView;
	      }
	}	
    
    /**
     * Dials immediately with ACTION_CALL rather than opening the dialer, which requires the
     * CALL_PHONE permission.
     */
    class CallButtonOnClickListener implements OnClickListener{
    	String phone = "";
    	public CallButtonOnClickListener(String number){
    		phone = number;
    	}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri .parse("tel:"+phone));
			startActivity(intent);
		}
    }
    
    /**
     * Replaces the list contents in place with page 1 of hidden records; getHideCallLogList also
     * flips isAllLog and restyles both buttons, which restarts paging.
     */
    class HideButtonOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			Toast toast = Toast.makeText(CallLogActivity.this, R.string.loading, Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
			// Passing the list to its own removeAll empties it.
			list.removeAll(list);
			list.addAll(getHideCallLogList(PAGE_SIZE, 1));
			listSimpleAdapter.notifyDataSetChanged();
		}
    }
    
    /**
     * Same as the Hide handler but reloads page 1 of the system call log and selects the All tab.
     */
    class AllButtonOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			Toast toast = Toast.makeText(CallLogActivity.this, R.string.loading, Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
    		list.removeAll(list);
			list.addAll(getStartCallLogList(PAGE_SIZE, 1));
			listSimpleAdapter.notifyDataSetChanged();
		}
    }
    
    class SettingButtonOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CallLogActivity.this, SettingActivity.class);
			startActivity(intent);
		}
    }
    
    /**
     * Opens a dialog to view and edit the note for one call log id. onClick records whether a note
     * already exists, and Save uses that flag to choose between update and insert.
     */
    class NoteButtonOnClickListener implements OnClickListener{
    	boolean hasNote = false;
    	EditText ed;
    	String indexCallLogId;
    	public NoteButtonOnClickListener(String callLogId){
    		indexCallLogId = callLogId;
    	}
    	@Override
    	public void onClick(View v) {
    		CallLogDatebase callLogDatebase = new CallLogDatebase(CallLogActivity.this);
    		SQLiteDatabase sqlDb = callLogDatebase.getWritableDatabase();
    		Cursor c = sqlDb.query("call_log_note", null, "calllog_id = "+indexCallLogId, null, null, null, null);
    		String text = "";
    		if(c!=null&&c.getCount()!=0){
    			// Only the first matching row's note is loaded into the editor.
    			while(c.moveToNext()){
    				hasNote=true;
    				text = c.getString(c.getColumnIndex("note"));
    				break;
    			}
    			if(c!=null)c.close();
    		}
    		if(c!=null)c.close();
    		sqlDb.close();
    		// Stored in the activity field, so opening another note dialog replaces the reference
    		// the nested listeners close.
    		dialog = new Dialog(CallLogActivity.this);
    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		dialog.setContentView(R.layout.note_dialog);
    		dialog.show();
    		ed = (EditText)dialog.findViewById(R.id.note_edittext);
    		ed.setText(text);
    		Button saveButton = (Button)dialog.findViewById(R.id.note_save_button);
    		saveButton.setOnClickListener(new SaveButtonOnClickListener());
    		Button cancelButton = (Button)dialog.findViewById(R.id.note_cancel_button);
    		cancelButton.setOnClickListener(new CancelButtonOnClickListener());
    			
    	}
    	
    	/**
    	 * Writes the edited text, updating the existing note row or inserting one keyed by
    	 * calllog_id, then closes the dialog. It reloads page 1 of whichever source is shown so
    	 * the note icon refreshes, which also drops any pages loaded by scrolling.
    	 */
    	class SaveButtonOnClickListener implements OnClickListener{
    		@Override
    		public void onClick(View v) {
    			if(hasNote){
    				CallLogDatebase callLogDatebase = new CallLogDatebase(CallLogActivity.this);
    	    		SQLiteDatabase sqlDb = callLogDatebase.getWritableDatabase();
    	    		ContentValues contentValues = new ContentValues();
    	    		contentValues.put("note", ed.getText().toString());
    	    		sqlDb.update("call_log_note", contentValues, "calllog_id = " + indexCallLogId, null);
    	    		sqlDb.close();
    			}else{
    				CallLogDatebase callLogDatebase = new CallLogDatebase(CallLogActivity.this);
    	    		SQLiteDatabase sqlDb = callLogDatebase.getWritableDatabase();
    	    		ContentValues contentValues = new ContentValues();
    	    		contentValues.put("note", ed.getText().toString());
    	    		contentValues.put("calllog_id", indexCallLogId);
    	    		sqlDb.insert("call_log_note", null, contentValues);
    	    		sqlDb.close();
    			}
    			dialog.cancel();
    			if(isAllLog){
    				list.removeAll(list);
        			list.addAll(getStartCallLogList(PAGE_SIZE, 1));
        			listSimpleAdapter.notifyDataSetChanged();
    			}else{
    				list.removeAll(list);
    				list.addAll(getHideCallLogList(PAGE_SIZE, 1));
    				listSimpleAdapter.notifyDataSetChanged();
    			}
    			
    		}
    	}
    	
    	/**
    	 * Closes the dialog without writing anything.
    	 */
    	class CancelButtonOnClickListener implements OnClickListener{
    		@Override
    		public void onClick(View v) {
    			dialog.cancel();
    		}
    	}
    }
    
    /**
     * onScroll fires repeatedly while scrolling; a page is fetched only when the last row is
     * visible and the previous page came back full.
     */
    class ListViewOnScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// Example: with 30 rows loaded and 8 visible starting at 22, 22 + 8 equals 30, so the
			// end has been reached.
			if (visibleItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)){
				// A short page stops further loading. When the source holds an exact multiple of
				// 30 rows, one more fetch returns nothing and sets totalResorts to 0.
				if(totalResorts ==PAGE_SIZE){
					Toast toast = Toast.makeText(CallLogActivity.this, R.string.loading, Toast.LENGTH_LONG);
		    		toast.setGravity(Gravity.CENTER, 0, 0);
		    		toast.show();
					if(isAllLog){
						// The next page number comes from the rows loaded so far: 30 rows gives
						// 30/30 + 1 = 2, and 60 gives 3.
						list.addAll(getStartCallLogList(PAGE_SIZE,(totalItemCount)/PAGE_SIZE + 1));
					}else{
						list.addAll(getHideCallLogList(PAGE_SIZE,(totalItemCount)/PAGE_SIZE + 1));
					}
					listSimpleAdapter.notifyDataSetChanged();
				}
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
    }
    
    /**
     * Cached child views of one row, stored as the convertView tag so getView skips findViewById
     * on reuse.
     */
    private final class ViewHolder{
     	  ImageView note;
          ImageView call;
          ImageView peopleImage;
          TextView time;
          TextView date;
          TextView name;
          TextView number;
          LinearLayout backgroundLayout;
    }
}
