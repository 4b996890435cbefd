package app.calllog;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's contacts provider for the tests: contacts and their phone rows in SQLite, answering
 * the four URIs the tabs query (contacts, contacts/filter/q, contacts/lookup/key/id, data/phones,
 * phone_lookup/number).
 */
public class TestContactsProvider extends ContentProvider {
    private SQLiteDatabase db;
    /** The cursors handed out for phone_lookup, to see that the app closes them. */
    public final List<Cursor> lookups = new ArrayList<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table contacts (_id integer primary key, lookup text, display_name text, photo_thumb_uri text,"
                + " photo_uri text, sort_key text, has_phone_number integer, in_visible_group integer)");
        db.execSQL("create table phones (contact_id integer, data1 text, data2 integer)");
        return true;
    }

    /** Adds a contact with its numbers, each given as number then type (1 home, 2 mobile, 3 work, 7 other). */
    public void add(long id, String name, Object... numbersAndTypes) {
        db.execSQL("insert into contacts values (?, ?, ?, null, null, ?, ?, 1)",
                new Object[]{id, "key" + id, name, name, numbersAndTypes.length > 0 ? 1 : 0});
        for (int i = 0; i < numbersAndTypes.length; i += 2) {
            db.execSQL("insert into phones values (?, ?, ?)", new Object[]{id, numbersAndTypes[i], numbersAndTypes[i + 1]});
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables("contacts");
        switch (path.get(0)) {
            case "contacts":
                if (path.size() > 2 && path.get(1).equals("filter")) {
                    query.appendWhere("display_name like ");
                    query.appendWhereEscapeString("%" + path.get(2) + "%");
                } else if (path.size() > 3 && path.get(1).equals("lookup")) {
                    query.appendWhere("_id = " + Long.parseLong(path.get(3)));
                }
                break;
            case "data":
                query.setTables("phones");
                break;
            case "phone_lookup":
                query.setTables("contacts join phones on contacts._id = phones.contact_id");
                query.appendWhere("data1 = ");
                query.appendWhereEscapeString(path.get(1));
                break;
            default:
                return null;
        }
        Cursor cursor = query.query(db, projection, selection, args, null, null, sortOrder);
        if (path.get(0).equals("phone_lookup")) {
            lookups.add(cursor);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
