/*
 * Shows the home page: a header with the customer name and a list of the navigation menu's pages,
 * where the cart page carries an item count badge. The list is refilled from the navigator's menu
 * on resume, when the page is hidden and whenever the navigator reports a navigation change. The
 * cart count arrives through CartManager's listener and redraws the rows. The navigation listener
 * is added in onActivityCreated and removed in onDetach.
 */
package app.checkout;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.actionbar.ActionBarState;
import app.holders.IconTitleHolder;
import app.ui.menu.MenuHelper;
import app.navigation.NavigationController;
import app.navigation.NavigationMenu;
import app.navigation.PageSpec;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import java.util.List;

public class HomePage extends BasePageFragment implements AdapterView.OnItemClickListener, CartManager.CartCountListener, NavigationController.NavigationChangeListener {
	@UIOutlet(R.id.list_view) private ListView listView;
	@UIOutlet(R.id.cust_name_view) private TextView customerNameView;

	private HomeAdapter homeAdapter;
	/**
	 * Last count pushed by CartManager. Only the row whose icon is the shopping cart shows it.
	 */
	private int cartCount;

	private void updateCustomerName(){
		// Guests see a welcome text. For a non-guest with no current customer, the label keeps
		// whatever it showed before.
		if(SessionManager.isGuest()){
			customerNameView.setText(R.string.section_welcome_guest);
			return;
		}

		Customer customer = SessionManager.getCurrentCustomer();
		if(customer != null) {
			customerNameView.setText(customer.getName());
		}
	}

	@Override
	protected void setupActionBar(ActionBarState actionBar) {
		// Everyone except sales reps gets the change-customer menu. A sales rep gets it only with
		// a known user who has two or more ship-tos. For example, a rep with 1 ship-to gets the
		// search-only menu, and a rep with 3 gets change-customer.
		boolean showChangeCust = true;
		if(SessionManager.isSalesRep()) {
			User user = SessionManager.getCurrentUser();
			if(user == null || CollectionUtils.itemCount(user.getShipTos()) <= 1) {
				showChangeCust = false;
			}
		}

		int menuId = showChangeCust ? R.menu.home_change_cust : R.menu.search_only;

		actionBar.setTitleRes(R.string.app_name);
		actionBar.setHomeAsUp(true);
		actionBar.setTitleVisible(false);
		actionBar.setNavVisible(false);
		actionBar.setIconVisible(false);
		actionBar.setMenuRes(menuId);
		actionBar.setState(MenuHelper.MenuState.Products);
	}

	@Override
	public void cartCountChanged(int cartItemCount) {
		// The adapter may not exist yet if CartManager calls back before onCreateView; the count
		// is still stored and used when rows are built.
		cartCount = cartItemCount;
		if(homeAdapter != null) {
			homeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPageHidden() {
		// The header, action bar and list are all refreshed, since the customer or menu may have
		// changed while another page was shown.
		updateCustomerName();
		refreshActionBar();
		homeAdapter.reloadItems();
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lets onNavigationChanged reload the list when the navigator's menu changes.
		getNavigator().addNavigationChangeListener(this);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateLayout(inflater, container, R.layout.page_home, R.id.content_host);
		CartManager.registerListener(this, getActivity());

		homeAdapter = new HomeAdapter();

		listView.setAdapter(homeAdapter);
		listView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onDetach() {
		// The navigator may already be gone at detach. This undoes the addNavigationChangeListener call
		// from onActivityCreated.
		NavigationController navigationController = getNavigator();
		if(navigationController != null) {
			navigationController.removeNavigationChangeListener(this);
		}

		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked row's PageSpec is handed straight to the navigator, so the menu order
		// decides what each row opens.
		PageSpec page = (PageSpec) listView.getItemAtPosition(position);
		getNavigator().navigateToSpec(page);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_change_cust: {
				MainActivity activity = getMainActivity();
				if(activity != null) {
					// Sales reps pick a ship-to, while other users get the customer search.
					if(SessionManager.isSalesRep()) {
						activity.showShipToSelection();
					} else {
						activity.openCustomerSearch(true);
					}
				}
				return true;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateCustomerName();
		// Reloaded on every resume so the list matches the navigator's current menu.
		homeAdapter.reloadItems();
	}

	@Override
	public void onNavigationChanged() {
		homeAdapter.reloadItems();
	}

	private class HomeAdapter extends BaseAdapter {
		private List<PageSpec> items;

		public HomeAdapter() {

		}

		public void reloadItems() {
			// Cleared first, so a navigator without a menu leaves the list empty instead of
			// showing the old items.
			items = null;

			NavigationMenu menu = getNavigator().getMenu();
			if(menu != null) {
				items = menu.getItems();
			}

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return CollectionUtils.itemCount(items);
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing.
			if(position < 0 || position >= items.size()) {
				return null;
			}
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, because PageSpec rows carry no id of their own.
			return position;
		}

		@SuppressLint({ "SetTextI18n", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IconTitleHolder holder;
			if (convertView == null){
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_home,null);
				holder = new IconTitleHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder = (IconTitleHolder) convertView.getTag();
			}

			PageSpec page = items.get(position);

			holder.iconView.setImageResource(page.getIconRes());
			holder.titleView.setText(page.getTitleRes());
			holder.subtitleView.setText(page.getSubtitleRes());

			// The cart row is recognised by its icon resource, and a count of 0 hides the badge.
			if(page.getIconRes() == R.drawable.ic_shopping_cart && cartCount > 0) {
				holder.countView.setVisibility(View.VISIBLE);
				holder.countView.setText(Integer.toString(cartCount));
			} else {
				holder.countView.setVisibility(View.GONE);
			}

			UIUtils.tintIcon(getActivity(), holder.iconView, page.getColorRes());

			return convertView;
		}
	}
}
