/*
 * Loads the customer's promotions with loader 0 into an ItemAdapter that is also the ContentHost's
 * content source. A tapped promotion becomes a ProductSearchPage whose SearchInfo holds the
 * promotion's id and name.
 */
package com.welviro.oetouch.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.model.Promotion;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.ui.views.ContentHost;
import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

import app.actionbar.ActionBarState;
import app.checkout.BasePageFragment;
import app.sales.PromoRequests;
import app.ui.menu.MenuHelper;
import ui.list.ItemAdapter;

import java.util.List;

/**
 * Lists the promotions running for the customer (loader id 0); one opens a product search of its
 * products.
 */
public class PromoListPage extends BasePageFragment
    implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<List<Promotion>>,
               ItemAdapter.ItemAdapterBinder<Promotion> {

  @UIOutlet(R.id.title_view)
  private TextView titleView;
  @UIOutlet(R.id.list_view)
  private ListView listView;

  private ItemAdapter<Promotion> adapter;

  @Override
  protected void setupActionBar(ActionBarState actionBarState) {
    actionBarState.setTitleRes(R.string.title_promos);
    actionBarState.setMenuRes(R.menu.standard);
    actionBarState.setState(MenuHelper.MenuState.Products);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflateLayout(inflater, container, R.layout.simple_titled_list, R.id.content_host);
    titleView.setText(R.string.section_select_promo);

    // Rows use simple_list_item and are filled by bind, which casts each row to a TextView, so the
    // layout's root must be a TextView.
    adapter = new ItemAdapter<>(getActivity(), R.layout.simple_list_item, this);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);

    ContentHost contentHost = getContentHost();
    contentHost.setEmptyCaption(R.string.no_promos_found);
    contentHost.setErrorCaption(R.string.msg_promos_error);
    // Because the host watches the adapter, it can show the empty caption when the loaded list is
    // empty.
    contentHost.setContentSource(adapter);
    return root;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public void bind(View view, Promotion item, boolean dropDown) {
    ((TextView)view).setText(item.getName());
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The item is read from the adapter by position, so it always matches what the tapped row
    // shows.
    Promotion promotion = adapter.getItem(position);

    ProductSearchPage.SearchInfo searchInfo = new ProductSearchPage.SearchInfo();
    searchInfo.setSearchPromo(promotion.getId());
    searchInfo.setSearchPromoName(promotion.getName());

    ProductSearchPage searchPage = new ProductSearchPage();
    searchPage.setSearchInfo(searchInfo);
    getNavigator().push(searchPage);
  }

  @NonNull
  @Override
  public Loader<List<Promotion>> onCreateLoader(int id, Bundle args) {
    // The loading state ends through hideLoadingTask on success; on failure showError replaces it.
    getContentHost().showLoadingTask();
    return PromoRequests.promotionsLoader(getActivity());
  }

  @Override
  public void onLoadFinished(@NonNull Loader<List<Promotion>> loader, List<Promotion> data) {
    if (NovoLoader.getError(loader) == null) {
      getContentHost().hideLoadingTask();
      adapter.setItems(data);
    } else {
      getContentHost().showError();
    }
  }

  @Override
  public void onLoaderReset(@NonNull Loader<List<Promotion>> loader) {
    // Dropping the items on reset keeps the list from holding data the loader has released.
    adapter.setItems(null);
  }
}
