/*
 * Shows a follow-up dialog with a date button and a notes field, and reports the user's choice to
 * a listener fetched through the base fragment. show() stores the date, as epoch milliseconds, and
 * the notes in the arguments. onCreateDialog reads the date from saved state when there is some,
 * else from the arguments, so a date picked before re-creation is kept. The date button opens a
 * child DatePickerFragment, whose pick returns through onDateSelected. Save reports the date and
 * notes, No Follow-up reports that none is wanted, and Cancel reports nothing.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.maumeesupply.oetouch.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import base.BaseDialogFragment;

/**
 * Asks whether the sales staff should follow up on a bid, and when. Save reports the date and
 * notes; No Follow-up reports that none is wanted.
 */
public class BidFollowupDialog extends BaseDialogFragment implements DialogInterface.OnClickListener, View.OnClickListener,
        DatePickerFragment.DateSelectedListener {

    public interface Listener {
        void onFollowupCleared();

        void onFollowupSaved(Date followupDate, String followupNotes);
    }

    private static final String ARG_DATE = "BidFollowupDialog_date";
    private static final String ARG_NOTES = "BidFollowupDialog_notes";

    private Date date;
    private Button dateButton;
    private EditText notesInput;

    public static BidFollowupDialog show(FragmentManager fm, Date date, String notes, Listener listener) {
        BidFollowupDialog dialog = new BidFollowupDialog();
        Bundle args = new Bundle();
        // A null date leaves the key out, because a long can't hold null; onCreateDialog tests for
        // the key to restore null.
        if (date != null) args.putLong(ARG_DATE, date.getTime());
        args.putString(ARG_NOTES, notes);
        dialog.setArguments(args);
        dialog.setListener(listener);
        dialog.show(fm, "bid_followup");
        return dialog;
    }

    private void showDate() {
        // Shows the prompt string while no date is chosen, else the date in the default style of
        // the device locale.
        dateButton.setText(date == null ? getString(R.string.followup_pick_date) : DateFormat.getDateInstance().format(date));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state comes first so that a date picked after the dialog opened is not replaced by
        // the original argument on re-creation.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        date = state.containsKey(ARG_DATE) ? new Date(state.getLong(ARG_DATE)) : null;

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_bid_followup, null);
        dateButton = view.findViewById(R.id.followup_date_btn);
        notesInput = view.findViewById(R.id.followup_notes_input);
        dateButton.setOnClickListener(this);
        // Notes are prefilled only on first creation, so text restored with the views on
        // re-creation is not overwritten.
        if (savedInstanceState == null) notesInput.setText(getArguments().getString(ARG_NOTES));
        showDate();

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_bid_followup)
                .setView(view)
                .setPositiveButton(R.string.followup_save, this)
                .setNeutralButton(R.string.followup_none, this)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the date is saved by hand, and a null date is saved as an absent key to match the
        // containsKey test in onCreateDialog.
        if (date != null) outState.putLong(ARG_DATE, date.getTime());
    }

    @Override
    public void onClick(View v) {
        // The picker, a child of this dialog, finds it as its parent fragment. No listener is set:
        // a target fragment outside the picker's own fragment manager would not survive re-creation.
        DatePickerFragment.show(getChildFragmentManager(), date, "followup_date", null);
    }

    @Override
    public void onDateSelected(String tag, Calendar date) {
        // The picker's Calendar holds midnight of the chosen day, and the button is refreshed at
        // once.
        this.date = date.getTime();
        showDate();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no listener the choice goes nowhere, but the dialog still closes, since AlertDialog
        // buttons dismiss it.
        Listener listener = getListener(Listener.class);
        if (listener == null) return;

        // Only two buttons reach this method, because Cancel has a null listener, so any other
        // value here is No Follow-up. Save may pass a null date when none was picked.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onFollowupSaved(date, notesInput.getText().toString());
        } else {
            listener.onFollowupCleared();
        }
    }
}
