/*
 * Builds the drawer's navigation model from an inflated Menu and hides the menu entries it does
 * not know. inflate walks the menu in order and passes each item id to createItemForId, which
 * dispatches to one factory per id. The resulting PageSpec objects are kept in one list that
 * findByItemId, findByPageId and getItems all read. inflate therefore has to run before any
 * lookup; until then every lookup returns null and getItems is empty. The approval, promos, login
 * and logout items read SessionManager when they are created, so their flags reflect the session
 * as it was at the last inflate.
 */
package app.navigation;

import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.CartPage;
import com.welviro.oetouch.ui.DrillListPage;
import com.welviro.oetouch.ui.PromoListPage;
import com.welviro.oetouch.ui.QuickPadListPage;
import com.welviro.oetouch.ui.ReorderPadFragment;
import com.maumeesupply.oetouch.R;

import java.util.ArrayList;
import java.util.List;

import app.checkout.AccountFragment;
import app.checkout.ApprovalListFragment;
import app.checkout.BranchListFragment;
import app.checkout.ProductGroupListFragment;
import app.checkout.HelpIndexFragment;
import app.checkout.PhotosFragment;
import app.checkout.SettingsFragment;
import app.checkout.VideoListFragment;

public class DrawerNavigation implements app.navigation.NavigationMenu{

    /**
     * Specs from the most recent inflate, in menu order, including ones whose menu entry is
     * hidden; unknown ids are never added.
     */
    private List<PageSpec> items = new ArrayList<>();

    @Override
    public void inflate(Menu menu) {
        // Clearing first keeps repeated inflates from appending duplicates, which would make the
        // find methods return the stale spec created earlier.
        items.clear();
        int count = menu.size();
        // Visits every index from 0 to size-1; an empty menu leaves the list empty.
        for (int i = 0; i != count; ++i) {
            MenuItem menuItem = menu.getItem(i);
            PageSpec spec = createItemForId(menuItem.getItemId());
            if (spec != null) {
                items.add(spec);
                // A known item is shown or hidden by its menuVisible flag; it stays in the list
                // even when hidden, so lookups by id still find it.
                menuItem.setVisible(spec.isMenuVisible());
            } else {
                // Ids with no factory are hidden and not recorded, so findByItemId returns null
                // for them.
                menuItem.setVisible(false);
            }
        }
    }

    @Override
    @Nullable
    public PageSpec findByItemId(@IdRes int itemId) {
        // Linear scan comparing containerId; each factory sets containerId to the same id as its
        // menu entry, so a menu item id maps straight back to its spec. The first match wins.
        for (PageSpec item : items) {
            if (item.getContainerId() == itemId) {
                return item;
            }
        }
        return null;
    }

    @Override
    @Nullable
    public PageSpec findByPageId(NavigationTarget pageType) {
        // Compared by reference. Both the account and login specs use NavigationTarget.Account, so
        // the one that comes earlier in the menu is the one returned.
        for (PageSpec item : items) {
            if (item.getPageId() == pageType) {
                return item;
            }
        }
        return null;
    }

    /**
     * Provides the items whose homeTile flag is set.
     *
     * @return list of page spec with homeTile set to true
     */
    @Override
    @NonNull
    public List<PageSpec> getItems() {
        // A fresh list is built on each call, so callers may change it without touching items.
        // menuVisible is ignored here: for example, the login spec is hidden in the drawer but
        // still listed while logged in.
        List<PageSpec> homeTiles = new ArrayList<>();
        for (PageSpec item : items) {
            if (item.isHomeTile()) {
                homeTiles.add(item);
            }
        }
        return homeTiles;
    }

    @Override
    @MenuRes
    public int getMenuRes() {
        // The menu whose entries are passed to inflate; any entry id not handled in
        // createItemForId ends up hidden.
        return R.menu.main_navigation;
    }

    //region item factory

