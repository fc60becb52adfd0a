/*
 * Tests QtyPickerView against a callbacks object that records each quantity change and each dialog
 * request in one list, in call order. A helper builds a picker for an item with a given quantity
 * and view-only flag and attaches the callbacks; the tests click its decrement, increment and
 * quantity views, then compare the recorded calls and the number the view shows.
 */
package com.welviro.oetouch.ui.views;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.maumeesupply.oetouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QtyPickerViewTest {
    /**
     * One entry per callback call, "changed N" or "dialog", in call order; JUnit builds a new test
     * instance for each test, so the list starts empty every time.
     */
    private final List<String> calls = new ArrayList<String>();

    private final QtyPickerView.QtyPickerViewCallbacks callbacks = new QtyPickerView.QtyPickerViewCallbacks() {
        // Neither lookup has a neighbouring item to give, so both return null.
        @Override
        public QtyPickerView.QtyPickerItem getNextItem(QtyPickerView.QtyPickerItem currentItem) {
            return null;
        }

        @Override
        public QtyPickerView.QtyPickerItem getPreviousItem(QtyPickerView.QtyPickerItem currentItem) {
            return null;
        }

        @Override
        public void onQtyChanged(QtyPickerView.QtyPickerItem qtyData, boolean sendToCart) {
            calls.add("changed " + qtyData.quantity);
        }

        @Override
        public void showQtyPickerDialog(QtyPickerView.QtyPickerItem qtyData) {
            calls.add("dialog");
        }
    };

    private QtyPickerView picker(Integer quantity, boolean viewOnly) {
        QtyPickerView.QtyPickerItem item = new QtyPickerView.QtyPickerItem();
        item.quantity = quantity;
        item.isViewOnly = viewOnly;
        QtyPickerView view = new QtyPickerView(RuntimeEnvironment.getApplication(), null);
        view.setItem(item);
        view.setCallbacks(callbacks);
        return view;
    }

    @Test
    public void buttonsStepTheQuantityAndTheQuantityOpensTheDialog() {
        // Starting from a null quantity, the three step clicks report only two changes, 1 then 2,
        // and the text ends at 2; the tap on the quantity asks for the dialog and changes nothing.
        QtyPickerView view = picker(null, false);
        view.findViewById(R.id.qty_dec_btn).performClick();
        view.findViewById(R.id.qty_inc_btn).performClick();
        view.findViewById(R.id.qty_inc_btn).performClick();
        view.findViewById(R.id.qty_view).performClick();

        assertEquals(Arrays.asList("changed 1", "changed 2", "dialog"), calls);
        assertEquals("2", ((TextView) view.findViewById(R.id.qty_view)).getText().toString());
    }

    @Test
    public void viewOnlyItemsCannotBeChanged() {
        // A view-only item at quantity 4 ignores both the increment and the tap on the quantity:
        // no callback runs and the text stays 4.
        QtyPickerView view = picker(4, true);
        view.findViewById(R.id.qty_inc_btn).performClick();
        view.findViewById(R.id.qty_view).performClick();

        assertEquals(0, calls.size());
        assertEquals("4", ((TextView) view.findViewById(R.id.qty_view)).getText().toString());
    }
}
