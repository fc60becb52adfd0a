/*
 * Shows each dialog through DialogHost and then idles the looper so the dialog exists. Each test
 * works the dialog's widgets and buttons as a user would, idles again and checks what the host's
 * listener received. The sort, text-input, date and bid-follow-up dialogs are covered, and the
 * follow-up dialog is tried both with Save and with Clear.
 */
package dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.maumeesupply.oetouch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void sortDialogReportsThePickedOptionsCaptionAndCode() {
        DialogHost host = DialogHost.start();
        // The option at index 3 starts out checked, and the dialog is shown under the tag sort-by.
        SortDialog sort = SortDialog.show(host.fm(), R.string.app_name, R.array.group_det_sortbys, 3, "sort-by", host);
        DialogHost.idle();

        ListView list = ((AlertDialog) sort.getDialog()).getListView();
        assertEquals(3, list.getCheckedItemPosition());
        // Picking position 2 must report the caption of entry 2 in group_det_sortbys together with
        // code 2.
        list.performItemClick(null, 2, 2);
        DialogHost.idle();

        assertEquals(Arrays.<Object>asList("Description (Z to A)", 2), host.results);
        // After a pick the dialog is gone from the fragment manager.
        assertNull(host.fm().findFragmentByTag("sort-by"));
    }

    @Test
    public void textInputReportsTheTextWithItsTagAndExtraData() {
        DialogHost host = DialogHost.start();
        // Starts with the text "Shop" under the tag ren_group.
        TextInputDialog input = TextInputDialog.show(host.fm(), R.string.app_name, TextInputDialog.TextInputType.SINGLE_LINE,
                                                     "Shop", "ren_group", host);
        // Set after show and before idle; the value is still read at confirm time, as the last
        // entry of results shows.
        input.getExtraData().putString("group_id", "G7");
        DialogHost.idle();

        AlertDialog dialog = (AlertDialog) input.getDialog();
        EditText text = dialog.findViewById(R.id.text_input);
        assertEquals("Shop", text.getText().toString());
        text.setText("Shop supplies");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DialogHost.idle();

        // The order is tag, then entered text, then the extra group_id.
        assertEquals(Arrays.<Object>asList("ren_group", "Shop supplies", "G7"), host.results);
    }

    @Test
    public void datePickerStartsAtTheGivenDateAndReportsThePickedOne() {
        DialogHost host = DialogHost.start();
        DatePickerFragment picker = DatePickerFragment.show(host.fm(), new GregorianCalendar(2024, Calendar.MARCH, 5).getTime(),
                                                            "st_dt", host);
        DialogHost.idle();

        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // The picker opens on the day of the given date.
        assertEquals(5, dialog.getDatePicker().getDayOfMonth());
        dialog.updateDate(2024, Calendar.JUNE, 17);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DialogHost.idle();

        assertEquals("st_dt", host.results.get(0));
        // Compared by getTime against a GregorianCalendar built from the date alone, so the
        // reported calendar must hold the picked day at midnight with no time of day.
        assertEquals(new GregorianCalendar(2024, Calendar.JUNE, 17).getTime(), ((Calendar) host.results.get(1)).getTime());
    }

    @Test
    public void bidFollowupSavesTheNotesOrClearsTheFollowup() {
        DialogHost host = DialogHost.start();
        // No follow-up date and the notes "Call Tuesday".
        BidFollowupDialog followup = BidFollowupDialog.show(host.fm(), null, "Call Tuesday", host);
        DialogHost.idle();

        AlertDialog dialog = (AlertDialog) followup.getDialog();
        // With no date set, the date button asks for one.
        assertEquals("Pick a date", ((Button) dialog.findViewById(R.id.followup_date_btn)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DialogHost.idle();
        // Saving with no date reports a null date followed by the notes as given.
        assertEquals(Arrays.<Object>asList(null, "Call Tuesday"), host.results);

        host.results.clear();
        // A second dialog, with no date or notes, checks the neutral button, which clears the
        // follow-up.
        followup = BidFollowupDialog.show(host.fm(), null, null, host);
        DialogHost.idle();
        ((AlertDialog) followup.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        DialogHost.idle();
        assertEquals(Arrays.<Object>asList("cleared"), host.results);
    }
}
