package com.welviro.oetouch.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.actionbar.ActionBarConfigurator;
import app.actionbar.ActionBarState;
import app.checkout.BasePageFragment;
import app.navigation.NavigationController;
import app.navigation.NavigationRequest;
import app.navigation.NavigationTarget;
import com.maumeesupply.oetouch.R;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.ui.dialogs.OptionDialog;

/**
 * A screen of pages: the navigator moves between them and the action bar follows the current
 * page's ActionBarState.
 */
public class NavigationActivity extends OETActivity {

    private NavigationController navigator;
    private ActionBarConfigurator actionBarConfigurator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigator exists only after this, so subclasses must call super.onCreate before
        // using getNavigator.
        navigator = new NavigationController(this);
        actionBarConfigurator = new ActionBarConfigurator(this);
    }

    public NavigationController getNavigator() {
        return navigator;
    }

    private ActionBarState currentActionBar() {
        BasePageFragment page = navigator.getCurrentPage();
        return page != null ? page.getActionBar() : null;
    }

    /**
     * Applies the current page's action bar; the menu is rebuilt when asked or when the page's
     * menu differs from the last one.
     */
    public void updateNavigation(boolean refreshActionBar) {
        // With no current page, null is applied. The returned flag says whether the page's menu
        // changed.
        boolean menuChanged = actionBarConfigurator.applyState(currentActionBar());
        if (refreshActionBar || menuChanged) {
            // This makes the system call onCreateOptionsMenu again for the new page.
            supportInvalidateOptionsMenu();
        }
        navigator.syncDrawerToggle();
    }

    /**
     * Runs the task a page asked for before a move and completes the move when it succeeds. On
     * failure the request's error title is shown with its error message, or else the task's error.
     */
    public void navigateTo(final NavigationRequest request) {
        // The loading view stays up until the task reports back, and it is hidden before any
        // branch runs.
        setLoading(true);
        request.getTask().execute(this, new NovoTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(NovoTask task, NovoTaskResult result) {
                setLoading(false);
                if (result.succeeded()) {
                    // The move happens only after the task succeeds; a failed task leaves the
                    // current page in front.
                    navigator.handleRequest(request);
                } else if (request.getErrorMessageId() != OptionDialog.NO_TEXT) {
                    OptionDialog.showErrorMessage(getSupportFragmentManager(), request.getErrorTitleId(), request.getErrorMessageId());
                } else {
                    OptionDialog.showErrorMessage(getSupportFragmentManager(), request.getErrorTitleId(), result.getError());
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBarState state = currentActionBar();
        if (state != null && state.hasMenuRes()) {
            getMenuInflater().inflate(state.getMenuRes(), menu);
        }
        // Runs even when the page has no menu resource, so the configurator sees every menu.
        actionBarConfigurator.configureMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        BasePageFragment page = navigator.getCurrentPage();
        if (page != null) {
            page.onPrepareOptionsMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer and Up button come first, before the page sees the item.
        if (navigator.onHomeSelected(item)) {
            return true;
        }

        BasePageFragment page = navigator.getCurrentPage();
        if (page != null && page.onOptionsItemSelected(item)) {
            return true;
        }

        // The cart item of the page menus opens the cart
        if (item.getItemId() == R.id.menu_cart) {
            navigator.navigateTo(NavigationTarget.Cart);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (navigator.handleBackPressed()) {
            // The default back action, which finishes the screen, runs only when the navigator
            // returns true.
            super.onBackPressed();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced after onCreate has finished, so the toggle reflects the drawer state restored by
        // then.
        navigator.syncDrawerToggle();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        navigator.applyConfiguration(newConfig);
    }
}
