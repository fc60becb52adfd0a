/*
 * Checks that a ListSearchFilter tied to an EditText refilters its ItemAdapter as text is set, and
 * that clearing the text shows every item again.
 */
package ui.list;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListSearchFilterTest {

	@Test
	public void typingInTheSearchBoxFiltersTheAdapter() {
		Context context = RuntimeEnvironment.getApplication();
		EditText searchBox = new EditText(context);
		ItemAdapter<String> adapter = new ItemAdapter<String>(context, android.R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList("Copper pipe", "PVC pipe", "Copper elbow")),
				(View view, String item, boolean dropDown) -> ((TextView) view).setText(item));
		adapter.setFilter(new ListSearchFilter<String>(searchBox) {
			@Override
			protected boolean matchesFilter(String filterText, String item) {
				// Only the item is upper-cased here, so for "copper" to match, the test expects
				// ListSearchFilter to pass the typed text already upper-cased.
				return item.toUpperCase().contains(filterText);
			}
		});

		searchBox.setText("copper");
		assertEquals(Arrays.asList("Copper pipe", "Copper elbow"), adapter.getDisplayedItems());
		// Filtering changes only the displayed items; getAllItems still holds all three.
		assertEquals(3, adapter.getAllItems().size());

		searchBox.setText("");
		assertEquals(3, adapter.getCount());
	}
}
