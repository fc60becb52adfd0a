/*
 * Checks that an ItemAdapter with a Filter shows only matching items, and recounts them when the
 * filter reports a change.
 */
package ui.list;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {

	static class PrefixFilter extends Filter<String> {
		/**
		 * An empty prefix keeps every item, since any string starts with the empty string.
		 */
		String prefix = "";

		@Override
		public boolean matches(String item) {
			return item.startsWith(prefix);
		}

		void setPrefix(String prefix) {
			this.prefix = prefix;
			// The test relies on this call to make the adapter refilter after the rule changes.
			notifyListener();
		}
	}

	@Test
	public void filterChangeRefreshesVisibleItems() {
		ItemAdapter<String> adapter = new ItemAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new ArrayList<String>(Arrays.asList("apple", "avocado", "banana")),
				(View view, String item, boolean dropDown) -> ((android.widget.TextView) view).setText(item));
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		list.setAdapter(adapter);
		PrefixFilter filter = new PrefixFilter();
		adapter.setFilter(filter);
		assertEquals(3, adapter.getCount());

		filter.setPrefix("a");
		assertEquals(2, adapter.getCount());
		assertEquals("avocado", adapter.getItem(1));
		// indexOf must agree with getItem's position among the shown items.
		assertEquals(1, adapter.indexOf(adapter.getItem(1)));

		filter.setPrefix("z");
		assertEquals(0, adapter.getCount());
	}
}
