package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import java.util.List;

import lists.ItemList;

/**
 * A promotion offered to the customer; a product search by its id lists its products under its
 * name.
 */
@JsonModel
public class Promotion {

    /**
     * The id that a product search takes to list this promotion's products.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonModel
    public static class PromotionList implements ItemList<Promotion> {
        /**
         * Filled through setPromotions; getItems returns this list itself, which is null when none
         * were set.
         */
        private List<Promotion> promotions;

        @Override
        public List<Promotion> getItems() {
            return promotions;
        }

        public void setPromotions(List<Promotion> promotions) {
            this.promotions = promotions;
        }
    }
}
