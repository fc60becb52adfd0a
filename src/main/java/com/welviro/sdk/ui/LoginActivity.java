package com.welviro.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Patterns;

import com.welviro.sdk.NovoSessionOptions;
import com.welviro.sdk.NovoSubscription;
import com.welviro.sdk.NovoUser;
import com.welviro.sdk.model.Subscriber;
import com.welviro.sdk.rest.NovoRestTask;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.rest.PlatformCall;
import com.welviro.sdk.security.SecureCredentials;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.StringUtils;

import miralia.sdk.core.StringIds;
import base.BaseActivity;
import base.SessionCache;
import app.login.LoginFragment;
import app.login.PasswordResetFragment;
import security.FingerprintUtils;

/**
 * This activity handles user authentication. Its UI is hosted in fragments, which call
 * the public methods of this activity to read session data and perform actions.
 */
@SuppressLint("Registered")
public class LoginActivity extends BaseActivity implements ForgotPasswordDialog.ForgotPasswordListener,
        TaskManager.TaskManagerCallbacks
{
    /**
     * Holds the typed email and password as task extra data. This lets a failed login be retried
     * as an API login and lets successful credentials be cached.
     */
    private static class Credentials
    {
        public final String email;
        public final String password;

        private Credentials(String email, String password)
        {
            this.email = email;
            this.password = password;
        }
    }

    /**
     * Task ids dispatched in onTaskFinished; each must stay distinct.
     */
    private static final int TASK_LOGIN = 1;
    private static final int TASK_API_LOGIN = 2;
    private static final int TASK_GET_SUBSCRIPTION = 3;
    private static final int TASK_ANON_LOGIN = 4;
    private static final int TASK_RESET_PWD = 5;
    private static final int TASK_REQUEST_RESET = 6;

    /**
     * Parcelable because it arrives as an intent extra in onCreate.
     */
    public interface LoginCompletionCallback extends Parcelable
    {
        void onLoginCompleted(LoginActivity activity, NovoUser user, boolean isAnonymous, Exception err);
    }

    private String appId;
    private NovoSessionOptions sessionOptions;
    private String rememberedUserId;
    private LoginCompletionCallback completionCallback;
    private String initError;

    /**
     * Creates the task that checks the subscription of a freshly authenticated user.
     *
     * @param user The user object that was just authenticated.
     */
    private NovoTask createSubscriptionTask(NovoUser user)
    {
        NovoTask task = NovoSubscription.createLicenseCheckTask(user, appId);
        task.setExtraData(user);
        return task;
    }

    /**
     * This method should be called after all authentication processing has completed, for
     * whatever reason. It's called with the results of the authentication attempt.
     *
     * @param user A valid NovoUser object that was authenticated, or NULL if the credentials failed.
     * @param isAnonymous Indicates whether the authentication was performed with anonymous credentials.
     * @param error This contains any error that occurred (NULL for success).
     */
    private void handleLoginResult(NovoUser user, boolean isAnonymous, Exception error)
    {
        // A result with neither a user nor an error of its own is a failed login.
        if ((user == null) && (error == null))
            error = createLoginError();

        // Past the step above, a null error means user is non-null.
        if (error == null)
        {
            // If this user needs to change their password, transition to that UI.
            if ((!user.isApiUser()) && user.isPasswordResetRequired())
            {
                hideProgress();
                showResetPasswordFragment(user);
            }
            else if (completionCallback != null)
                completionCallback.onLoginCompleted(this, user, isAnonymous, null);
        }
        else
        {
            hideProgress();

            // When the exception has no message, its text form and any cause are shown so the
            // dialog is never blank.
            if (StringUtils.isNullOrEmpty(error.getMessage()))
            {
                String msg = error.toString();
                if (error.getCause() != null)
                    msg = msg + " - cause: " + error.getCause().toString();

                showErrorText(msg);
            }
            else
                showErrorText(error.getMessage());
        }
    }

    /**
     * Called when the login task has finished. On success the subscription is checked next;
     * on failure an API login is tried when a domain is set.
     */
    private void onLoginResult(NovoTaskResult result)
    {
        // Login flow: TASK_LOGIN, then on failure TASK_API_LOGIN when a domain is set, then
        // TASK_GET_SUBSCRIPTION, then handleLoginResult.
        if (!result.succeeded())
        {
            // These are the credentials that login() attached to the task.
            Credentials cred = (Credentials) result.getExtraData();

            if (!StringUtils.isNullOrEmpty(sessionOptions.getDomain()))
            {
                NovoTask task = NovoUser.createApiLoginTask(cred.email, cred.password, sessionOptions.getDomain());
                task.setExtraData(cred);
                getTaskManager().startTask(task, TASK_API_LOGIN);
            }
            else
                handleLoginResult(null, false, createLoginError());
        }
        else
        {
            // Credentials are cached before the subscription check, so they stay cached even if
            // that check then fails.
            cacheCredentials((Credentials)result.getExtraData());
            
            NovoUser user = (NovoUser) result.getValue();
            getTaskManager().startTask(createSubscriptionTask(user), TASK_GET_SUBSCRIPTION);
        }
    }

    /**
     * This method is used to obtain the error that will be displayed when a
     * log-in attempt fails for any reason.
     *
     * @return An exception object that can be passed to the completion callback.
     */
    private Exception createLoginError()
    {
        return new Exception(getResources().getString(StringIds.loginFailed));
    }

    /**
     * This method is called after a password change attempt has occurred.
     */
    private void onPasswordChangeResult(NovoTaskResult result)
    {
        hideProgress();
        // The user already passed the subscription check before the reset screen was shown, so the
        // login completes directly. On error the message is shown over the login fragment, which
        // changePassword already put back.
        handleLoginResult((NovoUser)result.getExtraData(), false, result.getError());
    }

    /**
     * This method returns a message to the UI that results from an attempt to
     * request a password reset.
     */
    private void onResetRequestResult(NovoTaskResult result)
    {
        int msgId;
        hideProgress();

        String email = (String) result.getExtraData();

        if (result.succeeded())
            msgId = StringIds.resetRequestSent;
        else
            msgId = StringIds.resetRequestFailed;

        // Both messages are formatted with the email, and both use the error dialog, including on
        // success.
        showErrorText(getResources().getString(msgId,email));
    }

    /**
     * This method is called after all the various steps have been satisfied in order to determine whether
     * the user (or anonymous user) has been authenticated successfully.
     */
    private void onSubscriptionResult(NovoTaskResult result)
    {
        NovoUser user = null;
        // Only a valid license passes the user on; a null user with no error becomes the generic
        // login error.
        boolean isValid = (Boolean)result.getValue();
        if (isValid)
            user = (NovoUser)result.getExtraData();

        handleLoginResult(user, false, result.getError());
    }

    /**
     * This method is called when an API authentication attempt has completed.
     */
    private void onApiLoginResult(NovoTaskResult result)
    {
        if (result.succeeded())
        {
            cacheCredentials((Credentials)result.getExtraData());

            NovoUser user = (NovoUser) result.getValue();
            getTaskManager().startTask(createSubscriptionTask(user), TASK_GET_SUBSCRIPTION);
        }
        else
            handleLoginResult(null, false, createLoginError());
    }

    /**
     * This method is called by the task system after an anonymous login has been attempted.
     *
     * @param result This contains a reference to the Subscription object that was created.
     */
    private void onAnonymousLoginResult(NovoTaskResult result)
    {
        Subscriber subscriber = (Subscriber) result.getValue();

        if ((result.succeeded()) && (subscriber != null))
        {
            // This sets the current user, which is then read back and reported as anonymous.
            NovoUser.loginAsAnonymous(subscriber.getSubscriberId());
            handleLoginResult(NovoUser.getCurrentUser(), true, null);
        }
        else
            handleLoginResult(null, true, result.getError());
    }

    /**
     * This method hides any progress and closes the activity.
     */
    public void closeActivity()
    {
        hideProgress();
        finish();
    }

    /**
     * This method is called when a request for anonymous access has been received.
     */
    public void onAnonymousLoginRequested()
    {
        String domain = sessionOptions.getDomain();

        // Without a domain the request is ignored; no progress or message is shown.
        if (!StringUtils.isNullOrEmpty(domain))
        {
            showProgress(StringIds.signingIn);
            getTaskManager().startTask(NovoSubscription.createSubscriberTask(domain), TASK_ANON_LOGIN);
        }
    }

    /**
     * This method is called after a "forgot password" option has been requested. It shows
     * the dialog that asks for the email address.
     */
    public void showForgotPasswordDialog()
    {
        ForgotPasswordDialog dialog = new ForgotPasswordDialog();
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "FORGOT_PWD");
    }

    /**
     * This method is called after the user has requested a login attempt within the UI.
     *
     * @param email This should contain the email address that was entered by the user.
     * @param pwd This should contain the password that was entered by the user.
     */
    public void login(String email, String pwd)
    {
        // The domain restricts the login only when cross-domain login is off; otherwise null is
        // passed.
        NovoTask task = NovoUser.createLoginTask(email, pwd, (sessionOptions.isCrossDomainAllowed()) ? null : sessionOptions.getDomain());
        Credentials cred = new Credentials(email, pwd);
        task.setExtraData(cred);
        showProgress(StringIds.signingIn);
        getTaskManager().startTask(task, TASK_LOGIN);
    }

    /**
     * Caches the user's credentials securely when fingerprint login is available.
     *
     * @param cred The user credentials.
     */
    private void cacheCredentials(Credentials cred)
    {
        if (FingerprintUtils.isFingerprintAvailable(this))
            SecureCredentials.updateCachedCredentials(cred.email, cred.password);
    }

    /**
     * This method is called after a request for a new password has been initiated.
     *
     * @param email The email address entered by the user.
     */
    @Override
    public void onEmailSubmitted(String email)
    {
        // The dialog already drops empty input; the check is repeated here for any other caller.
        if (StringUtils.isNullOrEmpty(email))
            return;

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            showErrorText(getResources().getString(StringIds.invalidEmail, email));
            return;
        }

        NovoTask task;
        // The API reset always passes the domain, even when cross-domain login is allowed.
        if (sessionOptions.useApiPasswordReset())
            task = NovoUser.createRequestAPIPasswordResetTask(email, sessionOptions.getDomain());
        else
            task = NovoUser.createRequestPasswordResetTask(email, ((sessionOptions.isCrossDomainAllowed()) ? null : sessionOptions.getDomain()));

        // The email travels with the task so onResetRequestResult can put it in the message.
        task.setExtraData(email);
        showProgress(StringIds.pleaseWait);
        getTaskManager().startTask(task, TASK_REQUEST_RESET);
    }

    /**
     * This call is made by the reset password fragment to change the password. In this case, we have to do it directly.
     * @param newPwd The new password.
     */
    public void changePassword(String newPwd)
    {
        // Precondition: showResetPasswordFragment has stored the user under this key. The entry is
        // cleared at once so the user is not held after the change.
        SessionCache cache = SessionCache.forKey("CACHED_USER", getSupportFragmentManager());
        NovoUser user = (NovoUser)cache.get();
        cache.set(null);
        // Cleared locally so that handleLoginResult, run after a successful change, completes the
        // login instead of showing the reset screen again.
        user.setPasswordResetRequired(false);

        // The reset screen is replaced by the login screen before the request finishes.
        showLoginFragment(true);

        ResetPwdRequest resetRequest = new ResetPwdRequest();
        resetRequest.userId = user.getUserId();
        resetRequest.newPassword = newPwd;

        ObjectRequest req = ObjectRequest.POST("/changePassword", Void.class).setRequestObject(resetRequest);
        NovoTask task = new NovoRestTask<Void>(new PlatformCall(req));
        // onPasswordChangeResult reads this user back to finish the login.
        task.setExtraData(user);
        showProgress(StringIds.pleaseWait);
        getTaskManager().startTask(task, TASK_RESET_PWD);
    }

    /**
     * This method starts the sign-up process. It shows the built-in sign-up screen, or opens
     * the sign-up URL from the NovoSessionOptions when one is set.
     */
    public void openSignUp()
    {
        // A null or empty sign-up URL selects the built-in screen; otherwise the URL is handed to
        // whatever app handles ACTION_VIEW.
        if (StringUtils.isNullOrEmpty(sessionOptions.getSignUpUrl()))
        {
            SignUpFragment fragment = new SignUpFragment();
            // Added to the back stack under "SIGNUP" so that both back and returnToLogin can pop
            // it.
            getSupportFragmentManager().beginTransaction().
                replace(android.R.id.content, fragment, "SIGNUP").addToBackStack(null).
                commit();
        }
        else
        {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sessionOptions.getSignUpUrl()));
            startActivity(viewIntent);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back does nothing unless the sign-up screen is present, so the login and reset screens
        // cannot be left this way; from sign-up it pops back to login.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SIGNUP");
        if (fragment != null)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        appId = intent.getStringExtra("com.welviro.sdk.APPID");
        sessionOptions = intent.getParcelableExtra("com.welviro.sdk.SESSION_OPTS");
        rememberedUserId = intent.getStringExtra("com.welviro.sdk.REM_ME");
        completionCallback = intent.getParcelableExtra("com.welviro.sdk.LOGIN_COMPLETION");
        initError = intent.getStringExtra("com.welviro.sdk.INIT_ERR");

        // On recreation the fragment manager restores the existing login fragment; adding another
        // would stack a duplicate.
        if (savedInstanceState == null)
            showLoginFragment(false);

        getTaskManager().initManagerCallbacks(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Shown once per instance; clearing it stops a repeat on later resumes.
        if (!StringUtils.isNullOrEmpty(initError))
        {
            OptionDialog.showErrorMessage(getSupportFragmentManager(), OptionDialog.NO_TEXT, initError);
            initError = null;
        }
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult result)
    {
        // Unknown ids are ignored.
        switch (taskId)
        {
            case TASK_LOGIN:
                onLoginResult(result);
                break;

            case TASK_API_LOGIN:
                onApiLoginResult(result);
                break;

            case TASK_GET_SUBSCRIPTION:
                onSubscriptionResult(result);
                break;

            case TASK_ANON_LOGIN:
                onAnonymousLoginResult(result);
                break;

            case TASK_RESET_PWD:
                onPasswordChangeResult(result);
                break;

            case TASK_REQUEST_RESET:
                onResetRequestResult(result);
                break;
        }
    }

    /**
     * This method displays the login fragment.
     *
     * @param replaceUI Specify "false" to add the fragment to the content view, or "true" to swap it out for another (expected to be the current).
     */
    private void showLoginFragment(boolean replaceUI)
    {
        LoginFragment fragment = new LoginFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // add is for the first display from onCreate; replace swaps out the reset screen after a
        // password change. Neither goes on the back stack.
        if (replaceUI)
            transaction.replace(android.R.id.content, fragment, "LOGIN");
        else
            transaction.add(android.R.id.content, fragment, "LOGIN");

        transaction.commit();
    }

    /**
     * This method displays a fragment that forces the user to change their password.
     *
     * @param user The authenticated user, which will be cached.
     */
    private void showResetPasswordFragment(NovoUser user)
    {
        // changePassword reads the user back from this key.
        SessionCache.forKey("CACHED_USER", getSupportFragmentManager()).set(user);

        PasswordResetFragment fragment = new PasswordResetFragment();
        getSupportFragmentManager().beginTransaction().
            replace(android.R.id.content, fragment, "RESET_PWD").commit();
    }

    /**
     * This method can be called to display a non-localized error string to the user.
     *
     * @param errText The text to display.
     */
    private void showErrorText(String errText)
    {
        OptionDialog.showErrorMessage(getSupportFragmentManager(), OptionDialog.NO_TEXT, errText);
    }

    /**
     * This method can be called to display an error message from a string resource.
     *
     * @param resId The message resource id.
     */
    private void showErrorCode(int resId)
    {
        OptionDialog.showErrorMessage(getSupportFragmentManager(), OptionDialog.NO_TEXT, resId);
    }

    public String getAppId()
    {
        return appId;
    }

    public NovoSessionOptions getSessionOptions()
    {
        return sessionOptions;
    }

    public String getRememberedUserId()
    {
        return rememberedUserId;
    }

    /**
     * Returns to the login fragment.
     */
    public void returnToLogin()
    {
        // Pops the sign-up transaction pushed by openSignUp.
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Request password change object for direct REST request.
     */
    @JsonModel
    public static class ResetPwdRequest
    {
        public String userId;
        public String newPassword;
    }

    /**
     * When signing up without a domain, this displays an error message.
     */
    public void showMissingDomainError()
    {
        showErrorCode(StringIds.signupFailed);
    }
}
