/*
 * Tests a SectionedCursorAdapter that groups cursor rows by the first letter of their name column.
 * Sections are built when a cursor is swapped in. The adapter then lists each section's heading
 * row before that section's rows. Heading rows report position -1 and have no cursor. Item rows
 * carry their position within the section, and getCursor gives the cursor with its row data.
 * Swapping in null hands back the old cursor and empties the list.
 */
package list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionedCursorAdapterTest {

	/** One section per first letter of column 1. */
	private static class InitialAdapter extends SectionedCursorAdapter {
		@Override
		protected List<Section> buildSections(Cursor c) {
			List<Section> sections = new ArrayList<Section>();
			String initial = null;
			int start = 0;
			for (int i = 0; c.moveToPosition(i); i++) {
				String letter = c.getString(1).substring(0, 1);
				if (!letter.equals(initial)) {
					if (initial != null) sections.add(new Section(initial, start, i - start));
					initial = letter;
					start = i;
				}
			}
			// Closes the last open section. An empty cursor never sets initial, so the list stays
			// empty.
			if (initial != null) sections.add(new Section(initial, start, c.getCount() - start));
			return sections;
		}

		@Override
		public View getSectionView(int sectionIndex, View convertView, ViewGroup parent) {
			TextView view = new TextView(parent.getContext());
			view.setText((String) getSectionAt(sectionIndex));
			return view;
		}

		@Override
		public View getItemView(SectionedListAdapter.Item item, Cursor c, View convertView, ViewGroup parent) {
			TextView view = new TextView(parent.getContext());
			view.setText(c.getString(1));
			return view;
		}
	}

	@Test
	public void cursorRowsAreListedUnderTheirSections() {
		MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name"});
		cursor.addRow(new Object[] {"7", "Adams"});
		cursor.addRow(new Object[] {"8", "Allen"});
		cursor.addRow(new Object[] {"9", "Baker"});
		InitialAdapter adapter = new InitialAdapter();
		ViewGroup parent = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());

		// There was no cursor before, so nothing is handed back.
		assertNull(adapter.swapCursor(cursor));
		// 0 A, 1 Adams, 2 Allen, 3 B, 4 Baker
		assertEquals(5, adapter.getCount());
		assertEquals(-1, adapter.getItem(3).position);
		assertNull(adapter.getCursor(adapter.getItem(3)));

		SectionedListAdapter.Item baker = adapter.getItem(4);
		// Baker is cursor row 2 but has position 0, the first row of section B, while getCursor
		// still reads its id "9".
		assertEquals(0, baker.position);
		assertEquals("9", adapter.getCursor(baker).getString(0));
		assertEquals("Allen", ((TextView) adapter.getView(2, null, parent)).getText().toString());
		assertEquals("B", ((TextView) adapter.getView(3, null, parent)).getText().toString());

		// Swapping in null returns the previous cursor, and the list then has no rows.
		assertSame(cursor, adapter.swapCursor(null));
		assertEquals(0, adapter.getCount());
	}
}
