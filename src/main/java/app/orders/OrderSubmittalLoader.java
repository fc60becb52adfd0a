/*
 * Background loader that builds an order submittal from the current session and the cart. The
 * header comes from the current customer and user, the order manager and the authorized buyers;
 * the lines come from cart items, with each item's sub-items placed right after it. The loader
 * watches the cart-items and order-additional content URIs and forces a reload when either
 * changes. A failure while loading does not stop the load: the exception is kept for getError and
 * the partly filled result is still delivered. Paging is not supported.
 */
package app.orders;

import android.content.ContentResolver;
import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.Address;
import com.welviro.oetouch.model.AuthorizedBuyer;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.model.OrderLine;
import com.welviro.oetouch.model.OrderSubmittal;
import com.welviro.oetouch.model.ShipVia;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.provider.ProviderContract;
import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.rest.NovoLoaderExtensions;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;

import app.display.IntUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderSubmittalLoader extends AsyncTaskLoader<OrderSubmittal> implements NovoLoaderExtensions {

    /**
     * Created and registered on the first onStartLoading and unregistered on reset; a non-null
     * value means both observers are registered.
     */
    private Loader<OrderSubmittal>.ForceLoadContentObserver cartObserver;
    private Loader<OrderSubmittal>.ForceLoadContentObserver orderAddlObserver;

    /**
     * Set by fillHeader or fillLines when a step throws, and read by clients through getError
     * alongside the delivered result.
     */
    private Exception error;
    /**
     * Last accepted submittal, cached so onStartLoading can deliver it again at once, before any
     * reload.
     */
    private OrderSubmittal result;

    /**
     * The offset is one day, or the user's required days passed through IntUtils.valueOrDefault
     * with 1 as the default when a user is present. For example, a value of 3 gives a date three
     * days from now at the current time of day.
     */
    private static Date getDefaultRequiredDate() {
        int requiredDays = 1;
        User user = SessionManager.getCurrentUser();
        if (user != null) {
            requiredDays = IntUtils.valueOrDefault(user.getRequiredDays(), 1);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, requiredDays);
        return calendar.getTime();
    }

    /**
     * Running state for one build of the line list: it sums the extended prices and hands out line
     * ids "1", "2", "3" in creation order, with parents and sub-items sharing one sequence.
     */
    private static class LineTotals {

        private double total;
        private int nextLineId;

        public LineTotals() {
            this.total = 0d;
            this.nextLineId = 1;
        }

        public void add(double lineTotal) {
            total += lineTotal;
        }

        public double getTotal() {
            return total;
        }

        public String nextLineItemId() {
            return Integer.toString(nextLineId++);
        }
    }

    public OrderSubmittalLoader(Context context) {
        super(context);
    }

    private void fillHeader(OrderSubmittal result) {

        // Requires a current customer and user in the session.
        Customer customer = SessionManager.getCurrentCustomer();
        User user = SessionManager.getCurrentUser();

        result.setCustomerId(customer.getCustomerId());
        result.setHomeBranch(user.getHomeBranch());

        // Order-by contact fields are copied from the user only when the session asks for it; an
        // authorized buyer chosen below may then replace the phone and email.
        if (SessionManager.shouldFillOrderByFromUser()) {
            result.setOrderByFirstName(user.getContactFirstName());
            result.setOrderByLastName(user.getContactLastName());
            result.setOrderByPhone(user.getPhone());
            result.setOrderByEmail(user.getEmail());
        }

        result.setShippingAddress(Address.from(customer.getAddress()));

        result.setCustomerPo(user.getDefaultPO());
        result.setReleaseNumber(user.getDefaultRelease());
        result.setRequiredDate(getDefaultRequiredDate());

        List<ShipVia> shipVias = user.getValidShipVias();
        // The first valid ship via and the first valid status become the defaults; empty or null
        // lists leave these fields unset.
        if (CollectionUtils.hasItems(shipVias)) {
            result.setShipVia(shipVias.get(0).getId());
        }

        List<String> statuses = user.getValidStatuses();
        if (CollectionUtils.hasItems(statuses)) {
            result.setOrderStatus(statuses.get(0));
        }

        // Runs after the user defaults are set and before the fallbacks below; a failure is
        // recorded in error and the remaining header steps still run.
        try {
            OrderManager.populateSubmittal(getContext(), result);
        } catch (Exception e) {
            error = e;
        }

        // Default ship instructions apply only when no instructions are set by this point, so a
        // non-null value already present is kept.
        if (result.getShipInstr() == null) {
            result.setShipInstr(user.getDefaultShipInstructions());
        }

        if (SessionManager.usesAuthorizedBuyers()) {
            // An existing order-by override is kept; otherwise the first authorized buyer supplies
            // it by passing its contact id and buyer to StringUtils.firstNonEmpty, together with
            // its phone and email.
            if (StringUtils.isNullOrEmpty(result.getOrderByOverride())) {
                List<AuthorizedBuyer> buyerOptions = SessionManager.getCurrentUser().getAuthorizedBuyers();
                if (CollectionUtils.hasItems(buyerOptions)) {
                    AuthorizedBuyer buyer = buyerOptions.get(0);
                    result.setOrderByOverride(StringUtils.firstNonEmpty(buyer.getContactId(), buyer.getBuyer()));
                    result.setOrderByPhone(buyer.getPhone());
                    result.setOrderByEmail(buyer.getEmail());
                }
            }
        }
    }

    private void fillLines(OrderSubmittal result) {

        final ContentResolver resolver = getContext().getContentResolver();
        final LineTotals totals = new LineTotals();

        final List<OrderLine> lines = new ArrayList<>();

        // Lines are gathered in a local list, so if reading the cart throws, the lines built so
        // far and their total are still set on the result and the exception is recorded.
        try {
            List<CartManager.CartItem> cartItems = CartManager.getCartItems(resolver);
            if (CollectionUtils.hasItems(cartItems)) {
                for (CartManager.CartItem item: cartItems) {
                    OrderLine line = createOrderLine(item, null, totals);
                    lines.add(line);
                    if (CollectionUtils.hasItems(item.subItems)) {
                        for (CartManager.CartItem subItem: item.subItems) {
                            OrderLine subLine = createOrderLine(subItem, line.getLineItemId(), totals);
                            lines.add(subLine);
                        }
                    }
                }
            }
        } catch (Exception e) {
            error = e;
        }

        result.setOrderLines(lines);
        result.setOrderTotal(totals.getTotal());
    }

    private OrderLine createOrderLine(CartManager.CartItem item, String parentLineItemId, LineTotals totals) {

        // Quantity times unit-of-measure quantity times unit price, rounded to cents, for example
        // 3 × 2 × 1.2345 = 7.407, times 100 gives 740.7, which rounds to 741, giving 7.41. The
        // same rounded value goes into both the line and the running total, so the order total is
        // a sum of cent amounts.
        final double extendedPrice = ((double) Math.round(item.orderQuantity * item.orderUomQty * item.unitPrice * 100)) / 100;
        totals.add(extendedPrice);

        final OrderLine line = new OrderLine();

        line.setCartId(item.cartId);
        // The id comes from the shared counter, so a parent always gets its id before any of its
        // sub-items.
        line.setLineItemId(totals.nextLineItemId());
        line.setThumbnailURL(item.thumbnailUrl);
        line.setProductId(item.productId);
        line.setProductDescription(item.productDescription);
        line.setExtendedPrice(extendedPrice);

        line.setOrderQuantity(item.orderQuantity);
        line.setOrderUom(item.orderUom);
        line.setOrderUomQty(item.orderUomQty);

        line.setProductComment(item.productComment);

        line.setAvailType(item.availType);
        line.setAvailComment(item.availComment);

        line.setCogsCost(item.cogsCost);
        line.setCommCost(item.commCost);
        line.setGpCogs(item.gpCogs);
        line.setGpComm(item.gpComm);

        line.setParentLineItemId(parentLineItemId);

        // The unit price is copied only for overridden prices; other lines carry just the extended
        // price.
        if (item.priceOverride) {
            line.setPriceOverride(true);
            line.setUnitPrice(item.unitPrice);
        }

        return line;
    }

    /**
     * The header is filled before the lines. Both can record an error, and a later failure
     * replaces an earlier one in error; each load starts with no error.
     */
    @Override public OrderSubmittal loadInBackground() {
        error = null;
        OrderSubmittal result = new OrderSubmittal();
        fillHeader(result);
        fillLines(result);
        return result;
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Dropping the cached result makes the next onStartLoading force a fresh load.
        result = null;
        error = null;

        // Both observers are created and registered together, so checking cartObserver alone is
        // enough to know both need unregistering.
        if (cartObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(cartObserver);
            getContext().getContentResolver().unregisterContentObserver(orderAddlObserver);
            cartObserver = null;
            orderAddlObserver = null;
        }
    }

    @Override protected void onStartLoading() {
        if (result != null) {
            // Deliver any previously loaded data immediately.
            deliverResult(result);
        }

        // Register the observers that will notify the Loader when changes are made.
        if (cartObserver == null) {
            cartObserver = new ForceLoadContentObserver();
            orderAddlObserver = new ForceLoadContentObserver();

            getContext().getContentResolver().registerContentObserver(
                    ProviderContract.CartItemsContract.contentUri, false, cartObserver);
            getContext().getContentResolver().registerContentObserver(
                    ProviderContract.OrderAddlContract.contentUri, false, orderAddlObserver);
        }

        if (takeContentChanged() || result == null) {
            // When the observer detects a change, it should call
            // onContentChanged() on the Loader, which will cause the next call
            // to takeContentChanged() to return true. If this is ever the case
            // (or if the current data is null), we force a new load.
            forceLoad();
        }
    }

    @Override public void deliverResult(OrderSubmittal newResult) {
        if (isReset()) {
            // An async query came in while the loader is reset. We
            // don't need the result.
            return;
        }

        // Cached even while stopped, so the next onStartLoading can deliver it without loading
        // again.
        this.result = newResult;

        if (isStarted()) {
            // If the Loader has been started and has not been stopped, deliver
            // the result to the client.
            super.deliverResult(newResult);
        }
    }

    @Override public Exception getError() {
        return error;
    }

    /**
     * No paging: there is no paging info, and loadMoreResults always reports that nothing more was
     * loaded.
     */
    @Override public PagingInfo getPagingInfo() {
        return null;
    }

    @Override public boolean loadMoreResults() {
        return false;
    }
}
