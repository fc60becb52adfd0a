package com.welviro.oetouch.ui.views.recyclers;

import java.util.List;

/**
 * An adapter whose items can be selected; a <code>MultiSelectMenu</code> reads and clears the
 * selection through it.
 */
public interface MultiSelectAdapter {
    void clearSelectedItems();

    /**
     * Adapter positions of the selected items, as a MultiSelectMenu reads them.
     */
    List<Integer> getSelectedItemPositions();
}
