/*
 * Confirms an add to cart and offers the added product's related products. getFollowUpIntent packs
 * the description and the related part numbers into an intent, or returns null so the caller can
 * fall back to a plain confirmation. onCreate shows the message, sets up a list whose holders
 * report clicks back to this activity, and starts loader 0 to fetch the related products in full.
 * Each tap on a related product runs its own add task and reports the outcome in a toast. The
 * screen stays open until Done is pressed.
 */
package com.welviro.oetouch.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.ProductRequests;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductUOMTable;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.ui.views.ContentHost;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import app.display.ProductDisplayFormatter;
import app.holders.ProductItemHolder;
import imageloader.ImageDisplayer;
import ui.list.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows an add to cart when the product has related products: says the product was added and
 * offers the related ones, each with its own add-to-cart button. They are loaded by part number
 * with price, availability and pack (loader id 0).
 */
public class AddToCartPrompt extends AppCompatActivity
    implements View.OnClickListener, LoaderManager.LoaderCallbacks<List<Product>>, ProductItemHolder.ProductClickListener {

  /**
   * These are the intent extra keys, written by getFollowUpIntent and read back in onCreate and
   * onCreateLoader.
   */
  private static final String EXTRA_DESCRIPTION = "com.welviro.extra.description";
  private static final String EXTRA_RELATED_IDS = "com.welviro.extra.related_ids";

  private ItemAdapter<Product> adapter;
  private ContentHost contentHost;
  private ImageDisplayer imageDisplayer;

  /**
   * The prompt for a product just added, or null when it has no related products and a plain
   * confirmation will do.
   */
  public static Intent getFollowUpIntent(Product product, Context context) {
    // A null product and an empty or missing related list are treated alike: no prompt.
    if (product == null || !CollectionUtils.hasItems(product.getRelatedProducts())) {
      return null;
    }

    // Only the ids are passed on. The related products are fetched again by part number, so they
    // come back with price, availability and pack.
    ArrayList<String> relatedIds = new ArrayList<>();
    for (Product related : product.getRelatedProducts()) {
      relatedIds.add(related.getProductId());
    }

    Intent intent = new Intent(context, AddToCartPrompt.class);
    intent.putExtra(EXTRA_DESCRIPTION, product.getDescription());
    intent.putStringArrayListExtra(EXTRA_RELATED_IDS, relatedIds);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_to_cart_prompt);

    TextView messageView = findViewById(R.id.message_view);
    // The description comes from the intent and is placed into the msg_added_to_cart format
    // string.
    messageView.setText(getString(R.string.msg_added_to_cart, getIntent().getStringExtra(EXTRA_DESCRIPTION)));
    findViewById(R.id.done_btn).setOnClickListener(this);

    imageDisplayer = new ImageDisplayer(this);
    // The thumbnail size is 48 dp converted to pixels for this screen's density.
    final int thumbnailSize = UIUtils.dpToPixels(48, this);
    adapter = new ItemAdapter<>(this, R.layout.list_item_product, new ItemAdapter.ItemAdapterBinder<Product>() {
      @Override
      public void bind(View view, Product item, boolean dropDown) {
        // A recycled row keeps its holder in the view tag. A new row gets one built once, with
        // this activity as its click listener.
        ProductItemHolder holder = (ProductItemHolder)view.getTag();
        if (holder == null) {
          holder = new ProductItemHolder(view, imageDisplayer, thumbnailSize);
          holder.setListener(AddToCartPrompt.this);
          view.setTag(holder);
        }
        holder.bindProduct(item);
      }
    });
    ListView listView = findViewById(R.id.list_view);
    listView.setAdapter(adapter);

    contentHost = findViewById(R.id.content_host);
    contentHost.setErrorCaption(R.string.title_prod_search_error);
    contentHost.setContentSource(adapter);

    // Loader 0 takes no arguments, because onCreateLoader reads the ids from the intent. After a
    // configuration change, initLoader reconnects to the existing loader rather than loading
    // again.
    getSupportLoaderManager().initLoader(0, null, this);
  }

  @Override
  protected void onDestroy() {
    // This releases the displayer created in onCreate, once the activity is going away.
    imageDisplayer.release();
    super.onDestroy();
  }

  @Override
  public void onClick(View view) {
    // Only the done button is registered with this listener, so any click here closes the screen.
    finish();
  }

  @NonNull
  @Override
  public Loader<List<Product>> onCreateLoader(int id, Bundle args) {
    // The loading state shows while the request runs. onLoadFinished then replaces it with the
    // content or the error caption.
    contentHost.showLoading();
    return ProductRequests.loadProductsByPn(this, getIntent().getStringArrayListExtra(EXTRA_RELATED_IDS));
  }

  @Override
  public void onLoadFinished(@NonNull Loader<List<Product>> loader, List<Product> data) {
    // An error reported by the loader shows the error caption and leaves the list unchanged.
    if (NovoLoader.getError(loader) == null) {
      adapter.setItems(data);
      contentHost.showContent();
    } else {
      contentHost.showError();
    }
  }

  @Override
  public void onLoaderReset(@NonNull Loader<List<Product>> loader) {
    // This drops the loader's data from the adapter when the loader is reset.
    adapter.setItems(null);
  }

  /**
   * A related product goes in as a search result does: its sell pack in its sales unit, or one of
   * its sales unit.
   */
  @Override
  public void onProductSelected(Product product) {
    Pair<Integer, ProductUOMTable.UOM> qty = ProductDisplayFormatter.defaultQuantity(product);
    // A final copy of the quantity, so the completion callback can use it in its message.
    final int added = qty.first;
    CartManager.createAddTask(new CartManager.NewCartItem(product, qty.first, qty.second))
        .execute(this, new NovoTask.OnTaskCompleteListener() {
          @Override
          public void onTaskComplete(NovoTask task, NovoTaskResult result) {
            // The message tells only success or failure. On failure the task's error detail is not
            // shown.
            String message = result.succeeded()
                ? getResources().getQuantityString(R.plurals.toast_added_to_cart, added, added)
                : getString(R.string.title_add_to_cart_error);
            Toast.makeText(AddToCartPrompt.this, message, Toast.LENGTH_SHORT).show();
          }
        });
  }
}
