/*
 * Wraps one SQLite file through the nested SQLiteOpenHelper, which creates the call-log and
 * session tables and rebuilds them when the version changes. Callers must call open() before
 * deleteRows or query, because both use the database field that open() fills, and must call
 * close() afterwards. The DAO subclasses do this around every operation.
 */
package app.log.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactsDatabase {


    /**
     * Null until open() runs. After close() it still points at the database the helper has closed,
     * so it must be reopened before the next use.
     */
    public SQLiteDatabase database;

    /**
     * Created once per instance, and each open() call asks it for the writable database again.
     */
    public final OpenHelper helper;

    /**
     * Class Constructor
     */
    public ContactsDatabase(Context c) {
        helper = new OpenHelper(c);

    }


    /**
     * This method closes the database
     */
    public final void close() {
        helper.close();
    }

    /**
     * This method deletes rows of the table specified as 'tableName' in the
     * database
     */
    public final void deleteRows(String tableName, String whereClause) {
        // A null whereClause deletes every row of the table. The clause is used as given, with no
        // bound arguments.
        database.delete(tableName, whereClause, null);
    }

    /**
     * This method returns a cursor over the result of the raw 'query'
     */
    public final Cursor query(String query) {
        // The caller owns the returned cursor and must close it before calling close() on this
        // object.
        return database.rawQuery(query, null);
    }


    /**
     * This method opens the database
     */
    public final void open() {
        database = helper.getWritableDatabase();
    }

    public final class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            // Version 9: a file stored with a lower version triggers onUpgrade, and one with a
            // higher version triggers onDowngrade. The cursor factory is left null.
            super(context, "zeo_m.db", null, 9);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            // The two contact tables use if not exists, so they survive the upgrade and downgrade
            // paths, which drop only the other tables before calling onCreate again.
            db.execSQL("create table if not exists master_contacts_log (_id integer primary key autoincrement,"
                    + "contact_id text, lastCalledTime long, noOfTimes integer, contactName text, flag integer);");
            db.execSQL("create table if not exists child_contacts_log (_id integer primary key autoincrement,"
                    + "contact_id text, time long, totalTime text, typeOfCall integer, loggedHost text);");

            //create opcode table
            db.execSQL("create table opcode"
                    + "(_id integer primary key autoincrement, opcode text, time long)");

            //create Registration table
            db.execSQL("create table session_klog_tbl"
                    + "(_id integer primary key autoincrement, regtime long,un text,pass text,ob text,natip text,status text)");
            //create session_klog_invite_tbl table
            db.execSQL("create table session_klog_invite_tbl"
                    + "(_id integer primary key autoincrement, regid integer,invtime long,dn text,status text,sp integer,callid text,mparam text,lrp integer,natip text,mpip text,endstate text,starttime183 long,callendtime long)");


        }

        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // on downgrade drop older tables
            db.execSQL("DROP TABLE IF EXISTS opcode");
            // Each drop uses IF EXISTS, so a table name that onCreate never creates is a no-op
            // rather than an error.
            db.execSQL("DROP TABLE IF EXISTS session_primary_tbl");
            db.execSQL("DROP TABLE IF EXISTS session_details_tbl");
            db.execSQL("DROP TABLE IF EXISTS session_invite_tbl");
            db.execSQL("DROP TABLE IF EXISTS session_klog_tbl");
            db.execSQL("DROP TABLE IF EXISTS session_klog_invite_tbl");

            // create new tables
            onCreate(db);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // on upgrade drop older tables
            db.execSQL("DROP TABLE IF EXISTS opcode");
            db.execSQL("DROP TABLE IF EXISTS session_primary_tbl");
            db.execSQL("DROP TABLE IF EXISTS session_details_tbl");
            db.execSQL("DROP TABLE IF EXISTS session_invite_tbl");
            db.execSQL("DROP TABLE IF EXISTS session_klog_tbl");
            db.execSQL("DROP TABLE IF EXISTS session_klog_invite_tbl");

            // create new tables
            onCreate(db);
        }

    }


}
