/*
 * Extends a list view with a long-press selection mode: rows become checkable, a contextual action
 * bar shows the menu given in configureCheckableActions, and its title counts the checked rows.
 * Every prepare and click hands the listener the checked positions in ascending order, and the
 * listener decides whether an action closes the mode. Rows have no checked state of their own, so
 * each layout pass copies the list's checked state onto them.
 */
package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.maumeesupply.oetouch.R;

import app.display.CheckableView;

import java.util.ArrayList;
import java.util.List;

/**
 * List view whose rows can be checked, after a long press, for the actions of a context menu.
 * The listener gets the checked positions with each menu action.
 */
public class CheckableActionListView extends ListView implements AbsListView.MultiChoiceModeListener {

    public interface OnCheckableActionListener {
        /**
         * @return true if the action was handled; the action menu then closes
         */
        boolean onCheckableActionClick(@IdRes int actionId, List<Integer> checkedPositions);

        void onCheckableActionsDismissed();

        /**
         * @return true if the menu was changed
         */
        boolean onPrepareCheckableAction(Menu menu, List<Integer> checkedPositions);
    }

    @MenuRes
    private int menuRes;
    private OnCheckableActionListener listener;

    public CheckableActionListView(Context context) {
        super(context);
    }

    public CheckableActionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableActionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void configureCheckableActions(@MenuRes int menuRes, OnCheckableActionListener listener) {
        this.menuRes = menuRes;
        this.listener = listener;
        // This choice mode starts the action mode on long press; until this call, rows cannot be
        // checked.
        setChoiceMode(CHOICE_MODE_MULTIPLE_MODAL);
        setMultiChoiceModeListener(this);
    }

    private List<Integer> getCheckedPositions() {
        List<Integer> positions = new ArrayList<Integer>();
        // The array can keep entries whose value is false for rows that were unchecked, so only
        // true values are collected; keys come out in ascending order.
        SparseBooleanArray checked = getCheckedItemPositions();
        if (checked != null) {
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) positions.add(checked.keyAt(i));
            }
        }
        return positions;
    }

    /**
     * Rows are plain layouts; each shows its checked state through its checked_indicator.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Child index i shows adapter position first plus i, so scrolled and recycled rows show
        // the state of the item they now hold.
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            new CheckableView(getChildAt(i)).setChecked(isItemChecked(first + i));
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        mode.setTitle(getResources().getString(R.string.selected_ct, getCheckedItemCount()));
        // invalidate makes the mode call onPrepareActionMode again, so the listener can adapt the
        // menu to the new selection.
        mode.invalidate();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(menuRes, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Without a listener the menu is left as inflated.
        return listener != null && listener.onPrepareCheckableAction(menu, getCheckedPositions());
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (listener != null && listener.onCheckableActionClick(item.getItemId(), getCheckedPositions())) {
            // finish ends the mode, clears the checks and leads to onDestroyActionMode, which
            // tells the listener the actions were dismissed.
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (listener != null) listener.onCheckableActionsDismissed();
    }
}
