/*
 * Serves search-suggestion rows to the Android search framework from fixed, in-memory data rather
 * than a database. onCreate records once whether a camera exists. query then routes orders paths
 * to a fixed action list and products paths to a list that can also offer the typed text as a
 * comment. Both lists are built in MatrixCursors, and the scan row appears only when a camera was
 * found.
 */
package com.welviro.oetouch.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import app.barcode.CameraManager;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.sdk.util.StringUtils;
import com.maumeesupply.oetouch.R;

public class ActionSuggestionProvider extends ContentProvider {

    private static final int SUGGESTED_ACTIONS_QUERY_SUGGESTION = 100;
    private static final int SUGGESTED_ACTIONS_DEFAULT = 200;

    private static final UriMatcher uriMatcher = buildUriMatcher();
    /**
     * Read once at creation, so the scan row stays shown or hidden for the life of the provider.
     */
    private boolean scanAvailable;

    public ActionSuggestionProvider() { }

    @Override
    public boolean onCreate() {
        scanAvailable = CameraManager.isCameraAvailable(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, @SuppressWarnings("unused") String selection,
                        @SuppressWarnings("unused") String[] selectionArgs, @SuppressWarnings("unused") String sortOrder) {
        Cursor ret = null;
        // A URI that matches neither pattern falls through and yields a null cursor rather than an
        // empty one.
        switch (uriMatcher.match(uri)) {
            case SUGGESTED_ACTIONS_DEFAULT:
                ret = getDefaultSuggestions();
                break;
            case SUGGESTED_ACTIONS_QUERY_SUGGESTION:
                ret = getQuerySuggestions(uri);
        }
        return ret;
    }

    /**
     * Writes are not supported: insert returns null while delete and update report zero rows.
     */
    @Override
    public Uri insert(@NonNull Uri uri, @SuppressWarnings("unused") ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @SuppressWarnings("unused") String selection,
                      @SuppressWarnings("unused") String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @SuppressWarnings("unused") ContentValues values,
                      @SuppressWarnings("unused") String selection, @SuppressWarnings("unused") String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // The same item MIME type is returned for every URI, whether or not it matches.
        return String.format("vnd.android.cursor.item/vnd.%s.provider.suggestedActions.action", "com.maumeesupply.oetouch");
    }

    /**
     * Each "*" matches exactly one path segment, so both the one-segment and two-segment forms are
     * registered, e.g. products/search_suggest_query and products/search_suggest_query/abc.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        String authority = String.format("%s.provider.suggestedActions", "com.maumeesupply.oetouch");
        matcher.addURI(authority, "products/*", SUGGESTED_ACTIONS_QUERY_SUGGESTION);
        matcher.addURI(authority, "products/*/*", SUGGESTED_ACTIONS_QUERY_SUGGESTION);
        matcher.addURI(authority, "orders/*", SUGGESTED_ACTIONS_DEFAULT);
        matcher.addURI(authority, "orders/*/*", SUGGESTED_ACTIONS_DEFAULT);
        return matcher;
    }

    private Cursor getDefaultSuggestions() {
        String[] columnNames = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_INTENT_ACTION};
        MatrixCursor cursor = new MatrixCursor(columnNames);

        // Row ids 0 and 1 are fixed; the intent action column tells the search UI which action to
        // fire when a row is picked.
        if (scanAvailable)
            cursor.addRow(new Object[] { 0, getStringOrDefault(R.string.suggest_scan_product, "Scan Using Camera"), R.drawable.ic_camera, "com.welviro.oetouch.actions.scan_barcode" });
        cursor.addRow(new Object[] { 1, getStringOrDefault(R.string.suggest_adv_order, "Advanced Search"), R.drawable.ic_list, "com.welviro.oetouch.actions.advanced_search" });

        return cursor;
    }

    private Cursor getQuerySuggestions(Uri uri) {
        String[] columnNames = new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_ICON_1, SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA };
        MatrixCursor cursor = new MatrixCursor(columnNames);

        if (scanAvailable)
            cursor.addRow(new Object[] { 0, getStringOrDefault(R.string.suggest_scan_product, "Scan Using Camera"), R.drawable.ic_camera, "com.welviro.actions.scan_barcode", null });
        // With typed text the framework's path ends in that text, e.g.
        // ".../products/search_suggest_query/abc" gives "abc". With nothing typed the last segment
        // is the search_suggest_query placeholder itself, which the check below rejects.
        String query = uri.getLastPathSegment();
        if (!SessionManager.isSessionActive() && !StringUtils.isNullOrEmpty(query) && !SearchManager.SUGGEST_URI_PATH_QUERY.equals(query))
            cursor.addRow(new Object[] { 1, getStringOrDefault(R.string.suggest_add_cmt, "Add as Comment"), R.drawable.ic_edit, "com.welviro.actions.add_as_cmt", query });

        return cursor;
    }

    /**
     * getContext can be null before the provider is attached, so the fixed English text is used
     * then instead of the resource.
     */
    private String getStringOrDefault(@StringRes int resId, @SuppressWarnings("SameParameterValue") String alternate) {
        Context context = getContext();
        if (context != null)
            return context.getResources().getString(resId);
        return alternate;
    }
}
