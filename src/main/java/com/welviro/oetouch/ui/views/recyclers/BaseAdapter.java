/*
 * Keeps a set of selected positions for a RecyclerView and connects it to a MultiSelectMenu and to
 * item listeners. Each bind hands the shared ItemViewActionListener to the holder and applies the
 * stored checked state. A tap on the checked indicator comes back through that listener: it
 * toggles the position, rebinds the position, and asks the menu to refresh its title or dismiss.
 * Selections survive recreation only if saveInstanceState runs in the activity and the same bundle
 * reaches the constructor or restoreInstanceState.
 */
package com.welviro.oetouch.ui.views.recyclers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * a multi select <code>RecyclerView.Adapter</code> that
 * allows users to toggle items with a supplied checked indicator
 */
public abstract class BaseAdapter<VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> implements MultiSelectAdapter {
    private static final String CHECKED_KEY = "recycler.BaseAdapeter.checkedPositions";
    protected final Context context;
    private MultiSelectMenu contextMenu;
    private OnItemClickListener<VH> onItemClickListener;
    private OnItemViewEventListener onItemViewEventListener;
    /**
     * Keyed by adapter position, not by item, so a selection stays on its position when data
     * moves; unchecking stores false rather than removing the key.
     */
    private final SparseBooleanArray checkedPositions;
    private final ItemViewActionListener itemViewActionListener;

    public BaseAdapter(Context context, Bundle savedInstanceState) {
        this.context = context;

        checkedPositions = new SparseBooleanArray();
        itemViewActionListener = new ItemViewActionListener();

        if (savedInstanceState != null) restoreInstanceState(savedInstanceState);
    }

    @Override
    public void clearSelectedItems() {
        // notifyDataSetChanged rebinds every visible holder so its indicator is set unchecked. The
        // menu update then sees no selections and dismisses, unless its callback changes that.
        checkedPositions.clear();
        notifyDataSetChanged();

        if (contextMenu != null) contextMenu.update();
    }

    @Override
    public List<Integer> getSelectedItemPositions() {
        List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0, size = checkedPositions.size(); i < size; i++) {
            // Skips keys that a toggle-off left as false. Keys come out in ascending order, so
            // checking 7 and then 2 yields [2, 7].
            if (checkedPositions.valueAt(i)) positions.add(checkedPositions.keyAt(i));
        }
        return positions;
    }

    /**
     * <p/>
     * restores the selected positions of this adapter
     * from the <code>savedState</code>, which should
     * be the same bundle provided when the <code>Activity</code>
     * was created
     */
    public void restoreInstanceState(Bundle savedState) {
        int[] checkedPositions = savedState.getIntArray(CHECKED_KEY);
        // Adds to the current set without clearing it. A missing key, as when nothing was selected
        // at save time, leaves the set untouched.
        if (checkedPositions != null && checkedPositions.length > 0) {
            for (int selectedPosition : checkedPositions) {
                this.checkedPositions.put(selectedPosition, true);
            }
        }
    }

    /**
     * <p/>
     * called in the <code>onSaveInstanceState</code>
     * method of the activity to save the selected positions
     * of this adapter. The <code>outState</code> should
     * be the same bundle that will be provided
     * when the <code>Activity</code> is created
     */
    public void saveInstanceState(Bundle outState) {
        List<Integer> selectedItemPositions = getSelectedItemPositions();
        final int size = selectedItemPositions.size();
        // With no selection the key is not written at all.
        if (size > 0) {
            int[] ints = new int[size];
            for (int i = 0; i < size; ++i) {
                ints[i] = selectedItemPositions.get(i);
            }
            outState.putIntArray(CHECKED_KEY, ints);
        }
    }

    public void setMultiSelectMenu(@MenuRes int menuRes, MultiSelectMenu.Callback callback) {
        MultiSelectMenu menu = new MultiSelectMenu(context, menuRes, callback);
        setMultiSelectMenu(menu);
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // The default three-argument bind delegates to the subclass's two-argument bind. Subclass
        // binding therefore runs first, and the listener and checked state are applied after it.
        super.onBindViewHolder(holder, position, payloads);

        holder.setOnViewActionListener(itemViewActionListener);
        holder.setChecked(checkedPositions.get(position));
    }

    public void setMultiSelectMenu(MultiSelectMenu multiSelectMenu) {
        contextMenu = multiSelectMenu;
        if (multiSelectMenu != null) {
            // The menu reads selections back through the adapter, so this link must be set before
            // update. With restored selections, that update shows the menu at once.
            multiSelectMenu.setAdapter(this);
            multiSelectMenu.update();
        }
    }

    public MultiSelectMenu getMultiSelectMenu() {
        return contextMenu;
    }

    public void setOnItemClickListener(OnItemClickListener<VH> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemViewEventListener(OnItemViewEventListener<VH> onItemViewEventListener) {
        this.onItemViewEventListener = onItemViewEventListener;
    }

    public interface OnItemClickListener<IH extends BaseViewHolder> {
        public void onItemClick(IH holder);
    }

    private class ItemViewActionListener implements BaseViewHolder.OnViewActionListener {
        @Override
        public void onViewCheckedIndicatorClick(BaseViewHolder holder) {
            // A holder not bound to a valid position (being removed, or before layout) yields -1,
            // which is ignored.
            final int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            boolean checked = checkedPositions.get(position);

            // Example: unchecked position 4 becomes true, and notifyItemChanged rebinds it so
            // setChecked shows the new state.
            checkedPositions.put(position, !checked);
            notifyItemChanged(position);

            if (contextMenu != null) contextMenu.update();
        }

        @Override
        public void onViewClick(BaseViewHolder holder) {
            // The cast is unchecked; holders bound by this adapter are of type VH.
            if (onItemClickListener != null) onItemClickListener.onItemClick((VH) holder);
        }

        @Override
        public void onViewEvent(BaseViewHolder holder, int eventId, @IdRes int viewId, String text) {
            // Events from a holder that is no longer bound to a position (-1) are dropped.
            if (onItemViewEventListener != null && holder.getAdapterPosition() >= 0) {
                ItemViewEvent<VH> event = new ItemViewEvent<VH>((VH) holder, eventId, viewId, text);
                onItemViewEventListener.onItemViewEvent(event);
            }
        }

        /**
         * Drag reports are ignored by this adapter.
         */
        @Override
        public void onViewDrag(BaseViewHolder holder) {
        }
    }
}
