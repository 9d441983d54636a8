/*
 * Moves a hidden contact's entries out of the system call log and into the app's hide_rec table.
 * The start intent carries a name, a number and a type. A worker thread first finds the contact
 * whose display name equals the name and who has a phone number matching the number, and collects
 * all of that contact's numbers. It then reads the contact's hide mode from hide_peo. Finally, it
 * picks the system call log entries with that cached name, one of those numbers and a call type
 * allowed by the mode, deletes them from the system log, and inserts copies into hide_rec.
 */
package com.ellelia.calllog.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateFormat;

import com.ellelia.calllog.provider.CallLogDatebase;
import com.ellelia.calllog.provider.CallLogDatebase.HidePeopleColumns;
import com.ellelia.calllog.provider.CallLogDatebase.HideRecordColumns;
import com.ellelia.calllog.provider.CallLogDatebase.Tables;
import com.ellelia.calllog.util.LogManager;
import com.ellelia.calllog.vo.Constants;
import com.ellelia.calllog.vo.HideCallLog;
import com.ellelia.calllog.vo.HidePeople;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Moves the system call log entries of a hidden contact into the hidden
 * record table, according to the hide status set for that contact
 */
public class CallOffService extends Service {


    /**
     * Holds the most recently started worker; the service never reads this field afterwards.
     */
    Thread serviceThread;

