/*
 * Login screen that builds its form from session options, then turns button clicks, the password
 * field's editor action, or a fingerprint success into a login request on the host activity.
 * onCreateView styles the page, pre-fills the remembered email and shows or hides the guest and
 * sign-up controls according to the options. onStart offers a fingerprint prompt at most once, and
 * the flag recording this survives recreation through the saved state. attemptLogin checks the
 * email and then the password, showing an error dialog for the first empty one, before handing
 * both to the activity.
 */
package app.login;

import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviro.sdk.NovoSessionOptions;
import com.welviro.sdk.security.SecureCredentials;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.StringUtils;

import miralia.sdk.core.LayoutIds;
import miralia.sdk.core.StringIds;
import miralia.sdk.core.ViewIds;
import prompts.FingerprintPrompt;
import security.FingerprintUtils;

public class LoginFragment extends BaseLoginFragment implements View.OnClickListener, TextView.OnEditorActionListener, FingerprintPrompt.FingerprintListener {

    private EditText emailField;
    private EditText passwordField;
    /**
     * True once the fingerprint prompt has been shown; it is saved under "fp_shown" so recreating
     * the fragment does not show the prompt again.
     */
    private boolean fingerprintShown;

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.loginFragment, container, false);

        // Restores the flag before onStart runs, which is what stops a second prompt after
        // recreation.
        if (savedInstanceState != null) {
            fingerprintShown = savedInstanceState.getBoolean("fp_shown");
        }

        NovoSessionOptions options = getSessionOptions();
        setViewBackground(view, options.getLoginPageColor());

        String initialEmail = getInitialEmail();

        ImageView pageLogo = view.findViewById(ViewIds.logo);
        int resId = options.getLogoResourceId();
        // Zero means no custom logo is configured, so the layout's default image stays.
        if (resId != 0) {
            pageLogo.setImageResource(resId);
        }

        emailField = view.findViewById(ViewIds.email);
        emailField.setText(initialEmail);

        passwordField = view.findViewById(ViewIds.password);
        passwordField.setOnEditorActionListener(this);

        setupButton(view, ViewIds.loginButton, options.getLoginButtonColor(), 0, this);
        setupButton(view, ViewIds.signUpButton, options.getLoginSignUpBtnColor(), 0, this);
        // The forgot-password control gets only a text color and the other buttons only a
        // background color; passing zero makes setupButton skip that color.
        setupButton(view, ViewIds.forgotPasswordButton, 0, options.getLoginForgotPwdBtnColor(), this);
        setupButton(view, ViewIds.guestButton, options.getLoginGuestBtnColor(), 0, this);
        setupTextPrompt(view, ViewIds.signUpPrompt, options.getLoginSignUpPromptColor());

        Button guestBtn = view.findViewById(ViewIds.guestButton);
        // The guest button is only made visible here; when anonymous login is not allowed, its
        // visibility is whatever the layout sets.
        if (options.isAnonymousAllowed()) {
            guestBtn.setVisibility(View.VISIBLE);
            guestBtn.setOnClickListener(this);
        }

        if (!options.isSignUpAllowed()) {
            view.findViewById(ViewIds.signUpPrompt).setVisibility(View.GONE);
            view.findViewById(ViewIds.signUpButton).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("fp_shown", fingerprintShown);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Needs both that the prompt has not yet been shown and that fingerprint login is
        // available; the flag is set before showing, so repeated onStart calls do not stack
        // prompts.
        if (!fingerprintShown && FingerprintUtils.isFingerprintAvailable(getContext())) {
            fingerprintShown = true;
            FingerprintPrompt.show(getFragmentManager(), LoginFragment.this);
        }
    }

    private void attemptLogin(boolean useFingerprint) {

        String email = null;
        String pwd = null;
        // With a fingerprint, the credentials come from the cached secure store instead of the
        // fields; if none are cached, both values stay null and the email-required error is shown.
        if (useFingerprint) {
            SecureCredentials credentials = SecureCredentials.getCachedCredentials();
            if (credentials != null) {
                Pair<String, String> pair = credentials.getDecryptedCredentials();
                email = pair.first;
                pwd = pair.second;
            }

        } else {
            email = emailField.getText().toString();
            pwd = passwordField.getText().toString();
        }

        // Email is checked before password, so with both empty only the email error appears and
        // focus moves to the email field.
        if (StringUtils.isNullOrEmpty(email)) {
            showError(StringIds.emailRequired);
            emailField.requestFocus();
        } else if (StringUtils.isNullOrEmpty(pwd)) {
            showError(StringIds.passwordRequired);
            passwordField.requestFocus();
        } else if (activity != null) {
            activity.login(email, pwd);
        }
    }

    private void forgotPassword() {
        if (activity != null) {
            activity.showForgotPasswordDialog();
        }
    }

    private void signUp() {
        if (activity != null) {
            activity.openSignUp();
        }
    }

    private void continueAsGuest() {
        if (activity != null) {
            activity.onAnonymousLoginRequested();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == ViewIds.loginButton) {
            attemptLogin(false);
        } else if (id == ViewIds.signUpButton) {
            signUp();
        } else if (id == ViewIds.forgotPasswordButton) {
            forgotPassword();
        } else if (id == ViewIds.guestButton) {
            continueAsGuest();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event comes from an IME action; for a hardware key only the down press triggers,
        // so one key press does not log in twice. Returning true consumes the action.
        if (v.getId() == ViewIds.password && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
            attemptLogin(false);
            return true;
        }
        return false;
    }

    @Override
    public void onFingerprintAuthenticated() {
        attemptLogin(true);
    }

    private void showError(int message) {
        OptionDialog.showErrorMessage(getFragmentManager(), OptionDialog.NO_TEXT, message);
    }
}
