/*
 * Holds login and branding settings for a session and carries them between components as a
 * Parcelable. writeToParcel and the private Parcel constructor must handle the fields in the same
 * order, one value per field. Booleans travel as ints. Plain getters and setters expose the rest.
 */
package com.welviro.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a session logs in: the subscriber domain, which login forms are offered, and the logo and
 * colours of the login, sign-up and password-reset screens. Passed to the login screen as a
 * Parcelable extra.
 */
public class NovoSessionOptions implements Parcelable {
    /**
     * Null until set. It survives parcelling because writeString and readString carry nulls.
     */
    private String domain;
    private String signUpUrl;
    /**
     * The field is written and read with the others, but this class exposes only a setter for it.
     */
    private boolean aliasAllowed;
    private boolean anonymousAllowed;
    private boolean signUpAllowed;
    private boolean signUpAddlRequired;
    private boolean useApiPasswordReset;
    private boolean rememberMe;
    private boolean crossDomainAllowed;
    /**
     * This and the int colours below default to 0 when never set. A resource id of 0 never names a
     * resource.
     */
    private int logoResourceId;
    private int loginPageColor;
    private int loginButtonColor;
    private int loginSignUpPromptColor;
    private int loginSignUpBtnColor;
    private int loginForgotPwdBtnColor;
    private int loginGuestBtnColor;
    private int signupPageColor;
    private int signupButtonColor;
    private int pwdResetPageColor;
    private int pwdResetBtnColor;

    /**
     * Yields null strings, false flags and zero ids and colours until the setters run.
     */
    public NovoSessionOptions() {
    }

    /**
     * Must read in exactly the order writeToParcel wrote. Moving or adding one read shifts every
     * later field onto the wrong value.
     */
    private NovoSessionOptions(Parcel in) {
        domain = in.readString();
        signUpUrl = in.readString();
        // Any nonzero int reads back as true, matching the 1 or 0 written.
        aliasAllowed = in.readInt() != 0;
        anonymousAllowed = in.readInt() != 0;
        signUpAllowed = in.readInt() != 0;
        signUpAddlRequired = in.readInt() != 0;
        useApiPasswordReset = in.readInt() != 0;
        rememberMe = in.readInt() != 0;
        crossDomainAllowed = in.readInt() != 0;
        // The twelve ints begin here, after the two strings and seven booleans.
        logoResourceId = in.readInt();
        loginPageColor = in.readInt();
        loginButtonColor = in.readInt();
        loginSignUpPromptColor = in.readInt();
        loginSignUpBtnColor = in.readInt();
        loginForgotPwdBtnColor = in.readInt();
        loginGuestBtnColor = in.readInt();
        signupPageColor = in.readInt();
        signupButtonColor = in.readInt();
        pwdResetPageColor = in.readInt();
        pwdResetBtnColor = in.readInt();
    }

