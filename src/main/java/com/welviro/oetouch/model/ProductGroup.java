package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import java.util.Comparator;
import java.util.List;

import lists.ItemList;

/**
 * A named product group (favorites list) of a customer. The items are sent only when a group is
 * created; lists of groups carry the product count instead.
 */
@JsonModel
public class ProductGroup {

    private String id;
    private String name;
    private List<ProductGroupItem> items;
    /**
     * An Integer, so it is null for a created group, which carries items instead; unboxing a null
     * count throws.
     */
    private Integer productCount;
    private String alternateCustomerName;
    /**
     * Reads false when the JSON leaves it out.
     */
    private boolean viewOnly;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ProductGroupItem> getItems() {
        return items;
    }

    public Integer getProductCount() {
        return productCount;
    }

    /**
     * Name of the customer the group belongs to when it is not the session customer's own group.
     */
    public String getAlternateCustomerName() {
        return alternateCustomerName;
    }

    public boolean isViewOnly() {
        return viewOnly;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(List<ProductGroupItem> items) {
        this.items = items;
    }

    public void setProductCount(Integer productCount) {
        this.productCount = productCount;
    }

    public void setAlternateCustomerName(String alternateCustomerName) {
        this.alternateCustomerName = alternateCustomerName;
    }

    public void setViewOnly(boolean viewOnly) {
        this.viewOnly = viewOnly;
    }

    /**
     * Orders groups by name, ignoring case.
     */
    public static class NameComparator implements Comparator<ProductGroup> {
        @Override
        public int compare(ProductGroup first, ProductGroup second) {
            // Both groups need a name: a null name on either side throws NullPointerException.
            return first.getName().compareToIgnoreCase(second.getName());
        }
    }

    @JsonModel
    public static class ProductGroupList implements ItemList<ProductGroup> {
        private List<ProductGroup> productGroups;

        /**
         * True when a group of this list has the name, ignoring case.
         */
        public boolean containsName(String name) {
            // A list that was never filled in holds no names.
            if (productGroups != null) {
                for (ProductGroup group : productGroups) {
                    // The name passed in is the receiver, so a null name throws, while a group
                    // with a null name just does not match.
                    if (name.equalsIgnoreCase(group.getName())) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public List<ProductGroup> getItems() {
            return productGroups;
        }

        public void setProductGroups(List<ProductGroup> productGroups) {
            this.productGroups = productGroups;
        }
    }
}
