package com.welviro.oetouch.model;

import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.util.JsonModel;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

import lists.ItemList;

/**
 * A catalog product as the product requests return it; availability, price and pack info are
 * present only when the request included them.
 */
@JsonModel
public class Product {

    private String productId;
    private String description;
    private String thumbnailURL;
    private String customerPartNumber;
    /**
     * These three are null unless the request included them, so check each one before reading from
     * it.
     */
    private ProductAvailability availability;
    private ProductPrice price;
    private ProductPackInfo packInfo;
    private ProductUOMTable uomTable;
    private Date lastOrderDate;
    private String lastOrderId;
    private String upc;
    private String catalogNumber;
    private ProductSpecifications specifications;
    /**
     * Of the same type, so a related product can itself carry price and availability when the
     * request included reldet.
     */
    private List<Product> relatedProducts;

    public String getProductId() {
        return productId;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public String getCustomerPartNumber() {
        return customerPartNumber;
    }

    public ProductAvailability getAvailability() {
        return availability;
    }

    public ProductPrice getPrice() {
        return price;
    }

    public ProductPackInfo getPackInfo() {
        return packInfo;
    }

    /**
     * The customer's latest order holding this product; only with the reorder pad include.
     */
    public Date getLastOrderDate() {
        return lastOrderDate;
    }

    public void setLastOrderDate(Date lastOrderDate) {
        this.lastOrderDate = lastOrderDate;
    }

    public String getLastOrderId() {
        return lastOrderId;
    }

    public void setLastOrderId(String lastOrderId) {
        this.lastOrderId = lastOrderId;
    }

    public ProductUOMTable getUomTable() {
        return uomTable;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public void setCustomerPartNumber(String customerPartNumber) {
        this.customerPartNumber = customerPartNumber;
    }

    public void setAvailability(ProductAvailability availability) {
        this.availability = availability;
    }

    public void setPrice(ProductPrice price) {
        this.price = price;
    }

    public void setPackInfo(ProductPackInfo packInfo) {
        this.packInfo = packInfo;
    }

    public void setUomTable(ProductUOMTable uomTable) {
        this.uomTable = uomTable;
    }

    public String getUpc() {
        return upc;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public String getCatalogNumber() {
        return catalogNumber;
    }

    public void setCatalogNumber(String catalogNumber) {
        this.catalogNumber = catalogNumber;
    }

    /**
     * Present when the request included specs.
     */
    public ProductSpecifications getSpecifications() {
        return specifications;
    }

    public void setSpecifications(ProductSpecifications specifications) {
        this.specifications = specifications;
    }

    /**
     * Products sold with this one, present when the request included related (ids and
     * descriptions) or reldet (with price and availability).
     */
    public List<Product> getRelatedProducts() {
        return relatedProducts;
    }

    public void setRelatedProducts(List<Product> relatedProducts) {
        this.relatedProducts = relatedProducts;
    }

    /**
     * One page of products with the paging info of that page.
     */
    @JsonModel
    public static class ProductList implements ItemList<Product> {
        /**
         * getItems and getProducts return this same list, so both always see the same contents.
         */
        private List<Product> products;
        private PagingInfo pagingInfo;

        /**
         * The same list as getProducts; kept out of the JSON, which carries it under "products"
         * (the list is written out again when search results are saved with a page).
         */
        @JsonIgnore
        @Override
        public List<Product> getItems() {
            return products;
        }

        public List<Product> getProducts() {
            return products;
        }

        public PagingInfo getPagingInfo() {
            return pagingInfo;
        }

        /**
         * Stores the given list, not a copy.
         */
        public void setProducts(List<Product> products) {
            this.products = products;
        }

        public void setPagingInfo(PagingInfo pagingInfo) {
            this.pagingInfo = pagingInfo;
        }
    }
}
