/*
 * Records calls per contact in the master and child tables of ContactsDatabase. Each public method
 * opens the database, runs one statement or query and closes it again, so callers need no prior
 * open() and nothing is left open. Together, getCallCount and updateMasterContact let a caller
 * read the stored count and write back a new one.
 */
package app.log.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

public final class ContactsLogDao extends ContactsDatabase {

    public String lastQuery;

    public ContactsLogDao(Context context) {
        super(context);
    }


    public final void insertMasterContact(String contactId, String contactName) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        // A new contact starts with a count of 1, with its name and the current time as
        // lastCalledTime.
        values.put("flag", "1");
        values.put("noOfTimes", 1);
        values.put("contactName", contactName);
        values.put("lastCalledTime", System.currentTimeMillis());

        open();
        database.insert(
                "master_contacts_log",
                null,
                values);
        close();
    }

    public final void insertChildCall(String contactId, String totalTime) {
        // Only the empty string is skipped; a null contactId still passes this check and is
        // inserted.
        if (!"".equals(contactId)) {
            ContentValues values = new ContentValues();
            values.put("contact_id", contactId);
            values.put("time", System.currentTimeMillis());
            values.put("totalTime", (totalTime == null ? "0:00" : totalTime));
            values.put("typeOfCall", "1");

            open();
            database.insert(
                    "child_contacts_log",
                    null,
                    values);
            close();
        }
    }

    public final void updateMasterContact(int callCount, String contactId, String contactName) {
        ContentValues values = new ContentValues();
        values.put("noOfTimes", callCount);
        // A null name leaves the stored contactName unchanged, while the count and time are still
        // updated.
        if (contactName != null) {
            values.put("contactName", contactName);
        }
        values.put("lastCalledTime", System.currentTimeMillis());
        open();
        database.update(
                "master_contacts_log",
                values,
                "contact_id=?",
                new String[]{contactId});
        close();
    }

    public final void deleteContacts(ArrayList<String> contactList) {
        open();
        // Ids are joined unquoted into the IN list, so ["5", "7"] gives contact_id in (5,7).
        // Matching rows are removed from both tables.
        deleteRows("master_contacts_log", "contact_id in (" + TextUtils.join(",", contactList) + ")");
        deleteRows("child_contacts_log", "contact_id in (" + TextUtils.join(",", contactList) + ")");
        close();
    }


    public final int getCallCount(String contactId) {
        // Stays -1 when no row matches. If several rows share the id, the last one read wins.
        int callCount = -1;
        lastQuery = "select * from master_contacts_log where contact_id=?";
        open();
        Cursor cursor = database.rawQuery(lastQuery, new String[]{String.valueOf(contactId)});
        if (cursor.moveToFirst()) {
            do {
                try {
                    callCount = cursor.getInt(cursor.getColumnIndex("noOfTimes"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        close();
        return callCount;
    }

}