    // Unused
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onStart(final Intent intent, int startId) {

        // Installs the app's exception logging before any other work runs.
        LogManager.getInstance().init(this); // 拦截异常
        // A null intent carries no extras, so in that case no worker starts and the service only
        // stops itself.
        if (null != intent) {
            super.onStart(intent, startId);
            serviceThread = new Thread() {
                @Override
                public void run() {
                    HidePeople hp = new HidePeople();
                    Bundle bundle = intent.getExtras();
                    // The extras are read by the keys "number", "name" and "type"; the type is
                    // only stored in hp.
                    String number = bundle.getString("number");
                    String name = bundle.getString("name");
                    String type = bundle.getString("type");
                    hp.setCallType(type);
                    hp.setName(name);
                    String people_id = null;
                    ContentResolver cr = getContentResolver();
                    Cursor people = null;
                    // ContactsContract exists from API level 5, which is above DONUT. On older
                    // platforms people stays null, so nothing is looked up, moved or stored.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
                        // A null value cannot be bound as a selection argument, so a missing name
                        // is replaced by an empty string.
                        if (name == null) {
                            name = "";
                        }
                        people = cr.query(
                                ContactsContract.Contacts.CONTENT_URI, null,
                                ContactsContract.Contacts.DISPLAY_NAME + " = ?",
                                new String[]{name}, null);
                    }
                    if (people == null || people.getCount() == 0) {
                    } else {
                        while (people.moveToNext()) {
                            String _id = "";
                            String number_temp = "";
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
                                _id = people
                                        .getString(
                                                people.getColumnIndex(ContactsContract.Contacts._ID));
                                // HAS_PHONE_NUMBER is read as a string and compared, ignoring
                                // case, with Constants.HAS_PHONE.
                                boolean hasPhone = people
                                        .getString(
                                                people.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                                        .equalsIgnoreCase(Constants.HAS_PHONE);
                                if (hasPhone) {
                                    // Fetches every phone row of this contact, with the contact
                                    // _id appended directly into the selection.
                                    Cursor phones = getContentResolver()
                                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                    null,
                                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + _id,
                                                    null, null);
                                    if (phones == null
                                            || phones.getCount() == 0) {
                                    } else {
                                        // collect all numbers of the contact
                                        while (phones.moveToNext()) {
                                            String number_temp_ = phones
                                                    .getString(phones
                                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            // PhoneNumberUtils.compare ignores formatting
                                            // differences, so a number in the log can match a
                                            // number stored with spaces or dashes.
                                            if (PhoneNumberUtils.compare(
                                                    number_temp_, number)) {
                                                people_id = _id;
                                            }
                                            // Builds a comma-separated list; for example, the
                                            // numbers "138 0000" and "139" become "138 0000,139,"
                                            // and then "1380000,139," once spaces are removed.
                                            number_temp += number_temp_ + ",";
                                        }
                                        number_temp = number_temp
                                                .replace(" ", "");
                                        hp.setNumber(number_temp);
                                    }
                                    if (phones != null) {
                                        phones.close();
                                    }
                                }
                            }
                            // The search stops at the first contact with a matching number. hp's
                            // number list was set for that contact just before, so later steps
                            // always have a list whenever people_id is set.
                            if (people_id != null) {
                                break;
                            }
                        }
                    }
                    if (people != null) {
                        people.close();
                    }
                    if (people_id != null) {
                        // Only rows whose status differs from Constants.PEOPLE_STATUS_NONE count,
                        // and the mode of the first row is used.
                        List<HidePeople> hoList = queryPeopleListById(people_id);
                        if (hoList.size() > 0) {
                            String people_status = hoList.get(0)
                                    .getPeopleStatus();
                            hp.setPeopleStatus(people_status);
                            List<HideCallLog> callLogList = getHideCallLogByPeople(hp);
                            if (callLogList.size() > 0) {
                                // Entries are deleted from the system log first, and then copied
                                // into hide_rec with the contact id.
                                deleteSystemCallLog(callLogList);
                                addHideCallLog(callLogList, people_id);
                            }
                        }
                    }
                }
            };
            serviceThread.start();
        }
        // Reached whether or not the intent was null, and without waiting for the worker thread to
        // finish its work.
        this.stopSelf();
    }

    /**
     * Opens its own writable connection, inserts one hide_rec row for each entry with the contact
     * id as PEOPLE_ID, and closes the connection.
     */
    private void addHideCallLog(List<HideCallLog> callLogList, String id) {
        CallLogDatebase callLogDatebase = new CallLogDatebase(this);
        SQLiteDatabase sqlDb = callLogDatebase.getWritableDatabase();
        for (Iterator<HideCallLog> iterator = callLogList.iterator(); iterator
                .hasNext(); ) {
            HideCallLog hideCallLog = iterator.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put(HideRecordColumns.PEOPLE_ID, id);
            contentValues.put(HideRecordColumns.DATE, hideCallLog.getDate());
            contentValues.put(HideRecordColumns.NAME, hideCallLog.getName());
            contentValues.put(HideRecordColumns.PHONE, hideCallLog.getPhone());
            contentValues.put(HideRecordColumns.PHONE_STATUS,
                    hideCallLog.getPhoneStatus());
            contentValues.put(HideRecordColumns.CALLLOG_ID, hideCallLog.getId());
            // SQLiteDatabase.insert returns -1 instead of throwing when a row is rejected, for
            // example by a NOT NULL column, and that result is not checked.
            sqlDb.insert(Tables.HIDE_REC, null, contentValues);
        }
        sqlDb.close();
    }

    /**
     * Delete system call log
     *
     * @param callLogList
     */
    private void deleteSystemCallLog(List<HideCallLog> callLogList) {
        // Removes each entry from the system call log by its _id, with one delete call per entry.
        for (Iterator<HideCallLog> iterator = callLogList.iterator(); iterator
                .hasNext(); ) {
            HideCallLog hc = iterator.next();
            String id = hc.getId();
            ContentResolver cr = getContentResolver();
            cr.delete(Calls.CONTENT_URI, "_id=?", new String[]{id});
        }
    }

    /**
     * Returns the system call log entries for hp that its hide mode allows to move; the list is
     * empty when the name matches no entry.
     */
    private List<HideCallLog> getHideCallLogByPeople(HidePeople hp) {
        ContentResolver cr = getContentResolver();
        // String.split drops trailing empty pieces, so "1380000,139," yields two numbers, and the
        // empty check below skips any empty piece between commas.
        String[] numberStr = hp.getNumber().split(",");
        List<HideCallLog> hideCallLogList = new ArrayList<HideCallLog>();
        String temp = hp.getName();
        if (temp == null) {
            temp = "";
        }
        // Entries are first chosen by the exact cached name, so an entry logged without that name
        // is not picked even when its number matches.
        Cursor cur = cr.query(Calls.CONTENT_URI, null, Calls.CACHED_NAME
                + " = ?", new String[]{temp}, null);
        if (null == cur || cur.getCount() == 0) {
            if (null != cur) {
                cur.close();
            }
            return hideCallLogList;
        } else {
            while (cur.moveToNext()) {
                String number = cur.getString(cur.getColumnIndex(Calls.NUMBER));
                Boolean numberEqul = false;
                // An entry is kept when its number matches any of the contact's numbers; the loop
                // keeps going after a match, which does not change the result.
                for (int i = 0; i < numberStr.length; i++) {
                    if ("".equals(numberStr[i])) {
                        continue;
                    }
                    if (PhoneNumberUtils.compare(numberStr[i], number)) {
                        numberEqul = true;
                    }
                }
                if (!numberEqul) {
                    continue;
                }
                String date= cur.getString(cur.getColumnIndex(Calls.DATE));
                String phone_status = cur.getString(cur
                        .getColumnIndex(Calls.TYPE));
                String name = cur.getString(cur
                        .getColumnIndex(Calls.CACHED_NAME));
                String id = cur.getString(cur.getColumnIndex(Calls._ID));
                boolean ifHide = false;
                // Mode ALL moves every matching entry. The OUTGOING and INCOMING modes move only
                // entries whose Calls.TYPE string equals the matching PHONE_STATUS constant, and
                // any other mode moves nothing.
                if (Constants.PEOPLE_STATUS_ALL.equals(hp.getPeopleStatus())) {
                    ifHide = true;
                } else if (Constants.PEOPLE_STATUS_OUTGOING.equals(hp.getPeopleStatus())) {
                    if (Constants.PHONE_STATUS_OUTGOING.equals(phone_status)) {
                        ifHide = true;
                    }
                } else if (Constants.PEOPLE_STATUS_INCOMING.equals(hp.getPeopleStatus())) {
                    if (Constants.PHONE_STATUS_INCOMING.equals(phone_status)) {
                        ifHide = true;
                    }
                }
                if (ifHide) {
                    HideCallLog hideCallLog = new HideCallLog();
                    hideCallLog.setPhone(number);
                    // Calls.DATE holds epoch milliseconds. The pattern "kk" gives hours from 1 to
                    // 24, so a call at midnight shows hour 24.
                    hideCallLog
                            .setDate(DateFormat.format("yyyy/MM/dd kk:mm",
                                    Long.parseLong(date)).toString());
                    hideCallLog.setPhoneStatus(phone_status);
                    hideCallLog.setName(name);
                    hideCallLog.setId(id);
                    hideCallLogList.add(hideCallLog);
                }
            }
            cur.close();
        }
        return hideCallLogList;
    }

    /**
     * Reads the hide_peo rows for one contact whose status differs from PEOPLE_STATUS_NONE, and
     * returns them as HidePeople objects with id, contact id and status.
     */
    private List<HidePeople> queryPeopleListById(String people_id) {
        CallLogDatebase callLogDatebase = new CallLogDatebase(this);
        SQLiteDatabase sqlDb = callLogDatebase.getWritableDatabase();
        Cursor cursor = sqlDb.query(Tables.HIDE_PEO, null, HidePeopleColumns.PEOPLE_STATUS
                        + "!=? and " + HidePeopleColumns.PEOPLE_ID + "=?",
                new String[]{Constants.PEOPLE_STATUS_NONE, people_id}, null, null, null);
        List<HidePeople> hidePeopleList = new ArrayList<HidePeople>();
        if (null != cursor) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor
                            .getColumnIndex(HidePeopleColumns.ID));
                    String peopleId = cursor.getString(cursor
                            .getColumnIndex(HidePeopleColumns.PEOPLE_ID));
                    String peopleStatus = cursor.getString(cursor
                            .getColumnIndex(HidePeopleColumns.PEOPLE_STATUS));
                    HidePeople hp = new HidePeople();
                    hp.setId(id);
                    hp.setPeopleId(peopleId);
                    hp.setPeopleStatus(peopleStatus);
                    hidePeopleList.add(hp);
                }
                cursor.close();
            }
        }
        // This close also covers an empty result, which skips the close inside the block above.
        if (null != cursor) {
            cursor.close();
        }
        sqlDb.close();
        return hidePeopleList;
    }

}
