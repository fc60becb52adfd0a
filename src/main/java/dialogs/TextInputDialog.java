/*
 * Shows an EditText built in code under a title resource, prefilled with the given text. On OK it
 * hands the dialog itself, its tag and the entered text to the listener. Title, input type and
 * initial text travel in the arguments. extraData, a bundle the caller may fill, is written in
 * onSaveInstanceState and read back in onCreateDialog, so the caller can read it from the dialog
 * passed to the callback.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.maumeesupply.oetouch.R;

import base.BaseDialogFragment;

/**
 * Asks for one text value. OK reports the entered text, with the dialog's tag, to the listener.
 * Data put in getExtraData() comes back with the dialog, also after it is recreated.
 */
public class TextInputDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {

    public enum TextInputType { SINGLE_LINE }

    public interface TextInputListener {
        void onTextEntered(TextInputDialog dialog, String tag, String text);
    }

    private static final String ARG_TITLE = "TextInputDialog_title";
    private static final String ARG_TYPE = "TextInputDialog_type";
    private static final String ARG_TEXT = "TextInputDialog_text";
    private static final String STATE_EXTRA = "TextInputDialog_extra";

    private EditText input;
    private Bundle extraData;

    public static TextInputDialog show(FragmentManager fm, @StringRes int titleRes, TextInputType type, String text, String tag,
                                       TextInputListener listener) {
        TextInputDialog dialog = new TextInputDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        // The enum travels by name and is turned back with valueOf in onCreateDialog, so type must
        // not be null.
        args.putString(ARG_TYPE, type.name());
        args.putString(ARG_TEXT, text);
        dialog.setArguments(args);
        dialog.setListener(listener);
        dialog.show(fm, tag);
        return dialog;
    }

    public Bundle getExtraData() {
        // Created only when first asked for, so callers can fill it at once. Until then it stays
        // null and is not saved.
        if (extraData == null) extraData = new Bundle();
        return extraData;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A missing saved entry leaves extraData null, and getExtraData then creates an empty
        // bundle.
        if (savedInstanceState != null) extraData = savedInstanceState.getBundle(STATE_EXTRA);

        input = new EditText(getActivity());
        // A fixed id lets the framework restore the typed text with the dialog's views, which is
        // why the initial text is set only without saved state.
        input.setId(R.id.text_input);
        input.setSingleLine(TextInputType.valueOf(args.getString(ARG_TYPE)) == TextInputType.SINGLE_LINE);
        if (savedInstanceState == null) {
            input.setText(args.getString(ARG_TEXT));
            // Places the cursor after the prefilled text.
            input.setSelection(input.length());
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(ARG_TITLE))
                .setView(input)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (extraData != null) outState.putBundle(STATE_EXTRA, extraData);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TextInputListener listener = getListener(TextInputListener.class);
        // Reached only from OK, because Cancel has a null listener.
        if (listener != null) listener.onTextEntered(this, getTag(), input.getText().toString());
    }
}
