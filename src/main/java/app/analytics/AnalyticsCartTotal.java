package app.analytics;

import com.welviro.sdk.analytics.AnalyticsCustomer;
import com.welviro.sdk.analytics.AnalyticsEvent;

/**
 * The cart's line count and total for the given customer.
 */
public class AnalyticsCartTotal extends AnalyticsEvent {
    public AnalyticsCartTotal(int itemCount, double total, AnalyticsCustomer customer) {
        super("CartTotal", customer);
        // itemCount counts cart lines, as the class comment says, not summed quantities.
        addDimension("itemCount", itemCount);
        addDimension("total", total);
    }
}
