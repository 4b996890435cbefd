/*
 * Stores registration sessions and their call invites in two tables of ContactsDatabase and
 * exports them as JSON. insertSession adds a session row, and insertInvite links each invite to
 * the newest session by reading that session's _id first. getSessionsJson builds one object per
 * session and calls getInviteJson for its invites. clearOldSessions keeps only the newest session,
 * saves its _id in the user_acc_pref preferences and deletes every invite, and getSessionsJson
 * reads that saved id back to decide which sessions to export. Every method opens and closes the
 * database itself.
 */
package app.log.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import app.dialer.CdrReporter;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SessionLogDao extends ContactsDatabase {

    /**
     * Holds PREF_LAST_REG_ID, which clearOldSessions writes and getSessionsJson reads.
     */
    public final SharedPreferences prefs;

    /**
     * Overwritten by each querying method with the SQL that method runs.
     */
    public String lastQuery;

    public SessionLogDao(Context context) {
        super(context);
        prefs = context.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE);
    }

    /**
     * This method inserts session details to database
     */
    public final void insertSession(String ob, String natip, String status, String un, String pass) {
        ContentValues values = new ContentValues();
        long regVal = CdrReporter.nowUtcMillis();
        values.put("regtime", regVal);
        values.put("un", un);
        values.put("pass", pass);
        values.put("ob", ob);
        values.put("natip", natip);
        values.put("status", status);


        values.toString();
        open();
        database.insert("session_klog_tbl", null, values);
        close();
    }

    /**
     * This method inserts invite details to database
     */
    public final void insertInvite(long currentMillis, String peer, String state, int reject, String sipCallId, String connId, int iPeerMediaPort, String natip, String strPeerMediaIp, String endstate, long startTime183, long callendtime) {
        ContentValues values = new ContentValues();

        int regid = 0;
        // The newest session's _id is read in a separate open/close before the insert, so the
        // invite is tied to whichever session was inserted last at that moment.
        lastQuery = "select * from session_klog_tbl ORDER BY _id DESC LIMIT 1";
        open();
        Cursor cursor = query(lastQuery);
        if ((cursor != null) && (cursor.moveToFirst())) {
            try {
                regid = cursor.getInt(cursor.getColumnIndex("_id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null) cursor.close();
        close();


        //if above reg log is erased by any reason it will be 0

        values.put("regid", regid);
        // invtime is the caller's timestamp, not the current time; starttime183 and callendtime
        // are also stored exactly as passed.
        values.put("invtime", currentMillis);
        values.put("starttime183", startTime183);
        values.put("callendtime", callendtime);

        values.put("status", state);
        values.put("dn", peer);
        values.put("sp", reject);
        values.put("callid", sipCallId);
        values.put("lrp", iPeerMediaPort);
        values.put("mparam", connId);

        values.put("natip", natip);
        // mpip is kept as one string, and getInviteJson later splits it at the colon into mpip and
        // mpport.
        values.put("mpip", strPeerMediaIp);
        values.put("endstate", endstate);

        values.toString();
        open();
        database.insert("session_klog_invite_tbl", null, values);
        close();
    }

    public final JSONArray getSessionsJson() {

        JSONArray sessionJsonArray = new JSONArray();
        // Rows are read in table order with no ORDER BY. Each row becomes one JSON object, and any
        // exception, such as a null ob, skips only that row.
        lastQuery = "select * from session_klog_tbl ";
        open();
        Cursor cursor = query(lastQuery);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    //if curent reg id != prev reg id add to json
                    JSONObject regObject = new JSONObject();
                    regObject.put("regtime", cursor.getString(cursor.getColumnIndex("regtime")));
                    regObject.put("un", cursor.getString(cursor.getColumnIndex("un")));
                    regObject.put("pass", cursor.getString(cursor.getColumnIndex("pass")));

                    regObject.put("natip", cursor.getString(cursor.getColumnIndex("natip")));

                    regObject.put("status", cursor.getString(cursor.getColumnIndex("status")));

                    String obtext = cursor.getString(cursor.getColumnIndex("ob"));
                    regObject.put("ob", obtext.split(":")[0]);
                    if (obtext.split(":").length > 1) {
                        regObject.put("obport", obtext.split(":")[1]);
                    }
                    int currentSessId = cursor.getInt(cursor.getColumnIndex("_id"));
                    // Defaults to 0, which matches no autoincrement _id, so every session is
                    // exported until clearOldSessions has run.
                    int prevSessId = prefs.getInt("PREF_LAST_REG_ID", 0);
                    JSONArray inviteJsonArray = getInviteJson(currentSessId);
                    if (inviteJsonArray != null) {
                        regObject.put("inv", inviteJsonArray);
                    }

                    // The session kept by clearOldSessions is exported only once new invites
                    // reference it. For example, with a saved id of 12, session 12 with no invites
                    // is left out, while session 13 is always added.
                    if (prevSessId == currentSessId) {
                        if (inviteJsonArray != null)
                            sessionJsonArray.put(regObject);
                        continue;
                    }

                    sessionJsonArray.put(regObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        close();
        return sessionJsonArray;
    }

    public final JSONArray getInviteJson(int currentSessId) {
        JSONArray jArray = new JSONArray();
        // The int id is concatenated into the SQL rather than bound as an argument.
        lastQuery = "select * from session_klog_invite_tbl where regid =" + currentSessId;
        open();
        Cursor cursor = query(lastQuery);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    JSONObject invObject = new JSONObject();

                    invObject.put("invtime", cursor.getString(cursor.getColumnIndex("invtime")));
                    invObject.put("callendtime", cursor.getString(cursor.getColumnIndex("callendtime")));
                    invObject.put("starttime183", cursor.getString(cursor.getColumnIndex("starttime183")));

                    invObject.put("status", cursor.getString(cursor.getColumnIndex("status")));
                    invObject.put("sp", cursor.getString(cursor.getColumnIndex("sp")));
                    invObject.put("dn", cursor.getString(cursor.getColumnIndex("dn")));

                    invObject.put("callid", cursor.getString(cursor.getColumnIndex("callid")));
                    invObject.put("mparam", cursor.getString(cursor.getColumnIndex("mparam")));
                    invObject.put("lrp", cursor.getString(cursor.getColumnIndex("lrp")));

                    invObject.put("natip", cursor.getString(cursor.getColumnIndex("natip")));
                    String mpiptext = cursor.getString(cursor.getColumnIndex("mpip"));
                    // A null mpip throws here, and the catch below drops only this invite.
                    invObject.put("mpip", mpiptext.split(":")[0]);
                    if (mpiptext.split(":").length > 1) {
                        invObject.put("mpport", mpiptext.split(":")[1]);
                    }
                    invObject.put("endstate", cursor.getString(cursor.getColumnIndex("endstate")));

                    jArray.put(invObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }

        close();

        // Returns null rather than an empty array. getSessionsJson uses that null to omit the inv
        // key and to decide whether to export the saved session.
        if (jArray.length() > 0)
            return jArray;
        else return null;
    }


    public final void clearOldSessions() {
        try {
            open();
            //first delete old regs except last
            String deleteQuery = "DELETE FROM session_klog_tbl\n" + "WHERE _id NOT IN  (\n" +
                    "    SELECT _id\n" + "    FROM session_klog_tbl\n" + "    ORDER BY _id DESC\n" +
                    "    LIMIT 1 \n" + "  );";
            // Deletes every session except the one with the highest _id; an empty table stays
            // empty.
            database.execSQL(deleteQuery);

            String lastRegIdquery = "SELECT _id from session_klog_tbl\n" +
                    "    ORDER BY _id DESC\n" + "    LIMIT 1 ;";
            // At most one row comes back, and its _id becomes PREF_LAST_REG_ID. With no rows, the
            // preference keeps its old value.
            Cursor cursor = query(lastRegIdquery);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    prefs.edit().putInt("PREF_LAST_REG_ID", cursor.getInt(cursor.getColumnIndex("_id"))).apply();
                }
                cursor.close();
            }

                // A null where clause removes all invites, including those of the session that was
                // kept.
                deleteRows("session_klog_invite_tbl", null);
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also runs after the try, so the helper is closed even when an exception skips the close
        // inside it.
        close();
    }
}
