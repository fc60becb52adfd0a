/*
 * Exposes four SQLite tables (cart items, session settings, photos and order extras) through one
 * content authority. Each operation maps the URI to a table name through the same UriMatcher.
 * Reads and writes go through the SQLite handle from OETDatabaseHelper, with selections applied by
 * SelectionBuilder. Every write notifies observers on the URI it was given, and every query cursor
 * watches that same URI, so open cursors refresh after changes.
 */
package com.welviro.oetouch.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

import database.OETDatabaseHelper;
import selection.SelectionBuilder;

public class OETContentProvider extends ContentProvider {

    private static final int CART_ITEMS = 100;
    private static final int SESSION_ITEMS = 200;
    private static final int PHOTOS = 300;
    private static final int ORDER_ADDL = 400;

    /**
     * Created in onCreate, which the framework calls before any other operation, so every
     * operation relies on it being set.
     */
    private OETDatabaseHelper dbHelper;
    private static final UriMatcher uriMatcher = buildUriMatcher();

    public OETContentProvider() {}

    @Override
    public boolean onCreate() {
        dbHelper = new OETDatabaseHelper(getContext());
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final SelectionBuilder builder = new SelectionBuilder();
        String tableName;
        switch (uriMatcher.match(uri)) {
            case CART_ITEMS:
                tableName = "cart_items";
                break;
            case SESSION_ITEMS:
                tableName = "session_settings";
                break;
            case PHOTOS:
                tableName = "photos";
                break;
            case ORDER_ADDL:
                tableName = "order_addl";
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Returns the number of rows removed; the caller's selection and arguments are handed to
        // SelectionBuilder unchanged.
        int count = builder.table(tableName).where(selection, selectionArgs).delete(db);
        // Notification follows the write, so observers re-query only after the change has been
        // made. Observers are notified on the URI as given, so anyone registered on a table path
        // also sees changes from a row with a notifyForDescendants listener.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch(uriMatcher.match(uri)) {
            case CART_ITEMS: return "vnd.android.cursor.dir/vnd.oetouch.cart_item";
            case SESSION_ITEMS: return "vnd.android.cursor.dir/vnd.oetouch.session_item";
            case PHOTOS: return "vnd.android.cursor.dir/vnd.oetouch.photo";
            case ORDER_ADDL: return "vnd.android.cursor.dir/vnd.oetouch.order_addl";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long _id;
        Uri ret = null;
        switch (uriMatcher.match(uri)) {
            case CART_ITEMS:
                // insertOrThrow raises SQLException when the row cannot be inserted, so neither a
                // row URI is returned nor observers notified. On success the new rowid becomes the
                // last segment of the returned URI, e.g. id 7 gives .../cart_items/7.
                _id = db.insertOrThrow("cart_items", null, values);
                ret = ProviderContract.CartItemsContract.buildUri(_id);
                break;
            case SESSION_ITEMS:
                _id = db.insertOrThrow("session_settings", null, values);
                ret = ProviderContract.SessionSettingsContract.buildUri(_id);
                break;
            case PHOTOS:
                _id = db.insertOrThrow("photos", null, values);
                ret = ProviderContract.PhotosContract.buildUri(_id);
                break;
            case ORDER_ADDL:
                _id = db.insertOrThrow("order_addl", null, values);
                ret = ProviderContract.OrderAddlContract.buildUri(_id);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Notifies the table URI the caller used, not the new row URI, so cursors opened on the
        // table path are refreshed.
        getContext().getContentResolver().notifyChange(uri, null);
        return ret;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String tableName;
        SelectionBuilder builder = new SelectionBuilder();
        switch (uriMatcher.match(uri)) {
            case CART_ITEMS:
                tableName = "cart_items";
                break;
            case SESSION_ITEMS:
                tableName = "session_settings";
                break;
            case PHOTOS:
                tableName = "photos";
                break;
            case ORDER_ADDL:
                tableName = "order_addl";
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        Cursor cursor = builder.table(tableName)
                .where(selection, selectionArgs)
                .query(db, projection, sortOrder);
        // Ties the cursor to the request URI so a later notifyChange on that URI from insert,
        // update or delete prompts its observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String tableName;
        int affected;
        SelectionBuilder builder = new SelectionBuilder();
        switch (uriMatcher.match(uri)) {
            case CART_ITEMS:
                tableName = "cart_items";
                break;
            case SESSION_ITEMS:
                tableName = "session_settings";
                break;
            case PHOTOS:
                tableName = "photos";
                break;
            case ORDER_ADDL:
                tableName = "order_addl";
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        affected = builder.table(tableName)
                .where(selection, selectionArgs)
                .update(db, values);
        // Observers are notified even when zero rows were affected.
        getContext().getContentResolver().notifyChange(uri, null);
        return affected;
    }

    /**
     * Only bare table paths are registered. A row URI such as .../photos/5 from the contract's
     * buildUri therefore matches nothing, and query, insert, update, delete and getType throw
     * UnsupportedOperationException for it.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        String contentAuthority = "com.maumeesupply.oetouch.provider.contentProvider";
        matcher.addURI(contentAuthority, "cart_items", CART_ITEMS);
        matcher.addURI(contentAuthority, "session_settings", SESSION_ITEMS);
        matcher.addURI(contentAuthority, "photos", PHOTOS);
        matcher.addURI(contentAuthority, "order_addl", ORDER_ADDL);
        return matcher;
    }
}
