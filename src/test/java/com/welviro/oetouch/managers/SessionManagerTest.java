/*
 * Checks how a restored sign-in turns into a chosen account under Robolectric, with AppHarness as
 * the JUnit rule. A customer session is seeded and started through SignedInOrders.signedInAt,
 * which hands the first AuthActivity to a callback that picks a ship-to by its label. The tests
 * then compare the ids SessionManager reports with the home screen's customer name. The
 * customer-change test switches between MainActivity and two AuthActivity pickers in a fixed order
 * of pause, pick and resume. An employee session instead starts at the customer search.
 */
package com.welviro.oetouch.managers;

import android.widget.ListView;
import android.widget.TextView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.SignedInOrders;
import com.welviro.oetouch.ui.MainActivity;

import auth.AuthActivity;
import auth.AuthIntents;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.pick;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    @Rule
    public AppHarness harness = new AppHarness();

    /**
     * Reads the name the home screen shows, so it is only meaningful once MainActivity has created
     * its views.
     */
    private static String homeCustomerName(ActivityController<MainActivity> main) {
        return ((TextView) main.get().findViewById(R.id.cust_name_view)).getText().toString();
    }

    /** The restored session: the profile is loaded and the user's ship-tos are offered. */
    private static ActivityController<MainActivity> signedInAt(String shipTo) {
        // The callback gets the first picker. It asserts that the user's profile is already in
        // SessionManager before any ship-to is picked.
        return SignedInOrders.signedInAt(CUSTOMER_USER, CUSTOMER_PASSWORD, CUSTOMER_TOKEN, choice -> {
            assertEquals(AuthIntents.AuthAction.SelectShipTo, AuthIntents.getAction(choice.getIntent()));
            assertEquals("Jordan", SessionManager.getCurrentUser().getContactFirstName());
            pick(choice, shipTo);
        });
    }

    @Test
    public void restoredSessionLoadsTheUserAndHomeShowsTheChosenShipTo() {
        ActivityController<MainActivity> main = signedInAt("Harbor Plumbing - Perrysburg Yard");

        // Picking the ship-to by its label sets the customer id, and both the session and the user
        // object must report the same id.
        assertEquals("HARB101", SessionManager.getCustomerId());
        assertEquals("HARB101", SessionManager.getCurrentUser().getCustomerId());
        assertEquals("Harbor Plumbing - Perrysburg Yard", homeCustomerName(main));
    }

    @Test
    public void homeChangesTheCustomerAndShipTo() {
        ActivityController<MainActivity> main = signedInAt("Harbor Plumbing - Perrysburg Yard");

        // Selecting the menu item starts the customer search. MainActivity is paused while that
        // picker is on top, as it would be on a device.
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_change_cust));
        ActivityController<AuthActivity> search = awaitStarted(AuthActivity.class);
        main.pause();
        assertEquals(AuthIntents.AuthAction.SelectCustomer, AuthIntents.getAction(search.getIntent()));
        pick(search, "Harbor Plumbing & Heating");
        // Main is resumed after the customer pick and before the test waits for the ship-to picker
        // that follows it.
        main.resume();
        ActivityController<AuthActivity> shipTos = awaitStarted(AuthActivity.class);
        main.pause();
        pick(shipTos, "Harbor Plumbing - Riverside Job");
        // Waits for the session to report the new customer before resuming main, so the home
        // screen reads the new ship-to's name.
        await(() -> "HARB102".equals(SessionManager.getCustomerId()));
        main.resume();

        assertEquals("Harbor Plumbing - Riverside Job", homeCustomerName(main));
    }

    @Test
    public void employeeSearchesTheCustomerFirst() {
        // Seeds an employee session and starts the app directly, without the ship-to callback,
        // because the first picker for this user is the customer search.
        seedSignedInUser(EMPLOYEE_USER, EMPLOYEE_PASSWORD, EMPLOYEE_TOKEN);
        startApp();

        ActivityController<AuthActivity> choice = awaitStarted(AuthActivity.class);

        assertEquals(AuthIntents.AuthAction.SelectCustomer, AuthIntents.getAction(choice.getIntent()));
        assertTrue(SessionManager.isSalesRep());
        ListView list = choice.get().findViewById(R.id.list_view);
        // The customer list fills asynchronously, so the test waits until it holds its two rows
        // instead of checking at once.
        await(() -> list.getCount() == 2);
    }
}
