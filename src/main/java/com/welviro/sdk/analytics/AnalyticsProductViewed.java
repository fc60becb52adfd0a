package com.welviro.sdk.analytics;

/**
 * A product's details were shown, opened from the named list.
 */
public class AnalyticsProductViewed extends AnalyticsEvent {
    public AnalyticsProductViewed(String productId, String description, String listSource, AnalyticsCustomer customer) {
        super("ProductViewed", customer);
        // Dimension keys are fixed names. Values go to addDimension as given, null included.
        addDimension("productId", productId);
        addDimension("description", description);
        addDimension("listSource", listSource);
    }
}
