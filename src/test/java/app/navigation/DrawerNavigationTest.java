/*
 * Checks the navigation drawer and the home tiles against the page registry from the navigator's
 * menu. drawerTitles collects only visible drawer items, so each expected list reflects what the
 * signed-in profile may see. The tests open each drawer page and check its host id, checked state
 * and back stack, compare tile titles and the cart count on home, and check that a guest opening a
 * sign-in-gated page is sent to sign in.
 */
package app.navigation;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.AppHarness;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.sdk.NovoUser;
import com.welviro.sdk.ui.LoginActivity;

import auth.AuthActivity;
import auth.AuthIntents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.checkout.BasePageFragment;
import app.checkout.HomePage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.welviro.oetouch.AppHarness.*;
import static com.welviro.oetouch.SignedInOrders.*;
import static com.welviro.oetouch.ui.CheckoutHarness.*;
import static com.welviro.oetouch.ui.LauncherGuestTest.guestFromTheLauncher;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DrawerNavigationTest {
    @Rule
    public AppHarness harness = new AppHarness();

    private static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    private static List<String> drawerTitles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        Menu menu = drawer(main);
        // Hidden items are skipped, so a page the profile hides is absent from the list.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    @Test
    public void drawerListsTheProfilesPagesWithTheCartCountAndOpensEach() {
        MainActivity main = jordan().get();
        addToCart("valve", 1, 1);

        TextView badge = drawer(main).findItem(R.id.drawer_cart).getActionView().findViewById(R.id.count_view);
        // The condition needs both the count text and the badge visible.
        await(() -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Home", "Shop", "Promotions", "QuickPad", "ReorderPad", "Groups", "Cart", "Account",
                "Branches", "Photos", "Videos", "Help", "Settings"), drawerTitles(main));

        Menu menu = drawer(main);
        // Starting at 1 skips Home at position 0, which is opened last to check that the back
        // stack empties.
        for (int i = 1; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible())
                continue;
            // The registry entry is looked up by the item id before the click; it names the page
            // class and page id expected.
            PageSpec spec = main.getNavigator().getMenu().findByItemId(item.getItemId());
            menu.performIdentifierAction(item.getItemId(), 0);
            BasePageFragment page = awaitPage(main, spec.getPageClass());
            assertEquals(spec.getPageId(), page.getPageHost());
            assertTrue(item.isChecked());
            // Each drawer page sits one entry above home, so moving from page to page never grows
            // the back stack.
            assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        }

        menu.performIdentifierAction(R.id.drawer_home, 0);
        awaitPage(main, HomePage.class);
        // Opening Home clears the back stack.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void approvalsShowAndPromotionsHideAsTheProfileSays() {
        // This profile shows Approvals and hides Promotions.
        MainActivity main = sam().get();

        List<String> titles = drawerTitles(main);
        assertTrue(titles.contains("Approvals"));
        assertFalse(titles.contains("Promotions"));
    }

    @Test
    public void homeShowsATileForEachRegistryPageAndATileOpensIt() {
        MainActivity main = jordan().get();
        addToCart("valve", 1, 1);
        ListView tiles = main.findViewById(R.id.list_view);

        // The tiles come from the whole registry, so unlike the drawer they include Sign in and
        // leave out Home.
        List<PageSpec> specs = main.getNavigator().getMenu().getItems();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tiles.getCount(); i++)
            titles.add(main.getString(((PageSpec) tiles.getItemAtPosition(i)).getTitleRes()));
        assertEquals(specs.size(), tiles.getCount());
        assertEquals(Arrays.asList("Shop", "Promotions", "QuickPad", "ReorderPad", "Groups", "Cart", "Account", "Sign in",
                "Branches", "Photos", "Videos", "Help", "Settings"), titles);

        int cart = titles.indexOf("Cart");
        await(() -> {
            // A row built fresh from the adapter, with no recycled view, reflects the current
            // count whether or not it is on screen.
            View row = tiles.getAdapter().getView(cart, null, tiles);
            TextView count = row.findViewById(R.id.count_view);
            return count.getVisibility() == View.VISIBLE && "2".equals(count.getText().toString());
        });

        // The tile position matches the registry index, so specs.get(cart) names the page
        // expected.
        tiles.performItemClick(null, cart, cart);
        awaitPage(main, specs.get(cart).getPageClass());
    }

    @Test
    public void aGuestOpeningALoginGatedPageIsAskedToSignIn() {
        MainActivity main = guestFromTheLauncher().get();
        awaitPage(main, HomePage.class);

        // Groups needs a signed-in user, which the guest is not.
        drawer(main).performIdentifierAction(R.id.drawer_groups, 0);

        ActivityController<AuthActivity> relog = awaitStarted(AuthActivity.class);
        // The guest gets an AuthActivity started with the relog action while the navigator stays
        // on home; LoginActivity follows and nobody is signed in.
        assertEquals(AuthIntents.AuthAction.RelogUser, AuthIntents.getAction(relog.getIntent()));
        assertTrue(main.getNavigator().getCurrentPage() instanceof HomePage);
        awaitStarted(LoginActivity.class);
        assertFalse(NovoUser.isLoggedIn());
    }
}
