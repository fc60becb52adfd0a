/*
 * Runs QtyPickerDialog over two items. The test's callbacks step through a fixed list and record
 * each reported change as "description=quantity". Moving to the next item must save the quantity
 * typed for the current one and switch the shown item and the enabled buttons. Pressing OK while a
 * quantity is unchanged must report nothing more.
 */
package dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.maumeesupply.oetouch.R;
import com.welviro.oetouch.ui.views.QtyPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QtyPickerDialogTest {

    /**
     * Builds a picker item from only a description and a quantity.
     */
    private static QtyPickerView.QtyPickerItem item(String description, Integer quantity) {
        QtyPickerView.QtyPickerItem item = new QtyPickerView.QtyPickerItem();
        item.description = description;
        item.quantity = quantity;
        return item;
    }

    @Test
    public void nextSavesTheQuantityAndMovesToTheNextItem() {
        // Elbow starts at 1 and Tee at 2; list order decides what is next and what is previous.
        final List<QtyPickerView.QtyPickerItem> items = Arrays.asList(item("Elbow", 1), item("Tee", 2));
        final List<String> changes = new ArrayList<String>();
        DialogHost host = DialogHost.start();
        // The host returns these from getQtyCallbacks.
        host.qtyCallbacks = new QtyPickerView.QtyPickerViewCallbacks() {
            @Override
            public QtyPickerView.QtyPickerItem getNextItem(QtyPickerView.QtyPickerItem currentItem) {
                int i = items.indexOf(currentItem) + 1;
                // Past the last item this returns null; the picker then has no next item.
                return i < items.size() ? items.get(i) : null;
            }

            @Override
            public QtyPickerView.QtyPickerItem getPreviousItem(QtyPickerView.QtyPickerItem currentItem) {
                int i = items.indexOf(currentItem) - 1;
                // Before the first item this returns null, which is why prev is disabled on Elbow.
                return i >= 0 ? items.get(i) : null;
            }

            @Override
            public void onQtyChanged(QtyPickerView.QtyPickerItem qtyData, boolean sendToCart) {
                // Records each reported change, such as "Elbow=5".
                changes.add(qtyData.description + "=" + qtyData.quantity);
            }

            @Override
            public void showQtyPickerDialog(QtyPickerView.QtyPickerItem qtyData) {
            }
        };
        // Opens on the first item, Elbow.
        QtyPickerDialog picker = QtyPickerDialog.show(host.fm(), items.get(0), "qty_picker_dlg", host);
        DialogHost.idle();

        AlertDialog dialog = (AlertDialog) picker.getDialog();
        assertFalse(dialog.findViewById(R.id.prev_btn).isEnabled());
        ((EditText) dialog.findViewById(R.id.qty_input)).setText("5");
        // Moving on saves the 5 typed for Elbow before Tee is shown.
        dialog.findViewById(R.id.next_btn).performClick();

        assertEquals("Tee", ((TextView) dialog.findViewById(R.id.desc_view)).getText().toString());
        assertTrue(dialog.findViewById(R.id.prev_btn).isEnabled());
        // Tee is the last item, so next is disabled and prev is enabled.
        assertFalse(dialog.findViewById(R.id.next_btn).isEnabled());

        // OK with the quantity unchanged reports nothing more.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DialogHost.idle();
        // Only Elbow's change is reported; Tee keeps its quantity of 2.
        assertEquals(Arrays.asList("Elbow=5"), changes);
    }
}
