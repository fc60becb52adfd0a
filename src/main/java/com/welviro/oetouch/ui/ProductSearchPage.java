/*
 * Shows a paged product list for a search described by SearchInfo, which can hold free text, a
 * drill category or a promotion, and lets the user open a product, add it to the cart, change the
 * sort or add a nonstock item. loadProducts settles the sort order and starts loader 0, and
 * onCreateLoader turns SearchInfo into either an empty-list loader or a product search.
 * onLoadFinished fills the adapter, shows or hides the nonstock button, updates the count label
 * and reports the first result of a plain text search to analytics. SearchInfo and sortBy survive
 * recreation through the saved-state Bundle. Add-to-cart runs as task 1 and comes back through
 * onTaskFinished, and a set captureBarcode flag starts the scanner before any search runs.
 */
package com.welviro.oetouch.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.ProductRequests;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductPackInfo;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.oetouch.model.User;
import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.JsonParcelable;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import app.actionbar.ActionBarState;
import app.analytics.AnalyticsTracker;
import app.barcode.BarcodeResult;
import app.checkout.BasePageFragment;
import app.display.ProductDisplayFormatter;
import app.holders.ProductItemHolder;
import app.sales.SettingsStore;
import app.ui.menu.MenuHelper;
import app.ui.menu.SearchListener;
import android.support.v4.content.Loader;
import ui.list.ItemAdapter;
import ui.list.ProductListAdapter;
import dialogs.SortDialog;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ProductSearchPage
    extends BasePageFragment
    implements View.OnClickListener, AdapterView.OnItemClickListener, ProductItemHolder.ProductClickListener,
               LoaderManager.LoaderCallbacks<List<Product>>, TaskManager.TaskManagerCallbacks,
               SortDialog.SortDialogListener, ProductListAdapter.LoadMoreListener {

  /**
   * Created in onCreateView, so setSearchInfo treats a non-null adapter as a sign that the view
   * exists and a load can start.
   */
  private ProductListAdapter<Product> adapter;
  @UIOutlet(R.id.search_text_label) private TextView searchTextLabel;
  @UIOutlet(R.id.search_text_detail) private TextView searchTextDetail;
  @UIOutlet(R.id.search_count_label) private TextView searchCountLabel;
  @UIOutlet(R.id.list_view) private ListView listView;
  @UIOutlet(R.id.add_nonstock_btn) private Button addNonstockButton;
  /**
   * Row thumbnail size, 48dp converted to pixels in onCreateView before any row is bound.
   */
  private int thumbnailSize;
  private SearchInfo searchInfo;
  /**
   * Stays null until loadProducts or onSortSelected sets it, and is saved by its string form;
   * showSortDialog calls getCode on it, so it must be set first.
   */
  private ProductRequests.ProductSortOrder sortBy;
  /**
   * True for a fresh page and after setSearchInfo, false after restore so restored results are not
   * reported again; trackSearch clears it after its one report.
   */
  private boolean shouldTrackSearch;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getTaskManager().initManagerCallbacks(this);
    // initLoader keeps an existing loader 0 and its data, so recreating the page does not search
    // again.
    loadProducts(false);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled scan, a missing barcode result or an empty code leaves the page as it is.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    BarcodeResult barcodeResult = BarcodeResult.fromIntent(data);
    if (barcodeResult == null) {
      return;
    }

    String code = barcodeResult.getBarcode();
    if (StringUtils.isNullOrEmpty(code)) {
      return;
    }

    // The scan-as-description setting decides whether the code becomes search text or opens a
    // product directly.
    boolean searchScanResult = SettingsStore.loadSettings(getContext()).isScanAsDescription();

    if (searchScanResult) {
      // just override the barcode to search with it
      searchInfo.setCaptureBarcode(false);
      searchInfo.setSearchString(code);
      // Restarts loader 0, so an existing one searches the new text.
      loadProducts(true);
    } else {
      // pop the stack and show the scanned product
      getNavigator().popToRoot();

      ProductDetailPage detailPage = new ProductDetailPage();
      // The scanned code fills both of the first two arguments, and setFromScan marks the page as
      // opened from a scan.
      detailPage.setProduct(code, code, null);
      detailPage.setFromScan(true);
      detailPage.setMode(ProductDetailPage.Mode.Search);
      getNavigator().push(detailPage);
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.add_nonstock_btn:
        openAddNonstock();
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Defaults for a new page; a saved Bundle overrides both below.
    this.sortBy = null;
    this.shouldTrackSearch = true;

    if (savedInstanceState != null) {
      String sort = savedInstanceState.getString("sort_by");
      if (sort != null) {
        // The sort was saved with toString and is turned back into the enum with valueOf.
        this.sortBy = ProductRequests.ProductSortOrder.valueOf(sort);
      }
      this.searchInfo = savedInstanceState.getParcelable("search_info");
      // A restored page shows results that were already reported, so tracking stays off.
      this.shouldTrackSearch = false;
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootLayout = inflateLayout(inflater, container, R.layout.page_prd_search, R.id.content_host);

    thumbnailSize = UIUtils.dpToPixels(48, getActivity());

    adapter = createProductAdapter();
    adapter.attachTo(listView);
    listView.setOnItemClickListener(this);

    addNonstockButton.setOnClickListener(this);

    getContentHost().setContentSource(adapter);
    // Promotion searches hide the result count label.
    if (isPromoSearch()) {
      searchCountLabel.setVisibility(View.GONE);
    }

    return rootLayout;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Rows with id -1 are not products and are ignored.
    if (id == -1) {
      return;
    }

    Product product = (Product)parent.getItemAtPosition(position);
    ProductDetailPage detailPage = new ProductDetailPage();
    // Only the product id is passed; the detail page is opened in Search mode.
    detailPage.setProduct(product.getProductId(), null, null);
    detailPage.setMode(ProductDetailPage.Mode.Search);

    getNavigator().push(detailPage);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == R.id.menu_sort) {
      showSortDialog();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (sortBy != null) {
      outState.putString("sort_by", sortBy.toString());
    }
    if (searchInfo != null) {
      outState.putParcelable("search_info", searchInfo);
    }
  }

  @Override
  protected void setupActionBar(ActionBarState actionBarState) {
    int titleRes;
    SearchListener listener = null;

    // For a promotion the menu's search listener carries the current SearchInfo as arguments.
    if (isPromoSearch()) {
      titleRes = R.string.title_promos;
      listener = new SearchInfoArgs(this.searchInfo);
    } else {
      titleRes = R.string.title_product_search;
    }

    actionBarState.setTitleRes(titleRes);
    actionBarState.setMenuRes(R.menu.standard_sort);

    actionBarState.setState(MenuHelper.MenuState.Products, listener);
  }

  @Override
  public void onLoaderReset(@NonNull Loader<List<Product>> loader) {
    getContentHost().hideLoadingTask();
    // When the loader is reset, the count drops to zero and the list empties.
    updateResultCount(0);
    adapter.setItems(null);
  }

  @Override
  public void onSortSelected(String caption, int code) {
    // Finds the sort constant whose code matches the chosen one and restarts loader 0 with it; an
    // unknown code changes nothing.
    for (ProductRequests.ProductSortOrder sort : ProductRequests.ProductSortOrder.values()) {
      if (sort.getCode() == code) {
        sortBy = sort;
        getLoaderManager().restartLoader(0, null, this);
        break;
      }
    }
  }

  @Override
  public void onProductSelected(Product product) {
    if (product == null) {
      return;
    }

    // Without pack info the item is added as one unit in the product's default sales UOM.
    int qty = 1;
    ProductUOMTable.UOM uom = null;

    ProductPackInfo packInfo = product.getPackInfo();
    if (packInfo != null) {
      ProductUOMTable uomTable = product.getUomTable();
      // With pack info, salesQuantity yields the quantity and a UOM name, which is looked up in
      // the product's UOM table.
      Pair<Integer, String> salesQty =
          ProductDisplayFormatter.salesQuantity(packInfo.getSellPackQty(), packInfo.getSellPackUOM(), uomTable);
      qty = salesQty.first;
      uom = product.getUomTable().findUomByName(salesQty.second);
    } else {
      uom = product.getUomTable().getUomByDefaultType(ProductUOMTable.DefaultType.Sales);
    }

    CartManager.NewCartItem item = new CartManager.NewCartItem(product, qty, uom);
    NovoTask addTask = CartManager.createAddTask(item);
    // The item travels with the task so handleAddToCartResult can build its follow-up and message
    // without a field.
    addTask.setExtraData(item);
    // Task id 1 is the id onTaskFinished sends to handleAddToCartResult.
    getTaskManager().startTask(addTask, 1);
  }

  @Override
  @NonNull
  public Loader<List<Product>> onCreateLoader(int id, Bundle args) {
    Loader<List<Product>> loader;

    // No search info, or search text, drill and promo all empty, gives an empty list; only a real
    // search shows the loading indicator.
    if (this.searchInfo == null) {
      loader = NovoLoader.emptyListLoader(getContext());
    } else if (StringUtils.isNullOrEmpty(searchInfo.searchString) &&
        StringUtils.isNullOrEmpty(searchInfo.searchDrill) && StringUtils.isNullOrEmpty(searchInfo.searchPromo)) {
      loader = NovoLoader.emptyListLoader(getContext());
    } else {
      loader = ProductRequests.searchProducts(getActivity(), searchInfo.searchString, searchInfo.searchDrill,
                                              searchInfo.searchPromo, sortBy);
      getContentHost().showLoading();
    }
    return loader;
  }

  @Override
  public void onLoadFinished(@NonNull Loader<List<Product>> loader, List<Product> items) {
    // NovoLoader keeps the error and paging info beside the loader's result, so both are read from
    // the loader.
    Throwable error = NovoLoader.getError(loader);

    if (error == null) {
      PagingInfo pagingInfo = NovoLoader.getPagingInfo(loader);

      adapter.setItems(items, pagingInfo);

      // The nonstock button appears only when the search found nothing and canAddNonstock allows
      // it.
      if (CollectionUtils.isEmpty(items) && canAddNonstock()) {
        addNonstockButton.setVisibility(View.VISIBLE);
      } else {
        addNonstockButton.setVisibility(View.GONE);
      }

      getContentHost().hideLoadingTask();

      // The reported count is the server total when paging info exists, else the rows received: 25
      // rows on the first page of 300 total reports 300.
      int count = pagingInfo == null ? items.size() : pagingInfo.getTotalItems();
      trackSearch(count);

    } else if (error.getMessage() != null && error.getMessage().contains("Please narrow your search")) {
      getContentHost().setContentLoadingFailed(error.getMessage());
      trackSearch(2000);
    } else {
      getContentHost().showError();
    }
    // The label always shows the rows held by the adapter, after errors too.
    updateResultCount(adapter.count());
  }

  /**
   * Before the view exists this only stores the info, and onActivityCreated's loadProducts later
   * uses it; afterwards tracking turns back on and loader 0 restarts.
   */
  public void setSearchInfo(SearchInfo searchInfo) {
    this.searchInfo = searchInfo;
    if (adapter != null) {
      this.shouldTrackSearch = true;
      loadProducts(true);
    }
  }

  /**
   * Called from the detail line's clear icon; emptying the text and restarting makes
   * onCreateLoader search on drill or promo alone, or give an empty list.
   */
  private void clearSearchString() {
    if (this.searchInfo != null) {
      this.searchInfo.setSearchString("");
      loadProducts(true);
    }
  }

  private void loadProducts(boolean restart) {
    if (this.searchInfo == null) {
      return;
    }
    // if the captureBarcode flag is set, clear it and launch scanner
    if (searchInfo.captureBarcode) {
      // Cleared before scanning so a later loadProducts does not launch the scanner again; no
      // loader starts on this branch.
      searchInfo.captureBarcode = false;
      startBarcodeScan();
    } else {
      updateTitle();

      boolean hasDrill = !StringUtils.isNullOrEmpty(searchInfo.searchDrill);

      // Sort order precedence: a sort already chosen or restored, then the user's default for
      // drill or plain searches, then a fixed fallback.
      if (sortBy == null) {
        User user = SessionManager.getCurrentUser();

        if (user != null) {
          if (hasDrill) {
            sortBy = user.getDefaultDrillProductSort();
          } else {
            sortBy = user.getDefaultProductSort();
          }
        }
      }

      if (sortBy == null) {
        if (hasDrill) {
          sortBy = ProductRequests.ProductSortOrder.RelevanceInCategory;
        } else {
          sortBy = ProductRequests.ProductSortOrder.Description;
        }
      }

      // restartLoader drops loader 0's old data so changed search info takes effect; initLoader
      // reuses it.
      if (restart) {
        getLoaderManager().restartLoader(0, null, this);
      } else {
        getLoaderManager().initLoader(0, null, this);
      }
    }
  }

  private void loadMoreResults() {
    // Extra pages go to loader 0 itself; if it was never started nothing happens.
    Loader<List<Product>> loader = getLoaderManager().getLoader(0);

    if (loader != null) {
      NovoLoader.loadMoreResults(loader);
    }
  }

  private void startBarcodeScan() {
    Intent activityIntent = new Intent(getActivity(), BarcodeCaptureActivity.class);
    // The scan result comes back to onActivityResult.
    startActivityForResult(activityIntent, 0);
  }

  private void showSortDialog() {
    if (this.searchInfo == null) {
      return;
    }

    // Drill searches offer their own set of sort choices; the current sort's code preselects one.
    int sortRes =
        StringUtils.isNullOrEmpty(searchInfo.searchDrill) ? R.array.prod_search_sortbys : R.array.drill_prods_sortbys;
    SortDialog.show(getFragmentManager(), R.string.action_sortby, sortRes, sortBy.getCode(), "sort-by", this);
  }

  private boolean canAddNonstock() {
    User user = SessionManager.getCurrentUser();
    // Nonstock entry needs a user allowed to add products not found, an existing search, no drill
    // category and no promotion.
    return (user != null && user.getProductNotFoundAllowed() && searchInfo != null &&
            StringUtils.isNullOrEmpty(searchInfo.searchDrill) && !isPromoSearch());
  }

  private void openAddNonstock() {
    AddNonstockPage page = new AddNonstockPage();
    // The nonstock page is prefilled with the current search text, or null when there is no
    // search.
    page.init(AddNonstockPage.Mode.AddToCart, searchInfo != null ? searchInfo.searchString : null);

    getNavigator().push(page);
  }

  private void handleAddToCartResult(NovoTaskResult result) {
    if (result.succeeded()) {
      // The extra data is the NewCartItem attached in onProductSelected.
      CartManager.NewCartItem item = (CartManager.NewCartItem)result.getExtraData();
      Intent intent = AddToCartPrompt.getFollowUpIntent(item.product, getContext());

      // A null follow-up intent means no follow-up screen, so only the toast is shown.
      if (intent == null) {
        // Without a follow-up screen a toast tells the quantity added.
        String message = getResources().getQuantityString(R.plurals.toast_added_to_cart, item.quantity, item.quantity);
        showToast(message);
      } else {
        startActivity(intent);
      }

    } else {
      // On failure the task's error is shown in a dialog.
      OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_add_to_cart_error, result.getError());
    }
  }

  private ProductListAdapter<Product> createProductAdapter() {
    return new ProductListAdapter<>(getActivity(), R.layout.list_item_product, this,
                                    new ItemAdapter.ItemAdapterBinder<Product>() {

          @Override
          public void bind(View view, Product item, boolean dropDown) {
            // Each recycled row view keeps its holder in its tag, so the holder is built once per
            // view.
            ProductItemHolder holder = (ProductItemHolder)view.getTag();
            if (holder == null) {
              holder = new ProductItemHolder(view, getImageDisplayer(), thumbnailSize);
              holder.setAddToCartVisible(true);
              // The holder reports add-to-cart taps back to this page's onProductSelected.
              holder.setListener(ProductSearchPage.this);
              view.setTag(holder);
            }

            holder.bindProduct(item);
          }
        });
  }

  @SuppressLint("ClickableViewAccessibility")
  private void updateTitle() {
    // Title precedence: drill name, then promotion name with an optional detail line, then the
    // search text, then the default title.
    if (this.searchInfo == null) {
      searchTextLabel.setText(R.string.title_product_search);
    } else if (!StringUtils.isNullOrEmpty(searchInfo.searchDrillName)) {
      searchTextLabel.setText(this.searchInfo.searchDrillName);
    } else if (!StringUtils.isNullOrEmpty(this.searchInfo.searchPromoName)) {
      searchTextLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      searchTextLabel.setText(this.searchInfo.searchPromoName);

      String searchDetails;

      // Inside a promotion, typed text appears as a "label: text" detail line whose white-tinted
      // icon clears the text when tapped.
      if (!StringUtils.isNullOrEmpty(this.searchInfo.getSearchString())) {
        String prefix = getResources().getString(R.string.prod_search_label);
        searchDetails = String.format("%s: %s", prefix, this.searchInfo.getSearchString());
        searchTextDetail.setVisibility(View.VISIBLE);
        searchTextDetail.setText(searchDetails);
        searchTextDetail.setOnTouchListener(new ClearDrawableTouchListener());

        UIUtils.tintCompoundDrawables(this, searchTextDetail, android.R.color.white);
      } else {
        searchTextDetail.setVisibility(View.GONE);
      }
    } else if (StringUtils.isNullOrEmpty(this.searchInfo.searchString)) {
      searchTextLabel.setText(R.string.title_product_search);
    } else {
      searchTextLabel.setText(this.searchInfo.searchString);
    }
  }

  private void updateResultCount(int count) {
    // A count of zero uses the no-products string instead of the plural.
    String message = UIUtils.getQuantityString(getResources(),
                                               R.plurals.products_found,
                                               R.string.no_products_found,
                                               count,
                                               count);
    searchCountLabel.setText(message);
  }

  private boolean isPromoSearch() {
    return searchInfo != null && !StringUtils.isNullOrEmpty(searchInfo.getSearchPromo());
  }

  private void trackSearch(int count) {
    boolean isDrillEmpty = StringUtils.isNullOrEmpty(searchInfo.getSearchDrill());
    boolean isPromoEmpty = StringUtils.isNullOrEmpty(searchInfo.getSearchPromo());
    // Only plain text searches are reported, and only once until shouldTrackSearch is set again.
    if (shouldTrackSearch && isDrillEmpty && isPromoEmpty) {
      shouldTrackSearch = false;
      String searchItem = searchInfo.getSearchString();
      AnalyticsTracker.trackSearch(searchItem, "Products", count, getContext());
    }
  }

  /**
   * Search criteria saved as JSON in a Parcelable; the page reads its private fields directly,
   * which Java allows for a nested class.
   */
  public static class SearchInfo extends JsonParcelable {

    @JsonIgnore
    public static final Parcelable.Creator<SearchInfo> CREATOR = JsonParcelable.createCreator(SearchInfo.class);

    private String searchDrill;
    private String searchDrillName;
    private String searchPromo;
    private String searchPromoName;
    private String searchString;
    /**
     * One-shot flag: loadProducts clears it and opens the scanner instead of searching.
     */
    private boolean captureBarcode;

    public String getSearchDrill() {
      return searchDrill;
    }

    public String getSearchDrillName() {
      return searchDrillName;
    }

    public String getSearchPromo() {
      return searchPromo;
    }

    public String getSearchPromoName() {
      return searchPromoName;
    }

    public String getSearchString() {
      return searchString;
    }

    public boolean isCaptureBarcode() {
      return captureBarcode;
    }

    public void setCaptureBarcode(boolean captureBarcode) {
      this.captureBarcode = captureBarcode;
    }

    public void setSearchDrill(String drillId) {
      this.searchDrill = drillId;
    }

    public void setSearchDrillName(String drillName) {
      this.searchDrillName = drillName;
    }

    public void setSearchPromo(String promoId) {
      this.searchPromo = promoId;
    }

    public void setSearchPromoName(String promoName) {
      this.searchPromoName = promoName;
    }

    public void setSearchString(String searchString) {
      this.searchString = searchString;
    }
  }

  @Override
  public void onLoadMore() {
    loadMoreResults();
  }

  @Override
  public void onTaskFinished(int taskId, NovoTaskResult result) {

    switch (taskId) {
      case 1:
        handleAddToCartResult(result);
        break;
    }
  }

  // clears the search string when the right-hand drawable is tapped
  private class ClearDrawableTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Index 2 is the right-hand entry in the left, top, right, bottom array from
      // getCompoundDrawables.
      final int DRAWABLE_RIGHT = 2;
      final int DRAWABLE_OFFSET = 10;

      Drawable[] drawables = searchTextDetail.getCompoundDrawables();
      Drawable drawable = drawables.length >= DRAWABLE_RIGHT + 1 ? drawables[DRAWABLE_RIGHT] : null;

      boolean processed = false;

      if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
        int startX = (int)event.getX();
        int startY = (int)event.getY();
        Rect imgRect = drawable.getBounds();

        int endX = v.getWidth() - v.getPaddingRight() + DRAWABLE_OFFSET;
        int endY = v.getHeight() - v.getPaddingBottom() + DRAWABLE_OFFSET;

        // The hit box spans the drawable's width plus a 10px margin: width 400, right padding 16
        // and drawable width 24 give x from 350 to 394.
        int minX = v.getWidth() - v.getPaddingRight() - imgRect.width() - DRAWABLE_OFFSET;
        // Vertically the box runs from 10px above the top padding to 10px below the bottom padding
        // edge.
        int minY = v.getPaddingTop() - DRAWABLE_OFFSET;

        if (startX >= minX && startX <= endX && startY >= minY && startY <= endY) {
          clearSearchString();
          processed = true;
        }
      }

      // True consumes the press that cleared the text; any other touch goes on to normal handling.
      return processed;
    }
  }

  /**
   * Wraps SearchInfo so the action bar menu can pass it on as Bundle arguments.
   */
  private static class SearchInfoArgs implements SearchListener {
    private final SearchInfo searchInfo;

    public SearchInfoArgs(SearchInfo searchInfo) {
      this.searchInfo = searchInfo;
    }

    @Override
    public Bundle buildArguments() {
      Bundle b = new Bundle();
      b.putParcelable("com.welviro.extra.search_info", searchInfo);
      return b;
    }
  }
}
