/*
 * Runs a single app-wide login session: init builds the one instance, which starts from any
 * logged-in user's token and from the cached account and license data, and then either reports an
 * already-open session or opens one. With a logged-in user, opening fetches the account and renews
 * the bearer token when less than one whole day remains. With no user and forced login, it
 * launches LoginActivity, and its LoginCompletion callback fills the session in afterwards. The
 * async completions rewrite shared fields (state, token, token expiry, account, license check
 * date) and report state changes to the one SessionListener. isSessionValid re-checks the token
 * and a daily license check, and a failed license check logs out and brings back the login screen.
 */
package com.welviro.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.ui.LoginActivity;
import com.welviro.sdk.util.Completion;
import com.welviro.sdk.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import miralia.sdk.core.SessionState;
import miralia.sdk.core.NovoSdk;

public class NovoSessionManager {

    /**
     * Bearer token put in the Authorization header; it is seeded from the logged-in user and
     * replaced by storeSessionToken.
     */
    private String sessionToken;
    /**
     * Token expiry date; time of the last successful license check, restored from cache and
     * re-stamped by cacheSessionInfo; time the installation was last registered.
     */
    private Date sessionTokenDate, licenseCheckDate, lastRefreshTime;
    /**
     * The singleton; it is assigned only in init, so getInstance returns null before then.
     */
    private static NovoSessionManager instance;

    /**
     * Starts as Created; init uses isOpen on it to choose between notifying and opening.
     */
    private SessionState sessionState;
    private NovoSessionOptions sessionOptions;
    private NovoAccount account;
    private Context context;
    /**
     * cachedUserId is the remembered username or alias handed to the login screen when rememberMe
     * is on.
     */
    private String appId, cachedUserId;
    private SessionListener listener;

    /**
     * Claimed with getAndSet in refreshToken so that only one token request runs at a time.
     */
    private AtomicBoolean refreshing;

    /**
     * The application ID is checked before anything else, so a null or empty ID throws before any
     * field is set. The cached account, license date and user id are restored only when the cached
     * token is valid.
     */
    private NovoSessionManager(Context context, String applicationId, NovoSessionOptions sessionOptions) {
        if (StringUtils.isNullOrEmpty(applicationId)) {
            throw new IllegalStateException("Application ID is required!");
        }
        else {
            this.appId = applicationId;
            this.context = context;
            this.sessionOptions = sessionOptions;
        }

        this.refreshing = new AtomicBoolean(false);
        this.sessionState = SessionState.Created;
        if (NovoUser.isLoggedIn()) {
            SessionToken userToken = NovoUser.getCurrentUser().getCurrentSessionToken();
            this.sessionToken = userToken.getToken();
            this.sessionTokenDate = userToken.getTokenExpiresOn();
        }

        CachedTokenInfo cti = CachedTokenInfo.recallToken();
        if (cti.isValidToken()) {
            this.account = NovoAccount.getCachedAccount();
            this.licenseCheckDate = cti.getLicenseCheckDate();
            this.cachedUserId = cti.getCachedUserId();
        }
    }

    //Fetches the account by its id, or by the user's (or the default) domain when no account is known yet.
    //Caller is responsible for handling any errors
    private void fetchAccount(final Completion<NovoAccount, Exception> accountCompletion) {
        // The domain is chosen with the user's subdomain first: a null or empty subdomain falls
        // back to the options' domain.
        if (this.account == null) {
            final String defaultDomain = this.sessionOptions.getDomain();
            final String userDomain = NovoUser.getCurrentUser().getSubDomain();
            final String theDomain = (!StringUtils.isNullOrEmpty(userDomain)) ? userDomain : defaultDomain;
            NovoAccount.fetchAccountOrDefault(this.context, null, theDomain, accountCompletion);
        }
        else {
            NovoAccount.fetchAccountOrDefault(this.context, this.account.getAccountId(), null, accountCompletion);
        }
    }

