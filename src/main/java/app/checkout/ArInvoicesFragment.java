/*
 * Shows a list of AR invoices for one customer type and as-of date. onCreate restores those two
 * filters from saved state, or defaults them to ShipTo and the current time. onActivityCreated
 * starts loader 0, whose onCreateLoader turns the filters into an ARInvoices order search.
 * onLoadFinished fills the adapter and the count label, or shows the error state. OrderViewHolder
 * binds each row, including a colored age badge. Tapping a row opens its detail page unless the
 * order id starts with "C".
 */
package app.checkout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.actionbar.ActionBarState;
import ui.list.ItemAdapter;
import app.display.NumberDisplayFormat;
import app.holders.BaseHolder;
import android.support.v4.content.Loader;
import app.sales.SettingsStore;
import com.welviro.oetouch.managers.ARSummaryManager;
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

import java.util.Date;
import java.util.List;

public class ArInvoicesFragment extends BasePageFragment
        implements LoaderManager.LoaderCallbacks<List<Order>>,
            AdapterView.OnItemClickListener {

    @UIOutlet(R.id.list_view)
    private ListView orderListView;
    @UIOutlet(R.id.search_text_label)
    private TextView searchTextLabel;
    @UIOutlet(R.id.search_count_label)
    private TextView searchCountLabel;

    private ItemAdapter<Order> orderAdapter;

    /**
     * Both filters are read once when the loader is created, so they have to be set, through
     * setSearchFilters or saved-state restore, before onActivityCreated runs.
     */
    ARSummaryManager.CustomerType customerType;
    Date asOfDate;

    /**
     * The quantity string picks the plural form for count and uses the no-orders string for zero.
     * For example, count 3 uses the plural pattern with 3 filled in. The label is hidden whenever
     * count is 0.
     */
    private void updateCountLabel(int count) {

        String countString = UIUtils.getQuantityString(getResources(), R.plurals.orders_found, R.string.no_orders_found, count, count);
        searchCountLabel.setText(countString);
        searchCountLabel.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Order>> loader) {

        // On reset the list is emptied and the label hidden, so no rows from the discarded loader
        // stay on screen.
        getContentHost().hideLoading();
        orderAdapter.setItems(null);
        updateCountLabel(0);

    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Order>> loader, List<Order> items) {

        // On failure the adapter is cleared and the count set to zero before the error view shows,
        // so no stale rows sit behind the error.
        if(NovoLoader.loadSucceeded(loader)) {
            orderAdapter.setItems(items);

            updateCountLabel(CollectionUtils.itemCount(items));
            getContentHost().hideLoading();
        }
        else {
            orderAdapter.setItems(null);
            updateCountLabel(0);
            getContentHost().showError();
        }

    }

    /**
     * Called on a new instance before it is shown. initLoader reuses an existing loader with the
     * same id, so calling this after the loader is created does not change what is loaded.
     */
    public void setSearchFilters(ARSummaryManager.CustomerType customerType, Date asOfDate) {

        this.customerType = customerType;
        this.asOfDate = asOfDate;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 with no arguments; onCreateLoader reads the filters straight from the
        // fields.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        long savedDate;
        String savedType;

        // Saved values replace whatever setSearchFilters stored, so a re-created page keeps the
        // filters it had when state was saved.
        if(savedInstanceState != null) {
            savedType = savedInstanceState.getString("cust-type");
            if(!StringUtils.isNullOrEmpty(savedType)) {
                customerType = ARSummaryManager.CustomerType.valueOf(savedType);
            }

            savedDate = savedInstanceState.getLong("asof-date", 0);
            // A stored time of 0 or less counts as absent, and the date then falls back to now
            // below. A date at or before the 1970 epoch is therefore not restored.
            if(savedDate > 0) {
                asOfDate = new Date(savedDate);
            }
        }

        // Defaults apply both on first creation without setSearchFilters and when saved state
        // lacked a value.
        if(customerType == null) {
            customerType = ARSummaryManager.CustomerType.ShipTo;
        }

        if(asOfDate == null) {
            asOfDate = new Date();
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflateLayout(inflater, container, R.layout.page_search, R.id.content_host);

        // This page has no free-text search, so the search-text label from the shared search
        // layout is hidden.
        searchTextLabel.setVisibility(View.GONE);
        orderAdapter = createOrderAdapter();
        orderListView.setAdapter(orderAdapter);
        orderListView.setOnItemClickListener(this);

        ContentHost contentHost = getContentHost();
        contentHost.setEmptyCaption(R.string.no_orders_found);
        contentHost.setErrorCaption(R.string.msg_order_search_error);
        // The content host is given the adapter as its content source, alongside the empty and
        // error captions set above.
        contentHost.setContentSource(orderAdapter);

        return view;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Negative ids are ignored, and so is a null item at the tapped position.
        if (id < 0) {
            return;
        }

        Order clickedOrder = (Order) orderListView.getItemAtPosition(position);
        if (clickedOrder == null) {
            return;
        }

        // Orders whose id starts with "C" do not open a detail page
        if(clickedOrder.getOrderId().startsWith("C")) {
            return;
        }

        // Open detail page from arinvoice page
        OrderDetailPage orderDetail = new OrderDetailPage();
        // The detail page gets both the order id and the release id, and is opened as an Invoices
        // order rather than an ARInvoices one.
        orderDetail.setOrderArgs(clickedOrder.getOrderId(), clickedOrder.getOrderReleaseId(), OrderManager.OrderType.Invoices);
        getNavigator().push(orderDetail);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        if(customerType != null) {
            // The enum is saved as its string and parsed back with valueOf in onCreate, so that
            // string has to equal the constant's name.
            outState.putString("cust-type", customerType.toString());
        }

        if(asOfDate != null) {
            outState.putLong("asof-date", asOfDate.getTime());
        }

    }

    @NonNull
    @Override
    public Loader<List<Order>> onCreateLoader(int id, Bundle args) {

        // The loading state shows as soon as a load starts; onLoadFinished or onLoaderReset hides
        // it again.
        getContentHost().showLoading();

        OrderManager.OrderSearchInfo searchInfo = new OrderManager.OrderSearchInfo();
        searchInfo.orderType = OrderManager.OrderType.ARInvoices;
        searchInfo.searchType = OrderManager.SearchType.All;

        // The current filters are copied into the request here, so later field changes do not
        // reach this loader.
        searchInfo.arCustomerType = this.customerType;
        searchInfo.arAsOfDate = this.asOfDate;

        return OrderManager.loadOrders(getActivity(), searchInfo);
    }

    private ItemAdapter<Order> createOrderAdapter() {
        // Every row uses list_item_ar_inv; the binder fetches or creates the row's holder and
        // passes the fragment's resources for string formatting.
        return new ItemAdapter<>(getActivity(), R.layout.list_item_ar_inv, new ItemAdapter.ItemAdapterBinder<Order>() {
            @Override
            public void bind(View convertView, Order item, boolean dropDown) {
                OrderViewHolder holder = OrderViewHolder.from(convertView);
                holder.bind(item, getResources());
            }
        });
    }

    @Override
    protected void setupActionBar(ActionBarState actionBar) {

        actionBar.setTitleRes(R.string.title_ar_invoices);

    }

    /**
     * Holds the outlet views of one invoice row. The context comes from the row view and is used
     * to resolve colors and to load settings for each bind.
     */
    private static class OrderViewHolder extends BaseHolder {

        @UIOutlet(R.id.oid_view)
        private TextView orderIdView;
        @UIOutlet(R.id.ship_date_view)
        private TextView shipDateView;
        @UIOutlet(R.id.cust_name_view)
        private TextView custNameView;
        @UIOutlet(R.id.cust_po_view)
        private TextView custPoView;
        @UIOutlet(R.id.total_label)
        private TextView totalLabel;
        @UIOutlet(R.id.total_view)
        private TextView totalView;
        @UIOutlet(R.id.balance_label)
        private TextView balanceLabel;
        @UIOutlet(R.id.balance_view)
        private TextView balanceView;
        @UIOutlet(R.id.age_view)
        private TextView ageView;

        private Context context;

        public OrderViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
        }

        /**
         * The holder is cached in the view's tag, so a recycled row is bound without being set up
         * again.
         */
        public static OrderViewHolder from(View itemView) {
            OrderViewHolder holder = (OrderViewHolder) itemView.getTag();
            if (holder == null) {
                holder = new OrderViewHolder(itemView);
                itemView.setTag(holder);
            }
            return holder;
        }

        /**
         * Maps the AR age to badge text, background tint and text color: Current to "C", Thirty to
         * "30", Sixty to "60", Ninety to "90", OneTwenty to "120", Future to "F". Ninety and
         * OneTwenty use white text and the others black. A null age, or one with no case, leaves
         * ageText null and hides the badge.
         */
        private void bindAge(Order.ArAge arAge) {

            String ageText = null;
            int tintColor = 0;
            int textColor = android.R.color.black;
            boolean enabled = true;

            if (arAge != null) {
                switch (arAge) {
                    case Current: {
                        ageText = "C";
                        tintColor = R.color.age_current;
                        textColor = android.R.color.black;
                        break;
                    }
                    case Thirty: {
                        ageText = "30";
                        tintColor = R.color.age_thirty;
                        textColor = android.R.color.black;
                        break;
                    }
                    case Sixty: {
                        ageText = "60";
                        tintColor = R.color.age_sixty;
                        textColor = android.R.color.black;
                        break;
                    }
                    case Ninety: {
                        ageText = "90";
                        tintColor = R.color.age_ninety;
                        textColor = android.R.color.white;
                        break;
                    }
                    case OneTwenty: {
                        ageText = "120";
                        tintColor = R.color.age_onetwenty;
                        textColor = android.R.color.white;
                        break;
                    }
                    // Future keeps the default black text color and is the only age that disables
                    // the badge view.
                    case Future: {
                        ageText = "F";
                        tintColor = R.color.age_future;
                        enabled = false;
                        break;
                    }
                }
            }

            // Every age with a case sets both text and tint, so the tint is never the initial 0
            // when this branch runs.
            if(!StringUtils.isNullOrEmpty(ageText)) {
                ageView.setVisibility(View.VISIBLE);
                ageView.setText(ageText);
                ageView.setTextColor(UIUtils.getColor(context, textColor));
                ageView.setEnabled(enabled);

                // The view's current background is tinted with the age color and set back on the
                // view at each bind.
                Drawable background = ageView.getBackground();
                background = UIUtils.tintDrawable(context, background, tintColor);
                ageView.setBackgroundDrawable(background);
            }
            else {
                ageView.setVisibility(View.GONE);
            }

        }

        private void bindCustPo(String custPo, Resources res) {
            // An empty or null PO hides the line; otherwise the PO is shown through the
            // cust_po_value format string.
            if(!StringUtils.isNullOrEmpty(custPo)) {
                custPoView.setVisibility(View.VISIBLE);
                custPoView.setText(res.getString(R.string.cust_po_value, custPo));
            }
            else {
                custPoView.setVisibility(View.GONE);
            }
        }

        public void bind(Order order, Resources res) {

            // A null order leaves the text fields null and both amounts at 0, so the row still
            // binds, with zero currency values.
            String orderId = null;
            Date shipDate = null;

            double total;
            double balance;

            String shipToName = null;
            String customerPo = null;

            Order.ArAge arAge = null;

            if (order != null) {
                // The id view shows the release id, not the plain order id.
                orderId = order.getOrderReleaseId();
                shipDate = order.getShipDate();

                total = order.getTotal();
                shipToName = order.getShipToCustomerName();
                customerPo = order.getCustomerPo();

                arAge = order.getArAge();
                balance = order.getBalance();

            } else {
                total = 0;
                balance = 0;
            }

            orderIdView.setText(orderId);
            shipDateView.setText(res.getString(R.string.ship_date_label, NumberDisplayFormat.formatDate(shipDate)));
            custNameView.setText(shipToName);

            totalView.setText(NumberDisplayFormat.formatCurrency(total));

            bindCustPo(customerPo, res);
            bindAge(arAge);

            balanceView.setText(NumberDisplayFormat.formatCurrency(balance));

            // When pricing is hidden in settings, the total and balance labels and values are all
            // hidden after being filled.
            if (SettingsStore.loadSettings(context).isHidePricing()) {
                totalLabel.setVisibility(View.GONE);
                totalView.setVisibility(View.GONE);

                balanceLabel.setVisibility(View.GONE);
                balanceView.setVisibility(View.GONE);
            }

        }
    }
}
