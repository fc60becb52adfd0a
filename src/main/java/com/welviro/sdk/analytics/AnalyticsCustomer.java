/*
 * Mutable @JsonModel record of a customer's id, name and home branch; the no-argument constructor
 * leaves all three null, and each field has a plain getter and setter.
 */
package com.welviro.sdk.analytics;

import com.welviro.sdk.util.JsonModel;

@JsonModel
public class AnalyticsCustomer {

    private String customerId;
    private String customerName;
    private String homeBranch;

    public AnalyticsCustomer() {
        this(null, null, null);
    }

    public AnalyticsCustomer(String customerId, String customerName, String homeBranch) {
        this.customerId = customerId;
        this.customerName = customerName;
        this.homeBranch = homeBranch;
    }

    public String getCustomerId() {
        return this.customerId;
    }

    public String getCustomerName() {
        return this.customerName;
    }

    public String getHomeBranch() {
        return this.homeBranch;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * The branchId argument is stored as homeBranch.
     */
    public void setHomeBranch(String branchId) {
        this.homeBranch = branchId;
    }
}