    protected PageSpec createAccountItem() {
        // Visible in the drawer, shown as a home tile, and flagged as requiring login; none of its
        // flags depend on session state.
        return new PageSpec()
                .setContainerId(R.id.drawer_account)
                .setPageId(NavigationTarget.Account)
                .setTitleRes(R.string.nav_account)
                .setSubtitleRes(R.string.nav_account_desc)
                .setIconRes(R.drawable.ic_account)
                .setColorRes(R.color.app_primary)
                .setMenuVisible(true)
                .setHomeTile(true)
                .setLoginRequired(true)
                .setPageClass(AccountFragment.class);
    }

    /**
     * Hidden and not a home tile unless a user is logged in and has order approval turned on. With
     * no current user it stays disabled.
     */
    protected PageSpec createApprovalItem() {
        // Starts false and becomes true only when both checks below pass.
        boolean enabled;
        User user = SessionManager.getCurrentUser();
        // The null check short-circuits, so with no current user getUseOrderApproval is not called
        // and the item is hidden from both the drawer and the home tiles.
        enabled = user != null && user.getUseOrderApproval();
        return new PageSpec()
                .setContainerId(R.id.drawer_approval)
                .setPageId(NavigationTarget.Approval)
                .setTitleRes(R.string.nav_approval)
                .setSubtitleRes(R.string.nav_approval_desc)
                .setIconRes(R.drawable.ic_order_approvals)
                .setColorRes(R.color.app_primary)
                .setMenuVisible(enabled)
                .setHomeTile(enabled)
                .setPageClass(ApprovalListFragment.class);
    }

    protected PageSpec createBranchesItem() {
        // Fixed flags, visible and a home tile; unlike account, it does not set loginRequired.
        return new PageSpec()
                .setContainerId(R.id.drawer_branches)
                .setPageId(NavigationTarget.Branches)
                .setTitleRes(R.string.nav_branches)
                .setSubtitleRes(R.string.nav_branches_desc)
                .setIconRes(R.drawable.ic_place)
                .setColorRes(R.color.app_primary)
                .setMenuVisible(true)
                .setHomeTile(true)
                .setPageClass(BranchListFragment.class);
    }

    protected PageSpec createCartItem() {
        // Opens CartPage; visible and a home tile regardless of session.
        return new PageSpec()
                .setContainerId(R.id.drawer_cart)
                .setPageId(NavigationTarget.Cart)
                .setTitleRes(R.string.nav_cart)
                .setSubtitleRes(R.string.nav_cart_desc)
                .setIconRes(R.drawable.ic_shopping_cart)
                .setColorRes(R.color.app_primary)
                .setMenuVisible(true)
                .setHomeTile(true)
                .setPageClass(CartPage.class);
    }

    protected PageSpec createGroupsItem() {
        // Same flags as the account item, including loginRequired, but it opens the product group
        // list.
        return new PageSpec()
                .setContainerId(R.id.drawer_groups)
                .setPageId(NavigationTarget.Groups)
                .setTitleRes(R.string.nav_groups)
                .setSubtitleRes(R.string.nav_groups_desc)
                .setIconRes(R.drawable.ic_groups)
                .setColorRes(R.color.app_primary)
                .setMenuVisible(true)
                .setHomeTile(true)
                .setLoginRequired(true)
                .setPageClass(ProductGroupListFragment.class);
    }

    protected PageSpec createHelpItem() {
        // Fixed flags, visible and a home tile, with no login requirement.
        return new PageSpec()
                .setContainerId(R.id.drawer_help)
                .setPageId(NavigationTarget.Help)
                .setTitleRes(R.string.nav_help)
                .setSubtitleRes(R.string.nav_help_desc)
                .setIconRes(R.drawable.ic_info)
                .setColorRes(R.color.app_primary)
                .setMenuVisible(true)
                .setHomeTile(true)
                .setPageClass(HelpIndexFragment.class);
    }

