/*
 * Application class that configures the SDK session and reacts to sign-in progress.
 * getSessionOptions reads login behaviour from manifest meta-data, and onSdkSessionCreated
 * initializes SessionManager. Once the SDK reports an open session, onSdkSessionOpened starts
 * sign-in with this object as listener. The listener callbacks then clear the loading state on the
 * current activity and do one of these: launch customer or ship-to selection, mark the app signed
 * in, or show an error dialog. The authSucceeded flag backs the static isSignedIn check; onCreate
 * resets it and only an error-free onSignInComplete sets it.
 */
package com.welviro.oetouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import app.analytics.AnalyticsTracker;
import auth.AuthIntents;
import com.welviro.oetouch.managers.SessionManager;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.provider.ProviderContract;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.oetouch.ui.OETActivity;
import com.welviro.sdk.NovoSessionManager;
import com.welviro.sdk.NovoSessionOptions;
import com.welviro.sdk.SdkApplication;
import com.welviro.sdk.rest.RestConfiguration;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.Completion;
import com.maumeesupply.oetouch.R;
import miralia.sdk.core.SessionState;
import app.scanner.ScannerFacade;
import tracking.TrackingCheck;

import java.util.List;

public class OETApplication extends SdkApplication implements SessionManager.SignInListener
{
    /**
     * True only after onSignInComplete received no error; onCreate clears it.
     */
    private boolean authSucceeded;

    /**
     * Casts the application context, so any context passed must belong to a process running this
     * application class.
     */
    public static boolean isSignedIn(Context context)
    {
        return ((OETApplication) context.getApplicationContext()).authSucceeded;
    }

    @Override
    protected String getSdkName()
    {
        return "com.welviro.oetouch";
    }

    @Override
    protected RestConfiguration getRestConfiguration()
    {
        RestConfiguration config = new RestConfiguration(R.raw.miralia_keystore);
        config.setAppContentAuthority(ProviderContract.contentUri);
        return config;
    }

    @Override
    protected NovoSessionOptions getSessionOptions()
    {
        // Fallback values, used when the package lookup fails or the manifest has no meta-data
        // bundle.
        String signUpUrl = "",
               domain = "portal.example";

        boolean isAnonymousAllowed = false,
                isSignupAllowed = true,
                signUpAddlRequired = false,
                useMiraliaPwdReset = false,
                isCrossDomainAllowed = false;

        PackageManager pm = getPackageManager();
        String packageName = getPackageName();
        try
        {
            ApplicationInfo miraliaAppInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            // Once a bundle exists, every key is read from it and replaces the defaults. A missing
            // boolean key reads as false (so sign-up turns off) and a missing string key reads as
            // null.
            if (miraliaAppInfo.metaData != null)
            {
                domain = miraliaAppInfo.metaData.getString("com.welviro.oetouch.NovoDomainName");
                isAnonymousAllowed = miraliaAppInfo.metaData.getBoolean("com.welviro.oetouch.NovoAnonymousLogin");
                isSignupAllowed = miraliaAppInfo.metaData.getBoolean("com.welviro.oetouch.NovoSignUpAllowed");
                signUpAddlRequired = miraliaAppInfo.metaData.getBoolean("com.welviro.oetouch.NovoSignUpAddlRequired");
                signUpUrl = miraliaAppInfo.metaData.getString("com.welviro.oetouch.NovoSignUpUrl");
                useMiraliaPwdReset = miraliaAppInfo.metaData.getBoolean("com.welviro.oetouch.NovoUseApiPwdReset");
                isCrossDomainAllowed = miraliaAppInfo.metaData.getBoolean("com.welviro.oetouch.NovoCrossDomainAllowed");
            }
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            // Without meta-data the defaults above apply
        }

        NovoSessionOptions options = new NovoSessionOptions();
        // Alias login and remember-me are always on. The other flags come from the values resolved
        // above, and the logo and colour settings take resource ids.
        options.setAliasAllowed(true);
        options.setAnonymousAllowed(isAnonymousAllowed);
        options.setSignUpAllowed(isSignupAllowed);
        options.setDomain(domain);
        options.setSignUpAddlRequired(signUpAddlRequired);
        options.setSignUpUrl(signUpUrl);
        options.setUseApiPasswordReset(useMiraliaPwdReset);
        options.setLogoResourceId(R.drawable.app_logo_60dp);
        options.setRememberMe(true);
        options.setCrossDomainAllowed(isCrossDomainAllowed);
        options.setLoginPageColor(R.color.login_bg);
        options.setLoginButtonColor(R.color.login_btn);
        options.setLoginSignUpPromptColor(R.color.login_su_txt);
        options.setLoginSignUpBtnColor(R.color.login_su_btn);
        options.setLoginForgotPwdBtnColor(R.color.login_forgot);
        options.setLoginGuestBtnColor(R.color.login_guest);
        options.setSignupPageColor(R.color.signup_bg);
        options.setSignupButtonColor(R.color.signup_req);
        options.setPwdResetPageColor(R.color.pwd_bg);
        options.setPwdResetBtnColor(R.color.pwd_reset);
        return options;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Sign-in state starts cleared in each new application process, before the scanners are
        // set up.
        authSucceeded = false;
        ScannerFacade.initScanners(this);
    }

