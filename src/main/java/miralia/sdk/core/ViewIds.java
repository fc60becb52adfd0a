/*
 * Exposes this app's view ids for the login, signup and password reset screens under names in this
 * package, so lookups by these names find the views in the layouts that LayoutIds lists.
 */
package miralia.sdk.core;

import com.maumeesupply.oetouch.R;

public final class ViewIds {
    public static final int contentStatusImage = R.id.content_status_image;
    public static final int emailField = R.id.email_field;
    public static final int logoImage = R.id.logo_image;
    public static final int nameField = R.id.name_field;
    public static final int companyField = R.id.company_field;
    public static final int phoneField = R.id.phone_field;
    public static final int signupButton = R.id.signup_button;
    /**
     * The fields logo, email and password point at the login screen's views, although their names
     * don't say so.
     */
    public static final int logo = R.id.login_logo;
    public static final int email = R.id.login_email;
    public static final int password = R.id.login_password;
    public static final int loginButton = R.id.login_button;
    /**
     * signUpButton and signupButton differ only in case and point at different ids,
     * login_fragment's sign_up_button and signup_button.
     */
    public static final int signUpButton = R.id.sign_up_button;
    public static final int forgotPasswordButton = R.id.forgot_password_button;
    public static final int guestButton = R.id.guest_button;
    public static final int signUpPrompt = R.id.sign_up_prompt;
    public static final int newPassword = R.id.new_password;
    public static final int confirmPassword = R.id.confirm_password;
    public static final int resetPasswordButton = R.id.reset_password_button;
}
