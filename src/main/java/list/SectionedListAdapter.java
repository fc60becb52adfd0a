package list;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a flat run of rows split into sections; each section is led by a header row.
 */
public abstract class SectionedListAdapter extends ui.list.SectionedListAdapter {

	/**
	 * A section: its title and the run of rows it covers, from start for count rows.
	 */
	public static class Section {
		public final String title;
		public final int start;
		/**
		 * start indexes the flat run that all sections share, which is the cursor in
		 * SectionedCursorAdapter.
		 */
		public final int count;

		public Section(String title, int start, int count) {
			this.title = title;
			this.start = start;
			this.count = count;
		}
	}

	/**
	 * A list row: its section and its position in that section, -1 for the header.
	 */
	public static class Item {
		public final int section;
		public final int position;

		public Item(int section, int position) {
			this.section = section;
			this.position = position;
		}
	}

	private List<Section> sections = new ArrayList<Section>();

	public abstract View getSectionView(int sectionIndex, View convertView, ViewGroup parent);

	protected abstract View getItemView(Item item, View convertView, ViewGroup parent);

	protected void setSections(List<Section> sections) {
		// null becomes an empty list, so counts and lookups never see null. A given list is kept
		// as it is, not copied.
		this.sections = sections == null ? new ArrayList<Section>() : sections;
		notifyDataSetChanged();
	}

	public Object getSectionAt(int sectionIndex) {
		// Throws for an index outside the section list.
		return sections.get(sectionIndex).title;
	}

	public Section getSection(Item item) {
		return sections.get(item.section);
	}

	/*
	 * The base adapter maps list positions; sections and rows come from the section list.
	 */

	@Override
	public int getSectionCount() {
		return sections.size();
	}

	@Override
	public int getRowCount(int section) {
		return sections.get(section).count;
	}

	@Override
	public Object getSection(int section) {
		return getSectionAt(section);
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		return getSectionView(section, convertView, parent);
	}

	/**
	 * The row at the position; a header gives an item with position -1, not null.
	 */
	@Override
	public Item getItem(int position) {
		return getItemAt(getSectionPosition(position));
	}

	@Override
	public Item getItemAt(Position position) {
		return new Item(position.section, position.index);
	}

	@Override
	public long getItemIdAt(Position position) {
		// The id is the flat row index: start 10 and index 3 give id 13. Ids stay unique only
		// while sections do not overlap.
		return sections.get(position.section).start + position.index;
	}

	@Override
	public View getItemViewAt(Position position, View convertView, ViewGroup parent) {
		return getItemView(getItemAt(position), convertView, parent);
	}
}
