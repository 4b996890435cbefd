package app.calllog;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zayan.ui2.R;
import com.prirara.zeo.ui.MainActivity;

import app.callbacks.CallLogCallbacks;
import app.callbacks.ContactsInteractionListener;
import app.calllog2.CallLogAdapter;
import app.calllog2.CallRecord;
import app.calllog2.CallRecordAdapter;
import app.calls.CallLogManager;
import app.dialer.AppState;
import app.dialer.DialerHelper;
import app.log.core.ContactsDatabase;
import app.log.core.ContactsLogDao;
import common.AppSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Paged list of master call log rows, newest call first, loaded pageSize rows at a time. Tapping a
 * row opens CallLogDetailSheet for its number.
 */
public class CallHistoryFragment extends Fragment implements CallLogCallbacks {
    /**
     * Static, so the selection outlives any one fragment instance; onDestroyView() empties it. Entries are
     * matched against CallRecord.number.
     */
    public static final ArrayList selectedContacts = new ArrayList();
    public final ArrayList<CallRecord> callLogs = new ArrayList<>();
    public CallLogAdapter adapter;
    public ContactsInteractionListener listener;
    public ListView listView;
    public CallRecord selectedLog = null;
    public ContactsLogDao dbHelper;
    /**
     * offset is the number of rows skipped by the SQL OFFSET, advancing by pageSize: 0, 10, 20.
     */
    public final long pageSize = 10;
    public long offset = 0;
    /**
     * Scrolling loads nothing once more than this many rows are listed. With 30 rows one more page
     * loads, giving 40, and then paging stops.
     */
    public final int loadThreshold = 30;
    public int totalCount = 0;

    public CallHistoryFragment() {
        new ArrayList<>();
    }