    /**
     * Home has no subtitle or page class and is never a home tile, so getItems leaves it out.
     */
    protected PageSpec createHomeItem() {
        return new PageSpec()
                .setContainerId(R.id.drawer_home)
                .setPageId(NavigationTarget.Home)
                .setTitleRes(R.string.nav_home)
                .setIconRes(R.drawable.ic_home)
                .setColorRes(R.color.app_primary)
                .setMenuVisible(true)
                .setHomeTile(false);
    }

    /**
     * Creates object of type {@link app.navigation.PageSpec} for specified ID of menu item. This method can be overridden to change created parameters
     * (e.g. page title, subtitle, icon) for specified navigation page.
     *
     * @param itemId ID of menu item to create page spec for.
     * @return instance of page spec object
     */
    @Nullable
    protected PageSpec createItemForId(int itemId) {
        // Each case calls its factory afresh, so session-dependent flags are re-read on every
        // inflate. A new menu entry needs a case here, or inflate hides it.
        switch (itemId) {
            case R.id.drawer_account:
                return createAccountItem();
            case R.id.drawer_approval:
                return createApprovalItem();
            case R.id.drawer_branches:
                return createBranchesItem();
            case R.id.drawer_cart:
                return createCartItem();
            case R.id.drawer_groups:
                return createGroupsItem();
            case R.id.drawer_help:
                return createHelpItem();
            case R.id.drawer_home:
                return createHomeItem();
            case R.id.drawer_login:
                return createLoginItem();
            case R.id.drawer_logout:
                return createLogoutItem();
            case R.id.drawer_photos:
                return createPhotosItem();
            case R.id.drawer_promos:
                return createPromosItem();
            case R.id.drawer_quickpad:
                return createQuickPadItem();
            case R.id.drawer_reorderpad:
                return createReorderPadItem();
            case R.id.drawer_settings:
                return createSettingsItem();
            case R.id.drawer_shop:
                return createShopItem();
            case R.id.drawer_videos:
                return createVideosItem();
        }

        // Unknown id; inflate hides the matching menu entry.
        return null;
    }

    /**
     * Never shown in the drawer menu. It reuses the Account target and fragment with its own title,
     * and is a home tile only while logged in.
     */
    protected PageSpec createLoginItem() {
        // isLoggedIn is read once, here, so the tile flag stays as it was at creation until the
        // next inflate.
        return new PageSpec()
                .setContainerId(R.id.drawer_login)
                .setPageId(NavigationTarget.Account)
                .setTitleRes(R.string.nav_login)
                .setSubtitleRes(R.string.nav_login_desc)
                .setIconRes(R.drawable.ic_account)
                .setColorRes(R.color.app_primary)
                .setMenuVisible(false)
                .setHomeTile(SessionManager.isLoggedIn())
                .setLoginRequired(true)
                .setPageClass(AccountFragment.class);
    }

    /**
     * Has no page class. Its homeTile flag is the opposite of the login item's, so the two are
     * swapped by session state.
     */
    protected PageSpec createLogoutItem() {
        // Targets NavigationTarget.Logout with no page class. Like login, it is hidden from the
        // drawer and appears only among the home tiles.
        return new PageSpec()
                .setContainerId(R.id.drawer_logout)
                .setPageId(NavigationTarget.Logout)
                .setTitleRes(R.string.nav_logout)
                .setSubtitleRes(R.string.nav_logout_desc)
                .setIconRes(R.drawable.ic_lock)
                .setColorRes(R.color.app_primary)
                .setMenuVisible(false)
                .setHomeTile(!SessionManager.isLoggedIn());
    }

    protected PageSpec createPhotosItem() {
        // Fixed flags, visible and a home tile.
        return new PageSpec()
                .setContainerId(R.id.drawer_photos)
                .setPageId(NavigationTarget.Photos)
                .setTitleRes(R.string.nav_photos)
                .setSubtitleRes(R.string.nav_photos_desc)
                .setIconRes(R.drawable.ic_photo_camera)
                .setColorRes(R.color.app_primary)
                .setMenuVisible(true)
                .setHomeTile(true)
                .setPageClass(PhotosFragment.class);
    }

