package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.maumeesupply.oetouch.R;

/**
 * Quantity control of a list row: minus and plus buttons around the quantity. Tapping the
 * quantity asks for the quantity dialog; a view-only item shows its quantity only.
 */
public class QtyPickerView extends LinearLayout implements View.OnClickListener {

    /**
     * The item whose quantity is picked; itemTag holds the caller's own object.
     */
    public static class QtyPickerItem {
        public Object itemTag;
        public String imageUrl;
        public String description;
        /**
         * A null quantity counts as 0.
         */
        public Integer quantity;
        public boolean isViewOnly;
    }

    public interface QtyPickerViewCallbacks {
        /**
         * @return the item after the given one, or null at the end
         */
        QtyPickerItem getNextItem(QtyPickerItem currentItem);

        /**
         * @return the item before the given one, or null at the start
         */
        QtyPickerItem getPreviousItem(QtyPickerItem currentItem);

        /**
         * The buttons always pass sendToCart false.
         */
        void onQtyChanged(QtyPickerItem qtyData, boolean sendToCart);

        void showQtyPickerDialog(QtyPickerItem qtyData);
    }

    private final View decButton;
    private final View incButton;
    private final TextView qtyView;
    private QtyPickerItem item;
    private QtyPickerViewCallbacks callbacks;

    public QtyPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_qty_picker, this, true);
        decButton = findViewById(R.id.qty_dec_btn);
        incButton = findViewById(R.id.qty_inc_btn);
        qtyView = findViewById(R.id.qty_view);
        decButton.setOnClickListener(this);
        incButton.setOnClickListener(this);
        qtyView.setOnClickListener(this);
    }

    /**
     * The item must not be null. Its quantity and view-only state are applied at once.
     */
    public void setItem(QtyPickerItem item) {
        this.item = item;
        qtyView.setText(String.valueOf(quantity()));
        decButton.setEnabled(!item.isViewOnly);
        incButton.setEnabled(!item.isViewOnly);
        qtyView.setEnabled(!item.isViewOnly);
    }

    public void setCallbacks(QtyPickerViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    private int quantity() {
        return item.quantity == null ? 0 : item.quantity;
    }

    @Override
    public void onClick(View v) {
        // Clicks before an item and callbacks are set, or on a view-only item, do nothing.
        if (item == null || item.isViewOnly || callbacks == null) return;

        if (v == qtyView) {
            callbacks.showQtyPickerDialog(item);
        } else {
            // The quantity never goes below 0. At 0, minus gives max(0, -1) = 0, which is
            // unchanged, so no callback runs.
            int qty = Math.max(0, quantity() + (v == incButton ? 1 : -1));
            if (qty != quantity()) {
                // The item is changed in place, so the caller's object already holds the new
                // quantity.
                item.quantity = qty;
                qtyView.setText(String.valueOf(qty));
                callbacks.onQtyChanged(item, false);
            }
        }
    }
}
