/*
 * Loads one product by id or scanned code and shows it, then sends a chosen quantity to the cart
 * or to the order editor. Saved state restores the lookup keys, cart line, mode and scan flag.
 * onActivityCreated registers the task callbacks and starts loader 0, and each delivered product
 * passes through bindProduct, which fills the rows, the related list and the cart bar. Adds from
 * the cart bar and from related rows both go through startCartTask as task 1, and onTaskFinished
 * uses the product carried with the task to choose its message. In OrderEdit mode the cart bar
 * skips the cart and hands the product to the hosting OrderEditActivity.
 */
package com.welviro.oetouch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.ProductRequests;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductPackInfo;
import com.welviro.oetouch.model.ProductSpecifications;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.oetouch.ui.orderedit.OrderEditActivity;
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
import app.checkout.BasePageFragment;
import app.checkout.BranchAvailFragment;
import app.checkout.ProductSpecsFragment;
import app.display.ProductDisplayFormatter;
import app.holders.ProductDetailHolder;
import app.holders.ProductItemHolder;
import app.holders.TitleValueHolder;
import app.sales.SettingsStore;
import app.ui.menu.MenuHelper;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * One product with its numbers, price, availability, pack, specifications, branch availability
 * and related products, and a quantity to put in the cart. Loader id 0 loads the product and task
 * id 1 is the cart task. The mode says where the page was opened: from a cart line (Checkout) the
 * quantity of that line is changed, from the order editor (OrderEdit) it goes to the release edited.
 */
