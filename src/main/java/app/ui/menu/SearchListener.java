package app.ui.menu;

import android.os.Bundle;

/**
 * Supplies the extra data a page passes along with a search started from its action bar.
 */
public interface SearchListener {
    /**
     * Called once on each setupSearch, when the search item is set up.
     */
    Bundle buildArguments();
}
