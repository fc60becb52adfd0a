package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

/**
 * An order sent for approval instead of being submitted; the approval request made from it lists
 * the products of its lines.
 */
@JsonModel
public class ApprovalRequestSubmittal {

    private OrderSubmittal order;

    public static ApprovalRequestSubmittal fromSubmittal(OrderSubmittal submittal) {
        ApprovalRequestSubmittal result = new ApprovalRequestSubmittal();
        // Keeps a copy rather than the caller's submittal. A null submittal throws
        // NullPointerException here.
        result.order = submittal.copy();
        return result;
    }

    public OrderSubmittal getOrder() {
        return order;
    }

    public void setOrder(OrderSubmittal order) {
        this.order = order;
    }
}
