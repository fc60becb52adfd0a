package app.sales;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

/**
 * Queries of the device's contacts.
 */
public class ContactQueries {

    /**
     * Columns in the order the contacts list reads them: 0 id, 1 lookup key, 2 display name,
     * 3 photo thumbnail uri, 4 sort key.
     */
    private static final String[] PROJECTION = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
            ContactsContract.Contacts.SORT_KEY_PRIMARY
    };

    /**
     * Contacts with no display name or outside the visible groups are left out of both the full
     * query and the filtered one. There are no placeholders, so no selection arguments are passed.
     */
    private static final String SELECTION = ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " <> ''"
            + " AND " + ContactsContract.Contacts.IN_VISIBLE_GROUP + " = 1";

    /**
     * Visible contacts with a name, sorted by sort key; non-empty search text narrows them with
     * the contacts filter.
     */
    public static Loader<Cursor> contactSearchLoader(Context context, String searchText) {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        // Null or empty text queries all contacts. Otherwise the text is encoded as a single path
        // segment of the filter uri.
        if (searchText != null && searchText.length() > 0) {
            uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(searchText));
        }
        return new CursorLoader(context, uri, PROJECTION, SELECTION, null,
                ContactsContract.Contacts.SORT_KEY_PRIMARY);
    }
}
