/*
 * Checks ProductListAdapter's paging. While the PagingInfo says more items remain, a loading row
 * holding a ProgressBar follows the shown items, and scrolling to it asks the load-more callback
 * once. setUp builds a fresh adapter whose load-more callback only counts calls. Other tests cover
 * a filter that hides items and pages appended until the last one drops the loading row.
 */
package ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welviro.sdk.model.PagingInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductListAdapterTest {
	private Context context;
	private ProductListAdapter<String> adapter;
	private int loadMoreCalls;

	/**
	 * Page size is 3; in these tests endIndex is the zero-based index of the last loaded item, so
	 * endIndex 2 of total 7 means 3 items are loaded and more are to come.
	 */
	private static PagingInfo paging(int endIndex, int total) {
		PagingInfo paging = new PagingInfo();
		paging.setEndIndex(endIndex);
		paging.setMaxResults(3);
		paging.setTotalItems(total);
		return paging;
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		adapter = new ProductListAdapter<String>(context, android.R.layout.simple_list_item_1, () -> loadMoreCalls++,
				(View view, String item, boolean dropDown) -> ((TextView) view).setText(item));
	}

	@Test
	public void pagedListEndsWithALoadingRowThatAsksForThePageOnce() {
		ListView listView = new ListView(context);
		adapter.attachTo(listView);
		adapter.setItems(new ArrayList<String>(Arrays.asList("a", "b", "c")), paging(2, 7));

		// getCount is 3 items plus the loading row, while count() gives the total of 7 from the
		// paging.
		assertEquals(4, adapter.getCount());
		assertEquals(7, adapter.count());
		assertNull(adapter.getItem(3));
		// The loading row has no item, and its id is -1.
		assertEquals(-1, adapter.getItemId(3));
		View loadingRow = adapter.getView(3, null, listView);
		assertTrue(((FrameLayout) loadingRow).getChildAt(0) instanceof ProgressBar);

		// attachTo installed this listener on the list.
		AbsListView.OnScrollListener scroll = shadowOf(listView).getOnScrollListener();
		// Visible rows 0 to 3 of 4 reach the loading row, and the second idle event checks that
		// the page is requested only once.
		scroll.onScroll(listView, 0, 4, 4);
		scroll.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, loadMoreCalls);
	}

	@Test
	public void aFilterHidingItemsKeepsTheLoadingRowAfterTheShownOnes() {
		adapter.setItems(new ArrayList<String>(Arrays.asList("a", "b", "c")), paging(2, 7));
		adapter.setFilter(new Filter<String>() {
			@Override
			public boolean matches(String item) {
				return !"b".equals(item);
			}
		});

		ListView listView = new ListView(context);
		// Hiding "b" leaves "a" and "c" plus the loading row, so the loading row moves up to
		// position 2.
		assertEquals(3, adapter.getCount());
		assertEquals("c", ((TextView) adapter.getView(1, null, listView)).getText().toString());
		assertTrue(((FrameLayout) adapter.getView(2, null, listView)).getChildAt(0) instanceof ProgressBar);
		assertEquals(-1, adapter.getItemId(2));
	}

	@Test
	public void addedPagesAppendAndTheLastPageDropsTheLoadingRow() {
		List<String> first = new ArrayList<String>(Arrays.asList("a", "b", "c"));
		// End index 2 of total 5 leaves two items to come, so a loading row follows.
		adapter.addPage(first, paging(2, 5));

		// The loader delivers the earlier page again together with the new one.
		List<String> all = new ArrayList<String>(first);
		all.addAll(Arrays.asList("d", "e"));
		adapter.addPage(all, paging(4, 5));

		// The repeated "a", "b" and "c" are not added twice, and end index 4 of total 5 removes
		// the loading row, so getCount is 5.
		assertEquals(Arrays.asList("a", "b", "c", "d", "e"), adapter.getAllItems());
		assertEquals(5, adapter.getCount());
		assertEquals("e", adapter.getItem(4));
	}
}
