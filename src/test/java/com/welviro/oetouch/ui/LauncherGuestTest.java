/*
 * Signs in as a guest on the login screen the launcher opens, stepping both activities through
 * their lifecycle by hand, and checks the home page a guest then gets. guestFromTheLauncher is
 * public and static, so it can be called from outside this class, and it returns the resumed
 * launcher.
 */
package com.welviro.oetouch.ui;

import android.widget.ListView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.sdk.NovoUser;
import com.welviro.sdk.ui.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.checkout.HomePage;
import app.navigation.PageSpec;
import miralia.sdk.core.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.awaitPage;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LauncherGuestTest {
    @Rule
    public AppHarness harness = new AppHarness();

    /**
     * The launcher, its login screen and a guest sign-in there; the finishing login screen
     * pauses and the launcher under it comes back, as the system does it.
     */
    public static ActivityController<MainActivity> guestFromTheLauncher() {
        ActivityController<MainActivity> main = startApp();
        ActivityController<LoginActivity> login = awaitStarted(LoginActivity.class);
        // The login screen covers the launcher, so the launcher is paused and stopped as the
        // system would do.
        main.pause().stop();

        login.get().findViewById(ViewIds.guestButton).performClick();
        // The guest click starts the session asynchronously; the login screen must be finishing
        // once it is active.
        await(() -> SessionManager.isSessionActive());
        assertTrue(login.get().isFinishing());
        // Order matters: the finishing screen pauses before the launcher restarts and resumes, and
        // is stopped and destroyed only afterwards.
        login.pause();
        main.restart().resume();
        login.stop().destroy();
        return main;
    }

    @Test
    public void guestSignInFromTheLauncherReachesTheHomePage() {
        MainActivity main = guestFromTheLauncher().get();

        assertTrue(SessionManager.isGuest());
        assertFalse(NovoUser.isLoggedIn());
        assertEquals("Web Guest", SessionManager.getCurrentCustomer().getName());
        assertFalse(main.isFinishing());
        awaitPage(main, HomePage.class);
        assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.section_welcome_guest)));
        // The tiles follow the guest's profile, which shows promotions
        ListView tiles = main.findViewById(R.id.list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tiles.getCount(); i++)
            titles.add(main.getString(((PageSpec) tiles.getItemAtPosition(i)).getTitleRes()));
        // Thirteen tiles in exactly this order, Promotions included.
        assertEquals(Arrays.asList("Shop", "Promotions", "QuickPad", "ReorderPad", "Groups", "Cart", "Account",
                "Branches", "Photos", "Videos", "Help", "Settings", "Log out"), titles);
    }

    @Test
    public void aScreenResumedWhileTheLoginScreenShowsIsClosed() {
        startApp();
        awaitStarted(LoginActivity.class);

        // A second MainActivity set up while the login screen is showing finishes itself.
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }
}
