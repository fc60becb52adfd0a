/*
 * Shows a paged list of products from the product search request, filtered by searchText and
 * ordered by sortOrder, where a row adds its product to the cart or opens its detail page. Both
 * fields survive recreation through the saved state and are read only in onCreateLoader, so each
 * change to either is followed by restartLoader. Loader results fill productAdapter, which binds
 * rows through bind and asks for the next page through onLoadMore. The header labels are refreshed
 * from the adapter count after every load.
 */
package com.welviro.oetouch.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.ProductRequests;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductPackInfo;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import app.actionbar.ActionBarState;
import app.checkout.BasePageFragment;
import app.display.NumberDisplayFormat;
import app.display.ProductDisplayFormatter;
import app.holders.ProductItemHolder;
import app.ui.menu.MenuHelper;
import dialogs.SortDialog;
import ui.list.ItemAdapter;
import ui.list.ProductListAdapter;

import java.util.List;

/**
 * The reorder pad: the products the customer has ordered before, with the date and order of the
 * last purchase, newest first. A search narrows it to matching products, previously ordered ones
 * first. Rows go to the cart or open the product. Loader id 0 loads the list, task id 1 adds to
 * the cart.
 */
public class ReorderPadFragment extends BasePageFragment
    implements LoaderManager.LoaderCallbacks<List<Product>>, AdapterView.OnItemClickListener,
               ItemAdapter.ItemAdapterBinder<Product>, ProductListAdapter.LoadMoreListener,
               ProductItemHolder.ProductClickListener, TaskManager.TaskManagerCallbacks,
               SortDialog.SortDialogListener {

  private static final int TASK_ADD = 1;

  @UIOutlet(R.id.list_view)
  private ListView listView;
  @UIOutlet(R.id.search_text_label)
  private TextView searchTextLabel;
  @UIOutlet(R.id.search_count_label)
  private TextView searchCountLabel;

  private ProductListAdapter<Product> productAdapter;
  private String searchText;
  /**
   * The default order until the user picks another in the sort dialog or a saved state restores
   * one.
   */
  private ProductRequests.ProductSortOrder sortOrder = ProductRequests.ProductSortOrder.LastDateDesc;
  private int imageSize;

  /**
   * The first label shows the search text, or the page name when there is none. The second reports
   * how many products the adapter now holds.
   */
  private void updateLabels() {
    if (StringUtils.isNullOrEmpty(searchText)) {
      searchTextLabel.setText(R.string.nav_reorderpad);
    } else {
      searchTextLabel.setText(getString(R.string.order_search_text, searchText));
    }

    int count = productAdapter.count();
    // The count is passed twice, once to choose the plural form and once to fill it in, so 3
    // selects the plural wording with 3 in the text.
    searchCountLabel.setText(UIUtils.getQuantityString(getResources(), R.plurals.products_found, R.string.msg_reorder_empty, count, count));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both keys are always written by onSaveInstanceState, so a saved state here always carries a
    // sort order name that valueOf can parse.
    if (savedInstanceState != null) {
      searchText = savedInstanceState.getString("search_text");
      sortOrder = ProductRequests.ProductSortOrder.valueOf(savedInstanceState.getString("sort_order"));
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflateLayout(inflater, container, R.layout.page_search, R.id.content_host);

    imageSize = UIUtils.dpToPixels(48, getActivity());
    // The fragment is passed twice because it implements both the row binder and the load-more
    // listener interfaces.
    productAdapter = new ProductListAdapter<Product>(getActivity(), R.layout.list_item_reorder_product, this, this);
    productAdapter.attachTo(listView);
    listView.setOnItemClickListener(this);

    getContentHost().setEmptyCaption(R.string.msg_reorder_empty);
    getContentHost().setContentSource(productAdapter);
    updateLabels();

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // initLoader reuses a loader that survived recreation, so rotating the screen keeps the
    // current results instead of searching again.
    getLoaderManager().initLoader(0, null, this);
    getTaskManager().initManagerCallbacks(this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("search_text", searchText);
    outState.putString("sort_order", sortOrder.name());
  }

  @Override
  protected void setupActionBar(ActionBarState actionBarState) {
    actionBarState.setTitleRes(R.string.nav_reorderpad);
    actionBarState.setMenuRes(R.menu.standard_sort);
    actionBarState.setState(MenuHelper.MenuState.Products);
  }

  @Override
  public boolean performSearch(String text) {
    // The field must be set before restartLoader, because the new loader reads searchText in
    // onCreateLoader; an empty text loads the unfiltered list.
    searchText = text;
    getLoaderManager().restartLoader(0, null, this);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_sort) {
      SortDialog.show(getFragmentManager(), R.string.action_sortby, R.array.reorder_sortbys, sortOrder.getCode(), "reorder_sort", this);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSortSelected(String caption, int code) {
    // The loop does not stop at the first match, so if two orders share a code the last one wins;
    // a code with no match keeps the current order but still reloads.
    for (ProductRequests.ProductSortOrder order : ProductRequests.ProductSortOrder.values()) {
      if (order.getCode() == code) {
        sortOrder = order;
      }
    }
    getLoaderManager().restartLoader(0, null, this);
  }

  @Override
  public void bind(View view, Product product, boolean dropDown) {
    // Recycled row views keep their holder in the view tag, so it and its listener are created
    // only once per view.
    ProductItemHolder holder = (ProductItemHolder) view.getTag();
    if (holder == null) {
      holder = new ProductItemHolder(view, getImageDisplayer(), imageSize);
      holder.setListener(this);
      view.setTag(holder);
    }
    holder.bindProduct(product);

    TextView lastOrderView = view.findViewById(R.id.last_order_view);
    // Products with no last order date get no last-order line; setting it to GONE is needed
    // because a recycled view may still show a previous product's line.
    if (product.getLastOrderDate() != null) {
      lastOrderView.setText(getString(R.string.reorder_last_value, product.getLastOrderId(),
        NumberDisplayFormat.formatDate(product.getLastOrderDate())));
      lastOrderView.setVisibility(View.VISIBLE);
    } else {
      lastOrderView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Product product = (Product) parent.getItemAtPosition(position);
    // A position with no item behind it is ignored.
    if (product == null) {
      return;
    }

    ProductDetailPage detailPage = new ProductDetailPage();
    detailPage.setProduct(product.getProductId(), null, null);
    getNavigator().push(detailPage);
  }

  /**
   * The add-to-cart button puts in the product's sell pack in its sales unit, as the product
   * search does.
   */
  @Override
  public void onProductSelected(Product product) {
    // Without pack info or a unit table, one unit of the default sales unit is added; with no
    // table at all the unit is null.
    int qty = 1;
    ProductUOMTable uomTable = product.getUomTable();
    ProductUOMTable.UOM uom = uomTable != null ? uomTable.getUomByDefaultType(ProductUOMTable.DefaultType.Sales) : null;

    ProductPackInfo packInfo = product.getPackInfo();
    // With both present, the sell pack quantity and unit are converted by the formatter into a
    // quantity and a unit name, which is then looked up in the same table and replaces the default
    // unit.
    if (packInfo != null && uomTable != null) {
      Pair<Integer, String> salesQty =
        ProductDisplayFormatter.salesQuantity(packInfo.getSellPackQty(), packInfo.getSellPackUOM(), uomTable);
      qty = salesQty.first;
      uom = uomTable.findUomByName(salesQty.second);
    }

    getTaskManager().startTask(CartManager.createAddTask(new CartManager.NewCartItem(product, qty, uom)), TASK_ADD);
  }

  @Override
  public void onTaskFinished(int taskId, NovoTaskResult result) {
    if (taskId != TASK_ADD) {
      return;
    }
    if (result.succeeded()) {
      // The toast always speaks of one item, whatever quantity was added.
      showToast(getResources().getQuantityString(R.plurals.toast_added_to_cart, 1, 1));
    } else {
      OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_add_to_cart_error, result.getError());
    }
  }

  @Override
  public void onLoadMore() {
    // getLoader returns null when no loader with this id exists, for example before
    // onActivityCreated has run.
    Loader<List<Product>> loader = getLoaderManager().getLoader(0);
    if (loader != null) {
      NovoLoader.loadMoreResults(loader);
    }
  }

  @NonNull
  @Override
  public Loader<List<Product>> onCreateLoader(int id, Bundle args) {
    // Runs on every initLoader that creates a loader and every restartLoader, so the loading state
    // shows for each new search or sort.
    getContentHost().showLoading();
    return ProductRequests.loadSearchProducts(getActivity(), sortOrder, searchText);
  }

  @Override
  public void onLoadFinished(@NonNull Loader<List<Product>> loader, List<Product> data) {
    if (NovoLoader.loadSucceeded(loader)) {
      productAdapter.setItems(data, NovoLoader.getPagingInfo(loader));
      getContentHost().hideLoading();
    } else {
      // Clearing the adapter on failure keeps the previous results from staying behind the error.
      productAdapter.setItems(null, null);
      getContentHost().showError();
    }
    // Called on both paths so the count label matches what the adapter now holds, zero after a
    // failure.
    updateLabels();
  }

  @Override
  public void onLoaderReset(@NonNull Loader<List<Product>> loader) {
    // The list belongs to the loader being reset, so the adapter drops it.
    productAdapter.setItems(null, null);
    getContentHost().hideLoading();
  }
}
