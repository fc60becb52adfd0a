/*
 * Keeps one product of a group as a bean, and ProductGroupItemList wraps a list of these items for
 * the generic ItemList handling through getItems. No logic links the fields; each setter only
 * stores its value.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import java.util.List;

import lists.ItemList;

/**
 * A product in a product group, with the quantity kept for it in the group; the id is the
 * product id.
 */
@JsonModel
public class ProductGroupItem {

    private String id;
    private String description;
    private String customerPartNumber;
    private String imageUrl;
    private String defaultUom;
    /**
     * Boxed so that an item without a stored quantity reads as null rather than 0.
     */
    private Integer quantity;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getCustomerPartNumber() {
        return customerPartNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDefaultUom() {
        return defaultUom;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCustomerPartNumber(String customerPartNumber) {
        this.customerPartNumber = customerPartNumber;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDefaultUom(String defaultUom) {
        this.defaultUom = defaultUom;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    @JsonModel
    public static class ProductGroupItemList implements ItemList<ProductGroupItem> {
        private List<ProductGroupItem> items;

        /**
         * An explicit no-argument constructor, so the list can be created empty and then filled
         * through setItems; getItems returns null until then.
         */
        public ProductGroupItemList() {
        }

        @Override
        public List<ProductGroupItem> getItems() {
            return items;
        }

        public void setItems(List<ProductGroupItem> items) {
            this.items = items;
        }
    }
}
