package list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a flat run of rows split into sections; each section is led by a header row.
 */
public abstract class SectionedListAdapter extends BaseAdapter {

	/**
	 * A section: its title and the run of rows it covers, from start for count rows.
	 */
	public static class Section {
		public final String title;
		public final int start;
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
		this.sections = sections == null ? new ArrayList<Section>() : sections;
		notifyDataSetChanged();
	}

	public Object getSectionAt(int sectionIndex) {
		return sections.get(sectionIndex).title;
	}

	public Section getSection(Item item) {
		return sections.get(item.section);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Section s : sections) {
			count += s.count + 1;
		}
		return count;
	}

	@Override
	public Item getItem(int position) {
		int first = 0;
		for (int i = 0; i < sections.size(); ++i) {
			Section s = sections.get(i);
			if (position <= first + s.count) {
				return new Item(i, position - first - 1);
			}
			first += s.count + 1;
		}
		throw new IndexOutOfBoundsException("position " + position + " of " + first);
	}

	@Override
	public long getItemId(int position) {
		Item item = getItem(position);
		return item.position < 0 ? -1 : getSection(item).start + item.position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).position < 0 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		return item.position < 0 ? getSectionView(item.section, convertView, parent) : getItemView(item, convertView, parent);
	}
}