    @Override
    public final void onDestroyView() {
        selectedContacts.clear();
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        ArrayList<CallRecord> arrayList = this.callLogs;
        // Deleting the selection: with nothing selected an error dialog shows. Otherwise database
        // deletion is attempted with failures ignored, and matching in-memory rows are removed
        // regardless.
        if (itemId == R.id.action_clear_selected) {
            ArrayList arrayList2 = selectedContacts;
            if (arrayList2.size() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Error");
                builder.setMessage("Please select call logs to delete !");
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new EmptyDialogClickListener());
                builder.create().show();
            } else {
                try {
                    // contact_id is text: each number goes in quoted, so "0551" and "alice" match too
                    ArrayList<String> numbers = new ArrayList<>();
                    for (Object number : arrayList2) {
                        numbers.add(DatabaseUtils.sqlEscapeString(String.valueOf(number)));
                    }
                    this.dbHelper.deleteContacts(numbers);
                } catch (Exception unused) {
                }
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList2.contains(arrayList.get(i).number)) {
                        arrayList.remove(i);
                        // the next entry has moved into this index
                        i--;
                    }
                }
                arrayList2.clear();
                this.adapter.notifyDataSetChanged();
                CallLogManager.instance.refresh();
            }
        }
        // Clear all empties both tables, with no where clause, and the in-memory list.
        if (itemId == R.id.action_clear_all) {
            arrayList.clear();
            ContactsDatabase contactsDatabase = this.dbHelper;
            contactsDatabase.open();
            contactsDatabase.deleteRows("master_contacts_log", null);
            contactsDatabase.deleteRows("child_contacts_log", null);
            contactsDatabase.close();
            this.adapter.notifyDataSetChanged();
            CallLogManager.instance.refresh();
        }
        return false;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (ContactsInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnContactsInteractionListener");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setHasOptionsMenu(true);
        View viewInflate = layoutInflater.inflate(R.layout.activity_listview, viewGroup, false);
        // The ad task is optional: any exception while starting it, including a null
        // AppState.locationInfo, is ignored.
        try {
            if (AppState.locationInfo.enabled) {
                new DialerHelper.AdLoadTask(MainActivity.instance, "callhistoryfragment").execute(new String[0]);
            }
        } catch (Exception unused) {
        }
        this.listView = (ListView) viewInflate.findViewById(R.id.list_view);
        // dbHelper must exist before loadCalls uses it. The first page loads before the adapter is
        // built, so the adapter starts with those rows.
        this.dbHelper = new ContactsLogDao(MainActivity.instance);
        loadCalls(this.offset);
        this.listView.setDivider(new ColorDrawable(MainActivity.instance.getApplicationContext().getResources().getColor(R.color.barLightColor)));
        this.listView.setDividerHeight(1);
        this.adapter = new CallLogAdapter(MainActivity.instance, this.callLogs, this.listener);
        new CallRecordAdapter(MainActivity.instance, this.callLogs);
        this.listView.setAdapter(this.adapter);
        this.listView.setCacheColorHint(Color.rgb(36, 33, 32));
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // AdapterView.OnItemClickListener
            public final void onItemClick(AdapterView<?> adapterView, View view, int i2, long j) {
                CallHistoryFragment callHistoryFragment = CallHistoryFragment.this;
                callHistoryFragment.selectedLog = (CallRecord) callHistoryFragment.listView.getItemAtPosition(i2);
                String str2 = callHistoryFragment.selectedLog.number;
                try {
                    callHistoryFragment.getClass();
                    CallLogDetailSheet callLogDetailSheet = new CallLogDetailSheet();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("com.prirara.zeo.ui.Fragment.CONTACT_NO", str2);
                    // The number is stored under the same key that CallLogDetailSheet reads back
                    // in onActivityCreated().
                    callLogDetailSheet.setArguments(bundle2);
                    callLogDetailSheet.show(callHistoryFragment.getParentFragmentManager(), null);
                } catch (Exception e) {
                    if (AppSettings.debug) {
                        e.getMessage();
                    }
                }
            }
        });
        // totalCount is the master row count, read once here; rows added later do not change it.
        ContactsLogDao contactsLogDao = this.dbHelper;
        contactsLogDao.lastQuery = "select count(*) from master_contacts_log";
        contactsLogDao.open();
        Cursor countCursor = contactsLogDao.query(contactsLogDao.lastQuery);
        countCursor.moveToFirst();
        int i = countCursor.getInt(0);
        countCursor.close();
        contactsLogDao.close();
        this.totalCount = i;
        CallLogManager.instance.list = this;
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override // AbsListView.OnScrollListener
            public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override // AbsListView.OnScrollListener
            public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                CallHistoryFragment callHistoryFragment = CallHistoryFragment.this;
                // The next page loads only when three things hold. More rows must exist than are
                // listed (totalItemCount < totalCount), the last item must be visible (firstVisibleItem + visibleItemCount >= totalItemCount), and at
                // most loadThreshold rows may be listed. For example, 10 rows with the first at 3
                // and 7 visible gives 10 >= 10, so offset 10 is fetched.
                if (callHistoryFragment.totalCount <= totalItemCount || firstVisibleItem + visibleItemCount < totalItemCount || totalItemCount > callHistoryFragment.loadThreshold) {
                    return;
                }
                callHistoryFragment.offset += callHistoryFragment.pageSize;
                callHistoryFragment.loadCalls(callHistoryFragment.offset);
                callHistoryFragment.adapter.notifyDataSetChanged();
            }
        });
        return viewInflate;
    }

    /**
     * Appends one page and never clears callLogs, so each call adds up to pageSize rows. The
     * subquery takes each contact's most recent child totalTime.
     */
    public final void loadCalls(long j) {
        ContactsLogDao contactsLogDao = this.dbHelper;
        StringBuilder sb = new StringBuilder();
        sb.append("select m.* , ( select c.totalTime from child_contacts_log c where c.contact_id = m.contact_id ORDER BY time DESC LIMIT 1 ) as totalTime from master_contacts_log m ORDER BY lastCalledTime DESC LIMIT ");
        sb.append(this.pageSize);
        sb.append(" OFFSET ");
        sb.append(j);
        contactsLogDao.getClass();
        contactsLogDao.lastQuery = sb.toString();
        contactsLogDao.open();
        Cursor cursor = contactsLogDao.query(contactsLogDao.lastQuery);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            this.selectedLog = new CallRecord();
                            this.selectedLog.number = cursor.getString(cursor.getColumnIndex("contact_id"));
                            cursor.getInt(cursor.getColumnIndex("flag"));
                            this.selectedLog.getClass();
                            // noOfTimes is kept as a string, so 3 becomes "3".
                            this.selectedLog.callCount = cursor.getInt(cursor.getColumnIndex("noOfTimes")) + "";
                            this.selectedLog.name = cursor.getString(cursor.getColumnIndex("contactName"));
                            this.selectedLog.duration = cursor.getString(cursor.getColumnIndex("totalTime"));
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
                            Date date = new Date();
                            // lastCalledTime holds epoch milliseconds, formatted the same way as
                            // in the detail sheet.
                            date.setTime(cursor.getLong(cursor.getColumnIndex("lastCalledTime")));
                            this.selectedLog.date = simpleDateFormat.format(date);
                            this.callLogs.add(this.selectedLog);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
            } catch (SQLiteException e) {
                if (AppSettings.debug) {
                    e.getMessage();
                }
            } finally {
                cursor.close();
            }
        }
    }

    /** Lists the log again from its first page, after a call or a delete changed it. */
    @Override
    public final void reload() {
        this.callLogs.clear();
        this.offset = 0;
        loadCalls(this.offset);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.callhistory_menu, menu);
    }
}
