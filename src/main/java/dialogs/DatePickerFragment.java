/*
 * Shows a platform DatePickerDialog opened at the date passed to show(), or at today when none was
 * given. It hands the picked day, with the fragment's tag, to a DateSelectedListener looked up at
 * pick time through the base fragment. The start date travels as epoch milliseconds in the
 * arguments.
 */
package dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

import base.BaseDialogFragment;

/**
 * Date picker dialog starting at the given date, or today without one. The listener gets the
 * picked date with the tag the dialog was shown under.
 */
public class DatePickerFragment extends BaseDialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DateSelectedListener {
        void onDateSelected(String tag, Calendar date);
    }

    private static final String ARG_DATE = "DatePickerFragment_date";

    public static DatePickerFragment show(FragmentManager fm, Date date, String tag, DateSelectedListener listener) {
        DatePickerFragment dialog = new DatePickerFragment();
        Bundle args = new Bundle();
        if (date != null) args.putLong(ARG_DATE, date.getTime());
        dialog.setArguments(args);
        dialog.setListener(listener);
        dialog.show(fm, tag);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getInstance() gives the current time in the default zone, so with no date argument the
        // picker opens at today.
        Calendar calendar = Calendar.getInstance();
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_DATE)) calendar.setTimeInMillis(args.getLong(ARG_DATE));

        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                    calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar date = Calendar.getInstance();
        // clear() zeroes every field, so the result is midnight local time of the picked day. The
        // month stays zero-based, as the picker gives it, with 0 meaning January.
        date.clear();
        date.set(year, month, dayOfMonth);

        DateSelectedListener listener = getListener(DateSelectedListener.class);
        if (listener != null) listener.onDateSelected(getTag(), date);
    }
}
