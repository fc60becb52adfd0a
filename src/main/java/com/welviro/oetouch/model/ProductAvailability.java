package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import java.util.Date;

/**
 * Stock of a product: a quantity (negative values are the status codes ProductDisplayFormatter
 * knows), the date it is due when out of stock, a custom message and the quantity the default
 * branch can ship, as text.
 */
@JsonModel
public class ProductAvailability {

    /**
     * An int, so a missing quantity reads as 0, not as one of the negative status codes; only
     * values of 0 and above are stock.
     */
    private int quantity;
    private Date date;
    private String customMessage;
    /**
     * Text, unlike quantity, so it cannot be compared with quantity without parsing.
     */
    private String shipQuantity;

    public int getQuantity() {
        return quantity;
    }

    public Date getDate() {
        return date;
    }

    public String getCustomMessage() {
        return customMessage;
    }

    public String getShipQuantity() {
        return shipQuantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setCustomMessage(String customMessage) {
        this.customMessage = customMessage;
    }

    public void setShipQuantity(String shipQuantity) {
        this.shipQuantity = shipQuantity;
    }
}
