/*
 * Gathers this app's layout resource ids for the login, signup, password reset and forgot-password
 * screens under names in this package.
 */
package miralia.sdk.core;

import com.maumeesupply.oetouch.R;

public final class LayoutIds {
    public static final int forgotPasswordDialog = R.layout.forgot_password_dialog;
    public static final int signupFragment = R.layout.signup_fragment;
    public static final int loginFragment = R.layout.login_fragment;
    public static final int passwordResetFragment = R.layout.password_reset_fragment;
}