    /**
     * Adding a field means writing it here and reading it in the Parcel constructor at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(domain);
        dest.writeString(signUpUrl);
        // Each boolean is written as 1 or 0 and decoded by the constructor's != 0 test.
        dest.writeInt(aliasAllowed ? 1 : 0);
        dest.writeInt(anonymousAllowed ? 1 : 0);
        dest.writeInt(signUpAllowed ? 1 : 0);
        dest.writeInt(signUpAddlRequired ? 1 : 0);
        dest.writeInt(useApiPasswordReset ? 1 : 0);
        dest.writeInt(rememberMe ? 1 : 0);
        dest.writeInt(crossDomainAllowed ? 1 : 0);
        dest.writeInt(logoResourceId);
        dest.writeInt(loginPageColor);
        dest.writeInt(loginButtonColor);
        dest.writeInt(loginSignUpPromptColor);
        dest.writeInt(loginSignUpBtnColor);
        dest.writeInt(loginForgotPwdBtnColor);
        dest.writeInt(loginGuestBtnColor);
        dest.writeInt(signupPageColor);
        dest.writeInt(signupButtonColor);
        dest.writeInt(pwdResetPageColor);
        dest.writeInt(pwdResetBtnColor);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The framework finds this Creator by the field name CREATOR to rebuild the options from an
     * Intent extra.
     */
    public static final Parcelable.Creator<NovoSessionOptions> CREATOR = new Parcelable.Creator<NovoSessionOptions>() {
        @Override
        public NovoSessionOptions createFromParcel(Parcel source) {
            return new NovoSessionOptions(source);
        }

        @Override
        public NovoSessionOptions[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new NovoSessionOptions[size];
        }
    };

    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }

    public String getSignUpUrl() { return signUpUrl; }
    public void setSignUpUrl(String signUpUrl) { this.signUpUrl = signUpUrl; }

    /**
     * This is the only accessor for aliasAllowed.
     */
    public void setAliasAllowed(boolean aliasAllowed) { this.aliasAllowed = aliasAllowed; }

    public boolean isAnonymousAllowed() { return anonymousAllowed; }
    public void setAnonymousAllowed(boolean anonymousAllowed) { this.anonymousAllowed = anonymousAllowed; }

    public boolean isSignUpAllowed() { return signUpAllowed; }
    public void setSignUpAllowed(boolean signUpAllowed) { this.signUpAllowed = signUpAllowed; }

    public boolean isSignUpAddlRequired() { return signUpAddlRequired; }
    public void setSignUpAddlRequired(boolean signUpAddlRequired) { this.signUpAddlRequired = signUpAddlRequired; }

    /**
     * This getter and rememberMe() omit the "is" prefix used by the other flag getters.
     */
    public boolean useApiPasswordReset() { return useApiPasswordReset; }
    public void setUseApiPasswordReset(boolean useApiPasswordReset) { this.useApiPasswordReset = useApiPasswordReset; }

    public boolean rememberMe() { return rememberMe; }
    public void setRememberMe(boolean rememberMe) { this.rememberMe = rememberMe; }

    public boolean isCrossDomainAllowed() { return crossDomainAllowed; }
    public void setCrossDomainAllowed(boolean crossDomainAllowed) { this.crossDomainAllowed = crossDomainAllowed; }

    /**
     * The caller sets a drawable id for the login logo. The default of 0 names none.
     */
    public int getLogoResourceId() { return logoResourceId; }
    public void setLogoResourceId(int logoResourceId) { this.logoResourceId = logoResourceId; }

    /**
     * Each colour is a plain int that is copied through the parcel unchanged.
     */
    public int getLoginPageColor() { return loginPageColor; }
    public void setLoginPageColor(int loginPageColor) { this.loginPageColor = loginPageColor; }

    public int getLoginButtonColor() { return loginButtonColor; }
    public void setLoginButtonColor(int loginButtonColor) { this.loginButtonColor = loginButtonColor; }

    public int getLoginSignUpPromptColor() { return loginSignUpPromptColor; }
    public void setLoginSignUpPromptColor(int loginSignUpPromptColor) { this.loginSignUpPromptColor = loginSignUpPromptColor; }

    public int getLoginSignUpBtnColor() { return loginSignUpBtnColor; }
    public void setLoginSignUpBtnColor(int loginSignUpBtnColor) { this.loginSignUpBtnColor = loginSignUpBtnColor; }

    public int getLoginForgotPwdBtnColor() { return loginForgotPwdBtnColor; }
    public void setLoginForgotPwdBtnColor(int loginForgotPwdBtnColor) { this.loginForgotPwdBtnColor = loginForgotPwdBtnColor; }

    public int getLoginGuestBtnColor() { return loginGuestBtnColor; }
    public void setLoginGuestBtnColor(int loginGuestBtnColor) { this.loginGuestBtnColor = loginGuestBtnColor; }

    public int getSignupPageColor() { return signupPageColor; }
    public void setSignupPageColor(int signupPageColor) { this.signupPageColor = signupPageColor; }

    public int getSignupButtonColor() { return signupButtonColor; }
    public void setSignupButtonColor(int signupButtonColor) { this.signupButtonColor = signupButtonColor; }

    public int getPwdResetPageColor() { return pwdResetPageColor; }
    public void setPwdResetPageColor(int pwdResetPageColor) { this.pwdResetPageColor = pwdResetPageColor; }

    public int getPwdResetBtnColor() { return pwdResetBtnColor; }
    public void setPwdResetBtnColor(int pwdResetBtnColor) { this.pwdResetBtnColor = pwdResetBtnColor; }
}
