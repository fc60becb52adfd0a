package com.welviro.oetouch.ui.orderedit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.oetouch.ui.NavigationActivity;
import com.maumeesupply.oetouch.R;

/**
 * Edits one order release: its root page is the release's header and lines, from which the
 * product search (app.ui.search.ProductSearchFragment) is pushed. What the search pages pick
 * reaches the release through the search bridge. Finishes with RESULT_OK once the release is
 * saved.
 */
public class OrderEditActivity extends NavigationActivity {

    /**
     * How the search pages hand their result to the release being edited.
     */
    public interface SearchBridge {
        /**
         * Text from the product search, added to the release as a comment line.
         */
        void setSearchQuery(String query);

        /**
         * A product added to the release as a new line of quantity units.
         */
        void addProduct(Product product, int quantity, ProductUOMTable.UOM uom);
    }

    /**
     * The order type travels as its enum name and is read back with valueOf in onCreate, so both
     * sides must use name().
     */
    private static final String EXTRA_RELEASE_KEY = "com.welviro.oetouch.orderedit.RELEASE_KEY";
    private static final String EXTRA_ORDER_TYPE = "com.welviro.oetouch.orderedit.ORDER_TYPE";

    /**
     * releaseKey is the id the release is loaded by: its release id, or the order id when it has none.
     */
    public static Intent createIntent(Context context, String releaseKey, OrderManager.OrderType orderType) {
        Intent intent = new Intent(context, OrderEditActivity.class);
        intent.putExtra(EXTRA_RELEASE_KEY, releaseKey);
        intent.putExtra(EXTRA_ORDER_TYPE, orderType.name());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_edit);

        // This is set on every creation, including recreation, so the restored root page has a
        // container.
        getNavigator().setContainerId(R.id.content);
        // The root page is built only on first creation. On recreation the fragment manager
        // restores it, and the page restores its key and type from its own saved state.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            OrderEditPage page = new OrderEditPage();
            page.setRelease(intent.getStringExtra(EXTRA_RELEASE_KEY),
                    OrderManager.OrderType.valueOf(intent.getStringExtra(EXTRA_ORDER_TYPE)));
            // setRelease must come before the page is created, because its loader reads releaseKey
            // and orderType.
            getNavigator().setRootPage(page);
        }
    }

    /**
     * The edit page at the root of this screen receives the search results.
     */
    public SearchBridge getSearchBridge() {
        // This returns null when no fragment has this tag. A fragment under this tag that is not a
        // SearchBridge makes the cast throw ClassCastException.
        return (SearchBridge) getSupportFragmentManager().findFragmentByTag("TAG_ROOT");
    }
}
