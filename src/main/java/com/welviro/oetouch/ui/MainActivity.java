package com.welviro.oetouch.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import app.checkout.BasePageFragment;
import app.checkout.HomePage;
import app.navigation.DrawerNavigation;
import app.navigation.NavigationTarget;
import app.notification.PushMessage;
import auth.AuthIntents;
import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.User;

import java.util.List;

/**
 * The launcher: the drawer screen whose root page is the home page. It restores the saved
 * session and handles the customer, ship-to and logout actions of the pages.
 */
public class MainActivity extends NavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getNavigator().setContainerId(R.id.content);
        getNavigator().attachMenu(new DrawerNavigation());
        // Runs only on a fresh start. A recreated screen neither sets the home page again nor
        // reopens the notification it was launched with.
        if (savedInstanceState == null) {
            getNavigator().setRootPage(new HomePage());
            openMessage(getIntent());
        }
    }

    /**
     * A tapped push notification opens the page its message type names: the order's detail, the
     * promotions, or else the home page.
     */
    private void openMessage(Intent intent) {
        PushMessage message = intent.getParcelableExtra(AuthIntents.EXTRA_PUSH_MESSAGE);
        // Nothing opens without a push message, or when no one is signed in.
        if (message == null || !SessionManager.isLoggedIn()) {
            return;
        }
        if (message.getType() == PushMessage.MessageType.Order) {
            OrderDetailPage page = new OrderDetailPage();
            // No release id is given, so the detail page looks the release up by the order id.
            page.setOrderArgs(message.getOrderId(), null, OrderManager.OrderType.All);
            getNavigator().push(page);
        } else if (message.getType() == PushMessage.MessageType.Campaign) {
            getNavigator().navigateTo(NavigationTarget.Promos);
        } else {
            // Any other message type returns to the home page and drops the pages above it.
            getNavigator().popToRoot();
        }
    }

    /**
     * Session events sent while the login or customer screen was in front did not reach this
     * screen: the drawer and the home tiles follow the session again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getNavigator().refreshMenu();
        // The rebuilt drawer checks Home; the page in front keeps its own entry checked
        getNavigator().setCurrentPage(getNavigator().getCurrentPage());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // A page's search box may hand its search scope (such as a promotion) along.
            Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
            // A search box that sends no app data gives a search with no scope.
            ProductSearchPage.SearchInfo searchScope = appData != null ? appData.getParcelable("com.welviro.extra.search_info") : null;
            search(intent.getStringExtra(SearchManager.QUERY), searchScope);
        } else if ("com.welviro.oetouch.actions.scan_barcode".equals(intent.getAction())
                || "com.welviro.actions.scan_barcode".equals(intent.getAction())) {
            // The search suggestions' actions: a product search page that opens the scanner first
            ProductSearchPage.SearchInfo searchInfo = new ProductSearchPage.SearchInfo();
            searchInfo.setCaptureBarcode(true);
            ProductSearchPage searchPage = new ProductSearchPage();
            searchPage.setSearchInfo(searchInfo);
            getNavigator().push(searchPage);
        } else if ("com.welviro.oetouch.actions.advanced_search".equals(intent.getAction())) {
            getNavigator().push(new OrderSearchAdvPage());
        } else if ("com.welviro.actions.add_as_cmt".equals(intent.getAction())) {
            // The typed text becomes an order comment: a cart line with no product and no quantity.
            Product comment = new Product();
            comment.setDescription(intent.getDataString());
            // Nothing listens for the result; the cart task runs without a callback.
            CartManager.createAddTask(new CartManager.NewCartItem(comment, 0, null)).execute(this, null);
        }
        // Every new intent is also checked for a push message; most carry none, and openMessage
        // returns at once.
        openMessage(intent);
    }

    /**
     * The current page gets the search first; a search no page takes is a product search.
     */
    @Override
    public void onSearch(String query) {
        search(query, null);
    }

    /**
     * A product search no page takes starts from the given scope, if any.
     */
    private void search(String query, ProductSearchPage.SearchInfo searchScope) {
        BasePageFragment page = getNavigator().getCurrentPage();
        // The search falls through when there is no current page or the page declines the query.
        if (page == null || !page.performSearch(query)) {
            // A scope that was handed along is reused, and its search string is replaced by the
            // query.
            ProductSearchPage.SearchInfo searchInfo = searchScope != null ? searchScope : new ProductSearchPage.SearchInfo();
            searchInfo.setSearchString(query);
            ProductSearchPage searchPage = new ProductSearchPage();
            searchPage.setSearchInfo(searchInfo);
            getNavigator().push(searchPage);
        }
    }

    @Override
    public void onLoginStateChanged(SessionManager.SessionEvent event) {
        getNavigator().refreshMenu();
        // Passing true rebuilds the options menu even if the page's menu is unchanged.
        updateNavigation(true);
    }

    public void logout() {
        SessionManager.logout();
    }

    /**
     * Offers the ship-tos, with the current one checked.
     */
    public void selectShipTo(List<Customer> shipTos, Customer current) {
        Intent intent = AuthIntents.createIntent(AuthIntents.AuthAction.SelectShipTo, this);
        AuthIntents.putCustomers(intent, shipTos);
        AuthIntents.putCurrentCustomer(intent, current);
        // The ship-to picker can always be dismissed, unlike the customer search, whose caller
        // decides.
        AuthIntents.setCancelable(intent, true);
        startActivity(intent);
    }

    public void showShipToSelection() {
        User user = SessionManager.getCurrentUser();
        // A user without ship-tos gets no picker.
        if (user != null && user.getShipTos() != null) {
            selectShipTo(user.getShipTos(), SessionManager.getCurrentCustomer());
        }
    }

    public void openCustomerSearch(boolean cancelable) {
        Intent intent = AuthIntents.createIntent(AuthIntents.AuthAction.SelectCustomer, this);
        AuthIntents.setCancelable(intent, cancelable);
        startActivity(intent);
    }
}
