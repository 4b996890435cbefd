package app.calllog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zayan.ui2.R;

import app.callbacks.ContactsInteractionListener;
import app.calllog2.ChildCallRecord;
import app.calllog2.ChildCallRecordAdapter;
import app.log.core.ContactsLogDao;
import common.AppSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Bottom sheet for one number, read from the CONTACT_NO argument. It shows the contact's name,
 * photo and five latest call log entries. Tapping an entry or the call button hands a number to
 * the host's listener.
 */
public class CallLogDetailSheet extends BottomSheetDialogFragment {
    public ChildCallRecordAdapter adapter;
    public BottomSheetDialog dialog;
    public ContactsInteractionListener listener;
    public View sheetView;
    public ListView phoneListView;
    public Uri contactUri = null;
    public final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public final void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public final void onStateChanged(View bottomSheet, int newState) {
            // the sheet was swiped away
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                CallLogDetailSheet.this.dismiss();
            }
        }
    };
    public String contactNumber;
    /**
     * loadContact only appends to this list; nothing in this class clears it.
     */
    public final ArrayList<ChildCallRecord> detailEntries = new ArrayList<>();
    /**
     * Holds the row being built while loading, and the tapped row after a click.
     */
    public ChildCallRecord selectedEntry = null;

    /**
     * Keeps the dialog and attaches BottomSheetShowListener, whose work runs when the dialog
     * shows.
     */
    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(bundle);
        this.dialog = bottomSheetDialog;
        bottomSheetDialog.setOnShowListener(new BottomSheetShowListener());
        return this.dialog;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        String str = null;
        // Saved state is read in preference to the arguments; with neither, str stays null and
        // loadContact still runs.
        if (bundle == null) {
            BaseBundle bundle2 = getArguments();
            if (bundle2 != null) {
                str = bundle2.getString("com.prirara.zeo.ui.Fragment.CONTACT_NO");
            }
        } else {
            str = bundle.getString("com.prirara.zeo.ui.Fragment.CONTACT_NO");
        }
        loadContact(str);
    }

    public final void loadContact(String str) {
        // The number is URI-encoded so characters such as '#' or '/' stay inside the lookup path
        // segment.
        Uri uriWithAppendedPath = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(str));
        this.contactNumber = str;
        this.contactUri = uriWithAppendedPath;
        // When getActivity() returns null the load is skipped, but contactNumber and contactUri are already
        // set.
        if (getActivity() != null) {
            Cursor contactCursor = getActivity().getContentResolver().query(this.contactUri, null, null, null, null);
            if (contactCursor != null) {
                String displayName;
                String photoUri;
                // Only the first matching contact is used; with no match, the name and photo both
                // stay null.
                if (contactCursor.moveToFirst()) {
                    contactCursor.getString(contactCursor.getColumnIndex("_id"));
                    displayName = contactCursor.getString(contactCursor.getColumnIndex("display_name"));
                    photoUri = contactCursor.getString(contactCursor.getColumnIndex("photo_uri"));
                } else {
                    displayName = null;
                    photoUri = null;
                }
                CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) this.sheetView.findViewById(R.id.callhistory_toolbar_layout);
                if (collapsingToolbarLayout != null) {
                    // A number with no contact name shows the fixed title "UnKnown".
                    if (displayName == null) {
                        try {
                            displayName = "UnKnown";
                        } catch (Exception unused) {
                        }
                    }
                    collapsingToolbarLayout.setTitle(displayName);
                    collapsingToolbarLayout.setExpandedTitleTextColor(ColorStateList.valueOf(getResources().getColor(R.color.call_button_color)));
                }
                try {
                    // The photo is best-effort. A null or empty photo URI, or any failure to
                    // decode, leaves the image view as it was.
                    if (photoUri != null && !photoUri.equals("")) {
                        ((ImageView) this.sheetView.findViewById(R.id.callhistory_detail_image)).setImageBitmap(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), Uri.parse(photoUri)));
                    }
                } catch (Exception unused2) {
                }
                String str2 = this.contactNumber;
                final ContactsLogDao contactsLogDao = new ContactsLogDao(getActivity());
                // The number is escaped as an SQL string literal and compared with contact_id.
                // Only the newest five child rows come back, so six calls show the latest five.
                contactsLogDao.lastQuery = "select c.*,m.contactName from child_contacts_log c join master_contacts_log m on c.contact_id = m.contact_id where c.contact_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(str2)) + " ORDER BY c.time DESC LIMIT 5";
                contactsLogDao.open();
                Cursor logCursor = contactsLogDao.query(contactsLogDao.lastQuery);
                ArrayList<ChildCallRecord> arrayList = this.detailEntries;
                if (logCursor != null) {
                    try {
                        if (logCursor.moveToFirst()) {
                            do {
                                // A row that fails to read is skipped without stopping the loop.
                                try {
                                    this.selectedEntry = new ChildCallRecord();
                                    this.selectedEntry.number = logCursor.getString(logCursor.getColumnIndex("contact_id"));
                                    this.selectedEntry.getClass();
                                    logCursor.getString(logCursor.getColumnIndex("contactName"));
                                    // totalTime is stored in the record's name field.
                                    this.selectedEntry.name = logCursor.getString(logCursor.getColumnIndex("totalTime"));
                                    // time holds epoch milliseconds formatted on the 12-hour
                                    // clock, so 13:05 shows as 01:05 PM.
                                    this.selectedEntry.time = new SimpleDateFormat("yyyy-MM-dd hh:mm a").format(new Date(logCursor.getLong(logCursor.getColumnIndex("time"))));
                                    arrayList.add(this.selectedEntry);
                                } catch (Exception e) {
                                    if (AppSettings.debug) {
                                        e.getMessage();
                                    }
                                }
                            } while (logCursor.moveToNext());
                        }
                    } catch (SQLiteException e) {
                        if (AppSettings.debug) {
                            e.getMessage();
                        }
                    } finally {
                        // Closes the cursor even after an SQLiteException; rows read before the
                        // error stay in the list.
                        logCursor.close();
                    }
                }
                // The adapter is built even when no rows were read, so the list then shows empty.
                this.adapter = new ChildCallRecordAdapter(getActivity(), arrayList);
                ListView listView = (ListView) this.sheetView.findViewById(R.id.callhistory_detail_phone_list);
                this.phoneListView = listView;
                listView.setAdapter(this.adapter);
                this.adapter.notifyDataSetChanged();
                this.phoneListView.setOnItemClickListener(new ContactItemClickListener(this));
                // The contact cursor stays open until the list has been set up.
                if (!contactCursor.isClosed()) {
                    contactCursor.close();
                }
            }
        }
    }

    /** A re-created sheet reads its number back from here (onActivityCreated). */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("com.prirara.zeo.ui.Fragment.CONTACT_NO", contactNumber);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                this.listener = (ContactsInteractionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnContactsInteractionListener");
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void setupDialog(Dialog dialog, int i) {
        super.setupDialog(dialog, i);
        // loadContact finds its views through sheetView, so it depends on this inflation having
        // happened.
        View viewInflate = View.inflate(getContext(), R.layout.calllog_detail_sheet, null);
        this.sheetView = viewInflate;
        dialog.setContentView(viewInflate);
        ((Toolbar) dialog.findViewById(R.id.callhistory_detail_toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CallLogDetailSheet.this.dismiss();
            }
        });
        // The behavior comes from the layout params of the sheet's parent; a parent without a
        // BottomSheetBehavior gets no callback.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) this.sheetView.getParent()).getLayoutParams()).getBehavior();
        if (behavior != null && (behavior instanceof BottomSheetBehavior)) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(this.bottomSheetCallback);
        }
        ((FloatingActionButton) this.sheetView.findViewById(R.id.fab_call_history)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                CallLogDetailSheet callLogDetailSheet = CallLogDetailSheet.this;
                // The listener gets the sheet's own number. If the listener is null or throws, the
                // exception is swallowed and dismiss is not reached.
                try {
                    callLogDetailSheet.listener.onNumberSelected(callLogDetailSheet.contactNumber);
                    callLogDetailSheet.dismiss();
                } catch (Exception e) {
                    if (AppSettings.debug) {
                        e.getMessage();
                    }
                }
            }
        });
    }
}
