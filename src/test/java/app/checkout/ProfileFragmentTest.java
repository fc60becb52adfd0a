/*
 * Signs in as the customer at a chosen ship-to and checks that the profile page shows the labelled
 * customer, contact, address, home branch and salesperson fields in order. texts lists every text
 * on the page, so the content and its order are compared in one assertion. The ship-to name given
 * at sign-in is the customer name the page shows.
 */
package app.checkout;

import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.ui.MainActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    @Rule
    public AppHarness harness = new AppHarness();

    @Test
    public void showsTheUserAtTheShipTo() {
        MainActivity main = signedInAt(CUSTOMER_USER, CUSTOMER_PASSWORD, CUSTOMER_TOKEN, "Harbor Plumbing - Riverside Job").get();
        ProfileFragment profile = show(main, new ProfileFragment());

        assertEquals(List.of("Customer", "Harbor Plumbing - Riverside Job", "HARB102", "Contact", "Jordan Miller",
                "Email", CUSTOMER_USER, "Phone", "419-555-0142", "Address", "3300 Summit St, Lot 4", "Toledo, OH 43611",
                "Home Branch", "TOL", "Inside Salesperson", "Dana Reyes", "Outside Salesperson", "Mark Feld"),
                texts(profile.getView()));
    }
}
