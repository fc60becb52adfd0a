/*
 * Drives the app under Robolectric and reads back the analytics events it posted, to check which
 * events are sent and for which customer. The first test signs in, opens a product page and runs a
 * search, waiting after each action for the event count to grow by one. The second turns tracking
 * off in the manifest meta-data before signing in and expects no event at all.
 */
package tracking;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.jordan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.oetouch.ui.ProductDetailPage;
import com.welviro.sdk.StandInPlatform;

import org.codehaus.jackson.JsonNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.analytics.AnalyticsTracker;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsLoggerTest {
    @Rule
    public AppHarness harness = new AppHarness();

    /**
     * Runs pending main-looper work first, so events posted from queued tasks are counted before
     * the list is fetched.
     */
    private static JsonNode events() {
        shadowOf(Looper.getMainLooper()).idle();
        return StandInPlatform.get("/analytics/events");
    }

    @Test
    public void signInProductViewAndSearchAreSentWithTheCustomer() {
        ActivityController<MainActivity> main = jordan();
        String customerId = SessionManager.getCustomerId();
        // Signing in alone should yield exactly one event, LoggedIn, so the later index checks
        // line up with the actions in order.
        await(() -> events().size() == 1);

        ProductDetailPage detail = new ProductDetailPage();
        detail.setProduct("100330", null, null);
        main.get().getNavigator().push(detail);
        await(() -> events().size() == 2);

        // Delivers a search intent to the running activity, as a system search would, which should
        // record the third event.
        main.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "copper elbow"));
        await(() -> events().size() == 3);

        String[] types = {"LoggedIn", "ProductViewed", "SearchTerm"};
        // Events 0, 1 and 2 must follow the order of the actions above, and each must carry the
        // signed-in customer's id.
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], events().get(i).get("type").getTextValue());
            assertEquals(customerId, events().get(i).get("customer").get("customerId").getTextValue());
        }
        assertEquals("100330", events().get(1).get("dimensions").get("productId").getTextValue());
        assertEquals("copper elbow", events().get(2).get("dimensions").get("query").getTextValue());
    }

    @Test
    public void nothingIsSentWhenTrackingIsOff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Rewrites the package's tracking flag in its meta-data and reinstalls the package on the
        // shadow package manager, so the app reads tracking as off.
        PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        pkg.applicationInfo.metaData.putBoolean("com.welviro.oetouch.AnalyticsTracking", false);
        shadowOf(app.getPackageManager()).installPackage(pkg);

        jordan();
        AnalyticsTracker.trackSearch("copper elbow", "Products", 12, app);

        // Waits one second of wall-clock time rather than for a count, because the expected count
        // of zero would already hold at once.
        long settle = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > settle);
        assertFalse(TrackingCheck.isAllowed());
        assertEquals(0, events().size());
    }
}
