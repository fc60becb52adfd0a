/*
 * Holds a product's sell pack as a count and its unit; sellPackQty is a primitive and reads 0 when
 * the pack count was not given.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

/**
 * The quantity and unit a product is sold in.
 */
@JsonModel
public class ProductPackInfo {

    private int sellPackQty;
    private String sellPackUOM;

    public int getSellPackQty() {
        return sellPackQty;
    }

    public String getSellPackUOM() {
        return sellPackUOM;
    }

    public void setSellPackQty(int sellPackQty) {
        this.sellPackQty = sellPackQty;
    }

    public void setSellPackUOM(String sellPackUOM) {
        this.sellPackUOM = sellPackUOM;
    }
}
