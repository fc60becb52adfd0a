package ui.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter listing rows in sections, each section led by a header row. Subclasses describe the
 * sections and rows; list positions are mapped to a {@link Position} here.
 */
public abstract class SectionedListAdapter extends BaseAdapter {

	/**
	 * A list position as section and row index; the index is -1 for the section's header.
	 */
	public static class Position {
		public final int section;
		public final int index;

		public Position(int section, int index) {
			this.section = section;
			this.index = index;
		}
	}

	public abstract int getSectionCount();

	public abstract int getRowCount(int section);

	public abstract Object getSection(int section);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	public abstract Object getItemAt(Position position);

	public abstract long getItemIdAt(Position position);

	public abstract View getItemViewAt(Position position, View convertView, ViewGroup parent);

	public int getItemViewTypeAt(Position position) {
		return 0;
	}

	public int getItemViewTypeCount() {
		return 1;
	}

	/**
	 * Map a list position to its section and row; a header gets index -1.
	 */
	public Position getSectionPosition(int position) {
		int sectionCount = getSectionCount();
		int start = 0;

		// Each section takes rows + 1 positions: its header at start, its rows at start + 1 to
		// start + rows. With row counts 2 and 3, position 0 is header 0, 3 is header 1, and 4 maps
		// to (1, 0).
		for (int section = 0; section < sectionCount; ++section) {
			int rows = getRowCount(section);

			if (position <= start + rows) {
				return new Position(section, position - start - 1);
			}
			start += rows + 1;
		}
		// Reached past the last section or with no sections; start then holds the total count.
		throw new IndexOutOfBoundsException("position " + position + " of " + start);
	}

	/*
	 * Adapter overrides
	 */

	@Override
	public int getCount() {
		int count = 0;

		// Same rows + 1 per section that getSectionPosition walks, so both agree on the total.
		for (int section = getSectionCount() - 1; section >= 0; --section) {
			count += getRowCount(section) + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// A header has no item behind it.
		Position pos = getSectionPosition(position);
		return pos.index < 0 ? null : getItemAt(pos);
	}

	@Override
	public long getItemId(int position) {
		Position pos = getSectionPosition(position);
		// Headers report id -1.
		return pos.index < 0 ? -1 : getItemIdAt(pos);
	}

	@Override
	public int getViewTypeCount() {
		// Headers take the type after the row types, so they are never recycled into rows.
		return getItemViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		Position pos = getSectionPosition(position);
		// Headers take type getItemViewTypeCount(), so a subclass's row types must stay between 0
		// and getItemViewTypeCount() - 1.
		return pos.index < 0 ? getItemViewTypeCount() : getItemViewTypeAt(pos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Position pos = getSectionPosition(position);
		return pos.index < 0 ? getSectionHeaderView(pos.section, convertView, parent) : getItemViewAt(pos, convertView, parent);
	}
}
