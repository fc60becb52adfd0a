/*
 * Shows one level of a drill tree as a tappable list: the top level when parentDrill is null,
 * otherwise the children of parentDrill. onCreate restores parentDrill, onCreateView builds the
 * adapter, and onActivityCreated then starts loader 0, so the adapter exists before onLoadFinished
 * writes into it. onCreateLoader shows the loading state and requests the drills for parentDrill;
 * onLoadFinished either fills the adapter or shows the error view. Tapping a drill that has
 * sub-drills pushes another DrillListPage for it, and tapping a leaf opens a product search scoped
 * to that drill. parentDrill is set through setParentDrill before the page is pushed and is
 * carried across recreation under "parent_drill".
 */
package com.welviro.oetouch.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.model.Drill;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.ui.views.ContentHost;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.UIOutlet;
import com.maumeesupply.oetouch.R;

import app.actionbar.ActionBarState;
import app.checkout.BasePageFragment;
import app.sales.DrillRequests;
import app.ui.menu.MenuHelper;
import android.support.v4.content.Loader;

import java.util.List;

public class DrillListPage extends BasePageFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<List<Drill>> {

  @UIOutlet(R.id.title_view)
  private TextView titleView;
  @UIOutlet(R.id.list_view)
  private ListView listView;

  /**
   * Null means the root level. It is read for the title in onCreateView and for the request in
   * onCreateLoader.
   */
  private Drill parentDrill;
  /**
   * Created in onCreateView; the loader results are copied into it rather than replacing it, so
   * the list and content host keep one adapter.
   */
  private ArrayAdapter<Drill> drillAdapter;

  /**
   * A leaf drill ends the descent: the search is keyed by the drill's id and shows its description
   * as the drill name.
   */
  private void openProductSearch(Drill drill) {
    ProductSearchPage.SearchInfo searchInfo = new ProductSearchPage.SearchInfo();
    searchInfo.setSearchDrill(drill.getId());
    searchInfo.setSearchDrillName(drill.getDescription());

    ProductSearchPage searchPage = new ProductSearchPage();
    searchPage.setSearchInfo(searchInfo);
    getNavigator().push(searchPage);
  }

  /**
   * Each level is its own page on the navigator stack, so navigating back returns to the parent
   * level's list.
   */
  private void openChildDrills(Drill drill) {
    DrillListPage childDrillsPage = new DrillListPage();
    childDrillsPage.setParentDrill(drill);
    getNavigator().push(childDrillsPage);
  }

  @Override
  protected void setupActionBar(ActionBarState actionBarState) {
    actionBarState.setTitleRes(R.string.title_shop);
    actionBarState.setMenuRes(R.menu.standard);
    actionBarState.setState(MenuHelper.MenuState.Products);
  }

  @Override
  public void onLoaderReset(@NonNull Loader<List<Drill>> loader) {
    // Detaching the adapter keeps the list from showing rows that belonged to the discarded
    // loader.
    getContentHost().hideLoadingTask();
    listView.setAdapter(null);
  }

  @Override
  public void onLoadFinished(@NonNull Loader<List<Drill>> loader, List<Drill> data) {
    // On a failed load the adapter keeps its earlier contents and only the error view is shown.
    if (NovoLoader.getError(loader) == null) {
      getContentHost().hideLoadingTask();
      CollectionUtils.setArrayAdapterItems(drillAdapter, data);
    }
    else {
      getContentHost().showError();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // initLoader reuses a loader that already has id 0, so after recreation the finished result is
    // delivered again rather than requested again.
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      // Restored here so that onCreateView sees it for the title; when the key is absent the page
      // falls back to the root level.
      parentDrill = savedInstanceState.getParcelable("parent_drill");
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflateLayout(inflater, container, R.layout.simple_titled_list, R.id.content_host);
    ContentHost contentHost = getContentHost();
    contentHost.setEmptyCaption(R.string.no_products_found);
    contentHost.setEmptyImage(R.drawable.ic_empty_products);
    contentHost.setErrorCaption(R.string.title_prod_search_error);

    if (parentDrill == null) {
      titleView.setText(R.string.section_select_category);
    }
    else {
      titleView.setText(parentDrill.getDescription());
    }

    drillAdapter = new ArrayAdapter<Drill>(getActivity(), R.layout.simple_list_item);
    listView.setAdapter(drillAdapter);
    listView.setOnItemClickListener(this);
    // The content host watches the same adapter that onLoadFinished fills, which is where the
    // empty caption and image set above come into play.
    getContentHost().setContentSource(drillAdapter);
    return root;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    Drill selectedDrill = (Drill)listView.getItemAtPosition(position);
    // A count of zero or less is treated as a leaf, so it opens products instead of another list.
    if (selectedDrill.getSubDrillCount() > 0) {
      openChildDrills(selectedDrill);
    }
    else {
      openProductSearch(selectedDrill);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Stored only when set; a root-level page saves nothing and restores as null.
    if (parentDrill != null) {
      outState.putParcelable("parent_drill", parentDrill);
    }
  }

  @NonNull
  @Override
  public Loader<List<Drill>> onCreateLoader(int id, Bundle args) {
    // Paired with hideLoadingTask in onLoadFinished or onLoaderReset; on error the loading state
    // is replaced by showError.
    getContentHost().showLoadingTask();
    return DrillRequests.drillsLoader(getActivity(), parentDrill);
  }

  /**
   * Must be called before the page is shown, because onCreateView and onCreateLoader read the
   * value.
   */
  public void setParentDrill(Drill parentDrill) {
    this.parentDrill = parentDrill;
  }
}
