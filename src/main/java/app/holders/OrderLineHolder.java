/*
 * Binds one order line into a product row inherited from ProductViewHolder, taking a stock or
 * nonstock path per line. The constructor fixes the row mode and picks a note-button strategy from
 * whatever widget class sits under note_button. setShipped and setNoteVisible set state that bind
 * reads, so they must come before bind. A nonstock bind turns the price text purple and stores the
 * earlier color, which the next stock bind restores, so a holder reused for a stock line gets its
 * normal color back.
 */
package app.holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.welviro.oetouch.model.OrderLine;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIUtils;
import com.maumeesupply.oetouch.R;

import imageloader.ImageDisplayer;

public class OrderLineHolder extends ProductViewHolder {

    /**
     * Shows the image button only while details are viewed and the line has a comment; otherwise
     * it is hidden.
     */
    private static class ImageNoteButtonHandler implements OrderLineHolder.NoteButtonHandler {
        private final ImageButton button;

        @Override
        public void updateNote(boolean viewingDetails, boolean hasComment) {
            if (button != null) {
                button.setVisibility(viewingDetails && hasComment ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void setClickListener(View.OnClickListener listener) {
            if (button != null) {
                button.setOnClickListener(listener);
            }
        }

        private ImageNoteButtonHandler(ImageButton button) {
            this.button = button;
        }
    }

    private interface NoteButtonHandler {
        void updateNote(boolean viewingDetails, boolean hasComment);
        void setClickListener(View.OnClickListener listener);
    }

    /**
     * Unlike the image variant, the toggle stays visible whenever details are viewed, and its
     * checked state marks whether a comment exists.
     */
    private static class ToggleNoteButtonHandler implements OrderLineHolder.NoteButtonHandler {
        private final ToggleButton button;

        @Override
        public void updateNote(boolean viewingDetails, boolean hasComment) {
            if (button != null) {
                if (viewingDetails) {
                    button.setVisibility(View.VISIBLE);
                    button.setChecked(hasComment);
                } else {
                    button.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void setClickListener(View.OnClickListener listener) {
            if (button != null) {
                button.setOnClickListener(listener);
            }
        }

        public ToggleNoteButtonHandler(ToggleButton button) {
            this.button = button;
        }
    }

    /**
     * Price color from before a nonstock bind; null when no restore is pending.
     */
    private Integer savedTextColor;
    private boolean shipped;
    private NoteButtonHandler noteHandler;
    private boolean noteVisible;


    private void bindStockLine(OrderLine ol) {
        // Shipped lines show the ship quantity and others the order quantity. The int cast drops
        // any fractional part.
        int qty = (int) (shipped ? ol.getShipQuantity() : ol.getOrderQuantity());
        loadImage(ol.getThumbnailURL());
        bindDescription(ol.getProductDescription());

        bindAvailText((int) ol.getAvailQuantity(), ol.getAvailUom(), ol.getAvailDate(), ol.getAvailCustomMessage());

        bindQuantity(qty, ol.getOrderUom());
        bindPriceValue(ol.getUnitPrice(), ol.getPriceUom());
        bindExtPrice(ol.getExtendedPrice());
        // Restores the color saved by an earlier nonstock bind and clears it, so the price no
        // longer shows in purple.
        if (savedTextColor != null) {
            priceView.setTextColor(savedTextColor);
            savedTextColor = null;
        }
    }

    /**
     * The handler is picked from the widget class found under note_button. Any other type, or no
     * view, leaves the handler null, and then every note call does nothing.
     */
    private void findNoteButton(View v) {
        View noteButton = v.findViewById(R.id.note_button);
        if (noteButton instanceof ToggleButton) {
            this.noteHandler = new OrderLineHolder.ToggleNoteButtonHandler((ToggleButton) noteButton);
        } else if (noteButton instanceof ImageButton) {
            this.noteHandler = new ImageNoteButtonHandler((ImageButton) noteButton);
        } else {
            this.noteHandler = null;
        }
    }

    private void bindNonstockLine(OrderLine ol) {
        productImageView.setImageResource(R.drawable.img_nonstock);
        bindDescription(ol.getProductDescription());
        availView.setText(null);
        bindQuantity((int) ol.getOrderQuantity(), ol.getOrderUom());
        priceView.setText(R.string.title_prod_not_found);
        // The current color is saved before overwriting it so that a later stock bind can undo it.
        // A second nonstock bind in a row keeps the color saved first, not the purple.
        if (savedTextColor == null)
            savedTextColor = priceView.getCurrentTextColor();
        priceView.setTextColor(UIUtils.getColor(context, R.color.purple_text));
    }

    /**
     * Has no effect when the row has no recognized note button.
     */
    public void setNoteClickListener(View.OnClickListener listener) {
        if (noteHandler  != null) {
            noteHandler.setClickListener(listener);
        }
    }

    /**
     * This reads shipped and noteVisible, so setShipped and setNoteVisible must be called before
     * bind for the row to reflect them.
     */
    public void bind(OrderLine ol) {
        if (ol.isNonstockLine()) {
            bindNonstockLine(ol);
        } else {
            bindStockLine(ol);
        }

        setShipAvailVisible(false);
        if (noteHandler != null) {
            // Serial numbers count as a note too, so a line with only serial numbers still marks
            // the note button.
            boolean hasComment = !StringUtils.isNullOrEmpty(ol.getProductComment())
                    || !StringUtils.isNullOrEmpty(ol.getSerialNumbers());
            noteHandler.updateNote(noteVisible, hasComment);
        }
    }

    public void setNoteVisible(boolean noteVisible) {
        this.noteVisible = noteVisible;
    }

    public void setShipped(boolean shipped) {
        this.shipped = shipped;
    }

    /**
     * Fixes the row mode once: no add-to-cart, quantity shown, order-specific labels, and a note
     * handler found in the inflated view. Notes start hidden until setNoteVisible(true).
     */
    public OrderLineHolder(View itemView, ImageDisplayer imageLoader, int imageSize, PriceMode priceMode) {
        super(itemView, imageLoader, imageSize);
        findNoteButton(itemView);
        setAddToCartVisible(false);
        setQtyVisible(true);
        setPriceMode(priceMode);
        setAvailLabelRes(R.string.ord_avail_label);
        setLongPriceLabelRes(R.string.short_price_label);
        noteVisible = false;
    }
}
