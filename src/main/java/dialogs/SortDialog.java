/*
 * Builds a single-choice list from a string-array resource whose entries hold an integer code and
 * a caption. The entry whose code equals the selected code starts checked. The resource ids and
 * the selected code travel in the arguments, so the list is rebuilt from resources when the dialog
 * is re-created. Tapping an entry reports its caption and code and closes the dialog, which has no
 * buttons.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import base.BaseDialogFragment;

/**
 * Lets the user pick one sort option. Each entry of the options array is "code|caption"; the
 * listener gets the caption and code of the picked option.
 */
public class SortDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {

    public interface SortDialogListener {
        void onSortSelected(String caption, int code);
    }

    private static final String ARG_TITLE = "SortDialog_title";
    private static final String ARG_OPTIONS = "SortDialog_options";
    private static final String ARG_SELECTED = "SortDialog_selected";

    private String[] captions;
    private int[] codes;

    public static SortDialog show(FragmentManager fm, @StringRes int titleRes, @ArrayRes int optionsRes, int selectedCode,
                                  String tag, SortDialogListener listener) {
        SortDialog dialog = new SortDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putInt(ARG_OPTIONS, optionsRes);
        args.putInt(ARG_SELECTED, selectedCode);
        dialog.setArguments(args);
        dialog.setListener(listener);
        dialog.show(fm, tag);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String[] options = getResources().getStringArray(args.getInt(ARG_OPTIONS));
        int selectedCode = args.getInt(ARG_SELECTED);
        // Stays -1, leaving no row checked, when no code matches the selected one.
        int checked = -1;

        captions = new String[options.length];
        codes = new int[options.length];
        for (int i = 0; i < options.length; i++) {
            // Splits at the first '|', so "2|Price" gives code 2 and caption "Price", and any
            // later '|' stays in the caption.
            int split = options[i].indexOf('|');
            codes[i] = Integer.parseInt(options[i].substring(0, split));
            captions[i] = options[i].substring(split + 1);
            // If several entries share the selected code, the last one is checked.
            if (codes[i] == selectedCode) checked = i;
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(ARG_TITLE))
                .setSingleChoiceItems(captions, checked, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SortDialogListener listener = getListener(SortDialogListener.class);
        if (listener != null) listener.onSortSelected(captions[which], codes[which]);
        // A single-choice list does not close on a tap by itself, so the dialog is dismissed here.
        dismiss();
    }
}
