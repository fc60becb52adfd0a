package app.ui.menu;

import android.app.SearchManager;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

import com.maumeesupply.oetouch.R;

/**
 * Sets up the action bar's search item for what the current page searches.
 */
public class MenuHelper {

    public enum MenuState {
        None,
        Products,
        Orders
    }

    private final AppCompatActivity activity;
    private MenuItem searchItem;

    public MenuHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * An expanded search is collapsed before the item is dropped, so the next page does not open
     * with it expanded.
     */
    public void reset() {
        if (searchItem != null) {
            searchItem.collapseActionView();
            searchItem = null;
        }
    }

    /**
     * The search is submitted to the activity as a search intent carrying the listener's
     * arguments; a page that searches nothing hides the item.
     */
    public void setupSearch(MenuItem item, MenuState state, SearchListener listener) {
        searchItem = item;
        // The item is kept even when hidden, so reset can still collapse it later.
        item.setVisible(state != MenuState.None);

        SearchView searchView = (SearchView) item.getActionView();
        // Without an action view there is nothing more to set up; visibility is already applied.
        if (searchView == null) {
            return;
        }

        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        // None also gets the products hint, but there the item is hidden.
        searchView.setQueryHint(activity.getString(state == MenuState.Orders ? R.string.hint_search_orders : R.string.hint_search_products));
        searchView.setAppSearchData(listener != null ? listener.buildArguments() : null);
    }
}
