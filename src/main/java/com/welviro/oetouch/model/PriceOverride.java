/*
 * Carries a price change for one cart line in both directions as a bean. The caller sets the
 * customer, product, quantity, uom and proposed unit price. The answer fills in the price and the
 * cost and gross-profit fields. Each setter only stores its value.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

/**
 * Body and answer of a cart price change (OrderManager.priceOverrideTask): the cart line's product,
 * quantity and new unit price go out; the server answers with the price it accepted and the costs
 * and gross-profit percentages at that price.
 */
@JsonModel
public class PriceOverride {

    private String customerId;
    private String productId;
    /**
     * orderQuantity is a primitive, so it is sent as 0 when it was never set.
     */
    private double orderQuantity;
    private String orderUom;
    /**
     * The price and the four cost fields are boxed Doubles that stay null when the server leaves
     * them out, so a missing cost is not shown as 0.
     */
    private Double unitPrice;
    private Double cogsCost;
    private Double commCost;
    private Double gpCogs;
    private Double gpComm;

    public String getCustomerId() {
        return customerId;
    }

    public String getProductId() {
        return productId;
    }

    public double getOrderQuantity() {
        return orderQuantity;
    }

    public String getOrderUom() {
        return orderUom;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public Double getCogsCost() {
        return cogsCost;
    }

    public Double getCommCost() {
        return commCost;
    }

    public Double getGpCogs() {
        return gpCogs;
    }

    public Double getGpComm() {
        return gpComm;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setOrderQuantity(double orderQuantity) {
        this.orderQuantity = orderQuantity;
    }

    public void setOrderUom(String orderUom) {
        this.orderUom = orderUom;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setCogsCost(Double cogsCost) {
        this.cogsCost = cogsCost;
    }

    public void setCommCost(Double commCost) {
        this.commCost = commCost;
    }

    public void setGpCogs(Double gpCogs) {
        this.gpCogs = gpCogs;
    }

    public void setGpComm(Double gpComm) {
        this.gpComm = gpComm;
    }
}
