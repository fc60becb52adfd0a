package com.welviro.sdk.analytics;

/**
 * A user signed in for the given customer.
 */
public class AnalyticsLoggedInEvent extends AnalyticsEvent {
    public AnalyticsLoggedInEvent(AnalyticsCustomer customer) {
        // The event type name. No dimensions are added beyond the customer.
        super("LoggedIn", customer);
    }
}
