/*
 * Shows products from a search run elsewhere, handed in through setSearch, and lets the user pick
 * one to queue. SearchInfo holds the search text and every result loaded so far; it is saved in
 * the Bundle and preloaded into the adapter when the view is built. Scrolling for more calls
 * runSearch, which starts task 1 with the current paging info, and handleSearchResult merges the
 * new page onto earlier ones. Picking a row adds the product to PendingProductQueue, returns to
 * the root page and shows how many products are pending.
 */
package com.welviro.oetouch.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.managers.PendingProductQueue;
import com.welviro.oetouch.managers.ProductRequests;
import com.welviro.oetouch.model.Product;
import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.views.ContentHost;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.JsonParcelable;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import app.actionbar.ActionBarState;
import app.checkout.BasePageFragment;
import app.holders.ProductItemHolder;
import ui.list.ItemAdapter;
import ui.list.ProductListAdapter;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class QuickPadSearchPage
    extends BasePageFragment
    implements AdapterView.OnItemClickListener, TaskManager.TaskManagerCallbacks,
               ProductListAdapter.LoadMoreListener {

  private ProductListAdapter<Product> adapter;
  @UIOutlet(R.id.search_text_label) private TextView searchTextLabel;
  @UIOutlet(R.id.search_count_label) private TextView searchCountLabel;
  @UIOutlet(R.id.list_view) private ListView listView;
  private int thumbnailSize;
  /**
   * Holds the search text and all results loaded so far; the adapter's rows are rebuilt from it.
   */
  private SearchInfo searchInfo;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Registers for task results; extra pages come from tasks rather than loaders.
    getTaskManager().initManagerCallbacks(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      // Restored results reach the adapter in createAdapter, since onCreateView runs after
      // onCreate.
      this.searchInfo = savedInstanceState.getParcelable("search_info");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootLayout = inflateLayout(inflater, container, R.layout.page_search, R.id.content_host);

    thumbnailSize = UIUtils.dpToPixels(48, getActivity());

    searchTextLabel.setText(R.string.title_sel_product);

    adapter = createAdapter();
    adapter.attachTo(listView);
    listView.setOnItemClickListener(this);

    ContentHost contentHost = getContentHost();
    contentHost.setEmptyCaption(R.string.no_products_found);
    contentHost.setErrorCaption(R.string.title_prod_search_error);
    contentHost.setContentSource(adapter);

    // The label shows the count of preloaded results and is hidden when there are none.
    updateResultCount();

    return rootLayout;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Rows with id -1 are not products and are ignored.
    if (id == -1) {
      return;
    }

    Product product = (Product)parent.getItemAtPosition(position);
    PendingProductQueue.addPending(product);

    getNavigator().popToRoot();

    // The count comes from the queue, so it includes products picked earlier, not just this one.
    int count = PendingProductQueue.pendingCount();
    String message = getResources().getQuantityString(R.plurals.toast_qp_items_added, count, count);
    showMessage(message, false);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (this.searchInfo != null) {
      outState.putParcelable("search_info", this.searchInfo);
    }
  }

  @Override
  protected void setupActionBar(ActionBarState actionBarState) {
    actionBarState.setTitleRes(R.string.title_quickpad);
  }

  /**
   * Only stores the values; createAdapter reads them, so a call after the view is built does not
   * refresh the list.
   */
  public void setSearch(String searchText, Product.ProductList searchResults) {
    searchInfo = new SearchInfo();
    searchInfo.searchText = searchText;
    searchInfo.searchResults = searchResults;
  }

  @Override
  public void onLoadMore() {
    runSearch();
  }

  @Override
  public void onTaskFinished(int taskId, NovoTaskResult result) {

    switch (taskId) {
      case 1:
        handleSearchResult(result);
        break;
    }

  }

  private void handleSearchResult(NovoTaskResult result) {
    if (result.succeeded()) {
      getContentHost().hideLoadingTask();

      // A successful search task's value is a ProductList.
      mergeResults((Product.ProductList)result.getValue());
    } else {
      getContentHost().showError();
    }
  }

  /**
   * Keeps one growing list. Earlier pages are put in front of the new page, and the new page's
   * paging info becomes current. If the new page is empty, the earlier pages are kept.
   */
  private void mergeResults(Product.ProductList searchResults) {
    if (searchResults == null) {
      return;
    }

    if (searchInfo == null) {
      searchInfo = new SearchInfo();
    }

    // prepend the previously loaded results to the newly loaded ones
    if (searchInfo.searchResults != null) {
      List<Product> originalList = searchInfo.searchResults.getProducts();
      if (CollectionUtils.hasItems(originalList)) {
        List<Product> latestList = searchResults.getProducts();
        if (CollectionUtils.hasItems(latestList)) {
          // addAll at index 0 changes the new page's own list: 20 earlier rows and 20 new rows
          // make one 40-row list.
          latestList.addAll(0, originalList);
        } else {
          // An empty new page keeps the earlier rows but still takes its own paging info.
          searchResults.setProducts(originalList);
        }
      }
    }

    // The merged page becomes the stored results, so the next runSearch pages on from its paging
    // info.
    searchInfo.searchResults = searchResults;
    adapter.setItems(searchResults.getProducts(), searchResults.getPagingInfo());
    updateResultCount();
  }

  private void runSearch() {
    if (searchInfo == null) {
      return;
    }

    // With no stored results the paging info is null.
    PagingInfo pagingInfo = searchInfo.searchResults != null ? searchInfo.searchResults.getPagingInfo() : null;
    NovoTask searchTask =
        ProductRequests.searchProductsTask(searchInfo.searchText, null, ProductRequests.ProductSortOrder.Description,
                                           pagingInfo);
    getTaskManager().startTask(searchTask, 1);
  }

  private ProductListAdapter<Product> createAdapter() {

    ProductListAdapter<Product> adapter =
        new ProductListAdapter<>(getActivity(), R.layout.list_item_product, this,
                                 new ItemAdapter.ItemAdapterBinder<Product>() {

          @Override
          public void bind(View view, Product item, boolean dropDown) {
            ProductItemHolder holder = (ProductItemHolder)view.getTag();
            if (holder == null) {
              holder = new ProductItemHolder(view, getImageDisplayer(), thumbnailSize);
              // Add-to-cart is hidden and no listener is set; rows respond only through
              // onItemClick.
              holder.setAddToCartVisible(false);
              view.setTag(holder);
            }

            holder.bindProduct(item);
          }
        });

    // Preloads results from setSearch or the saved state without starting a task.
    if (searchInfo != null && searchInfo.searchResults != null) {
      adapter.setItems(searchInfo.searchResults.getProducts(), searchInfo.searchResults.getPagingInfo());
    }

    return adapter;
  }

  private void updateResultCount() {
    int count = adapter.count();
    String message = UIUtils.getQuantityString(getResources(),
                                               R.plurals.products_found,
                                               R.string.no_products_found,
                                               count,
                                               count);
    searchCountLabel.setText(message);
    // The label is hidden when the list is empty.
    searchCountLabel.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
  }

  public static class SearchInfo extends JsonParcelable {

    @JsonIgnore
    public static final Parcelable.Creator<SearchInfo> CREATOR = JsonParcelable.createCreator(SearchInfo.class);

    private Product.ProductList searchResults;
    private String searchText;

    public Product.ProductList getSearchResults() {
      return searchResults;
    }

    public String getSearchText() {
      return searchText;
    }

    public void setSearchResults(Product.ProductList searchResults) {
      this.searchResults = searchResults;
    }

    public void setSearchText(String searchText) {
      this.searchText = searchText;
    }

  }
}
