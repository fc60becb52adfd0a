/*
 * Exposes the rows of an android Cursor as RecyclerView items. The item count comes from the
 * cursor. Each per-position call first moves the shared cursor to that row and then passes it to
 * an overridable hook that reads the current row. swapCursor replaces the data and rebinds
 * everything, while selection state stays in BaseAdapter.
 */
package com.welviro.oetouch.ui.views.recyclers;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

public abstract class CursorAdapter<VH extends BaseViewHolder> extends BaseAdapter<VH> {
    private Cursor cursor;
    protected Context context;

    public CursorAdapter(Context context, Bundle savedInstanceState) {
        this(context, null, savedInstanceState);
    }

    public CursorAdapter(Context context, Cursor cursor, Bundle savedInstanceState) {
        super(context, savedInstanceState);

        this.context = context;
        this.cursor = cursor;
    }

    @Override
    public int getItemCount() {
        // Zero items without a cursor, so nothing binds until swapCursor supplies one.
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public void onBindViewHolder(VH vh, int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);
            onBindViewHolder(vh, cursor);
        }
    }

    @Override
    public long getItemId(int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);
            return getItemId(cursor);
        }

        // Without a cursor or an override, every item has NO_ID.
        return RecyclerView.NO_ID;
    }

    @Override
    public int getItemViewType(int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);
            return getItemViewType(cursor);
        }
        return 0;
    }

    public void swapCursor(Cursor cursor) {
        // The previous cursor is not closed here; whoever opened it must still close it.
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursor;
    }

    protected long getItemId(Cursor cursor) {
        return RecyclerView.NO_ID;
    }

    protected int getItemViewType(Cursor cursor) {
        return 0;
    }

    protected abstract void onBindViewHolder(VH holder, Cursor cursor);
}
