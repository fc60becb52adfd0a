package app.actionbar;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.welviro.oetouch.ui.views.AddToCartIcon;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import app.ui.menu.MenuHelper;
import app.display.IntUtils;

public class ActionBarConfigurator {
    private final AppCompatActivity activity;
    private ActionBarState state;
    private final MenuHelper menuHelper;

    public ActionBarConfigurator(AppCompatActivity activity) {
        this.activity = activity;
        menuHelper = new MenuHelper(activity);
    }

    /**
     * Runs over every item in the menu, resetting the helper first so search setup starts fresh
     * each time.
     */
    public void configureMenu(Menu menu) {
        menuHelper.reset();
        int size = menu.size();

        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (shouldTint(item))
                UIUtils.tintIcon(activity, item, R.color.app_primary);

            if (item.getItemId() == R.id.menu_search) {
                // Before any state has been applied, the search item is left without setup.
                if (state != null)
                    menuHelper.setupSearch(item, state.getState(), state.getListener());

            }

            if (item.getItemId() == R.id.menu_add_to_cart) {
                AddToCartIcon.fixIcon(activity, item);
            }
        }
    }

    // Cart items are not tinted with the primary color.
    private boolean shouldTint(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_to_cart:
            case R.id.menu_cart:
                return false;
        }
        return true;
    }

    /**
     * Returns true when the menu differs from the previous state's menu, with a missing menu or
     * missing state treated as 0. For example, going from a menu to a state with no menu returns
     * true, and going from no state to menu 0 returns false.
     */
    public boolean applyState(ActionBarState state) {
        int existing = 0;
        // The previous menu must be read before this.state is replaced.
        if (this.state != null)
            if (this.state.hasMenuRes()) existing = this.state.getMenuRes();

        this.state = state;
        int desired = 0;

        if (state != null) {
            ActionBar bar = activity.getSupportActionBar();
            if (bar != null) {
                bar.setIcon(R.drawable.ic_actionbar_logo);
                bar.setDisplayUseLogoEnabled(state.isHomeAsUp());
                // Home is enabled whenever up navigation or the nav icon is shown.
                bar.setDisplayShowHomeEnabled(state.isHomeAsUp() || state.isNavVisible());
                bar.setHomeButtonEnabled(state.isNavVisible());
                bar.setDisplayHomeAsUpEnabled(state.isNavVisible());
                bar.setDisplayShowTitleEnabled(state.isTitleVisible());
                Integer icon = state.getNavIcon();
                // The icon is only applied when set, so the bar's previous icon stays in place
                // otherwise.
                if (icon != null)
                    bar.setHomeAsUpIndicator(IntUtils.toInt(icon));

                String title = state.getTitle();
                // Without a string title, the title resource is used.
                if (title == null)
                    bar.setTitle(state.getTitleRes());
                else
                    bar.setTitle(title);
            }

            if (state.hasMenuRes()) desired = state.getMenuRes();

        }

        return existing != desired;

    }
}
