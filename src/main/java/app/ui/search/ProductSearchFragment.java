/*
 * Product search page used inside order editing. Typed text, a scanned barcode or an intercepted
 * URL is written into the search input, and performSearch then restarts loader 0. onCreateLoader
 * reads that input to build the request, and onLoadFinished fills the list or shows an error
 * state. onLoadMore asks the same loader 0 for further pages. The autocomplete shows one fixed
 * suggestion; choosing it sends the typed text to the host activity's search bridge and leaves the
 * page. The host activity must be an OrderEditActivity.
 */
package app.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.managers.ProductRequests;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.BarcodeCaptureActivity;
import com.welviro.oetouch.ui.ProductDetailPage;
import com.welviro.oetouch.ui.orderedit.OrderEditActivity;
import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import java.util.Arrays;
import java.util.List;

import app.actionbar.ActionBarState;
import ui.list.ItemAdapter;
import ui.list.ProductListAdapter;
import app.barcode.BarcodeResult;
import app.checkout.BasePageFragment;
import app.holders.ProductItemHolder;

public class ProductSearchFragment extends BasePageFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, LoaderManager.LoaderCallbacks<List<Product>>, ProductListAdapter.LoadMoreListener, ItemAdapter.ItemAdapterBinder<Product> {

    @UIOutlet(R.id.search_text_input)
    private AutoCompleteTextView searchInput;
    @UIOutlet(R.id.scan_button)
    private ImageButton scanButton;
    @UIOutlet(R.id.list_view)
    private ListView listView;

    /**
     * Row image size in pixels, derived from 48 dp in onCreateView; bind passes it to each new
     * holder.
     */
    private int imageSize;
    private ProductListAdapter<Product> productAdapter;

    /**
     * Reached from a suggestion click. The cast requires the host to be OrderEditActivity, and the
     * page closes itself after handing over the query.
     */
    private void setSearchQuery(String query) {
        searchInput.setText(query);
        ((OrderEditActivity) getActivity()).getSearchBridge().setSearchQuery(query);
        UIUtils.clearFocus(searchInput, getActivity());

        getNavigator().navigateBack();
    }

    /**
     * A cancelled-looking null result or an empty barcode does nothing. Otherwise the code is
     * written into the input first, because onCreateLoader reads the query from there, not from an
     * argument.
     */
    private void handleScanResult(Intent data) {
        BarcodeResult scanResult = BarcodeResult.fromIntent(data);
        if (scanResult == null)
            return;
        String code = scanResult.getBarcode();
        if (!StringUtils.isNullOrEmpty(code)) {
            searchInput.setText(code);
            performSearch();
        }
    }

