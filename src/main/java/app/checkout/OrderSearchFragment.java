/*
 * The search info and sort option are kept in saved state, so a recreated page reruns the same
 * search in the same order. Loader 0 fetches orders from OrderManager for searchInfo. Each result
 * is copied and sorted with the current option before it reaches the adapter. A search from the
 * action bar changes searchInfo.searchText and restarts the loader, while a new sort choice only
 * re-sorts the items already shown. The ContentHost shows loading, empty and error states around
 * the list, and the count label is kept in step with each result.
 */
package app.checkout;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.actionbar.ActionBarState;
import app.display.OrderComparator;
import app.holders.OrderHolder;
import app.ui.menu.MenuHelper;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.model.Order;
import com.welviro.oetouch.ui.OrderDetailPage;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.ui.views.ContentHost;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import dialogs.SortDialog;
import ui.list.ItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The orders found for an OrderSearchInfo (a list from the account page, a search or an advanced
 * search), sorted with OrderComparator. Loader id 0 loads them; a row opens the order's detail.
 */
public class OrderSearchFragment extends BasePageFragment
        implements LoaderManager.LoaderCallbacks<List<Order>>,
            AdapterView.OnItemClickListener,
            ItemAdapter.ItemAdapterBinder<Order>,
            SortDialog.SortDialogListener {

    @UIOutlet(R.id.list_view)
    private ListView orderListView;
    @UIOutlet(R.id.search_text_label)
    private TextView searchTextLabel;
    @UIOutlet(R.id.search_count_label)
    private TextView searchCountLabel;

    /**
     * Created in onCreateView; each row is filled through this fragment's bind.
     */
    private ItemAdapter<Order> orderAdapter;
    /**
     * Never null after onCreate, which supplies a default when none was set or saved.
     */
    private OrderManager.OrderSearchInfo searchInfo;
    /**
     * Used until the user picks another option; saved by its enum name.
     */
    private OrderComparator.SortOption sortOption = OrderComparator.SortOption.ShipDateDesc;

    /**
     * Takes effect when called before the page is shown; the search info is kept with the page's
     * saved state.
     */
    public void setSearchInfo(OrderManager.OrderSearchInfo searchInfo) {
        this.searchInfo = searchInfo;
    }

    /**
     * The list type picks the title; any other type falls back to the generic search title.
     */
    private int titleRes() {
        switch (searchInfo.orderType) {
            case Bids:
                return R.string.order_type_bids;
            case Open:
                return R.string.order_type_open;
            case Invoices:
                return R.string.order_type_inv;
            default:
                return R.string.title_order_search;
        }
    }

    private void updateSearchLabel() {
        // Without search text the label shows the list's title; with text it shows that text in
        // the search caption.
        if (StringUtils.isNullOrEmpty(searchInfo.searchText)) {
            searchTextLabel.setText(titleRes());
        } else {
            searchTextLabel.setText(getString(R.string.order_search_text, searchInfo.searchText));
        }
    }

    private void updateCountLabel(int count) {
        String countString = UIUtils.getQuantityString(getResources(), R.plurals.orders_found, R.string.no_orders_found, count, count);
        searchCountLabel.setText(countString);
        // Hidden at zero, because the content host's empty caption already reports that no orders
        // were found.
        searchCountLabel.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private void showSorted(List<Order> orders) {
        List<Order> sorted = null;
        if (orders != null) {
            // Sorts a copy, so the list passed in is never reordered; that list may be the
            // loader's result or the adapter's own items. A null list passes through and clears
            // the adapter.
            sorted = new ArrayList<Order>(orders);
            Collections.sort(sorted, new OrderComparator(sortOption));
        }
        orderAdapter.setItems(sorted);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Saved values replace whatever setSearchInfo gave; valueOf relies on
            // onSaveInstanceState always writing sort_option, since a missing or unknown name
            // would throw.
            searchInfo = savedInstanceState.getParcelable("search_info");
            sortOption = OrderComparator.SortOption.valueOf(savedInstanceState.getString("sort_option"));
        }

        // With no search info given, the page searches with a default OrderSearchInfo.
        if (searchInfo == null) {
            searchInfo = new OrderManager.OrderSearchInfo();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateLayout(inflater, container, R.layout.page_search, R.id.content_host);

        orderAdapter = new ItemAdapter<Order>(getActivity(), R.layout.list_item_order, this);
        orderListView.setAdapter(orderAdapter);
        orderListView.setOnItemClickListener(this);
        updateSearchLabel();
        // The count stays hidden until the loader delivers.
        updateCountLabel(0);

        ContentHost contentHost = getContentHost();
        contentHost.setEmptyCaption(R.string.no_orders_found);
        contentHost.setErrorCaption(R.string.msg_order_search_error);
        contentHost.setContentSource(orderAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader that survived recreation and delivers its last result again,
        // so the orders are not fetched a second time.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("search_info", searchInfo);
        outState.putString("sort_option", sortOption.name());
    }

    @Override
    protected void setupActionBar(ActionBarState actionBar) {
        actionBar.setTitleRes(titleRes());
        actionBar.setMenuRes(R.menu.standard_sort);
        actionBar.setState(MenuHelper.MenuState.Orders);
    }

    /**
     * A search from the action bar looks for the text among the orders of this list's type.
     */
    @Override
    public boolean performSearch(String searchText) {
        // Empty text is ignored, and false is returned.
        if (StringUtils.isNullOrEmpty(searchText)) {
            return false;
        }

        // The text is written into searchInfo, so it is saved with the page and read by the new
        // loader; restartLoader drops the old loader so the query uses the new text.
        searchInfo.searchText = searchText;
        updateSearchLabel();
        getLoaderManager().restartLoader(0, null, this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_sort) {
            // The current option's code preselects the choice in the dialog.
            SortDialog.show(getFragmentManager(), R.string.action_sortby, R.array.order_sortbys, sortOption.getCode(), "order_sort", this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSortSelected(String caption, int code) {
        // A code that matches no option keeps the previous option; the list is re-sorted either
        // way.
        for (OrderComparator.SortOption option : OrderComparator.SortOption.values()) {
            if (option.getCode() == code) {
                sortOption = option;
            }
        }
        // Re-sorts only the items already shown; no new load is made.
        showSorted(orderAdapter.getAllItems());
    }

    @Override
    public void bind(View view, Order order, boolean dropDown) {
        // The holder is kept in the view's tag, so a recycled row reuses its lookups instead of
        // making new ones.
        OrderHolder holder = (OrderHolder) view.getTag();
        if (holder == null) {
            holder = new OrderHolder(view);
            view.setTag(holder);
        }
        // The list's order type is passed on so the row is drawn for this kind of list.
        holder.bindOrder(order, searchInfo.orderType);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Order order = orderAdapter.getItem(position);
        // No order at that position means nothing is opened.
        if (order == null) {
            return;
        }

        OrderDetailPage detailPage = new OrderDetailPage();
        // The detail page receives the same order type this list was loaded for.
        detailPage.setOrderArgs(order.getOrderId(), order.getOrderReleaseId(), searchInfo.orderType);
        getNavigator().push(detailPage);
    }

    @NonNull
    @Override
    public Loader<List<Order>> onCreateLoader(int id, Bundle args) {
        // Runs on every loader creation, including restarts from performSearch, so each load shows
        // the loading state.
        getContentHost().showLoading();
        return OrderManager.loadOrders(getActivity(), searchInfo);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Order>> loader, List<Order> orders) {
        // A failed load clears the list and shows the error caption rather than the empty caption.
        if (NovoLoader.loadSucceeded(loader)) {
            showSorted(orders);
            updateCountLabel(CollectionUtils.itemCount(orders));
            getContentHost().hideLoading();
        } else {
            orderAdapter.setItems(null);
            updateCountLabel(0);
            getContentHost().showError();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Order>> loader) {
        // Clears the adapter, so it holds no orders from a loader that has been discarded.
        orderAdapter.setItems(null);
        updateCountLabel(0);
        getContentHost().hideLoading();
    }
}
