package com.welviro.oetouch.model;

import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.util.JsonModel;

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
    private ProductAvailability availability;
    private ProductPrice price;
    private ProductPackInfo packInfo;
    private ProductUOMTable uomTable;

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

    /**
     * One page of products with the paging info of that page.
     */
    @JsonModel
    public static class ProductList implements ItemList<Product> {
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

        public void setProducts(List<Product> products) {
            this.products = products;
        }

        public void setPagingInfo(PagingInfo pagingInfo) {
            this.pagingInfo = pagingInfo;
        }
    }
}