public class ProductDetailPage
    extends BasePageFragment
    implements View.OnClickListener, LoaderManager.LoaderCallbacks<Product>, TaskManager.TaskManagerCallbacks,
               ProductItemHolder.ProductClickListener {

  /**
   * Only Checkout and OrderEdit change behaviour in this page; Search and Group are handled alike.
   * The name is what is saved in state and sent to analytics.
   */
  public enum Mode {
    Search, Group, Checkout, OrderEdit
  }

  /**
   * The cart line a Checkout page was opened for. A sub-item (hasParent) follows its parent's
   * quantity, so it cannot be changed here.
   */
  public static class CartItemInfo extends JsonParcelable {
    /**
     * Parcel creator built by JsonParcelable, which lets the info be stored in the saved-state
     * Bundle under "cart_item".
     */
    @JsonIgnore
    public static final Parcelable.Creator<CartItemInfo> CREATOR = JsonParcelable.createCreator(CartItemInfo.class);

    /**
     * cartId names the line for CartManager.createQuantityTask, while quantity and uom seed the
     * cart bar in bindCartBar.
     */
    public long cartId;
    public int quantity;
    public String uom;
    public boolean hasParent;
  }

  @UIOutlet(R.id.detail_view) private View detailView;
  @UIOutlet(R.id.prod_img_view) private ImageView productImageView;
  @UIOutlet(R.id.cart_bar) private View cartBar;
  @UIOutlet(R.id.qty_input) private EditText qtyInput;
  @UIOutlet(R.id.uom_spinner) private Spinner uomSpinner;
  @UIOutlet(R.id.add_to_cart_btn) private Button addToCartButton;
  @UIOutlet(R.id.related_label) private TextView relatedLabel;
  @UIOutlet(R.id.related_list) private LinearLayout relatedList;

  private ProductDetailHolder detailHolder;
  private TitleValueHolder priceRow;
  private TitleValueHolder listPriceRow;
  private TitleValueHolder availRow;
  private TitleValueHolder shipAvailRow;
  private TitleValueHolder packRow;
  private TitleValueHolder specsRow;
  private TitleValueHolder branchAvailRow;

  /**
   * These five fields are what onSaveInstanceState keeps; productId and upc go unchanged to
   * ProductRequests.loadProduct.
   */
  private String productId;
  private String upc;
  private CartItemInfo cartItemInfo;
  private Mode mode = Mode.Search;
  private boolean fromScan;
  /**
   * Stays null until a load succeeds, which is why onClick and submitToCart check it before
   * acting.
   */
  private Product product;

  /**
   * The product is looked up by id (or part or catalog number); a scanned code is passed as upc
   * too. cartItemInfo is given for a page opened from a cart line.
   */
  public void setProduct(String productId, String upc, CartItemInfo cartItemInfo) {
    // Call before the page is shown: onCreateLoader reads these fields only when loader 0 is first
    // created, so later changes do not reload.
    this.productId = productId;
    this.upc = upc;
    this.cartItemInfo = cartItemInfo;
  }

  public void setMode(Mode mode) {
    this.mode = mode;
  }

  public void setFromScan(boolean fromScan) {
    this.fromScan = fromScan;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restored values replace anything given through the setters; Mode.valueOf reverses the
    // mode.name() written in onSaveInstanceState.
    if (savedInstanceState != null) {
      productId = savedInstanceState.getString("product_id");
      upc = savedInstanceState.getString("upc");
      cartItemInfo = savedInstanceState.getParcelable("cart_item");
      mode = Mode.valueOf(savedInstanceState.getString("mode"));
      fromScan = savedInstanceState.getBoolean("from_scan");
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflateLayout(inflater, container, R.layout.page_product_detail, R.id.content_host);

    detailHolder = new ProductDetailHolder(root);
    priceRow = row(root, R.id.price_row, R.string.detail_price);
    listPriceRow = row(root, R.id.list_price_row, R.string.detail_list_price);
    availRow = row(root, R.id.avail_row, R.string.detail_avail);
    shipAvailRow = row(root, R.id.ship_avail_row, R.string.detail_ship_avail);
    packRow = row(root, R.id.pack_row, R.string.detail_pack);
    specsRow = row(root, R.id.specs_row, R.string.section_tech_specs);
    branchAvailRow = row(root, R.id.branch_avail_row, R.string.title_branch_avail);
    // This row holds no loaded value; it shows a fixed label and opens BranchAvailFragment when
    // tapped.
    branchAvailRow.valueView.setText(R.string.detail_show);

    root.findViewById(R.id.specs_row).setOnClickListener(this);
    root.findViewById(R.id.branch_avail_row).setOnClickListener(this);
    addToCartButton.setOnClickListener(this);
    // The label follows the same isCartLine test that submitToCart uses to choose between a
    // quantity change and an add.
    addToCartButton.setText(isCartLine() ? R.string.action_update_cart : R.string.action_add_to_cart);

    // Nothing is shown until the product has loaded.
    detailView.setVisibility(View.INVISIBLE);
    // Shown when onLoadFinished calls showError; a page opened from a scan gets its own not-found
    // message.
    getContentHost().setErrorCaption(fromScan ? R.string.msg_scan_not_found : R.string.title_prod_detail_error);

    // When the view is rebuilt while the fragment still holds its product (for example on return
    // from a pushed page), the new views are filled at once instead of waiting for the loader.
    if (product != null) {
      bindProduct(product);
    }
    return root;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Registered here so results of task 1 reach onTaskFinished after the fragment is recreated.
    getTaskManager().initManagerCallbacks(this);
    // initLoader reuses an existing loader 0, so a recreated page receives the last result again
    // instead of reloading.
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("product_id", productId);
    outState.putString("upc", upc);
    outState.putParcelable("cart_item", cartItemInfo);
    outState.putString("mode", mode.name());
    outState.putBoolean("from_scan", fromScan);
  }

  @Override
  protected void setupActionBar(ActionBarState actionBarState) {
    actionBarState.setTitleRes(R.string.title_product_detail);
    actionBarState.setMenuRes(R.menu.standard);
    actionBarState.setState(MenuHelper.MenuState.Products);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.add_to_cart_btn:
        submitToCart();
        break;
      case R.id.specs_row:
        // bindRow hides the specs row when there is nothing to count, but a tap before the load
        // finishes still lands here, hence the checks.
        if (product != null && product.getSpecifications() != null) {
          ProductSpecsFragment specsPage = new ProductSpecsFragment();
          specsPage.setSpecs(product.getSpecifications());
          getNavigator().push(specsPage);
        }
        break;
      case R.id.branch_avail_row:
        if (product != null) {
          BranchAvailFragment availPage = new BranchAvailFragment();
          availPage.setProductId(product.getProductId());
          getNavigator().push(availPage);
        }
        break;
      default:
        // A related product row opens that product.
        if (view.getTag(R.id.related_list) instanceof Product) {
          Product related = (Product)view.getTag(R.id.related_list);
          ProductDetailPage detailPage = new ProductDetailPage();
          detailPage.setProduct(related.getProductId(), null, null);
          // The new page gets no cart line and no scan code. OrderEdit carries over so its add
          // still goes to the editor; every other mode becomes Search, so a related page never
          // edits a cart line.
          detailPage.setMode(mode == Mode.OrderEdit ? Mode.OrderEdit : Mode.Search);
          getNavigator().push(detailPage);
        }
        break;
    }
  }

  @NonNull
  @Override
  public Loader<Product> onCreateLoader(int id, Bundle args) {
    // The loading state lasts until onLoadFinished calls showContent or showError.
    getContentHost().showLoading();
    return ProductRequests.loadProduct(getActivity(), productId, upc);
  }

  @Override
  public void onLoadFinished(@NonNull Loader<Product> loader, Product data) {
    // A loader error and a null product are both treated as failure.
    if (NovoLoader.getError(loader) == null && data != null) {
      bindProduct(data);
      // Tracked on every delivery, including the repeat delivery after recreation.
      AnalyticsTracker.trackProductViewed(data, mode.name(), getContext());
      getContentHost().showContent();
    } else {
      getContentHost().showError();
    }
  }

  @Override
  public void onLoaderReset(@NonNull Loader<Product> loader) {
    // The bound views keep the last product.
  }

  /**
   * Adds a related product as ProductSearchPage adds a search result: its sell pack, or one of its
   * sales unit.
   */
  @Override
  public void onProductSelected(Product related) {
    // The pair holds the quantity in first and the unit in second; the unit may be null, as
    // bindCartBar allows for.
    Pair<Integer, ProductUOMTable.UOM> qty = ProductDisplayFormatter.defaultQuantity(related);
    // The related product rides along as extra data so onTaskFinished can find its follow-up
    // screen or report its count.
    startCartTask(CartManager.createAddTask(new CartManager.NewCartItem(related, qty.first, qty.second)), related);
  }

  @Override
  public void onTaskFinished(int taskId, NovoTaskResult result) {
    // Task 1 is the only task this page starts.
    if (taskId != 1) {
      return;
    }
    if (result.succeeded()) {
      Product added = (Product)result.getExtraData();
      // No product means the task was a quantity change of the cart line, which startCartTask gets
      // with null.
      if (added == null) {
        showToast(R.string.toast_cart_updated);
        return;
      }
      // A non-null intent from AddToCartPrompt replaces the toast with a follow-up screen for the
      // added product.
      Intent intent = AddToCartPrompt.getFollowUpIntent(added, getContext());
      if (intent == null) {
        // The identity check separates this page's product from a related one. The page's product
        // reports the typed quantity, so 12 in the field gives "added 12"; a related product
        // reports 1.
        int qty = added == product ? readQuantity() : 1;
        showToast(getResources().getQuantityString(R.plurals.toast_added_to_cart, qty, qty));
      } else {
        startActivity(intent);
      }
    } else {
      OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_add_to_cart_error, result.getError());
    }
  }

  private TitleValueHolder row(View root, int rowId, int titleRes) {
    // getOrCreate reuses a holder already attached to the row view.
    TitleValueHolder holder = TitleValueHolder.getOrCreate(root.findViewById(rowId));
    holder.titleView.setText(titleRes);
    return holder;
  }

  private boolean isCartLine() {
    // Checkout mode without cart info behaves like a plain add.
    return mode == Mode.Checkout && cartItemInfo != null;
  }

  private void bindProduct(Product product) {
    // Kept before the views are filled, so clicks and cart submits use the product now shown.
    this.product = product;
    detailView.setVisibility(View.VISIBLE);

    getImageDisplayer().displaySquare(product.getThumbnailURL(), productImageView, UIUtils.dpToPixels(96, getActivity()));
    detailHolder.descView.setText(product.getDescription());
    bindNumber(detailHolder.epnView, R.string.detail_product_id, product.getProductId());
    bindNumber(detailHolder.custPoView, R.string.your_pn, product.getCustomerPartNumber());
    bindNumber(detailHolder.catNumView, R.string.detail_catalog_number, product.getCatalogNumber());
    bindNumber(detailHolder.upcView, R.string.detail_upc, product.getUpc());

    // A product that can no longer be ordered shows why instead of the cart controls.
    boolean unavailable = ProductDisplayFormatter.isUnavailable(product);
    // The availability's custom message wins; when it is null or empty, the generic unavailable
    // text is shown.
    if (unavailable) {
      String message = product.getAvailability().getCustomMessage();
      detailHolder.noStockMsgView.setText(StringUtils.isNullOrEmpty(message) ? getString(R.string.msg_prod_unavailable) : message);
    }
    detailHolder.noStockMsgView.setVisibility(unavailable ? View.VISIBLE : View.GONE);

    // With pricing hidden, the price row keeps the hidden label while the list price row
    // disappears completely.
    boolean pricesHidden = SettingsStore.loadSettings(getContext()).isHidePricing();
    priceRow.valueView.setText(pricesHidden ? getString(R.string.hidden_price_label) :
        ProductDisplayFormatter.getUnitPriceText(product, getContext(), 0, R.string.hidden_price_label));
    String listPrice = ProductDisplayFormatter.getListPriceText(product, getContext(), 0, 0);
    bindRow(listPriceRow, pricesHidden ? null : listPrice);

    availRow.valueView.setText(ProductDisplayFormatter.getAvailabilityText(product, getContext()));
    // Green-or-red choice comes from the in-stock test on the product's availability.
    availRow.valueView.setTextColor(UIUtils.getColor(getContext(),
        ProductDisplayFormatter.isAvailabilityInStock(product.getAvailability()) ? R.color.app_avail : R.color.app_not_avail));
    bindRow(shipAvailRow, ProductDisplayFormatter.shipQuantityText(product));

    ProductPackInfo packInfo = product.getPackInfo();
    // For a sell pack of 12 with unit "EA", "12" and "EA" fill the qty_value format; no pack info
    // hides the row.
    bindRow(packRow, packInfo == null ? null :
        getString(R.string.qty_value, String.valueOf(packInfo.getSellPackQty()), packInfo.getSellPackUOM()));

    ProductSpecifications specs = product.getSpecifications();
    // Tech specs and external links are counted together: 5 specs and 2 links give 7, shown with
    // the plural for 7. A count of 0 hides the row.
    int specCount = specs == null ? 0 : CollectionUtils.itemCount(specs.getTechSpecs()) + CollectionUtils.itemCount(specs.getExternalLinks());
    bindRow(specsRow, specCount == 0 ? null : getResources().getQuantityString(R.plurals.detail_spec_count, specCount, specCount));

    bindRelated(product.getRelatedProducts());
    bindCartBar(product, unavailable);
  }

  private void bindNumber(TextView view, int formatRes, String value) {
    // An empty number hides its line, so a product without a UPC shows no UPC line.
    if (StringUtils.isNullOrEmpty(value)) {
      view.setVisibility(View.GONE);
    } else {
      view.setVisibility(View.VISIBLE);
      view.setText(getString(formatRes, value));
    }
  }

  /**
   * A row without a value is hidden.
   */
  private void bindRow(TitleValueHolder row, String value) {
    // The title view's parent is taken as the whole row, so the row layout must keep the title
    // directly inside it.
    View rowView = (View)row.titleView.getParent();
    rowView.setVisibility(StringUtils.isNullOrEmpty(value) ? View.GONE : View.VISIBLE);
    row.valueView.setText(value);
  }

  private void bindRelated(List<Product> related) {
    // Cleared on every bind so that binding again does not duplicate rows.
    relatedList.removeAllViews();
    boolean hasRelated = CollectionUtils.hasItems(related);
    relatedLabel.setVisibility(hasRelated ? View.VISIBLE : View.GONE);
    if (!hasRelated) {
      return;
    }

    LayoutInflater inflater = LayoutInflater.from(getActivity());
    int thumbnailSize = UIUtils.dpToPixels(48, getActivity());
    for (Product item : related) {
      View rowView = inflater.inflate(R.layout.list_item_product, relatedList, false);
      ProductItemHolder holder = new ProductItemHolder(rowView, getImageDisplayer(), thumbnailSize);
      // OrderEdit pages hide the row's add button, so onProductSelected cannot add to the cart
      // from there.
      holder.setAddToCartVisible(mode != Mode.OrderEdit);
      holder.setListener(this);
      holder.bindProduct(item);
      rowView.setTag(R.id.related_list, item);
      // Row taps go to onClick, which reads the tag set above; the add button goes to
      // onProductSelected.
      rowView.setOnClickListener(this);
      relatedList.addView(rowView);
    }
  }

  /**
   * The quantity starts at the cart line's, or else at the product's sell pack in its sales unit.
   */
  private void bindCartBar(Product product, boolean unavailable) {
    // The bar is hidden when the product is unavailable or when the cart line is a sub-item.
    boolean canOrder = !unavailable && !(isCartLine() && cartItemInfo.hasParent);
    cartBar.setVisibility(canOrder ? View.VISIBLE : View.GONE);

    // Unit names are listed in table order; a product without a table starts with an empty list.
    List<String> uomNames = new ArrayList<>();
    ProductUOMTable uomTable = product.getUomTable();
    if (uomTable != null && uomTable.getUoms() != null) {
      for (ProductUOMTable.UOM uom : uomTable.getUoms()) {
        uomNames.add(uom.getUom());
      }
    }

    int quantity;
    String uomName;
    if (isCartLine()) {
      quantity = cartItemInfo.quantity;
      uomName = cartItemInfo.uom;
      // A cart line keeps its unit; only its quantity changes.
      uomSpinner.setEnabled(false);
    } else {
      Pair<Integer, ProductUOMTable.UOM> qty = ProductDisplayFormatter.defaultQuantity(product);
      quantity = qty.first;
      uomName = qty.second != null ? qty.second.getUom() : null;
    }
    // A unit missing from the table is appended so it can still be selected: for a table of [EA,
    // BX] and a cart line in "CS", the list becomes [EA, BX, CS] and index 2 is selected.
    if (uomName != null && !uomNames.contains(uomName)) {
      uomNames.add(uomName);
    }

    ArrayAdapter<String> uomAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, uomNames);
    uomAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    uomSpinner.setAdapter(uomAdapter);
    // A null unit gives indexOf -1, which Math.max turns into the first entry.
    uomSpinner.setSelection(Math.max(0, uomNames.indexOf(uomName)));
    qtyInput.setText(String.valueOf(quantity));
  }

  private int readQuantity() {
    return StringUtils.toInt(qtyInput.getText().toString().trim());
  }

  private void submitToCart() {
    if (product == null) {
      return;
    }
    int quantity = readQuantity();
    // Zero or a negative number puts an error on the field and starts no task.
    if (quantity <= 0) {
      qtyInput.setError(getString(R.string.msg_qty_required));
      return;
    }
    UIUtils.hideKeyboard(this);

    if (isCartLine()) {
      // A cart line sends only its new quantity; its unit stays as it was.
      startCartTask(CartManager.createQuantityTask(cartItemInfo.cartId, quantity), null);
    } else {
      String uomName = (String)uomSpinner.getSelectedItem();
      // The selected name is mapped back to its table entry; with no table the unit is null.
      ProductUOMTable.UOM uom = product.getUomTable() != null ? product.getUomTable().findUomByName(uomName) : null;
      if (mode == Mode.OrderEdit) {
        // Back to the order editor, which adds the product as a new line
        ((OrderEditActivity)getActivity()).getSearchBridge().addProduct(product, quantity, uom);
        // Leaves all pushed product pages and returns to the navigator's first page.
        getNavigator().popToRoot();
        return;
      }
      startCartTask(CartManager.createAddTask(new CartManager.NewCartItem(product, quantity, uom)), product);
    }
  }

  /**
   * The added product travels with the task; a quantity change carries none.
   */
  private void startCartTask(NovoTask task, Product added) {
    // onTaskFinished reads this extra back as a Product to choose its message.
    task.setExtraData(added);
    // One id serves both adds and quantity changes, and onTaskFinished tells them apart by the
    // extra data.
    getTaskManager().startTask(task, 1);
  }
}
