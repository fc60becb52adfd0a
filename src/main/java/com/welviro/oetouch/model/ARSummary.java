/*
 * Carries one accounts-receivable snapshot as plain mutable fields, each with a getter and a
 * setter and no logic between them, so no value is derived from another: creditAvail is not worked
 * out from creditLimit, and total is not summed from the buckets. Amounts are primitive doubles
 * that start at 0.0, so an amount never set reads the same as a real zero. The dates, the message
 * and the bucket names stay null until set.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import java.util.Date;
import java.util.List;

/**
 * Accounts-receivable summary of a ship-to or bill-to as of a date: credit, balances, sales
 * and the aging buckets, whose display names come in arBucketNames (future, current, 30, 60,
 * 90, 120).
 */
@JsonModel
public class ARSummary {

    private double creditLimit;
    private double creditAvail;
    private Date lastSale;
    private double lastSaleAmount;
    private Date lastPayment;
    private double lastPaymentAmount;
    private String creditMessage;
    private double deposits;
    private double openOrdersAmount;
    private double mtdAmount;
    private double ytdAmount;
    /**
     * A double rather than an int, so a fractional number of days is held exactly as given.
     */
    private double daysToPay;
    /**
     * Each bucket amount pairs by position with an entry of arBucketNames, but nothing here links
     * the two or checks the list length. A list with fewer than six names leaves some amounts
     * without a display name.
     */
    private double future;
    private double current;
    private double thirty;
    private double sixty;
    private double ninety;
    private double onetwenty;
    /**
     * Stored on its own, not computed: with future 10.0, current 20.0 and the other buckets 0.0,
     * getTotal still returns 0.0 until setTotal is called. Keeping total in step with the buckets
     * is the caller's job.
     */
    private double total;
    /**
     * Held by reference: getArBucketNames returns the very list that setArBucketNames received, so
     * later changes the caller makes to that list show through here.
     */
    private List<String> arBucketNames;

    public double getCreditLimit() {
        return creditLimit;
    }

    public double getCreditAvail() {
        return creditAvail;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing the returned object also changes
     * this summary.
     */
    public Date getLastSale() {
        return lastSale;
    }

    public double getLastSaleAmount() {
        return lastSaleAmount;
    }

    public Date getLastPayment() {
        return lastPayment;
    }

    public double getLastPaymentAmount() {
        return lastPaymentAmount;
    }

    public String getCreditMessage() {
        return creditMessage;
    }

    public double getDeposits() {
        return deposits;
    }

    public double getOpenOrdersAmount() {
        return openOrdersAmount;
    }

    public double getMtdAmount() {
        return mtdAmount;
    }

    public double getYtdAmount() {
        return ytdAmount;
    }

    public double getDaysToPay() {
        return daysToPay;
    }

    public double getFuture() {
        return future;
    }

    public double getCurrent() {
        return current;
    }

    public double getThirty() {
        return thirty;
    }

    public double getSixty() {
        return sixty;
    }

    public double getNinety() {
        return ninety;
    }

    public double getOnetwenty() {
        return onetwenty;
    }

    public double getTotal() {
        return total;
    }

    public List<String> getArBucketNames() {
        return arBucketNames;
    }

    public void setCreditLimit(double creditLimit) {
        this.creditLimit = creditLimit;
    }

    public void setCreditAvail(double creditAvail) {
        this.creditAvail = creditAvail;
    }

    public void setLastSale(Date lastSale) {
        this.lastSale = lastSale;
    }

    public void setLastSaleAmount(double lastSaleAmount) {
        this.lastSaleAmount = lastSaleAmount;
    }

    public void setLastPayment(Date lastPayment) {
        this.lastPayment = lastPayment;
    }

    public void setLastPaymentAmount(double lastPaymentAmount) {
        this.lastPaymentAmount = lastPaymentAmount;
    }

    public void setCreditMessage(String creditMessage) {
        this.creditMessage = creditMessage;
    }

    public void setDeposits(double deposits) {
        this.deposits = deposits;
    }

    public void setOpenOrdersAmount(double openOrdersAmount) {
        this.openOrdersAmount = openOrdersAmount;
    }

    public void setMtdAmount(double mtdAmount) {
        this.mtdAmount = mtdAmount;
    }

    public void setYtdAmount(double ytdAmount) {
        this.ytdAmount = ytdAmount;
    }

    public void setDaysToPay(double daysToPay) {
        this.daysToPay = daysToPay;
    }

    public void setFuture(double future) {
        this.future = future;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public void setThirty(double thirty) {
        this.thirty = thirty;
    }

    public void setSixty(double sixty) {
        this.sixty = sixty;
    }

    public void setNinety(double ninety) {
        this.ninety = ninety;
    }

    public void setOnetwenty(double onetwenty) {
        this.onetwenty = onetwenty;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setArBucketNames(List<String> arBucketNames) {
        this.arBucketNames = arBucketNames;
    }
}
