package app.analytics;

import com.welviro.sdk.analytics.AnalyticsCustomer;
import com.welviro.sdk.analytics.AnalyticsEvent;

/**
 * A product put in the cart with its quantity, for the given customer.
 */
public class AnalyticsCartItem extends AnalyticsEvent {
    public AnalyticsCartItem(String productId, int quantity, AnalyticsCustomer customer) {
        // The event name and dimension keys are string literals, and renaming any of them changes
        // the recorded event.
        super("CartItem", customer);
        addDimension("productId", productId);
        addDimension("quantity", quantity);
    }
}
