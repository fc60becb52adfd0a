package com.welviro.oetouch.ui.views.recyclers;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.welviro.sdk.util.CollectionUtils;
import com.maumeesupply.oetouch.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * controls a multi-select action
 * bar context menu that is controlled by a <code>MultiSelectAdapter</code>.
 * the menu is shown while items in the <code>MultiSelectAdapter</code>
 * are selected and dismissed once none are.
 */
public class MultiSelectMenu implements ActionMode.Callback {
    private final Context context;
    @MenuRes
    private final int menuResId;
    private final Callback callbacks;
    /**
     * True while onDestroyActionMode runs, so updates triggered by clearing the selection neither
     * restart nor dismiss the action mode.
     */
    private boolean inDestroy;
    private MultiSelectAdapter adapter;
    private ActionMode actionMode;
    private Updates latestUpdate;

    public MultiSelectMenu(Context context, int menuResId, Callback callbacks) {
        this.context = context;
        this.menuResId = menuResId;
        this.callbacks = callbacks;
    }

    /**
     * force the show of the action mode menu and
     * invalidate with latest title changes or other
     * changes
     */
    private void ensureShowingAndInvalidate() {
        // Only an AppCompatActivity context can start the action mode; with any other context the
        // menu is never shown.
        if (actionMode == null && context instanceof AppCompatActivity && !inDestroy) {
            actionMode = ((AppCompatActivity) context).startSupportActionMode(this);
        }
        // Invalidating calls onPrepareActionMode, which applies latestUpdate.
        if (actionMode != null) actionMode.invalidate();
    }

    /**
     * immediately dismiss the context menu if currently displayed
     */
    public void dismiss() {
        if (actionMode != null) actionMode.finish();
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Positions are read before clearing, so the callback gets the selection that was active
        // at the click.
        List<Integer> selectedPositions = getSelectedPositions();
        if (adapter != null) {
            // Clearing the selection goes through the adapter, which updates this menu and
            // dismisses it.
            adapter.clearSelectedItems();
        } else {
            update();
        }

        return callbacks != null && callbacks.onMultiSelectMenuItemSelected(menuItem.getItemId(), selectedPositions);
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // The mode is already ending, so update must not start a new one while the selection is
        // cleared.
        inDestroy = true;
        // Cleared first so a later update starts a new action mode instead of invalidating the
        // finished one.
        this.actionMode = null;
        if (adapter != null) adapter.clearSelectedItems();
        if (callbacks != null) callbacks.onMultiSelectMenuDismissed();
        inDestroy = false;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
        Updates latestUpdate = this.latestUpdate;
        // Returning false with no update tells the action mode the menu was not changed.
        if (latestUpdate != null) {
            actionMode.setTitle(latestUpdate.menuTitle);

            Map<Integer, Boolean> itemEnabledStates = latestUpdate.itemEnabledChanges;
            if (CollectionUtils.hasItems(itemEnabledStates)) {
                for (Map.Entry<Integer, Boolean> itemEnabled : itemEnabledStates.entrySet()) {
                    MenuItem item = menu.findItem(itemEnabled.getKey());
                    if (item != null) item.setEnabled(itemEnabled.getValue());
                }
            }
            return true;
        }
        return false;
    }

    public void update() {
        update(false);
    }

    /**
     * apply the updates to this context menu. this will either show the
     * menu, dismiss the menu, change the menu title, etc.
     */
    private void update(boolean showEvenIfEmpty) {
        // While the menu is being destroyed the selection cleared by the adapter must not reopen
        // it.
        if (inDestroy) return;

        List<Integer> positions = getSelectedPositions();
        int selectedItems = positions.size();

        Updates updates = new Updates(context);
        if (selectedItems > 0) {
            updates.setDismissMenu(false);
            updates.setMenuTitle(context.getResources().getString(R.string.selected_ct, selectedItems));
        } else {
            // With nothing selected the menu closes unless show was called, and the callback may
            // still override this.
            updates.setDismissMenu(!showEvenIfEmpty);
        }

        if (callbacks != null) {
            // The callback may change the title, enabled items and the dismiss flag before they
            // are applied.
            callbacks.onMultiSelectMenuUpdate(updates, positions);
        }

        if (updates.dismissMenu) {
            // latestUpdate is cleared so a later prepare does not reuse old titles.
            latestUpdate = null;
            dismiss();
        } else {
            this.latestUpdate = updates;
            ensureShowingAndInvalidate();
        }
    }

    /**
     * through the currently supplied <code>MultiSelectAdapter</code>
     * find the positions of all items selected. an empty list if an
     * adapter has not been supplied.
     *
     * @return list of integers representing selected items
     */
    private List<Integer> getSelectedPositions() {
        // Never null, so callers can always take size().
        return adapter != null ? adapter.getSelectedItemPositions() : Collections.<Integer>emptyList();
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater menuInflater = actionMode.getMenuInflater();
        // The menu resource is inflated once per action mode start; later changes go through
        // onPrepareActionMode.
        menuInflater.inflate(menuResId, menu);

        return true;
    }

    public void setAdapter(MultiSelectAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * show the context menu even if no items
     * are currently selected
     */
    public void show() {
        update(true);
    }

    public interface Callback {
        /**
         * called when the multi-select menu
         * would like to be updated. this is
         * where you make updates to the menu items
         * and title (changing title, enabling disabling/
         * etc). call
         * <code>Updates.setDismissMenu(boolean)</code>
         * to close the multi-select menu
         */
        void onMultiSelectMenuUpdate(Updates updates, List<Integer> positions);

        /**
         * when an item in the multi-select menu has been selected.
         * the selected items in the connected <code>MultiSelectAdapter</code>
         * are cleared before this is called
         *
         * @param actionId of the multiSelect menu item that was selected
         * @param selectedItemPositions positions that were selected when the item was clicked
         * @return true if the click was handled
         */
        boolean onMultiSelectMenuItemSelected(@IdRes int actionId, List<Integer> selectedItemPositions);

        /**
         * when the multi-select menu has been closed
         */
        void onMultiSelectMenuDismissed();
    }

    /**
     * Class for applying an individual
     * round of updates/ui changes to the active
     * multi select menu
     */
    public static final class Updates {
        private boolean dismissMenu;
        private CharSequence menuTitle;
        private Map<Integer, Boolean> itemEnabledChanges;
        private final Context context;

        private Updates(Context context) {
            this.context = context;
        }

        /**
         * Only items set here are touched on prepare; others keep their current enabled state.
         */
        public void setMenuItemEnabled(@IdRes int itemId, boolean enabled) {
            if (itemEnabledChanges == null) {
                itemEnabledChanges = new HashMap<Integer, Boolean>();
            }
            itemEnabledChanges.put(itemId, enabled);
        }

        /**
         * set the supplied string resource as the
         * title of this menu
         *
         * @param stringId of the string resource id
         */
        public void setMenuTitle(@StringRes int stringId) {
            setMenuTitle(context.getResources().getString(stringId));
        }

        /**
         * set the menu title
         *
         * @param menuTitle string title to set to menu
         */
        public void setMenuTitle(CharSequence menuTitle) {
            this.menuTitle = menuTitle;
        }

        /**
         * when <code>true</code> this will release the multi-select menu and dismiss the <code>ActionMode</code>
         * @param dismissMenu true if you would like to dismiss menu
         */
        public void setDismissMenu(boolean dismissMenu) {
            this.dismissMenu = dismissMenu;
        }
    }
}
