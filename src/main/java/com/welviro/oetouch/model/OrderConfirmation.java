package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

/**
 * The server's answer to a submitted order: the new order and release ids and the order type,
 * whose first letter is B for a bid.
 */
@JsonModel
public class OrderConfirmation {

    private String orderId;
    private String orderReleaseId;
    /**
     * Check for null or empty before testing the first letter. An empty type has no first letter
     * to compare with B.
     */
    private String orderType;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderReleaseId() {
        return orderReleaseId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderReleaseId(String orderReleaseId) {
        this.orderReleaseId = orderReleaseId;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
