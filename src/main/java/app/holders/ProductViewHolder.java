/*
 * Shared base for product rows, where every optional view is null-checked so one class serves
 * layouts that leave some of them out. Hidden pricing is read once in the constructor, so a holder
 * that already exists does not pick up a later change to that setting. Label resources start at
 * the full availability, long price and extended price formats, and callers can swap the first two
 * through setters before binding. setPriceMode decides which price views are visible, and
 * bindExtPrice applies the current mode again on each bind.
 */
package app.holders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.display.NumberDisplayFormat;
import app.display.ProductDisplayFormatter;
import app.sales.SettingsStore;
import com.welviro.oetouch.model.Product;
import com.welviro.oetouch.model.ProductAvailability;
import com.welviro.oetouch.model.SalespersonSettings;
import com.welviro.oetouch.ui.views.AddToCartIcon;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;
import imageloader.ImageDisplayer;

import java.util.Date;

public class ProductViewHolder extends BaseHolder {

    /**
     * Selects the price views setPriceMode shows: UnitPrice shows only priceView, ExtendedPrice
     * shows only extPriceView, and Both shows the two together.
     */
    public static enum PriceMode {
        UnitPrice, ExtendedPrice, Both
    }

    @UIOutlet(R.id.prod_img_view)
    protected ImageView productImageView;

    @UIOutlet(R.id.prod_desc_view)
    protected TextView descView;

    @UIOutlet(R.id.prod_price_view)
    protected TextView priceView;

    @UIOutlet(required = false, value = R.id.ext_price_view)
    protected TextView extPriceView;

    @UIOutlet(R.id.prod_avail_view)
    protected TextView availView;


    @UIOutlet(required = false, value = R.id.ship_avail_view)
    protected TextView shipAvailView;


    @UIOutlet(required = false, value = R.id.qty_view)
    protected TextView qtyView;

    @UIOutlet(required = false, value = R.id.add_to_cart_button)
    protected View addToCartView;

    @UIOutlet(required = false, value = R.id.cust_po_view)
    protected TextView custPoView;


    protected ImageDisplayer imageLoader;
    /**
     * Starts as UnitPrice and is reapplied by bindExtPrice, so the view visibility follows the
     * mode after each bind.
     */
    protected PriceMode priceMode;
    /**
     * A copy of the hide-pricing setting taken at construction, checked by every price binder
     * before any amount is formatted.
     */
    protected boolean pricesHidden;
    /**
     * Format applied to ordinary availability text, with that text as its argument. Special status
     * text skips it.
     */
    protected int availLabelRes;

    protected int longPriceLabelRes;

    protected int extPriceLabelRes;
    protected int imageSize;

    protected Context context;

    /**
     * imageSize is passed on to the image loader with each image request.
     */
    public ProductViewHolder(View itemView, ImageDisplayer imageLoader, int imageSize) {
        super(itemView);

        this.imageLoader = imageLoader;
        this.imageSize = imageSize;
        context = itemView.getContext();
        priceMode = PriceMode.UnitPrice;
        availLabelRes = R.string.full_avail_label;
        longPriceLabelRes = R.string.long_price_label;
        extPriceLabelRes = R.string.ext_price_label;
        SalespersonSettings settings = SettingsStore.loadSettings(itemView.getContext());
        pricesHidden = settings.isHidePricing();

        // The icon is adjusted only when the add-to-cart view is an ImageButton. A plain View or a
        // missing one is left unchanged.
        if (addToCartView instanceof ImageButton) {
            AddToCartIcon.fixIcon(itemView.getContext(), (ImageButton) addToCartView);
        }
    }

    /**
     * Builds availability text from raw values: special status codes keep the formatter's text,
     * and ordinary quantities are wrapped in availLabelRes. An empty result hides the view instead
     * of showing a blank line, and the colour is set from the quantity in both cases.
     */
    protected void bindAvailText(int quantity, String uom, Date date, String msg) {
        Resources r = availView.getResources();

        String availText;

        if (ProductDisplayFormatter.isSpecialStatusCode(quantity)) {
            availText = ProductDisplayFormatter.availabilityText(quantity, uom, date, msg, context);
        } else {
            availText = ProductDisplayFormatter.availabilityText(quantity, uom, date, msg, context);
            if (!StringUtils.isNullOrEmpty(availText)) {
                availText = r.getString(availLabelRes, availText);
            }

        }

        if (StringUtils.isNullOrEmpty(availText)) {
            availView.setVisibility(View.GONE);
        } else {
            availView.setText(availText);
            availView.setVisibility(View.VISIBLE);
        }

        applyAvailColor(quantity);


    }

    /**
     * Picks app_avail or app_not_avail only from whether the formatter treats the quantity as in
     * stock.
     */
    private void applyAvailColor(int quantity) {
        int color = ProductDisplayFormatter.isInStockQuantity(quantity) ?
                R.color.app_avail : R.color.app_not_avail;

        availView.setTextColor(UIUtils.getColor(context, color));
    }

    /**
     * Follows the same flow as bindAvailText but starts from a Product, whose availability record
     * supplies the quantity used for the colour.
     */
    protected void bindProductAvail(Product product) {
        Resources r = availView.getResources();


        String availText;

        if (ProductDisplayFormatter.hasSpecialStatus(product)) {
            availText = ProductDisplayFormatter.getAvailabilityText(product, context);
        } else {
            availText = ProductDisplayFormatter.getAvailabilityText(product, context);
            if (!StringUtils.isNullOrEmpty(availText)) {
                availText = r.getString(availLabelRes, availText);
            }

        }


        if (StringUtils.isNullOrEmpty(availText)) {
            availView.setVisibility(View.GONE);
        } else {
            availView.setText(availText);
            availView.setVisibility(View.VISIBLE);
        }

        // Default used when the product or its availability record is null, so the colour then
        // depends on how the formatter treats -1.
        int quantity = -1;
        ProductAvailability pa;
        if (product != null && (pa = product.getAvailability()) != null) {
            quantity = pa.getQuantity();
        }


        applyAvailColor(quantity);

    }