    public static synchronized NovoSessionManager getInstance() {
        return instance;
    }

    /**
     * Sends the current token as "Bearer <token>"; a null token is formatted as the text "Bearer
     * null". With no account yet there is nothing to apply them to.
     */
    private void applyHttpHeaders() {
        // A new map is built on every call, so the account always gets the current token and
        // locale.
        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Authorization", String.format("Bearer %s", this.sessionToken));
        httpHeaders.put("Accept-Language", Locale.getDefault().toString());
        httpHeaders.put("MIRALIA-APPLICATION-ID", this.appId);
        httpHeaders.put("MIRALIA-DEVICE-ID", NovoInstallation.getStoredInstallationId(this.appId));
        httpHeaders.put("MIRALIA-USER-TYPE", NovoUser.getCurrentUser().getUserClassification());
        httpHeaders.put("MIRALIA-BUNDLE-ID", this.context.getPackageName());
        if (this.getAccount() != null)
            this.getAccount().setHttpHeaders(httpHeaders);
    }

    /**
     * Passes the current state, so callers must set sessionState before calling; with no listener
     * this does nothing.
     */
    private void notifyListener(Exception errorStatus) {
        if (this.listener != null) {
            this.listener.onSessionStateChanged(this, this.sessionState, errorStatus);
        }
    }

