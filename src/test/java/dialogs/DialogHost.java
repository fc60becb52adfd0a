/*
 * Stands in the place of a page: a fragment with no view, added to a bare AppCompatActivity, that
 * implements the listener interface of each dialog under test. Every callback appends its
 * arguments to results in call order, so a test compares results with one expected list.
 * Quantity-picker callbacks are whatever the test has stored in qtyCallbacks.
 */
package dialogs;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.welviro.oetouch.ui.views.QtyPickerView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Fragment that receives the dialogs' results, the way a page does.
 */
public class DialogHost extends Fragment implements SortDialog.SortDialogListener, TextInputDialog.TextInputListener,
        DatePickerFragment.DateSelectedListener, BidFollowupDialog.Listener, QtyPickerDialog.QtyPickerListener {
    /**
     * A flat list of callback arguments, in order; tests clear it between dialogs.
     */
    final List<Object> results = new ArrayList<Object>();
    /**
     * Null until a test sets it; getQtyCallbacks returns it unchanged.
     */
    QtyPickerView.QtyPickerViewCallbacks qtyCallbacks;

    static DialogHost start() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DialogHost host = new DialogHost();
        // commitNow attaches the host at once, so fm() and the listener are ready before any
        // dialog is shown.
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        return host;
    }

    /**
     * The activity's fragment manager, where dialogs are shown and later looked up by tag.
     */
    FragmentManager fm() {
        return getFragmentManager();
    }

    /**
     * Runs queued main-looper work, such as fragment transactions and dialog results, so effects
     * can be checked right away.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void onSortSelected(String caption, int code) {
        results.add(caption);
        results.add(code);
    }

    @Override
    public void onTextEntered(TextInputDialog dialog, String tag, String text) {
        results.add(tag);
        results.add(text);
        // Read when the text is confirmed, so extra data set after show is still seen; null if no
        // group_id was put.
        results.add(dialog.getExtraData().getString("group_id"));
    }

    @Override
    public void onDateSelected(String tag, Calendar date) {
        results.add(tag);
        results.add(date);
    }

    @Override
    public void onFollowupCleared() {
        results.add("cleared");
    }

    @Override
    public void onFollowupSaved(Date followupDate, String followupNotes) {
        results.add(followupDate);
        results.add(followupNotes);
    }

    @Override
    public QtyPickerView.QtyPickerViewCallbacks getQtyCallbacks() {
        return qtyCallbacks;
    }
}
