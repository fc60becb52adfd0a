package list;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Sectioned adapter over a cursor; the subclass splits the cursor's rows into sections.
 */
public abstract class SectionedCursorAdapter extends SectionedListAdapter {

	private Cursor cursor;

	protected abstract List<Section> buildSections(Cursor c);

	public abstract View getItemView(SectionedListAdapter.Item item, Cursor c, View convertView, ViewGroup parent);

	/**
	 * Show the given cursor; the old one is returned, not closed.
	 */
	public Cursor swapCursor(Cursor newCursor) {
		Cursor old = cursor;
		cursor = newCursor;
		// Sections are rebuilt from the new cursor. A null cursor empties the list.
		setSections(newCursor == null ? null : buildSections(newCursor));
		return old;
	}

	/**
	 * The cursor moved to the item's row, or null for a header or when there is no such row.
	 */
	public Cursor getCursor(SectionedListAdapter.Item item) {
		if (cursor == null || item.position < 0) return null;
		// The cursor row is the section start plus the item's position, so start 10 and position 2
		// give row 12.
		return cursor.moveToPosition(getSection(item).start + item.position) ? cursor : null;
	}

	@Override
	protected View getItemView(SectionedListAdapter.Item item, View convertView, ViewGroup parent) {
		return getItemView(item, getCursor(item), convertView, parent);
	}
}
