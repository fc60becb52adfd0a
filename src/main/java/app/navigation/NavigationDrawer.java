/*
 * Wraps the activity's DrawerLayout and NavigationView: it builds the drawer menu from a
 * NavigationMenu, maps taps on items back to PageSpecs for its listener, keeps the checked item
 * matching the given target and shows the cart count as a badge. The constructor looks up
 * drawer_layout and nav_view, attaches the ActionBarDrawerToggle, registers for cart count updates
 * and builds the menu once. Each menu operation checks for a missing nav_view, but drawer_layout
 * is used unchecked, so without it the constructor fails.
 */
package app.navigation;

import android.content.res.Configuration;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.ui.OETActivity;
import com.maumeesupply.oetouch.R;

import java.util.Locale;

public class NavigationDrawer implements CartManager.CartCountListener, NavigationView.OnNavigationItemSelectedListener  {

    //region interface

    public interface NavigationListener {
        void onPageSelected(PageSpec spec);
    }

    //endregion

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Last count received from CartManager, kept so rebuildMenu can restore the badge on freshly
     * inflated menu views.
     */
    private int cartCount = 0;

    private NavigationListener listener;
    private NavigationMenu menuSource;

    //region constructor

    public NavigationDrawer(OETActivity oetActivity, NavigationMenu menuSource) {

        //get drawer container view
        drawerLayout = oetActivity.findViewById(R.id.drawer_layout);

        //navigation view
        navigationView = oetActivity.findViewById(R.id.nav_view);
        if (navigationView != null) {
            // Item taps are only routed when the navigation view exists.
            navigationView.setNavigationItemSelectedListener(this);
        }

        //drawer toggle
        drawerToggle = new ActionBarDrawerToggle(oetActivity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        // As a drawer listener, the toggle keeps the action bar indicator in step with the
        // drawer's slide.
        drawerLayout.addDrawerListener(drawerToggle);

        this.menuSource = menuSource;

        //cart count
        CartManager.registerListener(this, oetActivity);

        // Initial build, which also checks the Home item and draws the badge.
        this.rebuildMenu();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Returns true only when the tapped item maps to a spec and a listener is set; false tells
        // NavigationView not to show the item as selected.
        if (navigationView != null && menuSource!=null) {
            PageSpec item = menuSource.findByItemId(menuItem.getItemId());
            if(item!=null && listener != null) {
                listener.onPageSelected(item);
                return true;
            }
        }
        return false;
    }

    //endregion

    //region private methods

    private void updateCartBadge() {

        // Each lookup is null-checked, so a menu without a cart item, action view or count view is
        // skipped. A count of 3 shows "3" in the default locale; zero or less hides the view with
        // INVISIBLE, keeping its space.
        if (navigationView != null) {
            MenuItem cartEntry = navigationView.getMenu().findItem(R.id.drawer_cart);

            if (cartEntry != null) {
                View cartContent = cartEntry.getActionView();
                if (cartContent != null) {

                    final TextView countView = cartContent.findViewById(R.id.count_view);
                    if (countView != null) {
                        if (cartCount > 0) {
                            countView.setVisibility(View.VISIBLE);
                            countView.setText(String.format(Locale.getDefault(), "%d", cartCount));
                        } else {
                            countView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }

    }

    //endregion

    //region interface CartManager.CartCountListener

    @Override
    public void cartCountChanged(int count) {
        // Stored before drawing so a later rebuild can show the same count.
        this.cartCount = count;
        updateCartBadge();

    }

    //endregion

    //region navigation related

    public void rebuildMenu() {

        // Clearing before inflating keeps repeated rebuilds from duplicating items;
        // menuSource.inflate then works on the menu the resource produced. Afterwards the check is
        // reset to Home whatever page is showing.
        if(navigationView == null || menuSource == null) {
            return;
        }

        final Menu menu = navigationView.getMenu();
        menu.clear();
        navigationView.inflateMenu(this.menuSource.getMenuRes());
        this.menuSource.inflate(navigationView.getMenu());

        //set checked
        this.setCheckedPage(NavigationTarget.Home);

        //update badge
        updateCartBadge();
    }

    /**
     * A known target checks its spec's container id, which serves as the menu item id; an unknown
     * target unchecks every item one by one.
     */
    public void setCheckedPage(NavigationTarget pageId) {
        if(null != navigationView && null != menuSource) {
            //find page spec
            PageSpec spec = this.menuSource.findByPageId(pageId);

            //check proper item
            if(null != spec) {
                //only check the one
                navigationView.setCheckedItem(spec.getContainerId());

            } else {
                //uncheck all items
                final Menu menu = navigationView.getMenu();
                final int count = menu.size();
                for(int i = 0; i < count; i++) {
                    menu.getItem(i).setChecked(false);
                }
            }
        }
    }

    //endregion

    //region public methods

    public void toggleDrawer() {
        if(this.isDrawerOpen()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(navigationView);

    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(navigationView);
    }

    public void configurationChanged(Configuration configuration) {
        drawerToggle.onConfigurationChanged(configuration);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(navigationView);
    }

    public void setDrawerEnabled(boolean enabled) {
        // LOCKED_CLOSED closes the drawer and stops it from being opened, so disabling hides it as
        // well.
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    //endregion

    //region getters / setters

    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    public void syncToggle() {
        // Brings the toggle indicator in line with the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    //endregion
}
