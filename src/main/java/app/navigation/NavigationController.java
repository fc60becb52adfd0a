/*
 * Coordinates page navigation for one activity: it swaps page fragments in a container through the
 * support FragmentManager, owns the side drawer, and feeds drawer selections back into its own
 * navigation. Each user-started move first asks the current page through handleAction with a
 * NavigationRequest. The page's outcome lets the move run, cancels it, or hands the request to the
 * activity's navigateTo; handleRequest performs a request's move without asking any page. Before
 * each transaction it sets the static BasePageFragment.pendingTransition. currentPage is set from
 * outside through setCurrentPage and cleared by onPageDestroyed, and drawer calls do nothing until
 * attachMenu has run.
 */
package app.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import auth.AuthIntents;
import app.checkout.BasePageFragment;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.oetouch.ui.NavigationActivity;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.maumeesupply.oetouch.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationController implements NavigationDrawer.NavigationListener {

    /**
     * The page asked before each move; null until setCurrentPage runs. While null, push,
     * pushFromHome and navigateToSpec navigate without asking, and handleBackPressed returns true.
     */
    private BasePageFragment currentPage;

    /**
     * Container that every transaction targets; it starts as android.R.id.content and only later
     * transactions see a change made through setContainerId.
     */
    private @IdRes int containerId;

    private NavigationActivity activity;
    private NavigationDrawer drawer;
    private FragmentManager fragmentManager;
    /**
     * Created by the first addNavigationChangeListener, so it stays null when no listener was ever
     * added.
     */
    private List<NavigationChangeListener> navigationChangeListeners;

    /**
     * Set by attachMenu; while null, navigateTo(NavigationTarget) does nothing.
     */
    private NavigationMenu navMenu;


    //region internal classes

    public interface NavigationChangeListener {
        /**
         * Called from refreshMenu after the drawer menu has been rebuilt.
         */
        void onNavigationChanged();
    }

    //endregion

    //region constructor

    public NavigationController(NavigationActivity activity) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
        this.containerId = android.R.id.content;
    }

    //endregion

    @SuppressLint("DefaultLocale")
    private String tagFor(NavigationTarget pageId) {
        // The result is both the fragment tag and the back-stack entry name; a target whose
        // toString is "Home" gives "TAG_HOME". Upper-casing uses the default locale, which the
        // lint suppression accepts.
        return String.format("TAG_%s", pageId.toString().toUpperCase());
    }

    private void runNavigationChangeListeners() {
        if (navigationChangeListeners != null) {
            // Walking from the end means a listener that removes itself during its callback does
            // not make the loop skip the next one; listeners run in reverse order of registration.
            for (int i = navigationChangeListeners.size() - 1; i >= 0; i--) {
                navigationChangeListeners.get(i).onNavigationChanged();
            }
        }
    }

    /**
     * clear=true asks for the logout prompt, false asks the user to log in again; the current
     * activity is finished unless it is a MainActivity.
     */
    private void navigateToLogin(boolean clear) {

        //finish this activity unless it is the main activity
        if (!(activity instanceof MainActivity)) {
            activity.finish();
        }

        // start the login activity
        AuthIntents.AuthAction action = clear ? AuthIntents.AuthAction.PromptForLogout : AuthIntents.AuthAction.RelogUser;
        Intent i = AuthIntents.createIntent(action, activity);
        activity.startActivity(i);
    }

    /**
     * A non-Home spec gets a fresh fragment shown with PushFromHome, which clears the back stack
     * first; a Home spec pops the whole stack down to the root page with the PopToHome transition.
     */
    private void showPageFromHome(PageSpec item) {

        //special case for returning to home page
        if (item.getPageId() != NavigationTarget.Home) {

            //instantiate page instance
            BasePageFragment page;
            try {
                // newInstance needs a public no-arg constructor; any failure, including a null
                // page class, is rethrown as a RuntimeException naming the class.
                page = item.getPageClass().newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Error instantiating View Application Page Class: " + item.getPageClass(), e);
            }

            //sanity check
            if (page != null) {
                replaceFragment(item.getPageId(), page, BasePageFragment.TransitionType.PushFromHome);
            }
        } else {

            //pop back to root
            BasePageFragment.pendingTransition = BasePageFragment.TransitionType.PopToHome;
            // Inclusive pop with a null name removes every back-stack entry; the root page
            // survives because setRootPage adds it without a back-stack entry.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Order matters: the outgoing page loses focus, the new page learns its target through
     * setPageHost, and pendingTransition is set before any pop or commit so it already holds this
     * move's transition when they run.
     */
    private void replaceFragment(NavigationTarget pageId, BasePageFragment fragment, BasePageFragment.TransitionType transition) {

        //reset current page focus
        if (this.currentPage != null) {
            this.currentPage.resetFocus();
        }

        //tag for the page
        final String tag = tagFor(pageId);

        //set page host
        fragment.setPageHost(pageId);

        //set push transitions
        BasePageFragment.pendingTransition = transition;
        // PushFromHome empties the stack so the new page sits straight above the root: with
        // entries [A, B], pushing C gives [C]; PushFromCurrent gives [A, B, C].
        if (transition == BasePageFragment.TransitionType.PushFromHome) {
            //pop all pages from back stack
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // replace removes whatever is in the container, and addToBackStack under the same tag lets
        // a later pop bring the previous page back.
        fragmentManager
            .beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .replace(this.containerId, fragment, tag)
            .addToBackStack(tag)
            .commit();
    }

    //region public methods

    public void pushFromHome(BasePageFragment targetScreen) {

        // A null screen is ignored without asking the current page.
        if (targetScreen == null) {
            return;
        }

        //edge case when application is just loading
        if (this.currentPage == null) {

            // With no current page there is nothing to ask, so the screen is shown directly under
            // the Other target.
            replaceFragment(NavigationTarget.Other, targetScreen, BasePageFragment.TransitionType.PushFromHome);
            return;
        }

        //query current view controller for navigation
        NavigationRequest request = NavigationRequest.pushFromHome(this.currentPage, targetScreen);

        // The page may change the request's outcome here through cancel, proceed or a configure
        // method.
        this.currentPage.handleAction(request);

        switch (request.getResult()) {
            case ContinueNavigation:
                replaceFragment(NavigationTarget.Other, targetScreen, BasePageFragment.TransitionType.PushFromHome);
                break;
            case CancelNavigation:
                break;
            case RunTaskBeforeContinuing:
                // The controller does not navigate here; the activity receives the request with
                // its task.
                activity.navigateTo(request);
                break;

        }

    }

    /**
     * Does nothing before attachMenu has created the drawer.
     */
    public void syncDrawerToggle() {
        if(null != this.drawer) {
            this.drawer.syncToggle();
        }
    }

    //user has clicked on a page entry in the drawer menu
    @Override
    public void onPageSelected(PageSpec page) {

        //close menu
        this.drawer.closeDrawer();

        //navigate to page
        this.navigateToSpec(page);
    }

    /**
     * Duplicates are not checked, so a listener added twice is called twice.
     */
    public void addNavigationChangeListener(NavigationChangeListener listener) {

        if (navigationChangeListeners == null) {
            navigationChangeListeners = new ArrayList<>();
        }

        navigationChangeListeners.add(listener);
    }

    /**
     * Pops one entry with the Back transition, either when no page is current or when the current
     * page lets the dismissCurrent request continue.
     */
    public void navigateBack() {

        boolean shouldReplace = true;
        if (this.currentPage != null) {

            //query current view controller for navigation
            NavigationRequest request = NavigationRequest.dismissCurrent(this.currentPage);
            this.currentPage.handleAction(request);

            switch (request.getResult()) {
                case ContinueNavigation: //do nothing
                    break;
                case CancelNavigation:
                    shouldReplace = false;
                    break;
                case RunTaskBeforeContinuing:
                    activity.navigateTo(request);
                    shouldReplace = false;
                    break;
            }
        }

        if (shouldReplace) {
            BasePageFragment.pendingTransition = BasePageFragment.TransitionType.Back;
            fragmentManager.popBackStack();
        }


    }

    /**
     * Like navigateBack, but pops every entry down to the root page; it uses the Back transition,
     * not the PopToHome that showPageFromHome uses.
     */
    public void popToRoot() {

        boolean shouldReplace = true;
        if (this.currentPage != null) {

            //query current view controller for navigation
            NavigationRequest request = NavigationRequest.dismissToHome(this.currentPage);
            this.currentPage.handleAction(request);

            switch (request.getResult()) {
                case ContinueNavigation: //do nothing
                    break;
                case CancelNavigation:
                    shouldReplace = false;
                    break;
                case RunTaskBeforeContinuing:
                    activity.navigateTo(request);
                    shouldReplace = false;
                    break;
            }
        }

        if (shouldReplace) {
            BasePageFragment.pendingTransition = BasePageFragment.TransitionType.Back;
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

    }

    /**
     * The drawer is built only on the first call, from that first menu; later calls replace the
     * menu that navigateTo searches but not the drawer's menu source. The activity layout must
     * already hold drawer_layout, which the drawer constructor uses without a null check.
     */
    public void attachMenu(NavigationMenu menu) {
        this.navMenu = menu;
        if(drawer == null) {
            drawer = new NavigationDrawer(activity, menu);
            drawer.setListener(this);
        }
    }

    /**
     * The root is added under "TAG_ROOT" without a back-stack entry, so every inclusive pop stops
     * at it, and its Home host makes navigateToSpec ignore a Home spec while it is current.
     */
    public void setRootPage(BasePageFragment page) {

        BasePageFragment.pendingTransition = BasePageFragment.TransitionType.None;
        page.setPageHost(NavigationTarget.Home);

        //initial page
        this.fragmentManager
                .beginTransaction()
                .add(this.containerId, page, "TAG_ROOT")
                .commit();
    }

    /**
     * Checks run in order: an Other spec throws; Logout goes to login with the logout prompt; a
     * spec needing login while the session needs one goes to login; otherwise navigation happens
     * only when the spec's target differs from the current page's host, so reselecting the showing
     * page does nothing.
     */
    public void navigateToSpec(PageSpec item) {

        NavigationTarget pageId = item.getPageId();

        if (pageId == NavigationTarget.Other) {

            //only push pages by specifying screen
            throw new IllegalArgumentException("Cannot navigate directly to a PageId.Other view");


        } else if (pageId == NavigationTarget.Logout) {
            // prompt for logout
            navigateToLogin(true);

        } else if(item.isLoginRequired() && SessionManager.isLoginRequired()){
            //require a valid logged-in session
            navigateToLogin(false);

        } else if (this.currentPage == null || this.currentPage.getPageHost() != pageId) {
            //edge case when application is just loading
            if (this.currentPage == null) {
                // No page to ask yet, so the spec is shown directly.
                showPageFromHome(item);
            } else {

                //query current view controller for navigation
                NavigationRequest request = NavigationRequest.pushFromHome(this.currentPage, item);
                // The PageSpec overload puts the spec in the request, so handleRequest can later
                // show it through showPageFromHome.
                this.currentPage.handleAction(request);

                switch (request.getResult()) {
                    case ContinueNavigation:
                        showPageFromHome(item);
                        break;
                    case CancelNavigation:
                        break;
                    case RunTaskBeforeContinuing:
                        activity.navigateTo(request);
                        break;
                }
            }

        }
    }

    /**
     * Silently does nothing when no menu is attached or the menu has no spec for this target.
     */
    public void navigateTo(NavigationTarget pageId) {
        if(null == this.navMenu) {
            return;
        }
        PageSpec item = this.navMenu.findByPageId(pageId);
        if(null != item) {
            this.navigateToSpec(item);
        }
    }


    /**
     * Returns whether the caller should run the default back handling, and never pops the stack
     * itself. It returns true with no current page or when the page lets the dismissal continue.
     * An open drawer is closed and false returned; a cancel or deferred task also returns false.
     */
    public boolean handleBackPressed() {

        boolean shouldCallSuper;

        if(null == this.currentPage) {
            return true;
        }

        //query current vc - CLOSE DRAWER (cancel back)
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
            shouldCallSuper = false;
        } else {

            //query current vc - NAVIGATE BACK (cancel back)
            NavigationRequest request = NavigationRequest.dismissCurrent(currentPage);
            currentPage.handleAction(request);

            switch (request.getResult()) {
                case CancelNavigation:
                    shouldCallSuper = false;
                    break;
                case RunTaskBeforeContinuing:
                    activity.navigateTo(request);
                    shouldCallSuper = false;
                    break;
                case ContinueNavigation:
                // Any outcome not listed is treated like ContinueNavigation.
                default:
                    shouldCallSuper = true;
                    break;
            }
        }

        return shouldCallSuper;
    }

    /**
     * Forwards the new configuration to the drawer toggle; does nothing before attachMenu.
     */
    public void applyConfiguration(Configuration newConfig) {
        if(null != drawer) {
            drawer.configurationChanged(newConfig);
        }

    }

    /**
     * True only for the action bar home item while a drawer exists, which is then toggled; false
     * leaves the item to the caller.
     */
    public boolean onHomeSelected(MenuItem item) {
        if (null != item && item.getItemId() == android.R.id.home && drawer != null) {
            drawer.toggleDrawer();
            return true;
        }
        return false;
    }

    /**
     * PushFromHome shows the spec when the request carries one (from navigateToSpec) and otherwise
     * the target fragment.
     */
    public void handleRequest(NavigationRequest request) {

        switch (request.getKind()) {
            case PushFromHome:
                if (request.getTarget() != null) {
                    this.showPageFromHome(request.getTarget());
                } else {
                    replaceFragment(NavigationTarget.Other, request.getTargetScreen(), BasePageFragment.TransitionType.PushFromHome);
                }
                break;
            case PushFromCurrent:
                replaceFragment(NavigationTarget.Other, request.getTargetScreen(), BasePageFragment.TransitionType.PushFromCurrent);
                break;
            case DismissCurrent:
                //set before pop back stack
                BasePageFragment.pendingTransition = BasePageFragment.TransitionType.Back;
                this.fragmentManager.popBackStack();
                break;
            case DismissToHome:
                //set before pop back stack
                BasePageFragment.pendingTransition = BasePageFragment.TransitionType.Back;
                this.fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
        }
    }



    /**
     * Also moves the drawer's checked item to this page's host; a null page maps to Other, which
     * unchecks every item unless the menu has a spec for Other.
     */
    public void setCurrentPage(BasePageFragment page) {
        this.currentPage = page;
        if (drawer != null) {
            drawer.setCheckedPage(this.currentPage != null ? this.currentPage.getPageHost() : NavigationTarget.Other);
        }
    }

    /**
     * Clears only when the destroyed page is the current instance, so a late destroy of an already
     * replaced page keeps the newer current page.
     */
    public void onPageDestroyed(BasePageFragment page) {
        if(this.currentPage == page) {
            this.currentPage = null;
        }
    }

    /**
     * Listeners are only notified when a drawer exists to rebuild.
     */
    public void refreshMenu() {

        //refresh drawer
        if (drawer != null) {
            drawer.rebuildMenu();

            //handle navigation change listeners
            runNavigationChangeListeners();
        }
    }



    /**
     * List.remove drops the first matching entry only and does nothing when the listener is
     * absent.
     */
    public void removeNavigationChangeListener(NavigationChangeListener listener) {

        if (navigationChangeListeners != null) {
            navigationChangeListeners.remove(listener);
        }
    }

    /**
     * Tells the user that a permission the screen needs was refused.
     */
    public void showDenied() {
        OptionDialog.showErrorMessage(fragmentManager, R.string.title_permission_denied, R.string.msg_permission_denied);
    }

    /**
     * Does nothing before attachMenu has created the drawer.
     */
    public void setDrawerEnabled(boolean enabled) {
        if(null != this.drawer) {
            this.drawer.setDrawerEnabled(enabled);
        }
    }

    /**
     * Like pushFromHome but with PushFromCurrent, so the back stack is kept and Back returns to
     * the page that was showing.
     */
    public void push(BasePageFragment targetScreen) {
        if (targetScreen == null) {
            return;
        }

        //no current page yet, push directly
        if(this.currentPage == null) {
            // With no page to ask, the screen is shown directly under the Other target.
            replaceFragment(NavigationTarget.Other,targetScreen, BasePageFragment.TransitionType.PushFromCurrent);
            return;
        }

        //query current view controller for navigation
        NavigationRequest request = NavigationRequest.pushFromCurrent(this.currentPage, targetScreen);

        this.currentPage.handleAction(request);

        switch (request.getResult()) {
            case ContinueNavigation:
                replaceFragment(NavigationTarget.Other, targetScreen, BasePageFragment.TransitionType.PushFromCurrent);
                break;
            case CancelNavigation:
                break;
            case RunTaskBeforeContinuing:
                activity.navigateTo(request);
                break;
        }
    }

    //endregion

    //region getters

    public BasePageFragment getCurrentPage() {
        return currentPage;
    }

    public NavigationMenu getMenu() {
        return this.navMenu;
    }

    //endregion

    //region setters

    public void setContainerId(@IdRes final int containerId) {
        // Must be called before setRootPage for the root page to land in this container.
        this.containerId = containerId;
    }


    //endregion
}
