package com.welviro.oetouch;

import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.oetouch.ui.NavigationActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.checkout.BasePageFragment;
import auth.AuthActivity;

import miralia.sdk.core.NovoSdk;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import static com.welviro.oetouch.AppHarness.*;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order pages behind the sign-in: a restored session at a ship-to (picked as a tap on its row
 * does), pages pushed through the app's navigator, menu items as the action bar passes them.
 */
public class SignedInOrders {

    public static ActivityController<MainActivity> signedInAt(String user, String password, String token, String shipTo) {
        seedSignedInUser(user, password, token);
        ActivityController<MainActivity> main = startApp();
        ActivityController<AuthActivity> choice = awaitStarted(AuthActivity.class);
        main.pause();
        ListView list = choice.get().findViewById(R.id.list_view);
        await(() -> list.getCount() > 0);
        boolean picked = false;
        for (int i = 0; i < list.getCount() && !picked; i++) {
            if (shipTo.equals(((Customer) list.getItemAtPosition(i)).getName())) {
                list.performItemClick(null, i, i);
                picked = true;
            }
        }
        if (!picked)
            fail("No customer " + shipTo);
        await(() -> SessionManager.isSessionActive());
        main.resume();
        return main;
    }

    /** Jordan Miller of Harbor Plumbing at the bill-to, which sees the orders of all its ship-tos. */
    public static ActivityController<MainActivity> jordan() {
        return signedInAt(CUSTOMER_USER, CUSTOMER_PASSWORD, CUSTOMER_TOKEN, "Harbor Plumbing & Heating");
    }

    public static <T extends BasePageFragment> T show(NavigationActivity activity, T page) {
        activity.getNavigator().push(page);
        return awaitPage(activity, page);
    }

    public static <T extends BasePageFragment> T awaitPage(NavigationActivity activity, T page) {
        await(() -> page.isResumed() && activity.getNavigator().getCurrentPage() == page);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @SuppressWarnings("unchecked")
    public static <T extends BasePageFragment> T awaitPage(NavigationActivity activity, Class<T> cls) {
        await(() -> cls.isInstance(activity.getNavigator().getCurrentPage()) && activity.getNavigator().getCurrentPage().isResumed());
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getNavigator().getCurrentPage();
    }

    /** A menu item chosen in the action bar: the activity hands it to the current page. */
    public static void choose(NavigationActivity activity, int itemId) {
        MenuItem item = new RoboMenuItem(itemId);
        activity.onOptionsItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A platform stand-in GET, without a token (e.g. /outbox), read as JSON. */
    public static JsonNode platformGet(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(NovoSdk.getConfiguration().getPlatformUrl() + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }
}
