/*
 * Shows one item's description, image and quantity field, with Previous and Next buttons that step
 * through neighbouring items. The host, found through getListener, supplies
 * QtyPickerViewCallbacks, which give the neighbours and take changes through onQtyChanged. The
 * item lives only in a field set by show(), so a dialog re-created by the system dismisses itself
 * in onCreate. Each move and OK first call saveQty, so an edit is reported before another item
 * replaces the shown one. Cancel leaves only the current edit unreported.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.ui.views.QtyPickerView;

import base.BaseDialogFragment;
import imageloader.ImageDisplayer;

/**
 * Edits the quantity of one item, with previous and next buttons that save the quantity and move
 * on through the host's list. The host supplies the callbacks that walk the list and take the
 * changed quantities.
 */
public class QtyPickerDialog extends BaseDialogFragment implements View.OnClickListener, DialogInterface.OnClickListener {

    public interface QtyPickerListener {
        QtyPickerView.QtyPickerViewCallbacks getQtyCallbacks();
    }

    private QtyPickerView.QtyPickerItem item;
    private View view;
    private EditText qtyInput;
    private ImageDisplayer imageDisplayer;

    public static QtyPickerDialog show(FragmentManager fm, QtyPickerView.QtyPickerItem item, String tag, QtyPickerListener listener) {
        QtyPickerDialog dialog = new QtyPickerDialog();
        dialog.item = item;
        dialog.setListener(listener);
        dialog.show(fm, tag);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The item is not kept across re-creation, so a re-created dialog closes.
        if (item == null) dismiss();
    }

    /**
     * Looked up on each use rather than kept in a field, and null when there is no listener or it
     * returns no callbacks.
     */
    private QtyPickerView.QtyPickerViewCallbacks callbacks() {
        QtyPickerListener listener = getListener(QtyPickerListener.class);
        return listener != null ? listener.getQtyCallbacks() : null;
    }

    private void showItem() {
        QtyPickerView.QtyPickerViewCallbacks callbacks = callbacks();
        ((TextView) view.findViewById(R.id.desc_view)).setText(item.description);
        // One displayer serves every item shown, so the placeholder bitmaps are decoded once.
        if (imageDisplayer == null) imageDisplayer = new ImageDisplayer(getActivity());
        imageDisplayer.displayDefault(item.imageUrl, view.findViewById(R.id.prod_img_view));
        // A null quantity shows an empty field, which saveQty reads back as null.
        qtyInput.setText(item.quantity == null ? "" : String.valueOf(item.quantity));
        qtyInput.setEnabled(!item.isViewOnly);
        // Neighbour buttons are enabled only when callbacks exist and return a neighbour; for
        // example, Previous is off when getPreviousItem gives null.
        view.findViewById(R.id.prev_btn).setEnabled(callbacks != null && callbacks.getPreviousItem(item) != null);
        view.findViewById(R.id.next_btn).setEnabled(callbacks != null && callbacks.getNextItem(item) != null);
    }

    /**
     * Reports the entered quantity when it differs from the item's.
     */
    private void saveQty() {
        QtyPickerView.QtyPickerViewCallbacks callbacks = callbacks();
        String text = qtyInput.getText().toString();
        // Empty text means no quantity. Any other text must parse as an int for Integer.valueOf to
        // return.
        Integer qty = text.length() == 0 ? null : Integer.valueOf(text);
        // Reports only real changes. With item quantity 5, the field "5" does nothing and ""
        // reports null; "" on an item with a null quantity does nothing. View-only items are never
        // changed.
        if (callbacks != null && !item.isViewOnly && (qty == null ? item.quantity != null : !qty.equals(item.quantity))) {
            item.quantity = qty;
            callbacks.onQtyChanged(item, false);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_qty_picker, null);
        qtyInput = view.findViewById(R.id.qty_input);
        view.findViewById(R.id.prev_btn).setOnClickListener(this);
        view.findViewById(R.id.next_btn).setOnClickListener(this);
        // The item is null only in a re-created dialog, which onCreate has already dismissed, and
        // skipping showItem keeps it from being read.
        if (item != null) showItem();

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(View v) {
        QtyPickerView.QtyPickerViewCallbacks callbacks = callbacks();
        if (callbacks == null) return;

        // Saving before the move keeps the edit on the item it was typed for, and the neighbour is
        // then looked up from the updated item.
        saveQty();
        QtyPickerView.QtyPickerItem other = v.getId() == R.id.next_btn ? callbacks.getNextItem(item) : callbacks.getPreviousItem(item);
        if (other != null) {
            // Without a neighbour the current item stays shown; showItem has normally disabled
            // that button already.
            item = other;
            showItem();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        saveQty();
    }
}