    @Override
    protected void onSdkSessionCreated(NovoSessionManager session)
    {
        super.onSdkSessionCreated(session);

        // SessionManager is initialized as soon as the SDK session exists, ahead of the signIn
        // call made once the session opens.
        SessionManager.initialize(this);
    }

    @Override
    protected void onSdkSessionOpened(NovoSessionManager session, SessionState state)
    {
        super.onSdkSessionOpened(session, state);

        // Only open states start sign-in. The last argument tells SessionManager whether the
        // session was recalled (OpenRecalled) rather than freshly opened.
        if (state.isOpen())
            SessionManager.signIn(this, this, state == SessionState.OpenRecalled);
    }

    @Override
    protected boolean shouldRestoreSession(Activity activity)
    {
        // Only MainActivity triggers a session restore; every other activity returns false.
        return activity instanceof MainActivity;
    }

    @Override
    protected void setLoadingState(boolean isLoading, Activity activity)
    {
        // Activities that are not an OETActivity have no loading indicator to update, so the call
        // does nothing for them.
        if (activity instanceof OETActivity)
            ((OETActivity) activity).setLoading(isLoading);
    }

    @Override
    protected void onSessionError(final Exception error)
    {
        // The dialog needs an activity context, so it is shown through runWithActivity rather than
        // with the application context.
        runWithActivity(new ActivityCallback()
        {
            @Override
            public void onActivityAvailable(Context activity)
            {
                // A FragmentActivity gets the SDK's option dialog. Any other activity falls back
                // to a plain AlertDialog that shows the exception message with an OK button.
                if (activity instanceof FragmentActivity)
                    OptionDialog.showErrorMessage(((FragmentActivity) activity).getSupportFragmentManager(), R.string.title_auth_error, error);
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.title_auth_error);
                    builder.setMessage(error.getMessage());
                    builder.setPositiveButton(R.string.ok, null);

                    builder.create().show();
                }
            }
        });
    }

    @Override
    public void onSignInCancelled()
    {
        // A cancelled sign-in turns the loading state off.
        setLoadingState(false, getCurrentActivity());
    }

    @Override
    public void onSignInSuccess()
    {
        setLoadingState(false, getCurrentActivity());
        runWithActivity(new ActivityCallback()
        {
            @Override
            public void onActivityAvailable(Context activity)
            {
                // This callback only opens customer selection; it does not set authSucceeded,
                // since only onSignInComplete does that.
                activity.startActivity(AuthIntents.createIntent(AuthIntents.AuthAction.SelectCustomer, activity));
            }
        });
    }

    @Override
    public void onSignInComplete(Exception error)
    {
        setLoadingState(false, getCurrentActivity());
        if (error == null)
        {
            // Guests count as signed in too, because the flag is set before the guest check.
            authSucceeded = true;
            // Login tracking is skipped for guest sessions. For other sessions it runs only when
            // TrackingCheck reports true.
            if (!SessionManager.isGuest())
            {
                TrackingCheck.check(this, new Completion<Boolean, Exception>()
                {
                    @Override
                    public void onComplete(Boolean result, Exception error)
                    {
                        if (result)
                            AnalyticsTracker.trackLogin(OETApplication.this);
                    }
                });
            }
        }
        else
            onSessionError(error);
    }

    @Override
    public void onEventReceived(SessionManager.SessionEvent event)
    {
        Activity activity = getCurrentActivity();
        // Session events are forwarded only to OETActivity screens; other activities ignore them.
        if (activity instanceof OETActivity)
            ((OETActivity) activity).onLoginStateChanged(event);
    }

    /**
     * Opens the ship-to selection for the given customers
     * @param candidates The customers to choose from
     */
    @Override
    public void onShipToSelectionRequested(final List<Customer> candidates)
    {
        setLoadingState(false, getCurrentActivity());
        runWithActivity(new ActivityCallback()
        {
            @Override
            public void onActivityAvailable(Context activity)
            {
                Intent intent = AuthIntents.createIntent(AuthIntents.AuthAction.SelectShipTo, activity);
                // The candidates list is captured by the callback and attached to the ship-to
                // intent once an activity is available.
                AuthIntents.putCustomers(intent, candidates);
                activity.startActivity(intent);
            }
        });
    }
}
