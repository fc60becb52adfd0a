/*
 * Collects an order for submission as a bean: header fields, a shipping address, the line list and
 * a total, all stored as given. The total is never computed from the lines here. copy() gives a
 * caller its own header, address and line list to edit. isBid reads the status code to tell a bid
 * from an order. Nothing here validates or links fields, so the total and the lines stay in step
 * only through whoever sets them.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * An order as it is submitted: the header the checkout pages fill in and the lines built from the
 * cart, with their total.
 */
@JsonModel
public class OrderSubmittal {

    /**
     * Every field must also be assigned in copy(); a field left out there starts as null or 0 in
     * each copy.
     */
    private String customerId;
    private String homeBranch;
    private String orderByFirstName;
    private String orderByLastName;
    private String orderByPhone;
    private String orderByEmail;
    private String orderByOverride;
    private Address shippingAddress;
    private String customerPo;
    private String releaseNumber;
    /**
     * requiredDate and bidFollowupDate are Date objects that copy() shares by reference, so
     * changing one in place shows in both submittals, while setting a new Date through the setter
     * changes only one.
     */
    private Date requiredDate;
    private String shipVia;
    private String shipBranch;
    private String orderStatus;
    private String shipInstr;
    private String internalNotes;
    private Date bidFollowupDate;
    private String bidFollowupNotes;
    private List<OrderLine> orderLines;
    /**
     * orderTotal is a primitive, so it is 0 until set, and it is not recalculated when orderLines
     * changes.
     */
    private double orderTotal;

    /**
     * A copy whose header, address and line list can be changed without touching this submittal;
     * the lines themselves are shared.
     */
    public OrderSubmittal copy() {
        OrderSubmittal copy = new OrderSubmittal();
        copy.customerId = customerId;
        copy.homeBranch = homeBranch;
        copy.orderByFirstName = orderByFirstName;
        copy.orderByLastName = orderByLastName;
        copy.orderByPhone = orderByPhone;
        copy.orderByEmail = orderByEmail;
        copy.orderByOverride = orderByOverride;
        // A null address stays null instead of being passed to Address.from.
        copy.shippingAddress = shippingAddress != null ? Address.from(shippingAddress) : null;
        copy.customerPo = customerPo;
        copy.releaseNumber = releaseNumber;
        copy.requiredDate = requiredDate;
        copy.shipVia = shipVia;
        copy.shipBranch = shipBranch;
        copy.orderStatus = orderStatus;
        copy.shipInstr = shipInstr;
        copy.internalNotes = internalNotes;
        copy.bidFollowupDate = bidFollowupDate;
        copy.bidFollowupNotes = bidFollowupNotes;
        // A null line list stays null. Otherwise, adding, removing or reordering lines in the
        // copy's new ArrayList leaves this submittal's list unchanged.
        copy.orderLines = orderLines != null ? new ArrayList<>(orderLines) : null;
        copy.orderTotal = orderTotal;
        return copy;
    }

    /**
     * An order is a bid when its status code is B, as in the status "B-Bid".
     */
    @JsonIgnore
    public boolean isBid() {
        // Only an uppercase leading B counts: "B-Bid" gives true, while "b-bid", an empty status
        // and a null status give false. The null test comes first so startsWith is never called on
        // null, and the method's @JsonIgnore keeps a bid property out of the JSON.
        return orderStatus != null && orderStatus.startsWith("B");
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getHomeBranch() {
        return homeBranch;
    }

    public String getOrderByFirstName() {
        return orderByFirstName;
    }

    public String getOrderByLastName() {
        return orderByLastName;
    }

    public String getOrderByPhone() {
        return orderByPhone;
    }

    public String getOrderByEmail() {
        return orderByEmail;
    }

    public String getOrderByOverride() {
        return orderByOverride;
    }

    public Address getShippingAddress() {
        return shippingAddress;
    }

    public String getCustomerPo() {
        return customerPo;
    }

    public String getReleaseNumber() {
        return releaseNumber;
    }

    public Date getRequiredDate() {
        return requiredDate;
    }

    public String getShipVia() {
        return shipVia;
    }

    public String getShipBranch() {
        return shipBranch;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getShipInstr() {
        return shipInstr;
    }

    public String getInternalNotes() {
        return internalNotes;
    }

    public Date getBidFollowupDate() {
        return bidFollowupDate;
    }

    public String getBidFollowupNotes() {
        return bidFollowupNotes;
    }

    public List<OrderLine> getOrderLines() {
        return orderLines;
    }

    public double getOrderTotal() {
        return orderTotal;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setHomeBranch(String homeBranch) {
        this.homeBranch = homeBranch;
    }

    public void setOrderByFirstName(String orderByFirstName) {
        this.orderByFirstName = orderByFirstName;
    }

    public void setOrderByLastName(String orderByLastName) {
        this.orderByLastName = orderByLastName;
    }

    public void setOrderByPhone(String orderByPhone) {
        this.orderByPhone = orderByPhone;
    }

    public void setOrderByEmail(String orderByEmail) {
        this.orderByEmail = orderByEmail;
    }

    public void setOrderByOverride(String orderByOverride) {
        this.orderByOverride = orderByOverride;
    }

    public void setShippingAddress(Address shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public void setCustomerPo(String customerPo) {
        this.customerPo = customerPo;
    }

    public void setReleaseNumber(String releaseNumber) {
        this.releaseNumber = releaseNumber;
    }

    public void setRequiredDate(Date requiredDate) {
        this.requiredDate = requiredDate;
    }

    public void setShipVia(String shipVia) {
        this.shipVia = shipVia;
    }

    public void setShipBranch(String shipBranch) {
        this.shipBranch = shipBranch;
    }

    /**
     * Sets the code that isBid reads, so a status starting with B turns this submittal into a bid.
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setShipInstr(String shipInstr) {
        this.shipInstr = shipInstr;
    }

    public void setInternalNotes(String internalNotes) {
        this.internalNotes = internalNotes;
    }

    public void setBidFollowupDate(Date bidFollowupDate) {
        this.bidFollowupDate = bidFollowupDate;
    }

    public void setBidFollowupNotes(String bidFollowupNotes) {
        this.bidFollowupNotes = bidFollowupNotes;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show in this submittal;
     * orderTotal is left as it was.
     */
    public void setOrderLines(List<OrderLine> orderLines) {
        this.orderLines = orderLines;
    }

    public void setOrderTotal(double orderTotal) {
        this.orderTotal = orderTotal;
    }
}
