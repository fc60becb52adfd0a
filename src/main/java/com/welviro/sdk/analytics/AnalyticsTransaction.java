/*
 * Builds an order event. The constructor records branch, total, location and channel as
 * dimensions, then passes the product list, still empty, as the "products" dimension. addProduct
 * appends to that same list object.
 */
package com.welviro.sdk.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An order placed or purchased: where it ships from and to, its total and its products.
 */
public class AnalyticsTransaction extends AnalyticsEvent {
    /**
     * Created once per event. addProduct only grows it.
     */
    private final List<Map<String, Object>> products = new ArrayList<>();

    public AnalyticsTransaction(String eventType, AnalyticsCustomer customer, String branchId, double total,
                                String city, String region, String country, String channel) {
        super(eventType, customer);
        addDimension("branchId", branchId);
        addDimension("total", total);
        addDimension("city", city);
        addDimension("region", region);
        addDimension("country", country);
        addDimension("channel", channel);
        addDimension("products", products);
    }

    /**
     * Each product is a new map with five keys. The unitPrice value may be null, and the quantity
     * is boxed.
     */
    public void addProduct(String productId, String description, String category, int quantity, Double unitPrice) {
        Map<String, Object> product = new HashMap<>();
        product.put("productId", productId);
        product.put("description", description);
        product.put("category", category);
        product.put("quantity", quantity);
        product.put("unitPrice", unitPrice);
        products.add(product);
    }
}
