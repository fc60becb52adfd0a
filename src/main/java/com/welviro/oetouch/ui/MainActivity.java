package com.welviro.oetouch.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import app.checkout.BasePageFragment;
import app.checkout.HomePage;
import auth.AuthIntents;
import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.Customer;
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
        if (savedInstanceState == null) {
            getNavigator().setRootPage(new HomePage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            onSearch(intent.getStringExtra(SearchManager.QUERY));
        }
    }

    /**
     * The current page gets the search first.
     */
    @Override
    public void onSearch(String query) {
        BasePageFragment page = getNavigator().getCurrentPage();
        if (page != null) {
            page.performSearch(query);
        }
    }

    @Override
    public void onLoginStateChanged(SessionManager.SessionEvent event) {
        getNavigator().refreshMenu();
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
        AuthIntents.setCancelable(intent, true);
        startActivity(intent);
    }

    public void showShipToSelection() {
        User user = SessionManager.getUser();
        if (user != null && user.getShipTos() != null) {
            selectShipTo(user.getShipTos(), SessionManager.getCustomer());
        }
    }

    public void openCustomerSearch(boolean cancelable) {
        Intent intent = AuthIntents.createIntent(AuthIntents.AuthAction.SelectCustomer, this);
        AuthIntents.setCancelable(intent, cancelable);
        startActivity(intent);
    }
}
