package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

/**
 * The customer's price and the list price of a product, per uom; a missing price stays null.
 */
@JsonModel
public class ProductPrice {

    /**
     * Double rather than double, so a missing price is null, not 0; unboxing a null price throws.
     */
    private Double price;
    private Double listPrice;
    private String uom;

    public Double getPrice() {
        return price;
    }

    public Double getListPrice() {
        return listPrice;
    }

    public String getUom() {
        return uom;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setListPrice(Double listPrice) {
        this.listPrice = listPrice;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }
}
