package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

/**
 * One release of an order, read with its subtotals and sent back when its header or lines are
 * updated.
 */
@JsonModel
public class OrderRelease {

    private Order order;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
