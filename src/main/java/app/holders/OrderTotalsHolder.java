/*
 * Shows an order's subtotal, tax, freight, handling, discount and total as currency, or masks
 * every one with "---" when settings hide pricing.
 */
package app.holders;

import android.view.View;
import android.widget.TextView;

import com.welviro.oetouch.model.Order;
import com.welviro.oetouch.model.OrderRelease;
import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

import app.display.NumberDisplayFormat;
import app.sales.SettingsStore;

public class OrderTotalsHolder extends BaseHolder {
    @UIOutlet(R.id.ord_subtol_view) private TextView subtotalView;
    @UIOutlet(R.id.ord_tax_view) private TextView taxView;
    @UIOutlet(R.id.ord_freight_view) private TextView freightView;
    @UIOutlet(R.id.ord_handling_view) private TextView handlingView;
    @UIOutlet(R.id.ord_discount_view) private TextView discountView;
    @UIOutlet(R.id.ord_total_view) private TextView totalView;

    public void bind(OrderRelease data) {
        // A null release, or a release without an order, shows zero in every amount instead of
        // leaving the previous row's text.
        Order o = data != null ? data.getOrder() : null;

        double subtol = 0.0;
        double tax = 0.0;
        double freight = 0.0;
        double handling = 0.0;
        double discount = 0.0;
        double total = 0.0;

        if (o != null) {
            subtol = o.getSubtotalAmount();
            tax = o.getTaxAmount();
            freight = o.getFreightAmount();
            handling = o.getHandlingAmount();
            discount = o.getDiscountAmount();
            total = o.getTotal();
        }

        // Settings are loaded on each bind, so a change to hide pricing takes effect the next time
        // a row is bound.
        if (SettingsStore.loadSettings(subtotalView.getContext()).isHidePricing()) {
            subtotalView.setText("---");
            taxView.setText("---");
            freightView.setText("---");
            handlingView.setText("---");
            totalView.setText("---");
            discountView.setText("---");

        } else {
            // Amounts are shown as the order returns them; the total is not recomputed from the
            // parts here.
            subtotalView.setText(NumberDisplayFormat.formatCurrency(subtol));
            taxView.setText(NumberDisplayFormat.formatCurrency(tax));
            freightView.setText(NumberDisplayFormat.formatCurrency(freight));
            handlingView.setText(NumberDisplayFormat.formatCurrency(handling));
            totalView.setText(NumberDisplayFormat.formatCurrency(total));
            discountView.setText(NumberDisplayFormat.formatCurrency(discount));
        }
    }

    public OrderTotalsHolder(View itemView) {
        super(itemView);
    }
}
