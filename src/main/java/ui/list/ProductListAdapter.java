package ui.list;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter<T> extends ItemAdapter<T> {

	private LoadMoreListener loadMoreListener;
	private int loadMorePosition;
	private boolean loading = false;
	private PagingInfo pagingInfo;

	/**
	 * List adapter showing a loading row at the end while more pages are
	 * available.
	 */
	public ProductListAdapter(Context context, int itemLayout, LoadMoreListener loadMoreListener, ItemAdapterBinder<T> viewBinder) {
		this(context, itemLayout, null, null, loadMoreListener, viewBinder);
	}

	public ProductListAdapter(Context context, int itemLayout, List<T> items, PagingInfo pagingInfo, LoadMoreListener loadMoreListener,
			ItemAdapterBinder<T> viewBinder) {
		super(context, itemLayout, items, viewBinder);
		this.loadMoreListener = loadMoreListener;

		updatePaging(items, pagingInfo);
	}

	/*
	 * Adapter overrides
	 */

	@Override
	public int getCount() {
		int count = super.getCount();
		return loadMorePosition >= 0 ? count + 1 : count;
	}

	@Override
	public T getItem(int position) {
		// The loader row has no item behind it.
		return isLoadMoreRow(position) ? null : super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isLoadMoreRow(position) ? -1 : super.getItemId(position);
	}

	@Override
	public int getItemViewType(int position) {
		return isLoadMoreRow(position) ? 1 : super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		// View type 1 is the loader, so loader views and binder layouts are never recycled into
		// each other.
		return super.getViewTypeCount() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return isLoadMoreRow(position) ? getLoadMoreView(position, convertView, parent) : super.getView(position, convertView, parent);
	}

	@Override
	public void setItems(List<T> items) {
		// Plain setItems drops the paging info, so no loader row is shown and count falls
		// back to the list size.
		updatePaging(items, null);
		super.setItems(items);
	}
	
	/*
	 * Own methods
	 */
	
	/**
	 * Create the loading row (a centered progress bar) unless a view can be
	 * reused.
	 */
	private View getLoadMoreView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			FrameLayout wrapper = new FrameLayout(context);
			view = wrapper;

			AbsListView.LayoutParams wrapperParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

			view.setLayoutParams(wrapperParams);

			ProgressBar loader = new ProgressBar(context);
			FrameLayout.LayoutParams loaderParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

			loader.setLayoutParams(loaderParams);
			wrapper.addView(loader);
		}

		return view;
	}

	/**
	 * @param listView
	 */
	public void attachTo(ListView listView) {
		if (listView != null) {
			listView.setAdapter(this);
			// Replaces any scroll listener already set on the list view.
			listView.setOnScrollListener(new ScrollLoadListener());
		}
	}

	/**
	 * Get the total count of items of the current list:<br />
	 * <ul>
	 * <li>If the model is paged, return the value reported by the paging info
	 * object</li>
	 * <li>If not, the size of the listed items</li>
	 * </ul>
	 * 
	 * @return the total count as reported by the paging info or the size of
	 *         the adapter item list
	 */
	public int count() {
		if (pagingInfo != null) {
			return pagingInfo.getTotalItems();
		}

		return items == null ? 0 : items.size();
	}

	/**
	 * @param items
	 * @param pagingInfo
	 */
	public void setItems(List<T> items, PagingInfo pagingInfo) {
		// Paging must be updated before super.setItems, whose notifyDataSetChanged reads getCount
		// with the new loader position.
		updatePaging(items, pagingInfo);
		super.setItems(items);
	}

	/**
	 * Append a page to the listed items. Items already listed are skipped, since a loader may
	 * deliver the earlier pages again together with the new one.
	 */
	public void addPage(List<T> page, PagingInfo pagingInfo) {
		List<T> all = items == null ? new ArrayList<T>() : new ArrayList<T>(items);

		if (page != null) {
			for (T item : page) {
				if (!all.contains(item)) {
					all.add(item);
				}
			}
		}
		setItems(all, pagingInfo);
	}

	/*
	 * Paging helper
	 */

	/**
	 * Reset the loading state and place the loading row after the last item if
	 * more results are available.
	 */
	private void updatePaging(List<T> items, PagingInfo pagingInfo) {
		this.pagingInfo = pagingInfo;
		// Clearing loading lets the newly delivered page trigger the next request.
		this.loading = false;
		this.loadMorePosition = -1;

		// A loader row appears only with paging info, a non-empty list and more results reported.
		if (this.pagingInfo != null && CollectionUtils.hasItems(items) && this.pagingInfo.areMoreResults()) {
			// A loader row is shown; isLoadMoreRow places it right after the last item the filter
			// shows: with 20 items shown it is at position 20 and getCount() returns 21.
			loadMorePosition = items.size();
		}
	}

	/**
	 * The loader row follows the items the filter shows, so it moves when the filter hides some.
	 */
	private boolean isLoadMoreRow(int position) {
		return loadMorePosition >= 0 && position == super.getCount();
	}

	/**
	 * Ask the listener for more items, once per page.
	 */
	private void triggerLoadMore() {
		// The loading flag keeps repeated idle events at the end from requesting the same page
		// twice. Only updatePaging clears it, through setItems or addPage.
		if (loadMorePosition >= 0 && !loading) {
			LoadMoreListener listener = loadMoreListener;

			if (listener != null) {
				loading = true;
				listener.onLoadMore();
			}
		}
	}

	public interface LoadMoreListener {
		void onLoadMore();
	}

	/**
	 * Triggers loading more items when scrolling stops at the end of the list.
	 */
	private static class ScrollLoadListener implements AbsListView.OnScrollListener {

		private int lastVisible;
		private int total;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastVisible = firstVisibleItem + visibleItemCount - 1;
			total = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				int listTotal = total;

				// Example: first 15 and 6 visible give lastVisible 20. With total 21, the last
				// row, which is the loader when present, is on screen.
				if (listTotal > 0 && lastVisible == listTotal - 1) {
					ListAdapter adapter = view.getAdapter();

					// The adapter is looked up on every idle event, so the listener follows
					// whatever adapter the view holds.
					if (adapter != null && adapter instanceof ProductListAdapter) {
						((ProductListAdapter<?>) adapter).triggerLoadMore();
					}
				}
			}
		}

	}
}
