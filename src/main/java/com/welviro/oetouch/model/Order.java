/*
 * Holds one order release as plain mutable fields with getters and setters and no logic, plus the
 * ArAge bucket enum and an OrderList wrapper for code that reads lists through ItemList. No amount
 * is worked out from another: total is stored as given rather than summed from subtotal, tax,
 * freight, handling and discount, and balance is kept apart from total. Amounts are primitive
 * doubles that start at 0.0, so an unset amount reads as zero, while ids, dates, text fields and
 * arAge start null.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import java.util.Date;
import java.util.List;

import lists.ItemList;

/**
 * An order release as order searches and AR invoice lists return it, with its amounts; for AR
 * invoices also the open balance and age.
 */
@JsonModel
public class Order {

    private String orderId;
    private String orderReleaseId;
    /**
     * orderDate and shipDate are returned as the stored Date objects, not copies, so changing one
     * through a getter changes this order.
     */
    private Date orderDate;
    private Date shipDate;
    private String shipToCustomerName;
    private String customerPo;
    private String status;
    private String releaseNumber;
    private String shipVia;
    private String shipBranch;
    private String orderedBy;
    private String shipInstr;
    private double subtotalAmount;
    private double taxAmount;
    private double freightAmount;
    private double handlingAmount;
    private double discountAmount;
    private double total;
    /**
     * Held apart from total and never computed from it. An invoice with total 100.0 and 40.0 paid
     * reads balance 60.0 only because that value was set.
     */
    private double balance;
    /**
     * Stays null unless setArAge is called, so code that switches on it must handle null first: a
     * switch on a null enum reference throws NullPointerException.
     */
    private ArAge arAge;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderReleaseId() {
        return orderReleaseId;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public Date getShipDate() {
        return shipDate;
    }

    public String getShipToCustomerName() {
        return shipToCustomerName;
    }

    public String getCustomerPo() {
        return customerPo;
    }

    public double getSubtotalAmount() {
        return subtotalAmount;
    }

    public double getTaxAmount() {
        return taxAmount;
    }

    public double getFreightAmount() {
        return freightAmount;
    }

    public double getHandlingAmount() {
        return handlingAmount;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public double getTotal() {
        return total;
    }

    public double getBalance() {
        return balance;
    }

    public ArAge getArAge() {
        return arAge;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderReleaseId(String orderReleaseId) {
        this.orderReleaseId = orderReleaseId;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public void setShipDate(Date shipDate) {
        this.shipDate = shipDate;
    }

    public void setShipToCustomerName(String shipToCustomerName) {
        this.shipToCustomerName = shipToCustomerName;
    }

    public void setCustomerPo(String customerPo) {
        this.customerPo = customerPo;
    }

    public void setSubtotalAmount(double subtotalAmount) {
        this.subtotalAmount = subtotalAmount;
    }

    public void setTaxAmount(double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setFreightAmount(double freightAmount) {
        this.freightAmount = freightAmount;
    }

    public void setHandlingAmount(double handlingAmount) {
        this.handlingAmount = handlingAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setArAge(ArAge arAge) {
        this.arAge = arAge;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReleaseNumber() {
        return releaseNumber;
    }

    public void setReleaseNumber(String releaseNumber) {
        this.releaseNumber = releaseNumber;
    }

    public String getShipVia() {
        return shipVia;
    }

    public void setShipVia(String shipVia) {
        this.shipVia = shipVia;
    }

    public String getShipBranch() {
        return shipBranch;
    }

    public void setShipBranch(String shipBranch) {
        this.shipBranch = shipBranch;
    }

    public String getOrderedBy() {
        return orderedBy;
    }

    public void setOrderedBy(String orderedBy) {
        this.orderedBy = orderedBy;
    }

    public String getShipInstr() {
        return shipInstr;
    }

    public void setShipInstr(String shipInstr) {
        this.shipInstr = shipInstr;
    }

    /**
     * The aging bucket of an AR invoice.
     */
    public enum ArAge {
        /**
         * The constants run current, thirty, sixty, ninety, onetwenty and then future, so
         * compareTo sorts Future last. This order differs from arBucketNames, which starts with
         * future, so ordinal() cannot be used as an index into that list.
         */
        Current,
        Thirty,
        Sixty,
        Ninety,
        OneTwenty,
        Future
    }

    @JsonModel
    public static class OrderList implements ItemList<Order> {
        /**
         * Null until setOrders is called, so getItems can return null rather than an empty list.
         */
        private List<Order> orders;

        @Override
        public List<Order> getItems() {
            return orders;
        }

        public void setOrders(List<Order> orders) {
            this.orders = orders;
        }
    }
}
