/*
 * Builds the URIs that clients pass to the table provider: a base authority URI, one table URI per
 * nested contract, and row URIs with a numeric id appended. The authority and path segments are
 * the ones the provider's matcher registers. The nested classes also inherit the standard _ID
 * column name from BaseColumns.
 */
package com.welviro.oetouch.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class ProviderContract {
    static private Uri buildContentUri(String path) {
        return contentUri.buildUpon().appendPath(path).build();
    }

    public static final Uri contentUri = Uri.parse("content://com.maumeesupply.oetouch.provider.contentProvider");

    public static class SessionSettingsContract implements BaseColumns {
        public static final Uri contentUri = buildContentUri("session_settings");
        public static Uri buildUri(long _id) { return ContentUris.withAppendedId(contentUri, _id); }
        /**
         * Reads the trailing numeric segment written by buildUri; a non-numeric last segment makes
         * ContentUris.parseId throw NumberFormatException.
         */
        public static long getIdFromUri(Uri uri) { return ContentUris.parseId(uri); }
    }

    public static class CartItemsContract implements BaseColumns {
        public static final Uri contentUri = buildContentUri("cart_items");
        public static Uri buildUri(long _id) { return ContentUris.withAppendedId(contentUri, _id); }
    }

    public static class PhotosContract implements BaseColumns {
        public static final Uri contentUri = buildContentUri("photos");
        public static Uri buildUri(long _id) { return ContentUris.withAppendedId(contentUri, _id); }
        public static long getIdFromUri(Uri uri) { return ContentUris.parseId(uri); }
    }

    public static class OrderAddlContract implements BaseColumns {
        public static final Uri contentUri = buildContentUri("order_addl");
        public static Uri buildUri(long _id) { return ContentUris.withAppendedId(contentUri, _id); }
    }
}