    protected PageSpec createPromosItem() {
        // Same gating as the approval item, but keyed on getShowPromos. With no user, or with
        // promos switched off, the item is hidden and not a tile.
        boolean enabled;
        User user = SessionManager.getCurrentUser();
        enabled = user != null && user.getShowPromos();
        return new PageSpec()
                .setContainerId(R.id.drawer_promos)
                .setPageId(NavigationTarget.Promos)
                .setTitleRes(R.string.nav_promos)
                .setSubtitleRes(R.string.nav_promos_desc)
                .setIconRes(R.drawable.ic_promos)
                .setColorRes(R.color.app_primary)
                .setMenuVisible(enabled)
                .setHomeTile(enabled)
                .setPageClass(PromoListPage.class);
    }

    protected PageSpec createQuickPadItem() {
        // Fixed flags, visible and a home tile, opening the quick pad list.
        return new PageSpec()
                .setContainerId(R.id.drawer_quickpad)
                .setPageId(NavigationTarget.QuickPad)
                .setTitleRes(R.string.nav_quickpad)
                .setSubtitleRes(R.string.nav_quickpad_desc)
                .setIconRes(R.drawable.ic_quickpad)
                .setColorRes(R.color.app_primary)
                .setMenuVisible(true)
                .setHomeTile(true)
                .setPageClass(QuickPadListPage.class);
    }

    protected PageSpec createReorderPadItem() {
        // Visible and a home tile, and the only pad item flagged loginRequired.
        return new PageSpec()
                .setContainerId(R.id.drawer_reorderpad)
                .setPageId(NavigationTarget.ReorderPad)
                .setTitleRes(R.string.nav_reorderpad)
                .setSubtitleRes(R.string.nav_reorderpad_desc)
                .setIconRes(R.drawable.ic_note)
                .setColorRes(R.color.app_primary)
                .setMenuVisible(true)
                .setHomeTile(true)
                .setLoginRequired(true)
                .setPageClass(ReorderPadFragment.class);
    }

    protected PageSpec createSettingsItem() {
        // Fixed flags, visible and a home tile.
        return new PageSpec()
                .setContainerId(R.id.drawer_settings)
                .setPageId(NavigationTarget.Settings)
                .setTitleRes(R.string.nav_settings)
                .setSubtitleRes(R.string.nav_settings_desc)
                .setIconRes(R.drawable.ic_settings)
                .setColorRes(R.color.app_primary)
                .setMenuVisible(true)
                .setHomeTile(true)
                .setPageClass(SettingsFragment.class);
    }

    protected PageSpec createShopItem() {
        // The shop entry opens DrillListPage.
        return new PageSpec()
                .setContainerId(R.id.drawer_shop)
                .setPageId(NavigationTarget.Shop)
                .setTitleRes(R.string.nav_shop)
                .setSubtitleRes(R.string.nav_shop_desc)
                .setIconRes(R.drawable.ic_shopping_bag)
                .setColorRes(R.color.app_primary)
                .setMenuVisible(true)
                .setHomeTile(true)
                .setPageClass(DrillListPage.class);
    }

    protected PageSpec createVideosItem() {
        // The last factory; fixed flags, visible and a home tile.
        return new PageSpec()
                .setContainerId(R.id.drawer_videos)
                .setPageId(NavigationTarget.Videos)
                .setTitleRes(R.string.nav_videos)
                .setSubtitleRes(R.string.nav_videos_desc)
                .setIconRes(R.drawable.ic_videos)
                .setColorRes(R.color.app_primary)
                .setMenuVisible(true)
                .setHomeTile(true)
                .setPageClass(VideoListFragment.class);
    }

    //endregion

}
