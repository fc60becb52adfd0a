/*
 * Exposes this app's string resource ids under names in this package: validation and failure
 * messages, dialog titles, option captions, progress and result messages, and one URL string. Each
 * field holds only the int id, and the text is looked up wherever the id is used.
 */
package miralia.sdk.core;

import com.maumeesupply.oetouch.R;

public final class StringIds {
    /**
     * Named in capitals, unlike the other fields, but it is an ordinary string resource id.
     */
    public static final int NO_SUBSCRIPTION = R.string.sdk_no_subscription;
    public static final int cancel = R.string.sdk_cancel;
    public static final int send = R.string.sdk_send;
    public static final int companyRequired = R.string.sdk_company_required;
    public static final int confirmDiscardChanges = R.string.sdk_confirm_discard_changes;
    public static final int defaultEmptyCaption = R.string.sdk_default_empty_caption;
    public static final int defaultErrorMessage = R.string.sdk_default_error_message;
    public static final int emailRequired = R.string.sdk_email_required;
    public static final int forgotPasswordTitle = R.string.sdk_forgot_password_title;
    public static final int invalidEmail = R.string.sdk_invalid_email;
    public static final int invalidPhone = R.string.sdk_invalid_phone;
    public static final int loginFailed = R.string.sdk_login_failed;
    public static final int missingTokenMessage = R.string.sdk_missing_token_message;
    public static final int nameRequired = R.string.sdk_name_required;
    /**
     * Captions for dialog buttons, from plain OK, Yes and No to the Keep Editing and Discard
     * Changes pair that goes with confirmDiscardChanges.
     */
    public static final int optionOk = R.string.sdk_option_ok;
    public static final int optionContinue = R.string.sdk_option_continue;
    public static final int optionCancel = R.string.sdk_option_cancel;
    public static final int optionYes = R.string.sdk_option_yes;
    public static final int optionNo = R.string.sdk_option_no;
    public static final int optionKeepEditing = R.string.sdk_option_keep_editing;
    public static final int optionDiscardChanges = R.string.sdk_option_discard_changes;
    /**
     * Password and field-required messages for form validation.
     */
    public static final int passwordRequired = R.string.sdk_password_required;
    public static final int passwordMismatch = R.string.sdk_password_mismatch;
    public static final int passwordTooShort = R.string.sdk_password_too_short;
    public static final int phoneRequired = R.string.sdk_phone_required;
    public static final int pleaseWait = R.string.sdk_please_wait;
    public static final int requestFailedMessage = R.string.sdk_request_failed_message;
    public static final int resetRequestSent = R.string.sdk_reset_request_sent;
    public static final int resetRequestFailed = R.string.sdk_reset_request_failed;
    public static final int signingIn = R.string.sdk_signing_in;
    public static final int signupFailed = R.string.sdk_signup_failed;
    public static final int signupSuccess = R.string.sdk_signup_success;
    /**
     * This is the only field whose resource name lacks the sdk_ prefix, so its text comes from the
     * app's own strings.
     */
    public static final int platformUrl = R.string.platform_url;
}