    /**
     * The listener is stored first so that async completions report to it. With no logged-in user
     * and forceLogin false, nothing happens and the listener is not called.
     */
    private void openSession(boolean forceLogin, String initErrorMessage, SessionListener sessionListener) {

        this.listener = sessionListener;
        if (NovoUser.isLoggedIn()) {
            this.sessionState = SessionState.OpenRecalled;
            this.fetchAccount(new Completion<NovoAccount, Exception>() {
                @Override
                public void onComplete(NovoAccount account, Exception error) {
                    // The account must be stored before refreshToken, which skips the token
                    // request when no account is known. The listener is notified here only when
                    // refreshToken returns true; otherwise the token request's completion
                    // notifies, or nothing does if another refresh was already running.
                    if (account != null) {
                        NovoSessionManager.this.account = account;
                        if (refreshToken(sessionToken, sessionTokenDate)) {
                            NovoSessionManager.this.notifyListener(error);
                        }
                    }
                    else {
                        NovoSessionManager.this.sessionState = SessionState.OpenDisconnected;
                        NovoSessionManager.this.notifyListener(error);
                    }
                }
            });

            // Five seconds after opening, the installation is registered and lastRefreshTime is
            // stamped, whether or not the account fetch has finished.
            NovoSdk.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NovoSessionManager.this.touchLastRefreshTime();
                }
            }, 5000);
        }
        else if (forceLogin) {
            // With a null context no login screen starts and the listener is not told.
            if (this.context != null) {
                Intent loginIntent = new Intent(this.context, LoginActivity.class);
                loginIntent.putExtra("com.welviro.sdk.APPID", this.appId);
                loginIntent.putExtra("com.welviro.sdk.SESSION_OPTS", this.sessionOptions);
                // LoginCompletion carries no state; it is parceled into the extra and rebuilt on
                // the other side, and reaches the manager through getInstance.
                loginIntent.putExtra("com.welviro.sdk.LOGIN_COMPLETION", new LoginCompletion());
                if (sessionOptions.rememberMe()) {
                    // cachedUserId may still be null here if nothing was remembered.
                    loginIntent.putExtra("com.welviro.sdk.REM_ME", cachedUserId);
                }
                //Set an error message to display in the login screen
                if (!StringUtils.isNullOrEmpty(initErrorMessage)) {
                    loginIntent.putExtra("com.welviro.sdk.INIT_ERR", initErrorMessage);
                }
                this.context.startActivity(loginIntent);
            }
        }
    }

    /**
     * The instance is created only once, under the class lock, so the application ID is checked on
     * the first call only. Later calls reuse it and overwrite context, listener and options.
     */
    public static void init(Context context, String applicationId, NovoSessionOptions sessionOptions, SessionListener sessionListener) {
        synchronized (NovoSessionManager.class) {
            if (instance == null) {
                instance = new NovoSessionManager(context, applicationId, sessionOptions);
            }
        }
        instance.context = context;
        instance.listener = sessionListener;
        instance.sessionOptions = sessionOptions;
        // If already open, just notify the listener; otherwise, open the session
        if (instance.sessionState.isOpen()) {
            instance.notifyListener(null);
        }
        else {
            // forceLogin is true here, so the login screen appears when no user is logged in.
            instance.open(true, sessionListener);
        }
    }

    private void touchLastRefreshTime() {
        this.lastRefreshTime = new Date();
        NovoInstallation.registerInstallation(this.context, this.appId, NovoUser.getCurrentUser());
    }

    /**
     * Fresh means checked less than 24 hours (86,400,000 ms) ago. For example, a check 25 hours
     * ago gives elapsed 90,000,000, which is not less, so this returns false and starts an async
     * check. That check's outcome arrives later through cacheSessionInfo or closeWithError.
     */
    private boolean isLicenseCheckFresh() {
        Calendar nowDate = Calendar.getInstance();
        boolean checkPassed = false;

        if (this.licenseCheckDate != null) {
            long elapsed = nowDate.getTime().getTime() - this.licenseCheckDate.getTime();
            long duration = 24 * 3600 * 1000;
            if (elapsed < duration) {
                checkPassed = true;
            }
            else { //check the subscription right now
                this.checkSubscription();
            }
        }
        else { //no date available to check - check it now
            this.checkSubscription();
        }

        return checkPassed;
    }

    private void cacheSessionInfo() {
        // Updates the record returned by recallToken, which the constructor reads back at next
        // start.
        CachedTokenInfo info = CachedTokenInfo.recallToken();
        this.licenseCheckDate = Calendar.getInstance().getTime();
        if (this.account != null) {
            this.account.cache();
            info.setAccountId(this.account.getAccountId());
        }
        NovoUser user = NovoUser.getCurrentUser();
        // An empty subscriber id is not written, so it cannot overwrite a stored one.
        if (!StringUtils.isNullOrEmpty(user.getSubscriberId())) {
            info.setSubscriberId(user.getSubscriberId());
        }
        //Only remember someone who actually logged in (vs. anonymous users)
        if (this.sessionOptions.rememberMe() && !user.isAnonymousUser()) {
            //Remember the API user's alias instead of the username
            if (user.isApiUser()) {
                this.cachedUserId = user.getAlias();
            }
            else {
                this.cachedUserId = user.getUsername();
            }
            info.setCachedUserId(this.cachedUserId);
        }
        info.setLicenseCheckDate(this.licenseCheckDate);
        info.cache();
    }

    /**
     * Updates both in-memory fields and persists the user together with the token.
     */
    private void storeSessionToken(SessionToken token) {
        this.sessionToken = token.getToken();
        this.sessionTokenDate = token.getTokenExpiresOn();
        NovoUser.cacheUserAndToken(NovoUser.getCurrentUser(), token);
    }

    /**
     * Whole days are counted by long division, which drops the remainder. An expiry 36 hours ahead
     * gives 129,600,000 / 86,400,000 = 1, while 23 hours ahead gives 0. A null date also gives 0,
     * which refreshToken treats as needing a new token.
     */
    private long daysUntil(Date targetDate) {
        if (targetDate == null) {
            return 0;
        }

        Calendar nowDate = Calendar.getInstance();
        long deltaMs = targetDate.getTime() - nowDate.getTimeInMillis();

        return (deltaMs / (24 * 60 * 60 * 1000));
    }

    /**
     * Returns true only when no request was needed (a non-empty token with at least one whole day
     * left, or no account) and the headers were applied at once. Returns false when another
     * refresh is running, or after starting an async request whose completion sets the state and
     * notifies.
     */
    private boolean refreshToken(String token, final Date tokenExpiryDate) {
        boolean result = true;
        boolean alreadyRefreshing = this.refreshing.getAndSet(true);

        if (alreadyRefreshing) {
            return false; //already in process - pretend it failed
        }
        else {
            long numDays = this.daysUntil(tokenExpiryDate);
            // The same flag object; the completion clears it once the request ends.
            final AtomicBoolean pendingRefresh = this.refreshing;

            // In this branch no request is made, so the flag is released straight away.
            if ((!StringUtils.isNullOrEmpty(token) && numDays > 0) || this.account == null) {
                this.applyHttpHeaders();
                this.refreshing.set(false);
            }
            else {
                //refresh now
                NovoUser user = NovoUser.getCurrentUser();
                String userAlias = (user != null) ? user.getAlias() : null;
                SessionToken.requestToken(this.context, this.account, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", userAlias,
                        new Completion<SessionToken, Exception>() {
                            @Override
                            public void onComplete(SessionToken token, Exception error) {
                                //save the session token and refresh tokens
                                if (token != null) {
                                    NovoSessionManager.this.storeSessionToken(token);
                                    NovoSessionManager.this.applyHttpHeaders();
                                    // An already-open state is kept as it is; only a non-open
                                    // state becomes Open.
                                    if (!NovoSessionManager.this.sessionState.isOpen()) {
                                        NovoSessionManager.this.sessionState = SessionState.Open;
                                    }
                                    NovoSessionManager.this.notifyListener(null);
                                }
                                else {
                                    NovoSessionManager.this.sessionState = SessionState.OpenDisconnected;
                                    NovoSessionManager.this.notifyListener(error);
                                }
                                // Cleared after either outcome so the next call can start a
                                // request.
                                pendingRefresh.set(false);
                            }
                        });
                result = false; //This is async, and any results are opaque at the moment
            }

        }
        return result;
    }

    /**
     * Without network it returns silently and leaves licenseCheckDate unchanged, so the next
     * isLicenseCheckFresh tries again. A failed check logs out and shows the error on the login
     * screen; a passed one restarts the 24-hour window.
     */
    private void checkSubscription() {

        //do not do anything if we don't have network access
        if (!NovoSubscription.isNetworkAvailable(this.context)) {
            return;
        }
        NovoTask licensingTask = NovoSubscription.createLicenseCheckTask(NovoUser.getCurrentUser(), this.appId);
        licensingTask.execute(this.context, new NovoTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(NovoTask task, NovoTaskResult result) {
                if (result.failed()) {
                    NovoSessionManager.this.closeWithError(result.getError().getMessage());
                }
                else {
                    NovoSessionManager.this.cacheSessionInfo();
                }
            }
        });

    }

    /**
     * Returns true when no user is logged in or the state is not open. Because of the
     * short-circuit, the license check is skipped when the token refresh returns false.
     */
    public boolean isSessionValid() {
        boolean valid = true;
        if (NovoUser.isLoggedIn() && this.sessionState.isOpen()) {
            //check token expiry -- if token has expired, this will force a new authorization
            boolean tokenStatus = this.refreshToken(this.sessionToken, this.sessionTokenDate);
            if (!tokenStatus || !this.isLicenseCheckFresh()) {
                valid = false;
            }

            Date now = new Date();
            // A null lastRefreshTime counts as Long.MAX_VALUE, so the first call always registers
            // the installation.
            long elapsed = (this.lastRefreshTime != null)? now.getTime() - this.lastRefreshTime.getTime() : Long.MAX_VALUE;
            if (elapsed >= 24*3600*1000) {
                this.touchLastRefreshTime();
            }
        }
        return valid;
    }

    /**
     * The listener is not notified. The account, token expiry and cachedUserId stay in memory.
     */
    public void logOut() {
        NovoUser.logOut();
        this.sessionToken = null;
        this.licenseCheckDate = null;
        CachedTokenInfo.clearToken();
        this.sessionState = SessionState.Closed;
    }

    public void closeWithError(String errorMessage) {
        //Log the user out and reopen the session with an optional error message to display
        logOut();
        // forceLogin is true, so the login screen reopens with the message when a context is set.
        openSession(true, errorMessage, this.listener);
    }

    public static boolean isInitialized() {
        return (instance != null);
    }

    public String getAppId() {
        return this.appId;
    }

    public void open(boolean forceLogin, SessionListener sessionListener) {
        // With forceLogin false this only acts when a user is already logged in.
        openSession(forceLogin, null, sessionListener);
    }


    public void sendInstallationInfo(Context context, String deviceToken) {
        NovoInstallation.refreshDeviceToken(context, deviceToken, this.appId);
    }

    public void close() {
        // The same as closeWithError with no message, so no error text reaches the login screen.
        closeWithError(null);
    }

    public NovoAccount getAccount() {
        return this.account;
    }

    /**
     * Has no fields and writes nothing to the parcel; CREATOR builds a new instance. It depends on
     * init having set the singleton.
     */
    private static class LoginCompletion implements LoginActivity.LoginCompletionCallback {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            //nothing to write
        }

        public static final Parcelable.Creator<LoginCompletion> CREATOR = new Parcelable.Creator<LoginCompletion>() {
            @Override
            public LoginCompletion createFromParcel(Parcel source) {
                return new LoginCompletion();
            }

            @Override
            public LoginCompletion[] newArray(int size) {
                return new LoginCompletion[0];
            }
        };

        @Override
        public void onLoginCompleted(final LoginActivity activity, NovoUser user, boolean isNewLogin, Exception error) {
            NovoSessionManager manager = NovoSessionManager.getInstance();
            if (error == null && user != null) {
                // A returning login with a recorded license check becomes Open; a new login, or
                // one with no check on record, becomes OpenActivated.
                manager.sessionState = (!isNewLogin && manager.licenseCheckDate != null) ? SessionState.Open : SessionState.OpenActivated;
                if (NovoUser.isLoggedIn()) {
                    SessionToken userToken = NovoUser.getCurrentUser().getCurrentSessionToken();
                    manager.sessionToken = userToken.getToken();
                    manager.sessionTokenDate = userToken.getTokenExpiresOn();
                }
                // Clearing the account makes fetchAccount look it up by the new user's domain
                // instead of the previous account id.
                manager.account = null; //clear the account, because we need to fetch it
                manager.fetchAccount(new Completion<NovoAccount, Exception>() {
                    @Override
                    public void onComplete(NovoAccount account, Exception error) {
                        // The login screen closes before the result is examined, so it closes on
                        // failure too.
                        activity.closeActivity();
                        if (account != null) {
                            manager.account = account;
                            // Records the license date and the remembered user before the token is
                            // renewed.
                            manager.cacheSessionInfo();
                            if (manager.refreshToken(manager.sessionToken, manager.sessionTokenDate)) {
                                manager.notifyListener(error);
                            }
                        }
                        else {
                            manager.sessionState = SessionState.OpenDisconnected;
                            manager.notifyListener(error);
                        }

                    }
                });
                // Registers at once, unlike openSession's five-second delay.
                manager.touchLastRefreshTime();

            }
            else { // Something went wrong
                // Reached when an error is reported or no user is returned.
                manager.sessionState = SessionState.ClosedLoginFailed;
                if (manager.listener != null) {
                    manager.listener.onSessionStateChanged(manager, manager.sessionState, error);
                }
            }
        }
    }

    /**
     * Receives the manager, its new state and an error that may be null.
     */
    public interface SessionListener {
        void onSessionStateChanged(NovoSessionManager manager, SessionState status, Exception error);
    }
}
