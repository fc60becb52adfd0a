/*
 * Shows an AR summary for the ship-to or bill-to customer as of a chosen date, in two tabbed
 * lists. A single loader with id 0 fetches the summary for whichever tab is current and the
 * current as-of date. Switching tabs or picking a date restarts that loader, and each result goes
 * to the adapter of the tab showing at that moment. The as-of date is shared state: it is restored
 * in onCreate or defaults to now, shown as the menu item title, and handed to the invoices screen
 * when the balances row is tapped.
 */
package app.checkout;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.welviro.oetouch.managers.ARSummaryManager;
import com.welviro.oetouch.managers.ARSummaryManager.CustomerType;
import com.welviro.oetouch.model.ARSummary;
import com.welviro.oetouch.ui.views.StdListHeadings;
import com.welviro.oetouch.ui.views.TabViewFactory;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

import app.actionbar.ActionBarState;
import ui.list.SectionedListAdapter;
import animation.TabAnimations;
import dialogs.DatePickerFragment;
import app.display.NumberDisplayFormat;
import app.holders.SummaryHolders;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ArInquiryFragment extends BasePageFragment implements AdapterView.OnItemClickListener,
		LoaderManager.LoaderCallbacks<ARSummary>, DatePickerFragment.DateSelectedListener {

	@UIOutlet(R.id.tab_view)
	private TabHost tabHost;

	@UIOutlet(R.id.st_list_view)
	private ListView stListView;

	@UIOutlet(R.id.bt_list_view)
	private ListView btListView;

	/**
	 * One adapter per tab. The loader callbacks choose between them by current tab index, where 0
	 * is ship-to because setupTabs adds that tab first.
	 */
	private ArSectionAdapter shipToAdapter;
	private ArSectionAdapter billToAdapter;

	/**
	 * onCreate always leaves this non-null, so the loader, menu and click handlers read it without
	 * checks.
	 */
	private Date asOfDate = null;

	@Override
	protected void setupActionBar(ActionBarState actionBar) {
		actionBar.setTitleRes(R.string.title_arinq);
		actionBar.setMenuRes(R.menu.ar_inquiry);
	}

	/**
	 * The two lists slide in opposite directions depending on which tab became active, then the
	 * summary is reloaded for that tab.
	 */
	private class TabChangeListener extends TabAnimations implements TabHost.OnTabChangeListener {
		public TabChangeListener() {
			super(getActivity());
		}

		@Override
		public void onTabChanged(String tabId) {
			if ("bill-to".equals(tabId)) {
				stListView.setAnimation(rightOutAnimation());
				btListView.setAnimation(rightInAnimation());
			} else {
				stListView.setAnimation(leftInAnimation());
				btListView.setAnimation(leftOutAnimation());
			}
			// restartLoader is used rather than initLoader because loader 0 serves both tabs;
			// reusing it would hand back the previous tab's summary. The restart must follow the
			// tab change, since onCreateLoader reads the current tab.
			getLoaderManager().restartLoader(0, null, ArInquiryFragment.this);
		}
	}

	/**
	 * Dividers are removed so rows sit flush; every list routes clicks to onItemClick.
	 */
	private void setupList(ListView listView, ListAdapter adapter) {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);
		listView.setDividerHeight(0);
	}

	/**
	 * tabHost.setup() must run before tabs are added. The add order fixes tab index 0 as ship-to
	 * and 1 as bill-to, which onItemClick, onCreateLoader and the adapter choice all rely on.
	 */
	private void setupTabs() {
		FragmentActivity context = getActivity();
		tabHost.setup();

		TabHost.TabSpec tabSpec = tabHost.newTabSpec("ship-to");
		tabSpec.setIndicator(TabViewFactory.newTabView(context, R.string.opt_ship_to));
		tabSpec.setContent(R.id.st_list_view);
		tabHost.addTab(tabSpec);

		tabSpec = tabHost.newTabSpec("bill-to");
		tabSpec.setIndicator(TabViewFactory.newTabView(context, R.string.opt_bill_to));
		tabSpec.setContent(R.id.bt_list_view);
		tabHost.addTab(tabSpec);

		tabHost.setOnTabChangedListener(new TabChangeListener());
	}

	@Override
	public void onDateSelected(String tag, Calendar calendar) {
		asOfDate = calendar.getTime();

		// The menu is refreshed to show the newly chosen date before the summary reloads for it.
		refreshActionBar();
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses an existing loader 0 if one is still held by the LoaderManager, so a
		// recreated fragment does not refetch. It runs here, after onCreateView, because
		// onCreateLoader reads tabHost.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// The date is saved as epoch milliseconds. A missing key reads as 0, which is treated
			// as no saved date, and the date then falls back to now.
			long dateVal = savedInstanceState.getLong("asof_date", 0);
			if (dateVal > 0) asOfDate = new Date(dateVal);
		}

		if (asOfDate == null) {
			asOfDate = new Date();
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflateLayout(inflater, container, R.layout.page_arinq, android.R.id.tabcontent);

		setupTabs();

		// The adapters are built after setupTabs, and both lists need one before any load
		// finishes.
		shipToAdapter = new ArSectionAdapter(getActivity(), true);
		setupList(stListView, shipToAdapter);

		billToAdapter = new ArSectionAdapter(getActivity(), false);
		setupList(btListView, billToAdapter);

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the balances row (id 1) opens the invoice list
		if (id == 1) {
			// The invoices screen gets the same customer type and as-of date the visible summary
			// was loaded with.
			CustomerType custType = tabHost.getCurrentTab() == 0
					? CustomerType.ShipTo : CustomerType.BillTo;

			ArInvoicesFragment invoicesFrag= new ArInvoicesFragment();
			invoicesFrag.setSearchFilters(custType, asOfDate);

			getNavigator().push(invoicesFrag);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the as-of date item is consumed here and returns true. Any other item is left to
		// the superclass.
		switch(item.getItemId()) {
			case R.id.menu_asof_date :
				showAsOfDatePicker();
				break;

			default :
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// This runs whenever the menu is rebuilt, such as after onDateSelected, so the date item's
		// title always shows the current asOfDate.
		super.onPrepareOptionsMenu(menu);

		MenuItem dateItem = menu.findItem(R.id.menu_asof_date);
		if (dateItem != null) {
			dateItem.setTitle(NumberDisplayFormat.formatDate(asOfDate));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (asOfDate != null) outState.putLong("asof_date", asOfDate.getTime());
	}

	@NonNull
	@Override
	public Loader<ARSummary> onCreateLoader(int id, Bundle args) {
		// The loading state is shown at each creation, which happens both on first init and on
		// every restart. The customer type is taken from the current tab: tab 0 gives ShipTo, and
		// otherwise BillTo.
		getContentHost().showLoading();

		Activity context = getActivity();
		CustomerType custType = tabHost.getCurrentTab() == 0
				? CustomerType.ShipTo : CustomerType.BillTo;

		return ARSummaryManager.loadArSummary(context, custType, asOfDate);
	}

	@Override
	public void onLoadFinished(@NonNull Loader<ARSummary> loader, ARSummary data) {
		// On error the tab's adapter is cleared and the error state is shown, so figures from an
		// earlier load are not left on screen.
		ArSectionAdapter adapter = (tabHost.getCurrentTab() == 0 ? shipToAdapter : billToAdapter);
		if (NovoLoader.getError(loader) == null) {
			adapter.setSummary(data);
			getContentHost().hideState();
		} else {
			adapter.setSummary(null);
			getContentHost().showError();
		}
	}

	@Override
	public void onLoaderReset(@NonNull Loader<ARSummary> loader) {
		// The summary is dropped from the current tab's adapter only. The other tab's adapter
		// keeps whatever it last showed.
		getContentHost().hideState();
		ArSectionAdapter adapter = (tabHost.getCurrentTab() == 0 ? shipToAdapter : billToAdapter);
		adapter.setSummary(null);
	}

	private void showAsOfDatePicker() {
		// The result comes back through onDateSelected, since this fragment is passed as the
		// listener.
		DatePickerFragment.show(getFragmentManager(), asOfDate, "asofdate", this);
	}

	/**
	 * Three fixed sections (balances, orders, credit), each with one row. Every row binds the
	 * whole summary, using the layout and holder that belong to its section.
	 */
	private static class ArSectionAdapter extends SectionedListAdapter {

		private Activity activity;

		private ARSummary summary;
		private List<String> sectionTitles;

		public ArSectionAdapter(Activity activity, boolean shipTo) {
			this.activity = activity;

			Resources resources = activity.getResources();
			sectionTitles = new ArrayList<>();
			sectionTitles.add(resources.getString(R.string.section_balances));
			sectionTitles.add(resources.getString(R.string.section_orders));
			sectionTitles.add(resources.getString(R.string.section_credit));
		}

		@Override
		public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
			String title = (String) getSection(section);
			return StdListHeadings.cardHeading(activity, convertView, title);
		}

		@Override
		public View getItemViewAt(Position position, View convertView, ViewGroup parent) {
			View rowView;
			SummaryHolders.SummaryBinder dataBinder;

			// Section index picks both the row layout and the binder, so this switch must stay in
			// step with the three titles added in the constructor.
			switch (position.section) {
				case 0 :
					rowView = inflateRow(R.layout.list_item_arbals, convertView, parent);
					dataBinder = SummaryHolders.getAgingHolder(rowView);
					break;
				case 1 :
					rowView = inflateRow(R.layout.list_item_arords, convertView, parent);
					dataBinder = SummaryHolders.getDepositHolder(rowView);
					break;
				case 2 :
					rowView = inflateRow(R.layout.list_item_arcred, convertView, parent);
					dataBinder = SummaryHolders.getCreditHolder(rowView);
					break;
				default :
					throw new IllegalArgumentException("invalid section index");
			}

			// The summary is null before any load finishes and after an error, and the binder
			// receives it as is.
			dataBinder.bind(summary);
			return rowView;
		}

		public void setSummary(ARSummary summary) {
			this.summary = summary;
			// This forces every row to rebind against the new summary.
			notifyDataSetChanged();
		}

		private View inflateRow(int resource, View convertView, ViewGroup parent) {
			// A recycled view is reused as is; this holds only because getItemViewTypeAt keeps
			// layouts from different sections apart.
			if (convertView != null) return convertView;
			return activity.getLayoutInflater().inflate(resource, parent, false);
		}

		@Override
		public int getRowCount(int section) {
			// With one row per section, position.index is always 0, so only position.section tells
			// rows apart.
			return 1;
		}

		@Override
		public int getItemViewTypeCount() {
			return 3;
		}

		@Override
		public int getSectionCount() {
			return sectionTitles.size();
		}

		@Override
		public Object getSection(int section) {
			return sectionTitles.get(section);
		}

		@Override
		public long getItemIdAt(Position position) {
			// Only the balances row gets id 1, which is the value onItemClick checks for. The
			// other two rows return -1 and ignore taps.
			return (position.section == 0 ? 1 : -1);
		}

		@Override
		public int getItemViewTypeAt(Position position) {
			// The view type equals the section index, so each of the three row layouts is recycled
			// only into its own section; getItemViewTypeCount must stay at 3.
			return position.section;
		}

		@Override
		public Object getItemAt(Position position) {
			// Every row is backed by the same summary object, whichever section it is in.
			return summary;
		}
	}

}
