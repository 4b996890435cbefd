package app.contacts;

import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Adapters read columns by position, so reordering projection breaks ContactListAdapter. It uses 0
 * (ID), 1 (lookup key), 2 (name), 3 (photo URI) and 4 (sort key).
 */
public interface ContactsQuery
{

    // A content URI for the Contacts table
    final static Uri contentUri = ContactsContract.Contacts.CONTENT_URI;

    // The search/filter query Uri
    final static Uri filterUri = ContactsContract.Contacts.CONTENT_FILTER_URI;

    // The selection clause for the CursorLoader query. The search criteria
    // defined here restrict results to contacts that have a display name and
    // are linked to visible groups.
    final static String selection = ContactsContract.Contacts.DISPLAY_NAME + "<>'' AND "
            + ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1";

    // Defines the text expression used to sort the data
    final static String sortOrder = ContactsContract.Contacts.SORT_KEY_PRIMARY;

    // The desired columns to be bound
    public static String[] projection = { ContactsContract.Contacts._ID,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
            ContactsContract.Contacts.SORT_KEY_PRIMARY };

}
