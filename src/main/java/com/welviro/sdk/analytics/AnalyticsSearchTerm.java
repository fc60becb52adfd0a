package com.welviro.sdk.analytics;

/**
 * A search was run in the given scope and found the given number of results.
 */
public class AnalyticsSearchTerm extends AnalyticsEvent {
    public AnalyticsSearchTerm(String query, String scope, int resultCount, AnalyticsCustomer customer) {
        super("SearchTerm", customer);
        addDimension("query", query);
        addDimension("scope", scope);
        // The count is passed as an int, not text, and is 0 when nothing was found.
        addDimension("resultCount", resultCount);
    }
}
