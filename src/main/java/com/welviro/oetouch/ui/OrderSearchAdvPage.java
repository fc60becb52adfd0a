/*
 * Edits one OrderManager.OrderSearchInfo through a form covering order type, order search field
 * and text, product criterion, date range and ship-to. Spinner selections, text watchers and
 * date-picker results write into searchInfo, and refreshSearchViews copies searchInfo back into
 * the widgets. Spinner positions map to enum values in a fixed order that has to match the array
 * resources. When the product search type is ProdId, the product field is a tap target that opens
 * ProductPickerPage, which reports back through onProductSelected. onCreate fills in defaults, the
 * object is saved under "search_info", and the search button hands it to an OrderSearchFragment.
 */
package com.welviro.oetouch.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.StringRes;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.model.Product;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import app.actionbar.ActionBarState;
import app.checkout.BasePageFragment;
import app.checkout.OrderSearchFragment;
import app.display.NumberDisplayFormat;
import app.display.UpperCaseFilters;
import ui.list.LabelAdapter;
import dialogs.DatePickerFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderSearchAdvPage extends BasePageFragment implements View.OnClickListener,
  android.widget.AdapterView.OnItemSelectedListener,
  DatePickerFragment.DateSelectedListener {

  @UIOutlet(R.id.ord_type_picker)
  private Spinner orderTypePicker;
  @UIOutlet(R.id.ord_search_type_picker)
  private Spinner ordSearchTypePicker;
  @UIOutlet(R.id.ord_search_input)
  private EditText ordSearchInput;
  @UIOutlet(R.id.prd_search_type_picker)
  private Spinner prdSearchTypePicker;
  @UIOutlet(R.id.prd_search_input)
  private EditText prdSearchInput;
  @UIOutlet(R.id.st_dt_btn)
  private Button startDateBtn;
  @UIOutlet(R.id.end_dt_btn)
  private Button endDateBtn;
  @UIOutlet(R.id.st_picker)
  private Spinner shipToPicker;
  @UIOutlet(R.id.start_search_btn)
  private FloatingActionButton startSearchBtn;
  /**
   * The single object that every control edits and that startSearch passes on; it is never null
   * once onCreate has run.
   */
  private OrderManager.OrderSearchInfo searchInfo;
  /**
   * Position 0 is the "include all" entry and the session's ship-tos follow, so spinner positions
   * index straight into this list.
   */
  private List<Customer> shipTos;

  /**
   * The placeholder "-1" id is only shown in the list. setShipTo turns position 0 into a null
   * customerId, and refreshSearchViews turns null back into position 0.
   */
  private void initShipToPicker() {
    Customer all = new Customer();
    all.setCustomerId("-1");
    all.setName(getResources().getString(R.string.adv_include_all_st));
    shipTos = new ArrayList<Customer>();
    shipTos.add(all);
    shipTos.addAll(SessionManager.getInstance().getShipTos());

    LabelAdapter<Customer> adapter = new LabelAdapter<Customer>(getActivity(), R.string.adv_shipto_label, shipTos);
    adapter.setLabeler(new LabelAdapter.Labeler<Customer>() {
      @Override
      public String getLabel(Customer customer) {
        return customer != null ? customer.getName() : "";
      }
    });
    shipToPicker.setAdapter(adapter);
    shipToPicker.setOnItemSelectedListener(this);
  }

  /**
   * All three spinners and the ship-to spinner share this page as their listener, and
   * onItemSelected dispatches on the spinner's view id.
   */
  private void setupSpinner(Spinner spinner, @StringRes int labelRes, @ArrayRes int itemsRes) {
    LabelAdapter<String> adapter = LabelAdapter.fromArray(getActivity(), labelRes, itemsRes);
    spinner.setAdapter(adapter);
    spinner.setOnItemSelectedListener(this);
  }

  /**
   * "st_dt" picks the start date and any other id picks the end date. The same id comes back
   * through onDateSelected to updateDate. The picker opens only when the chosen date is set, which
   * onCreate ensures for both dates.
   */
  private void showDatePicker(String id) {
    Date selectedDate = null;
    if (id.equals("st_dt")) {
      selectedDate = searchInfo.startDate;
    }
    else {
      selectedDate = searchInfo.endDate;
    }

    if (selectedDate != null) {
      DatePickerFragment.show(getFragmentManager(), selectedDate, id, this);
    }
  }

  private void refreshSearchViews() {
    // The view check lets setSearchInfo and the setters call this before onCreateView has
    // connected the outlets.
    if (searchInfo == null || orderTypePicker == null) return;

    // Positions are Open 0, Bids 1, Invoices 2, matching setOrderType. Any other order type keeps
    // the default position 2.
    int orderTypePos = 2;
    switch (searchInfo.orderType) {
      case Open:
        orderTypePos = 0;
        break;
      case Invoices:
        orderTypePos = 2;
        break;
      case Bids:
        orderTypePos = 1;
      default:
        break;
    }
    orderTypePicker.setSelection(orderTypePos);

    // refresh order search information
    int ordSearchTypePos = 0;
    int hintRes = R.string.adv_oid_hint;
    // Positions are OrderId 0, CustPO 1, RelNum 2. Any other search type keeps position 0 with the
    // order id hint.
    switch (searchInfo.searchType) {
      case OrderId:
        ordSearchTypePos = 0;
        hintRes = R.string.adv_oid_hint;
        break;
      case CustPO:
        ordSearchTypePos = 1;
        hintRes = R.string.adv_cust_po_hint;
        break;
      case RelNum:
        ordSearchTypePos = 2;
        hintRes = R.string.adv_rel_num_hint;
        break;
      default:
        break;
    }
    ordSearchTypePicker.setSelection(ordSearchTypePos);
    ordSearchInput.setText(searchInfo.searchText);
    ordSearchInput.setHint(hintRes);

    // refresh product search information
    int prdSearchTypePos = 0;
    int productHint = R.string.adv_product_hint;
    // Positions are ProdId 0, Keyword 1, CatNum 2, CustPN 3, the same order setProductSearchType
    // maps back.
    switch (searchInfo.productSearchType) {
      case ProdId:
        prdSearchTypePos = 0;
        productHint = R.string.adv_product_hint;
        break;
      case Keyword:
        prdSearchTypePos = 1;
        productHint = R.string.adv_keyword_hint;
        break;
      case CatNum:
        prdSearchTypePos = 2;
        productHint = R.string.adv_cat_num_hint;
        break;
      case CustPN:
        prdSearchTypePos = 3;
        productHint = R.string.adv_custpn_hint;
      default:
        break;
    }
    prdSearchTypePicker.setSelection(prdSearchTypePos);
    prdSearchInput.setHint(productHint);

    // setText fires SearchTextWatcher. In ProdId mode the watcher writes nothing, so the picked
    // product id in itemText survives while its description is displayed.
    prdSearchInput.setText(searchInfo.searchProduct);
    // In ProdId mode the input takes no typing or focus, and a tap goes to onClick, which opens
    // the product picker. Other modes make it a normal text field without suggestions.
    if (searchInfo.productSearchType == OrderManager.ProductSearchType.ProdId) {
      prdSearchInput.setOnClickListener(this);
      prdSearchInput.setInputType(InputType.TYPE_NULL);
      prdSearchInput.setFocusable(false);
      prdSearchInput.setFocusableInTouchMode(false);
    }
    else {
      // The typeface is captured and restored because setting a visible-password input type
      // switches a TextView to a monospace face.
      Typeface tf = prdSearchInput.getTypeface();
      prdSearchInput.setOnClickListener(null);
      prdSearchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
      prdSearchInput.setFocusable(true);
      prdSearchInput.setFocusableInTouchMode(true);
      prdSearchInput.setTypeface(tf);
    }

    startDateBtn.setText(NumberDisplayFormat.formatDate(searchInfo.startDate));
    endDateBtn.setText(NumberDisplayFormat.formatDate(searchInfo.endDate));

    // A null customerId, or an id that is not in shipTos, leaves position 0 ("all"). For example,
    // an id equal to the third session ship-to matches shipTos index 3.
    int shipToPos = 0;
    if (searchInfo.customerId != null) {
      int i = 0;
      for (Customer shipTo : shipTos) {
        if (shipTo.getCustomerId().equals(searchInfo.customerId)) {
          shipToPos = i;
          break;
        }
        i++;
      }
    }
    shipToPicker.setSelection(shipToPos);
  }

  /**
   * Keeps start no later than end by dragging the other bound along. Picking a start day after the
   * current end moves the end to that same day, and picking an end before the start moves the
   * start down to it.
   */
  private void updateDate(String id, Date selectedDate) {
    if (searchInfo == null) return;
    if (id.equals("st_dt")) {
      searchInfo.startDate = selectedDate;
      if (selectedDate.getTime() > searchInfo.endDate.getTime()) {
        searchInfo.endDate = selectedDate;
      }
    }
    else {
      searchInfo.endDate = selectedDate;
      if (selectedDate.getTime() < searchInfo.startDate.getTime()) {
        searchInfo.startDate = selectedDate;
      }
    }
    refreshSearchViews();
  }

  /**
   * Inverse of the position table in refreshSearchViews; an index outside 0..2 leaves the order
   * type unchanged.
   */
  private void setOrderType(int index) {
    if (searchInfo == null) return;
    switch (index) {
      case 0:
        searchInfo.orderType = OrderManager.OrderType.Open;
        break;
      case 1:
        searchInfo.orderType = OrderManager.OrderType.Bids;
        break;
      case 2:
        searchInfo.orderType = OrderManager.OrderType.Invoices;
        break;
    }
  }

  /**
   * In ProdId mode itemText holds a picked product id and searchProduct its description, while
   * text modes hold typed text in both. Crossing into or out of ProdId therefore clears both, and
   * moving between text modes keeps the typed text. Views are refreshed only when the type
   * actually changed.
   */
  private void setProductSearchType(int index) {
    if (searchInfo == null) return;
    OrderManager.ProductSearchType oldType = searchInfo.productSearchType;
    boolean prodIdSearch = searchInfo.productSearchType == OrderManager.ProductSearchType.ProdId;

    switch (index) {
      case 0:
        searchInfo.productSearchType = OrderManager.ProductSearchType.ProdId;
        break;
      case 1:
        searchInfo.productSearchType = OrderManager.ProductSearchType.Keyword;
        break;
      case 2:
        searchInfo.productSearchType = OrderManager.ProductSearchType.CatNum;
        break;
      case 3:
        searchInfo.productSearchType = OrderManager.ProductSearchType.CustPN;
        break;
    }
    boolean newProdIdSearch = searchInfo.productSearchType == OrderManager.ProductSearchType.ProdId;
    if (prodIdSearch != newProdIdSearch) {
      searchInfo.itemText = null;
      searchInfo.searchProduct = null;
    }
    if (searchInfo.productSearchType != oldType) refreshSearchViews();
  }

  /**
   * Refreshes only on a real change, so a spinner reporting its current position again does not
   * rebuild the form.
   */
  private void setOrderSearchType(int index) {
    if (searchInfo == null) return;
    OrderManager.SearchType oldType = searchInfo.searchType;

    switch (index) {
      case 0:
        searchInfo.searchType = OrderManager.SearchType.OrderId;
        break;
      case 1:
        searchInfo.searchType = OrderManager.SearchType.CustPO;
        break;
      case 2:
        searchInfo.searchType = OrderManager.SearchType.RelNum;
        break;
    }
    if (searchInfo.searchType != oldType) refreshSearchViews();
  }

  /**
   * Position 0 is stored as a null customerId, which stands for all ship-tos; other positions
   * store that entry's id.
   */
  private void setShipTo(int index) {
    if (searchInfo == null) return;
    if (index == 0) {
      searchInfo.customerId = null;
    }
    else {
      Customer selectedShipTo = (Customer)shipToPicker.getItemAtPosition(index);
      searchInfo.customerId = selectedShipTo.getCustomerId();
    }
  }

  @Override
  public void onNavigationChanged(boolean hasMoreItemsAbove) {
    if (hasMoreItemsAbove) {
      startSearchBtn.hide();
    }
    else {
      startSearchBtn.show();
    }
  }

  /**
   * Called by ProductPickerPage after it has navigated back. The id goes into itemText and the
   * description into searchProduct, which refreshSearchViews then shows in the product input.
   */
  void onProductSelected(Product selectedProduct) {
    searchInfo.itemText = selectedProduct.getProductId();
    searchInfo.searchProduct = selectedProduct.getDescription();
    refreshSearchViews();
  }

  /**
   * Before the view exists only the field is set, and onCreateView's refresh applies it later. On
   * recreation, onCreate replaces it with the saved copy.
   */
  public void setSearchInfo(OrderManager.OrderSearchInfo searchInfo) {
    this.searchInfo = searchInfo;
    if (orderTypePicker != null) {
      refreshSearchViews();
    }
  }

  /**
   * The picker's input is prefilled with the current product description.
   */
  void openProductPicker() {
    ProductPickerPage pickerPage = new ProductPickerPage();
    pickerPage.setSearchText(searchInfo.searchProduct);
    getNavigator().push(pickerPage);
  }

  void startSearch() {
    OrderSearchFragment searchFragment = new OrderSearchFragment();
    searchFragment.setSearchInfo(searchInfo);
    getNavigator().push(searchFragment);
  }

  @Override
  public void onClick(View view) {
    switch(view.getId()) {
      case R.id.st_dt_btn:
        showDatePicker("st_dt");
        break;
      case R.id.end_dt_btn:
        showDatePicker("end_dt");
        break;
      case R.id.prd_search_input:
        // Clicks reach here only in ProdId mode, because other modes remove the click listener;
        // the check guards against a stale listener.
        if (searchInfo.productSearchType == OrderManager.ProductSearchType.ProdId) {
          openProductPicker();
        }
        break;
      case R.id.start_search_btn:
        startSearch();
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      searchInfo = savedInstanceState.getParcelable("search_info");
    }

    // The form offers no "All" choice, so All is replaced with Invoices and OrderId. Missing dates
    // default to a range from one month ago to now.
    if (searchInfo == null) {
      searchInfo = new OrderManager.OrderSearchInfo();
    }

    if (searchInfo.orderType == OrderManager.OrderType.All) searchInfo.orderType = OrderManager.OrderType.Invoices;
    if (searchInfo.searchType == OrderManager.SearchType.All) searchInfo.searchType = OrderManager.SearchType.OrderId;
    if (searchInfo.startDate == null) {
      // Calendar.add clamps the day of the month; for example, the 31st of a month that follows a
      // 30-day month becomes the 30th.
      Calendar calendar = Calendar.getInstance();
      calendar.add(Calendar.MONTH, -1);
      searchInfo.startDate = calendar.getTime();
    }
    if (searchInfo.endDate == null) {
      searchInfo.endDate = Calendar.getInstance().getTime();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.page_order_search_adv, container, false);
    // Fills the @UIOutlet fields from root; every widget use below depends on this running first.
    UIUtils.connectUIOutlets(root, this);

    setupSpinner(orderTypePicker, R.string.adv_order_type_label, R.array.adv_order_type_choice);
    setupSpinner(ordSearchTypePicker, R.string.adv_ord_search_title, R.array.adv_ord_search_type_choice);
    setupSpinner(prdSearchTypePicker, R.string.adv_prd_search_title, R.array.adv_prd_search_type_choice);
    initShipToPicker();

    startDateBtn.setOnClickListener(this);
    endDateBtn.setOnClickListener(this);
    startSearchBtn.setOnClickListener(this);

    ordSearchInput.addTextChangedListener(new SearchTextWatcher(R.id.ord_search_input));
    prdSearchInput.addTextChangedListener(new SearchTextWatcher(R.id.prd_search_input));
    UpperCaseFilters.applyAllCaps(getContext(), ordSearchInput, prdSearchInput);
    // Runs after the adapters are attached so that the setSelection calls have items to select.
    refreshSearchViews();

    return root;
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
    if (adapterView == null) return;
    switch (adapterView.getId()) {
      case R.id.ord_type_picker:
        setOrderType(pos);
        break;
      case R.id.st_picker:
        setShipTo(pos);
        break;
      case R.id.prd_search_type_picker:
        setProductSearchType(pos);
        break;
      case R.id.ord_search_type_picker:
        setOrderSearchType(pos);
        break;
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {

  }

  @Override
  public void onResume() {
    super.onResume();
    // Resyncs the widgets when the page comes back to the front, for example after
    // onProductSelected changed searchInfo while the picker was on top.
    refreshSearchViews();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (searchInfo != null) {
      outState.putParcelable("search_info", searchInfo);
    }
  }

  @Override
  protected void setupActionBar(ActionBarState actionBarState) {
    actionBarState.setTitleRes(R.string.title_order_search_adv);
  }

  @Override
  public void onDateSelected(String id, Calendar date) {
    updateDate(id, date.getTime());
  }

  /**
   * One watcher per input; viewId decides which searchInfo field the typed text goes into.
   */
  private class SearchTextWatcher implements TextWatcher {
    private int viewId;

    public SearchTextWatcher(int viewId) {
      this.viewId = viewId;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      if (searchInfo == null) return;
      switch (viewId) {
        case R.id.ord_search_input:
          searchInfo.searchText = charSequence.toString();
          break;
        case R.id.prd_search_input:
          // In ProdId mode the text shown is a picked product's description, so it is not copied
          // back; in text modes both itemText and searchProduct take the typed text.
          if (searchInfo.productSearchType != OrderManager.ProductSearchType.ProdId) {
            searchInfo.itemText = charSequence.toString();
            searchInfo.searchProduct = searchInfo.itemText;
          }
          break;
      }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
  }

}
