/*
 * Mutable holder for the settings that ActionBarConfigurator.applyState pushes onto the support
 * action bar and that configureMenu uses for the search item: title text or resource, visibility
 * flags, navigation icon, options menu, and search menu state with its listener. Each field starts
 * at a default and changes only through its setter, so an instance can be built up step by step
 * and then handed to the configurator.
 */
package app.actionbar;

import android.support.annotation.Nullable;

import com.maumeesupply.oetouch.R;

import app.ui.menu.MenuHelper;
import app.ui.menu.SearchListener;

public class ActionBarState {
    /**
     * Shown only while title is null, because applyState prefers the string title whenever one is
     * set.
     */
    private int titleRes = R.string.app_name;
    private String title;
    /**
     * The options menu resource; null means none has been set, which hasMenuRes() reports apart from 0.
     */
    private Integer menuRes = null;
    private SearchListener listener;
    private boolean iconVisible = true;
    private boolean homeAsUp = false;
    private boolean titleVisible = true;
    private boolean navVisible = true;
    /**
     * Null means the current up indicator is kept, since applyState calls setHomeAsUpIndicator
     * only when this is non-null.
     */
    private Integer navIcon = null;
    private MenuHelper.MenuState state = MenuHelper.MenuState.None;


    /**
     * Replaces the search menu state and its listener together, so passing a null listener drops
     * any earlier one.
     */
    public void setState(MenuHelper.MenuState state, SearchListener listener) {
        this.state = state;
        this.listener = listener;
    }

    /**
     * Passes null as the listener, so this also clears a listener set earlier.
     */
    public void setState(MenuHelper.MenuState state) {
        setState(state, null);
    }

    /**
     * Returns 0 when no menu is set, so call hasMenuRes() to tell "unset" from an explicit 0.
     */
    public int getMenuRes() {
        return menuRes == null ? 0 : menuRes;
    }

    public SearchListener getListener() {
        return listener;
    }

    public MenuHelper.MenuState getState() {
        return state;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getTitle() {
        return title;
    }

    @Nullable
    public Integer getNavIcon() {
        return navIcon;
    }

    public boolean hasMenuRes() {
        return menuRes != null;
    }

    public boolean isIconVisible() {
        return iconVisible;
    }

    public boolean isHomeAsUp() {
        return homeAsUp;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public boolean isNavVisible() {return navVisible;}

    public void setIconVisible(boolean iconVisible) {
        this.iconVisible = iconVisible;
    }

    public void setHomeAsUp(boolean homeAsUp) {
        this.homeAsUp = homeAsUp;
    }

    /**
     * Once set, the menu cannot be cleared back to null through this class.
     */
    public void setMenuRes(int menuRes) {
        this.menuRes = menuRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNavVisible(boolean navVisible) {
        this.navVisible = navVisible;
    }

    /**
     * Boxing makes getNavIcon non-null from then on, and nothing here resets it to null.
     */
    public void setNavIcon(int navIcon) {
        this.navIcon = navIcon;
    }
}
