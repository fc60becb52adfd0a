/*
 * Fills one order row from an Order, choosing the date, the date label and the id shown from the
 * OrderManager.OrderType passed to bindOrder. The salesperson settings are loaded again on every
 * bind, so a change to hidden pricing takes effect the next time a row is bound.
 */
package app.holders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import app.display.NumberDisplayFormat;
import app.sales.SettingsStore;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.model.Order;
import com.welviro.oetouch.model.SalespersonSettings;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import java.util.Date;

public class OrderHolder extends BaseHolder {

    @UIOutlet(R.id.oid_view)
    private TextView orderIdView;

    @UIOutlet(R.id.date_view)
    private TextView dateView;

    @UIOutlet(R.id.cust_name_view)
    private TextView custNameView;


    @UIOutlet(R.id.cust_po_view)
    private TextView custPoView;

    @UIOutlet(R.id.total_view)
    private TextView totalView;


    /**
     * Cached from the item view at construction and used to format the date and customer PO
     * strings.
     */
    private Resources resources;

    public OrderHolder(View itemView) {
        super(itemView);
        resources = itemView.getResources();
    }

    public void bindOrder(Order order, OrderManager.OrderType type) {

        Date date;
        int dateFmtId;

        // Bids show the order date, and every other type, Invoices included, shows the ship date,
        // each with its own label format.
        if (type == OrderManager.OrderType.Bids) {
            dateFmtId = R.string.bid_date_label;
            date = order.getOrderDate();
        } else {
            dateFmtId = R.string.ship_date_label;
            date = order.getShipDate();
        }

        String dateText = resources.getString(dateFmtId, NumberDisplayFormat.formatDate(date));
        // Invoices show the release id, and all other types show the plain order id.
        String orderId = type == OrderManager.OrderType.Invoices ?
                order.getOrderReleaseId() : order.getOrderId();

        orderIdView.setText(orderId);
        dateView.setText(dateText);

        custNameView.setText(order.getShipToCustomerName());

        custPoView.setText(resources.getString(R.string.cust_po_value, order.getCustomerPo()));

        Context context = totalView.getContext();
        SalespersonSettings settings = SettingsStore.loadSettings(context);
        double total = order.getTotal();

        // Hidden pricing wins even for a non-zero total and shows avail_call in the price colour.
        // Otherwise a total of exactly 0 shows the same string in the not-available colour.
        if (settings.isHidePricing()) {

            totalView.setTextColor(UIUtils.getColor(context, R.color.app_price));
            totalView.setText(totalView.getContext().getResources().getString(R.string.avail_call));

        } else if (total == 0) {

            totalView.setTextColor(UIUtils.getColor(context, R.color.app_not_avail));
            totalView.setText(totalView.getContext().getResources().getString(R.string.avail_call));
        } else {

            totalView.setTextColor(UIUtils.getColor(context, R.color.app_price));
            totalView.setText(NumberDisplayFormat.formatCurrency(order.getTotal()));
        }

        // Visibility is set on every bind, so a reused row whose last order had a PO is hidden
        // when this order's PO is null or empty.
        custPoView.setVisibility(StringUtils.isNullOrEmpty(order.getCustomerPo()) ?
                View.GONE : View.VISIBLE);


    }
}
