/*
 * Checks how SectionedListAdapter flattens sections into one list, where each section, even an
 * empty one, takes a header row followed by its rows. LetterAdapter supplies three sections and
 * builds plain TextViews. The test maps list positions back to headers and rows, ids and view
 * types.
 */
package ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionedListAdapterTest {

	/** Sections A (2 rows), B (empty) and C (1 row). */
	private static class LetterAdapter extends SectionedListAdapter {
		private final List<List<String>> rows = Arrays.asList(Arrays.asList("a0", "a1"), Arrays.<String>asList(), Arrays.asList("c0"));

		@Override public int getSectionCount() { return rows.size(); }
		@Override public int getRowCount(int section) { return rows.get(section).size(); }
		@Override public Object getSection(int section) { return "ABC".substring(section, section + 1); }
		@Override public Object getItemAt(Position position) { return rows.get(position.section).get(position.index); }
		/**
		 * The id is section * 10 + index, so "c0" at section 2, index 0 gets 20.
		 */
		@Override public long getItemIdAt(Position position) { return position.section * 10 + position.index; }

		@Override
		public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
			TextView view = new TextView(parent.getContext());
			view.setText((String) getSection(section));
			return view;
		}

		@Override
		public View getItemViewAt(Position position, View convertView, ViewGroup parent) {
			TextView view = new TextView(parent.getContext());
			view.setText((String) getItemAt(position));
			return view;
		}
	}

	@Test
	public void listPositionsMapToHeadersAndRows() {
		LetterAdapter adapter = new LetterAdapter();
		ViewGroup parent = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());

		// 0 A, 1 a0, 2 a1, 3 B, 4 C, 5 c0
		assertEquals(6, adapter.getCount());
		// Position 0 is header A, which has no item.
		assertNull(adapter.getItem(0));
		assertEquals("a1", adapter.getItem(2));
		// Headers get id -1; position 3 is the header of the empty section B.
		assertEquals(-1, adapter.getItemId(3));
		assertEquals(20, adapter.getItemId(5));

		// A header position gives its section with index -1; position 4 is header C.
		SectionedListAdapter.Position header = adapter.getSectionPosition(4);
		assertEquals(2, header.section);
		assertEquals(-1, header.index);

		// There are two view types, with rows as type 0 and headers as type 1.
		assertEquals(2, adapter.getViewTypeCount());
		assertEquals(1, adapter.getItemViewType(3));
		assertEquals(0, adapter.getItemViewType(5));
		assertEquals("B", ((TextView) adapter.getView(3, null, parent)).getText().toString());
		assertEquals("c0", ((TextView) adapter.getView(5, null, parent)).getText().toString());
	}

	/**
	 * Position 6 is one past the six rows, so it must throw.
	 */
	@Test(expected = IndexOutOfBoundsException.class)
	public void positionPastTheEndIsRejected() {
		new LetterAdapter().getSectionPosition(6);
	}
}