    /**
     * Shows the part number through the your_pn format, or hides the view for null or empty input.
     * Layouts without the view are skipped.
     */
    protected void bindCustomerPartNumber(String partNum) {
        if (custPoView == null) {
            return;
        }

        if (!StringUtils.isNullOrEmpty(partNum)) {
            custPoView.setVisibility(View.VISIBLE);
            custPoView.setText(context.getResources().getString(R.string.your_pn, partNum));
        } else {

            custPoView.setVisibility(View.GONE);
        }
    }

    protected void bindDescription(String desc) {
        if (descView != null) {
            descView.setText(desc);
        }
    }

    /**
     * Reapplies the price mode first, then overrides for special cases. Example: with prices
     * hidden and a price of 12.5, mode Both hides the extended view so that only the unit view
     * shows the hidden label, while other modes show the hidden label in the extended view. A null
     * or zero price shows the hidden label, and in Both mode the extended view is hidden entirely.
     */
    protected void bindExtPrice(Double price) {
        if (extPriceView == null) {
            return;
        }

        setPriceMode(priceMode);

        // The Double is unboxed only after the null check, so a null price goes to the else branch
        // instead of throwing.
        if (price != null && price != 0) {
            if (pricesHidden) {
                if (priceMode == PriceMode.Both) {
                    extPriceView.setVisibility(View.GONE);
                } else {
                    extPriceView.setText(R.string.hidden_price_label);
                }
            } else {
                String format = context.getResources().getString(extPriceLabelRes, NumberDisplayFormat.formatCurrencyNullable(price));
                extPriceView.setText(format);
            }
        } else {
            if (priceMode == PriceMode.Both) {
                extPriceView.setVisibility(View.GONE);
            }

            extPriceView.setText(R.string.hidden_price_label);
        }
    }

    /**
     * Used by callers that have a unit price and unit of measure instead of a Product. Hidden
     * pricing skips the formatter completely.
     */
    protected void bindPriceValue(Double unitPrice, String uom) {
        if (pricesHidden) {
            priceView.setText(R.string.hidden_price_label);
        } else {
            String text = ProductDisplayFormatter.formatUnitPrice(unitPrice, uom,
                    context, longPriceLabelRes, R.string.hidden_price_label);
            priceView.setText(text);

        }
    }

    protected void bindPrice(Product product) {
        if (pricesHidden) {
            priceView.setText(R.string.hidden_price_label);
        } else {
            String text = ProductDisplayFormatter
                    .getUnitPriceText(product, context, longPriceLabelRes, R.string.hidden_price_label);
            priceView.setText(text);

        }
    }


    /**
     * Layouts without the ship-availability view return before the product is read. Otherwise an
     * empty formatter result hides the view.
     */
    protected void bindShipAvail(Product product) {
        String shipAvailText;

        if (shipAvailView == null) {
            return;
        }

        product.getProductId().equals("452");


        shipAvailText = ProductDisplayFormatter.shipQuantityText(product);
        if (StringUtils.isNullOrEmpty(shipAvailText)) {
            shipAvailView.setVisibility(View.GONE);
        } else {
            shipAvailView.setVisibility(View.VISIBLE);
            shipAvailView.setText(shipAvailText);
        }
    }

    /**
     * Starts from the ExtendedPrice layout, with the unit view hidden and the extended view
     * visible, and the switch overrides only the other two modes. This is why ExtendedPrice has no
     * case.
     */
    public void setPriceMode(PriceMode mode) {
        this.priceMode = mode;

        int unitVis = View.GONE;
        int extVis = View.VISIBLE;

        switch (priceMode) {
            case UnitPrice:
                unitVis = View.VISIBLE;
                extVis = View.GONE;
                break;
            case Both:
                unitVis = View.VISIBLE;
                break;

        }
        if (priceView != null) {
            priceView.setVisibility(unitVis);
        }
        if (extPriceView != null) {
            extPriceView.setVisibility(extVis);
        }
    }


    public void setAddToCartVisible(boolean visible) {
        if (addToCartView != null) {

            addToCartView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setAvailVisible(boolean visible) {
        if (availView != null) {

            availView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    public void setQtyVisible(boolean visible) {
        if (qtyView != null) {

            qtyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    public void setShipAvailVisible(boolean visible) {
        if (shipAvailView != null) {

            shipAvailView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Formats order_qty_label with the quantity and unit of measure, and does nothing in layouts
     * without a quantity view.
     */
    public void bindQuantity(int quantity, String uom) {
        if (qtyView != null) {
            Resources r = qtyView.getResources();
            String text = r.getString(R.string.order_qty_label, quantity, uom);
            qtyView.setText(text);
        }
    }


    public void setAvailLabelRes(int availLabelRes) {
        this.availLabelRes = availLabelRes;
    }

    public void setLongPriceLabelRes(int longPriceLabelRes) {
        this.longPriceLabelRes = longPriceLabelRes;
    }

    /**
     * Requests a square image at the size given to the constructor. imageLoader must be non-null
     * because it is not checked.
     */
    protected void loadImage(String url) {
        imageLoader.displaySquare(url, productImageView, imageSize);
    }
}
