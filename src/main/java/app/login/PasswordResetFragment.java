/*
 * Password reset screen: the reset button, or any editor action on the confirmation field, runs
 * submitPasswordReset, which checks the new password and hands it to the host activity's
 * changePassword. The page background, logo and button color come from the session options, and a
 * zero value leaves the layout default.
 */
package app.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviro.sdk.NovoSessionOptions;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.StringUtils;

import miralia.sdk.core.LayoutIds;
import miralia.sdk.core.StringIds;
import miralia.sdk.core.ViewIds;

public class PasswordResetFragment extends BaseLoginFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText newPasswordField;
    private EditText confirmPasswordField;

    public PasswordResetFragment() {
        // Required empty public constructor
    }

    /**
     * Checks run in this order: non-empty, at least 8 characters, then equal to the confirmation.
     * Only the first failure is reported, focus moves to the field at fault, and nothing is
     * submitted. For example, "abc" fails the length check even when the confirmation matches,
     * while "abcdefgh" confirmed as "abcdefgx" fails the mismatch check.
     */
    private void submitPasswordReset() {

        final String password = newPasswordField.getText().toString();
        final String confirmation = confirmPasswordField.getText().toString();

        if (StringUtils.isNullOrEmpty(password)) {
            showError(StringIds.passwordRequired);
            newPasswordField.requestFocus();
        } else if (password.length() < 8) {
            // The minimum of 8 is passed as the format argument, so the message shows the same
            // number the check uses.
            showErrorText(getResources().getString(StringIds.passwordTooShort, 8));
            newPasswordField.requestFocus();
        } else if (!password.equals(confirmation)) {
            showError(StringIds.passwordMismatch);
            confirmPasswordField.requestFocus();
        } else if (activity != null) {
            activity.changePassword(password);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutIds.passwordResetFragment, container, false);

        NovoSessionOptions options = getSessionOptions();
        setViewBackground(view, options.getPwdResetPageColor());

        ImageView pageLogo = view.findViewById(ViewIds.logo);
        int resId = options.getLogoResourceId();
        if (resId != 0) {
            pageLogo.setImageResource(resId);
        }

        newPasswordField = view.findViewById(ViewIds.newPassword);
        confirmPasswordField = view.findViewById(ViewIds.confirmPassword);
        confirmPasswordField.setOnEditorActionListener(this);

        setupButton(view, ViewIds.resetPasswordButton, options.getPwdResetBtnColor(), 0, this);

        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action on the confirmation field submits, whatever the action id. A key
        // press submits on its down only, so it does not submit again on its up.
        if (v.getId() == ViewIds.confirmPassword) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                submitPasswordReset();
            return true;
        }
        return false;
    }

    private void showError(int message) {
        OptionDialog.showErrorMessage(getFragmentManager(), OptionDialog.NO_TEXT, message);
    }

    private void showErrorText(String message) {
        OptionDialog.showErrorMessage(getFragmentManager(), OptionDialog.NO_TEXT, message);
    }

    @Override
    public void onClick(View v) {
        // Every click submits without checking which view was clicked; the reset button is the
        // only view given this listener.
        submitPasswordReset();
    }
}
