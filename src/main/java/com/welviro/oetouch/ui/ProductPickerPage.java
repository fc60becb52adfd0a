/*
 * Lets the user search products by text and pick one for OrderSearchAdvPage. A search action on
 * the input restarts loader 0, and onCreateLoader reads the input's current text, returning an
 * empty-list loader for empty text. Results arrive a page at a time and are appended through
 * addPage; the adapter's load-more callback asks the same loader for the next page. Tapping a
 * product pops this page and hands the product to the OrderSearchAdvPage found among the fragment
 * manager's fragments. setSearchText prefills the input before the page is shown.
 */
package com.welviro.oetouch.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.managers.ProductRequests;
import com.welviro.oetouch.model.Product;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import app.checkout.BasePageFragment;
import app.actionbar.ActionBarState;
import app.display.UpperCaseFilters;
import app.holders.ProductItemHolder;
import ui.list.ItemAdapter;
import ui.list.ProductListAdapter;

import java.util.List;

public class ProductPickerPage extends BasePageFragment implements AdapterView.OnItemClickListener,
  TextView.OnEditorActionListener, LoaderManager.LoaderCallbacks<List<Product>>, ProductListAdapter.LoadMoreListener {

  @UIOutlet(R.id.search_text_input)
  private EditText searchTextInput;
  @UIOutlet(R.id.list_view)
  private ListView listView;
  private ProductListAdapter<Product> productAdapter;
  /**
   * Only the initial text for the input. It is not updated as the user types, and it is saved and
   * restored across recreation.
   */
  private String searchText;
  /**
   * 48dp in pixels, set in onCreateView before any row binds; on a 2.0-density screen it is 96.
   */
  private int thumbnailSize;

  /**
   * Does nothing until a search has created loader 0.
   */
  private void loadMore() {
    Loader loader = getLoaderManager().getLoader(0);
    if (loader != null) {
      NovoLoader.loadMoreResults(loader);
    }
  }

  /**
   * The search page must be back in the fragment manager before it is looked up. The first
   * OrderSearchAdvPage found receives the product; if there is none, the choice is dropped.
   */
  private void selectProduct(Product product) {
    if (product == null) return;

    getNavigator().navigateBack();
    FragmentManager fragMan = getFragmentManager();
    // getFragments lists only the added pages, so the pop is run now to bring the search page back
    fragMan.executePendingTransactions();
    for (Fragment fragToCheck : fragMan.getFragments()) {
      if (fragToCheck instanceof OrderSearchAdvPage) {
        ((OrderSearchAdvPage)fragToCheck).onProductSelected(product);
        break;
      }
    }
  }

  @Override
  public void onLoaderReset(@NonNull Loader<List<Product>> loader) {
    getContentHost().hideLoadingTask();
    productAdapter.setItems(null);
  }

  @Override
  public void onLoadFinished(@NonNull Loader<List<Product>> loader, List<Product> data) {
    if (NovoLoader.getError(loader) == null) {
      // Pages are appended rather than replacing the items, and each page arrives with its paging
      // info so load-more can continue from it.
      productAdapter.addPage(data, NovoLoader.getPagingInfo(loader));
      getContentHost().hideLoadingTask();
    }
    else {
      getContentHost().showError();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // a saved instance state indicates the page has been recreated - on a fresh
    // page the loader is started when a search is submitted
    if (savedInstanceState != null) {
      getLoaderManager().initLoader(0, null, this);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      searchText = savedInstanceState.getString("search_text");
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflateLayout(inflater, container, R.layout.page_order_search_adv_prd_sel, R.id.content_host);
    productAdapter = createProductAdapter();
    productAdapter.attachTo(listView);
    listView.setOnItemClickListener(this);
    getContentHost().setContentSource(productAdapter);
    thumbnailSize = UIUtils.dpToPixels(48, getActivity());

    searchTextInput.setOnEditorActionListener(this);
    UIUtils.requestFocus(searchTextInput, getContext());
    // On recreation the EditText restores its own typed text, so only a fresh page applies
    // searchText.
    if (savedInstanceState == null) {
      searchTextInput.setText(searchText);
    }
    UpperCaseFilters.applyAllCaps(getContext(), searchTextInput);
    return root;
  }

  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
    if (UIUtils.isSearchAction(actionId, keyEvent)) {
      UIUtils.clearFocus(searchTextInput, getActivity());
      // initLoader alone would reuse the existing loader and its old query; destroying it first
      // makes onCreateLoader run with the new text.
      getLoaderManager().destroyLoader(0);
      getLoaderManager().initLoader(0, null, this);
      return true;
    }
    return false;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
    if (id != -1) {
      UIUtils.clearFocus(searchTextInput, getActivity());
      Product product = (Product)adapterView.getItemAtPosition(pos);
      selectProduct(product);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (searchText != null) {
      outState.putString("search_text", searchText);
    }
  }

  @NonNull
  @Override
  public Loader<List<Product>> onCreateLoader(int id, Bundle args) {
    // The query is read from the input when the loader is created. An empty query gets an
    // empty-list loader and no loading state.
    String query = searchTextInput.getText().toString();
    Loader loader;
    if (!StringUtils.isNullOrEmpty(query)) {
      loader = ProductRequests.searchProducts(getActivity(), query, null,
        null, ProductRequests.ProductSortOrder.Description);
      getContentHost().showLoadingTask();
    }
    else {
      loader = NovoLoader.emptyListLoader(getContext());
    }
    return loader;
  }

  private ProductListAdapter<Product> createProductAdapter() {
    return new ProductListAdapter<Product>(getActivity(), R.layout.list_item_product, this,
      new ItemAdapter.ItemAdapterBinder<Product>() {

        @Override
        public void bind(View itemView, Product product, boolean dropDown) {
          // The holder is cached in the row's tag and built once per row view. Add-to-cart is
          // hidden because this list is only for picking.
          ProductItemHolder itemHolder = (ProductItemHolder)itemView.getTag();
          if (itemHolder == null) {
            itemHolder = new ProductItemHolder(itemView, getImageDisplayer(), thumbnailSize);
            itemHolder.setAddToCartVisible(false);
            itemView.setTag(itemHolder);
          }
          itemHolder.bindProduct(product);
        }
      });
  }

  @Override
  protected void setupActionBar(ActionBarState actionBarState) {
    actionBarState.setTitleRes(R.string.title_order_search_adv_prd_sel);
  }

  @Override
  public void onLoadMore() {
    loadMore();
  }

  /**
   * Must be called before the page is pushed, since onCreateView reads it.
   */
  public void setSearchText(String searchText) {
    this.searchText = searchText;
  }
}
