package com.welviro.oetouch.ui.views.recyclers;

/**
 * Receives the events the views of a <code>BaseAdapter</code>'s items report.
 */
public interface OnItemViewEventListener<VH extends BaseViewHolder> {
    /**
     * The event's holder tells which item's view reported it.
     */
    void onItemViewEvent(ItemViewEvent<VH> event);
}
