package ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welviro.sdk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter listing items that match the current filter, bound into views by an
 * {@link ItemAdapterBinder}.
 */
public class ItemAdapter<T> extends BaseAdapter implements Filter.ChangeListener {

	private ItemAdapterBinder<T> viewBinder;

	protected List<T> items;
	private List<T> visibleItems;
	
	private Filter<T> filter;
	protected Context context;
	private int itemLayout;
	private Integer dropDownLayout;

	/**
	 * @param context
	 * @param itemLayout
	 * @param viewBinder
	 */

	public ItemAdapter(Context context, int itemLayout, ItemAdapterBinder<T> viewBinder) {
		this(context, itemLayout, null, viewBinder);
	}

	/**
	 * @param context
	 * @param itemLayout
	 * @param items
	 * @param viewBinder
	 */
	public ItemAdapter(Context context, int itemLayout, List<T> items, ItemAdapterBinder<T> viewBinder) {
		this.context = context;
		this.itemLayout = itemLayout;
		this.items = items;
		// Both fields start as the same list. Filtering happens only after notifyDataSetChanged.
		this.visibleItems = items;

		this.viewBinder = viewBinder;
	}

	/**
	 * Interface for an object that can bind an item object into an item view.
	 * 
	 * 
	 * @param <D>
	 */
	public interface ItemAdapterBinder<D> {
		public void bind(View view, D item, boolean dropDown);
	}

	/**
	 * Update the {@link #visibleItems} collection by filtering all existing
	 * items using the current filter settings
	 */
	private void updateVisibleItems() {
		Filter<T> filter = this.filter;

		// Without a filter or items, visibleItems is the items list itself and may be null. With a
		// filter, a new list is built on every refresh.
		if (filter != null && items != null) {
			List<T> visible = new ArrayList<T>();

			for (T item : items) {
				if (filter.matches(item)) {
					visible.add(item);
				}
			}

			visibleItems = visible;
		} else {
			visibleItems = items;
		}
	}

	/**
	 * Get the index of the given item in the {@link #visibleItems} list. If the
	 * given object is null or not part of the list, the method will return
	 * -1 instead.
	 * 
	 * @param item
	 * @return int index
	 */
	public int indexOf(T item) {
		int index = -1;

		if (item != null && visibleItems != null) {
			int size = visibleItems.size();

			for (int idx = 0; idx < size; ++idx) {
				T obj = visibleItems.get(idx);

				// Compares by identity, not equals(): an equal but distinct object gives -1.
				if (obj == item) {
					index = idx;
					break;
				}
			}
		}

		return index;
	}

	/*
	 * Adapter overrides
	 */

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Until setDropDownResource is called, BaseAdapter builds drop-down rows through getView.
		if (dropDownLayout == null) {
			return super.getDropDownView(position, convertView, parent);
		} else {
			ItemAdapterBinder<T> binder = viewBinder;
			
			if (binder == null) {
				throw new IllegalStateException("ViewBinder cannot be null!");
			}
			
			T item = visibleItems.get(position);			
			View view = convertView == null ? getInflater().inflate(dropDownLayout, parent, false) : convertView;
			
			binder.bind(view, item, true);
			
			return view;
		}
	}

	@Override
	public int getCount() {
		return CollectionUtils.itemCount(visibleItems);
	}

	@Override
	public long getItemId(int position) {
		// The id is the visible position, so ids shift whenever the filter changes.
		return CollectionUtils.hasItems(visibleItems) ? position : -1;
	}

	@Override
	public T getItem(int position) {
		return CollectionUtils.hasItems(visibleItems) ? visibleItems.get(position) : null;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemAdapterBinder<T> binder = viewBinder;

		if (binder == null) {
			throw new IllegalStateException("ViewBinder cannot be null!");
		}
		
		// The position must be below getCount(). visibleItems must not be null here.
		T item = visibleItems.get(position);

		View view = convertView == null ? getInflater().inflate(itemLayout, parent, false) : convertView;

		binder.bind(view, item, false);

		return view;
	}

	/*
	 * Filter Change Listener
	 */

	@Override
	public void onChanged() {
		// Goes through the override below, so filtering is re-run before the views refresh.
		notifyDataSetChanged();
	}

	/*
	 * Own methods
	 */

	public void setFilter(Filter<T> filter) {

		// if already set, stop
		// listening to the old
		// filter object:
		if (this.filter != null) {
			// A filter holds one listener. Detaching keeps the old filter from refreshing this
			// adapter. A filter shared by two adapters only notifies the last one.
			this.filter.setListener(null);
		}

		this.filter = filter;

		// start listening to the
		// new filter object
		if (this.filter != null) {
			this.filter.setListener(this);
		}

		notifyDataSetChanged();
	}

	public void setItems(List<T> items) {
		// The list is kept as given, not copied. Changes to it show only after
		// notifyDataSetChanged.
		this.items = items;
		notifyDataSetChanged();
	}

	public void setViewBinder(ItemAdapterBinder<T> viewBinder) {
		this.viewBinder = viewBinder;

		notifyDataSetChanged();
	}

	/**
	 * Get a collection containing all items that match the current filter
	 * settings
	 * 
	 * @return a new list containing all displayed items
	 */
	public List<T> getDisplayedItems() {
		// new ArrayList throws NullPointerException when no items have been set.
		return new ArrayList<T>(visibleItems);
	}

	/**
	 * Get a collection containing all items that are listed in the adapter
	 * 
	 * @return a new list containing all items
	 */
	public List<T> getAllItems() {
		return new ArrayList<T>(items);
	}

	@Override
	public void notifyDataSetChanged() {

		// always update the visible items list
		// before computing the items count or the
		// adapter list UI:
		updateVisibleItems();

		super.notifyDataSetChanged();
	}

	protected LayoutInflater getInflater() {
		return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDropDownResource(int resid) {
		// Takes effect on the next drop-down view; it does not notify.
		this.dropDownLayout = resid;
	}
}
