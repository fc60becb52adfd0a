package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import java.util.List;

/**
 * One release of an order, read with its subtotals and sent back when its header or lines are
 * updated.
 */
@JsonModel
public class OrderRelease {

    private Order order;
    /**
     * Null until set; code reading the lines must allow for a release that came without them.
     */
    private List<OrderLine> orderLines;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public List<OrderLine> getOrderLines() {
        return orderLines;
    }

    public void setOrderLines(List<OrderLine> orderLines) {
        this.orderLines = orderLines;
    }
}
