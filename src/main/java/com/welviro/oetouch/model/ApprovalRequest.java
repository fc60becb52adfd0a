/*
 * Holds an approval request's header fields and its product list as plain mutable state, with each
 * product described by the nested Item class. No value is derived here: total is stored as given
 * and is not summed from the products.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import java.util.List;

/**
 * An approval request with the products it asks for.
 */
@JsonModel
public class ApprovalRequest {

    private String approvalId;
    private String customerName;
    private String customerPo;
    private String status;
    private double total;
    /**
     * Null until setProducts is called. The list is held by reference, so later changes the caller
     * makes to it show through getProducts.
     */
    private List<Item> products;

    public String getApprovalId() {
        return approvalId;
    }

    public List<Item> getProducts() {
        return products;
    }

    public void setApprovalId(String approvalId) {
        this.approvalId = approvalId;
    }

    public void setProducts(List<Item> products) {
        this.products = products;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPo() {
        return customerPo;
    }

    public void setCustomerPo(String customerPo) {
        this.customerPo = customerPo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    /**
     * A product of the request: the quantity in units of uom, each holding uomQty of the lowest
     * unit.
     */
    @JsonModel
    public static class Item {
        private String productId;
        private String description;
        /**
         * Counts units of uom, so the amount in the lowest unit is quantity times uomQty: for
         * example, 3 units of uom that each hold 12 give 36.
         */
        private int quantity;
        private String uom;
        /**
         * A boxed Integer, unlike quantity, so it can be null, which an int field cannot. Code
         * that multiplies by it unboxes it and throws NullPointerException when it is null.
         */
        private Integer uomQty;

        public String getProductId() {
            return productId;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getQuantity() {
            return quantity;
        }

        public String getUom() {
            return uom;
        }

        public Integer getUomQty() {
            return uomQty;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public void setUom(String uom) {
            this.uom = uom;
        }

        public void setUomQty(Integer uomQty) {
            this.uomQty = uomQty;
        }
    }
}
