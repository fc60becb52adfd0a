/*
 * Holds the description of one navigable page: the fragment class to instantiate, its navigation
 * target, its drawer menu item id, title, subtitle, icon and color resources, and flags for menu
 * visibility, home tile and login. Each setter returns this so a spec is built in one chained
 * expression; unset ints stay 0 and booleans false.
 */
package app.navigation;

import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;

import app.checkout.BasePageFragment;

public class PageSpec {

    /**
     * Needs a public no-arg constructor, since the controller creates pages with newInstance; a
     * null class makes showPageFromHome throw.
     */
    private Class<? extends BasePageFragment> pageClass;
    /**
     * Compared with the current page's host to decide whether to navigate; a spec with the Other
     * target is rejected by navigateToSpec.
     */
    private NavigationTarget pageId;

    private int titleRes;
    private int subtitleRes;
    private int iconRes;
    @ColorRes private int colorRes;

    private boolean menuVisible;
    private boolean homeTile;
    /**
     * Blocks navigation only when SessionManager also reports that a login is required.
     */
    private boolean loginRequired;

    /**
     * Used by the drawer as the menu item id to check, not as a fragment container.
     */
    @IdRes private int containerId;

    public PageSpec(){}


    //region setters

    public PageSpec setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public PageSpec setColorRes(@ColorRes int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    public PageSpec setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
        return this;
    }

    public PageSpec setContainerId(@IdRes int containerId) {
        this.containerId = containerId;
        return this;
    }

    public PageSpec setPageClass(Class<? extends BasePageFragment> pageClass) {
        this.pageClass = pageClass;
        return this;
    }

    public PageSpec setPageId(NavigationTarget pageId) {
        this.pageId = pageId;
        return this;
    }

    public PageSpec setSubtitleRes(int subtitleRes) {
        this.subtitleRes = subtitleRes;
        return this;
    }

    public PageSpec setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public PageSpec setMenuVisible(boolean menuVisible) {
        this.menuVisible = menuVisible;
        return this;
    }

    public PageSpec setHomeTile(boolean homeTile) {
        this.homeTile = homeTile;
        return this;
    }

    //endregion

    //region getters



    public int getIconRes() {
        return iconRes;
    }

    public @ColorRes int getColorRes() {
        return colorRes;
    }

    public @IdRes int getContainerId() {
        return containerId;
    }

    public Class<? extends BasePageFragment> getPageClass() {
        return pageClass;
    }

    public NavigationTarget getPageId() {
        return pageId;
    }

    public int getSubtitleRes() {
        return subtitleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public boolean isMenuVisible() {
        return menuVisible;
    }

    public boolean isHomeTile() {
        return homeTile;
    }

    //endregion
}
