/*
 * Turns session state and app actions into analytics events and hands them to AnalyticsLogger.
 * Each public track method starts from an AnalyticsCustomer built from the current user and
 * customer in SessionManager. When either is missing, the event is dropped without notice, so
 * nothing is logged before a session exists. Purchase and order-placed tracking share
 * buildTransaction and differ only in whether a customer id or a branch override is passed and in
 * which logger method receives the result. Every method is static, and the class keeps no state of
 * its own.
 */
package app.analytics;

import android.content.Context;
import android.support.annotation.Nullable;

import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.model.OrderLine;
import com.welviro.oetouch.model.OrderSubmittal;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.User;
import com.welviro.sdk.analytics.AnalyticsCustomer;
import com.welviro.sdk.analytics.AnalyticsLoggedInEvent;
import com.welviro.sdk.analytics.AnalyticsProductViewed;
import com.welviro.sdk.analytics.AnalyticsSearchTerm;
import com.welviro.sdk.analytics.AnalyticsTransaction;
import com.welviro.sdk.util.StringUtils;

import tracking.AnalyticsLogger;

public abstract class AnalyticsTracker {
    @Nullable
    private static AnalyticsTransaction buildTransaction(String eventType, OrderSubmittal order, String customerId, String branch) {
        AnalyticsCustomer analyticsCustomer = buildCustomer();
        if (analyticsCustomer != null) {
            if (!StringUtils.isNullOrEmpty(customerId))
                analyticsCustomer.setCustomerId(customerId);

            String branchId = order.getHomeBranch();
            if (!StringUtils.isNullOrEmpty(branch))
                branchId = branch;

            AnalyticsTransaction transaction = new AnalyticsTransaction(
                    eventType,
                    analyticsCustomer,
                    branchId,
                    order.getOrderTotal(),
                    order.getShippingAddress().getLocality(),
                    order.getShippingAddress().getRegion(),
                    "US", "mobile");

            // Lines with zero quantity or no product id are skipped, so a transaction can end up
            // with no products at all.
            for (OrderLine ol : order.getOrderLines()) {
                if (ol.getOrderQuantity() == 0 ||
                        StringUtils.isNullOrEmpty(ol.getProductId()))
                    continue;

                transaction.addProduct(
                        ol.getProductId(),
                        ol.getProductDescription(),
                        "",
                        (int) ol.getOrderQuantity(),
                        ol.getUnitPrice());
            }

            return transaction;
        }

        return null;
    }

    @Nullable
    private static AnalyticsCustomer buildCustomer() {
        // The id and name come from the customer, but the branch comes from the user's home
        // branch.
        User user = SessionManager.getCurrentUser();
        Customer customer = SessionManager.getCurrentCustomer();
        if (user != null && customer != null) {
            return new AnalyticsCustomer(customer.getCustomerId(),
                    customer.getName(),
                    user.getHomeBranch());
        } else
            return null;
    }

    public static void trackLogin(Context context) {
        AnalyticsCustomer customer = buildCustomer();
        if (customer != null)
            AnalyticsLogger.logEvent(context, new AnalyticsLoggedInEvent(customer));
    }

    public static void trackProductViewed(Product product, String listSource, Context context) {
        AnalyticsCustomer customer = buildCustomer();
        if (customer != null) {
            AnalyticsProductViewed event =
                    new AnalyticsProductViewed(product.getProductId(),
                            product.getDescription(),
                            listSource,
                            customer);

            AnalyticsLogger.logProductViewed(context, event);
        }
    }

    public static void trackSearch(String query, String scope, int resultCount, Context context) {
        AnalyticsCustomer customer = buildCustomer();
        if (customer != null) {
            AnalyticsSearchTerm searchTerm = new AnalyticsSearchTerm(query, scope, resultCount, customer);
            AnalyticsLogger.logSearchTerm(context, searchTerm);
        }
    }

    /**
     * No customer id is passed, so the session customer's id is kept, while the caller's branch
     * can override the order's home branch.
     */
    public static void trackPurchase(String eventType, OrderSubmittal order, String branch, Context context) {
        AnalyticsTransaction analyticsTransaction = buildTransaction(eventType, order, null, branch);
        if (analyticsTransaction != null)
            AnalyticsLogger.logPurchase(context, analyticsTransaction);
    }

    public static void trackCartTotal(int itemCount, double total, Context context) {
        AnalyticsCustomer customer = buildCustomer();
        if (customer != null) {
            AnalyticsCartTotal analyticsCartTotal = new AnalyticsCartTotal(itemCount, total, customer);
            AnalyticsLogger.logEvent(context, analyticsCartTotal);
        }
    }

    public static void trackCartItem(String productId, int quantity, Context context) {
        AnalyticsCustomer customer = buildCustomer();
        if (customer != null) {
            AnalyticsCartItem analyticsCartItem = new AnalyticsCartItem(productId, quantity, customer);
            AnalyticsLogger.logEvent(context, analyticsCartItem);
        }
    }

    /**
     * Uses the order's own customer id and always the order's home branch, since no branch
     * override is passed.
     */
    public static void trackOrderPlaced(String eventType, OrderSubmittal order, Context context) {
        AnalyticsTransaction analyticsTransaction = buildTransaction(eventType, order, order.getCustomerId(), null);
        if (analyticsTransaction != null)
            AnalyticsLogger.logOrderPlaced(context, analyticsTransaction);
    }
}
