package com.welviro.oetouch.ui.views.recyclers;

import android.support.annotation.IdRes;

/**
 * An event reported by a view of an item: the item's holder, the event id, the id of the view
 * and, for inputs, the entered text.
 */
public class ItemViewEvent<VH extends BaseViewHolder> {
    public final VH holder;
    public final int eventId;
    @IdRes
    public final int viewId;
    /**
     * The entered text for input events. For other events it is whatever the reporter passes,
     * possibly null.
     */
    public final String text;

    public ItemViewEvent(VH holder, int eventId, @IdRes int viewId, String text) {
        this.holder = holder;
        this.eventId = eventId;
        this.viewId = viewId;
        this.text = text;
    }
}
