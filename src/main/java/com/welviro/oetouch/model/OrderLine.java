/*
 * Holds one order line as a plain bean whose getters and setters map one to one onto its fields,
 * plus two derived predicates that sort a line without a product id by its quantity. Each setter
 * only stores its value and nothing is cached, so the predicates always reflect the current
 * productId and orderQuantity.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.StringUtils;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * One line of an order: built from a cart item for a submittal, or read back with an order
 * release. A line without a product id is an order comment when it has no quantity (its
 * description is the comment), otherwise a nonstock item.
 */
@JsonModel
public class OrderLine {

    private String lineItemId;
    private String parentLineItemId;
    /**
     * Fields of a primitive type (cartId, the quantities, orderUomQty, availType, priceOverride)
     * read as 0 or false when they are never set.
     */
    private long cartId;
    private String productId;
    private String productDescription;
    private String productComment;
    private String thumbnailURL;
    private double orderQuantity;
    private String orderUom;
    private int orderUomQty;
    private double shipQuantity;
    /**
     * Prices and costs are boxed Doubles, so a price that was not given stays null and can be told
     * apart from a price of 0.
     */
    private Double unitPrice;
    private String priceUom;
    private Double extendedPrice;
    private boolean priceOverride;
    /**
     * availType starts at 0, which is the no-comment level of the scale described on getAvailType.
     */
    private int availType;
    private String availComment;
    /**
     * -9009 is the availability code with no text: a line built from the cart carries its
     * availability in availType and availComment instead.
     */
    private double availQuantity = -9009;
    private String availUom;
    private Date availDate;
    private String availCustomMessage;
    private Double cogsCost;
    private Double commCost;
    private Double gpCogs;
    private Double gpComm;
    private String serialNumbers;

    @JsonIgnore
    public boolean isOrderCommentLine() {
        // Both tests must hold: productId "" or null with an orderQuantity of exactly 0 gives
        // true, while a line with any product id gives false whatever its quantity.
        return StringUtils.isNullOrEmpty(productId) && orderQuantity == 0;
    }

    @JsonIgnore
    public boolean isNonstockLine() {
        // Among lines without a product id this is the exact opposite of isOrderCommentLine, so
        // productId null with quantity 2 gives true; a line with a product id is neither kind, and
        // both predicates return false for it.
        return StringUtils.isNullOrEmpty(productId) && orderQuantity != 0;
    }

    public String getLineItemId() {
        return lineItemId;
    }

    /**
     * Id of the line this one was added with as a required product, or null for a line of its
     * own.
     */
    public String getParentLineItemId() {
        return parentLineItemId;
    }

    public long getCartId() {
        return cartId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getProductComment() {
        return productComment;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public double getOrderQuantity() {
        return orderQuantity;
    }

    public String getOrderUom() {
        return orderUom;
    }

    public int getOrderUomQty() {
        return orderUomQty;
    }

    public double getShipQuantity() {
        return shipQuantity;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public String getPriceUom() {
        return priceUom;
    }

    public Double getExtendedPrice() {
        return extendedPrice;
    }

    public boolean isPriceOverride() {
        return priceOverride;
    }

    /**
     * Severity of the availability comment: 0 none, 1 fine, 2 and 3 warnings, 4 an error.
     */
    public int getAvailType() {
        return availType;
    }

    public String getAvailComment() {
        return availComment;
    }

    public double getAvailQuantity() {
        return availQuantity;
    }

    public String getAvailUom() {
        return availUom;
    }

    public Date getAvailDate() {
        return availDate;
    }

    public String getAvailCustomMessage() {
        return availCustomMessage;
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

    public String getSerialNumbers() {
        return serialNumbers;
    }

    public void setLineItemId(String lineItemId) {
        this.lineItemId = lineItemId;
    }

    public void setParentLineItemId(String parentLineItemId) {
        this.parentLineItemId = parentLineItemId;
    }

    public void setCartId(long cartId) {
        this.cartId = cartId;
    }

    /**
     * A non-empty product id makes both isOrderCommentLine and isNonstockLine return false.
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public void setProductComment(String productComment) {
        this.productComment = productComment;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    /**
     * On a line without a product id, moving the quantity to or from 0 switches the line between
     * an order comment and a nonstock item.
     */
    public void setOrderQuantity(double orderQuantity) {
        this.orderQuantity = orderQuantity;
    }

    public void setOrderUom(String orderUom) {
        this.orderUom = orderUom;
    }

    public void setOrderUomQty(int orderUomQty) {
        this.orderUomQty = orderUomQty;
    }

    public void setShipQuantity(double shipQuantity) {
        this.shipQuantity = shipQuantity;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setPriceUom(String priceUom) {
        this.priceUom = priceUom;
    }

    public void setExtendedPrice(Double extendedPrice) {
        this.extendedPrice = extendedPrice;
    }

    public void setPriceOverride(boolean priceOverride) {
        this.priceOverride = priceOverride;
    }

    public void setAvailType(int availType) {
        this.availType = availType;
    }

    public void setAvailComment(String availComment) {
        this.availComment = availComment;
    }

    /**
     * Overwrites the -9009 default that the field starts with.
     */
    public void setAvailQuantity(double availQuantity) {
        this.availQuantity = availQuantity;
    }

    public void setAvailUom(String availUom) {
        this.availUom = availUom;
    }

    public void setAvailDate(Date availDate) {
        this.availDate = availDate;
    }

    public void setAvailCustomMessage(String availCustomMessage) {
        this.availCustomMessage = availCustomMessage;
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

    public void setSerialNumbers(String serialNumbers) {
        this.serialNumbers = serialNumbers;
    }
}
