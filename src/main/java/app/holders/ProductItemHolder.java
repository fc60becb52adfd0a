/*
 * Adapts ProductViewHolder for a product list row: the add-to-cart button is shown, the quantity
 * view is hidden, and a tap on the button reports the last bound Product to an optional listener.
 * A tap does nothing until bindProduct has run and a listener is set.
 */
package app.holders;

import android.view.View;

import com.welviro.oetouch.model.Product;
import imageloader.ImageDisplayer;

public class ProductItemHolder extends ProductViewHolder implements View.OnClickListener {

    public interface ProductClickListener {
        void onProductSelected(Product product);
    }

    private ProductClickListener listener;
    private Product product;

    public ProductItemHolder(View itemView, ImageDisplayer imageLoader, int imageSize) {
        super(itemView, imageLoader, imageSize);
        setAddToCartVisible(true);
        setQtyVisible(false);
        // The button is optional in the layout, so the click handler is attached only when the
        // view exists.
        if (addToCartView != null) {
            addToCartView.setOnClickListener(this);
        }
    }

    public void setListener(ProductClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {

        if (listener != null) {
            if (product != null) {
                listener.onProductSelected(product);
            }
        }
    }

    /**
     * Keeps the product for onClick, then binds the image, description, price, stock and ship
     * availability, and part number in turn.
     */
    public void bindProduct(Product product) {

        this.product = product;
        loadImage(product.getThumbnailURL());



        super.bindDescription(product.getDescription());

        bindPrice(product);

        bindProductAvail(product);
        bindShipAvail(product);
        bindCustomerPartNumber(product.getCustomerPartNumber());
    }


}