    private void performSearch() {
        // Empty input is ignored. Whitespace-only text still passes this length check.
        if (searchInput.getText().length() > 0) {
            // refresh loader
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * Only the product id is passed on; a null item at that position is ignored.
     */
    private void openProductDetail(int position) {
        Product product = productAdapter.getItem(position);
        if (product == null)
            return;
        ProductDetailPage pdp = new ProductDetailPage();
        pdp.setProduct(product.getProductId(), null, null);
        pdp.setMode(ProductDetailPage.Mode.OrderEdit);
        getNavigator().push(pdp);
    }

    @Override
    protected void setupActionBar(ActionBarState actionBarState) {
        actionBarState.setTitleRes(R.string.title_order_detail);
        actionBarState.setNavVisible(true);
        actionBarState.setNavIcon(0);
    }


    @Override
    public void onLoadMore() {
        // Before the first search there is no loader 0, so this does nothing.
        Loader<List<Product>> loader = getLoaderManager().getLoader(0);
        if (loader != null) {
            NovoLoader.loadMoreResults(loader);
        }
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        UIUtils.clearFocus(searchInput, getActivity());
        searchInput.setText(url);
        performSearch();

        return true;
    }

    //region loader management

    @Override
    public void onLoaderReset(@NonNull Loader<List<Product>> loader) {
        // Drops the list contents when the loader goes away.
        getContentHost().showContent();
        productAdapter.setItems(null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Product>> loader, List<Product> data) {
        Throwable exception;
        // On success, the paging info lets the adapter trigger onLoadMore for further pages.
        if ((exception = NovoLoader.getError(loader)) == null) {
            PagingInfo pagingInfo = NovoLoader.getPagingInfo(loader);
            productAdapter.setItems(data, pagingInfo);

            getContentHost().showContent();
        } else {
            // This message gets its own failure text; other errors, with or without a message,
            // show the generic error state.
            if (exception.getMessage() != null && exception.getMessage().contains("Please narrow your search"))
                getContentHost().setContentLoadingFailed(exception.getMessage());
            else
                getContentHost().showError();
        }
    }

    //endregion

    //region bind product item view

    @Override
    public void bind(View view, Product item, boolean selected) {
        // A holder is made once per recycled row view and cached in its tag; later binds reuse it.
        // Add-to-cart is hidden on this page.
        ProductItemHolder holder = (ProductItemHolder) view.getTag();
        if (holder == null) {
            holder = new ProductItemHolder(view, getImageDisplayer(), imageSize);
            holder.setAddToCartVisible(false);
            view.setTag(holder);
        }
        holder.bindProduct(item);
    }

    //endregion

    //region lifecycle

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Focus and the keyboard are requested only on first creation, not when state is restored.
        if (savedInstanceState == null) {
            searchInput.requestFocus();
            InputMethodManager inputMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr != null) {
                inputMgr.showSoftInput(searchInput, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scan_button) {
            // Request code 1 is the one onActivityResult routes to handleScanResult.
            Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before any outlet field below is used.
        View v = inflateLayout(inflater, container, R.layout.page_order_edit_prd, R.id.content_host);

        searchInput.setAdapter(new SuggestionAdapter(getContext()));
        searchInput.setOnEditorActionListener(this);
        searchInput.setOnItemClickListener(new SuggestionClickListener());

        productAdapter = new ProductListAdapter<>(getActivity(), R.layout.list_item_product, this, this);
        listView.setAdapter(productAdapter);
        listView.setOnItemClickListener(this);

        scanButton.setOnClickListener(this);

        imageSize = UIUtils.dpToPixels(48, getActivity());
        // The content host takes its content state from the product adapter.
        getContentHost().setContentSource(productAdapter);
        return v;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only search actions are consumed; returning false lets other editor actions proceed
        // normally.
        if (UIUtils.isSearchAction(actionId, event)) {
            UIUtils.clearFocus(searchInput, getActivity());
            performSearch();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button clears focus first, then leaves the page.
        if (item.getItemId() == android.R.id.home) {
            UIUtils.clearFocus(searchInput, getActivity());
            getNavigator().navigateBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @NonNull
    @Override
    public Loader<List<Product>> onCreateLoader(int id, Bundle args) {
        // The query comes from the current input text. Empty text yields an empty-list loader
        // without showing the loading state.
        String searchQuery = searchInput.getText().toString();
        if(StringUtils.isNullOrEmpty(searchQuery)){
            return NovoLoader.emptyListLoader(getContext());
        }

        // Description is the fallback sort; a logged-in user's default sort replaces it.
        ProductRequests.ProductSortOrder sortOrder = ProductRequests.ProductSortOrder.Description;
        User user = SessionManager.getCurrentUser();
        if (user != null) {
            sortOrder = user.getDefaultProductSort();
        }

        getContentHost().showLoading();
        return ProductRequests.searchProducts(getActivity(), searchQuery, null, null, sortOrder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are dropped before the request code is checked.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 1:
                handleScanResult(data);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openProductDetail(position);
    }

    //endregion

    //region implementation of autoComplete TextView suggestionAdapter

    private static class SuggestionAdapter extends ArrayAdapter<String> {

        /**
         * Backed by one fixed string. Because the filter below always returns the whole list, that
         * suggestion appears for any text.
         */
        private final SuggestionFilter suggestionFilter;

        public SuggestionAdapter(Context context) {
            this(context, android.R.layout.simple_list_item_1, new String[]{context.getResources().getString(R.string.suggest_add_cmt)});
        }

        @SuppressWarnings("Convert2Diamond")
        private SuggestionAdapter(Context context, int resource, String[] data) {
            super(context, resource, data);
            suggestionFilter = new SuggestionFilter(this, data);
        }

        @NonNull
        @Override
        public Filter getFilter() {
            return suggestionFilter;
        }

    }

    private static class SuggestionFilter extends Filter {

        private final BaseAdapter baseAdapter;
        /**
         * The same list every time; it is never narrowed by the query.
         */
        private final List<String> suggestions;
        private String currentQuery;

        @SuppressWarnings("Convert2Diamond")
        public SuggestionFilter(BaseAdapter baseAdapter, String[] suggestions) {
            this.baseAdapter = baseAdapter;
            this.suggestions = Arrays.asList(suggestions);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Remembers the typed text, null becoming the empty string. Every call reports all
            // suggestions, for example count 1 with the single default entry.
            currentQuery = constraint != null ? constraint.toString() : "";
            FilterResults result = new FilterResults();
            result.values = suggestions;
            result.count = suggestions.size();

            return result;
        }

        /**
         * Returns the typed text from the last filtering pass, not the suggestion string.
         */
        public String getCurrentQuery() {
            return currentQuery;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only notifies the adapter; its data never changes.
            baseAdapter.notifyDataSetChanged();
        }

    }

    private class SuggestionClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Submits what the user typed rather than the row that was tapped.
            SuggestionFilter filter = (SuggestionFilter) ((SuggestionAdapter) parent.getAdapter()).getFilter();
            setSearchQuery(filter.getCurrentQuery());
        }
    }

    //endregion

}
