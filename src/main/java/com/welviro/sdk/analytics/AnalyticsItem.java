package com.welviro.sdk.analytics;

import com.welviro.sdk.util.JsonModel;

/**
 * Base of every analytics record: the application it comes from and the customer it concerns.
 */
@JsonModel
public abstract class AnalyticsItem {
    private AnalyticsCustomer customer;

    /**
     * Each subclass stores the application id itself. The base keeps only the customer.
     */
    public abstract String getAppId();

    public abstract void setAppId(String appId);

    public AnalyticsCustomer getCustomer() {
        return customer;
    }

    public void setCustomer(AnalyticsCustomer customer) {
        this.customer = customer;
    }
}
